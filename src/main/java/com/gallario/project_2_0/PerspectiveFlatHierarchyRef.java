package com.gallario.project_2_0;

import com.gallario.utils.Tools;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for perspectiveFlatHierarchyRef complex type.
 * <p>
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;complexType name="perspectiveFlatHierarchyRef">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}properties"/>
 *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}flat-level-ref" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *       &lt;attribute name="id" use="required" type="{http://www.gallario.com/xsd/project_2_0}mandatory-id" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "perspectiveFlatHierarchyRef", namespace = "http://www.gallario.com/xsd/project_2_0", propOrder = {
        "properties",
        "flatLevelRef"
})
public class PerspectiveFlatHierarchyRef
        extends MandatoryId {

    // The id comes from MandatoryId. Properties are written before the flat level refs, as
    // propOrder sets.
    @XmlElement(namespace = "http://www.gallario.com/xsd/project_2_0")
    protected PerspectiveProperties properties;
    @XmlElement(name = "flat-level-ref", namespace = "http://www.gallario.com/xsd/project_2_0")
    protected List<PerspectiveFlatLevelRef> flatLevelRef;

    public PerspectiveFlatHierarchyRef() {

    }

    // Builds a hierarchy ref that always carries properties. A null visible is stored as true, so
    // only an explicit false hides it. For example, (ref, null) and (ref, true) give the same
    // object.
    public PerspectiveFlatHierarchyRef(String refId, Boolean visible) {
        setId(refId);
        PerspectiveProperties props = new PerspectiveProperties();
        if (visible == null) {
            props.setVisible(true);
        } else {
            props.setVisible(visible);
        }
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
     * Gets the value of the flatLevelRef property.
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the flatLevelRef property.
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getFlatLevelRef().add(newItem);
     * </pre>
     * <p>
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link PerspectiveFlatLevelRef }
     *
     * @return the flatLevelRef property
     */
    public List<PerspectiveFlatLevelRef> getFlatLevelRef() {
        // Never returns null. The list is created once and kept, so adding to the returned list
        // changes this object.
        if (flatLevelRef == null) {
            flatLevelRef = new ArrayList<>();
        }
        return this.flatLevelRef;
    }

    // Returns false whenever properties are absent, which is the case after the no-argument
    // constructor until setProperties is called. The stored flag is a primitive boolean, so the
    // value handed to Tools.isTrueDefaultFalse is never null here.
    public boolean isVisible() {
        if (getProperties() != null) {
            if (Tools.isTrueDefaultFalse(getProperties().isVisible())) {
                return true;
            }
        }
        return false;
    }


}
