package com.gallario.project_2_0;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * &lt;p&gt;Java class for indexProperties complex type.
 */
 @XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "indexProperties", namespace = "http://www.gallario.com/xsd/project_2_0", propOrder = {
        "primary",
        "unique"
})
public class IndexProperties {

    // No XmlElement annotation, so with field access the element names default to primary and
    // unique. A null value means the element was absent, and it is omitted when marshalling.
    protected Boolean primary;
    protected Boolean unique;

    /**
     * Gets the value of the primary property.
     *
     * @return
     *     possible object is
     *     {@link Boolean }
     *
     */
    public Boolean isPrimary() {
        return primary;
    }

    /**
     * Sets the value of the primary property.
     *
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *
     */
    public void setPrimary(Boolean value) {
        this.primary = value;
    }

    /**
     * Gets the value of the unique property.
     *
     * @return
     *     possible object is
     *     {@link Boolean }
     *
     */
    public Boolean isUnique() {
        return unique;
    }

    /**
     * Sets the value of the unique property.
     *
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *
     */
    public void setUnique(Boolean value) {
        this.unique = value;
    }
}
