package com.gallario.project_2_0;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Class to handle the 'map' type.  This is the equivalent of the granularity map
 * 
 *             	
 * <p>Java class for mapType.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;complexType name="mapType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}type"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "mapType", namespace = "http://www.gallario.com/xsd/project_2_0", propOrder = {
    "type"
})
public class MapType {

    // Written as the "type" child element in the project namespace. "Required" is a schema rule
    // only, and the field can still be null.
    @XmlElement(namespace = "http://www.gallario.com/xsd/project_2_0", required = true)
    protected String type;

    // JAXB needs this no-argument constructor to create instances on unmarshal. Declaring the
    // constructor below removes the implicit one, so this one must stay.
    public MapType() {
    }

    // Convenience constructor. It stores the given type unchecked, so null gives an object without
    // a type.
    public MapType(String type) {
        this.type = type;
    }

    /**
     * Gets the value of the type property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getType() {
        return type;
    }

    /**
     * Sets the value of the type property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setType(String value) {
        this.type = value;
    }

}
