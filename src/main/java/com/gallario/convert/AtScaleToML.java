/*
 * Converts a parsed source Schema into an MLProject, filling in connections, datasets, models,
 * dimensions, metrics, calculations, relationships, aggregates, drill-throughs, partitions, level
 * aliases and perspectives. convertToML drives the whole path. It seeds the project's
 * case-insensitive allQN set and builds one MLModel per cube, then datasets, shared and degenerate
 * dimensions, and per-cube metrics and calculations, before relationships are derived and later
 * steps rewrite them. The class holds no state besides its logger, so every step reads and writes
 * the MLProject passed along. Later steps depend on earlier ones having already added models,
 * dimensions, metrics and relationships. Names are mapped through per-model override lookups and
 * mappedQN, so references stay consistent once clashing names have been renamed.
 */
package com.gallario.convert;

import static com.gallario.utils.Tools.*;

import com.gallario.api.AtScaleServerClient;
import com.gallario.ml_model.MLAggregate;
import com.gallario.ml_model.MLAttrRef;
import com.gallario.ml_model.MLAttribute;
import com.gallario.ml_model.MLCalculatedMember;
import com.gallario.ml_model.MLCalculationGroup;
import com.gallario.ml_model.MLColumn;
import com.gallario.ml_model.MLConnection;
import com.gallario.ml_model.MLConstraintTranslation;
import com.gallario.ml_model.MLCustomEmptyMember;
import com.gallario.ml_model.MLDataset;
import com.gallario.ml_model.MLDimension;
import com.gallario.ml_model.MLDrillThrough;
import com.gallario.ml_model.MLFrom;
import com.gallario.ml_model.MLHierarchy;
import com.gallario.ml_model.MLLevel;
import com.gallario.ml_model.MLMetric;
import com.gallario.ml_model.MLMetricReference;
import com.gallario.ml_model.MLModel;
import com.gallario.ml_model.MLModelerMetadata;
import com.gallario.ml_model.MLParallelPeriod;
import com.gallario.ml_model.MLPartition;
import com.gallario.ml_model.MLPerspective;
import com.gallario.ml_model.MLPhysical;
import com.gallario.ml_model.MLProject;
import com.gallario.ml_model.MLRelationship;
import com.gallario.ml_model.MLRowSecurity;
import com.gallario.ml_model.MLSecurity;
import com.gallario.ml_model.MLSemiAdditive;
import com.gallario.ml_model.MLTo;
import com.gallario.physical.ColumnPhysical;
import com.gallario.physical.Physical;
import com.gallario.project_2_0.AllowedCalculationTypes;
import com.gallario.project_2_0.Annotated;
import com.gallario.project_2_0.Attribute;
import com.gallario.project_2_0.AttributeKey;
import com.gallario.project_2_0.AttributeProperties;
import com.gallario.project_2_0.AttributeRef;
import com.gallario.project_2_0.AttributeType;
import com.gallario.project_2_0.CalculatedMember;
import com.gallario.project_2_0.CalculatedMemberUsage;
import com.gallario.project_2_0.CalculationGroup;
import com.gallario.project_2_0.CalculationTypeValue;
import com.gallario.project_2_0.CubeAggregate;
import com.gallario.project_2_0.CubeProperties;
import com.gallario.project_2_0.Cubes;
import com.gallario.project_2_0.DataSet;
import com.gallario.project_2_0.DataSetAttributeRef;
import com.gallario.project_2_0.DataSetKeyRef;
import com.gallario.project_2_0.DataSetPhysical;
import com.gallario.project_2_0.DataSetRef;
import com.gallario.project_2_0.Dimension;
import com.gallario.project_2_0.DimensionType;
import com.gallario.project_2_0.DrillThrough;
import com.gallario.project_2_0.DynamicConstraint;
import com.gallario.project_2_0.ExistingRefPath;
import com.gallario.project_2_0.FlatProtoAttributeRef;
import com.gallario.project_2_0.Formatting;
import com.gallario.project_2_0.Hierarchy;
import com.gallario.project_2_0.KeyedAttribute;
import com.gallario.project_2_0.KeyedAttributeRef;
import com.gallario.project_2_0.Level;
import com.gallario.project_2_0.MeasureAdditivity;
import com.gallario.project_2_0.ParallelPeriod;
import com.gallario.project_2_0.ParallelPeriods;
import com.gallario.project_2_0.PerspectiveCalculatedMemberRef;
import com.gallario.project_2_0.PerspectiveFlatAttributeRef;
import com.gallario.project_2_0.PerspectiveFlatDimensionRef;
import com.gallario.project_2_0.PerspectiveFlatHierarchyRef;
import com.gallario.project_2_0.PerspectiveFlatLevelRef;
import com.gallario.project_2_0.Perspectives;
import com.gallario.project_2_0.Schema;
import com.gallario.utils.ASValidationException;
import com.gallario.utils.Constants;
import com.gallario.utils.MLValidationException;
import com.gallario.utils.Tools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;

import org.apache.commons.collections.CollectionUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.glassfish.pfl.basic.contain.Pair;

/**
 * Every method is static except equals, hashCode and toString, which treat all instances as equal.
 */
public class AtScaleToML {

    private static final Logger logger = LogManager.getLogger(AtScaleToML.class);

    /**
     * Converts an AtScale project into an SML project by running each conversion step in turn
     * @param asProject   The AtScale project to convert
     * @param mlProject   The MLProject object that gets populated by the conversion steps
     * @param client      Client for the AtScale server
     * @return The updated mlProject object
     * @throws Exception  If the conversion fails
     */
    public static MLProject convertToML(Schema asProject, MLProject mlProject, AtScaleServerClient client) throws Exception {
        Tools.printHeader("");
        // allQN must exist before addOriginalToAllQN writes into it. The case-insensitive order
        // makes Sales and sales count as one name. A set the caller already supplied is kept
        // rather than replaced.
        if (mlProject.getAllQN() == null) {
            mlProject.setAllQN(new TreeSet<>(String.CASE_INSENSITIVE_ORDER));
        }

        // The source names go in first, before any model, metric or dimension is named, so the set
        // already holds every original name when later steps pick names.
        addOriginalToAllQN(asProject, mlProject);
        addConnections(asProject, mlProject, client);
        addRepoProject(asProject, mlProject);

        if (mlProject.getModels() == null) {
            mlProject.setModels(new ArrayList<MLModel>());
        }
        // Each cube becomes an empty MLModel here. addMetrics and addCalculations throw when
        // modelFromName cannot find the model for a cube, so this loop must run before them.
        for (Cubes.Cube cube : asProject.getCubes().getCube()) {
            addModel(mlProject, cube);
        }

        if (mlProject.getDataset_properties() == null) {
            mlProject.setDataset_properties(new TreeMap<>(String.CASE_INSENSITIVE_ORDER));
        }
        // For each source dataset the MLDataset is created first and only then filled with
        // columns, since populateMLColumnsFromAtScale finds it by name through mlDsFromAsDsName.
        for (DataSet ds : asProject.getDataSets().getDataSet()) {
            ToML.createMLDatasetFromAS(mlProject, asProject, ds.getName());
            populateMLColumnsFromAtScale(mlProject, ds);
        }

        // Collects the key-ref IDs of level attributes that carry a partition rank.
        // createMLAttributeForDim adds to it while dimensions are built, and the set is then
        // handed to addJoinsIn.
        Set<String> keyrefsForPartitionRank = new HashSet<>();

        // Shared dimensions are built with isDegenerate false and no cube, so their unique name is
        // the source name unchanged and no override messages are gathered.
        for (Dimension dim : asProject.getDimensions().getDimensions()) {
            MLDimension mlDim = createMLDimFromAS(mlProject, asProject, dim, false, null, null, keyrefsForPartitionRank);
            mlProject.getDimensions().add(mlDim);
        }
        // Runs after the shared dimensions and before the degenerate ones, so only shared
        // dimension names get an empty case-insensitive entry in the query-names map.
        addStandardDimsToQNMap(mlProject);

        for (Cubes.Cube cube : asProject.getCubes().getCube()) {
            // Override messages are collected per cube and keyed by model name, so one warning per
            // model lists every degenerate dimension that was renamed.
            Map<String, Set<String>> messages = new HashMap<>();
            for (Dimension dim : cube.getDimensions().getDegenerateDimensionsOnly()) {
                MLDimension mlDim = createMLDimFromAS(mlProject, asProject, dim, true, cube.getName(), messages, keyrefsForPartitionRank);
                mlProject.getDimensions().add(mlDim);
            }
            if (messages.size() > 0) {
                for (Map.Entry<String, Set<String>> pair : messages.entrySet()) {
                    logger.warn("[513] Added " + pair.getValue().size() + " override(s) on model '" + pair.getKey() + "' for degenerate dimension(s) and updated label:  " + printSet(pair.getValue(), "") + ". This could be because more than one model uses an object with the same unique name, or if a special character like '/' was found in the name and thus cannot be used for a file name");
                }
            }
            // Metrics and calculations are added per cube after that cube's degenerate dimensions
            // exist. Both record their names with overrides when a name is already taken.
            addMetrics(asProject, mlProject, cube);
            addCalculations(asProject, mlProject, cube);
        }

        // Metrical attributes run after every dimension exists, since each one is attached to the
        // MLDimension found by its name.
        addMetricalAttributes(asProject, mlProject);

        // The lookup is built only after all metrics, calculations and degenerate dimensions have
        // recorded their overrides. addOverridesToCalcExpressions reads it to rewrite bracketed
        // names in expressions, but only when APPLY_OVERRIDES_TO_CALCS is set.
        addOverridesLookup(mlProject);
        if (Constants.APPLY_OVERRIDES_TO_CALCS) {
            addOverridesToCalcExpressions(mlProject);
        }

        // Relationships are derived with newModel false, so fact joins go onto the models made
        // above. updatePartitionRank and updateSemiAdditive read and rewrite those relationships,
        // so they must come after this call.
        addJoinsIn(asProject, mlProject, false, keyrefsForPartitionRank);
        updatePartitionRank(mlProject);
        updateSemiAdditive(mlProject);

        // Aggregates, drill-throughs, partitions, level aliases and perspectives resolve names
        // through mappedQN and model lookups, so they run once models, metrics and dimensions are
        // complete.
        addAggregates(asProject, mlProject);
        addDrillThroughs(asProject, mlProject);
        addPartitions(asProject, mlProject);
        addLevelAliases(asProject, mlProject);
        addPerspectives(asProject, mlProject);

        // Runs last, so any model still holding no metric references gets a hidden row-count
        // metric. A model with no relationships or dimensions either makes this throw.
        addSingleMeasure(mlProject);
        return mlProject;
    }

    /**
     * Moves partition-rank constraints off relationships that join to a ranked level. Each
     * constraint goes onto the deepest relationship from the same dataset into a lower level of
     * the same hierarchy, and the original relationship is then deleted. Example: hierarchy Year,
     * Quarter, Month has a rank on Year, and fact.dataset joins both Year and Month. The Month
     * relationship gets a constraint translation naming the Year level and the Year relationship's
     * join columns, and the Year relationship is removed. A ranked relationship with no deeper
     * match is left alone.
     */
    private static void updatePartitionRank(MLProject mlProject) {
        // Names are collected first and removed in one call after all loops, so no relationship
        // list changes while it is being iterated.
        Set<String> relsToDelete = new HashSet<>();
        if (mlProject.getDimensions() != null) {
            for (MLDimension dim : mlProject.getDimensions()) {
                if (dim.listLevelAttributes() != null) {
                    for (MLAttribute levelAttr : dim.listLevelAttributes()) {
                        if (levelAttr.getConstraint_translation_rank() != null) {
                            for (MLHierarchy hier : dim.getHierarchies()) {
                                for (Integer levelNum = 0; levelNum < hier.getLevels().size(); levelNum++) {
                                    MLLevel level = hier.getLevels().get(levelNum);
                                    // The ranked attribute is matched to the hierarchy level with
                                    // the same unique name. A level attribute used in several
                                    // hierarchies is handled once for each hierarchy.
                                    if (level.getUnique_name().equals(levelAttr.getUnique_name())) {
                                        //check if any fact relationships use the level
                                        List<MLRelationship> relsForRank = relsForRankLevel(mlProject, dim, levelAttr);
                                        for (MLRelationship relForRank : relsForRank) {
                                            MLRelationship lowestLevel = lowestRelInHier(mlProject, dim, hier, relForRank);
                                            if (lowestLevel == null) {
                                                continue;
                                            }
                                            lowestLevel.setConstraint_translation(new MLConstraintTranslation(level.getUnique_name(), relForRank.getFrom().getJoin_columns()));
                                            // A name matched by more than one ranked level is
                                            // stored once, since the set merges duplicates.
                                            relsToDelete.add(relForRank.getUnique_name());
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        mlProject.removeModelRelationships(relsToDelete);
    }

    /**
     * Searches every model for a relationship that comes from the same dataset, goes into the same
     * dimension, has a compatible role play, and targets a level below relIn's level in this
     * hierarchy. It returns the deepest one, or null when none exists. Positions come from
     * positionOfLevel, and the range rankLevel+1 to the last index is tested as intBetween applies
     * it.
     */
    private static MLRelationship lowestRelInHier(MLProject mlProject, MLDimension dim, MLHierarchy hier, MLRelationship relIn) {
        Integer rankLevel = hier.positionOfLevel(relIn.getTo().getLevel());
        Integer lowestLevel = rankLevel;
        MLRelationship lowestRel = null;
        for (MLModel model : mlProject.getModels()) {
            for (MLRelationship relationship : model.getRelationships()) {
                Integer position = hier.positionOfLevel(relationship.getTo().getLevel());
                // The role-play test goes through samePrefixOrNone, so role-played and plain joins
                // into one dimension are compared by that helper rather than by plain equality.
                if (intBetween(position, rankLevel + 1, hier.getLevels().size() - 1) && relationship.getFrom().getDataset().equals(relIn.getFrom().getDataset()) && relationship.getTo().getDimension().equals(relIn.getTo().getDimension()) && samePrefixOrNone(relationship.getRole_play(), relIn.getRole_play())) {
                    // A match at the last level returns at once, since no deeper level exists.
                    // Otherwise the first match is taken, and later ones replace it only when
                    // strictly deeper, so ties keep the earliest found.
                    if (position == hier.getLevels().size() - 1) {
                        //stop here, can't be lower found than this
                        return relationship;
                    } else {
                        //there can be more than one relationship found so keep track of the lowest one possible
                        if (lowestRel == null || position > lowestLevel) {
                            lowestRel = relationship;
                            lowestLevel = position;
                        }
                    }
                }
            }
        }
        return lowestRel;
    }

    /**
     * Collects, across every model, the relationships whose target is this dimension and exactly
     * this level name. Names are compared case-sensitively with equals.
     */
    private static List<MLRelationship> relsForRankLevel(MLProject mlProject, MLDimension dim, MLAttribute levelAttr) {
        List<MLRelationship> relsForRank = new ArrayList<>();
        for (MLModel model : mlProject.getModels()) {
            for (MLRelationship relationship : model.getRelationships()) {
                if (relationship.getTo().getDimension().equals(dim.getUnique_name()) && relationship.getTo().getLevel().equals(levelAttr.getUnique_name())) {
                    relsForRank.add(relationship);
                }
            }
        }
        return relsForRank;
    }

    /**
     * Gives each model with no metric references a hidden metric that counts rows. The metric is a
     * sum over a new int column whose SQL is the constant 1, placed in a dataset the model already
     * uses. The metric name and column name both start from rows, and the name helpers append 1 to
     * 999 when rows is already taken.
     */
    private static void addSingleMeasure(MLProject mlProject) throws Exception {
        for (MLModel mlModel : mlProject.getModels()) {
            if (!hasListValueAny(mlModel.getMetrics())) {
                String metricUniqueName = makeUniqueMetricName(mlProject, "rows");
                MLMetric defaultMetric = new MLMetric(metricUniqueName, "metric");
                defaultMetric.setLabel("Number of Rows");
                defaultMetric.setIs_hidden(true);
                defaultMetric.setCalculation_method("sum");
                MLDataset mlDataset;

                //find a good dataset for the model to point to
                if (hasListValueAny(mlModel.getRelationships())) {
                    mlDataset = mlProject.datasetFromName(mlModel.getRelationships().get(0).getFrom().getDataset());
                } else if (hasListValueAny(mlModel.getDimensions())) {
                    MLDimension mlDimension = mlProject.dimensionFromName(mlModel.getDimensions().get(0));
                    if (hasListValueAny(mlDimension.getLevel_attributes())) {
                        mlDataset = mlProject.datasetFromName(mlDimension.getLevel_attributes().get(0).getDataset());
                    } else {
                        mlDataset = mlProject.datasetFromName(mlDimension.getAttributes().get(0).getDataset());
                    }
                } else {
                    // A model with no metrics, relationships or dimensions has nothing to count,
                    // so conversion stops here.
                    throw new MLValidationException("No measures, relationships or dimensions found on model '" + mlModel.getLabel() + "'. A model cannot be converted to SML if it is empty. Please remove the original cube");
                }
                String colUniqueName = makeUniqueColumnName(mlDataset, "rows");
                // The MLColumn arguments are name, type int, SQL 1 and no map, in the same order
                // createColumnFromPhysical passes name, datatype, SQL and map.
                mlDataset.getColumns().add(new MLColumn(colUniqueName, "int", "1", null));

                defaultMetric.setDataset(mlDataset.getUnique_name());
                defaultMetric.setColumn(colUniqueName);

                // The model holds only a reference by unique name with an empty folder. The
                // MLMetric itself goes into the project list, which is created here if absent.
                mlModel.getMetrics().add(new MLMetricReference(metricUniqueName, ""));
                if (mlProject.getMetrics() == null) {
                    mlProject.setMetrics(new ArrayList<>());
                }
                mlProject.getMetrics().add(defaultMetric);
            }
        }
    }

    /**
     * Returns the base name when no metric uses it, otherwise the first free name from base1 to
     * base999. Example: with rows and rows1 taken, rows2 comes back. When all 1000 names are
     * taken, the base name is returned even though it exists.
     */
    private static String makeUniqueMetricName(MLProject mlProject, String defaultColumnName) {
        if (!mlProject.metricExists(defaultColumnName)) {
            return defaultColumnName;
        } else {
            for (int i = 1; i < 1000; i++) {
                if (!mlProject.metricExists(defaultColumnName + i)) {
                    return defaultColumnName + i;
                }
            }
        }
        return defaultColumnName;
    }

    /**
     * Uses the same scheme as makeUniqueMetricName but checks only this dataset's columns, so a
     * rows column may already exist in another dataset.
     */
    private static String makeUniqueColumnName(MLDataset mlDataset, String defaultColumnName) {
        //see if column with name already exist and use a different column name
        if (!mlDataset.colNameExists(defaultColumnName)) {
            return defaultColumnName;
        } else {
            for (int i = 1; i < 1000; i++) {
                if (!mlDataset.colNameExists(defaultColumnName + i)) {
                    return defaultColumnName + i;
                }
            }
        }
        return defaultColumnName;
    }

    /**
     * Renames any model whose unique name equals a dimension name, ignoring case, by appending
     * .model. It then rewrites the model list of every project metric to use the new name. Once a
     * clash is found, the project's metrics list must be non-null.
     */
    public static void updateModelNames(MLProject mlProject) {
        // Dimension names are lowercased into a plain set, so the lookup ignores case without
        // needing a case-insensitive set.
        Set<String> dimNames = new HashSet<>();
        if (Tools.hasListValueAny(mlProject.getDimensions())) {
            for (MLDimension mlDimension : mlProject.getDimensions()) {
                dimNames.add(mlDimension.getUnique_name().toLowerCase());
            }
        }
        for (MLModel mlModel : mlProject.getModels()) {
            if (dimNames.contains(mlModel.getUnique_name().toLowerCase())) {
                logger.warn("Model and dimension found with the same name of '" + mlModel.getUnique_name() + "' so model will get a new unique_name of '" + mlModel.getUnique_name() + ".model'");
                mlModel.setUnique_name(mlModel.getUnique_name() + ".model");
                for (MLMetric mlMetric : mlProject.getMetrics()) {
                    Set<String> newModels = new HashSet<>();
                    for (String modelName : mlMetric.getModels()) {
                        // A metric listing the old name, ignoring case, is switched to the new
                        // one. Example: model "Sales" becomes "Sales.model", and a metric listing
                        // "sales" is switched to "Sales.model". The rebuilt set loses the list's
                        // order and merges duplicates.
                        if (mlModel.getUnique_name().equalsIgnoreCase(modelName + ".model")) {
                            newModels.add(mlModel.getUnique_name());
                        } else {
                            newModels.add(modelName);
                        }
                    }
                    mlMetric.setModels(newModels);
                }
            }
        }
    }

    /**
     * Resolves each semi-additive metric's level references into relationship names. It looks
     * first among the model's fact relationships and then among embedded dimension relationships.
     * The project metric list is rebuilt without metrics that end up with neither relationships
     * nor degenerate dimensions. Metrics without semi-additivity pass through unchanged and keep
     * their order.
     */
    private static void updateSemiAdditive(MLProject mlProject) {
        //update relationships into semi-additive measures
        if (Tools.hasListValueAny(mlProject.getMetrics())) {
            ArrayList<MLMetric> newMetrics = new ArrayList<>();
            for (MLMetric mlMetric : mlProject.getMetrics()) {
                Boolean toCreate = true;
                if (mlMetric.getSemi_additive() != null) {
                    MLModel mlModel = mlProject.modelFromMetric(mlMetric);
                    if (Tools.hasListValueAny(mlModel.getRelationships()) && mlMetric.getSemi_additive().getLevelRefs() != null) {
                        for (MLSemiAdditive.LevelRef levelRef : mlMetric.getSemi_additive().getLevelRefs()) {
                            // A non-null name means relationshipNameFromSemiAdditiveRef has
                            // already created the relationships list, so the add below never meets
                            // a null list.
                            String relToAdd = relationshipNameFromSemiAdditiveRef(mlMetric, true, mlModel.getRelationships(), levelRef);
                            if (relToAdd != null) {
                                mlMetric.getSemi_additive().getRelationships().add(relToAdd);
                            } else {
                                //search in dimensions
                                for (MLDimension mlDimension : mlProject.getDimensions()) {
                                    if (mlDimension.getRelationships() == null) {
                                        continue;
                                    }
                                    relToAdd = relationshipNameFromSemiAdditiveRef(mlMetric, false, mlDimension.getRelationships(), levelRef);
                                    if (relToAdd != null) {
                                        break;
                                    }
                                }
                                if (relToAdd != null) {
                                    mlMetric.getSemi_additive().getRelationships().add(relToAdd);
                                } else {
                                    logger.warn("[530] Can't create relationship to '" + levelRef.getLevel() + "' for semi-additive measure '" + mlMetric.getUnique_name() + "'");
                                }
                            }
                        }
                    }
                    //level refs are not kept in the SML
                    if (Tools.hasListValueAny(mlMetric.getSemi_additive().getLevelRefs())) {
                        mlMetric.getSemi_additive().setLevelRefs(null);
                    }
                    //don't create the metric if no relationships or degenerate dimensions were resolved
                    if (!Tools.hasListValueAny(mlMetric.getSemi_additive().getRelationships()) && !Tools.hasListValueAny(mlMetric.getSemi_additive().getDegenerate_dimensions())) {
                        logger.warn("[530] Semi-additive metric '" + mlMetric.getUnique_name() + "' will not be created because no valid relationships or degenerate dimensions were found");
                        toCreate = false;
                    }
                }
                if (toCreate) {
                    newMetrics.add(mlMetric);
                }
            }
            mlProject.setMetrics(newMetrics);
        }
    }

    /**
     * Returns the unique name of the first relationship that targets the level reference's
     * dimension and level with a matching role play, or null. For fact relationships, the metric's
     * dataset must also be the relationship's source dataset. For dimension relationships, only
     * type embedded counts. Before returning a name, it creates the metric's empty relationships
     * list when missing, and callers rely on that.
     */
    private static String relationshipNameFromSemiAdditiveRef(MLMetric mlMetric, Boolean isFact, List<MLRelationship> relationships, MLSemiAdditive.LevelRef levelRef) {
        for (MLRelationship mlRelationship : relationships) {
            if (isFact) {
                // A null metric, or one from another dataset, skips every fact relationship, so
                // null comes back for it.
                if (mlMetric == null || !mlMetric.getDataset().equals(mlRelationship.getFrom().getDataset()) || !Tools.hasListValueAny(mlMetric.getSemi_additive().getLevelRefs())) {
                    continue;
                }
            }
            if (!levelRef.getDimension().equals(mlRelationship.getTo().getDimension()) || !levelRef.getLevel().equals(mlRelationship.getTo().getLevel())) {
                continue;
            }
            if (!sameRolePlay(levelRef, mlRelationship)) {
                continue;
            }
            if (isFact) {
                if (mlMetric.getSemi_additive().getRelationships() == null) {
                    mlMetric.getSemi_additive().setRelationships(new ArrayList<>());
                }
                return mlRelationship.getUnique_name();
            } else {
                if ("embedded".equals(mlRelationship.getType())) {
                    if (mlMetric.getSemi_additive().getRelationships() == null) {
                        mlMetric.getSemi_additive().setRelationships(new ArrayList<>());
                    }
                    return mlRelationship.getUnique_name();
                }
            }
        }
        return null;
    }

    /**
     * A level reference without role plays matches any relationship. With role plays, only the
     * first entry counts, and it must be non-empty and agree with the relationship's role play
     * under samePrefixOrNone.
     */
    private static boolean sameRolePlay(MLSemiAdditive.LevelRef levelRef, MLRelationship mlRelationship) {
        if (Tools.hasListValueAny(levelRef.getRole_plays())) {
            if (!Tools.hasListValueAny(levelRef.getRole_plays())) {
                return false;
            } else {
                if (!Tools.hasStringValue(levelRef.getRole_plays().get(0))) { //string value check
                    return false;
                } else {
                    if (!Tools.samePrefixOrNone(levelRef.getRole_plays().get(0), mlRelationship.getRole_play())) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Adds to allQN the source names of datasets, shared dimensions, cubes, each cube's degenerate
     * dimensions and measures, and calculated members. Because the set ignores case, names
     * differing only in case are stored once.
     */
    private static void addOriginalToAllQN(Schema asProject, MLProject mlProject) {
        Tools.printHeader("Tracks all unique query names so truly unique versions are used when needed");
        Set<String> allQN = mlProject.getAllQN();
        if (asProject.getDataSets() != null) {
            for (DataSet ds : asProject.getDataSets().getDataSet()) {
                allQN.add(ds.getName());
            }
        }
        if (asProject.getDimensions() != null) {
            for (Dimension dimension : asProject.getDimensions().getDimensions()) {
                allQN.add(dimension.getName());
            }
        }
        for (Cubes.Cube cube : asProject.getCubes().getCube()) {
            allQN.add(cube.getName());
            if (cube.getDimensions() != null) {
                for (Dimension dimension : cube.getDimensions().getDegenerateDimensionsOnly()) {
                    allQN.add(dimension.getName());
                }
            }
            if (cube.getAttributes() != null) {
                for (Attribute measure : cube.getAttributes().getAttributesOnly()) {
                    allQN.add(measure.getName());
                }
            }
        }
        if (asProject.getCalculatedMembers() != null) {
            for (CalculatedMember calc : asProject.getCalculatedMembers().getCalculatedMember()) {
                allQN.add(calc.getName());
            }
        }
    }

    /**
     * Puts an empty case-insensitive map into the query-names map under each dimension the project
     * holds at the time of the call. put replaces any entry already stored under that name.
     */
    private static void addStandardDimsToQNMap(MLProject mlProject) {
        TreeMap<String, Map<String, String>> qnMap = mlProject.getQueryNamesMap();
        if (mlProject.getDimensions() != null) {
            for (MLDimension mlDimension : mlProject.getDimensions()) {
                qnMap.put(mlDimension.getUnique_name(), new TreeMap<>(String.CASE_INSENSITIVE_ORDER));
            }
        }
    }

    /**
     * Rewrites bracketed measure names in metric expressions to the override names of the models
     * the metric belongs to. Example: a model whose lookup maps Sales to Sales_1 turns [Sales]
     * into [Sales_1]. Expressions of 12 characters or fewer are left as they are.
     */
    private static void addOverridesToCalcExpressions(MLProject mlProject) {
        if (mlProject.getMetrics() != null) {
            for (MLMetric calc : mlProject.getMetrics()) {
                if (hasStringValue(calc.getExpression()) && calc.getExpression().length() > 12) {
                    Set<String> usedMeasures = new HashSet<>();
                    // listMeasuresInExpression fills usedMeasures with the measure names found in
                    // the expression; repeats collapse in the set.
                    ProjectValidation.listMeasuresInExpression(calc.getExpression(), calc.getName(), usedMeasures);
                    for (String usedMeas : usedMeasures) {
                        for (String modelName : calc.getModels()) {
                            MLModel mlModel = mlProject.modelFromName(modelName);
                            if (mlModel != null && mlModel.getOverridesLookup() != null && mlModel.getOverridesLookup().containsKey(usedMeas)) {
                                //found an override to use
                                String old = "\\[" + Pattern.quote(usedMeas) + "\\]";
                                String replacement = "[" + mlModel.getOverridesLookup().get(usedMeas) + "]";
                                calc.setExpression(calc.getExpression().replaceAll(old, Matcher.quoteReplacement(replacement)));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds for each model a case-insensitive map from original query name to override key by
     * inverting its overrides. Example: an entry Sales_1 whose inner map has query_name Sales
     * yields Sales to Sales_1. A model with no query_name entries keeps its lookup unset.
     */
    private static void addOverridesLookup(MLProject mlProject) {
        for (MLModel mlModel : mlProject.getModels()) {
            if (mlModel.getOverrides() != null) {
                TreeMap<String, String> overridesLookup = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                for (Map.Entry<String, Map<String, ?>> pair : mlModel.getOverrides().entrySet()) {
                    for (Map.Entry<String, ?> innerPair : pair.getValue().entrySet()) {
                        if ("query_name".equals(innerPair.getKey())) {
                            // When two overrides share a query_name, in any case, only the one
                            // seen last is kept.
                            overridesLookup.put(innerPair.getValue().toString(), pair.getKey());
                        }
                    }
                }
                if (overridesLookup.size() > 0) {
                    mlModel.setOverridesLookup(overridesLookup);
                }
            }
        }
    }

    /**
     * Creates an MLConnection for each dataset that has a connection plus a table name or SQL,
     * unless mlConnectionFromPhysical already finds one for it. Table datasets are handled in the
     * first pass and query datasets in the second.
     */
    private static void addConnections(Schema asProject, MLProject mlProject, AtScaleServerClient client) {
        Tools.printHeader("");
        //process table-based client/server connections
        for (DataSet ds : asProject.getDataSets().getDataSet()) {
            if (ds.getPhysical() != null && ds.getPhysical().getConnection() != null && hasStringValue(ds.getPhysical().getFirstTableName())) {
                //see if connection needs to be created
                MLConnection mlConnection = mlProject.mlConnectionFromPhysical(ds.getPhysical());
                if (mlConnection == null) {
                    if (mlProject.getConnections() == null) {
                        mlProject.setConnections(new ArrayList<MLConnection>());
                    }
                    //create connection
                    MLConnection newConn = new MLConnection(mlProject, ds.getPhysical().getConnection().getId(), ds.getPhysical().getFirstDatabaseName(), ds.getPhysical().getFirstSchemaName());
                    //look for a name that doesn't exist yet
                    newConn.setUnique_name(MLConnection.getUniqueMLConnectionName(mlProject, ds.getPhysical().getConnection().getId(), ds.getPhysical().getFirstSchemaName()));
                    // A missing database or schema is replaced with placeholder text and a
                    // warning, so the connection still carries both values.
                    if (!hasStringValue(newConn.getDatabase())) {
                        logger.warn("No database found when creating connection '" + newConn.getUnique_name() + "'. A placeholder will be used and will need to be updated in the SML");
                        newConn.setDatabase("<YOUR DATABASE>");
                    }
                    if (!hasStringValue(newConn.getSchema())) {
                        logger.warn("No schema found when creating connection '" + newConn.getUnique_name() + "'. A placeholder will be used and will need to be updated in the SML");
                        newConn.setSchema("<YOUR SCHEMA>");
                    }
                    mlProject.getConnections().add(newConn);
                }
            }
        }
        //process SQL-based client/server connections
        for (DataSet ds : asProject.getDataSets().getDataSet()) {
            if (ds.getPhysical() != null && ds.getPhysical().getConnection() != null && hasStringValue(ds.getPhysical().getFirstSql())) {
                //see if connection needs to be created
                MLConnection mlConnection = mlProject.mlConnectionFromPhysical(ds.getPhysical());
                if (mlConnection == null) {
                    if (mlProject.getConnections() == null) {
                        mlProject.setConnections(new ArrayList<MLConnection>());
                    }
                    //create connection
                    MLConnection newConn = new MLConnection(mlProject, ds.getPhysical().getConnection().getId(), "", "");
                    newConn.setUnique_name(MLConnection.getUniqueMLConnectionName(mlProject, ds.getPhysical().getConnection().getId(), ds.getPhysical().getFirstSchemaName()));
                    newConn.setDatabase("<YOUR DATABASE>");
                    newConn.setSchema("<YOUR SCHEMA>");
                    mlProject.getConnections().add(newConn);
                    //client/server connections for SQL datasets don't have a schema or database so placeholders used
                    logger.warn("No database or schema available when creating connection '" + newConn.getUnique_name() + "' for a query dataset. Placeholders will be used and will need to be updated in the SML");
                }
            }
        }
    }

    /**
     * Makes a model named after the cube and appends it to the project. Its label, description,
     * visibility and default drill-through come from the cube's properties. unique_id copies the
     * unique name, and dataset_properties starts as an empty case-insensitive map.
     */
    private static void addModel(MLProject mlProject, Cubes.Cube cube) {
        Tools.printHeader("");
        MLModel model = new MLModel();
        model.setUnique_name(cube.getName());
        model.setLabel(cube.getName());
        model.setUnique_id(model.getUnique_name());
        model.setDataset_properties(new TreeMap<>(String.CASE_INSENSITIVE_ORDER));

        if (cube.getProperties() != null) {
            if (hasStringValue(cube.getProperties().getPropValue("caption"))) {
                model.setLabel(cube.getProperties().getPropValue("caption"));
            }
            if (hasStringValue(cube.getProperties().getPropValue("description"))) {
                model.setDescription(cube.getProperties().getPropValue("description"));
            }
            // Visibility is only ever set to true here. isTrueDefaultTrue treats a missing visible
            // property as true, and a false value leaves the model's visible field untouched.
            if (isTrueDefaultTrue(cube.getProperties().getVisibleProp())) {
                model.setVisible(true);
            }
        }
        // Only the first include-default-drill-through value is read.
        if (cube.getActions() != null && cube.getActions().getProperties() != null && cube.getActions().getProperties().getIncludeDefaultDrillThrough() != null && cube.getActions().getProperties().getIncludeDefaultDrillThrough().get(0) == true) {
            model.setInclude_default_drillthrough(true);
        }
        if (mlProject.getModels() == null) {
            mlProject.setModels(new ArrayList<MLModel>());
        }
        mlProject.getModels().add(model);
    }

    /**
     * Turns project-level attributes whose aggregation type is metrical into MLMetrics attached to
     * the dimension holding them rather than to a model. Each metric's dataset is first guessed
     * from the attribute reference and then replaced by the dataset of its resolved physical
     * column.
     */
    private static void addMetricalAttributes(Schema asProject, MLProject mlProject) {
        Tools.printHeader("");
        for (Attribute metricalAttr : asProject.getAttributes().getAttributesOnly()) {
            MLMetric metric = new MLMetric();
            metric.setUnique_name(metricalAttr.getName());
            metric.setDataset(addSuffix(asProject.datasetNameFromAttrRefId(metricalAttr.getId()), ".dataset"));
            // setDimReferences runs for every attribute before the metrical check. It fills in
            // hierarchy and level on the metric and returns the owning dimension's name, or null
            // with a warning.
            String dim = setDimReferences(asProject, metricalAttr.getId(), metric);

            if (metricalAttr.getProperties() != null) {
                AttributeProperties props = metricalAttr.getProperties();
                if (props.getAggregationType().isMetrical()) {
                    if (hasStringValue(props.getStringPropValue("description"))) {
                        metric.setDescription(props.getStringPropValue("description"));
                    }
                    if (hasStringValue(props.getStringPropValue("caption"))) {
                        metric.setLabel(props.getStringPropValue("caption"));
                    }
                    if (hasStringValue(props.getStringPropValue("folder"))) {
                        metric.setFolder(props.getStringPropValue("folder"));
                    }
                    if (props.getFormatProperty() != null) {
                        metric.setFormat(props.getFormatProperty().anyToStringFormat());
                    }
                    String agg = props.getAggregationTypeString();
                    if (hasStringValue(agg)) {
                        metric.setCalculation_method(toMLAgg(agg));
                    }
                    String unrelated = props.findUnrelatedDimensionsHandling();
                    if (hasStringValue(unrelated)) {
                        metric.setUnrelated_dimensions_handling(unrelated);
                    }
                    if (isFalseDefaultTrue(props.getPropBooleanValue("is-aggregatable"))) {
                        metric.setIs_aggregatable(false);
                    }
                    addAdditivity(props, asProject, metric);

                    // The column is looked up by the attribute's ID first and then by the key-ref
                    // used for counts. A column without a datatype is given float on the returned
                    // ColumnPhysical.
                    ColumnPhysical colPhysical = metricalAttr.getDatasetAndNameColumnFromProjectOnly(asProject, metricalAttr.getId());
                    if (colPhysical == null) {
                        colPhysical = metricalAttr.getDatasetAndNameColumnFromProjectOnly(asProject, props.getKeyRefForCount());
                    }
                    if (colPhysical == null) {
                        logger.warn("[529] Can't find logical definition for metric '" + metric.getUnique_name() + "' so no dataset or columns will be defined");
                    } else {
                        if (!hasStringValue(colPhysical.getDatatype())) {
                            colPhysical.setDatatype("float");
                        }
                        metric.setDataset(addSuffix(colPhysical.getDataset(), ".dataset"));
                        metric.setColumn(colPhysical.getName());
                    }
                    // A metric with no dimension name is built but stored nowhere. One whose
                    // dimension name matches no MLDimension is logged and dropped.
                    if (hasStringValue(dim)) {
                        MLDimension mlDimension = mlProject.dimensionFromName(dim);
                        if (mlDimension != null) {
                            if (mlDimension.getMetrics() == null) {
                                mlDimension.setMetrics(new ArrayList<MLMetric>());
                            }
                            mlDimension.getMetrics().add(metric);
                        } else {
                            logger.warn("[529] Can't find MLDimension named '" + dim + "' so can't add metrical attribute '" + metric.getUnique_name() + "'");
                        }
                    }
                }
            }

        }
    }

    /**
     * Creates the project metrics for one cube's measures and adds a reference to each on the
     * cube's model. When existsExactlyInProject finds a matching project metric, that metric is
     * shared: the model gets a reference and the existing metric gains this model. Quantile group
     * and quantile instance measures do not become metrics. They are collected and applied
     * afterwards as percentile settings on the metrics they point to.
     */
    private static void addMetrics(Schema asProject, MLProject mlProject, Cubes.Cube cube) throws Exception {
        Tools.printHeader("");
        MLModel mlModel = mlProject.modelFromName(cube.getName());
        if (mlModel == null) {
            throw new Exception("Can't find model for cube: " + cube.getName());
        }
        if (mlModel.getMetrics() == null) {
            mlModel.setMetrics(new ArrayList<>());
        }
        // metricRefs and messages collect, per model name, the shared metrics and the renamed
        // metrics, so each kind is logged once after the loop.
        Map<String, Set<String>> metricRefs = new HashMap<>();
        Map<String, Set<String>> messages = new HashMap<>();
        List<MLMetric.MLPercentile> percentiles = new ArrayList<>();
        for (Attribute meas : cube.getAttributes().getAttributesOnly()) {
            if (mlProject.getMetrics() == null) {
                mlProject.setMetrics(new ArrayList<MLMetric>());
            }
            MLMetric metric = new MLMetric();
            metric.addModel(cube.getName());
            // The label starts as the source name and is replaced by a caption when one exists.
            // The unique name is set only further down, after the sharing check.
            metric.setLabel(meas.getName());

            if (meas.getProperties() != null) {
                AttributeProperties props = meas.getProperties();
                if (hasStringValue(props.getStringPropValue("caption"))) {
                    metric.setLabel(props.getStringPropValue("caption"));
                }
                // stringToBooleanDefaultTrue makes a missing visible property count as visible, so
                // the metric is hidden only when the property says otherwise.
                if (! stringToBooleanDefaultTrue(props.getStringPropValue("visible"))) {
                    metric.setIs_hidden(true);
                }
                if (hasStringValue(props.getStringPropValue("folder"))) {
                    metric.setFolder(props.getStringPropValue("folder"));
                }
                if (props.getFormatProperty() != null) {
                    metric.setFormat(props.getFormatProperty().anyToStringFormat());
                }
                if (hasStringValue(props.getStringPropValue("description"))) {
                    metric.setDescription(props.getStringPropValue("description"));
                }
                String agg = props.getAggregationTypeString();
                AttributeType aggType = props.getAggregationType();
                // Quantile group entries carry the target measure's name and compression and are
                // marked visible. Quantile instance entries carry the quantile value and find
                // their target through the group they reference. continue skips metric creation
                // for both kinds.
                if (agg.equals("quantile group")) {
                    percentiles.add(new MLMetric.MLPercentile(asProject.getMeasureNameFromUUID(aggType.getQuantileGroup().getAttributeRef().getId(), cube.getName()), aggType.getQuantileGroup().getCompression(), null, true));
                    continue;
                } else if (agg.equals("quantile instance")) {
                    percentiles.add(new MLMetric.MLPercentile(attrNameFromPercentileGroup(asProject, aggType.getQuantileInstance().getQuantileGroupRef().getId()), null, aggType.getQuantileInstance().getQuantileVal(), metric.getIs_hidden()));
                    continue;
                }
                if (hasStringValue(agg)) {
                    metric.setCalculation_method(toMLAgg(agg));
                }

                String unrelated = props.findUnrelatedDimensionsHandling();
                if (hasStringValue(unrelated)) {
                    metric.setUnrelated_dimensions_handling(unrelated);
                }
                addAdditivity(props, asProject, metric);

                ColumnPhysical colPhysical;
                // Counting and sum distinct aggregations read their column through the key-ref for
                // counts. Example: count distinct contains count and so uses getKeyRefForCount,
                // while sum passes an empty ref.
                if (agg.contains("count") || agg.equals("sum distinct")) {
                    colPhysical = meas.getDatasetAndNameColumn(asProject, props.getKeyRefForCount());
                } else {
                    colPhysical = meas.getDatasetAndNameColumn(asProject, "");
                }
                if (colPhysical == null) {
                    logger.warn("[530] Can't find logical definition for metric '" + metric.getUnique_name() + "' so no dataset or columns will be defined");
                } else {
                    if (!hasStringValue(colPhysical.getDatatype())) {
                        colPhysical.setDatatype("float");
                    }
                    metric.setDataset(addSuffix(colPhysical.getDataset(), ".dataset"));
                    metric.setColumn(colPhysical.getName());
                }
            }
            // existsExactlyInProject returns the project metric that matches this definition under
            // the source name. A shared metric is referenced by the source name, so no override is
            // recorded for it.
            MLMetric existingMetric = metric.existsExactlyInProject(mlProject, meas.getName());
            if (existingMetric != null) {
                mlModel.getMetrics().add(new MLMetricReference(meas.getName(), metric.getFolder()));
                existingMetric.addModel(cube.getName());
                addToMapWithSet(metricRefs, cube.getName(), metric.getLabel() + " (" + meas.getName() + ")");
            } else {
                //record the query name, with an override if it's already taken
                metric.setUnique_name(mlProject.recordQueryNameOverrides(meas.getName(), metric.getLabel(), cube.getName(), "metric", "project", messages));
                mlModel.getMetrics().add(new MLMetricReference(metric.getUnique_name(), metric.getFolder()));
                mlProject.getMetrics().add(metric);
            }
        }
        // Each percentile entry updates every project metric whose unique name equals the target
        // name after applyQnOverride for this model. Example: a quantile instance at 0.9 aimed at
        // Sales adds 0.9 to that metric's custom_quantiles and sets its calculation method to
        // percentile.
        if (percentiles.size() > 0) {
            for (MLMetric.MLPercentile percentileToAdd : percentiles) {
                if (mlProject.getMetrics() != null) {
                    for (MLMetric mlMetric : mlProject.getMetrics()) {
                        if (mlMetric.getUnique_name().equals(mlModel.applyQnOverride(percentileToAdd.getName()))) {
                            // is_hidden is overwritten by each entry in turn, so the last
                            // percentile entry aimed at a metric decides it.
                            mlMetric.setIs_hidden(isFalseDefaultTrue(percentileToAdd.getVisible()));
                            mlMetric.setCalculation_method("percentile");
                            if (percentileToAdd.getCompression() != null) {
                                mlMetric.setCompression(percentileToAdd.getCompression());
                            }
                            if (percentileToAdd.getQuantile() != null) {
                                if (mlMetric.getCustom_quantiles() == null) {
                                    mlMetric.setCustom_quantiles(new ArrayList<Double>());
                                }
                                mlMetric.getCustom_quantiles().add(percentileToAdd.getQuantile());
                            }
                        }
                    }
                }
            }
            // This pass covers every percentile metric in the project, not only this cube's.
            // Example: custom quantiles 0.25, 0.5, 0.75 and 1.0 become named_quantiles quartiles,
            // and the custom list is cleared. A set such as 0.25 and 0.75 matches no name and
            // stays custom.
            if (mlProject.getMetrics() != null) {
                for (MLMetric mlMetric : mlProject.getMetrics()) {
                    if (hasStringValue(mlMetric.getCalculation_method()) && mlMetric.getCalculation_method().equals("percentile") && mlMetric.getCustom_quantiles() != null) {
                        //replace well-known quantile sets with their named form; order doesn't matter in the comparison
                        if (CollectionUtils.isEqualCollection(mlMetric.getCustom_quantiles(), Arrays.asList(new Double[]{0.5}))) {
                            mlMetric.setNamed_quantiles("median");
                            mlMetric.setCustom_quantiles(null);
                        } else if (CollectionUtils.isEqualCollection(mlMetric.getCustom_quantiles(), Arrays.asList(new Double[]{0.25, 0.5, 0.75, 1.0}))) {
                            mlMetric.setNamed_quantiles("quartiles");
                            mlMetric.setCustom_quantiles(null);
                        } else if (CollectionUtils.isEqualCollection(mlMetric.getCustom_quantiles(), Arrays.asList(new Double[]{0.1, 0.2, 0.3, 0.4, 0.5, 0.6, 0.7, 0.8, 0.9, 1.0}))) {
                            mlMetric.setNamed_quantiles("deciles");
                            mlMetric.setCustom_quantiles(null);
                        }
                    }
                }
            }
        }
        if (metricRefs.size() > 0) {
            for (Map.Entry<String, Set<String>> pair : metricRefs.entrySet()) {
                logger.info("[203] Creating reference(s) on model '" + pair.getKey() + "' to shared metrics: " + printSet(pair.getValue(), ""));
            }
        }
        if (messages.size() > 0) {
            for (Map.Entry<String, Set<String>> pair : messages.entrySet()) {
                logger.warn("[513] Added " + pair.getValue().size() + " override(s) on model '" + pair.getKey() + "' for metric(s):  " + printSet(pair.getValue(), "") + ". This could be because more than one model uses an object with the same unique name, or if a special character like '/' was found in the name and thus cannot be used for a file name");
            }
        }
    }

    /**
     * Sets the catalog's unique name to the project name plus .catalog and the version to 1.2. It
     * then copies caption, description and the two aggregate flags from the project properties.
     * When properties exist but speculative-aggregates is absent, build_speculative_aggs becomes
     * false and a note is logged. When there are no properties at all, neither flag is set.
     */
    private static void addRepoProject(Schema asProject, MLProject mlProject) {
        Tools.printHeader("");
        mlProject.setUnique_name(asProject.getName() + ".catalog");
        mlProject.setVersion(1.2);

        if (asProject.getProperties() != null) {
            if (hasStringValue(asProject.getProperties().getStringPropValue("caption"))) {
                mlProject.setLabel(asProject.getProperties().getStringPropValue("caption"));
            }
            if (hasStringValue(asProject.getProperties().getStringPropValue("description"))) {
                mlProject.setDescription(asProject.getProperties().getStringPropValue("description"));
            }
            if (asProject.getProperties().getBooleanPropValue("aggressive-aggregate-promotion") != null) {
                mlProject.setAggressive_agg_promotion(asProject.getProperties().getBooleanPropValue("aggressive-aggregate-promotion"));
            }
            if (asProject.getProperties().getBooleanPropValue("speculative-aggregates") != null) {
                mlProject.setBuild_speculative_aggs(asProject.getProperties().getBooleanPropValue("speculative-aggregates"));
            } else {
                mlProject.setBuild_speculative_aggs(false);
                logger.info("No setting found for required property 'build_speculative_aggs' so a value of 'false' will be used on the catalog");
            }
        }
    }

    /**
     * For each ML dataset, finds the source dataset by stripping the .dataset suffix from its
     * unique name, adds any columns it lacks, switches it from table to SQL when the source has
     * SQL, and copies project-level dataset properties. Example: orders.dataset is matched to
     * source dataset orders.
     */
    private static void updateMLDatasetsWithColsAndProperties(MLProject mlProject, Schema asProject) {
        for (MLDataset mlDataset : mlProject.getDatasets()) {
            DataSet ds = asProject.datasetFromName(Tools.baseName(mlDataset.getUnique_name(), ".dataset"));
            if (ds != null) {
                mlDataset.populateMissingColumnsFromAtScale(ds);
            }
            if (hasStringValue(ds.getPhysical().getFirstSql())) {
                // Setting the SQL and clearing the table makes the dataset query-based; a dataset
                // without SQL keeps its table.
                mlDataset.setSql(ds.getPhysical().getFirstSql());
                mlDataset.setTable(null);
            }
            ds.updateProjectProperties(mlProject, mlDataset);
        }
    }

    /**
     * Finds the first level in any shared dimension that holds a plain AttributeRef to this ID. It
     * records that hierarchy and the level's primary attribute name on the metric and returns the
     * dimension name. The class test is exact, so subclasses of AttributeRef do not match. Returns
     * null with a warning when nothing matches.
     */
    private static String setDimReferences(Schema asProject, String id, MLMetric metric) {
        for (Dimension dim : asProject.getDimensions().getDimensions()) {
            for (Hierarchy hier : dim.getHierarchy()) {
                for (Level level : hier.getLevel()) {
                    for (Annotated ref : level.getKeyedAttributeRefOrAttributeRef()) {
                        if (ref.getClass().equals(AttributeRef.class) && ((AttributeRef) ref).getAttributeId().equals(id)) {
                            metric.setHierarchy(hier.getName());
                            metric.setLevel(asProject.getAttributeNameFromUUID(level.getPrimaryAttribute()));
                            return dim.getName();
                        }
                    }
                }
            }
        }
        logger.warn("[529] Can't find position in dimensions for metrical attribute: " + metric.getUnique_name());
        return null;
    }

    /**
     * Finds the cube measure with this ID, which should be a quantile group, and returns the name
     * of the measure that group points to. An exception from a measure lacking those properties is
     * logged and the search moves on to the next measure. Returns null when none matches.
     */
    private static String attrNameFromPercentileGroup(Schema asProject, String id) {
        for (Cubes.Cube cube : asProject.getCubes().getCube()) {
            for (Attribute attr : cube.getAttributes().getAttributesOnly()) {
                try {
                    if (attr.getId().equals(id)) {
                        return asProject.getMeasureNameFromUUID(attr.getProperties().getAggregationType().getQuantileGroup().getAttributeRef().getId(), cube.getName());
                    }
                } catch (Exception e) {
                    logger.warn("[530] Error looking up percentile group for id: " + id);
                }
            }
        }
        return null;
    }

    /**
     * Reads the type elements of a measure's properties. When a subspace aggregation function is
     * given, it builds an MLSemiAdditive with a position and the levels it applies to, and sets it
     * on the metric. Each referenced attribute is matched first against levels of shared
     * dimensions, giving a LevelRef, and otherwise against the degenerate dimension levels of
     * every cube, giving a DegenRef. Attributes matching neither are dropped.
     */
    private static void addAdditivity(AttributeProperties props, Schema asProject, MLMetric mlMetric) {
        for (JAXBElement elt : props.getNameOrDescriptionOrNotes()) {
            if (elt.getName().getLocalPart().equals("type") && elt.getValue() != null) {
                AttributeType type = (AttributeType) elt.getValue();
                if (type.getMeasure() != null && type.getMeasure().getAdditivity() != null) {
                    MLSemiAdditive mlSemiAdditive = new MLSemiAdditive();
                    MeasureAdditivity.Subspace subspace = type.getMeasure().getAdditivity().getSubspace();
                    if (subspace != null && subspace.getAggregationFunction() != null && subspace.getAggregationFunction().value() != null) {
                        // The function name is lowercased and cleaned before matching. Example: a
                        // value that becomes lastnonempty maps to position last. An unknown value
                        // returns from the whole method, so no semi-additivity is set even if
                        // other type elements follow.
                        switch (simpleClean(subspace.getAggregationFunction().value().toLowerCase())) {
                            case "firstchild":
                                mlSemiAdditive.setPosition("first_child");
                                break;
                            case "firstnonempty":
                                mlSemiAdditive.setPosition("first");
                                break;
                            case "lastchild":
                                mlSemiAdditive.setPosition("last_child");
                                break;
                            case "lastnonempty":
                                mlSemiAdditive.setPosition("last");
                                break;
                            default:
                                logger.warn("[530] Semi-additive value of '" + subspace.getAggregationFunction().value() + "' not recognized so measure '" + mlMetric.getUnique_name() + "' will not be defined with semi-additivity");
                                return;
                        }

                        // The labelled loops let a match leave several nested loops at once. break
                        // dimLoop ends the shared-dimension search for this attribute, and
                        // continue attrLoop moves to the next attribute after a degenerate match.
                        attrLoop:
                        for (FlatProtoAttributeRef attrRef : subspace.getAttributeRef()) {
                            MLSemiAdditive.LevelRef ref = new MLSemiAdditive.LevelRef();
                            Boolean found = false;
                            dimLoop:
                            for (Dimension dim : asProject.getDimensions().getDimensions()) {
                                for (Hierarchy hier : dim.getHierarchy()) {
                                    for (Level level : hier.getLevel()) {
                                        if (level.getPrimaryAttribute().equals(attrRef.getId())) {
                                            ref.setDimension(dim.getName());
                                            ref.setHierarchy(hier.getName());
                                            ref.setLevel(asProject.getAttributeNameFromUUID(level.getPrimaryAttribute()));
                                            if (mlSemiAdditive.getLevelRefs() == null) {
                                                mlSemiAdditive.setLevelRefs(new ArrayList<MLSemiAdditive.LevelRef>());
                                            }
                                            mlSemiAdditive.getLevelRefs().add(ref);
                                            found = true;
                                            break dimLoop;
                                        } else if (attrRef.getRefPath() != null) {
                                            ref.setRole_plays(asProject.rolePlaysFromRefPath(attrRef.getRefPath()));
                                        }
                                    }
                                }
                            }
                            // Only the first degenerate level found is used; one DegenRef object
                            // is made per attribute before the search begins.
                            if (!found) {
                                MLSemiAdditive.DegenRef degenRef = new MLSemiAdditive.DegenRef();
                                for (Cubes.Cube cube : asProject.getCubes().getCube()) {
                                    for (Dimension dim : cube.getDimensions().getDegenerateDimensionsOnly()) {
                                        for (Hierarchy hier : dim.getHierarchy()) {
                                            for (Level level : hier.getLevel()) {
                                                if (level.getPrimaryAttribute().equals(attrRef.getId())) {
                                                    degenRef.setName(dim.getName());
                                                    degenRef.setLevel(asProject.getAttributeNameFromUUID(level.getPrimaryAttribute()));
                                                    if (mlSemiAdditive.getDegenerate_dimensions() == null) {
                                                        mlSemiAdditive.setDegenerate_dimensions(new ArrayList<MLSemiAdditive.DegenRef>());
                                                    }
                                                    mlSemiAdditive.getDegenerate_dimensions().add(degenRef);
                                                    continue attrLoop;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // A type element without a usable subspace function ends the method,
                        // leaving the metric without semi-additivity.
                        logger.warn("[530] Semi-additive measure '" + coalesce(mlMetric.getUnique_name(), mlMetric.getLabel()) + "' has an unsupported definition so will not be defined");
                        return;
                    }
                    // When several type elements carry additivity, each one replaces the
                    // semi-additive object set by the one before.
                    mlMetric.setSemi_additive(mlSemiAdditive);
                }
            }
        }
    }

    /**
     * Maps source aggregation names to target names. AVG, MIN and MAX in any case become average,
     * minimum and maximum. Anything else is lowercased, so Sum becomes sum. Null or empty input is
     * returned as given, and Locale.ROOT keeps the case changes independent of the default locale.
     */
    private static String toMLAgg(String agg) {
        if (hasStringValue(agg)) {
            switch (agg.toUpperCase(Locale.ROOT)) {
                case "AVG":
                    return "average";
                case "MIN":
                    return "minimum";
                case "MAX":
                    return "maximum";
                default:
                    return agg.toLowerCase(Locale.ROOT);
            }
        } else {
            return agg;
        }
    }

    /**
     * Copies name, datatype, SQL and map into a new MLColumn, in that argument order.
     */
    private static MLColumn createColumnFromPhysical(ColumnPhysical colPhysical) {
        return new MLColumn(colPhysical.getName(), colPhysical.getDatatype(), colPhysical.getSql(), colPhysical.getMap());
    }

    /**
     * Builds the MLAttribute for one keyed attribute of a dimension. It covers display properties,
     * sort order, empty-member and exclude settings from the key and sort keys, uniqueness,
     * secondary placement, allowed calculations, time unit, partition rank and physical columns.
     * attributesToCreate must hold the attribute's name, with an empty value for a level attribute
     * or the level's name for a secondary one. Throws when the levels using the attribute disagree
     * on time unit.
     */
    private static MLAttribute createMLAttributeForDim(Schema asProject, Map<String, String> attributesToCreate, String cubeName, Dimension dim, KeyedAttribute ka, Set<String> keyrefsForPartitionRank) throws Exception {
        MLAttribute mlAttr = new MLAttribute(ka.getName());
        if (hasStringValue(ka.getProperties().getStringPropValue("description"))) {
            mlAttr.setDescription(ka.getProperties().getStringPropValue("description"));
        }
        if (hasStringValue(ka.getProperties().getStringPropValue("caption"))) {
            mlAttr.setLabel(ka.getProperties().getStringPropValue("caption"));
        }
        if (hasStringValue(ka.getProperties().getStringPropValue("folder"))) {
            mlAttr.setFolder(ka.getProperties().getStringPropValue("folder"));
        }
        if (ka.getProperties().getFormatProperty() != null) {
            mlAttr.setFormat(ka.getProperties().getFormatProperty().anyToStringFormat());
        }
        if (ka.getProperties().getPropOrdering() != null && ka.getProperties().getPropOrdering().getSortKey() != null && ka.getProperties().getPropOrdering().getSortKey().getOrder() != null &&
                ka.getProperties().getPropOrdering().getSortKey().getOrder().value().equalsIgnoreCase("descending")) {
            mlAttr.setSort_descending(true);
        }
        if (isFalseDefaultTrue(ka.getProperties().getPropBooleanValue("is-aggregatable"))) {
            mlAttr.setIs_aggregatable(false);
        }
        // date_filter is read from the dimension's keyed attribute reference for this ID, not from
        // the attribute itself.
        KeyedAttributeRef kar = dim.keyedAttrRefFromId(ka.getId());
        if (kar != null && kar.getProperties() != null && isTrueDefaultFalse(kar.getProperties().getDateFilter())) {
            mlAttr.setDate_filter(true);
        }
        // The key's attribute key supplies the empty key values and exclude flags. The sort key,
        // taken from the ordering ID, supplies the empty sort value and its own exclude flags.
        // Without a key attribute key, none of these are set.
        AttributeKey keyAK = asProject.getAttributeKeyFromUUID(ka.getKeyRef());
        if (keyAK == null) {
            logger.warn("[512] No attribute key found for key-ref on attribute '" + ka.getName() + "' so can't include empty value setting");
        } else {
            AttributeKey sortAK = asProject.getAttributeKeyFromUUID(ka.getProperties().getPropOrderingID());
            // A custom empty member is made only when the attribute has an empty value. Example:
            // empty value Unknown, key empty values [-1] and sort empty value ZZZ give
            // MLCustomEmptyMember([-1], Unknown, ZZZ).
            if (hasStringValue(ka.getProperties().getPropEmptyValue())) {
                List<String> emptyKeyValues = null;
                if (keyAK.getProperties() != null && keyAK.getProperties().getPropEmptyValues() != null) {
                    emptyKeyValues = keyAK.getProperties().getPropEmptyValues();
                }
                String emptySortVal = null;
                if (sortAK != null && sortAK.getProperties() != null) {
                    emptySortVal = sortAK.getProperties().getPropEmptyValue();
                }
                mlAttr.setCustom_empty_member(new MLCustomEmptyMember(emptyKeyValues, ka.getProperties().getPropEmptyValue(), emptySortVal));
            }
            //keep separate exclude settings for key and sort columns
            if (sortAK != null && sortAK.getProperties() != null) {
                if (isTrueDefaultFalse(sortAK.getProperties().getPropBooleanValue("exclude-from-dimensional-agg")) || isTrueDefaultFalse(sortAK.getProperties().getPropBooleanValue("exclude-from-fact-agg"))) {
                    mlAttr.setCreate_excludes_on_sort_key(true);
                }
            }
            if (keyAK.getProperties() != null && (isTrueDefaultFalse(keyAK.getProperties().getPropBooleanValue("exclude-from-dimensional-agg")) || isTrueDefaultFalse(keyAK.getProperties().getPropBooleanValue("exclude-from-fact-agg")))) {
                mlAttr.setCreate_excludes_on_key(true);
            }
        }
        if (isTrueDefaultFalse(ka.getProperties().getPropBooleanValue("unique"))) {
            mlAttr.setContains_unique_names(true);
        }
        if (isTrueDefaultFalse(ka.getProperties().getPropBooleanValue("exclude-from-dimensional-agg"))) {
            mlAttr.setExclude_from_dim_agg(true);
        }
        if (isTrueDefaultFalse(ka.getProperties().getPropBooleanValue("exclude-from-fact-agg"))) {
            mlAttr.setExclude_from_fact_agg(true);
        }

        //look for unique mappings and update if needed
        if (keyRefIsUnique(asProject, ka)) {
            mlAttr.setIs_unique_key(true);
        }
        if (isTrueDefaultFalse(ka.getProperties().getPropBooleanValue("unique"))) {
            mlAttr.setContains_unique_names(true);
        }

        // Only secondary attributes get a hidden flag here; a level attribute's visibility is left
        // to its MLLevel.
        if (!attributesToCreate.get(mlAttr.getUnique_name()).equals("")) {
            //this is a secondary attribute, so add the information about its level and hierarchy
            mlAttr.setAssociated_level(attributesToCreate.get(mlAttr.getUnique_name()));
            String hier = associatedHierarchyIfExists(asProject, dim, mlAttr);
            if (hasStringValue(hier)) {
                mlAttr.setAssociated_hierarchy(hier);
            }
            if (isFalseDefaultTrue(ka.getProperties().getPropBooleanValue("visible"))) {
                mlAttr.setIs_hidden(true);
            }
        }

        // Allowed calculation types are copied as their string values, in source order.
        AllowedCalculationTypes allowedCalcTypes = ka.getProperties().getAllowedCalcTypesProperty();
        if (allowedCalcTypes != null) {
            List<String> allowedCalcs = new ArrayList<>();
            for (CalculationTypeValue type : allowedCalcTypes.getCalculationType()) {
                allowedCalcs.add(type.value());
            }
            mlAttr.setAllowed_calcs_for_dma(allowedCalcs);
        }

        //collect the time units from every level using this attribute since only one can be kept
        List<Level> levels = dim.levelsFromAttrId(ka.getId());
        Set<String> timeUnits = new HashSet<>();
        if (levels != null) {
            for (Level level : levels) {
                if (level.getProperties() != null && level.getProperties().getLevelType() != null) {
                    timeUnits.add(level.getProperties().getLevelType().value());
                }
            }
        }
        // Example: an attribute used as a month-type level in one hierarchy and a quarter-type
        // level in another stops the conversion. The same type on both levels collapses to one set
        // entry and is accepted.
        if (timeUnits.size() > 1) {
            throw new Exception("Attribute '" + ka.getName() + "' in dimension '" + dim.getName() + "' has different time units defined on different levels: '" + printSet(timeUnits, "") + "'. Update them to be consistent then try conversion again");
        }
        // A single unit is mapped through mapToSimplePeriod. With none, an attribute of a
        // dimension whose dimension-type equals DimensionType.TIME gets undefined.
        if (timeUnits.size() == 1) {
            //we've got one, so plop it in
            mlAttr.setTime_unit(mapToSimplePeriod(getOnlySetObject(timeUnits), ka.getName()));
        } else if (DimensionType.TIME.equals(dim.getProperties().getPropValue("dimension-type")) && !hasStringValue(mlAttr.getTime_unit())) {
            mlAttr.setTime_unit("undefined");
        }

        //set partition rank if needed
        if (levels != null) {
            // Each level with a partition rank overwrites the rank, so the last such level wins,
            // and the key-ref of each such level's primary attribute joins the shared set.
            for (Level level : levels) {
                if (level.getProperties() != null && level.getProperties().getPartitionRank() != null) {
                    mlAttr.setConstraint_translation_rank(level.getProperties().getPartitionRank());
                    //track the key-ref of the level's attribute for partition rank
                    KeyedAttribute levelKA = asProject.getProjectKeyedAttributeFromUUID(level.getPrimaryAttribute());
                    if (levelKA != null) {
                        keyrefsForPartitionRank.add(levelKA.getKeyRef());
                    } else {
                        logger.warn("Can't find attribute for level with id '" + level.getPrimaryAttribute() + "' so partition rank will not be used");
                    }
                }
            }
        }

        // Physical columns are looked up by the attribute's unique name within the given cube;
        // without them, the attribute gets no dataset or columns.
        Physical attrPhysical = asProject.getPhysicalMap().get(ka.getUniqueName(asProject, cubeName));
        if (attrPhysical == null) {
            logger.warn("[512] Can't find physical elements for attribute '" + ka.getName() + "' (" + ka.getUniqueName(asProject, cubeName) + ") so none will be added to SML");
        } else {
            // When the first shared degenerate key has a dataset, the attribute gets one
            // MLPhysical per shared key, each dataset suffixed with .dataset, instead of a single
            // dataset and columns.
            if (attrPhysical.getSharedDegenKeys() != null && attrPhysical.getSharedDegenKeys().size() != 0 && hasStringValue(attrPhysical.getSharedDegenKeys().get(0).getDataset())) {
                ArrayList<MLPhysical> sharedCols = new ArrayList<>();
                for (MLPhysical keyPhysical : attrPhysical.getSharedDegenKeys()) {
                    sharedCols.add(new MLPhysical(keyPhysical.getName_column(), keyPhysical.getKey_columns(), keyPhysical.getSort_column(), addSuffix(keyPhysical.getDataset(), ".dataset"), keyPhysical.getIs_unique_key()));
                }
                mlAttr.setShared_degenerate_columns(sharedCols);
            } else {
                mlAttr.setDataset(addSuffix(attrPhysical.getDataset().getName(), ".dataset"));
                mlAttr.setKey_columns(attrPhysical.getKeyColumns());
                mlAttr.setName_column(attrPhysical.getNameColumn());
                mlAttr.setSort_column(attrPhysical.getSortColumn());
            }
        }
        return mlAttr;
    }

    /**
     * Builds an MLAttribute with role security for a plain attribute placed in a dimension.
     * Display flags, secondary placement and physical columns follow createMLAttributeForDim,
     * without empty members, sort order, time unit or partition rank. A secondary's hidden flag
     * follows its visible property. A level attribute is hidden when isVisibleLevelInSecurity
     * finds one of its levels marked visible false.
     */
    private static MLAttribute createSecurityAttributeForMLDim(MLProject mlProject, Schema asProject, Map<String, String> attributesToCreate, Dimension dim, Attribute attr) {
        MLAttribute mlAttr = new MLAttribute(attr.getName());
        if (hasStringValue(attr.getProperties().getStringPropValue("description"))) {
            mlAttr.setDescription(attr.getProperties().getStringPropValue("description"));
        }
        if (hasStringValue(attr.getProperties().getStringPropValue("caption"))) {
            mlAttr.setLabel(attr.getProperties().getStringPropValue("caption"));
        }
        if (hasStringValue(attr.getProperties().getStringPropValue("folder"))) {
            mlAttr.setFolder(attr.getProperties().getStringPropValue("folder"));
        }
        if (attr.getProperties().getFormatProperty() != null) {
            mlAttr.setFormat(attr.getProperties().getFormatProperty().anyToStringFormat());
        }
        if (isTrueDefaultFalse(attr.getProperties().getPropBooleanValue("unique"))) {
            mlAttr.setContains_unique_names(true);
        }
        if (isTrueDefaultFalse(attr.getProperties().getPropBooleanValue("exclude-from-dimensional-agg"))) {
            mlAttr.setExclude_from_dim_agg(true);
        }
        if (isTrueDefaultFalse(attr.getProperties().getPropBooleanValue("exclude-from-fact-agg"))) {
            mlAttr.setExclude_from_fact_agg(true);
        }
        if (!attributesToCreate.get(mlAttr.getUnique_name()).equals("")) {
            //this is a secondary attribute, so add the information about its level and hierarchy
            mlAttr.setAssociated_level(attributesToCreate.get(mlAttr.getUnique_name()));
            String hier = associatedHierarchyIfExists(asProject, dim, mlAttr);
            if (hasStringValue(hier)) {
                mlAttr.setAssociated_hierarchy(hier);
            }
            mlAttr.setIs_hidden(isFalseDefaultTrue(attr.getProperties().getPropBooleanValue("visible")));
        } else {
            if (!isVisibleLevelInSecurity(dim, attr.getId())) {
                mlAttr.setIs_hidden(true);
            }
        }
        mlAttr.setRole("security");
        Physical attrPhysical = null;
        // Unlike keyed attributes, the physical lookup uses the unique name without a cube.
        attrPhysical = asProject.getPhysicalMap().get(attr.getUniqueName(asProject));
        if (attrPhysical == null) {
            logger.warn("[512] Can't find physical elements for security attribute '" + attr.getName() + "' (" + attr.getUniqueName(asProject) + ") so none will be added to SML");
        } else {
            if (attrPhysical.getSharedDegenKeys() != null && attrPhysical.getSharedDegenKeys().size() != 0 && hasStringValue(attrPhysical.getSharedDegenKeys().get(0).getDataset())) {
                ArrayList<MLPhysical> sharedCols = new ArrayList<>();
                for (MLPhysical keyPhysical : attrPhysical.getSharedDegenKeys()) {
                    sharedCols.add(new MLPhysical(keyPhysical.getName_column(), keyPhysical.getKey_columns(), keyPhysical.getSort_column(), addSuffix(keyPhysical.getDataset(), ".dataset"), keyPhysical.getIs_unique_key()));
                }
                mlAttr.setShared_degenerate_columns(sharedCols);
            } else {
                mlAttr.setDataset(addSuffix(attrPhysical.getDataset().getName(), ".dataset"));
                mlAttr.setName_column(attrPhysical.getNameColumn());
                mlAttr.setKey_columns(attrPhysical.getKeyColumns());
                mlAttr.setSort_column(attrPhysical.getSortColumn());
            }
        }
        return mlAttr;
    }

    /**
     * Returns a hierarchy name only when the attribute's associated level appears in more than one
     * level across the dimension's hierarchies. It then names the first hierarchy with a level
     * holding a keyed attribute reference to this attribute. Otherwise it returns an empty string,
     * which callers treat as no hierarchy. Example: Month sits in both Calendar and Fiscal, and
     * the secondary is referenced only under Fiscal, so the result is Fiscal.
     */
    private static String associatedHierarchyIfExists(Schema asProject, Dimension dim, MLAttribute mlAttribute) {
        Boolean exists = false;
        Boolean inMultiple = false;
        for (Hierarchy hier : dim.getHierarchy()) {
            for (Level level : hier.getLevel()) {
                if (asProject.getAnyKeyedAttributeFromUUID(level.getPrimaryAttribute()).getName().equals(mlAttribute.getAssociated_level())) {
                    if (exists) {
                        inMultiple = true;
                        // break leaves only the level loop; the outer loop goes on, but inMultiple
                        // stays true.
                        break;
                    } else {
                        exists = true;
                    }
                }
            }
        }
        if (inMultiple) {
            for (Hierarchy hier : dim.getHierarchy()) {
                for (Level level : hier.getLevel()) {
                    for (Annotated object : level.getKeyedAttributeRefOrAttributeRef()) {
                        if (object.getClass().equals(KeyedAttributeRef.class)) {
                            if (asProject.getAnyKeyedAttributeFromUUID(((KeyedAttributeRef) object).getAttributeId()).getName().equals(mlAttribute.getUnique_name())) {
                                return hier.getName();
                            }
                        }
                    }
                }
            }
        }
        return "";
    }

    /**
     * Returns false as soon as a level using this ID as its primary attribute has properties with
     * visible equal to false. Levels without properties count as visible.
     */
    private static boolean isVisibleLevelInSecurity(Dimension dim, String id) {
        for (Hierarchy hier : dim.getHierarchy()) {
            for (Level level : hier.getLevel()) {
                if (level.getPrimaryAttribute().equals(id)) {
                    if (level.getProperties() != null && level.getProperties().getPropValue("visible").equals("false")) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Returns true when a level using this ID as its primary attribute has unique-in-parent equal
     * to true, and false otherwise.
     */
    private static boolean isUniqueInParent(Dimension dim, String id) {
        for (Hierarchy hier : dim.getHierarchy()) {
            for (Level level : hier.getLevel()) {
                if (level.getPrimaryAttribute().equals(id)) {
                    if (level.getProperties() != null && level.getProperties().getPropValue("unique-in-parent").equals("true")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Builds one MLDimension from a shared or degenerate source dimension. It sets label,
     * description, type, modeler metadata, unique name, calculation groups, row security,
     * hierarchies with their levels, and the attributes those levels need. Attribute names are
     * gathered while walking the levels, then matched against the project's keyed attributes,
     * plain security attributes and, for degenerate dimensions, the cube's keyed attributes. A
     * degenerate dimension also names its model and is added to that model's dimension list.
     */
    private static MLDimension createMLDimFromAS(MLProject mlProject, Schema asProject, Dimension dim, Boolean isDegenerate, String cubeName, Map<String, Set<String>> messages, Set<String> keyrefsForPartitionRank) throws Exception {
        if (mlProject.getDimensions() == null) {
            mlProject.setDimensions(new ArrayList<MLDimension>());
        }
        MLDimension mlDim = new MLDimension();
        // Maps each attribute name to create to an empty string for a level attribute, or to its
        // level's name for a secondary. Example: level Month with keyed reference Month Name gives
        // {Month: "", Month Name: Month}.
        Map<String, String> attributesToCreate = new HashMap<>();

        MLModel mlModel = null;
        if (hasStringValue(cubeName)) {
            mlModel = mlProject.modelFromName(cubeName);
        }

        if (dim.getProperties() != null && hasStringValue(dim.getProperties().getPropValue("caption"))) {
            mlDim.setLabel(dim.getProperties().getPropValue("caption"));
        } else {
            mlDim.setLabel(dim.getName());
        }

        if (dim.getProperties() != null && hasStringValue(dim.getProperties().getPropValue("description"))) {
            mlDim.setDescription(dim.getProperties().getPropValue("description"));
        }

        if (dim.getProperties() != null) {
            String type = dim.getProperties().getPropValue("dimension-type");
            if (hasStringValue(type)) {
                // Only time and other are mapped, to time and standard; any other dimension-type
                // leaves the type unset.
                if (type.equalsIgnoreCase("time")) {
                    mlDim.setType("time");
                } else if (type.equalsIgnoreCase("other")) {
                    mlDim.setType("standard");
                }
            }
        }

        if (dim.getModelerMetadata() != null) {
            MLModelerMetadata mlModelerMetadata = getMlModelerMetadata(dim);
            mlDim.setModeler_metadata(mlModelerMetadata);
        }

        //degenerate dimensions record their query name, with an override if it's already taken
        if (isDegenerate) {
            mlDim.setUnique_name(mlProject.recordQueryNameOverrides(dim.getName(), coalesce(mlDim.getLabel(), dim.getName()), cubeName, "dimension", "project", messages));
        } else {
            // Shared dimensions keep their source name unchanged as the unique name.
            mlDim.setUnique_name(dim.getName());
        }

        if (dim.getCalculationGroup() != null && dim.getCalculationGroup().size() > 0) {
            mlDim.setCalculation_groups(new ArrayList<MLCalculationGroup>());
            for (CalculationGroup cg : dim.getCalculationGroup()) {
                MLCalculationGroup mlCalculationGroup = new MLCalculationGroup();
                mlCalculationGroup.setCalculated_members(new ArrayList<MLCalculatedMember>());
                mlCalculationGroup.setUnique_name(cg.getName());
                if (cg.getPrecedence() != null) {
                    // Precedence text is parsed with Double.parseDouble, so 10 becomes 10.0 and a
                    // non-numeric value throws NumberFormatException, ending the conversion.
                    mlCalculationGroup.setPrecedence(Double.parseDouble(cg.getPrecedence()));
                }
                if (cg.getProperties() != null) {
                    if (hasStringValue(cg.getProperties().getStringPropValue("caption"))) {
                        mlCalculationGroup.setLabel(cg.getProperties().getStringPropValue("caption"));
                    }
                    if (isFalseDefaultTrue(cg.getProperties().getBooleanPropValue("visible"))) {
                        mlCalculationGroup.setIsHidden(true);
                    }
                    if (hasStringValue(cg.getProperties().getStringPropValue("folder"))) {
                        mlCalculationGroup.setFolder(cg.getProperties().getStringPropValue("folder"));
                    }
                    if (hasStringValue(cg.getProperties().getStringPropValue("description"))) {
                        mlCalculationGroup.setDescription(cg.getProperties().getStringPropValue("description"));
                    }
                }
                // Each member reference is resolved by UUID to a project calculated member, whose
                // name becomes the member's unique name.
                for (CalculatedMemberUsage usage : cg.getCalculatedMembers().getCalculatedMemberRef()) {
                    CalculatedMember calc = asProject.getCalculatedMemberFromUUID(usage.getId());
                    MLCalculatedMember mlCalculatedMember = new MLCalculatedMember();
                    mlCalculatedMember.setUnique_name(calc.getName());
                    if (calc.getProperties() != null) {
                        if (hasStringValue(calc.getProperties().getStringPropValue("caption"))) {
                            mlCalculatedMember.setLabel(calc.getProperties().getStringPropValue("caption"));
                        }
                        if (hasStringValue(calc.getProperties().getStringPropValue("folder"))) {
                            mlCalculatedMember.setFolder(calc.getProperties().getStringPropValue("folder"));
                        }
                        if (hasStringValue(calc.getProperties().getStringPropValue("description"))) {
                            mlCalculatedMember.setDescription(calc.getProperties().getStringPropValue("description"));
                        }
                        Formatting fmt = calc.getProperties().getFormatProperty();
                        if (fmt != null) {
                            // When the input measure's format is to be used, the format is set to
                            // standard instead of converting the formatting.
                            if (isTrueDefaultFalse(fmt.getUseInputMeasureFormat())) {
                                mlCalculatedMember.setUse_input_metric_format(true);
                                mlCalculatedMember.setFormat("standard");
                            } else {
                                mlCalculatedMember.setFormat(fmt.anyToStringFormat());
                            }
                        }
                    }
                    if (hasStringValue(calc.getExpression())) {
                        mlCalculatedMember.setExpression(calc.getExpression());
                    }
                    if (hasStringValue(calc.getDefaultAggregation())) {
                        mlCalculatedMember.setDefault_aggregation(calc.getDefaultAggregation().toLowerCase());
                    }
                    // Template and hierarchy-or-attribute settings are taken only for members with
                    // no expression. The metadata's attribute ID is tried as a hierarchy first and
                    // used as an attribute name only when no hierarchy name comes back.
                    if (calc.getModelerMetadata() != null && !hasStringValue(calc.getExpression())) {
                        if (hasStringValue(calc.getModelerMetadata().getTemplateId())) {
                            mlCalculatedMember.setTemplate(calc.getModelerMetadata().getTemplateId());
                        }
                        if (hasStringValue(calc.getModelerMetadata().getAttributeId())) {
                            String idOfHierOrAttr = asProject.hierNameFromId(calc.getModelerMetadata().getAttributeId());
                            if (hasStringValue(idOfHierOrAttr)) {
                                mlCalculatedMember.setHierarchy(idOfHierOrAttr);
                            } else {
                                mlCalculatedMember.setAttribute(asProject.getAttributeNameFromUUID(calc.getModelerMetadata().getAttributeId()));
                            }
                        }
                    }
                    if (isFalseDefaultTrue(calc.isVisibleInCalculationGroup())) {
                        mlCalculatedMember.setIs_hidden(true);
                    }
                    if (isTrueDefaultFalse(calc.groupRef(asProject).isDefault())) {
                        mlCalculatedMember.setIs_default(true);
                    }
                    mlCalculationGroup.getCalculated_members().add(mlCalculatedMember);
                }
                // OrderMembers runs once all members are added, so the group's order is settled
                // before it joins the dimension.
                mlCalculationGroup.OrderMembers();
                mlDim.getCalculation_groups().add(mlCalculationGroup);
            }
        }

        if (isDegenerate) {
            mlDim.setIs_degenerate(true);
            if (hasStringValue(cubeName)) {
                mlDim.setModel(cubeName);
            } else {
                logger.warn("Can't find model for degenerate dimension: " + mlDim.getUnique_name());
            }
        }

        // Row security is set only when the dimension has a security attribute with a dynamic
        // constraint and that attribute is referenced in a dataset, whose column becomes
        // ids_column.
        Attribute attribute = dim.securityAttribute(asProject);
        if (attribute != null && attribute.getProperties() != null && attribute.getProperties().getDynamicConstraintProperty() != null) {
            DynamicConstraint dynamicConstraint = attribute.getProperties().getDynamicConstraintProperty();
            MLSecurity security = new MLSecurity();
            DataSetAttributeRef ar = asProject.attrRefInDatasetsFromId(attribute.getId());
            if (ar != null) {
                security.setIds_column(ar.getColumn());

                // When both user and group constraints are enabled, the group settings are applied
                // second and win for id_type and the filter column. Without a lookup, the filter
                // column is the lowest level's column in the first hierarchy. With a lookup,
                // use_filter_key is set and the lookup key-ref's first column is used.
                if (dynamicConstraint.getUserConstraint() != null && isTrueDefaultTrue(dynamicConstraint.getUserConstraint().isEnabled())) {
                    security.setId_type("user");
                    if (dynamicConstraint.getUserConstraint().getLookup() == null) {
                        security.setFilter_key_column(getFilterColumnUsingDim(asProject, dim));
                    } else {
                        security.setUse_filter_key(true);
                        DataSetKeyRef kr = asProject.keyRefInProjectDatasetsFromId(dynamicConstraint.getUserConstraint().getLookup().getKeyRef().getId());
                        if (kr != null) {
                            security.setFilter_key_column(kr.getColumns().get(0));
                        } else {
                            logger.warn("Can't find key ref for security user constraint lookup with id: " + dynamicConstraint.getUserConstraint().getLookup().getKeyRef().getId());
                        }
                    }
                }
                if (dynamicConstraint.getGroupConstraint() != null && isTrueDefaultTrue(dynamicConstraint.getGroupConstraint().isEnabled())) {
                    security.setId_type("group");
                    if (dynamicConstraint.getGroupConstraint().getLookup() == null) {
                        security.setFilter_key_column(getFilterColumnUsingDim(asProject, dim));
                    } else {
                        security.setUse_filter_key(true);
                        DataSetKeyRef kr = asProject.keyRefForSecurityFilterFromId(dynamicConstraint.getGroupConstraint().getLookup().getKeyRef().getId());
                        if (kr != null) {
                            security.setFilter_key_column(kr.getColumns().get(0));
                        } else {
                            logger.warn("Can't find key ref for security group constraint lookup with id: " + dynamicConstraint.getGroupConstraint().getLookup().getKeyRef().getId());
                        }
                    }
                }
                // Scopes are checked in the order all, fact, related. If several are present, the
                // last one found decides both scope and secure_totals.
                if (dynamicConstraint.getProperties() != null && dynamicConstraint.getProperties().getScope() != null) {
                    if (dynamicConstraint.getProperties().getScope().getAll() != null) {
                        security.setScope("all");
                        security.setSecure_totals(dynamicConstraint.getProperties().getScope().getAll().isSecureTotals());
                    }
                    if (dynamicConstraint.getProperties().getScope().getFact() != null) {
                        security.setScope("fact");
                        security.setSecure_totals(dynamicConstraint.getProperties().getScope().getFact().isSecureTotals());
                    }
                    if (dynamicConstraint.getProperties().getScope().getRelated() != null) {
                        security.setScope("related");
                        security.setSecure_totals(dynamicConstraint.getProperties().getScope().getRelated().isSecureTotals());
                    }
                }
                if (dim.getModelerMetadata() != null) {
                    MLModelerMetadata mlModelerMetadata = getMlModelerMetadata(dim);
                    security.setModeler_metadata(mlModelerMetadata);
                }
                mlDim.setSecurity(security);
            }
        }

        for (Hierarchy hier : dim.getHierarchy()) {
            if (mlDim.getHierarchies() == null) {
                mlDim.setHierarchies(new ArrayList<MLHierarchy>());
            }
            MLHierarchy mlHier = new MLHierarchy(hier.getName());

            if (hasStringValue(hier.getProperties().getPropValue("description"))) {
                mlHier.setDescription(hier.getProperties().getPropValue("description"));
            }
            if (hasStringValue(hier.getProperties().getPropValue("caption"))) {
                mlHier.setLabel(hier.getProperties().getPropValue("caption"));
            }
            // filter-empty is stored lowercased only when filterEmptyIsDefault says the value is
            // not the default.
            if (!MLHierarchy.filterEmptyIsDefault(hier.getProperties().getPropValue("filter-empty"))) {
                mlHier.setFilter_empty(hier.getProperties().getPropValue("filter-empty").toLowerCase());
            }
            if (hasStringValue(hier.getProperties().getPropValue("folder"))) {
                mlHier.setFolder(hier.getProperties().getPropValue("folder"));
            }
            if ("false".equals(hier.getProperties().getPropValue("visible"))) {
                mlHier.setIs_hidden(true);
            }
            // A default member is made only when a literal member exists. apply-in-query is read
            // only when the literal value is non-empty, and otherwise stays false.
            if (hier.getProperties().getDefaultMember() != null && hasStringValue(hier.getProperties().getDefaultMember().getLiteralMember())) {
                String literalValue = hier.getProperties().getDefaultMemberLiteral();
                Boolean applyInQuery = false;
                if (hasStringValue(literalValue)) {
                    applyInQuery = isTrueDefaultFalse(hier.getProperties().getDefaultMemberApplyInQuery());
                }
                mlHier.setDefault_member(new MLHierarchy.MLDefaultMember(literalValue, applyInQuery));
            }
            for (Level level : hier.getLevel()) {
                String attrName = level.attrNameFromLevel(asProject);
                MLLevel mlLevel = new MLLevel(attrName);
                if (level.getProperties() != null) {
                    // A level marked not visible in its properties is hidden. A level without
                    // properties stays visible and gets no parallel periods.
                    if (!level.getProperties().getIsVisible()) {
                        mlLevel.setIs_hidden(true);
                    }
                    if (level.getProperties().getParallelPeriods() != null) {
                        mlLevel.setParallel_periods(createMLParallelPeriods(asProject, hier, level.getProperties().getParallelPeriods()));
                    }
                }
                mlHier.getLevels().add(mlLevel);
                // put replaces any earlier entry, so whichever role a name is given last, level or
                // secondary, is the one that decides.
                attributesToCreate.put(attrName, "");
                for (KeyedAttributeRef kar : level.getKeyedAttributeRefsOnly()) {
                    // Keyed references that carry a ref ID are left out; only references without
                    // one become secondary attributes of this level.
                    if (!hasStringValue(kar.getRefId())) {
                        attributesToCreate.put(kar.getName(asProject), attrName);
                    }
                }
                for (AttributeRef attrRef : level.getAttributeRefsOnly()) {
                    // Plain attribute references become secondaries only when they are
                    // multi-valued and their attribute has an enum type property.
                    if (attrRef.getProperties() != null && isTrueDefaultFalse(attrRef.getProperties().getMultiplicity().isMultiValued())) {
                        Attribute attr = asProject.getAttributeFromUUID(attrRef.getAttributeId());
                        if (attr.getProperties() != null && attr.getProperties().getTypeProperty() != null && attr.getProperties().getTypeProperty().getEnum() != null) {
                            attributesToCreate.put(attr.getName(), attrName);
                        }
                    }
                }
            }
            mlDim.getHierarchies().add(mlHier);
        }
        for (KeyedAttribute ka : asProject.getAttributes().getKeyedAttributesOnly()) {
            // A keyed attribute belongs here when its name was gathered above and its dimension
            // name equals the original name. originalQN gives that original name for this
            // dimension, using the model's override for a renamed degenerate dimension. For
            // degenerate dimensions, only attributes with an associated level are created in this
            // loop.
            if (attributesToCreate.containsKey(ka.getName()) && asProject.dimNameFromAttrUUID(ka.getId()).equals(MLToAtScale.originalQN(mlModel, mlDim.getUnique_name()))) {
                if (!isDegenerate || hasStringValue(ka.getAssociatedLevel(asProject))) {
                    if (mlDim.getAttributes() == null) {
                        mlDim.setAttributes(new ArrayList<MLAttribute>());
                    }
                    // cubeNameForSecondary supplies the cube used to look up the attribute's
                    // physical columns.
                    mlDim.getAttributes().add(createMLAttributeForDim(asProject, attributesToCreate, asProject.cubeNameForSecondary(ka), dim, ka, keyrefsForPartitionRank));
                }
            }
        }
        // Plain attributes whose name was gathered and whose dimension is this one become security
        // attributes on the first level of the first hierarchy, so that level must exist.
        for (Attribute attr : asProject.getAttributes().getAttributesOnly()) {
            if (attributesToCreate.containsKey(attr.getName()) && asProject.dimNameFromAttrUUID(attr.getId()).equals(mlDim.getUnique_name())) {
                if (mlDim.getHierarchies().get(0).getLevels().get(0).getSecondary_attributes() == null) {
                    mlDim.getHierarchies().get(0).getLevels().get(0).setSecondary_attributes(new ArrayList<MLAttribute>());
                }
                mlDim.getHierarchies().get(0).getLevels().get(0).getSecondary_attributes().add(createSecurityAttributeForMLDim(mlProject, asProject, attributesToCreate, dim, attr));
            }
        }
        //check degenerate dims on our cube to see if we have attributes on the dimension to add
        for (Cubes.Cube cube : asProject.getCubes().getCube()) {
            if (cube.getName().equals(cubeName)) {
                for (KeyedAttribute degenKA : cube.getAttributes().getKeyedAttributesOnly()) {
                    // The original name is recomputed for each keyed attribute. An attribute
                    // matches when the cube's degenerate dimension for it has that name from
                    // before any override.
                    String override = MLToAtScale.originalQN(mlProject.modelFromName(cube.getName()), mlDim.getUnique_name());
                    if (attributesToCreate.containsKey(degenKA.getName()) && cube.degenDimNameFromAttrUUID(degenKA.getId()).equals(override)) {
                        if (mlDim.getAttributes() == null) {
                            mlDim.setAttributes(new ArrayList<MLAttribute>());
                        }
                        mlDim.getAttributes().add(createMLAttributeForDim(asProject, attributesToCreate, cube.getName(), dim, degenKA, keyrefsForPartitionRank));
                    }
                }
            }
        }

        // Only degenerate dimensions with a cube name are listed on the model, which was found
        // from that cube name at the start.
        if (isTrueDefaultFalse(mlDim.getIs_degenerate()) && (hasStringValue(cubeName))) {
            if (mlModel.getDimensions() == null) {
                mlModel.setDimensions(new ArrayList<String>());
            }
            mlModel.getDimensions().add(mlDim.getUnique_name());
        }
        return mlDim;
    }

    /**
     * Copies each non-null field of the dimension's modeler metadata; the caller checks first that
     * the metadata exists.
     */
    private static MLModelerMetadata getMlModelerMetadata(Dimension dim) {
        MLModelerMetadata mlModelerMetadata = new MLModelerMetadata();
        if (dim.getModelerMetadata().getAttributeId() != null) {
            mlModelerMetadata.setAttribute_id(dim.getModelerMetadata().getAttributeId());
        }
        if (dim.getModelerMetadata().getTemplateId() != null) {
            mlModelerMetadata.setTamplate_id(dim.getModelerMetadata().getTemplateId());
        }
        if (dim.getModelerMetadata().getModified() != null) {
            mlModelerMetadata.setModified(dim.getModelerMetadata().getModified());
        }
        if (dim.getModelerMetadata().getGlobalId() != null) {
            mlModelerMetadata.setGlobal_id(dim.getModelerMetadata().getGlobalId());
        }
        if (dim.getModelerMetadata().getVersion() != null) {
            mlModelerMetadata.setVersion(dim.getModelerMetadata().getVersion());
        }
        return mlModelerMetadata;
    }

    /**
     * The loop returns on its first pass, so only the first hierarchy is read. It returns null
     * when the level's primary attribute has no dataset reference or the dimension has no
     * hierarchies.
     */
    private static String getFilterColumnUsingDim(Schema asProject, Dimension dim) {
        //only the lowest level of the first hierarchy is used
        for (Hierarchy hier : dim.getHierarchy()) {
            Level level = hier.getLevel().get(hier.getLevel().size() - 1);
            DataSetAttributeRef ar = asProject.attrRefInDatasetsFromId(level.getPrimaryAttribute());
            if (ar == null) {
                return null;
            } else {
                return ar.getColumn();
            }
        }
        return null;
    }

    /**
     * Builds one MLParallelPeriod for each source period whose level reference matches a level of
     * this hierarchy. Each names the level by its primary attribute and lists the ML column names
     * of the period's key-ref. A matching level without a level type stops the whole build with a
     * warning and returns only the periods made before it.
     */
    private static ArrayList<MLParallelPeriod> createMLParallelPeriods(Schema asProject, Hierarchy hier, ParallelPeriods parallelPeriods) {
        ArrayList<MLParallelPeriod> mlParallelPeriods = new ArrayList<>();
        for (ParallelPeriod asParallelPeriod : parallelPeriods.getParallelPeriod()) {
            for (Level level : hier.getLevel()) {
                if (level.getPrimaryAttribute().equals(asParallelPeriod.getLevelRef())) {
                    if (level.getProperties() != null && level.getProperties().getLevelType() != null) {
                        mlParallelPeriods.add(new MLParallelPeriod(asProject.getAttributeNameFromUUID(level.getPrimaryAttribute()), asProject.mlColumnNamesFromRefId(asParallelPeriod.getKeyRef())));
                    } else {
                        logger.warn("Can't find level type in properties for '" + hier.getName() + "." + level.attrNameFromLevel(asProject) + "' so can't define parallel period");
                        return mlParallelPeriods;
                    }
                }
            }
        }
        return mlParallelPeriods;
    }

    /**
     * Builds one MLColumn per key column, reading the key SQL, datatype and map at the same index,
     * so keySQLs and keyDataTypes must be at least as long as keyColumns. Maps are optional: an
     * empty or null map list is skipped, and otherwise a non-null entry i is used. Datatypes are
     * lowercased, so INTEGER becomes integer.
     */
    private static ArrayList<MLColumn> mlKeysForKey(Physical attrPhysical) {
        ArrayList<MLColumn> keyList = new ArrayList<MLColumn>();
        for (Integer i = 0; i < attrPhysical.getKeyColumns().size(); i++) {
            MLColumn key = new MLColumn();
            key.setName(attrPhysical.getKeyColumns().get(i));
            if (hasStringValue(attrPhysical.getKeySQLs().get(i))) {
                key.setSql(attrPhysical.getKeySQLs().get(i));
            }
            key.setData_type(attrPhysical.getKeyDataTypes().get(i).toLowerCase(Locale.ROOT));
            if (attrPhysical.getKeyMaps() != null && attrPhysical.getKeyMaps().size() > 0 && attrPhysical.getKeyMaps().get(i) != null) {
                key.setMap(attrPhysical.getKeyMaps().get(i));
            }
            keyList.add(key);
        }
        return keyList;
    }

    /**
     * Builds the single name column the same way mlKeysForKey builds key columns; the name
     * datatype must be non-null.
     */
    private static MLColumn mlKeyForName(Physical attrPhysical) {
        MLColumn key = new MLColumn();
        key.setName(attrPhysical.getNameColumn());
        if (hasStringValue(attrPhysical.getNameSQL())) {
            key.setSql(attrPhysical.getNameSQL());
        }
        key.setData_type(attrPhysical.getNameDataType().toLowerCase(Locale.ROOT));
        if (attrPhysical.getNameMap() != null) {
            key.setMap(attrPhysical.getNameMap());
        }
        return key;
    }

    /**
     * Returns null when there is no sort column; otherwise builds its MLColumn as mlKeyForName
     * does for the name column.
     */
    private static MLColumn mlKeyForSort(Physical attrPhysical) {
        if (hasStringValue(attrPhysical.getSortColumn())) {
            MLColumn key = new MLColumn();
            key.setName(attrPhysical.getSortColumn());
            if (hasStringValue(attrPhysical.getSortSQL())) {
                key.setSql(attrPhysical.getSortSQL());
            }
            key.setData_type(attrPhysical.getSortDataType().toLowerCase(Locale.ROOT));
            if (attrPhysical.getSortMap() != null) {
                key.setMap(attrPhysical.getSortMap());
            }
            return key;
        } else {
            return null;
        }
    }

    /**
     * Looks for a dataset whose logical part references both this attribute and the attribute's
     * key-ref, searching project datasets first and then each cube's datasets. It returns that
     * key-ref's unique flag. A dataset that references the attribute but not the key-ref is
     * skipped and the search goes on. Returns false when none matches.
     */
    private static boolean keyRefIsUnique(Schema asProject, KeyedAttribute ka) {
        for (DataSet ds : asProject.getDataSets().getDataSet()) {
            for (DataSetAttributeRef ar : ds.getLogical().getAttributeRefsOnly()) {
                if (ar.getId().equals(ka.getId())) {
                    for (DataSetKeyRef kr : ds.getLogical().getKeyRefsOnly()) {
                        if (kr.getId().equals(ka.getKeyRef())) {
                            if (kr.isUnique()) {
                                return true;
                            } else {
                                return false;
                            }
                        }
                    }
                }
            }
        }
        for (Cubes.Cube cube : asProject.getCubes().getCube()) {
            for (DataSetRef ds : cube.getDataSets().getCubeDataSet()) {
                for (DataSetAttributeRef ar : ds.getLogical().getAttributeRefsOnly()) {
                    if (ar.getId().equals(ka.getId())) {
                        for (DataSetKeyRef kr : ds.getLogical().getKeyRefsOnly()) {
                            if (kr.getId().equals(ka.getKeyRef())) {
                                if (kr.isUnique()) {
                                    return true;
                                } else {
                                    return false;
                                }
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns the period for the first level using this attribute that has a level-type property,
     * or an empty string when none has one.
     */
    private static String getTimeTypeFromUUID(Dimension dim, String attrUUID) {
        for (Hierarchy hier : dim.getHierarchy()) {
            for (Level level : hier.getLevel()) {
                if (level.getPrimaryAttribute().equals(attrUUID)) {
                    if (level.getProperties() != null && hasStringValue(level.getProperties().getPropValue("level-type"))) {
                        return timeTypeToPeriod(level.getProperties().getPropValue("level-type"));
                    }
                }
            }
        }
        return "";
    }

    /**
     * Maps level-type values to periods, ignoring case: TIME_MONTHS becomes month and
     * TIME_HALF_YEARS becomes halfyear. Other values log a warning and give undefined, and a null
     * input throws.
     */
    private static String timeTypeToPeriod(String timeType) {

        switch (timeType.toLowerCase(Locale.ROOT)) {
            case "time_days":
                return "day";
            case "time_weeks":
                return "week";
            case "time_months":
                return "month";
            case "time_quarters":
                return "quarter";
            case "time_half_years":
                return "halfyear";
            case "time_years":
                return "year";
            default:
                logger.warn("Unknown time type of '" + timeType + "' found so using 'undefined'");
                return "undefined";
        }
    }

    /**
     * Delegates to MLProject.addLevelAliases for every shared dimension with no cube, and for
     * every cube's degenerate dimensions with that cube's name.
     */
    private static void addLevelAliases(Schema asProject, MLProject mlProject) {
        Tools.printHeader("");
        for (Dimension dim : asProject.getDimensions().getDimensions()) {
            mlProject.addLevelAliases(asProject, dim, null);
        }
        for (Cubes.Cube cube : asProject.getCubes().getCube()) {
            for (Dimension dim : cube.getDimensions().getDegenerateDimensionsOnly()) {
                mlProject.addLevelAliases(asProject, dim, cube.getName());
            }
        }
    }

    /**
     * Turns each cube's drill-through actions into MLDrillThroughs on the model. Each
     * attribute-ref participant is resolved, in order, as a keyed attribute, a top-level measure,
     * any measure, a calculated member and a project attribute. Names go through mappedQN with the
     * cube name, so overridden names are used. A drill-through with neither attributes nor metrics
     * is dropped, and an empty half of a kept one is set to null.
     */
    private static void addDrillThroughs(Schema asProject, MLProject mlProject) {
        Tools.printHeader("");
        for (Cubes.Cube cube : asProject.getCubes().getCube()) {
            if (cube.getActions() != null) {
                for (DrillThrough drill : cube.getActions().getDrillThrough()) {
                    MLDrillThrough mlDrill = new MLDrillThrough(drill.getName(), cube.getName());

                    if (drill.getProperties() != null && hasStringValue(drill.getProperties().getStringPropValue("notes"))) {
                        mlDrill.setNotes(drill.getProperties().getStringPropValue("notes"));
                    }
                    mlDrill.setAttributes(new ArrayList<MLAttrRef>());
                    // Metrics go into a HashSet, so a metric named twice is kept once and its
                    // order is lost.
                    mlDrill.setMetrics(new HashSet<String>());
                    // Only attribute-ref participants are read; elements with other names are
                    // skipped.
                    for (JAXBElement elt : drill.getParticipants().getFlatProtoAttribute()) {
                        if (elt.getName().getLocalPart().equals("attribute-ref")) {
                            String attrId = ((FlatProtoAttributeRef) elt.getValue()).getId();
                            KeyedAttribute ka = asProject.getAnyKeyedAttributeFromUUID(attrId);
                            if (ka != null) {
                                MLAttrRef mlAttrRef = new MLAttrRef(ka.getName(), mlProject.mappedQN(cube.getName(), ka.getDimensionName(asProject)));
                                // The participant's ref path becomes the attribute's relationship
                                // path, resolved within this cube.
                                mlAttrRef.setRelationships_path(asProject.relPathFromExistingRefPath(((FlatProtoAttributeRef) elt.getValue()).getRefPath(), mlProject, cube.getName()));
                                mlDrill.getAttributes().add(mlAttrRef);
                            } else {
                                Attribute measure = asProject.getMeasureTopLevelFromUUID(attrId, cube.getName());
                                if (measure != null) {
                                    mlDrill.getMetrics().add(mlProject.mappedQN(cube.getName(), measure.getName()));
                                } else {
                                    measure = asProject.getMeasureFromUUID(attrId, cube.getName());
                                    if (measure != null) {
                                        mlDrill.getMetrics().add(mlProject.mappedQN(cube.getName(), measure.getName()));
                                    } else { //look for a calculated member
                                        CalculatedMember calc = asProject.getCalculatedMemberFromUUID(attrId);
                                        if (calc != null) {
                                            mlDrill.getMetrics().add(mlProject.mappedQN(cube.getName(), calc.getName()));
                                        } else { //look for a metrical or security attribute
                                            Attribute metrical = asProject.getProjectAttributeFromUUID(attrId);
                                            if (metrical != null) {
                                                MLAttrRef mlAttrRef = new MLAttrRef(metrical.getName(), mlProject.mappedQN(cube.getName(), metrical.getDimensionName(asProject)));
                                                mlAttrRef.setRelationships_path(asProject.relPathFromExistingRefPath(((FlatProtoAttributeRef) elt.getValue()).getRefPath(), mlProject, cube.getName()));
                                                mlDrill.getAttributes().add(mlAttrRef);
                                            } else {
                                                logger.warn("Can't find attribute ref with ID '" + attrId + "' so attribute will not be added to drill through: " + drill.getName());
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    if (mlDrill.getAttributes().size() > 0 || mlDrill.getMetrics().size() > 0) {
                        MLModel model = mlProject.modelFromName(cube.getName());
                        if (model.getDrillthroughs() == null) {
                            model.setDrillthroughs(new ArrayList<>());
                        }
                        if (mlDrill.getAttributes().size() == 0) {
                            mlDrill.setAttributes(null);
                        }
                        if (mlDrill.getMetrics().size() == 0) {
                            mlDrill.setMetrics(null);
                        }
                        model.getDrillthroughs().add(mlDrill);
                    }
                }
            }
        }
    }

    /**
     * Turns each cube's partition entries into MLPartitions on the model. An attribute-ref entry
     * gives type name and is found by attribute ID. Any other element gives type key and is found
     * by key-ref. Entries whose attribute cannot be found are dropped without a warning.
     */
    private static void addPartitions(Schema asProject, MLProject mlProject) {
        Tools.printHeader("");
        for (Cubes.Cube cube : asProject.getCubes().getCube()) {
            if (cube.getProperties() != null) {
                CubeProperties.Partitions partitions = cube.getProperties().getPartitionsProp();
                if (partitions != null && partitions.getFlatProtoAttribute().size() > 0) {
                    MLModel model = mlProject.modelFromName(cube.getName());
                    for (JAXBElement elt : partitions.getFlatProtoAttribute()) {
                        MLPartition mlPartition = new MLPartition();
                        KeyedAttribute ka = null;
                        if (elt.getName().getLocalPart().equals("attribute-ref")) {
                            mlPartition.setType("name");
                            ka = asProject.getAnyKeyedAttributeFromUUID(((FlatProtoAttributeRef) elt.getValue()).getId());
                        } else {
                            mlPartition.setType("key");
                            ka = asProject.getKeyedAttributeFromAnyKeyRef(((FlatProtoAttributeRef) elt.getValue()).getId());
                        }
                        if (ka != null) {
                            mlPartition.setModel(cube.getName());
                            mlPartition.setDimension(mlProject.mappedQN(cube.getName(), ka.getDimensionName(asProject)));
                            mlPartition.setAttribute(ka.getName());
                            mlPartition.setRelationships_path(asProject.relPathFromExistingRefPath(((FlatProtoAttributeRef) elt.getValue()).getRefPath(), mlProject, cube.getName()));

                            if (model.getPartitions() == null) {
                                model.setPartitions(new ArrayList<>());
                            }
                            model.getPartitions().add(mlPartition);
                        }
                    }
                }
            }
        }
    }

    /**
     * Turns each cube's aggregates into MLAggregates on the model. Partition and distribution keys
     * are first gathered into maps keyed by attribute ID. Each attribute-ref in the aggregate then
     * becomes a metric or an attribute reference, the latter marked with name, key or name+key
     * partitioning and distribution. Keyed attributes whose ref path cannot be resolved are left
     * out, and an aggregate with nothing left is dropped.
     */
    private static void addAggregates(Schema asProject, MLProject mlProject) {
        Tools.printHeader("");
        for (Cubes.Cube cube : asProject.getCubes().getCube()) {
            if (cube.getAggregates() != null) {
                MLModel model = mlProject.modelFromName(cube.getName());
                for (CubeAggregate uda : cube.getAggregates().getAggregate()) {
                    // Maps an attribute ID to a Pair of name-ref ID and key-ref: an attribute-ref
                    // entry fills the first half and a key-ref entry the second. Key-ref entries
                    // are stored under the keyed attribute's ID, so both kinds for one attribute
                    // meet in the same pair.
                    Map<String, Pair<String, String>> partitionMap = new HashMap<>();
                    if (uda.getPartitions() != null) {
                        for (JAXBElement partitionElt : uda.getPartitions().getFlatProtoAttribute()) {
                            if (partitionElt.getName().getLocalPart().equals("attribute-ref")) {
                                KeyedAttribute ka = asProject.getAnyKeyedAttributeFromUUID(((FlatProtoAttributeRef) partitionElt.getValue()).getId());
                                if (ka != null) {
                                    updateUDAMap(partitionMap, ((FlatProtoAttributeRef) partitionElt.getValue()).getId(), "name", ((FlatProtoAttributeRef) partitionElt.getValue()).getId());
                                } else {
                                    logger.warn("[528] Can't find attribute for partition key '" + ((FlatProtoAttributeRef) partitionElt.getValue()).getId() + "' so not adding to cube aggregate: " + uda.getName());
                                }
                            }
                            if (partitionElt.getName().getLocalPart().equals("key-ref")) {
                                KeyedAttribute ka = asProject.getKeyedAttributeFromAnyKeyRef(((FlatProtoAttributeRef) partitionElt.getValue()).getId());
                                if (ka != null) {
                                    updateUDAMap(partitionMap, ka.getId(), "key", ka.getKeyRef());
                                } else {
                                    logger.warn("[528] Can't find attribute for partition key '" + ((FlatProtoAttributeRef) partitionElt.getValue()).getId() + "' so not adding to cube aggregate: " + uda.getName());
                                }
                            }
                        }
                    }
                    Map<String, Pair<String, String>> dsnMap = new HashMap<>();
                    if (uda.getDistributionKeys() != null) {
                        for (JAXBElement dsnElt : uda.getDistributionKeys().getFlatProtoAttribute()) {
                            if (dsnElt.getName().getLocalPart().equals("attribute-ref")) {
                                KeyedAttribute ka = asProject.getAnyKeyedAttributeFromUUID(((FlatProtoAttributeRef) dsnElt.getValue()).getId());
                                if (ka != null) {
                                    updateUDAMap(dsnMap, ((FlatProtoAttributeRef) dsnElt.getValue()).getId(), "name", ((FlatProtoAttributeRef) dsnElt.getValue()).getId());
                                } else {
                                    logger.warn("[528] Can't find attribute for distribution key '" + ((FlatProtoAttributeRef) dsnElt.getValue()).getId() + "' so not adding to cube aggregate: " + uda.getName());
                                }
                            }
                            if (dsnElt.getName().getLocalPart().equals("key-ref")) {
                                KeyedAttribute ka = asProject.getKeyedAttributeFromAnyKeyRef(((FlatProtoAttributeRef) dsnElt.getValue()).getId());
                                if (ka != null) {
                                    updateUDAMap(dsnMap, ka.getId(), "key", ka.getKeyRef());
                                } else {
                                    logger.warn("[528] Can't find attribute for distribution key '" + ((FlatProtoAttributeRef) dsnElt.getValue()).getId() + "' so not adding to cube aggregate: " + uda.getName());
                                }
                            }
                        }
                    }
                    MLAggregate mlAggregate = new MLAggregate(uda.getName(), cube.getName());
                    if (uda.getProperties() != null) {
                        if (hasStringValue(uda.getProperties().getStringPropValue("name"))) {
                            mlAggregate.setLabel(uda.getProperties().getStringPropValue("name"));
                        }
                        if (hasStringValue(uda.getProperties().getStringPropValue("notes"))) {
                            mlAggregate.setNotes(uda.getProperties().getStringPropValue("notes"));
                        }
                        // Any caching property at all becomes engine-memory caching; its contents
                        // are not read.
                        if (uda.getProperties().getCachingProperty() != null) {
                            mlAggregate.setCaching("engine-memory");
                        }
                    }
                    mlAggregate.setAttributes(new ArrayList<>());
                    mlAggregate.setMetrics(new ArrayList<>());
                    String conn = null;
                    for (JAXBElement elt : uda.getRefsOnly("attribute-ref")) {
                        String attrId = ((FlatProtoAttributeRef) elt.getValue()).getId();
                        KeyedAttribute ka = asProject.getAnyKeyedAttributeFromUUID(attrId);
                        // IDs that are not keyed attributes are tried as a top-level measure, then
                        // a calculated member, then a project attribute.
                        if (ka == null) {
                            Attribute measure = asProject.getMeasureTopLevelFromUUID(attrId, cube.getName());
                            if (measure != null) {
                                mlAggregate.getMetrics().add(mlProject.mappedQN(mlAggregate.getModel(), measure.getName()));
                            } else {
                                CalculatedMember calc = asProject.getCalculatedMemberFromUUID(attrId);
                                if (calc != null) {
                                    mlAggregate.getMetrics().add(mlProject.mappedQN(mlAggregate.getModel(), calc.getName()));
                                } else {
                                    Attribute metricalOrSecurity = asProject.getProjectAttributeFromUUID(attrId);
                                    if (metricalOrSecurity != null) {
                                        mlAggregate.getAttributes().add(new MLAttrRef(metricalOrSecurity.getName(), mlProject.mappedQN(mlAggregate.getModel(), metricalOrSecurity.getDimensionName(asProject))));
                                    } else {
                                        logger.warn("[528] Can't find attribute with ID '" + attrId + "' for use in user-defined aggregate so it will not be included");
                                    }
                                }
                            }
                        } else {
                            Boolean create = true;
                            MLAttrRef mlAttrRef = new MLAttrRef(ka.getName(), mlProject.mappedQN(cube.getName(), ka.getDimensionName(asProject)));
                            // Only a non-empty ref path is resolved. A null result means the path
                            // could not be mapped, and continue leaves the attribute out of the
                            // aggregate.
                            if (((FlatProtoAttributeRef) elt.getValue()).getRefPath() != null && ((FlatProtoAttributeRef) elt.getValue()).getRefPath().getRef().size() > 0) {
                                List<ExistingRefPath.Ref> refList = ((FlatProtoAttributeRef) elt.getValue()).getRefPath().getRef();
                                mlAttrRef.setRelationships_path(asProject.relPathFromRefList(refList, mlProject, cube.getName()));
                                if (mlAttrRef.getRelationships_path() == null) {
                                    logger.warn("[528] Can't find relationship path on attribute '" + ka.getName() + "' for aggregate '" + mlAggregate.getUnique_name() + "' in model '" + cube.getName() + "' so attribute will not be included. Try opening the aggregate in Design Center and saving it to potentially clean up missing objects.");
                                    continue;
                                }
                            }
                            mlAttrRef.setPartition(udaValueMap(partitionMap, ka.getId()));
                            mlAttrRef.setDistribution(udaValueMap(dsnMap, ka.getId()));
                            if (create) {
                                mlAggregate.getAttributes().add(mlAttrRef);
                            }
                        }
                    }
                    if (mlAggregate.getAttributes().size() > 0 || mlAggregate.getMetrics().size() > 0) {
                        if (model.getAggregates() == null) {
                            model.setAggregates(new ArrayList<>());
                        }
                        model.getAggregates().add(mlAggregate);
                    }
                }
            }
        }
    }

    /**
     * Turns a pair into the marking used on an attribute reference. Both halves set gives
     * name+key, only the first gives name, and only the second gives key. An ID not in the map, or
     * a pair with both halves empty, gives null. Example: an aggregate partitioned on attribute A
     * by both name and key returns name+key for A.
     */
    private static String udaValueMap(Map<String, Pair<String, String>> udaMap, String id) {
        if (!udaMap.containsKey(id)) {
            return null;
        } else {
            if (hasStringValue(udaMap.get(id).first())) {
                if (hasStringValue(udaMap.get(id).second())) {
                    return "name+key";
                } else {
                    return "name";
                }
            } else if (hasStringValue(udaMap.get(id).second())) {
                return "key";
            }
        }
        return null;
    }

    /**
     * Sets the name or key half of the pair for this ID and keeps the other half when an entry
     * exists; any type other than name or key changes nothing.
     */
    private static void updateUDAMap(Map<String, Pair<String, String>> udaMap, String key, String type, String value) {
        if (!udaMap.containsKey(key)) {
            if (type.equals("name")) {
                udaMap.put(key, new Pair(value, null));
            } else if (type.equals("key")) {
                udaMap.put(key, new Pair(null, value));
            }
        } else {
            if (type.equals("name")) {
                udaMap.put(key, new Pair(value, udaMap.get(key).second()));
            } else if (type.equals("key")) {
                udaMap.put(key, new Pair(udaMap.get(key).first(), value));
            }
        }
    }

    /**
     * Derives relationships from dataset key-refs. First, each cube dataset key-ref pointing to a
     * project keyed attribute becomes a fact relationship on the cube's model, from that dataset
     * to the attribute's dimension and level. Then each incomplete key-ref of a project dataset
     * becomes an embedded or snowflake relationship stored on dimensions, and any MLDimension
     * missing by name is created. One namesSet is shared across the whole call, so relationship
     * names are unique across it.
     */
    public static void addJoinsIn(Schema asProject, MLProject mlProject, Boolean newModel, Set<String> keyrefsForPartitionRank) throws ASValidationException, JAXBException, IOException {
        Tools.printHeader("");
        Set<String> namesSet = new HashSet<>();
        Map<String, Set<String>> joinKeyErrorMap = new HashMap<>();
        //add fact joins first
        for (Cubes.Cube cube : asProject.getCubes().getCube()) {
            MLModel mlModel = null;
            // With newModel false, the cube's existing model is used. With true, a new model is
            // made on the first relationship and appended after the cube's datasets are read, so a
            // cube without key-refs adds no model.
            if (!newModel) {
                mlModel = mlProject.modelFromName(cube.getName());
            }
            if (cube.getDataSets() != null) {
                for (DataSetRef cubeDS : cube.getDataSets().getCubeDataSet()) {
                    // Only DataSetKeyRef entries are read. Attribute refs in the same list are
                    // skipped, as are key-refs whose attribute is not a project keyed attribute.
                    for (Object krObject : cubeDS.getLogical().getKeyRefOrAttributeRef()) {
                        if (krObject.getClass().equals(DataSetKeyRef.class)) {
                            DataSetKeyRef cubeKR = (DataSetKeyRef) krObject;
                            KeyedAttribute ka = asProject.getKeyedAttributeFromProjectKeyRef(cubeKR.getId());
                            if (ka != null) {
                                DataSet ds = asProject.getDatasetFromUUID(cubeDS.getId());
                                String prefix = null;
                                // The role-play prefix comes from the new-ref naming of the
                                // key-ref's ref path.
                                if (cubeKR.getRefPath() != null && cubeKR.getRefPath().getNewRef() != null) {
                                    prefix = cubeKR.getRefPath().getNewRef().getRefNaming();
                                }
                                MLRelationship rel = new MLRelationship();
                                MLFrom left = new MLFrom();
                                MLTo right = new MLTo();
                                left.setDataset(addSuffix(ds.getName(), ".dataset"));
                                left.setJoin_columns(cubeKR.getColumns());
                                right.setDimension(ka.getDimensionName(asProject));
                                right.setLevel(ka.getName());
                                rel.setFrom(left);
                                rel.setTo(right);
                                // The name joins dataset and dimension with spaces turned into
                                // underscores, plus the role-play prefix without its {0}
                                // placeholder and spaces. Example: sales fact.dataset to Order
                                // Date with prefix Ship {0} gives
                                // sales_fact.dataset_Order_Date_Ship.
                                String name = rel.getFrom().getDataset().replace(" ", "_") + "_" + rel.getTo().getDimension().replace(" ", "_");
                                if (hasStringValue(prefix)) {
                                    rel.setRole_play(prefix);
                                    name += "_" + prefix.replace("{0}", "").replace(" ", "");
                                }
                                rel.setUnique_name(uniqueRelationshipName(name, namesSet));

                                if (mlModel == null) {
                                    mlModel = new MLModel(cube.getName());
                                }
                                if (mlModel.getRelationships() == null) {
                                    mlModel.setRelationships(new ArrayList<MLRelationship>());
                                }
                                mlModel.getRelationships().add(rel);
                            }
                        }
                    }
                }
            }
            if (newModel && mlModel != null) {
                if (mlProject.getModels() == null) {
                    mlProject.setModels(new ArrayList<MLModel>());
                }
                mlProject.getModels().add(mlModel);
            }
        }

        //what we're looking for here is dataset (far left) -> [dataset/dimension]* (intermediate) -> dimension primary (far right)
        //all the (intermediate) joins are stored using embedded joins,
        //and when one (on the left) has a snowflake join it gets stored - but it needs
        //to also have embedded joins written to dimensions elsewhere found like from the left
        Boolean foundJoin = false;
        for (DataSet leftDataset : asProject.getDataSets().getDataSet()) {
            for (DataSetKeyRef leftKR : leftDataset.getLogical().getKeyRefsOnly()) {
                // An incomplete key-ref is one end of an embedded or snowflake join; a complete
                // key-ref with the same ID on any dataset is the far end.
                if (!isComplete(leftKR.getComplete())) {
                    //left is an embedded (or snowflaked) join here
                    foundJoin = false;
                    //look for a full path reference using embedded or snowflake join
                    if (leftKR.getRefPath() != null) {
                        // With a ref path the join is embedded. The complete key-ref with the same
                        // ID gives the target attribute. The dimension level that references that
                        // attribute through this ref path gives the source dimension, hierarchy,
                        // level, role prefix and m2m flag.
                        for (DataSet rightDataset : asProject.getDataSets().getDataSet()) {
                            for (DataSetKeyRef rightKeyRef : rightDataset.getLogical().getKeyRefsOnly()) {
                                if (leftKR.getId().equals(rightKeyRef.getId()) && isComplete(rightKeyRef.getComplete())) {
                                    KeyedAttribute rightKA = asProject.getKeyedAttributeFromProjectKeyRef(rightKeyRef.getId());
                                    //need to find dimension name since this could be the intermediate join in a snowflake
                                    String leftDimName = "";
                                    String rightDimName = rightKA.getDimensionName(asProject);
                                    String prefix = null;
                                    Boolean m2m = false;
                                    MLDimension mlDimension = null;
                                    String leftHierarchy = null;
                                    String leftLevel = null;
                                    for (Dimension leftDim : asProject.getDimensions().getDimensions()) {
                                        for (Hierarchy hier : leftDim.getHierarchy()) {
                                            for (Level level : hier.getLevel()) {
                                                for (KeyedAttributeRef leftKAR : level.getKeyedAttributeRefsOnly()) {
                                                    // When several levels match, the last one visited
                                                    // sets the dimension, hierarchy and level names,
                                                    // while the prefix and m2m flag keep any value set
                                                    // by an earlier match.
                                                    if (leftKAR.getAttributeId().equals(rightKA.getId()) && hasStringValue(leftKAR.getRefId()) && leftKAR.getRefId().equals(leftKR.refPathId())) {
                                                        leftDimName = leftDim.getName();
                                                        leftLevel = level.attrNameFromLevel(asProject);
                                                        leftHierarchy = hier.getName();
                                                        if (leftKAR.getProperties() != null) {
                                                            if (leftKAR.getProperties().getRefPath() != null && leftKAR.getProperties().getRefPath().getNewRef() != null) {
                                                                prefix = leftKAR.getProperties().getRefPath().getNewRef().getRefNaming();
                                                            }
                                                            if (leftKAR.getProperties().getMultiplicity() != null && leftKAR.getProperties().getMultiplicity().isMultiValued() != null && leftKAR.getProperties().getMultiplicity().isMultiValued()) {
                                                                m2m = true;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    if (hasStringValue(leftDimName)) {
                                        //build the embedded relationship from the left dimension
                                        MLRelationship rel = new MLRelationship();
                                        MLFrom left = new MLFrom();
                                        MLTo right = new MLTo();
                                        left.setDataset(addSuffix(leftDataset.getName(), ".dataset"));
                                        left.setHierarchy(leftHierarchy);
                                        left.setLevel(leftLevel);
                                        left.setJoin_columns(leftKR.getColumns());
                                        if (!hasStringValue(leftDimName)) {
                                            logger.warn("[202] No dimension found for left of embedded join from " + leftDataset.getName() + "." + left.getJoin_columns().get(0));
                                        } else {
                                            left.setDimension(leftDimName);
                                        }
                                        right.setDimension(rightKA.getDimensionName(asProject));
                                        right.setLevel(rightKA.getName());
                                        rel.setFrom(left);
                                        rel.setTo(right);
                                        // Embedded names drop spaces instead of turning them into
                                        // underscores. Example: Customer to Order Date gives
                                        // Customer_OrderDate.
                                        String name = rel.getFrom().getDimension().replace(" ", "") + "_" + rel.getTo().getDimension().replace(" ", "");
                                        if (hasStringValue(prefix)) {
                                            rel.setRole_play(prefix);
                                            name += "_" + prefix.replace("{0}", "").replace(" ", "");
                                        }
                                        rel.setUnique_name(uniqueRelationshipName(name, namesSet));
                                        rel.setType("embedded");
                                        if (m2m) {
                                            rel.setM2m(true);
                                        }
                                        if (rel.getTo().getDimension().equals(leftDimName)) {
                                            logger.warn("[518] Dimension found with embedded join pointing to itself. A dependency cycle warning may be issued in Design Center using the resulting SML. Relationship: " + rel.format());
                                        }
                                        // A dimension not yet in the project is created with only
                                        // a name and this relationship, and then added to the
                                        // project list.
                                        Boolean found = false;
                                        mlDimension = mlProject.dimensionFromName(leftDimName);
                                        if (mlDimension == null) {
                                            mlDimension = new MLDimension(leftDimName);
                                        } else {
                                            found = true;
                                        }
                                        if (mlDimension.getRelationships() == null) {
                                            mlDimension.setRelationships(new ArrayList<MLRelationship>());
                                        }
                                        mlDimension.getRelationships().add(rel);
                                        foundJoin = true;
                                        if (!found && mlDimension != null && hasStringValue(mlDimension.getUnique_name())) {
                                            if (mlProject.getDimensions() == null) {
                                                mlProject.setDimensions(new ArrayList<MLDimension>());
                                            }
                                            mlProject.getDimensions().add(mlDimension);
                                        }
                                    } else {
                                        logger.info("[202] No dimension found for left of embedded join from " + leftDataset.getName() + "." + ((leftKR.getColumns().size() == 1) ? leftKR.getColumns().get(0) : "(" + printList(leftKR.getColumns(), "") + ")") + " so embedded relationship will be defined on the dataset columns only");
                                        //issue embedded join between dataset and dimension since we don't know which one it should belong to
                                        MLRelationship rel = new MLRelationship();
                                        MLFrom left = new MLFrom();
                                        MLTo right = new MLTo();
                                        left.setDataset(addSuffix(leftDataset.getName(), ".dataset"));
                                        left.setJoin_columns(leftKR.getColumns());
                                        right.setDimension(rightKA.getDimensionName(asProject));
                                        right.setLevel(rightKA.getName());
                                        rel.setFrom(left);
                                        rel.setTo(right);
                                        String name = rel.getFrom().getDataset().replace(" ", "") + "_" + rel.getTo().getDimension().replace(" ", "");
                                        rel.setUnique_name(uniqueRelationshipName(name, namesSet));
                                        rel.setType("embedded");
                                        if (m2m) {
                                            rel.setM2m(true);
                                        }
                                        // The same relationship object is added to every dimension
                                        // that uses this dataset, so all of them share it.
                                        Set<String> dims = asProject.dimensionsFromDataset(leftDataset);
                                        for (String dim : dims) {
                                            Boolean found = false;
                                            mlDimension = mlProject.dimensionFromName(dim);
                                            if (mlDimension == null) {
                                                mlDimension = new MLDimension(dim);
                                            } else {
                                                found = true;
                                            }
                                            if (mlDimension.getRelationships() == null) {
                                                mlDimension.setRelationships(new ArrayList<MLRelationship>());
                                            }
                                            mlDimension.getRelationships().add(rel);
                                            foundJoin = true;
                                            if (!found && mlDimension != null && hasStringValue(mlDimension.getUnique_name())) {
                                                if (mlProject.getDimensions() == null) {
                                                    mlProject.setDimensions(new ArrayList<MLDimension>());
                                                }
                                                mlProject.getDimensions().add(mlDimension);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    //then look for the snowflake join
                    if (leftKR.getRefPath() == null) {
                        // Without a ref path, each complete key-ref with the same ID gives a
                        // relationship copied once per dimension that uses this dataset. The copy
                        // is snowflake on the target attribute's own dimension and embedded on the
                        // others. Example: a dataset used by Product and Brand that joins Brand's
                        // key marks the Brand copy snowflake and the Product copy embedded.
                        for (DataSet ds2 : asProject.getDataSets().getDataSet()) {
                            for (Object krObject2 : ds2.getLogical().getKeyRefOrAttributeRef()) {
                                if (krObject2.getClass().equals(DataSetKeyRef.class)) {
                                    DataSetKeyRef kr2 = (DataSetKeyRef) krObject2;
                                    if (leftKR.getId().equals(kr2.getId()) && isComplete(kr2.getComplete())) {
                                        KeyedAttribute ka = asProject.getKeyedAttributeFromProjectKeyRef(kr2.getId());
                                        String kaDimName = ka.getDimensionName(asProject);
                                        MLRelationship rel = new MLRelationship();
                                        MLFrom left = new MLFrom();
                                        MLTo right = new MLTo();
                                        right.setLevel(ka.getName());
                                        right.setDimension(kaDimName);
                                        left.setDataset(addSuffix(leftDataset.getName(), ".dataset"));
                                        left.setJoin_columns(leftKR.getColumns());
                                        rel.setFrom(left);
                                        rel.setTo(right);
                                        rel.setType("snowflake");
                                        Boolean found = false;
                                        Set<String> dims = asProject.dimensionsFromDataset(leftDataset);
                                        for (String dim : dims) {
                                            found = false;
                                            MLRelationship dimRel = rel.copy();
                                            if (dim.equals(kaDimName)) {
                                                dimRel.setType("snowflake");
                                            } else {
                                                //otherwise issue embedded dataset-to-dimension join on the correct dimension
                                                dimRel.setType("embedded");
                                            }
                                            MLDimension mlDimension = mlProject.dimensionFromName(dim);
                                            if (mlDimension == null) {
                                                mlDimension = new MLDimension(dim);
                                            } else {
                                                found = true;
                                            }
                                            if (mlDimension.getRelationships() == null) {
                                                mlDimension.setRelationships(new ArrayList<MLRelationship>());
                                            }
                                            mlDimension.getRelationships().add(dimRel);
                                            foundJoin = true;
                                            if (!found && mlDimension != null && hasStringValue(mlDimension.getUnique_name())) {
                                                if (mlProject.getDimensions() == null) {
                                                    mlProject.setDimensions(new ArrayList<MLDimension>());
                                                }
                                                mlProject.getDimensions().add(mlDimension);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // A key-ref that produced no relationship stops the conversion, except one
                    // whose ref path exists but holds no refs. Those are gathered per key-ref and
                    // reported together as orphaned after the loop.
                    if (foundJoin.equals(false)) {
                        if (leftKR.getRefPath() == null || leftKR.getRefPath().getRef().size() != 0) {
                            throw new ASValidationException("[518] Invalid join found from key-ref '" + leftKR.getId() + "' using column(s) '" + printList(leftKR.getColumns(), "") + "' on dataset '" + leftDataset.getName() + "'");
                        } else {
                            addToMapWithSet(joinKeyErrorMap, leftKR.getId(),leftDataset.getName() + "." + printList(leftKR.getColumns(), ""));
                        }
                    }
                }
            }
        }
        if (joinKeyErrorMap.size() > 0) {
            for(Map.Entry<String, Set<String>> pair : joinKeyErrorMap.entrySet()) {
                logger.warn("[518] Join key '" + pair.getKey() + "' appears to be invalid/orphaned because its required ref-path is empty. The key will be removed. The affected <dataset> -> <columns> are: " + printSet(pair.getValue(), ""));
            }
        }
    }

    /**
     * Returns the name, cut to its first 127 characters when longer than 128, and records it in
     * namesSet. A name of exactly 128 characters is kept whole. When the name is taken, the first
     * free one from name_1 to name_1000 is used; example: orders.dataset_Customer taken once gives
     * orders.dataset_Customer_1. If all are taken, the name is returned as is with a warning.
     */
    public static String uniqueRelationshipName(String name, Set<String> namesSet) {
        if (name.length() > 128) {
            name = name.substring(0, 127);
        }
        if (!namesSet.contains(name)) {
            namesSet.add(name);
            return name;
        } else {
            for (Integer i = 1; i <= 1000; i++) {
                if (!namesSet.contains(name + "_" + i)) {
                    namesSet.add(name + "_" + i);
                    return name + "_" + i;
                }
            }
        }
        logger.warn("Can't find unique relationship name to use for '" + name + "'");
        return name;
    }

    /**
     * Builds an MLPerspective for each source perspective on the model of its cube. It lists
     * dimensions with hierarchies and relationship paths, calculations, measures, and secondary or
     * metrical attributes placed under their dimensions. Perspectives without a cube reference or
     * a model are skipped with a warning. A perspective with no metrics or dimensions is not
     * added.
     */
    private static void addPerspectives(Schema asProject, MLProject mlProject) {
        Tools.printHeader("");
        if (asProject.getPerspectives() != null) {
            for (Perspectives.Perspective perspective : asProject.getPerspectives().getPerspective()) {
                Set<String> metricsToAdd = new HashSet<>();
                MLPerspective mlPerspective = new MLPerspective(perspective.getName());
                if (!hasStringValue(perspective.getCubeRef())) {
                    logger.warn("[520] No model reference found for perspective '" + perspective.getName() + "' so it will not be created");
                    continue;
                }
                MLModel mlModel = mlProject.modelFromName(asProject.cubeNameFromId(perspective.getCubeRef()));
                if (mlModel == null) {
                    logger.warn("[520] No model found for perspective '" + perspective.getName() + "' so it will not be created");
                    continue;
                }
                mlPerspective.setModel(mlModel.getUnique_name());
                for (PerspectiveFlatDimensionRef dim : perspective.getFlatDimensions().getFlatDimensionRef()) {
                    if (!hasStringValue(asProject.dimNameFromId(dim.getId()))) {
                        logger.warn("[520] Dimension with ID '" + dim.getId() + "' cannot be found for use in perspective '" + mlPerspective.getUnique_name() + "' so it will not be included. It may have been removed.");
                        continue;
                    }
                    // Dimension names go through mappedQN with the model's name, so any name
                    // mapped for this model is used.
                    MLPerspective.MLPerspectiveDim newDim = new MLPerspective.MLPerspectiveDim(mlProject.mappedQN(mlModel.getUnique_name(),asProject.dimNameFromId(dim.getId())));
                    if (dim.getRefPath() != null && dim.getRefPath().getRef() != null && dim.getRefPath().getRef().size() > 0) {
                        newDim.setRelationships_path(asProject.relPathFromRefList(dim.getRefPath().getRef(), mlProject, mlModel.getUnique_name()));
                    }
                    if (dim.getFlatHierarchyRef() != null) {
                        for (PerspectiveFlatHierarchyRef hier : dim.getFlatHierarchyRef()) {
                            if (!hasStringValue(asProject.hierNameFromId(hier.getId()))) {
                                logger.warn("[520] Hierarchy with ID '" + hier.getId() + "' cannot be found for use in perspective '" + mlPerspective.getUnique_name() + "' so it will not be included. It may have been removed.");
                                continue;
                            }
                            MLPerspective.MLPerspectiveHier newHier = new MLPerspective.MLPerspectiveHier(asProject.hierNameFromId(hier.getId()));
                            for (PerspectiveFlatLevelRef level : hier.getFlatLevelRef()) {
                                // A level is skipped when its properties exist and mark it
                                // visible. A level with no properties, or one marked hidden, sets
                                // the hierarchy's level, and a later such level replaces an
                                // earlier one.
                                if (level.getProperties() != null && (level.getProperties() == null || level.getProperties().isVisible())) {
                                    continue;
                                }
                                newHier.setLevel(asProject.getAttributeNameFromUUID(level.getPrimaryAttribute()));
                            }
                            newDim.getHierarchies().add(newHier);
                        }
                    }
                    mlPerspective.getDimensions().add(newDim);
                }
                for (PerspectiveCalculatedMemberRef calc : perspective.getCalculatedMembers().getCalculatedMemberRef()) {
                    CalculatedMember foundCalc = asProject.getCalculatedMemberFromUUID(calc.getId());
                    if (foundCalc != null) {
                        mlPerspective.getMetrics().add(mlProject.mappedQN(mlModel.getUnique_name(),foundCalc.getName()));
                    } else {
                        logger.warn("[520] Can't find calculation with UUID '" + calc.getId() + "' so not able to add calculation to SML perspective: " + mlPerspective.getUnique_name());
                    }
                }
                for (PerspectiveFlatAttributeRef flatAttr : perspective.getFlatAttributes().getFlatAttributeRef()) {
                    if (asProject.getMeasureFromUUID(flatAttr.getId(), mlPerspective.getModel()) != null) {
                        // A percentile pruned away has no top-level measure and is left out.
                        Attribute topMeasure = asProject.getMeasureTopLevelFromUUID(flatAttr.getId(), mlPerspective.getModel());
                        if (topMeasure != null) {
                            metricsToAdd.add(mlProject.mappedQN(mlPerspective.getModel(),mlProject.mappedQN(mlModel.getUnique_name(),topMeasure.getName())));
                        }
                    } else if (asProject.getAnyKeyedAttributeFromUUID(flatAttr.getId()) != null) {
                        KeyedAttribute kaSecondary = asProject.getAnyKeyedAttributeFromUUID(flatAttr.getId());
                        List<String> paths = new ArrayList<>();
                        if (flatAttr.getRefPath() != null && flatAttr.getRefPath().getRef() != null && flatAttr.getRefPath().getRef().size() > 0) {
                            paths = asProject.relPathFromRefList(flatAttr.getRefPath().getRef(), mlProject, mlModel.getUnique_name());
                        }
                        Boolean dimFound = false;
                        for (MLPerspective.MLPerspectiveDim mlPerspectiveDim : mlPerspective.getDimensions()) {
                            // A secondary joins an existing perspective dimension only when the ML
                            // dimension names match and either neither side has a relationship
                            // path, or both do and samePrefixes agrees. && binds tighter than ||,
                            // so the prefix test applies only in the case where both have paths.
                            if (kaSecondary.getMLDimensionName(asProject, mlProject).equals(mlPerspectiveDim.getName()) &&
                                    ((!hasListValue(mlPerspectiveDim.getRelationships_path()) && (flatAttr.getRefPath() == null || flatAttr.getRefPath().getRef().size() == 0)) ||
                                            (hasListValue(mlPerspectiveDim.getRelationships_path()) && flatAttr.getRefPath() != null && flatAttr.getRefPath().getRef().size() > 0) &&
                                                    samePrefixes(paths, mlPerspectiveDim.getRelationships_path()))) {
                                dimFound = true;
                                mlPerspectiveDim.getSecondary_attributes().add(kaSecondary.getName());
                                break;
                            }
                        }
                        // Otherwise a new entry for the same dimension is added, carrying the
                        // resolved path if any, so one dimension can appear more than once with
                        // different paths.
                        if (!dimFound) {
                            MLPerspective.MLPerspectiveDim newDimForSecondary = new MLPerspective.MLPerspectiveDim(kaSecondary.getMLDimensionName(asProject, mlProject));
                            newDimForSecondary.getSecondary_attributes().add(kaSecondary.getName());
                            if (hasListValue(paths)) {
                                newDimForSecondary.setRelationships_path(paths);
                            }
                            mlPerspective.getDimensions().add(newDimForSecondary);
                        }
                    } else if (asProject.getAttributeFromUUID(flatAttr.getId()) != null) {
                        Attribute metrical = asProject.getAttributeFromUUID(flatAttr.getId());
                        List<String> paths = new ArrayList<>();
                        if (flatAttr.getRefPath() != null && flatAttr.getRefPath().getRef() != null && flatAttr.getRefPath().getRef().size() > 0) {
                            paths = asProject.relPathFromRefList(flatAttr.getRefPath().getRef(), mlProject, mlModel.getUnique_name());
                        }
                        Boolean dimFound = false;
                        for (MLPerspective.MLPerspectiveDim mlPerspectiveDim : mlPerspective.getDimensions()) {
                            // Metrical attributes match on their source dimension name rather than
                            // on the ML dimension name used for keyed attributes.
                            if (metrical.getDimensionName(asProject).equals(mlPerspectiveDim.getName()) &&
                                    ((!hasListValue(mlPerspectiveDim.getRelationships_path()) && (flatAttr.getRefPath() == null || flatAttr.getRefPath().getRef().size() == 0)) ||
                                            (hasListValue(mlPerspectiveDim.getRelationships_path()) && flatAttr.getRefPath() != null && flatAttr.getRefPath().getRef().size() > 0) &&
                                                    samePrefixes(paths, mlPerspectiveDim.getRelationships_path()))) {
                                dimFound = true;
                                mlPerspectiveDim.getMetrics().add(metrical.getName());
                                break;
                            }
                        }
                        if (!dimFound) {
                            MLPerspective.MLPerspectiveDim newDimForMetrical = new MLPerspective.MLPerspectiveDim(metrical.getDimensionName(asProject));
                            newDimForMetrical.setMetrics(new ArrayList<>());
                            newDimForMetrical.getMetrics().add(metrical.getName());
                            if (hasListValue(paths)) {
                                newDimForMetrical.setRelationships_path(paths);
                            }
                            mlPerspective.getDimensions().add(newDimForMetrical);
                        }
                    } else {
                        logger.warn("[520] Can't find attribute with UUID '" + flatAttr.getId() + "' so not able to add it to SML perspective: " + mlPerspective.getUnique_name());
                    }
                }
                // Measures are gathered in a set, so one named by several flat attributes is
                // listed once.
                if (hasSetValue(metricsToAdd)) {
                    if (mlProject.getMetrics() == null) {
                        mlProject.setMetrics(new ArrayList<MLMetric>());
                    }
                    mlPerspective.getMetrics().addAll(metricsToAdd);
                }
                if ((mlPerspective.getMetrics() != null && mlPerspective.getMetrics().size() > 0) || (mlPerspective.getDimensions() != null && mlPerspective.getDimensions().size() > 0)) {
                    if (mlModel.getPerspectives() == null) {
                        mlModel.setPerspectives(new ArrayList<MLPerspective>());
                    }
                    mlModel.getPerspectives().add(mlPerspective);
                }
            }
        }
    }

    /**
     * Returns true when both columns have the same non-empty name and are of the same kind: both
     * with SQL, both with a map, or both plain with neither. Example: two columns named amount,
     * one with SQL and one plain, give false.
     */
    public static boolean sameNameAndType(ColumnPhysical colPhysical, MLColumn mlColumn) {
        if (hasStringValue(mlColumn.getName()) && hasStringValue(colPhysical.getName()) && mlColumn.getName().equals(colPhysical.getName())) {
            if (hasStringValue(colPhysical.getSql()) && hasStringValue(mlColumn.getSql())) {
                return true;
            } else if (colPhysical.getMap() != null && mlColumn.getMap() != null) {
                return true;
            } else if (!hasStringValue(colPhysical.getSql()) && !hasStringValue(mlColumn.getSql()) && colPhysical.getMap() == null && mlColumn.getMap() == null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Applies the same test to two MLColumns, except that names are compared directly without the
     * non-empty check.
     */
    public static boolean sameNameAndType(MLColumn col1, MLColumn col2) {
        if (col2.getName().equals(col1.getName())) {
            if (hasStringValue(col1.getSql()) && hasStringValue(col2.getSql())) {
                return true;
            } else if (col1.getMap() != null && col2.getMap() != null) {
                return true;
            } else if (!hasStringValue(col1.getSql()) && !hasStringValue(col2.getSql()) && col1.getMap() == null && col2.getMap() == null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fills the ML dataset made for this source dataset with its physical columns. A map column
     * adds itself plus one column per sub-column, each with its lowercased type and the map
     * column's name. populateColsNoDups keeps one column per duplicated name and returns the names
     * it merged, which are then logged.
     */
    public static void populateMLColumnsFromAtScale(MLProject mlProject, DataSet ds) {
        List<MLColumn> colList = new ArrayList<>();
        MLDataset mlDataset = mlProject.mlDsFromAsDsName(ds.getName());
        if (mlDataset.getColumns() == null) {
            mlDataset.setColumns(new ArrayList<MLColumn>());
        }
        for (Object asColObject : ds.getPhysical().getColumnOrMapColumn()) {
            if (asColObject.getClass().equals(DataSetPhysical.Column.class)) {
                colList.add(new MLColumn((DataSetPhysical.Column) asColObject));
            } else if (asColObject.getClass().equals(DataSetPhysical.MapColumn.class)) {
                colList.add(new MLColumn((DataSetPhysical.MapColumn) asColObject));
                for (DataSetPhysical.MapColumn.Columns.Column subCol : ((DataSetPhysical.MapColumn) asColObject).getColumns().getColumn()) {
                    colList.add(new MLColumn(subCol.getName(), subCol.getType().value().toLowerCase(), ((DataSetPhysical.MapColumn) asColObject).getName()));
                }
            }
        }
        Set<String> dupColsToMessage = mlDataset.populateColsNoDups(colList);
        if (dupColsToMessage.size() > 0) {
            logger.warn("[514] Duplicate column names found in dataset '" + mlDataset.getUnique_name() + "' so only one instance kept: " + printSet(dupColsToMessage, ""));
        }
    }

    /**
     * Creates metric calculations for each project calculated member used in this cube and adds
     * references to them on the cube's model. A member that calcFromUuid already finds in the
     * project is shared: the model references it and it gains this cube's model. New members
     * record their query name, and overrides are reported per model after the loop.
     */
    private static void addCalculations(Schema asProject, MLProject mlProject, Cubes.Cube cube) throws Exception {
        Tools.printHeader("");
        Map<String, Set<String>> calcRefs = new HashMap<>();
        Map<String, Set<String>> messages = new HashMap<>();
        MLModel mlModel = mlProject.modelFromName(cube.getName());
        if (mlModel == null) {
            throw new Exception("Can't find model for cube: " + cube.getName());
        }
        if (mlModel.getMetrics() == null) {
            mlModel.setMetrics(new ArrayList<MLMetricReference>());
        }
        if (asProject.getCalculatedMembers() != null) {
            for (CalculatedMember calc : asProject.getCalculatedMembers().getCalculatedMember()) {
                if (calc.usedInCube(cube)) {
                    if (mlProject.getMetrics() == null) {
                        mlProject.setMetrics(new ArrayList<MLMetric>());
                    }
                    MLMetric metricCalc = new MLMetric();
                    metricCalc.setObject_type("metric_calc");
                    metricCalc.addModel(cube.getName());
                    metricCalc.setLabel(calc.getName());
                    // Expression and MDX aggregate function are read only inside the properties
                    // block, so a member without properties gets neither. The function is
                    // uppercased, so sum becomes SUM.
                    if (calc.getProperties() != null) {
                        if (hasStringValue(calc.getProperties().getStringPropValue("caption"))) {
                            metricCalc.setLabel(calc.getProperties().getStringPropValue("caption"));
                        }
                        if (! stringToBooleanDefaultTrue(calc.getProperties().getStringPropValue("visible"))) {
                            metricCalc.setIs_hidden(true);
                        }
                        if (hasStringValue(calc.getProperties().getStringPropValue("folder"))) {
                            metricCalc.setFolder(calc.getProperties().getStringPropValue("folder"));
                        }
                        if (calc.getProperties().getFormatProperty() != null) {
                            metricCalc.setFormat(calc.getProperties().getFormatProperty().anyToStringFormat());
                        }
                        if (hasStringValue(calc.getProperties().getStringPropValue("description"))) {
                            metricCalc.setDescription(calc.getProperties().getStringPropValue("description"));
                        }
                        if (hasStringValue(calc.getExpression())) {
                            metricCalc.setExpression(calc.getExpression());
                        }
                        if (hasStringValue(calc.getMdxAggregateFunction())) {
                            metricCalc.setMdx_aggregate_function(calc.getMdxAggregateFunction().toUpperCase());
                        }

                    }
                    if (hasStringValue(calc.getDimension())) {
                        metricCalc.setDimension(calc.getDimension());
                    }
                    MLMetric existingMetricCalc = mlProject.calcFromUuid(calc.getId());
                    if (existingMetricCalc != null) {
                        mlModel.getMetrics().add(new MLMetricReference(calc.getName(), metricCalc.getFolder()));
                        existingMetricCalc.addModel(cube.getName());
                        addToMapWithSet(calcRefs, cube.getName(), metricCalc.getLabel() + " (" + calc.getName() + ")");
                    } else {
                        //record the query name, with an override if it's already taken
                        metricCalc.setUnique_name(mlProject.recordQueryNameOverrides(calc.getName(), metricCalc.getLabel(), cube.getName(), "metric", "project", messages));
                        // The source ID is kept on the metric; later cubes look members up with
                        // calcFromUuid using that same ID.
                        metricCalc.setOrig_uuid(calc.getId());
                        mlProject.getMetrics().add(metricCalc);
                        mlModel.getMetrics().add(new MLMetricReference(metricCalc.getUnique_name(), metricCalc.getFolder()));
                    }
                }
            }
        }
        if (calcRefs.size() > 0) {
            for (Map.Entry<String, Set<String>> pair : calcRefs.entrySet()) {
                logger.info("[203] Creating reference(s) on model '" + pair.getKey() + "' to shared calculations: " + printSet(pair.getValue(), ""));
            }

        }
        if (messages.size() > 0) {
            for(Map.Entry<String, Set<String>> pair : messages.entrySet()) {
                logger.warn("[513] Added " + pair.getValue().size() + " override(s) on model '" + pair.getKey() + "' for metric calcs:  " + printSet(pair.getValue(),"") + ". This could be because more than one model uses an object with the same unique name, or if a special character like '/' was found in the name and thus cannot be used for a file name");
            }
        }
    }

    /**
     * Returns the override name that a model's lookup holds for a query name, or the name
     * unchanged when the model is null or has no entry. A lookup built by addOverridesLookup
     * ignores case, so sales finds the entry stored for Sales.
     */
    public static String lookUpQNOverride(MLModel model, String qn) {
        if (model == null) {
            return qn;
        } else {
            if (model.getOverridesLookup() != null && model.getOverridesLookup().containsKey(qn)) {
                return model.getOverridesLookup().get(qn);
            } else {
                return qn;
            }
        }
    }

    /**
     * Builds an MLRowSecurity from a dimension's security attribute, with label, description and
     * unique name. When a dynamic constraint and a dataset reference exist, it also sets the ids
     * column, dataset, id type, filter key column, scope and secure totals. Returns null with a
     * warning when the dimension has no security attribute. As in createMLDimFromAS, group
     * settings applied after user settings win, and the last scope found wins.
     */
    private static MLRowSecurity createMLRowSecurityFromAS(MLProject mlProject, Schema asProject, Dimension dim, Boolean isDegenerate, String cubeName, Map<String, Set<String>> messages) throws Exception {
        Attribute attribute = dim.securityAttribute(asProject);
        if (attribute == null) {
            logger.warn("Dimension '" + dim.getName() + "' not recognized as a security dimension");
            return null;
        }

        MLRowSecurity mlRowSecurity = new MLRowSecurity();

        mlRowSecurity.setObject_type("row_security");


        if (dim.getProperties() != null && hasStringValue(dim.getProperties().getPropValue("caption"))) {
            mlRowSecurity.setLabel(dim.getProperties().getPropValue("caption"));
        } else {
            mlRowSecurity.setLabel(dim.getName());
        }

        if (dim.getProperties() != null && hasStringValue(dim.getProperties().getPropValue("description"))) {
            mlRowSecurity.setDescription(dim.getProperties().getPropValue("description"));
        }

        mlRowSecurity.setUnique_name(dim.getName());

        if (attribute.getProperties() != null && attribute.getProperties().getDynamicConstraintProperty() != null) {
            DynamicConstraint dynamicConstraint = attribute.getProperties().getDynamicConstraintProperty();

            DataSetAttributeRef ar = asProject.attrRefInDatasetsFromId(attribute.getId());
            if (ar != null) {
                mlRowSecurity.setIds_column(ar.getColumn());

                // The dataset is the one holding the security attribute, with .dataset appended.
                mlRowSecurity.setDataset(addSuffix(asProject.asDatasetNameFromAttrUUID(attribute.getId()), ".dataset"));

                if (dynamicConstraint.getUserConstraint() != null && isTrueDefaultTrue(dynamicConstraint.getUserConstraint().isEnabled())) {
                    mlRowSecurity.setId_type("user");
                    if (dynamicConstraint.getUserConstraint().getLookup() == null) {
                        mlRowSecurity.setFilter_key_column(getFilterColumnUsingDim(asProject, dim));
                    } else {
                        mlRowSecurity.setUse_filter_key(true);
                        DataSetKeyRef kr = asProject.keyRefInProjectDatasetsFromId(dynamicConstraint.getUserConstraint().getLookup().getKeyRef().getId());
                        if (kr != null) {
                            mlRowSecurity.setFilter_key_column(kr.getColumns().get(0));
                        } else {
                            logger.warn("Can't find key ref for security user constraint lookup with id: " + dynamicConstraint.getUserConstraint().getLookup().getKeyRef().getId());
                        }
                    }
                }
                if (dynamicConstraint.getGroupConstraint() != null && isTrueDefaultTrue(dynamicConstraint.getGroupConstraint().isEnabled())) {
                    mlRowSecurity.setId_type("group");
                    if (dynamicConstraint.getGroupConstraint().getLookup() == null) {
                        mlRowSecurity.setFilter_key_column(getFilterColumnUsingDim(asProject, dim));
                    } else {
                        mlRowSecurity.setUse_filter_key(true);
                        DataSetKeyRef kr = asProject.keyRefInProjectDatasetsFromId(dynamicConstraint.getGroupConstraint().getLookup().getKeyRef().getId());
                        if (kr != null) {
                            mlRowSecurity.setFilter_key_column(kr.getColumns().get(0));
                        } else {
                            logger.warn("Can't find key ref for security group constraint lookup with id: " + dynamicConstraint.getGroupConstraint().getLookup().getKeyRef().getId());
                        }
                    }
                }
                if (dynamicConstraint.getProperties() != null && dynamicConstraint.getProperties().getScope() != null) {
                    if (dynamicConstraint.getProperties().getScope().getAll() != null) {
                        mlRowSecurity.setScope("all");
                        mlRowSecurity.setSecure_totals(dynamicConstraint.getProperties().getScope().getAll().isSecureTotals());
                    }
                    if (dynamicConstraint.getProperties().getScope().getFact() != null) {
                        mlRowSecurity.setScope("fact");
                        mlRowSecurity.setSecure_totals(dynamicConstraint.getProperties().getScope().getFact().isSecureTotals());
                    }
                    if (dynamicConstraint.getProperties().getScope().getRelated() != null) {
                        mlRowSecurity.setScope("related");
                        mlRowSecurity.setSecure_totals(dynamicConstraint.getProperties().getScope().getRelated().isSecureTotals());
                    }
                }
            }
        }
        return mlRowSecurity;
    }

    /**
     * All instances are equal because the class has no instance fields; canEqual keeps the test
     * symmetric for subclasses that override it.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof AtScaleToML)) {
            return false;
        }
        AtScaleToML other = (AtScaleToML) o;
        if (!other.canEqual(this)) {
            return false;
        }
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof AtScaleToML;
    }

    /**
     * The constant hash code agrees with every instance being equal.
     */
    @Override
    public int hashCode() {
        return 1;
    }

    @Override
    public String toString() {
        return "AtScaleToML()";
    }
}
