package com.gallario.project_2_0;

import com.gallario.utils.Tools;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for perspectiveFlatLevelRef complex type.
 * <p>
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;complexType name="perspectiveFlatLevelRef">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}properties"/>
 *       &lt;/sequence>
 *       &lt;attribute name="primary-attribute" use="required" type="{http://www.gallario.com/xsd/project_2_0}mandatory-id" />
 *       &lt;attribute name="id" type="{http://www.gallario.com/xsd/project_2_0}optional-id" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "perspectiveFlatLevelRef", namespace = "http://www.gallario.com/xsd/project_2_0", propOrder = {
        "properties"
})
public class PerspectiveFlatLevelRef
        extends OptionalId {

    // The level is keyed by primary-attribute. The inherited id is optional, and neither
    // constructor sets it.
    @XmlElement(namespace = "http://www.gallario.com/xsd/project_2_0")
    protected PerspectiveProperties properties;
    @XmlAttribute(name = "primary-attribute", required = true)
    protected String primaryAttribute;

    public PerspectiveFlatLevelRef() {

    }

    // Leaves properties null, so isVisible reports false for refs built this way.
    public PerspectiveFlatLevelRef(String refId) {
        setPrimaryAttribute(refId);
    }

    // visible is unboxed into a primitive, so a null argument throws NullPointerException. Unlike
    // the hierarchy ref, null is not turned into true.
    public PerspectiveFlatLevelRef(String refId, Boolean visible) {
        setPrimaryAttribute(refId);
        PerspectiveProperties props = new PerspectiveProperties();
        props.setVisible(visible);
        this.properties = props;
    }

    /**
     * Gets the value of the properties property.
     *
     * @return possible object is
     * {@link PerspectiveProperties }
     */
    public PerspectiveProperties getProperties() {
        return properties;
    }

    /**
     * Sets the value of the properties property.
     *
     * @param value allowed object is
     *              {@link PerspectiveProperties }
     */
    public void setProperties(PerspectiveProperties value) {
        this.properties = value;
    }

    /**
     * Gets the value of the primaryAttribute property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getPrimaryAttribute() {
        return primaryAttribute;
    }

    /**
     * Sets the value of the primaryAttribute property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setPrimaryAttribute(String value) {
        this.primaryAttribute = value;
    }

    // Returns false when properties are absent. Otherwise it follows the stored primitive flag
    // through Tools.isTrueDefaultFalse.
    public boolean isVisible() {
        if (getProperties() != null) {
            if (Tools.isTrueDefaultFalse(getProperties().isVisible())) {
                return true;
            }
        }
        return false;
    }


}
