package com.gallario.project_2_0;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for attributeRef complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="attributeRef">
 *   &lt;complexContent>
 *     &lt;extension base="{http://www.gallario.com/xsd/project_2_0}annotated">
 *       &lt;sequence>
 *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}properties" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="ref-id" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="attribute-id" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "attributeRef", namespace = "http://www.gallario.com/xsd/project_2_0", propOrder = {
	    "properties"
	})
public class AttributeRef
    extends Annotated
{

    // With field access JAXB binds these annotated fields, not the getters. propOrder names the
    // field "properties", so a rename must change both places.
    @XmlElement(namespace = "http://www.gallario.com/xsd/project_2_0")
    protected AttributeRefProperties properties;
    // Optional attribute. A null leaves ref-id out of the output.
    @XmlAttribute(name = "ref-id")
    protected String refId;
    // required=true only marks the generated schema. The default unmarshaller does not reject a
    // document without attribute-id, so this field can still be null after reading.
    @XmlAttribute(name = "attribute-id", required = true)
    protected String attributeId;

    /**
     * Gets the value of the properties property.
     * 
     * @return possible object is
     *         {@link AttributeRefProperties }
     *         
     */
    public AttributeRefProperties getProperties() {
        return properties;
    }

    /**
     * Sets the value of the properties property.
     * 
     * @param value
     *     allowed object is
     *     {@link AttributeRefProperties }
     *     
     */
    public void setProperties(AttributeRefProperties value) {
        this.properties = value;
    }

    /**
     * Gets the value of the refId property.
     * 
     * @return possible object is
     *         {@link String }
     *         
     */
    public String getRefId() {
        return refId;
    }

    /**
     * Sets the value of the refId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRefId(String value) {
        this.refId = value;
    }

    /**
     * Gets the value of the attributeId property.
     * 
     * @return possible object is
     *         {@link String }
     *         
     */
    public String getAttributeId() {
        return attributeId;
    }

    /**
     * Sets the value of the attributeId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAttributeId(String value) {
        this.attributeId = value;
    }

}
