package com.gallario.project_2_0;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * &lt;p&gt;Java class for incrementalIndicator complex type.
 */
 @XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "incrementalIndicator", namespace = "http://www.gallario.com/xsd/project_2_0", propOrder = {
        "keyRef",
        "attributeRef",
        "gracePeriod"
})
public class IncrementalIndicator {

    // Both references are optional and may be null independently.
    @XmlElement(name = "key-ref", namespace = "http://www.gallario.com/xsd/project_2_0")
    protected FlatProtoAttributeRef keyRef;
    @XmlElement(name = "attribute-ref", namespace = "http://www.gallario.com/xsd/project_2_0")
    protected FlatProtoAttributeRef attributeRef;
    // A primitive long, so an absent element reads as 0 and cannot be told apart from an explicit
    // 0. It is always written when marshalling.
    @XmlElement(name = "grace-period", namespace = "http://www.gallario.com/xsd/project_2_0")
    protected long gracePeriod;

    /**
     * Gets the value of the keyRef property.
     *
     * @return
     *     possible object is
     *     {@link FlatProtoAttributeRef }
     *
     */
    public FlatProtoAttributeRef getKeyRef() {
        return keyRef;
    }

    /**
     * Sets the value of the keyRef property.
     *
     * @param value
     *     allowed object is
     *     {@link FlatProtoAttributeRef }
     *
     */
    public void setKeyRef(FlatProtoAttributeRef value) {
        this.keyRef = value;
    }

    /**
     * Gets the value of the attributeRef property.
     *
     * @return
     *     possible object is
     *     {@link FlatProtoAttributeRef }
     *
     */
    public FlatProtoAttributeRef getAttributeRef() {
        return attributeRef;
    }
    public void setAttributeRef(FlatProtoAttributeRef value) {
        this.attributeRef = value;
    }

    /**
     * Gets the value of the gracePeriod property.
     *
     */
    public long getGracePeriod() {
        return gracePeriod;
    }
    public void setGracePeriod(long value) {
        this.gracePeriod = value;
    }
}
