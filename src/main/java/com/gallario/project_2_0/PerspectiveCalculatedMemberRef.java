package com.gallario.project_2_0;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A perspective calculated member reference
 * 
 *             	
 * <p>Java class for perspectiveCalculatedMemberRef.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;complexType name="perspectiveCalculatedMemberRef">
 *   &lt;complexContent>
 *     &lt;extension base="{http://www.gallario.com/xsd/project_2_0}mandatoryId">
 *       &lt;sequence>
 *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}properties" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "perspectiveCalculatedMemberRef", namespace = "http://www.gallario.com/xsd/project_2_0", propOrder = {
    "properties"
})
public class PerspectiveCalculatedMemberRef
    extends MandatoryId
{

    @XmlElement(namespace = "http://www.gallario.com/xsd/project_2_0")
    protected PerspectiveProperties properties;
    
    // Used by JAXB. Leaves both id and properties null.
    public PerspectiveCalculatedMemberRef() {}
    
    // Sets only the properties. The id that MandatoryId requires must be set separately before
    // marshalling.
    public PerspectiveCalculatedMemberRef(PerspectiveProperties properties) {
        this.properties = properties;
    }
    
    // Always creates a properties object. visible is passed through as given, so null stays null.
    // PerspectiveFlatDimensionRef instead maps null to true.
    public PerspectiveCalculatedMemberRef(String refId, Boolean visible) {
        setId(refId);
        PerspectiveProperties props = new PerspectiveProperties();
        props.setVisible(visible);
        this.properties = props;
    }

    /**
     * Gets the value of the properties property.
     * 
     * @return
     *     possible object is
     *     {@link PerspectiveProperties }
     *     
     */
    public PerspectiveProperties getProperties() {
        return properties;
    }

    /**
     * Sets the value of the properties property.
     * 
     * @param value
     *     allowed object is
     *     {@link PerspectiveProperties }
     *     
     */
    public void setProperties(PerspectiveProperties value) {
        this.properties = value;
    }

}
