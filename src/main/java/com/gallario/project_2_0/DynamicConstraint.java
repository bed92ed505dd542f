package com.gallario.project_2_0;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * This holds an optional group constraint, user constraint and scope properties, written in that
 * order when present.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "dynamicConstraint", namespace = "http://www.gallario.com/xsd/project_2_0", propOrder = {
    "groupConstraint",
    "userConstraint",
    "properties"
})
public class DynamicConstraint {

    // These map to the hyphenated elements group-constraint and user-constraint; the Java field
    // names differ from the XML names.
    @XmlElement(name = "group-constraint", namespace = "http://www.gallario.com/xsd/project_2_0")
    protected GroupConstraint groupConstraint;
    @XmlElement(name = "user-constraint", namespace = "http://www.gallario.com/xsd/project_2_0")
    protected UserConstraint userConstraint;
    // The scope properties use the shared ScopeProperties type, not a class nested here.
    @XmlElement(namespace = "http://www.gallario.com/xsd/project_2_0")
    protected ScopeProperties properties;

    /**
     * Gets the value of the groupConstraint property.
     * 
     * @return
     *     possible object is
     *     {@link GroupConstraint }
     *     
     */
    public GroupConstraint getGroupConstraint() {
        return groupConstraint;
    }

    /**
     * Sets the value of the groupConstraint property.
     * 
     * @param value
     *     allowed object is
     *     {@link GroupConstraint }
     *     
     */
    public void setGroupConstraint(GroupConstraint value) {
        this.groupConstraint = value;
    }

    /**
     * Gets the value of the userConstraint property.
     * 
     * @return
     *     possible object is
     *     {@link UserConstraint }
     *     
     */
    public UserConstraint getUserConstraint() {
        return userConstraint;
    }

    /**
     * Sets the value of the userConstraint property.
     * 
     * @param value
     *     allowed object is
     *     {@link UserConstraint }
     *     
     */
    public void setUserConstraint(UserConstraint value) {
        this.userConstraint = value;
    }

    /**
     * Gets the value of the properties property.
     * 
     * @return
     *     possible object is
     *     {@link ScopeProperties }
     *     
     */
    public ScopeProperties getProperties() {
        return properties;
    }

    /**
     * Sets the value of the properties property.
     * 
     * @param value
     *     allowed object is
     *     {@link ScopeProperties }
     *     
     */
    public void setProperties(ScopeProperties value) {
        this.properties = value;
    }

}
