package com.gallario.convert;
import com.gallario.project_2_0.Attribute;
import com.gallario.project_2_0.CalculatedMember;
import com.gallario.project_2_0.CalculatedMemberUsage;
import com.gallario.project_2_0.Cubes;
import com.gallario.project_2_0.Dimension;
import com.gallario.project_2_0.Hierarchy;
import com.gallario.project_2_0.KeyedAttribute;
import com.gallario.project_2_0.Level;
import com.gallario.project_2_0.MandatoryId;
import com.gallario.project_2_0.Schema;
import com.gallario.utils.ASValidationException;
import com.gallario.utils.Constants;
import com.gallario.utils.Tools;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Checks and cleans up the loaded project before conversion to SML. The methods change asProject
 * in place and throw ASValidationException with a numbered code when a conflict cannot be resolved
 * automatically.
 */
public class ProjectValidation {

    private static final Logger logger = LogManager.getLogger(ProjectValidation.class);

    private Schema asProject;

    /**
     * Returns the message for the first level attribute this degenerate dimension shares with a
     * same-named degenerate dimension in another cube, or null if there is none. Dimension names
     * must match exactly, case included.
     */
    private String checkDuplicateLevelsAcrossDegen(Schema asProject, String cubeName, Dimension dim1) {
        //checks that degenerate dimensions with the same name in other cubes don't reuse any level attributes
        for (Cubes.Cube cube2 : asProject.getCubes().getCube()) {
            // Skips the dimension's own cube so a dimension is never compared with itself.
            if (!cubeName.equals(cube2.getName())) {
                for (Dimension dim2 : cube2.getDimensions().getDegenerateDimensionsOnly()) {
                    if (dim1.getName().equals(dim2.getName())) {
                        for (Hierarchy hierarchy1 : dim1.getHierarchy()) {
                            for (Level level1 : hierarchy1.getLevel()) {
                                for (Hierarchy hierarchy2 : dim2.getHierarchy()) {
                                    for (Level level2 : hierarchy2.getLevel()) {
                                        // Matching is by attribute ID, not by name, so renamed
                                        // copies of one attribute still count.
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

    /**
     * Runs three passes in order: name checks inside degenerate dimensions, merging of same-named
     * leaf attributes in shared dimensions, then name checks in shared dimensions. Merging runs
     * before the last check so merged leaves share one ID and do not raise [830]. Each removed ID
     * is added to idsToRemove with a label saying why it was removed.
     */
    private void duplicateLevelAttributesInDim(Map<String, String> idsToRemove) throws ASValidationException {
        Tools.printHeader("Different attributes with same name found in Acme models, intends to use shared leaf");
        //find and remove duplicate level attributes in shared dims / degen dims
        for (Cubes.Cube cube : asProject.getCubes().getCube()) {
            //checking for SML name restrictions first; we don't auto-resolve these
            if (cube.getDimensions() != null) {
                for (Dimension degen : cube.getDimensions().getDegenerateDimensionsOnly()) {
                    // h2 starts at h1 + 1, so each pair of hierarchies is compared once. Two
                    // levels in the same hierarchy are never compared with each other.
                    for (Integer h1 = 0; h1<degen.getHierarchy().size(); h1++) {
                        Hierarchy hierarchy1 = degen.getHierarchy().get(h1);
                        for (Integer h2 = h1 + 1; h2<degen.getHierarchy().size(); h2++) {
                            Hierarchy hierarchy2 = degen.getHierarchy().get(h2);
                            if (!hierarchy1.getId().equals(hierarchy2.getId())) {
                                if (hierarchy1.getName().equals(hierarchy2.getName())) { //same hierarchy names
                                    throw new ASValidationException("[830] Multiple hierarchies with the same unique name '" + hierarchy1.getName() + "' found in degenerate dimension '" + degen.getName() + "' which is not allowed in SML. Update the names to be unique within the dimension");
                                }
                            }
                            // This runs for every pair, whether or not the hierarchy IDs differ.
                            for (Level level1 : hierarchy1.getLevel()) {
                                KeyedAttribute level1Attr = asProject.getAnyKeyedAttributeFromUUID(level1.getPrimaryAttribute());
                                for (Level level2 : hierarchy2.getLevel()) {
                                    KeyedAttribute level2Attr = asProject.getAnyKeyedAttributeFromUUID(level2.getPrimaryAttribute());
                                    // The same attribute used in two hierarchies is allowed. Only
                                    // different IDs that share a name fail.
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
        if (asProject.getDimensions() != null) {
            for (Dimension dimension : asProject.getDimensions().getDimensions()) {
                //we remove duplicate leaf level attributes from the dimension
                Set<String> namesToRemove = new HashSet<>();
                Set<KeyedAttribute> attributesToRemove = new HashSet<>();
                for (Hierarchy hierarchy1 : dimension.getHierarchy()) {
                    // The last level is the leaf. A hierarchy with no levels makes get(-1) throw
                    // IndexOutOfBoundsException.
                    Level level1 = hierarchy1.getLevel().get(hierarchy1.getLevel().size() - 1);
                    // Unlike the other passes, this loop visits every ordered pair. After (H1, H2)
                    // repoints H2's leaf to H1's attribute, the reverse pair (H2, H1) sees equal
                    // IDs and is skipped. So the attribute from the earliest hierarchy survives.
                    // For example, leaves a, b and c all named "Day": b and c are both repointed
                    // to a.
                    for (Hierarchy hierarchy2 : dimension.getHierarchy()) {
                        Level level2 = hierarchy2.getLevel().get(hierarchy2.getLevel().size() - 1);
                        if (!hierarchy1.getId().equals(hierarchy2.getId())) { //compare leaf levels of different hierarchies
                            if (!level1.getPrimaryAttribute().equals(level2.getPrimaryAttribute())) { //not using shared leaf concept
                                // Leaves are compared by name, so attributes with different IDs
                                // but the same name are merged.
                                if (asProject.getAttributeNameFromUUID(level1.getPrimaryAttribute()).equals(asProject.getAttributeNameFromUUID(level2.getPrimaryAttribute()))) {
                                    //this is going to cover the case of multiple of the same level attribute for the friendly name, where the ID is totally different
                                    idsToRemove.put(level2.getPrimaryAttribute(), asProject.getAttributeNameFromUUID(level2.getPrimaryAttribute()) + " (duplicate level)");
                                    KeyedAttribute ka = asProject.getAnyKeyedAttributeFromUUID(level2.getPrimaryAttribute());
                                    // The key and ordering attribute of the dropped level are
                                    // recorded too, so anything pointing to them is removed along
                                    // with it.
                                    idsToRemove.put(ka.getKeyRef(), asProject.getAttributeNameFromUUID(level2.getPrimaryAttribute()) + " (key for duplicate level)");
                                    String orderingId = ka.getProperties().getPropOrderingID();
                                    if (orderingId != null) {
                                        idsToRemove.put(orderingId, asProject.getAttributeNameFromUUID(level2.getPrimaryAttribute()) + " (ordering key for duplicate level)");
                                    }
                                    attributesToRemove.add(ka);
                                    namesToRemove.add(ka.getName()); //just for logging purposes
                                    // Repointing also stops later pairs in this loop from flagging
                                    // the same duplicate again.
                                    level2.setPrimaryAttribute(level1.getPrimaryAttribute()); //so the level refers to the attribute that is being kept
                                }
                            }
                        }
                    }
                }
                // Both sets are filled together, so they are empty or non-empty at the same time.
                // The Set avoids removing an attribute twice when several pairs point at it.
                if (namesToRemove.size() > 0) {
                    List<KeyedAttribute> tempList = new ArrayList<>();
                    tempList.addAll(attributesToRemove);

                    logger.warn("[506] Removing " + namesToRemove.size() + " duplicate level attribute(s) and keeping shared leaf level(s): " + Tools.printSet(namesToRemove, ""));
                    for (KeyedAttribute ka : attributesToRemove) {
                        // Removal waits until every pair of hierarchies in the dimension has been
                        // compared.
                        asProject.removeLevelAttribute(ka);
                    }
                }
            }
        }

        // Runs after the merge above so leaves that now share an ID are not reported.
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

    /**
     * Shared dimensions are compared by name, ignoring case. If dim1 is unused it is dropped. If
     * dim1 is used and dim2 is not, dim2 is dropped. If both are used, the conversion stops.
     */
    private void duplicateDimensions() throws ASValidationException {
        //compare every dimension to every other and see if there are any with the same name
        //then remove the unused duplicates
        if (asProject.getDimensions() != null) {
            Set<String> dimIdsToRemove = new HashSet<>();
            Set<String> dimNameWithIdsToRemove = new HashSet<>();
            for (Integer i1 = 0; i1 < asProject.getDimensions().getDimensions().size(); i1++) {
                Dimension dim1 = asProject.getDimensions().getDimensions().get(i1);
                for (Integer i2 = i1 + 1; i2 < asProject.getDimensions().getDimensions().size(); i2++) {
                    Dimension dim2 = asProject.getDimensions().getDimensions().get(i2);
                    if (!i1.equals(i2)) {
                        if (dim1.getName().equalsIgnoreCase(dim2.getName())) {
                            // When every copy is unused, only the last one survives. With three
                            // copies, pairs (0,1) and (0,2) drop 0 and pair (1,2) drops 1.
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
            // Dimensions are removed after the scan so the indexes used in the loops stay valid.
            if (dimIdsToRemove.size() > 0) {
                logger.warn("[503] Duplicate dimensions were found with the same unique name. The following " + dimIdsToRemove.size() + " unused duplicate(s) will be removed: " + Tools.printSet(dimNameWithIdsToRemove, ""));
                for (String idToRemove : dimIdsToRemove) {
                    removeDimension(idToRemove);
                }
            }
        }

        //for degenerate dims inside each cube, cube must be invalidated if any duplicates are found
        for (Cubes.Cube cube : asProject.getCubes().getCube()) {
            if (cube.getDimensions() != null) {
                Set<Integer> dimIndexesToRemove = new HashSet<>();
                Set<String> dimNameWithIdsToRemove = new HashSet<>();
                //loop through all combinations to check for duplicates
                for (Integer i1 = 0; i1 < cube.getDimensions().getDegenerateDimensionsOnly().size(); i1++) {
                    Dimension dim1 = cube.getDimensions().getDegenerateDimensionsOnly().get(i1);
                    for (Integer i2 = i1 + 1; i2 < cube.getDimensions().getDegenerateDimensionsOnly().size(); i2++) {
                        Dimension dim2 = cube.getDimensions().getDegenerateDimensionsOnly().get(i2);
                        if (!i1.equals(i2)) {
                            if (dim1.getName().equalsIgnoreCase(dim2.getName())) {
                                // Only the first index of each pair is recorded, so the count is
                                // the number of extra copies. Three same-named dimensions give
                                // indexes 0 and 1, a count of 2.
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

    /**
     * idsToRemove must already hold the IDs of removed measures. Calculations that depend on them,
     * directly or through other calculations, are added to it. References to those calculations
     * are then dropped from every cube.
     */
    private void removeCalcsUsingMissingMeasures(Map<String, String> idsToRemove, Map<String, Set<String>> namesToRemove) {
        //At this point, any calc that references a nonexistent measure will never be valid, so it is removed
        Tools.printHeader("Remove calculations that reference measures that never existed in the cube");
        Boolean removalsExist = false;
        TreeSet<String> removalsForMessages = new TreeSet<>();

        // Every dependent calculation is marked before any list is filtered, so a cube reference
        // to an indirectly broken calculation is removed as well.
        addCalcsToRemove(idsToRemove, removalsForMessages, namesToRemove);

        if (removalsForMessages.size() > 0) {
            logger.warn("[507] Removing " + removalsForMessages.size() + " calculation(s) because they reference measures that don't exist: " + Tools.printFirstElements(removalsForMessages, Constants.numElements));
            for (Cubes.Cube cube : asProject.getCubes().getCube()) {
                if (cube.getCalculatedMembers() != null) {
                    // A new list is built and then copied back with clear and addAll. This avoids
                    // removing from the list while iterating it and keeps the same list object on
                    // the cube.
                    List<CalculatedMemberUsage> newCalcRefs = new ArrayList<>();
                    for (CalculatedMemberUsage usage : cube.getCalculatedMembers().getCalculatedMemberRef()) {
                        if (!idsToRemove.containsKey(usage.getId())) {
                            newCalcRefs.add(usage);
                        }
                    }
                    cube.getCalculatedMembers().getCalculatedMemberRef().clear();
                    cube.getCalculatedMembers().getCalculatedMemberRef().addAll(newCalcRefs);
                }
            }
            if (removalsExist) {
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
    }

    private void addCalcsToRemove(Map<String, String> idsToRemove, TreeSet<String> removalsForMessages, Map<String, Set<String>> namesToRemove) {
        if (asProject.getCalculatedMembers() == null) {
            return;
        }
        // Repeats until a full pass marks nothing new. If C2 uses C1 and C1 uses a missing
        // measure, one pass may mark only C1; the next pass marks C2, and a third pass ends the
        // loop. It always ends because calculations are only ever added to idsToRemove.
        boolean changed;
        do {
            changed = false;
            for (CalculatedMember calc : asProject.getCalculatedMembers().getCalculatedMember()) {
                // Skips expressions no longer than the 12-character prefix, since they cannot hold
                // a complete reference.
                if (calc.getExpression().length() > "[Measures].[".length()) { //measure name must be at least 1 character
                    Set<String> usedMeasures = new HashSet<>();
                    listMeasuresInExpression(calc.getExpression(), calc.getName(), usedMeasures);
                    for (String usedMeas : usedMeasures) {
                        // The measure name is looked up within the cube that owns the calculation.
                        if (idsToRemove.containsKey(asProject.getMeasureOrCalcUUIDFromName(usedMeas, asProject.cubeNameFromCalcUUID(calc.getId())))) {
                            // changed is set only for newly marked calculations. Marking one again
                            // does not trigger another pass.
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
     * Each call takes the first reference, adds its name and recurses on the remaining text. For
     * "[Measures].[Sales]*2": start becomes 12, end is 5, "Sales" is added, and the recursion
     * continues on "*2".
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
            // end is counted from the start of the name, not from the start of the expression.
            end = expression.substring(start).indexOf("]");
            // An empty name "[]" gives end 0 and, like a missing "]", is logged as malformed.
            // Scanning stops there.
            if (end > 0) {
                newExpression = expression.substring(0, prevStart) + expression.substring(start + end + 1);
                usedMeasures.add(expression.substring(start, start+end));
                listMeasuresInExpression(newExpression, calcName, usedMeasures);
            }
            else {
                logger.warn("calculated metric '" + calcName + "' is malformed (brackets don't match up): " + expression);
            }
        }
    }

    /**
     * Within each cube, measures are grouped by exact name. A duplicate is dropped only if no
     * dataset references it and its key is not used.
     */
    private void deduplicateMeasures(Map<String, String> idsToRemove, Map<String, Set<String>> namesToRemove) throws ASValidationException {
        Tools.printHeader("In cases where multiple measures use the same name, removes ones not referenced");

        for (Cubes.Cube cube : asProject.getCubes().getCube()) {

            Set<Integer> measIndexesToRemove = new HashSet<>();
            Set<String> measNameWithIdsToRemove = new HashSet<>();
            Map<String, Set<Integer>> countMeas = new HashMap<>();
            // A cube with no measures only gets a warning here. Its attributes are still sorted
            // below.
            if (cube.getAttributes() == null || !Tools.hasListValueAny(cube.getAttributes().getAttributesOnly())) {
                logger.warn("[505] No measures found in cube '" + cube.getName() + "'. At least 1 measure is required for conversion to SML");
            }
            else {
                for (Integer i1 = 0; i1 < cube.getAttributes().getAttributesOnly().size(); i1++) {
                    // Maps each name to its positions in getAttributesOnly(). The later rebuild
                    // relies on those positions, so that list must not change in between.
                    Tools.addToMapWithIntSet(countMeas, cube.getAttributes().getAttributesOnly().get(i1).getName(), i1);
                }
                for (Map.Entry<String, Set<Integer>> pair : countMeas.entrySet()) {
                    if (pair.getValue().size() > 1) {
                        Integer numRemoved = 0;
                        List<Integer> indexList = new ArrayList<>();
                        indexList.addAll(pair.getValue());
                        Integer i1 = indexList.get(0);
                        Attribute i1Attr = cube.getAttributes().getAttributesOnly().get(i1);
                        Integer i2 = indexList.get(1);
                        Attribute i2Attr = cube.getAttributes().getAttributesOnly().get(i2);
                        //remove measures not being used
                        if (!cube.measureReferencedInDatasets(i1Attr.getId()) && !i1Attr.hasUsedKeyRef(cube)) { //only remove if not used as a key
                            measIndexesToRemove.add(i1);
                            measNameWithIdsToRemove.add(i1Attr.getName() + " (" + i1Attr.getId() + ")");
                            idsToRemove.put(i1Attr.getId(), i1Attr.getName() + " (duplicate measure)");
                            idsToRemove.put(i1Attr.getId(),"");
                            numRemoved++;
                        }
                        if (!cube.measureReferencedInDatasets(i2Attr.getId()) && !i2Attr.hasUsedKeyRef(cube)) {
                            measIndexesToRemove.add(i2);
                            measNameWithIdsToRemove.add(i2Attr.getName() + " (" + i2Attr.getId() + ")");
                            idsToRemove.put(i2Attr.getId(), i1Attr.getName() + " (duplicate measure)");
                            numRemoved++;
                        }
                        // The name is recorded only when both copies were dropped, that is, when
                        // the name no longer exists in the cube.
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
                // Keys and keyed attributes are kept first, followed by the measures that were not
                // dropped, in their original order.
                List<MandatoryId> newAttributes = new ArrayList<>();
                newAttributes.addAll(cube.getAttributes().getAttributeKeysOnly());
                newAttributes.addAll(cube.getAttributes().getKeyedAttributesOnly());
                for (Integer i1 = 0; i1 < cube.getAttributes().getAttributesOnly().size(); i1++) {
                    if (!measIndexesToRemove.contains(i1)) {
                        newAttributes.add(cube.getAttributes().getAttributesOnly().get(i1));
                    }
                }
                // clear and addAll keep the list object the cube already holds.
                cube.getAttributes().getAttributeKeyOrKeyedAttributeOrAttribute().clear();
                cube.getAttributes().getAttributeKeyOrKeyedAttributeOrAttribute().addAll(newAttributes);
            }

            if (cube.getAttributes() != null) {
                cube.getAttributes().sortAttributes();
            }
        }
    }
}
