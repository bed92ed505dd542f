package com.gallario.project_2_0;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementRefs;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for cubeAggregateProperties complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "cubeAggregateProperties", namespace = "http://www.gallario.com/xsd/project_2_0", propOrder = {
    "nameOrDescriptionOrNotes"
})
public class CubeAggregateProperties {

    // One list holds all five child kinds in document order. A kind can appear more than once, so
    // the lookups below return the first match.
    @XmlElementRefs({
        @XmlElementRef(name = "description", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "notes", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "caching", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "name", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "property", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false)
    })
    protected List<JAXBElement<?>> nameOrDescriptionOrNotes;

    /**
     * Gets the value of the nameOrDescriptionOrNotes property, creating the
     * list if it does not exist yet.
     */
    public List<JAXBElement<?>> getNameOrDescriptionOrNotes() {
        // Created lazily so callers never get null. An element with no children leaves the field
        // null after unmarshalling.
        if (nameOrDescriptionOrNotes == null) {
            nameOrDescriptionOrNotes = new ArrayList<>();
        }
        return this.nameOrDescriptionOrNotes;
    }

    /**
     * Gets the value of the first property with the given element name as a
     * string, or null if there is none.
     */
    public String getStringPropValue(String propName) {

        // Matches on local name only, ignoring namespace, and converts with toString. A caching
        // element would therefore return its object's string form. Returns null when no element
        // matches.
        for (JAXBElement elt : getNameOrDescriptionOrNotes()) {
            if (elt.getName().getLocalPart().equals(propName)) {
                return elt.getValue().toString();
            }
        }
        return null;
    }

    /**
     * Gets the value of the "caching" property.
     */
    public Caching getCachingProperty() {
        // The cast holds only while every element named caching carries a Caching value. Returns
        // null when there is none.
        for (JAXBElement elt : getNameOrDescriptionOrNotes()) {
            if (elt.getName().getLocalPart().equals("caching")) {
                return (CubeAggregateProperties.Caching) elt.getValue();
            }
        }
        return null;
    }

    /**
     * <p>Java class for anonymous complex type holding the engine-memory element.</p>
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "engineMemory"
    })
    public static class Caching {

        // EmptyElement has no content, so the only thing this field records is whether
        // engine-memory is present (non-null) or absent (null).
        @XmlElement(name = "engine-memory", namespace = "http://www.gallario.com/xsd/project_2_0")
        protected EmptyElement engineMemory;

        /**
         * Gets the value of the engineMemory property.
         */
        public EmptyElement getEngineMemory() {
            return engineMemory;
        }

        /**
         * Sets the value of the engineMemory property.
         */
        public void setEngineMemory(EmptyElement value) {
            this.engineMemory = value;
        }

    }

}
