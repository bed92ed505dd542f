package com.gallario.project_2_0;

import com.gallario.utils.Tools;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementRefs;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for calculationGroupProperties complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="calculationGroupProperties"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;choice maxOccurs="unbounded" minOccurs="0"&gt;
 *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}folder"/&gt;
 *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}name"/&gt;
 *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}notes"/&gt;
 *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}visible"/&gt;
 *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}property"/&gt;
 *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}description"/&gt;
 *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}caption"/&gt;
 *       &lt;/choice&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "calculationGroupProperties", propOrder = {
    "nameOrDescriptionOrNotes"
})
public class CalculationGroupProperties {

    // All seven kinds of child element share one list in document order. Only the element's local
    // name tells them apart, and marshalling writes them in list order.
    @XmlElementRefs({
        @XmlElementRef(name = "folder", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "name", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "notes", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "visible", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "property", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "description", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "caption", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false)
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
     * {@link JAXBElement }{@code <}{@link Folder }{@code >}
     * {@link JAXBElement }{@code <}{@link Name }{@code >}
     * {@link JAXBElement }{@code <}{@link Notes }{@code >}
     * {@link JAXBElement }{@code <}{@link Visible }{@code >}
     * {@link JAXBElement }{@code <}{@link Property }{@code >}
     * {@link JAXBElement }{@code <}{@link Description }{@code >}
     * {@link JAXBElement }{@code <}{@link Caption }{@code >}
     * 
     * 
     */
    public List<JAXBElement<?>> getNameOrDescriptionOrNotes() {
        // The list is created on first use, so the lookup and setter methods below can always
        // iterate or append.
        if (nameOrDescriptionOrNotes == null) {
            nameOrDescriptionOrNotes = new ArrayList<JAXBElement<?>>();
        }
        return this.nameOrDescriptionOrNotes;
    }
    
    // Returns the string form of the first element whose local name matches. Later elements with
    // the same name are ignored, and null means no match.
    public String getStringPropValue(String value) {
    	for (JAXBElement elt : getNameOrDescriptionOrNotes()) {
    		if (elt.getName().getLocalPart().equals(value)) {
    			return elt.getValue().toString();
    		}
    	}
    	return null;
    }
    
   	// Null means the element is absent, which differs from false. A present value that does not
   	// read as true becomes false.
   	public Boolean getBooleanPropValue(String value) {
    	for (JAXBElement elt : getNameOrDescriptionOrNotes()) {
    		if (elt.getName().getLocalPart().equals(value)) {
    			return Tools.stringToBooleanDefaultFalse(elt.getValue().toString());
    		}
    	}
    	return null;
    }
    
   	// Appends without removing an existing visible element. A second call leaves two, and
   	// getBooleanPropValue reads the earlier one.
   	public void setVisibleProperty(Boolean value) {
        List<JAXBElement<?>> props = getNameOrDescriptionOrNotes();
   		props.add(ObjectFactory.createSchemaPropertiesVisible(value));
    }
    
   	// Appends like the other setters. The schema-properties factory methods are reused to build
   	// elements for this type.
   	public void setFolderProperty(String value) {
        List<JAXBElement<?>> props = getNameOrDescriptionOrNotes();
   		props.add(ObjectFactory.createSchemaPropertiesFolder(value));
    }
   	
   	public void setCaptionProperty(String value) {
        List<JAXBElement<?>> props = getNameOrDescriptionOrNotes();
   		props.add(ObjectFactory.createSchemaPropertiesCaption(value));
    }

	public void setDescriptionProperty(String value) {
        List<JAXBElement<?>> props = getNameOrDescriptionOrNotes();
  		props.add(ObjectFactory.createSchemaPropertiesDescription(value));
  	}
    
}
