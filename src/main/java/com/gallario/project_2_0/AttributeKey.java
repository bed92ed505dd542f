package com.gallario.project_2_0;

import com.gallario.convert.ProjectValidation;
import com.gallario.utils.Constants;
import com.gallario.utils.Tools;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.namespace.QName;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "attributeKey", namespace = "http://www.gallario.com/xsd/project_2_0", propOrder = {
        "properties"
})
public class AttributeKey extends MandatoryId {

    @XmlElement(namespace = "http://www.gallario.com/xsd/project_2_0")
    protected AttributeKeyProperties properties;
    @XmlAttribute(name = "name")
    protected String name;

    /**
     * Gets the value of the properties property.
     * 
     * @return possible object is {@link AttributeKeyProperties }
     * 
     */
    public AttributeKeyProperties getProperties() {
        return properties;
    }

    /**
     * Sets the value of the properties property.
     * 
     * @param value allowed objects are {@link AttributeKeyProperties }
     * 
     */
    public void setProperties(AttributeKeyProperties value) {
        this.properties = value;
    }

    /**
     * Gets the value of the name property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     * 
     * @param value allowed objects are {@link String }
     * 
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * Updates boolean property associated with property.
     * 
     * @param property name of property to check and change
     * @param boolVal is the boolean to set property to
     * @return type Id
     */
    public String updateBooleanProperty(String property, boolean boolVal) {
        // Returns the id only when the list was rewritten. Null means either no properties or no
        // change was needed.
        if (this.getProperties() != null) {
            // get the boolean value of that property name
            Boolean visible = getProperties().getPropBooleanValue(property);

            // check if actual value is the same as proposed value
            if (Tools.sameBoolean(boolVal, visible)) {
                return null;
            }

            // add the property set to boolVal and move other properties after
            List<JAXBElement<?>> newList = new ArrayList<JAXBElement<?>>();
            // The new element is placed first, and every element named property is dropped below,
            // so only one of them remains.
            newList.add(new JAXBElement<Boolean>(new QName("http://www.gallario.com/xsd/project_2_0", property), Boolean.class, AttributeKeyProperties.class, boolVal));
            for (JAXBElement<?> elt : getProperties().getNameOrDescriptionOrNotes()) {
                if (!elt.getName().getLocalPart().equals(property)) {
                    newList.add(elt);
                }
            }

            // now update children
            getProperties().getNameOrDescriptionOrNotes().clear();
            getProperties().getNameOrDescriptionOrNotes().addAll(newList);

            return this.getId();
        }

        return null;
    }

    /**
     * Apply transformation defaults
     */
    public Boolean applyDefaults() {
    	// Returns true only when a formatting property was removed, so the caller can warn.
    	Boolean warnFmtOnAttrKeys = false;
        if (this.getProperties() == null) {
        	return warnFmtOnAttrKeys;
        }

        if (this.getProperties().getPropColumns() == null) {
        	// When no columns property exists, one is appended with a value of one.
        	this.getProperties().getNameOrDescriptionOrNotes().add(ObjectFactory.createAttributeKeyPropertiesColumns(BigInteger.ONE));
        }

        this.getProperties().removeProperty("description");
        this.getProperties().removeProperty("folder");
        if (this.getProperties().getPropFormatting() != null) {
        	warnFmtOnAttrKeys = true;
        	this.getProperties().removeProperty("formatting");
        }
        
        // Reordering runs last because the columns element may have been appended at the end of
        // the list.
        ProjectValidation.orderProperties(this.getProperties().getNameOrDescriptionOrNotes(), Constants.ATTRIBUTE_KEY_PROPERTIES);
        
        return warnFmtOnAttrKeys;
    }
}
