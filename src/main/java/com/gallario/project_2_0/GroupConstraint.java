package com.gallario.project_2_0;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * &lt;p&gt;Java class for groupConstraint complex type.
 */
 @XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "groupConstraint", namespace = "http://www.gallario.com/xsd/project_2_0", propOrder = {
        "lookup"
})
public class GroupConstraint {

    // Optional. Null means the lookup element was absent.
    @XmlElement(namespace = "http://www.gallario.com/xsd/project_2_0")
    protected LookupProperties lookup;
    // A Boolean object keeps an absent attribute as null, distinct from false. Unboxing the result
    // directly throws NullPointerException when it is absent.
    @XmlAttribute(name = "enabled")
    protected Boolean enabled;

    /**
     * Gets the value of the lookup property.
     *
     * @return
     *     possible object is
     *     {@link LookupProperties }
     *
     */
    public LookupProperties getLookup() {
        return lookup;
    }

    /**
     * Sets the value of the lookup property.
     *
     * @param value
     *     allowed object is
     *     {@link LookupProperties }
     *
     */
    public void setLookup(LookupProperties value) {
        this.lookup = value;
    }

    /**
     * Gets the value of the enabled property.
     *
     * @return
     *     possible object is
     *     {@link Boolean }
     *
     */
    public Boolean isEnabled() {
        return enabled;
    }

    /**
     * Sets the value of the enabled property.
     *
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *
     */
    public void setEnabled(Boolean value) {
        this.enabled = value;
    }
}
