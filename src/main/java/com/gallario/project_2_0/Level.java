package com.gallario.project_2_0;

import com.gallario.utils.Tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlType;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "level", namespace = "http://www.gallario.com/xsd/project_2_0", propOrder = {
    "properties",
    "keyedAttributeRefOrAttributeRef"
})
public class Level 
	extends OptionalId
{
	private static final Logger logger = LogManager.getLogger(Level.class);
	
    @XmlElement(namespace = "http://www.gallario.com/xsd/project_2_0")
    protected LevelProperties properties;
    // The element name decides the class on unmarshal, so this list mixes KeyedAttributeRef and
    // AttributeRef in document order.
    @XmlElements({
        @XmlElement(name = "keyed-attribute-ref", namespace = "http://www.gallario.com/xsd/project_2_0", type = KeyedAttributeRef.class),
        @XmlElement(name = "attribute-ref", namespace = "http://www.gallario.com/xsd/project_2_0", type = AttributeRef.class)
    })
    protected List<Annotated> keyedAttributeRefOrAttributeRef;
    @XmlAttribute(name = "primary-attribute", required = true)
    protected String primaryAttribute;

    /**
     * Gets the value of the properties property.
     * 
     * @return
     *     possible object is
     *     {@link LevelProperties }
     *     
     */
    public LevelProperties getProperties() {
        return properties;
    }

    /**
     * Sets the value of the properties property.
     * 
     * @param value
     *     allowed object is
     *     {@link LevelProperties }
     *     
     */
    public void setProperties(LevelProperties value) {
        this.properties = value;
    }

    /**
     * Gets the value of the keyedAttributeRefOrAttributeRef property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the keyedAttributeRefOrAttributeRef property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getKeyedAttributeRefOrAttributeRef().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link KeyedAttributeRef }
     * {@link AttributeRef }
     * 
     * 
     */
    public List<Annotated> getKeyedAttributeRefOrAttributeRef() {
        if (keyedAttributeRefOrAttributeRef == null) {
            keyedAttributeRefOrAttributeRef = new ArrayList<Annotated>();
        }
        return this.keyedAttributeRefOrAttributeRef;
    }
    
    // Uses exact class equality, so subclasses are left out. Returns a new list: adding to or
    // removing from it does not change the level.
    public List<KeyedAttributeRef> getKeyedAttributeRefsOnly() {
    	List<KeyedAttributeRef> keyedAttributeRefs = new ArrayList<KeyedAttributeRef>();
    	for (Annotated an : getKeyedAttributeRefOrAttributeRef()) {
    		if (an.getClass().equals(KeyedAttributeRef.class)) {
    			keyedAttributeRefs.add((KeyedAttributeRef)an);
    		}
    	}
    	return keyedAttributeRefs;
    }

    public List<AttributeRef> getAttributeRefsOnly() {
    	List<AttributeRef> attributeRefs = new ArrayList<AttributeRef>();
    	for (Annotated an : getKeyedAttributeRefOrAttributeRef()) {
    		if (an.getClass().equals(AttributeRef.class)) {
    			attributeRefs.add((AttributeRef)an);
    		}
    	}
    	return attributeRefs;
    }

    public List<Attribute> getAttributesOnly() {
    	List<Attribute> attributes = new ArrayList<Attribute>();
    	for (Annotated an : getKeyedAttributeRefOrAttributeRef()) {
    		if (an.getClass().equals(Attribute.class)) {
    			attributes.add((Attribute)an);
    		}
    	}
    	return attributes;
    }

    // Casts every element to KeyedAttributeRef, so the list must hold no AttributeRef. A null
    // attributeId makes compareTo throw NullPointerException.
    public void sortKeyedAttributeRefs() {
    	Collections.sort(this.getKeyedAttributeRefOrAttributeRef(),
    			new Comparator<Object>() {
			@Override
			public int compare(Object o1, Object o2) {
				return ((KeyedAttributeRef)o1).getAttributeId().compareTo(
						((KeyedAttributeRef)o2).getAttributeId());
			}					
    	});
    }

	// Searches project-level keyed attributes first, then each cube. The first match on
	// primaryAttribute wins, and "" means none.
	public String getFriendlyName(Schema project) {
		for (KeyedAttribute ka : project.getAttributes().getKeyedAttributesOnly()) {
			if (ka.getId().equals(primaryAttribute)) {
				return ka.getFriendlyAttributeName();
			}
		}
		for (Cubes.Cube cube : project.getCubes().getCube()) {
			for (KeyedAttribute ka : cube.getAttributes().getKeyedAttributesOnly()) {
				if (ka.getId().equals(primaryAttribute)) {
					return ka.getFriendlyAttributeName();
				}
			}
		}
		return "";
	}

	public String attrNameFromLevel(Schema project) {
		for (KeyedAttribute ka : project.getAttributes().getKeyedAttributesOnly()) {
			// The exact-class check is made only in this project-level loop, not in the cube loop
			// below.
			if (ka.getClass().equals(KeyedAttribute.class) 
					&& ka.getId().equals(primaryAttribute)) {
				return ka.getName();
			}
		}
		for (Cubes.Cube cube : project.getCubes().getCube()) {
			for (KeyedAttribute ka : cube.getAttributes().getKeyedAttributesOnly()) {
				if (ka.getId().equals(primaryAttribute)) {
					return ka.getName();
				}
			}
		}
		return "";
	}

    /**
     * Gets the value of the primaryAttribute property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPrimaryAttribute() {
        return primaryAttribute;
    }

    /**
     * Sets the value of the primaryAttribute property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPrimaryAttribute(String value) {
        this.primaryAttribute = value;
    }

	// Rewrites the list as keyed refs first, then attribute refs, each group sorted by attribute
	// id. Collections.sort is stable, so equal ids keep their relative order.
	public void sortKeyedAttributeRefOrAttributeRef() {
		List<Annotated> refs = this.getKeyedAttributeRefOrAttributeRef();
		List<Annotated> kaRefs = new ArrayList<Annotated>();
		List<Annotated> attrRefs = new ArrayList<Annotated>();
		for (Annotated key : refs) {
			if (key.getClass().equals(AttributeRef.class)) {
				attrRefs.add(key);
			} else if (key.getClass().equals(KeyedAttributeRef.class)) {
				kaRefs.add(key);
			} else {
				// Elements of other types are not re-added below, so they are dropped from the
				// level.
				logger.warn("Object type of " + key.getClass() + " found on level and not recognized");
			}
		}
		
    	Collections.sort(kaRefs, new Comparator<Object>() {
			@Override
			public int compare(Object o1, Object o2) {
				return ((KeyedAttributeRef)o1).getAttributeId().compareTo(
						((KeyedAttributeRef)o2).getAttributeId());
			}					
    	});
		Collections.sort(attrRefs, new Comparator<Object>() {
			@Override
			public int compare(Object o1, Object o2) {
				return ((AttributeRef)o1).getAttributeId().compareTo(
						((AttributeRef)o2).getAttributeId());
			}					
    	});
		// Clears and refills the same list instance rather than replacing it, so a list obtained
		// earlier from the getter reflects the new order.
		this.getKeyedAttributeRefOrAttributeRef().clear();
		this.getKeyedAttributeRefOrAttributeRef().addAll(kaRefs);
		this.getKeyedAttributeRefOrAttributeRef().addAll(attrRefs);
	}

	// No properties means visible. Otherwise the result follows Tools.isTrueDefaultTrue on the
	// stored visible flag, which getIsVisible reports as true when absent.
	public boolean isVisible() {
		if (this.getProperties() != null 
				&& (this.getProperties() == null 
				|| ! Tools.isTrueDefaultTrue(this.getProperties().getIsVisible()))) {
			return false;
		}
		return true;
	}

}
