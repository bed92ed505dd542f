package com.gallario.project_2_0;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for security complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="security">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}principals"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "security", namespace = "http://www.gallario.com/xsd/project_2_0", propOrder = {
    "principals"
})
public class Security {

    // Holds the single principals child. It stays null until set or unmarshalled, and then no
    // principals element is written.
    @XmlElement(namespace = "http://www.gallario.com/xsd/project_2_0")
    protected Principals principals;

    /**
     * Gets the value of the principals property.
     * 
     * @return
     *     possible object is
     *     {@link Principals }
     *     
     */
    public Principals getPrincipals() {
        return principals;
    }

    /**
     * Sets the value of the principals property.
     * 
     * @param value
     *     allowed object is
     *     {@link Principals }
     *     
     */
    public void setPrincipals(Principals value) {
        // Stores the given reference, so changes made to it afterwards show up here.
        this.principals = value;
    }

}
