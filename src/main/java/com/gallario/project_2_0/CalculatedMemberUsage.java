package com.gallario.project_2_0;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A reference to a calculated member by id, with optional per-use properties and a default flag.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "calculatedMemberUsage", namespace = "http://www.gallario.com/xsd/project_2_0", propOrder = {
    "properties"
})
public class CalculatedMemberUsage extends Annotated {
    @XmlElement(namespace = "http://www.gallario.com/xsd/project_2_0")
    protected AttributeProperties properties;
    // Holds the referenced member's id. usedInCube and groupRef compare it with
    // CalculatedMember.getId().
    @XmlAttribute(name = "id")
    protected String id;
    // Named _default because default is a Java keyword. As a Boolean it stays null when the
    // attribute is absent.
    @XmlAttribute(name = "default")
    protected Boolean _default;

    /**
     * Gets the value of the properties property.
     *
     * @return possible object is
     * {@link AttributeProperties }
     *
     */
    public AttributeProperties getProperties() {
        return properties;
    }

    /**
     * Sets the value of the properties property.
     *
     * @param value allowed object is
     *              {@link AttributeProperties }
     *
     */
    public void setProperties(AttributeProperties value) {
        this.properties = value;
    }

    /**
     * Gets the value of the id property.
     *
     * @return possible object is
     * {@link String }
     *
     */
    public String getId() {
        return id;
    }

    /**
     * Sets the value of the id property.
     *
     * @param value allowed object is
     *              {@link String }
     *
     */
    public void setId(String value) {
        this.id = value;
    }

    /**
     * Gets the value of the default property.
     *
     * @return possible object is
     * {@link Boolean }
     *
     */
    public Boolean isDefault() {
        // May return null, so callers must check before unboxing.
        return _default;
    }

    /**
     * Sets the value of the default property.
     *
     * @param value allowed object is
     *              {@link Boolean }
     *
     */
    public void setDefault(Boolean value) {
        this._default = value;
    }

}
