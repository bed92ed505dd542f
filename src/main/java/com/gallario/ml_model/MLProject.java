/*
 * Holds one semantic-layer project as a mutable object graph of models, dimensions, datasets,
 * metrics, row-security entries and connections. It provides the lookups and in-place rewrites
 * used when building it from the project_2_0 schema types and when reconciling shared objects.
 * Dimension, dataset and metric lookups ignore case, apart from dsExists; connection lookups
 * compare exactly. The update methods take one chosen object and rewrite every reference that
 * differs from it only in capitalization, logging each change as "'old' -> 'new'". Query-name
 * clashes are handled in two steps that share queryNamesMap, allQN and each model's overrides:
 * recordQueryNameOverrides reserves numbered names, and applyQNOverrides renames objects from
 * those overrides.
 */
package com.gallario.ml_model;

import com.gallario.Application;
import com.gallario.convert.AtScaleToML;
import com.gallario.convert.MLToAtScale;
import com.gallario.convert.ProjectValidation;
import com.gallario.project_2_0.DataSetPhysical;
import com.gallario.project_2_0.Dimension;
import com.gallario.project_2_0.Hierarchy;
import com.gallario.project_2_0.KeyedAttributeRef;
import com.gallario.project_2_0.Level;
import com.gallario.project_2_0.Schema;
import com.gallario.utils.Constants;
import com.gallario.utils.Tools;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;
import com.fasterxml.jackson.dataformat.yaml.YAMLGenerator;

import java.io.File;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import lombok.Data;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Lombok generates the getters, setters, equals, hashCode and toString for every field below,
 * including the two query-name collections. The rest of the class reads its own state through
 * those generated getters.
 */
@Data
public class MLProject {
    private static final Logger logger = LogManager.getLogger(MLProject.class);

    private String unique_name;
    /**
     * Both constructors set this to "catalog", so a project built here always carries that object
     * type until a setter changes it.
     */
    private String object_type;
    private String label;
    private Double version;
    private String description;
    private String config_version;
    private String folder;
    private Boolean aggressive_agg_promotion;
    private Boolean build_speculative_aggs;
    /**
     * These list fields stay null until something sets them. Many methods below test for null, or
     * use Tools.hasListValueAny, before iterating, so a null list and an empty one both mean that
     * nothing is present.
     */
    private ArrayList<MLModel> models;
    private ArrayList<MLDimension> dimensions;
    private ArrayList<MLRowSecurity> row_security;
    private ArrayList<MLDataset> datasets;
    private ArrayList<MLMetric> metrics;
    private ArrayList<MLConnection> connections;
    private TreeMap<String, MLDatasetProperties> dataset_properties;
    /**
     * Maps an original query name to an inner map of replacement name to object type. The
     * case-insensitive ordering makes "Sales" and "sales" the same key, which is how a clash is
     * detected. recordQueryNameOverrides uses this map when its scope is "project"; models keep
     * their own map for the "model" scope.
     */
    private TreeMap<String,Map<String,String>> queryNamesMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    /**
     * Every numbered query name handed out by uniqueNameFromQueryNamesMap is added here, and it is
     * compared without regard to case. Because it lives on the project, a numbered name taken in
     * one model is not reused in another.
     */
    private TreeSet<String> allQN = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);

    /**
     * Plain value holder for a connection name and two row-count limits. BigInteger lets the
     * limits go beyond the range of long. Equality and hashing cover all three fields.
     */
    public static class MLAggregateStore {
        private String connection;
        private BigInteger rowcountlimit;
        private BigInteger totalrowcountlimit;

        public MLAggregateStore(String connection, BigInteger rowcountlimit, BigInteger totalrowcountlimit) {
            this.connection = connection;
            this.rowcountlimit = rowcountlimit;
            this.totalrowcountlimit = totalrowcountlimit;
        }

        /**
         * Leaves all three fields null so the object can be built empty and filled through the
         * setters.
         */
        public MLAggregateStore() {
        }

        public String getConnection() { return connection; }
        public BigInteger getRowcountlimit() { return rowcountlimit; }
        public BigInteger getTotalrowcountlimit() { return totalrowcountlimit; }

        public void setConnection(final String connection) { this.connection = connection; }
        public void setRowcountlimit(final BigInteger rowcountlimit) { this.rowcountlimit = rowcountlimit; }
        public void setTotalrowcountlimit(final BigInteger totalrowcountlimit) { this.totalrowcountlimit = totalrowcountlimit; }
        
        @Override
        public boolean equals(final Object o) {
            // Compares the three fields in order, treating two nulls as equal. It stops at the
            // first field that differs.
            if (o == this) return true;
            if (!(o instanceof MLAggregateStore)) return false;
            final MLAggregateStore other = (MLAggregateStore) o;
            // The canEqual check lets a subclass that overrides canEqual refuse equality with this
            // class, which keeps equals symmetric in both directions.
            if (!other.canEqual(this)) return false;
            final Object this$connection = this.getConnection();
            final Object other$connection = other.getConnection();
            if (this$connection == null ? other$connection != null : !this$connection.equals(other$connection)) return false;
            final Object this$rowcountlimit = this.getRowcountlimit();
            final Object other$rowcountlimit = other.getRowcountlimit();
            if (this$rowcountlimit == null ? other$rowcountlimit != null : !this$rowcountlimit.equals(other$rowcountlimit)) return false;
            final Object this$totalrowcountlimit = this.getTotalrowcountlimit();
            final Object other$totalrowcountlimit = other.getTotalrowcountlimit();
            if (this$totalrowcountlimit == null ? other$totalrowcountlimit != null : !this$totalrowcountlimit.equals(other$totalrowcountlimit)) return false;
            return true;
        }

        protected boolean canEqual(final Object other) { return other instanceof MLAggregateStore; }

        @Override
        public int hashCode() {
            // Folds each field into the result with multiplier 59, using 43 for a null field. With
            // all three fields null the result is ((1*59+43)*59+43)*59+43 = 357642.
            final int PRIME = 59;
            int result = 1;
            final Object $connection = this.getConnection();
            result = result * PRIME + ($connection == null ? 43 : $connection.hashCode());
            final Object $rowcountlimit = this.getRowcountlimit();
            result = result * PRIME + ($rowcountlimit == null ? 43 : $rowcountlimit.hashCode());
            final Object $totalrowcountlimit = this.getTotalrowcountlimit();
            result = result * PRIME + ($totalrowcountlimit == null ? 43 : $totalrowcountlimit.hashCode());
            return result;
        }
        
        public String toString() {
            return "MLProject.MLAggregateStore(connection=" + this.getConnection() + ", rowcountlimit=" + this.getRowcountlimit() + ", totalrowcountlimit=" + this.getTotalrowcountlimit() + ")";
        }
    }

    /**
     * Leaves every collection except the two query-name structures null, which is why callers and
     * the methods below check for null.
     */
    public MLProject() {
        this.object_type = "catalog";
    }

    public MLProject(String unique_name) {
        this.unique_name = unique_name;
        this.object_type = "catalog";
    }

    /**
     * Returns the first connection whose as_connection equals the id and whose schema equals
     * schemaName, both compared case-sensitively. Returns null when the list is null, empty or has
     * no match.
     */
    public MLConnection mlConnectionFromIdAndSchema(String id, String schemaName) {
        if (Tools.hasListValueAny(getConnections())) {
            for (MLConnection mlConnection : getConnections()) {
                if (mlConnection.getAs_connection().equals(id) && mlConnection.getSchema().equals(schemaName)) {
                    return mlConnection;
                }
            }
        }
        return null;
    }

    public MLConnection mlConnectionFromDatabaseAndSchema(String database, String schemaName) {
        if (Tools.hasListValueAny(getConnections())) {
            for (MLConnection mlConnection : getConnections()) {
                // A null database acts as a wildcard, so only the schema has to match in that
                // case. Any other value must equal the connection's database exactly.
                if (((database == null) || mlConnection.getDatabase().equals(database)) &&
                        mlConnection.getSchema().equals(schemaName)) {
                    return mlConnection;
                }
            }
        }
        return null;
    }

    public MLConnection mlConnectionFromPhysical(DataSetPhysical physical) {
        if (Tools.hasListValueAny(getConnections())) {
            for (MLConnection mlConnection : getConnections()) {
                if (Tools.stringsMatch(mlConnection.getAs_connection(), physical.getConnection().getId()) &&
                        (Tools.stringsMatch(mlConnection.getDatabase(), Tools.coalesce(physical.getFirstDatabaseName(),"<YOUR DATABASE>")) &&
                                Tools.stringsMatch(mlConnection.getSchema(), Tools.coalesce(physical.getFirstSchemaName(),"<YOUR SCHEMA>"))
                        || physical.getFirstSql() != null)){
                    return mlConnection;
                }
            }
        }
        return null;
    }

    /**
     * Finds or creates the connection for a physical dataset. A null physical yields null, and an
     * existing match from mlConnectionFromPhysical is returned as it is. A SQL-based physical with
     * no matching id only logs a warning and returns null, because no database or schema can be
     * taken from it. Any other physical gets a new connection built from its id, first database
     * and first schema, which is appended to the project's list.
     */
    public MLConnection mlConnectionCreateIfNotExists(DataSetPhysical physical, String datasetName) {
        if (physical == null) {
            return null;
        }

        MLConnection mlConnection = mlConnectionFromPhysical(physical);
        if (mlConnection != null) {
            return mlConnection;
        } else if (physical.getFirstSql() != null) {
            Tools.log("warn", "No AtScale connection ID of '" + physical.getConnection().getId() + "' found in SML connections for QDS '" + datasetName + "'");
            return null;
        }
        else {
			mlConnection = new MLConnection(this, physical.getConnection().getId(), physical.getFirstDatabaseName(), physical.getFirstSchemaName());
			// The connections list starts out null, so it is created on the first insertion.
			if (this.getConnections() == null) {
				this.setConnections(new ArrayList<MLConnection>());
			}
            // The placeholder is set before the connection is added. A later
            // mlConnectionFromPhysical call for the same physical turns its missing database into
            // the same placeholder text, so it finds this entry instead of creating a second one.
            if (!Tools.hasStringValue(mlConnection.getDatabase())) {
                mlConnection.setDatabase("<YOUR DATABASE>");
                logger.warn("No database available when creating connection '" + mlConnection.getUnique_name() + "'. A placeholders will be used and will need to be updated in the SML");
            }
			this.getConnections().add(mlConnection);
            return mlConnection;
        }
    }

    /**
     * Case-sensitive test on unique_name; a null list gives false.
     */
    public boolean hasConnectionUniqueName(String name) {
        if (this.getConnections() != null) {
            for (MLConnection mlConnection : this.getConnections()) {
                if (mlConnection.getUnique_name().equals(name)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same case-sensitive unique_name scan as hasConnectionUniqueName, but it returns the
     * connection itself, or null.
     */
    public MLConnection mlConnectionFromUniqueName(String connectionUniqueName) {
        if (this.getConnections() != null) {
            for (MLConnection mlConnection : this.getConnections()) {
                if (mlConnection.getUnique_name().equals(connectionUniqueName)) {
                    return mlConnection;
                }
            }
        }
        return null;
    }

    /**
     * Resets every metric's model set to null. populateMetricModels only fills metrics whose set
     * is null, so calling this first forces every set to be rebuilt.
     */
    public void cleanMetrics() {
        if (this.getMetrics() != null) {
            for (MLMetric mlMetric : this.getMetrics()) {
                mlMetric.setModels(null);
            }
        }
    }

    /**
     * For each metric whose models set is null, collects the names of all models that reference
     * it, comparing names without regard to case. For example, metric "Sales" referenced as
     * "sales" in model A and as "SALES" in model B gets {A, B}. A metric found in no model still
     * gets an empty set rather than null, so a repeat call leaves it alone, and a warning is
     * logged.
     */
    public void populateMetricModels() {
        if (Tools.hasListValueAny(this.getMetrics())) {
            for (MLMetric mlMetric : this.getMetrics()) {
                if (mlMetric.getModels() == null) {
                    Set<String> models = new HashSet<>();
                    for (MLModel model : this.getModels()) {
                        if (model.getMetrics() != null) {
                            for (MLMetricReference metricRef : model.getMetrics()) {
                                if (mlMetric.getUnique_name().equalsIgnoreCase(metricRef.getUnique_name())) {
                                    models.add(model.getUnique_name());
                                }
                            }
                        }
                    }
                    mlMetric.setModels(models);

                    if (models.size() < 1) {
                        logger.warn("No model found to populate on metric: "+mlMetric.getUnique_name());
                    }
                }
            }
        }
    }

    /**
     * Chooses one connection for the whole project. With no connections it returns null, and with
     * exactly one it returns that one. With several it returns the first whose override flag is
     * true, where a null flag counts as false, and otherwise the first in the list.
     */
    public MLConnection connectionOverride() {
        if (!Tools.hasListValueAny(this.getConnections())) {
            return null;
        }
        else if (this.getConnections().size() == 1) {
            // Single connection, just use that
            return this.getConnections().get(0);
        } else {
            for (MLConnection mlConnection : this.getConnections()) {
                if (Tools.isTrueDefaultFalse(mlConnection.getOverride())) {
                    return mlConnection;
                }
            }
            // Otherwise just return the first connection
            return this.getConnections().get(0);
        }
    }

    /**
     * Walks the time dimensions, their hierarchies and their levels in list order. It looks up
     * each level's attribute by the level name and returns the first one whose time_unit occurs as
     * a substring of the lowercased text from MLToAtScale.periodToTimeTypes(period). The result is
     * a three-part bracketed reference. For example, a dimension "Date", hierarchy "Calendar" and
     * level attribute "Month" with time_unit "month" give "[Date].[Calendar].[Month]" when that
     * text contains "month". The method returns null when nothing matches.
     */
    public String timeLevelReference(String period) {
        if (this.getDimensions() != null) {
            for (MLDimension mlDimension : this.getDimensions()) {
                if (mlDimension.getType().equals("time")) {
                    for (MLHierarchy mlHierarchy : mlDimension.getHierarchies()) {
                        for (MLLevel mlLevel : mlHierarchy.getLevels()) {
                            MLAttribute levelAttr = mlDimension.attributeFromName(mlLevel.getUnique_name());
                            if (MLToAtScale.periodToTimeTypes(period).toLowerCase(Locale.ROOT).contains(levelAttr.getTime_unit())) {
                                return "[" + mlDimension.getUnique_name() + "].[" + mlHierarchy.getUnique_name() + "].[" + levelAttr.getUnique_name() + "]";
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Runs the same search as timeLevelReference, so for a given period both methods settle on the
     * same dimension and hierarchy; this one returns only the "[dim].[hier]" part, or null.
     */
    public String timeHierReference(String period) {
        if (this.getDimensions() != null) {
            for (MLDimension mlDimension : this.getDimensions()) {
                if (mlDimension.getType().equals("time")) {
                    for (MLHierarchy mlHierarchy : mlDimension.getHierarchies()) {
                        for (MLLevel mlLevel : mlHierarchy.getLevels()) {
                            MLAttribute levelAttr = mlDimension.attributeFromName(mlLevel.getUnique_name());
                            if (MLToAtScale.periodToTimeTypes(period).toLowerCase(Locale.ROOT).contains(levelAttr.getTime_unit())) {
                                return "[" + mlDimension.getUnique_name() + "].[" + mlHierarchy.getUnique_name() + "]";
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Looks only at keyed attributes whose properties name an equivalent attribute. For each one
     * it searches the same hierarchy for a level whose primary attribute is that equivalent
     * attribute. For each such level it finds the ML dimension, resolving the model's name
     * overrides, and then the ML attribute with the keyed attribute's name. That attribute's
     * level_alias is set to the name of the owning level's primary attribute.
     */
    public void addLevelAliases(Schema asProject, Dimension dim, String cubeName) {
        // Keyed attributes with an equivalent level in the same hierarchy become level aliases in SML
        for (Hierarchy hier : dim.getHierarchy()) {
            for (Level level : hier.getLevel()) {
                for (KeyedAttributeRef kar : level.getKeyedAttributeRefsOnly()) {
                    if (kar.getProperties() != null && kar.getProperties().getEquivalentAttributeRef() != null) {
                        // found becomes true only when the ML attribute itself was located, so a
                        // missing equivalent level and a missing ML attribute both end in the
                        // warning below.
                        Boolean found = false;
                        for (Level level2 : hier.getLevel()) {
                            if (level2.getPrimaryAttribute().equals(kar.getProperties().getEquivalentAttributeRef().getAttributeId())) {
                                MLDimension mlDim = mlDimNameWithOverrides(dim.getName(), cubeName);
                                for (MLAttribute mlAttribute : mlDim.getAttributes()) {
                                    if (mlAttribute.getUnique_name().equals(kar.getName(asProject))) {
                                        mlAttribute.setLevel_alias(asProject.getAttributeNameFromUUID(level.getPrimaryAttribute()));
                                        found = true;
                                        // The break leaves only the attribute scan; the outer loop
                                        // keeps checking the remaining levels.
                                        break;
                                    }
                                }
                            }
                        }
                        if (!found) {
                            Tools.log("warn", "Can't find level alias referenced attribute in same hierarchy so not creating level alias for: " + asProject.getAttributeNameFromUUID(kar.getAttributeId()));
                        }
                    }
                }
            }
        }
    }

    /**
     * Without a model name it falls back to a plain case-insensitive dimension lookup. With one,
     * it finds the model and returns the dimension whose reference in that model has asDimName as
     * its original query name, so a dimension can be found by the name it had before an override
     * renamed it. If there is no such reference it logs a warning and returns null.
     */
    private MLDimension mlDimNameWithOverrides(String asDimName, String modelName) {
        if (!Tools.hasStringValue(modelName)) {
            return dimensionFromName(asDimName);
        }
        else {
            MLModel mlModel = modelFromName(modelName);
            if (Tools.hasListValue(mlModel.getDimensions())) {
                for (String mlDimRef : mlModel.getDimensions()) {
                    if (asDimName.equals(MLToAtScale.originalQN(mlModel, mlDimRef))) {
                        return dimensionFromName(mlDimRef);
                    }
                }
            }
            Tools.log("warn", "Can't find dimension with original name '" + asDimName + "' (before overrides) in model '" + modelName + "'");
        }
        return null;
    }

    /**
     * Makes a deep copy by serializing this project and parsing the result back through
     * Application.mlFileIn, so the copy shares no objects with the original. The file name is
     * fixed and always ends in ".yml". The format argument chooses both the writer here and the
     * reader, so the text is parsed as the format it was written in.
     */
    public MLProject copyProject(String outputFormat) throws Exception {
        ObjectMapper mapper;
        if (outputFormat.equalsIgnoreCase("json")) {
            mapper = new ObjectMapper(new JsonFactory());
        }
        else {
            // The YAML output uses minimal quoting, puts a "- " indicator on indented array items
            // and has no leading "---" document marker.
            mapper = new ObjectMapper(new YAMLFactory().enable(YAMLGenerator.Feature.MINIMIZE_QUOTES)
                .enable(YAMLGenerator.Feature.INDENT_ARRAYS_WITH_INDICATOR)
                .disable(YAMLGenerator.Feature.WRITE_DOC_START_MARKER));
        }
        mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        // This second call replaces the inclusion rule from the line above. NON_EMPTY leaves out
        // null values as well as empty strings and collections, so empty lists are absent from the
        // written text.
        mapper.setSerializationInclusion(JsonInclude.Include.NON_EMPTY);
        mapper.enable(SerializationFeature.INDENT_OUTPUT);
        // Objects with no serializable properties are written as empty objects instead of causing
        // an exception.
        mapper.disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);
        mapper.disable(SerializationFeature.FAIL_ON_UNWRAPPED_TYPE_IDENTIFIERS);
        mapper.writeValue(new File("temp_project." + "yml"), this);
        return Application.mlFileIn("temp_project." + "yml",outputFormat);
    }

    /**
     * Counts, across every dataset, the columns whose names appear in Constants.FILTER.
     */
    public void printColNumXXX(String pre) {
        // For debugging only!
        Integer count = 0;
        if (this.getDatasets() != null) {
            for (MLDataset ds : this.getDatasets()) {
                for (MLColumn col : ds.getColumns()) {
                    if (Constants.FILTER.contains(col.getName())) {
                        count++;
                    }
                }
            }
        }
    }

    /**
     * Takes the dimension chosen as the shared one and rewrites references to it that match its
     * name ignoring case but differ in capitalization. The references come from fact
     * relationships, dimension relationships and semi-additive level refs. Each dimension,
     * hierarchy or level rename is added to the matching message set; because these are sets, a
     * rename seen many times is reported once.
     */
    public void updateDimensionReferences(MLDimension usedMLDim, Set<String> dimMessages, Set<String> hierMessages, Set<String> levelMessages) {
        String sharedDimNameLowerCase = usedMLDim.getUnique_name().toLowerCase();
        for (MLHierarchy hierarchy : usedMLDim.getHierarchies()) {
            // Hierarchy names are kept unchanged
        }
        for (MLModel mlModel : this.getModels()) {
            if (mlModel.getRelationships() != null) {
                // Fact - Dimension relationships from a fact which reference the dimension  need to updated
                for (MLRelationship factRelationship : mlModel.getRelationships()) {
                    // For fact relationships, the level is corrected only when the target
                    // dimension matches the shared dimension ignoring case.
                    if ( Tools.hasStringValue(factRelationship.getTo().getDimension()) && factRelationship.getTo().getDimension().equalsIgnoreCase(sharedDimNameLowerCase)) {
                        if (!factRelationship.getTo().getDimension().equals(usedMLDim.getUnique_name())) {
                            dimMessages.add("'" + factRelationship.getTo().getDimension() + "' -> '" + usedMLDim.getUnique_name() + "'");
                            factRelationship.getTo().setDimension(usedMLDim.getUnique_name());
                        }
                        factRelationship.getTo().setLevel(updateLevelReference(usedMLDim, factRelationship.getTo().getLevel(), levelMessages));
                    }
                }
            }
        }
        if (this.getDimensions() != null) {
            // Dimension related relationships which reference the dimension need to updated
            for (MLDimension mlDimension : this.getDimensions()) {
                if (mlDimension.getRelationships() != null) {
                    for (MLRelationship dimRelationship : mlDimension.getRelationships()) {
                        // From reference
                        if (Tools.hasStringValue(dimRelationship.getFrom().getDimension()) && dimRelationship.getFrom().getDimension().equalsIgnoreCase(usedMLDim.getUnique_name()) &&
                                (!dimRelationship.getFrom().getDimension().equals(usedMLDim.getUnique_name()))) {
                            dimMessages.add("'" + dimRelationship.getFrom().getDimension() + "' -> '" + usedMLDim.getUnique_name() + "'");
                            dimRelationship.getFrom().setDimension(usedMLDim.getUnique_name());
                        }
                        // The from-hierarchy is corrected against the shared dimension's
                        // hierarchies by case-insensitive name, without checking that the
                        // from-dimension is the shared one.
                        if (Tools.hasStringValue(dimRelationship.getFrom().getHierarchy())) {
                            for (MLHierarchy usedHier : usedMLDim.getHierarchies()) {
                                if (usedHier.getUnique_name().equalsIgnoreCase(dimRelationship.getFrom().getHierarchy()) && !usedHier.getUnique_name().equals(dimRelationship.getFrom().getHierarchy())) {
                                    hierMessages.add("'" + dimRelationship.getFrom().getHierarchy() + "' -> '" + usedHier.getUnique_name() + "'");
                                    dimRelationship.getFrom().setHierarchy(usedHier.getUnique_name());
                                }
                            }
                        }
                        // Level names on both ends of every dimension relationship are checked
                        // against the shared dimension's levels, whichever dimension the
                        // relationship refers to; updateLevelReference only changes names that
                        // differ in case.
                        dimRelationship.getFrom().setLevel(updateLevelReference(usedMLDim, dimRelationship.getFrom().getLevel(), levelMessages));
                        // To reference
                        if (Tools.hasStringValue(dimRelationship.getTo().getDimension()) && dimRelationship.getTo().getDimension().equalsIgnoreCase(usedMLDim.getUnique_name()) &&
                                (!dimRelationship.getTo().getDimension().equals(usedMLDim.getUnique_name()))) {
                            dimMessages.add("'" + dimRelationship.getTo().getDimension() + "' -> '" + usedMLDim.getUnique_name() + "'");
                            dimRelationship.getTo().setDimension(usedMLDim.getUnique_name());
                        }
                        dimRelationship.getTo().setLevel(updateLevelReference(usedMLDim, dimRelationship.getTo().getLevel(), levelMessages));
                    }
                }
            }
        }
        if (this.getMetrics() != null) {
            for (MLMetric mlMetric : this.getMetrics()) {
                if (mlMetric.getSemi_additive() != null) {
                    for (MLSemiAdditive.LevelRef levelRef : mlMetric.getSemi_additive().getLevelRefs()) {
						// In case the dimension matches, but only differs in capitalization, then we definitely match.
                        if (levelRef.getDimension().equalsIgnoreCase(sharedDimNameLowerCase) && (levelRef.getDimension().equalsIgnoreCase(usedMLDim.getUnique_name())) && (!levelRef.getDimension().equals(usedMLDim.getUnique_name()))) {
                            dimMessages.add("'" + levelRef.getDimension() + "' -> '" + usedMLDim.getUnique_name() + "'");
                            levelRef.setDimension(usedMLDim.getUnique_name());
							// For semi-additive refs, the hierarchy and then the level inside it
							// are corrected only after the dimension name itself was renamed.
							// Levels are searched only inside the hierarchy that matched.
							if (Tools.hasStringValue(levelRef.getHierarchy())) {
								for (MLHierarchy usedHier : usedMLDim.getHierarchies()) {
									if (usedHier.getUnique_name().equalsIgnoreCase(levelRef.getHierarchy())) {
                                        levelRef.setHierarchy(updateReferenceName(levelRef.getHierarchy(), usedHier.getUnique_name(), hierMessages));

										if (Tools.hasStringValue(levelRef.getLevel())) {
											for (MLLevel usedLevel : usedHier.getLevels()) {
												if (usedLevel.getUnique_name().equalsIgnoreCase(levelRef.getLevel())) {
                                                    levelRef.setLevel(updateReferenceName(levelRef.getLevel(), usedLevel.getUnique_name(), levelMessages));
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

    /**
     * Returns the first level name, scanning hierarchies and levels in order, that equals oldName
     * ignoring case but not exactly, and records the change. For example, oldName "month" with a
     * level "Month" returns "Month" and logs "'month' -> 'Month'". A null or empty oldName, an
     * exact match or no match returns oldName unchanged.
     */
    private String updateLevelReference(MLDimension usedMLDim, String oldName, Set<String> levelMessages) {
        if (Tools.hasStringValue(oldName)) {
            for (MLHierarchy usedHier : usedMLDim.getHierarchies()) {
                for (MLLevel usedLevel : usedHier.getLevels()) {
                    if (usedLevel.getUnique_name().equalsIgnoreCase(oldName) && !usedLevel.getUnique_name().equals(oldName)) {
                        levelMessages.add("'" + oldName + "' -> '" + usedLevel.getUnique_name() + "'");
                        return usedLevel.getUnique_name();
                    }
                }
            }
        }
        return oldName;
    }

    /**
     * Works like updateDimensionReferences but for a shared dataset. Dataset names that differ
     * only in case are replaced by the shared dataset's name, and column names are corrected
     * against that dataset's columns. Coverage includes fact and dimension relationships, level
     * secondary attributes, aliases and level metrics, dimension attributes and level_attributes,
     * and project metrics. Dataset renames go to datasetMessages and column renames to
     * columnMessages.
     */
    public void updateDatasetReferences(MLDataset usedMLDataset, Set<String> datasetMessages, Set<String> columnMessages) {
        String sharedDsNameLowerCase = usedMLDataset.getUnique_name().toLowerCase();
        for (MLModel mlModel : this.getModels()) {
            if (mlModel.getRelationships() != null) {
                // Fact - Dimension relationships from a fact reference the lookup table and need to be modified.
                for (MLRelationship factRelationship : mlModel.getRelationships()) {
                    if (Tools.hasStringValue(factRelationship.getFrom().getDataset()) && factRelationship.getFrom().getDataset().equalsIgnoreCase(sharedDsNameLowerCase)) {
                        factRelationship.getFrom().setDataset(updateReferenceName(factRelationship.getFrom().getDataset(), usedMLDataset.getUnique_name(), datasetMessages));
                    }
                    // Join columns may have changed capitalization and need to be updated.
                    updateColumns(factRelationship.getFrom().getJoin_columns(), usedMLDataset.getColumns(), columnMessages);
                }
            }
        }
        if (this.getDimensions() != null) {
            for (MLDimension mlDimension : this.getDimensions()) {
                for (MLHierarchy mlHierarchy : mlDimension.getHierarchies()) {
                    for (MLLevel mlLevel : mlHierarchy.getLevels()) {
                        // Secondary attributes
                        if (mlLevel.getSecondary_attributes() != null) {
                            for (MLAttribute secondary : mlLevel.getSecondary_attributes()) {
                                if (Tools.hasStringValue(secondary.getDataset()) && secondary.getDataset().equalsIgnoreCase(sharedDsNameLowerCase)) {
                                    secondary.setDataset(updateReferenceName(secondary.getDataset(), usedMLDataset.getUnique_name(), datasetMessages));
                                }
                                // For secondary attributes the columns are corrected even when the
                                // dataset did not match; aliases, attributes and metrics below
                                // correct columns only inside the dataset match.
                                secondary.setName_column(updateColumn(secondary.getName_column(), usedMLDataset.getColumns(), columnMessages));
                                updateColumns(secondary.getKey_columns(), usedMLDataset.getColumns(), columnMessages);
                                secondary.setSort_column(updateColumn(secondary.getSort_column(), usedMLDataset.getColumns(), columnMessages));
                            }
                        }
                        // Alias attributes
                        if (mlLevel.getAliases() != null) {
                            for (MLAttribute alias : mlLevel.getAliases()) {
                                if (Tools.hasStringValue(alias.getDataset()) && alias.getDataset().equalsIgnoreCase(sharedDsNameLowerCase)) {
                                    alias.setDataset(updateReferenceName(alias.getDataset(), usedMLDataset.getUnique_name(), datasetMessages));
                                    alias.setName_column(updateColumn(alias.getName_column(), usedMLDataset.getColumns(), columnMessages));
                                    updateColumns(alias.getKey_columns(), usedMLDataset.getColumns(), columnMessages);
                                    alias.setSort_column(updateColumn(alias.getSort_column(), usedMLDataset.getColumns(), columnMessages));
                                }
                            }
                        }
                        // Level metrics
                        if (mlLevel.getMetrics() != null) {
                            for (MLMetric mlMetric : mlLevel.getMetrics()) {
                                if (Tools.hasStringValue(mlMetric.getDataset()) && mlMetric.getDataset().equalsIgnoreCase(sharedDsNameLowerCase)) {
                                    mlMetric.setDataset(updateReferenceName(mlMetric.getDataset(), usedMLDataset.getUnique_name(), datasetMessages));
                                    mlMetric.setColumn(updateColumn(mlMetric.getColumn(), usedMLDataset.getColumns(), columnMessages));
                                }
                            }
                        }
                    }
                }
                // Dimension and level attributes
                if (mlDimension.getAttributes() != null) {
                    for (MLAttribute levelAttr : mlDimension.getAttributes()) {
                        if (Tools.hasStringValue(levelAttr.getDataset()) && levelAttr.getDataset().equalsIgnoreCase(sharedDsNameLowerCase)) {
                            levelAttr.setDataset(updateReferenceName(levelAttr.getDataset(), usedMLDataset.getUnique_name(), datasetMessages));
                            levelAttr.setName_column(updateColumn(levelAttr.getName_column(), usedMLDataset.getColumns(), columnMessages));
                            updateColumns(levelAttr.getKey_columns(), usedMLDataset.getColumns(), columnMessages);
                            levelAttr.setSort_column(updateColumn(levelAttr.getSort_column(), usedMLDataset.getColumns(), columnMessages));
                        }
                    }
                }
                if (mlDimension.getLevel_attributes() != null) {
                    for (MLAttribute levelAttr : mlDimension.getLevel_attributes()) {
                        if (Tools.hasStringValue(levelAttr.getDataset()) && levelAttr.getDataset().equalsIgnoreCase(sharedDsNameLowerCase)) {
                            levelAttr.setDataset(updateReferenceName(levelAttr.getDataset(), usedMLDataset.getUnique_name(), datasetMessages));
                            levelAttr.setName_column(updateColumn(levelAttr.getName_column(), usedMLDataset.getColumns(), columnMessages));
                            updateColumns(levelAttr.getKey_columns(), usedMLDataset.getColumns(), columnMessages);
                            levelAttr.setSort_column(updateColumn(levelAttr.getSort_column(), usedMLDataset.getColumns(), columnMessages));
                        }
                    }
                }
                // Relationships
                if (mlDimension.getRelationships() != null) {
                    for (MLRelationship dimRelationship : mlDimension.getRelationships()) {
                        if (Tools.hasStringValue(dimRelationship.getFrom().getDataset()) && dimRelationship.getFrom().getDataset().equalsIgnoreCase(sharedDsNameLowerCase)) {
                            dimRelationship.getFrom().setDataset(updateReferenceName(dimRelationship.getFrom().getDataset(), usedMLDataset.getUnique_name(), datasetMessages));
                        }
                        // As with fact relationships, join columns of every dimension relationship
                        // are checked against the shared dataset's columns.
                        updateColumns(dimRelationship.getFrom().getJoin_columns(), usedMLDataset.getColumns(), columnMessages);
                    }
                }
            }
        }
        if (this.getMetrics() != null) {
            for (MLMetric mlMetric : this.getMetrics()) {
                if (Tools.hasStringValue(mlMetric.getDataset()) && mlMetric.getDataset().equalsIgnoreCase(sharedDsNameLowerCase)) {
                    mlMetric.setDataset(updateReferenceName(mlMetric.getDataset(), usedMLDataset.getUnique_name(), datasetMessages));
                    mlMetric.setColumn(updateColumn(mlMetric.getColumn(), usedMLDataset.getColumns(), columnMessages));
                }
            }
        }
    }

    /**
     * Edits the given list in place with set(i), so the list must be mutable and stays the same
     * object its owner holds. Each entry is compared with every new column ignoring case and takes
     * that column's exact spelling. For example, ["cust_id"] against a column "CUST_ID" becomes
     * ["CUST_ID"] and logs "'cust_id' -> 'CUST_ID'". A null or empty list is skipped.
     */
    private void updateColumns(List<String> oldColumns, List<MLColumn> newColumns, Set<String> columnMessages) {
        if (Tools.hasListValue(oldColumns)) {
            for (int i = 0; i < oldColumns.size(); i++) {
                String joinColumn = oldColumns.get(i);
                for (MLColumn usedColumn : newColumns) {
                    // Just check capitalization for now, but if we wanted to include foreign key constraint info, this would be the place
                    if (usedColumn.getName().equalsIgnoreCase(joinColumn)) {
                        joinColumn = updateReferenceName(joinColumn, usedColumn.getName(), columnMessages);
                    }
                }
                oldColumns.set(i, joinColumn);
            }
        }
    }

    /**
     * Single-value form of updateColumns: the first column that matches ignoring case supplies the
     * spelling. A null or empty name, or no match, returns the name unchanged.
     */
    private String updateColumn(String oldColumn, List<MLColumn> newColumns, Set<String> columnMessages) {
        if (Tools.hasStringValue(oldColumn)) {
            for (MLColumn usedColumn : newColumns) {
                // Just check capitalization for now, but if we wanted to include foreign key constraint info, this would be the place
                if (usedColumn.getName().equalsIgnoreCase(oldColumn)) {
                    return updateReferenceName(oldColumn, usedColumn.getName(), columnMessages);
                }
            }
        }
        return oldColumn;
    }

    /**
     * Records a message and returns the new name only when the two differ exactly, so case-only
     * and real renames are logged alike and identical names are silent. newRefName must be
     * non-null because equals is called on it.
     */
    private String updateReferenceName(String oldRefName, String newRefName, Set<String> messages) {
        if (!(newRefName.equals(oldRefName))) {
            messages.add("'" + oldRefName + "' -> '" + newRefName + "'");
            return newRefName;
        } else {
            return oldRefName;
        }
    }

    /**
     * Gives every reference to a metric the exact spelling unique_name, wherever a model refers to
     * it. This covers the model's metric references, perspective metric lists, drillthrough metric
     * sets and aggregate metric lists. References that differ only in case are replaced and
     * logged, and all others are kept.
     */
    public void updateMetricReferences(String unique_name, Set<String> messages) {
        for (MLModel mlModel : this.getModels()) {
            if (mlModel.getMetrics() != null) {
                List<MLMetricReference> newMetrics = new ArrayList<>();
                for (MLMetricReference metricRef : mlModel.getMetrics()) {
                    if (metricRef.getUnique_name().equalsIgnoreCase(unique_name)) {
                        if (metricRef.getUnique_name().equals(unique_name)) {
                            newMetrics.add(metricRef);
                        }
                        else {
                            messages.add("'" + metricRef.getUnique_name() + "' -> '" + unique_name + "'");
                            // A case-variant reference is replaced by a new reference carrying the
                            // new name and the old folder; no other property of the old reference
                            // is copied.
                            MLMetricReference newRef = new MLMetricReference();
                            newRef.setUnique_name(unique_name);
                            newRef.setFolder(metricRef.getFolder());
                            newMetrics.add(newRef);
                        }
                    } else {
                        // If not a match then keep as is
                        newMetrics.add(metricRef);
                    }
                }
                // The list is cleared and refilled rather than replaced, so the model keeps the
                // same list object and its order.
                mlModel.getMetrics().clear();
                mlModel.getMetrics().addAll(newMetrics);
            }
            if (Tools.hasListValueAny(mlModel.getPerspectives())) {
                for (MLPerspective mlPerspective : mlModel.getPerspectives()) {
                    if (Tools.hasListValue(mlPerspective.getMetrics())) {
                        updateListEltDifCase(mlPerspective.getMetrics(), unique_name, messages);
                    }
                }
            }
            if (Tools.hasListValueAny(mlModel.getDrillthroughs())) {
                for (MLDrillThrough mlDrillThrough : mlModel.getDrillthroughs()) {
                    if (Tools.hasSetValue(mlDrillThrough.getMetrics())) {
                        updateSetEltDifCase(mlDrillThrough.getMetrics(), unique_name, messages);
                    }
                }
            }
            if (Tools.hasListValueAny(mlModel.getAggregates())) {
                for (MLAggregate mlAggregate : mlModel.getAggregates()) {
                    if (Tools.hasListValue(mlAggregate.getMetrics())) {
                        updateListEltDifCase(mlAggregate.getMetrics(), unique_name, messages);
                    }
                }
            }
        }
    }

    /**
     * Builds the corrected list in order and then refills the original list, so the caller's
     * reference stays valid. For example, ["sales", "Cost"] with newName "Sales" becomes ["Sales",
     * "Cost"] and logs "'sales' -> 'Sales'".
     */
    private void updateListEltDifCase(List<String> refs, String newName, Set<String> messages) {
        List<String> newElts = new ArrayList<>();
        for (String ref : refs) {
            if (ref.equalsIgnoreCase(newName)) {
                if (ref.equals(newName)) {
                    newElts.add(ref);
                } else {
					messages.add("'" + ref + "' -> '"+newName+"'");
                    newElts.add(newName);
                }
            } else {
                newElts.add(ref);
            }
        }
        refs.clear(); refs.addAll(newElts);
    }

    /**
     * Set form of updateListEltDifCase. Case variants that become equal collapse into one entry,
     * so {"sales", "Sales"} with newName "Sales" becomes {"Sales"} with one message. The set is
     * refilled in place, so its iteration order follows the set's own type.
     */
    private void updateSetEltDifCase(Set<String> refs, String newName, Set<String> messages) {
        Set<String> newElts = new HashSet<>();
        for (String ref : refs) {
            if (ref.equalsIgnoreCase(newName)) {
                if (ref.equals(newName)) {
                    newElts.add(ref);
                } else {
					messages.add("'" + ref + "' -> '"+newName+"'");
                    newElts.add(newName);
                }
            } else {
                newElts.add(ref);
            }
        }
        refs.clear(); refs.addAll(newElts);
    }

    /**
     * Maps an ML connection's unique name, compared case-sensitively, to the connection id stored
     * in as_connection, or null.
     */
    public String asConnectionFromSMLConnection(String connectionID) {
        for (MLConnection mlConnection : this.getConnections()) {
            if (mlConnection.getUnique_name().equals(connectionID)) {
                return mlConnection.getAs_connection();
            }
        }
        return null;
    }

    /**
     * Returns the first model in list order whose metric references contain the metric's exact
     * name. A metric used by several models yields only the first of them, and null means no model
     * refers to it.
     */
    public MLModel modelFromMetric(MLMetric mlMetric) {
        for (MLModel mlModel : this.getModels()) {
            if (Tools.hasListValueAny(mlModel.getMetrics())) {
                for (MLMetricReference ref : mlModel.getMetrics()) {
                    if (ref.getUnique_name().equals(mlMetric.getUnique_name())) {
                        return mlModel;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Matches on orig_uuid. Because the comparison starts from uuid, a metric whose orig_uuid is
     * null simply does not match, but uuid itself must be non-null.
     */
    public MLMetric calcFromUuid(String uuid) {
        for (MLMetric mlMetric : this.getMetrics()) {
            if (uuid.equals(mlMetric.getOrig_uuid())) {
                return mlMetric;
            }
        }
        return null;
    }

    /**
     * Orders elements by their names with natural String order, so uppercase letters sort before
     * lowercase. Metrics, datasets and dimensions are sorted by unique_name first.
     */
    public void sort() {
        Tools.printHeader("Sort project elements alphabetically");
        if (this.getMetrics() != null) {
            this.getMetrics().sort(Comparator.comparing(MLMetric::getUnique_name));
        }
        if (this.getDatasets() != null) {
            this.getDatasets().sort(Comparator.comparing(MLDataset::getUnique_name));
        }
        if (this.getDimensions() != null) {
            this.getDimensions().sort(Comparator.comparing(MLDimension::getUnique_name));
        }
        // gatherAllRelationships returns a new list holding the relationships of every model and
        // dimension, or null when there are none.
        ArrayList<MLRelationship> allRels = gatherAllRelationships();
        if (allRels != null) {
            // Temporary sort keys from each relationship's to: level, with row security relationships last
			for (MLRelationship mlRelationship : allRels) {
				// Each relationship's sort key is its to-level. When that level is null, the key
				// becomes "ZZZ_" followed by its row_security value; for example a level
				// "Customer" keys as "Customer", while a row-security relationship keys as
				// "ZZZ_Region".
				mlRelationship.setSort_key(Tools.coalesce(mlRelationship.getTo().getLevel(),
					"ZZZ_" + mlRelationship.getTo().getRow_security()));
			}
			allRels.sort(Comparator.comparing(MLRelationship::getSort_key));
			// The temporary keys are reset to null after sorting so they do not stay on the
			// objects.
			for (MLRelationship mlRelationship : allRels) {
				mlRelationship.setSort_key(null);
			}
        }
        if (this.dimensions != null) {
            for (MLDimension mlDim : this.dimensions) {
                if (mlDim.getAttributes() != null) {
                    // Attributes without an associated level first, then those with one

                    ArrayList<MLAttribute> levelsList = new ArrayList<>();
                    ArrayList<MLAttribute> secondaryList = new ArrayList<>();
                    for (MLAttribute mlAttr : mlDim.getAttributes()) {
                        if (!Tools.hasStringValue(mlAttr.getAssociated_level())) {
                            levelsList.add(mlAttr);
                        }
                    }
                    levelsList.sort(Comparator.comparing(MLAttribute::getUnique_name));
                    for (MLAttribute mlAttr : mlDim.getAttributes()) {
                        if (Tools.hasStringValue(mlAttr.getAssociated_level())) {
                            secondaryList.add(mlAttr);
                        }
                    }
                    secondaryList.sort(Comparator.comparing(MLAttribute::getUnique_name));
                    levelsList.addAll(secondaryList);
                    mlDim.setAttributes(levelsList);
                }
                // level (within hierarchy) sorting
                for (MLHierarchy mlHierarchy : mlDim.getHierarchies()) {
                    for (MLLevel mlLevel : mlHierarchy.getLevels()) {
                        if (mlLevel.getAliases() != null) {
                            mlLevel.getAliases().sort(Comparator.comparing(MLAttribute::getUnique_name));
                        }
                        if (mlLevel.getSecondary_attributes() != null) {
                            mlLevel.getSecondary_attributes().sort(Comparator.comparing(MLAttribute::getUnique_name));
                        }
                    }
                }
                if (mlDim.getLevel_attributes() != null) {
                    mlDim.getLevel_attributes().sort(Comparator.comparing(MLAttribute::getUnique_name));
                }
            }
        }

    }

    /**
     * Concatenates fact relationships then dimension relationships into a new list. It returns
     * null instead of an empty list, so callers test for null before iterating.
     */
    public ArrayList<MLRelationship> gatherAllRelationships() {
        ArrayList<MLRelationship> relationships = new ArrayList<>();
        ArrayList<MLRelationship> factRels = gatherFactRelationships();
        if (factRels != null) {
            relationships.addAll(gatherFactRelationships());
        }
        ArrayList<MLRelationship> dimRels = gatherDimRelationships();
        if (dimRels != null) {
            relationships.addAll(gatherDimRelationships());
        }
        if (Tools.hasListValueAny(relationships)) {
            return relationships;
        } else {
            return null;
        }
    }

    /**
     * Returns null only when the model list is null; otherwise a new list, possibly empty. The
     * list is new, but its elements are the models' own relationship objects.
     */
    public ArrayList<MLRelationship> gatherFactRelationships() {
        if (this.getModels() != null) {
            ArrayList<MLRelationship> relationships = new ArrayList<>();
            for (MLModel mlModel : this.getModels()) {
                if (mlModel.getRelationships() != null) {
                    relationships.addAll(mlModel.getRelationships());
                }
            }
            return relationships;
        }
        return null;
    }

    /**
     * Same as gatherFactRelationships but keeps only models whose unique name equals modelName
     * exactly; a null model list still gives null.
     */
    public ArrayList<MLRelationship> gatherFactRelationshipsForModel(String modelName) {
        if (this.getModels() != null) {
            ArrayList<MLRelationship> relationships = new ArrayList<>();
            for (MLModel mlModel : this.getModels()) {
                if (mlModel.getUnique_name().equals(modelName) && mlModel.getRelationships() != null) {
                    relationships.addAll(mlModel.getRelationships());
                }
            }
            return relationships;
        }
        return null;
    }

    /**
     * Dimension counterpart of gatherFactRelationships, with the same null-only-when-unset rule.
     */
    public ArrayList<MLRelationship> gatherDimRelationships() {
        if (this.getDimensions() != null) {
            ArrayList<MLRelationship> relationships = new ArrayList<>();
            for (MLDimension mlDimension : this.getDimensions()) {
                if (mlDimension.getRelationships() != null) {
                    relationships.addAll(mlDimension.getRelationships());
                }
            }
            return relationships;
        }
        return null;
    }

    /**
     * First dimension whose unique name equals name ignoring case, or null.
     */
    public MLDimension dimensionFromName(String name) {
        if (this.getDimensions() != null) {
            for (MLDimension mlDimension : this.getDimensions()) {
                if (mlDimension.getUnique_name().equalsIgnoreCase(name)) {
                    return mlDimension;
                }
            }
        }
        return null;
    }

    /**
     * First dataset whose unique name equals name ignoring case, or null.
     */
    public MLDataset datasetFromName(String name) {
        if (this.getDatasets() != null) {
            for (MLDataset mlDataset : this.getDatasets()) {
                if (mlDataset.getUnique_name().equalsIgnoreCase(name)) {
                    return mlDataset;
                }
            }
        }
        return null;
    }

    /**
     * A null name returns null at once; otherwise the first project metric equal to it ignoring
     * case.
     */
    public MLMetric metricFromName(String name) {
        if (name == null) { return null; }
        if (this.getMetrics() != null) {
            for (MLMetric metric : this.getMetrics()) {
                if (metric.getUnique_name().equalsIgnoreCase(name)) {
                    return metric;
                }
            }
        }
        return null;
    }

    /**
     * Covers project metrics, including their percentile instances through
     * hasPercentileInstanceNamed, and metrics held directly on dimensions. Metrics attached to
     * levels inside hierarchies are checked by isMetricalAttribute instead.
     */
    public Boolean metricExists(String name) {
        if (this.getMetrics() != null) {
            for (MLMetric metric : this.getMetrics()) {
                if (metric.getUnique_name().equalsIgnoreCase(name) || metric.hasPercentileInstanceNamed(name) ) {
                    return true;
                }
            }
        }
        if (this.getDimensions() != null) {
            for (MLDimension mlDimension : this.getDimensions()) {
                if (Tools.hasListValueAny(mlDimension.getMetrics())) {
                    for (MLMetric metric : mlDimension.getMetrics()) {
                        if (metric.getUnique_name().equalsIgnoreCase(name)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    public Boolean dimensionExists(String name) {
        if (this.getDimensions() != null) {
            for (MLDimension mlDimension : this.getDimensions()) {
                if (mlDimension.getUnique_name().equalsIgnoreCase(name)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when the name, ignoring case, is a metric held directly on a dimension or on any level
     * of any of its hierarchies.
     */
    public Boolean isMetricalAttribute(String name) {
        if (this.getDimensions() != null) {
            for (MLDimension mlDimension : this.getDimensions()) {
                // Direct dimensional metrics
                if (mlDimension.getMetrics() != null) {
                    for (MLMetric metricalAttr : mlDimension.getMetrics()) {
                        if (metricalAttr.getUnique_name().equalsIgnoreCase(name)) {
                            return true;
                        }
                    }
                }
                // Metrics associated with a level in a hierarchy in the dimension
                for (MLHierarchy mlHierarchy : mlDimension.getHierarchies()) {
                    for (MLLevel mlLevel : mlHierarchy.getLevels()) {
                        if (mlLevel.getMetrics() != null) {
                            for (MLMetric metricalAttr : mlLevel.getMetrics()) {
                                if (metricalAttr.getUnique_name().equalsIgnoreCase(name)) {
                                    return true;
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
     * The hierarchy is searched only inside dimensions whose name matches dimName ignoring case;
     * both names ignore case.
     */
    public Boolean hierarchyExists(String dimName, String hierName) {
        if (this.getDimensions() != null) {
            for (MLDimension mlDimension : this.getDimensions()) {
                if (mlDimension.getUnique_name().equalsIgnoreCase(dimName)) {
                    for (MLHierarchy mlHierarchy : mlDimension.getHierarchies()) {
                        if (mlHierarchy.getUnique_name().equalsIgnoreCase(hierName)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Checks every kind of attribute the dimension lists through listAnyAttributes, comparing
     * names ignoring case.
     */
    public Boolean attributeExists(String dimName, String attrName) {
        if (this.getDimensions() != null) {
            for (MLDimension mlDimension : this.getDimensions()) {
                if (mlDimension.getUnique_name().equalsIgnoreCase(dimName)) {
                    for (MLAttribute mlAttribute : mlDimension.listAnyAttributes()) {
                        if (mlAttribute.getUnique_name().equalsIgnoreCase(attrName)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Unlike datasetFromName, this check is case-sensitive.
     */
    private boolean dsExists(String datasetName) {
        if (this.getDatasets() != null) {
            for (MLDataset ds : this.getDatasets()) {
                if (ds.getUnique_name().equals(datasetName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Collects the names of datasets referenced by dimension attributes, project metrics and the
     * from-side of every relationship, each reduced by Tools.refOnly. An attribute's shared
     * degenerate columns are read only when the attribute has no dataset of its own. The result is
     * a new set that the caller may change freely.
     */
    public Set<String> listUsedDatasets() {
        Tools.printHeader("");
        Set<String> referencedDatasets = new HashSet<>();
        // Go through all things we can think of that might be referring to a dataset
        if (this.getDimensions() != null) {
            for (MLDimension mlDim : this.getDimensions()) {
                for (MLAttribute mlAttr : mlDim.getAttributes()) {
                    if (Tools.hasStringValue(mlAttr.getDataset())) {
                        referencedDatasets.add(Tools.refOnly(mlAttr.getDataset()));
                    }
                    else if (mlAttr.getShared_degenerate_columns() != null) {
                        for (MLPhysical mlPhysical : mlAttr.getShared_degenerate_columns()) {
                            referencedDatasets.add(Tools.refOnly(mlPhysical.getDataset()));
                        }
                    }
                }
            }
        }
        if (this.getMetrics() != null) {
            for (MLMetric metric : this.getMetrics()) {
                if (Tools.hasStringValue(metric.getDataset())) {
                    referencedDatasets.add(Tools.refOnly(metric.getDataset()));
                }
            }
        }
        if (this.gatherAllRelationships() != null) {
            for (MLRelationship mlRelationship : this.gatherAllRelationships()) {
                if (Tools.hasStringValue(mlRelationship.getFrom().getDataset())) {
                    referencedDatasets.add(Tools.refOnly(mlRelationship.getFrom().getDataset()));
                }
            }
        }
        return referencedDatasets;
    }

    /**
     * Returns the raw dataset names of project metrics; unlike listUsedDatasets these are not
     * passed through Tools.refOnly.
     */
    public Set<String> listFactDatasets() {
        Tools.printHeader("");
        Set<String> refs = new HashSet<>();
        if (this.getMetrics() != null) {
            for (MLMetric metric : this.getMetrics()) {
                if (Tools.hasStringValue(metric.getDataset())) {
                    refs.add(metric.getDataset());
                }
            }
        }
        return refs;
    }

    /**
     * True when any project metric's models set contains the exact model name; metrics whose set
     * is null or empty never count.
     */
    public boolean modelCalcsExist(String model) {
        if (this.getMetrics() != null) {
            for (MLMetric metric : this.getMetrics()) {
                if (Tools.hasSetValue(metric.getModels())) {
                    if (metric.getModels().contains(model)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Case-sensitive unique_name test over the connection list.
     */
    public boolean hasConnectionName(String name) {
        for (MLConnection mlConnection : this.getConnections()) {
            if (mlConnection.getUnique_name().equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Case-sensitive unique_name test over the model list.
     */
    public boolean hasModel(String name) {
        for (MLModel mlModel : this.getModels()) {
            if (mlModel.getUnique_name().equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Accepts the name with the ".dataset" suffix produced by Tools.addSuffix or the bare name,
     * both ignoring case. For example, "orders" can match "Orders.dataset" or "ORDERS".
     */
    public MLDataset mlDsFromAsDsName(String asName) {
        // Check if we can find a dataset with mlName but ignoring
		// capitalization.
        String mlName = Tools.addSuffix(asName, ".dataset");
        if (getDatasets() != null) {
            for (MLDataset mlDataset : this.getDatasets()) {
                if (mlDataset.getUnique_name().equalsIgnoreCase(mlName) || mlDataset.getUnique_name().equalsIgnoreCase(asName)) {
                    return mlDataset;
                }
            }
        }
        return null;
    }

    /**
     * The dataset and the column are each matched ignoring case, and the first column found wins.
     */
    public MLColumn getMLColFromName(String colName, String dataset) {
        // Check if we can find a column with a name and dataset which differs only in capitalization
        for (MLDataset mlDataset : this.getDatasets()) {
            if (mlDataset.getUnique_name().equalsIgnoreCase(dataset)) {
                for (MLColumn mlColumn : mlDataset.getColumns()) {
                    if (mlColumn.getName().equalsIgnoreCase(colName)) {
                        return mlColumn;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Dataset and column names must match exactly. Every matching column gets the lowercased type,
     * so duplicate column names are all updated.
     */
    public void updateDataType (String dataset, String name, String datatype) {
        for (MLDataset mlDataset : this.getDatasets()) {
            if (mlDataset.getUnique_name().equals(dataset)) {
                for (MLColumn mlColumn : mlDataset.getColumns()) {
                    if (mlColumn.getName().equals(name)) {
                        mlColumn.setData_type(datatype.toLowerCase());
                    }
                }
            }
        }
        return;
    }

    /**
     * An exact unique-name match wins. Only when none exists does the second pass compare each
     * model's name with its ".model" suffix handled by Tools.baseName, so "Sales" can find
     * "Sales.model". A null or empty model list returns null.
     */
    public MLModel modelFromName(String model) {
        if (Tools.hasListValueAny(this.getModels())) {
            for (MLModel mlModel : this.getModels()) {
                if (mlModel.getUnique_name().equals(model)) {
                    return mlModel;
                }
            }
            // Fall back to matching the model name without its ".model" suffix
            for (MLModel mlModel : this.getModels()) {
                if (Tools.baseName(mlModel.getUnique_name(), ".model").equals(model)) {
                    return mlModel;
                }
            }
        }
        return null;
    }

    /**
     * Returns lowercased dimension names, so callers must lowercase before looking a name up. It
     * includes every dimension a model lists explicitly plus everything reached from its fact
     * relationships, following dimension relationships transitively. allSharedDims supplies
     * dimensions that are not in this project.
     */
    public Set<String> listUsedDimensionsIncludingDegenerate(Map<String, MLDimension> allSharedDims) {
        Tools.printHeader("");
        Set<String> usedDimensions = new HashSet<>();
        for (MLModel model : this.getModels()) {
            // Anything explicitly referenced
            if (model.getDimensions() != null) {
                for (String dim : model.getDimensions()) {
                    usedDimensions.add(dim.toLowerCase());
                }
            }
            Set<String> newUsedDimSet = listUsedDimensions(model, allSharedDims);
            for (String dim : newUsedDimSet) {
                usedDimensions.add(dim.toLowerCase());
            }
            // Dimensions reached through the model's relationships
            if (model.getRelationships() != null) {
                for (MLRelationship factRel : model.getRelationships()) {
                    addUsedDims(usedDimensions, factRel.getTo().getDimension(),allSharedDims);
                }
            }
        }
        return usedDimensions;
    }

    /**
     * Starts from one model's fact relationships and follows each target dimension's own
     * relationships; addUsedDims does the walk.
     */
    public Set<String> listUsedDimensions(MLModel model, Map<String, MLDimension> allSharedDims) {
        Set<String> usedDimensions = new HashSet<>();
        if (model.getRelationships() != null) {
            for (MLRelationship factRel : model.getRelationships()) {
                addUsedDims(usedDimensions,factRel.getTo().getDimension(), allSharedDims);
            }
        }
        return usedDimensions;
    }

    /**
     * Depth-first walk that adds each dimension name in lowercase and then follows that
     * dimension's relationships. A null or empty name is ignored. The early return on a name
     * already present stops cycles; for example Customer -> Geography -> Customer visits customer
     * and geography once each. A project dimension is preferred, and allSharedDims is consulted
     * only when none is found, so its keys must be lowercase.
     */
    private void addUsedDims(Set<String> usedDimensions, String dimension, Map<String,MLDimension> allSharedDims) {
        if (!Tools.hasStringValue(dimension)) {
            return;
        }
        if (usedDimensions.contains(dimension.toLowerCase())) {
            return;
        } // Case that a dimension gets added in one direction and then again through another path
        usedDimensions.add(dimension.toLowerCase());

        MLDimension mlDimension = this.dimensionFromName(dimension);
        if (mlDimension == null && allSharedDims != null) {
            mlDimension = allSharedDims.get(dimension.toLowerCase());
        }

        if (mlDimension != null && Tools.hasListValueAny(mlDimension.getRelationships())) {
            for (MLRelationship mlRelationship : mlDimension.getRelationships()) {
                addUsedDims(usedDimensions, mlRelationship.getTo().getDimension(), allSharedDims);
            }
        }
    }

    /**
     * Extends singlePath from mlRelationship toward dimName. When the target is reached the path
     * is appended to relList. Otherwise the walk follows the target dimension's embedded
     * relationships, recursing into those that lead to further embedded relationships. On a dead
     * end the path is cut back to its first relationship.
     */
    public List<List<MLRelationship>> addRefList(List<MLRelationship> singlePath, List<List<MLRelationship>> relList, MLRelationship mlRelationship, String dimName) {
        mlRelationship.addIfNew(singlePath);
        if (mlRelationship.getTo().getDimension().equals(dimName)) {
            relList.add(singlePath);
            return relList;
        }
        MLDimension mlDimension = dimensionFromName(mlRelationship.getTo().getDimension());
        if (mlDimension != null && dimHasEmbeddedRelationships(mlRelationship.getTo().getDimension())) {
            for (MLRelationship embeddedRel : mlDimension.listEmbeddedRelationships()) {
                if (embeddedRel.getTo().getDimension().equals(dimName)) {
                    embeddedRel.addIfNew(singlePath);
                    relList.add(singlePath);
                    return relList;
                }
                else {
                    // Add the relationship to the path
                    embeddedRel.addIfNew(singlePath);
                    if (dimHasEmbeddedRelationships(embeddedRel.getTo().getDimension())) {
                        addRefList(singlePath, relList, embeddedRel, dimName);
                    } else {
                        // Drop back to the state prior to adding the relationship
                        singlePath.subList(1, singlePath.size()).clear();
                    }
                }
            }
        } else {
            // Drop back to the state prior to adding the relationship
            singlePath.subList(1, singlePath.size()).clear();
        }
        return relList;
    }

    /**
     * True when the dimension, found ignoring case, has at least one relationship whose type is
     * exactly "embedded". The dimension must exist, because its relationships are read without a
     * null check.
     */
    private boolean dimHasEmbeddedRelationships(String dimension) {
        MLDimension dim = dimensionFromName(dimension);
        if (Tools.hasListValueAny(dim.getRelationships())) {
            for (MLRelationship rel : dim.getRelationships()) {
                if (rel.getType().equals("embedded")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Reserves a query name for an object and returns the name to use. The model named cubeName
     * must exist, otherwise an exception is thrown. The scope "model" uses that model's map and
     * "project" uses the project's map, each created case-insensitive on first use. If the name is
     * new it is returned unchanged and recorded as used. If it is already recorded, a numbered
     * name is generated and stored as an override, and a message "orig -> new" is added under
     * cubeName.
     */
    public String recordQueryNameOverrides(String originalQN, String label, String cubeName, String objectType, String modelOrProject, Map<String, Set<String>> messages) throws Exception {
        Map<String,Map<String,String>> qnMap = null;
        MLModel model = modelFromName(cubeName);
        if (model == null) {
            throw new Exception("Can't find semantic model '" + cubeName + "'");
        }
        String newQN = originalQN;
        switch (modelOrProject) {
            case "model":
                if (model.getQueryNamesMap() == null) {
                    model.setQueryNamesMap(new TreeMap<String,Map<String,String>>(String.CASE_INSENSITIVE_ORDER));
                }
                qnMap = model.getQueryNamesMap();
                break;
            case "project":
                if (this.getQueryNamesMap() == null) {
                    this.setQueryNamesMap(new TreeMap<String,Map<String,String>>(String.CASE_INSENSITIVE_ORDER));
                }
                qnMap = this.getQueryNamesMap();
                break;
            default: // Nothing to do
                break;
        }

        // updatedQN is passed as null, so a clash always produces a numbered name from the label.
        // For example, a second "sales" with label L becomes the cleaned label plus "_1", or "_2"
        // if that is taken, and so on. The override then stores that name with query_name "sales".
        newQN = uniqueNameFromQueryNamesMap(qnMap, originalQN, null, label, this.getAllQN());
        if (updateQNMap(qnMap, originalQN, newQN, objectType)) {
            if (model.getOverrides() == null) {
                model.setOverrides(new TreeMap<String,Map<String,?>>(String.CASE_INSENSITIVE_ORDER));
            }
            if (model.getQnMapOrigToUnique() == null) {
                model.setQnMapOrigToUnique(new TreeMap<String,String>(String.CASE_INSENSITIVE_ORDER));
            }
            TreeMap<String,String> override = new TreeMap<String,String>(String.CASE_INSENSITIVE_ORDER);
            override.put("query_name", originalQN);
            model.getOverrides().put(newQN, override);
            model.getQnMapOrigToUnique().put(originalQN, newQN);
            Tools.addToMapWithSet(messages, cubeName, originalQN + " -> " + newQN);
            return newQN;
        }
        return originalQN;
    }

    /**
     * When the name is unchanged it is stored with an empty inner map, which marks it as used so
     * the next identical name is treated as a clash, and false is returned. Otherwise the new name
     * and its object type go into the original name's inner map, and true is returned.
     */
    private Boolean updateQNMap(Map<String, Map<String, String>> qnMap, String originalQN, String newQN, String objectType) {
        if (originalQN.equals(newQN)) {
            qnMap.put(originalQN, new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER) ); // records the name as used
            return false; // no change
        }
        if (!qnMap.containsKey(originalQN)) {
            qnMap.put(originalQN, new TreeMap<String,String>(String.CASE_INSENSITIVE_ORDER));
        }
        qnMap.get(originalQN).put(newQN, objectType);
        return true;
    }

    /**
     * Returns originalQN when it has not been seen before. For a name already in the map, a
     * requested updatedQN is used if the inner map does not hold it. Otherwise the cleaned label
     * is numbered from _1 to _9999 and the first free candidate is claimed in allQN. If every
     * number is taken, originalQN comes back.
     */
    private String uniqueNameFromQueryNamesMap(Map<String, Map<String, String>> qnMap, String originalQN, String updatedQN, String label, Set<String> allQN) {
        // Attempt to follow through on a specific requested name, otherwise number the cleaned label
        if (qnMap.containsKey(originalQN)) {
            if (Tools.hasStringValue(updatedQN) && !qnMap.get(originalQN).containsKey(updatedQN)) {
                return updatedQN;
            }
            String cleanLabel = Tools.cleanName(label);
            for (Integer i = 1; i < 10000; i++) {
                String newQN = cleanLabel + "_" + i.toString();
                if (!allQN.contains(newQN)) {
                    this.getAllQN().add(newQN);
                    return newQN;
                }
            }
        }
        return originalQN;
    }

    /**
     * For every model with overrides, any object whose current name is an override key takes that
     * override's "query_name" value. This covers the model's own dimensions, metrics that belong
     * to the model or to no model, perspective metrics and dimensions, aggregate metrics, and
     * drillthrough attributes and metrics. When the override map was created by
     * recordQueryNameOverrides, the key lookups ignore case.
     */
    public void applyQNOverrides() {
        Tools.printHeader("");
        for (MLModel model : this.getModels()) {
            if (model.getOverrides() != null) {
                // apply to dimensions
                if (getDimensions() != null) {
                    for (MLDimension dim : this.getDimensions()) {
                        if (model.getUnique_name().equals(dim.getModel())) {
                            if (model.getOverrides().containsKey(dim.getUnique_name())) {
                                // Only dimensions whose model field equals this model's name are
                                // renamed, and the label is set to the new name as well.
                                dim.setUnique_name(model.getOverrides().get(dim.getUnique_name()).get("query_name").toString());
                                dim.setLabel(dim.getUnique_name());
                            }
                        }
                    }
                }
                if (getMetrics() != null) {
                    for (MLMetric metric : this.getMetrics()) {
						// Applies when the metric belongs to this model or to no specific model
						if (Tools.noneOrMatchInSet(metric.getModels(), model.getUnique_name())) {
							if (model.getOverrides().containsKey(metric.getUnique_name())) {
								metric.setUnique_name(model.getOverrides().get(metric.getUnique_name()).get("query_name").toString());
							}
							// Additional work if the metric has an actual, non-trivial, expression
							if (Constants.APPLY_OVERRIDES_TO_CALCS && Tools.hasStringValue(metric.getExpression()) && metric.getExpression().length() > 12) {
								Set<String> usedMeasures = new HashSet<>();
								ProjectValidation.listMeasuresInExpression(metric.getExpression(), metric.getName(), usedMeasures);
								for (String usedMeas : usedMeasures) {
									if (model.getOverrides().containsKey(usedMeas)) {
										metric.setExpression(metric.getExpression().replace("[" + usedMeas + "]", "[" + model.getOverrides().get(usedMeas).get("query_name").toString() + "]"));
									}
								}
							}
						}
                    }
                }
                if (model.getPerspectives() != null) {
                    for (MLPerspective mlPerspective : model.getPerspectives()) {
                        if (Tools.hasListValueAny(mlPerspective.getMetrics())) {
                            for (Integer i = 0; i < mlPerspective.getMetrics().size(); i++) {
                                if (model.getOverrides().containsKey(mlPerspective.getMetrics().get(i))) {
                                    mlPerspective.getMetrics().set(i, Tools.coalesce(model.getOverrides().get(mlPerspective.getMetrics().get(i)).get("query_name").toString(), mlPerspective.getMetrics().get(i)));
                                }
                            }
                        }
                        if (Tools.hasListValueAny(mlPerspective.getDimensions())) {
                            for (Integer i = 0; i < mlPerspective.getDimensions().size(); i++) {
                                if (model.getOverrides().containsKey(mlPerspective.getDimensions().get(i).getName())) {
                                    MLPerspective.MLPerspectiveDim pDim = mlPerspective.getDimensions().get(i);
                                    String overrideName = model.getOverrides().get(pDim.getName()).get("query_name").toString();
                                    if (Tools.hasStringValue(overrideName)) {
                                        pDim.setName(overrideName);
                                        mlPerspective.getDimensions().set(i, pDim);
                                    }
                                }
                            }
                        }
                    }
                }
                if (model.getAggregates() != null) {
                    for (MLAggregate mlAggregate : model.getAggregates()) {
                        if (Tools.hasListValueAny(mlAggregate.getMetrics())) {
                            for (Integer i=0; i< mlAggregate.getMetrics().size(); i++) {
                                if (model.getOverrides().containsKey(mlAggregate.getMetrics().get(i))) {
                                    mlAggregate.getMetrics().set(i,Tools.coalesce(model.getOverrides().get(mlAggregate.getMetrics().get(i)).get("query_name").toString(),mlAggregate.getMetrics().get(i)));
                                }
                            }
                        }
                    }
                }
                if (model.getDrillthroughs() != null) {
                    for (MLDrillThrough mlDrillthrough : model.getDrillthroughs()) {
                        if (mlDrillthrough.getAttributes() != null) {
                            for (Integer i = 0; i < mlDrillthrough.getAttributes().size(); i++) {
                                if (model.getOverrides().containsKey(mlDrillthrough.getAttributes().get(i).getName())) {
                                    mlDrillthrough.getAttributes().get(i).setName(Tools.coalesce(model.getOverrides().get(mlDrillthrough.getAttributes().get(i).getName()).get("query_name").toString(), mlDrillthrough.getAttributes().get(i).getName()));
                                }
                            }
                        }
                        if (mlDrillthrough.getMetrics() != null) {
                            // Drillthrough metrics are a set, so they are rebuilt into a new
                            // HashSet instead of being updated by index.
                            Set<String> newMetrics = new HashSet<>();
                            for (String metric : mlDrillthrough.getMetrics()) {
                                if (model.getOverrides().containsKey(metric)) {
                                    newMetrics.add(Tools.coalesce(model.getOverrides().get(metric).get("query_name").toString(), metric));
                                } else {
                                    newMetrics.add(metric);
                                }
                            }
                            mlDrillthrough.setMetrics(newMetrics);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the unique name that recordQueryNameOverrides stored for an original name, or the
     * name itself when no map exists or nothing was stored. For example, after "sales" was stored
     * as "X_1", asking for "Sales" gives "X_1", because that map ignores case.
     */
    public String mappedQN(String modelName, String attrName) {
		// Allow for possibility that a query names map hasn't been set up
        MLModel model = modelFromName(modelName);
        if (model.getQnMapOrigToUnique() == null) {
            return attrName;
        } else {
            return Tools.coalesce((model.getQnMapOrigToUnique().get(attrName)),attrName);
        }
    }

    /**
     * Searches model relationships before dimension relationships and returns the first one whose
     * unique name matches ignoring case, or null.
     */
    public MLRelationship mlRelationshipFromName(String mlRelName) {
        if (mlRelName == null) {
            System.out.println("XXX mlRelName is null");
        }
        for (MLModel mlModel : this.getModels()) {
            if (mlModel.getRelationships() != null) {
                for (MLRelationship mlRel : mlModel.getRelationships()) {
                    if (mlRelName.equalsIgnoreCase(mlRel.getUnique_name())) {
                        return mlRel;
                    }
                }
            }
        }
        if (this.getDimensions() != null) {
            for (MLDimension mlDim : this.getDimensions()) {
                if (mlDim.getRelationships() != null) {
                    for (MLRelationship mlDimRel : mlDim.getRelationships()) {
                        if (mlRelName.equalsIgnoreCase(mlDimRel.getUnique_name())) {
                            return mlDimRel;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Prints how many columns in the named dataset match colName ignoring case, and lists their
     * exact spellings. This shows columns that differ only in capitalization.
     */
    public void printColXXX(String dsName, String colName, String pre) {
        // For debugging only!
        Integer count = 0;
        List<String> names = new ArrayList<>();
        for (MLDataset ds : this.getDatasets()) {
            if (ds.getUnique_name().equalsIgnoreCase(dsName)) {
                for (MLColumn col : ds.getColumns()) {
                    if (col.getName().equalsIgnoreCase(colName)) {
                        count++;
                        names.add(col.getName());
                    }
                }
            }
        }
        System.out.println(" XXX Found " + count + " '" + colName + "'s in SML dataset '" + dsName + "' (" + Tools.printList(names, "") + "): " + pre);
    }

    /**
     * Prints each dimension relationship whose to-level equals one fixed level name, formatted by
     * MLRelationship.format.
     */
    public void printDimRelsXXX(String pre) {
        // For debugging only
        System.out.println("    Printing dimension relationships: " + pre);
        if (this.getDimensions() != null) {
            for (MLDimension dim : this.getDimensions()) {
                if (dim.getRelationships() != null) {
                    for (MLRelationship mlRelationship : dim.getRelationships()) {
                        if (mlRelationship.getTo().getLevel().equals("Affiliate Name")) {
                            System.out.println("       From Dim '" + dim.getUnique_name() + "':    " + mlRelationship.format());
                        }
                    }
                }
            }
        }
    }

    /**
     * For each level whose name is in Constants.FILTER, prints the sort columns of its attribute's
     * shared degenerate columns when there are any.
     */
    public void printAttrDetailsXXX(String pre) {
        // For debugging only!
        System.out.println("    Printing attribute details: " + pre);
        if (this.getDimensions() != null) {
            for (MLDimension mlDimension : this.getDimensions()) {
                for (MLHierarchy mlHierarchy : mlDimension.getHierarchies()) {
                    for (MLLevel mlLevel : mlHierarchy.getLevels()) {
                        if (Constants.FILTER.contains(mlLevel.getUnique_name())) {
                            MLAttribute mlAttribute = mlDimension.attributeFromName(mlLevel.getUnique_name());
                            List<String> sortCols = new ArrayList<>();
                            if (mlAttribute.getShared_degenerate_columns() != null) {
                                for (MLPhysical mlPhysical : mlAttribute.getShared_degenerate_columns()) {
                                    sortCols.add(mlPhysical.getSort_column());
                                }
                            }
                            if (sortCols.size() > 0) {
                                System.out.println("       Attr '"+mlAttribute.getUnique_name()+"', sort: " + Tools.printList(sortCols, ""));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Prints, for the names in Constants.FILTER, the project dimensions, the original-name and
     * override-lookup mappings in one fixed model, and the perspective metrics and dimensions that
     * use them.
     */
    public void printOverridesXXX(String pre) {
        // For debugging only!
        List<String> projectDimNames = new ArrayList<>();
        List<String> overrideNames = new ArrayList<>();
        List<String> overrideLookupNames = new ArrayList<>();
        List<String> perspectiveNames = new ArrayList<>();

        if (this.getDimensions() != null) {
            for (MLDimension mlDimension : this.getDimensions()) {
                if (Tools.inList(mlDimension.getUnique_name(), Constants.FILTER)) {
                    projectDimNames.add(mlDimension.getUnique_name());
                }
            }
        }
        for (MLModel mlModel : this.getModels()) {

            if (mlModel.getUnique_name().equals("TestLotsOfFeatures Cube")) {
                for (String name : Constants.FILTER) {
                    String orig = MLToAtScale.originalQN(mlModel, name);
                    if (!name.equals(orig)) {
                        overrideNames.add(name + " -> " + orig);
                    }
                    String newName = AtScaleToML.lookUpQNOverride(mlModel, name);
                    if (!name.equals(newName)) {
                        overrideLookupNames.add(name + " -> "+ newName);
                    }
                }
            }

            if (Tools.hasListValueAny(mlModel.getPerspectives())) {
                for (MLPerspective mlPerspective : mlModel.getPerspectives()) {
                    for (String metric : mlPerspective.getMetrics()) {
                        if (Tools.inList(metric,Constants.FILTER)) {
                            perspectiveNames.add(metric);
                        }
                    }
                    for (MLPerspective.MLPerspectiveDim dim : mlPerspective.getDimensions()) {
                        if (Tools.inList(dim.getName(), Constants.FILTER)) {
                            perspectiveNames.add(dim.getName());
                        }
                    }

                }
            }
        }
        System.out.println(" XXX " + pre);
        System.out.println("    Project Dims: "+Tools.printList(projectDimNames, ""));
        System.out.println("    Overrides: "+Tools.printList(overrideNames, ""));
        System.out.println("    Lookups: "+Tools.printList(overrideLookupNames, ""));
        System.out.println("    Perspectives: "+Tools.printList(perspectiveNames, ""));
    }

    public void removeSpecialModelNaming() {
        for (MLModel mlModel : this.getModels()) {
            if (mlModel.getUnique_name().endsWith(".model")) {
                // Drops the six characters of the ".model" suffix, so "Sales.model" becomes
                // "Sales".
                mlModel.setUnique_name(mlModel.getUnique_name().substring(0,mlModel.getUnique_name().length()-6));

                // Metric trait includes individual models, so if we ARE renaming models, these also need to be updated
                for (MLMetric mlMetric : this.getMetrics()) {
                    Set<String> newModels = new HashSet<>();
                    for (String modelName : mlMetric.getModels()) {
                        if (modelName.equalsIgnoreCase(mlModel.getUnique_name()) || modelName.equalsIgnoreCase(mlModel.getUnique_name() + ".model")) {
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
     * Removes relationships whose unique name is exactly in relsToDelete. Each model's list is
     * refilled in place, and only when something was removed, so the model keeps the same list
     * object.
     */
    public void removeModelRelationships(Set<String> relsToDelete) {
        for (MLModel model : this.getModels()) {
            // Keep only relationships whose name is not marked for deletion
            List<MLRelationship> newRels = new ArrayList<>();
            for (MLRelationship relationship : model.getRelationships()) {
                if (!relsToDelete.contains(relationship.getUnique_name())) {
                    newRels.add(relationship);
                }
            }
            if (newRels.size() < model.getRelationships().size()) {
                model.getRelationships().clear();
                model.getRelationships().addAll(newRels);
            }
        }
    }
}
