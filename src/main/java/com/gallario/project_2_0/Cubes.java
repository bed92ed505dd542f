/*
 * Holds the XML-bound list of cubes in a project model and a pass that reshapes those cubes in
 * place before conversion. reformatDefaultsCubes works on the cubes reached through the Schema it
 * is given. It drops cubes that have no attributes and fills in missing defaults. It also tidies
 * and reorders properties on dimensions, attributes, calculated members, drill-throughs and
 * aggregates, logging one warning for each kind of change. The nested Cube type carries the child
 * sections and lookup helpers that scan its data sets, degenerate dimensions and percentile
 * measures. Several of those helpers iterate the data sets without a null check, and the
 * reformatting pass guarantees that section exists by creating an empty one.
 */
package com.gallario.project_2_0;

import com.gallario.convert.MLToAtScale;
import com.gallario.convert.ProjectValidation;
import com.gallario.utils.ASValidationException;
import com.gallario.utils.Constants;
import com.gallario.utils.Tools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlType;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * With FIELD access, JAXB reads and writes the annotated fields directly, so the getters' lazy
 * list creation only matters to Java callers and not to marshalling.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "cubes", namespace = "http://www.gallario.com/xsd/project_2_0", propOrder = {
        "cube"
})
public class Cubes {

    private static final Logger logger = LogManager.getLogger(Cubes.class);

    // Stays null until unmarshalling fills it or getCube is first called, so code that wants a
    // list should go through getCube rather than the field.
    @XmlElement(namespace = "http://www.gallario.com/xsd/project_2_0")
    protected List<Cubes.Cube> cube;

    // Returns the live backing list, creating an empty one on first use, so adding, removing or
    // clearing through the result changes the model itself.
    public List<Cubes.Cube> getCube() {
        if (cube == null) {
            cube = new ArrayList<Cubes.Cube>();
        }
        return this.cube;
    }

    // Sorts the live list in place by cube name using natural String order, so "Alpha" comes
    // before "beta" but "Zeta" also comes before "alpha"; a cube whose name is null makes
    // Comparator.comparing throw NullPointerException.
    public void sortCubes() {
        getCube().sort(Comparator.comparing(Cube::getName));
    }

    // Operates on asProject.getCubes() rather than on this instance, mutating every cube in place,
    // and throws before changing anything if no cube has attributes. Boolean flags gather repeated
    // findings so that several warnings are logged once per cube or once per run rather than once
    // per element.
    public void reformatDefaultsCubes(Schema asProject) throws ASValidationException {
        // Go through each cube and remove unpopulated cubes
        // also set default member on hierarchies to all
        // remove format on attribute-keys
        // add empty properties to drill throughs

        Tools.printHeader("For degenerate dimensions, remove ordering from levels by default, set default member to all on hierarchies, add empty properties on drill throughs");
        // A cube counts as populated only when its attributes wrapper exists and its attribute
        // list holds at least one entry, whether key, keyed attribute or measure.
        List<Cube> newCubes = new ArrayList<Cubes.Cube>();
        for (Cubes.Cube cube : asProject.getCubes().getCube()) {
            if (cube.getAttributes() != null && Tools.hasListValueAny(cube.getAttributes().getAttributeKeyOrKeyedAttributeOrAttribute())) {
                newCubes.add(cube);
            }
        }
        // Raised before any cube is modified, so a failing project is left exactly as it was
        // passed in.
        if (newCubes.size() == 0) {
            throw new ASValidationException("No populated cubes found in project so SML cannot be generated");
        }
        // Only rebuilds when at least one cube was dropped; for example three cubes with one empty
        // leaves two. Clearing and refilling keeps the same list object that other holders of
        // getCube() may reference.
        if (newCubes.size() < asProject.getCubes().getCube().size()) {
            asProject.getCubes().getCube().clear();
            asProject.getCubes().getCube().addAll(newCubes);
        }

        // Shared across all cubes so the attribute-key formatting warning is logged once, after
        // the loop, however many cubes had it.
        Boolean warnFmtOnAttrKeys = false;

        for (Cube cube : asProject.getCubes().getCube()) {

            // remove empty annotations tag on cube
            if (cube.getAnnotations() != null) {
                // An annotations wrapper with a null or empty list is dropped so that no empty
                // element is written when the model is marshalled.
                if (cube.getAnnotations().getAnnotation() == null || cube.getAnnotations().getAnnotation().size() == 0) {
                    cube.setAnnotations(null);
                }
            }

            // add name and caption to cube properties if missing
            if (cube.getProperties() != null && Tools.hasListValueAny(cube.getProperties().getNameOrDescriptionOrNotes())) {

                // Name and caption are each added only when missing or blank, both defaulting to
                // the cube name; unlike the fallback branch below, no visible property is added
                // here.
                String strPropVal = cube.getProperties().getPropValue("name");
                if (!Tools.hasStringValue(strPropVal)) {
                    cube.getProperties().getNameOrDescriptionOrNotes().add(ObjectFactory.createCubePropertiesName(cube.getName()));
                }
                strPropVal = cube.getProperties().getPropValue("caption");
                if (!Tools.hasStringValue(strPropVal)) {
                    cube.getProperties().getNameOrDescriptionOrNotes().add(ObjectFactory.createCubePropertiesCaption(cube.getName()));
                }
            } else {
                // Used when the cube has no properties or an empty property list, replacing it
                // with name and caption equal to the cube name plus visible set to true.
                CubeProperties newCubeProps = new CubeProperties();
                newCubeProps.getNameOrDescriptionOrNotes().add(ObjectFactory.createCubePropertiesName(cube.getName()));
                newCubeProps.getNameOrDescriptionOrNotes().add(ObjectFactory.createCubePropertiesCaption(cube.getName()));
                newCubeProps.getNameOrDescriptionOrNotes().add(ObjectFactory.createCubePropertiesVisible(true));
                cube.setProperties(newCubeProps);
            }
            // order properties in preferred order
            ProjectValidation.orderProperties(cube.getProperties().getNameOrDescriptionOrNotes(), Constants.CUBE_PROPERTIES);

            // Protect from null pointer exceptions if there are no data sets
            if (cube.getDataSets() == null) {
                // An empty DataSets wrapper lets measureReferencedInDatasets, numColumnsForKey and
                // similar helpers iterate getDataSets() later without a null check.
                cube.setDataSets(new Cube.DataSets());
            } else {
                for (DataSetRef dsr : cube.getDataSets().getCubeDataSet()) {
                    for (Object ar : dsr.getLogical().getKeyRefOrAttributeRef()) {
                        if (ar.getClass().equals(DataSetAttributeRef.class)) {
                            if (Tools.isFalseDefaultTrue(((DataSetAttributeRef) ar).isUnique()) && Tools.isFalseDefaultFalse(((DataSetAttributeRef) ar).isUnique())) {
                                ((DataSetAttributeRef) ar).setUnique(null);
                            }
                        }
                    }
                    // Properties are created first so the setters below never run against a null
                    // properties object.
                    if (dsr.getProperties() == null) {
                        dsr.setProperties(new DataSetRefProperties());
                    }
                    // Aggregate destinations are cleared on every data set ref. Allow-aggregates
                    // defaults to true and create-hinted-aggregate to false only when unset,
                    // matching the defaults getDatasetRefFromIdAndNew gives a fresh ref, so
                    // explicit values are kept.
                    dsr.getProperties().setAggregateDestinations(null);
                    if (dsr.getProperties().isAllowAggregates() == null) {
                        dsr.getProperties().setAllowAggregates(true);
                    }
                    if (dsr.getProperties().isCreateHintedAggregate() == null) {
                        dsr.getProperties().setCreateHintedAggregate(false);
                    }
                }
            }

            // Only embedded Dimension objects are visited; DimensionRef entries point elsewhere
            // and are left untouched.
            if (cube.getDimensions() != null) {
                for (Dimension dim : cube.getDimensions().getDegenerateDimensionsOnly()) {
                    for (Hierarchy hier : dim.getHierarchy()) {
                        if (hier.getProperties() != null) {
                            // The check is for null only, so a caption present with an empty value
                            // is kept as it is rather than replaced by the hierarchy name.
                            if (hier.getProperties().getPropValue("caption") == null) {
                                hier.getProperties().getNameOrDescriptionOrNotes().add(ObjectFactory.createHierarchyPropertiesCaption(hier.getName()));
                            }

                            // A default member is added only when absent, and an EmptyElement in
                            // the all-member slot selects the hierarchy's all member.
                            if (hier.getProperties().getDefaultMember() == null) {
                                DefaultMember mem = new DefaultMember();
                                mem.setAllMember(new EmptyElement());
                                hier.getProperties().setDefaultMember(mem);
                            }

                            //	order hierarchy properties in preferred order
                            ProjectValidation.orderProperties(hier.getProperties().getNameOrDescriptionOrNotes(), Constants.DIM_HIER_PROPERTIES);
                        }

                    }
                    // Dimension properties are ordered with the same preferred list as hierarchy
                    // properties.
                    if (dim.getProperties() != null) {
                        ProjectValidation.orderProperties(dim.getProperties().getNameOrDescriptionOrNotes(), Constants.DIM_HIER_PROPERTIES);
                    }
                }
            }

            if (cube.getAttributes() != null) {
                // Each keyed attribute with properties has its ordering, calculation types and
                // formatting tidied and its visibility recomputed from the levels that use it.
                for (KeyedAttribute ka : cube.getAttributes().getKeyedAttributesOnly()) {
                    if (ka.getProperties() != null) {
                        // An ordering whose sort key lacks a key reference or has a blank key id
                        // is removed as a whole property.
                        if (ka.getProperties().getPropOrdering() != null && ka.getProperties().getPropOrdering().getSortKey() != null) {
                            Ordering.SortKey sortKey = ka.getProperties().getPropOrdering().getSortKey();
                            if (sortKey.getKeyRef() == null || !Tools.hasStringValue(sortKey.getKeyRef().getId())) {
                                ka.getProperties().removeProperty("ordering");
                            }
                        }

                        // An allowed-calculation-types property with no calculation types listed
                        // is removed rather than written out empty.
                        if (ka.getProperties().getAllowedCalcTypesProperty() != null && !Tools.hasListValueAny(ka.getProperties().getAllowedCalcTypesProperty().getCalculationType())) {
                            ka.getProperties().removeProperty("allowed-calculation-types");
                        }

                        // The standardized copy is taken before the old property is removed, then
                        // set back as the single formatting property.
                        if (ka.getProperties().getFormatProperty() != null) {
                            Formatting newFormatting = ka.getProperties().getFormatProperty().standardizeFormatting();
                            ka.getProperties().removeProperty("formatting");
                            ka.getProperties().setFormattingProperty(newFormatting);
                        }
                        // Set visibility extra attribute property is true until
                        // a) level has primary attribute is referenced and
                        // b) that level is not visible
                        Boolean foundHidden = false;
                        // Visibility is false as soon as any level in any degenerate dimension
                        // uses this attribute as its primary attribute, compared
                        // case-insensitively, and is not visible. For example, if level L1 is
                        // visible and L2 is hidden, and both use the attribute, the result is
                        // false; with no matching level the result is true.
                        for (Dimension cubeDim : cube.getDimensions().getDegenerateDimensionsOnly()) {
                            for (Hierarchy cubeHier : cubeDim.getHierarchy()) {
                                for (Level cubeLevel : cubeHier.getLevel()) {
                                    if (cubeLevel.getPrimaryAttribute().equalsIgnoreCase(ka.getId())) {
                                        if (!cubeLevel.isVisible()) {
                                            foundHidden = true;
                                        }
                                    }
                                }
                            }
                        }
                        ka.getProperties().updateVisibleProperty(!foundHidden);
                        //  order attribute properties in preferred order
                        ProjectValidation.orderProperties(ka.getProperties().getNameOrDescriptionOrNotes(), Constants.ATTRIBUTE_PROPERTIES);
                    }
                }
                // Remove formatting from all attribute keys and warn about it
                for (AttributeKey ak : cube.getAttributes().getAttributeKeysOnly()) {
                    // Formatting is removed from every attribute key that has it, and the shared
                    // flag makes the warning appear once at the end of the run.
                    if (ak.getProperties() != null && ak.getProperties().getPropFormatting() != null) {
                        warnFmtOnAttrKeys = true;
                        ak.getProperties().removeProperty("formatting");
                    }
                }
                // newAttributes collects the measures kept in this cube, and lastChildmsgs gathers
                // semi-additive notes for a single warning per cube.
                List<MandatoryId> newAttributes = new ArrayList<MandatoryId>();
                List<String> lastChildmsgs = new ArrayList<String>();
                for (Attribute meas : cube.getAttributes().getAttributesOnly()) {
                    // A measure without properties gets a caption equal to its name plus visible
                    // true, and is kept.
                    if (meas.getProperties() == null) {
                        AttributeProperties newMeasProps = new AttributeProperties();
                        newMeasProps.getNameOrDescriptionOrNotes().add(ObjectFactory.createDimensionPropertiesCaption(meas.getName()));
                        newMeasProps.setVisibleProperty(true);
                        meas.setProperties(newMeasProps);
                        newAttributes.add(meas);
                    } else {
                        // Unique is always stripped from measures, and a caption is added only
                        // when the caption lookup returns null.
                        meas.getProperties().removeProperty("unique");
                        if (meas.getProperties().getStringPropValue("caption") == null) {
                            meas.getProperties().getNameOrDescriptionOrNotes().add(ObjectFactory.createAttributePropertiesCaption(meas.getName()));
                        }
                        Formatting origFormat = meas.getProperties().getFormatProperty();
                        if (origFormat != null) {
                            // The column data type comes from the project's measure column for
                            // this measure. Both it and the named format are compared in lower
                            // case, so "Percent" on an INT column has its formatting removed,
                            // while percent on a column type outside the list is standardized
                            // instead.
                            String colDataType = asProject.getMeasureColumn(meas).getDataType();
                            String[] numTypes = {"int", "long", "string", "datetime", "date", "boolean", "timestamp"};
                            if (origFormat.getNamedFormat() != null && origFormat.getNamedFormat().toLowerCase().equals("percent") && Arrays.asList(numTypes).contains(colDataType.toLowerCase())) {
                                logger.warn("[533] Measure '" + meas.getName() + "' has format 'percent' which is incompatible with column data type '" + colDataType + "' so the formatting will be removed");
                                meas.getProperties().removeProperty("formatting");
                            } else {
                                Formatting newFormatting = meas.getProperties().getFormatProperty().standardizeFormatting();
                                meas.getProperties().removeProperty("formatting");
                                meas.getProperties().setFormattingProperty(newFormatting);
                            }
                        }
                        // Receives the shared message list that the warning below prints when it
                        // is non-empty after all measures are processed.
                        meas.mapSemiAdditiveChildMetric(lastChildmsgs);
                        ProjectValidation.orderProperties(meas.getProperties().nameOrDescriptionOrNotes, Constants.ATTRIBUTE_PROPERTIES);

                        newAttributes.add(meas);
                    }
                }

                // Logged once per cube, with the collected messages printed in sorted order.
                if (Tools.hasListValue(lastChildmsgs)) {
                    logger.warn("[534] Semi-additive measures defined as FirstChild or LastChild are being changed to FirstNonEmpty or LastNonEmpty since the former are not yet supported in SML: " + Tools.printListSorted(lastChildmsgs, ""));
                }
                // If any measures were dropped, rebuild the list and add back all attribute keys & keyed attributes

                if (cube.getAttributes().getAttributesOnly().size() > newAttributes.size()) {
                    newAttributes.addAll(cube.getAttributes().getAttributeKeysOnly());
                    newAttributes.addAll(cube.getAttributes().getKeyedAttributesOnly());
                    cube.getAttributes().getAttributeKeyOrKeyedAttributeOrAttribute().clear();
                    cube.getAttributes().getAttributeKeyOrKeyedAttributeOrAttribute().addAll(newAttributes);
                }
            }
            // if no calculated members remove the tag
            if (cube.getCalculatedMembers() == null || cube.getCalculatedMembers().getCalculatedMemberRef().size() == 0) {
                cube.setCalculatedMembers(null);
            }
            if (cube.getCalculatedMembers() != null) {
                for (CalculatedMemberUsage usage : cube.getCalculatedMembers().getCalculatedMemberRef()) {
                    // Each usage id is resolved against the whole project, so the defaults below
                    // change the shared calculated member itself rather than a copy held by this
                    // cube.
                    CalculatedMember calc = asProject.getCalculatedMemberFromUUID(usage.getId());
                    // A calculated member without properties gets a caption equal to its name and
                    // visible true. An existing one loses unique and gains a caption only when it
                    // is missing or blank.
                    if (calc.getProperties() == null) {
                        AttributeProperties newCalcProps = new AttributeProperties();
                        newCalcProps.getNameOrDescriptionOrNotes().add(ObjectFactory.createAttributePropertiesCaption(calc.getName()));
                        newCalcProps.getNameOrDescriptionOrNotes().add(ObjectFactory.createAttributePropertiesVisible(true));
                        calc.setProperties(newCalcProps);
                    } else {
                        calc.getProperties().removeProperty("unique");
                        String strPropVal = calc.getProperties().getStringPropValue("caption");
                        if (!Tools.hasStringValue(strPropVal)) {
                            calc.getProperties().getNameOrDescriptionOrNotes().add(ObjectFactory.createAttributePropertiesCaption(calc.getName()));
                        }
                    }
                    //  order calc member properties in preferred order
                    ProjectValidation.orderProperties(calc.properties.nameOrDescriptionOrNotes, Constants.ATTRIBUTE_PROPERTIES);
                }

            }

            // Create cube actions with the default drill through if missing,
            // otherwise make sure every drill through has properties

            if (cube.getActions() == null) {
                // A cube with no actions gets an actions block whose properties request the
                // default drill-through.
                Actions actions = new Actions();
                actions.setProperties(new Actions.Properties());
                actions.getProperties().getIncludeDefaultDrillThrough().add(true);
                cube.setActions(actions);
            } else if (cube.getActions().getDrillThrough() != null) {
                // Every drill-through is given a properties object, empty if it had none, so later
                // code can read its properties without a null check.
                for (DrillThrough drill : cube.getActions().getDrillThrough()) {
                    if (drill.getProperties() == null) {
                        drill.setProperties(new DrillThrough.Properties());
                    }

                    // Examine participants. If there is a percentile metric,
                    // Ensure all instances of its group are in the participants list

                    Map<String, Set<String>> mapPercentileGroups = new HashMap<String, Set<String>>();
                    if (drill.getParticipants() != null) {
                        // Only participants whose element local name is attribute-ref are
                        // inspected. Those that resolve to a percentile instance are grouped by
                        // their group id, mapping each group to the set of instance ids already
                        // present.
                        for (JAXBElement elt : drill.getParticipants().getFlatProtoAttribute()) {
                            if (elt.getName().getLocalPart().equals("attribute-ref")) {
                                String attrId = ((FlatProtoAttributeRef) elt.getValue()).getId();
                                Attribute measure = cube.attributes.attrFromUUID(attrId);
                                if (measure != null) {
                                    if (measure.isPercentileInstance()) {
                                        Tools.addToMapWithSet(mapPercentileGroups, measure.percentileGroupFromInstance(), attrId);
                                    }
                                }
                            }
                        }

                        // For every group with at least one instance present, each missing
                        // instance is appended. For example, if group G has instances A, B and C
                        // and the drill lists only A, refs for B and C are added and their names
                        // logged; groups with no instance present are left alone.
                        for (Map.Entry<String, Set<String>> pair : mapPercentileGroups.entrySet()) {
                            Set<String> createdInstances = new HashSet<String>();
                            for (com.gallario.project_2_0.Attribute instance : cube.getPercentileInstances(pair.getKey())) {
                                if (!pair.getValue().contains(instance.getId())) {
                                    // New refs are appended to the end of the live participant
                                    // list, after the existing participants.
                                    drill.getParticipants().getFlatProtoAttribute().add(MLToAtScale.createDrillRef(instance.getId()));
                                    createdInstances.add(instance.getName());
                                }
                            }
                            if (createdInstances.size() > 0) {
                                logger.info("Drill through '" + drill.getName() + "' is missing the following instances of a percentile metric but contains others. They will be added since Design Center expects all instances of a percentile metric: " + Tools.printSet(createdInstances, ""));
                            }
                        }
                    }
                }
            }

            // if no aggregates set an empty tag

            if (cube.getAggregates() == null || cube.getAggregates().getAggregate().size() == 0) {
                // A missing or empty aggregates section becomes an empty wrapper, so an aggregates
                // element is still written.
                cube.setAggregates(new Cube.Aggregates());
            } else {
                // Per-cube flag, so the target-connection warning is logged at most once for each
                // cube that has one.
                Boolean message = false;
                for (CubeAggregate agg : cube.getAggregates().getAggregate()) {
                    // Empty attribute, partition and distribution-key wrappers are nulled before
                    // the null checks below, so those blocks only see lists with entries.
                    if (agg.getAttributes() != null && agg.getAttributes().getFlatProtoAttribute().size() == 0) {
                        agg.setAttributes(null);
                    }
                    if (agg.getPartitions() != null && agg.getPartitions().getFlatProtoAttribute().size() == 0) {
                        agg.setPartitions(null);
                    }
                    if (agg.getDistributionKeys() != null && agg.getDistributionKeys().getFlatProtoAttribute().size() == 0) {
                        agg.setDistributionKeys(null);
                    }

                    // warn if target connection in use because it will be removed
                    if (Tools.hasStringValue(agg.getTargetConnection())) {
                        message = true;
                    }
                    // Target connection is cleared on every aggregate, whether or not it had a
                    // value.
                    agg.setTargetConnection(null);

                    if (agg.getAttributes() != null) {
                        // remove any references to percentile attributes
                        List<JAXBElement<?>> newRefs = new ArrayList<JAXBElement<?>>();
                        // References to percentile instances or groups are dropped with a warning.
                        // Every other reference, and every element that is not an AttributeRef, is
                        // kept in its original order.
                        for (JAXBElement<?> elt : agg.getAttributes().getFlatProtoAttribute()) {
                            if (elt.getValue() instanceof AttributeRef) {
                                Attribute meas = asProject.AttributeFromGuid(((AttributeRef) elt.getValue()).getAttributeId());
                                if (meas.isPercentileInstanceOrGroup()) {
                                    logger.warn("[536] Only an overall percentile metric can be referenced so removing '" + meas.getFriendlyAttributeName() + "' from aggregate '" + agg.getName() + "' in cube '" + cube.getName() + "'");
                                } else {
                                    newRefs.add(elt);
                                }
                            } else {
                                newRefs.add(elt);
                            }
                        }
                        // The filtered refs are written back into the same list object rather than
                        // replacing the wrapper.
                        agg.getAttributes().getFlatProtoAttribute().clear();
                        agg.getAttributes().getFlatProtoAttribute().addAll(newRefs);
                    }

                    if (agg.getPartitions() != null) {
                        // Partitions and then distribution keys are passed to addKeysIfAbsent
                        // after the percentile filtering above has run on the attribute list.
                        agg.addKeysIfAbsent(agg.getPartitions().getFlatProtoAttribute());
                    }

                    if (agg.getDistributionKeys() != null) {
                        agg.addKeysIfAbsent(agg.getDistributionKeys().getFlatProtoAttribute());
                    }
                }
                if (message) {
                    logger.warn("[536] The target connection property has been deprecated and thus will be removed from all aggregates");
                }
            }
        }
        // Logged once after every cube has been processed, if any attribute key anywhere had
        // formatting.
        if (warnFmtOnAttrKeys) {
            logger.warn("[536] Formatting found on cube attribute-keys which is invalid. The properties are being removed");
        }
    }

    // One cube element whose children are written in the propOrder sequence, with a required name
    // attribute; the id handling comes from MandatoryId.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "properties",
            "attributes",
            "dimensions",
            "actions",
            "dataSets",
            "calculatedMembers",
            "calculatedSets",
            "aggregates"
    })
    public static class Cube extends MandatoryId {

        @XmlElement(namespace = "http://www.gallario.com/xsd/project_2_0")
        protected CubeProperties properties;
        @XmlElement(namespace = "http://www.gallario.com/xsd/project_2_0")
        protected Attributes attributes;
        @XmlElement(namespace = "http://www.gallario.com/xsd/project_2_0")
        protected Dimensions dimensions;
        @XmlElement(namespace = "http://www.gallario.com/xsd/project_2_0")
        protected Actions actions;
        @XmlElement(name = "data-sets", namespace = "http://www.gallario.com/xsd/project_2_0")
        protected DataSets dataSets;
        @XmlElement(name = "calculated-members", namespace = "http://www.gallario.com/xsd/project_2_0")
        protected CalculatedMembers calculatedMembers;
        @XmlElement(name = "calculated-sets", namespace = "http://www.gallario.com/xsd/project_2_0")
        protected CalculatedSets calculatedSets;
        @XmlElement(namespace = "http://www.gallario.com/xsd/project_2_0")
        protected Aggregates aggregates;
        @XmlAttribute(name = "name", required = true)
        protected String name;

        public CubeProperties getProperties() {
            return properties;
        }

        public void setProperties(CubeProperties value) {
            this.properties = value;
        }

        public Attributes getAttributes() {
            return attributes;
        }

        public void setAttributes(Attributes value) {
            this.attributes = value;
        }

        public Dimensions getDimensions() {
            return dimensions;
        }

        public void setDimensions(Dimensions value) {
            this.dimensions = value;
        }

        public Actions getActions() {
            return actions;
        }

        public void setActions(Actions value) {
            this.actions = value;
        }

        public DataSets getDataSets() {
            return dataSets;
        }

        public void setDataSets(DataSets value) {
            this.dataSets = value;
        }

        public CalculatedMembers getCalculatedMembers() {
            return calculatedMembers;
        }

        public void setCalculatedMembers(CalculatedMembers value) {
            this.calculatedMembers = value;
        }

        public CalculatedSets getCalculatedSets() {
            return calculatedSets;
        }

        public void setCalculatedSets(CalculatedSets value) {
            this.calculatedSets = value;
        }

        public Aggregates getAggregates() {
            return aggregates;
        }

        public void setAggregates(Aggregates value) {
            this.aggregates = value;
        }

        public String getName() {
            return name;
        }

        public void setName(String value) {
            this.name = value;
        }

        // Passes this class's id and the inherited getter's result to Tools.coalesce.
        @Override
        public String getId() {
            return Tools.coalesce(id, super.getId());
        }

        @Override
        public void setId(String value) {
            this.id = value;
        }

        // Linear scan returning the first data set ref with an equal id, or null when there is no
        // match or no data sets.
        public DataSetRef getDatasetRefFromId(String id) {
            if (getDataSets() != null && getDataSets().getCubeDataSet().size() > 0) {
                for (DataSetRef dsr : getDataSets().getCubeDataSet()) {
                    if (dsr.getId().equals(id)) {
                        return dsr;
                    }
                }
            }
            return null;
        }

        // When no ref matches, a new ref is built with empty logical content and default
        // properties: hinted aggregate false and aggregates allowed. It is not added to this
        // cube's data sets, so a caller that wants it kept must add it.
        public DataSetRef getDatasetRefFromIdAndNew(String id) {
            DataSetRef dsr = getDatasetRefFromId(id);
            if (dsr == null) {
                dsr = new DataSetRef();
                dsr.setId(id);
                DataSetRefProperties props = new DataSetRefProperties();
                props.setCreateHintedAggregate(false);
                props.setAllowAggregates(true);
                dsr.setProperties(props);
                dsr.setLogical(new DataSetLogical());
            }
            return dsr;
        }

        // Returns the name of the first degenerate dimension where some level uses the id as its
        // primary attribute or holds a keyed attribute ref to it, comparing case-sensitively, or
        // "" when none does. The dimensions section must be set.
        public String degenDimNameFromAttrUUID(String id) {

            for (Dimension dim : getDimensions().getDegenerateDimensionsOnly()) {
                for (Hierarchy hier : dim.getHierarchy()) {
                    for (Level level : hier.getLevel()) {
                        if (level.getPrimaryAttribute().equals(id)) {
                            return dim.getName();
                        }
                        for (KeyedAttributeRef kar : level.getKeyedAttributeRefsOnly()) {
                            if (kar.getAttributeId().equals(id)) {
                                return dim.getName();
                            }
                        }
                    }
                }
            }

            return "";
        }

        // Only objects whose class is exactly DataSetAttributeRef are matched, so key refs and
        // subclasses are ignored; the data sets section must exist, which reformatDefaultsCubes
        // ensures.
        public Boolean measureReferencedInDatasets(String id) {
            for (DataSetRef dsr : getDataSets().getCubeDataSet()) {
                for (Object keyObject : dsr.getLogical().getKeyRefOrAttributeRef()) {
                    if (keyObject.getClass().equals(DataSetAttributeRef.class) && ((DataSetAttributeRef) keyObject).getId().equals(id)) {
                        return true;
                    }
                }
            }
            return false;
        }

        // True in three cases: a data set references the measure id directly; its count key ref
        // names one of the cube's attribute keys; or its aggregation type is quantile group or
        // quantile instance. For example, a quantile instance with no data set reference still
        // returns true.
        public Boolean measureReferencedInDatasetsAnyType(Attribute measure) {
            for (DataSetRef dsr : getDataSets().getCubeDataSet()) {
                for (Object keyObject : dsr.getLogical().getKeyRefOrAttributeRef()) {
                    if (keyObject.getClass().equals(DataSetAttributeRef.class) && ((DataSetAttributeRef) keyObject).getId().equals(measure.getId())) {
                        return true;
                    }
                }
            }
            // a count measure is referenced through its attribute key
            String countKeyRef = measure.getProperties() != null ? measure.getProperties().getKeyRefForCount() : null;
            if (Tools.hasStringValue(countKeyRef)) {
                for (AttributeKey ak : getAttributes().getAttributeKeysOnly()) {
                    if (ak.getId().equals(countKeyRef)) {
                        return true;
                    }
                }
            }
            if (measure.getProperties() != null) {
                if (Tools.inList(measure.getProperties().getAggregationTypeString(), Arrays.asList("quantile group", "quantile instance"))) {
                    return true;
                }
            }
            return false;
        }

        // Only the degenerate dimension with exactly the given name is searched. A cube without
        // dimensions, or with no such dimension, gives false.
        public boolean karExistsInDim(String dimName, String attributeId) {
            if (getDimensions() != null) {
                for (Dimension dimension : getDimensions().getDegenerateDimensionsOnly()) {
                    if (dimension.getName().equals(dimName)) {
                        for (Hierarchy hierarchy : dimension.getHierarchy()) {
                            for (Level level : hierarchy.getLevel()) {
                                for (KeyedAttributeRef kar : level.getKeyedAttributeRefsOnly()) {
                                    if (kar.getAttributeId().equals(attributeId)) {
                                        return true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return false;
        }

        // Returns the column count of the first key ref with this id across data sets that have
        // logical content, and 1 when no key ref matches. For example, a key built from two
        // columns gives 2.
        public long numColumnsForKey(String id) {
            for (DataSetRef dsr : getDataSets().getCubeDataSet()) {
                if (dsr.getLogical() != null) {
                    for (DataSetKeyRef kr : dsr.getLogical().getKeyRefsOnly()) {
                        if (kr.getId().equals(id)) {
                            return kr.getColumns().size();
                        }
                    }
                }
            }
            return 1;
        }

        // Collects measures whose quantile-instance type points at the given group id, in
        // attribute-list order. It reads the attributes field directly, so that section must be
        // set.
        public ArrayList<Attribute> getPercentileInstances(String groupId) {
            ArrayList<Attribute> percentileList = new ArrayList<Attribute>();
            for (Attribute attribute : attributes.getAttributesOnly()) {
                if (attribute.getProperties() != null) {
                    if (attribute.getProperties().getTypeProperty() != null) {
                        if (attribute.getProperties().getTypeProperty().getQuantileInstance() != null) {
                            if (attribute.getProperties().getTypeProperty().getQuantileInstance().getQuantileGroupRef().getId().equals(groupId)) {
                                percentileList.add(attribute);
                            }
                        }
                    }
                }
            }
            return percentileList;
        }

        // Wrapper whose aggregate list is created lazily, so getAggregate never returns null and
        // its result can be modified in place.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
                "aggregate"
        })
        public static class Aggregates {

            @XmlElement(namespace = "http://www.gallario.com/xsd/project_2_0")
            protected List<CubeAggregate> aggregate;

            public List<CubeAggregate> getAggregate() {
                if (aggregate == null) {
                    aggregate = new ArrayList<CubeAggregate>();
                }
                return this.aggregate;
            }

        }

        // Wrapper for references to calculated members; the real definitions are looked up in the
        // project by id.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
                "calculatedMemberRef"
        })
        public static class CalculatedMembers {

            @XmlElement(name = "calculated-member-ref", namespace = "http://www.gallario.com/xsd/project_2_0")
            protected List<CalculatedMemberUsage> calculatedMemberRef;

            public List<CalculatedMemberUsage> getCalculatedMemberRef() {
                if (calculatedMemberRef == null) {
                    calculatedMemberRef = new ArrayList<CalculatedMemberUsage>();
                }
                return this.calculatedMemberRef;
            }

        }

        // Holds full calculated sets and usages of calculated sets in one list in document order,
        // so callers must check each element's class.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
                "calculatedSetOrCalculatedSetUsage"
        })
        public static class CalculatedSets {

            @XmlElements({
                    @XmlElement(name = "calculated-set", namespace = "http://www.gallario.com/xsd/project_2_0", type = CalculatedSet.class),
                    @XmlElement(name = "calculated-set-usage", namespace = "http://www.gallario.com/xsd/project_2_0", type = CalculatedSetUsage.class)
            })
            protected List<Object> calculatedSetOrCalculatedSetUsage;

            public List<Object> getCalculatedSetOrCalculatedSetUsage() {
                if (calculatedSetOrCalculatedSetUsage == null) {
                    calculatedSetOrCalculatedSetUsage = new ArrayList<Object>();
                }
                return this.calculatedSetOrCalculatedSetUsage;
            }

        }

        // Wrapper for the cube's data set references, bound to data-set-ref elements.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
                "cubeDataSet"
        })
        public static class DataSets {

            @XmlElement(name = "data-set-ref", namespace = "http://www.gallario.com/xsd/project_2_0")
            protected List<DataSetRef> cubeDataSet;

            public List<DataSetRef> getCubeDataSet() {
                if (cubeDataSet == null) {
                    cubeDataSet = new ArrayList<DataSetRef>();
                }
                return this.cubeDataSet;
            }

        }

        // Holds references to shared dimensions and embedded degenerate dimensions in one mixed
        // list, and the filters below split it by exact class.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
                "dimensionRefOrDimension"
        })
        public static class Dimensions {

            @XmlElements({
                    @XmlElement(name = "dimension-ref", namespace = "http://www.gallario.com/xsd/project_2_0", type = Cubes.Cube.Dimensions.DimensionRef.class),
                    @XmlElement(name = "dimension", namespace = "http://www.gallario.com/xsd/project_2_0", type = Dimension.class)
            })
            protected List<Object> dimensionRefOrDimension;

            // Sorts the live list in place: two dimensions compare by name and two refs by id,
            // while a mixed pair always reports the first as greater.
            public void sortDims() {
                Collections.sort(getDimensionRefOrDimension(), new Comparator<Object>() {
                    @Override
                    public int compare(final Object o1, final Object o2) {
                        if (o1.getClass().equals(Dimension.class) && o2.getClass().equals(Dimension.class)) {
                            return ((Dimension) o1).getName().compareTo(((com.gallario.project_2_0.Dimension) o2).getName());
                        } else if (o1.getClass().equals(DimensionRef.class) && o2.getClass().equals(DimensionRef.class)) {
                            return ((DimensionRef) o1).getId().compareTo(((Cubes.Cube.Dimensions.DimensionRef) o2).getId());
                        } else {
                            return 1;
                        }
                    }
                });
            }

            public List<Object> getDimensionRefOrDimension() {
                if (dimensionRefOrDimension == null) {
                    dimensionRefOrDimension = new ArrayList<Object>();
                }
                return this.dimensionRefOrDimension;
            }

            // Builds a new list each call, so adding or removing in the result leaves the cube
            // unchanged, while changes made to the elements themselves are shared.
            public List<DimensionRef> getDimensionRefsOnly() {
                List<DimensionRef> newDims = new ArrayList<DimensionRef>();
                for (Object obj : getDimensionRefOrDimension()) {
                    if (obj.getClass().equals(DimensionRef.class)) {
                        newDims.add((Cubes.Cube.Dimensions.DimensionRef) obj);
                    }
                }
                return newDims;
            }

            // Same copy behaviour as getDimensionRefsOnly, keeping only objects whose class is
            // exactly Dimension.
            public List<Dimension> getDegenerateDimensionsOnly() {
                List<Dimension> newDims = new ArrayList<Dimension>();
                for (Object obj : getDimensionRefOrDimension()) {
                    if (obj.getClass().equals(Dimension.class)) {
                        newDims.add((Dimension) obj);
                    }
                }
                return newDims;
            }

            // Reference to a shared dimension, identified only by its required id attribute.
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "")
            public static class DimensionRef {

                @XmlAttribute(name = "id", required = true)
                protected String id;

                public String getId() {
                    return id;
                }

                public void setId(String value) {
                    this.id = value;
                }

            }

        }

        // Returns the value of the first property element whose local name is name, or "" when
        // there is none. The properties must be set, which reformatDefaultsCubes guarantees and
        // fills with the cube name.
        public String getNameFromProperties() {
            for (JAXBElement elt : getProperties().getNameOrDescriptionOrNotes()) {
                if (elt.getName().getLocalPart().equals("name")) {
                    return (String) elt.getValue();
                }
            }
            return "";
        }

    }

    // Joins each cube's property name with ", ", so cubes named Sales and Stock give "Sales,
    // Stock", and no cubes gives "".
    public String listCubeNamesFromProperties() {
        String retVal = "";
        for (Cube cb : getCube()) {
            if (retVal.length() == 0) {
                retVal = cb.getNameFromProperties();
            } else {
                retVal += ", " + cb.getNameFromProperties();
            }
        }
        return retVal;
    }


    // Builds an indented multi-line listing of each cube name followed by its measures' friendly
    // names with internal names in parentheses. Every cube must have an attributes section.
    public String listCubes() {

        String retVal = "";
        for (Cube cb : getCube()) {
            retVal += "\n   " + cb.name;
            retVal += "\n      metrics:";
            for (Attribute attr : cb.getAttributes().getAttributesOnly()) {
                retVal += "\n         " + attr.getFriendlyAttributeName() + " (" + attr.getName() + ")";
            }
        }
        return retVal;
    }

    // Reads the field directly instead of through getCube, so it counts the list as unmarshalled
    // or as created by an earlier getCube call.
    public int Length()

    {
        return this.cube.size();
    }


}
