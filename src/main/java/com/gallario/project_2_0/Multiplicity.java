package com.gallario.project_2_0;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Used to support many-to-many relationships
 * 
 *             	
 * <p>Java class for multiplicity.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;complexType name="multiplicity">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="multi-valued" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "multiplicity", namespace = "http://www.gallario.com/xsd/project_2_0", propOrder = {
    "multiValued"
})
public class Multiplicity {

    // The schema default is false, but the field is a Boolean and starts null. Callers that need a
    // boolean must treat null as false themselves.
    @XmlElement(name = "multi-valued", namespace = "http://www.gallario.com/xsd/project_2_0", defaultValue = "false")
    protected Boolean multiValued;

    /**
     * Gets the value of the multiValued property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isMultiValued() {
        // Returns the field as stored, so this may be null rather than false.
        return multiValued;
    }

    /**
     * Sets the value of the multiValued property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setMultiValued(Boolean value) {
        this.multiValued = value;
    }

}
