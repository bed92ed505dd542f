package com.gallario.project_2_0;

import com.gallario.utils.Tools;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB binds the fields directly, and propOrder sets the order of the child elements when written:
 * properties, then hierarchies, calculation groups and modeler metadata.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "dimension", namespace = "http://www.gallario.com/xsd/project_2_0", propOrder = {
    "properties",
    "hierarchy",
    "calculationGroup",
    "modelerMetadata"
})
public class Dimension
    extends MandatoryId
{

    @XmlElement(namespace = "http://www.gallario.com/xsd/project_2_0")
    protected DimensionProperties properties;
    // The schema requires at least the hierarchy element, but an unmarshalled or new instance can
    // still hold null here until getHierarchy is called.
    @XmlElement(namespace = "http://www.gallario.com/xsd/project_2_0", required = true)
    protected List<Hierarchy> hierarchy;
    @XmlElement(name = "calculation-group", namespace = "http://www.gallario.com/xsd/project_2_0")
    protected List<CalculationGroup> calculationGroup;
    @XmlElement(name = "modeler-metadata", namespace = "http://www.gallario.com/xsd/project_2_0")
    protected ModelerMetadata modelerMetadata;
    @XmlAttribute(name = "name")
    protected String name;

    /**
     * Gets the value of the properties property.
     *
     * @return possible object is
     *         {@link DimensionProperties }
     *
     */
    public DimensionProperties getProperties() {
        return properties;
    }

    /**
     * Sets the value of the properties property.
     *
     * @param value allowed object is
     *              {@link DimensionProperties }
     *
     */
    public void setProperties(DimensionProperties value) {
        this.properties = value;
    }

    /**
     * Gets the value of the hierarchy property.
     *
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the hierarchy property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getHierarchy().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Hierarchy }
     *
     *
     */
    public List<Hierarchy> getHierarchy() {
        // This getter never returns null. The list is created on first use, and callers that add
        // to it change this object.
        if (hierarchy == null) {
            hierarchy = new ArrayList<Hierarchy>();
        }
        return this.hierarchy;
    }

    /**
     * Sorts the hierarchies by name.
     */
    public void sortHierarchies() {
        // Every hierarchy must have a non-null name, or the comparison throws
        // NullPointerException. List.sort is stable, so hierarchies with equal names keep their
        // order.
        getHierarchy().sort(Comparator.comparing(Hierarchy::getName));
    }

    /**
     * Gets the value of the calculationGroup property.
     *
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the calculationGroup property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getCalculationGroup().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link CalculationGroup }
     *
     *
     */
    public List<CalculationGroup> getCalculationGroup() {
        if (calculationGroup == null) {
            calculationGroup = new ArrayList<CalculationGroup>();
        }
        return this.calculationGroup;
    }

    /**
     * Gets the value of the modelerMetadata property.
     *
     * @return possible object is
     *         {@link ModelerMetadata }
     *
     */
    public ModelerMetadata getModelerMetadata() {
        return modelerMetadata;
    }

    /**
     * Sets the value of the modelerMetadata property.
     *
     * @param value allowed object is
     *              {@link ModelerMetadata }
     *
     */
    public void setModelerMetadata(ModelerMetadata value) {
        this.modelerMetadata = value;
    }

    /**
     * Gets the value of the name property.
     *
     * @return possible object is
     *         {@link String }
     *
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     *
     * @param value allowed object is
     *              {@link String }
     *
     */
    public void setName(String value) {
        this.name = value;
    }

    @Override
    public String getId() {
        // The id held by this class is passed to Tools.coalesce first and the superclass id
        // second, so a locally set id takes precedence.
        return Tools.coalesce(new String[]{id, super.getId()});
    }

    @Override
    public void setId(String value) {
        this.id = value;
    }

    // Returns the first attribute, searching hierarchies and then levels in list order, whose
    // properties carry a dynamic constraint property. Returns null when none does. Levels without
    // attribute refs are skipped.
    public Attribute securityAttribute(Schema asProject) {
        for (Hierarchy hierarchy: getHierarchy()) {
            for (Level level : hierarchy.getLevel()) {
                if (level.getAttributeRefsOnly() != null) {
                    for (AttributeRef attributeRef: level.getAttributeRefsOnly()) {
                        Attribute attribute = asProject.AttributeFromGuid(attributeRef.getAttributeId());
                        if (attribute != null && attribute.getProperties() != null
                            && attribute.getProperties().getDynamicConstraintProperty() != null) return attribute;
                    }
                }
            }
        }
        return null;
    }

    // Returns true when any data set, or any data set of any cube, has a key ref that matches a
    // level's keyed attribute and is flagged as not complete.
    public boolean usedByRelationships(Schema asProject) {
        for (Hierarchy hierarchy: getHierarchy()) {
            for (Level level : hierarchy.getLevel()) {
                KeyedAttribute ka = asProject.getAnyKeyedAttributeFromUUID(level.getPrimaryAttribute());
                if (ka == null) continue;
                // Plain data sets are searched before the data sets attached to cubes. Both use
                // the same key ref comparison.
                for (DataSet ds: asProject.getDataSets().getDataSet()) {

                    for (DataSetKeyRef kr: ds.getLogical().getKeyRefsOnly()) {
                        if (ka.getKeyRef().equals(kr.getId())) {
                            if (!Tools.stringToBooleanDefaultTrue(kr.getComplete())) return true;
                        }
                    }
                }

                for (Cubes.Cube cube: asProject.cubes.getCube()){
                    for (DataSetRef dsr: cube.getDataSets().getCubeDataSet()) {
                        for (DataSetKeyRef kr: dsr.getLogical().getKeyRefsOnly()) {
                            if (ka.getKeyRef().equals(kr.getId())) {
                                if (!Tools.stringToBooleanDefaultTrue(kr.getComplete())) return true;
                            }
                        }
                    }
                }
            }

        }
        return false;
    }

    // The class test is exact, so a subclass of KeyedAttributeRef never matches. Refs with no
    // attribute id are skipped. refId must not be null.
    public KeyedAttributeRef keyedAttrRefFromId(String refId) {
        for (Hierarchy hier: getHierarchy()) {
            for (Level level: hier.getLevel()) {
                for (Annotated kar: level.getKeyedAttributeRefOrAttributeRef()) {
                    if (kar.getClass().equals(KeyedAttributeRef.class)) {
                        if (Tools.hasStringValue((((KeyedAttributeRef)kar).getAttributeId()))) {
                            if (refId.equals(((KeyedAttributeRef)kar).getAttributeId()))
                                return (KeyedAttributeRef) kar;
                        }
                    }
                }
            }
        }
        return null;
    }

    // Uses the same search as securityAttribute, but returns the keyed attribute of the level that
    // holds the matching attribute. It can return null if that level's primary attribute does not
    // resolve.
    public KeyedAttribute securityLevelKA(Schema asProject) {
        for (Hierarchy hierarchy: getHierarchy()) {
            for (Level level : hierarchy.getLevel()) {
                if (level.getAttributeRefsOnly() != null) {
                    for (AttributeRef attributeRef: level.getAttributeRefsOnly()) {
                        Attribute attribute = asProject.AttributeFromGuid(attributeRef.getAttributeId());
                        if (attribute != null && attribute.getProperties() != null
                            && attribute.getProperties().getDynamicConstraintProperty() != null)  {
                            return asProject.getAnyKeyedAttributeFromUUID(level.getPrimaryAttribute());
                        }
                    }
                }
            }
        }
        return null;
    }

    // Adds one flag per level whose primary attribute equals the argument, in hierarchy and level
    // order. Returns an empty list when none match. Every level must have a primary attribute, or
    // this throws.
    public  ArrayList<Boolean> sharedVisibility (String primaryAttribute) {
        ArrayList<Boolean> returnList = new ArrayList<Boolean>();

        for (Hierarchy hier : getHierarchy() ) {

            for (Level level: hier.getLevel()) {

                if (level.getPrimaryAttribute().equals(primaryAttribute)) {
                    // A level with no properties counts as hidden. A level with properties but no
                    // visible value is passed to Tools.isTrueDefaultTrue.
                    if (level.getProperties() != null &&
                                    Tools.isTrueDefaultTrue(level.getProperties().getIsVisible()))
                        returnList.add(true);
                    else
                        returnList.add(false);
                }
            }
        }

        return returnList;
    }

    //Lists all levels in all hierarchies on this dimension whose primary attribute is the given uuid
    public  List<Level> levelsFromAttrId(String id) {

        // Every level must have a non-null primary attribute here, unlike levelInHier, which skips
        // blank ones.
        List<Level> levels = new ArrayList<Level>();

        for (Hierarchy hier:  getHierarchy() ) {

            for (Level level: hier.getLevel()) {

                if (level.getPrimaryAttribute().equals(id) ) {
                    levels.add(level);
                }
            }
        }

        return levels;
    }

    //Lists ALL secondary attribute IDs on this dimension
    public List<String> listSecondaryIDs() {

        // Duplicates are kept, and a secondary ref without an attribute id adds null.
        List<String> attrList = new ArrayList<String>() ;

        for (Hierarchy hier: getHierarchy()) {
            for (Level level: hier.getLevel()) {
                for (KeyedAttributeRef secondary: level.getKeyedAttributeRefsOnly() )  {
                    attrList.add(secondary.getAttributeId()); //Just add the ID
                }
            }
        }
        return attrList;
    }

    //Returns -1 if not found
    //Otherwise, returns the level ordinal in the hierarchy
    public Integer levelInHier(String hierUUID, String levelUUID) {



            for (Hierarchy hier: getHierarchy()) {

                // The hierarchy id match is case-sensitive. If the level is not found, the search
                // continues to any later hierarchy with the same id.
                if (hier.getId().equals(hierUUID)){

                    // The result is the zero-based position in the hierarchy's level list. For
                    // levels [a, b, c], looking up b gives 1.
                    for (Integer i=0; i<hier.getLevel().size();i++) {

                        Level level = hier.getLevel().get(i);

                        if (Tools.hasStringValue(level.getPrimaryAttribute())) {
                            if (level.getPrimaryAttribute().equals(levelUUID))
                                return i ; // Level found
                        }
                    }
                }
            }

            return -1; //LevelUUID not found
    }

    //returns hier name from an UUID
    public String hierNameFromUUID (String hierID) {

        for (Hierarchy hier: getHierarchy()) {
            // This id match ignores case, unlike levelInHier. Every hierarchy must have an id.
            if (hier.getId().equalsIgnoreCase(hierID))
                return hier.getName();
        }
        // An empty string, not null, means that no hierarchy has this id.
        return "";
    }

}
