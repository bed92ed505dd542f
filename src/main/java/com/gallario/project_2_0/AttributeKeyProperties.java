/*
 * Keeps an attribute key's properties as one ordered list of JAXB elements, which the XML binding
 * fills and writes, and adds typed helpers over that list. Each setter appends a new element built
 * by ObjectFactory, so repeated calls leave several entries of the same kind. Each getter scans
 * the list in order, takes the first entry whose element local name matches, and casts its value
 * to the expected type. Every access goes through getNameOrDescriptionOrNotes, which creates the
 * list on first use, so no helper sees a null list. removeProperty rebuilds the content without
 * one kind of element but keeps the same list object.
 */
package com.gallario.project_2_0;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementRefs;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for attributeKeyProperties complex type..
 *
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 *
 * <pre>
 * &lt;complexType name="attributeKeyProperties">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;choice maxOccurs="unbounded" minOccurs="0">
 *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}allowed-calculation-types"/>
 *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}description"/>
 *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}visible"/>
 *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}folder"/>
 *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}empty-values"/>
 *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}property"/>
 *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}formatting"/>
 *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}notes"/>
 *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}caption"/>
 *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}name"/>
 *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}exclude-from-dimensional-agg"/>
 *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}dynamic-constraint"/>
 *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}columns"/>
 *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}exclude-from-fact-agg"/>
 *       &lt;/choice>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "attributeKeyProperties", namespace = "http://www.gallario.com/xsd/project_2_0", propOrder = {"nameOrDescriptionOrNotes"})

public class AttributeKeyProperties {

	// One mixed list holds all fourteen allowed child elements. With FIELD access, JAXB fills it
	// on unmarshal in document order and writes it back in that order. The QName local part of
	// each entry, such as "columns", is the only thing that tells the entries apart.
	@XmlElementRefs({ @XmlElementRef(name = "allowed-calculation-types", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false),
			@XmlElementRef(name = "description", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false),
			@XmlElementRef(name = "visible", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false),
			@XmlElementRef(name = "folder", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false),
			@XmlElementRef(name = "empty-values", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false),
			@XmlElementRef(name = "property", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false),
			@XmlElementRef(name = "formatting", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false),
			@XmlElementRef(name = "notes", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false),
			@XmlElementRef(name = "caption", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false),
			@XmlElementRef(name = "name", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false),
			@XmlElementRef(name = "exclude-from-dimensional-agg", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false),
			@XmlElementRef(name = "dynamic-constraint", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false),
			@XmlElementRef(name = "columns", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false),
			@XmlElementRef(name = "exclude-from-fact-agg", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false) })
	protected List<JAXBElement<?>> nameOrDescriptionOrNotes;

	/**
	 * Gets the name or the description or the notes.
	 *
	 * @return
	 */
	public List<JAXBElement<?>> getNameOrDescriptionOrNotes() {
		// Lazy creation means an object with no properties yields an empty list rather than null.
		if (nameOrDescriptionOrNotes == null) {
			nameOrDescriptionOrNotes = new ArrayList<JAXBElement<?>>();
		}
		// The live field is returned, so additions or removals made by callers are kept in this
		// object and marshalled with it.
		return this.nameOrDescriptionOrNotes;
	}

	/**
	 * Setter for visible property
	 *
	 * @param value
	 */
	public void setVisibleProperty(Boolean value) {
		// This appends rather than replaces. Calling it twice stores two visible entries, and the
		// lookups then read only the earlier one.
		List<JAXBElement<?>> props = getNameOrDescriptionOrNotes();
		props.add(ObjectFactory.createAttributeKeyPropertiesVisible(value));
	}

	/**
	 * Setter for number of columns property
	 *
	 * @param value
	 */
	public void setColumnsProperty(BigInteger value) {
		// The same append rule applies here: getPropColumns returns the first columns entry in the
		// list. For example, [columns=3, columns=5] gives 3.
		List<JAXBElement<?>> props = getNameOrDescriptionOrNotes();
		props.add(ObjectFactory.createAttributeKeyPropertiesColumns(value));
	}

	/**
	 * Getter for empty values property
	 *
	 * @return
	 */
	public List<String> getPropEmptyValues() {
		// The result is a new list, so changing it does not alter the stored empty-values element.
		List<String> valList = new ArrayList<String>();
		// The raw JAXBElement type lets getValue be cast to whatever the matched element holds.
		for (JAXBElement elt : getNameOrDescriptionOrNotes()) {
			// Only the local part is compared; the namespace of the element is not checked.
			if (elt.getName().getLocalPart().equals("empty-values")) {
				// Each entry of the spec is cast to String, so every entry must be a String.
				for(Object obj : ((EmptyValueSpec)elt.getValue()).getEmptyOrValue()) {
					valList.add((String)obj);
				}
				// The method returns after the first empty-values element, so later ones are
				// ignored. A matching element with no entries gives an empty list.
				return valList;
			}
		}
		// null, rather than an empty list, means that no empty-values element exists at all.
		return null;
	}

	/**
	 * Getter for empty values property
	 *
	 * @return
	 */
	public String getPropEmptyValue() {
		for (JAXBElement elt : getNameOrDescriptionOrNotes()) {
			if (elt.getName().getLocalPart().equals("empty-values")) {
				EmptyValueSpec spec = (EmptyValueSpec) elt.getValue();
				// An empty-values element without entries is skipped and the loop moves on. The
				// result is therefore the first entry of the first non-empty spec.
				if(spec.getEmptyOrValue() != null && spec.getEmptyOrValue().size() > 0) {
					// toString is used instead of a String cast, so an entry of any type is
					// accepted here.
					return spec.getEmptyOrValue().get(0).toString();
				}
			}
		}
		return null;
	}
	
	/**
	 * Returns number of columns
	 *
	 */
	public BigInteger getPropColumns() {
		for (JAXBElement elt : getNameOrDescriptionOrNotes()) {
			if (elt.getName().getLocalPart().equals("columns")) {
				return (BigInteger) elt.getValue();
			}
		}
		return null;
	}

	/**
	 * Getter for formatting property
	 *
	 * @return
	 */
	public Formatting getPropFormatting() {
		// The stored Formatting value is returned directly, so changes made to it show up in this
		// object's properties.
		for (JAXBElement elt : getNameOrDescriptionOrNotes()) {
			if (elt.getName().getLocalPart().equals("formatting")) {
				return (Formatting) elt.getValue();
			}
		}
		return null;
	}

	/**
	 * Setter for exclude from dimensional aggregates property
	 *
	 * @param value
	 */
	public void setExcludeFromDimAggsProperty(Boolean value) {
		// This appends another entry; an earlier exclude-from-dimensional-agg entry stays first
		// and is what getPropBooleanValue reads.
		List<JAXBElement<?>> props = getNameOrDescriptionOrNotes();
		props.add(ObjectFactory.createAttributeKeyPropertiesExcludeFromDimensionalAgg(value));
	}

	/**
	 * Setter for exclude from fact aggregates property
	 *
	 * @param value
	 */
	public void setExcludeFromFactAggsProperty(Boolean value) {
		List<JAXBElement<?>> props = getNameOrDescriptionOrNotes();
		props.add(ObjectFactory.createAttributeKeyPropertiesExcludeFromFactAgg(value));
	}

	/**
	 * Setter for custom empty property
	 *
	 * @param value
	 */
	public void setCustomEmptyProperty(EmptyValueSpec value) {
		// This adds a new empty-values element. Both empty-value getters stop at or prefer the
		// earliest matching element, so an older element can hide this one.
		List<JAXBElement<?>> props = getNameOrDescriptionOrNotes();
		props.add(ObjectFactory.createAttributeKeyPropertiesEmptyValues(value));
	}

	/**
	 * Retrieve a boolean property
	 *
	 * @param propName
	 * @return
	 */
	public Boolean getPropBooleanValue(String propName) {
		// propName is compared with the element local name, for example "visible". The first match
		// must hold a Boolean.
		for (JAXBElement elt : getNameOrDescriptionOrNotes()) {
			if (elt.getName().getLocalPart().equals(propName)) {
				// The value is unboxed and boxed again into the Boolean result. A missing element
				// gives null, so callers must handle three outcomes: true, false and null.
				return ((Boolean) elt.getValue()).booleanValue();
			}
		}
		return null;
	}

	/**
	 * Retrieve a string property
	 *
	 * @param propName
	 * @return
	 */
	public String getPropStringValue(String propName) {
		// This differs from the boolean lookup: the value is cast to String, so the first matching
		// element must hold a String.
		for (JAXBElement elt : getNameOrDescriptionOrNotes()) {
			if (elt.getName().getLocalPart().equals(propName)) {
				return (String) elt.getValue();
			}
		}
		return null;
	}

	/**
	 * Remove a property
	 *
	 * @param type
	 */
	public void removeProperty(String type) {
		// Every entry whose local name differs from type is copied, so all entries of that kind
		// are dropped, not just the first. An unknown name leaves the content unchanged.
		List<JAXBElement<?>> newList = new ArrayList<JAXBElement<?>>();
		Boolean found = false;
		for (JAXBElement elt : getNameOrDescriptionOrNotes()) {
			if (!elt.getName().getLocalPart().equals(type)) {
				newList.add(elt);
				found = true;
			}

		}
		// The copy is built before the list is touched, because removing entries during the
		// for-each could throw ConcurrentModificationException. The list is cleared and refilled
		// rather than replaced by newList, so references obtained earlier still see the result.
		getNameOrDescriptionOrNotes().clear();
		getNameOrDescriptionOrNotes().addAll(newList);

	}

}
