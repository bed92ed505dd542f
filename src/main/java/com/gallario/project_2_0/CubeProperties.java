/*
 * Holds a cube's properties as one ordered list of JAXB elements, told apart by element local name
 * (name, visible, caption, partitions and the rest). The list is created lazily by
 * getNameOrDescriptionOrNotes, and each list method of CubeProperties goes through it. The set
 * methods append a new element built by ObjectFactory and never overwrite one. The get methods
 * scan the list and return the first element whose local name matches, so changing a value means
 * calling removeProperty first. The nested Partitions type keeps its own mixed list of attribute,
 * key and calculated-member references and can regroup it with sortElements.
 */
package com.gallario.project_2_0;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementRefs;
import javax.xml.bind.annotation.XmlType;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "cubeProperties", namespace = "http://www.gallario.com/xsd/project_2_0", propOrder = {
    "nameOrDescriptionOrNotes"
}
)
public class CubeProperties {

    // Shared by CubeProperties and the nested Partitions, for warnings about names that
    // removeProperty did not find or that sortElements did not recognize.
    private static final Logger logger = LogManager.getLogger(CubeProperties.class);

    // Only these element names are mapped into the list on unmarshal; each entry keeps its element
    // name, which every lookup below compares by local part.
    @XmlElementRefs({
        @XmlElementRef(name = "name", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "visible", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "notes", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "security", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "description", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "caption", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "partitions", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "property", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false)
    }
    )
    protected List<JAXBElement<?>> nameOrDescriptionOrNotes;

    /**
     * Gets the value of the nameOrDescriptionOrNotes property, creating the
     * list if it does not exist yet.
     */
    public List<JAXBElement<?>> getNameOrDescriptionOrNotes() {
        // Lazy creation means a cube with no property elements still yields an empty list that
        // callers can add to, instead of null.
        if (nameOrDescriptionOrNotes == null) {
            nameOrDescriptionOrNotes = new ArrayList<>();
        }
        return this.nameOrDescriptionOrNotes;
    }

    // Appends a visible element even if one already exists; getVisibleProp keeps returning the
    // earlier one, so call removeProperty("visible") first to change the value.
    public void setVisibleProperty(Boolean value) {
        List<JAXBElement<?>> props = this.getNameOrDescriptionOrNotes();
        props.add(ObjectFactory.createCubePropertiesVisible(value));
    }

    public void setCaptionProperty(String value) {
        List<JAXBElement<?>> props = this.getNameOrDescriptionOrNotes();
        props.add(ObjectFactory.createCubePropertiesCaption(value));
    }

    // Like the other set methods, this adds a second name element rather than overwriting, and
    // getPropValue("name") keeps returning the first.
    public void setNameProperty(String value) {
        List<JAXBElement<?>> props = this.getNameOrDescriptionOrNotes();
        props.add(ObjectFactory.createCubePropertiesName(value));
    }

    public void setDescriptionProperty(String value) {
        List<JAXBElement<?>> props = this.getNameOrDescriptionOrNotes();
        props.add(ObjectFactory.createCubePropertiesDescription(value));
    }

    // Adds a partitions element; getPartitionsProp returns the first one, so a second call leaves
    // the earlier Partitions in effect.
    public void setPartitionsProperty(CubeProperties.Partitions value) {
        List<JAXBElement<?>> props = this.getNameOrDescriptionOrNotes();
        props.add(ObjectFactory.createCubePropertiesPartitions(value));
    }

    // Removes all properties with the given element name
    public void removeProperty(String type) {
        // Survivors are collected first, then the live list is cleared and refilled, keeping the
        // relative order of the kept elements; e.g. [name, caption, name] with type "name" becomes
        // [caption].
        List<JAXBElement<?>> newList = new ArrayList<>();
        Boolean found = false;
        for (JAXBElement elt : this.getNameOrDescriptionOrNotes()) {
            if (!elt.getName().getLocalPart().equals(type)) {
                newList.add(elt);
            } else {
                found = true;
            }
        }
        // A missing name only produces a warning; the list is still rebuilt, unchanged.
        if (!found) {
            logger.warn("Property '" + type + "' was not found in cube properties so it cannot be removed");
        }
        this.getNameOrDescriptionOrNotes().clear();
        this.getNameOrDescriptionOrNotes().addAll(newList);
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "flatProtoAttribute"
    })
    public static class Partitions {

        // Three reference kinds share one list in document order; sortElements relies on these
        // local names to group them.
        @XmlElementRefs({
            @XmlElementRef(name = "calculated-member-ref", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false),
            @XmlElementRef(name = "attribute-ref", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false),
            @XmlElementRef(name = "key-ref", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false)
        })
        protected List<JAXBElement<?>> flatProtoAttribute;

        /**
         * Gets the value of the flatProtoAttribute property, creating the list
         * if it does not exist yet.
         */
        public List<JAXBElement<?>> getFlatProtoAttribute() {
            if (flatProtoAttribute == null) {
                flatProtoAttribute = new ArrayList<>();
            }
            return this.flatProtoAttribute;
        }

        // Result order is all attribute-ref elements by id, then all key-ref elements by id, then
        // all calculated-member-ref elements in their input order. Any other kind is not added
        // back and so leaves the list.
        public void sortElements() {
            // Elements go into buckets by local name in one pass, so each bucket starts in input
            // order; the calculated-member bucket is never sorted and keeps that order.
            List<JAXBElement<?>> attrRefs = new ArrayList<>();
            List<JAXBElement<?>> keyRefs = new ArrayList<>();
            List<JAXBElement<?>> calcRefs = new ArrayList<>();
            for (JAXBElement<?> elt : this.getFlatProtoAttribute()) {
                if (elt.getName().getLocalPart().equals("attribute-ref")) {
                    attrRefs.add(elt);
                } else if (elt.getName().getLocalPart().equals("key-ref")) {
                    keyRefs.add(elt);
                } else if (elt.getName().getLocalPart().equals("calculated-member-ref")) {
                    calcRefs.add(elt);
                } else {
                    // Logging is the only signal that an element is being dropped; no exception is
                    // thrown.
                    logger.warn("Object type of " + elt.getClass() + " found in cube partitions and not recognized");
                }
            }
            // The values of attribute-ref elements are cast to FlatProtoAttributeRef and ordered
            // by the natural order of getId(); Collections.sort is stable, so equal ids keep their
            // input order.
            Collections.sort(attrRefs, new Comparator<Object>() {
                @Override
                public int compare(Object o1, Object o2) {
                    return ((FlatProtoAttributeRef) ((JAXBElement) o1).getValue()).getId().compareTo(((FlatProtoAttributeRef) ((JAXBElement) o2).getValue()).getId());
                }
            });
            Collections.sort(keyRefs, new Comparator<Object>() {
                @Override
                public int compare(Object o1, Object o2) {
                    return ((FlatProtoAttributeRef) ((JAXBElement) o1).getValue()).getId().compareTo(((FlatProtoAttributeRef) ((JAXBElement) o2).getValue()).getId());
                }
            });
            // The same list object is cleared and refilled rather than replaced, so code already
            // holding the list from getFlatProtoAttribute sees the new order.
            this.getFlatProtoAttribute().clear();
            this.getFlatProtoAttribute().addAll(attrRefs);
            this.getFlatProtoAttribute().addAll(keyRefs);
            this.getFlatProtoAttribute().addAll(calcRefs);
        }

    }

    // Returns the toString of the first matching element's value, e.g. "true" for a visible
    // element holding Boolean.TRUE, and an empty string, not null, when no element has that name.
    public String getPropValue(String type) {
        for (JAXBElement elt : this.getNameOrDescriptionOrNotes()) {
            if (elt.getName().getLocalPart().equals(type)) {
                return elt.getValue().toString();
            }
        }
        return "";
    }

    // The first partitions element wins; the result is null when there is none, so callers must
    // check it before use.
    public CubeProperties.Partitions getPartitionsProp() {
        for (JAXBElement elt : this.getNameOrDescriptionOrNotes()) {
            if (elt.getName().getLocalPart().equals("partitions")) {
                return (CubeProperties.Partitions) elt.getValue();
            }
        }
        return null;
    }

    // Returns null rather than false when no visible element is present, leaving the default to
    // the caller.
    public Boolean getVisibleProp() {
        for (JAXBElement elt : this.getNameOrDescriptionOrNotes()) {
            if (elt.getName().getLocalPart().equals("visible")) {
                return (Boolean) elt.getValue();
            }
        }
        return null;
    }
}
