package com.gallario.project_2_0;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * A mandatory id
 * 
 *             	
 * <p>Java class for mandatoryId.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;complexType name="mandatoryId">
 *   &lt;complexContent>
 *     &lt;extension base="{http://www.gallario.com/xsd/project_2_0}annotated">
 *       &lt;attribute name="id" use="required" type="{http://www.w3.org/2001/XMLSchema}NCName" />
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "mandatoryId", namespace = "http://www.gallario.com/xsd/project_2_0")
@XmlSeeAlso({
    // JAXB can only bind these subclasses through this abstract type because they are listed here.
    // A new subclass meant to travel as a mandatoryId must be added to this list.
    Cubes.Cube.class,
    PerspectiveFlatDimensionRef.class,
    PerspectiveFlatHierarchyRef.class,
    Perspectives.Perspective.class,
    CalculatedMember.class,
    CalculatedSet.class,
    PerspectiveCalculatedMemberRef.class,
    DerivedDataSet.class,
    DataSet.class,
    Dimension.class,
    CubeAggregate.class,
    Hierarchy.class,
    Attribute.class,
    KeyedAttribute.class,
    AttributeKey.class,
    Perspectives.Perspective.Actions.DrillThroughRef.class,
    DrillThrough.class
})
public abstract class MandatoryId
    extends Annotated
{

    // Written as the "id" XML attribute. It is declared required with schema type NCName, but
    // nothing here checks it. The setter accepts any string or null.
    @XmlAttribute(name = "id", required = true)
    protected String id;

    /**
     * Gets the value of the id property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getId() {
        return id;
    }

    /**
     * Sets the value of the id property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setId(String value) {
        this.id = value;
    }

}
