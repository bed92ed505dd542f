package com.gallario.project_2_0;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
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
 * This class defines the parts that make up a drill-through object.
 * Drill-through objects have participants which have attributes and properties.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "drillThrough", namespace = "http://www.gallario.com/xsd/project_2_0", propOrder = {
    "properties",
    "participants"
})
public class DrillThrough
    extends MandatoryId
{

    // Properties are optional, participants are required, and name is an XML attribute rather than
    // an element.
    @XmlElement(namespace = "http://www.gallario.com/xsd/project_2_0")
    protected DrillThrough.Properties properties;
    @XmlElement(namespace = "http://www.gallario.com/xsd/project_2_0", required = true)
    protected DrillThrough.Participants participants;
    @XmlAttribute(name = "name")
    protected String name;

    /**
     * Gets the value of the properties property.
     * 
     * @return
     *     possible object is
     *     {@link DrillThrough.Properties }
     *     
     */
    public DrillThrough.Properties getProperties() {
        return properties;
    }

    /**
     * Sets the value of the properties property.
     * 
     * @param value
     *     allowed object is
     *     {@link DrillThrough.Properties }
     *     
     */
    public void setProperties(DrillThrough.Properties value) {
        this.properties = value;
    }

    /**
     * Gets the value of the participants property.
     * 
     * @return
     *     possible object is
     *     {@link DrillThrough.Participants }
     *     
     */
    public DrillThrough.Participants getParticipants() {
        return participants;
    }

    /**
     * Sets the value of the participants property.
     * 
     * @param value
     *     allowed object is
     *     {@link DrillThrough.Participants }
     *     
     */
    public void setParticipants(DrillThrough.Participants value) {
        this.participants = value;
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
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;choice maxOccurs="unbounded" minOccurs="0">
     *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}key-ref"/>
     *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}attribute-ref"/>
     *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}calculated-member-ref"/>
     *       &lt;/choice>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "flatProtoAttribute"
    })
    public static class Participants {

        // All three reference kinds share one list and keep their document order. Each entry's
        // element name tells which kind it is.
        @XmlElementRefs({
            @XmlElementRef(name = "key-ref", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false),
            @XmlElementRef(name = "attribute-ref", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false),
            @XmlElementRef(name = "calculated-member-ref", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false)
        })
        protected List<JAXBElement<?>> flatProtoAttribute;

        /**
         * Gets the value of the flatProtoAttribute property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the flatProtoAttribute property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getFlatProtoAttribute().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link JAXBElement }{@code <}{@link KeyRef }{@code >}
         * {@link JAXBElement }{@code <}{@link AttributeRef }{@code >}
         * {@link JAXBElement }{@code <}{@link CalculatedMemberRef }{@code >}
         */
        public List<JAXBElement<?>> getFlatProtoAttribute() {
            // The list is created on first access, so the getter never returns null and additions
            // go straight into the object.
            if (flatProtoAttribute == null) {
                flatProtoAttribute = new ArrayList<JAXBElement<?>>();
            }
            return this.flatProtoAttribute;
        }
        
        /**
         * Sorts the elements of the participants tag by their unique id.
         */
        public void sortElements() {
            // Every value in the list must be a FlatProtoAttributeRef with a unique id, or the
            // cast or compare fails. The sort is stable, so equal ids keep their relative order.
            // Sorting in place changes the order in which the participants are written.
            Collections.sort(this.getFlatProtoAttribute(), new Comparator<Object>() {
              @Override
              public int compare(Object o1, Object o2) {
                  return ((FlatProtoAttributeRef) ((JAXBElement)o1).getValue()).getUniqueId().
                      compareTo(((FlatProtoAttributeRef) ((JAXBElement)o2).getValue()).getUniqueId());
              }
            });
        }

    }

    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence maxOccurs="unbounded" minOccurs="0">
     *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}property"/>
     *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}notes"/>
     *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}caption"/>
     *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}name"/>
     *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}description"/>
     *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}visible"/>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "commonVisibleProperties"
    })
    public static class Properties {

        // These six property kinds may appear in any order and may repeat, all in one list.
        @XmlElementRefs({
            @XmlElementRef(name = "property", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false),
            @XmlElementRef(name = "notes", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false),
            @XmlElementRef(name = "caption", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false),
            @XmlElementRef(name = "name", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false),
            @XmlElementRef(name = "description", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false),
            @XmlElementRef(name = "visible", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false)
        })
        protected List<JAXBElement<?>> commonVisibleProperties;

        /**
         * Gets a reference to the live list of the common visible properties.
         */
        public List<JAXBElement<?>> getCommonVisibleProperties() {
            if (commonVisibleProperties == null) {
                commonVisibleProperties = new ArrayList<JAXBElement<?>>();
            }
            return this.commonVisibleProperties;
        }
                
        /**
         * Returns the value of the specified property as a String.
         * 
         * @param value name of the property
         * @return the property value, or null if the property is not present
         */
        public String getStringPropValue(String value)
        {
            // The first element whose local name matches wins. For example, "caption" returns the
            // first caption's value via toString.
            for (JAXBElement elt : this.getCommonVisibleProperties())
            {
                if (elt.getName().getLocalPart().equals(value))
                    return elt.getValue().toString();
            }
            
            return null;
        }
        
        /**
         * Adds a new notes property.
         * 
         * @param value the notes text
         */
        public void setNotesProperty(String value)
        {
            // This always appends, so calling it twice leaves two notes entries instead of
            // replacing the first.
            List<JAXBElement<?>> props = this.getCommonVisibleProperties();
            
            props.add(ObjectFactory.createDrillThroughPropertiesNotes(value));
        }

    }

}
