package com.gallario.project_2_0;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * A parallel period descriptor
 * 
 *             	
 * <p>Java class for parallelPeriodRef.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;complexType name="parallelPeriodRef">
 *   &lt;complexContent>
 *     &lt;extension base="{http://www.gallario.com/xsd/project_2_0}annotated">
 *       &lt;attribute name="key-ref" use="required" type="{http://www.w3.org/2001/XMLSchema}NCName" />
 *       &lt;attribute name="level-ref" use="required" type="{http://www.w3.org/2001/XMLSchema}NCName" />
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "parallelPeriodRef", namespace = "http://www.gallario.com/xsd/project_2_0")
@XmlSeeAlso({
    // ParallelPeriod is the only listed subclass and adds no fields. Because this class is
    // abstract, concrete instances are ParallelPeriod.
    ParallelPeriod.class
})
public abstract class ParallelPeriodRef
    extends Annotated
{

    // Both references are plain id strings written as the "key-ref" and "level-ref" attributes,
    // not resolved objects. Both are required by the schema, but no check happens here.
    @XmlAttribute(name = "key-ref", required = true)
    protected String keyRef;
    // Lookup of the level this id names is left to the caller. Any string, or null, is stored.
    @XmlAttribute(name = "level-ref", required = true)
    protected String levelRef;

    /**
     * Gets the value of the keyRef property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getKeyRef() {
        return keyRef;
    }

    /**
     * Sets the value of the keyRef property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setKeyRef(String value) {
        this.keyRef = value;
    }

    /**
     * Gets the value of the levelRef property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLevelRef() {
        return levelRef;
    }

    /**
     * Sets the value of the levelRef property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLevelRef(String value) {
        this.levelRef = value;
    }

}
