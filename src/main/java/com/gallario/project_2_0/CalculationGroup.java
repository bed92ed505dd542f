package com.gallario.project_2_0;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for calculationGroup complex type: a named group of calculated members inside a
 * dimension.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="calculationGroup">
 *   &lt;complexContent>
 *     &lt;extension base="{http://www.gallario.com/xsd/project_2_0}annotated">
 *       &lt;sequence>
 *         &lt;element name="properties" type="{http://www.gallario.com/xsd/project_2_0}calculationGroupProperties" minOccurs="0"/>
 *         &lt;element name="calculated-members" type="{http://www.gallario.com/xsd/project_2_0}calculatedMemberRefs" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="id" use="required" type="{http://www.w3.org/2001/XMLSchema}NCName" />
 *       &lt;attribute name="name" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="precedence" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "calculationGroup", namespace = "http://www.gallario.com/xsd/project_2_0", propOrder = {
    "properties",
    "calculatedMembers"
})
public class CalculationGroup extends Annotated {

    @XmlElement(namespace = "http://www.gallario.com/xsd/project_2_0")
    protected CalculationGroupProperties properties;
    @XmlElement(name = "calculated-members", namespace = "http://www.gallario.com/xsd/project_2_0")
    protected CalculatedMemberRefs calculatedMembers;
    @XmlAttribute(name = "id", required = true)
    protected String id;
    @XmlAttribute(name = "name")
    protected String name;
    // A decimal kept as text, e.g. "10" or "2.5". Readers parse it with Double.parseDouble.
    @XmlAttribute(name = "precedence")
    protected String precedence;

    /**
     * Gets the value of the properties property.
     * 
     * @return
     *     possible object is
     *     {@link CalculationGroupProperties }
     *     
     */
    public CalculationGroupProperties getProperties() {
        return properties;
    }

    /**
     * Sets the value of the properties property.
     * 
     * @param value
     *     allowed object is
     *     {@link CalculationGroupProperties }
     *     
     */
    public void setProperties(CalculationGroupProperties value) {
        this.properties = value;
    }

    /**
     * Gets the value of the calculatedMembers property.
     * 
     * @return
     *     possible object is
     *     {@link CalculatedMemberRefs }
     *     
     */
    public CalculatedMemberRefs getCalculatedMembers() {
        return calculatedMembers;
    }

    /**
     * Sets the value of the calculatedMembers property.
     * 
     * @param value
     *     allowed object is
     *     {@link CalculatedMemberRefs }
     *     
     */
    public void setCalculatedMembers(CalculatedMemberRefs value) {
        this.calculatedMembers = value;
    }

    /**
     * Gets the value of the id property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getId() {
        return id;
    }

    /**
     * Sets the value of the id property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setId(String value) {
        this.id = value;
    }

    /**
     * Gets the value of the name property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * Gets the value of the precedence property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPrecedence() {
        return precedence;
    }

    /**
     * Sets the value of the precedence property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPrecedence(String value) {
        this.precedence = value;
    }

}
