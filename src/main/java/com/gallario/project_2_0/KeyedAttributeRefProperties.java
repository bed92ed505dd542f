package com.gallario.project_2_0;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Child elements marshal in the order ref-path, multiplicity, equivalent-attribute-ref,
 * date-filter. All are optional, and a null field means the element is absent.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "keyedAttributeRefProperties", namespace = "http://www.gallario.com/xsd/project_2_0", propOrder = {
    "refPath",
    "multiplicity",
    "equivalentAttributeRef",
    "dateFilter"
})
public class KeyedAttributeRefProperties {

    // KeyedAttributeRef compares only refPath and multiplicity when matching.
    // equivalentAttributeRef and dateFilter play no part in duplicate detection.
    @XmlElement(name = "ref-path", namespace = "http://www.gallario.com/xsd/project_2_0")
    protected LevelSecondaryRefPath refPath;
    @XmlElement(namespace = "http://www.gallario.com/xsd/project_2_0")
    protected Multiplicity multiplicity;
    @XmlElement(name = "equivalent-attribute-ref", namespace = "http://www.gallario.com/xsd/project_2_0")
    protected EquivalentAttributeRef equivalentAttributeRef;
    // Boxed so that a missing date-filter element stays distinct from false.
    @XmlElement(name = "date-filter", namespace = "http://www.gallario.com/xsd/project_2_0")
    protected Boolean dateFilter;

    /**
     * Gets the value of the refPath property.
     * 
     * @return
     *     possible object is
     *     {@link LevelSecondaryRefPath }
     *     
     */
    public LevelSecondaryRefPath getRefPath() {
        return refPath;
    }

    /**
     * Sets the value of the refPath property.
     * 
     * @param value
     *     allowed object is
     *     {@link LevelSecondaryRefPath }
     *     
     */
    public void setRefPath(LevelSecondaryRefPath value) {
        this.refPath = value;
    }

    /**
     * Gets the value of the multiplicity property.
     * 
     * @return
     *     possible object is
     *     {@link Multiplicity }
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

    public EquivalentAttributeRef getEquivalentAttributeRef() {
        return equivalentAttributeRef;
    }

    public void setEquivalentAttributeRef(EquivalentAttributeRef equivalentAttributeRef) {
        this.equivalentAttributeRef = equivalentAttributeRef;
    }

    public Boolean getDateFilter() {
        return dateFilter;
    }

    public void setDateFilter(Boolean dateFilter) {
        this.dateFilter = dateFilter;
    }

}
