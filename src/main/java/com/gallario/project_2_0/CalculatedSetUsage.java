package com.gallario.project_2_0;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A reference to a calculated set by id, with optional per-use properties. Written as the
 * calculated-set-usage element of a cube's calculated-sets.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "calculatedSetUsage", namespace = "http://www.gallario.com/xsd/project_2_0", propOrder = {
    "properties"
})
public class CalculatedSetUsage extends Annotated {
    @XmlElement(namespace = "http://www.gallario.com/xsd/project_2_0")
    protected CalculatedSet.Properties properties;
    // Holds the referenced set's id, matching CalculatedSet.getId().
    @XmlAttribute(name = "id")
    protected String id;

    /**
     * Gets the value of the properties property.
     *
     * @return possible object is
     * {@link CalculatedSet.Properties }
     *
     */
    public CalculatedSet.Properties getProperties() {
        return properties;
    }

    /**
     * Sets the value of the properties property.
     *
     * @param value allowed object is
     *              {@link CalculatedSet.Properties }
     *
     */
    public void setProperties(CalculatedSet.Properties value) {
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

}
