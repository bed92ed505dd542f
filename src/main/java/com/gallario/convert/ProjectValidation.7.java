package com.gallario.convert;
import com.gallario.ml_model.MLProject;
import com.gallario.ml_model.MLRelationship;
import com.gallario.project_2_0.Annotated;
import com.gallario.project_2_0.Attribute;
import com.gallario.project_2_0.AttributeKey;
import com.gallario.project_2_0.Attributes;
import com.gallario.project_2_0.Cubes;
import com.gallario.project_2_0.DataSet;
import com.gallario.project_2_0.DataSetAttributeRef;
import com.gallario.project_2_0.DataSetKeyRef;
import com.gallario.project_2_0.DataSetRef;
import com.gallario.project_2_0.Dimension;
import com.gallario.project_2_0.Dimensions;
import com.gallario.project_2_0.Hierarchy;
import com.gallario.project_2_0.KeyedAttribute;
import com.gallario.project_2_0.KeyedAttributeRef;
import com.gallario.project_2_0.Level;
import com.gallario.project_2_0.MandatoryId;
import com.gallario.project_2_0.Ordering;
import com.gallario.project_2_0.RefPath;
import com.gallario.project_2_0.Schema;
import com.gallario.utils.ASValidationException;
import com.gallario.utils.Tools;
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

    private Schema asProject;

    /**
     * Adds ak to the list under key and returns true, unless an entry already there matches it; in
     * that case the map is unchanged and false is returned. Two entries match when both have null
     * properties, or when both have properties with an equal visible flag, equal columns and equal
     * empty values in the same order. No other fields are compared.
     */
    public static Boolean addToMapWithAK(Map<String, List<AttributeKey>> map, String key, AttributeKey ak) {
        if (map.containsKey(key)) {
            List<AttributeKey> temp = map.get(key);
            for (AttributeKey ak2 : temp) {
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

    /**
     * Steps run in this order: duplicate attribute keys are dropped, and attribute keys are forced
     * visible and pruned when unused. Then unused key-refs and attribute-refs are pruned from
     * datasets, and unused attribute-refs from cube datasets. Non-partial shared degenerate
     * relationships are then cut down to one per key, and cube attribute keys are forced visible.
     */
    private void cleanUpKeys(Map<String, String> idsToRemove, Map<String, Set<String>> namesToRemove) throws ASValidationException {
        List<MandatoryId> newAttrList = new ArrayList<>();
        Set<String> keysToRemove = new HashSet<>();
        Set<String> keysCleaned = new HashSet<>();

        Map<String, List<AttributeKey>> akMap = new HashMap<>();
        Set<String> akDuplicates = new HashSet<>();
        if (this.asProject.getAttributes() != null) {
            for (AttributeKey ak : this.asProject.getAttributes().getAttributeKeysOnly()) {
                if (addToMapWithAK(akMap, ak.getId(), ak)) {
                    newAttrList.add(ak);
                } else {
                    akDuplicates.add(ak.getId());
                }
            }
            // The list is only rewritten when a duplicate was found. The rebuilt list holds the
            // kept keys first, then plain attributes, then keyed attributes, so the original
            // interleaving is not preserved.
            if (akDuplicates.size() > 0) {
                newAttrList.addAll(asProject.getAttributes().getAttributesOnly());
                newAttrList.addAll(asProject.getAttributes().getKeyedAttributesOnly());
                this.asProject.getAttributes().getAttributeKeyOrKeyedAttributeOrAttribute().clear();
                this.asProject.getAttributes().getAttributeKeyOrKeyedAttributeOrAttribute().addAll(newAttrList);
                logger.warn("[515] Duplicate identical attibute-keys found so duplicates are being removed: " + Tools.printSet(akDuplicates, ""));
            }
        }
        // The list still holds the deduplicated keys from above; without clearing it, the next
        // pass would add them a second time.
        newAttrList.clear();
        if (this.asProject.getAttributes() != null) {
            for (MandatoryId attr : this.asProject.getAttributes().getAttributeKeyOrKeyedAttributeOrAttribute()) {
                if (attr.getClass().equals(AttributeKey.class)) {
                    AttributeKey ak = ((AttributeKey) attr);
                    // Visibility is forced to true before the usage check, so a key removed just
                    // below can still appear in the [521] warning.
                    String keyUpdated = ak.updateBooleanProperty("visible", true);
                    if (keyUpdated != null) {
                        keysCleaned.add(keyUpdated);
                    }
                    if (this.asProject.keyRefUsed(ak.getId())) {
                        newAttrList.add(attr);
                    } else {
                        keysToRemove.add(attr.getId());
                    }
                } else {
                    newAttrList.add(attr);
                }
            }

            // The project list is replaced only when at least one key is dropped; otherwise it is
            // left as it is.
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
            // The set is shared with the project-key step above and cleared per dataset, so each
            // [519] warning lists only that dataset's ids.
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

        for (Cubes.Cube cube : asProject.getCubes().getCube()) {
            Map<String, String> cubeIdsToRemove = new HashMap<String, String>();
            if (cube.getDataSets() != null) {
                for (DataSetRef dsr : cube.getDataSets().getCubeDataSet()) {
                    List<Object> newLogicalElements = new ArrayList<>();
                    keysToRemove.clear();
                    // In cube datasets only attribute-refs are pruned here; key-refs stay
                    // regardless of use.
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
            // Maps a cube dataset-ref id to the ids of the key-refs and attribute-refs to drop
            // from it.
            Map<String, Set<String>> dsrKeysToRemove = new HashMap<String, Set<String>>();
            if (cube.getDataSets() != null) {
                for (DataSetRef dsr : cube.getDataSets().getCubeDataSet()) {
                    for (DataSetKeyRef kr : dsr.getLogical().getKeyRefsOnly()) {
                        for (DataSetRef dsr2 : cube.getDataSets().getCubeDataSet()) {
                            for (DataSetKeyRef kr2 : dsr2.getLogical().getKeyRefsOnly()) {
                                // Pairs each key-ref with a key-ref of the same id in another
                                // dataset of this cube. A dataset already marked to lose a key is
                                // skipped as the keeper for that key, so the first dataset in cube
                                // order keeps the relationship. For example, with A, B and C
                                // sharing key k, A marks B and C, and B and C are then skipped as
                                // sources.
                                if (kr.getId().equals(kr2.getId())
                                        && !dsr.getId().equals(dsr2.getId())
                                        && !Tools.mapHasVal(dsrKeysToRemove, dsr.getId(), kr.getId())
                                        && !Tools.mapHasVal(dsrKeysToRemove, dsr.getId(), kr.getId())) {
                                    KeyedAttribute ka = asProject.getKeyedAttributeFromAnyKeyRef(kr.getId());
                                    if (ka != null) {
                                        for (DataSetAttributeRef ar : dsr.getLogical().getAttributeRefsOnly()) {
                                            if (ar.getId().equals(ka.getId())) {
                                                for (DataSetAttributeRef ar2 : dsr2.getLogical().getAttributeRefsOnly()) {
                                                    if (ar2.getId().equals(ka.getId())) {
                                                        // The pair is kept only when all four refs are
                                                        // "partial": both key-refs and both attribute-refs.
                                                        // Any other value marks the second dataset's copies
                                                        // for removal.
                                                        if (!kr.getComplete().equals("partial")
                                                                || !kr2.getComplete().equals("partial")
                                                                || !ar.getComplete().equals("partial")
                                                                || !ar2.getComplete().equals("partial")) {
                                                            // Both the key-ref and the keyed attribute's
                                                            // attribute-ref are marked for the second dataset,
                                                            // so the relationship is dropped as a whole.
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
                // This runs for every cube dataset, even when nothing is marked. Each logical list
                // is rebuilt as key-refs first, then attribute-refs, and entries of any other type
                // are not carried over.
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

            // Cube attribute keys get the same visibility reset as project keys but are neither
            // deduplicated nor pruned.
            Set<String> cubeKeysCleaned = new HashSet<>();
            if (cube.getAttributes() != null) {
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

    /**
     * Removes the dimension with this id from the project and from each cube's degenerate
     * dimensions. The removal then cascades through the collected attribute ids to keyed
     * attributes, their key-refs and sort-key refs, attribute keys, cube attributes and dataset
     * logical refs.
     */
    private void removeDimension(String dimUUID) throws ASValidationException {
        Tools.printHeader("Removes a dimension and all its components from the AtScale project");

        Set<String> idsToRemove = new HashSet<String>();
        if (this.asProject.getDimensions() != null) {
            Dimensions newDimensions = new Dimensions();
            for (Dimension dim : this.asProject.getDimensions().getDimensions()) {
                if (!dim.getId().equals(dimUUID)) {
                    newDimensions.getDimensions().add(dim);
                } else {
                    for (Hierarchy hierarchy : dim.getHierarchy()) {
                        for (Level level : hierarchy.getLevel()) {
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
            // The project's dimensions are replaced with a new object even when no dimension
            // matched.
            this.asProject.setDimensions(newDimensions);
        }
        Cubes.Cube.Dimensions newCubeDimensions;
        for (Cubes.Cube cube : this.asProject.getCubes().getCube()) {
            newCubeDimensions = new Cubes.Cube.Dimensions();
            if (cube.getDimensions() != null) {
                for (Dimension cubeDim : cube.getDimensions().getDegenerateDimensionsOnly()) {
                    if (!cubeDim.getId().equals(dimUUID)) {
                        newCubeDimensions.getDimensionRefOrDimension().add(cubeDim);
                    } else {
                        for (Hierarchy hierarchy : cubeDim.getHierarchy()) {
                            for (Level level : hierarchy.getLevel()) {
                                idsToRemove.add(level.getPrimaryAttribute());
                                for (Annotated secondary : level.getKeyedAttributeRefOrAttributeRef()) {
                                    if (secondary.getClass().equals(KeyedAttributeRef.class)) {
                                        // Inside cube degenerate dimensions a keyed-attribute ref
                                        // contributes its attribute id, whereas project dimensions
                                        // above contribute the ref id.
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
                // A removed keyed attribute adds its key-ref to the set. It also adds its sort
                // key's key-ref id, when present and non-empty, so the attribute keys behind it go
                // in the next pass.
                if (attribute.getClass().equals(KeyedAttribute.class)) {
                    KeyedAttribute ka = ((KeyedAttribute) attribute);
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
        // A second pass over attribute keys is needed because the keyed-attribute pass adds
        // key-ref and sort-key ids to the set while it walks the list. A key listed before its
        // keyed attribute was therefore already kept by that pass.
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
        // Removed cube keyed attributes add their key-refs and sort-key refs to the same set
        // before the dataset pass below, so those refs are also pruned from project datasets. Cube
        // attribute keys themselves are not refiltered.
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
            // Only key-refs and attribute-refs are copied into the rebuilt list; other entry types
            // are dropped from the dataset's logical section.
            for (Object obj : ds.getLogical().getKeyRefOrAttributeRef()) {
                if (obj.getClass().equals(DataSetKeyRef.class)) {
                    DataSetKeyRef kr = ((DataSetKeyRef) obj);
                    // A key-ref with no ref path is kept unless its own id is removed. With a ref
                    // path, the first ref must exist and must not be removed, so a ref path with
                    // an empty ref list drops the key-ref.
                    if (kr.getRefPath() == null || (kr.getRefPath() != null && Tools.hasListValueAny(kr.getRefPath().getRef()) && !idsToRemove.contains(((RefPath.Ref) kr.getRefPath().getRef().get(0)).getId()))) {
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

    /**
     * Collects names, not ids, into the caller's sets; repeated names collapse, and a missing
     * section adds nothing.
     */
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

    /**
     * The dimension is compared by name, and the level by the attribute name resolved from the
     * ref's attribute id. The role-play name is matched as a template against each relationship.
     * Relationships without a from-dimension or to-level never match.
     */
    private boolean rolePlayUsedOrNone(KeyedAttributeRef kar, MLProject mlRelationships, String dimName) {
        String attrName = this.asProject.getAttributeNameFromUUID(kar.getAttributeId());
        // a role-played ref counts as used only if a relationship with a matching role-play name
        // goes from this dimension to this attribute's level; refs without role-play naming always count
        if (kar.getProperties() != null
                && kar.getProperties().getRefPath() != null
                && kar.getProperties().getRefPath().getNewRef() != null
                && Tools.hasStringValue(kar.getProperties().getRefPath().getNewRef().getRefNaming())) {
            for (MLRelationship mlRelationship : mlRelationships.gatherAllRelationships()) {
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
}
