package com.gallario.convert;
import com.gallario.configuration.ConfigProperties;
import com.gallario.ml_model.MLProject;
import com.gallario.ml_model.MLRelationship;
import com.gallario.project_2_0.Attribute;
import com.gallario.project_2_0.AttributeKey;
import com.gallario.project_2_0.Cubes;
import com.gallario.project_2_0.DataSet;
import com.gallario.project_2_0.DataSetAttributeRef;
import com.gallario.project_2_0.DataSetKeyRef;
import com.gallario.project_2_0.DataSetRef;
import com.gallario.project_2_0.Dimension;
import com.gallario.project_2_0.EmptyValueSpec;
import com.gallario.project_2_0.FlatProtoAttributeRef;
import com.gallario.project_2_0.Hierarchy;
import com.gallario.project_2_0.KeyedAttribute;
import com.gallario.project_2_0.KeyedAttributeRef;
import com.gallario.project_2_0.Level;
import com.gallario.project_2_0.Schema;
import com.gallario.utils.ASValidationException;
import com.gallario.utils.Tools;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ProjectValidation {

    private static final Logger logger = LogManager.getLogger(ProjectValidation.class);
    private Schema asProject; // AtScale project that is being validated

    public ProjectValidation(Schema asProject) {
        this.asProject = asProject;
    }

    /**
     * Run all the checks, clean-up, and verifications on an AtScale project object.
     * Messages are logged about issues and automatic resolutions when possible.
     * @param appConfig The session configuration object
     */
    public void validate(ConfigProperties appConfig) throws Exception {

        // Section 1. General metadata
        Tools.printHeader("");
        logger.info(summarizeProject(asProject));
        validateCubeFilter(appConfig);
        // Empty cubes are dropped before any other step, so later checks never see a cube without
        // datasets.
        checkForEmptyCubes();
        checkForCopiedCubeWithKARs();
        moveCubeScopedToProject();

        // Section 2. Data objects - datasets, keyed attributes, aggregates, attributes, dimensions, etc
        deduplicateDatasets();
        deduplicateBaseColumns();
        // Both maps are filled by the deduplication and removal steps below and read by the later
        // removal steps. All steps that add to them must run before removeFromAggs through
        // removeFromDrillThroughs.
        Map<String, String> idsToRemove = new HashMap<>(); // mapping of object IDs to remove from the project later
        Map<String, Set<String>> namesToRemove = new HashMap<>(); // names found to trigger further related object removals
        checkForOldSecurity();
        removeDuplicateKeyedAttributeRefs();
        asProject.removeDuplicateKeyRefs();
        deduplicateMeasures(idsToRemove, namesToRemove);
        duplicateDimensions();
        mixedDimensions();
        secondaryOnDifDataset(); // Remove secondary key relationships between different datasets
        duplicateLevelAttributesInDim(idsToRemove);
        removeUnusedCubesDatasetsAndDims(appConfig, idsToRemove);
        removeUnusedOrInvalidMeasures(idsToRemove, namesToRemove);
        cleanUpKeys(idsToRemove, namesToRemove);
        removeCalcsNotReferenced(idsToRemove, namesToRemove);
        checkForMetricsAndCalcsSameName();


        // Section 3. Object details validation
        removeCalcsUsingMissingMeasures(idsToRemove, namesToRemove);
        checkForDuplicateKA();
        checkForDanglingKR();
        checkForInvalidRefs();
        updatesForSecurity();
        removeFromAggs(idsToRemove);
        removeFromPerspectives(idsToRemove);
        cleanPerspectives();
        removeFromPartitions(idsToRemove);
        removeFromDrillThroughs(idsToRemove);
        checkForInvalidEmptyValues();

        // Section 4. Dataset definitions and other refs
        checkLevelAliasWrongColumns();

        // This runs after key clean-up and dangling key-ref removal, so column counts are taken
        // from the key-refs that remain.
        checkAKNumColumns();

        // This runs after the key-ref and attribute-ref removals above, so datasets that those
        // steps emptied are also dropped from cubes.
        removeUnusedDatasetsFromCubes();

        // Section 5. Other warnings
        warnMissingTime();
        warnNoSchemaOrDatabase();

    }

    /**
     * Remove dataset references from cubes when they hold no key-refs or attribute-refs.
     * The datasets themselves remain in the library.
     */
    private void removeUnusedDatasetsFromCubes() {
        for (Cubes.Cube cube : asProject.getCubes().getCube()) {
            List<DataSetRef> newDSRs = new ArrayList<>();
            for (DataSetRef dsr : cube.getDataSets().getCubeDataSet()) {
                // A dataset ref with no logical section counts as empty and is dropped.
                if (dsr.getLogical() != null && dsr.getLogical().getKeyRefOrAttributeRef().size() > 0) {
                    newDSRs.add(dsr);
                } else {
                    logger.warn("[539] Dataset '"+asProject.datasetNameFromUUID(dsr.getId())+"' in cube '"
                            +cube.getName()+"' is empty so removing it from the cube. It will still exist in the library.");
                }
            }
            // The cube's list is cleared and refilled in place rather than replaced.
            cube.getDataSets().getCubeDataSet().clear();
            cube.getDataSets().getCubeDataSet().addAll(newDSRs);
        }
    }

    /**
     * Report cubes that appear to be empty and remove them from the model
     */
    private void checkForEmptyCubes() {
        Set<String> cubesToRemove = new HashSet<>();
        for (Cubes.Cube cube : asProject.getCubes().getCube()) {
            // A cube with no dataset section, or one with an empty list, counts as empty.
            if (cube.getDataSets() == null || Tools.hasListValueAny(cube.getDataSets().getCubeDataSet()) == false) {
                logger.warn("Cube '"+cube.getName()+"' appears to be empty so it will not be included in the conversion to SML");
                cubesToRemove.add(cube.getName());
            }
        }
        if (cubesToRemove.size() > 0) {
            List<Cubes.Cube> newCubes = new ArrayList<>();
            for (Cubes.Cube cube : asProject.getCubes().getCube()) {
                // Cubes are matched by name, so any cube sharing a name with an empty one is
                // dropped as well.
                if (!cubesToRemove.contains(cube.getName())) {
                    newCubes.add(cube);
                }
            }
            asProject.getCubes().getCube().clear();
            asProject.getCubes().getCube().addAll(newCubes);
        }
    }

    /**
     * Warn when no dataset defines a database or schema name, since these will then need to be
     * added manually to the SML connection.
     */
    private void warnNoSchemaOrDatabase() {
        // A single dataset naming a database or schema is enough to suppress the matching warning.
        // A project with no datasets gets both warnings.
        Boolean schemaFound = false, dbFound = false;
        for (DataSet ds : asProject.getDataSets().getDataSet()) {
            if (Tools.hasStringValue(ds.getPhysical().getFirstDatabaseName())) {
                dbFound = true;
            }
            if (Tools.hasStringValue(ds.getPhysical().getFirstSchemaName())) {
                schemaFound = true;
            }
        }
        if (schemaFound == false) {
            logger.warn("No schema found in datasets (perhaps all datasets are defined by a query) so schema will " +
                    "need to be added manually to the SML connection");
        }
        if (dbFound == false) {
            logger.warn("No database found in datasets so one will need to be added manually to the SML connection");
        }
    }

    /**
     * Security dimension definitions are no longer defined with hierarchy definitions, so query names and
     * captions that differ from the standard values are reset to them and descriptions are removed from the
     * level and hierarchy. A warning describing each change is logged.
     */
    private void updatesForSecurity() {
        Tools.printHeader("Updates query names of security objects to be default values since we no longer have a hierarchy or " +
                "attribute definitions in SML. Removes descriptions for all but the dimension since there is only 1 description in row_security");
        if (asProject.getDimensions() != null) {
            for (Dimension dimension : asProject.getDimensions().getDimensions()) {
                Attribute securityAttr = dimension.securityAttribute(asProject);
                if (securityAttr != null) {
                    KeyedAttribute securityLevel = dimension.securityLevelKA(asProject);
                    if (Tools.hasStringValue(securityLevel.getProperties().getStringPropValue("description"))) {
                        securityLevel.getProperties().removeProperty("description");
                        logger.warn("A description was removed from the level attribute in security dimension '" + dimension.getName() +
                                "' because descriptions are only defined on the row_security object in SML");
                    }
                    if (Tools.hasStringValue(dimension.getHierarchy().get(0).getProperties().getPropValue("description"))) {
                        dimension.getHierarchy().get(0).getProperties().removeProperty("description");
                        logger.warn("A description was removed from the hierarchy in security dimension '" + dimension.getName() +
                                "' because descriptions are only defined on the row_security object in SML");
                    }
                    // Only the first hierarchy of a security dimension is examined or renamed.
                    Hierarchy hier = dimension.getHierarchy().get(0);
                    // If any one of the three names is off the standard form, all three are reset.
                    // For example, dimension "Sec" gives hierarchy "Sec", level "Sec_user_id" and
                    // attribute "Sec_fks".
                    if (!hier.getName().equals(dimension.getName()) ||
                            !securityLevel.getName().equals(dimension.getName() + "_user_id") ||
                            !securityAttr.getName().equals(dimension.getName() + "_fks")) {
                        logger.warn("Security dimension query names are being updated to standard values for new " +
                                "row_security definitions in SML. If this change is undesirable recreate the security " +
                                "dimension using Design Center.\n   Before: " +
                                "Dimension '" + dimension.getName() + "', Hierarchy '" + hier.getName() +
                                "', Level '" + securityLevel.getName() + "', Attribute '" + securityAttr.getName() + "'\n   " +
                                "After:  Dimension '" + dimension.getName() + "', Hierarchy '" + dimension.getName() +
                                "', Level '" + dimension.getName() + "_user_id', Attribute '" + dimension.getName() + "_fks'");
                        hier.setName(dimension.getName());
                        securityLevel.setName(dimension.getName() + "_user_id");
                        securityAttr.setName(dimension.getName() + "_fks");
                    }
                    // The caption checks run after the renames, so captions are compared with the
                    // new names. The hierarchy caption becomes the hierarchy name, the level
                    // caption becomes the dimension name rather than the level name, and the
                    // attribute caption becomes the attribute name.
                    if (hier.getProperties().getPropValue("caption") == null || !hier.getProperties().getPropValue("caption").equals(hier.getName())) {
                        logger.warn("The hierarchy label in Security dimension '" + dimension.getName() +
                                "' will be updated from '" + hier.getProperties().getPropValue("caption") + "' -> '" + hier.getName() +
                                "' when deployed to support the simplified row_security definitions in SML");
                        hier.getProperties().setCaptionProperty(hier.getName());
                    }
                    if (securityLevel.getProperties().getStringPropValue("caption") == null ||
                            !securityLevel.getProperties().getStringPropValue("caption").equals(dimension.getName())) {
                        logger.warn("The level attribute label in Security dimension '" + dimension.getName() +
                                "' will be updated from '" + securityLevel.getProperties().getStringPropValue("caption") + "' -> '" + dimension.getName() +
                                "' when deployed to support the simplified row_security definitions in SML");
                        securityLevel.getProperties().updateCaptionProperty(dimension.getName());
                    }
                    if (securityAttr.getProperties().getStringPropValue("caption") == null ||
                            !securityAttr.getProperties().getStringPropValue("caption").equals(securityAttr.getName())) {
                        logger.warn("The security attribute label in Security dimension '" + dimension.getName() +
                                "' will be updated from '" + securityAttr.getProperties().getStringPropValue("caption") + "' -> '" + securityAttr.getName() +
                                "' when deployed to support the simplified row_security definitions in SML");
                        securityAttr.getProperties().updateCaptionProperty(securityAttr.getName());
                    }
                }
            }
        }


    }

    /**
     * Checks references that can be erroneous: embedded joins whose level attribute differs from the
     * key-ref's keyed attribute, cube dataset attribute-refs pointing to count measures (removed),
     * semi-additive measures with missing relationship paths, and relationships sharing the same
     * underlying reference on different levels.
     */
    private void checkForInvalidRefs() throws ASValidationException {

        // Embedded joins must point to a level whose attribute matches the keyed attribute of the key-ref
        for (DataSet leftDataset : asProject.getDataSets().getDataSet()) {
            // The label lets the first level whose keyed attribute ref carries the same ref id
            // settle this key-ref. A matching attribute name moves on to the next key-ref, and a
            // different name aborts validation with [832].
            l1:for (DataSetKeyRef leftKR : leftDataset.getLogical().getKeyRefsOnly()) {
                Boolean comp = Tools.isComplete(leftKR.getComplete());
                // Only incomplete key-refs are checked here, since only they carry an embedded
                // join path.
                if (comp.equals(false)) {
                    String refPathId = leftKR.refPathId(); // embedded join path from dataset from one side of the rel
                    String differentAttribute = null;

                    if (Tools.hasStringValue(leftKR.refPathId())) {
                        // We expect to find this same refPathId on a level for another dimension where the
                        // attribute name matches that of the dataset the join from.
                        for (Dimension leftDim : asProject.getDimensions().getDimensions()) {
                            for (Hierarchy hier : leftDim.getHierarchy()) {
                                for (Level level : hier.getLevel()) {
                                    for (KeyedAttributeRef leftKAR : level.getKeyedAttributeRefsOnly()) {
                                        if (Tools.hasStringValue(leftKAR.getRefId()) && leftKAR.getRefId().equals(refPathId)) {
                                            differentAttribute = asProject.getAttributeNameFromUUID(leftKAR.getAttributeId());
                                            // A keyed attribute ref with this ref id but no
                                            // resolvable attribute name is passed over, and the
                                            // search goes on to the next level.
                                            if (Tools.hasStringValue(differentAttribute)) {
                                                if (differentAttribute.equals(asProject.getKeyedAttributeFromAnyKeyRef(leftKR.getId()).getName())) {
                                                    continue l1;
                                                } else  {
                                                    throw new ASValidationException("[832] Invalid relationship found for embedded " +
                                                            "join from dataset.column(s) '" + leftDataset.getName() + ".(" +
                                                            Tools.printList(leftKR.getColumns(),"") + ")' to attribute '" +
                                                            differentAttribute + "' or '" +
                                                            asProject.getKeyedAttributeFromAnyKeyRef(leftKR.getId()).getName() +
                                                            "' in dimension '" + leftDim.getName() +
                                                            "'. This relationship should be dropped and recreated");
                                                }
                                           }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Remove cube dataset attribute-refs that point to count measures
        for (Cubes.Cube cube : asProject.getCubes().getCube()) {
            Set<String> countMeasIds = new HashSet<>();
            Set<String> errors = new HashSet<>();
            if (cube.getAttributes() != null) {
                for (Attribute cubeAttr : cube.getAttributes().getAttributesOnly()) {
                    if (cubeAttr.isCountNonNull() || cubeAttr.isCountDistinct()) {
                        countMeasIds.add(cubeAttr.getId());
                    }
                }
            }
            if (countMeasIds.size() > 0) {
                for (DataSetRef dsr : cube.getDataSets().getCubeDataSet()) {
                    List<Object> newKeys = new ArrayList<>(); // keep keys and all attribute refs but skip the ones found to be bad
                    for (Object refObject : dsr.getLogical().getKeyRefOrAttributeRef()) {
                        // This is an exact class match, so an instance of a subclass of
                        // DataSetAttributeRef falls to the else branch and is kept.
                        if (refObject.getClass().equals(DataSetAttributeRef.class)) {
                            DataSetAttributeRef ar = (DataSetAttributeRef) refObject;
                            if (countMeasIds.contains(ar.getId())) {
                                errors.add(asProject.measureNameFromUUIDAny(ar.getId()) + " (" + ar.getId() + ")");
                            } else {
                                newKeys.add(refObject);
                            }
                        } else {
                            newKeys.add(refObject);
                        }
                    }
                    // The dataset's list is only rewritten when some attribute-ref was dropped. It
                    // is cleared and refilled in place so that the project keeps the same list
                    // object.
                    if (newKeys.size() < dsr.getLogical().getKeyRefOrAttributeRef().size()) {
                        dsr.getLogical().getKeyRefOrAttributeRef().clear();
                        dsr.getLogical().getKeyRefOrAttributeRef().addAll(newKeys);
                    }
                }
            }
            if (errors.size() > 0) {
                logger.warn("[524] Count measure(s) on cube '"+cube.getName()+"' were found with attribute-ref's that " +
                        "appear to be erroneous and will be removed: " + Tools.printSetSorted(errors));
            }
        }

        // Check for semi-additive measures with missing relationship paths on cube measures. Force users to address this
        for (Cubes.Cube cube : asProject.getCubes().getCube()) {
            Set<String> errors = new HashSet<>();
            if (cube.getAttributes() != null) {
                for (Attribute cubeAttr : cube.getAttributes().getAttributesOnly()) {
                    if (cubeAttr.isSemiAdditive()) {
                        String ref = cubeAttr.semiAdditiveRefPath();
                        if (Tools.hasStringValue(ref)) {
                            // Before the error is raised, the ref path on the first subspace
                            // attribute-ref is cleared. All measures in the cube are gathered
                            // first, so the message lists every bad one in that cube, but only the
                            // first such cube is reported.
                            if (asProject.refPathExists(ref, cube.getName()) == false) {
                                errors.add(cubeAttr.getName() + " (ref-id: " + ref + ")");
                                ((FlatProtoAttributeRef)cubeAttr.getProperties().getTypeProperty().getMeasure()
                                        .getAdditivity().getSubspace().getAttributeRef().get(0)).setRefPath(null);
                            }
                        }
                    }
                }
            }
            if (errors.size() > 0) {
                throw new ASValidationException("[835] Semi-additive measure(s) in cube '" + cube.getName() +
                        "' found with missing relationship path defined. Update the definition(s) in Design Center " +
                        "then try again: " + Tools.printSetSorted(errors));
            }
        }

        // Relationships with the same attribute and non-empty ref-id on more than one level leave the
        // intended reference unknown, so they are reported and the user must fix them.
        Set<String> karSet = new HashSet<>();
        Set<String> errors = new HashSet<>();
        if (asProject.getDimensions() != null) {
            for (Dimension dimension : asProject.getDimensions().getDimensions()) {
                for (Hierarchy hierarchy : dimension.getHierarchy()) {
                    for (Level level : hierarchy.getLevel()) {
                        if (level.getKeyedAttributeRefsOnly() != null) {
                            for (KeyedAttributeRef kar : level.getKeyedAttributeRefsOnly()) {
                                if (Tools.hasStringValue(kar.getRefId())) {
                                    // The key is attribute ID plus ref id, e.g. "A1.R9". The first
                                    // level holding it is recorded silently and each later level
                                    // with the same pair is reported, so one duplicate pair yields
                                    // one error entry.
                                    if (karSet.contains(kar.getAttributeId() + "." + kar.getRefId())) {
                                        KeyedAttribute toLevel = asProject.getProjectKeyedAttributeFromUUID(kar.getAttributeId());
                                        errors.add(asProject.dsColumnsFormattedFromRefId(kar.getRefId()) + " -> [" +
                                                toLevel.getDimensionName(asProject)+"].[" + hierarchy.getName() +
                                                "].["+toLevel.getName()+"]");
                                    }
                                    karSet.add(kar.getAttributeId() + "." + kar.getRefId());
                                }
                            }
                        }
                    }
                }
            }
            // The check runs only after every dimension is scanned, so one exception lists all
            // duplicate relationships.
            if (errors.size() > 0) {
                throw new ASValidationException("[834] Relationships exist with duplicate underlying references on different levels such " +
                        "that the desired reference is unknown. Delete and recreate the following relationships in Design Center to correct " +
                        "this (Dataset.Column(s) -> [Dimension].[Hierarchy].[Level]): "+Tools.printSetSorted(errors));
            }
        }
    }

    /**
     * Remove incomplete key-refs from datasets that take part in no relationship to a level
     * whose keyed attribute is on the same dataset.
     */
    private void checkForDanglingKR() {

        MLProject mlProjectWithRelationships = new MLProject();
        // If relationships cannot be read, the whole check is skipped and no key-ref is removed
        // from any dataset.
        try {
            AtScaleToML.addJoinsIn(asProject, mlProjectWithRelationships, true, null);
        } catch (Exception e) {
            logger.error("The following problem was encountered reading in relationships for " +
                    "test 'checkForDanglingKR'. The test will be skipped: " + e.getMessage());
            return;
        }

        for (DataSet ds : asProject.getDataSets().getDataSet()) {
            List<DataSetKeyRef> newKRs = new ArrayList<>();
            Set<String> messages = new HashSet<>();
            l1:for (DataSetKeyRef kr : ds.getLogical().getKeyRefsOnly()) {
                // Here the raw value is compared, so null or the string "false" marks a key-ref as
                // incomplete. Any other value keeps it unchecked.
                if (kr.getComplete() == null || kr.getComplete().equals("false")) {
                    Boolean found = false;
                    // The test is per dataset, not per key-ref. If any relationship ends on a
                    // keyed attribute whose dataset is this one, every incomplete key-ref of this
                    // dataset is kept.
                    for (MLRelationship mlRelationship : mlProjectWithRelationships.gatherAllRelationships()) {
                        KeyedAttribute ka = asProject.getKeyedAttributeFromNameAndDim(mlRelationship.getTo().getLevel(),
                                mlRelationship.getTo().getDimension(), null);
                        // The relationship's target level is resolved to its keyed attribute, and
                        // that attribute's dataset is compared by name with this dataset.
                        if (ds.getName().equals(ka.getDatasetNameProjectOnly(asProject))) {
                            found = true;
                            newKRs.add(kr);
                            continue l1;
                        }
                    }
                    if (!found) {
                        messages.add("KR: " + kr.getId() + ", " +
                                (kr.getColumns().size() == 1 ? "Column: " + kr.getColumns().get(0) :
                                        "Columns: " + Tools.printList(kr.getColumns(), "")));
                    }
                } else {
                    newKRs.add(kr);
                }
            }
            if (messages.size() > 0) {
                logger.warn("[523] Dataset '" + ds.getName() + "' has dangling key-refs most likely left over after removing unused objects. " +
                        "The following key(s) are being removed: " + Tools.printSetSorted(messages));
                // The list is rebuilt with all attribute-refs first and the surviving key-refs
                // after, so the original interleaving of keys and attributes is not preserved.
                // This only happens when at least one key-ref was dropped.
                List<Object> newKeys = new ArrayList<>();
                newKeys.addAll(ds.getLogical().getAttributeRefsOnly());
                newKeys.addAll(newKRs);
                ds.getLogical().getKeyRefOrAttributeRef().clear();
                ds.getLogical().getKeyRefOrAttributeRef().addAll(newKeys);
            }
        }
    }

    /**
     * Update level alias key-refs whose key columns differ from those of the level
     * that the alias refers to.
     */
    private void checkLevelAliasWrongColumns() {
        if (asProject.getDimensions() != null) {
            for (Dimension dimension : asProject.getDimensions().getDimensions()) {
                for (Hierarchy hierarchy : dimension.getHierarchy()) {
                    for (Level level : hierarchy.getLevel()) {
                        for (KeyedAttributeRef kar : level.getKeyedAttributeRefsOnly()) {
                            if (kar.getProperties() != null && kar.getProperties().getEquivalentAttributeRef()!=null &&
                                    Tools.hasStringValue(kar.getProperties().getEquivalentAttributeRef().getAttributeId())) {
                                // This KAR is an attribute alias for the level so compare the columns
                                DataSetKeyRef aliasKeyRef = asProject.keyRefInProjectDatasetsFromId(asProject.getKeyRefIdFromAttrID(kar.getAttributeId()));
                                DataSet ds = asProject.datasetFromAttrUUID(kar.getAttributeId());
                                // The level's key-ref is looked up only in the dataset that owns
                                // the alias attribute, while the alias key-ref is looked up across
                                // all project datasets.
                                DataSetKeyRef levelKeyRef = ds.keyRefFromKeyRefId(asProject.getKeyRefIdFromAttrID(kar.getProperties().getEquivalentAttributeRef().getAttributeId()));
                                // Columns must match in the same order, so an alias with the same
                                // columns in a different order is also rewritten to the level's
                                // order.
                                if (Tools.listsMatchWithOrder(aliasKeyRef.getColumns(), levelKeyRef.getColumns())==false) {
                                    logger.warn("[535] Level alias '" + asProject.getAttributeNameFromUUID(kar.getAttributeId()) +
                                            "' has key columns '" + Tools.printList(aliasKeyRef.getColumns(),"") +
                                            "' which differ from its associated level which is not supported. The key " +
                                            "columns will be updated to '"+Tools.printList(levelKeyRef.getColumns(),"") + "'");
                                    aliasKeyRef.setColumn(levelKeyRef.getColumns());
                                }

                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Make sure that the number of columns are set correctly on the attribute keys, updating them to
     * the number of columns on the key-ref and keeping any custom empty values.
     */
    private void checkAKNumColumns() throws ASValidationException {
        if (asProject.getAttributes() != null) {
            for (KeyedAttribute ka : asProject.getAttributes().getKeyedAttributesOnly()) {
                AttributeKey ak = asProject.getAttributeKeyFromUUID(ka.getKeyRef());
                DataSetKeyRef kr = asProject.keyRefInProjectDatasetsFromId(ka.getKeyRef());
                // A keyed attribute without a key-ref stops validation here rather than producing
                // a key with no columns.
                if (kr == null) {
                    throw new ASValidationException("[888] The key-ref for attribute '" + ka.getName() +
                            "' is missing after the removal and clean-up of objects. Its ID is '" + ka.getKeyRef() +
                            "'. The exact cause is unknown");
                }
                // Keys with no properties or no column count are skipped and never given one. For
                // example, a count of 1 on a key-ref with 2 columns is rewritten to 2.
                if (ak.getProperties() != null && ak.getProperties().getPropColumns() != null &&
                        ak.getProperties().getPropColumns().equals(BigInteger.valueOf(kr.getColumns().size()))==false) {
                    logger.warn("[535] The number of columns for the key on attribute '" + ka.getDimensionName(asProject) + "." +
                            ka.getName() + "' is incorrectly set to " + ak.getProperties().getPropColumns() + " when it should be " +
                            kr.getColumns().size() + " so it will be updated");

                    // The empty values are read before both properties are removed. They are then
                    // written back after the new column count as a custom empty spec, in the same
                    // order.
                    if (ak.getProperties().getPropEmptyValues() != null) {
                        List<String> emptyValues = ak.getProperties().getPropEmptyValues();
                        ak.getProperties().removeProperty("columns");
                        ak.getProperties().removeProperty("empty-values");
                        ak.getProperties().setColumnsProperty(BigInteger.valueOf(kr.getColumns().size()));
                        EmptyValueSpec empty = new EmptyValueSpec();
                        for (String val : emptyValues) {
                            empty.getEmptyOrValue().add(val);
                        }
                        ak.getProperties().setCustomEmptyProperty(empty);
                    } else {
                        ak.getProperties().removeProperty("columns");
                        ak.getProperties().setColumnsProperty(BigInteger.valueOf(kr.getColumns().size()));
                    }
                }
            }
        }
    }

}
