package com.gallario.project_2_0;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * This class encapsulates the properties of an AttributeRef.
 * 
 * <p>
 * Java class for attributeRefProperties complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="attributeRefProperties">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}multiplicity" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "attributeRefProperties", namespace = "http://www.gallario.com/xsd/project_2_0", propOrder = {
    "multiplicity"
})
public class AttributeRefProperties {

  // Optional element. A null leaves multiplicity out when marshalling, and a document without it
  // reads back as null. propOrder lists this field by name, so a rename must change both places.
  @XmlElement(namespace = "http://www.gallario.com/xsd/project_2_0")
  protected Multiplicity multiplicity;

  /**
   * Gets the value of the multiplicity property.
   * 
   * @return possible object is
   *         {@link Multiplicity }
   *         
   */
  public Multiplicity getMultiplicity() {
    return multiplicity;
  }

  /**
   * Sets the value of the multiplicity property.
   * 
   * @param value
   *     allowed object is
   *     {@link Multiplicity }
   *     
   */
  public void setMultiplicity(Multiplicity value) {
    this.multiplicity = value;
  }

}
