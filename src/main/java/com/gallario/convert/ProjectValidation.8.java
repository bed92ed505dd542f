package com.gallario.convert;
import com.gallario.configuration.ConfigProperties;
import com.gallario.project_2_0.Attribute;
import com.gallario.project_2_0.AttributeKey;
import com.gallario.project_2_0.Attributes;
import com.gallario.project_2_0.CalculatedMember;
import com.gallario.project_2_0.CalculatedMemberUsage;
import com.gallario.project_2_0.CalculatedMembers;
import com.gallario.project_2_0.CalculationGroup;
import com.gallario.project_2_0.Cubes;
import com.gallario.project_2_0.DataSet;
import com.gallario.project_2_0.DataSetAttributeRef;
import com.gallario.project_2_0.DataSetKeyRef;
import com.gallario.project_2_0.DataSetLogical;
import com.gallario.project_2_0.DataSetRef;
import com.gallario.project_2_0.DataSets;
import com.gallario.project_2_0.Dimension;
import com.gallario.project_2_0.MandatoryId;
import com.gallario.project_2_0.Schema;
import com.gallario.utils.ASValidationException;
import com.gallario.utils.Constants;
import com.gallario.utils.Tools;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Validation steps that change asProject in place. They remove duplicate datasets, unused or
 * invalid measures, and calcs that are unused or depend on removed items. idsToRemove maps removed
 * IDs to labels, and namesToRemove maps cube names to removed names; both are shared between steps
 * and only grow.
 */
public class ProjectValidation {
    private static final Logger logger = LogManager.getLogger(ProjectValidation.class);

    private Schema asProject;

    private void deduplicateDatasets() throws ASValidationException {
        /** Sometimes there are datasets that are duplicates with the same name or ID */
        Tools.printHeader("When 2 datasets exist with same name or UUID, removes the one that is not (or less) used");
        Set<Integer> datasetIndexesToRemove = new HashSet<>();
        for (Integer i = 0; i < asProject.getDataSets().getDataSet().size(); i++) {
            for (Integer j = i + 1; j < asProject.getDataSets().getDataSet().size(); j++) {
                DataSet ds1 = asProject.getDataSets().getDataSet().get(i);
                DataSet ds2 = asProject.getDataSets().getDataSet().get(j);
                Boolean ds1HasLogical = ds1.hasLogicalElements(asProject);
                Boolean ds2HasLogical = ds2.hasLogicalElements(asProject);
                // Pairs are compared by ID first. With three unused datasets sharing an ID, pair
                // (0,1) marks 0, (0,2) skips because 0 is already marked, and (1,2) marks 1, so
                // the last one is kept. If both datasets in a pair are used, the method throws
                // instead.
                if (i != j && ds1.getId().equals(ds2.getId())) {
                    // Choose the dataset that is used by a cube
                    if (ds1HasLogical && !ds2HasLogical) {
                        // Datasets already marked for removal still take part in later pairs, so a
                        // used duplicate of a marked dataset can still cause the throw.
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
            // The returned list is cleared and refilled in place rather than replaced. The list
            // must be rebuilt before the name pass, because that pass's indexes refer to the list
            // left after ID deduplication.
            asProject.getDataSets().getDataSet().clear();
            asProject.getDataSets().getDataSet().addAll(newDatasets);
        }

        datasetIndexesToRemove = new HashSet<>();
        for (Integer i = 0; i < asProject.getDataSets().getDataSet().size(); i++) {
            for (Integer j = i + 1; j < asProject.getDataSets().getDataSet().size(); j++) {
                DataSet ds1 = asProject.getDataSets().getDataSet().get(i);
                DataSet ds2 = asProject.getDataSets().getDataSet().get(j);
                Boolean ds1HasLogical = ds1.hasLogicalElements(asProject);
                Boolean ds2HasLogical = ds2.hasLogicalElements(asProject);
                // Second pass by name, with the same keep and throw rules as the ID pass.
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
            for (Attribute cubeAttr : cube.getAttributes().getAttributesOnly()) {
                Boolean found = cube.measureReferencedInDatasets(cubeAttr.getId());
                if (!found) {
                    // A measure not referenced in datasets is still kept when its count key-ref
                    // names an attribute key of this cube.
                    String countKeyRef = cubeAttr.getProperties().getKeyRefForCount();
                    if (Tools.hasStringValue(countKeyRef)) {
                        for (AttributeKey ak : cube.getAttributes().getAttributeKeysOnly()) {
                            if (ak.getId().equals(countKeyRef)) {
                                found = true;
                                break;
                            }
                        }
                    }
                }
                // Quantile aggregations are always kept, whether or not datasets reference them.
                if (cubeAttr.getProperties() != null && Tools.inList(cubeAttr.getProperties().getAggregationTypeString(), Arrays.asList("quantile group", "quantile instance"))) {
                    found = true;
                }
                // Collects FirstChild/LastChild messages for the warning logged after the loop
                // over measures. It runs for every measure, kept or removed.
                cubeAttr.mapSemiAdditiveChildMetric(lastChildmsgs);

                String tag = null;
                Tools.PassableString semiTag = new Tools.PassableString(" (invalid semi-additive)");
                // This check runs after every check that can set found to true, so an invalid
                // semi-additive measure is removed even when datasets reference it. Its tag takes
                // precedence over " (unused measure)".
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
                    String kr = cubeAttr.getProperties().getAggregationKeyRef();
                    if (Tools.hasStringValue(kr)) {
                        keyrefsToRemove.add(kr);
                    }
                }
            }
            if (Tools.hasListValue(lastChildmsgs)) {
                logger.warn("[534] Semi-additive measures defined as FirstChild or LastChild are being changed to FirstNonEmpty or LastNonEmpty since the former are not yet supported in SML: " + Tools.printListSorted(lastChildmsgs, ""));
            }
            // idsToRemove accumulates across cubes and earlier steps, so this rebuild also runs
            // when only earlier cubes lost measures.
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
                for (DataSetRef dsr : cube.getDataSets().getCubeDataSet()) {
                    DataSetLogical newLogical = new DataSetLogical();
                    for (Object ref : dsr.getLogical().getKeyRefOrAttributeRef()) {
                        // The exact class is compared, so refs of any other class, including
                        // subclasses, are not copied into the new logical.
                        if ((ref.getClass().equals(DataSetKeyRef.class) && !Tools.inList(((DataSetKeyRef) ref).getId(), keyrefsToRemove))
                            || (ref.getClass().equals(DataSetAttributeRef.class) && !idsToRemove.containsKey(((DataSetAttributeRef) ref).getId()))) {
                            newLogical.getKeyRefOrAttributeRef().add(ref);
                        }
                    }
                    dsr.setLogical(newLogical);
                }
                // Finally remove orphaned key-refs and attribute-keys associated with this measure too
                Attributes newCubeAttributes = new Attributes();
                // Key-refs are filtered out in this second pass, after the measures themselves, so
                // attribute keys that belonged to a removed measure do not stay behind.
                for (MandatoryId cubeAttr : cube.getAttributes().getAttributeKeyOrKeyedAttributeOrAttribute()) {
                    if (!Tools.inList(cubeAttr.getId(), keyrefsToRemove)) {
                        newCubeAttributes.getAttributeKeyOrKeyedAttributeOrAttribute().add(cubeAttr);
                    }
                }
                cube.setAttributes(newCubeAttributes);
            }
            // Names were already added at the point of removal, so this second add changes nothing
            // in a set.
            for (String measToRemove : measureNamesToRemove) {
                Tools.addToMapWithSet(namesToRemove, cube.getName(), measToRemove);
            }
            removeCalcsThatReferenceUnused(cube, idsToRemove, namesToRemove);
        }
    }

    private void removeCalcsThatReferenceUnused(Cubes.Cube cube, Map<String, String> idsToRemove, Map<String, Set<String>> namesToRemove) {
        /** Removes any calculations that references these measures */
        /** Also removes calcs that reference those ... */
        Tools.printHeader("Removes measures that are not referenced by datasets, associated key-refs and attribute-keys, and calcs that reference the measures (and calcs on calcs). Also updates string formats to named formats where appropriate");
        Integer startSize = 0;
        Set<String> calcNamesToRemove = findCalcsToRemove(asProject, cube, idsToRemove, namesToRemove.get(cube.getName()));
        // Repeat the search until no new calc names appear, so calcs that reference removed calcs
        // are caught too. Example: measure A is removed, calc B uses [Measures].[A] and calc C
        // uses [Measures].[B]. The first search gives {B}, the next gives {B, C}, and the third
        // adds nothing, so the loop stops. The loop always ends because the set can only grow and
        // is bounded by the cube's calcs.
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
                        // A usage whose UUID resolves to no calc takes neither branch, so it is
                        // dropped from the cube without a message.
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
                // Project-level calcs are dropped by name, so every calc with a removed name goes,
                // whichever cube references it.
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
            cubeAttr.standardizeFormatting();
        }
    }

    /**
     * Returns the names of calcs in this cube whose expression references any name in
     * namesToRemove. It returns an empty set when there are no names or the cube has no calculated
     * members.
     */
    private Set<String> findCalcsToRemove(Schema asProject, Cubes.Cube cube, Map<String, String> idsToRemove, Set<String> namesToRemove) {
        Set<String> calcNamesToRemove = new HashSet<>();
        if (Tools.hasSetValue(namesToRemove)) {
            if (cube.getCalculatedMembers() != null) {
                for (CalculatedMemberUsage usage : cube.getCalculatedMembers().getCalculatedMemberRef()) {
                    for (CalculatedMember calc : asProject.getCalculatedMembers().getCalculatedMember()) {
                        if (usage.getId().equals(calc.getId())) {
                            for (String toRemove : namesToRemove) {
                                // Case-insensitive match of the measure reference in the expression
                                if (calc.getExpression().toLowerCase().contains("[measures].[" + toRemove.toLowerCase() + "]")) {
                                    calcNamesToRemove.add(calc.getName());
                                    // This also changes the caller's idsToRemove, so calcs found
                                    // here are treated as removed by later steps that read that
                                    // map.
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
        // Nothing in this method runs when the project has no calculations, so dangling cube
        // references are not cleaned up in that case.
        if (asProject.getCalculatedMembers() != null && asProject.getCalculatedMembers().getCalculatedMember().size() > 0) {
            Set<String> usedCalcIds = new HashSet<>();
            for (Cubes.Cube cube : asProject.getCubes().getCube()) {
                if (cube.getCalculatedMembers() != null) {
                    for (CalculatedMemberUsage usage : cube.getCalculatedMembers().getCalculatedMemberRef()) {
                        usedCalcIds.add(usage.getId());
                    }
                }
            }
            // Calcs referenced only from a dimension calculation group count as used and are kept.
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
                    calc.standardizeFormatting();
                    newCalculatedMembers.getCalculatedMember().add(calc);
                } else {
                    unusedCalcNames.add(calc.getName());
                    idsToRemove.put(calc.getId(), calc.getName() + " (unused calc)");
                }
            }
            if (unusedCalcNames.size() > 0) {
                asProject.setCalculatedMembers(newCalculatedMembers);
                for (String unusedCalc : unusedCalcNames) {
                    // Removed names are filed under the cube that cubeNameFromCalcName returns, so
                    // later calc searches per cube can find references to them.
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
                        // Every cube usage was added to usedCalcIds above, so this test only
                        // separates usages from calcs kept in the project.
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
                // Dangling UUIDs are collected across all cubes and then removed from every cube
                // that references them.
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
                            logger.warn("[505] Removing the following calculation references from cube '" + cube.getName() + "' because the underlying calculation doesn't exist: " + Tools.printSet(danglingCalcs, ""));
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns a new DataSets without the entry at toRemove and leaves the project's list
     * unchanged. equals compares the Integer values, so an index outside the list removes nothing.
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
        Integer count = 0;
        // Only plain attributes are counted, so the count excludes attribute keys and keyed
        // attributes.
        for (Attribute attr: cube.getAttributes().getAttributesOnly()) {
            count++;
        }
        System.out.println("Cube '" + cube.getName() + "' has " + count + " attributes " + label);
    }

    public String cubeNameToFilter (ConfigProperties appConfig) throws ASValidationException {
        String cubeName;
        // With exactly one cube, its name is returned and the configured model name is ignored.
        if (asProject.getCubes().getCube().size() == 1) {
            cubeName = asProject.getCubes().getCube().get(0).getName();
        } else {
            String inboundModelName = appConfig.getInbound().getModel() == null ? null : appConfig.getInbound().getModel().getModel_name();
            cubeName = inboundModelName;
            // With several cubes and no model name configured, null is returned. Otherwise an
            // exact cube name is kept as is, and a caption is mapped to its cube name. If neither
            // matches, the method throws.
            if (cubeName != null) {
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

    /**
     * Counts fall back to 0 where a collection is absent.
     */
    private static String summarizeProject(Schema asProject) {
        return "Project has "
                + (Tools.hasListValueAny(asProject.getCubes().getCube()) ? asProject.getCubes().getCube().size() : 0) + " cube(s), "
                + measuresCount(asProject) + " measure(s), "
                + (asProject.getCalculatedMembers() != null ? asProject.getCalculatedMembers().getCalculatedMember().size() : 0) + " calculation(s), "
                + (asProject.getDimensions() != null ? asProject.getDimensions().getDimensions().size() : 0) + " dimension(s), "
                + (asProject.getDataSets() != null ? asProject.getDataSets().getDataSet().size() : 0) + " dataset(s) and "
                + (asProject.getPerspectives() != null ? asProject.getPerspectives().getPerspective().size() : 0) + " perspective(s)"
                ;
    }
}
