package com.gallario.project_2_0;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for equivalentAttributeRef complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="equivalentAttributeRef">
 *   &lt;complexContent>
 *     &lt;extension base="{http://www.gallario.com/xsd/project_2_0}annotated">
 *       &lt;attribute name="attribute-id" use="required" type="{http://www.gallario.com/xsd/project_2_0}uuidType" />
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "equivalentAttributeRef", namespace = "http://www.gallario.com/xsd/project_2_0")
public class EquivalentAttributeRef
    extends Annotated {

    /**
     * This is a required attribute holding the target attribute's UUID as a string.
     */
    @XmlAttribute(name = "attribute-id", required = true)
    protected String attributeId;

    /**
     * Default constructor
     */
    public EquivalentAttributeRef() {
        // JAXB needs this no-argument constructor to unmarshal instances; attributeId stays null
        // until it is read or set.
        super();
    }

    /**
     * Constructor
     * @param attributeId UUID in String format
     */
    public EquivalentAttributeRef(String attributeId)
    {
       // The id is stored as given, without checking its format.
       this.attributeId = attributeId;
    }

    /**
     * Gets the value of the attributeId property.
     *
     * @return
     *     possible object is
     *     {@link String }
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
