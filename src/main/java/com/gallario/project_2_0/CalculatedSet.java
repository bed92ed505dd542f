package com.gallario.project_2_0;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementRefs;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for calculatedSet complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="calculatedSet">
 *   &lt;complexContent>
 *     &lt;extension base="{http://www.gallario.com/xsd/project_2_0}mandatoryId">
 *       &lt;sequence>
 *         &lt;element name="properties" minOccurs="0">
 *           &lt;complexType>
 *             &lt;complexContent>
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                 &lt;choice maxOccurs="unbounded" minOccurs="0">
 *                   &lt;element ref="{http://www.gallario.com/xsd/project_2_0}name"/>
 *                   &lt;element ref="{http://www.gallario.com/xsd/project_2_0}property"/>
 *                   &lt;element ref="{http://www.gallario.com/xsd/project_2_0}description"/>
 *                   &lt;element ref="{http://www.gallario.com/xsd/project_2_0}caption"/>
 *                   &lt;element ref="{http://www.gallario.com/xsd/project_2_0}notes"/>
 *                   &lt;element ref="{http://www.gallario.com/xsd/project_2_0}visible"/>
 *                 &lt;/choice>
 *               &lt;/restriction>
 *             &lt;/complexContent>
 *           &lt;/complexType>
 *         &lt;/element>
 *         &lt;element name="expression" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *       &lt;/sequence>
 *       &lt;attribute name="name" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "calculatedSet", namespace = "http://www.gallario.com/xsd/project_2_0", propOrder = {
    "properties",
    "expression"
})
public class CalculatedSet extends MandatoryId {

    @XmlElement(namespace = "http://www.gallario.com/xsd/project_2_0")
    protected CalculatedSet.Properties properties;
    @XmlElement(namespace = "http://www.gallario.com/xsd/project_2_0", required = true)
    protected String expression;
    @XmlAttribute(name = "name")
    protected String name;

    /**
     * Gets the value of the properties property.
     * 
     * @return
     *     possible object is
     *     {@link CalculatedSet.Properties }
     *     
     */
    public CalculatedSet.Properties getProperties() {
        return properties;
    }

    /**
     * Sets the value of the properties property.
     * 
     * @param value
     *     allowed object is
     *     {@link CalculatedSet.Properties }
     *     
     */
    public void setProperties(CalculatedSet.Properties value) {
        this.properties = value;
    }

    /**
     * Gets the value of the expression property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getExpression() {
        return expression;
    }

    /**
     * Sets the value of the expression property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setExpression(String value) {
        this.expression = value;
    }

    /**
     * Gets the value of the name property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setName(String value) {
        this.name = value;
    }


    /**
     * <p>Java class for anonymous complex type: the properties of a calculated set.
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "nameOrDescriptionOrNotes"
    })
    public static class Properties {

        // The six kinds of child element share one list in document order. Their value types come
        // from the ObjectFactory declarations scoped to CalculatedSet.Properties.
        @XmlElementRefs({
            @XmlElementRef(name = "name", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false),
            @XmlElementRef(name = "property", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false),
            @XmlElementRef(name = "description", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false),
            @XmlElementRef(name = "caption", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false),
            @XmlElementRef(name = "notes", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false),
            @XmlElementRef(name = "visible", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false)
        })
        protected List<JAXBElement<?>> nameOrDescriptionOrNotes;

        /**
         * Gets the value of the nameOrDescriptionOrNotes property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the nameOrDescriptionOrNotes property.
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link JAXBElement }{@code <}{@link String }{@code >}
         * {@link JAXBElement }{@code <}{@link DimensionProperties.Property }{@code >}
         * {@link JAXBElement }{@code <}{@link Boolean }{@code >}
         * 
         * 
         */
        public List<JAXBElement<?>> getNameOrDescriptionOrNotes() {
            if (nameOrDescriptionOrNotes == null) {
                nameOrDescriptionOrNotes = new ArrayList<JAXBElement<?>>();
            }
            return this.nameOrDescriptionOrNotes;
        }

    }

}
