/*
 * Cleans and checks a project schema before it is converted to the target model. It removes
 * duplicate, unused or invalid objects, rewrites definitions it can repair, and throws
 * ASValidationException for conflicts the user must resolve in the source project. validate runs
 * the steps in a fixed order against the single held schema, which every step changes in place.
 * Two maps are created in validate and passed between steps. One maps object IDs to a readable
 * removal reason. The other maps cube names to removed measure and calculation names, so later
 * steps can drop dependent calculations, aggregate elements, perspective entries, partitions and
 * drill-through participants.
 */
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
import com.gallario.project_2_0.Annotated;
import com.gallario.project_2_0.DataSetPhysical;
import com.gallario.project_2_0.CalculatedMember;
import com.gallario.project_2_0.CalculatedMemberUsage;
import com.gallario.project_2_0.MandatoryId;
import com.gallario.utils.Constants;
import java.util.TreeSet;
import com.gallario.project_2_0.CubeAggregate;
import com.gallario.project_2_0.DrillThrough;
import java.util.Locale;
import javax.xml.bind.JAXBElement;
import org.glassfish.pfl.basic.contain.Pair;
import com.gallario.project_2_0.ExistingRefPath;
import com.gallario.project_2_0.ObjectFactory;
import com.gallario.project_2_0.PerspectiveCalculatedMemberRef;
import com.gallario.project_2_0.PerspectiveFlatAttributeRef;
import com.gallario.project_2_0.PerspectiveFlatDimensionRef;
import com.gallario.project_2_0.PerspectiveFlatHierarchyRef;
import com.gallario.project_2_0.PerspectiveFlatLevelRef;
import com.gallario.project_2_0.PerspectiveProperties;
import com.gallario.project_2_0.Perspectives;
import com.gallario.ml_model.MLModel;
import com.gallario.project_2_0.AttributeRef;
import com.gallario.project_2_0.Attributes;
import com.gallario.project_2_0.CalculatedMembers;
import com.gallario.project_2_0.CalculationGroup;
import com.gallario.project_2_0.CubeProperties;
import com.gallario.project_2_0.DataSets;
import com.gallario.project_2_0.Dimensions;
import com.gallario.project_2_0.KeyRef;
import com.gallario.project_2_0.Ordering;
import java.io.IOException;
import javax.xml.bind.JAXBException;
import com.gallario.project_2_0.DataSetLogical;
import java.util.Arrays;
import java.util.Iterator;
import com.gallario.Application;
import com.gallario.project_2_0.Multiplicity;
/**
 * Every step mutates the schema given to the constructor, so a second validate call works on the
 * already pruned and rewritten project rather than the original input.
 */
public class ProjectValidation {

    private static final Logger logger = LogManager.getLogger(ProjectValidation.class);
    /**
     * The schema that every check reads and rewrites; cubeNameToFilter and
     * writeProjectFormatChangesOnly also read it.
     */
    private Schema asProject; // AtScale project that is being validated

    public ProjectValidation(Schema asProject) {
        // The reference itself is stored, so the caller's schema object is the one that validate
        // modifies.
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
        // Counts are logged before anything is removed, so the summary describes the incoming
        // project, not the cleaned one.
        logger.info(summarizeProject(asProject));
        // Must run before removeUnusedCubesDatasetsAndDims, which reads the cube filter set on the
        // schema here to decide which cubes to keep.
        validateCubeFilter(appConfig);
        // Cubes with no dataset references are dropped first; several later loops call
        // cube.getDataSets() without a null check and rely on this.
        checkForEmptyCubes();
        // Runs before moveCubeScopedToProject so that secondary attributes repeated across cubes
        // are reported before any of them are moved into project scope.
        checkForCopiedCubeWithKARs();
        moveCubeScopedToProject();

        // Section 2. Data objects - datasets, keyed attributes, aggregates, attributes, dimensions, etc
        deduplicateDatasets();
        // Duplicate physical columns are removed before any key-ref or attribute-ref checks, which
        // look up columns by name.
        deduplicateBaseColumns();
        // Filled by the removal steps below and read by the later pruning steps (aggregates,
        // perspectives, partitions, drill-throughs), so it must be created before the first
        // removal.
        Map<String, String> idsToRemove = new HashMap<>(); // mapping of object IDs to remove from the project later
        // Keyed by cube name; the values are measure and calculation names that were removed, used
        // to find calculations whose expressions still mention them.
        Map<String, Set<String>> namesToRemove = new HashMap<>(); // names found to trigger further related object removals
        // Aborts the whole validation on the first attribute with an enum type but no dynamic
        // constraint.
        checkForOldSecurity();
        removeDuplicateKeyedAttributeRefs();
        asProject.removeDuplicateKeyRefs();
        // Runs before the unused-object sweep so the IDs of dropped duplicate measures are already
        // in idsToRemove when datasets and calculations are filtered.
        deduplicateMeasures(idsToRemove, namesToRemove);
        duplicateDimensions();
        mixedDimensions();
        secondaryOnDifDataset(); // Remove secondary key relationships between different datasets
        duplicateLevelAttributesInDim(idsToRemove);
        // Its returned set of used dataset names is not needed here; the side effects on the
        // schema and on idsToRemove are what later steps depend on.
        removeUnusedCubesDatasetsAndDims(appConfig, idsToRemove);
        removeUnusedOrInvalidMeasures(idsToRemove, namesToRemove);
        // Runs after the sweep so that attribute-keys, key-refs and attribute-refs orphaned by the
        // removed dimensions and measures are also dropped.
        cleanUpKeys(idsToRemove, namesToRemove);
        removeCalcsNotReferenced(idsToRemove, namesToRemove);
        checkForMetricsAndCalcsSameName();


        // Section 3. Object details validation
        removeCalcsUsingMissingMeasures(idsToRemove, namesToRemove);
        checkForDuplicateKA();
        checkForDanglingKR();
        checkForInvalidRefs();
        updatesForSecurity();
        // The pruning steps from here to removeFromDrillThroughs all read idsToRemove, so they run
        // only after all removals; some of them also add dangling attribute-ref IDs to it.
        removeFromAggs(idsToRemove);
        removeFromPerspectives(idsToRemove);
        cleanPerspectives();
        removeFromPartitions(idsToRemove);
        removeFromDrillThroughs(idsToRemove);
        // Also converts the older single-string empty-value form into the list form on every keyed
        // attribute.
        checkForInvalidEmptyValues();

        // Section 4. Dataset definitions and other refs
        checkLevelAliasWrongColumns();

        // Runs after all removals and throws if a keyed attribute's key-ref disappeared during
        // them.
        checkAKNumColumns();

        // Runs last among the data steps because earlier pruning can leave cube dataset references
        // with no key-refs or attribute-refs.
        removeUnusedDatasetsFromCubes();

        // Section 5. Other warnings
        warnMissingTime();
        // Only warnings are produced in this section; nothing is removed or thrown.
        warnNoSchemaOrDatabase();

    }

    /**
     * Remove dataset references from cubes when they hold no key-refs or attribute-refs.
     * The datasets themselves remain in the library.
     */
    private void removeUnusedDatasetsFromCubes() {
        // Each cube's dataset references are filtered independently; the project-level dataset
        // definitions are not touched.
        for (Cubes.Cube cube : asProject.getCubes().getCube()) {
            List<DataSetRef> newDSRs = new ArrayList<>();
            for (DataSetRef dsr : cube.getDataSets().getCubeDataSet()) {
                // A reference with a null logical section is treated the same as one with an empty
                // list and is dropped.
                if (dsr.getLogical() != null && dsr.getLogical().getKeyRefOrAttributeRef().size() > 0) {
                    newDSRs.add(dsr);
                } else {
                    logger.warn("[539] Dataset '"+asProject.datasetNameFromUUID(dsr.getId())+"' in cube '"
                            +cube.getName()+"' is empty so removing it from the cube. It will still exist in the library.");
                }
            }
            // The existing list is cleared and refilled rather than replaced, so the cube keeps
            // the same list object.
            cube.getDataSets().getCubeDataSet().clear();
            cube.getDataSets().getCubeDataSet().addAll(newDSRs);
        }
    }

    /**
     * Report cubes that appear to be empty and remove them from the model
     */
    private void checkForEmptyCubes() {
        // Cubes are collected by name, so any other cube sharing a name with an empty cube is
        // removed too; for example two cubes named Sales, one empty, both disappear.
        Set<String> cubesToRemove = new HashSet<>();
        for (Cubes.Cube cube : asProject.getCubes().getCube()) {
            // A cube counts as empty when its datasets element is missing or holds no dataset
            // references.
            if (cube.getDataSets() == null || Tools.hasListValueAny(cube.getDataSets().getCubeDataSet()) == false) {
                logger.warn("Cube '"+cube.getName()+"' appears to be empty so it will not be included in the conversion to SML");
                cubesToRemove.add(cube.getName());
            }
        }
        // The cube list is only rebuilt when at least one cube was found empty.
        if (cubesToRemove.size() > 0) {
            List<Cubes.Cube> newCubes = new ArrayList<>();
            for (Cubes.Cube cube : asProject.getCubes().getCube()) {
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
        // One dataset with a database or schema name is enough to suppress the matching warning;
        // the two flags are tracked separately.
        Boolean schemaFound = false, dbFound = false;
        for (DataSet ds : asProject.getDataSets().getDataSet()) {
            // Assumes every dataset has a physical section; only the first database and schema
            // names of each dataset are examined.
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
        // A dimension is treated as a security dimension exactly when securityAttribute returns a
        // non-null attribute.
        if (asProject.getDimensions() != null) {
            for (Dimension dimension : asProject.getDimensions().getDimensions()) {
                Attribute securityAttr = dimension.securityAttribute(asProject);
                if (securityAttr != null) {
                    // Assumes that a dimension with a security attribute also has a security level
                    // keyed attribute, since the result is dereferenced straight away.
                    KeyedAttribute securityLevel = dimension.securityLevelKA(asProject);
                    if (Tools.hasStringValue(securityLevel.getProperties().getStringPropValue("description"))) {
                        securityLevel.getProperties().removeProperty("description");
                        logger.warn("A description was removed from the level attribute in security dimension '" + dimension.getName() +
                                "' because descriptions are only defined on the row_security object in SML");
                    }
                    // Only the first hierarchy of a security dimension is examined and updated.
                    if (Tools.hasStringValue(dimension.getHierarchy().get(0).getProperties().getPropValue("description"))) {
                        dimension.getHierarchy().get(0).getProperties().removeProperty("description");
                        logger.warn("A description was removed from the hierarchy in security dimension '" + dimension.getName() +
                                "' because descriptions are only defined on the row_security object in SML");
                    }
                    Hierarchy hier = dimension.getHierarchy().get(0);
                    // If any one of the three names differs from the standard form, all three are
                    // reset together; for dimension Sec they become hierarchy Sec, level
                    // Sec_user_id and attribute Sec_fks.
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
                    // Runs after the rename, so the caption is compared with the hierarchy's new
                    // name; a missing caption is also reset.
                    if (hier.getProperties().getPropValue("caption") == null || !hier.getProperties().getPropValue("caption").equals(hier.getName())) {
                        logger.warn("The hierarchy label in Security dimension '" + dimension.getName() +
                                "' will be updated from '" + hier.getProperties().getPropValue("caption") + "' -> '" + hier.getName() +
                                "' when deployed to support the simplified row_security definitions in SML");
                        hier.getProperties().setCaptionProperty(hier.getName());
                    }
                    // The level caption must equal the dimension name, not the level's own query
                    // name.
                    if (securityLevel.getProperties().getStringPropValue("caption") == null ||
                            !securityLevel.getProperties().getStringPropValue("caption").equals(dimension.getName())) {
                        logger.warn("The level attribute label in Security dimension '" + dimension.getName() +
                                "' will be updated from '" + securityLevel.getProperties().getStringPropValue("caption") + "' -> '" + dimension.getName() +
                                "' when deployed to support the simplified row_security definitions in SML");
                        securityLevel.getProperties().updateCaptionProperty(dimension.getName());
                    }
                    // The security attribute caption must equal the attribute's query name, which
                    // after the rename is the dimension name plus _fks.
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
            // The label lets the search move straight on to the next key-ref once a matching level
            // attribute has been found.
            l1:for (DataSetKeyRef leftKR : leftDataset.getLogical().getKeyRefsOnly()) {
                // Only incomplete key-refs are checked here; a complete key-ref is skipped.
                Boolean comp = Tools.isComplete(leftKR.getComplete());
                if (comp.equals(false)) {
                    // The same ref path ID is expected on a keyed-attribute-ref in some dimension
                    // level.
                    String refPathId = leftKR.refPathId(); // embedded join path from dataset from one side of the rel
                    String differentAttribute = null;

                    if (Tools.hasStringValue(leftKR.refPathId())) {
                        // We expect to find this same refPathId on a level for another dimension where the
                        // attribute name matches that of the dataset the join from.
                        for (Dimension leftDim : asProject.getDimensions().getDimensions()) {
                            for (Hierarchy hier : leftDim.getHierarchy()) {
                                for (Level level : hier.getLevel()) {
                                    for (KeyedAttributeRef leftKAR : level.getKeyedAttributeRefsOnly()) {
                                        // The first level ref carrying this ref ID decides the
                                        // outcome: a matching attribute name continues with the
                                        // next key-ref, a different name throws.
                                        if (Tools.hasStringValue(leftKAR.getRefId()) && leftKAR.getRefId().equals(refPathId)) {
                                            differentAttribute = asProject.getAttributeNameFromUUID(leftKAR.getAttributeId());
                                            if (Tools.hasStringValue(differentAttribute)) {
                                                // The level attribute's name is compared with the
                                                // keyed attribute that owns this key-ref; only names
                                                // are compared, not IDs.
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
            // Both sets are rebuilt per cube, so each warning lists only that cube's count
            // measures.
            Set<String> countMeasIds = new HashSet<>();
            Set<String> errors = new HashSet<>();
            if (cube.getAttributes() != null) {
                for (Attribute cubeAttr : cube.getAttributes().getAttributesOnly()) {
                    // Count non-null and count distinct measures are collected; their IDs should
                    // not appear as attribute-refs in the cube's datasets.
                    if (cubeAttr.isCountNonNull() || cubeAttr.isCountDistinct()) {
                        countMeasIds.add(cubeAttr.getId());
                    }
                }
            }
            if (countMeasIds.size() > 0) {
                for (DataSetRef dsr : cube.getDataSets().getCubeDataSet()) {
                    List<Object> newKeys = new ArrayList<>(); // keep keys and all attribute refs but skip the ones found to be bad
                    for (Object refObject : dsr.getLogical().getKeyRefOrAttributeRef()) {
                        // An exact class comparison is used, so only DataSetAttributeRef instances
                        // are tested; key-refs and any other objects are always kept.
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
                    // The logical list is only rewritten when at least one reference was dropped.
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
                        // The semi-additive measure's relationship path ID, if any, is checked
                        // against the paths that exist for this cube.
                        String ref = cubeAttr.semiAdditiveRefPath();
                        if (Tools.hasStringValue(ref)) {
                            if (asProject.refPathExists(ref, cube.getName()) == false) {
                                errors.add(cubeAttr.getName() + " (ref-id: " + ref + ")");
                                // The missing path is cleared on the first subspace attribute-ref,
                                // and the error is still thrown for the cube after all its
                                // measures are checked.
                                cubeAttr.getProperties().getTypeProperty().getMeasure()
                                        .getAdditivity().getSubspace().getAttributeRef().get(0).setRefPath(null);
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
                                    // The key combines attribute ID and ref ID; for attribute A
                                    // with ref R the text A.R is stored on the first level, and a
                                    // second level holding A.R is reported.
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
            // All duplicates are collected before throwing, so one exception lists every
            // conflicting relationship.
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

        // Relationships are built into a fresh model object; if building them fails the check is
        // skipped with an error log instead of aborting validation.
        MLProject mlProjectWithRelationships = new MLProject();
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
            // Incomplete here means a null complete flag or the exact string false; any other
            // value keeps the key-ref.
            l1:for (DataSetKeyRef kr : ds.getLogical().getKeyRefsOnly()) {
                if (kr.getComplete() == null || kr.getComplete().equals("false")) {
                    Boolean found = false;
                    // A key-ref is kept when any relationship's target level has its keyed
                    // attribute on this dataset; the relationship need not involve that particular
                    // key-ref.
                    for (MLRelationship mlRelationship : mlProjectWithRelationships.gatherAllRelationships()) {
                        // The keyed attribute is looked up by level name and dimension and
                        // dereferenced directly, so each relationship target is expected to
                        // resolve.
                        KeyedAttribute ka = asProject.getKeyedAttributeFromNameAndDim(mlRelationship.getTo().getLevel(),
                                mlRelationship.getTo().getDimension(), null);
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
            // The logical list is rebuilt only when something was removed; attribute-refs are
            // placed first and the kept key-refs after them, so the original mixed order is not
            // preserved.
            if (messages.size() > 0) {
                logger.warn("[523] Dataset '" + ds.getName() + "' has dangling key-refs most likely left over after removing unused objects. " +
                        "The following key(s) are being removed: " + Tools.printSetSorted(messages));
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
                            // A keyed-attribute-ref with an equivalent attribute ref that has an
                            // ID is treated as an alias of the level.
                            if (kar.getProperties() != null && kar.getProperties().getEquivalentAttributeRef()!=null &&
                                    Tools.hasStringValue(kar.getProperties().getEquivalentAttributeRef().getAttributeId())) {
                                // This KAR is an attribute alias for the level so compare the columns
                                DataSetKeyRef aliasKeyRef = asProject.keyRefInProjectDatasetsFromId(asProject.getKeyRefIdFromAttrID(kar.getAttributeId()));
                                DataSet ds = asProject.datasetFromAttrUUID(kar.getAttributeId());
                                DataSetKeyRef levelKeyRef = ds.keyRefFromKeyRefId(asProject.getKeyRefIdFromAttrID(kar.getProperties().getEquivalentAttributeRef().getAttributeId()));
                                // The comparison respects order, so columns a, b versus b, a count
                                // as different and are rewritten.
                                if (Tools.listsMatchWithOrder(aliasKeyRef.getColumns(), levelKeyRef.getColumns())==false) {
                                    logger.warn("[535] Level alias '" + asProject.getAttributeNameFromUUID(kar.getAttributeId()) +
                                            "' has key columns '" + Tools.printList(aliasKeyRef.getColumns(),"") +
                                            "' which differ from its associated level which is not supported. The key " +
                                            "columns will be updated to '"+Tools.printList(levelKeyRef.getColumns(),"") + "'");
                                    // The alias is changed to use the level's column list.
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
                // Both the attribute-key and the dataset key-ref are found through the keyed
                // attribute's key-ref ID.
                AttributeKey ak = asProject.getAttributeKeyFromUUID(ka.getKeyRef());
                DataSetKeyRef kr = asProject.keyRefInProjectDatasetsFromId(ka.getKeyRef());
                // A missing key-ref cannot be repaired, so validation stops with the attribute
                // name and ID.
                if (kr == null) {
                    throw new ASValidationException("[888] The key-ref for attribute '" + ka.getName() +
                            "' is missing after the removal and clean-up of objects. Its ID is '" + ka.getKeyRef() +
                            "'. The exact cause is unknown");
                }
                // Only keys that declare a columns property are checked; for example a property of
                // 1 with a two-column key-ref is updated to 2.
                if (ak.getProperties() != null && ak.getProperties().getPropColumns() != null &&
                        ak.getProperties().getPropColumns().equals(BigInteger.valueOf(kr.getColumns().size()))==false) {
                    logger.warn("[535] The number of columns for the key on attribute '" + ka.getDimensionName(asProject) + "." +
                            ka.getName() + "' is incorrectly set to " + ak.getProperties().getPropColumns() + " when it should be " +
                            kr.getColumns().size() + " so it will be updated");

                    // Existing empty values are copied before both properties are removed, then
                    // written back after the new columns property, so they survive the rewrite in
                    // the order columns then empty values.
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
                        // Without empty values only the columns property needs to be replaced.
                        ak.getProperties().removeProperty("columns");
                        ak.getProperties().setColumnsProperty(BigInteger.valueOf(kr.getColumns().size()));
                    }
                }
            }
        }
    }


	
	/**
	 * Works per level, keeping the first of each exactly duplicated relationship ref and throwing
	 * when two refs to the same level use different ref-ids on the same dataset columns.
	 */
	private void removeDuplicateKeyedAttributeRefs() throws ASValidationException {
		Tools.printHeader("Removes duplicate keyed attribute refs for relationships found on dimension.hierarchy.level." + 
				" Errors out of secondary attribute is shared in 2 cubes");
		
		List<String> messages = new ArrayList<String>();
		if (asProject.getDimensions() != null) {
			for (Dimension dimension : asProject.getDimensions().getDimensions()) {
				for (Hierarchy hierarchy : dimension.getHierarchy()) {
					for (Level level : hierarchy.getLevel()) {
						List<Annotated> newRefs = new ArrayList<Annotated>();
						List<KeyedAttributeRef> newKARs = new ArrayList<KeyedAttributeRef>();
						for (KeyedAttributeRef kar : level.getKeyedAttributeRefsOnly()) {
							// Both holders are output parameters: the first receives the other
							// ref-id found by existsInListDifRefID, the second receives the
							// dataset and columns text for the error message.
							KeyedAttributeRef.PassableString dupKeyRef = new KeyedAttributeRef.PassableString();
							KeyedAttributeRef.PassableString dsAndCols = new KeyedAttributeRef.PassableString();
							// References without a ref-id are secondary attributes, not
							// relationships, and are always kept.
							if (!Tools.hasStringValue(kar.getRefId())) {
								newKARs.add(kar);
							} else if (kar.existsInList(newKARs)) {
								logger.warn("[515] Duplicate keyed-attribute-ref (" + kar.getRefId() + ") for relationship found on dimension.hierarchy.level '" + 
											dimension.getName() + "." + hierarchy.getName() + "." + 
											asProject.getAttributeNameFromUUID(level.getPrimaryAttribute()) + 
											"' so it will be removed");
							} else {
								if (kar.existsInListDifRefID(newKARs, dupKeyRef)) {
									// Only an error when both ref-ids lead to incomplete key-refs
									// on the same dataset with the same ordered columns; otherwise
									// both references are kept.
									if (keyRefsSameDatasetAndColumns(dupKeyRef.value, kar.getRefId(), dsAndCols)) { //only error out if they are on the same columns
										messages.add("Dataset.Columns '" + dsAndCols.value + "' to dimension.hierarchy.level '" + dimension.getName() + "." + hierarchy.getName() + "." + 
													 asProject.getAttributeNameFromUUID(level.getPrimaryAttribute()) + "' using RefID '" + kar.getRefId() + "'" + 
													 ((Tools.hasStringValue(kar.refNamingString())) ? " and role-playing template '" + kar.refNamingString() + "'" : ""));
									} else {
										newKARs.add(kar); //don't remove if columns are different
									}
								} else {
									newKARs.add(kar); //add if no duplicate with a different RefID
								}
							}
						}
						//add back all relevant refs
						newRefs.addAll(newKARs);
						newRefs.addAll(level.getAttributeRefsOnly());
						newRefs.addAll(level.getAttributesOnly());
						level.getKeyedAttributeRefOrAttributeRef().clear();
						level.getKeyedAttributeRefOrAttributeRef().addAll(newRefs);
					}
				}
			}
		}
		
		// All conflicts from every dimension are gathered before throwing, so the user sees them
		// together.
		if (messages.size() > 0) 
			throw new ASValidationException("[826] Duplicate keyed-attribute-ref(s) for relationship(s) found with different ref-id's from same dimension.hierarchy.level. "
					+ "The relationship(s) should be recreated in Design Center: " + Tools.printList(messages, ""));
	}
	
	private void checkForDuplicateKA() throws ASValidationException {
		// Maps each query name to the set of attribute UUIDs using it; the map is cleared per
		// dimension, so names are only compared within one dimension.
		Map<String, Set<String>> attrMap = new HashMap<String, Set<String>>(); //<attr query name, set of UUID's>
		if (asProject.getDimensions() != null) {
			for (Dimension dim : asProject.getDimensions().getDimensions()) {
				attrMap.clear();
				for (Hierarchy hier : dim.getHierarchy()) {
					for (Level level : hier.getLevel()) {
						// Both the level's primary attribute and its keyed-attribute-refs are
						// added under their names.
						Tools.addToMapWithSet(attrMap, asProject.getAttributeNameFromUUID(level.getPrimaryAttribute()), level.getPrimaryAttribute());
						
						for (KeyedAttributeRef kar : level.getKeyedAttributeRefsOnly()) {
							Tools.addToMapWithSet(attrMap, asProject.getAttributeNameFromUUID(kar.getAttributeId()), kar.getAttributeId());
						}
					}
				}
				
				for (Map.Entry<String, Set<String>> pair : attrMap.entrySet()) {
					// The same UUID appearing twice collapses in the set, so only distinct
					// attributes sharing a name throw; the first such entry in HashMap order is
					// reported.
					if (pair.getValue().size() > 1) {
						List<String> captions = new ArrayList<String>();
						for (String uuid : pair.getValue()) {
							captions.add(asProject.getAttributeCaptionFromUUID(uuid));
						}
						throw new ASValidationException("[804] Multiple attributes exist with the same query name of '" + pair.getKey() + "' (captions = " + 
									Tools.printList(captions, "") + ") in dimension '" + dim.getName() + "' which is not allowed. Please use Design Center to change the query names to be unique, " + 
									"or remove one of the attributes");
					}
				}
			}
		}
	}
	
	private void checkForCopiedCubeWithKARs() throws ASValidationException {
		Tools.printHeader("Looks for secondary attributes with the same UUID used more than once, usually across cubes");
		
		Set<String> karUUIDs = new HashSet<String>();
		Set<String> errors = new HashSet<String>();
		// With a single cube no copying is possible, so the check only runs when there are two or
		// more cubes.
		if (asProject.getCubes().getCube().size() > 1) {
			for (Cubes.Cube cube : asProject.getCubes().getCube()) {
				if (cube.getDimensions() != null) {
					for (Dimension dimension : cube.getDimensions().getDegenerateDimensionsOnly()) {
						for (Hierarchy hierarchy : dimension.getHierarchy()) {
							for (Level level : hierarchy.getLevel()) {
								for (KeyedAttributeRef kar : level.getKeyedAttributeRefsOnly()) {
									// Only secondary attributes, which have no ref-id, are
									// considered.
									if (!Tools.hasStringValue(kar.getRefId())) {
										// The UUID set spans every degenerate dimension of every
										// cube, so a repeat within one cube is reported too.
										if (karUUIDs.contains(kar.getAttributeId())) {
											errors.add(asProject.getAttributeNameFromUUID(kar.getAttributeId()) + " (" + kar.getAttributeId() + ")");
										}
										karUUIDs.add(kar.getAttributeId());
									}
								}
							}
						}
					}
				}
			}
		}
		
		if (errors.size() > 0) {
			throw new ASValidationException("[805] One or more degenerate dimensions contain secondary attributes with multiple instances using the same UUID. " + 
											"This could be the result of having duplicated a cube. " + 
											"SML requires degenerate dimensions to be separated by model, and secondary attributes to exist on a single level. " +
											"Please use Design Center to recreate the following secondary attributes: " + Tools.printSetSorted(errors));
		}
	}
	
	private void checkForInvalidEmptyValues() throws ASValidationException {
		Tools.printHeader("If an attribute has an empty-values definition on part of its elements but is missing it on others, then warn. " + 
				"If empty-values is only defined on the sort but not the name or key, then remove it from the sort key");
		
		// Both maps group attribute labels by dimension name so one warning per dimension is
		// logged.
		Map<String, Set<String>> errors = new HashMap<String, Set<String>>();
		Map<String, Set<String>> sortErrors = new HashMap<String, Set<String>>();
		if (asProject.getAttributes() != null) {
			for (KeyedAttribute ka : asProject.getAttributes().getKeyedAttributesOnly()) {
				if (ka.getProperties() != null) { //skip attributes without properties
					// The value has empty values but its key does not; here the key-ref ID, not
					// the attribute name, is recorded.
					if (ka.hasEmptyValues() && !asProject.keyHasEmptyValues(ka.getKeyRef())) {
						Tools.addToMapWithSet(errors, ka.getDimensionName(asProject), ka.getKeyRef());
					}
					// The key has empty values but the value does not; the attribute name is
					// recorded.
					if (!ka.hasEmptyValues() && asProject.keyHasEmptyValues(ka.getKeyRef())) {
						Tools.addToMapWithSet(errors, ka.getDimensionName(asProject), ka.getName());
					}
					
					if (ka.getProperties().getPropOrdering() != null && ka.getProperties().getPropOrdering().getSortKey() != null &&
						ka.getProperties().getPropOrdering().getSortKey().getKeyRef() != null) {
						// A sort key exists, so its empty-values setting is compared with the
						// value and the key.
						String sortKeyRef = ka.getProperties().getPropOrdering().getSortKey().getKeyRef().getId();
						// Empty values on the value but not on the sort key are only warned about,
						// not changed.
						if (!asProject.keyHasEmptyValues(sortKeyRef) && ka.hasEmptyValues()) { //empty values on name not sort
							Tools.addToMapWithSet(sortErrors, ka.getDimensionName(asProject), ka.getName());
						}
						// Empty values present only on the sort key, with neither the value nor
						// its key having them, are removed from the sort key's attribute-key.
						if (asProject.keyHasEmptyValues(
							ka.getProperties().getPropOrdering().getSortKey().getKeyRef().getId()) && !ka.hasEmptyValues() && //empty values on sort not name
							!asProject.keyHasEmptyValues(ka.getKeyRef())) { //empty values on sort not key
							
							asProject.removeEmptyValuesFromAttrKey(ka.getProperties().getPropOrdering().getSortKey().getKeyRef().getId());
							Tools.addToMapWithSet(sortErrors, ka.getDimensionName(asProject), ka.getName());
						}
					}
					// The older single-string form is replaced by a one-entry list; this runs
					// after the checks above, so they see the attribute before conversion.
					String emptyValue = ka.getProperties().getPropEmptyValue(); //update old string format
					if (Tools.hasStringValue(emptyValue)) {
						ka.getProperties().removeProperty("empty-values");
						EmptyValueSpec emptyValueSpec = new EmptyValueSpec();
						emptyValueSpec.getEmptyOrValue().add(emptyValue);
						ka.getProperties().setCustomEmptyMemberProperty(emptyValueSpec);
					}
				}
			}
		}
		
		if (errors.size() > 0) {
			for (Map.Entry<String, Set<String>> pair : errors.entrySet()) {
				logger.warn("[508] Dimension '" + pair.getKey() + "' has the following attribute(s) with empty-values defined but missing the value, key or sort. " + 
							"They should be added using Design Center: " + Tools.printSet(pair.getValue(), ""));
			}
		}
		if (sortErrors.size() > 0) {
			for (Map.Entry<String, Set<String>> pair : sortErrors.entrySet()) {
				logger.warn("[508] Dimension '" + pair.getKey() + "' has the following attribute(s) which have had an empty-values definition " + 
							"removed from the sort because it doesn't exist on the value or key: " + Tools.printSet(pair.getValue(), ""));
			}
		}
	}
	
	private void deduplicateBaseColumns() throws ASValidationException {
		Tools.printHeader("If duplicate identical base columns are found on a dataset, remove all but 1");
		
		for (DataSet ds : asProject.getDataSets().getDataSet()) {
			Set<String> dupColsToMessage = new HashSet<String>();
			Set<String> dupSqlColsToMessage = new HashSet<String>();
			Set<Integer> colsToRemove = new HashSet<Integer>();
			// Only plain columns are compared here; map columns are handled in the loop further
			// down.
			List<DataSetPhysical.Column> colList = ds.getPhysical().getColumnsOnly();
			// Every ordered pair is visited and the first index of a pair is marked when neither
			// is marked yet; for three base columns named id at 0, 1 and 2, indexes 0 and 1 are
			// marked and column 2 is kept.
			for (Integer firstIndex = 0; firstIndex < colList.size(); firstIndex = firstIndex + 1) {
				for (Integer secondIndex = 0; secondIndex < colList.size(); secondIndex = secondIndex + 1) {
					if (!firstIndex.equals(secondIndex)) {
						if (colList.get(firstIndex).getName().equals(colList.get(secondIndex).getName())) {
							// Two same-named columns are duplicates only when both lack SQL; a
							// base column and a calculated column with the same name are both
							// kept.
							if (!Tools.hasStringValue(colList.get(firstIndex).getFirstSql()) && !Tools.hasStringValue(colList.get(secondIndex).getFirstSql()) && //same base column
								!colsToRemove.contains(firstIndex) && !colsToRemove.contains(secondIndex)) { //don't remove what's already slated for removal
								colsToRemove.add(firstIndex);
								dupColsToMessage.add(colList.get(firstIndex).getName());
							} else if (Tools.hasStringValue(colList.get(firstIndex).getFirstSql()) && Tools.hasStringValue(colList.get(secondIndex).getFirstSql()) && //both calculated columns
								!colsToRemove.contains(firstIndex) && !colsToRemove.contains(secondIndex)) { //don't remove what's already slated for removal
								colsToRemove.add(firstIndex);
								dupSqlColsToMessage.add("{ name: " + colList.get(firstIndex).getName() + ", sql: " + colList.get(firstIndex).getFirstSql() + " }");
							}
						}
					}
				}
			}
			
			if (colsToRemove.size() > 0) {
				List<Object> newCols = new ArrayList<Object>();
				for (Integer colIndex = 0; colIndex < colList.size(); colIndex = colIndex + 1) {
					if (!colsToRemove.contains(colIndex))
						newCols.add(colList.get(colIndex));
				}
				// Map columns are appended after the surviving plain columns, so they end up after
				// all plain columns in the new list.
				newCols.addAll(ds.getPhysical().getMapColumnsOnly());
				ds.getPhysical().getColumnOrMapColumn().clear();
				ds.getPhysical().getColumnOrMapColumn().addAll(newCols);
				
				if (Tools.hasSetValue(dupColsToMessage)) {
					logger.warn("[502] Removing " + dupColsToMessage.size() + " duplicate identical base column(s) from dataset '" + ds.getName() + "': " + Tools.printSet(dupColsToMessage, ""));
				}
				if (Tools.hasSetValue(dupSqlColsToMessage)) {
					logger.warn("[502] Removing " + dupSqlColsToMessage.size() + " duplicate calculated column(s) from dataset '" + ds.getName() + "': " + Tools.printSet(dupSqlColsToMessage, ""));
				}
			}
			
			// Runs for every dataset, whether or not columns were removed above.
			for (DataSetPhysical.MapColumn mapCol : ds.getPhysical().getMapColumnsOnly()) {
				if (mapCol.getColumns() != null) {
					for (DataSetPhysical.MapColumn.Columns.Column col : mapCol.getColumns().getColumn()) {
						if (col.getName().equals(mapCol.getName())) {
							throw new ASValidationException("[833] Map column '" + mapCol.getName() + "' on dataset '" + ds.getName() + "' has sub-column with the same name which is not allowed in SML"); 
						}
					}
				}
			}
		}
	}
	
	private void checkForOldSecurity() throws ASValidationException {
		if (asProject.getAttributes() != null) {
			for (Attribute attribute : asProject.getAttributes().getAttributesOnly()) {
				// An enum type without a dynamic constraint is read as the older security form,
				// and validation stops at the first one.
				if (attribute.getProperties() != null && attribute.getProperties().getTypeProperty() != null && 
					attribute.getProperties().getTypeProperty().getEnum() != null &&
					attribute.getProperties().getDynamicConstraintProperty() == null) {
					throw new ASValidationException("[802] Attribute '" + attribute.getName() + "' found which appears to be used by older AtScale security. " + 
													"Its security dimension '" + attribute.getDimensionName(asProject) + "' should be upgraded to current security features using Design Center");
				}
			}
		}
	}
	
	private void secondaryOnDifDataset() throws ASValidationException {
		Tools.printHeader("Looks for secondary attributes in degenerate dimensions that are defined on a different dataset from the level they are associated with");
		
		if (asProject.getDimensions() != null) {
			for (Dimension dimension : asProject.getDimensions().getDimensions()) {
				// Collects every dataset holding a level's primary attribute across all
				// hierarchies of the dimension.
				Set<String> dimLevelsDatasets = new HashSet<String>();
				for (Hierarchy hierarchy : dimension.getHierarchy()) {
					for (Level level : hierarchy.getLevel()) {
						dimLevelsDatasets.addAll(asProject.getAnyKeyedAttributeFromUUID(level.getPrimaryAttribute()).getAllDatasetNames(asProject));
					}
				}
				
				for (Hierarchy hierarchy : dimension.getHierarchy()) {
					for (Level level : hierarchy.getLevel()) {
						for (KeyedAttributeRef kar : level.getKeyedAttributeRefsOnly()) {
							// Only secondary attributes, which have no ref-id, are checked;
							// relationship refs are skipped.
							if (!Tools.hasStringValue(kar.getRefId())) { //only refs without a RefID
								String secondaryDS = asProject.getAnyKeyedAttributeFromUUID(kar.getAttributeId()).getAnyDatasetName(asProject);
								// The secondary attribute's dataset must be one of the level
								// datasets, otherwise validation stops.
								if (!dimLevelsDatasets.contains(secondaryDS))
									throw new ASValidationException("[829] Secondary attribute '" + asProject.getAnyKeyedAttributeFromUUID(kar.getAttributeId()).getName() + "' is defined on dataset '" + 
																	secondaryDS + "' while the levels in the dimension reside on '" + Tools.printSet(dimLevelsDatasets, "") + 
																	"' in dim.hier '" + dimension.getName() + "." + hierarchy.getName() + 
																	"' which is not allowed. Recreate the secondary attribute on a dataset used by the dimension");
							}
						}
					}
				}
			}
		}
		
		// The same rule is applied to degenerate dimensions inside each cube.
		for (Cubes.Cube cube : asProject.getCubes().getCube()) {
			if (cube.getDimensions() != null) {
				for (Dimension dimension : cube.getDimensions().getDegenerateDimensionsOnly()) {
					Set<String> dimLevelsDatasets = new HashSet<String>();
					for (Hierarchy hierarchy : dimension.getHierarchy()) {
						for (Level level : hierarchy.getLevel()) {
							dimLevelsDatasets.addAll(asProject.getAnyKeyedAttributeFromUUID(level.getPrimaryAttribute()).getAllDatasetNames(asProject));
						}
					}
					
					for (Hierarchy hierarchy : dimension.getHierarchy()) {
						for (Level level : hierarchy.getLevel()) {
							for (KeyedAttributeRef kar : level.getKeyedAttributeRefsOnly()) {
								if (!Tools.hasStringValue(kar.getRefId())) { //only refs without a RefID
									String secondaryDS = asProject.getAnyKeyedAttributeFromUUID(kar.getAttributeId()).getAnyDatasetName(asProject);
									if (!dimLevelsDatasets.contains(secondaryDS))
										throw new ASValidationException("[829] Degenerate secondary attribute '" + asProject.getAnyKeyedAttributeFromUUID(kar.getAttributeId()).getName() + "' is defined on dataset '" + 
																		secondaryDS + "' while the levels in the dimension reside on '" + Tools.printSet(dimLevelsDatasets, "") + 
																		"' in dim.hier '" + dimension.getName() + "." + hierarchy.getName() + 
																		"' which is not allowed. Recreate the secondary attribute on a dataset used by the dimension");
								}
							}
						}
					}
				}
			}
		}
	}
	
	private void mixedDimensions() throws ASValidationException {
		Tools.printHeader("Looks for degenerate dimensions with levels defined in project");
		
		for (Cubes.Cube cube : asProject.getCubes().getCube()) {
			if (cube.getDimensions() != null) {
				for (Dimension dimension : cube.getDimensions().getDegenerateDimensionsOnly()) {
					Set<String> attrsToMove = new HashSet<String>();
					for (Hierarchy hierarchy : dimension.getHierarchy()) {
						for (Level level : hierarchy.getLevel()) {
							// A non-null result means the level attribute is defined at project
							// scope even though the dimension is degenerate, so it is moved into
							// the cube.
							KeyedAttribute ka = asProject.getProjectKeyedAttributeFromUUID(level.getPrimaryAttribute());
							if (ka != null) {
								//move KeyedAttribute, AttributeKey, DataSetAttributeRef and DataSetKeyRef from project to Cube
								attrsToMove.add(ka.getName());
								// This property is removed before the attribute is copied into the
								// cube.
								ka.getProperties().removeProperty("allowed-calculation-types");
								AttributeKey ak = asProject.getAttributeKeyFromUUID(ka.getKeyRef());
								DataSetAttributeRef ar = asProject.attrRefInDatasetsFromId(ka.getId());
								DataSetKeyRef kr = asProject.keyRefInProjectDatasetsFromId(ka.getKeyRef());
								// Assumes the cube already has an attributes section.
								cube.getAttributes().getAttributeKeyOrKeyedAttributeOrAttribute().add(ka);
								// A key without a columns property gets one from the number of
								// columns the cube's key-ref has.
								if (ak.getProperties().getPropColumns() == null)
									ak.getProperties().setColumnsProperty(BigInteger.valueOf(cube.numColumnsForKey(ak.getId())));
								cube.getAttributes().getAttributeKeyOrKeyedAttributeOrAttribute().add(ak);
								
								// The cube's reference to the attribute's dataset receives the
								// attribute-ref and key-ref, each added only if absent.
								DataSetRef cubeDS = asProject.dataSetRefFromName(cube, asProject.asDatasetNameFromAttrUUID(ka.getId()));
								if (!cubeDS.getLogical().keyExists(ar.getId())) //only add if not already there
									cubeDS.getLogical().getKeyRefOrAttributeRef().add(ar);
								if (!cubeDS.getLogical().keyExists(kr.getId())) //only add if not already there
									cubeDS.getLogical().getKeyRefOrAttributeRef().add(kr);
								// The ordering key-ref is looked up before removeKAFromProject
								// runs and added to the cube dataset only afterwards, so the
								// removal cannot discard it.
								String orderingId = ka.getProperties().getPropOrderingID(); //get ordering UUID
								DataSetKeyRef orderingKR = null;
								if (Tools.hasStringValue(orderingId))
									orderingKR = asProject.keyRefInProjectDatasetsFromId(orderingId);
								asProject.removeKAFromProject(ka); //remove from project
								if (orderingKR != null) //add after all the keyRefs are removed from the dataset
									cubeDS.getLogical().getKeyRefOrAttributeRef().add(orderingKR);
							}
						}
					}
					
					if (attrsToMove.size() > 0) {
						// Runs only when something was moved, because only then can another cube
						// hold the same project-scoped level.
						String message = checkDuplicateLevelsAcrossDegen(asProject, cube.getName(), dimension);
						if (message != null)
							throw new ASValidationException(message);
						logger.warn("[501] Degenerate dimension '" + dimension.getName() + "' contains level attributes scoped to the project internally. They will be moved to the cube " + 
								"which should not impact functionality: '" + cube.getName() + "': " + Tools.printSetSorted(attrsToMove));
					}
				}
			}
		}
	}


    /**
     * Returns an error message for the first level attribute UUID shared with a same-named
     * degenerate dimension in another cube, or null when there is none.
     */
    private String checkDuplicateLevelsAcrossDegen(Schema asProject, String cubeName, Dimension dim1) {
        //checks that degenerate dimensions with the same name in other cubes don't reuse any level attributes
        for (Cubes.Cube cube2 : asProject.getCubes().getCube()) {
            if (!cubeName.equals(cube2.getName()) && cube2.getDimensions() != null) {
                for (Dimension dim2 : cube2.getDimensions().getDegenerateDimensionsOnly()) {
                    // Only dimensions with the same name in other cubes are compared; the cube
                    // being processed is skipped by name.
                    if (dim1.getName().equals(dim2.getName())) {
                        for (Hierarchy hierarchy1 : dim1.getHierarchy()) {
                            for (Level level1 : hierarchy1.getLevel()) {
                                for (Hierarchy hierarchy2 : dim2.getHierarchy()) {
                                    for (Level level2 : hierarchy2.getLevel()) {
                                        if (level1.getPrimaryAttribute().equals(level2.getPrimaryAttribute())) {
                                            return "[803] Degenerate dimension '" + dim1.getName() + "' contains level attrbute '" + asProject.getAttributeNameFromUUID(level1.getPrimaryAttribute()) +
                                                "' found in multiple cubes with the same unique ID of '" + level1.getPrimaryAttribute() + "'. This could be the result of having project-scoped attributes in a degenerate " +
                                                "dimension (from creating unrelated hierarchies) and then duplicating the cube. If one of the cubes is not needed it should be removed in Design Center, or the " +
                                                "degenerate dimension can be re-modeled so it has one hierarchy per dimension";
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    private void duplicateLevelAttributesInDim(Map<String, String> idsToRemove) throws ASValidationException {
        Tools.printHeader("Different attributes with same name found in Acme models, intends to use shared leaf");
        //find and remove duplicate level attributes in shared dims / degen dims
        for (Cubes.Cube cube : asProject.getCubes().getCube()) {
            //checking for SML name restrictions first; we don't auto-resolve these
            if (cube.getDimensions() != null) {
                // Names are checked for each pair of distinct hierarchies, h1 before h2, and a
                // conflict throws.
                for (Dimension degen : cube.getDimensions().getDegenerateDimensionsOnly()) {
                    for (Integer h1 = 0; h1<degen.getHierarchy().size(); h1++) {
                        Hierarchy hierarchy1 = degen.getHierarchy().get(h1);
                        for (Integer h2 = h1 + 1; h2<degen.getHierarchy().size(); h2++) {
                            Hierarchy hierarchy2 = degen.getHierarchy().get(h2);
                            // Hierarchies with the same ID are not compared by name.
                            if (!hierarchy1.getId().equals(hierarchy2.getId())) {
                                if (hierarchy1.getName().equals(hierarchy2.getName())) { //same hierarchy names
                                    throw new ASValidationException("[830] Multiple hierarchies with the same unique name '" + hierarchy1.getName() + "' found in degenerate dimension '" + degen.getName() + "' which is not allowed in SML. Update the names to be unique within the dimension");
                                }
                            }
                            // Every level of one hierarchy is compared with every level of the
                            // other; different attributes with the same name throw.
                            for (Level level1 : hierarchy1.getLevel()) {
                                KeyedAttribute level1Attr = asProject.getAnyKeyedAttributeFromUUID(level1.getPrimaryAttribute());
                                for (Level level2 : hierarchy2.getLevel()) {
                                    KeyedAttribute level2Attr = asProject.getAnyKeyedAttributeFromUUID(level2.getPrimaryAttribute());
                                    if (!level1Attr.getId().equals(level2Attr.getId())) {
                                        //check for level attributes that are different and have the same name
                                        if (level1Attr.getName().equals(level2Attr.getName())) {
                                            throw new ASValidationException("[830] Multiple level attributes with the same unique name '" + level1Attr.getName() + "' found in degenerate dimension '" + degen.getName() + "' which is not allowed in SML. Update the names of level attributes to be unique within the dimension");
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // For shared dimensions only the leaf, the last level of each hierarchy, is compared; each
        // hierarchy is expected to have at least one level.
        if (asProject.getDimensions() != null) {
            for (Dimension dimension : asProject.getDimensions().getDimensions()) {
                //we remove duplicate leaf level attributes from the dimension
                Set<String> namesToRemove = new HashSet<>();
                Set<KeyedAttribute> attributesToRemove = new HashSet<>();
                for (Hierarchy hierarchy1 : dimension.getHierarchy()) {
                    Level level1 = hierarchy1.getLevel().get(hierarchy1.getLevel().size() - 1);
                    for (Hierarchy hierarchy2 : dimension.getHierarchy()) {
                        Level level2 = hierarchy2.getLevel().get(hierarchy2.getLevel().size() - 1);
                        // Ordered pairs are visited both ways; after the first visit points level2
                        // at level1's attribute the reverse visit sees equal IDs and does nothing,
                        // so only one attribute of each pair is removed.
                        if (!hierarchy1.getId().equals(hierarchy2.getId())) { //compare leaf levels of different hierarchies
                            if (!level1.getPrimaryAttribute().equals(level2.getPrimaryAttribute())) { //not using shared leaf concept
                                // For example leaf attributes with IDs id1 and id2 both named Day:
                                // id2, its key-ref and any ordering key are queued for removal and
                                // H2's leaf is pointed at id1.
                                if (asProject.getAttributeNameFromUUID(level1.getPrimaryAttribute()).equals(asProject.getAttributeNameFromUUID(level2.getPrimaryAttribute()))) {
                                    //this is going to cover the case of multiple of the same level attribute for the friendly name, where the ID is totally different
                                    idsToRemove.put(level2.getPrimaryAttribute(), asProject.getAttributeNameFromUUID(level2.getPrimaryAttribute()) + " (duplicate level)");
                                    KeyedAttribute ka = asProject.getAnyKeyedAttributeFromUUID(level2.getPrimaryAttribute());
                                    idsToRemove.put(ka.getKeyRef(), asProject.getAttributeNameFromUUID(level2.getPrimaryAttribute()) + " (key for duplicate level)");
                                    String orderingId = ka.getProperties().getPropOrderingID();
                                    if (orderingId != null) {
                                        idsToRemove.put(orderingId, asProject.getAttributeNameFromUUID(level2.getPrimaryAttribute()) + " (ordering key for duplicate level)");
                                    }
                                    attributesToRemove.add(ka);
                                    namesToRemove.add(ka.getName()); //just for logging purposes
                                    // Re-pointing the level keeps the hierarchy valid once the
                                    // duplicate attribute is removed.
                                    level2.setPrimaryAttribute(level1.getPrimaryAttribute()); //so the level refers to the attribute that is being kept
                                }
                            }
                        }
                    }
                }
                if (namesToRemove.size() > 0) {
                    List<KeyedAttribute> tempList = new ArrayList<>();
                    tempList.addAll(attributesToRemove);

                    logger.warn("[506] Removing " + namesToRemove.size() + " duplicate level attribute(s) and keeping shared leaf level(s): " + Tools.printSet(namesToRemove, ""));
                    for (KeyedAttribute ka : attributesToRemove) {
                        // The attributes are removed only after all hierarchy pairs of the
                        // dimension have been compared.
                        asProject.removeLevelAttribute(ka);
                    }
                }
            }
        }

        // The name checks for shared dimensions run after leaf deduplication, so leaves that were
        // merged no longer count as conflicts.
        if (asProject.getDimensions() != null) {
            for (Dimension dimension : asProject.getDimensions().getDimensions()) {
                for (Integer h1 = 0; h1<dimension.getHierarchy().size(); h1++) {
                    Hierarchy hierarchy1 = dimension.getHierarchy().get(h1);
                    for (Integer h2 = h1 + 1; h2<dimension.getHierarchy().size(); h2++) {
                        Hierarchy hierarchy2 = dimension.getHierarchy().get(h2);
                        if (!hierarchy1.getId().equals(hierarchy2.getId())) {
                            if (hierarchy1.getName().equals(hierarchy2.getName())) { //same hierarchy names
                                throw new ASValidationException("[830] Multiple hierarchies with the same unique name '" + hierarchy1.getName() + "' found in dimension '" + dimension.getName() + "' which is not allowed in SML. Update the names to be unique within the dimension");
                            }
                        }
                        for (Level level1 : hierarchy1.getLevel()) {
                            KeyedAttribute level1Attr = asProject.getAnyKeyedAttributeFromUUID(level1.getPrimaryAttribute());
                            for (Level level2 : hierarchy2.getLevel()) {
                                KeyedAttribute level2Attr = asProject.getAnyKeyedAttributeFromUUID(level2.getPrimaryAttribute());
                                if (!level1Attr.getId().equals(level2Attr.getId())) {
                                    //check for level attributes that are different and have the same name
                                    if (level1Attr.getName().equals(level2Attr.getName())) {
                                        throw new ASValidationException("[830] Multiple level attributes with the same unique name '" + level1Attr.getName() + "' found in dimension '" + dimension.getName() + "' which is not allowed in SML. Update the names of level attributes to be unique within the dimension");
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private void duplicateDimensions() throws ASValidationException {
        //compare every dimension to every other and see if there are any with the same name
        //then remove the unused duplicates
        if (asProject.getDimensions() != null) {
            // Removal is deferred until all pairs are checked so the list is not changed while it
            // is being indexed.
            Set<String> dimIdsToRemove = new HashSet<>();
            Set<String> dimNameWithIdsToRemove = new HashSet<>();
            for (Integer i1 = 0; i1 < asProject.getDimensions().getDimensions().size(); i1++) {
                Dimension dim1 = asProject.getDimensions().getDimensions().get(i1);
                for (Integer i2 = i1 + 1; i2 < asProject.getDimensions().getDimensions().size(); i2++) {
                    Dimension dim2 = asProject.getDimensions().getDimensions().get(i2);
                    if (!i1.equals(i2)) {
                        // Names are compared ignoring case, so Date and DATE count as duplicates.
                        if (dim1.getName().equalsIgnoreCase(dim2.getName())) {
                            // If the first dimension is unused it goes; if both are used
                            // validation stops; if only the first is used the second goes.
                            if (!dim1.usedByRelationships(asProject)) {
                                dimIdsToRemove.add(dim1.getId());
                                dimNameWithIdsToRemove.add(dim1.getName() + " (" + dim1.getId() + ")");
                            }
                            else if (dim2.usedByRelationships(asProject)) {
                                throw new ASValidationException("[804] Duplicate used dimensions were found with the same unique name of '" + dim1.getName() + "'. The duplicate(s) should be removed or have the query name changed using Design Center");
                            }
                            else {
                                dimIdsToRemove.add(dim2.getId());
                                dimNameWithIdsToRemove.add(dim2.getName() + " (" + dim2.getId() + ")");
                            }
                        }
                    }
                }
            }
            if (dimIdsToRemove.size() > 0) {
                logger.warn("[503] Duplicate dimensions were found with the same unique name. The following " + dimIdsToRemove.size() + " unused duplicate(s) will be removed: " + Tools.printSet(dimNameWithIdsToRemove, ""));
                for (String idToRemove : dimIdsToRemove) {
                    // Each removal rebuilds the dimension lists and strips attributes, keys and
                    // dataset refs that belong to that dimension.
                    removeDimension(idToRemove);
                }
            }
        }

        //for degenerate dims inside each cube, cube must be invalidated if any duplicates are found
        for (Cubes.Cube cube : asProject.getCubes().getCube()) {
            if (cube.getDimensions() != null) {
                // Degenerate duplicates are only counted for the message; any duplicate throws.
                Set<Integer> dimIndexesToRemove = new HashSet<>();
                Set<String> dimNameWithIdsToRemove = new HashSet<>();
                //loop through all combinations to check for duplicates
                for (Integer i1 = 0; i1 < cube.getDimensions().getDegenerateDimensionsOnly().size(); i1++) {
                    Dimension dim1 = cube.getDimensions().getDegenerateDimensionsOnly().get(i1);
                    for (Integer i2 = i1 + 1; i2 < cube.getDimensions().getDegenerateDimensionsOnly().size(); i2++) {
                        Dimension dim2 = cube.getDimensions().getDegenerateDimensionsOnly().get(i2);
                        if (!i1.equals(i2)) {
                            // Names are compared ignoring case here too.
                            if (dim1.getName().equalsIgnoreCase(dim2.getName())) {
                                dimIndexesToRemove.add(i1);
                                dimNameWithIdsToRemove.add(dim1.getName());
                            }
                        }
                    }
                }
                if (dimIndexesToRemove.size() > 0) {
                    throw new ASValidationException("[827] Duplicate degenerate dimensions were found with the same name in model '" + cube.getName() + "'. The " + dimIndexesToRemove.size() + " duplicate(s) should be removed or have the query name changed using Design Center: " + Tools.printSet(dimNameWithIdsToRemove, ""));
                    //deduplicating the degenerate dims is not currently supported
                }
            }
        }
    }

    private void removeCalcsUsingMissingMeasures(Map<String, String> idsToRemove, Map<String, Set<String>> namesToRemove) {
        //At this point, any calc that references a nonexistent measure will never be valid, so it is removed
        Tools.printHeader("Remove calculations that reference measures that never existed in the cube");
        TreeSet<String> removalsForMessages = new TreeSet<>();

        // Marks in idsToRemove every calculation that depends, directly or through other
        // calculations, on a removed measure.
        addCalcsToRemove(idsToRemove, removalsForMessages, namesToRemove);

        if (removalsForMessages.size() > 0) {
            logger.warn("[507] Removing " + removalsForMessages.size() + " calculation(s) because they reference measures that don't exist: " + Tools.printFirstElements(removalsForMessages, Constants.numElements));
            for (Cubes.Cube cube : asProject.getCubes().getCube()) {
                if (cube.getCalculatedMembers() != null) {
                    List<CalculatedMemberUsage> newCalcRefs = new ArrayList<>();
                    // Cube-level calculation references are pruned first, then the project-level
                    // calculation list.
                    for (CalculatedMemberUsage usage : cube.getCalculatedMembers().getCalculatedMemberRef()) {
                        if (!idsToRemove.containsKey(usage.getId())) {
                            newCalcRefs.add(usage);
                        }
                    }
                    cube.getCalculatedMembers().getCalculatedMemberRef().clear();
                    cube.getCalculatedMembers().getCalculatedMemberRef().addAll(newCalcRefs);
                }
            }
            List<CalculatedMember> newCalcs = new ArrayList<>();
            for (CalculatedMember calc : asProject.getCalculatedMembers().getCalculatedMember()) {
                if (!idsToRemove.containsKey(calc.getId())) {
                    newCalcs.add(calc);
                }
            }
            asProject.getCalculatedMembers().getCalculatedMember().clear();
            asProject.getCalculatedMembers().getCalculatedMember().addAll(newCalcs);
        }
    }

    private void addCalcsToRemove(Map<String, String> idsToRemove, TreeSet<String> removalsForMessages, Map<String, Set<String>> namesToRemove) {
        if (asProject.getCalculatedMembers() == null) {
            return;
        }
        // Repeats the scan until a pass marks no new calculation, so chains of calculations are
        // fully covered.
        boolean changed;
        do {
            changed = false;
            for (CalculatedMember calc : asProject.getCalculatedMembers().getCalculatedMember()) {
                // Expressions no longer than the measure prefix cannot contain a measure reference
                // and are skipped.
                if (calc.getExpression().length() > "[Measures].[".length()) { //measure name must be at least 1 character
                    Set<String> usedMeasures = new HashSet<>();
                    listMeasuresInExpression(calc.getExpression(), calc.getName(), usedMeasures);
                    for (String usedMeas : usedMeasures) {
                        // A referenced name is resolved within the calculation's own cube; if it
                        // is a measure or calculation already in idsToRemove, this calculation is
                        // marked as well.
                        if (idsToRemove.containsKey(asProject.getMeasureOrCalcUUIDFromName(usedMeas, asProject.cubeNameFromCalcUUID(calc.getId())))) {
                            // changed is set only for a newly marked calculation, which guarantees
                            // the loop ends.
                            if (!idsToRemove.containsKey(calc.getId())) {
                                changed = true;
                            }
                            idsToRemove.put(calc.getId(), calc.getName() + " (uses missing measure)");
                            Tools.addToMapWithSet(namesToRemove, asProject.cubeNameFromCalcUUID(calc.getId()), calc.getName());
                            removalsForMessages.add(calc.getName());
                        }
                    }
                }
            }
        } while (changed); //This covers the situation where a calculation references another calculation that turns out to reference a missing measure; the 'uses missing measure' tag propagates up until it stops changing
    }

    /**
     * Collects every name written as [Measures].[name]; for [Measures].[Sales]/[Measures].[Qty] it
     * adds Sales, recurses on /[Measures].[Qty] and then adds Qty.
     */
    public static void listMeasuresInExpression(String expression, String calcName, Set<String> usedMeasures) {
        //collects the names referenced as [Measures].[name], then recurses on the expression with that reference cut out
        expression = expression.replaceAll("[\\n]", " ");
        Integer end = 0;
        Integer start = expression.indexOf("[Measures].[");
        String newExpression = expression;
        if (start >= 0) {
            Integer prevStart = start;
            start += "[Measures].[".length();
            end = expression.substring(start).indexOf("]");
            // end is the offset of the closing bracket after the prefix; 0 for an empty name and
            // -1 for no bracket both lead to the malformed warning.
            if (end > 0) {
                // The found reference is cut out so the recursive call finds the next one.
                newExpression = expression.substring(0, prevStart) + expression.substring(start + end + 1);
                usedMeasures.add(expression.substring(start, start+end));
                listMeasuresInExpression(newExpression, calcName, usedMeasures);
            }
            else {
                logger.warn("calculated metric '" + calcName + "' is malformed (brackets don't match up): " + expression);
            }
        }
    }

    private void deduplicateMeasures(Map<String, String> idsToRemove, Map<String, Set<String>> namesToRemove) throws ASValidationException {
        Tools.printHeader("In cases where multiple measures use the same name, removes ones not referenced");

        for (Cubes.Cube cube : asProject.getCubes().getCube()) {

            Set<Integer> measIndexesToRemove = new HashSet<>();
            Set<String> measNameWithIdsToRemove = new HashSet<>();
            // Maps each measure name to the indexes of the cube measures using it.
            Map<String, Set<Integer>> countMeas = new HashMap<>();
            // A cube with no measures is only warned about; nothing is removed from it.
            if (cube.getAttributes() == null || !Tools.hasListValueAny(cube.getAttributes().getAttributesOnly())) {
                logger.warn("[505] No measures found in cube '" + cube.getName() + "'. At least 1 measure is required for conversion to SML");
            }
            else {
                for (Integer i1 = 0; i1 < cube.getAttributes().getAttributesOnly().size(); i1++) {
                    Tools.addToMapWithIntSet(countMeas, cube.getAttributes().getAttributesOnly().get(i1).getName(), i1);
                }
                for (Map.Entry<String, Set<Integer>> pair : countMeas.entrySet()) {
                    if (pair.getValue().size() > 1) {
                        Integer numRemoved = 0;
                        List<Integer> indexList = new ArrayList<>();
                        indexList.addAll(pair.getValue());
                        // Only the first two indexes from the set are examined for each repeated
                        // name.
                        Integer i1 = indexList.get(0);
                        Attribute i1Attr = cube.getAttributes().getAttributesOnly().get(i1);
                        Integer i2 = indexList.get(1);
                        Attribute i2Attr = cube.getAttributes().getAttributesOnly().get(i2);
                        //remove measures not being used
                        if (!cube.measureReferencedInDatasets(i1Attr.getId()) && !i1Attr.hasUsedKeyRef(cube)) { //only remove if not used as a key
                            measIndexesToRemove.add(i1);
                            measNameWithIdsToRemove.add(i1Attr.getName() + " (" + i1Attr.getId() + ")");
                            idsToRemove.put(i1Attr.getId(), i1Attr.getName() + " (duplicate measure)");
                            numRemoved++;
                        }
                        if (!cube.measureReferencedInDatasets(i2Attr.getId()) && !i2Attr.hasUsedKeyRef(cube)) {
                            measIndexesToRemove.add(i2);
                            measNameWithIdsToRemove.add(i2Attr.getName() + " (" + i2Attr.getId() + ")");
                            idsToRemove.put(i2Attr.getId(), i1Attr.getName() + " (duplicate measure)");
                            numRemoved++;
                        }
                        // When both copies are dropped, the name is recorded so calculations using
                        // it can be removed later.
                        if (numRemoved == 2) {
                            Tools.addToMapWithSet(namesToRemove, cube.getName(), i1Attr.getName());
                        }
                    }
                }
            }
            //measures can be duplicated across cubes; we need to ignore any of those to delete
            if (cube.getAttributes() != null && Tools.hasListValueAny(cube.getAttributes().getAttributesOnly())) {
                for (Attribute meas : cube.getAttributes().getAttributesOnly()) {
                    namesToRemove.remove(meas.getName());
                }
            }

            //we build the new list, then use it to replace the current list
            if (measIndexesToRemove.size() > 0) {
                logger.warn("[505] Removing " + measNameWithIdsToRemove.size() + " measure(s) from cube '" + cube.getName() + "' because they are duplicates and unused: " + Tools.printFirstElements(measNameWithIdsToRemove, Constants.numElements));
                // The attribute list is rebuilt as keys, keyed attributes, then the kept measures
                // in their original order.
                List<MandatoryId> newAttributes = new ArrayList<>();
                newAttributes.addAll(cube.getAttributes().getAttributeKeysOnly());
                newAttributes.addAll(cube.getAttributes().getKeyedAttributesOnly());
                for (Integer i1 = 0; i1 < cube.getAttributes().getAttributesOnly().size(); i1++) {
                    if (!measIndexesToRemove.contains(i1)) {
                        newAttributes.add(cube.getAttributes().getAttributesOnly().get(i1));
                    }
                }
                cube.getAttributes().getAttributeKeyOrKeyedAttributeOrAttribute().clear();
                cube.getAttributes().getAttributeKeyOrKeyedAttributeOrAttribute().addAll(newAttributes);
            }

            if (cube.getAttributes() != null) {
                // Attributes are sorted in every cube that has an attributes section, even when
                // nothing was removed.
                cube.getAttributes().sortAttributes();
            }
        }
    }


    private void deduplicateCalculations(Map<String, String> idsToRemove,
                                         Map<String, Set<String>> namesToRemove) throws ASValidationException {
        Tools.printHeader("In cases where multiple calculations use the same name (and they're not in calculation " +
          "groups), removes ones not referenced. If multiple are referenced by the same cube, errors out");

        // Loop through to remove any duplicate calcs that aren't referenced
        if (asProject.getCalculatedMembers() != null
                && Tools.hasListValueAny(asProject.getCalculatedMembers().getCalculatedMember())) {

            // Trim all calcs
            for (CalculatedMember calc : asProject.getCalculatedMembers().getCalculatedMember()) {
                // Expressions are trimmed in place before names are compared.
                calc.setExpression(calc.getExpression().trim());
            }

            // Get list of indices to remove from calcs
            Set<Integer> calcIndexesToRemove = new HashSet<>();
            Set<String> calcNamesToRemove = new HashSet<>();
            for (Integer firstIndex = 0; firstIndex < asProject.getCalculatedMembers().getCalculatedMember()
                    .size(); firstIndex++) {
                CalculatedMember firstCalc = asProject.getCalculatedMembers().getCalculatedMember().get(firstIndex);
                // Calculations used in a calculation group are never removed or compared here.
                if (!firstCalc.usedInCalcGroup(asProject)) { // If calc is used in calc group, we don't make any changes
                    for (Integer secondIndex = firstIndex + 1; secondIndex < asProject.getCalculatedMembers()
                            .getCalculatedMember().size(); secondIndex++) {
                        CalculatedMember secondCalc = asProject.getCalculatedMembers().getCalculatedMember()
                                .get(secondIndex);
                        if (!secondCalc.usedInCalcGroup(asProject)) { // If calc is used in calc group, we don't make any changes
                            if (firstCalc.getName().equals(secondCalc.getName())) {
                                Integer numRemoved = 0;
                                // Each unreferenced copy is dropped; if neither copy is
                                // unreferenced, validation stops.
                                if (!asProject.calcReferenced(firstCalc.getId())) {
                                    calcIndexesToRemove.add(firstIndex);
                                    calcNamesToRemove.add(firstCalc.getName() + " (" + firstCalc.getId() + ")");
                                    idsToRemove.put(firstCalc.getId(), firstCalc.getName() + " (duplicate calc)");
                                    numRemoved++;
                                }
                                if (!asProject.calcReferenced(secondCalc.getId())) {
                                    calcIndexesToRemove.add(secondIndex);
                                    calcNamesToRemove.add(secondCalc.getName() + " (" + secondCalc.getId() + ")");
                                    idsToRemove.put(secondCalc.getId(), firstCalc.getName() + " (duplicate calc)");
                                    numRemoved++;
                                }

                                if (numRemoved == 0) {
                                    throw new ASValidationException(
                                            "[804] Duplicate calculations named '" + firstCalc.getName()
                                                    + "' found which are referenced. Query names must be unique across a project. " +
                                                    "Remove duplicates or rename query name in Design Center. IDs: " +
                                                    firstCalc.getId() + ", " + secondCalc.getId());
                                }

                                // The first calculation's name is recorded only when both copies
                                // go, while the second's name is recorded for every same-name pair
                                // found.
                                if (numRemoved == 2) {
                                    Tools.addToMapWithSet(namesToRemove,
                                            asProject.cubeNameFromCalcUUID(firstCalc.getId()),
                                            firstCalc.getName());
                                }
                                Tools.addToMapWithSet(namesToRemove, asProject.cubeNameFromCalcUUID(secondCalc.getId()),
                                        secondCalc.getName());
                            }
                        }
                    }
                }
            }

            for (CalculatedMember calc : asProject.getCalculatedMembers().getCalculatedMember()) {
                namesToRemove.remove(calc.getName());
            }

            if (calcIndexesToRemove.size() > 0) {
                logger.warn("[505] Removing " + calcNamesToRemove.size() + " calculation(s) because they are " +
                        "duplicates and unused: " + Tools.printFirstElements(calcNamesToRemove,
                        Constants.numElements));
                List<CalculatedMember> newCalcs = new ArrayList<>();
                for (Integer firstIndex = 0; firstIndex < asProject.getCalculatedMembers().getCalculatedMember()
                        .size(); firstIndex++) {
                    // The calculation list is rebuilt by index, keeping every index not marked.
                    if (!calcIndexesToRemove.contains(firstIndex)) {
                        newCalcs.add(asProject.getCalculatedMembers().getCalculatedMember().get(firstIndex));
                    }
                }
                asProject.getCalculatedMembers().getCalculatedMember().clear();
                asProject.getCalculatedMembers().getCalculatedMember().addAll(newCalcs);
            }
        }

        // Loop through again to make sure there are no duplicates left
        if (asProject.getCalculatedMembers() != null
                && Tools.hasListValueAny(asProject.getCalculatedMembers().getCalculatedMember())) {

            // A second pass throws if any same-named pair outside calculation groups survived the
            // removal.
            for (Integer firstIndex = 0; firstIndex < asProject.getCalculatedMembers().getCalculatedMember()
                    .size(); firstIndex++) {
                CalculatedMember firstCalc = asProject.getCalculatedMembers().getCalculatedMember().get(firstIndex);
                if (!firstCalc.usedInCalcGroup(asProject)) { // If calc is used in calc group, we don't make any changes
                    for (Integer secondIndex = firstIndex + 1; secondIndex < asProject.getCalculatedMembers()
                            .getCalculatedMember().size(); secondIndex++) {
                        CalculatedMember secondCalc = asProject.getCalculatedMembers().getCalculatedMember()
                                .get(secondIndex);
                        if (!secondCalc.usedInCalcGroup(asProject)) {
                            if (!firstIndex.equals(secondIndex) && firstCalc.getName().equals(secondCalc.getName())) {
                                throw new ASValidationException("[804] Duplicate calculations named '"
                                        + firstCalc.getName() + "' found after removing most duplicates. " +
                                        "Remove duplicates or rename query name in Design Center. IDs: "
                                        + firstCalc.getId() + ", " + secondCalc.getId());
                            }
                        }
                    }
                }
            }
        }
    }

    private void checkForMetricsAndCalcsSameName() throws ASValidationException {
        Tools.printHeader("If multiple measures or calculations exist with the same unique name in the same " +
          "cube, or multiple cubes reference the same calculation it errors out. Design Center doesn't allow " +
          "these scenarios");

        Map<String, Set<String>> dupCalcsMap = new HashMap<>();
        for (Cubes.Cube cube : asProject.getCubes().getCube()) {
            // Per cube and per name, the pair's first slot counts calculation references and the
            // second slot counts measures.
            Map<String, Pair<Integer, Integer>> dupsMapCube = new HashMap<>();
            // Add calcs
            if (cube.getCalculatedMembers() != null
                    && Tools.hasListValueAny(cube.getCalculatedMembers().getCalculatedMemberRef())) {
                for (CalculatedMemberUsage usage : cube.getCalculatedMembers().getCalculatedMemberRef()) {
                    CalculatedMember calc = asProject.getCalculatedMemberFromUUID(usage.getId());
                    // Dimension-member calculations are not counted.
                    if (!calc.isDimensionMember()) { // Dimension member calcs are skipped
                        Tools.incrementMapPairInt(dupsMapCube, calc.getName(), "first");
                        Tools.addToMapWithSet(dupCalcsMap, calc.getName(), cube.getName());
                    }
                }
            }

            // Add measures
            for (Attribute meas : cube.getAttributes().getAttributesOnly()) {
                Tools.incrementMapPairInt(dupsMapCube, meas.getName(), "second");
            }

            // Look through model for duplicate names
            for (Map.Entry<String, Pair<Integer, Integer>> metricName : dupsMapCube.entrySet()) {
                Pair<Integer, Integer> found = metricName.getValue();
                // A name used by both a calculation and a measure throws, as does a name repeated
                // within either slot.
                if (found.first() >= 1 && found.second() >= 1) {
                    throw new ASValidationException("[804] Cube '" + cube.getName() + "' contains "
                            + found.first() + " measure(s) and " +
                            found.second() + " calculation(s) with query name '" + metricName.getKey()
                            + "'. Remove or rename all but one");
                } else if (found.first() > 1) {
                    throw new ASValidationException("[804] Cube '" + cube.getName() + "' contains "
                            + found.first() +
                            " measures/calculations with query name '" + metricName.getKey() +
                            "'. Remove or rename all but one");
                } else if (found.second() > 1) {
                    throw new ASValidationException("[804] Cube '" + cube.getName() + "' contains "
                            + found.second() +
                            " calculations with query name '" + metricName.getKey()
                            + "'. Remove or rename all but one");
                }
            }
        }
    }

    private void warnMissingTime() {
        Tools.printHeader("Warns if time dimensions has levels missing a time unit property");

        if (asProject.getDimensions() != null) {
            for (Dimension dimension : asProject.getDimensions().getDimensions()) {
                if (dimension.getProperties() != null) {
                    String dimType = dimension.getProperties().getPropValue("dimension-type");
                    // The dimension type is compared with time ignoring case.
                    if (dimType != null && dimType.toLowerCase().equals("time")) {
                        for (Hierarchy hierarchy : dimension.getHierarchy()) {
                            for (Level level : hierarchy.getLevel()) {
                                // A level warns when it has no properties, no level type, an empty
                                // level type or the value time_undefined.
                                if ((level.getProperties() == null
                                        || level.getProperties().getLevelType() == null)
                                        || (!Tools.hasStringValue(level.getProperties().getLevelType().value())
                                        || level.getProperties().getLevelType().value()
                                        .toLowerCase(Locale.ROOT).equals("time_undefined"))) {
                                    logger.warn("Incoming project with time dimension '" + dimension.getName() +
                                            "' has level with attribute '" +
                                            asProject.getAnyKeyedAttributeFromUUID(level.getPrimaryAttribute()).getName()
                                            + "' which is missing its time unit");
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private void validateCubeFilter(ConfigProperties appConfig) throws ASValidationException {
        Tools.printHeader("Ensures cube defined by filter exists in project");
        // With one cube this is that cube's name; with several it is the configured model name,
        // resolved through captions if needed.
        String cubeName = cubeNameToFilter(appConfig);
        if (Tools.hasStringValue(cubeName)) {
            // The filter is stored on the schema before its cube is confirmed to exist.
            asProject.setCubeFilter(cubeName);
            for (Cubes.Cube cube : asProject.getCubes().getCube()) {
                // The cube name match ignores case.
                if (cube.getName().compareToIgnoreCase(cubeName) == 0) {
                    return; // We're good
                }
            }
        }

        // Only reached when the name was not found; with no name configured the method returns
        // without setting a filter.
        if (Tools.hasStringValue(cubeName)) {
            throw new ASValidationException("Cube with name '" + cubeName + "' required by filter not found in project");
        }
    }

    private void removeFromDrillThroughs(Map<String, String> idsToRemove) throws ASValidationException {
        Tools.printHeader("Removes elements from drill throughs that have been removed from project");

        for (Cubes.Cube cube : asProject.getCubes().getCube()) {
            if (cube.getActions() != null && Tools.hasListValueAny(cube.getActions().getDrillThrough())) {
                List<DrillThrough> newDrills = new ArrayList<>();
                Set<String> removeDrillSet = new HashSet<>();
                for (DrillThrough drill : cube.getActions().getDrillThrough()) {
                    TreeSet<String> eltsToRemove = new TreeSet<>();
                    Boolean create = false;

                    // Update participants
                    if (drill.getParticipants() != null) {
                        List<JAXBElement<?>> newAttributes = new ArrayList<>();
                        for (JAXBElement elt : drill.getParticipants().getFlatProtoAttribute()) {
                            String attrID = ((FlatProtoAttributeRef) elt.getValue()).getId();
                            // A participant whose attribute-ref is not used anywhere else is added
                            // to idsToRemove as dangling, which also affects the later checks on
                            // that ID.
                            if (!asProject.attrRefUsed(attrID)) {
                                idsToRemove.put(attrID, attrID + " (dangling attribute ref)");
                            }

                            if (!idsToRemove.containsKey(attrID)) {
                                // Removes security elements from participants
                                String securityRemoval = securityEltRemoval(asProject, elt);
                                if (securityRemoval != null) {
                                    logger.warn("[527] Removing security " + securityRemoval +
                                            " from drill-through '" + drill.getName() + "' on cube '" + cube.getName() +
                                            "' because security elements are invalid in drill-throughs");
                                } else {
                                    newAttributes.add(elt);
                                }
                            } else {
                                // The stored removal reason is used as the label in the warning.
                                eltsToRemove.add(idsToRemove.get(((FlatProtoAttributeRef) elt.getValue()).getId()));
                            }
                        }
                        // A drill-through is kept only if at least one participant survives; one
                        // with no participants section is dropped.
                        if (newAttributes.size() > 0) {
                            create = true;
                            drill.getParticipants().getFlatProtoAttribute().clear();
                            drill.getParticipants().getFlatProtoAttribute().addAll(newAttributes);
                        }
                    }

                    if (create) {
                        newDrills.add(drill);
                        if (eltsToRemove.size() > 0) {
                            logger.warn("[509] Removing " + eltsToRemove.size() + " element(s) from drill " +
                                    "through '" + drill.getName() + "' in model '" + cube.getName() + "': "
                                    + Tools.printSubsetSorted(eltsToRemove,
                                    Constants.numElements));
                        }
                    } else {
                        removeDrillSet.add(drill.getName());
                    }
                }
                // The drill-through list is replaced only when a drill-through was dropped;
                // surviving drill-throughs already had their participants rewritten in place.
                if (removeDrillSet.size() > 0) {
                    logger.warn("[509] Removing " + removeDrillSet.size() + " drill-through(s) from model '" +
                            cube.getName() + "' because they not longer contain elements that are used: "
                            + Tools.printSetSorted(removeDrillSet, ""));
                    cube.getActions().getDrillThrough().clear();
                    cube.getActions().getDrillThrough().addAll(newDrills);
                }
                // Every remaining participant's relationship path must resolve, otherwise
                // validation stops.
                for (DrillThrough drill : cube.getActions().getDrillThrough()) {
                    if (drill.getParticipants() != null) {
                        for (JAXBElement elt : drill.getParticipants().getFlatProtoAttribute()) {
                            FlatProtoAttributeRef attr = (FlatProtoAttributeRef) elt.getValue();
                            if (!asProject.refListIsValid(attr.findRefPathRefIds(asProject))) {
                                throw new ASValidationException("[831] Drill through attribute '" +
                                        Tools.coalesce(asProject.getAttributeNameFromAnyKeyRef(attr.getId()),
                                                attr.getId()) +
                                        "' contains a relationship reference on cube '" + cube.getName() +
                                        "' which appears to be orphaned. The drill through attribute should be " +
                                        "dropped and added back");
                            }
                        }
                    }
                }
            }
        }
    }


    private void removeFromAggs(Map<String, String> idsToRemove) throws ASValidationException {
        Tools.printHeader("Removes elements from aggregates that have been removed from project");

        for (Cubes.Cube cube : asProject.getCubes().getCube()) {
            if (cube.getAggregates() != null) {
                // A fresh aggregates container collects the aggregates to keep.
                Cubes.Cube.Aggregates newAggs = new Cubes.Cube.Aggregates();
                Set<String> removeAggSet = new HashSet<>();
                TreeSet<String> cubeEltsToRemove = new TreeSet<>();
                for (CubeAggregate agg : cube.getAggregates().getAggregate()) {
                    TreeSet<String> eltsToRemove = new TreeSet<>();
                    // Holds key-refs dropped for this aggregate, so partitions and distribution
                    // keys that point at them are dropped too.
                    Set<String> idsToRemoveForAgg = new HashSet<>();
                    Boolean create = false;

                    // Update attributes
                    if (agg.getAttributes() != null) {
                        // Elements are sorted before filtering, which fixes the order of the
                        // rebuilt list.
                        agg.getAttributes().sortElements();
                        List<JAXBElement<?>> newAttributes = new ArrayList<>();
                        for (JAXBElement elt : agg.getAttributes().getFlatProtoAttribute()) {
                            FlatProtoAttributeRef eltValue = (FlatProtoAttributeRef) elt.getValue();
                            if (!idsToRemove.containsKey(eltValue.getId())) {
                                // Removes security elements from attributes
                                String securityRemoval = securityEltRemoval(asProject, elt);
                                if (securityRemoval != null) {
                                    logger.warn("[527] Removing security " + securityRemoval +
                                            " from aggregate '" + agg.getName() + "' on cube '" + cube.getName() +
                                            "' because security elements are invalid in aggregates");
                                } else {
                                    StringBuilder attrName = new StringBuilder();
                                    StringBuilder attrType = new StringBuilder();
                                    if (elementIsUsed(elt, cube, attrName, attrType, idsToRemove,
                                            idsToRemoveForAgg)) {
                                        newAttributes.add(elt);
                                        create = true;
                                    } else {
                                        // elementIsUsed sets the type to path for a bad
                                        // relationship path; any other outcome is labelled as an
                                        // attribute missing its path.
                                        if (attrType.indexOf("path") < 0) {
                                            eltsToRemove.add("attr missing path: " + attrName);
                                        } else {
                                            eltsToRemove.add(attrName.toString());
                                        }
                                    }
                                }

                            } else { // Element was already removed from the project
                                eltsToRemove.add(idsToRemove.get(eltValue.getId()));
                            }
                        }
                        // The list is cleared even when nothing survives, leaving an empty
                        // attributes section.
                        agg.getAttributes().getFlatProtoAttribute().clear();
                        if (newAttributes.size() > 0) {
                            agg.getAttributes().getFlatProtoAttribute().addAll(newAttributes);
                            create = true;
                        }
                    }

                    // Update partitions
                    if (agg.getPartitions() != null) {
                        List<JAXBElement<?>> newPartitions = new ArrayList<>();
                        for (JAXBElement elt : agg.getPartitions().getFlatProtoAttribute()) {
                            String id = ((FlatProtoAttributeRef) elt.getValue()).getId();
                            // Partitions are skipped when their ID is removed from the project or
                            // was dropped earlier for this aggregate.
                            if (!idsToRemove.containsKey(id) && !idsToRemoveForAgg.contains(id)) {
                                // Removes security elements from partitions
                                String securityRemoval = securityEltRemoval(asProject, elt);
                                if (securityRemoval != null) {
                                    logger.warn("[527] Removing security partition " + securityRemoval +
                                            " from aggregate '" + agg.getName() + "' on cube '" + cube.getName() +
                                            "' because security elements are invalid in aggregates");
                                } else {
                                    StringBuilder attrName = new StringBuilder();
                                    StringBuilder attrType = new StringBuilder();
                                    if (elementIsUsed(elt, cube, attrName, attrType, idsToRemove,
                                            idsToRemoveForAgg)) {
                                        newPartitions.add(elt);
                                    } else {
                                        if (attrType.indexOf("path") < 0) {
                                            eltsToRemove.add("attr missing path: " + attrName);
                                        } else {
                                            eltsToRemove.add(attrName.toString());
                                        }
                                    }

                                }
                            }
                        }
                        agg.getPartitions().getFlatProtoAttribute().clear();
                        if (newPartitions.size() > 0) {
                            agg.getPartitions().getFlatProtoAttribute().addAll(newPartitions);
                            create = true;
                        }
                    }

                    // Update distribution keys
                    if (agg.getDistributionKeys() != null) {
                        List<JAXBElement<?>> newDsnKeys = new ArrayList<>();
                        for (JAXBElement elt : agg.getDistributionKeys().getFlatProtoAttribute()) {
                            String id = ((FlatProtoAttributeRef) elt.getValue()).getId();
                            if (!idsToRemove.containsKey(id) && !idsToRemoveForAgg.contains(id)) {
                                // Removes security elements from distribution keys
                                String securityRemoval = securityEltRemoval(asProject, elt);
                                if (securityRemoval != null) {
                                    logger.warn("[527] Removing security distribution key " + securityRemoval +
                                            " from aggregate '" + agg.getName() + "' on cube '" + cube.getName() +
                                            "' because security elements are invalid in aggregates");
                                } else {
                                    StringBuilder attrName = new StringBuilder();
                                    StringBuilder attrType = new StringBuilder();
                                    if (elementIsUsed(elt, cube, attrName, attrType, idsToRemove,
                                            idsToRemoveForAgg)) {
                                        newDsnKeys.add(elt);
                                    } else {
                                        if (attrType.indexOf("path") < 0) {
                                            eltsToRemove.add("attr missing path: " + attrName);
                                        } else {
                                            eltsToRemove.add(attrName.toString());
                                        }
                                    }
                                }
                            }
                        }
                        agg.getDistributionKeys().getFlatProtoAttribute().clear();
                        if (newDsnKeys.size() > 0) {
                            agg.getDistributionKeys().getFlatProtoAttribute().addAll(newDsnKeys);
                            create = true;
                        }
                    }

                    // Ensure remaining attributes have valid relationship references
                    if (agg.getAttributes() != null) {
                        for (JAXBElement elt : agg.getAttributes().getFlatProtoAttribute()) {
                            FlatProtoAttributeRef attr = (FlatProtoAttributeRef) elt.getValue();
                            if (!asProject.refListIsValid(attr.findRefPathRefIds(asProject))) {
                                throw new ASValidationException("[831] Aggregate attribute '" +
                                        Tools.coalesce(asProject.getAttributeNameFromAnyKeyRef(attr.getId()),
                                                attr.getId()) +
                                        "' contains a relationship reference on cube '" + cube.getName() +
                                        "' which appears to be orphaned. The aggregate attribute should be " +
                                        "dropped and added back");
                            }
                        }
                    }

                    // An aggregate is kept if any of attributes, partitions or distribution keys
                    // still has an element.
                    if (create) {
                        newAggs.getAggregate().add(agg);
                    } else {
                        removeAggSet.add(agg.getName());
                    }
                    cubeEltsToRemove.addAll(eltsToRemove);
                }
                // The new container replaces the old one when elements or aggregates were removed;
                // otherwise the cube keeps its original container, whose lists were already
                // rewritten.
                if (cubeEltsToRemove.size() > 0) {
                    logger.warn("[509] Removing " + cubeEltsToRemove.size() + " element(s) from user-defined " +
                            "aggregate(s) in model '" + cube.getName() + "': "
                            + Tools.printSetSorted(cubeEltsToRemove, ""));
                    cube.setAggregates(newAggs);
                }

                if (removeAggSet.size() > 0) {
                    logger.warn("[509] Removing " + removeAggSet.size() +
                            " user-defined aggregate(s) from model '" + cube.getName() +
                            "' because they no longer contain elements that are used: " +
                            Tools.printSetSorted(removeAggSet, ""));
                    cube.setAggregates(newAggs);
                }
            }
        }
    }



	/**
	 * Checks if an element used in an aggregate is used in a dimension,
	 * hierarchy, level, or secondary attribute. ALSO checks the path to the
	 * referenced dimension is also valid.
	 * 
	 * @param elt
	 *            is the aggregate reference
	 * @param cube
	 *            is the cube whose measures are checked
	 * @param attrName
	 *            receives the name or id of an invalid reference
	 * @param attrType
	 *            receives the kind of an invalid reference ("path" or "id")
	 * @param idsToRemove
	 *            receives the ref paths found to be invalid
	 * @param idsToRemoveForAgg
	 *            contains the keyed refs and measure names to remove from the
	 *            aggregate
	 * @return true if used properly
	 */
	private boolean elementIsUsed(JAXBElement elt, Cubes.Cube cube, StringBuilder attrName, StringBuilder attrType,
			Map<String, String> idsToRemove, Set<String> idsToRemoveForAgg) {
		FlatProtoAttributeRef eltValue = (FlatProtoAttributeRef) elt.getValue();
		if (elt.getName().getLocalPart().equals("attribute-ref")) {
			// This should be a dimension, secondary, level, or a measure
			KeyedAttribute ka = this.asProject.getAnyKeyedAttributeFromUUID(eltValue.getId());
			if (ka != null) { // we found a DC attr
				// see if the first ref in the passed-in ref path matches
				// labeled attr
				if (eltValue.getRefPath() != null && eltValue.getRefPath().getRef().size() > 0) {
					// There is an alternate refpath. Make sure it is valid
					if (idsToRemove.containsKey(eltValue.getRefPath().getRef().get(0).getId())
							|| !this.asProject.refPathExists(eltValue.getRefPath().getRef().get(0).getId(), null)) {
						attrName.append(ka.getName());
						attrType.append("path");
						// The bad path is queued for removal and the keyed attribute's key-ref is
						// marked so a key-ref element for it in the same aggregate is also
						// dropped.
						idsToRemove.put(eltValue.getRefPath().getRef().get(0).getId(),
								ka.getName() + " (path not found)");
						idsToRemoveForAgg.add(ka.getKeyRef());
						return false;
					}
					return true;
				}
				return true;
			}
			// see if the attribute name is a measure in the agg
			Attribute measure = this.asProject.getMeasureFromUUID(eltValue.getId(), cube.getName());
			if (measure != null)
				return true;
			CalculatedMember calc = this.asProject.getCalculatedMemberFromUUID(eltValue.getId());
			if (calc != null)
				return true;
			// check for atScale Metrical or security attribute
			Attribute metricalOrSecurity = this.asProject.getProjectAttributeFromUUID(eltValue.getId());
			if (metricalOrSecurity != null) {
				return true;
			}
			// The above have been checked, not valid reference
			attrName.append(eltValue.getId());
			attrType.append("id");
		} else if (elt.getName().getLocalPart().equals("key-ref")) {
			// This should be a fact key in a stored aggregate, listed as facts
			// key-ref
			// Make sure we haven't already dropped this key due to an invalid
			// path
			if (!idsToRemoveForAgg.contains(eltValue.getId())) {
				KeyedAttribute ka = this.asProject.getKeyedAttributeFromAnyKeyRef(eltValue.getId());
				if (ka != null) { // check for key
					return true;
				}
			}
			// not found
			idsToRemoveForAgg.add(eltValue.getId());
			return false;
		} else {
			// Any other element name is printed to standard output and the element is rejected.
			System.out.println(" XXX Don't recognize aggregate element type of: " + elt.getName().getLocalPart());
		}
		return false;
	}

	/**
	 * Rebuilds the perspectives without the objects that have been removed
	 * from the project, and drops perspectives that are left empty
	 */
	private void removeFromPerspectives(Map<String, String> idsToRemove) {
		Tools.printHeader("Removes elements from perspectives that have been removed from project");
		// Nothing is rebuilt when there are no perspectives or nothing has been removed.
		if (this.asProject.getPerspectives() == null || idsToRemove.size() <= 0) {
			return;
		}
		Set<String> perspectivesToRemove = new HashSet<String>();
		Set<String> namesToRemove = new HashSet<String>();
		Set<String> missingRefPaths = new HashSet<>();
		List<Perspectives.Perspective> newPerspectives = new ArrayList<>();
		// We're removing all attributes and dimensions from persps in DC that
		// are removed from project
		for (Perspectives.Perspective perspective : this.asProject.getPerspectives().getPerspective()) {
			// Each perspective is rebuilt from scratch with the same name, ID and cube reference.
			Perspectives.Perspective newPerspective = new Perspectives.Perspective(perspective.getName(),
					perspective.getId(), perspective.getCubeRef());
			newPerspective.setProperties(new Perspectives.Perspective.Properties());
			// Only the visible property is carried over to the rebuilt perspective.
			if (perspective.getProperties() != null) {
				// Carry over the visible property
				newPerspective.getProperties().getNameOrDescriptionOrNotes().add(ObjectFactory.createPerspectivesPerspectivePropertiesVisible(perspective.getProperties().getBooleanProperty("visible")));
			}
			// Remove flat-attrs
			if (perspective.getFlatAttributes() != null) {
				for (PerspectiveFlatAttributeRef flatAttrRef : perspective.getFlatAttributes().getFlatAttributeRef()) {
					if (flatAttrRef.getRefPath() == null) {
						// Guarantees a ref path object so copyRolePlayRefPathIfExists can be
						// called further down.
						flatAttrRef.setRefPath(new ExistingRefPath());
					}
					// check if this attribute is a dangling ref that needs to
					// be removed
					if (!this.asProject.attrRefUsed(flatAttrRef.getId())) {
						// Ref path not used anywhere else in the project so we
						// need to remove the attr ref dependency also
						idsToRemove.put(flatAttrRef.getId(), flatAttrRef.getId() + " (dangling attribute ref)");
					}
					if (idsToRemove.containsKey(flatAttrRef.getId())) {
						// The label shows whether the removed ID was a measure or an attribute.
						if (Tools.hasStringValue(this.asProject.measureNameFromUUIDAny(flatAttrRef.getId()))) {
							namesToRemove.add("Meas: "
									+ this.asProject.getAttributeNameFromUUID(flatAttrRef.getId()));
						} else {
							namesToRemove.add(labelToUse(flatAttrRef.getId(),
									this.asProject.getAttributeNameFromUUID(flatAttrRef.getId()), "Attr", idsToRemove));
						}
					} else {
						// If this is a security object, remove
						String securityRemoval = securityEltRemoval(asProject, flatAttrRef.getId());
						if (securityRemoval != null) {
							logger.warn("[527] Removing " + securityRemoval + " from perspective '"
									+ perspective.getName() + "' because security elements are invalid in perspectives");
								continue;
						}
						String rolePlayRefID = flatAttrRef.getRolePlayRefID();
						// The attribute is kept only if its role-play path exists in the
						// perspective's cube; the copy is created with visible set to false.
						if (this.asProject.refPathExists(rolePlayRefID,
								this.asProject.cubeNameFromId(perspective.getCubeRef()))) {
							PerspectiveFlatAttributeRef newFlatAttrRef =
									new PerspectiveFlatAttributeRef(flatAttrRef.getId());
							newFlatAttrRef.setRefPath(flatAttrRef.getRefPath().copyRolePlayRefPathIfExists(asProject));
							newFlatAttrRef.setProperties(new PerspectiveProperties());
							newFlatAttrRef.getProperties().setVisible(false);
							if (newPerspective.getFlatAttributes() == null) {
								newPerspective.setFlatAttributes(new Perspectives.Perspective.FlatAttributes());
							}
							newPerspective.getFlatAttributes().getFlatAttributeRef().add(newFlatAttrRef);
						} else {
							missingRefPaths.add(this.asProject.getAttributeNameFromUUID(flatAttrRef.getId()));

						}
					}
				}
				// The role-play list is logged and cleared per perspective.
				if (missingRefPaths.size() > 0) {
					logger.warn("[509] Removing " + missingRefPaths.size() + " attributes from perspective '" +
							perspective.getName() + "' because their role-play path definitions are missing: " +
							Tools.printSetSorted(missingRefPaths));
					missingRefPaths.clear();
				}
			} // endif flat attributes in persp
			// Remove flat-dimensions
			if (perspective.getFlatDimensions() != null) {
				for (PerspectiveFlatDimensionRef dimRef : perspective.getFlatDimensions().getFlatDimensionRef()) {
					// Make sure RP is good
					Boolean createDim = true;
					if (dimRef.getRefPath() != null) {
						// A ref path with no refs is treated as no ref path at all.
						if (!Tools.hasListValueAny(dimRef.getRefPath().getRef())) {
							dimRef.setRefPath(null);
						}
					}
                    //Don't re-use the existing object
                    PerspectiveFlatDimensionRef newDimRef = new PerspectiveFlatDimensionRef();
                    newDimRef.setId(dimRef.getId());
                    if (dimRef.getProperties() != null) {
                        if (newDimRef.getProperties() == null) {
                            newDimRef.setProperties(new PerspectiveProperties());
                        }
                        newDimRef.getProperties().setVisible(dimRef.getProperties().isVisible());
                    }
                    //Verify the perspective dimension is cool
					if (!idsToRemove.containsKey(dimRef.getId())) {
						// A dimension ID that resolves to no name is dropped.
						if (!Tools.hasStringValue(this.asProject.dimNameFromId(dimRef.getId()))) {
							namesToRemove.add("Dim: " + dimRef.getId() + " (dim not found)");
							createDim = false;
						}
						// A visible dimension with no hierarchy refs hides nothing, so it is
						// dropped.
						if (dimRef.isVisible() && !Tools.hasListValueAny(dimRef.getFlatHierarchyRef())) {
							namesToRemove.add(
									"Dim: " + this.asProject.dimNameFromId(dimRef.getId()) + " (nothing hidden in dim)");
							createDim = false;
						}
						if (dimRef.getRefPath() != null) {
							newDimRef.setRefPath(dimRef.getRefPath().copyRolePlayRefPathIfExists(asProject));
							// A null copy means the role-play path no longer exists, so the
							// dimension is dropped.
							if (newDimRef.getRefPath() == null) {
								namesToRemove.add("Dim: " + this.asProject.dimNameFromId(
										dimRef.getId()) + " (ref-path '" +
										dimRef.getRefPath().getFirstId() + "' not found)");
								createDim = false;
							}
						}
						if (createDim && dimRef.getFlatHierarchyRef() != null && dimRef.getFlatHierarchyRef().size() > 0) {
							for (PerspectiveFlatHierarchyRef hierRef : dimRef.getFlatHierarchyRef()) {
								Boolean createHier = true;
								PerspectiveFlatHierarchyRef newHierRef = new PerspectiveFlatHierarchyRef();

								if (!idsToRemove.containsKey(hierRef.getId())) {
									newHierRef.setId(hierRef.getId());
                                    if (hierRef.getProperties() != null) {
                                        if (newHierRef.getProperties() == null) {
                                            newHierRef.setProperties(new PerspectiveProperties());
                                        }
                                        newHierRef.getProperties().setVisible(hierRef.getProperties().isVisible());
                                    }
                                    if (hierRef.getFlatLevelRef() != null && hierRef.getFlatLevelRef().size() > 0) {
										for (PerspectiveFlatLevelRef levelRef : hierRef.getFlatLevelRef()) {
											// Level refs whose attribute is not removed are
											// copied; a removed level marks the hierarchy as not
											// created, though the levels before it were already
											// copied.
											if (!idsToRemove.containsKey(levelRef.getPrimaryAttribute())) {
												// If this is a security object, remove
												String securityRemoval = securityEltRemoval(asProject, levelRef.getId());
												if (securityRemoval != null) {
													logger.warn("[527] Removing " + securityRemoval + " from perspective '"
															+ perspective.getName() + "' because security elements are invalid in perspectives");
														continue;
												}

												PerspectiveFlatLevelRef newLevelRef =
														new PerspectiveFlatLevelRef(levelRef.getPrimaryAttribute());
                                                if (levelRef.getProperties() != null) {
                                                    if (newLevelRef.getProperties() == null) {
                                                        newLevelRef.setProperties(new PerspectiveProperties());
                                                        }
                                                    newLevelRef.getProperties().setVisible(levelRef.getProperties().isVisible());
                                                }
												newLevelRef.setPrimaryAttribute(levelRef.getPrimaryAttribute());
												newHierRef.getFlatLevelRef().add(newLevelRef);
											} else {
												namesToRemove.add(labelToUse(levelRef.getPrimaryAttribute(), this.asProject
														.getAttributeNameFromUUID(levelRef.getPrimaryAttribute()), "Level", idsToRemove));
												createHier = false;
											}
										}
									}
								} else {
									namesToRemove.add(labelToUse(hierRef.getId(), this.asProject.hierNameFromId(hierRef.getId()),
											"Hier", idsToRemove));
									createHier = false;
								}
								if (createHier) {
									newDimRef.getFlatHierarchyRef().add(newHierRef);
								}
							}
						}
					}
					else // Dimension removed from project
					{
						namesToRemove.add(labelToUse(dimRef.getId(), this.asProject.dimNameFromId(dimRef.getId()), "Dim",
								idsToRemove));
						createDim = false;
					}

					if (createDim) {
						if (newPerspective.getFlatDimensions() == null) {
							newPerspective.setFlatDimensions(new Perspectives.Perspective.FlatDimensions());
						}
						newPerspective.getFlatDimensions().getFlatDimensionRef().add(newDimRef);
					}
				}
			}
			// Remove calcs referenced from Perspectives
			if (perspective.getCalculatedMembers() != null) {
				for (PerspectiveCalculatedMemberRef calcRef : perspective.getCalculatedMembers().getCalculatedMemberRef()) {
					if (!idsToRemove.containsKey(calcRef.getId())) {
						if (newPerspective.getCalculatedMembers() == null) {
							newPerspective.setCalculatedMembers
									(new Perspectives.Perspective.CalculatedMembers());
						}
						newPerspective.getCalculatedMembers().getCalculatedMemberRef().add(calcRef);
					} else {
						namesToRemove.add("Calc: "
								+ this.asProject.measureNameFromUUIDAny(calcRef.getId()) + " (referenced calc removed)");
					}
				}
			}
			// A perspective with no dimensions, attributes or calculations left is dropped.
			if (newPerspective.getFlatDimensions() == null && newPerspective.getFlatAttributes() == null
					&& newPerspective.getCalculatedMembers() == null) {
				perspectivesToRemove.add(perspective.getName());
			} else {
				newPerspectives.add(newPerspective);
			}
			// Removals are logged and the name set cleared per perspective.
			if (namesToRemove.size() > 0) {
				logger.warn("[509] Removing " + namesToRemove.size() + " object(s) from perspective '"
						+ perspective.getName() + "': " + Tools.printSubsetSorted(namesToRemove, Constants.numElements));
				namesToRemove.clear();
			}
		}
		//Remove all perspectives and add back the ones to keep
		this.asProject.getPerspectives().getPerspective().clear();
		if (newPerspectives.size() > 0) {
			this.asProject.getPerspectives().getPerspective().addAll(newPerspectives);
		}
		if (perspectivesToRemove.size() > 0) {
			logger.warn("[509] Removing " + perspectivesToRemove.size()
					+ " perspective(s) because they no longer contain objects: "
					+ Tools.printSetSorted(perspectivesToRemove, ""));
		}
	}

	/**
	 * Builds a label for removed items; for ID x, name Region and type Dim it returns Dim
	 * (Region).
	 */
	private String labelToUse(String id, String name, String type, Map<String, String> idsToRemove) {
		// When the name equals the ID, the lookup found no real name, so the removal reason is
		// used instead.
		if (id.equals(name))
		{
			return idsToRemove.get(id);
		}
		// With a name, label it with its type; otherwise use the removal
		// reason
		return Tools.hasStringValue(name) ? type + " (" + name + ")" : idsToRemove.get(id);
	}

	/**
	 * Removes hidden objects from perspectives that are already hidden by
	 * their dimension or hierarchy, and validates the remaining relationship
	 * references
	 * 
	 * @throws ASValidationException
	 *             if a perspective object refers to an orphaned relationship
	 */
	private void cleanPerspectives() throws ASValidationException {
		Tools.printHeader(
				"Perspectives: When both dim and secondary attributes are hidden, remove the attribute references to match DC");
		if (this.asProject.getPerspectives() == null) {
			return;
		}

		Set<String> attrIDsToRemove = new HashSet<>();
		Set<String> attrNamesToRemove = new HashSet<>();
		// Holds dimension IDs with role-play suffixes for dimensions that end up hiding nothing.
		Set<String> dimsToRemove = new HashSet<>(); // When no hier or levels are visible
		for (Perspectives.Perspective perspective : this.asProject.getPerspectives().getPerspective()) {
			if (perspective.getFlatDimensions() != null) {
				Set<String> objectNamesToRemove = new HashSet<String>();
				for (PerspectiveFlatDimensionRef dimRef : perspective.getFlatDimensions().getFlatDimensionRef()) {
					Dimension dimension = this.asProject.dimensionFromUUID(dimRef.getId());
					// For a visible dimension the hierarchy refs decide what stays; a hidden
					// dimension already hides its children.
					if (dimRef.isVisible()) {
						// Check if this *visible* dimension should not be
						// removed
						if (Tools.hasListValueAny(dimRef.getFlatHierarchyRef())) {
							// There are hierarchies in this dimension.
							for (PerspectiveFlatHierarchyRef hierRef : dimRef.getFlatHierarchyRef()) {
								// A visible hierarchy with no level refs hides nothing, so the
								// whole dimension is dropped from the perspective.
								if (hierRef.isVisible()) {
									// Hierarchy visible.
									// Are there levels visible?
									if (!Tools.hasListValueAny(hierRef.getFlatLevelRef())) {
										dimsToRemove.add(dimRef.idWithRP(asProject));
									}
									else if (hierRef.getFlatLevelRef().size() > 1) {
										// Keep only the highest hidden level, which hides its descendants
										String levelID = "";
										// 1000 is a starting index larger than any level index, so
										// the first hidden level found replaces it.
										Integer levelIndex = 1000;
										for (PerspectiveFlatLevelRef level : hierRef.getFlatLevelRef()) {
											if (!level.isVisible()) {
												// For example hidden levels at indexes 2 and 1 leave
												// the level at index 1, whose hiding covers its
												// descendants.
												Integer currentIdx = dimension.levelInHier(hierRef.getId(), level.getPrimaryAttribute());
												if (currentIdx < levelIndex) {
													levelID = level.getPrimaryAttribute();
													levelIndex = currentIdx;
												}
											}
										}
										// A non-empty ID means at least one hidden level was
										// found.
										if (levelID != "") {
											logger.warn("[509] Removing one or more level objects from perspective '" +
													perspective.getName() + "', dimension '" +
													dimension.getName() + "', hierarchy '" +
													dimension.hierNameFromUUID(hierRef.getId()) + "' because only 1 level should be hidden which hides its descendants");
											PerspectiveFlatLevelRef newLevel = null;
											for (PerspectiveFlatLevelRef level : hierRef.getFlatLevelRef()) {
												if (level.getPrimaryAttribute().equals(levelID)) {
													newLevel = level;
												}
											}
											// The list is replaced by the single chosen level, so
											// the other level refs, visible ones included, are
											// removed.
											hierRef.getFlatLevelRef().clear();
											hierRef.getFlatLevelRef().add(newLevel);
										}
									}
								} else {
									// Hierarchy is hidden. Remove child level
									// refs
									if (Tools.hasListValueAny(hierRef.getFlatLevelRef())) {
										objectNamesToRemove
												.add("Hierarchy: " + dimension.hierNameFromUUID(
														hierRef.getId()));
										hierRef.getFlatLevelRef().clear();
									}
								}
							}
						} else {
							dimsToRemove.add(dimRef.idWithRP(asProject));
						}
					} else { // child objects are hidden, no need to process
						// A hidden dimension already hides its hierarchies, so their refs are
						// cleared.
						if (Tools.hasListValueAny(dimRef.getFlatHierarchyRef())) {
							objectNamesToRemove.add("Hierarchies in dimension '" + dimension.getName() + "'");
							dimRef.getFlatHierarchyRef().clear();
						}
					}
				}
				if (objectNamesToRemove.size() > 0) {
					logger.warn("[509] Removing one or more objects from being hidden by perspective '"
							+ perspective.getName() + "' because dimensions are already hidden: "
							+ Tools.printSetSorted(objectNamesToRemove));
				}
				// If secondary, secure against perspective containing a dim that's hidden
				// Need to check if a hidden dim contains the secondary attr and remove
				// secondary from perspective
				// Keep this check after all the dim from persp removal
				if (perspective.getFlatAttributes() != null) {
					for (PerspectiveFlatAttributeRef secondary : perspective.getFlatAttributes().getFlatAttributeRef()) {
						// Other bizarre stuff to clean up.
						// If dim is hidden from a persp, so is any secondary
						// associated to that dim
						String dimUUID = this.asProject.dimUUIDFromAttrUUID(secondary.getId());
						// Attributes not belonging to any dimension are left alone.
						if (dimUUID == null) {
							continue;
						}
						for (PerspectiveFlatDimensionRef dimRef : perspective.getFlatDimensions().getFlatDimensionRef()) {
							if (dimUUID.equals(dimRef.getId())) {
								// A dimension with no hierarchy refs hides everything in it, so
								// the secondary attribute entry is redundant.
								if (!Tools.hasListValueAny(dimRef.getFlatHierarchyRef())) {
									// We have to remove this secondary attr
									attrIDsToRemove.add(secondary.getId());
									attrNamesToRemove
											.add(this.asProject.getAttributeNameFromUUID(secondary.getId()) + " (dim is hidden)");
								}
							}
						}
					}
					if (attrNamesToRemove.size() > 0) {
						logger.warn("[509] Removing " + attrNamesToRemove.size()
								+ " secondary attribute(s) from being hidden by perspective '" + perspective.getName()
								+ "' because their dimensions are already hidden: "
								+ Tools.printSet(attrNamesToRemove, ""));
						attrNamesToRemove.clear();
					}
					if (attrIDsToRemove.size() > 0) {
						perspective.getFlatAttributes().removeIDs(attrIDsToRemove);
						attrIDsToRemove.clear();
					}
				}
			}
			// The IDs include an optional role-play part after the bar, which removeIDs uses to
			// match the right reference.
			if (dimsToRemove.size() > 0) {
				//Remove the dim from the perspective
				perspective.getFlatDimensions().removeIDs(this.asProject, dimsToRemove);
				List<String> dimNamesToRemove = new ArrayList<>();
				for (String dimID : dimsToRemove) {
					Dimension dim = this.asProject.dimensionFromUUID(Tools.dimIdOnly(dimID));
					if (dim != null) {
						// Takes the text after the first bar; for abc|{0} Ship with dimension Date
						// the label is Date Ship, and for abc|Ship it is Date (Ship).
						String rp = dimID.contains("|") && dimID.length() > dimID.indexOf("|") + 1 ?
								dimID.substring(dimID.indexOf('|') + 1) : "";
						String qualifiedName = dim.getName();
						if (Tools.hasStringValue(rp)) {
							qualifiedName = rp.contains("{0}") ? rp.replace("{0}", dim.getName()) :
								dim.getName() + " (" + rp + ")";
						}
						dimNamesToRemove.add(qualifiedName);
					}
				}
				if (dimNamesToRemove.size() > 0) {
					logger.warn("[509] Perspective '" + perspective.getName() +
							"' has dimension(s) '" + Tools.printListSorted(dimNamesToRemove, "") +
							"' with no hierarchies or levels hidden so dimension(s) will be removed from perspective definition");
				}
				dimsToRemove.clear();
			}
		} // end for perspective
		// Loop through all perspective objects one final time to
		// ensure rel paths are still valid and remove any empty
		// perspectives
		this.asProject.getPerspectives().removeEmpty();
		if (this.asProject.getPerspectives() != null) {
			for (Perspectives.Perspective perspective : this.asProject.getPerspectives().getPerspective()) {
				if (perspective.getFlatAttributes() != null) {
					for (PerspectiveFlatAttributeRef attr : perspective.getFlatAttributes().getFlatAttributeRef()) {
						// Make sure all relationships are valid
						if (!this.asProject.refListIsValid(attr.findRefPathRefIds(asProject))) {
							throw new ASValidationException("[831] Perspective attribute '" +
									Tools.coalesce(new String[] {asProject.getAttributeNameFromAnyKeyRef(attr.getId()), attr.getId()}) +
									"' contains a " +
									"relationship reference which appears to be orphaned. The attribute " +
									"should be dropped and recreated in perspective '" +
									perspective.getName() + "'");
						}
					}
					// Dimensions
					if (perspective.getFlatDimensions() != null) {
						for (PerspectiveFlatDimensionRef dim : perspective.getFlatDimensions().getFlatDimensionRef()) {
							// Make sure all relationships are valid
							if (!this.asProject.refListIsValid(dim.findRefPathRefIds(asProject))) {
								throw new ASValidationException("[831] Perspective dimension '" +
										this.asProject.dimNameFromId(dim.getId()) +
										"' contains a " +
										"relationship reference which appears to be orphaned. The dimension " +
										"should be dropped and recreated in perspective '" +
										perspective.getName() + "'");
							}
						}
					}
				}
			}
		}
	}



	
	/**
	 * Decides whether a key-ref belongs to a security dimension, either through a level whose
	 * primary attribute owns the key-ref or through an attribute found by the key-ref.
	 */
	public static boolean krInSecurityDimension(Schema asProject, String krId) {
		boolean fret = false;
		KeyedAttribute ka = asProject.getKeyedAttributeFromAnyKeyRef(krId);
		if (ka != null) {
			if (asProject.getDimensions() != null) {
				for(Dimension dim : asProject.getDimensions().getDimensions()) {
					for (Hierarchy hier : dim.getHierarchy()) {
						for (Level level : hier.getLevel()) {
							// Only the first attribute-ref of the matching level is examined; the
							// method returns on it either way.
							if (level.getPrimaryAttribute().equals(ka.getId())) {
								// Only the first attribute ref of the primary level decides
								for(AttributeRef ar : level.getAttributeRefsOnly()) {
									Attribute attr = asProject.getAttributeFromUUID(ar.getAttributeId());
									if (attr.isSecurityAttribute()) {
										return true;
									}
									return false;
								}
							}
						}
					}
				}
			}
		} else {
			// With no keyed attribute, the key-ref is looked up as belonging to a plain attribute.
			Attribute attribute = asProject.getAttributeFromKeyRef(krId);
			if (attribute != null) {				
				if(attribute.isSecurityAttribute()) {
					fret = true;
				}
			}
		}
		return fret;
	}

	/**
	 * Returns a description of the security element for the warning, or null when the element may
	 * stay.
	 */
	private String securityEltRemoval(Schema asProject, JAXBElement elt) {
		if (elt.getName().getLocalPart().equals("attribute-ref")) {
			Attribute attr = asProject.getAttributeFromUUID(((FlatProtoAttributeRef) elt.getValue()).getId());
			if (attr != null) {
				if (attr.isSecurityAttribute()) {
					return "attribute '" + attr.getName() + "'";
				}
			}
		}
		// For key-refs the decision is made by krInSecurityDimension.
		if (elt.getName().getLocalPart().equals("key-ref")) {
			if (krInSecurityDimension(asProject, ((FlatProtoAttributeRef) elt.getValue()).getId())) {
				return "key with ID '" + ((FlatProtoAttributeRef) elt.getValue()).getId() + "'";
			}
		}
		return null;
	}
	
	/**
	 * Used where only an ID is available; only attributes are checked, not key-refs.
	 */
	private String securityEltRemoval(Schema asProject, String refId) {
		Attribute attr = asProject.getAttributeFromUUID(refId);
		if (attr != null) {
			if (attr.isSecurityAttribute()) {
				return "attribute '" + attr.getName() + "'";
			}
		}
		return null;
	}

	private void removeFromPartitions(Map<String, String> idsToRemove) throws ASValidationException {
		Tools.printHeader("Remove partitions defined on elements that have been removed from project, check that ref-ids exist, and remove security keys"); 
		for (Cubes.Cube cube : asProject.getCubes().getCube()) {		
			// Both the pruning and the relationship check below only run when something has been
			// removed from the project.
			if (idsToRemove.size() > 0 && cube.getProperties() != null) {
				CubeProperties.Partitions partitions = cube.getProperties().getPartitionsProp();
				if (partitions != null) {
					List<JAXBElement<?>> newParts = new ArrayList<JAXBElement<?>>();
					for (JAXBElement elt : partitions.getFlatProtoAttribute()) {
						if (! idsToRemove.containsKey(((FlatProtoAttributeRef) elt.getValue()).getId())) {						
							String securityRemoval = securityEltRemoval(asProject, elt);							
							if (securityRemoval != null) {
								logger.warn("[527] Removing security " + securityRemoval + " from partitions on cube '" + 
										cube.getName() + "' because security elements are invalid in partitions");
							} else {
								newParts.add(elt);
							}
						}
					}
					// With no element left the partitions property itself is removed.
					if (newParts.size() == 0) {
						logger.warn("[509] Removing partitions on cube '" + cube.getName() + "' because their components no longer exist");
						cube.getProperties().removeProperty("partitions");
					} else if (newParts.size() < partitions.getFlatProtoAttribute().size()) {
						logger.warn("[509] Removing some partitions elements on cube '" + cube.getName() + "' because they can no longer be found");
						partitions.getFlatProtoAttribute().clear();
						partitions.getFlatProtoAttribute().addAll(newParts);
					}
				}
				
				// The property is read again because it may have just been removed.
				if (cube.getProperties().getPartitionsProp() != null) {
					for (JAXBElement elt : partitions.getFlatProtoAttribute()) {				
						FlatProtoAttributeRef attr = (FlatProtoAttributeRef) elt.getValue();
						// Every remaining partition's path IDs must resolve, otherwise validation
						// stops.
						if ( ! asProject.refListIsValid(attr.findRefPathRefIds(asProject))) {
							throw new ASValidationException(
									"[831] Partition attribute '" + 
									Tools.coalesce( 
											new String[] { 
													asProject.getAttributeNameFromAnyKeyRef(attr.getId()), 
													attr.getId()}) + 
									"' contains a relationship reference on cube '" + cube.getName() + 
									"' which appears to be orphaned. The partition should be dropped and recreated");								
						}
					}
				}
			}
		}
	}

	private Set<String> removeUnusedCubesDatasetsAndDims(ConfigProperties appConfig, Map<String, String> idsToRemove) throws ASValidationException, JAXBException, IOException {
				
		Tools.printHeader("Removes datasets and dimensions not used by relationships. Takes a set of UUIDs for attributes and measures and removes those objects and the elements that use them");
		
		Set<String> allDatasets = new HashSet<String>();
		Set<String> allDimensions = new HashSet<String>();
		Set<String> allCalculations = new HashSet<String>();
		
		// Collects every dataset and dimension name so the unused ones can be reported.
		populateSets(allDatasets, allDimensions);

		MLProject mlProjectWithRelationships = new MLProject();
		Set<String> usedDatasets = new HashSet<String>();
		Set<String> usedDimensions = new HashSet<String>();
		Set<String> usedDegenerates = new HashSet<String>();
		
		String cubeName = cubeNameToFilter(appConfig);
		// With several cubes and a filter name, only the cube whose name matches exactly is kept.
		if (asProject.getCubes().getCube().size() > 1 && Tools.hasStringValue(cubeName)) {
			Cubes newCubes = new Cubes();
			for (Cubes.Cube cube : asProject.getCubes().getCube()) {
				if (Tools.hasStringValue(asProject.cubeFilter) && !cube.getName().equals(cubeName)) {
					continue;
				}
				newCubes.getCube().add(cube);
			}
			asProject.setCubes(newCubes);
		}

		// Relationships are built after filtering, so only the kept cubes contribute; a failure
		// here propagates.
		AtScaleToML.addJoinsIn(asProject, mlProjectWithRelationships, true, null);

		for (Cubes.Cube cube : asProject.getCubes().getCube()) {	
			MLModel mlModel = mlProjectWithRelationships.modelFromName(cube.getName());
			if (mlModel != null) {																
				// For each cube whose model has relationships, all fact relationships of the
				// project are used to mark datasets and dimensions.
				if (Tools.hasListValueAny(mlModel.getRelationships())) {
					for (MLRelationship mlRelationship : mlProjectWithRelationships.gatherFactRelationships()) {
						// The relationship source dataset name has its .dataset suffix stripped to
						// match dataset names.
						usedDatasets.add(Tools.baseName(mlRelationship.getFrom().getDataset(), ".dataset"));
						usedDatasets.add(asProject.asDatasetNameFromAttribute(mlRelationship.getTo().getLevel()));
						usedDimensions.add(mlRelationship.getTo().getDimension());
					}
				}
			}
		}

		//Dimensions of dims
		Set<String> projectDimensions2 = new HashSet<String>();
		for (String projectDimension : usedDimensions) {
			// New dimensions reached from each used dimension go into a separate set, since
			// usedDimensions cannot be added to while it is being iterated.
			asProject.addDatasetsAndDimensions(mlProjectWithRelationships, projectDimension, projectDimensions2, usedDatasets);
		}
		
		for (String cd : projectDimensions2) {
			usedDimensions.add(cd);
		}		

		// Degenerate dimensions and measures also mark their datasets as used.
		for (Cubes.Cube cube : asProject.getCubes().getCube()) {
			if (cube.getDimensions() != null) {
				for ( Dimension dim : cube.getDimensions().getDegenerateDimensionsOnly()) {
					usedDegenerates.add(dim.getName());
					for (Hierarchy hier : dim.getHierarchy()) {
						for (Level level : hier.getLevel()) {
							// Also add the datasets of degenerate dimension levels
							usedDatasets.add(asProject.datasetNameFromCubeAttrRefId(cube, level.getPrimaryAttribute()));
						}
					}
				}
			}
			if (cube.getAttributes() != null) {
				if (cube.getAttributes().getAttributesOnly() != null) {
					for(Attribute meas :  cube.getAttributes().getAttributesOnly()) {
						// A measure with a key-ref uses the key-ref's dataset; otherwise the
						// dataset holding its attribute-ref.
						KeyRef kr = meas.getKeyRef();
						if (kr != null) {
							usedDatasets.add(asProject.datasetNameFromCubeKeyRefId(cube, kr.getId()));
							continue;
						}
						usedDatasets.add(asProject.datasetNameFromCubeAttrRefId(cube, meas.getId()));
					}
				}
			}
		}

		// The warning compares counts and lists the names in all datasets but not in used
		// datasets.
		if (allDatasets.size() > usedDatasets.size()) {
			Set<String> newDSSet = Tools.subset(allDatasets, usedDatasets);		
			logger.warn("[505] Removing " + newDSSet.size() + " dataset(s) because they are not used: " + Tools.printFirstElements(newDSSet, Constants.numElements));
		}
		Set<String> newDimSet = Tools.subset(allDimensions, usedDimensions);
		if ( newDimSet.size() > 0) {
			logger.warn("[505] Removing " + newDimSet.size() + " dimension(s) because they are not used: " + Tools.printFirstElements(newDimSet, Constants.numElements)); 
		}

		for (Cubes.Cube cube : asProject.getCubes().getCube()) {
			Cubes.Cube.DataSets newCubeDatasets = new Cubes.Cube.DataSets();
			if (cube.getDataSets() != null) {
				for (DataSetRef dsr : cube.getDataSets().getCubeDataSet()) {
					// A cube dataset reference is kept only if its dataset is used and it still
					// holds key-refs or attribute-refs; the others are queued as unused fact
					// datasets.
					if (usedDatasets.contains(dsr.getDataset(asProject).getName())) {
						if (dsr.getLogical().getKeyRefOrAttributeRef() != null && dsr.getLogical().getKeyRefOrAttributeRef().size() > 0) {
							// If the dataset is used and there are relationships-dims on the dataset - keep it
							newCubeDatasets.getCubeDataSet().add(dsr);
						} else { // drop the dataset if no relationships are used
							idsToRemove.put(dsr.getId(), asProject.datasetNameFromUUID(dsr.getId()) + " (fact dataset not used)");
						} 				
					} else { // Drop the dataset ref since this dataset is not used in relationships
						idsToRemove.put(dsr.getId(), asProject.datasetNameFromUUID(dsr.getId()) + " (fact dataset not used)");
					}
				}
			}
			// Every cube gets a new datasets container, which is empty when the cube had none.
			cube.setDataSets(newCubeDatasets);
		}

		DataSets newDatasets = new DataSets();
		// Unused project datasets are dropped and their incremental-indicator key is removed.
		for (DataSet ds : asProject.getDataSets().getDataSet()) { 
			if (usedDatasets.contains(ds.getName())) {
				newDatasets.getDataSet().add(ds);
			} else {
				idsToRemove.put(ds.getId(), asProject.datasetNameFromUUID(ds.getId()) + " (dataset not used)");
				// Remove any key for incremental indicator on the unused dataset
				ds.removeKeyForIncrementalIndicator(asProject);
				continue;
			}
		}
		asProject.setDataSets(newDatasets);

		// Only the keys matter; every attribute found on a kept dimension or degenerate dimension
		// is added.
		Map<String, Boolean> usedAttributes = new HashMap<String, Boolean>();
		if (asProject.getDimensions() != null) {
			Dimensions newDimensions = new Dimensions();
			for (Dimension dim : asProject.getDimensions().getDimensions()) { 
				if (usedDimensions.contains(dim.getName())) {
					newDimensions.getDimensions().add(dim);
				} else {
					idsToRemove.put(dim.getId(), dim.getName() + " (dim not used)");				
				}
				// Levels of unused dimensions are also visited, to queue their relationship
				// ref-ids for removal.
				for (Hierarchy hierarchy : dim.getHierarchy()) {
					for (Level level: hierarchy.getLevel()) {
						if (usedDimensions.contains(dim.getName())) {
							usedAttributes.put(level.getPrimaryAttribute(), true);
						}
						if (level.getKeyedAttributeRefOrAttributeRef() != null) {
							if (level.getKeyedAttributeRefOrAttributeRef().size() > 0) {
								if (usedDimensions.contains(dim.getName())) { // This is a used dim
									List<Annotated> newKARsOrARs = new ArrayList<Annotated>();
									for(Annotated annot : level.getKeyedAttributeRefOrAttributeRef()) {
										KeyedAttributeRef kar = null;
										// Role-played refs with no matching relationship are
										// dropped and their ref-id queued; only
										// keyed-attribute-refs and attribute-refs are put back
										// into the level.
										if (annot.getClass().equals(KeyedAttributeRef.class)) {
											kar = (KeyedAttributeRef) annot;
											usedAttributes.put(kar.getAttributeId(), true);
											if (rolePlayUsedOrNone(kar, mlProjectWithRelationships, dim.getName())) {
												newKARsOrARs.add(annot);
											} else {
												idsToRemove.put(kar.getRefId(), asProject.getAttributeNameFromUUID(kar.getRefId()) + " (unused role-played join)");
											}
										} if (annot.getClass().equals(AttributeRef.class)) {
											usedAttributes.put(((AttributeRef) annot).getAttributeId(), true);
											newKARsOrARs.add(annot);
										}
									}									
									level.getKeyedAttributeRefOrAttributeRef().clear();
									level.getKeyedAttributeRefOrAttributeRef().addAll(newKARsOrARs);	
								} else { // This is not a used dim
									// For removed dimensions each relationship ref-id is queued,
									// so the matching dataset key-refs are dropped below.
									for (KeyedAttributeRef kar: level.getKeyedAttributeRefsOnly()) {
										if (Tools.hasStringValue(kar.getRefId())) {
											idsToRemove.put(kar.getRefId(), "join from " + asProject.getAttributeNameFromUUID(level.getId()) + " in removed dim");
										}
									}
								}
							} 
						}
					}
				}
			}
			asProject.setDimensions(newDimensions);
		}

		for (Cubes.Cube cube : asProject.getCubes().getCube()) {
			// Each cube's dimensions are rebuilt from its degenerate dimensions whose names were
			// gathered earlier.
			Cubes.Cube.Dimensions newCubeDimensions = new Cubes.Cube.Dimensions();
			if (cube.getDimensions() != null) {
				for(Dimension cubeDim : cube.getDimensions().getDegenerateDimensionsOnly()) {
					if(usedDegenerates.contains(cubeDim.getName())) {
						newCubeDimensions.getDimensionRefOrDimension().add(cubeDim);
						for (Hierarchy hierarchy : cubeDim.getHierarchy()) {
							for (Level level: hierarchy.getLevel()) {
								usedAttributes.put(level.getPrimaryAttribute(), true);
								for(Annotated secondary : level.getKeyedAttributeRefOrAttributeRef()) {
									if (secondary.getClass().equals(KeyedAttributeRef.class)) {
										usedAttributes.put(((KeyedAttributeRef) secondary).getAttributeId(), true);
									} else {
										if (secondary.getClass().equals(Attribute.class)) {
											usedAttributes.put(((Attribute) secondary).getId(),  true);
										} else {
											if (secondary.getClass().equals(AttributeRef.class)) {
												usedAttributes.put(((AttributeRef) secondary).getAttributeId(),  true);
											}
										}
									}
								}					
							}
						}
					} else {
						idsToRemove.put(cubeDim.getId(), cubeDim.getName() + " (degen dim not used)");
					}
				}
			}
			// The rebuilt container holds only degenerate dimensions.
			cube.setDimensions(newCubeDimensions);
		}


		Attributes newAttributes = new Attributes();
		if (asProject.getAttributes() != null) {
			// Keyed attributes and plain attributes are kept only if used; a dropped one queues
			// its ID, its key-ref and, for keyed attributes, its ordering key.
			for (MandatoryId attribute : asProject.getAttributes().getAttributeKeyOrKeyedAttributeOrAttribute()) {
				if (attribute.getClass().equals(KeyedAttribute.class)) {
					KeyedAttribute ka = (KeyedAttribute) attribute;
					if (usedAttributes.containsKey(ka.getId())) {
						
						newAttributes.getAttributeKeyOrKeyedAttributeOrAttribute().add(ka);
					} else {
						idsToRemove.put(attribute.getId(), (ka).getName() +
								" (in unused dim" +")");
						idsToRemove.put(((KeyedAttribute)attribute).getKeyRef(), (ka).getName() + 
								" (key in unused dim)");
						if (ka.getProperties() != null) {
							Ordering ordering = ka.getProperties().getPropOrdering();
							if (ordering != null) {
								if (ordering.getSortKey() != null) {
									if (ordering.getSortKey().getKeyRef() != null) {
										if (Tools.hasStringValue(ordering.getSortKey().getKeyRef().getId())) {
											idsToRemove.put(ordering.getSortKey().getKeyRef().getId(), 
													ka.getName() + 
													" (ordering key in unused security dim)");
										}
									}
								}
							}
						}
					}					
				} else {
					if (attribute.getClass().equals(Attribute.class)) {
						Attribute attr = (Attribute) attribute;
						if (usedAttributes.containsKey(attr.getId())) {
							newAttributes.getAttributeKeyOrKeyedAttributeOrAttribute().add(attr);
						} else {
							idsToRemove.put(attr.getId(), ((Attribute) attribute).getName(asProject) +
									" (in unused security dim)");
							String lookupKeyRef = attr.lookupKeyRef();
							if (Tools.hasStringValue(lookupKeyRef)) {
								idsToRemove.put(lookupKeyRef,
											asProject.getAttributeNameFromAnyKeyRef(lookupKeyRef) +
											" (key in unused security dim)");
							}
						}
					} else {
						// Attribute-keys are kept in this pass and filtered in the next one.
						newAttributes.getAttributeKeyOrKeyedAttributeOrAttribute().add(attribute);
					}
				}
			}
			asProject.setAttributes(newAttributes);
		}

		// A second pass is needed because an attribute-key's ID is only known to be removed after
		// its keyed attribute was seen, which may come later in the list.
		if (asProject.getAttributes() != null) {
			newAttributes = new Attributes();			
			for (MandatoryId attribute  : asProject.getAttributes().getAttributeKeyOrKeyedAttributeOrAttribute()) {
				if (attribute.getClass().equals(AttributeKey.class)) {
					if (idsToRemove.containsKey(attribute.getId()) == false) {
						newAttributes.getAttributeKeyOrKeyedAttributeOrAttribute().add(attribute);
					}						
				} else {
					newAttributes.getAttributeKeyOrKeyedAttributeOrAttribute().add(attribute);
				}							
			}
			asProject.setAttributes(newAttributes);				
		}
				
		// Cube keyed attributes are filtered the same way; measures and cube keys are always kept
		// here.
		for (Cubes.Cube cube : asProject.getCubes().getCube()) {

			Attributes newCubeAttributes = new Attributes();

			if (cube.getAttributes() != null) {
				for (MandatoryId attribute : cube.getAttributes().getAttributeKeyOrKeyedAttributeOrAttribute()) {
					if (attribute.getClass().equals(KeyedAttribute.class)) {

						if (usedAttributes.containsKey(attribute.getId())) {
							newCubeAttributes.getAttributeKeyOrKeyedAttributeOrAttribute().add(attribute);
						} else {
							KeyedAttribute ka = (KeyedAttribute) attribute;
							idsToRemove.put(attribute.getId(), (ka).getName()  
									+ " (degen attribute in unused dim)");
							idsToRemove.put(((KeyedAttribute)attribute).getKeyRef(), (ka).getName() +
											" (key in unused dim)");
							if (ka.getProperties() != null) {
								Ordering ordering = ka.getProperties().getPropOrdering();
								if (ordering != null) {
									if (ordering.getSortKey() != null) {
										if (ordering.getSortKey().getKeyRef() != null) {
											if (Tools.hasStringValue(ordering.getSortKey().getKeyRef().getId())) {
												idsToRemove.put(ordering.getSortKey().getKeyRef().getId(), 
														ka.getName() + 
														" (ordering in unused dim)");
											}
										}
									}
								}
							}
						}					


					} else {
						newCubeAttributes.getAttributeKeyOrKeyedAttributeOrAttribute().add(attribute);
					}
				}
			}
			cube.setAttributes(newCubeAttributes);
		}


		// Check that all logical dataset key refs are used and attributes used - or remove key refs and attribute refs
		for (DataSet ds : asProject.getDataSets().getDataSet()) {
			List<Object> newLogicalElements = new ArrayList<Object>(); 
			for (Object obj : ds.getLogical().getKeyRefOrAttributeRef()) {
				if ( obj.getClass().equals(DataSetKeyRef.class)) {
					DataSetKeyRef kr = (DataSetKeyRef) obj;		
					// Drop key refs that were removed or whose first relationship ref was removed
					if (kr.getRefPath() != null && kr.getRefPath().getRef().size() != 0
							&& (!Tools.hasListValueAny(kr.getRefPath().getRef())
									|| idsToRemove.containsKey(kr.getRefPath().getRef().get(0).getId()))
							|| idsToRemove.containsKey(kr.getId())) {
						continue;
					}
					newLogicalElements.add(obj);
				} else if (obj.getClass().equals(DataSetAttributeRef.class)) {				
					if (idsToRemove.containsKey(((DataSetAttributeRef) obj).getId()) == false) {
						newLogicalElements.add(obj);
					}
				}
			}

			ds.getLogical().getKeyRefOrAttributeRef().clear();
			ds.getLogical().getKeyRefOrAttributeRef().addAll(newLogicalElements);
		}


		// Calculations referenced by cubes or by calculation groups in dimensions count as used.
		ArrayList<String> cubeCalcs = new ArrayList<String>();		
		for (Cubes.Cube cube : asProject.getCubes().getCube()) {			
			if (cube.getCalculatedMembers()!= null) {
				for(CalculatedMemberUsage calc : cube.getCalculatedMembers().getCalculatedMemberRef()) {
					cubeCalcs.add(calc.getId());
				}
			}
			
		}
		
		if ( asProject.getDimensions() != null) {
			for (Dimension dim : asProject.getDimensions().getDimensions()) {
				for (CalculationGroup calcGroup : dim.getCalculationGroup()) {					
					for (CalculatedMemberUsage usage : calcGroup.getCalculatedMembers().getCalculatedMemberRef()) {
						cubeCalcs.add(usage.getId());
					}					
				}				
			}			
		}		

		CalculatedMembers newCalcs = new CalculatedMembers();  
		if ( asProject.getCalculatedMembers() != null) {
			for (CalculatedMember calc : asProject.getCalculatedMembers().getCalculatedMember()) {
				// Project calculations not in that list are dropped and queued for removal.
				if (cubeCalcs.contains(calc.getId())) {
					newCalcs.getCalculatedMember().add(calc);
				} else {
					idsToRemove.put(calc.getId(),calc.getName() + " (calc not referenced by models)");
				}
			}
			asProject.setCalculatedMembers(newCalcs);
		}		

		return usedDatasets;
	}
	



    /**
     * Groups attribute-keys by key; returns false when an identical key is already stored,
     * otherwise appends it and returns true.
     */
    public static Boolean addToMapWithAK(Map<String, List<AttributeKey>> map, String key, AttributeKey ak) {
        if (map.containsKey(key)) {
            List<AttributeKey> temp = map.get(key);
            for (AttributeKey ak2 : temp) {
                // Identical means both have no properties, or both have the same visible flag,
                // columns count and ordered empty values; a key with properties never matches one
                // without.
                if ((ak.getProperties() == null && ak2.getProperties() == null)
                        || (ak.getProperties() != null && ak2.getProperties() != null
                        && ak.getProperties().getPropBooleanValue("visible").equals(ak2.getProperties().getPropBooleanValue("visible"))
                        && ak.getProperties().getPropColumns().equals(ak2.getProperties().getPropColumns())
                        && Tools.listsMatchWithOrder(ak.getProperties().getPropEmptyValues(), ak2.getProperties().getPropEmptyValues()))
                ) {
                    return false;
                }
            }
            temp.add(ak);
            map.put(key, temp);
        } else {
            List<AttributeKey> temp = new ArrayList<>();
            temp.add(ak);
            map.put(key, temp);
        }
        return true;
    }

    private void cleanUpKeys(Map<String, String> idsToRemove, Map<String, Set<String>> namesToRemove) throws ASValidationException {
        List<MandatoryId> newAttrList = new ArrayList<>();
        Set<String> keysToRemove = new HashSet<>();
        Set<String> keysCleaned = new HashSet<>();

        Map<String, List<AttributeKey>> akMap = new HashMap<>();
        Set<String> akDuplicates = new HashSet<>();
        if (this.asProject.getAttributes() != null) {
            // Keys are grouped by their own ID, so only repeated identical keys with the same ID
            // are treated as duplicates.
            for (AttributeKey ak : this.asProject.getAttributes().getAttributeKeysOnly()) {
                if (addToMapWithAK(akMap, ak.getId(), ak)) {
                    newAttrList.add(ak);
                } else {
                    akDuplicates.add(ak.getId());
                }
            }
            // The list is only rebuilt when duplicates exist, as keys, then attributes, then keyed
            // attributes.
            if (akDuplicates.size() > 0) {
                newAttrList.addAll(asProject.getAttributes().getAttributesOnly());
                newAttrList.addAll(asProject.getAttributes().getKeyedAttributesOnly());
                this.asProject.getAttributes().getAttributeKeyOrKeyedAttributeOrAttribute().clear();
                this.asProject.getAttributes().getAttributeKeyOrKeyedAttributeOrAttribute().addAll(newAttrList);
                logger.warn("[515] Duplicate identical attibute-keys found so duplicates are being removed: " + Tools.printSet(akDuplicates, ""));
            }
        }
        newAttrList.clear();
        if (this.asProject.getAttributes() != null) {
            for (MandatoryId attr : this.asProject.getAttributes().getAttributeKeyOrKeyedAttributeOrAttribute()) {
                if (attr.getClass().equals(AttributeKey.class)) {
                    AttributeKey ak = ((AttributeKey) attr);
                    // Every project key's visible property is set to true; a non-null result is
                    // listed in the warning.
                    String keyUpdated = ak.updateBooleanProperty("visible", true);
                    if (keyUpdated != null) {
                        keysCleaned.add(keyUpdated);
                    }
                    // Keys not used by any key-ref consumer are removed.
                    if (this.asProject.keyRefUsed(ak.getId())) {
                        newAttrList.add(attr);
                    } else {
                        keysToRemove.add(attr.getId());
                    }
                } else {
                    newAttrList.add(attr);
                }
            }

            if (keysToRemove.size() > 0) {
                logger.warn("[519] Removing attribute-key's not associated with an attribute or other logical object: " + Tools.printSet(keysToRemove, ""));
                this.asProject.getAttributes().getAttributeKeyOrKeyedAttributeOrAttribute().clear();
                this.asProject.getAttributes().getAttributeKeyOrKeyedAttributeOrAttribute().addAll(newAttrList);
            }
            if (keysCleaned.size() > 0) {
                logger.warn("[521] Changed 'visible' property on attribute-keys to 'true' to match default setting for the following id's: " + Tools.printSet(keysCleaned, ""));
            }
        }
        // remove key-ref's and attr-ref's not associated with an attribute or other logical object
        for (DataSet ds : this.asProject.getDataSets().getDataSet()) {
            List<Object> newLogicalElements = new ArrayList<>();
            keysToRemove.clear();
            for (Object obj : ds.getLogical().getKeyRefOrAttributeRef()) {
                if (obj.getClass().equals(DataSetKeyRef.class)) {
                    DataSetKeyRef kr = ((DataSetKeyRef) obj);
                    // Unique key-refs are kept even when nothing uses them.
                    if (!kr.isUnique() && !this.asProject.keyRefUsed(kr.getId())) {
                        keysToRemove.add(kr.getId());
                    } else {
                        newLogicalElements.add(kr);
                    }
                } else if (obj.getClass().equals(DataSetAttributeRef.class)) {
                    DataSetAttributeRef ar = ((DataSetAttributeRef) obj);
                    if (this.asProject.attrRefUsed(ar.getId())) {
                        newLogicalElements.add(ar);
                    } else {
                        keysToRemove.add(ar.getId());
                    }
                } else {
                    newLogicalElements.add(obj);
                }
            }
            if (keysToRemove.size() > 0) {
                logger.warn("[519] Removing attribute-ref's and key-ref's from dataset '" + ds.getName() + "' not associated with an attribute or other logical object: " + Tools.printSet(keysToRemove, ""));
                ds.getLogical().getKeyRefOrAttributeRef().clear();
                ds.getLogical().getKeyRefOrAttributeRef().addAll(newLogicalElements);
            }
        }

        // Only attribute-refs are checked in cube datasets; key-refs and other entries are kept.
        for (Cubes.Cube cube : asProject.getCubes().getCube()) {
            Map<String, String> cubeIdsToRemove = new HashMap<String, String>();
            if (cube.getDataSets() != null) {
                for (DataSetRef dsr : cube.getDataSets().getCubeDataSet()) {
                    List<Object> newLogicalElements = new ArrayList<>();
                    keysToRemove.clear();
                    for (Object obj : dsr.getLogical().getKeyRefOrAttributeRef()) {
                        if (obj.getClass().equals(DataSetAttributeRef.class)) {
                            DataSetAttributeRef ar = ((DataSetAttributeRef) obj);
                            if (this.asProject.attrRefUsed(ar.getId())) {
                                newLogicalElements.add(ar);
                            } else {
                                keysToRemove.add(ar.getId());
                            }
                        } else {
                            newLogicalElements.add(obj);
                        }
                    }
                    if (keysToRemove.size() > 0) {
                        logger.warn("[519] Removing attribute-ref's and key-ref's from cube dataset '" + this.asProject.datasetNameFromUUID(dsr.getId())
                                + "' not associated with an attribute or other logical object: " + Tools.printSet(keysToRemove, ""));
                        dsr.getLogical().getKeyRefOrAttributeRef().clear();
                        dsr.getLogical().getKeyRefOrAttributeRef().addAll(newLogicalElements);
                    }
                }
            }
        }

        // remove shared degenerate dimension relationships not flagged as 'partial' from cube's
        for (Cubes.Cube cube : asProject.getCubes().getCube()) {
            // Maps a cube dataset reference ID to the key-ref and attribute-ref IDs to drop from
            // it.
            Map<String, Set<String>> dsrKeysToRemove = new HashMap<String, Set<String>>();
            if (cube.getDataSets() != null) {
                for (DataSetRef dsr : cube.getDataSets().getCubeDataSet()) {
                    for (DataSetKeyRef kr : dsr.getLogical().getKeyRefsOnly()) {
                        for (DataSetRef dsr2 : cube.getDataSets().getCubeDataSet()) {
                            for (DataSetKeyRef kr2 : dsr2.getLogical().getKeyRefsOnly()) {
                                // Matches the same key-ref on two different dataset references
                                // that is not yet marked for the outer dataset.
                                if (kr.getId().equals(kr2.getId())
                                        && !dsr.getId().equals(dsr2.getId())
                                        && !Tools.mapHasVal(dsrKeysToRemove, dsr.getId(), kr.getId())
                                        && !Tools.mapHasVal(dsrKeysToRemove, dsr.getId(), kr.getId())) {
                                    KeyedAttribute ka = asProject.getKeyedAttributeFromAnyKeyRef(kr.getId());
                                    if (ka != null) {
                                        // Both datasets must also carry an attribute-ref to the
                                        // key's keyed attribute.
                                        for (DataSetAttributeRef ar : dsr.getLogical().getAttributeRefsOnly()) {
                                            if (ar.getId().equals(ka.getId())) {
                                                for (DataSetAttributeRef ar2 : dsr2.getLogical().getAttributeRefsOnly()) {
                                                    if (ar2.getId().equals(ka.getId())) {
                                                        // Unless all four references are partial, the second
                                                        // dataset's pair is marked; the reverse visit then
                                                        // finds the first dataset already holding a marked
                                                        // entry and skips, so D1 keeps K when D1 and D2
                                                        // share it.
                                                        if (!"partial".equals(kr.getComplete())
                                                                || !"partial".equals(kr2.getComplete())
                                                                || !"partial".equals(ar.getComplete())
                                                                || !"partial".equals(ar2.getComplete())) {
                                                            Tools.addToMapWithSet(dsrKeysToRemove, dsr2.getId(), kr2.getId());
                                                            Tools.addToMapWithSet(dsrKeysToRemove, dsr2.getId(), ar2.getId());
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
            }

            if (cube.getDataSets() != null) {
                if (!dsrKeysToRemove.isEmpty()) {
                    logger.warn("[538] One or more shared degenerate dimension relationships in cube '" + cube.getName() + "' are not formed properly. "
                            + "All keys should be marked as 'partial' in the xml. Removing the following relationships to shared degenerate dimensions and leaving a "
                            + "single relationship. Shared relationships will need to be re-added: "
                            + Tools.printDsColsMapSet(dsrKeysToRemove, this.asProject, cube));
                }
                // Every cube dataset is rebuilt as key-refs followed by attribute-refs, whether or
                // not something was marked.
                for (DataSetRef dsr : cube.getDataSets().getCubeDataSet()) {
                    List<Object> newRefs = new ArrayList<Object>();
                    for (DataSetKeyRef kr : dsr.getLogical().getKeyRefsOnly()) {
                        if (!Tools.mapHasVal(dsrKeysToRemove, dsr.getId(), kr.getId())) {
                            newRefs.add(kr);
                        }
                    }
                    for (DataSetAttributeRef ar : dsr.getLogical().getAttributeRefsOnly()) {
                        if (!Tools.mapHasVal(dsrKeysToRemove, dsr.getId(), ar.getId())) {
                            newRefs.add(ar);
                        }
                    }
                    dsr.getLogical().getKeyRefOrAttributeRef().clear();
                    dsr.getLogical().getKeyRefOrAttributeRef().addAll(newRefs);
                }
            }

            Set<String> cubeKeysCleaned = new HashSet<>();
            if (cube.getAttributes() != null) {
                // Cube attribute-keys also get visible set to true.
                for (AttributeKey cubeAK : cube.getAttributes().getAttributeKeysOnly()) {
                    String keyUpdated = cubeAK.updateBooleanProperty("visible", true);
                    if (keyUpdated != null) {
                        cubeKeysCleaned.add(keyUpdated);
                    }
                }
            }
            if (cubeKeysCleaned.size() > 0) {
                logger.warn("[521] Changed 'visible' property on cube '" + cube.getName() + "' attribute-keys to 'true' to match default setting for the following id's: " + Tools.printSet(cubeKeysCleaned, ""));
            }
        }
    }

    private void removeDimension(String dimUUID) throws ASValidationException {
        Tools.printHeader("Removes a dimension and all its components from the AtScale project");

        // Only the level attributes, relationship ref-ids and related keys of this dimension are
        // collected; the shared removal map is not updated.
        Set<String> idsToRemove = new HashSet<String>();
        if (this.asProject.getDimensions() != null) {
            Dimensions newDimensions = new Dimensions();
            for (Dimension dim : this.asProject.getDimensions().getDimensions()) {
                if (!dim.getId().equals(dimUUID)) {
                    newDimensions.getDimensions().add(dim);
                } else {
                    for (Hierarchy hierarchy : dim.getHierarchy()) {
                        for (Level level : hierarchy.getLevel()) {
                            // Each level's primary attribute and its relationship ref-ids are
                            // marked.
                            idsToRemove.add(level.getPrimaryAttribute());
                            if (level.getKeyedAttributeRefOrAttributeRef() != null && level.getKeyedAttributeRefOrAttributeRef().size() > 0) {
                                for (KeyedAttributeRef kar : level.getKeyedAttributeRefsOnly()) {
                                    if (Tools.hasStringValue(kar.getRefId())) {
                                        idsToRemove.add(kar.getRefId());
                                    }
                                }
                            }
                        }
                    }
                }
            }
            this.asProject.setDimensions(newDimensions);
        }
        Cubes.Cube.Dimensions newCubeDimensions;
        for (Cubes.Cube cube : this.asProject.getCubes().getCube()) {
            newCubeDimensions = new Cubes.Cube.Dimensions();
            if (cube.getDimensions() != null) {
                // The cube's dimension container is rebuilt with degenerate dimensions only,
                // leaving out the one with this ID.
                for (Dimension cubeDim : cube.getDimensions().getDegenerateDimensionsOnly()) {
                    if (!cubeDim.getId().equals(dimUUID)) {
                        newCubeDimensions.getDimensionRefOrDimension().add(cubeDim);
                    } else {
                        for (Hierarchy hierarchy : cubeDim.getHierarchy()) {
                            for (Level level : hierarchy.getLevel()) {
                                idsToRemove.add(level.getPrimaryAttribute());
                                for (Annotated secondary : level.getKeyedAttributeRefOrAttributeRef()) {
                                    if (secondary.getClass().equals(KeyedAttributeRef.class)) {
                                        idsToRemove.add(((KeyedAttributeRef) secondary).getAttributeId());
                                    } else if (secondary.getClass().equals(Attribute.class)) {
                                        idsToRemove.add(((Attribute) secondary).getId());
                                    }
                                }
                            }
                        }
                    }
                }
            }
            cube.setDimensions(newCubeDimensions);
        }
        Attributes newAttributes = new Attributes();
        if (this.asProject.getAttributes() != null) {
            for (MandatoryId attribute : this.asProject.getAttributes().getAttributeKeyOrKeyedAttributeOrAttribute()) {
                if (attribute.getClass().equals(KeyedAttribute.class)) {
                    KeyedAttribute ka = ((KeyedAttribute) attribute);
                    // A marked keyed attribute adds its key-ref and ordering key so the next pass
                    // drops the matching keys.
                    if (idsToRemove.contains(ka.getId())) {
                        idsToRemove.add(attribute.getId());
                        idsToRemove.add(ka.getKeyRef());
                        if (ka.getProperties() != null) {
                            Ordering ordering = ka.getProperties().getPropOrdering();
                            if (ordering != null && ordering.getSortKey() != null && ordering.getSortKey().getKeyRef() != null) {
                                if (Tools.hasStringValue(ordering.getSortKey().getKeyRef().getId())) {
                                    idsToRemove.add(ordering.getSortKey().getKeyRef().getId());
                                }
                            }
                        }
                    } else {
                        newAttributes.getAttributeKeyOrKeyedAttributeOrAttribute().add(ka);
                    }
                } else if (!idsToRemove.contains(attribute.getId())) {
                    newAttributes.getAttributeKeyOrKeyedAttributeOrAttribute().add(attribute);
                }
            }
            this.asProject.setAttributes(newAttributes);
        }
        // Attribute-keys are filtered in a second pass after their IDs were added above.
        if (this.asProject.getAttributes() != null) {
            newAttributes = new Attributes();
            for (MandatoryId attribute : this.asProject.getAttributes().getAttributeKeyOrKeyedAttributeOrAttribute()) {
                if (attribute.getClass().equals(AttributeKey.class)) {
                    if (!idsToRemove.contains(attribute.getId())) {
                        newAttributes.getAttributeKeyOrKeyedAttributeOrAttribute().add(attribute);
                    }
                } else {
                    newAttributes.getAttributeKeyOrKeyedAttributeOrAttribute().add(attribute);
                }
            }
            this.asProject.setAttributes(newAttributes);
        }
        Attributes newCubeAttributes;
        // Cube keyed attributes are filtered; other cube attributes are kept.
        for (Cubes.Cube cube : this.asProject.getCubes().getCube()) {
            newCubeAttributes = new Attributes();
            if (cube.getAttributes() != null) {
                for (MandatoryId attribute : cube.getAttributes().getAttributeKeyOrKeyedAttributeOrAttribute()) {
                    if (attribute.getClass().equals(KeyedAttribute.class)) {
                        if (!idsToRemove.contains(attribute.getId())) {
                            newCubeAttributes.getAttributeKeyOrKeyedAttributeOrAttribute().add(attribute);
                        } else {
                            KeyedAttribute ka = ((KeyedAttribute) attribute);
                            idsToRemove.add(attribute.getId());
                            idsToRemove.add(ka.getKeyRef());
                            if (ka.getProperties() != null) {
                                Ordering ordering = ka.getProperties().getPropOrdering();
                                if (ordering != null && ordering.getSortKey() != null && ordering.getSortKey().getKeyRef() != null) {
                                    if (Tools.hasStringValue(ordering.getSortKey().getKeyRef().getId())) {
                                        idsToRemove.add(ordering.getSortKey().getKeyRef().getId());
                                    }
                                }
                            }
                        }
                    } else {
                        newCubeAttributes.getAttributeKeyOrKeyedAttributeOrAttribute().add(attribute);
                    }
                }
            }
            cube.setAttributes(newCubeAttributes);
        }
        List<Object> newLogicalElements;
        for (DataSet ds : this.asProject.getDataSets().getDataSet()) {
            newLogicalElements = new ArrayList<>();
            for (Object obj : ds.getLogical().getKeyRefOrAttributeRef()) {
                if (obj.getClass().equals(DataSetKeyRef.class)) {
                    DataSetKeyRef kr = ((DataSetKeyRef) obj);
                    // A key-ref is kept with no ref path, or with a non-empty path whose first ref
                    // is not marked, and only if its own ID is not marked.
                    if (kr.getRefPath() == null || (kr.getRefPath() != null && Tools.hasListValueAny(kr.getRefPath().getRef()) && !idsToRemove.contains(kr.getRefPath().getRef().get(0).getId()))) {
                        if (!idsToRemove.contains(kr.getId())) {
                            newLogicalElements.add(obj);
                        }
                    }
                } else if (obj.getClass().equals(DataSetAttributeRef.class)) {
                    if (!idsToRemove.contains(((DataSetAttributeRef) obj).getId())) {
                        newLogicalElements.add(obj);
                    }
                }
            }
            ds.getLogical().getKeyRefOrAttributeRef().clear();
            ds.getLogical().getKeyRefOrAttributeRef().addAll(newLogicalElements);
        }
    }

    private void populateSets(Set<String> allDatasets, Set<String> allDimensions) {
        if (this.asProject.getDataSets() != null) {
            for (DataSet ds : this.asProject.getDataSets().getDataSet()) {
                allDatasets.add(ds.getName());
            }
        }
        if (this.asProject.getDimensions() != null) {
            for (Dimension dim : this.asProject.getDimensions().getDimensions()) {
                allDimensions.add(dim.getName());
            }
        }
    }

    private boolean rolePlayUsedOrNone(KeyedAttributeRef kar, MLProject mlRelationships, String dimName) {
        // The relationship target level is compared by attribute name, not ID.
        String attrName = this.asProject.getAttributeNameFromUUID(kar.getAttributeId());
        // a role-played ref counts as used only if a relationship with a matching role-play name
        // goes from this dimension to this attribute's level; refs without role-play naming always count
        if (kar.getProperties() != null
                && kar.getProperties().getRefPath() != null
                && kar.getProperties().getRefPath().getNewRef() != null
                && Tools.hasStringValue(kar.getProperties().getRefPath().getNewRef().getRefNaming())) {
            for (MLRelationship mlRelationship : mlRelationships.gatherAllRelationships()) {
                // templateMatches compares the ref's naming template with the relationship's
                // role-play name.
                if (Tools.templateMatches(kar.getProperties().getRefPath().getNewRef().getRefNaming(), mlRelationship.getRole_play())) {
                    if (mlRelationship.getFrom().getDimension() != null
                            && mlRelationship.getTo().getLevel() != null
                            && mlRelationship.getFrom().getDimension().equals(dimName)
                            && mlRelationship.getTo().getLevel().equals(attrName)) {
                        return true;
                    }
                }
            }
            return false;
        } else {
            return true;
        }
    }


    private void deduplicateDatasets() throws ASValidationException {
        /** Sometimes there are datasets that are duplicates with the same name or ID */
        Tools.printHeader("When 2 datasets exist with same name or UUID, removes the one that is not (or less) used");
        // Indexes are collected first and the list rebuilt once, so indexes stay valid during the
        // scan.
        Set<Integer> datasetIndexesToRemove = new HashSet<>();
        for (Integer i = 0; i < asProject.getDataSets().getDataSet().size(); i++) {
            for (Integer j = i + 1; j < asProject.getDataSets().getDataSet().size(); j++) {
                DataSet ds1 = asProject.getDataSets().getDataSet().get(i);
                DataSet ds2 = asProject.getDataSets().getDataSet().get(j);
                // A dataset with logical elements counts as used.
                Boolean ds1HasLogical = ds1.hasLogicalElements(asProject);
                Boolean ds2HasLogical = ds2.hasLogicalElements(asProject);
                if (i != j && ds1.getId().equals(ds2.getId())) {
                    // Choose the dataset that is used by a cube
                    if (ds1HasLogical && !ds2HasLogical) {
                        datasetIndexesToRemove.add(j);
                        logger.warn("Multiple datasets found with same unique ID which is invalid. Removing '" + ds2.getName() + "' which is not used and keeping '" + ds1.getName() + "'");
                    } else if (ds2HasLogical && !ds1HasLogical) {
                        datasetIndexesToRemove.add(i);
                        logger.warn("Multiple datasets found with same unique ID which is invalid. Removing '" + ds1.getName() + "' which is not used and keeping '" + ds2.getName() + "'");
                    } else if (ds1HasLogical && ds2HasLogical) {
                        throw new ASValidationException("Multiple used datasets found with the same id of '" + ds1.getId() + "' which is invalid. Please remove one in Design Center");
                    } else if (!datasetIndexesToRemove.contains(i)) {
                        // Remove the first one
                        datasetIndexesToRemove.add(i);
                        logger.warn("Multiple datasets found with same unique ID which is invalid. Removing '" + ds1.getName() + "' and keeping '" + ds2.getName() + "'");
                    }
                }
            }
        }
        if (datasetIndexesToRemove.size() > 0) {
            List<DataSet> newDatasets = new ArrayList<>();
            for (Integer i = 0; i < asProject.getDataSets().getDataSet().size(); i++) {
                if (!datasetIndexesToRemove.contains(i)) {
                    newDatasets.add(asProject.getDataSets().getDataSet().get(i));
                }
            }
            asProject.getDataSets().getDataSet().clear();
            asProject.getDataSets().getDataSet().addAll(newDatasets);
        }

        // A new set is used because indexes have shifted after the first rebuild.
        datasetIndexesToRemove = new HashSet<>();
        for (Integer i = 0; i < asProject.getDataSets().getDataSet().size(); i++) {
            for (Integer j = i + 1; j < asProject.getDataSets().getDataSet().size(); j++) {
                DataSet ds1 = asProject.getDataSets().getDataSet().get(i);
                DataSet ds2 = asProject.getDataSets().getDataSet().get(j);
                Boolean ds1HasLogical = ds1.hasLogicalElements(asProject);
                Boolean ds2HasLogical = ds2.hasLogicalElements(asProject);
                if (i != j && ds1.getName().equals(ds2.getName())) {
                    // Choose the dataset that is used by a cube
                    if (ds1HasLogical && !ds2HasLogical) {
                        datasetIndexesToRemove.add(j);
                        logger.warn("[503] Multiple datasets found with same name which is invalid. Removing '" + ds2.getId() + "' which is not used and keeping '" + ds1.getId() + "' for dataset '" + ds1.getName() + "'");
                    } else if (ds2HasLogical && !ds1HasLogical) {
                        datasetIndexesToRemove.add(i);
                        logger.warn("[503] Multiple datasets found with same name which is invalid. Removing '" + ds1.getId() + "' which is not used and keeping '" + ds2.getId() + "' for dataset '" + ds1.getName() + "'");
                    } else if (ds1HasLogical && ds2HasLogical) {
                        throw new ASValidationException("[503] Multiple used datasets found with the same name of '" + ds1.getName() + "' (" + ds1.getId() + ", " + ds2.getId() + "). Please remove one in Design Center");
                    } else if (!datasetIndexesToRemove.contains(i)) {
                        // Remove the first one
                        datasetIndexesToRemove.add(i);
                        logger.warn("[503] Multiple datasets found with same name which is invalid. Removing unused dataset '" + ds1.getId() + "' for datasets with name '" + ds1.getName() + "'");
                    }
                }
            }
        }
        if (datasetIndexesToRemove.size() > 0) {
            List<DataSet> newDatasets = new ArrayList<>();
            for (Integer i = 0; i < asProject.getDataSets().getDataSet().size(); i++) {
                if (!datasetIndexesToRemove.contains(i)) {
                    newDatasets.add(asProject.getDataSets().getDataSet().get(i));
                }
            }
            asProject.getDataSets().getDataSet().clear();
            asProject.getDataSets().getDataSet().addAll(newDatasets);
        }
    }

    private void removeUnusedOrInvalidMeasures(Map<String, String> idsToRemove, Map<String, Set<String>> namesToRemove) {
        /** This also removes any calculations that references these measures (and calcs that reference those ...) */
        Tools.printHeader("Removes measures that are not referenced by datasets, associated key-refs and attribute-keys, and calcs that reference the measures (and calcs on calcs). Also updates string formats to named formats where appropriate");
        for (Cubes.Cube cube : asProject.getCubes().getCube()) {
            Set<String> measureNamesToRemove = new HashSet<>();
            Set<String> removeListForMessages = new HashSet<>();
            List<String> keyrefsToRemove = new ArrayList<>();
            List<String> lastChildmsgs = new ArrayList<>();
            // Assumes every remaining cube has an attributes section.
            for (Attribute cubeAttr : cube.getAttributes().getAttributesOnly()) {
                Boolean found = cube.measureReferencedInDatasets(cubeAttr.getId());
                if (!found) {
                    // A count measure is also used when a cube attribute-key has its count key-ref
                    // ID.
                    String countKeyRef = cubeAttr.getProperties() != null ? cubeAttr.getProperties().getKeyRefForCount() : null;
                    if (Tools.hasStringValue(countKeyRef)) {
                        for (AttributeKey ak : cube.getAttributes().getAttributeKeysOnly()) {
                            if (ak.getId().equals(countKeyRef)) {
                                found = true;
                                break;
                            }
                        }
                    }
                }
                // Quantile measures are always kept.
                if (cubeAttr.getProperties() != null && Tools.inList(cubeAttr.getProperties().getAggregationTypeString(), Arrays.asList("quantile group", "quantile instance"))) {
                    found = true;
                }
                // FirstChild and LastChild settings are changed, and messages are added to the
                // list for the warning.
                cubeAttr.mapSemiAdditiveChildMetric(lastChildmsgs);

                String tag = null;
                Tools.PassableString semiTag = new Tools.PassableString(" (invalid semi-additive)");
                // An invalid semi-additive measure is removed even if referenced, with its own
                // reason tag.
                if (cubeAttr.invalidSemiAdditive(semiTag, asProject)) {
                    tag = semiTag.value;
                    found = false;
                }
                if (!found) {
                    // Unused measure or invalid semi-additive measure
                    tag = Tools.coalesce(tag, " (unused measure)");
                    idsToRemove.put(cubeAttr.getId(), cubeAttr.getName() + tag);
                    removeListForMessages.add(cubeAttr.getName() + tag);
                    measureNamesToRemove.add(cubeAttr.getName());
                    Tools.addToMapWithSet(namesToRemove, cube.getName(), cubeAttr.getName());
                    // The measure's aggregation key-ref is queued so the matching dataset key-ref
                    // and attribute-key go too.
                    String kr = cubeAttr.getProperties() != null ? cubeAttr.getProperties().getAggregationKeyRef() : null;
                    if (Tools.hasStringValue(kr)) {
                        keyrefsToRemove.add(kr);
                    }
                }
            }
            if (Tools.hasListValue(lastChildmsgs)) {
                logger.warn("[534] Semi-additive measures defined as FirstChild or LastChild are being changed to FirstNonEmpty or LastNonEmpty since the former are not yet supported in SML: " + Tools.printListSorted(lastChildmsgs, ""));
            }
            // The condition uses the shared map, so the cube attribute list is rebuilt whenever
            // anything has been queued, even in another cube.
            if (idsToRemove.size() > 0) {
                Attributes newCubeAttributes = new Attributes();
                for (MandatoryId cubeAttr : cube.getAttributes().getAttributeKeyOrKeyedAttributeOrAttribute()) {
                    if (!idsToRemove.containsKey(cubeAttr.getId())) {
                        newCubeAttributes.getAttributeKeyOrKeyedAttributeOrAttribute().add(cubeAttr);
                    }
                }
                cube.setAttributes(newCubeAttributes);
                if (removeListForMessages.size() > 0) {
                    logger.warn("[505] Removing " + removeListForMessages.size() + " measure(s) from cube '" + cube.getName() + "': " + Tools.printFirstElements(removeListForMessages, Constants.numElements));
                }
            }
            // Keep only the key-refs and attribute-refs of the cube's datasets that are not being removed
            if (keyrefsToRemove.size() > 0 || idsToRemove.size() > 0) {
                // Each dataset's logical list is rebuilt keeping only key-refs not queued here and
                // attribute-refs not queued in the shared map.
                for (DataSetRef dsr : cube.getDataSets().getCubeDataSet()) {
                    DataSetLogical newLogical = new DataSetLogical();
                    for (Object ref : dsr.getLogical().getKeyRefOrAttributeRef()) {
                        if ((ref.getClass().equals(DataSetKeyRef.class) && !Tools.inList(((DataSetKeyRef) ref).getId(), keyrefsToRemove))
                            || (ref.getClass().equals(DataSetAttributeRef.class) && !idsToRemove.containsKey(((DataSetAttributeRef) ref).getId()))) {
                            newLogical.getKeyRefOrAttributeRef().add(ref);
                        }
                    }
                    dsr.setLogical(newLogical);
                }
                // Finally remove orphaned key-refs and attribute-keys associated with this measure too
                Attributes newCubeAttributes = new Attributes();
                // Cube attribute-keys with the queued key-ref IDs are dropped.
                for (MandatoryId cubeAttr : cube.getAttributes().getAttributeKeyOrKeyedAttributeOrAttribute()) {
                    if (!Tools.inList(cubeAttr.getId(), keyrefsToRemove)) {
                        newCubeAttributes.getAttributeKeyOrKeyedAttributeOrAttribute().add(cubeAttr);
                    }
                }
                cube.setAttributes(newCubeAttributes);
            }
            for (String measToRemove : measureNamesToRemove) {
                Tools.addToMapWithSet(namesToRemove, cube.getName(), measToRemove);
            }
            // Calculations depending on removed measures are removed per cube.
            removeCalcsThatReferenceUnused(cube, idsToRemove, namesToRemove);
        }
    }

    private void removeCalcsThatReferenceUnused(Cubes.Cube cube, Map<String, String> idsToRemove, Map<String, Set<String>> namesToRemove) {
        /** Removes any calculations that references these measures */
        /** Also removes calcs that reference those ... */
        Tools.printHeader("Removes measures that are not referenced by datasets, associated key-refs and attribute-keys, and calcs that reference the measures (and calcs on calcs). Also updates string formats to named formats where appropriate");
        Integer startSize = 0;
        // The first search starts from the names removed for this cube.
        Set<String> calcNamesToRemove = findCalcsToRemove(asProject, cube, idsToRemove, namesToRemove.get(cube.getName()));
        // Repeats while the set grows; starting with {C1}, a second search finding C2 grows it to
        // two, and a third with nothing new ends the loop.
        while (startSize < calcNamesToRemove.size()) {
            startSize = calcNamesToRemove.size();
            calcNamesToRemove.addAll(findCalcsToRemove(asProject, cube, idsToRemove, calcNamesToRemove));
        }
        // Removing from the project.calculations and cube.calculatedMembers lists
        if (calcNamesToRemove.size() > 0) {
            Cubes.Cube.CalculatedMembers newCalculatedMembers = new Cubes.Cube.CalculatedMembers();
            TreeSet<String> removedCalcs = new TreeSet<String>();
            if (cube.getCalculatedMembers() != null) {
                for (CalculatedMemberUsage usage : cube.getCalculatedMembers().getCalculatedMemberRef()) {
                    CalculatedMember member = asProject.getCalculatedMemberFromUUID(usage.getId());
                    if (member != null) {
                        // Calculations are matched by name, not ID.
                        if (!calcNamesToRemove.contains(asProject.getCalculatedMemberFromUUID(usage.getId()).getName())) {
                            newCalculatedMembers.getCalculatedMemberRef().add(usage);
                        } else {
                            removedCalcs.add(asProject.getCalculatedMemberFromUUID(usage.getId()).getName());
                        }
                    }
                }
            }
            logger.warn("[507] Removing " + removedCalcs.size() + " calculated measure(s) from cube '" + cube.getName() + "' because they reference removed measures or calculations: " + Tools.printFirstElements(removedCalcs, Constants.numElements));
            cube.setCalculatedMembers(newCalculatedMembers);

            List<CalculatedMember> newCalcs = new ArrayList<>();
            for (CalculatedMember calc : asProject.getCalculatedMembers().getCalculatedMember()) {
                // Project calculations are removed by name, so every calculation with a removed
                // name goes.
                if (!removedCalcs.contains(calc.getName())) {
                    newCalcs.add(calc);
                }
            }
            asProject.getCalculatedMembers().getCalculatedMember().clear();
            asProject.getCalculatedMembers().getCalculatedMember().addAll(newCalcs);
        }
        for (String removeCalc : calcNamesToRemove) {
            Tools.addToMapWithSet(namesToRemove, cube.getName(), removeCalc);
        }

        // Also standardize the formatting of all measures
        for (Attribute cubeAttr : cube.getAttributes().getAttributesOnly()) {
            // Formatting is standardized for every measure in the cube.
            cubeAttr.standardizeFormatting();
        }
    }

    private Set<String> findCalcsToRemove(Schema asProject, Cubes.Cube cube, Map<String, String> idsToRemove, Set<String> namesToRemove) {
        Set<String> calcNamesToRemove = new HashSet<>();
        // Nothing is searched when there are no names to look for.
        if (Tools.hasSetValue(namesToRemove)) {
            if (cube.getCalculatedMembers() != null) {
                for (CalculatedMemberUsage usage : cube.getCalculatedMembers().getCalculatedMemberRef()) {
                    for (CalculatedMember calc : asProject.getCalculatedMembers().getCalculatedMember()) {
                        // Each cube reference is matched to its calculation, then the lowercased
                        // expression is checked for each name.
                        if (usage.getId().equals(calc.getId())) {
                            for (String toRemove : namesToRemove) {
                                // Case-insensitive match of the measure reference in the expression
                                if (calc.getExpression().toLowerCase().contains("[measures].[" + toRemove.toLowerCase() + "]")) {
                                    calcNamesToRemove.add(calc.getName());
                                    idsToRemove.put(calc.getId(), calc.getName() + " (calc uses removed measure)");
                                }
                            }
                        }
                    }
                }
            }
        }
        return calcNamesToRemove;
    }

    private void removeCalcsNotReferenced(Map<String, String> idsToRemove, Map<String, Set<String>> namesToRemove) {
        /** Removes unused calcs first, then reference to unused calcs at cube level. Also puts removed calc names in the namesToRemove tracker */
        Tools.printHeader("Removes calculations not referenced by cubes and references with no calculation");
        if (asProject.getCalculatedMembers() != null && asProject.getCalculatedMembers().getCalculatedMember().size() > 0) {
            // Calculation IDs referenced by cubes or by dimension calculation groups count as
            // used.
            Set<String> usedCalcIds = new HashSet<>();
            for (Cubes.Cube cube : asProject.getCubes().getCube()) {
                if (cube.getCalculatedMembers() != null) {
                    for (CalculatedMemberUsage usage : cube.getCalculatedMembers().getCalculatedMemberRef()) {
                        usedCalcIds.add(usage.getId());
                    }
                }
            }
            if (asProject.getDimensions() != null) {
                for (Dimension dimension : asProject.getDimensions().getDimensions()) {
                    for (CalculationGroup calculationGroup: dimension.getCalculationGroup()) {
                        for (CalculatedMemberUsage usage : calculationGroup.getCalculatedMembers().getCalculatedMemberRef()) {
                            usedCalcIds.add(usage.getId());
                        }
                    }
                }
            }
            TreeSet<String> unusedCalcNames = new TreeSet<String>();
            CalculatedMembers newCalculatedMembers = new CalculatedMembers();
            for (CalculatedMember calc : asProject.getCalculatedMembers().getCalculatedMember()) {
                if (usedCalcIds.contains(calc.getId())) {
                    // Kept calculations have their formatting standardized.
                    calc.standardizeFormatting();
                    newCalculatedMembers.getCalculatedMember().add(calc);
                } else {
                    unusedCalcNames.add(calc.getName());
                    idsToRemove.put(calc.getId(), calc.getName() + " (unused calc)");
                }
            }
            if (unusedCalcNames.size() > 0) {
                // The project list is replaced only when something was removed.
                asProject.setCalculatedMembers(newCalculatedMembers);
                for (String unusedCalc : unusedCalcNames) {
                    Tools.addToMapWithSet(namesToRemove, asProject.cubeNameFromCalcName(unusedCalc), unusedCalc);
                }
                logger.warn("[505] Removing " + unusedCalcNames.size() + " calculated measure(s) from the project because they are not referenced by cubes: " + Tools.printFirstElements(unusedCalcNames, Constants.numElements));
            }
            // Remove any cube-level calc references that do not have underlying calcs
            HashSet<String> danglingCalcs = new HashSet<>();
            for (Cubes.Cube cube : asProject.getCubes().getCube()) {
                if (cube.getCalculatedMembers() != null && Tools.hasListValueAny(cube.getCalculatedMembers().getCalculatedMemberRef())) {
                    List<CalculatedMemberUsage> newCubeCalcList = new ArrayList<>();
                    for (CalculatedMemberUsage calc : cube.getCalculatedMembers().getCalculatedMemberRef()) {
                        if (!usedCalcIds.contains(calc.getId())) {
                            // Do nothing – the removed calc was completely removed from asProject
                        } else {
                            newCubeCalcList.add(calc);
                            // Check for dangling reference
                            if (asProject.getCalculatedMemberFromUUID(calc.getId()) == null) {
                                danglingCalcs.add(calc.getId());
                            }
                        }
                    }
                    cube.getCalculatedMembers().getCalculatedMemberRef().clear();
                    cube.getCalculatedMembers().getCalculatedMemberRef().addAll(newCubeCalcList);
                }
            }
            // Remove any dangling references at the cube level.
            if (Tools.hasSetValue(danglingCalcs)) {
                for (Cubes.Cube cube : asProject.getCubes().getCube()) {
                    if (cube.getCalculatedMembers() != null && Tools.hasListValueAny(cube.getCalculatedMembers().getCalculatedMemberRef())) {
                        Set<String> calcUUIDsToRemovePerCube = new HashSet<>();
                        List<CalculatedMemberUsage> newCubeCalcList = new ArrayList<>();
                        for (CalculatedMemberUsage calc : cube.getCalculatedMembers().getCalculatedMemberRef()) {
                            if (danglingCalcs.contains(calc.getId())) {
                                calcUUIDsToRemovePerCube.add(calc.getId());
                            } else {
                                newCubeCalcList.add(calc);
                            }
                        }
                        if (Tools.hasSetValue(calcUUIDsToRemovePerCube)) {
                            cube.getCalculatedMembers().getCalculatedMemberRef().clear();
                            cube.getCalculatedMembers().getCalculatedMemberRef().addAll(newCubeCalcList);
                            // The warning lists all dangling IDs from every cube, not only this
                            // cube's.
                            logger.warn("[505] Removing the following calculation references from cube '" + cube.getName() + "' because the underlying calculation doesn't exist: " + Tools.printSet(danglingCalcs, ""));
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns a new container with every dataset except the one at the given index.
     */
    private DataSets datasetRemoved(Integer toRemove) {
        DataSets newDatasets = new DataSets();
        for (Integer k = 0; k < asProject.getDataSets().getDataSet().size(); k++) {
            if (!k.equals(toRemove)) {
                newDatasets.getDataSet().add(asProject.getDataSets().getDataSet().get(k));
            }
        }
        return newDatasets;
    }

    private void printMeasuresInCube (Cubes.Cube cube, String label) {
        // Counts the cube's measures and prints the total with the label to standard output.
        Integer count = 0;
        for (Attribute attr: cube.getAttributes().getAttributesOnly()) {
            count++;
        }
        System.out.println("Cube '" + cube.getName() + "' has " + count + " attributes " + label);
    }

    public String cubeNameToFilter (ConfigProperties appConfig) throws ASValidationException {
        String cubeName;
        // With a single cube its name is returned whatever the configuration says.
        if (asProject.getCubes().getCube().size() == 1) {
            cubeName = asProject.getCubes().getCube().get(0).getName();
        } else {
            // The configured model name is used, or null when none is set.
            String inboundModelName = appConfig.getInbound().getModel() == null ? null : appConfig.getInbound().getModel().getModel_name();
            cubeName = inboundModelName;
            if (cubeName != null) {
                // A name matching a cube is kept; otherwise it is tried as a caption, and no match
                // throws.
                if (asProject.cubeNameExists(inboundModelName)) {
                } else {
                    cubeName = asProject.cubeNameFromCaption(inboundModelName);
                    if (cubeName == null) {
                        String errorMsg = "Only 1 model supported in AtScale project being imported and no model specified in payload";
                        logger.error(errorMsg);
                        throw new ASValidationException(errorMsg);
                    }
                }
            }
        }
        return cubeName;
    }

    private static String summarizeProject(Schema asProject) {
        // Builds a one-line count of cubes, measures, calculations, dimensions, datasets and
        // perspectives, using 0 for missing sections.
        return "Project has "
                + (Tools.hasListValueAny(asProject.getCubes().getCube()) ? asProject.getCubes().getCube().size() : 0) + " cube(s), "
                + measuresCount(asProject) + " measure(s), "
                + (asProject.getCalculatedMembers() != null ? asProject.getCalculatedMembers().getCalculatedMember().size() : 0) + " calculation(s), "
                + (asProject.getDimensions() != null ? asProject.getDimensions().getDimensions().size() : 0) + " dimension(s), "
                + (asProject.getDataSets() != null ? asProject.getDataSets().getDataSet().size() : 0) + " dataset(s) and "
                + (asProject.getPerspectives() != null ? asProject.getPerspectives().getPerspective().size() : 0) + " perspective(s)"
                ;
    }


    private static Integer measuresCount(Schema p){
        Integer retVal = 0;
        // Sums the measures of each cube that has an attributes section.
        for (Cubes.Cube c : p.getCubes().getCube()) {
            if (c.getAttributes() != null) {
                retVal += c.getAttributes().getAttributesOnly().size();
            }
        }
        return retVal;
    }

    public void writeProjectFormatChangesOnly(ConfigProperties appConfig, String filePath) throws Exception {
        // A copy is written, so tag, ID and format changes are applied to the copy and not to the
        // held schema.
        Schema newProject = asProject.copyProject(appConfig);
        Application.createEmptyTags(newProject);
        Application.mapIDs(newProject);
        newProject.reformatDefaults(appConfig);
        // updateUUIDs returns the schema that is then written.
        newProject = newProject.updateUUIDs();
        Application.projectXMLOut(newProject, filePath, appConfig);
    }

    private boolean keyRefsSameDatasetAndColumns(String refId1, String refId2, KeyedAttributeRef.PassableString dsAndCols) {
        boolean retVal = false;
        // The label lets the search stop at the first match across all datasets.
        DIDONE: for (DataSet ds : asProject.getDataSets().getDataSet()) {
            for (DataSetKeyRef kr1 : ds.getLogical().getKeyRefsOnly()) {
                // Both key-refs must be incomplete, on the same dataset, with the same ordered
                // columns.
                if (refId1.equals(kr1.refPathId())) {
                    if (Tools.isComplete(kr1.getComplete())) {
                        // do nothing
                    } else {
                        for (DataSetKeyRef kr2 : ds.getLogical().getKeyRefsOnly()) {
                            if (refId2.equals(kr2.refPathId())) {
                                if (Tools.isComplete(kr2.getComplete())) {
                                    // do nothing
                                } else {
                                    if (Tools.listsMatchWithOrder(kr1.getColumns(), kr2.getColumns())) {
                                        // The description has the form dataset.column, for example
                                        // Orders.cust_id, or dataset.(columns) when there are
                                        // several.
                                        dsAndCols.value = ds.getName() + "." +
                                                (kr1.getColumns().size() > 1 ?
                                                        "(" + Tools.printList(kr1.getColumns(), "") + ")"
                                                        : kr1.getColumns().get(0));
                                        retVal = true;
                                        break DIDONE;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return retVal;
    }

    // Reorders the properties in place following the order of the given property type names
    public static void orderProperties(List<JAXBElement<?>> origProperties, List<String> listOfPropertyTypes) {
        // One empty slot per known type keeps each property at its type's position.
        List<JAXBElement<?>> newProps = new ArrayList<>();
        for (int i=0;i<listOfPropertyTypes.size();i++) {
            newProps.add(null);
        }
        List<JAXBElement<?>> unknownProps = new ArrayList<>();

        // Copy over the properties into their desired position
        for (JAXBElement elt: origProperties) {
            Integer position = listOfPropertyTypes.indexOf(elt.getName().getLocalPart());
            // If no positions found attach the property at the end
            if (position == -1) {
                unknownProps.add(elt);
            } else {
                // A second property of the same known type overwrites the first in its slot, so
                // only the last one survives.
                newProps.set(position, elt);
            }
        }
        // Shorten the array
        List<JAXBElement<?>> newNewProps = new ArrayList<>();
        for (JAXBElement elt: newProps) {
            if (elt != null) {
                newNewProps.add(elt);
            }
        }
        // Add any unknowns to the end
        if (unknownProps.size() > 0) {
            newNewProps.addAll(unknownProps);
        }
        // The caller's list is cleared and refilled, so the change is in place.
        origProperties.clear();
        origProperties.addAll(newNewProps);
    }

    private void moveCubeScopedToProject(){
        for (Cubes.Cube cube : asProject.getCubes().getCube()) {
            if (cube.getDimensions() != null) {
                for (Dimension degenDim : cube.getDimensions().getDegenerateDimensionsOnly()) {
                    List<String> warnObjects = new ArrayList<>();
                    for (Hierarchy degenHier : degenDim.getHierarchy()) {
                        for (Level degenLevel : degenHier.getLevel()) {
                            if (Tools.hasListValueAny(degenLevel.getKeyedAttributeRefsOnly())) {
                                for (KeyedAttributeRef degenKAR :degenLevel.getKeyedAttributeRefsOnly()) {
                                    String secondaryAttrId = degenKAR.getAttributeId();
                                    // Properties without a multiplicity get an empty one.
                                    if ( (degenKAR.getProperties() != null) && (degenKAR.getProperties().getMultiplicity() == null) ) {
                                        degenKAR.getProperties().setMultiplicity(new Multiplicity());
                                    }
                                    // Only secondary attributes defined in the cube are moved; a
                                    // null result leaves the ref as it is.
                                    KeyedAttribute secondaryKA = asProject.getCubeKeyedAttributeFromUUID(secondaryAttrId);
                                    if (secondaryKA != null) {
                                        secondaryKA.applyDefaults(asProject);
                                        String keyRefId = secondaryKA.getKeyRef();
                                        // Remove the secondary attribute from the cube
                                        cube.getAttributes().getAttributeKeyOrKeyedAttributeOrAttribute().remove(secondaryKA);
                                        // Move to the project
                                        if (asProject.getAttributes() == null) {
                                            asProject.setAttributes(new Attributes());
                                        }
                                        // move now
                                        asProject.getAttributes().getAttributeKeyOrKeyedAttributeOrAttribute().add(secondaryKA);
                                        // Warn object moves
                                        warnObjects.add(secondaryKA.getName());

                                        if (Tools.hasStringValue(keyRefId)) {
                                            // Move the referenced key to the project
                                            AttributeKey attrKey = null;
                                            // The cube attribute-key for the same key-ref is moved
                                            // as well.
                                            if (null != cube.getAttributes()) {
                                                for (AttributeKey ak : cube.getAttributes().getAttributeKeysOnly()) {
                                                    if (ak.getId().equals(keyRefId)) {
                                                        attrKey = ak;
                                                        break;
                                                    }
                                                }
                                            }
                                            if (attrKey != null) {
                                                attrKey.applyDefaults();
                                                // Move to the project
                                                cube.getAttributes().getAttributeKeyOrKeyedAttributeOrAttribute().remove(attrKey);
                                                // move now
                                                asProject.getAttributes().getAttributeKeyOrKeyedAttributeOrAttribute().add(attrKey);
                                            }
                                            if (cube.getDataSets() != null) {
                                                // Move any ds keyrefs and/or attr refs through all the datasets
                                                for (DataSetRef dsr : cube.getDataSets().getCubeDataSet()) {
                                                    if (dsr.getLogical() != null) {
                                                        DataSet projectDS = asProject.getDatasetFromUUID(dsr.getId());
                                                        DataSetKeyRef keyRefToMove = dsr.getKeyRef(keyRefId);
                                                        if (keyRefToMove != null) {
                                                            // Remove from the cube logical
                                                            dsr.getLogical().getKeyRefOrAttributeRef().remove(keyRefToMove);
                                                            // move to the project logical
                                                            projectDS.getLogical().getKeyRefOrAttributeRef().add(keyRefToMove);
                                                        }
                                                        DataSetAttributeRef attrRefToMove = dsr.getAttrRef(secondaryAttrId);
                                                        if (attrRefToMove != null) {
                                                            // Remove from the cube ds
                                                            dsr.getLogical().getKeyRefOrAttributeRef().remove(attrRefToMove);
                                                            // move to the project ds
                                                            projectDS.getLogical().getKeyRefOrAttributeRef().add(attrRefToMove);
                                                        }
                                                        // What if this secondary attribute has a sort key?
                                                        // First move the sort keyRef
                                                        String sortKeyID = secondaryKA.getSortKeyID();
                                                        if (sortKeyID != null) {
                                                            DataSetKeyRef sortKeyRefToMove = dsr.getKeyRef(sortKeyID);
                                                            if (sortKeyRefToMove != null) {
                                                                // Remove from the cube logical
                                                                dsr.getLogical().getKeyRefOrAttributeRef().remove(sortKeyRefToMove);
                                                                // move to the project logical
                                                                projectDS.getLogical().getKeyRefOrAttributeRef().add(sortKeyRefToMove);
                                                            }
                                                            // Now move any attrKeys as well
                                                            AttributeKey sortAttrKey = dsr.getAttrKey(cube, sortKeyID);
                                                            if (sortAttrKey != null) {
                                                                sortAttrKey.applyDefaults();
                                                                cube.getAttributes().getAttributeKeyOrKeyedAttributeOrAttribute().remove(sortAttrKey);
                                                                // move now
                                                                asProject.getAttributes().getAttributeKeyOrKeyedAttributeOrAttribute().add(sortAttrKey);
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
                    // One warning per degenerate dimension lists the moved attributes.
                    if (warnObjects.size() > 0){
                        logger.warn("[533] The following secondary attributes in degenerate dimension '"
                                + degenDim.getName()
                                + "' were incorrectly defined in the cube. Moving their objects to project scope: "
                                + Tools.printListSorted(warnObjects, ""));
                    }
                }
            }
        }
    }
}
