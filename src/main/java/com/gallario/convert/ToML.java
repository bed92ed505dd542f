/*
 * Reshapes an in-memory semantic project (MLProject) between its imported form and its export
 * form, and writes it as YAML or JSON. Output is either one bracketed file or a folder tree with
 * one file per model, dimension, row security entry, dataset, metric, calculation and connection.
 * Both save paths reshape the result of copyProject in a fixed order: removeUniqueIdsEtAl,
 * moveDimObjectsBeforeExport, moveRowSecurityBeforeExport, simplifyDatasetProperties,
 * removeFoldersOnMetrics, then serialize. The after-import methods (populateMetadataAfterImport,
 * moveDimObjectsAfterImport, moveSecurityAfterImport) undo that shaping on a project that was just
 * read. Other helpers build datasets and connections from a source Schema and the app
 * configuration, or query the project for used datasets, metrics and time periods. All methods are
 * static, keep no state beyond the logger, and read or change only the MLProject passed in.
 */
package com.gallario.convert;

import com.gallario.configuration.ConfigProperties;
import com.gallario.configuration.Connection;
import com.gallario.ml_model.MLAggregate;
import com.gallario.ml_model.MLAttribute;
import com.gallario.ml_model.MLColumn;
import com.gallario.ml_model.MLConnection;
import com.gallario.ml_model.MLDataset;
import com.gallario.ml_model.MLDatasetProperties;
import com.gallario.ml_model.MLDialect;
import com.gallario.ml_model.MLDimension;
import com.gallario.ml_model.MLDrillThrough;
import com.gallario.ml_model.MLHierarchy;
import com.gallario.ml_model.MLIncremental;
import com.gallario.ml_model.MLLevel;
import com.gallario.ml_model.MLMetric;
import com.gallario.ml_model.MLMetricReference;
import com.gallario.ml_model.MLModel;
import com.gallario.ml_model.MLModelSettings;
import com.gallario.ml_model.MLPartition;
import com.gallario.ml_model.MLPerspective;
import com.gallario.ml_model.MLPhysical;
import com.gallario.ml_model.MLProject;
import com.gallario.ml_model.MLRelationship;
import com.gallario.ml_model.MLRowSecurity;
import com.gallario.ml_model.MLSecurity;
import com.gallario.physical.ColumnPhysical;
import com.gallario.project_2_0.Cubes;
import com.gallario.project_2_0.DataSet;
import com.gallario.project_2_0.DataSetKeyRef;
import com.gallario.project_2_0.DataSetPhysical;
import com.gallario.project_2_0.DataSetRef;
import com.gallario.project_2_0.Schema;
import com.gallario.project_2_0.Sql;
import com.gallario.utils.Constants;
import com.gallario.utils.Tools;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;
import com.fasterxml.jackson.dataformat.yaml.YAMLGenerator;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.codehaus.plexus.util.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.glassfish.pfl.basic.contain.Pair;

public class ToML {

    private static final Logger logger = LogManager.getLogger( ToML.class );
    /**
     * Clears timestamp and timegrains on every project metric so neither is serialized later. The
     * metric list is iterated without a null check, so it must exist.
     */
    public static void cleanMl(MLProject mlProject ) {
        //Removes timestamp and timegrains from all metrics
        Tools.printHeader( "Removes timestamp and timegrains" );
        for ( MLMetric metric : mlProject.getMetrics() ) {
            metric.setTimestamp( null );
            metric.setTimegrains( null );
        }
    }
    /**
     * Collects the set of dataset names the project actually references, each passed through
     * Tools.refOnly so two spellings of one reference collapse to one entry. Names come from three
     * sources: dimension attributes, metrics, and the from side of every relationship returned by
     * gatherAllRelationships. A dataset that nothing points at is absent from the result, which
     * lets a caller spot unused datasets.
     */
    public static Set<String> listUsedDatasets(MLProject mlProject) {
        Tools.printHeader( "" );
        Set<String> referencedDatasets = new HashSet<>();
        //Gather used datasets from Dimensions
        if ( mlProject.getDimensions() != null ) {
            for (MLDimension mlDim : mlProject.getDimensions()) {
                List<MLAttribute> attrList = mlDim.getAttributes();
                // When attributes has no entries, level_attributes is used instead. At least one
                // of the two lists must be non-null, or the loop below cannot run.
                if (!Tools.hasListValueAny(attrList)) {//SML 2.0 attribute set can be defined either way
                    attrList = mlDim.getLevel_attributes();
                }
                for (MLAttribute mlAttr : attrList) {
                    if (Tools.hasStringValue(mlAttr.getDataset()))
                        referencedDatasets.add(Tools.refOnly(mlAttr.getDataset()));
                    else {
                        // An attribute with no dataset of its own can still draw on several
                        // datasets through its shared degenerate columns, so each of those
                        // datasets counts as used.
                        if (mlAttr.getShared_degenerate_columns() != null) {
                            for (MLPhysical mlPhysical : mlAttr.getShared_degenerate_columns()) {
                                referencedDatasets.add(Tools.refOnly(mlPhysical.getDataset()));
                            }
                        }
                    }
                }
            }
        }
        //Gather used datasets from metrics
        if ( mlProject.getMetrics() != null ) {
            for (MLMetric metric : mlProject.getMetrics()) {
                if (Tools.hasStringValue(metric.getDataset()))
                    referencedDatasets.add(Tools.refOnly(metric.getDataset()));
            }
        }
        //Gather used datasets from relationships
        List<MLRelationship> mlRelationships = mlProject.gatherAllRelationships();
        if ( mlRelationships != null ) {
            for ( MLRelationship mlRelationship : mlRelationships ) {
                // Only the from side is gathered, since the to side is addressed in this code by
                // dimension, level or row security, not by dataset.
                if ( Tools.hasStringValue( mlRelationship.getFrom().getDataset() ) )
                    referencedDatasets.add( Tools.refOnly( mlRelationship.getFrom().getDataset() ) );
            }
        }
        return referencedDatasets;
    }
    /**
     * Compares datasetName with each dataset's unique name, ignoring case. Returns false for a
     * null or empty dataset list. Every dataset is expected to have a non-null unique name.
     */
    public static boolean dsExists( MLProject mlProject, String datasetName ) {
        if ( mlProject.getDatasets() != null ) {
            for (MLDataset ds : mlProject.getDatasets() ) {
                if ( ds.getUnique_name().equalsIgnoreCase( datasetName ) )
                    return true;
            }
        }
        return false;
    }
    /**
     * Picks one dataset to attach measures to. The first metric that names a dataset wins, and
     * that name is returned as stored, without refOnly. Otherwise the first dataset with at least
     * one dim column is used. Otherwise the empty string comes back, which callers must read as no
     * dataset found.
     */
    public static String datasetNameForMeasures( MLProject mlProject ) {
        if ( mlProject.getMetrics() != null ) {
            //First choice, use the first metric found
            for ( MLMetric mlMetric : mlProject.getMetrics() ) {
                if ( Tools.hasStringValue( mlMetric.getDataset() ) )
                    return mlMetric.getDataset();
            }
        }
        if ( mlProject.getDatasets() != null ) {
            //2nd choice, find a metric from a dataset
            for ( MLDataset mlDataset : mlProject.getDatasets() ) {
                // Only the presence of dim columns is tested here, so the chosen dataset need not
                // hold any measure.
                if ( mlDataset.getDim_columns() != null && mlDataset.getDim_columns().size() > 0 )
                    return mlDataset.getUnique_name(); //Not a perfect metric, but a good option if no metrics found
            }
        }
        return "";
    }
    /**
     * Builds the candidate datasets for one cube's measures as a union of three sets: the datasets
     * of metrics whose models set contains the cube name (an exact, case-sensitive contains);
     * every dataset that has dim columns; and the from datasets of the matching model's
     * relationships. Names are added as stored, not through refOnly, so two spellings of one
     * dataset can both appear.
     */
    public static Set<String> datasetNamesForCubeMeasures(MLProject mlProject, Cubes.Cube cube ) {
        Set<String> dsList = new HashSet<>();
        if ( mlProject.getMetrics() != null ) {
            //Datasets of all metrics used in the cube
            for ( MLMetric mlMetric : mlProject.getMetrics() ) {
                if ( mlMetric.getModels() != null && mlMetric.getModels().contains( cube.getName() ) ) {
                    if ( Tools.hasStringValue( mlMetric.getDataset() ) ) {
                        dsList.add( mlMetric.getDataset() );
                    }
                }
            }
        }
        if ( mlProject.getDatasets() != null ) {
            //Datasets that have dimension columns
            for ( MLDataset mlDataset : mlProject.getDatasets() ) {
                if ( mlDataset.getDim_columns() != null && mlDataset.getDim_columns().size() > 0 )
                    dsList.add( mlDataset.getUnique_name() );
            }
        }
        //Also use all in the primary relationship DS
        for ( MLModel mlModel : mlProject.getModels() ) {
            // The model is matched to the cube by name ignoring case, unlike the case-sensitive
            // metric check above. The project model list must be non-null.
            if ( mlModel.getUnique_name().equalsIgnoreCase( cube.getName() ) ) {
                if ( Tools.hasListValueAny( mlModel.getRelationships() ) ) {
                    for ( MLRelationship mlRelationship : mlModel.getRelationships() ) {
                        dsList.add( mlRelationship.getFrom().getDataset() );
                    }
                }
            }
        }
        return dsList;
    }
    /**
     * Returns true as soon as any metric has an expression, i.e. is a calculation. Returns false
     * for a null or empty metric list.
     */
    public static boolean hasCalculations(MLProject mlProject ) {
        if ( mlProject.getMetrics() != null ) {
            for (MLMetric mlMetric : mlProject.getMetrics()) {
                if ( Tools.hasStringValue(mlMetric.getExpression()) )
                    return true;
            }
        }
        return false;
    }
    /**
     * Maps each fact dataset and time unit to the time hierarchy and level it reaches, written as
     * bracketed member paths. Fact datasets are the datasets of base metrics. For each dimension
     * of type "time", every fact relationship whose from dataset matches (ignoring case) and whose
     * to dimension is that dimension adds one entry per level of every hierarchy. The key is the
     * dataset plus "." plus the time unit of the level's attribute, so a later level or
     * relationship with the same unit overwrites an earlier one.
     */
    public static Map<String, Pair<String, String>> populatePeriodsMap(MLProject mlProject ) {
        Tools.printHeader( "" );
        //Use metrics to find datasets that are used
        Map<String, Pair<String, String>> periodsMap = new HashMap<>();
        Set<String> factDatasets = new HashSet<>();
        if (mlProject.getMetrics() != null) {
            for (MLMetric mlMetric : mlProject.getMetrics()) {
                if (mlMetric.bool_base_metric())
                    factDatasets.add(mlMetric.getDataset());
            }
        }
        if ( mlProject.getDimensions() != null ) {
            for (MLDimension dim : mlProject.getDimensions() ) {
                if ( dim.getType() != null && dim.getType().equals( "time" ) ) {
                    //time dimension - look at the relationships
                    for ( String dataset : factDatasets ) {
                        // gatherFactRelationships is called again for each fact dataset inside the
                        // dimension loop; its result is only read, never changed.
                        for ( MLRelationship mlRelationship : mlProject.gatherFactRelationships() ) {
                            if ( mlRelationship.getFrom().getDataset().equalsIgnoreCase( dataset ) ) {
                                if ( mlRelationship.getTo().getDimension().equalsIgnoreCase( dim.getUnique_name() ) ) {
                                    //Found a match
                                    for ( MLHierarchy hier : dim.getHierarchies() ) {
                                        for ( MLLevel mlLevel : hier.getLevels() ) {
                                            // The level's attribute must be found by
                                            // attributeFromName, because its time unit is read
                                            // below without a null check.
                                            MLAttribute levelAttr = dim.attributeFromName( mlLevel.getUnique_name() );
                                            // Example: dataset sales, dimension Date, hierarchy
                                            // Calendar, level Month whose attribute has time unit
                                            // month gives key "sales.month", hierarchy
                                            // "[Date].[Calendar]" and level
                                            // "[Date].[Calendar].[Month]". With role_play "Order
                                            // {0}", each name first goes through addRolePlay,
                                            // giving "[Order Date].[Order Calendar].[Order
                                            // Month]".
                                            if (Tools.hasStringValue(mlRelationship.getRole_play())) {
                                                periodsMap.put(dataset + "." + levelAttr.getTime_unit(),
                                                        new Pair<String, String>("[" + addRolePlay(dim.getUnique_name(), mlRelationship.getRole_play()) + "].[" + addRolePlay(hier.getUnique_name(), mlRelationship.getRole_play()) + "]",
                                                                "[" + addRolePlay(dim.getUnique_name(), mlRelationship.getRole_play()) + "].[" + addRolePlay(hier.getUnique_name(), mlRelationship.getRole_play()) + "].[" + addRolePlay(mlLevel.getUnique_name(), mlRelationship.getRole_play()) + "]"));
                                            } else {
                                                periodsMap.put(dataset + "." + levelAttr.getTime_unit(),
                                                        new Pair<String, String>("[" + dim.getUnique_name() + "].[" + hier.getUnique_name() + "]",
                                                                "[" + dim.getUnique_name() + "].[" + hier.getUnique_name() + "].[" + mlLevel.getUnique_name() + "]"));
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
        return periodsMap;
    }
    /**
     * Puts the name in place of every "{0}" in the role-play template. A template without "{0}"
     * comes back unchanged, so the name is lost.
     */
    private static String addRolePlay( String in, String template ) {
        return template.replace( "{0}", in );
    }
    /**
     * Writes the whole project into one file. Every reshaping step acts on the result of
     * copyProject, not on mlProject directly. Unique ids and back references are removed first;
     * dimension objects and row security are then moved into export form; dataset properties are
     * cut down to non-defaults; metric folders are cleared. Only after that is the copy sorted,
     * its metrics cleaned and the result serialized.
     */
    public static void saveToFile(MLProject mlProject, String outputType, String outputLocation, String outputFormat) throws Exception{
        //Save MLProject to a file, everything is in one file
        Tools.printHeader( "" );
        MLProject projectToSave = mlProject.copyProject( outputFormat );
        removeUniqueIdsEtAl( projectToSave );
        ToML.moveDimObjectsBeforeExport( projectToSave );//Move objects around, prep for export
        ToML.moveRowSecurityBeforeExport( projectToSave );//Move objects around, prep for export
        ToML.simplifyDatasetProperties(projectToSave);
        ToML.removeFoldersOnMetrics( projectToSave );
        projectToSave.sort();//Reduces the chances of the yaml file changing from one run to the next
        projectToSave.cleanMetrics();
        // initializeMapper quotes numbers as strings in YAML and leaves out null and empty values,
        // so empty lists and blank fields never reach the file.
        ObjectMapper mapper = initializeMapper( outputFormat );
        String fileContent = mapper.writeValueAsString( projectToSave );
        // For YAML only, a blank line is inserted before each listed key at its exact indentation
        // so sections stand apart. Each pattern matches literally. The wrap step after this
        // indents every line four spaces, and its second replaceAll collapses indented blank
        // lines. Example: "a\n\nb" becomes "a\n    \n    b" and then "a\n\n    b", so blank lines
        // carry no trailing spaces.
        if( !outputFormat.equals("json")) {
            // Replace a few keywords to make the file a little easier for users to read
            fileContent =   fileContent.replaceAll("\n  attributes:", "\n\n  attributes:").
                    replaceAll("\n    hierarchies:", "\n\n    hierarchies:").
                    replaceAll("\n    attributes:", "\n\n    attributes:").
                    replaceAll("\n    security:", "\n\n    security:").
                    replaceAll("\n    calculation_groups:", "\n\n    calculation_groups:").
                    replaceAll("\n        calculated_members:", "\n\n        calculated_members:").
                    replaceAll("\ndimensions:", "\n\ndimensions:").
                    replaceAll("\nmetrics:", "\n\nmetrics:").
                    replaceAll("\nrelationships:", "\n\nrelationships:").
                    replaceAll("\n    relationships:", "\n\n    relationships:").
                    replaceAll("\nmodels:", "\n\nmodels:").
                    replaceAll("\n  - from:", "\n\n  - from:").
                    replaceAll("\nrow_security:", "\n\nrow_security:").
                    replaceAll("\ndatasets:", "\n\ndatasets:").
                    replaceAll("\nsecondary_calcs:", "\n\nsecondary_calcs:").
                    replaceAll("\nconnections:", "\n\nconnections:").
                    replaceAll("\ndataset_properties:", "\n\ndataset_properties:").
                    replaceAll("\n    aggregates:", "\n\n    aggregates:").
                    replaceAll("\n    drillthroughs:", "\n\n    drillthroughs:").
                    replaceAll("\n    perspectives:", "\n\n    perspectives:").
                    replaceAll("\n    partitions:", "\n\n    partitions:").
                    replaceAll("\n    dataset_properties:", "\n\n    dataset_properties:").
                    replaceAll("\noverrides:", "\n\noverrides:").
                    replaceAll("\n  - model:", "\n\n  - model:").
                    replaceAll("\n    metrics:", "\n\n    metrics:").
                    replaceAll("\n        metrics:", "\n\n        metrics:").
                    replaceAll("\n    level_attributes:", "\n\n    level_attributes:").
                    replaceAll("\n        levels:", "\n\n        levels:").
                    replaceAll("\n            secondary_attributes:", "\n\n            secondary_attributes:").
                    replaceAll("\n            aliases:", "\n\n            aliases:").
                    replaceAll("\n            metrics:", "\n\n            metrics:").
                    replaceAll("\n    overrides:", "\n\n    overrides:").
                    replaceAll("\n  - metric:", "\n\n  - metric:").
                    replaceAll("\n    row_security:", "\n\n    row_security:").
                    replaceAll("\n    dimensions:", "\n\n    dimensions:").
                    replaceAll("\n        dimensions:", "\n\n        dimensions:").
                    replaceAll("\n- name:", "\n\n- name:").
                    replaceAll("\n  - name:", "\n\n  - name:").
                    replaceAll("\n    - name:", "\n\n    - name:").
                    replaceAll("\n      - name:", "\n\n      - name:").
                    replaceAll("\n          - name:", "\n\n          - name:").
                    replaceAll("\n      - from:", "\n\n      - from:").
                    replaceAll("\n  - unique_name:", "\n\n  - unique_name:").
                    replaceAll("\n      - unique_name:", "\n\n      - unique_name:").
                    replaceAll("\n          - unique_name:", "\n\n          - unique_name:").
                    replaceAll("\n              - unique_name:", "\n\n              - unique_name:").
                    replaceAll("\n  - object_type:", "\n\n  - object_type:").
                    replaceAll("\n    modeler_metadata:", "\n\n    modeler_metadata:").
                    replaceAll("\nmodeler_metadata:", "\n\nmodeler_metadata:");
        }
        //indent the entire file four spaces and wrap it in brackets
        fileContent = "[\n    " + fileContent.replaceAll( "\n", "\n    ").replaceAll( "\n    \n    ", "\n\n    " ) + "\n]";
        // Any failure from the write is rethrown as an IOException that carries only the original
        // message; the cause's type and stack are not kept.
        try {
            FileUtils.fileWrite( outputLocation, fileContent );
        } catch ( Exception ex ) {
            throw new IOException( ex.getMessage() );
        }
        // For output type "dbt" the logged location adds a fixed subfolder, while the write above
        // uses outputLocation exactly as given.
        logger.info( "Wrote AtScale SML output to: " + ( outputType.equals( "dbt" ) ? outputLocation + "/atscale" : outputLocation )  );
    }
    /**
     * Builds the mapper used by single-file export. For YAML it skips the leading document marker,
     * writes list items with a dash indicator, quotes strings only where needed and always quotes
     * numbers as strings. Any outputFormat other than "json" selects YAML, including values such
     * as "yml".
     */
    public static ObjectMapper initializeMapper( String outputFormat) {
        ObjectMapper mapper;
        if( outputFormat.equals( "json" )) {
            mapper = new ObjectMapper(new JsonFactory());
        }
        else {
            mapper = new ObjectMapper(new YAMLFactory().
                    enable(YAMLGenerator.Feature.MINIMIZE_QUOTES).
                    enable(YAMLGenerator.Feature.INDENT_ARRAYS_WITH_INDICATOR).
                    enable(YAMLGenerator.Feature.ALWAYS_QUOTE_NUMBERS_AS_STRINGS).
                    disable(YAMLGenerator.Feature.WRITE_DOC_START_MARKER));
        }
        // The second inclusion call replaces the first. NON_EMPTY already excludes nulls as well
        // as empty strings, collections and maps.
        mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        mapper.setSerializationInclusion(JsonInclude.Include.NON_EMPTY);
        mapper.enable(SerializationFeature.INDENT_OUTPUT);
        // With FAIL_ON_EMPTY_BEANS off, an object with no serializable properties is written as an
        // empty object instead of throwing.
        mapper.disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);
        mapper.disable(SerializationFeature.FAIL_ON_UNWRAPPED_TYPE_IDENTIFIERS);
        return mapper;
    }
    /**
     * Turns every dimension with a security definition into a project-level row_security entry,
     * drops that dimension from the list, then points the relationships that named it at the new
     * entry. The entry takes the name, label, description, all security fields and the dataset of
     * the dimension's first attribute, so such a dimension needs at least one attribute from
     * listAnyAttributes. Names are stored lowercased so the retargeting below ignores case.
     * moveSecurityAfterImport performs the reverse.
     */
    private static void moveRowSecurityBeforeExport(MLProject mlProject) {
        Tools.printHeader( "" );
        if (Tools.hasArrayListValueAny( mlProject.getDimensions() ) ) {
            Set<String> rsNames = new HashSet<>();
            List<MLDimension> newDimensions = new ArrayList<>();
            for (MLDimension mlDimension : mlProject.getDimensions()) {
                if (mlDimension.getSecurity() == null) {//If no security-definition, keep dimension
                    newDimensions.add( mlDimension );
                } else /* Found security definition */ {
                    MLRowSecurity mlRowSecurity = new MLRowSecurity();
                    mlRowSecurity.setUnique_name( mlDimension.getUnique_name() );
                    mlRowSecurity.setLabel(mlDimension.getLabel());
                    mlRowSecurity.setObject_type("row_security");
                    mlRowSecurity.setDescription(mlDimension.getDescription());
                    mlRowSecurity.setDataset( mlDimension.listAnyAttributes().get(0).getDataset() );
                    mlRowSecurity.setFilter_key_column(mlDimension.getSecurity().getFilter_key_column());
                    mlRowSecurity.setIds_column(mlDimension.getSecurity().getIds_column());
                    mlRowSecurity.setId_type(mlDimension.getSecurity().getId_type());
                    mlRowSecurity.setUse_filter_key(mlDimension.getSecurity().getUse_filter_key());
                    mlRowSecurity.setScope(mlDimension.getSecurity().getScope());
                    mlRowSecurity.setSecure_totals(mlDimension.getSecurity().getSecure_totals());
                    mlRowSecurity.setModeler_metadata(mlDimension.getSecurity().getModeler_metadata());
                    // The row_security list is created lazily on the first secured dimension and
                    // appended to, so entries already in the project are kept.
                    if( mlProject.getRow_security() == null )
                        mlProject.setRow_security( new ArrayList<>() );
                    mlProject.getRow_security().add( mlRowSecurity );
                    rsNames.add( mlRowSecurity.getUnique_name().toLowerCase() );
                }
            }
            // The dimension list changes only when something moved. clear plus addAll keeps the
            // same list object inside the project, drops the secured dimensions and preserves the
            // order of the rest.
            if ( rsNames.size() > 0 ) {//at least one found
                mlProject.getDimensions().clear();
                mlProject.getDimensions().addAll( newDimensions );
                //Fact table needs correction
                for (MLModel mlModel : mlProject.getModels() ) {
                    if ( mlModel.getRelationships() != null ) {
                        for (MLRelationship factRelationship: mlModel.getRelationships())
                            if (rsNames.contains( factRelationship.getTo().getDimension().toLowerCase() )) {
                                factRelationship.getTo().setRow_security( factRelationship.getTo().getDimension() );
                                factRelationship.getTo().setDimension( null );
                                factRelationship.getTo().setLevel( null );
                            }
                    }
                }
                // Dimension-to-dimension relationships are retargeted the same way. A to side with
                // no dimension name is skipped, because the name is lowercased.
                if ( mlProject.getDimensions() != null ) {
                    for (MLDimension mlDimension: mlProject.getDimensions())
                        if (mlDimension.getRelationships() != null) {
                            for (MLRelationship dimRelationship : mlDimension.getRelationships()) {
                                if ( Tools.hasStringValue( dimRelationship.getTo().getDimension() ) ) {
                                    if (rsNames.contains(dimRelationship.getTo().getDimension().toLowerCase())) {
                                        dimRelationship.getTo().setRow_security(dimRelationship.getTo().getDimension());
                                        dimRelationship.getTo().setDimension(null);
                                        dimRelationship.getTo().setLevel(null);
                                    }
                                }
                            }
                        }
                }
            }
        }
    }
    /**
     * Drops dataset property values that equal their defaults, then removes whole entries with
     * nothing left, so exported files list only deviations. Keys to remove are collected first and
     * removed after the loop, because removing from a map while a for-each walks its entrySet
     * throws ConcurrentModificationException.
     */
    private static void simplifyDatasetProperties(MLProject mlProject) {
        //removes dataset properties that only hold default values
        List<String> toRemoveFromProject = new ArrayList<>();
        if (mlProject.getDataset_properties() != null ) {//dataset-properties at the project level
            for (Map.Entry<String, MLDatasetProperties> pair : mlProject.getDataset_properties().entrySet()) {
                if (Tools.isTrueDefaultTrue(pair.getValue().getAllow_aggregates()))//remove if true (default)
                    pair.getValue().setAllow_aggregates(null);
                // A project-level entry survives only while allow_aggregates (after the default is
                // cleared) or aggregate_locality is still set. Example: allow_aggregates true and
                // no locality clears the true and removes the entry; allow_aggregates false keeps
                // it.
                if (pair.getValue().getAllow_aggregates() == null && pair.getValue().getAggregate_locality() == null)
                    toRemoveFromProject.add(pair.getKey());
            }
            for (String remove : toRemoveFromProject)
                mlProject.getDataset_properties().remove(remove);
        }
        // At model level the rule covers allow_aggregates and create_hinted_aggregate. An entry
        // holding only defaults, such as allow_aggregates true and create_hinted_aggregate false,
        // is removed. The model list must be non-null.
        for (MLModel mlModel : mlProject.getModels()) {
            List<String> toRemove = new ArrayList<>();
            if (mlModel.getDataset_properties() != null ) {
                for (Map.Entry<String, MLDatasetProperties> pair : mlModel.getDataset_properties().entrySet()) {
                    if (Tools.isTrueDefaultTrue(pair.getValue().getAllow_aggregates())) {//remove if True (default)
                        pair.getValue().setAllow_aggregates(null);
                    }
                    if (Tools.isFalseDefaultFalse(pair.getValue().getCreate_hinted_aggregate()))//remove if false (default)
                        pair.getValue().setCreate_hinted_aggregate(null);
                    if (pair.getValue().getAllow_aggregates() == null && pair.getValue().getCreate_hinted_aggregate() == null)
                        toRemove.add(pair.getKey());
                }
                for (String remove : toRemove)
                    mlModel.getDataset_properties().remove(remove);
            }
        }
    }
    /**
     * Writes the project straight to fileName without any export reshaping, so the object graph is
     * saved as it stands. Unlike initializeMapper, YAML output here does not force numbers into
     * quoted strings; the other settings match. Write failures propagate as the IOException types
     * that Jackson's writeValue declares.
     */
    public static void saveToFileNoTransformation(MLProject mlProject, String fileName, String outputFormat) throws IOException {
        Tools.printHeader( "" );
        //Save the object model back to a file
        //Default yaml
        ObjectMapper mapper;
        if( outputFormat.equals( "json" )) {
            mapper = new ObjectMapper(new JsonFactory());
        }
        else {
            mapper = new ObjectMapper(new YAMLFactory().
                    enable(YAMLGenerator.Feature.MINIMIZE_QUOTES).
                    enable(YAMLGenerator.Feature.INDENT_ARRAYS_WITH_INDICATOR).
                    disable(YAMLGenerator.Feature.WRITE_DOC_START_MARKER));
        }
        mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        mapper.setSerializationInclusion(JsonInclude.Include.NON_EMPTY);
        mapper.enable(SerializationFeature.INDENT_OUTPUT);
        mapper.disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);
        mapper.disable(SerializationFeature.FAIL_ON_UNWRAPPED_TYPE_IDENTIFIERS);
        mapper.writeValue(new File(fileName), mlProject);
    }
    /**
     * Strips identifiers and working data that only matter in memory before export. This covers
     * the query-name maps; the original-to-unique query-name map and overrides lookup on models;
     * the model back reference on perspectives, aggregates, drillthroughs and partitions; and the
     * from dimension of dimension relationships. Unique ids are cleared only when
     * Constants.REMOVE_UNIQUEIDS is set, except that dataset unique ids and metric orig_uuid are
     * always cleared. It also stamps object_type on models, connections, metrics and datasets,
     * overwriting imported values.
     */
    public static void removeUniqueIdsEtAl(MLProject mlProject) {
        //Removes all Unique_Ids and related items, also does some cleanup, removes queryNames, relationships, etc.
        mlProject.setQueryNamesMap( null );
        mlProject.setAllQN( null );
        for ( MLModel model : mlProject.getModels() ) {
            model.setObject_type( "model" );
            model.setQnMapOrigToUnique( null );
            model.setOverridesLookup( null );
            if ( Constants.REMOVE_UNIQUEIDS )
                model.setUnique_id( null );
            if ( model.getPerspectives() != null ) {
                for ( MLPerspective mlPerspective : model.getPerspectives() ) {
                    if ( Constants.REMOVE_UNIQUEIDS )
                        mlPerspective.setUnique_id( null );
                    // Each child object's model back reference is cleared, since the child is
                    // written inside its model and would otherwise repeat the owner.
                    mlPerspective.setModel( null );
                }
            }
            if ( model.getAggregates() != null ) {
                for ( MLAggregate mlAggregate : model.getAggregates() ) {
                    if ( Constants.REMOVE_UNIQUEIDS )
                        mlAggregate.setUnique_id( null );
                    mlAggregate.setModel( null );
                }

            }
            if ( model.getDrillthroughs() != null ) {
                for (MLDrillThrough mlDrillThrough : model.getDrillthroughs() ) {
                    if ( Constants.REMOVE_UNIQUEIDS )
                        mlDrillThrough.setUnique_id( null );
                    mlDrillThrough.setModel( null );
                }
            }
            if ( model.getPartitions() != null ) {
                for (MLPartition mlPartition : model.getPartitions() )
                    mlPartition.setModel( null );
            }
        }
        if ( mlProject.getConnections() != null ) {//Always overwrites the imported value
            for (MLConnection mlConnection : mlProject.getConnections()) {
                mlConnection.setObject_type( "connection" );
                if ( Constants.REMOVE_UNIQUEIDS )
                    mlConnection.setUnique_id( null );
            }
        }
        if ( mlProject.getDimensions() != null ) {
            for ( MLDimension mlDimension : mlProject.getDimensions() ) {
                if ( Constants.REMOVE_UNIQUEIDS )
                    mlDimension.setUnique_id( null );
                if ( Tools.hasListValueAny( mlDimension.getRelationships() ) ) {
                    for ( MLRelationship mlRelationship : mlDimension.getRelationships() ) {
                        // The from dimension of a dimension's own relationship is implied by the
                        // dimension that holds it, so it is removed here.
                        mlRelationship.getFrom().setDimension( null );
                    }
                }
                // Hierarchies are iterated without a null check, so every dimension must carry a
                // hierarchy list.
                for ( MLHierarchy hier : mlDimension.getHierarchies() ) {
                    if ( Constants.REMOVE_UNIQUEIDS )
                        hier.setUnique_id( null );
                }
                if ( mlDimension.getAttributes() != null ) {
                    for ( MLAttribute mlAttr : mlDimension.getAttributes() ) {
                        if ( Constants.REMOVE_UNIQUEIDS )
                            mlAttr.setUnique_id( null );
                    }
                }
                if ( Tools.hasListValueAny( mlDimension.getMetrics() ) ) {
                    for ( MLMetric dimMetric : mlDimension.getMetrics() ) {
                        if ( Constants.REMOVE_UNIQUEIDS )
                            dimMetric.setUnique_id( null );
                    }
                }
            }
        }
        if ( mlProject.getMetrics() != null ) {
            for (MLMetric metric : mlProject.getMetrics()) {
                // A metric with an expression is typed "metric_calc" and any other "metric". Only
                // the expression decides the type; base_metric is not looked at here.
                if (Tools.hasStringValue(metric.getExpression()))
                    metric.setObject_type("metric_calc");
                else
                    metric.setObject_type("metric");
                if ( Constants.REMOVE_UNIQUEIDS )
                    metric.setUnique_id( null );
                metric.setOrig_uuid( null );
            }
        }
        if ( mlProject.getDatasets() != null ) {
            for ( MLDataset dataset : mlProject.getDatasets() ) {
                dataset.setObject_type( "dataset" );
                dataset.setUnique_id( null );
            }
        }
    }
    /**
     * Makes sure the project holds a connection matching the payload connection, which is
     * whichever of the inbound and outbound connections Tools.coalesce returns. An existing
     * connection is found by id and schema; it is flagged override and gets the configured db type
     * only if it has none. Otherwise a new connection is built from dbtype, id, database and
     * schema, flagged override and appended. getInbound and getOutbound must both be non-null.
     */
    public static void populatePayloadConnection( MLProject mlProject, ConfigProperties appConfig ) throws Exception {
        //Find the first payload connection, if there is one
        Connection payloadConnection = Tools.coalesce(new Connection[]{appConfig.getInbound().getConnection(),appConfig.getOutbound().getConnection()});
        if ( payloadConnection != null ) {
            if ( mlProject.getConnections() == null)
                mlProject.setConnections( new ArrayList<>() );
            MLConnection foundConnection = mlProject.mlConnectionFromIdAndSchema( payloadConnection.getId(), payloadConnection.getSchema() );
            if ( foundConnection == null ) {
                MLConnection connection = new MLConnection( mlProject, payloadConnection.getDbtype(), payloadConnection.getId(), payloadConnection.getDatabase(), payloadConnection.getSchema() );
                connection.setOverride( true );
                mlProject.getConnections().add( connection );
            } else {
                foundConnection.setOverride( true );
                if ( !Tools.hasStringValue( foundConnection.getDb_type() ) )
                    foundConnection.setDb_type( payloadConnection.getDbtype() );
            }
        }//Don't do anything if no payload connection
    }
    /**
     * Runs populatePayloadConnection first, so a configured payload connection always ends the
     * check early. With no project connections at all, each dataset must name its own
     * connection_id; the first dataset without one aborts with an exception naming it. A project
     * with no datasets passes.
     */
    public static void populateConnections(MLProject mlProject, ConfigProperties appConfig)  throws Exception{
        //Adds the payload connection, otherwise every dataset needs a named connection
        Tools.printHeader( "" );
        populatePayloadConnection( mlProject, appConfig );
        if ( Tools.hasListValueAny( mlProject.getConnections() ) )
            return;//Nothing to do, already set
        if ( Tools.hasListValueAny( mlProject.getDatasets() ) ) {
            for (MLDataset mlDataset : mlProject.getDatasets()) {
                if ( !Tools.hasStringValue( mlDataset.getConnection_id() ) )
                    throw new Exception( "No connection information found for SML dataset: " + mlDataset.getUnique_name() );
            }
        }
    }
    /**
     * Finds a connection by unique name, ignoring case. The search runs only when the list has
     * entries and its first entry has a unique name, the same shell rule as hasConnections.
     * Otherwise, or when nothing matches, null is returned.
     */
    public static MLConnection mlConnectionFromId(MLProject mlProject, String connectionID) {
        //Search for connection in the "existing" list of connections
        if ( mlProject.getConnections() != null && mlProject.getConnections().size() > 0 && Tools.hasStringValue( mlProject.getConnections().get(0).getUnique_name() ) ) {
            for (MLConnection mlConnection : mlProject.getConnections()) {
                if (mlConnection.getUnique_name().equalsIgnoreCase( connectionID ) )
                    return mlConnection;
            }
        }
        return null;
    }
    /**
     * Boolean counterpart of mlConnectionFromId with the same shell rule; it returns false where
     * that method returns null.
     */
    public static Boolean mlConnectionExists(MLProject mlProject, String connectionID) {
        if ( hasConnections( mlProject.getConnections() ) ) {
            for (MLConnection mlConnection : mlProject.getConnections()) {
                if ( mlConnection.getUnique_name().equalsIgnoreCase( connectionID ) )
                    return true;
            }
        }
        return false;
    }
    /**
     * Only the first entry is inspected. A list whose first connection has no unique name counts
     * as having no connections, even if later entries have names.
     */
    public static boolean hasConnections(ArrayList<MLConnection> connections) {
        //Also covers cases where connections exist, but only as a shell (ie - unique name is null/empty string)
        if ( connections == null || connections.size() == 0 || !Tools.hasStringValue( connections.get(0).getUnique_name() ) )
            return false;
        return true;
    }
    /**
     * Looks a dataset up by its name after Tools.refOnly, ignoring case. A null or empty name
     * returns null at once; for any other name the dataset list must be non-null.
     */
    public static MLDataset mlDatasetFromName( MLProject mlProject, String dsName ) {
        if ( !Tools.hasStringValue( dsName ) )
            return null;
        for (MLDataset mlDataset : mlProject.getDatasets()) {
            if (mlDataset.getUnique_name().equalsIgnoreCase(Tools.refOnly(dsName)))
                return mlDataset;
        }
        return null;
    }
    /**
     * When the project has no dataset by that name, creates one through DbtToSML.createMLDataset.
     * It then looks the name up again, so the object returned is the one the project holds.
     */
    public static MLDataset addDatasetIfNotExistsAndReturn(MLProject mlProject, String datasetName) throws Exception {
        MLDataset mlDS = mlProject.mlDsFromAsDsName( datasetName );
        if ( mlDS == null )
            DbtToSML.createMLDataset( mlProject, datasetName, null );
        return mlProject.mlDsFromAsDsName( datasetName );
    }
    /**
     * Adds a physical column to its dataset, creating the dataset and its column list when they
     * are missing. A column already present with the same name and type, as judged by
     * sameNameAndType, is left alone, so repeated calls add no duplicates. The same name with a
     * different type is added as a second column.
     */
    public static void addColToMLIfNotExists(MLProject mlProject, ColumnPhysical colPhysical, Schema asProject) throws Exception {
        MLDataset mlDataset = addDatasetIfNotExistsAndReturn( mlProject, colPhysical.getDataset() );
        if ( mlDataset.getColumns() == null )
            mlDataset.setColumns( new ArrayList<>() );
        for ( MLColumn mlColumn : mlDataset.getColumns() ) {
            if ( AtScaleToML.sameNameAndType( colPhysical, mlColumn ) )
                return;
        }
        mlDataset.getColumns().add( new MLColumn( colPhysical.getName(), colPhysical.getDatatype(), colPhysical.getSql(), colPhysical.getMap() ) );
    }
    /**
     * Builds a dataset for the named source dataset and appends it to the project, unless a
     * dataset with the suffixed name already exists (checked ignoring case). Nothing is added when
     * the source project has no such dataset or when that dataset has no physical part. The
     * connection is resolved or created from the physical definition and must exist. The dataset
     * then gets, in order: SQL or table, label, dialects, alternate, immutability, model-level
     * properties per cube, incremental settings and columns.
     */
    public static void createMLDatasetFromAS( MLProject mlProject, Schema asProject, String asDatasetName) throws Exception {
        //Need to add connection
        String mlDatasetName = Tools.addSuffix( asDatasetName, ".dataset" );
        if ( !dsExists( mlProject, mlDatasetName ) ) {
            //Load if needed
            if (mlProject.getDatasets() == null)
                mlProject.setDatasets(new ArrayList<MLDataset>());
            MLDataset mlDataset = null;
            //If ds in AS, use it
            DataSet ds = asProject.datasetFromName(asDatasetName);
            if (ds != null && ds.getPhysical() != null) {
                MLConnection mlConnection = mlProject.mlConnectionCreateIfNotExists(ds.getPhysical(), mlDatasetName);
                if (mlConnection == null)
                    throw new Exception("No connection found for dataset: " + ds.getName());
                // A physical definition with SQL becomes a query dataset with no table name.
                // Otherwise the first table name is used with empty SQL.
                if (Tools.hasStringValue(ds.getPhysical().getFirstSql())) {
                    mlDataset = new MLDataset(mlDatasetName, mlConnection.getUnique_name(), ds.getPhysical().getFirstSql());
                } else {
                    mlDataset = new MLDataset(mlDatasetName, mlConnection.getUnique_name(), "", ds.getPhysical().getFirstTableName());
                }
                mlDataset.setLabel(Tools.removeSuffix(asDatasetName, ".dataset"));
                List<Sql> dialects = ds.getPhysical().getDialects();
                // Dialects are copied one for one as dialect and SQL value pairs. The list is left
                // unset when the source has none.
                if (Tools.hasListValueAny(dialects)) {
                    mlDataset.setDialects(new ArrayList<MLDialect>());
                    for (Sql dialect : dialects) {
                        mlDataset.getDialects().add(new MLDialect(dialect.getDialect(), dialect.getValue()));
                    }
                }
                // An alternate query is set first. An alternate table replaces it when both the
                // table and its mapped form exist; its connection is resolved from the alternate's
                // connection id and the table's schema, and that lookup must find one.
                if (ds.getPhysical().getAlternateQuery() != null) {
                    mlDataset.setAlternate(new MLDataset.MLAlternate(ds.getPhysical().getAlternateQuery().getType(), ds.getPhysical().getAlternateQuery().getSql()));
                }
                DataSetPhysical.Table alternateASTable = ds.getPhysical().getAlternateASTable();
                MLDataset.MLAlternate mlAlternate = ds.getPhysical().getMLAlternateTable(mlProject);
                if (alternateASTable != null && mlAlternate != null) {
                    mlDataset.setAlternate(new MLDataset.MLAlternate(mlAlternate.getType(), mlProject.mlConnectionFromIdAndSchema(mlAlternate.getConnection_id(), alternateASTable.getSchema()).getUnique_name(), mlAlternate.getTable()));
                }
                ds.updateProjectProperties(mlProject, mlDataset);
                if (Tools.isTrueDefaultFalse(ds.getPhysical().isImmutable()))
                    mlDataset.setImmutable(true);
                // For every cube that references this dataset with properties, model-level dataset
                // properties are derived. If the project already has properties for the dataset,
                // only allow_aggregates false, the non-default, is copied. Otherwise any explicit
                // allow_aggregates is copied, and create_hinted_aggregate is set when true. The
                // project dataset_properties map, the cube list and the model named after each
                // cube must all exist.
                for (Cubes.Cube cube : asProject.getCubes().getCube()) {
                    for (DataSetRef dsr : cube.getDataSets().getCubeDataSet()) {
                        if (dsr.getId().equals(ds.getId()) && dsr.getProperties() != null) {
                            Boolean changed = false;
                            MLDatasetProperties modelProps = new MLDatasetProperties();
                            MLDatasetProperties projectProps = mlProject.getDataset_properties().get(mlDataset.getUnique_name());
                            if (projectProps != null) {
                                if (dsr.getProperties().isAllowAggregates() != null) {
                                    if (Tools.isFalseDefaultTrue(dsr.getProperties().isAllowAggregates())) {
                                        modelProps.setAllow_aggregates(dsr.getProperties().isAllowAggregates());
                                        changed = true;
                                    }
                                }
                            } else {
                                if (dsr.getProperties().isAllowAggregates() != null) {
                                    modelProps.setAllow_aggregates(dsr.getProperties().isAllowAggregates());
                                    changed = true;
                                }

                                if (Tools.isTrueDefaultFalse(dsr.getProperties().isCreateHintedAggregate())) {
                                    modelProps.setCreate_hinted_aggregate(true);
                                    changed = true;
                                }
                            }
                            if (changed) {
                                // Properties are stored under the dataset's unique name, and only
                                // when something was set, so a cube reference carrying defaults
                                // alone adds no empty entry.
                                mlProject.modelFromName(cube.getName()).getDataset_properties().put(mlDataset.getUnique_name(), modelProps);
                            }
                        }
                    }
                }
                //process IncrementalIndicator if set
                if (ds.getLogical().getIncrementalIndicator() != null) {
                    // Incremental settings need the key ref whose id matches the indicator's key
                    // ref. Its first column becomes the incremental column, and the grace period
                    // is written in seconds with an "s" suffix: 3600 gives "3600s". The class test
                    // matches DataSetKeyRef exactly, not subclasses. If several key refs match,
                    // the last one wins; if none match, only a warning is logged.
                    Boolean found = false;
                    if (ds.getLogical().getIncrementalIndicator().getKeyRef() != null) {
                        //get the ds - kr and get the column
                        for (Object kr : ds.getLogical().getKeyRefOrAttributeRef()) {
                            if (kr.getClass().equals(DataSetKeyRef.class)) {
                                if (((DataSetKeyRef) kr).getId().equals(ds.getLogical().getIncrementalIndicator().getKeyRef().getId())) {
                                    //match
                                    mlDataset.setIncremental(new MLIncremental(((DataSetKeyRef) kr).getColumns().get(0), Long.toString(ds.getLogical().getIncrementalIndicator().getGracePeriod()) + "s"));
                                    found = true;
                                }
                            }
                        }
                    }
                    if (!found)
                        logger.warn("No key-ref found for incremental settings on dataset '" + ds.getName() + "' so incremental settings will not be captured in AtScale SML");
                }
                //Finally, populate MLColumns from AtScale DS
                mlDataset.populateMissingColumnsFromAtScale(ds);
                if (mlDataset != null)
                    mlProject.getDatasets().add(mlDataset);
            }
        }
    }
    /**
     * Writes the project as a folder tree, one file per object. The same export reshaping as
     * saveToFile runs on a copy in the same order, but without sort and cleanMetrics. The top
     * level holds the project control file and, when overrides exist, model_settings.yml.
     * Subfolders hold models, dimensions, row_security, datasets, metrics, calculations and
     * connections. Optionally the folder is zipped and the zip file recorded on the outbound
     * configuration.
     */
    public static void saveToFiles( MLProject mlProject, MLModelSettings settings, String outputLocation, String fileType, String outputFormat, ConfigProperties appConfig ) throws Exception {
        //Save MLProject to a folder, one file per object
        Tools.printHeader( "" );
        MLProject projectToSave = mlProject.copyProject( outputFormat );
        removeUniqueIdsEtAl( projectToSave );
        ToML.moveDimObjectsBeforeExport( projectToSave );//Move objects around, prep for export
        ToML.moveRowSecurityBeforeExport( projectToSave );//Move objects around, prep for export
        ToML.simplifyDatasetProperties(projectToSave);
        ToML.removeFoldersOnMetrics( projectToSave );
        String path = outputLocation;
        // The project name is the label, or the unique name when there is no label, after
        // cleaning. It serves only to name the unique working folder for zip input.
        String projName = Tools.cleanName( Tools.coalesce( new String[]{mlProject.getLabel(), mlProject.getUnique_name()} ) );
        Boolean isZipInput = appConfig.getInbound().getSource_format().equals("zip");
        if ( fileType.equals("dbt") )
            path += "/atscale";
        // Zip input writes into a unique folder derived from the path and project name instead of
        // the plain location, so files are not written into an existing folder there.
        if ( isZipInput )//Need a uniqueFolder for a temp folder that will create a zip file
            path = Tools.uniqueFolder( path, projName );
        // An existing folder keeps its other files. Only files with the suffix of the output
        // format are deleted.
        if ( Tools.dirExists( path ) ) {
            Tools.deleteSMLFromFolder( path, outputFormat.equals( "json" ) ? ".json" : ".yml" );
            logger.info("Removed folder contents of '" + path + "' except folder '.git'");
        } else
            Tools.createFolder( path );
        logger.info("Folder used to write AtScale SML files: " + path );
        // Both mappers come from createDefaultMapper with the same arguments. One serves the
        // project, settings, models and connections; the other serves dimensions, row security,
        // datasets, metrics and calculations.
        ObjectMapper mapper = Tools.createDefaultMapper( outputFormat, true );
        ObjectMapper mapperNumbersAsString = Tools.createDefaultMapper( outputFormat, true );
        String asProjectControlFilePath = path + "/" + Tools.atScaleMainFile( outputFormat );
        // The control file holds only the project-level fields from createProjectModel. For "yaml"
        // or "yml", the document marker is stripped and a blank line is placed before paths.
        String projectFileContent = mapper.writeValueAsString( ToML.createProjectModel( projectToSave ) );
        if ( Tools.inList(outputFormat,Arrays.asList("yaml","yml")) )
            projectFileContent = projectFileContent.replace("---\n","").replace("\npaths:","\n\npaths:");
        FileUtils.fileWrite(asProjectControlFilePath, projectFileContent);
        // Settings are written only when there is at least one override, and always to
        // model_settings.yml with the same mapper, so the content follows outputFormat while the
        // suffix stays .yml. The overrides list must be non-null.
        if ( settings.getOverrides().size() > 0 ) {//only generate it if there is anything there
            String settingsPath = path + "/model_settings.yml";
            String settingsFileContent = mapper.writeValueAsString( settings );
            FileUtils.fileWrite(settingsPath, settingsFileContent);
        }
        //Models
        String projectPath = path + "/models";
        Tools.createFolder(projectPath);
        for ( MLModel model : projectToSave.getModels() ) {
            // Each model file is built by createModelFile from the reshaped copy. The blank-line
            // patterns below match only unquoted YAML keys at those indentations, so JSON content
            // passes through them unchanged.
            String modelPath = uniqueFileName(projectPath,model.getUnique_name(),"Model",outputFormat);
            MLModel temp = createModelFile(projectToSave, model);
            String fileContent = mapper.writeValueAsString( temp );
            fileContent = fileContent.replaceAll( "\nrelationships:", "\n\nrelationships:" ).
                    replaceAll( "\ndimensions:", "\n\ndimensions:" ).
                    replaceAll( "\nmetrics:", "\n\nmetrics:" ).
                    replaceAll( "\nrow_security:", "\n\nrow_security:" ).
                    replaceAll( "\nperspectives:", "\n\nperspectives:" ).
                    replaceAll( "\ndrillthroughs:", "\n\ndrillthroughs:" ).
                    replaceAll( "\naggregates:", "\n\naggregates:" ).
                    replaceAll( "\npartitions:", "\n\npartitions:" ).
                    replaceAll( "\ndataset_properties:", "\n\ndataset_properties:" ).
                    replaceAll( "\noverrides:", "\n\noverrides:" ).
                    replaceAll( "\nlevel_attributes:", "\n\nlevel_attributes:" ).
                    replaceAll( "\n  - from:", "\n\n  - from:" ).
                    replaceAll( "\n      - name:", "\n\n      - name:" ).
                    replaceAll( "\n  - unique_name:", "\n\n  - unique_name:" ).
                    replaceAll( "\n    metrics:", "\n\n    metrics:" ).
                    replaceAll( "\n    dimensions:", "\n\n    dimensions:" ).
                    replaceAll( "\nmodeler_metadata:", "\n\nmodeler_metadata:" );
            // NON_EMPTY drops an empty relationship list, so the key is appended by hand. Every
            // YAML model file therefore carries a relationships entry, even a model with none; a
            // JSON model file is left as the one object the mapper wrote.
            if (!outputFormat.equals("json") && !fileContent.contains("relationships:"))
                fileContent += "\nrelationships: []";
            FileUtils.fileWrite(modelPath, fileContent);
        }
        if ( projectToSave.getDimensions() != null && projectToSave.getDimensions().size() >= 1 ) {
            String newPath = path + "/dimensions";
            Tools.createFolder(newPath);
            for (MLDimension mlDimension : projectToSave.getDimensions()) {
                mlDimension.setModel( null );//All degenerates will set model, but they are in the common list, so just remove
                String dimPath = uniqueFileName( newPath, mlDimension.getUnique_name(), "Dimension", outputFormat );
                String fileContent = mapperNumbersAsString.writeValueAsString(mlDimension);
                // Blank lines are added only when outputFormat is exactly "yaml"; "yml" output
                // keeps the mapper's layout. The same holds for datasets below.
                if ( outputFormat.equals( "yaml" ) ) {
                    fileContent = fileContent.replaceAll("\nhierarchies:", "\n\nhierarchies:").
                            replaceAll("\n  unique_name:", "\n\n  unique_name:").
                            replaceAll("\nattributes:", "\n\nattributes:").
                            replaceAll("\nrelationships:", "\n\nrelationships:").
                            replaceAll("\n  - from:", "\n\n  - from:").
                            replaceAll("\nmetrics:", "\n\nmetrics:").
                            replaceAll("\ncalculation_groups:", "\n\ncalculation_groups:").
                            replaceAll("\n    calculated_members:", "\n\n    calculated_members:").
                            replaceAll("\n  - unique_name:", "\n\n  - unique_name:").
                            replaceAll("\n      - unique_name:", "\n\n      - unique_name:").
                            replaceAll("\n          - unique_name:", "\n\n          - unique_name:").
                            replaceAll("\n              - unique_name:", "\n\n              - unique_name:").
                            replaceAll("\nsecurity:", "\n\nsecurity:").
                            replaceAll("\n  - name:", "\n\n  - name:").
                            replaceAll("\nlevel_attributes:", "\n\nlevel_attributes:").
                            replaceAll("\n    levels:", "\n\n    levels:").
                            replaceAll("\n        secondary_attributes:", "\n\n        secondary_attributes:").
                            replaceAll("\n        aliases:", "\n\n        aliases:").
                            replaceAll("\n        metrics:", "\n\n        metrics:").
                            replaceAll("\n    modeler_metadata:", "\n\n    modeler_metadata:").
                            replaceAll("\nmodeler_metadata:", "\n\nmodeler_metadata:");
                }
                FileUtils.fileWrite(dimPath, fileContent);
            }
        }
        // Row security entries created by moveRowSecurityBeforeExport are written here one file
        // each, with no blank-line layout pass.
        if (projectToSave.getRow_security() != null && projectToSave.getRow_security().size() >= 1 ) {
            String newPath = path + "/row_security";
            Tools.createFolder(newPath);
            for (MLRowSecurity mlRowSecurity : projectToSave.getRow_security()) {
                String dimPath = uniqueFileName(newPath,mlRowSecurity.getUnique_name(),"Row_Security",outputFormat);
                String fileContent = mapperNumbersAsString.writeValueAsString(mlRowSecurity);
                FileUtils.fileWrite(dimPath, fileContent);
            }
        }
        if (projectToSave.getDatasets() != null && projectToSave.getDatasets().size() >= 1 ) {
            String newPath = path + "/datasets";
            Tools.createFolder(newPath);
            for (MLDataset mlDataset : projectToSave.getDatasets()) {
                String datasetPath = uniqueFileName(newPath, mlDataset.getUnique_name(), "Dataset", outputFormat);
                String fileContent = mapperNumbersAsString.writeValueAsString(mlDataset);
                if ( outputFormat.equals( "yaml" ) ) {
                    fileContent = fileContent.replaceAll("\ncolumns:", "\n\ncolumns:");
                }
                FileUtils.fileWrite(datasetPath, fileContent);
            }
        }
        Set<String> modelSet = new HashSet<>();
        for (MLModel model : projectToSave.getModels()) {
            modelSet.add( model.getUnique_name() );
        }
        // A metric goes to metrics/ only if it belongs to at least one model and has neither an
        // expression nor a base metric. A metric in at least one model with either of those goes
        // to calculations/. Metrics in no model get no file. models is cleared right before
        // writing so the membership set filled by populateMetadataAfterImport is not serialized;
        // the model files already list their metrics.
        if ( projectToSave.getMetrics() != null && projectToSave.getMetrics().size() >= 1 ) {
            String newPath = path + "/metrics";
            Tools.createFolder(newPath);
            for (MLMetric metric : projectToSave.getMetrics()) {
                //only add if used in a model and neither a calculation nor based on another metric
                if ( Tools.hasSetValue(metric.getModels()) && !Tools.hasStringValue(metric.getExpression()) && !Tools.hasStringValue(metric.getBase_metric()) ) {
                    String metricModelPath = uniqueFileName(newPath, metric.getUnique_name(), "Metric", outputFormat);
                    metric.setModels(null);
                    mapperNumbersAsString.writeValue(new File(metricModelPath), metric);//no transforms up to this point, write directly from object
                }
            }
            // The calculations folder is created whenever there are metrics, even if none of them
            // qualifies as a calculation.
            newPath = path + "/calculations";
            Tools.createFolder(newPath);
            //Save each calc as a separate file
            for (MLMetric calc : projectToSave.getMetrics()) {
                if ( Tools.hasSetValue( calc.getModels() ) && ( Tools.hasStringValue( calc.getBase_metric() ) || Tools.hasStringValue( calc.getExpression() ) ) ) {
                    String metricModelPath = uniqueFileName(newPath, calc.getUnique_name(), "Calculation", outputFormat);
                    calc.setModels(null);
                    mapperNumbersAsString.writeValue(new File(metricModelPath), calc);
                }
            }
        } else logger.info( "No calculations found to write to files");

        // Every connection in the copy gets a file. The folder is created whenever the list
        // exists, even when it is empty.
        String connectionsPath = path + "/connections";
        if ( projectToSave.getConnections() != null ) {
                Tools.createFolder(connectionsPath);
                for (MLConnection mlConnection : projectToSave.getConnections()) {
                    String connectionPath = uniqueFileName(connectionsPath, mlConnection.getUnique_name(), "Connection", outputFormat);
                    mapper.writeValue(new File(connectionPath), mlConnection);
                }
        }
        // Zipping happens only for the sml-zip action and only when the input was not already a
        // zip. The file from Tools.zipDir is stored on the outbound configuration.
        if ( appConfig.hasAction( "sml-zip" ) && !isZipInput ) {
            appConfig.getOutbound().setSmlZip( new File(Tools.zipDir(path)) );
            logger.info("Generated zip file '" + path + ".zip' for SML");
        } else
            logger.info( "wrote output files to '" + path + "' and enclosing folder" );
    }
    /**
     * Clears the folder on every metric so metric files do not carry it.
     * populateMetadataAfterImport fills it from the model's metric reference, which is where it
     * stays on export.
     */
    private static void removeFoldersOnMetrics(MLProject mlProject) {
        if (mlProject.getMetrics() != null) {
            for ( MLMetric mlMetric : mlProject.getMetrics() ) {
                mlMetric.setFolder( null );
            }
        }
    }
    /**
     * Returns a file path under path, built from the cleaned object name through
     * Tools.getUniqueFileName. When that path differs, ignoring case, from path plus "/" plus the
     * raw objectName plus the format's suffix, a numbered warning reports the file name actually
     * used, for example when cleaning removed characters from the name.
     */
    private static String uniqueFileName(String path, String objectName, String objectType, String outputFormat) {
        String newFileName = Tools.cleanFileName( objectName );
        String suffix =  outputFormat.equals( "json" ) ? ".json" : ".yml";
        String newFilePath = Tools.getUniqueFileName( path + "/" + newFileName, outputFormat );
        if ( !newFilePath.equalsIgnoreCase( path + "/" + objectName + suffix ) )
            logger.warn( "[517] " + objectType + " with unique name of '" + objectName + "' will use file name '" + Tools.lastInPath( newFilePath ) + "' which is unique and has special characters removed" );
        return newFilePath;
    }
    /**
     * Builds a stripped project that carries only the fields of the top-level control file. The
     * unique name is always set; label, description, aggressive_agg_promotion,
     * build_speculative_aggs, version and dataset_properties are set only when present. Models,
     * dimensions, metrics and the rest stay unset because each goes to its own file.
     */
    public static MLProject createProjectModel(MLProject mlProject) {
        Tools.printHeader( "" );
        MLProject tempMLProject = new MLProject();
        tempMLProject.setUnique_name( mlProject.getUnique_name() );
        if (Tools.hasStringValue( mlProject.getLabel() ) )
            tempMLProject.setLabel(mlProject.getLabel());
        if (Tools.hasStringValue(mlProject.getDescription() ) )
            tempMLProject.setDescription(mlProject.getDescription());
        if (mlProject.getAggressive_agg_promotion() != null)
            tempMLProject.setAggressive_agg_promotion(mlProject.getAggressive_agg_promotion());
        if (mlProject.getBuild_speculative_aggs() != null)
            tempMLProject.setBuild_speculative_aggs(mlProject.getBuild_speculative_aggs());
        if (mlProject.getVersion() != null)
            tempMLProject.setVersion(mlProject.getVersion());
        if (mlProject.getDataset_properties() != null)
            tempMLProject.setDataset_properties( mlProject.getDataset_properties() );
        return tempMLProject;
    }
    /**
     * Builds a fresh model holding only the fields a model file should carry, attaching lists in a
     * fixed order. A list stays null when the source has no entries, so it is not written. visible
     * and include_default_drillthrough are set only when true, so false and unset look the same in
     * output. The unique id is kept only when REMOVE_UNIQUEIDS is off.
     */
    public static MLModel createModelFile(MLProject mlProject, MLModel modelIn ) {
        Tools.printHeader( "Model: " + modelIn.getUnique_name() );
        MLModel model = new MLModel();
        model.setObject_type(modelIn.getObject_type());    // should Always be set to "model"
        model.setUnique_name(modelIn.getUnique_name());
        if ( !Constants.REMOVE_UNIQUEIDS ) {
            model.setUnique_id(modelIn.getUnique_id());
        }
        if (Tools.hasStringValue( modelIn.getLabel() ) )
            model.setLabel(modelIn.getLabel());
        if (Tools.hasStringValue( modelIn.getDescription() ) )
            model.setDescription(modelIn.getDescription());
        if ( Tools.isTrueDefaultFalse( modelIn.getVisible() ) )
            model.setVisible(true);
        if (Tools.isTrueDefaultFalse( modelIn.getInclude_default_drillthrough() ) )
            model.setInclude_default_drillthrough( true );
        if ( modelIn.getOverrides() != null )
            model.setOverrides( modelIn.getOverrides() );
        // Relationships are gathered from every project model whose name matches ignoring case, so
        // two models whose names differ only in case would share each other's relationships here.
        for ( MLModel mlModel : mlProject.getModels()) {
            if ( mlModel.getUnique_name().equalsIgnoreCase( model.getUnique_name() ) ) {
                if ( mlModel.getRelationships() != null ) {
                    for ( MLRelationship mlRelationship : mlModel.getRelationships() ) {
                        if ( model.getRelationships() == null )
                            model.setRelationships(new ArrayList<MLRelationship>());
                        model.getRelationships().add( mlRelationship );
                    }
                }
            }
        }
        if (Tools.hasListValue(modelIn.getDimensions()))
            model.setDimensions(modelIn.getDimensions());
        if (Tools.hasListValueAny( modelIn.getMetrics() ) )
            model.setMetrics (modelIn.getMetrics());
        if (modelIn.getPartitions() != null) {
            // Partitions, drillthroughs, perspectives and aggregates are copied item by item in
            // source order, and each list is created only when the first item arrives.
            for ( MLPartition mlPartition : modelIn.getPartitions() ) {//Partitions have a specific order, put at end of model
                if ( model.getPartitions() == null )
                    model.setPartitions(new ArrayList<MLPartition>() );
                model.getPartitions().add( mlPartition );
            }
        }
        if ( modelIn.getDrillthroughs() != null) {
            for ( MLDrillThrough mlDrillthrough : modelIn.getDrillthroughs() ) {//Drillthroughs have a specific order, put at end of model
                if ( model.getDrillthroughs() == null )
                    model.setDrillthroughs( new ArrayList<MLDrillThrough>() );
                model.getDrillthroughs().add( mlDrillthrough );
            }
        }
        if ( modelIn.getPerspectives() != null ) {
            for ( MLPerspective mlPerspective : modelIn.getPerspectives() ) {
                if ( model.getPerspectives() == null )
                    model.setPerspectives(new ArrayList<MLPerspective>());
                model.getPerspectives().add( mlPerspective );
            }
        }
        if ( modelIn.getAggregates() != null ) {
            for ( MLAggregate mlAggregate : modelIn.getAggregates() ) {
                if ( model.getAggregates() == null )
                    model.setAggregates( new ArrayList<MLAggregate>() );
                model.getAggregates().add( mlAggregate );
            }
        }
        if ( modelIn.getDataset_properties() != null && modelIn.getDataset_properties().size() > 0 )
            model.setDataset_properties( modelIn.getDataset_properties() );
        return model;
    }
    /**
     * Restores in-memory links that files do not store. A degenerate dimension gets the name of
     * the model that lists it, the last such model if several do. Each metric gets the set of
     * models whose references name it (ignoring case), plus the folder from a reference that has
     * one, again last one wins. Finally, calculated columns get a matching base column.
     */
    public static void populateMetadataAfterImport( MLProject mlProject ) {
        Tools.printHeader( "" );
        if ( mlProject.getDimensions() != null ) {
            for ( MLDimension mlDimension : mlProject.getDimensions() ) {
                if ( Tools.isTrueDefaultFalse( mlDimension.getIs_degenerate() ) ) {
                    for ( MLModel model : mlProject.getModels() ) {
                        if ( model.getDimensions() != null ) {
                            for ( String dimName : model.getDimensions() ) {
                                if ( dimName.equalsIgnoreCase( mlDimension.getUnique_name() ) )
                                    mlDimension.setModel( model.getUnique_name() );
                            }
                        }
                    }
                }
            }
        }
        if ( mlProject.getMetrics() != null ) {
            for (MLMetric metric : mlProject.getMetrics()) {
                for (MLModel model : mlProject.getModels()) {
                    if (model.getMetrics() != null) {
                        for (MLMetricReference metricReference : model.getMetrics()) {
                            // The models set is created on the first match and is a set, so a
                            // metric referenced twice by one model is recorded once.
                            if (metricReference.getUnique_name().equalsIgnoreCase(metric.getUnique_name())) {
                                if (metric.getModels() == null)
                                    metric.setModels(new HashSet<String>());
                                metric.getModels().add(model.getUnique_name());
                                if (Tools.hasStringValue(metricReference.getFolder()))
                                    metric.setFolder(metricReference.getFolder());
                            }
                        }
                    }
                }
            }
        }
        //calculated columns need a base column in the MLDataset if not already added
        if ( mlProject.getDatasets() != null ) {
            // A column with SQL and a create_base_type is a calculated column. If no base column
            // by that name exists, a column with that name and type and no SQL is added. New
            // columns are collected and appended after the loop, since adding while iterating
            // would throw ConcurrentModificationException. Every dataset must have a column list.
            for ( MLDataset mlDataset : mlProject.getDatasets() ) {
                List<MLColumn> newCols = new ArrayList<>();
                for (MLColumn mlColumn : mlDataset.getColumns() ) {
                    if ( Tools.hasStringValue( mlColumn.getSql() ) && Tools.hasStringValue(mlColumn.getCreate_base_type()) && !mlDataset.baseColumnExists( mlColumn.getName() ) ) {
                        newCols.add( new MLColumn( mlColumn.getName(), mlColumn.getCreate_base_type(), null, null ) );
                    }
                }
                if ( Tools.hasListValueAny( newCols ) )
                    mlDataset.getColumns().addAll( newCols );
            }
        }
    }
    /**
     * Lets each dimension move its own nested objects into export form; nothing happens when the
     * list has no entries. Both save methods call it on their copy right before
     * moveRowSecurityBeforeExport.
     */
    public static void moveDimObjectsBeforeExport( MLProject mlProject ) throws Exception {
        Tools.printHeader( "" );
        if (Tools.hasArrayListValueAny( mlProject.getDimensions() ) ) {
            for ( MLDimension mlDimension : mlProject.getDimensions() ) {
                mlDimension.moveObjectsBeforeExport();
            }
        }
    }
    /**
     * Import-side counterpart of moveDimObjectsBeforeExport: each dimension reverses its own
     * export moves. Nothing happens when the list has no entries.
     */
    public static void moveDimObjectsAfterImport(MLProject mlProject ) {
        Tools.printHeader( "" );
        if (Tools.hasArrayListValueAny( mlProject.getDimensions() ) ) {
            for ( MLDimension mlDimension : mlProject.getDimensions() ) {
                mlDimension.moveObjectsAfterImport();
            }
        }
    }
    /**
     * Returns the lowercased names of every metric reference in every model, so callers must
     * lowercase a name before testing membership. Duplicates across models collapse to one entry.
     * The model list must be non-null.
     */
    public static Set<String> listUsedMetricsAndCalcs(MLProject mlProject) {
        Tools.printHeader( "" );
        Set<String> usedCalcs = new HashSet<>();
        for ( MLModel mlModel : mlProject.getModels() ) {
            if ( mlModel.getMetrics() != null ) {
                for ( MLMetricReference ref : mlModel.getMetrics() )
                    usedCalcs.add( ref.getUnique_name().toLowerCase() );
            }
        }
        return usedCalcs;
    }
    /**
     * Reverses moveRowSecurityBeforeExport after import. A relationship naming a row_security
     * entry points again at a dimension of that name, at level name + "_user_id". Each entry then
     * becomes a standard dimension appended to the list, and the row_security list is dropped.
     * Example: entry region_rls gives dimension and hierarchy region_rls, level and hidden key
     * attribute region_rls_user_id, and hidden secondary attribute region_rls_fks with role
     * security.
     */
    public static void moveSecurityAfterImport(MLProject mlProject ) {
        Tools.printHeader( "" );
        //moves RowSecurity to dimension[]
        if ( mlProject.getRow_security() != null ) {
            for ( MLModel mlModel : mlProject.getModels() ) {
                if (mlModel.getRelationships() != null) {
                    for (MLRelationship factRelationship : mlModel.getRelationships()) {
                        if ( Tools.hasStringValue( factRelationship.getTo().getRow_security() ) ) {
                            factRelationship.getTo().setDimension(factRelationship.getTo().getRow_security());
                            // The level name built here must equal the unique name given to the
                            // level and its attribute below, or the relationship would point at a
                            // level that does not exist.
                            factRelationship.getTo().setLevel(factRelationship.getTo().getRow_security() + "_user_id");
                            factRelationship.getTo().setRow_security(null);
                        }
                    }
                }
            }
            if ( mlProject.getDimensions() != null ) {
                for (MLDimension mlDimension : mlProject.getDimensions()) {
                    if ( mlDimension.getRelationships() != null ) {
                        for (MLRelationship dimRelationship : mlDimension.getRelationships()) {
                            if ( Tools.hasStringValue( dimRelationship.getTo().getRow_security() ) ) {
                                dimRelationship.getTo().setDimension(dimRelationship.getTo().getRow_security());
                                dimRelationship.getTo().setLevel(dimRelationship.getTo().getRow_security() + "_user_id");
                                dimRelationship.getTo().setRow_security(null);
                            }
                        }
                    }
                }
            }
            // The level attribute is keyed on the filter key column and shows the ids column. The
            // secondary attribute also reads the ids column. The security block copies every row
            // security field back. The dimension list must be non-null here.
            for ( MLRowSecurity mlRowSecurity : mlProject.getRow_security() ) {
                MLDimension mlDimension = new MLDimension();
                //Convert object to a dimension and push to end of Dimensions
                mlDimension.setUnique_name( mlRowSecurity.getUnique_name() );//Forcing no .dimension in the name
                mlDimension.setObject_type( "dimension" );
                mlDimension.setLabel( mlRowSecurity.getLabel() );
                mlDimension.setDescription( mlRowSecurity.getDescription() );
                mlDimension.setType( "standard" );
                mlDimension.setHierarchies( new ArrayList<MLHierarchy>() );
                mlDimension.setAttributes( new ArrayList<MLAttribute>() );
                MLHierarchy mlHierarchy = new MLHierarchy();
                mlHierarchy.setUnique_name( mlDimension.getUnique_name() );//forcing no .hier in the name
                mlHierarchy.setLabel( mlDimension.getLabel() );
                mlHierarchy.setLevels( new ArrayList<MLLevel>() );
                MLAttribute levelAttribute = new MLAttribute();
                levelAttribute.setUnique_name( mlDimension.getUnique_name() + "_user_id" );//forcing no .attribute in the name
                levelAttribute.setLabel( mlDimension.getUnique_name() );
                levelAttribute.setIs_hidden( true );
                levelAttribute.setDataset( mlRowSecurity.getDataset() );
                levelAttribute.setName_column( mlRowSecurity.getIds_column() );
                levelAttribute.setKey_columns( Arrays.asList(mlRowSecurity.getFilter_key_column()) );
                MLAttribute secondaryAttribute = new MLAttribute();
                secondaryAttribute.setUnique_name( mlDimension.getUnique_name() + "_fks" );
                secondaryAttribute.setLabel( mlDimension.getUnique_name() + "_fks" );
                secondaryAttribute.setIs_hidden( true );
                secondaryAttribute.setDataset( mlRowSecurity.getDataset() );
                secondaryAttribute.setName_column( mlRowSecurity.getIds_column() );
                secondaryAttribute.setRole("security");
                MLLevel mlLevel = new MLLevel();
                mlLevel.setUnique_name( mlDimension.getUnique_name() + "_user_id" );//needs an attribute
                mlLevel.setSecondary_attributes(new ArrayList<MLAttribute>());
                mlLevel.getSecondary_attributes().add( secondaryAttribute );
                mlHierarchy.getLevels().add( mlLevel);
                mlDimension.getHierarchies().add( mlHierarchy );
                mlDimension.getAttributes().add( levelAttribute );//only one hier here, taking attribute from hier
                MLSecurity security = new MLSecurity();
                security.setFilter_key_column(mlRowSecurity.getFilter_key_column());
                security.setUse_filter_key(mlRowSecurity.getUse_filter_key());
                security.setIds_column(mlRowSecurity.getIds_column());
                security.setId_type(mlRowSecurity.getId_type());
                security.setScope(mlRowSecurity.getScope());
                security.setSecure_totals(mlRowSecurity.getSecure_totals());
                security.setModeler_metadata(mlRowSecurity.getModeler_metadata());
                mlDimension.setSecurity( security );
                mlProject.getDimensions().add( mlDimension );
            }
            // Cleared so each entry exists only once, as a dimension, until the next export moves
            // it back.
            mlProject.setRow_security(null);
        }
    }
}
