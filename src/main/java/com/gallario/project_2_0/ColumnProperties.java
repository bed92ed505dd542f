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
 * <p>Java class for columnProperties complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="columnProperties"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;choice maxOccurs="unbounded" minOccurs="0"&gt;
 *           &lt;element ref="{http://www.gallario.com/xsd/project_2_0}property"/&gt;
 *           &lt;element ref="{http://www.gallario.com/xsd/project_2_0}visible"/&gt;
 *           &lt;element ref="{http://www.gallario.com/xsd/project_2_0}notes"/&gt;
 *           &lt;element ref="{http://www.gallario.com/xsd/project_2_0}name"/&gt;
 *           &lt;element ref="{http://www.gallario.com/xsd/project_2_0}description"/&gt;
 *           &lt;element ref="{http://www.gallario.com/xsd/project_2_0}caption"/&gt;
 *         &lt;/choice&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "columnProperties", namespace = "http://www.gallario.com/xsd/project_2_0", propOrder = {
    "commonVisibleProperties"
})
public class ColumnProperties {

    // Despite the field name, the list holds all six kinds of element, in document order. Each
    // entry's local name gives its kind, and marshalling writes them back in list order.
    @XmlElementRefs({
        @XmlElementRef(name = "property", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "visible", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "notes", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "name", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "description", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "caption", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false)
    })
    protected List<JAXBElement<?>> commonVisibleProperties;

    /**
     * Gets the value of the commonVisibleProperties property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the commonVisibleProperties property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getCommonVisibleProperties().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link JAXBElement }{@code <}{@link Property }{@code >}
     * {@link JAXBElement }{@code <}{@link Visible }{@code >}
     * {@link JAXBElement }{@code <}{@link Notes }{@code >}
     * {@link JAXBElement }{@code <}{@link Name }{@code >}
     * {@link JAXBElement }{@code <}{@link Description }{@code >}
     * {@link JAXBElement }{@code <}{@link Caption }{@code >}
     * 
     * 
     */
    public List<JAXBElement<?>> getCommonVisibleProperties() {
        // The list is created on first use, so callers never get null. The same list object is
        // returned each time, so changes made through it are what gets marshalled.
        if (commonVisibleProperties == null) {
            commonVisibleProperties = new ArrayList<JAXBElement<?>>();
        }
        return this.commonVisibleProperties;
    }

}
