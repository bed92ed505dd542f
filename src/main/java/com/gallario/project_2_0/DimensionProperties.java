package com.gallario.project_2_0;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementRefs;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * A dimension can have any value of the following properties:
 *
 * Dimension user-friendly name
 * Description
 * Folder
 * Dimension type
 * Default caption
 * Is Visible
 * Notes
 * Property
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "dimensionProperties", namespace = "http://www.gallario.com/xsd/project_2_0", propOrder = {
    "nameOrDescriptionOrNotes"
})
public class DimensionProperties {

    // Each entry's XML local name, not its Java type, says which of the eight properties it is.
    // The list keeps them in document order, and repeats are allowed.
    @XmlElementRefs({
        @XmlElementRef(name = "name", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "property", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "folder", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "description", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "dimension-type", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "caption", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "visible", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "notes", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false)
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
     * For example, to add a new item, do as follows:
     * <pre>
     *    getNameOrDescriptionOrNotes().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link JAXBElement }{@code <}{@link String }{@code >}
     * {@link JAXBElement }{@code <}{@link DimensionProperties.Property }{@code >}
     * {@link JAXBElement }{@code <}{@link String }{@code >}
     * {@link JAXBElement }{@code <}{@link String }{@code >}
     * {@link JAXBElement }{@code <}{@link DimensionType }{@code >}
     * {@link JAXBElement }{@code <}{@link String }{@code >}
     * {@link JAXBElement }{@code <}{@link Boolean }{@code >}
     * {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     *
     */
    public List<JAXBElement<?>> getNameOrDescriptionOrNotes() {
        // This getter never returns null, and changes to the returned list change this object.
        if (nameOrDescriptionOrNotes == null) {
            nameOrDescriptionOrNotes = new ArrayList<JAXBElement<?>>();
        }
        return this.nameOrDescriptionOrNotes;
    }


    // These setters append and never replace. Calling one twice leaves two entries with the same
    // name, and getPropValue returns only the first. Call removeProperty first to replace a value.
    public void setVisibleProperty(Boolean value) {

        List<JAXBElement<?>> props = this.getNameOrDescriptionOrNotes();
        props.add(ObjectFactory.createDimensionPropertiesVisible(value));
}

    public void setDescriptionProperty(String value) {

        List<JAXBElement<?>> props = this.getNameOrDescriptionOrNotes();
        props.add(ObjectFactory.createDimensionPropertiesDescription(value));
    }

    public void setCaptionProperty(String value) {

        List<JAXBElement<?>> props = this.getNameOrDescriptionOrNotes();
        props.add(ObjectFactory.createDimensionPropertiesCaption(value));
    }

    public void setDimensionType(DimensionType value) {

        List<JAXBElement<?>> props = this.getNameOrDescriptionOrNotes();
        props.add(ObjectFactory.createDimensionPropertiesDimensionType(value));

    }

    // type is the XML local name, such as "visible" or "dimension-type". The value comes back
    // through toString, so a dimension type gives the constant name "TIME", not "Time". Returns
    // null when the property is absent.
    public String getPropValue(String type) {

        for (JAXBElement elt: this.getNameOrDescriptionOrNotes()) {

                if (elt.getName().getLocalPart().equals(type)) {
                    return elt.getValue().toString();
                }
        }
        return null;
    }

    // Removes every entry with that local name and keeps the others in their existing order.
    public void removeProperty(String type) {

        List<JAXBElement<?>> newList = new ArrayList<JAXBElement<?>>();
        Boolean found = false;
        for (JAXBElement elt: this.getNameOrDescriptionOrNotes()) {

            if (! elt.getName().getLocalPart().equals(type)) { // List anything not removed!
                newList.add(elt);
                found = true;
            }
        }

        // The same list instance is refilled rather than replaced, so a list obtained earlier from
        // getNameOrDescriptionOrNotes stays current.
        this.getNameOrDescriptionOrNotes().clear();
        this.getNameOrDescriptionOrNotes().addAll(newList);

    }


    /**
 * <p>Java class for anonymous complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType>
 *   &lt;simpleContent>
 *     &lt;extension base="&lt;http://www.w3.org/2001/XMLSchema>string">
 *       &lt;attribute name="name" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/extension>
 *   &lt;/simpleContent>
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "value"
})
public static class Property {

    // This is the element's text content. name holds the required attribute.
    @XmlValue
    protected String value;
    @XmlAttribute(name = "name", required = true)
    protected String name;

    /**
     * Gets the value of the value property.
     *
     * @return possible object is
     *         {@link String }
     *
     */
    public String getValue() {
        return value;
    }

    /**
     * Sets the value of the value property.
     *
     * @param value allowed object is
     *              {@link String }
     *
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Gets the value of the name property.
     *
     * @return possible object is
     *         {@link String }
     *
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     *
     * @param value allowed object is
     *              {@link String }
     *
     */
    public void setName(String value) {
        this.name = value;
    }

}

}
