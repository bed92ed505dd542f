/*
 * Holds a level's optional settings as one ordered list of JAXB elements, each identified by its
 * XML local name (visible, caption, level-type and so on) rather than by a field of its own. The
 * set methods wrap a value through ObjectFactory and append it. The get methods scan the list and
 * return the first element whose local name matches, casting its value to the expected type.
 * Because appending never replaces an entry, a caller that wants to change a setting calls
 * removeProperty with that local name before setting it again.
 */
package com.gallario.project_2_0;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementRefs;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "levelProperties", namespace = "http://www.gallario.com/xsd/project_2_0", propOrder = {
    "nameOrDescriptionOrNotes"
})
public class LevelProperties {

    // Any of the listed element names may occur in the list; JAXB keeps their document order and
    // unmarshals each into a JAXBElement whose name carries the local part that the lookups below
    // compare.
    @XmlElementRefs({
        @XmlElementRef(name = "ref-naming", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "visible", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "notes", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "drilldown-in-list", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "property", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "parallel-periods", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "folder", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "caption", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "level-type", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "name", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "description", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "unique-in-parent", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "partition-rank", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "ordering", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false)
    })
    protected List<JAXBElement<?>> nameOrDescriptionOrNotes;

    // Creates the list on first access and returns the live list, so additions made through it
    // change what is marshalled.
    public List<JAXBElement<?>> getNameOrDescriptionOrNotes() {
        if (nameOrDescriptionOrNotes == null) {
            nameOrDescriptionOrNotes = new ArrayList<JAXBElement<?>>();
        }
        return this.nameOrDescriptionOrNotes;
    }

	// Appends another visible entry even if one already exists. For example, calling this with
	// false after an earlier true leaves true first, so getIsVisible still returns true.
	public void setVisibleProperty(Boolean value) {
		List<JAXBElement<?>> props = this.getNameOrDescriptionOrNotes();
		props.add(ObjectFactory.createLevelPropertiesVisible(value));
	}

	public void setCaptionProperty(String value) {
		List<JAXBElement<?>> props = this.getNameOrDescriptionOrNotes();
		props.add(ObjectFactory.createLevelPropertiesCaption(value));
	}

	public void setDescriptionProperty(String value) {
		List<JAXBElement<?>> props = this.getNameOrDescriptionOrNotes();
		props.add(ObjectFactory.createLevelPropertiesDescription(value));
	}

	public void setUniqueInParent(Boolean value) {
		List<JAXBElement<?>> props = this.getNameOrDescriptionOrNotes();
		props.add(ObjectFactory.createLevelPropertiesUniqueInParent(value));
	}

	public void setLevelType(LevelType value) {
		List<JAXBElement<?>> props = this.getNameOrDescriptionOrNotes();
		props.add(ObjectFactory.createLevelPropertiesLevelType(value));
	}

	public void setParallelPeriods(ParallelPeriods value) {
		List<JAXBElement<?>> props = this.getNameOrDescriptionOrNotes();
		props.add(ObjectFactory.createLevelPropertiesParallelPeriods(value));
	}

	public void setPartitionRank(Integer value) {
		List<JAXBElement<?>> props = this.getNameOrDescriptionOrNotes();
		props.add(ObjectFactory.createLevelPropertiesPartitionRank(value));
	}

	// Returns the toString of the first element with the given local name, such as "caption", or
	// an empty string when no such element is present.
	public String getPropValue(String type) {
		for (JAXBElement<?> elt : this.getNameOrDescriptionOrNotes()) {
			if (elt.getName().getLocalPart().equals(type)) {
				return elt.getValue().toString();
			}
		}
		return "";
	}

	// An absent visible element counts as visible; isVisibleOrNull returns null instead, so
	// callers can tell an absent element from an explicit true.
	public Boolean getIsVisible() {
		for (JAXBElement<?> elt : this.getNameOrDescriptionOrNotes()) {
			if (elt.getName().getLocalPart().equals("visible")) {
				return (Boolean) elt.getValue();
			}
		}
		return true;
	}
	
	// An absent unique-in-parent element counts as false.
	public Boolean getIsUniqueInParent() {
		for (JAXBElement<?> elt : this.getNameOrDescriptionOrNotes()) {
			if (elt.getName().getLocalPart().equals("unique-in-parent")) {
				return (Boolean) elt.getValue();
			}
		}
		return false;
	}

	public Boolean isVisibleOrNull() {
		for (JAXBElement<?> elt : this.getNameOrDescriptionOrNotes()) {
			if (elt.getName().getLocalPart().equals("visible")) {
				return (Boolean) elt.getValue();
			}
		}
		return null;
	}

	// The cast assumes the level-type element holds a LevelType; the typed getters below make the
	// same assumption about their own element types.
	public LevelType getLevelType() {
		for (JAXBElement<?> elt : this.getNameOrDescriptionOrNotes()) {
			if (elt.getName().getLocalPart().equals("level-type")) {
				return (LevelType) elt.getValue();
			}
		}
		return null;
	}

	public ParallelPeriods getParallelPeriods() {
		for (JAXBElement<?> elt : this.getNameOrDescriptionOrNotes()) {
			if (elt.getName().getLocalPart().equals("parallel-periods")) {
				return (ParallelPeriods) elt.getValue();
			}
		}
		return null;
	}

	public Ordering getLevelOrdering() {
		for (JAXBElement<?> elt : this.getNameOrDescriptionOrNotes()) {
			if (elt.getName().getLocalPart().equals("ordering")) {
				return (Ordering)elt.getValue();
			}
		}
		return null;
	}

	public Integer getPartitionRank() {
		for (JAXBElement<?> elt : this.getNameOrDescriptionOrNotes()) {
			if (elt.getName().getLocalPart().equals("partition-rank")) {
				return (Integer)elt.getValue();
			}
		}
		return null;
	}

	// Removes every element with the given local name, not only the first. The kept elements are
	// gathered first and then copied back into the same list instance, so lists already obtained
	// from getNameOrDescriptionOrNotes stay live.
	public void removeProperty(String value) {
		List<JAXBElement<?>> newList = new ArrayList<JAXBElement<?>>(); 
		for (JAXBElement<?> elt : this.getNameOrDescriptionOrNotes()) {
			if (! elt.getName().getLocalPart().equals(value)) {
				newList.add(elt);
			}
		}
		getNameOrDescriptionOrNotes().clear();
		getNameOrDescriptionOrNotes().addAll(newList);
	}


}
