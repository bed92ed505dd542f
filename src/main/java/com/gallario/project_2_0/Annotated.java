package com.gallario.project_2_0;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * This type is extended by schema elements that may be decorated with annotations.
 * 
 * <p>Java class for annotated complex type.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "annotated", namespace = "http://www.gallario.com/xsd/project_2_0", propOrder = {
    "annotations"
})
@XmlSeeAlso({
    // Listing these subclasses makes a JAXBContext built from Annotated bind them too. A new
    // subclass left out here may be unknown to such a context.
    ParallelPeriodRef.class,
    DataSetPhysical.Column.class,
    com.gallario.project_2_0.DataSetPhysical.MapColumn.Columns.Column.class,
    AttributeRef.class,
    EquivalentAttributeRef.class,
    CalculatedMemberUsage.class,
    KeyedAttributeRef.class,
    OptionalId.class,
    MandatoryId.class,
    Schema.class
})
public abstract class Annotated {

    // Optional. It stays null when no annotations element is present, and the getter does not
    // create one.
    @XmlElement(namespace = "http://www.gallario.com/xsd/project_2_0")
    protected Annotations annotations;

    /**
     * Gets the value of the annotations property.
     * 
     * @return
     *     possible object is
     *     {@link Annotations }
     *     
     */
    public Annotations getAnnotations() {
        return annotations;
    }

    /**
     * Sets the value of the annotations property.
     * 
     * @param value
     *     allowed object is
     *     {@link Annotations }
     *     
     */
    public void setAnnotations(Annotations value) {
        this.annotations = value;
    }

}
