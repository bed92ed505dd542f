package com.gallario.project_2_0;

import com.gallario.utils.Tools;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementRefs;
import javax.xml.bind.annotation.XmlType;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * <p>Java class for perspectives complex type.
 * <p>
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;complexType name="perspectives">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}perspective" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "perspectives", namespace = "http://www.gallario.com/xsd/project_2_0", propOrder = {
        "perspective"
})
public class Perspectives {

    // Warnings tagged [509] report each object that the cleanup methods drop or change.
    private final static Logger logger = LogManager.getLogger(Perspectives.class);

    @XmlElement(namespace = "http://www.gallario.com/xsd/project_2_0")
    protected List<Perspective> perspective;

    /**
     * Gets the value of the perspective property.
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the perspective property.
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getPerspective().add(newItem);
     * </pre>
     * <p>
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Perspective }
     *
     * @return the perspective property
     */
    public List<Perspective> getPerspective() {
        // Never returns null. The created list is kept, so changes to the returned list change
        // this object.
        if (perspective == null) {
            perspective = new ArrayList<>();
        }
        return this.perspective;
    }

    // Puts the model into a fixed order. Perspectives are sorted by getSortValue, then each
    // perspective's flat attribute refs by unique id and its flat dimension and calculated member
    // refs by id. Missing containers are replaced with empty ones. Afterwards these three getters
    // are non-null for every perspective, so their elements are written even when empty. Actions
    // are not touched. A perspective with a null name throws, since getSortValue lowercases it.
    public void sortPerspectives() {
        // List.sort is stable, so perspectives with equal sort values keep their relative order.
        getPerspective().sort(Comparator.comparing(Perspective::getSortValue));
        for (Perspective perspective : getPerspective()) {
            if (perspective.getFlatAttributes() == null) {
                perspective.setFlatAttributes(new Perspective.FlatAttributes());
            } else {
                if (perspective.getFlatAttributes().getFlatAttributeRef().size() > 0) {
                    // Attribute refs are ordered through the FlatProtoAttributeRef key
                    // getUniqueId, not the plain id used for dimensions and calculated members.
                    perspective.getFlatAttributes().getFlatAttributeRef().sort(Comparator.comparing(FlatProtoAttributeRef::getUniqueId));
                }
            }
            if (perspective.getFlatDimensions() == null) {
                perspective.setFlatDimensions(new Perspective.FlatDimensions());
            } else {
                if (perspective.getFlatDimensions().getFlatDimensionRef().size() > 0) {
                    perspective.getFlatDimensions().getFlatDimensionRef().sort(Comparator.comparing(MandatoryId::getId));
                }
            }
            if (perspective.getCalculatedMembers() == null) {
                perspective.setCalculatedMembers(new Perspective.CalculatedMembers());
            } else {
                if (perspective.getCalculatedMembers().getCalculatedMemberRef().size() > 0) {
                    perspective.getCalculatedMembers().getCalculatedMemberRef().sort(Comparator.comparing(MandatoryId::getId));
                }
            }
        }
    }


    // Normalises each perspective against asProject before it is written. It drops empty
    // properties, removes attribute refs to percentile instances or groups, clears empty dimension
    // ref paths and removes duplicate dimension refs. Lists are refilled with clear and addAll, so
    // callers holding the live list see the result. asProject is used for attribute and dimension
    // lookups and must be non-null when there are refs to check.
    public void reformatDefaultsPerspectives(Schema asProject) {
        for (Perspective perspective : getPerspective()) {
            // Drop an empty properties element
            if (perspective.getProperties() != null) {
                // With no property elements, the whole properties element is dropped rather than
                // written empty.
                if (perspective.getProperties().getNameOrDescriptionOrNotes().size() == 0) {
                    perspective.setProperties(null);
                }
            }

            if (perspective.getFlatAttributes() != null) {
                List<PerspectiveFlatAttributeRef> newRefs = new ArrayList<>();
                for (PerspectiveFlatAttributeRef ref : perspective.getFlatAttributes().getFlatAttributeRef()) {
                    // Create a blank Ref Path if none is present
                    if (ref.getRefPath() == null) {
                        // Runs before the percentile check, so refs dropped below are also given a
                        // path. Every kept attribute ref leaves with a non-null ref path.
                        ref.setRefPath(new ExistingRefPath());
                    }
                    // Only refs that resolve to an attribute can be dropped. An id with no
                    // matching attribute is kept unchanged.
                    Attribute meas = asProject.AttributeFromGuid(ref.getId());
                    if (meas != null) {
                        // Only the overall percentile metric may be referenced. A ref to an
                        // instance or group is skipped and a warning names it.
                        if (meas.isPercentileInstanceOrGroup()) {
                            logger.warn("[509] Only an overall percentile metric can be referenced so removing '" + meas.getFriendlyAttributeName() + "' from perspective '" + perspective.getName() + "'");
                            continue;
                        }
                    }
                    newRefs.add(ref);
                }
                // The filtered refs keep their original order in the same list instance.
                perspective.getFlatAttributes().getFlatAttributeRef().clear();
                perspective.getFlatAttributes().getFlatAttributeRef().addAll(newRefs);
            }

            if (perspective.getFlatDimensions() != null) {
                Set<String> toWarn = new HashSet<>();
                for (PerspectiveFlatDimensionRef ref : perspective.getFlatDimensions().getFlatDimensionRef()) {
                    // Set the ref path to null if its empty
                    if (ref.getRefPath() != null) {
                        if (ref.getRefPath().getRef().size() == 0) {
                            ref.setRefPath(null);
                            String dimName = asProject.dimNameFromId(ref.getId());
                            // Uses the dimension name when asProject knows the id, falling back to
                            // the raw id. The Set lists each dimension once in the warning.
                            toWarn.add(Tools.coalesce(new String[]{dimName, ref.getId()}));
                        }
                    }
                }
                // Logged once for every perspective in which at least one empty ref path was cleared.
                if (!toWarn.isEmpty()) {
                    logger.warn("[509] Removing empty references in perspective dimension objects in perspective '" + perspective.getName() + "'. Resulting objects may result in deduplication as well. Affected dimensions: " + Tools.printSetSorted(toWarn));
                }
                // Deduplicate flat dimension refs by their unique string, keeping the first occurrence
                List<PerspectiveFlatDimensionRef> deduplicated = perspective.getFlatDimensions().getFlatDimensionRef().stream()
                        .collect(Collectors.toMap(PerspectiveFlatDimensionRef::getUniqueString, ref -> ref, (existing, replacement) -> existing, LinkedHashMap::new))
                        .values()
                        .stream()
                        .collect(Collectors.toList());
                // Example: refs A, B, A2 where A2 has the same unique string as A give A, B. The
                // LinkedHashMap keeps first-seen order. This runs after the empty paths were
                // cleared, so refs are compared in their final state. The same list instance is
                // refilled.
                perspective.getFlatDimensions().getFlatDimensionRef().clear();
                perspective.getFlatDimensions().getFlatDimensionRef().addAll(deduplicated);
            }
        }
    }

    // Drops every perspective that has neither a flat attribute ref nor a flat dimension ref.
    // Calculated members, actions and properties do not count, so a perspective holding only
    // calculated members is removed. Each removal is logged.
    public void removeEmpty() {
        List<Perspective> newPerspectives = new ArrayList<>();
        for (Perspective perspective : getPerspective()) {
            // && binds tighter than ||, so this reads (attributes non-null and passing
            // hasListValueAny) or (dimensions non-null and passing hasListValueAny). A null
            // container counts as having nothing.
            if (perspective.getFlatAttributes() != null && Tools.hasListValueAny(perspective.getFlatAttributes().getFlatAttributeRef())
                    || perspective.getFlatDimensions() != null && Tools.hasListValueAny(perspective.getFlatDimensions().getFlatDimensionRef())
            ) {
                newPerspectives.add(perspective);
            } else {
                logger.warn("[509] Removing perspective '" + perspective.getName() + "' because it does not contain any objects");
            }
        }
        // Both branches leave the list holding exactly the kept perspectives, which is empty when
        // none qualify. The same list instance is kept.
        if (newPerspectives.size() > 0) {
            getPerspective().clear();
            getPerspective().addAll(newPerspectives);
        } else {
            getPerspective().clear();
        }
    }


    /**
     * <p>Java class for anonymous complex type.
     * <p>
     * <p>The following schema fragment specifies the expected content contained within this class.
     * <p>
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}properties" minOccurs="0"/>
     *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}flat-attributes" minOccurs="0"/>
     *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}flat-dimensions" minOccurs="0"/>
     *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}actions" minOccurs="0"/>
     *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}calculated-members" minOccurs="0"/>
     *       &lt;/sequence>
     *       &lt;attribute name="name" use="required" type="{http://www.gallario.com/xsd/project_2_0}not-empty-string" />
     *       &lt;attribute name="cube-ref" use="required" type="{http://www.gallario.com/xsd/project_2_0}mandatory-id" />
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "properties",
            "flatAttributes",
            "flatDimensions",
            "actions",
            "calculatedMembers"
    })
    public static class Perspective
            extends MandatoryId {

        // One perspective of a cube, named by the inherited id and the required name and cube-ref
        // attributes. All five child elements are optional and are written in propOrder order when
        // non-null.
        @XmlElement(namespace = "http://www.gallario.com/xsd/project_2_0")
        protected Properties properties;
        @XmlElement(name = "flat-attributes", namespace = "http://www.gallario.com/xsd/project_2_0")
        protected FlatAttributes flatAttributes;
        @XmlElement(name = "flat-dimensions", namespace = "http://www.gallario.com/xsd/project_2_0")
        protected FlatDimensions flatDimensions;
        @XmlElement(namespace = "http://www.gallario.com/xsd/project_2_0")
        protected Actions actions;
        @XmlElement(name = "calculated-members", namespace = "http://www.gallario.com/xsd/project_2_0")
        protected CalculatedMembers calculatedMembers;
        @XmlAttribute(name = "name", required = true)
        protected String name;
        @XmlAttribute(name = "cube-ref", required = true)
        protected String cubeRef;

        public Perspective() {

        }

        // Assigns the fields directly. Properties and all child containers start null.
        public Perspective(String name, String id, String cubeRef) {
            this.name = name;
            this.cubeRef = cubeRef;
            this.id = id;
        }

        /**
         * Gets the value of the properties property.
         *
         * @return possible object is
         * {@link Properties }
         */
        public Properties getProperties() {
            return properties;
        }

        /**
         * Sets the value of the properties property.
         *
         * @param value allowed object is
         *              {@link Properties }
         */
        public void setProperties(Properties value) {
            this.properties = value;
        }

        /**
         * Gets the value of the flatAttributes property.
         *
         * @return possible object is
         * {@link FlatAttributes }
         */
        public FlatAttributes getFlatAttributes() {
            return flatAttributes;
        }

        /**
         * Sets the value of the flatAttributes property.
         *
         * @param value allowed object is
         *              {@link FlatAttributes }
         */
        public void setFlatAttributes(FlatAttributes value) {
            this.flatAttributes = value;
        }

        /**
         * Gets the value of the flatDimensions property.
         *
         * @return possible object is
         * {@link FlatDimensions }
         */
        public FlatDimensions getFlatDimensions() {
            return flatDimensions;
        }

        /**
         * Sets the value of the flatDimensions property.
         *
         * @param value allowed object is
         *              {@link FlatDimensions }
         */
        public void setFlatDimensions(FlatDimensions value) {
            this.flatDimensions = value;
        }

        /**
         * Gets the value of the actions property.
         *
         * @return possible object is
         * {@link Actions }
         */
        public Actions getActions() {
            return actions;
        }

        /**
         * Sets the value of the actions property.
         *
         * @param value allowed object is
         *              {@link Actions }
         */
        public void setActions(Actions value) {
            this.actions = value;
        }

        /**
         * Gets the value of the calculatedMembers property.
         *
         * @return possible object is
         * {@link CalculatedMembers }
         */
        public CalculatedMembers getCalculatedMembers() {
            return calculatedMembers;
        }

        /**
         * Sets the value of the calculatedMembers property.
         *
         * @param value allowed object is
         *              {@link CalculatedMembers }
         */
        public void setCalculatedMembers(CalculatedMembers value) {
            this.calculatedMembers = value;
        }

        /**
         * Gets the value of the name property.
         *
         * @return possible object is
         * {@link String }
         */
        public String getName() {
            return name;
        }

        /**
         * Sets the value of the name property.
         *
         * @param value allowed object is
         *              {@link String }
         */
        public void setName(String value) {
            this.name = value;
        }

        /**
         * Gets the value of the cubeRef property.
         *
         * @return possible object is
         * {@link String }
         */
        public String getCubeRef() {
            return cubeRef;
        }

        /**
         * Sets the value of the cubeRef property.
         *
         * @param value allowed object is
         *              {@link String }
         */
        public void setCubeRef(String value) {
            this.cubeRef = value;
        }

        /**
         * Sort key: the lowercased name followed by the cube reference.
         */
        public String getSortValue() {
            // Precondition: name must be non-null, or toLowerCase throws NullPointerException.
            // Example: name "Sales" and cube ref "c1" give "salesc1". Only the name is lowercased,
            // so the cube ref part still orders case-sensitively. A null cube ref is appended as
            // the text "null".
            return this.getName().toLowerCase() + this.getCubeRef();
        }

        /**
         * <p>Java class for anonymous complex type.
         * <p>
         * <p>The following schema fragment specifies the expected content contained within this class.
         * <p>
         * <pre>
         * &lt;complexType>
         *   &lt;complexContent>
         *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
         *       &lt;sequence>
         *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}drill-through-ref" maxOccurs="unbounded" minOccurs="0"/>
         *       &lt;/sequence>
         *     &lt;/restriction>
         *   &lt;/complexContent>
         * &lt;/complexType>
         * </pre>
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
                "drillThroughRef"
        })
        public static class Actions {

            // Drill-through refs, each with its own PerspectiveProperties. No method in this class
            // sorts or filters them.
            @XmlElement(name = "drill-through-ref", namespace = "http://www.gallario.com/xsd/project_2_0")
            protected List<DrillThroughRef> drillThroughRef;

            /**
             * Gets the value of the drillThroughRef property.
             * <p>
             * This accessor method returns a reference to the live list,
             * not a snapshot. Therefore any modification you make to the
             * returned list will be present inside the JAXB object.
             * This is why there is not a <CODE>set</CODE> method for the drillThroughRef property.
             * <p>
             * For example, to add a new item, do as follows:
             * <pre>
             *    getDrillThroughRef().add(newItem);
             * </pre>
             * <p>
             * <p>
             * Objects of the following type(s) are allowed in the list
             * {@link DrillThroughRef }
             *
             * @return the drillThroughRef property
             */
            public List<DrillThroughRef> getDrillThroughRef() {
                if (drillThroughRef == null) {
                    drillThroughRef = new ArrayList<>();
                }
                return this.drillThroughRef;
            }


            /**
             * <p>Java class for anonymous complex type.
             * <p>
             * <p>The following schema fragment specifies the expected content contained within this class.
             * <p>
             * <pre>
             * &lt;complexType>
             *   &lt;complexContent>
             *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
             *       &lt;sequence>
             *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}properties"/>
             *       &lt;/sequence>
             *     &lt;/restriction>
             *   &lt;/complexContent>
             * &lt;/complexType>
             * </pre>
             */
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {
                    "properties"
            })
            public static class DrillThroughRef
                    extends MandatoryId {

                // The referenced drill-through is named by the inherited mandatory id.
                @XmlElement(namespace = "http://www.gallario.com/xsd/project_2_0")
                protected PerspectiveProperties properties;

                /**
                 * Gets the value of the properties property.
                 *
                 * @return possible object is
                 * {@link PerspectiveProperties }
                 */
                public PerspectiveProperties getProperties() {
                    return properties;
                }

                /**
                 * Sets the value of the properties property.
                 *
                 * @param value allowed object is
                 *              {@link PerspectiveProperties }
                 */
                public void setProperties(PerspectiveProperties value) {
                    this.properties = value;
                }

            }

        }


        /**
         * <p>Java class for anonymous complex type.
         * <p>
         * <p>The following schema fragment specifies the expected content contained within this class.
         * <p>
         * <pre>
         * &lt;complexType>
         *   &lt;complexContent>
         *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
         *       &lt;sequence>
         *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}calculated-member-ref" maxOccurs="unbounded" minOccurs="0"/>
         *       &lt;/sequence>
         *     &lt;/restriction>
         *   &lt;/complexContent>
         * &lt;/complexType>
         * </pre>
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
                "calculatedMemberRef"
        })
        public static class CalculatedMembers {

            // sortPerspectives orders these refs by id. removeEmpty does not count them when
            // deciding whether a perspective is kept.
            @XmlElement(name = "calculated-member-ref", namespace = "http://www.gallario.com/xsd/project_2_0")
            protected List<PerspectiveCalculatedMemberRef> calculatedMemberRef;

            /**
             * Gets the value of the calculatedMemberRef property.
             * <p>
             * This accessor method returns a reference to the live list,
             * not a snapshot. Therefore any modification you make to the
             * returned list will be present inside the JAXB object.
             * This is why there is not a <CODE>set</CODE> method for the calculatedMemberRef property.
             * <p>
             * For example, to add a new item, do as follows:
             * <pre>
             *    getCalculatedMemberRef().add(newItem);
             * </pre>
             * <p>
             * <p>
             * Objects of the following type(s) are allowed in the list
             * {@link PerspectiveCalculatedMemberRef }
             *
             * @return the calculatedMemberRef property
             */
            public List<PerspectiveCalculatedMemberRef> getCalculatedMemberRef() {
                if (calculatedMemberRef == null) {
                    calculatedMemberRef = new ArrayList<>();
                }
                return this.calculatedMemberRef;
            }
        }


        /**
         * <p>Java class for anonymous complex type.
         * <p>
         * <p>The following schema fragment specifies the expected content contained within this class.
         * <p>
         * <pre>
         * &lt;complexType>
         *   &lt;complexContent>
         *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
         *       &lt;sequence>
         *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}flat-attribute-ref" maxOccurs="unbounded" minOccurs="0"/>
         *       &lt;/sequence>
         *     &lt;/restriction>
         *   &lt;/complexContent>
         * &lt;/complexType>
         * </pre>
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
                "flatAttributeRef"
        })
        public static class FlatAttributes {

            // Filtered by reformatDefaultsPerspectives and removeIDs, and ordered by getUniqueId
            // in sortPerspectives.
            @XmlElement(name = "flat-attribute-ref", namespace = "http://www.gallario.com/xsd/project_2_0")
            protected List<PerspectiveFlatAttributeRef> flatAttributeRef;

            /**
             * Gets the value of the flatAttributeRef property.
             * <p>
             * This accessor method returns a reference to the live list,
             * not a snapshot. Therefore any modification you make to the
             * returned list will be present inside the JAXB object.
             * This is why there is not a <CODE>set</CODE> method for the flatAttributeRef property.
             * <p>
             * For example, to add a new item, do as follows:
             * <pre>
             *    getFlatAttributeRef().add(newItem);
             * </pre>
             * <p>
             * <p>
             * Objects of the following type(s) are allowed in the list
             * {@link PerspectiveFlatAttributeRef }
             *
             * @return the flatAttributeRef property
             */
            public List<PerspectiveFlatAttributeRef> getFlatAttributeRef() {
                if (flatAttributeRef == null) {
                    flatAttributeRef = new ArrayList<>();
                }
                return this.flatAttributeRef;
            }

            // Keeps refs whose plain id is not in idsToRemove, in their original order. An empty
            // set leaves the list unchanged, and a null set throws.
            public void removeIDs(Set<String> idsToRemove) {
                List<PerspectiveFlatAttributeRef> newAttributes = new ArrayList<>();
                for (PerspectiveFlatAttributeRef attrRef : this.getFlatAttributeRef()) {
                    if (!idsToRemove.contains(attrRef.getId())) {
                        newAttributes.add(attrRef);
                    }
                }
                this.getFlatAttributeRef().clear();
                this.getFlatAttributeRef().addAll(newAttributes);
            }
        }


        /**
         * <p>Java class for anonymous complex type.
         * <p>
         * <p>The following schema fragment specifies the expected content contained within this class.
         * <p>
         * <pre>
         * &lt;complexType>
         *   &lt;complexContent>
         *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
         *       &lt;sequence>
         *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}flat-dimension-ref" maxOccurs="unbounded" minOccurs="0"/>
         *       &lt;/sequence>
         *     &lt;/restriction>
         *   &lt;/complexContent>
         * &lt;/complexType>
         * </pre>
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
                "flatDimensionRef"
        })
        public static class FlatDimensions {

            @XmlElement(name = "flat-dimension-ref", namespace = "http://www.gallario.com/xsd/project_2_0")
            protected List<PerspectiveFlatDimensionRef> flatDimensionRef;

            /**
             * Gets the value of the flatDimensionRef property.
             * <p>
             * This accessor method returns a reference to the live list,
             * not a snapshot. Therefore any modification you make to the
             * returned list will be present inside the JAXB object.
             * This is why there is not a <CODE>set</CODE> method for the flatDimensionRef property.
             * <p>
             * For example, to add a new item, do as follows:
             * <pre>
             *    getFlatDimensionRef().add(newItem);
             * </pre>
             * <p>
             * <p>
             * Objects of the following type(s) are allowed in the list
             * {@link PerspectiveFlatDimensionRef }
             *
             * @return the flatDimensionRef property
             */
            public List<PerspectiveFlatDimensionRef> getFlatDimensionRef() {
                if (flatDimensionRef == null) {
                    flatDimensionRef = new ArrayList<>();
                }
                return this.flatDimensionRef;
            }

            // Matching uses idWithRP(asProject) rather than getId, unlike
            // FlatAttributes.removeIDs. idsToRemove must hold values of that form and must be
            // non-null. Kept refs stay in their original order.
            public void removeIDs(Schema asProject, Set<String> idsToRemove) {
                List<PerspectiveFlatDimensionRef> newDims = new ArrayList<>();
                for (PerspectiveFlatDimensionRef dimRef : this.getFlatDimensionRef()) {
                    if (!idsToRemove.contains(dimRef.idWithRP(asProject))) {
                        newDims.add(dimRef);
                    }
                }
                // The same list instance is refilled, so holders of the live list see the result.
                this.getFlatDimensionRef().clear();
                this.getFlatDimensionRef().addAll(newDims);
            }

        }


        /**
         * <p>Java class for anonymous complex type.
         * <p>
         * <p>The following schema fragment specifies the expected content contained within this class.
         * <p>
         * <pre>
         * &lt;complexType>
         *   &lt;complexContent>
         *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
         *       &lt;sequence>
         *         &lt;choice maxOccurs="unbounded" minOccurs="0">
         *           &lt;element ref="{http://www.gallario.com/xsd/project_2_0}property"/>
         *           &lt;element ref="{http://www.gallario.com/xsd/project_2_0}description"/>
         *           &lt;element ref="{http://www.gallario.com/xsd/project_2_0}caption"/>
         *           &lt;element ref="{http://www.gallario.com/xsd/project_2_0}notes"/>
         *           &lt;element ref="{http://www.gallario.com/xsd/project_2_0}security"/>
         *           &lt;element ref="{http://www.gallario.com/xsd/project_2_0}visible"/>
         *           &lt;element ref="{http://www.gallario.com/xsd/project_2_0}name"/>
         *         &lt;/choice>
         *       &lt;/sequence>
         *     &lt;/restriction>
         *   &lt;/complexContent>
         * &lt;/complexType>
         * </pre>
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
                "nameOrDescriptionOrNotes"
        })
        public static class Properties {

            // Elements of all seven kinds share one list in document order. Each is wrapped in a
            // JAXBElement whose QName tells which kind it is. An empty list is what
            // reformatDefaultsPerspectives treats as no properties.
            @XmlElementRefs({
                    @XmlElementRef(name = "property", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false),
                    @XmlElementRef(name = "description", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false),
                    @XmlElementRef(name = "caption", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false),
                    @XmlElementRef(name = "notes", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false),
                    @XmlElementRef(name = "security", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false),
                    @XmlElementRef(name = "visible", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false),
                    @XmlElementRef(name = "name", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false)
            })
            protected List<JAXBElement<?>> nameOrDescriptionOrNotes;

            /**
             * Gets the value of the nameOrDescriptionOrNotes property.
             * <p>
             * This accessor method returns a reference to the live list,
             * not a snapshot. Therefore any modification you make to the
             * returned list will be present inside the JAXB object.
             * This is why there is not a <CODE>set</CODE> method for the nameOrDescriptionOrNotes property.
             * <p>
             * For example, to add a new item, do as follows:
             * <pre>
             *    getNameOrDescriptionOrNotes().add(newItem);
             * </pre>
             * <p>
             * <p>
             * Objects of the following type(s) are allowed in the list
             * {@link JAXBElement }{@code <}{@link Property }{@code >}
             * {@link JAXBElement }{@code <}{@link Description }{@code >}
             * {@link JAXBElement }{@code <}{@link Caption }{@code >}
             * {@link JAXBElement }{@code <}{@link Notes }{@code >}
             * {@link JAXBElement }{@code <}{@link Security }{@code >}
             * {@link JAXBElement }{@code <}{@link Visible }{@code >}
             * {@link JAXBElement }{@code <}{@link Name }{@code >}
             *
             * @return the nameOrDescriptionOrNotes property
             */
            public List<JAXBElement<?>> getNameOrDescriptionOrNotes() {
                // Never returns null. reformatDefaultsPerspectives reads its size to decide
                // whether to drop the properties element.
                if (nameOrDescriptionOrNotes == null) {
                    nameOrDescriptionOrNotes = new ArrayList<>();
                }
                return this.nameOrDescriptionOrNotes;
            }

            /**
             * If there is an element with the given name in the property list, return its value as a Boolean;
             * otherwise null.
             */
            public Boolean getBooleanProperty(String propName) {
                // Linear scan that compares only the local name, not the namespace. The first
                // match wins and later elements with that name are ignored. The matched value must
                // hold a Boolean: any other type makes the cast throw, and a null value throws on
                // unboxing.
                for (JAXBElement elt : getNameOrDescriptionOrNotes()) {
                    if (elt.getName().getLocalPart().equals(propName)) {
                        return (boolean) elt.getValue();
                    }
                }
                return null;
            }
        }
    }
}
