/*
 * Checks a parsed SML project held in an MLProject and stops at the first hard error by throwing
 * MLValidationException, while softer problems are only logged as warnings or info. validateML
 * runs a fixed sequence: project and model names, cross-references, connections, metrics,
 * dimensions, relationships, datasets and model-level name clashes; then it assigns unique_id
 * values, looks for project-level name clashes, checks perspectives, aggregates, partitions and
 * drill-throughs, and logs a count summary. Several steps also change the project in place: they
 * fill connection names and object types, role-play placeholders, inherited metric datasets, time
 * units, security fields and alternate dataset types, and they prune degenerate column lists. Name
 * lookups compare case-insensitively.
 */
package com.gallario.convert;

import com.gallario.configuration.ConfigProperties;
import com.gallario.dbt_model.DbtProjectAll;
import com.gallario.ml_model.MLAggregate;
import com.gallario.ml_model.MLAttrRef;
import com.gallario.ml_model.MLAttribute;
import com.gallario.ml_model.MLCalculatedMember;
import com.gallario.ml_model.MLCalculationGroup;
import com.gallario.ml_model.MLColumn;
import com.gallario.ml_model.MLConnection;
import com.gallario.ml_model.MLDataset;
import com.gallario.ml_model.MLDialect;
import com.gallario.ml_model.MLDimension;
import com.gallario.ml_model.MLDrillThrough;
import com.gallario.ml_model.MLHierarchy;
import com.gallario.ml_model.MLLevel;
import com.gallario.ml_model.MLMetric;
import com.gallario.ml_model.MLModel;
import com.gallario.ml_model.MLPartition;
import com.gallario.ml_model.MLPerspective;
import com.gallario.ml_model.MLPhysical;
import com.gallario.ml_model.MLProject;
import com.gallario.ml_model.MLRelationship;
import com.gallario.ml_model.MLSecurity;
import com.gallario.utils.MLValidationException;
import com.gallario.utils.Tools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Holds only static methods, and the logger is its single field, so calls keep no state between
 * projects and every result lives in the MLProject passed in.
 */
public class Validation {

    private static final Logger logger = LogManager.getLogger(Validation.class);

    public static void validateDbt(DbtProjectAll dbtProjectAll) throws MLValidationException {
        Tools.printHeader("");
        logger.info("Validating incoming project from DBT");
    }

    /**
     * Entry point, and step order matters. Connection names are filled before validateDatasets
     * matches each dataset's connection_id against them and before validateUniqueNames reads them.
     * validateReferences confirms that base metrics exist before validateMetrics looks them up to
     * copy a dataset. validateDimensions guarantees that each dimension has hierarchies with
     * levels before generateUniqueObjectNames walks them without null checks. The first failing
     * step's exception reaches the caller, and the steps after it do not run.
     */
    public static void validateML(MLProject mlProject, String ymlType, ConfigProperties appConfig) throws Exception {
        Tools.printHeader("");
        try {
            // The debug copy is written before populateMetricModels and the other in-place edits,
            // so ml_debug.yml in the outbound location shows the project as it arrived.
            if (appConfig.hasAction("debug")) {
                ToML.saveToFile(mlProject, "sml", Tools.pathFromDir(appConfig.getOutbound().getLocation()) + "ml_debug.yml", "yaml");
            }
            //First, populate metric models if missing
            mlProject.populateMetricModels();
            //Only show the SML validation message when the input is not DBT yaml
            if (!ymlType.equals("dbt")) {
                // ymlType must be non-null because equals is called on it. Only the exact value
                // "dbt" suppresses this banner; any other value logs it.
                logger.info("Validating incoming SML project");
            }
            //Standard checks
            validateProjectAndModels(mlProject);
            // Reference checks compare names only. Optional fields left empty are skipped there,
            // and required fields are checked by the per-object steps that follow.
            validateReferences(mlProject);
            validateConnections(mlProject, ymlType);
            validateMetrics(mlProject);
            validateDimensions(mlProject);
            validateRelationships(mlProject, appConfig);
            validateDatasets(mlProject);
            validateModelQueryNames(mlProject);
            //Set the unique_ids of all objects
            generateUniqueObjectNames(mlProject);
            // Clashes among models, connections, dimensions, metrics and datasets only produce
            // warnings, so this step does not stop the run.
            validateUniqueNames(mlProject, true);
            validatePerspectives(mlProject);
            validateAggregates(mlProject);
            validatePartitions(mlProject);
            validateDrillThroughs(mlProject);
            // The summary is logged only after every check above has passed.
            logger.info(summarizeSML(mlProject));
        } catch (MLValidationException ex) {
            throw ex;
        } catch (IOException ex) {
            throw ex;
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Builds the one-line count summary. A null or empty top-level list counts as 0 rather than
     * failing; for example, 2 models, 5 metrics and no connections list give "SML has 2 model(s),
     * 5 metric(s), ... 0 connection(s), ...". Nested counts come from the helpers below, which sum
     * over models or dimensions.
     */
    private static String summarizeSML(MLProject mlProject) {
        return "SML has " + (Tools.hasListValueAny(mlProject.getModels()) ? mlProject.getModels().size() : 0) + " model(s), " +
            (Tools.hasListValueAny(mlProject.getMetrics()) ? mlProject.getMetrics().size() : 0) + " metric(s), " +
            (Tools.hasListValueAny(mlProject.getDimensions()) ? mlProject.getDimensions().size() : 0) + " dimension(s), " + attributesCount(mlProject) + " attributes, " +
            (Tools.hasListValueAny(mlProject.getDatasets()) ? mlProject.getDatasets().size() : 0) + " dataset(s), " +
            (Tools.hasListValueAny(mlProject.getConnections()) ? mlProject.getConnections().size() : 0) + " connection(s), " + perspectivesCount(mlProject) + " perspective(s), " +
            partitionsCount(mlProject) + " partition(s), " + drillThroughsCount(mlProject) + " drill through(s), " + aggregatesCount(mlProject) + " aggregate(s) and " +
            overridesCount(mlProject) + " override(s)";
    }

    /**
     * Sums the drill-through lists over all models. Models whose list is null or empty add
     * nothing, and a null models list yields 0.
     */
    private static Integer drillThroughsCount(MLProject mlProject) {
        Integer count = 0;
        if (Tools.hasListValueAny(mlProject.getModels())) {
            for (MLModel mlModel : mlProject.getModels()) {
                if (Tools.hasListValueAny(mlModel.getDrillthroughs())) {
                    count += mlModel.getDrillthroughs().size();
                }
            }
        }
        return count;
    }

    /**
     * Uses the same summing pattern for partitions; for example, models with 2, none and 3
     * partitions give 5.
     */
    private static Integer partitionsCount(MLProject mlProject) {
        Integer count = 0;
        if (Tools.hasListValueAny(mlProject.getModels())) {
            for (MLModel mlModel : mlProject.getModels()) {
                if (Tools.hasListValueAny(mlModel.getPartitions())) {
                    count += mlModel.getPartitions().size();
                }
            }
        }
        return count;
    }

    /**
     * Uses the same summing pattern for user-defined aggregates, skipping models with a null or
     * empty list.
     */
    private static Integer aggregatesCount(MLProject mlProject) {
        Integer count = 0;
        if (Tools.hasListValueAny(mlProject.getModels())) {
            for (MLModel mlModel : mlProject.getModels()) {
                if (Tools.hasListValueAny(mlModel.getAggregates())) {
                    count += mlModel.getAggregates().size();
                }
            }
        }
        return count;
    }

    /**
     * Overrides are tested only for null, so an empty collection still passes the test and adds
     * its size of 0.
     */
    private static Integer overridesCount(MLProject mlProject) {
        Integer count = 0;
        if (Tools.hasListValueAny(mlProject.getModels())) {
            for (MLModel mlModel : mlProject.getModels()) {
                if (mlModel.getOverrides() != null) {
                    count += mlModel.getOverrides().size();
                }
            }
        }
        return count;
    }

    /**
     * Counts each dimension's getAttributes list, not the wider listAnyAttributes used by the
     * validation steps, so the summary reflects only that list.
     */
    private static Integer attributesCount(MLProject mlProject) {
        Integer count = 0;
        if (Tools.hasListValueAny(mlProject.getDimensions())) {
            for (MLDimension mlDimension : mlProject.getDimensions()) {
                if (Tools.hasListValueAny(mlDimension.getAttributes())) {
                    count += mlDimension.getAttributes().size();
                }
            }
        }
        return count;
    }

    /**
     * Sums perspectives across models with the same null-and-empty skipping.
     */
    private static Integer perspectivesCount(MLProject mlProject) {
        Integer count = 0;
        if (Tools.hasListValueAny(mlProject.getModels())) {
            for (MLModel mlModel : mlProject.getModels()) {
                if (Tools.hasListValueAny(mlModel.getPerspectives())) {
                    count += mlModel.getPerspectives().size();
                }
            }
        }
        return count;
    }

    /**
     * Looks for names shared by different objects within a single model. For each model, a fresh
     * map records the first type seen for each name. Metrics assigned to the model are registered
     * first; then, for each dimension the model uses, its attributes and, level by level, its
     * secondary attributes, metrical attributes and aliases. checkModelQueryName logs same-type
     * repeats at once, while cross-type clashes are gathered in messages across all models and
     * logged once per type pair at the end. Nothing here throws MLValidationException.
     */
    private static void validateModelQueryNames(MLProject mlProject) throws MLValidationException {
        Tools.printHeader("");
        Map<String, Set<String>> messages = new HashMap<>();
        for (MLModel model : mlProject.getModels()) {
            // CASE_INSENSITIVE_ORDER makes "Revenue" and "revenue" the same key, so names that
            // differ only in case count as clashes.
            TreeMap<String, String> modelQNMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            //First get all the dimensions used by this model
            Set<String> usedDimensions = mlProject.listUsedDimensions(model, null);
            //First metrics
            if (mlProject.getMetrics() != null) {
                for (MLMetric mlMetric : mlProject.getMetrics()) {
                    // Relies on populateMetricModels having run in validateML. A metric whose
                    // models set is empty is not registered for any model.
                    if (Tools.hasSetValue(mlMetric.getModels()) && mlMetric.getModels().contains(model.getUnique_name())) {
                        checkModelQueryName(modelQNMap, mlMetric.getUnique_name(), "metric", messages);
                    }
                }
            }
            if (mlProject.getDimensions() != null) {
                for (MLDimension mlDimension : mlProject.getDimensions()) {
                    // Only dimensions that listUsedDimensions returns for this model are checked,
                    // so dimensions the model does not use cannot raise warnings for it.
                    if (usedDimensions.contains(mlDimension.getUnique_name())) {
                        //Put all attributes in map
                        for (MLAttribute mlAttribute : mlDimension.getAttributes()) {
                            // Attributes are registered before hierarchy members. A secondary
                            // attribute that repeats an attribute's name is therefore reported as
                            // a same-type attribute duplicate, not as a cross-type clash.
                            checkModelQueryName(modelQNMap, mlAttribute.getUnique_name(), "attribute", messages);
                        }
                        // Hierarchies and levels are iterated without null checks, relying on
                        // validateDimensions having already thrown for a dimension with no
                        // hierarchy or a hierarchy with no level.
                        for (MLHierarchy mlHierarchy : mlDimension.getHierarchies()) {
                            for (MLLevel mlLevel : mlHierarchy.getLevels()) {
                                //Record secondary attributes, metrical attributes and aliases for a level
                                if (mlLevel.getSecondary_attributes() != null) {
                                    for (MLAttribute mlSecondary : mlLevel.getSecondary_attributes()) {
                                        checkModelQueryName(modelQNMap, mlSecondary.getUnique_name(), "attribute", messages);
                                    }
                                }
                                if (mlLevel.getMetrics() != null) {
                                    for (MLMetric metrical : mlLevel.getMetrics()) {
                                        // Metrical attributes carry their own type label, so one
                                        // that shares a name with a model metric is filed in
                                        // messages under "metrical attribute!metric".
                                        checkModelQueryName(modelQNMap, metrical.getUnique_name(), "metrical attribute", messages);
                                    }
                                }
                                if (mlLevel.getAliases() != null) {
                                    for (MLAttribute alias : mlLevel.getAliases()) {
                                        checkModelQueryName(modelQNMap, alias.getUnique_name(), "level alias", messages);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        if (messages.size() > 0) {
            for (Map.Entry<String, Set<String>> pair : messages.entrySet()) {
                // Keys have the form "newType!firstType", and splitting at the first "!" recovers
                // both labels. For example, "level alias!attribute" logs types 'level alias' and
                // 'attribute', with the clashing names from all models in one set.
                logger.warn("[503] Objects of types '" + pair.getKey().substring(0, pair.getKey().indexOf("!")) + "' and '" + pair.getKey().substring(pair.getKey().indexOf("!") + 1) + "' found in model with same unique name. This could be a problem for some BI tools that deduplicate by query name: " + Tools.printSet(pair.getValue(), ""));
            }
        }
    }

    /**
     * Each partition must point at an existing attribute of its dimension and carry a type of key
     * or name, in any case. The existence check runs first, so a partition with both a bad
     * attribute and no type reports the attribute.
     */
    private static void validatePartitions(MLProject mlProject) throws MLValidationException {
        Tools.printHeader("");
        for (MLModel model : mlProject.getModels()) {
            if (model.getPartitions() != null) {
                for (MLPartition mlPartition : model.getPartitions()) {
                    if (!mlProject.attributeExists(mlPartition.getDimension(), mlPartition.getAttribute())) {
                        throw new MLValidationException("[811] Attribute '" + mlPartition.getAttribute() + "' in dimension '" + mlPartition.getDimension() + "' referenced by partitions could't be found in SML");
                    }
                    if (!Tools.hasStringValue(mlPartition.getType())) {
                        throw new MLValidationException("[811] Cube partition on attribute '" + mlPartition.getAttribute() + "' is missing required field: type");
                    }
                    // Locale.ROOT keeps lowercasing independent of the default locale, so "KEY"
                    // becomes "key" even under locales with special casing rules.
                    if (!Tools.inList(mlPartition.getType().toLowerCase(Locale.ROOT), Arrays.asList("key", "name"))) {
                        throw new MLValidationException("[811] Cube partition on attribute '" + mlPartition.getAttribute() + "' has type '" + mlPartition.getType() + "' which is not recognized. Valid types: key, name");
                    }
                }
            }
        }
    }

    /**
     * Runs first so that later steps can build ids and messages from non-empty names. getModels()
     * is iterated without a null check here and in most later steps, so a project must carry a
     * models list, even an empty one.
     */
    private static void validateProjectAndModels(MLProject mlProject) throws MLValidationException {
        if (!Tools.hasStringValue(mlProject.getUnique_name())) {
            throw new MLValidationException("[812] Project is missing mandatory field: unique_name");
        }
        for (MLModel model : mlProject.getModels()) {
            if (!Tools.hasStringValue(model.getUnique_name())) {
                throw new MLValidationException("[812] Model is missing mandatory field: unique_name");
            }
        }
    }

    /**
     * For each model, every perspective needs a name and at least one metric or dimension. Listed
     * metrics must exist in the project. Dimensions must exist under their own name or under the
     * name originalQN gives for the model. Listed hierarchies, level attributes and secondary
     * attributes must exist in that dimension. The first missing item throws [813].
     */
    private static void validatePerspectives(MLProject mlProject) throws MLValidationException {
        Tools.printHeader("");
        for (MLModel model : mlProject.getModels()) {
            if (model.getPerspectives() != null) {
                for (MLPerspective mlPerspective : model.getPerspectives()) {
                    if (!Tools.hasStringValue(mlPerspective.getUnique_name())) {
                        throw new MLValidationException("[813] There is a perspective missing a name");
                    }
                    // A perspective with no metrics and a null or empty dimension list is
                    // rejected; a single metric alone, or a single dimension alone, is enough.
                    if (!Tools.hasListValue(mlPerspective.getMetrics()) && (mlPerspective.getDimensions() == null || mlPerspective.getDimensions().size() < 1)) {
                        throw new MLValidationException("[813] Perspective '" + mlPerspective.getUnique_name() + "' must have at least 1 metric or dimension");
                    }
                    if (Tools.hasListValue(mlPerspective.getMetrics())) {
                        for (String referencedMetric : mlPerspective.getMetrics()) {
                            if (!mlProject.metricExists(referencedMetric)) {
                                throw new MLValidationException("[813] Metric '" + referencedMetric + "' referenced by perspective '" + mlPerspective.getUnique_name() + "' can't be found in SML");
                            }
                        }
                    }
                    if (mlPerspective.getDimensions() != null) {
                        for (MLPerspective.MLPerspectiveDim mlPerspectiveDim : mlPerspective.getDimensions()) {
                            if (!mlProject.dimensionExists(mlPerspectiveDim.getName())) {
                                // The second lookup tries the name originalQN returns for this
                                // model before failing, so a perspective can name a dimension in
                                // either form.
                                if (!mlProject.dimensionExists(MLToAtScale.originalQN(model, mlPerspectiveDim.getName()))) {
                                    throw new MLValidationException("[813] Dimension '" + mlPerspectiveDim.getName() + "' referenced by perspective '" + mlPerspective.getUnique_name() + "' can't be found in SML");
                                }
                            }
                            if (mlPerspectiveDim.getHierarchies() != null) {
                                for (MLPerspective.MLPerspectiveHier mlPerspectiveHier : mlPerspectiveDim.getHierarchies()) {
                                    if (!mlProject.hierarchyExists(mlPerspectiveDim.getName(), mlPerspectiveHier.getName())) {
                                        throw new MLValidationException("[813] Hierarchy '" + mlPerspectiveHier.getName() + "' in dimension '" + mlPerspectiveDim.getName() + "' referenced by perspective '" + mlPerspective.getUnique_name() + "' can't be found in SML");
                                    }
                                    // The level is optional; when it is given, it must be an
                                    // attribute of the dimension under the name as written.
                                    if (Tools.hasStringValue(mlPerspectiveHier.getLevel())) {
                                        if (!mlProject.attributeExists(mlPerspectiveDim.getName(), mlPerspectiveHier.getLevel())) {
                                            throw new MLValidationException("[813] Level attribute '" + mlPerspectiveHier.getLevel() + "' in dimension '" + mlPerspectiveDim.getName() + "' referenced by perspective '" + mlPerspective.getUnique_name() + "' can't be found in SML");
                                        }
                                    }
                                }
                            }
                            if (mlPerspectiveDim.getSecondary_attributes() != null) {
                                for (String perspectiveSecondary : mlPerspectiveDim.getSecondary_attributes()) {
                                    if (!mlProject.attributeExists(mlPerspectiveDim.getName(), perspectiveSecondary)) {
                                        // Secondary attributes get the same two-step lookup as
                                        // dimensions: first the dimension name as written, then
                                        // the originalQN form.
                                        if (!mlProject.attributeExists(MLToAtScale.originalQN(model, mlPerspectiveDim.getName()), perspectiveSecondary)) {
                                            throw new MLValidationException("[813] Secondary attribute '" + perspectiveSecondary + "' in dimension '" + mlPerspectiveDim.getName() + "' referenced by perspective '" + mlPerspective.getUnique_name() + "' can't be found in SML");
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

    /**
     * Each user-defined aggregate in each model needs a name and at least one metric or attribute
     * reference. Metrics must exist, and attribute references must be found in their dimension
     * unless the name is a metrical attribute. Failures throw [814].
     */
    private static void validateAggregates(MLProject mlProject) throws MLValidationException {
        Tools.printHeader("");
        for (MLModel model : mlProject.getModels()) {
            if (model.getAggregates() != null) {
                for (MLAggregate mlAggregate : model.getAggregates()) {
                    if (!Tools.hasStringValue(mlAggregate.getUnique_name())) {
                        throw new MLValidationException("[814] There is a user-defined aggregate missing a name");
                    }
                    if (!Tools.hasListValue(mlAggregate.getMetrics()) && (mlAggregate.getAttributes() == null || mlAggregate.getAttributes().size() < 1)) {
                        throw new MLValidationException("[814] User-defined aggregate '" + mlAggregate.getUnique_name() + "' must have at least 1 metric or dimension attribute");
                    }
                    if (Tools.hasListValue(mlAggregate.getMetrics())) {
                        for (String metric : mlAggregate.getMetrics()) {
                            if (!mlProject.metricExists(metric)) {
                                throw new MLValidationException("[814] Metric '" + metric + "' referenced by aggregate '" + mlAggregate.getUnique_name() + "' can't be found in SML");
                            }
                        }
                    }
                    if (mlAggregate.getAttributes() != null) {
                        for (MLAttrRef aggAttr : mlAggregate.getAttributes()) {
                            // A name recognised as a metrical attribute is accepted without
                            // checking the dimension given in the reference.
                            if (!mlProject.isMetricalAttribute(aggAttr.getName())) {
                                if (!mlProject.attributeExists(aggAttr.getDimension(), aggAttr.getName())) {
                                    throw new MLValidationException("[814] Attribute '" + aggAttr.getName() + "' in dimension '" + aggAttr.getDimension() + "' referenced by aggregate '" + mlAggregate.getUnique_name() + "' can't be found in SML");
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Each drill-through needs a name and at least one attribute or metric. An attribute reference
     * passes if it is an attribute of its dimension or, failing that, a metric name. Listed
     * metrics must exist. Failures throw [815] and name the model.
     */
    private static void validateDrillThroughs(MLProject mlProject) throws MLValidationException {
        Tools.printHeader("");
        for (MLModel model : mlProject.getModels()) {
            if (model.getDrillthroughs() != null) {
                for (MLDrillThrough mlDrill : model.getDrillthroughs()) {
                    if (!Tools.hasStringValue(mlDrill.getUnique_name())) {
                        throw new MLValidationException("[815] There is a drill-through in model '" + model.getUnique_name() + "' missing a name");
                    }
                    if ((mlDrill.getAttributes() == null || mlDrill.getAttributes().size() < 1) && !Tools.hasSetValue(mlDrill.getMetrics())) {
                        throw new MLValidationException("[815] Drill-through '" + mlDrill.getUnique_name() + "' in model '" + model.getUnique_name() + "' must have at least 1 metric or dimension attribute");
                    }
                    if (mlDrill.getAttributes() != null) {
                        for (MLAttrRef aggAttr : mlDrill.getAttributes()) {
                            // Both lookups must fail before this throws, so a metric name placed
                            // in the attribute list is accepted.
                            if (!mlProject.attributeExists(aggAttr.getDimension(), aggAttr.getName()) && !mlProject.metricExists(aggAttr.getName())) {
                                throw new MLValidationException("[815] Attribute '" + aggAttr.getName() + "' referenced by drill-through '" + mlDrill.getUnique_name() + "' in model '" + model.getUnique_name() + "' can't be found in SML");
                            }
                        }
                    }
                    if (Tools.hasSetValue(mlDrill.getMetrics())) {
                        for (String metric : mlDrill.getMetrics()) {
                            if (!mlProject.metricExists(metric)) {
                                throw new MLValidationException("[815] Metric '" + metric + "' referenced by drill-through '" + mlDrill.getUnique_name() + "' in model '" + model.getUnique_name() + "' can't be found in SML or not referenced by model");
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Confirms that names pointing at other objects resolve: relationship datasets, target
     * dimensions and target levels, metric datasets and base metrics, and attribute datasets. Each
     * reference is checked only when non-empty; required-field checks sit in
     * validateRelationshipBasics, validateMetrics and validateDimensions. getFrom() and getTo()
     * are dereferenced directly, so every gathered relationship must have both sides here.
     */
    private static void validateReferences(MLProject mlProject) throws MLValidationException {
        Tools.printHeader("");
        ArrayList<MLRelationship> relationshipList = mlProject.gatherAllRelationships();
        if (Tools.hasListValueAny(relationshipList)) {
            for (MLRelationship mlRelationship : mlProject.gatherAllRelationships()) {
                //Check dataset reference for relationship.from clause
                if (Tools.hasStringValue(mlRelationship.getFrom().getDataset())) {
                    if (!datasetExists(mlProject, mlRelationship.getFrom().getDataset())) {
                        throw new MLValidationException("[816] Dataset '" + mlRelationship.getFrom().getDataset() + "' required for relationship can't be found in project");
                    }
                }
                //Check dimension reference for relationship.to clause
                if (Tools.hasStringValue(mlRelationship.getTo().getDimension())) {
                    if (!dimensionExists(mlProject, mlRelationship.getTo().getDimension())) {
                        throw new MLValidationException("[816] Dimension '" + mlRelationship.getTo().getDimension() + "' required for relationship can't be found in project");
                    }
                }
                //Check level reference for relationship.to clause
                if (Tools.hasStringValue(mlRelationship.getTo().getLevel())) {
                    // The level is looked up inside the dimension named by the same relationship.
                    // String.equalsIgnoreCase(null) is false, so a level given without a dimension
                    // fails here with [816].
                    if (!attributeExists(mlProject, mlRelationship.getTo().getDimension(), mlRelationship.getTo().getLevel())) {
                        throw new MLValidationException("[816] Attribute '" + mlRelationship.getTo().getLevel() + "' in dimension '" + mlRelationship.getTo().getDimension() + "' required for relationship can't be found in project");
                    }
                }
            }
        }
        //Validate metric references
        if (mlProject.getMetrics() != null && mlProject.getMetrics().size() > 0) {
            for (MLMetric mlMetric : mlProject.getMetrics()) {
                // Only a non-empty dataset is checked here; base metrics without one may inherit
                // it later in validateMetrics.
                if (Tools.hasStringValue(mlMetric.getDataset())) {
                    if (!datasetExists(mlProject, mlMetric.getDataset())) {
                        throw new MLValidationException("[816] Dataset '" + mlMetric.getDataset() + "' required by metric '" + mlMetric.getUnique_name() + "' can't be found in project");
                    }
                }
                // Must pass before validateMetrics, which fetches this base metric to copy its
                // dataset and would otherwise get nothing back.
                if (Tools.hasStringValue(mlMetric.getBase_metric())) {
                    if (!mlProject.metricExists(mlMetric.getBase_metric())) {
                        throw new MLValidationException("[816] Base metric '" + mlMetric.getBase_metric() + "' required by metric '" + mlMetric.getUnique_name() + "' can't be found in project");
                    }
                }
            }
        }
        //Validate dataset references of dimension attributes
        if (mlProject.getDimensions() != null && mlProject.getDimensions().size() > 0) {
            for (MLDimension mlDimension : mlProject.getDimensions()) {
                if (mlDimension.getAttributes() != null) {
                    for (MLAttribute mlAttribute : mlDimension.getAttributes()) {
                        // Only the dimension's getAttributes list is checked here; other attribute
                        // lists are covered by the column checks in validateDimensions.
                        if (Tools.hasStringValue(mlAttribute.getDataset())) {
                            if (!datasetExists(mlProject, mlAttribute.getDataset())) {
                                throw new MLValidationException("[816] Dataset '" + mlAttribute.getDataset() + "' required by attribute '" + mlAttribute.getUnique_name() + "' can't be found in project");
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Scans every dimension whose name matches ignoring case and returns true at the first
     * attribute from listAnyAttributes with a matching name. A null dimName never matches, so the
     * result is false. For example, dimName "date" with attribute "YEAR" finds attribute "Year" in
     * dimension "Date".
     */
    private static boolean attributeExists(MLProject mlProject, String dimName, String attribute) {
        if (mlProject.getDimensions() != null) {
            for (MLDimension mlDimension : mlProject.getDimensions()) {
                if (mlDimension.getUnique_name().equalsIgnoreCase(dimName)) {
                    //Make sure this dimension has attributes
                    if (mlDimension.listAnyAttributes() != null) {
                        for (MLAttribute mlAttribute : mlDimension.listAnyAttributes()) {
                            if (mlAttribute.getUnique_name().compareToIgnoreCase(attribute) == 0) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Performs a linear, case-insensitive search of model names; a null models list gives false.
     */
    private static Boolean modelExists(MLProject mlProject, String modelName) {
        if (mlProject.getModels() != null) {
            for (MLModel mlModel : mlProject.getModels()) {
                if (mlModel.getUnique_name().compareToIgnoreCase(modelName) == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Performs the same linear, case-insensitive search over dataset names; a null datasets list
     * gives false.
     */
    private static Boolean datasetExists(MLProject mlProject, String datasetName) {
        if (mlProject.getDatasets() != null) {
            for (MLDataset mlDataset : mlProject.getDatasets()) {
                if (mlDataset.getUnique_name().compareToIgnoreCase(datasetName) == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Performs the same search over dimension names; a null dimensions list gives false.
     */
    private static Boolean dimensionExists(MLProject mlProject, String dimensionName) {
        if (mlProject.getDimensions() != null) {
            for (MLDimension mlDimension : mlProject.getDimensions()) {
                if (mlDimension.getUnique_name().compareToIgnoreCase(dimensionName) == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Runs only when the project has datasets. At least one connection must then exist, and each
     * needs as_connection. A missing unique_name is generated from the project, as_connection and
     * schema, and a missing object_type becomes "connection". Because names are filled here, this
     * must precede validateDatasets, which matches each dataset's connection_id against connection
     * unique names.
     */
    public static void validateConnections(MLProject mlProject, String ymlType) throws MLValidationException {
        Tools.printHeader("");
        // With no datasets, the whole check is skipped, including the fills below, even for an
        // empty or incomplete connections list.
        if (! Tools.hasListValueAny(mlProject.getDatasets())) return; //Skip if no datasets
        if (!ToML.hasConnections(mlProject.getConnections())) {
            throw new MLValidationException("[809] No connections found in SML");
        }
        //Now validate each connection
        for (MLConnection mlConnection : mlProject.getConnections()) {
            if (!Tools.hasStringValue(mlConnection.getAs_connection())) {
                // unique_id is used in the message because unique_name may still be empty at this
                // point.
                throw new MLValidationException("[809] Connection '" + mlConnection.getUnique_id() + "' is missing required field: asconnectionid");
            }
            if (!Tools.hasStringValue(mlConnection.getUnique_name())) {
                // The name is generated only after as_connection is confirmed, because it is
                // derived from that value.
                mlConnection.setUnique_name(MLConnection.getUniqueMLConnectionName(mlProject, mlConnection.getAs_connection(), mlConnection.getSchema()));
            }
            //Make sure each connection has an object type set
            if (!Tools.hasStringValue(mlConnection.getObject_type())) {
                mlConnection.setObject_type("connection");
            }
        }
    }

    /**
     * Ensures that a non-empty role-play template carries the "{0}" placeholder, adding a space
     * only when needed. "Ship" becomes "Ship {0}", "Ship " becomes "Ship {0}", and "{0} Date" is
     * left alone. Null or empty values are untouched, and a second call changes nothing because
     * the placeholder is then present.
     */
    public static void validateRelRolePlay(MLRelationship mlRelationship) {
        //If roleplay has a value but it doesn't have {0}, then append it
        if (Tools.hasStringValue(mlRelationship.getRole_play()) && !mlRelationship.getRole_play().contains("{0}")) {
            if (mlRelationship.getRole_play().endsWith(" ")) {
                mlRelationship.setRole_play(mlRelationship.getRole_play() + "{0}");
            } else {
                mlRelationship.setRole_play(mlRelationship.getRole_play() + " {0}");
            }
            logger.info("[202] Relationship template value was updated to '" + mlRelationship.getRole_play() + "' to include location tag");
        }
    }

    /**
     * Everything inside runs once for each model whose relationship list is non-null, so a project
     * where no model has one skips all these checks. The block validates model relationships, then
     * dimension relationships. It then checks hinted-aggregate flags and whether fact datasets and
     * regular dimensions are reached by some relationship; missing links are only logged.
     */
    public static void validateRelationships(MLProject mlProject, ConfigProperties appConfig) throws MLValidationException {
        Tools.printHeader("");
        for (MLModel mlModel : mlProject.getModels()) {
            //First check model relationships
            if (mlModel.getRelationships() != null) {
                for (MLRelationship mlRelationship : mlModel.getRelationships()) {
                    // Basics go first because validateRelColumns reads getTo() and the from join
                    // columns, whose presence validateRelationshipBasics has just required.
                    validateRelationshipBasics(mlRelationship);
                    validateRelRolePlay(mlRelationship);
                    validateRelColumns(mlProject, mlRelationship);
                }
                //Second check dimension relationships
                if (mlProject.getDimensions() != null) {
                    for (MLDimension mlDimension : mlProject.getDimensions()) {
                        if (mlDimension.getRelationships() != null) {
                            for (MLRelationship mlRelationship : mlDimension.getRelationships()) {
                                //Make sure type is valid for dimension relationship
                                if (!Tools.inList(mlRelationship.getType().toLowerCase(Locale.ROOT), Arrays.asList("embedded", "snowflake"))) {
                                    throw new MLValidationException("[817] Dimensions relationship type '" + mlRelationship.getType() + "' is invalid. It needs to be of type embedded or snowflake: " + mlRelationship.format());
                                }
                                validateRelRolePlay(mlRelationship);
                                validateRelColumns(mlProject, mlRelationship);
                                //Set the relationship from dimension to the dimension that holds it
                                mlRelationship.getFrom().setDimension(mlDimension.getUnique_name());
                            }
                        }
                    }
                }
                //Third make sure that relationships exist to fact datasets
                //First get fact datasets
                Set<String> factDatasets = mlProject.listFactDatasets();
                //Next check to make sure that every dataset that should be a hint for aggregation is actually a fact dataset
                for (MLDataset mlDataset : mlProject.getDatasets()) {
                    // A null create_hinted_aggregate counts as false. A true flag on a dataset
                    // missing from listFactDatasets throws [818]. getDatasets() is iterated here
                    // without a null check.
                    if (Tools.isTrueDefaultFalse(mlDataset.getCreate_hinted_aggregate())) {
                        if (!factDatasets.contains(mlDataset.getUnique_name())) {
                            throw new MLValidationException("[818] Flag set to create hinted aggregation on non-fact dataset: " + mlDataset.getUnique_name());
                        }
                    }
                }
                // A fact dataset counts as connected when some fact relationship starts from it,
                // compared ignoring case. Failing that, a degenerate dimension whose attributes
                // read from it also counts. Fact datasets that are still unconnected are only
                // logged at info level.
                for (String factDataset : factDatasets) {
                    Boolean found = false;
                    if (mlProject.gatherFactRelationships() != null) {
                        for (MLRelationship mlRelationship : mlProject.gatherFactRelationships()) {
                            if (Tools.hasStringValue(mlRelationship.getFrom().getDataset())) {
                                if (mlRelationship.getFrom().getDataset().compareToIgnoreCase(factDataset) == 0) {
                                    found = true;
                                    break;
                                }
                            }
                        }
                    }
                    if (!found) {
                        //First check to see if this dataset is used by degenerate dimensions
                        if (mlProject.getDimensions() != null) {
                            for (MLDimension mlDimension : mlProject.getDimensions()) {
                                if (Tools.isTrueDefaultFalse(mlDimension.getIs_degenerate())) {
                                    //First check level attributes
                                    if (Tools.hasListValueAny(mlDimension.getLevel_attributes())) {
                                        for (MLAttribute levelAttr : mlDimension.getLevel_attributes()) {
                                            if (levelAttr.getDataset() != null && levelAttr.getDataset().equalsIgnoreCase(factDataset)) {
                                                found = true;
                                                break;
                                            }
                                        }
                                    } else if (Tools.hasListValueAny(mlDimension.getAttributes())) {
                                        //Check all attributes
                                        for (MLAttribute attr : mlDimension.getAttributes()) {
                                            if (attr.getDataset() != null && factDataset != null) {
                                                if (attr.getDataset().equalsIgnoreCase(factDataset)) {
                                                    found = true;
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // The info message sits inside the dimensions-list check, so with a
                            // null dimensions list an unconnected fact dataset is not logged.
                            if (!found) {
                                logger.info("[202] No relationship found from fact dataset '" + factDataset + "' in model '" + mlModel.getUnique_name() + "'. It could have only degenerate dimensions and no related regular dimensions");
                            }
                        }
                    }
                }
                //Last check dimensions not found through model relationships to ensure each dimension is connected
                if (mlProject.getDimensions() != null) {
                    for (MLDimension mlDimension : mlProject.getDimensions()) {
                        // Dimensions that pass isFalseDefaultTrue on is_degenerate must be reached
                        // either by one of their own relationships targeting them or by a fact
                        // relationship from a fact dataset.
                        if (Tools.isFalseDefaultTrue(mlDimension.getIs_degenerate())) {
                            Boolean found = false;
                            //First check relationships embedded in dimension
                            if (mlDimension.getRelationships() != null) {
                                for (MLRelationship mlRelationship : mlDimension.getRelationships()) {
                                    if (Tools.hasStringValue(mlRelationship.getTo().getDimension())) {
                                        // A relationship held by the dimension that targets that
                                        // same dimension marks it as reached.
                                        if (mlRelationship.getTo().getDimension().compareToIgnoreCase(mlDimension.getUnique_name()) == 0) {
                                            found = true;
                                        }
                                    }
                                }
                            }
                            //Next check relationships defined from fact dataset
                            for (String factDataset : factDatasets) {
                                if (mlProject.gatherFactRelationships() != null) {
                                    for (MLRelationship mlRelationship : mlProject.gatherFactRelationships()) {
                                        if (Tools.hasStringValue(mlRelationship.getFrom().getDataset())) {
                                            if (mlRelationship.getFrom().getDataset().compareToIgnoreCase(factDataset) == 0 && mlDimension.getUnique_name().equalsIgnoreCase(mlRelationship.getTo().getDimension())) {
                                                found = true;
                                            }
                                        }
                                    }
                                }
                                if (!found) {
                                    logger.warn("No relationship found to dimension '" + mlDimension.getUnique_name() + "'");
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    //Validate required attributes in relationships
    private static void validateRelationshipBasics(MLRelationship mlRelationship) throws MLValidationException {
        // Requires both sides, a from dataset with non-empty join columns, and a to dimension and
        // level. Each gap throws [817] with the formatted relationship.
        if (mlRelationship == null || mlRelationship.getFrom() == null || mlRelationship.getTo() == null) {
            throw new MLValidationException("[817] SML relationship is missing a 'from' or 'to' clause: " + mlRelationship.format());
        }
        if (!Tools.hasStringValue(mlRelationship.getFrom().getDataset()) || !Tools.hasListValue(mlRelationship.getFrom().getJoin_columns())) {
            throw new MLValidationException("[817] SML relationship 'from' clause is missing required element 'dataset' or 'columns': " + mlRelationship.format());
        }
        if (!Tools.hasStringValue(mlRelationship.getTo().getDimension()) || !Tools.hasStringValue(mlRelationship.getTo().getLevel())) {
            throw new MLValidationException("[817] SML relationship 'to' clause is missing required element 'dimension' or 'level': " + mlRelationship.format());
        }
    }

    //Make sure that columns match on both sides of common join
    private static void validateRelColumns(MLProject mlProject, MLRelationship mlRelationship) throws MLValidationException {
        // Matches join width: the to level attribute's key columns must be as many as the from
        // join columns. For example, one join column against a level keyed on year and month
        // throws. A missing target dimension is tolerated only for type exactly "snowflake",
        // compared case-sensitively. A missing level attribute or null key columns also produce
        // this [817] error.
        MLDimension rightDim = mlProject.dimensionFromName(mlRelationship.getTo().getDimension());
        if (rightDim == null && (mlRelationship.getType() == null || !mlRelationship.getType().equals("snowflake"))) {
            throw new MLValidationException("[817] Can't find dimension '" + mlRelationship.getTo().getDimension() + "' in SML for 'to' clause of join: " + mlRelationship.format());
        } else if (rightDim != null) {
            MLAttribute rightAttr = rightDim.attributeFromName(mlRelationship.getTo().getLevel());
            if (rightAttr == null || rightAttr.getKey_columns() == null || rightAttr.getKey_columns().size() != mlRelationship.getFrom().getJoin_columns().size()) {
                throw new MLValidationException("[817] Join contains different number of columns on each side: " + mlRelationship.format());
            }
        }
    }

    private static void validateDbtMetrics(DbtProjectAll dbtProjectAll) throws MLValidationException {
        Tools.printHeader("");
        if (dbtProjectAll.getMetrics() != null) {
        }
    }

    /**
     * Checks each project metric in list order: name, named models, inherited dataset,
     * unrelated-dimension handling, semi-additive settings and percentile settings. It then
     * applies the rules for its kind: simple base, time series or calculated. The first failure
     * throws [818] or [819].
     */
    public static void validateMetrics(MLProject mlProject) throws MLValidationException {
        Tools.printHeader("");
        if (mlProject.getMetrics() != null) {
            for (MLMetric mlMetric : mlProject.getMetrics()) {
                if (!Tools.hasStringValue(mlMetric.getUnique_name())) {
                    throw new MLValidationException("[818] Metric '" + mlMetric + "' is missing mandatory field: name");
                }
                // Every model a metric names must exist; a null from modelFromName throws [818].
                if (Tools.hasSetValue(mlMetric.getModels())) {
                    for (String model : mlMetric.getModels()) {
                        MLModel mlModel = mlProject.modelFromName(model);
                        if (mlModel == null) {
                            throw new MLValidationException("[818] Model '" + model + "' not found but used by metric '" + mlMetric.getUnique_name() + "'");
                        }
                    }
                }
                //Set the dataset to that of the base metric if not already set
                if (Tools.hasStringValue((mlMetric.getBase_metric())) && !Tools.hasStringValue(mlMetric.getDataset()) ) {
                    // The dataset copied is whatever the base metric holds at this moment. In a
                    // chain where C uses B and B uses A, with C before B in the list, C receives
                    // B's still-empty dataset.
                    mlMetric.setDataset(mlProject.metricFromName(mlMetric.getBase_metric()).getDataset());
                }
                //Check unrelated dimensions handling field value
                if (Tools.hasStringValue(mlMetric.getUnrelated_dimensions_handling())) {
                    // Allowed values are repeat, error and empty, matched after lowercasing.
                    if (!Tools.inList(mlMetric.getUnrelated_dimensions_handling().toLowerCase(), Arrays.asList("repeat", "error", "empty"))) {
                        throw new MLValidationException("[818] Unrelated dimensions handling value of '" + mlMetric.getUnrelated_dimensions_handling() + "' defined on metric '" + mlMetric.getUnique_name() + "' needs to be of type repeat, error or empty");
                    }
                }
                if (mlMetric.getSemi_additive() != null) {
                    // A semi-additive block needs at least one of level references, relationships
                    // or degenerate dimensions, plus a position; the message names relationships
                    // for the first case.
                    if (!Tools.hasListValueAny(mlMetric.getSemi_additive().getLevelRefs()) && !Tools.hasListValueAny(mlMetric.getSemi_additive().getRelationships()) && !Tools.hasListValueAny(mlMetric.getSemi_additive().getDegenerate_dimensions())) {
                        throw new MLValidationException("[818] Semi additive definition on metric '" + mlMetric.getUnique_name() + "' is missing mandatory field: relationships");
                    }
                    if (!Tools.hasStringValue(mlMetric.getSemi_additive().getPosition())) {
                        throw new MLValidationException("[818] Semi additive definition on metric '" + mlMetric.getUnique_name() + "' is missing mandatory field: position");
                    }
                }
                if (mlMetric.getCalculation_method() != null) {
                    if (mlMetric.getCalculation_method().compareToIgnoreCase("percentile") == 0) {
                        // Compression must be at least 1, so null, 0 or any negative value throws.
                        if (mlMetric.getCompression() == null || mlMetric.getCompression().compareTo(java.math.BigInteger.ONE) < 0) {
                            throw new MLValidationException("[818] Percentile metric '" + mlMetric.getUnique_name() + "' must have a compression score of at least 1");
                        }
                        //Make sure either custom quantiles or named quantiles are set for percentile calcs
                        if (!Tools.hasStringValue(mlMetric.getNamed_quantiles())) {
                            if (mlMetric.getCustom_quantiles() == null || mlMetric.getCustom_quantiles().size() < 1) {
                                throw new MLValidationException("[818] Percentile metric '" + mlMetric.getUnique_name() + "' is missing quantile definition");
                            }
                        }
                    }
                }
                // Metrics split into three kinds here. No expression and no function is a simple
                // base metric; no expression with a function is a time-series metric; any
                // expression marks a calculated metric.
                if (!Tools.hasStringValue(mlMetric.getExpression())) { //Base expression
                    //Check simple metric or time series metric
                    if (!Tools.hasStringValue(mlMetric.getFunction())) //Simple base metric
                    {
                        //Ensure a valid calculation method is set
                        if (!Tools.hasStringValue(mlMetric.getCalculation_method())) {
                            throw new MLValidationException("[818] Base metric '" + mlMetric.getUnique_name() + "' is missing mandatory field: calculationmethod");
                        } else if (Tools.hasStringValue(mlMetric.getCalculation_method())) {
                            // The value is matched after lowercasing, so "Count Distinct" passes
                            // while "avg" does not.
                            if (!Tools.inList(mlMetric.getCalculation_method().toLowerCase(), Arrays.asList("sum", "minimum", "maximum", "average", "count distinct", "estimated count distinct", "count non-null", "sum distinct", "stddev_samp", "stddev_pop", "var_samp", "var_pop", "percentile"))) {
                                throw new MLValidationException("[818] Base metric '" + mlMetric.getUnique_name() + "' has invalid calculationmethod '" + mlMetric.getCalculation_method() + "'. Permissible options: sum, minimum, maximum, average, count distinct, estimated count distinct, count non-null, stddev_samp, stddev_pop, var_samp, var_pop, and percentile");
                            }
                        }
                        // For a simple metric, the dataset may have been inherited from its base
                        // metric a few steps above.
                        if (!Tools.hasStringValue(mlMetric.getDataset())) {
                            throw new MLValidationException("[818] Base metric '" + mlMetric.getUnique_name() + "' is missing mandatory field: dataset");
                        }
                        if (!Tools.hasStringValue(mlMetric.getColumn())) {
                            throw new MLValidationException("[818] Base metric '" + mlMetric.getUnique_name() + "' is missing mandatory field: column_name");
                        }
                        //Ensure column name is set to a column in the dataset
                        if (mlProject.getMLColFromName(mlMetric.getColumn(), mlMetric.getDataset()) == null) {
                            throw new MLValidationException("[818] Can't find column '" + mlMetric.getColumn() + "' in dataset '" + mlMetric.getDataset() + "' needed for base metric: " + mlMetric.getUnique_name());
                        }
                    } else {
                        //Time series metric requires a base metric
                        if (!Tools.hasStringValue(mlMetric.getBase_metric())) {
                            throw new MLValidationException("[819] Time series " + mlMetric.getFunction() + " metric '" + mlMetric.getUnique_name() + "' is missing mandatory field: base metric");
                        }
                        //Check each specific function
                        switch (mlMetric.getFunction()) {
                            case "rolling":
                                if (!Tools.hasStringValue(mlMetric.getPeriod())) {
                                    throw new MLValidationException("[819] Time series " + mlMetric.getFunction() + " metric '" + mlMetric.getUnique_name() + "' is missing mandatory field: period");
                                }
                                // The interval is tested with hasIntegerValue, so an absent value
                                // fails here.
                                if (!Tools.hasIntegerValue(mlMetric.getInterval())) {
                                    throw new MLValidationException("[819] Time series " + mlMetric.getFunction() + " metric '" + mlMetric.getUnique_name() + "' is missing mandatory field: interval");
                                }
                                if (!Tools.hasStringValue(mlMetric.getAggregation())) {
                                    throw new MLValidationException("[819] Time series " + mlMetric.getFunction() + " metric '" + mlMetric.getUnique_name() + "' is missing mandatory field: aggregation");
                                }
                                break;
                            // period_to_date has no checks of its own and runs the previous case's
                            // period and base metric checks.
                            case "period_to_date":
                                //Falls through to the checks for previous
                            case "previous":
                                if (!Tools.hasStringValue(mlMetric.getPeriod())) {
                                    throw new MLValidationException("[819] Time series " + mlMetric.getFunction() + " metric '" + mlMetric.getUnique_name() + "' is missing mandatory field: period");
                                }
                                if (!Tools.hasStringValue(mlMetric.getBase_metric())) {
                                    throw new MLValidationException("[819] Time series " + mlMetric.getFunction() + " metric '" + mlMetric.getUnique_name() + "' is missing mandatory field: base metric");
                                }
                                break;
                            // period_over_period needs base metric, period, comparison strategy
                            // and comparison metric, checked in that order, so the first missing
                            // one is reported.
                            case "period_over_period":
                                if (!Tools.hasStringValue(mlMetric.getBase_metric())) {
                                    throw new MLValidationException("[819] Time series " + mlMetric.getFunction() + " metric '" + mlMetric.getUnique_name() + "' is missing mandatory field: base metric");
                                }
                                if (!Tools.hasStringValue(mlMetric.getPeriod())) {
                                    throw new MLValidationException("[819] Time series " + mlMetric.getFunction() + " metric '" + mlMetric.getUnique_name() + "' is missing mandatory field: period");
                                }
                                if (!Tools.hasStringValue(mlMetric.getComparison_strategy())) {
                                    throw new MLValidationException("[819] Time series " + mlMetric.getFunction() + " metric '" + mlMetric.getUnique_name() + "' is missing mandatory field: comparison strategy");
                                }
                                if (!Tools.hasStringValue(mlMetric.getComparison_metric())) {
                                    throw new MLValidationException("[819] Time series " + mlMetric.getFunction() + " metric '" + mlMetric.getUnique_name() + "' is missing mandatory field: comparison metric");
                                }
                                break;
                        }
                    }
                } else { //Calculated expression
                    if (!Tools.hasStringValue(mlMetric.getDataset()) && !Tools.hasStringValue(mlMetric.getPeriod()) && !Tools.hasIntegerValue(mlMetric.getInterval()) && !Tools.hasStringValue(mlMetric.getComparison_metric()) && Tools.hasStringValue(mlMetric.getComparison_strategy())) {
                    }
                }
            }
        }
    }

    /**
     * Registers every model, connection, dimension, metric and dataset name in one
     * case-insensitive map, in that order, and warns about repeats. The first registered object
     * defines the stored type, so a model "Sales" and a dimension "sales" produce a warning naming
     * types dimension and model.
     */
    private static void validateUniqueNames(MLProject mlProject, Boolean firstTry) throws MLValidationException {
        Tools.printHeader("");
        //This map holds unique queryname+ type of object
        TreeMap<String, String> projectQNMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER); //keys compare case-insensitively so mixed case names match
        Map<String, Set<String>> messages = new HashMap<>();

        //Simply add all the objects to the set and see if there are duplicates
        if (mlProject.getModels() != null) {
            for (MLModel model : mlProject.getModels()) {
                checkProjectQueryName(projectQNMap, model.getUnique_name(), "model", messages);
            }
        }
        if (mlProject.getConnections() != null) {
            for (MLConnection mlConnection : mlProject.getConnections()) {
                checkProjectQueryName(projectQNMap, mlConnection.getUnique_name(), "connection", messages);
            }
        }
        if (mlProject.getDimensions() != null) {
            for (MLDimension mlDimension : mlProject.getDimensions()) {
                checkProjectQueryName(projectQNMap, mlDimension.getUnique_name(), "dimension", messages);
            }
        }
        if (mlProject.getMetrics() != null) {
            for (MLMetric mlMetric : mlProject.getMetrics()) {
                checkProjectQueryName(projectQNMap, mlMetric.getUnique_name(), "metric", messages);
            }
        }
        if (mlProject.getDatasets() != null) {
            for (MLDataset mlDataset : mlProject.getDatasets()) {
                checkProjectQueryName(projectQNMap, mlDataset.getUnique_name(), "dataset", messages);
            }
        }
        if (messages.size() > 0) {
            for (Map.Entry<String, Set<String>> pair : messages.entrySet()) {
                logger.warn("[503] Objects of types '" + pair.getKey().substring(0, pair.getKey().indexOf("!")) + "' and '" + pair.getKey().substring(pair.getKey().indexOf("!") + 1) + "' found with same unique name which could be problematic: " + Tools.printSet(pair.getValue(), ""));
            }
        }
    }

    /**
     * Any repeated id throws [503]. One message is used when both objects share a type, and
     * another naming both types when they differ. A new id is recorded with its type.
     */
    private static void checkID(Map<String, String> idsMap, String id, String type) throws MLValidationException {
        //Any repeated id is an error
        if (idsMap.containsKey(id)) {
            if (idsMap.get(id).equals(type)) {
                throw new MLValidationException("[503] Multiple " + type + " objects found with same unique identifier of '" + id + "'");
            } else {
                throw new MLValidationException("[503] Objects of types '" + type + "' and '" + idsMap.get(id) + "' found with same unique identifier of '" + id + "' which will be problematic if they are ever stored in the same folder since file names use the object unique name");
            }
        } else {
            idsMap.put(id, type);
        }
    }

    /**
     * The first occurrence of a name records its type. A repeat of the same type is logged at
     * once, with softer wording for attributes. A repeat of a different type adds the name to
     * messages under "newType!firstType". For example, metric "revenue" is registered, then
     * attribute "Revenue" is filed under "attribute!metric".
     */
    private static void checkModelQueryName(Map<String, String> modelQNMap, String qn, String type, Map<String, Set<String>> messages) {
        if (modelQNMap.containsKey(qn)) {
            //Same type is warned about directly, different types are collected into messages
            if (modelQNMap.get(qn).equals(type)) {
                if (type.equals("attribute")) {
                    logger.warn("[503] Multiple " + type + " objects found in model with same unique name of '" + qn + "' which may not allowed by some BI tools or may result in attributes not being available");
                } else {
                    logger.warn("[503] Multiple " + type + " objects found in model with same unique name of '" + qn + "' which is not allowed");
                }
            } else {
                Tools.addToMapWithSet(messages, type + "!" + modelQNMap.get(qn), qn);
            }
        } else {
            modelQNMap.put(qn, type);
        }
    }

    /**
     * The first occurrence records the type. A repeat of the same type, or of a different non-null
     * type, is logged at once with both types named. This method does not throw.
     */
    private static void checkProjectQueryName(Map<String, String> projectQNMap, String qn, String type, Map<String, Set<String>> messages) throws MLValidationException {
        if (projectQNMap.containsKey(qn)) {
            String t2 = projectQNMap.get(qn);
            if (t2.equals(type)) {
                logger.warn("[503] Multiple " + type + " objects found in repo with same unique name of '" + qn + "'. This could be problematic if they are ever stored in the same folder since file names use the object unique name");
            } else {
                if (type == null) {
                    Tools.addToMapWithSet(messages, type + "!" + projectQNMap.get(qn), qn);
                } else {
                    logger.warn("[503] Objects of type " + type + " and " + t2 + " found in repo with same unique name of '" + qn + "'. This could be problematic if they are ever stored in the same folder since file names use the object unique name");
                }
            }
        } else {
            projectQNMap.put(qn, type);
        }
    }

    /**
     * Assigns unique_id values built from names. A dimension becomes "<name>.dimension", prefixed
     * with "<model>." when degenerate. A hierarchy appends its name to the dimension id. A level
     * attribute appends its name to its hierarchy id, and any other attribute to the dimension id.
     * Metrics reuse their name, and datasets get ".dataset". Drill-throughs, perspectives and
     * aggregates get "<model>.<name>" plus ".drill", ".perspective" or ".uda". Partitions receive
     * a unique_name instead.
     */
    private static MLProject generateUniqueObjectNames(MLProject mlProject) {
        Tools.printHeader("");
        //Populate each needed unique name
        if (mlProject.getDimensions() != null) {
            for (MLDimension mlDimension : mlProject.getDimensions()) {
                // For example, dimension "Order" flagged degenerate in model "Sales" gets
                // "Sales.Order.dimension", and a regular "Date" gets "Date.dimension".
                mlDimension.setUnique_id(((Tools.isTrueDefaultFalse(mlDimension.getIs_degenerate())) ? mlDimension.getModel() + "." : "") + mlDimension.getUnique_name() + ".dimension");
                //Now go to each hierarchy
                for (MLHierarchy mlHierarchy : mlDimension.getHierarchies()) {
                    // Hierarchy ids must be set before the attribute loop, because
                    // hierUniqueNameForDimLevel returns the hierarchy's unique_id; for example,
                    // "Calendar" becomes "Date.dimension.Calendar".
                    mlHierarchy.setUnique_id(mlDimension.getUnique_id() + "." + mlHierarchy.getUnique_name());
                }
                //Now go to each attribute
                for (MLAttribute mlAttribute : mlDimension.listAnyAttributes()) {
                    String attrUniqueName = mlDimension.getUnique_id() + "." + mlAttribute.getUnique_name();
                    //Determine whether this attribute is for a level or not
                    String hierUniqueName = hierUniqueNameForDimLevel(mlDimension, mlAttribute.getUnique_name());
                    // For example, a level "Year" in hierarchy "Calendar" gets
                    // "Date.dimension.Calendar.Year", while a non-level attribute "Holiday" keeps
                    // "Date.dimension.Holiday".
                    if (Tools.hasStringValue(hierUniqueName)) {
                        attrUniqueName = hierUniqueName + "." + mlAttribute.getUnique_name();
                    }
                    mlAttribute.setUnique_id(attrUniqueName);
                }
                //Now take care of metrical attributes
                if (Tools.hasListValueAny(mlDimension.getMetrics())) {
                    for (MLMetric mlMetric : mlDimension.getMetrics()) {
                        // Metrical attributes use the plain-name scheme that project metrics get
                        // below.
                        mlMetric.setUnique_id(mlMetric.getUnique_name());
                    }
                }
            }
        }
        //Now set unique_ids for each metric
        if (mlProject.getMetrics() != null) {
            for (MLMetric mlMetric : mlProject.getMetrics()) {
                mlMetric.setUnique_id(mlMetric.getUnique_name());
            }
        }
        //Now set unique_ids for each dataset
        if (mlProject.getDatasets() != null) {
            for (MLDataset mlDataset : mlProject.getDatasets()) {
                mlDataset.setUnique_id(mlDataset.getUnique_name() + ".dataset");
            }
        }
        //Now set unique_ids for drill-throughs, perspectives, user-defined aggregates and partitons
        for (MLModel model : mlProject.getModels()) {
            if (model.getDrillthroughs() != null) {
                for (MLDrillThrough mlDrillThrough : model.getDrillthroughs()) {
                    mlDrillThrough.setUnique_id(model.getUnique_name() + "." + mlDrillThrough.getUnique_name() + ".drill");
                }
            }
            if (model.getPerspectives() != null) {
                for (MLPerspective mlPerspective : model.getPerspectives()) {
                    mlPerspective.setUnique_id(model.getUnique_name() + "." + mlPerspective.getUnique_name() + ".perspective");
                }
            }
            if (model.getAggregates() != null) {
                for (MLAggregate mlAggregate : model.getAggregates()) {
                    mlAggregate.setUnique_id(model.getUnique_name() + "." + mlAggregate.getUnique_name() + ".uda");
                }
            }
            if (model.getPartitions() != null) {
                for (MLPartition mlPartition : model.getPartitions()) {
                    // For example, model "Sales", dimension "Date" and attribute "Year" give
                    // "Sales.Date.Year.partition".
                    mlPartition.setUnique_name(model.getUnique_name() + "." + mlPartition.getDimension() + "." + mlPartition.getAttribute() + ".partition");
                }
            }
        }
        return mlProject;
    }

    /**
     * Returns the unique_id of the first hierarchy, in list order, that has a level of that name
     * (ignoring case), or an empty string when the attribute is not a level. An attribute used as
     * a level in two hierarchies therefore takes the first one's id.
     */
    private static String hierUniqueNameForDimLevel(MLDimension mlDimension, String attrName) {
        //Find the hierarchy that matches this attribute name -- this is a level if found
        for (MLHierarchy hier : mlDimension.getHierarchies()) {
            for (MLLevel mlLevel : hier.getLevels()) {
                if (mlLevel.getUnique_name().equalsIgnoreCase(attrName)) {
                    return hier.getUnique_id();
                }
            }
        }
        return "";
    }

    /**
     * Checks each dataset: name, known connection, a single table-or-sql source, alternate
     * representation and incremental settings. It also checks columns, with duplicates, map
     * fields, data types, dialects and parent columns, and degenerate column lists. Hard problems
     * throw [809], [810] or [820], while duplicate names and unknown types only warn.
     */
    private static void validateDatasets(MLProject mlProject) throws MLValidationException {
        Tools.printHeader("");
        if (mlProject.getDatasets() != null) {
            for (MLDataset mlDataset : mlProject.getDatasets()) {
                if (!Tools.hasStringValue(mlDataset.getUnique_name())) {
                    throw new MLValidationException("There is a dataset missing a name");
                }
                // connection_id must equal a connection's unique_name, which validateConnections
                // may have generated earlier in the run.
                if (!mlProject.hasConnectionUniqueName(mlDataset.getConnection_id())) {
                    throw new MLValidationException("[809] Can't find connection '" + mlDataset.getConnection_id() + "' for dataset '" + mlDataset.getUnique_name() + "'");
                }
                //Verify either table or sql exists
                if (!hasOneSource(mlDataset.getTable(), mlDataset.getSql())) {
                    throw new MLValidationException("[810] Dataset '" + mlDataset + "' needs to have a single definition of either a table or sql");
                }
                //Check alternative representation of dataset if it exists
                if (mlDataset.getAlternate() != null) {
                    //Make sure alternative representation is of type cube preview
                    if (mlDataset.getAlternate().getType().toLowerCase(Locale.ROOT).contains("cube") && mlDataset.getAlternate().getType().toLowerCase(Locale.ROOT).contains("preview")) {
                        mlDataset.getAlternate().setType("cube-preview");
                    }
                    if (!mlDataset.getAlternate().getType().equals("cube-preview")) {
                        throw new MLValidationException("[810] Dataset '" + mlDataset + "' has an alternative representation with a type of '" + mlDataset.getAlternate().getType() + "' which is not recognized. The valid type is 'cube-preview'");
                    }
                    if (!hasOneSource(mlDataset.getAlternate().getTable(), mlDataset.getAlternate().getSql())) {
                        throw new MLValidationException("[810] The alternative representation of dataset '" + mlDataset + "' needs to have a single definition of either a table or sql");
                    }
                    //If alternative representation is a table, then it must have a connection
                    if (Tools.hasStringValue(mlDataset.getAlternate().getTable())) {
                        // Only a table-based alternate needs its own connection_id; a sql-based
                        // one is accepted without it.
                        if (!Tools.hasStringValue(mlDataset.getAlternate().getConnection_id())) {
                            throw new MLValidationException("[810] The alternative representation of dataset '" + mlDataset + "' is a table and is missing required field 'connection_id'");
                        }
                    }
                }
                if (mlDataset.getIncremental() != null) {
                    // Incremental builds need both a column and a grace period.
                    if (!Tools.hasStringValue(mlDataset.getIncremental().getColumn()) || !Tools.hasStringValue(mlDataset.getIncremental().getGrace_period())) {
                        throw new MLValidationException("[810] Dataset '" + mlDataset + "' uses incremental builds but is missing a required field of column or grace period");
                    }
                }
                if (mlDataset.getColumns() == null || mlDataset.getColumns().size() == 0) {
                    throw new MLValidationException("[810] Dataset requires at least 1 column: " + mlDataset.getUnique_name());
                } else {
                    //Validate that columns don't have the same name
                    Set<String> dupCols = new HashSet<>();
                    // Compares every ordered pair of distinct positions ignoring case, while the
                    // set itself is case-sensitive. Columns "ID" and "id" therefore add both
                    // spellings, and the warning lists both.
                    for (Integer i = 0; i < mlDataset.getColumns().size(); i++) {
                        for (Integer j = 0; j < mlDataset.getColumns().size(); j++) {
                            if (!i.equals(j)) {
                                if (mlDataset.getColumns().get(i).getName().equalsIgnoreCase(mlDataset.getColumns().get(j).getName())) {
                                    dupCols.add(mlDataset.getColumns().get(i).getName());
                                }
                            }
                        }
                    }
                    if (dupCols.size() > 0) {
                        logger.warn("[514] Duplicate column names found in dataset '" + mlDataset.getUnique_name() + "' which could result in unexpected behavior: " + Tools.printSet(dupCols, ""));
                    }
                    //Validate dataset columns and map columns have all required attributes defined
                    Set<String> invalidTypes = new HashSet<>();
                    for (MLColumn mlColumn : mlDataset.getColumns()) {
                        // Map columns need a field terminator, key terminator, key type and value
                        // type, and they skip the data type check. Other columns with an
                        // unrecognised type are collected for a single warning.
                        if (mlColumn.getMap() != null) {
                            if (!Tools.hasStringValue(mlColumn.getMap().getField_terminator()) || !Tools.hasStringValue(mlColumn.getMap().getKey_terminator()) || !Tools.hasStringValue(mlColumn.getMap().getKey_type()) || !Tools.hasStringValue(mlColumn.getMap().getValue_type())) {
                                throw new MLValidationException("[820] Map column '" + mlColumn.getName() + "' on dataset '" + mlDataset + "' is missing a mandatory field: fieldterminator, keyterminator, keytype, valuetype");
                            }
                        } else {
                            if (!validDataType(mlColumn.getData_type())) {
                                // String.valueOf turns a null data type into "null", so a column
                                // without a type is listed as "null".
                                invalidTypes.add(String.valueOf(mlColumn.getData_type()).toLowerCase(Locale.ROOT));
                            }
                        }
                        if (Tools.hasListValueAny(mlColumn.getDialects())) {
                            for (MLDialect mlDialect : mlColumn.getDialects()) {
                                if (!Tools.hasStringValue(mlDialect.getDialect()) || !Tools.hasStringValue(mlDialect.getSql())) {
                                    throw new MLValidationException("[820] Column '" + mlColumn.getName() + "' on dataset '" + mlDataset + "' is missing a mandatory field: dialect, sql");
                                }
                            }
                        }
                        //If this is a child map column, verify that its parent map column exists
                        if (Tools.hasStringValue(mlColumn.getParent_column())) {
                            // The parent must be a column of the same dataset.
                            if (mlDataset.columnFromName(mlColumn.getParent_column()) == null) {
                                throw new MLValidationException("[820] Column '" + mlColumn.getName() + "' on dataset '" + mlDataset + "' references a parent map column which could not be found: " + mlColumn.getParent_column());
                            }
                        }
                    }
                    // Unknown data types only warn, so a dataset with a "varchar" column still
                    // passes.
                    if (invalidTypes.size() > 0) {
                        logger.warn("[820] Invalid column data types found in dataset '" + mlDataset.getUnique_name() + "': " + Tools.printSet(invalidTypes, ""));
                    }
                    //Clean up any issues in degenerate dimension column list
                    if (Tools.hasSetValue(mlDataset.getDim_columns())) {
                        // Names in dim_columns that also name a dimension are dropped, because
                        // that dimension already defines them.
                        Set<String> keepDegens = new HashSet<>();
                        Set<String> degensToRemove = new HashSet<>();
                        for (String degenColName : mlDataset.getDim_columns()) {
                            if (mlProject.dimensionFromName(degenColName) == null) {
                                keepDegens.add(degenColName);
                            } else {
                                degensToRemove.add(degenColName);
                            }
                        }
                        // The set is replaced with only the kept names before the existence check
                        // below, so removed names are never looked up as columns.
                        mlDataset.setDim_columns(keepDegens);
                        if (Tools.hasSetValue(degensToRemove)) {
                            logger.warn("[820] Degenerate dimension columns will be removed from dataset metadata since they are already defined in dimensions: " + Tools.printList(Tools.setToArrayList(degensToRemove), ""));
                        }
                        //Check to ensure that degenerate dimension column definitions exist
                        for (String dimColName : mlDataset.getDim_columns()) {
                            // Each remaining degenerate column name must be defined as a column of
                            // this dataset.
                            if (mlDataset.columnFromName(dimColName) == null) {
                                throw new MLValidationException("[820] Can't find column definition for degenerate column '" + dimColName + "' in dataset '" + mlDataset.getUnique_name() + "'");
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true only when exactly one of table and sql is non-empty.
     */
    private static boolean hasOneSource(String table, String sql) {
        if (Tools.hasStringValue(table) && Tools.hasStringValue(sql)) {
            return false;
        } else {
            if (!Tools.hasStringValue(table) && !Tools.hasStringValue(sql)) {
                return false;
            }
            return true;
        }
    }

    /**
     * Null or empty gives false. Otherwise the lowercased type must be a plain name from the list,
     * or a parameterized decimal, number or numeric with exactly one comma and one ")". For
     * example, "DECIMAL(18,2)" is true, "decimal(18)" is false for lacking a comma, "numeric" is
     * false since only its parameterized form is accepted, and "varchar" is false.
     */
    public static Boolean validDataType(String dtype) {
        if (!Tools.hasStringValue(dtype)) {
            return false;
        }
        String datatype = dtype.toLowerCase();
        if (Tools.inList(datatype, Arrays.asList("string", "int", "long", "bigint", "tinyint", "float", "double", "decimal", "number", "boolean", "date", "datetime", "timestamp"))) {
            return true;
        }
        //Handle cases where this is a parameterized decimal type
        if (datatype.startsWith("decimal(") || datatype.startsWith("number(") || datatype.startsWith("numeric(")) {
            //Make sure there is only a single comma and closing parenthesis
            if (Tools.countInString(datatype, ",") == 1 && Tools.countInString(datatype, ")") == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * For each dimension, checks hierarchies, levels and time units, then every attribute's
     * associations, physical columns, role and allowed calculations. It then checks metrical
     * attributes, the security settings and calculation groups. Time units, security id type and
     * security scope are rewritten in place, and hard problems throw [801] or [821] through [825].
     */
    private static void validateDimensions(MLProject mlProject) throws MLValidationException {
        Tools.printHeader("");
        if (mlProject.getDimensions() != null) {
            for (MLDimension mlDimension : mlProject.getDimensions()) {
                //Check hierarchies
                if (mlDimension.getHierarchies() == null || mlDimension.getHierarchies().size() < 1) {
                    // A dimension must have at least one hierarchy; generateUniqueObjectNames
                    // later relies on this when it walks hierarchies without null checks.
                    throw new MLValidationException("[821] Dimension '" + mlDimension.getUnique_name() + "' must contain at least 1 hierarchy");
                } else {
                    for (MLHierarchy mlHierarchy : mlDimension.getHierarchies()) {
                        //Check levels
                        if (mlHierarchy.getLevels() == null || mlHierarchy.getLevels().size() < 1) {
                            // Each hierarchy needs at least one level, which
                            // validateModelQueryNames and generateUniqueObjectNames also assume.
                            throw new MLValidationException("[821] Hierarchy '" + mlHierarchy.getUnique_name() + "' must contain at least 1 level");
                        }
                        //Check filter empty value
                        if (Tools.hasStringValue(mlHierarchy.getFilter_empty())) {
                            // filter_empty accepts all, yes, no, true or false, in any case.
                            if (!Tools.inList(mlHierarchy.getFilter_empty().toLowerCase(Locale.ROOT), Arrays.asList("all", "yes", "no", "false", "true"))) {
                                throw new MLValidationException("[821] Hierarchy '" + mlHierarchy.getUnique_name() + "' has invalid filterempty value of: " + mlHierarchy.getFilter_empty());
                            }
                        }
                        for (MLLevel mlLevel : mlHierarchy.getLevels()) {
                            // Each level must name an attribute of the dimension. Only dimensions
                            // of type time, in any case, then need a time unit on that attribute,
                            // and a missing one is only a warning.
                            MLAttribute mlAttribute = mlDimension.attributeFromName(mlLevel.getUnique_name());
                            if (mlAttribute == null) {
                                throw new MLValidationException("[801] Level attribute '" + mlLevel.getUnique_name() + "' not found in list of attributes in dimension '" + mlDimension.getUnique_name());
                            } else {
                                //If this is a time dimension, check the level's time unit
                                if (Tools.hasStringValue(mlDimension.getType()) && mlDimension.getType().equalsIgnoreCase("time")) {
                                    //Ensure time units is set to a valid values
                                    if (!Tools.hasStringValue(mlAttribute.getTime_unit())) {
                                        //Only a warning, not an error
                                        logger.warn("[511] Level with attribute '" + mlLevel.getUnique_name() + "' must specify time units since it is in dimension '" + mlDimension.getUnique_name() + "' of type 'time'. Time units will not be set but a warning may be shown in Design Center until it is resolved");
                                    } else {
                                        // The stored time unit is replaced by the value
                                        // mapToSimplePeriod returns for it.
                                        mlAttribute.setTime_unit(Tools.mapToSimplePeriod(mlAttribute.getTime_unit(), mlAttribute.getUnique_name()));
                                        if (mlAttribute.getTime_unit() == "") {
                                            logger.warn("[511] Level attribute '" + mlAttribute.getUnique_name() + "' has an invalid time unit. Time units will not be set but a warning may be shown in Design Center until it is resolved");
                                        }
                                    }
                                }
                            }
                        }
                    }
                    //Check all attributes
                    for (MLAttribute mlAttribute : mlDimension.listAnyAttributes()) {
                        if (Tools.hasStringValue(mlAttribute.getAssociated_level())) {
                            // An attribute associated with itself, such as "Month" with associated
                            // level "month", is rejected before the existence check.
                            if (mlAttribute.getAssociated_level().equalsIgnoreCase(mlAttribute.getUnique_name())) {
                                throw new MLValidationException("[801] Secondary attribute '" + mlAttribute.getUnique_name() + "' can't be associated to itself");
                            }
                        }
                        if (Tools.hasStringValue(mlAttribute.getAssociated_level())) { //Check to verify level association exists
                            if (mlDimension.attributeFromName(mlAttribute.getAssociated_level()) == null) {
                                throw new MLValidationException("[801] Secondary attribute '" + mlAttribute.getUnique_name() + "' is associated with level attribute '" + mlAttribute.getAssociated_level() + "' which is not found");
                            }
                        }
                        //Attributes based on shared degenerates are checked against each of their physical definitions
                        if (mlAttribute.getShared_degenerate_columns() != null) {
                            // Each physical definition of a shared degenerate attribute must
                            // resolve its name, key and optional sort columns. Each column is
                            // looked up under the addDatasetExt form of the dataset name first and
                            // the plain name second, and it passes if either lookup finds it.
                            for (MLPhysical physical : mlAttribute.getShared_degenerate_columns()) {
                                if (mlProject.getMLColFromName(physical.getName_column(), Tools.addDatasetExt(physical.getDataset())) == null && mlProject.getMLColFromName(physical.getName_column(), physical.getDataset()) == null) {
                                    throw new MLValidationException("[822] Can't find name column '" + physical.getName_column() + "' in dataset '" + Tools.addDatasetExt(physical.getDataset()) + "' needed for attribute '" + mlAttribute.getUnique_name() + "' as shared degenerate column in dimension '" + mlDimension.getUnique_name() + "'");
                                }
                                // getKey_columns() is iterated without a null check, so each
                                // physical definition must carry a key column list.
                                for (String keyCol : physical.getKey_columns()) {
                                    if (mlProject.getMLColFromName(keyCol, Tools.addDatasetExt(physical.getDataset())) == null && mlProject.getMLColFromName(keyCol, physical.getDataset()) == null) {
                                        throw new MLValidationException("[822] Can't find key column '" + keyCol + "' in dataset '" + Tools.addDatasetExt(physical.getDataset()) + "' needed for attribute '" + mlAttribute.getUnique_name() + "' as shared degenerate column in dimension '" + mlDimension.getUnique_name() + "'");
                                    }
                                }
                                //Finally verify sort column if it exists
                                if (Tools.hasStringValue(physical.getSort_column())) {
                                    if (mlProject.getMLColFromName(physical.getSort_column(), Tools.addDatasetExt(physical.getDataset())) == null && mlProject.getMLColFromName(physical.getSort_column(), physical.getDataset()) == null) {
                                        throw new MLValidationException("[822] Can't find sort column '" + physical.getSort_column() + "' in dataset '" + Tools.addDatasetExt(physical.getDataset()) + "' needed for attribute '" + mlAttribute.getUnique_name() + "' as shared degenerate column in dimension '" + mlDimension.getUnique_name() + "'");
                                    }
                                }
                            }
                        } else {
                            //Make sure this attribute has a name column and dataset to match this name column as well as a key column
                            if (mlProject.getMLColFromName(mlAttribute.getName_column(), mlAttribute.getDataset()) == null) {
                                // Regular attributes look up the name and key columns only under
                                // the dataset name as written; only the sort column also tries the
                                // addDatasetExt form.
                                throw new MLValidationException("[822] Can't find name column '" + mlAttribute.getName_column() + "' in dataset '" + mlAttribute.getDataset() + "' needed for attribute '" + mlAttribute.getUnique_name() + "' in dimension '" + mlDimension.getUnique_name() + "'");
                            }
                            //Don't verify key columns if this attribute has a role
                            if (!Tools.hasStringValue(mlAttribute.getRole())) {
                                //Verify that all key columns exist
                                if (Tools.hasListValueAny(mlAttribute.getKey_columns())) {
                                    // Attributes with a role skip this key column check; the role
                                    // itself is validated below.
                                    for (String keyCol : mlAttribute.getKey_columns()) {
                                        if (mlProject.getMLColFromName(keyCol, mlAttribute.getDataset()) == null) {
                                            throw new MLValidationException("[822] Can't find key column '" + keyCol + "' in dataset '" + mlAttribute.getDataset() + "' needed for attribute '" + mlAttribute.getUnique_name() + "' in dimension '" + mlDimension.getUnique_name() + "'");
                                        }
                                    }
                                }
                            }
                            //Finally verify sort column if it exists
                            if (Tools.hasStringValue(mlAttribute.getSort_column())) {
                                if (mlProject.getMLColFromName(mlAttribute.getSort_column(), Tools.addDatasetExt(mlAttribute.getDataset())) == null && mlProject.getMLColFromName(mlAttribute.getSort_column(), mlAttribute.getDataset()) == null) {
                                    throw new MLValidationException("[822] Can't find sort column '" + mlAttribute.getSort_column() + "' in dataset '" + Tools.addDatasetExt(mlAttribute.getDataset()) + "' needed for attribute '" + mlAttribute.getUnique_name() + "' in dimension '" + mlDimension.getUnique_name() + "'");
                                }
                            }
                        }
                        Boolean found;
                        if (Tools.hasStringValue(mlAttribute.getAssociated_hierarchy())) {
                            found = false;
                            // The associated hierarchy must match a hierarchy name, ignoring case.
                            for (MLHierarchy mlHierarchy : mlDimension.getHierarchies()) {
                                if (mlHierarchy.getUnique_name().equalsIgnoreCase(mlAttribute.getAssociated_hierarchy())) {
                                    found = true;
                                    break;
                                }
                            }
                            if (!found) {
                                throw new MLValidationException("[801] Secondary attribute '" + mlAttribute.getUnique_name() + "' is associated with hierarchy '" + mlAttribute.getAssociated_hierarchy() + "' which is not found");
                            }
                        }
                        // Only the role "security", in any case, is accepted, and it requires the
                        // dimension to define a security object.
                        if (Tools.hasStringValue(mlAttribute.getRole())) {
                            if (!mlAttribute.getRole().equalsIgnoreCase("security")) {
                                throw new MLValidationException("[801] Attribute '" + mlAttribute.getUnique_name() + "' has an unrecognized role value of: " + mlAttribute.getRole());
                            } else {
                                //Make sure dimension has a security object defined if a security role is used
                                if (mlDimension.getSecurity() == null) {
                                    throw new MLValidationException("[801] Attribute '" + mlAttribute.getUnique_name() + "' in dimension '" + mlDimension.getUnique_name() + "' appears to be used for security defined in an older version of AtScale and needs to upgraded to the current security features.");
                                }
                            }
                        }
                        //Next validate allowed calculations for any specific dma values, if found
                        if (mlAttribute.getAllowed_calcs_for_dma() != null) {
                            // Each allowed DMA calculation must be one of the listed function
                            // names, matched after lowercasing.
                            for (String calc : mlAttribute.getAllowed_calcs_for_dma()) {
                                if (!Tools.inList(calc.toLowerCase(Locale.ROOT), Arrays.asList("lag", "parallelperiod", "ancestor", "descendants", "siblings", "periodstodate", "range", "datesperiodstodate"))) {
                                    throw new MLValidationException("[823] Allowed calc for DMA value of '" + calc + "' unrecognized and needed for attribute '" + mlAttribute.getUnique_name() + "' in dimension '" + mlDimension.getUnique_name() + "'");
                                }
                            }
                        }
                    }
                    //Check all metrical attributes
                    if (Tools.hasListValueAny(mlDimension.getMetrics())) {
                        // Each metrical attribute needs a hierarchy first and then a level; the
                        // first one missing is reported.
                        for (MLMetric mlMetric : mlDimension.getMetrics()) {
                            if (!Tools.hasStringValue(mlMetric.getHierarchy())) {
                                throw new MLValidationException("[824] Metric '" + mlMetric.getUnique_name() + "' appears to be a metrical attribute but is missing mandatory field: hierarchy");
                            } else if (!Tools.hasStringValue(mlMetric.getLevel())) {
                                throw new MLValidationException("[824] Metric '" + mlMetric.getUnique_name() + "' appears to be a metrical attribute but is missing mandatory field: level");
                            }
                        }
                    }
                    //Check security settings
                    MLSecurity security = mlDimension.getSecurity();
                    if (security != null) {
                        if (!Tools.hasStringValue(security.getFilter_key_column())) {
                            throw new MLValidationException("[806] Security dimension '" + mlDimension.getUnique_name() + "' is missing required field: filterKeyColumn");
                        } else if (!mlDimension.singleKeyColumnExists(security.getFilter_key_column())) {
                            throw new MLValidationException("[806] Security filter key column '" + security.getFilter_key_column() + "' in dimension '" + mlDimension.getUnique_name() + "' is not found in dimension attributes");
                        }
                        if (!Tools.hasStringValue(security.getIds_column())) {
                            throw new MLValidationException("[806] Security dimension '" + mlDimension.getUnique_name() + "' is missing required field: idscolumn");
                        } else if (!mlDimension.nameColumnExists(security.getIds_column())) {
                            throw new MLValidationException("[806] Security ids column '" + security.getIds_column() + "' in dimension '" + mlDimension.getUnique_name() + "' is not found in dimension attributes");
                        }
                        if (!Tools.hasStringValue(security.getId_type()) || !Tools.inList(security.getId_type().toLowerCase(Locale.ROOT), Arrays.asList("group", "user"))) {
                            throw new MLValidationException("[806] Security dimension '" + mlDimension.getUnique_name() + "' requires an id type of either group or user");
                        } else {
                            // The value is stored lowercased once valid, so "User" becomes "user".
                            security.setId_type(security.getId_type().toLowerCase(Locale.ROOT));
                        }
                        if (!Tools.hasStringValue(security.getScope()) || !Tools.inList(security.getScope().toLowerCase(Locale.ROOT), Arrays.asList("related", "all", "fact"))) {
                            throw new MLValidationException("[806] Security dimension '" + mlDimension.getUnique_name() + "' requires a scope value of related, all or fact");
                        } else {
                            // Scope gets the same normalisation, so "Related" is stored as
                            // "related".
                            security.setScope(security.getScope().toLowerCase(Locale.ROOT));
                        }
                    }
                    //If this dimension has calculation groups, validate these
                    if (Tools.hasListValueAny(mlDimension.getCalculation_groups())) {
                        // Each calculation group needs a name and at least one member, and each
                        // member needs a name and either an expression or a template.
                        for (MLCalculationGroup cg : mlDimension.getCalculation_groups()) {
                            if (!Tools.hasStringValue(cg.getUnique_name())) {
                                throw new MLValidationException("[825] Calculation Group in dimension '" + mlDimension.getUnique_name() + "' is missing required field: unique_name");
                            }
                            if (!Tools.hasListValueAny(cg.getCalculated_members())) {
                                throw new MLValidationException("[825] Calculation Group '" + cg.getUnique_name() + "' in dimension '" + mlDimension.getUnique_name() + "' is missing calculated_members");
                            }
                            for (MLCalculatedMember calc : cg.getCalculated_members()) {
                                if (!Tools.hasStringValue(calc.getUnique_name())) {
                                    throw new MLValidationException("[825] Calculation in calculation group '" + cg.getUnique_name() + "' in dimension '" + mlDimension.getUnique_name() + "' is missing required field: unique_name");
                                }
                                if (!Tools.hasStringValue(calc.getExpression()) && !Tools.hasStringValue(calc.getTemplate())) {
                                    throw new MLValidationException("[825] Calculation  '" + calc.getUnique_name() + "' in calculation group '" + cg.getUnique_name() + "' in dimension '" + mlDimension.getUnique_name() + "' is missing required field: expression");
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
