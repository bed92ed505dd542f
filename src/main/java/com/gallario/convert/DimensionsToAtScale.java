/*
 * Converts every dimension of an SML project into the AtScale Schema model, changing the passed
 * Schema and its cubes in place. For each dimension, createDimensionsFromML first makes sure every
 * backing dataset exists and has physical columns for the name, key and sort columns of the
 * promoted attributes. It then builds the hierarchies, levels, secondary attributes, optional
 * security attribute and calculation groups. The level and attribute helpers add attribute keys,
 * keyed attributes and logical refs to the project and datasets, or to the cube and its dataset
 * refs when the dimension is degenerate. Every id is a hash of a dotted name path, so ids built in
 * different methods for the same path match.
 */
package com.gallario.convert;

import com.gallario.ml_model.MLAttribute;
import com.gallario.ml_model.MLCalculatedMember;
import com.gallario.ml_model.MLCalculationGroup;
import com.gallario.ml_model.MLColumn;
import com.gallario.ml_model.MLDimension;
import com.gallario.ml_model.MLHierarchy;
import com.gallario.ml_model.MLLevel;
import com.gallario.ml_model.MLModelerMetadata;
import com.gallario.ml_model.MLPhysical;
import com.gallario.ml_model.MLProject;
import com.gallario.project_2_0.Attribute;
import com.gallario.project_2_0.AttributeProperties;
import com.gallario.project_2_0.AttributeRef;
import com.gallario.project_2_0.AttributeRefProperties;
import com.gallario.project_2_0.AttributeType;
import com.gallario.project_2_0.CalculatedMember;
import com.gallario.project_2_0.CalculatedMemberRefs;
import com.gallario.project_2_0.CalculatedMemberUsage;
import com.gallario.project_2_0.CalculationGroup;
import com.gallario.project_2_0.CalculationGroupProperties;
import com.gallario.project_2_0.Cubes;
import com.gallario.project_2_0.DataSet;
import com.gallario.project_2_0.DataSetLogical;
import com.gallario.project_2_0.DataSetRef;
import com.gallario.project_2_0.DefaultMember;
import com.gallario.project_2_0.Dimension;
import com.gallario.project_2_0.DimensionProperties;
import com.gallario.project_2_0.DimensionType;
import com.gallario.project_2_0.DynamicConstraint;
import com.gallario.project_2_0.EmptyElement;
import com.gallario.project_2_0.EquivalentAttributeRef;
import com.gallario.project_2_0.GroupConstraint;
import com.gallario.project_2_0.Hierarchy;
import com.gallario.project_2_0.HierarchyProperties;
import com.gallario.project_2_0.KeyRef;
import com.gallario.project_2_0.KeyedAttributeRef;
import com.gallario.project_2_0.KeyedAttributeRefProperties;
import com.gallario.project_2_0.Level;
import com.gallario.project_2_0.LevelProperties;
import com.gallario.project_2_0.LevelType;
import com.gallario.project_2_0.LookupProperties;
import com.gallario.project_2_0.MandatoryId;
import com.gallario.project_2_0.ModelerMetadata;
import com.gallario.project_2_0.Multiplicity;
import com.gallario.project_2_0.Schema;
import com.gallario.project_2_0.Scope;
import com.gallario.project_2_0.ScopeProperties;
import com.gallario.project_2_0.UserConstraint;
import com.gallario.utils.Tools;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Holds only static members; the logger is its single field, so no state carries over between
 * calls except what is written into the Schema and MLProject arguments.
 */
public class DimensionsToAtScale {

    private final static Logger logger = LogManager.getLogger(DimensionsToAtScale.class);

    /**
     * Entry point: loops over the SML dimensions, adding each finished dimension to the cube
     * (degenerate) or to the project (regular), and logs totals at the end. The sortedDescending
     * set is filled by the Factory.createKeyedAttribute calls it is passed down to, so it can be
     * reported once after all dimensions. Throws when a degenerate dimension names a model with no
     * matching cube.
     */
    public static void createDimensionsFromML(Schema asProject, MLProject mlProject) throws Exception {
        Tools.printHeader("");
        Set<String> sortedDescending = new HashSet<>();
        Integer regularAdded = 0;
        Integer degenAdded = 0;
        Boolean foundTime = false;

        // A project with no dimensions does nothing here, and none of the summary messages below
        // are logged.
        if (mlProject.getDimensions() != null) {
            for (MLDimension mlDim : mlProject.getDimensions()) {
                Cubes.Cube cube = null;
                // if dimension IS degenerate we need the name of the cube that it is attached to
                if (Tools.isTrueDefaultFalse(mlDim.getIs_degenerate())) {
                    // The model name of a degenerate dimension must match a cube name; the cube is
                    // needed later for its attributes, dataset refs and the dimension itself, so a
                    // missing cube stops the whole conversion.
                    cube = asProject.cubeFromName(mlDim.getModel());
                    if (cube == null) {
                        throw new Exception("Can't find cube for degenerate dimension '" + mlDim.getUnique_name() +"'");
                    }
                }

                // foundTime is only used for the closing log message; dimension and level types
                // are set separately below.
                if ((mlDim.getType() != null) && mlDim.getType().toLowerCase(Locale.ROOT).equals("time")) {
                    foundTime = true;
                }

                // find the table(s) for the dimension and add them to the project as needed
                ArrayList<String> tables = getTableListForDim(mlDim);

                for (String ds : tables) {
                    // An existing dataset is taken out of the project list and added back after
                    // its columns are filled in, so the project ends with exactly one entry for it
                    // whether it was new or already present.
                    DataSet projectDataset = asProject.datasetFromName(ds);
                    if (projectDataset == null) { // we don't have this dataset in the project already
                        // A new dataset is built from the dataset name and the project's
                        // connections and is only added to the project at the end of this loop
                        // body.
                        projectDataset = MLToAtScale.createDataset(ds, mlProject.getConnections());
                    } else { // we found the dataset but we still have to update it later in the function
                        asProject.getDataSets().getDataSet().remove(projectDataset);
                    }

                    // we now have the dataset so can add(or get if already exists) a dataset ref to the cube if needed
                    DataSetRef cubeDatasetRef = null;
                    // Only degenerate dimensions need a cube-level dataset ref; for regular
                    // dimensions cubeDatasetRef stays null and the re-add step below is skipped.
                    if (Tools.isTrueDefaultFalse(mlDim.getIs_degenerate())) {
                        cubeDatasetRef = cube.getDatasetRefFromId(projectDataset.getId());
                        if (cubeDatasetRef == null) { // still haven't found the dataset for the cube
                            // The new ref takes its dataset properties from the SML model that has
                            // the cube's name.
                            cubeDatasetRef = MLToAtScale.createCubeDatasetRefForDegenerate(projectDataset, mlProject.modelFromName(cube.getName()).getDataset_properties());
                        } else {
                            //remove it for now and we'll add back shortly
                            cube.getDataSets().getCubeDataSet().remove(cubeDatasetRef);
                        }
                    }

                    // all columns are potentially needed in the AtScale Dataset to back the attributes and levels (and for calcmem and calculation groups)
                    // so loop though attrs and make cols for each colunn in the dataset
                    for (MLAttribute attr : mlDim.getAttributes()) {
                        if (!attr.getUnique_name().equals("") && attr.getDataset().equals(ds)) { // if the unqualified name is a non-blank str, the attr must be a "promoted attribute" and not a "pool" attribute
                            // name column first and then if not an existing col add it
                            if (!projectDataset.colExists(attr.getName_column())) {
                                // Column details (name, data type, SQL) are looked up by column
                                // name inside the attribute's own dataset.
                                MLColumn nameCol = mlProject.getMLColFromName(attr.getName_column(), attr.getDataset());
                                projectDataset.getPhysical().getColumnOrMapColumn().add(MLToAtScale.createPhysicalColumn(nameCol.getName(), nameCol.getData_type(), nameCol.getSql()));
                            }

                            // key col(s)
                            for (String keyColumn : attr.getKey_columns()) {
                                if (!projectDataset.colExists(keyColumn)) {
                                    MLColumn keyCol = mlProject.getMLColFromName(keyColumn, attr.getDataset());
                                    projectDataset.getPhysical().getColumnOrMapColumn().add(MLToAtScale.createPhysicalColumn(keyCol.getName(), keyCol.getData_type(), keyCol.getSql()));
                                }
                            }
                            //sort col
                            if ((attr.getSort_column() != null) && Tools.hasStringValue(attr.getSort_column())) {
                                if (!projectDataset.colExists(attr.getSort_column())) {
                                    MLColumn sortCol = mlProject.getMLColFromName(attr.getSort_column(), attr.getDataset());
                                    projectDataset.getPhysical().getColumnOrMapColumn().add(MLToAtScale.createPhysicalColumn(sortCol.getName(), sortCol.getData_type(), sortCol.getSql()));
                                }
                            }
                        }
                    }

                    //all columns have been added now add dataset back to project before going to the next
                    asProject.getDataSets().getDataSet().add(projectDataset);
                    // The cube's dataset container may not exist yet when the ref was newly
                    // created, so it is created before the ref is re-added.
                    if (cubeDatasetRef != null) {
                        if (cube.getDataSets() == null) {
                            cube.setDataSets(new Cubes.Cube.DataSets());
                        }
                        cube.getDataSets().getCubeDataSet().add(cubeDatasetRef);
                    }
                }

                //dimension info
                Dimension dimension = new Dimension();
                String dimName = mlDim.getUnique_name();
                // Degenerate dimensions prefix the id path with the cube name, so the same
                // dimension name in two cubes gets different ids; for example "Product" gives
                // "Product.dim" for a regular dimension and "Sales.Product.dim" in cube "Sales".
                String dimId = ((Tools.isTrueDefaultFalse(mlDim.getIs_degenerate()))?(cube.getName() + "."):"") + dimName + ".dim";
                dimension.setId(Tools.hash(dimId));
                dimension.setName(dimName);

                DimensionProperties dimProps = new DimensionProperties();
                // The caption falls back to the unique name when no label is set.
                dimProps.setCaptionProperty(Tools.coalesce(mlDim.getLabel(), mlDim.getUnique_name()));

                // Dimensions with a security definition are made invisible; all others are
                // visible.
                if (mlDim.getSecurity() != null) {
                    dimProps.setVisibleProperty(false);
                }
                else {
                    dimProps.setVisibleProperty(true);
                }

                if (Tools.hasStringValue(mlDim.getDescription())) {
                    dimProps.setDescriptionProperty(mlDim.getDescription());
                }

                if (Tools.hasStringValue(mlDim.getType())) {
                    // The type is matched case-insensitively, so "Time" and "TIME" both give
                    // DimensionType.TIME; any value other than "time" or "standard" leaves the
                    // dimension type unset.
                    switch (mlDim.getType().toLowerCase(Locale.ROOT)) {
                        case "time":
                            dimProps.setDimensionType(DimensionType.TIME);
                            break;
                        case "standard":
                            dimProps.setDimensionType(DimensionType.OTHER);
                            break;
                        default:
                            // do nothing for now
                    }
                }

                dimension.setProperties(dimProps);

                //add hierarchy
                Hierarchy hierarchy = null;
                // Each SML hierarchy produces a new Hierarchy object; after the loop, hierarchy
                // holds the last one created, which the security block below uses.
                ArrayList<String> createdAttributes = new ArrayList<>();
                for (MLHierarchy mlHier : mlDim.getHierarchies()){
                    hierarchy = createHierarchyFromML(mlHier, dimName, (cube != null) ? cube.getName(): null, mlDim.getIs_degenerate());
                    //levels
                    for (MLLevel mlLevel : mlHier.getLevels()) {

                        // find the attribute that matches level's unique name
                        for (MLAttribute mlAttr : mlDim.getAttributes()) {
                            // A level is matched to an attribute by equal unique name; a level
                            // with no matching attribute adds nothing to the hierarchy.
                            if (mlAttr.getUnique_name().equals(mlLevel.getUnique_name())) {
                                Level level = new Level();

                                // cant take for granted that its there so check here
                                Level foundLevel = asProject.levelFromAttrName(dimension, mlAttr.getUnique_name());
                                // Only the first level built for an attribute creates keys, keyed
                                // attributes and logical refs; a later level for the same
                                // attribute shares its primary attribute id and only gets fresh
                                // properties, so no duplicate keys or refs are added.
                                if (foundLevel == null) { //we are seeing the level for the first time
                                    // attributes with shared degenerate columns need a shared level
                                    if (((mlAttr.getShared_degenerate_columns() != null) && (mlAttr.getShared_degenerate_columns().size() > 0))) {
                                        // Attributes that list shared degenerate columns go
                                        // through the shared-level path, which reads keys and sort
                                        // columns from those columns rather than from the
                                        // attribute itself.
                                        level = createSharedLevelFromML(asProject, mlAttr, mlLevel, hierarchy.getName(), dimName, cube, mlDim.getIs_degenerate(), sortedDescending);
                                    } else {
                                        if (Tools.isTrueDefaultFalse(mlDim.getIs_degenerate())) {
                                            // Degenerate levels get the cube so their keys and
                                            // refs go onto the cube; the security flag is always
                                            // false on this path.
                                            level = createLevelFromML(asProject, mlAttr, mlLevel, asProject.datasetFromName(mlAttr.getDataset()), cube, hierarchy.getName(), dimName, Tools.isTrueDefaultFalse(mlDim.getIs_degenerate()), false, mlDim.getType(), sortedDescending);
                                        } else {
                                            // Regular levels pass no cube, and the security flag
                                            // is true when the dimension has a security
                                            // definition, which makes the level bind its first key
                                            // column instead of its name column.
                                            level = createLevelFromML(asProject, mlAttr, mlLevel, asProject.datasetFromName(mlAttr.getDataset()), null, hierarchy.getName(), dimName, Tools.isTrueDefaultFalse(mlDim.getIs_degenerate()), mlDim.getSecurity() != null, mlDim.getType(), sortedDescending);
                                        }
                                    }
                                } else { // level already exists so reuse its primary attribute and just set properties
                                    level.setPrimaryAttribute(foundLevel.getPrimaryAttribute());

                                    LevelProperties levelProps = new LevelProperties();
                                    levelProps.setUniqueInParent(false);
                                    levelProps.setVisibleProperty(!Tools.isTrueDefaultFalse(mlLevel.getIs_hidden()));

                                    // if time_unit from attribute then use that value mapped to a level type
                                    if (Tools.hasStringValue(mlAttr.getTime_unit())) {
                                        // As in createLevelFromML, a time unit on the attribute
                                        // wins; otherwise a time dimension marks the level
                                        // TIME_UNDEFINED, and a regular dimension leaves the level
                                        // type unset.
                                        levelProps.setLevelType(levelTypeFromString(mlAttr.getTime_unit()));
                                    } else if (Tools.hasStringValue(mlDim.getType()) && (mlDim.getType().toLowerCase(Locale.ROOT).equals("time"))) {
                                        levelProps.setLevelType(LevelType.TIME_UNDEFINED);
                                    }

                                    level.setProperties(levelProps);

                                }

                                //add secondary
                                for (MLAttribute mlSecondaryAttr : mlDim.getAttributes()) {
                                    //early out for security secondary attrs
                                    if ((Tools.hasStringValue(mlSecondaryAttr.getRole())) && mlSecondaryAttr.getRole().equals("security")) {
                                        continue;
                                    }
                                    // A secondary belongs to this level only when its associated
                                    // level equals the level's unique name, and the hierarchy
                                    // check stops it from being attached to a same-named level in
                                    // another hierarchy.
                                    if ((mlSecondaryAttr.getAssociated_level() != null) && (mlSecondaryAttr.getAssociated_level().equals(mlLevel.getUnique_name()))) {
                                        if (hierarchyForSecondary(mlDim, mlSecondaryAttr).equals(hierarchy.getName())) {
                                            // The secondary's keys and logical refs go on the
                                            // secondary's own dataset, looked up by name in the
                                            // project, and its equivalent-attribute ref, when
                                            // used, points at this level's primary attribute id.
                                            level.getKeyedAttributeRefOrAttributeRef().add(createSecondaryAttributeFromML(asProject, mlSecondaryAttr, asProject.datasetFromName(mlSecondaryAttr.getDataset()), hierarchy.getName(), mlDim, level.getPrimaryAttribute(), (cube != null) ? cube.getName() : null, Tools.isTrueDefaultFalse(mlDim.getIs_degenerate()), sortedDescending));
                                            createdAttributes.add(mlAttr.getUnique_name());
                                        }
                                    }
                                }
                                // The level is appended whether new or reused, so hierarchy levels
                                // keep the SML level order.
                                hierarchy.getLevel().add(level);
                            }
                        }
                    }

                    dimension.getHierarchy().add(hierarchy);
                }

                //create attribute if security dim and make sure it's added to the appropriate datasetrefs
                if (mlDim.getSecurity() != null) {

                    // find "entity" column (already added through normal process)
                    // create the attribute and add to attributes
                    // create the attribute ref and add to level

                    Attribute securityAttr = new Attribute();

                    MLAttribute securityLevel = null;
                    MLAttribute securitySecondary = null;

                    try {
                        // Reads the first secondary attribute of the first level of the first
                        // hierarchy and the dimension's first attribute; any exception while
                        // walking these lists leaves the values null, which the check below
                        // reports as a warning.
                        securitySecondary = mlDim.getHierarchies().get(0).getLevels().get(0).getSecondary_attributes().get(0);
                        securityLevel = mlDim.getAttributes().get(0);
                    } catch (Exception e) {
                    }

                    if ((securityLevel == null) || (securitySecondary == null)) {
                        //log a message about not finding security level
                        logger.warn("Can't find attribute used for security in SML so security will not be added to dimension: " + mlDim.getUnique_name());
                    } else {
                        // For dimension "Region" the attribute is named "Region_fks" and its id is
                        // the hash of "Region.Region_fks.security".
                        securityAttr.setName(mlDim.getUnique_name() + "_fks");
                        securityAttr.setId(Tools.hash(mlDim.getUnique_name() + "." + securityAttr.getName() + ".security"));

                        // set dim properties
                        AttributeProperties props = new AttributeProperties();
                        props.setCaptionProperty(securityAttr.getName());
                        props.setVisibleProperty(false);
                        // The attribute is hidden and typed as an enum, so it only carries the
                        // security filter values.
                        props.setTypePropertyUsingString("enum");

                        LookupProperties lookup = null;

                        // set dyn constraint (with lookup as needed)
                        DynamicConstraint dynamicConstraint = new DynamicConstraint();
                        // With the filter key option the lookup points at a key ref id built like
                        // createLevelFromML builds key refs: for dimension "Region" it hashes
                        // "Region.Region.Region_user_id.attrKeyRef", the key of attribute
                        // "Region_user_id" in hierarchy "Region".
                        if (Tools.isTrueDefaultFalse(mlDim.getSecurity().getUse_filter_key())) {
                            lookup = new LookupProperties();
                            KeyRef kr = new KeyRef();
                            kr.setId(Tools.hash(dimName + "." + dimName + "." + dimName + "_user_id.attrKeyRef"));
                            lookup.setKeyRef(kr);
                        }

                        ScopeProperties scopeProps = new ScopeProperties();
                        Scope scope = new Scope();
                        // The three scope checks are independent; the values "all", "fact" and
                        // "related" each fill one scope branch, and any other value leaves the
                        // Scope empty. Secure totals are copied only when set.
                        if (mlDim.getSecurity().getScope().equals("all")) {
                            scope.setAll(new Scope.All());
                            if (mlDim.getSecurity().getSecure_totals() != null) {
                                scope.getAll().setSecureTotals(mlDim.getSecurity().getSecure_totals());
                            }
                        }
                        if (mlDim.getSecurity().getScope().equals("fact")) {
                            scope.setFact(new Scope.Fact());
                            if (mlDim.getSecurity().getSecure_totals() != null) {
                                scope.getFact().setSecureTotals(mlDim.getSecurity().getSecure_totals());
                            }
                        }
                        if (mlDim.getSecurity().getScope().equals("related")) {
                            scope.setRelated(new Scope.Related());
                            if (mlDim.getSecurity().getSecure_totals() != null) {
                                scope.getRelated().setSecureTotals(mlDim.getSecurity().getSecure_totals());
                            }
                        }
                        scopeProps.setScope(scope);

                        // An id type of "user" attaches a user constraint and "group" a group
                        // constraint, each sharing the same lookup; any other value leaves the
                        // dynamic constraint with no user or group constraint.
                        if (mlDim.getSecurity().getId_type().equals("user")) {
                            UserConstraint userConstraint = new UserConstraint();
                            userConstraint.setEnabled(true);
                            if (lookup != null) {
                                userConstraint.setLookup(lookup);
                            }
                            dynamicConstraint.setUserConstraint(userConstraint);
                        }
                        if (mlDim.getSecurity().getId_type().equals("group")) {
                            GroupConstraint groupConstraint = new GroupConstraint();
                            groupConstraint.setEnabled(true);
                            if (lookup != null) {
                                groupConstraint.setLookup(lookup);
                            }
                            dynamicConstraint.setGroupConstraint(groupConstraint);
                        }
                        dynamicConstraint.setProperties(scopeProps);
                        props.setDynamicConstraintProperty(dynamicConstraint);

                        //add props to attribute
                        securityAttr.setProperties(props);

                        //add attr to proj
                        asProject.getAttributes().getAttributeKeyOrKeyedAttributeOrAttribute().add(securityAttr);

                        // add attr ref to level
                        // final level is the one with security attr
                        Level level = hierarchy.getLevel().get(hierarchy.getLevel().size() - 1);
                        // The ref is marked multi-valued, since one member can map to several user
                        // or group ids.
                        level.getKeyedAttributeRefOrAttributeRef().add(createAttributeForSecurityLevel(securityAttr.getId()));


                        // creates extra logical entry to dset

                        if (tables.size() > 1) {
                            logger.warn("Found more than one table in security dimension: " + mlDim.getUnique_name());
                        } else {
                            DataSet ds = asProject.getDatasetFromName(tables.get(0));
                            //attr ref to dset
                            ds.getLogical().getKeyRefOrAttributeRef().add(Factory.createAttributeRef(securityAttr.getId(), mlDim.getSecurity().getIds_column(), "true"));
                        }
                    }
                }
                //Calculation Group Issue and logic
                if ((mlDim.getCalculation_groups() != null) && (mlDim.getCalculation_groups().size() > 0)) {
                    for (MLCalculationGroup mlCalculationGroup : mlDim.getCalculation_groups()) {
                        CalculationGroup calculationGroup = new CalculationGroup();
                        // The id hashes "<dimension>.<group>.calculationgroup", so a group name
                        // reused in another dimension still gets its own id.
                        calculationGroup.setId(Tools.hash(mlDim.getUnique_name() + "." + mlCalculationGroup.getUnique_name() + ".calculationgroup"));
                        calculationGroup.setName(mlCalculationGroup.getUnique_name());
                        if (mlCalculationGroup.getPrecedence() != null) {
                            //convert float from SML to str for AtScale
                            DecimalFormat df = new DecimalFormat("0.#######");
                            String precedence = df.format(mlCalculationGroup.getPrecedence());
                            calculationGroup.setPrecedence(precedence);
                        }

                        CalculationGroupProperties props = new CalculationGroupProperties();
                        if (Tools.hasStringValue(mlCalculationGroup.getLabel())) {
                            props.setCaptionProperty(mlCalculationGroup.getLabel());
                        }
                        if (Tools.hasStringValue(mlCalculationGroup.getDescription())) {
                            props.setDescriptionProperty(mlCalculationGroup.getDescription());
                        }
                        if (Tools.hasStringValue(mlCalculationGroup.getFolder())) {
                            props.setFolderProperty(mlCalculationGroup.getFolder());
                        }

                        // Group visibility is derived from the SML hidden flag through
                        // Tools.isFalseDefaultTrueNew.
                        props.setVisibleProperty(Tools.isFalseDefaultTrueNew(mlCalculationGroup.getIsHidden()));

                        calculationGroup.setProperties(props);

                        // Calculated Members
                        Boolean toMessage = false;
                        if (Tools.hasListValueAny(mlCalculationGroup.getCalculated_members())) {
                            CalculatedMemberRefs calculatedMemberRefs = new CalculatedMemberRefs();
                            for (Integer i = 0; i < mlCalculationGroup.getCalculated_members().size(); i++) {
                                MLCalculatedMember mlCalculatedMember = mlCalculationGroup.getCalculated_members().get(i);
                                //add to ref

                                CalculatedMemberUsage calculatedMemberUsage = new CalculatedMemberUsage();
                                // The same hashed id is used for the group's member reference and
                                // for the project-level calculated member, which is how the two
                                // are linked; for example dimension "Time", group "Compare",
                                // member "Prior" hash "Time.Compare.Prior.calculatedmember".
                                String calcId = Tools.hash(mlDim.getUnique_name() + "." + mlCalculationGroup.getUnique_name() + "." + mlCalculatedMember.getUnique_name() + ".calculatedmember");
                                calculatedMemberUsage.setId(calcId);
                                // The first listed member (index 0) becomes the group's default;
                                // the others leave the default flag unset.
                                if (i == 0) {
                                    calculatedMemberUsage.setDefault(true);
                                }
                                calculatedMemberRefs.getCalculatedMemberRef().add(calculatedMemberUsage);

                                //add calc mem to project
                                CalculatedMember calc = new CalculatedMember();
                                calc.setId(calcId);
                                calc.setName(mlCalculatedMember.getUnique_name());

                                //properties for calculated members
                                AttributeProperties attrProps = new AttributeProperties();

                                // set label to SML's folder
                                if (Tools.hasStringValue(mlCalculatedMember.getLabel())) {
                                    attrProps.setFolderProperty(mlCalculatedMember.getLabel());
                                }

                                // Calculated members are hidden as attributes; their visibility
                                // inside the group is controlled separately by the hidden flag
                                // further down.
                                attrProps.setVisibleProperty(false);

                                // set folder if provided
                                if (Tools.hasStringValue(mlCalculatedMember.getFolder())) {
                                    attrProps.setFolderProperty(mlCalculatedMember.getFolder());
                                }

                                // two formats - either standard and use_input_metric_format or a specific format str
                                if (Tools.isTrueDefaultFalse(mlCalculatedMember.getUse_input_metric_format())) {
                                    attrProps.setFormatProperty("standard", mlCalculatedMember.getUse_input_metric_format());
                                } else if (Tools.hasStringValue(mlCalculatedMember.getFormat())) {
                                    attrProps.setFormatProperty(mlCalculatedMember.getFormat(), false);
                                }

                                AttributeType type = new AttributeType();
                                type.setCalculatedDimensionMember(new AttributeType.CalculatedDimensionMember());
                                attrProps.setTypeProperty(type);

                                if (Tools.hasStringValue(mlCalculatedMember.getDescription())) {
                                    attrProps.setDescriptionProperty(mlCalculatedMember.getDescription());
                                }
                                calc.setProperties(attrProps);

                                // expression comes only from SML
                                if (Tools.hasStringValue(mlCalculatedMember.getExpression())) {
                                    calc.setExpression(mlCalculatedMember.getExpression());
                                }

                                // str to uppercase for default aggregation
                                if (Tools.hasStringValue(mlCalculatedMember.getDefault_aggregation())) {
                                    // The aggregation name is upper-cased, so "sum" is stored as
                                    // "SUM".
                                    calc.setDefaultAggregation(mlCalculatedMember.getDefault_aggregation().toUpperCase());
                                }

                                // set metadata if template or attr or hier provided
                                // no expression so must be from template or has secondary
                                if (!Tools.hasStringValue(mlCalculatedMember.getExpression()) &&
                                        (Tools.hasStringValue(mlCalculatedMember.getTemplate()) || Tools.hasStringValue(mlCalculatedMember.getHierarchy()) ||  Tools.hasStringValue(mlCalculatedMember.getAttribute()))) {
                                    toMessage = true;

                                    ModelerMetadata modelerMetadata = new ModelerMetadata();
                                    if (Tools.hasStringValue(mlCalculatedMember.getTemplate())) {
                                        modelerMetadata.setTemplateId(mlCalculatedMember.getTemplate());
                                    }
                                    // hierarchy id taken from the matching hierarchy of this dimension
                                    if (Tools.hasStringValue(mlCalculatedMember.getHierarchy())) {
                                        // The hierarchy is looked up among the hierarchies already
                                        // added to this dimension, so it must be one of the
                                        // dimension's own hierarchies.
                                        for (Hierarchy hier : dimension.getHierarchy()) {
                                            if (hier.getName().equals(mlCalculatedMember.getHierarchy())) {
                                                modelerMetadata.setAttributeId(hier.getId());
                                            }
                                        }
                                    }
                                    // attr id taken from the keyed attribute of that name
                                    if (Tools.hasStringValue(mlCalculatedMember.getAttribute())) {
                                        // The attribute is looked up by name among the project's
                                        // keyed attributes; when both a hierarchy and an attribute
                                        // are given, this second assignment decides the stored
                                        // attribute id.
                                        modelerMetadata.setAttributeId(asProject.getKeyedAttributeFromName(mlCalculatedMember.getAttribute()).getId());
                                    }

                                    calc.setModelerMetadata(modelerMetadata);
                                }

                                // Only a true hidden flag writes the visibility setting; otherwise
                                // it is left unset.
                                if (Tools.isTrueDefaultFalse(mlCalculatedMember.getIs_hidden())) {
                                    calc.setVisibleInCalculationGroup(false);
                                }

                                // Calculated members are stored at project level, while the group
                                // keeps only references to their ids.
                                asProject.getCalculatedMembers().getCalculatedMember().add(calc);
                            }
                            if (toMessage) {
                                logger.info("Calculation group '" + calculationGroup.getName() + "' in dimension '" + dimension.getName() + "' contains one or more members that use a template. The format for templates was changed in SML so these members may require updating in Design Center");
                            }

                            //finished with members, save references now to calc group
                            calculationGroup.setCalculatedMembers(calculatedMemberRefs);

                            // finished with calc grp so add to dim
                            dimension.getCalculationGroup().add(calculationGroup);
                        }
                    }
                }

                if (mlDim.getSecurity() != null) {
                    // When the dimension has security, its modeler metadata comes from the
                    // security section instead of the dimension itself.
                    dimension.setModelerMetadata(createModelerMetadata(mlDim.getSecurity().getModeler_metadata()));
                }
                else {
                    dimension.setModelerMetadata(createModelerMetadata(mlDim.getModeler_metadata()));
                }

                // add it to the AtScale
                if (Tools.isTrueDefaultFalse(mlDim.getIs_degenerate())) {
                    cube.getDimensions().getDimensionRefOrDimension().add(dimension);
                    degenAdded++;
                } else {
                    asProject.getDimensions().getDimensions().add(dimension);
                    regularAdded++;
                }

            } // end of outer for loop (for each dim of the ML/SML project)
            // The set only holds attributes added by the Factory.createKeyedAttribute calls, so it
            // stays empty when no converted attribute sorts descending.
            if (sortedDescending.size() > 0) {
                logger.warn("[510] The following attributes are set to sort descending which is not an option in Design Center. The setting will be retained in SML but may not be supported in Design Center: " + Tools.printSet(sortedDescending, ""));
            }
            logger.info("Added " + regularAdded + " regular dimensions and " + degenAdded + " degenerate dimensions");
            if (foundTime) {
                logger.info("Time dimension added to project");
            } else {
                logger.info("[201] No time dimension definition found so none will be created");
            }
        } //end of if not null
    }

    /**
     * Copies each non-null field of SML modeler metadata into a new ModelerMetadata; a null input
     * returns null, so the target then carries no metadata.
     */
    private static ModelerMetadata createModelerMetadata(MLModelerMetadata modelerMetadata) {
        if (modelerMetadata == null) {
            return null;
        }

        //structure is identical in SML and AtScale
        ModelerMetadata metadata = new ModelerMetadata();

        if (modelerMetadata.getGlobal_id() != null) {
            metadata.setGlobalId(modelerMetadata.getGlobal_id());
        }
        if (modelerMetadata.getVersion() != null) {
            metadata.setVersion(modelerMetadata.getVersion());
        }
        if (modelerMetadata.getModified() != null) {
            metadata.setModified(modelerMetadata.getModified());
        }
        if (modelerMetadata.getAttribute_id() != null) {
            metadata.setAttributeId(modelerMetadata.getAttribute_id());
        }
        if (modelerMetadata.getTamplate_id() != null) {
            metadata.setTemplateId(modelerMetadata.getTamplate_id());
        }

        return metadata;
    }

    /**
     * Returns the hierarchy a secondary attribute belongs to: the associated_hierarchy field when
     * it has text, otherwise the first hierarchy containing a level whose unique name equals the
     * associated level. When neither is found it logs a warning and returns an empty string; the
     * caller compares the result with the current hierarchy name.
     */
    private static Object hierarchyForSecondary(MLDimension mlDim, MLAttribute mlSecondaryAttr) {
        //check if hierarchy is listed already due to newer SML format
        if (Tools.hasStringValue(mlSecondaryAttr.getAssociated_hierarchy())) {
            return mlSecondaryAttr.getAssociated_hierarchy();
        } else {
            //since old format in SML we have to find the level
            for (MLHierarchy mlHierarchy : mlDim.getHierarchies()) {
                for (MLLevel mlLevel : mlHierarchy.getLevels()) {
                    if (mlLevel.getUnique_name().equals(mlSecondaryAttr.getAssociated_level())) {
                        return mlHierarchy.getUnique_name();
                    }
                }
            }
            logger.warn("Associated level '" + mlSecondaryAttr.getAssociated_level() + "' for secondary attribute '" + mlSecondaryAttr.getUnique_name() + "' is not found");
        }
        return "";
    }

    /**
     * Collects the dataset names a dimension reads from, taken from each attribute's own dataset
     * and from the datasets of its shared degenerate columns, passed through Tools.refOnly. The
     * set removes duplicates, so a table used by five attributes appears once; the list order
     * follows the HashSet and is not fixed.
     */
    private static ArrayList<String> getTableListForDim(MLDimension mlDim) {
        Set<String> tables = new HashSet<String>();
        for (MLAttribute mlAttr : mlDim.listAnyAttributes()) {
            if (mlAttr.getDataset() != null) {
                tables.add(Tools.refOnly(mlAttr.getDataset()));
            }

            if (mlAttr.getShared_degenerate_columns() != null) {
                for (MLPhysical sharedKey : mlAttr.getShared_degenerate_columns()) {
                    tables.add(Tools.refOnly(sharedKey.getDataset()));
                }
            }
        }

        ArrayList<String> list = new ArrayList<String>();
        list.addAll(tables);
        return list;
    }

    /**
     * Builds a level for one attribute and registers its attribute key, optional sort key and
     * keyed attribute, together with the logical refs binding them to columns. Degenerate levels
     * write to the cube and its dataset ref; regular levels write to the project and the given
     * dataset. The returned level's primary attribute is the attribute ref id, which secondaries
     * and reused levels then share.
     */
    private static Level createLevelFromML(Schema asProject, MLAttribute mlAttribute, MLLevel mlLevel, DataSet ds, Cubes.Cube cube, String hierName, String dimName, Boolean isDegen, Boolean isSecurity, String dimType, Set<String> sortedDescending) {
        DataSetRef dsr = null;
        if (cube!=null) {
            // The cube's dataset ref is looked up by the attribute's dataset name; it is only
            // needed on the degenerate path.
            dsr = asProject.dataSetRefFromName(cube, mlAttribute.getDataset());
        }

        // All three ids share the path "<dimension>.<hierarchy>.<attribute>", optionally prefixed
        // by the cube name, and differ by suffix; for dimension "Product", hierarchy "Brand",
        // attribute "Name" the attribute ref hashes "Product.Brand.Name.attrRef" and the key ref
        // "Product.Brand.Name.attrKeyRef".
        String baseAttrRef = (dimName + "." + hierName + "." + mlAttribute.getUnique_name());
        String attrRefId = Tools.hash(((isDegen)?(cube.getName() + "."):"") + baseAttrRef + ".attrRef");
        String keyRefId = Tools.hash(((isDegen)?(cube.getName() + "."):"") + baseAttrRef + ".attrKeyRef");
        String sortRefId = Tools.hash(((isDegen)?(cube.getName() + "."):"") + baseAttrRef + ".sortKeyRef");
        Boolean hasSort = Tools.hasStringValue(mlAttribute.getSort_column());

        Level level = new Level();
        level.setPrimaryAttribute(attrRefId);

        LevelProperties levelProps = new LevelProperties();

        // Non-shared levels are never marked unique in parent, unlike shared levels, which read
        // contains_unique_names.
        levelProps.setUniqueInParent(false);
        
        levelProps.setVisibleProperty(!Tools.isTrueDefaultFalse(mlLevel.getIs_hidden()));

        // if time_unit from attribute then use that value mapped to a level type
        if (Tools.hasStringValue(mlAttribute.getTime_unit())) {
            levelProps.setLevelType(levelTypeFromString(mlAttribute.getTime_unit()));
        } else if (Tools.hasStringValue(dimType) && (dimType.toLowerCase(Locale.ROOT).equals("time"))) {
            levelProps.setLevelType(LevelType.TIME_UNDEFINED);
        }

        // partion rank
        if (mlAttribute.getConstraint_translation_rank() != null) {
            // The partition rank is copied only when the SML attribute sets a constraint
            // translation rank.
            levelProps.setPartitionRank(mlAttribute.getConstraint_translation_rank());
        }

        level.setProperties(levelProps);

        // The empty-member key comes from the custom empty member; its sort name is only read when
        // the attribute has a sort column.
        List<String> emptyMemberKey = null;
        String emptyMemberSort = null;
        if (mlAttribute.getCustom_empty_member() != null) {
            emptyMemberKey = mlAttribute.getCustom_empty_member().getKey();
            if (hasSort) {
                emptyMemberSort = mlAttribute.getCustom_empty_member().getSort_name();
            }
        }

        MandatoryId ak = null;
        // The sort key is built ahead of both branches and has a single key column; excludes are
        // copied from the attribute only when create_excludes_on_sort_key is true. Without a
        // custom empty member, Arrays.asList(null) gives a one-element list holding null.
        if (hasSort) {
            // create for sort
            if (Tools.isTrueDefaultFalse(mlAttribute.getCreate_excludes_on_sort_key())) {
                ak = Factory.createAttributeKey(sortRefId, 1,
                        mlAttribute.getExclude_from_dim_agg(),
                        mlAttribute.getExclude_from_fact_agg(),
                        Arrays.asList(emptyMemberSort));
            } else {
                ak = Factory.createAttributeKey(sortRefId, 1, false, false, Arrays.asList(emptyMemberSort));
            }
        }

        // A degenerate dimension has no separate table of its own, so its keys and keyed attribute
        // go into the cube's attribute list and its refs into the cube's dataset ref.
        if (isDegen) {

            //degenerate dims need attr key even if there isn't a sort column as it's the only key
            if (Tools.isTrueDefaultFalse(mlAttribute.getCreate_excludes_on_key())) {
                // name
                cube.getAttributes().getAttributeKeyOrKeyedAttributeOrAttribute().add(Factory.createAttributeKey(keyRefId, mlAttribute.getKey_columns().size(),
                        mlAttribute.getExclude_from_dim_agg(),
                        mlAttribute.getExclude_from_fact_agg(), emptyMemberKey));
            } else {
                // name
                cube.getAttributes().getAttributeKeyOrKeyedAttributeOrAttribute().add(Factory.createAttributeKey(keyRefId, mlAttribute.getKey_columns().size(), false, false, emptyMemberKey));
            }

            //if sort col then add here
            if (hasSort) {
                cube.getAttributes().getAttributeKeyOrKeyedAttributeOrAttribute().add(Factory.createAttributeKey(sortRefId, 1, false, false, Arrays.asList(emptyMemberSort)));
            }

            // The keyed attribute ties together the attribute ref, key ref and optional sort ref
            // ids; an attribute without sorting passes an empty sort id.
            cube.getAttributes().getAttributeKeyOrKeyedAttributeOrAttribute().add(Factory.createKeyedAttribute(mlAttribute, attrRefId, keyRefId, (hasSort ? sortRefId : ""), "cube", sortedDescending, Tools.isFalseDefaultTrue(mlLevel.getIs_hidden())));

            // The logical section is created on first use, so several levels on the same dataset
            // ref append to one shared list.
            if (dsr.getLogical() == null) {
                dsr.setLogical(new DataSetLogical());
            }

            dsr.getLogical().getKeyRefOrAttributeRef().add(Factory.createAttributeRef(attrRefId, mlAttribute.getName_column(), "true"));

            //name (key_list)
            dsr.getLogical().getKeyRefOrAttributeRef().add(Factory.createKeyRef(keyRefId, mlAttribute.getKey_columns(), mlAttribute.getIs_unique_key(), "true"));

            //order (sort)
            if (hasSort) {
                dsr.getLogical().getKeyRefOrAttributeRef().add(Factory.createKeyRef(sortRefId, Arrays.asList(mlAttribute.getSort_column()), mlAttribute.getIs_unique_key(), "true"));
            }

        } else { //else not degen

            // if not degen attribute key gets created no matter what.. have to since sort and name cols dont have respective fields
            asProject.getAttributes().getAttributeKeyOrKeyedAttributeOrAttribute().add(Factory.createAttributeKey(keyRefId, mlAttribute.getKey_columns().size(), mlAttribute.getExclude_from_dim_agg(), mlAttribute.getExclude_from_fact_agg(), emptyMemberKey));

            // if not degen sort key might get created
            if (hasSort) {
                // Adds the sort key built before the branch, which keeps its excludes setting.
                asProject.getAttributes().getAttributeKeyOrKeyedAttributeOrAttribute().add(ak);
            }

            asProject.getAttributes().getAttributeKeyOrKeyedAttributeOrAttribute().add(Factory.createKeyedAttribute(mlAttribute, attrRefId, keyRefId, (hasSort ? sortRefId : ""), "project", sortedDescending, Tools.isFalseDefaultTrue(mlLevel.getIs_hidden())));

            if (ds.getLogical() == null) {
                ds.setLogical(new DataSetLogical());
            }

            // security levels use the first key column instead of the name column
            if (isSecurity) {
                // Security levels bind the attribute to the first key column, so member names are
                // the key values; key_columns must hold at least one entry here.
                ds.getLogical().getKeyRefOrAttributeRef().add(Factory.createAttributeRef(attrRefId, mlAttribute.getKey_columns().get(0), "true"));
            } else {
                ds.getLogical().getKeyRefOrAttributeRef().add(Factory.createAttributeRef(attrRefId, mlAttribute.getName_column(), "true"));
            }

            //name (key_list)
            ds.getLogical().getKeyRefOrAttributeRef().add(Factory.createKeyRef(keyRefId, mlAttribute.getKey_columns(), mlAttribute.getIs_unique_key(), "true"));

            //order (sort)
            if (hasSort) {
                // The sort key ref on a regular dataset is always marked non-unique, whatever the
                // attribute's unique-key flag.
                ds.getLogical().getKeyRefOrAttributeRef().add(Factory.createKeyRef(sortRefId, Arrays.asList(mlAttribute.getSort_column()), false, "true"));
            }
        }

        return level;
    }

    /**
     * Builds a level for an attribute whose columns live in several fact datasets. One key,
     * optional sort key and keyed attribute are put on the cube, and for each shared column entry
     * a set of "partial" logical refs is added to the matching cube dataset ref, so the same ids
     * are bound in every dataset. The caller only uses this path when the attribute has at least
     * one shared degenerate column, and the cube must be non-null.
     */
    private static Level createSharedLevelFromML(Schema asProject, MLAttribute mlAttribute, MLLevel mlLevel, String hierName, String dimName, Cubes.Cube cube, Boolean isDegenerate, Set<String> sortedDescending) {
        // The id path is prefixed with the cube name only for degenerate dimensions, matching the
        // ids createLevelFromML would build for the same names.
        String baseAttrRef = (((Tools.isTrueDefaultFalse(isDegenerate)) ? (cube.getName() + ".") : "")) + dimName + "." + hierName + "." + mlAttribute.getUnique_name();

        String attrRefId = Tools.hash(baseAttrRef + ".attrRef");
        String keyRefId = Tools.hash(baseAttrRef + ".attrKeyRef");
        String sortRefId = Tools.hash(baseAttrRef + ".sortKeyRef");
        Boolean hasSort = (mlAttribute.getSort_column() != null) && Tools.hasStringValue(mlAttribute.getSort_column());

        // we can only get sort info just from shared col
        // assumes that if sort is found at all there is only one and it is in first shared col.
        if (!hasSort) {
            // When the attribute has no sort column of its own, sorting is enabled if the first
            // shared column names one; sort columns on later shared columns alone do not enable
            // it.
            if (Tools.hasListValueAny(mlAttribute.getShared_degenerate_columns())) {
                if (Tools.hasStringValue(mlAttribute.getShared_degenerate_columns().get(0).getSort_column())) {
                    hasSort = true;
                }
            }
        }

        Level level = new Level();
        level.setPrimaryAttribute(attrRefId);

        LevelProperties levelProps = new LevelProperties();

        // handle the fact that now had null value
        if (!((mlAttribute.getContains_unique_names() == null) || mlAttribute.getContains_unique_names().equals(false))) {
            levelProps.setUniqueInParent(true);
        } else {
            levelProps.setUniqueInParent(false);
        }

        levelProps.setVisibleProperty(!Tools.isTrueDefaultFalse(mlLevel.getIs_hidden()));

        // if time_unit from attribute then use that value mapped to a level type
        if (Tools.hasStringValue(mlAttribute.getTime_unit())) {
            // Unlike non-shared levels, a shared level without a time unit gets no level type,
            // even in a time dimension.
            levelProps.setLevelType(levelTypeFromString(mlAttribute.getTime_unit()));
        }

        level.setProperties(levelProps);

        // key size comes from the first shared col when there is one
        if (mlAttribute.getShared_degenerate_columns() == null) {
            cube.getAttributes().getAttributeKeyOrKeyedAttributeOrAttribute().add(Factory.createAttributeKey(keyRefId, mlAttribute.getKey_columns().size(), false, false, null));
        } else {
            cube.getAttributes().getAttributeKeyOrKeyedAttributeOrAttribute().add(Factory.createAttributeKey(keyRefId, mlAttribute.getShared_degenerate_columns().get(0).getKey_columns().size(), false, false, null));

        }

        if (hasSort) {
            // The sort key goes on the cube for degenerate dimensions and on the project
            // otherwise, while the keyed attribute below is always put on the cube.
            if (isDegenerate) {
                cube.getAttributes().getAttributeKeyOrKeyedAttributeOrAttribute().add(Factory.createAttributeKey(sortRefId, 1, false, false, null));
            } else {
                asProject.getAttributes().getAttributeKeyOrKeyedAttributeOrAttribute().add(Factory.createAttributeKey(sortRefId, 1, false, false, null));
            }
        }

        // create based on the shared degen col info
        cube.getAttributes().getAttributeKeyOrKeyedAttributeOrAttribute().add(Factory.createKeyedAttribute(mlAttribute, attrRefId, keyRefId, (hasSort ? sortRefId : ""), "cube", sortedDescending, levelProps.getIsVisible()));

        //get to attributes in ds to find right refs
        for (MLPhysical keyPhysical : mlAttribute.getShared_degenerate_columns()) {
            // Each shared column entry names its own dataset, whose cube dataset ref receives the
            // refs; that ref is expected to exist on the cube already.
            DataSetRef dsr = asProject.dataSetRefFromName(cube, keyPhysical.getDataset());
            if (dsr.getLogical() == null) {
                dsr.setLogical(new DataSetLogical());
            }

            // The "partial" marker on each ref lets one attribute be bound across several
            // datasets, unlike the "true" marker used for single-table levels.
            dsr.getLogical().getKeyRefOrAttributeRef().add(Factory.createAttributeRef(attrRefId, keyPhysical.getName_column(), "partial"));

            //name (key_list)
            dsr.getLogical().getKeyRefOrAttributeRef().add(Factory.createKeyRef(keyRefId, keyPhysical.getKey_columns(), keyPhysical.getIs_unique_key(), "partial"));

            //order (sort)
            if (keyPhysical.getSort_column() != null) {
                dsr.getLogical().getKeyRefOrAttributeRef().add(Factory.createKeyRef(sortRefId, Arrays.asList(keyPhysical.getSort_column()), keyPhysical.getIs_unique_key(), "partial"));
            }
        }

        return level;
    }

    /**
     * Returns the column names in the same order as the given columns; an empty input gives an
     * empty list.
     */
    private static ArrayList<String> colListStringFromColumns(ArrayList<MLColumn> keycolumns) {
        ArrayList<String> keyCols = new ArrayList<String>();
        for (MLColumn col : keycolumns) {
            keyCols.add(col.getName());
        }
        return keyCols;
    }

    /**
     * Maps a time-unit string to a LevelType, ignoring case, so "Quarter", "quarters" and
     * "TimeQuarters" all give TIME_QUARTERS. Any unmatched text, such as "fiscal", gives REGULAR.
     * The string must be non-null, since switching on null throws a NullPointerException; the
     * callers check for text first.
     */
    public static LevelType levelTypeFromString(String typeString) {
        switch (typeString.toLowerCase(Locale.ROOT)) {
            case "second" :
            case "seconds" :
            case "timeseconds" :
                return LevelType.TIME_SECONDS;
            case "minute" :
            case "minutes" :
            case "timeminutes" :
                return LevelType.TIME_MINUTES;
            case "hour" :
            case "hours" :
            case "timehours" :
                return LevelType.TIME_HOURS;
            case "days" :
            case "day" :
            case "date" :
            case "timedays" :
                return LevelType.TIME_DAYS;
            case "weeks" :
            case "week" :
            case "timeweeks" :
                return LevelType.TIME_WEEKS;
            case "months" :
            case "month" :
            case "timemonths" :
                return LevelType.TIME_MONTHS;
            case "trimester" :
            case "trimesters" :
            case "timetrimester" :
                return LevelType.TIME_TRIMESTER;
            case "quarters" :
            case "quarter" :
            case "timequarters" :
                return LevelType.TIME_QUARTERS;
            case "halfyears" :
            case "half-years" :
            case "half_years" :
            case "halfyear" :
            case "half-year" :
            case "half_year" :
            case "timehalfyears" :
                return LevelType.TIME_HALF_YEARS;
            case "years" :
            case "year" :
            case "timeyears" :
                return LevelType.TIME_YEARS;
            case "undefined" :
            case "timeundefined" :
                return LevelType.TIME_UNDEFINED;
            default:
                return LevelType.REGULAR;
        }
    }

    /**
     * Builds the keyed attribute ref that attaches a secondary attribute to a level, and registers
     * that attribute's key, optional sort key, keyed attribute and logical refs at project level
     * and on the given dataset. The ids use the same path scheme as level attributes, with the
     * cube name prefixed for degenerate dimensions.
     */
    private static KeyedAttributeRef createSecondaryAttributeFromML(Schema asProject, MLAttribute mlAttribute, DataSet ds, String hierName, MLDimension mlDim, String levelUUID, String cubeName, Boolean isDegen, Set<String> sortedDescending) throws Exception {
        String baseAttrRef = (mlDim.getUnique_name() + "." + hierName + "." + mlAttribute.getUnique_name());
        String attrRefId = Tools.hash(((isDegen)?(cubeName + "."):"") + baseAttrRef + ".attrRef");
        String keyRefId = Tools.hash(((isDegen)?(cubeName + "."):"") + baseAttrRef + ".attrKeyRef");
        String sortRefId = Tools.hash(((isDegen)?(cubeName + "."):"") + baseAttrRef + ".sortKeyRef");
        Boolean hasSort = (mlAttribute.getSort_column() != null) && Tools.hasStringValue(mlAttribute.getSort_column());

        KeyedAttributeRef secondary = new KeyedAttributeRef();

        secondary.setAttributeId(attrRefId);

        //create props for secondary and set it
        KeyedAttributeRefProperties props = new KeyedAttributeRefProperties();

        // The ref always gets a default Multiplicity, unlike the security ref, which is explicitly
        // multi-valued.
        props.setMultiplicity(new Multiplicity());

        //equivalent attr ref
        if (Tools.hasStringValue(mlAttribute.getLevel_alias())) {
            props.setEquivalentAttributeRef(new EquivalentAttributeRef(levelUUID));
        }

        //date filter or not
        if (Tools.isTrueDefaultFalse(mlAttribute.getDate_filter())) {
            props.setDateFilter(true);
        }

        secondary.setProperties(props);

        // The empty-member key is read whenever a custom empty member exists, but its sort name
        // only when the attribute sorts.
        List<String> emptyMemberKey = null;
        if (mlAttribute.getCustom_empty_member() != null) {
            emptyMemberKey = mlAttribute.getCustom_empty_member().getKey();
        }

        String emptyMemberSort = null;
        if (hasSort) {
            if (mlAttribute.getCustom_empty_member() != null) {
                emptyMemberSort = mlAttribute.getCustom_empty_member().getSort_name();
            }
        }

        MandatoryId ak = null;
        // name
        if (Tools.isTrueDefaultFalse(mlAttribute.getCreate_excludes_on_key())) {
            ak = Factory.createAttributeKey(keyRefId, mlAttribute.getKey_columns().size(),
                    mlAttribute.getExclude_from_dim_agg(),
                    mlAttribute.getExclude_from_fact_agg(),
                    emptyMemberKey);
        } else {
            ak = Factory.createAttributeKey(keyRefId, mlAttribute.getKey_columns().size(), false, false, emptyMemberKey);
        }

        asProject.getAttributes().getAttributeKeyOrKeyedAttributeOrAttribute().add(ak);

        // The sort key has one column and carries the custom empty sort name, which is null when
        // none is set.
        if (hasSort) {
            // sort_key
            if (Tools.isTrueDefaultFalse(mlAttribute.getCreate_excludes_on_sort_key())) {
                ak = Factory.createAttributeKey(sortRefId, 1,
                        mlAttribute.getExclude_from_dim_agg(),
                        mlAttribute.getExclude_from_fact_agg(),
                        Arrays.asList(emptyMemberSort));
            } else {
                ak = Factory.createAttributeKey(sortRefId, 1, false, false, Arrays.asList(emptyMemberSort));
            }
            asProject.getAttributes().getAttributeKeyOrKeyedAttributeOrAttribute().add(ak);
        }

        // Unlike levels, the secondary's visibility comes from the attribute's own hidden flag
        // through Tools.isFalseDefaultTrueNew.
        asProject.getAttributes().getAttributeKeyOrKeyedAttributeOrAttribute().add(Factory.createKeyedAttribute(mlAttribute, secondary.getAttributeId(), keyRefId, (hasSort ? sortRefId : ""), "project", sortedDescending, Tools.isFalseDefaultTrueNew(mlAttribute.getIs_hidden())));

        // The logical section is created lazily so the first secondary or level on a dataset gets
        // a list to append to.
        if (ds.getLogical() == null) {
            ds.setLogical(new DataSetLogical());
        }

        // possible conflict.. secondary is not added to the cube if we are degen but here we are adding a secondary to the dataset?! to investigate
        ds.getLogical().getKeyRefOrAttributeRef().add(Factory.createAttributeRef(secondary.getAttributeId(), mlAttribute.getName_column(), "true"));

        //name (key_list)
        ds.getLogical().getKeyRefOrAttributeRef().add(Factory.createKeyRef(keyRefId, mlAttribute.getKey_columns(), mlAttribute.getIs_unique_key(), "true"));

        // sort if exists
            //order (sort) attr key created/added at top of method
        if (hasSort) {
            // The sort key ref for a secondary is always marked non-unique.
            ds.getLogical().getKeyRefOrAttributeRef().add(Factory.createKeyRef(sortRefId, Arrays.asList(mlAttribute.getSort_column()), false, "true"));
        }

        return secondary;
    }

    /**
     * Builds the level's reference to the security attribute, marked multi-valued so one member
     * can hold several ids.
     */
    private static AttributeRef createAttributeForSecurityLevel(String attributeID) {
        AttributeRef attrRef = new AttributeRef();
        attrRef.setAttributeId(attributeID);
        AttributeRefProperties props = new AttributeRefProperties();
        Multiplicity multiplicity = new Multiplicity();
        multiplicity.setMultiValued(true);
        props.setMultiplicity(multiplicity);
        attrRef.setProperties(props);
        return attrRef;
    }

    /**
     * Builds a hierarchy with id hashed from "<dimension>.<hierarchy>.hier", prefixed by the cube
     * name when the dimension is degenerate, so "Date" in dimension "Time" gives "Time.Date.hier".
     * Levels are added by the caller afterwards.
     */
    private static Hierarchy createHierarchyFromML(MLHierarchy mlHier, String dimName, String cubeName, Boolean isDegen) {
        Hierarchy hier = new Hierarchy();
        hier.setId(Tools.hash(((Tools.isTrueDefaultFalse(isDegen))?(cubeName + "."):"") + dimName + "." + mlHier.getUnique_name() + ".hier"));
        hier.setName(mlHier.getUnique_name());
        HierarchyProperties hierProps = new HierarchyProperties();
        if (Tools.hasStringValue(mlHier.getDescription())) {
            hierProps.setDescriptionProperty(mlHier.getDescription());
        }
        // The caption falls back to the unique name when no label is set.
        hierProps.setCaptionProperty(Tools.coalesce(mlHier.getLabel(), mlHier.getUnique_name()));
        // A null hidden flag counts as visible, and visibility is otherwise the inverse of hidden.
        if (mlHier.getIs_hidden() != null) {
            if (mlHier.getIs_hidden()) {
                //visible always opposite of hidden
                hierProps.setVisibleProperty(false);
            } else {
                hierProps.setVisibleProperty(true);
            }
        } else {
            hierProps.setVisibleProperty(true);
        }

        if (Tools.hasStringValue(mlHier.getFolder())) {
            hierProps.setFolderProperty(mlHier.getFolder());
        }

        // get the filter_empty setting
        hierProps.setFilterEmpty(MLHierarchy.convertToFilterSetting(mlHier.getFilter_empty())); // enum value

        DefaultMember mem = new DefaultMember();
        // A default member expression with text makes a literal default member, with
        // apply-only-when-in-query treated as false unless set; otherwise the All member is the
        // default.
        if ((mlHier.getDefault_member() != null) && Tools.hasStringValue(mlHier.getDefault_member().getExpression())) {
            mem.setLiteralMember(mlHier.getDefault_member().getExpression());
            mem.setApplyOnlyWhenInQuery(Tools.isTrueDefaultFalse(mlHier.getDefault_member().getApply_only_when_in_query()));
        } else {
            mem.setAllMember(new EmptyElement());
        }
        hierProps.setDefaultMember(mem);
        hier.setProperties(hierProps);
        return hier;
    }
}
