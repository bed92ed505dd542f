package com.gallario.project_2_0;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementRefs;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for calculatedMemberProperties complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="calculatedMemberProperties"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;choice maxOccurs="unbounded" minOccurs="0"&gt;
 *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}name"/&gt;
 *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}property"/&gt;
 *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}description"/&gt;
 *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}caption"/&gt;
 *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}type"/&gt;
 *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}formatting"/&gt;
 *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}notes"/&gt;
 *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}visible"/&gt;
 *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}folder"/&gt;
 *       &lt;/choice&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "calculatedMemberProperties", namespace = "http://www.gallario.com/xsd/project_2_0", propOrder = {
    "nameOrDescriptionOrNotes"
})
public class CalculatedMemberProperties {

    // All nine kinds of child element share one list in document order. The value types come from
    // the ObjectFactory declarations scoped to this class (type is an AttributeType, formatting a
    // Formatting, visible a Boolean, property a DimensionProperties.Property, the rest String).
    @XmlElementRefs({
        @XmlElementRef(name = "name", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "property", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "description", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "caption", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "type", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "formatting", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "notes", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "visible", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "folder", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false)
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
     * {@link JAXBElement }{@code <}{@link AttributeType }{@code >}
     * {@link JAXBElement }{@code <}{@link Formatting }{@code >}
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
