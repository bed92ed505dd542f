package com.gallario.project_2_0;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * &lt;p&gt;Java class for index complex type.
 */
 @XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "index", namespace = "http://www.gallario.com/xsd/project_2_0", propOrder = {
        "keyRef",
        "attributeRef",
        "calculatedMemberRef",
        "properties"
})
public class Index
    extends OptionalId
{

    // keyRef, attributeRef and calculatedMemberRef are each optional. Nothing in this class
    // requires any particular one of them to be set.
    @XmlElement(name = "key-ref", namespace = "http://www.gallario.com/xsd/project_2_0")
    protected FlatProtoAttributeRef keyRef;
    @XmlElement(name = "attribute-ref", namespace = "http://www.gallario.com/xsd/project_2_0")
    protected FlatProtoAttributeRef attributeRef;
    // A calculated member is referenced through CalculatedMemberUsage rather than
    // FlatProtoAttributeRef.
    @XmlElement(name = "calculated-member-ref", namespace = "http://www.gallario.com/xsd/project_2_0")
    protected CalculatedMemberUsage calculatedMemberRef;
    // Required in the schema, but a new Index holds null here until setProperties is called.
    // Unmarshalling without validation also leaves it null when the element is absent.
    @XmlElement(required = true, namespace = "http://www.gallario.com/xsd/project_2_0")
    protected IndexProperties properties;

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

    /**
     * Sets the value of the attributeRef property.
     *
     * @param value
     *     allowed object is
     *     {@link FlatProtoAttributeRef }
     *
     */
    public void setAttributeRef(FlatProtoAttributeRef value) {
        this.attributeRef = value;
    }

    /**
     * Gets the value of the calculatedMemberRef property.
     *
     * @return
     *     possible object is
     *     {@link CalculatedMemberUsage }
     *
     */
    public CalculatedMemberUsage getCalculatedMemberRef() {
        return calculatedMemberRef;
    }

    /**
     * Sets the value of the calculatedMemberRef property.
     *
     * @param value
     *     allowed object is
     *     {@link CalculatedMemberUsage }
     *
     */
    public void setCalculatedMemberRef(CalculatedMemberUsage value) {
        this.calculatedMemberRef = value;
    }

    /**
     * Gets the value of the properties property.
     *
     * @return
     *     possible object is
     *     {@link IndexProperties }
     *
     */
    public IndexProperties getProperties() {
        return properties;
    }

    /**
     * Sets the value of the properties property.
     *
     * @param value
     *     allowed object is
     *     {@link IndexProperties }
     *
     */
    public void setProperties(IndexProperties value) {
        this.properties = value;
    }
}
