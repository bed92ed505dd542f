package com.gallario.project_2_0;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for lookupProperties.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;complexType name="lookupProperties">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="key-ref" type="{http://www.gallario.com/xsd/project_2_0}keyRef"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "lookupProperties", namespace = "http://www.gallario.com/xsd/project_2_0", propOrder = {
    "keyRef"
})
public class LookupProperties {

    // The required flag describes the schema only. The field starts null, and the setter stores
    // whatever it is given, null included.
    @XmlElement(name = "key-ref", namespace = "http://www.gallario.com/xsd/project_2_0", required = true)
    protected KeyRef keyRef;

    /**
     * Gets the value of the keyRef property.
     * 
     * @return
     *     possible object is
     *     {@link KeyRef }
     *     
     */
    public KeyRef getKeyRef() {
        return keyRef;
    }

    /**
     * Sets the value of the keyRef property.
     * 
     * @param value
     *     allowed object is
     *     {@link KeyRef }
     *     
     */
    public void setKeyRef(KeyRef value) {
        // Stores the caller's reference as given. Later changes to that KeyRef show up in this
        // object.
        this.keyRef = value;
    }

}
