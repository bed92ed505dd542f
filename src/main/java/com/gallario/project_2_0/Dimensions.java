/*
 * Keeps a project's list of dimension elements for XML binding and fills in the defaults that
 * dimensions, hierarchies, levels and their attributes need. The list is created on first read, so
 * the sort, count and text-outline helpers all work on the same live list, and an empty one when
 * none was read. reformatDefaultsDimensions works on the dimensions of the Schema it is given, not
 * on this instance's list. It goes through each dimension, then its hierarchies, then their
 * levels, changing properties and the keyed attributes and key refs they point to. Visibility
 * changes are gathered across all dimensions and logged once at the end, and then each cube's
 * degenerate dimensions are handled with a smaller set of the same rules.
 */
package com.gallario.project_2_0;

import com.gallario.convert.ProjectValidation;
import com.gallario.utils.Constants;
import com.gallario.utils.Tools;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class represents the dimensions node of a project. 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "dimensions", namespace = "http://www.gallario.com/xsd/project_2_0", propOrder = {
    "dimension"
})

public class Dimensions {
    
	// Used by reformatDefaultsDimensions for the "[532]" warnings about changed or removed
	// properties and the "[205]" summaries of visibility changes.
	private static final Logger logger = LogManager.getLogger(Dimensions.class);
    // Stays null until unmarshalling fills it or getDimensions creates it, so code in this class
    // reads it through getDimensions.
    @XmlElement(namespace = "http://www.gallario.com/xsd/project_2_0")
    protected List<Dimension> dimension;

    /**
     * Gets a reference to the underlying {@link java.util.List} of the dimensions. 
     *
     * @return a {@link java.util.List} of {@link Dimension}
     */
    public List<Dimension> getDimensions() {
        // Creating the list here means callers never get null; items they add to the returned list
        // become part of this object.
        if (dimension == null) {
            dimension = new ArrayList<>();
        }
        return this.dimension;
    }

    /**
     * Sort the dims
     */
    public void sortDims()
    {
        // Sorts the live list in place by name, so every later reader sees the new order;
        // Comparator.comparing throws a NullPointerException if any dimension name is null.
        this.getDimensions().sort(Comparator.comparing(Dimension::getName));
    }
    
    /**
     * Return length of dimensions
     */
    public int Length() {
        // Returns 0 when there are no dimensions, because getDimensions creates an empty list
        // instead of returning null.
        return this.getDimensions().size();
    }
     
    /**
     * prints a list of dimensions and their hierarchies and levels
     */
    public String listDimDetails(Schema project)
    {
        // Output is built by concatenation: one line per dimension, then each hierarchy indented 3
        // spaces, each level's primary attribute 6 spaces, and each keyed attribute ref 9 spaces.
        String retVal = "";
        for(Dimension dim :this.getDimensions())
        {
            // Both branches add a newline before the dimension name, so any non-empty result
            // starts with a line break, for example "\nGeo\n   City\n      <attribute>".
            if(retVal.length() > 0)
            {
                retVal += "\n" + dim.name;             
            }     
            else
            {
                retVal = "\n" + dim.name;                 
            }   
            for(Hierarchy hier :dim.getHierarchy())
            {
                retVal +=  "\n   " + hier.name;
                for (Level lvl :  hier.getLevel())
                {
                    // Level and keyed-attribute lines show what
                    // project.getAttributeNameAndCaptionFromUUID returns for each UUID, not the
                    // raw id.
                    retVal +=  "\n      " + project.getAttributeNameAndCaptionFromUUID(lvl.getPrimaryAttribute());
                    for (KeyedAttributeRef kar :  lvl.getKeyedAttributeRefsOnly())
                    {
                        retVal +=  "\n         " + project.getAttributeNameAndCaptionFromUUID(kar.getAttributeId());		
                    }
                }
            }	
        }
        // Returns an empty string when there are no dimensions.
        return retVal;
    }
        
    
    // Changes asProject in place. First it handles every project dimension, then it logs the
    // visibility summaries, then it handles each cube's degenerate dimensions. It calls
    // asProject.getCubes() without a null check, so the project must have a cubes element.
    public void reformatDefaultsDimensions(Schema asProject)
    {
        Tools.printHeader("Populates dimension type, default member and filter-empty on hierarchies, level visibility and unique-in-parent");
        // Entries are "dimension.hierarchy.attribute" paths, gathered across all dimensions so
        // that one sorted info line is logged per direction.
        ArrayList<String> msgChgToVisible = new ArrayList<>();
        ArrayList<String> msgChgToHidden = new ArrayList<>();

        // ------------ Dimensions --------------
        if (asProject.getDimensions() != null)
        {
            // Reads the dimensions from asProject rather than from this instance.
            for (Dimension dim : asProject.getDimensions().getDimensions())
            {
                Set<String> hierarchyCaptions = new HashSet<String>();

                // ============= dimension properties =============

                // dimension properties must exist
                if (dim.getProperties() == null)
                {
                    // A dimension without properties gets a complete new set: caption equal to its
                    // name, visible true and dimension type OTHER. The later isTime check depends
                    // on the dimension type always being present.
                    DimensionProperties newDimProps = new DimensionProperties();
                    newDimProps.getNameOrDescriptionOrNotes().add(ObjectFactory.createDimensionPropertiesCaption(dim.getName()));
                    newDimProps.setVisibleProperty(true);
                    newDimProps.getNameOrDescriptionOrNotes().add(ObjectFactory.createDimensionPropertiesDimensionType(DimensionType.OTHER));  // default to other for now
                    dim.setProperties(newDimProps);
                }
                else
                {
                    // dimension does not have a caption
                    if (dim.getProperties().getPropValue("caption") == null)
                        dim.getProperties().getNameOrDescriptionOrNotes().add(ObjectFactory.createDimensionPropertiesCaption(dim.getName()));

                    // dimension does not have a dimension type specified
                    if (dim.getProperties().getPropValue("dimension-type") == null)
                        dim.getProperties().getNameOrDescriptionOrNotes().add(ObjectFactory.createDimensionPropertiesDimensionType(DimensionType.OTHER));
                }
                // used below for determining how to handle level-type property on levels
                Boolean isTime = dim.getProperties().getPropValue("dimension-type").toLowerCase().equals(DimensionType.TIME.value().toLowerCase());

                // order the properties
                ProjectValidation.orderProperties(dim.getProperties().getNameOrDescriptionOrNotes(), Constants.DIM_HIER_PROPERTIES);

                // ============= hierarchy properties =============
                
                for (Hierarchy hier : dim.getHierarchy())
                {
                    // A hierarchy without properties gets no caption, default member or
                    // filter-empty, and the ordering step below skips it too.
                    if (hier.getProperties() != null)
                    {
                        // hierarchy must have a caption
                        if (hier.getProperties().getPropValue("caption") == null)
                        {
                            // Builds a new properties object so the caption entry comes first,
                            // then copies every existing entry after it and swaps the object in.
                            HierarchyProperties newProps = new HierarchyProperties(); 
                            newProps.setCaptionProperty(hier.getName());
                            newProps.getNameOrDescriptionOrNotes().addAll(hier.getProperties().getNameOrDescriptionOrNotes());
                            hier.setProperties(newProps);
                        }

                        // default member must exist and a literal member must define the apply-only-when-in-query property
                        if (hier.getProperties().getDefaultMember() == null)
                        {
                            // A missing default member becomes the all member, marked by an
                            // EmptyElement; a literal member without apply-only-when-in-query is
                            // set to false instead.
                            DefaultMember mem = new DefaultMember();
                            mem.setAllMember(new EmptyElement());
                            hier.getProperties().setDefaultMember(mem);
                        }
                        else if (Tools.hasStringValue(hier.getProperties().getDefaultMember().getLiteralMember()) && hier.getProperties().getDefaultMember().getApplyOnlyWhenInQuery() == null)
                            hier.getProperties().getDefaultMember().setApplyOnlyWhenInQuery(false);

                        // hierarchy must define filter-empty
                        if (hier.getProperties().getPropValue("filter-empty") == null)
                            hier.getProperties().getNameOrDescriptionOrNotes().add(ObjectFactory.createHierarchyPropertiesFilterEmpty(FilterEmptyValuesSetting.ALWAYS));
                    }

                    // order the properties
                    if (hier.getProperties() != null)
                        ProjectValidation.orderProperties(hier.getProperties().getNameOrDescriptionOrNotes(), Constants.DIM_HIER_PROPERTIES);

                    // ============= level properties =============

                    for (Level level : hier.getLevel())
                    {
                        // create the level properties if they don't exist
                        if (level.getProperties() == null) {
                            // New level properties start with unique-in-parent false and visible
                            // true, so the checks below can read level.getProperties() without a
                            // null check.
                            LevelProperties levelProps = new LevelProperties();
                            levelProps.getNameOrDescriptionOrNotes().add(ObjectFactory.createLevelPropertiesUniqueInParent(false));
                            levelProps.setVisibleProperty(true);
                            level.setProperties(levelProps);
                        }

                        // ka is used without a null check from here on, so each level's primary
                        // attribute must resolve to a keyed attribute in the project.
                        KeyedAttribute ka = asProject.getProjectKeyedAttributeFromUUID(level.getPrimaryAttribute());

                        // unique-in-parent must be false
                        if (level.getProperties().getIsUniqueInParent()) {
                            // Removing the entry before setting false leaves one unique-in-parent
                            // entry instead of two conflicting ones.
                            level.getProperties().removeProperty("unique-in-parent");
                            level.getProperties().setUniqueInParent(false);
                            logger.warn("[532] Level with attribute '" + ka.getName() + "' in dimension '" + dim.getName() + "' has a unique-in-parent property set to true which is invalid. The property will be set to false");
                        }

                        // level type is only allowed for a time dimension
                        // so for a time dimension it set it to time_undefined if not set
                        if (!isTime && level.getProperties().getLevelType() != null) {
                            // Outside a time dimension, any level-type is removed with a warning.
                            // In a time dimension, a missing level-type becomes TIME_UNDEFINED.
                            logger.warn("[532] Level with attribute '" + ka.getName() + "' in dimension '" + dim.getName() + "' has a level-type property defined which is invalid outside a time dimension. The property will be removed");
                            level.getProperties().removeProperty("level-type");
                        }
                        if (isTime && level.getProperties().getLevelType() == null) {
                            level.getProperties().setLevelType(LevelType.TIME_UNDEFINED);     
                        }

                        // order the properties
                        ProjectValidation.orderProperties(level.getProperties().getNameOrDescriptionOrNotes(), Constants.LEVEL_PROPERTIES);

                        // keep the visible property of the keyed attribute in sync with the shared visibility
                        // of the level, see method sharedVisibility
                        ArrayList<Boolean> sharedVisibilityList = dim.sharedVisibility(level.getPrimaryAttribute());
                        // If every entry from sharedVisibility is true, the keyed attribute is
                        // made visible; otherwise it is hidden. Only attributes whose visibility
                        // really changes are recorded for the summary log.
                        if (Tools.ListAllTrue(sharedVisibilityList))
                        {
                            // need to be sync
                            if (!ka.isVisible())
                            {
                                // The path is recorded before the update so the log names every
                                // attribute this pass changed.
                                msgChgToVisible.add(dim.getName() + "." + hier.getName() + "." + ka.getName());
                                ka.getProperties().updateVisibleProperty(true);
                            }
                        }
                        else
                        {
                            // need to be sync
                            if (ka.isVisible())
                            {
                                msgChgToHidden.add(dim.getName() + "." + hier.getName() + "." + ka.getName());
                                ka.getProperties().updateVisibleProperty(false);
                            }
                        }
                        
                        // keyed attribute must have a caption
                        if (!Tools.hasStringValue(ka.getProperties().getStringPropValue("caption")))
                        {
                            // set caption = name
                            ka.getProperties().setCaptionProperty(ka.getName());
                            // order the properties - keyed attribute property region - name must be first then description then notes  
                            ProjectValidation.orderProperties(ka.getProperties().getNameOrDescriptionOrNotes(), Constants.ATTRIBUTE_PROPERTIES);
                        }
                        
                        // replace the formatting property with a standardized one
                        if (ka.getProperties().getFormatProperty() != null) {
                            // A standardized copy replaces the old formatting. The old entry is
                            // removed first so the properties hold one formatting entry.
                            Formatting newFormatting =  ka.getProperties().getFormatProperty().standardizeFormatting();
                            ka.getProperties().removeProperty("formatting");
                            ka.getProperties().setFormattingProperty(newFormatting);
                        }

                        // address parallel period convention
                        ParallelPeriods pps =  level.getProperties().getParallelPeriods();
                        // Every key ref named by a parallel period on this level is marked unique.
                        // Ids that getKeyRefFromId cannot resolve are skipped.
                        if (pps != null) {
                            // for each parallel period, find its key ref and set it to unique
                            for (ParallelPeriod pp : pps.getParallelPeriod()) {
                                DataSetKeyRef ppKR = asProject.getKeyRefFromId(pp.getKeyRef());
                                if (ppKR != null) {
                                    ppKR.setUnique(true);
                                }
                            }
                        }

                        // keyed attribute refs need properties with a multiplicity
                        if (Tools.hasListValueAny(level.getKeyedAttributeRefsOnly())) {
                            // A ref without a ref id always gets properties and a multiplicity. A
                            // ref with a ref id gets a multiplicity only if it already has
                            // properties.
                            for (KeyedAttributeRef kar : level.getKeyedAttributeRefsOnly())
                            {
                                // Example: a ref with no ref id and null properties gets new
                                // properties plus a default Multiplicity; a ref with a ref id and
                                // null properties stays unchanged.
                                if (!Tools.hasStringValue(kar.getRefId())) {
                                    if (kar.getProperties() == null)
                                        kar.setProperties(new KeyedAttributeRefProperties());
                                    if (kar.getProperties().getMultiplicity() == null)
                                        kar.getProperties().setMultiplicity(new Multiplicity());
                                }
                                // This second check covers refs that have a ref id and already
                                // have properties; for refs handled just above it finds nothing
                                // left to do.
                                if (kar.getProperties() != null) {
                                    if (kar.getProperties().getMultiplicity() == null)
                                        kar.getProperties().setMultiplicity(new Multiplicity());
                                }
                            }
                        }
                        
                        // attribute refs need properties with a multiplicity
                        if (Tools.hasListValueAny(level.getAttributeRefsOnly())) {
                            // Every attribute ref on the level gets properties and a default
                            // Multiplicity if either is missing.
                            for (AttributeRef ar : level.getAttributeRefsOnly())
                            {
                                if (ar.getProperties() == null)
                                    ar.setProperties(new AttributeRefProperties());
                                if (ar.getProperties().getMultiplicity() == null)
                                    ar.getProperties().setMultiplicity(new Multiplicity());
                            }
                        }

                        // allowed-calculation-types is not allowed on a level alias
                        if (level.getKeyedAttributeRefsOnly() != null)
                        {
                            // A keyed attribute ref with an equivalent-attribute-ref marks its
                            // attribute as a level alias; that attribute loses
                            // allowed-calculation-types with a warning. Ids that do not resolve,
                            // or attributes without properties, are skipped.
                            for (KeyedAttributeRef kar : level.getKeyedAttributeRefsOnly())
                            {
                                if (kar.getProperties() != null && kar.getProperties().getEquivalentAttributeRef() != null) {
                                    KeyedAttribute alias = asProject.getProjectKeyedAttributeFromUUID(kar.getAttributeId());
                                    if (alias != null && alias.getProperties() != null) { 
                                        if (alias.getProperties().getAllowedCalcTypesProperty() != null) {
                                            alias.getProperties().removeProperty("allowed-calculation-types");
                                            logger.warn("[532] Attribute '" + alias.getName() + "' found with 'allowed-calculation-types' property which is not allowed on a level alias so the property will be removed");
                                        }
                                    }
                                }
                            }
                        }



                    }   // level 
                }   // hierarchy
                
                // replace a missing global id of unmodified version 0 metadata with an empty one
                if (dim.getModelerMetadata() != null) 
                {
                    // Only metadata with a null global id, version "0" and modified "false" gets
                    // an empty global id. getVersion() and modified must be non-null here.
                    if (dim.getModelerMetadata().getGlobalId() == null && dim.getModelerMetadata().getVersion().equals("0") && dim.getModelerMetadata().modified.equals("false")) 
                        dim.getModelerMetadata().setGlobalId("");
                }
                
                // calculation group visible property defaults to true
                if (Tools.hasListValueAny(dim.getCalculationGroup())) {
                    // Calculation groups without properties are left unchanged; those with
                    // properties get visible true if it is missing and are then ordered by
                    // CG_PROPERTIES.
                    for (CalculationGroup cg : dim.getCalculationGroup()) {
                        if (cg.getProperties() != null) {
                            if (cg.getProperties().getBooleanPropValue("visible") == null)
                                cg.getProperties().setVisibleProperty(true);
                            // order the properties
                            ProjectValidation.orderProperties(cg.getProperties().getNameOrDescriptionOrNotes(), Constants.CG_PROPERTIES);
                        }
                    }
                }

            } // for each dimension
        }
        // Logged once for all dimensions together, with the paths sorted.
        if (msgChgToVisible.size() > 0)
            logger.info("[205] The keyed attribute object for the following level attributes is " 
                    + "being updated to visible = true to be consistent with the associated level properties. This should not affect any " 
                    + "functionality because the visibility is controlled by the level property: " + Tools.printListSorted(msgChgToVisible, ""));
        if (msgChgToHidden.size() > 0)
            logger.info("[205] The keyed attribute object for the following level attributes is " 
                    + "being updated to visible = false to be consistent with the associated level properties. This should not affect any " 
                    + "functionality because the visibility is controlled by the level property: " + Tools.printListSorted(msgChgToHidden, ""));

        // ------------ Degen dimension MRs --------------
        for (Cubes.Cube cube : asProject.getCubes().getCube())
        {
            // Cubes without a dimensions element are skipped. The visibility summary list is kept
            // per cube, so each cube's log line names only its own attributes.
            if (cube.getDimensions() != null)
            {
                List<String> dimsWithCaptions = new ArrayList<String>();
                List<String> msgDegenToVisible = new ArrayList<String>();

                // Only degenerate dimensions are handled here, with a smaller rule set than the
                // project dimensions above.
                for (Dimension degenDim : cube.getDimensions().getDegenerateDimensionsOnly())
                {
                    // replace a missing global id of unmodified version 0 metadata with an empty one
                    if (degenDim.getModelerMetadata() != null) {
                        if (degenDim.getModelerMetadata().getGlobalId() == null && degenDim.getModelerMetadata().getVersion().equals("0") && degenDim.getModelerMetadata().modified.equals("false")) {
                            degenDim.getModelerMetadata().setGlobalId("");
                        }
                    }

                    // degenerate dimension must have a caption
                    if (degenDim.getProperties().getPropValue("caption") == null)
                    {
                        // degenDim.getProperties() is read without a null check, so each
                        // degenerate dimension must have properties. The new object puts the
                        // caption, equal to the dimension name, first and copies the old entries
                        // after it.
                        DimensionProperties newDimProps = new DimensionProperties();
                        newDimProps.getNameOrDescriptionOrNotes().add(ObjectFactory.createCubePropertiesCaption(degenDim.getName()));
                        newDimProps.getNameOrDescriptionOrNotes().addAll(degenDim.getProperties().nameOrDescriptionOrNotes);
                        degenDim.setProperties(newDimProps);
                    }

                    // Uses the same default-member rule as project hierarchies, but reads
                    // degenHier.getProperties() without a null check.
                    for (Hierarchy degenHier : degenDim.getHierarchy())
                    {
                        // default member must exist and a literal member must define the apply-only-when-in-query property
                        if (degenHier.getProperties().getDefaultMember() == null)
                        {
                            DefaultMember mem = new DefaultMember();
                            mem.setAllMember(new EmptyElement());
                            degenHier.getProperties().setDefaultMember(mem);
                        }
                        else if (Tools.hasStringValue(degenHier.getProperties().getDefaultMember().getLiteralMember()) && degenHier.getProperties().getDefaultMember().getApplyOnlyWhenInQuery() == null)
                            degenHier.getProperties().getDefaultMember().setApplyOnlyWhenInQuery(false);
                        
                        for (Level degenLevel : degenHier.getLevel())
                        {
                            // Looks the attribute up with getAnyKeyedAttributeFromUUID instead of
                            // the project-only lookup used above. The result is used without a
                            // null check.
                            KeyedAttribute degenKA = asProject.getAnyKeyedAttributeFromUUID(degenLevel.getPrimaryAttribute());
                            // Unlike project dimensions, only hidden-to-visible changes happen
                            // here, and only when the level itself is visible; a visible attribute
                            // on a hidden level stays visible.
                            if (!degenKA.isVisible() && degenLevel.isVisible())
                            {
                                msgDegenToVisible.add(degenDim.getName() + "." + degenHier.getName() + "." + degenKA.getName());
                                degenKA.getProperties().updateVisibleProperty(true);
                            }
                            // A missing or empty caption becomes the attribute name. Unlike the
                            // project-dimension branch, the properties are not reordered
                            // afterwards.
                            if (!Tools.hasStringValue(degenKA.getProperties().getStringPropValue("caption")))
                            {
                                // set caption = name
                                degenKA.getProperties().setCaptionProperty(degenKA.getName());
                            }
                        }
                    }
                }
                if (Tools.hasListValue(dimsWithCaptions))
                    logger.warn("[532] The following degenerate dimensions have a caption property that will be removed because it cannot be set using Design Center: " + Tools.printList(dimsWithCaptions, ""));
                // Logged once per cube and names the cube, because msgDegenToVisible is recreated
                // for each cube.
                if (msgDegenToVisible.size() > 0)
                    logger.info("[205] The keyed attribute object for the following degenerate level attributes in model '" + cube.getName() + "' are " 
                            + "being updated to visible = true to be consistent with the associated level properties. This should not affect any " 
                            + "functionality because the visibility is controlled by the level property: " + Tools.printListSorted(msgDegenToVisible, ""));
            }
        }
    }  
}
