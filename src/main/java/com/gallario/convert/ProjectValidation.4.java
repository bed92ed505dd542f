package com.gallario.convert;
import com.gallario.configuration.ConfigProperties;
import com.gallario.project_2_0.Attribute;
import com.gallario.project_2_0.CalculatedMember;
import com.gallario.project_2_0.CalculatedMemberUsage;
import com.gallario.project_2_0.CubeAggregate;
import com.gallario.project_2_0.Cubes;
import com.gallario.project_2_0.Dimension;
import com.gallario.project_2_0.DrillThrough;
import com.gallario.project_2_0.FlatProtoAttributeRef;
import com.gallario.project_2_0.Hierarchy;
import com.gallario.project_2_0.Level;
import com.gallario.project_2_0.Schema;
import com.gallario.utils.ASValidationException;
import com.gallario.utils.Constants;
import com.gallario.utils.Tools;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.bind.JAXBElement;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.glassfish.pfl.basic.contain.Pair;

public class ProjectValidation {
    private final static Logger logger = LogManager.getLogger(ProjectValidation.class);

    /**
     * Every method reads and edits this project in place; it and its cube list must be set before
     * any of them runs.
     */
    private Schema asProject;

    /**
     * For calcs outside calculation groups that share a name, drops the unreferenced ones and
     * throws when both of a pair are referenced. Each dropped calc ID goes into idsToRemove with a
     * "(duplicate calc)" label used by later log messages.
     */
    private void deduplicateCalculations(Map<String, String> idsToRemove,
                                         Map<String, Set<String>> namesToRemove) throws ASValidationException {
        Tools.printHeader("In cases where multiple calculations use the same name (and they're not in calculation " +
          "groups), removes ones not referenced. If multiple are referenced by the same cube, errors out");

        // Loop through to remove any duplicate calcs that aren't referenced
        if (asProject.getCalculatedMembers() != null
                && Tools.hasListValueAny(asProject.getCalculatedMembers().getCalculatedMember())) {

            // Trim all calcs
            for (CalculatedMember calc : asProject.getCalculatedMembers().getCalculatedMember()) {
                // Expressions of every calc are trimmed, including those in calculation groups,
                // before any comparison.
                calc.setExpression(calc.getExpression().trim());
            }

            // Get list of indices to remove from calcs
            Set<Integer> calcIndexesToRemove = new HashSet<>();
            Set<String> calcNamesToRemove = new HashSet<>();
            // Every pair is compared once, since the second index always starts after the first:
            // 10 calcs give 45 comparisons. A calc marked by several pairs is removed once because
            // indexes go into a set. Calcs used in a calculation group are never compared or
            // removed.
            for (Integer firstIndex = 0; firstIndex < asProject.getCalculatedMembers().getCalculatedMember()
                    .size(); firstIndex++) {
                CalculatedMember firstCalc = asProject.getCalculatedMembers().getCalculatedMember().get(firstIndex);
                if (!firstCalc.usedInCalcGroup(asProject)) { // If calc is used in calc group, we don't make any changes
                    for (Integer secondIndex = firstIndex + 1; secondIndex < asProject.getCalculatedMembers()
                            .getCalculatedMember().size(); secondIndex++) {
                        CalculatedMember secondCalc = asProject.getCalculatedMembers().getCalculatedMember()
                                .get(secondIndex);
                        if (!secondCalc.usedInCalcGroup(asProject)) { // If calc is used in calc group, we don't make any changes
                            if (firstCalc.getName().equals(secondCalc.getName())) {
                                // Counts how many of the pair are unreferenced: 0 raises the error
                                // below, 1 or 2 marks those for removal. With three calcs of one
                                // name where only one is referenced, the other two are both marked
                                // across their pairs.
                                Integer numRemoved = 0;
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

                                // Both calcs of a same-named pair are referenced, so neither can
                                // be dropped and the clash cannot be resolved automatically.
                                if (numRemoved == 0) {
                                    throw new ASValidationException(
                                            "[804] Duplicate calculations named '" + firstCalc.getName()
                                                    + "' found which are referenced. Query names must be unique across a project. " +
                                                    "Remove duplicates or rename query name in Design Center. IDs: " +
                                                    firstCalc.getId() + ", " + secondCalc.getId());
                                }

                                if (numRemoved == 2) {
                                    Tools.addToMapWithSet(namesToRemove,
                                            asProject.cubeNameFromCalcUUID(firstCalc.getId()),
                                            firstCalc.getName());
                                }
                                // namesToRemove maps the cube name returned for a calc's UUID to
                                // the calc name. The second calc's entry is added whenever a pair
                                // is resolved, the first's only when both are unreferenced.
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

            // Removal waits until the pairwise scan is done, so the collected indexes stay valid
            // while scanning. The list keeps its original order and is refilled through clear and
            // addAll, so the project keeps the same list instance.
            if (calcIndexesToRemove.size() > 0) {
                logger.warn("[505] Removing " + calcNamesToRemove.size() + " calculation(s) because they are " +
                        "duplicates and unused: " + Tools.printFirstElements(calcNamesToRemove,
                        Constants.numElements));
                List<CalculatedMember> newCalcs = new ArrayList<>();
                for (Integer firstIndex = 0; firstIndex < asProject.getCalculatedMembers().getCalculatedMember()
                        .size(); firstIndex++) {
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

            // Second pass over the pruned list: any two calcs outside calculation groups that
            // still share a name stop the conversion.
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

    /**
     * Throws on name clashes between measures and calculations inside one cube; changes nothing.
     */
    private void checkForMetricsAndCalcsSameName() throws ASValidationException {
        Tools.printHeader("If multiple measures or calculations exist with the same unique name in the same " +
          "cube, or multiple cubes reference the same calculation it errors out. Design Center doesn't allow " +
          "these scenarios");

        Map<String, Set<String>> dupCalcsMap = new HashMap<>();
        for (Cubes.Cube cube : asProject.getCubes().getCube()) {
            // Per-cube counts by name: calcs are counted in the "first" slot and measures in the
            // "second".
            Map<String, Pair<Integer, Integer>> dupsMapCube = new HashMap<>();
            // Add calcs
            if (cube.getCalculatedMembers() != null
                    && Tools.hasListValueAny(cube.getCalculatedMembers().getCalculatedMemberRef())) {
                for (CalculatedMemberUsage usage : cube.getCalculatedMembers().getCalculatedMemberRef()) {
                    CalculatedMember calc = asProject.getCalculatedMemberFromUUID(usage.getId());
                    // Dimension-member calcs are not counted, so they may share a name with a
                    // measure or another calc.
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
                // A name used by both a calc and a measure in the same cube is always an error,
                // even with one of each; otherwise more than one of a single kind is an error.
                // Counts are kept per cube, so the same name in different cubes passes.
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
                    // dimension-type is matched ignoring case, so "Time" and "TIME" both count.
                    if (dimType != null && dimType.toLowerCase().equals("time")) {
                        for (Hierarchy hierarchy : dimension.getHierarchy()) {
                            for (Level level : hierarchy.getLevel()) {
                                // Warns when the level has no properties, no level type, an empty
                                // level type value, or "time_undefined" in any case. Only logs;
                                // the project is not changed.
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

    /**
     * Does nothing when no cube filter is configured.
     */
    private void validateCubeFilter(ConfigProperties appConfig) throws ASValidationException {
        Tools.printHeader("Ensures cube defined by filter exists in project");
        String cubeName = cubeNameToFilter(appConfig);
        if (Tools.hasStringValue(cubeName)) {
            // The filter is set on the project before the cube is confirmed to exist; a miss
            // throws below. Matching ignores case. A null or empty name sets no filter and raises
            // no error.
            asProject.setCubeFilter(cubeName);
            for (Cubes.Cube cube : asProject.getCubes().getCube()) {
                if (cube.getName().compareToIgnoreCase(cubeName) == 0) {
                    return; // We're good
                }
            }
        }

        if (Tools.hasStringValue(cubeName)) {
            throw new ASValidationException("Cube with name '" + cubeName + "' required by filter not found in project");
        }
    }

    /**
     * Prunes drill-through participants whose IDs are in idsToRemove or used nowhere in the
     * project, drops security participants, removes drill-throughs left empty, then checks
     * relationship paths of what remains. idsToRemove may grow here.
     */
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
                            if (!asProject.attrRefUsed(attrID)) {
                                idsToRemove.put(attrID, attrID + " (dangling attribute ref)");
                            }

                            // The dangling-ref entry put just above is seen by this check, so an
                            // attribute ref used nowhere else in the project is dropped from the
                            // participants in the same pass. idsToRemove belongs to the caller, so
                            // any step that reads it afterwards also treats these IDs as removed.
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
                                eltsToRemove.add(idsToRemove.get(((FlatProtoAttributeRef) elt.getValue()).getId()));
                            }
                        }
                        if (newAttributes.size() > 0) {
                            create = true;
                            drill.getParticipants().getFlatProtoAttribute().clear();
                            drill.getParticipants().getFlatProtoAttribute().addAll(newAttributes);
                        }
                    }

                    // A drill-through survives only if at least one participant remains; one with
                    // no participants at all is dropped too. Security participants get their own
                    // log line and are not counted in eltsToRemove.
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
                // The drill list is replaced only when some drill was dropped; otherwise the
                // drills, already pruned in place, stay in the original list.
                if (removeDrillSet.size() > 0) {
                    logger.warn("[509] Removing " + removeDrillSet.size() + " drill-through(s) from model '" +
                            cube.getName() + "' because they not longer contain elements that are used: "
                            + Tools.printSetSorted(removeDrillSet, ""));
                    cube.getActions().getDrillThrough().clear();
                    cube.getActions().getDrillThrough().addAll(newDrills);
                }
                // Runs after pruning, so only kept participants must have a resolvable
                // relationship path; one that does not stops the conversion.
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


    /**
     * Same pruning for user-defined aggregates across attributes, partitions and distribution
     * keys; an aggregate survives if any of the three keeps an element.
     */
    private void removeFromAggs(Map<String, String> idsToRemove) throws ASValidationException {
        Tools.printHeader("Removes elements from aggregates that have been removed from project");

        for (Cubes.Cube cube : asProject.getCubes().getCube()) {
            if (cube.getAggregates() != null) {
                Cubes.Cube.Aggregates newAggs = new Cubes.Cube.Aggregates();
                Set<String> removeAggSet = new HashSet<>();
                TreeSet<String> cubeEltsToRemove = new TreeSet<>();
                for (CubeAggregate agg : cube.getAggregates().getAggregate()) {
                    // Per-aggregate state: eltsToRemove collects sorted, de-duplicated labels for
                    // the cube's log, idsToRemoveForAgg collects IDs added by elementIsUsed so
                    // partitions and keys skip them, and create records whether anything survives.
                    TreeSet<String> eltsToRemove = new TreeSet<>();
                    Set<String> idsToRemoveForAgg = new HashSet<>();
                    Boolean create = false;

                    // Update attributes
                    if (agg.getAttributes() != null) {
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
                                        // elementIsUsed writes the attribute's name and type into
                                        // these builders; a type without "path" is logged with a
                                        // prefix marking the missing path.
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
                        // The attribute list is always cleared and refilled with survivors, so an
                        // aggregate whose attributes all go keeps an empty list and still survives
                        // if a partition or distribution key remains.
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
                            // idsToRemoveForAgg is filled by elementIsUsed while attributes are
                            // processed, so the attribute block must run before the partition and
                            // distribution-key blocks for those IDs to be skipped here. IDs in
                            // either set are dropped silently, without an entry in the removal
                            // log, unlike attributes.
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

                    if (create) {
                        newAggs.getAggregate().add(agg);
                    } else {
                        removeAggSet.add(agg.getName());
                    }
                    cubeEltsToRemove.addAll(eltsToRemove);
                }
                // newAggs holds only the surviving aggregates. It replaces the cube's aggregates
                // when any element or aggregate was removed; otherwise the original object,
                // already pruned in place, is kept. Both checks may assign the same object.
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

}
