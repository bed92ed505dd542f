/*
 * Loads a dbt project into one DbtProjectAll and converts it into an MLProject. dbtIn reads the
 * main project yml, then merges every yml/yaml file under each model path into it through
 * addTempToDbtProject. toMlProject then builds the project in a fixed order: model, datasets
 * (addDatasets), metrics (addMetrics), dimensions and relationships (addRelationships), then
 * references on the model (addReferencesToModel). Each later step looks up objects made by earlier
 * ones and fails if they are missing. The first entry of the project's model list receives all
 * relationships and references. Separate helpers copy generator files into a dbt repo, run dbt,
 * and create a single dataset entry.
 */
package com.gallario.convert;

import com.gallario.configuration.ConfigProperties;
import com.gallario.dbt_model.DbtModel;
import com.gallario.dbt_model.DbtObject;
import com.gallario.dbt_model.DbtProjectAll;
import com.gallario.dbt_model.DbtSemanticModel;
import com.gallario.ml_model.MLAttribute;
import com.gallario.ml_model.MLConnection;
import com.gallario.ml_model.MLDataset;
import com.gallario.ml_model.MLDimension;
import com.gallario.ml_model.MLFrom;
import com.gallario.ml_model.MLHierarchy;
import com.gallario.ml_model.MLLevel;
import com.gallario.ml_model.MLMetric;
import com.gallario.ml_model.MLMetricReference;
import com.gallario.ml_model.MLModel;
import com.gallario.ml_model.MLProject;
import com.gallario.ml_model.MLRelationship;
import com.gallario.ml_model.MLTo;
import com.gallario.project_2_0.DataSet;
import com.gallario.utils.Tools;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.codehaus.plexus.util.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class is used to convert DBT files into a SML project
 */
public class DbtToSML {
    private static final Logger logger = LogManager.getLogger(DbtToSML.class);

    /**
     * Resolves each model path against the directory of inputFile and merges the files found there
     * into the object read from inputFile. It throws when the main file lists no model paths.
     * inputFormat and appConfig are not read in this method.
     */
    public static DbtProjectAll dbtIn(String inputFile, String inputFormat, ConfigProperties appConfig) throws Exception {
        Tools.printHeader("");
        String inputPath  = ""; // directory part of the supplied input file, if any

        // split drops trailing empty strings, so this is true only when a '/' has text after it,
        // e.g. "proj/dbt_project.yml" gives inputPath "proj/". A bare "dbt_project.yml" leaves
        // inputPath empty, so folders resolve against the working directory.
        if (inputFile.split("/").length > 1) {
            inputPath = inputFile.substring(0, inputFile.lastIndexOf("/") + 1);
        }
        
        // first read in the main yml file
        DbtProjectAll dbtProjectAll = readInDbtProjectFile(inputFile);
        // This list holds values only because readInDbtProjectFile renames the "model-paths" key
        // to "model_paths" before parsing.
        ArrayList<String> modelPaths = dbtProjectAll.getModel_paths();
        
        if (!Tools.hasArrayValue(modelPaths)) {
            throw new Exception("No model paths found so aborting");
        }

        // look for other files in model paths and combine into one DbtProjectAll object
        for (String folder : modelPaths) {
            // For inputPath "proj/" and folder "models", this searches "proj/models" for files
            // ending in yml or yaml.
            List<String> fileList = Tools.listFiles(inputPath + folder, null, Arrays.asList("yml", "yaml"));
            if (fileList.size() > 0) {
                // Builds one log message per folder. It is logged only after every file in the
                // folder has been merged, so a parse failure throws before the list is printed.
                String printMe = "List of files in folder '" + folder + "' to be loaded:";
                for (int i = 0; i < fileList.size(); i++) {
                    printMe += "\n  * " + fileList.get(i);

                    // Files are merged in the order listFiles returns them, and the merged lists
                    // keep that order.
                    final var fileContent = FileUtils.fileRead(fileList.get(i));
                    addTempToDbtProject(dbtProjectAll, fileContent);
                }

                logger.info(printMe);
            }
        }
           

        return dbtProjectAll;
    }

    /**
     * reads in the main yml file for a dbt project and returns it as a DbtProjectAll object
     * @param inputFile
     * @return
     * @throws IOException
     */
    private static DbtProjectAll readInDbtProjectFile(String inputFile) throws IOException {
        Tools.printHeader("");

        // Reads the whole file into a string, so the key renames below can be applied as plain
        // text before YAML parsing.
        FileInputStream inStream = new FileInputStream(inputFile);
        String content = Tools.getFileContent(inStream);

        // Only the main project file gets these renames. "models:" becomes "oldmodels:" so its
        // config block does not land in the models list, which holds model definitions from the
        // other files. Because the replace is on raw text, any other key ending in "models:" is
        // renamed as well.
        if (inputFile.endsWith("dbt_project.yml")) {
            // hack
            content = content.replace("models:", "oldmodels:")
                .replace("model-paths", "model_paths");
        }
        
        ObjectMapper mapper = new ObjectMapper(new YAMLFactory());
        // Unknown keys, including the renamed oldmodels block, are dropped instead of failing the
        // parse.
        mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

        return mapper.readValue(content, DbtProjectAll.class);
    }

    /**
     * Add the non main projects dbt yml files to the main dbt file
     *  
     * @param dbtProjectAll
     * @param fileContent
     * @throws FileNotFoundException
     * @throws JsonProcessingException
     */
    public static void addTempToDbtProject(
            DbtProjectAll dbtProjectAll,
            String fileContent
        ) throws FileNotFoundException, JsonProcessingException {        
        
            Tools.printAllHeaders();

            ObjectMapper mapper = new ObjectMapper(new YAMLFactory());
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

            // get rid white space and check something is left in the file
            if (fileContent.trim().length() > 2) {

                // Each file is parsed as a whole project, but only its models, semantic models and
                // metrics are copied into dbtProjectAll. Its other fields are discarded.
                DbtProjectAll tempFileContent = mapper.readValue(fileContent, DbtProjectAll.class);

                // first the models
                if (tempFileContent.getModels() != null) {
                    // Target lists are created on first need. Entries are appended without a
                    // duplicate check, so a model defined in two files appears twice.
                    if (dbtProjectAll.getModels() == null) {
                        dbtProjectAll.setModels(new ArrayList<>());
                    }

                    for(DbtModel model : tempFileContent.getModels()) {
                        dbtProjectAll.getModels().add(model);
                    }
                }

                // now the semantic models
                if (tempFileContent.getSemantic_models() != null) {
                    if (dbtProjectAll.getSemantic_models() == null) {
                        dbtProjectAll.setSemantic_models(new ArrayList<>());
                    }

                    for(DbtSemanticModel dbtModel : tempFileContent.getSemantic_models()) {
                        dbtProjectAll.getSemantic_models().add(dbtModel);                        
                    }
                }


                // and now the metrics
                if (tempFileContent.getMetrics() != null) {
                    if (dbtProjectAll.getMetrics() == null) {
                        dbtProjectAll.setMetrics(new ArrayList<>());
                    }

                    for(DbtObject metric : tempFileContent.getMetrics()) {                    
                        dbtProjectAll.getMetrics().add(metric);                        
                    }
                }
            }
    }

    /**
     * converts a dbt file into a mlProject
     * @param dbtProjectAll
     * @param appConfig
     * @param inputLocation
     * @return
     * @throws Exception 
     */
    public static MLProject toMlProject(
        DbtProjectAll dbtProjectAll,
        ConfigProperties appConfig,
        String inputLocation        
    ) throws Exception {
        Tools.printHeader("");

        // The project name, label and model name all come from the dbt project name, and the
        // version is fixed at 1.0.
        MLProject mlProject = new MLProject();
        mlProject.setUnique_name(dbtProjectAll.getName());
        mlProject.setLabel(mlProject.getUnique_name());
        mlProject.setVersion(1.0);

        // read in catalog files (optional)
        SMLIn.addFolderOfFilesToML(mlProject, "yml", inputLocation + "/catalog");
                            
        // set up model from project or existing ml
        MLModel model = mlProject.modelFromName(dbtProjectAll.getName());
        // A model with the project's name may already exist from the catalog files read above.
        // Only when none exists is a new one created.
        if (model == null) {
            model = new MLModel(
                mlProject.getUnique_name()               
            );
        }
        model.setObject_type("model");
        // Keeps any unique_id already present on the model and otherwise uses its unique_name, so
        // a model built here gets its name as its id.
        model.setUnique_id(
            Tools.coalesce(
                model.getUnique_id(),
                model.getUnique_name()
            )
        );
        model.setLabel(
            Tools.coalesce(
                model.getLabel(),
                mlProject.getLabel()
            )
        );

        if (mlProject.getModels() == null) {
            mlProject.setModels(new ArrayList<>());
        }

        // Adding only when the name is absent stops a model loaded from the catalog from being
        // listed twice.
        if (mlProject.modelFromName(model.getUnique_name()) == null) {
            mlProject.getModels().add(model);
        }

        // move the model folder up to the project
        if (Tools.hasListValueAny(mlProject.getModels()) &&
            Tools.hasStringValue(mlProject.getModels().get(0).getFolder())) {
            // Works on the first model in the list, which is not necessarily the one set up above
            // if the catalog loaded several models.
            mlProject.setFolder(mlProject.getModels().get(0).getFolder());
            mlProject.getModels().get(0).setFolder(null);
        }

        // populate connections
        ToML.populateConnections(mlProject, appConfig);

        // Must run before addMetrics, which looks up each semantic model's dataset and throws if
        // it is missing, and before relationships refer to those datasets by name.
        addDatasets(dbtProjectAll, mlProject);
                
        // now build metrics
        addMetrics(dbtProjectAll, mlProject);
      
        // now build dimensions and relationships
        addRelationships(dbtProjectAll, mlProject);

        // add references to SML metrics and dimensions to model
        addReferencesToModel(mlProject);

        return mlProject;
    }

    /**
     * Builds a dimension named "Dim " plus the model name from one semantic model, and links it to
     * that model's own dataset. Its hierarchy has one level per primary entity, and its other
     * dimensions become attributes. Callers may invoke it many times for the same model, so it
     * returns early when the dimension already exists.
     */
    private static void addDimension(
        DbtProjectAll dbtProjectAll,
        DbtSemanticModel dbtSemanticModel,
        MLProject mlProject,
        String dbtModelName,
        Set<String> namesSet
    ) throws Exception {
        if (mlProject.dimensionFromName("Dim " + Tools.initCap(dbtModelName)) != null) {
            return; // dimension already exists
        }
        
        MLDimension mlDimension = new MLDimension("Dim " + dbtModelName);
        mlDimension.setDescription("This dimension was generated from a relationship to dbt model '" + dbtModelName + "'");
        mlDimension.setHierarchies(new ArrayList<>());
        mlDimension.setAttributes(new ArrayList<>());

        // add hierarchy and level and attributes
        MLHierarchy mlHierarchy = new MLHierarchy(Tools.initCap(dbtModelName) + " Hierarchy");
        mlHierarchy.setLabel(mlHierarchy.getUnique_name());
        mlHierarchy.setFolder(Tools.initCap(dbtModelName));
        mlHierarchy.setLevels(new ArrayList<>());

        // add in all attributes and the primary key
        MLAttribute mlAttributePrimary = null;
        // The entity list is not null-checked here. addRelationships only calls this for a model
        // whose entity list it has already iterated.
        for (DbtObject dbtEntity : dbtSemanticModel.getEntities()) {
            // Lowercasing with Locale.ROOT makes "Primary" and "PRIMARY" match without depending
            // on the default locale. Each such entity becomes both an attribute and a hierarchy
            // level, and mlAttributePrimary ends up holding the last one.
            if (dbtEntity.getType().toLowerCase(Locale.ROOT).equals("primary")
                && mlDimension.attributeFromName(dbtEntity.getName()) == null) {
                mlAttributePrimary = dbtEntity.createMLAttribute(Tools.refOnly(dbtSemanticModel.getModel()));
                mlDimension.getAttributes().add(mlAttributePrimary);

                // add to the hierarchy too
                mlHierarchy.getLevels().add(new MLLevel(mlAttributePrimary.getUnique_name()));
            }
        }

        // Guards the uses of mlAttributePrimary below. A semantic model with no primary entity
        // cannot form a dimension.
        if (mlAttributePrimary == null) {
            throw new Exception("No primary attribute found for dimension: " + mlDimension.getUnique_name());
        }

        // add in other dimensions
        if (dbtSemanticModel.getDimensions() != null) {
            for (DbtObject dbtDimension : dbtSemanticModel.getDimensions()) {
                if (mlDimension.attributeFromName(dbtDimension.getName()) == null) {
                    MLAttribute mlAttribute = dbtDimension.createMLAttribute(Tools.refOnly(dbtSemanticModel.getModel()));
                    // Every non-key attribute hangs off the level of the last primary attribute
                    // found above.
                    mlAttribute.setAssociated_level(mlAttributePrimary.getUnique_name());
                    mlDimension.getAttributes().add(mlAttribute);
                }
            }
        }

        logger.info("Adding dimension: " + mlDimension.getUnique_name());
        mlDimension.getHierarchies().add(mlHierarchy);
        if (mlProject.getDimensions() == null) mlProject.setDimensions(new ArrayList<>());
        mlProject.getDimensions().add(mlDimension);

        // add in the relationship too
        MLRelationship rel = new MLRelationship();
        rel.getFrom().setDataset(Tools.refOnly(dbtSemanticModel.getModel()));
        rel.getFrom().setJoin_columns(mlAttributePrimary.getKey_columns());
        rel.getTo().setDimension(mlDimension.getUnique_name());
        rel.getTo().setLevel(mlAttributePrimary.getUnique_name());
          
        // generate unique name
        String name = rel.getFrom().getDataset().replace(" ", "_")
            + "_" + rel.getTo().getDimension().replace(" ", "_");
        // namesSet is shared with addRelationships, so this name is resolved against every
        // relationship name produced in the same run.
        rel.setUnique_name(AtScaleToML.uniqueRelationshipName(name, namesSet));

        // Relationships always go on the first model. toMlProject guarantees the list has at least
        // one model.
        MLModel mlModel = mlProject.getModels().get(0);
        if (mlModel.getRelationships() == null) { 
            mlModel.setRelationships(new ArrayList<>());
        }
        mlModel.getRelationships().add(rel);
    }
    
    /**
     * Matches every foreign entity of every semantic model against primary entities of the same
     * name, case-insensitive, in all semantic models. Each match ensures a dimension exists and
     * then adds a relationship. A null semantic_models list makes the outer for-each throw
     * NullPointerException. Example: orders with foreign "customer" and customers with primary
     * "customer" give dimension "Dim customers" and relationship "orders_Dim_customers", joined on
     * column "customer".
     */
    private static void addRelationships(DbtProjectAll dbtProjectAll, MLProject mlProject) throws Exception {

        Set<String> namesSet = new HashSet<>();
        for (DbtSemanticModel dbtSemanticModelLeft : dbtProjectAll.getSemantic_models()) {
            if (dbtSemanticModelLeft.getEntities() != null) {
                for (DbtObject leftEntity : dbtSemanticModelLeft.getEntities()) {
                    // These type comparisons are case-sensitive, unlike the lowercased check in
                    // addDimension.
                    if (leftEntity.getType().equals("foreign")) {
                        for (DbtSemanticModel dbtSemanticModelRight : dbtProjectAll.getSemantic_models()) {
                            if (dbtSemanticModelRight.getEntities() != null) {
                                for (DbtObject rightEntity : dbtSemanticModelRight.getEntities()) {
                                    if (rightEntity.getType().equals("primary") && leftEntity.getName().equalsIgnoreCase(rightEntity.getName())) { 
                                       
                                        // addDimension returns at once when the dimension already
                                        // exists, so several foreign keys to the same model do not
                                        // duplicate it.
                                        addDimension(
                                            dbtProjectAll,
                                            dbtSemanticModelRight,
                                            mlProject,
                                            Tools.refOnly(dbtSemanticModelRight.getModel()),
                                            namesSet
                                        );
                                        
                                        // add a relationship
                                        MLRelationship rel = new MLRelationship();
                                        MLFrom left = new MLFrom();
                                        MLTo right = new MLTo();
                                        left.setDataset(Tools.refOnly(dbtSemanticModelLeft.getModel()));
                                        // The join column is the entity name itself, which assumes
                                        // the fact dataset has a column with that name.
                                        left.setJoin_columns(Arrays.asList(leftEntity.getName()));
                                        right.setDimension(
                                            "Dim "
                                            + Tools.refOnly(dbtSemanticModelRight.getModel())
                                        );
                                        // The level is the attribute made from the entity, named after it.
                                        right.setLevel(rightEntity.getName());
                                        rel.setFrom(left);
                                        rel.setTo(right);
                                          
                                        // generate unique name
                                        String name = rel.getFrom().getDataset().replace(" ", "_")
                                            + "_" + rel.getTo().getDimension().replace(" ", "_");
                                        // Uses the same namesSet as addDimension, so a second
                                        // relationship from the same dataset to the same dimension
                                        // gets a distinct name from uniqueRelationshipName.
                                        rel.setUnique_name(AtScaleToML.uniqueRelationshipName(name, namesSet));
                                        
                                        MLModel mlModel = mlProject.getModels().get(0);
                                        if (mlModel.getRelationships() == null) { 
                                            mlModel.setRelationships(new ArrayList<>());
                                        }
                                        mlModel.getRelationships().add(rel);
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
     * Runs last in toMlProject, so it sees every dimension and metric created earlier. Entries are
     * appended to the first model without checking whether they are already listed.
     */
    private static void addReferencesToModel(MLProject mlProject) {
        MLModel model = mlProject.getModels().get(0);
        
        // add references to dimensions
        if (Tools.hasArrayListValueAny(mlProject.getDimensions())) {
            for (MLDimension mlDimension : mlProject.getDimensions()) {
                if (model.getDimensions() == null) {
                    model.setDimensions(new ArrayList<>());
                }

                model.getDimensions().add(mlDimension.getUnique_name());
            }
        }

        // add references to metrics
        if (Tools.hasArrayListValueAny(mlProject.getMetrics())) {
            for (MLMetric mlMetric : mlProject.getMetrics()) {
                if (model.getMetrics() == null) {
                    model.setMetrics(new ArrayList<>());
                }

                // The reference keeps the metric's folder so the model groups it the same way as
                // the project metric.
                model.getMetrics().add(new MLMetricReference(mlMetric.getUnique_name(), mlMetric.getFolder()));
            }
        }
    }

    /**
     * Adds generator files to the dbt project to allow the creation of 
     * the AtScale dates dimension and time series derivation
     */
    public static void addAtScaleFilesIfNotExist(String repoPath) throws Exception {
        Tools.printHeader("");
        // The whole step is skipped when the repo already has an atscale directory, so repeated
        // runs do not edit dbt_project.yml again.
        if (!Tools.dirExists(repoPath + "/atscale")) {
            if (!Tools.fileExists(repoPath + "/dbt_project.yml")) {
                throw new Exception("DBT main file 'dbt_project.yml' not found in repo");
            }

            // Adding the path to this in-memory object does not change the file. The file on disk
            // is updated by the text edit in addModelPathToDbtProjectFile.
            DbtProjectAll dbtProjectAll = readInDbtProjectFile(repoPath + "/dbt_project.yml");

            if (dbtProjectAll.getModel_paths() != null) {
                Boolean found = false;
                for (String modelPath : dbtProjectAll.getModel_paths()) {
                    if (modelPath.equals("atscale/dbt_models")) {
                        found = true;
                    }
                }
        
                if (!found) {
                    dbtProjectAll.getModel_paths().add("atscale/dbt_models");
                }
            }
        
            addModelPathToDbtProjectFile(repoPath + "/dbt_project.yml");
            // The source folder "files/atscale" is resolved against the working directory, not
            // against repoPath.
            Tools.copyFolder(Paths.get("files/atscale"), Paths.get(repoPath + "/atscale")); // add the files so as to build the time dimension
        } else {
            logger.info("atscale directory already exists in local repo so nothing will be added");
        }

        logger.info("Added AtScale files to DBT repo locally to generate a time dimension and time series metrics");
    }

    /**
     * Edits the project file as plain text. `model-paths: ["models"]` becomes `model-paths:
     * ["atscale/dbt_models", "models"]`. A file that writes the list in block style or with other
     * spacing is left unchanged. The quoted profile value is also swapped from the first literal
     * to the second.
     */
    private static void addModelPathToDbtProjectFile(String path) throws Exception {
        Tools.printHeader("");

        String content = FileUtils.fileRead(path);
        content = content
            .replace("model-paths: [", "model-paths: [\"atscale/dbt_models\", ")
            // hack to use big query and not just snowflake
            .replace("profile: \"snowflake\"", "profile: \"bigquery\"")
        ;
        FileUtils.fileWrite(path, content);
    }

    
    /**
     * Does nothing unless the dbt project has metrics. First, every measure of every semantic
     * model becomes a metric on its dataset. Next, each dbt metric is converted, and names it
     * cannot create are collected in removedMetrics. Last, calculations that refer to those names
     * are dropped.
     */
    public static void addMetrics(DbtProjectAll dbtProjectAll, MLProject mlProject) throws Exception {
        Tools.printHeader("");

        if (dbtProjectAll.getMetrics() != null && dbtProjectAll.getMetrics().size() > 0) { 
            if (mlProject.getMetrics() == null) {
                mlProject.setMetrics(new ArrayList<>());
            }
            
            if (dbtProjectAll.getSemantic_models() == null) {
                logger.warn("No semantic models found in DBT project. Make sure the current DBT support for metrics is used");
            } else {
                for (DbtSemanticModel dbtSModel : dbtProjectAll.getSemantic_models()) {
                    if (dbtSModel.getMeasures() != null) {
                        for (DbtObject dbtMeasure : dbtSModel.getMeasures()) {
                            // Relies on addDatasets having created a dataset for each semantic
                            // model. A missing one aborts the whole conversion.
                            MLDataset mlDataset = mlProject.mlDsFromAsDsName(Tools.refOnly(dbtSModel.getModel()));
                            if (mlDataset == null) {
                                throw new Exception("No dataset found for referenced model '" + dbtSModel.getModel() + "'");
                            } else {
                                // Metric names are checked before adding, so a measure name
                                // already used keeps its first definition.
                                if (!mlProject.metricExists(dbtMeasure.getName())) {
                                    final var newMetricFromDBT = dbtMeasure.measureToMLMetric(
                                            mlProject, mlDataset,
                                            mlProject.getModels().get(0).getUnique_name());

                                    mlProject.getMetrics().add(newMetricFromDBT);
                                }
                            }

                            // and ensure measure column is set to a numeric type (unless it is a distinct count)
                            if (!dbtMeasure.getAgg().equalsIgnoreCase("count_distinct")) {
                                mlDataset.columnFromName(dbtMeasure.getName()).setData_type("double");
                            }
                        }
                    }
                }
            }

            // now turn the metrics into a mlmetric
            Set<String> removedMetrics = new HashSet<>();
            for (DbtObject dbtMetric : dbtProjectAll.getMetrics()) {                
                dbtMetric.addDbtMetricToMLMetrics(
                    dbtProjectAll,
                    mlProject,
                    removedMetrics
                );
            }
    
            // get rid of any metrics already removed
            if (Tools.hasSetValue(removedMetrics)) {
                // Removal follows references up to three levels deep: removals1 refers to removed
                // names, removals2 to removals1, and removals3 to removals2. Example: if A is
                // removed and B uses A, C uses B, D uses C and E uses D, then B, C and D are
                // removed and E is kept.
                Set<String> removals1 = new HashSet<>();
                    // find all metrics that reference a measure that is being removed
                    for(MLMetric mlMetric : mlProject.getMetrics()) {
                        for(String removedMetricName : removedMetrics) {
                            if (Tools.hasStringValue(mlMetric.getExpression()) &&
                                mlMetric.getExpression().contains("[Measures].[" + removedMetricName + "]")) {
                                    removals1.add(mlMetric.getUnique_name());
                            }
                        }
                    }
                if (removals1.size() > 0) {
    
                    removedMetrics.addAll(removals1);
                    Set<String> removals2 = new HashSet<>();
    
                        // find all metrics that reference a measure that is being removed
                        for(MLMetric mlMetric : mlProject.getMetrics()) {
                            for(String removedMetricName : removals1) {
                                if (Tools.hasStringValue(mlMetric.getExpression()) &&
                                    mlMetric.getExpression().contains("[Measures].[" + removedMetricName + "]")) {
                                        removals2.add(mlMetric.getUnique_name());
                                }
                            }
                        }
    
                    if (removals2.size() > 0) {
                        removedMetrics.addAll(removals2);
                        Set<String> removals3 = new HashSet<>();
    
                            // find all metrics that reference a measure that is being removed
                            for(MLMetric mlMetric : mlProject.getMetrics()) {
                                for(String removedMetricName : removals2) {
                                    if (Tools.hasStringValue(mlMetric.getExpression()) &&
                                        mlMetric.getExpression().contains("[Measures].[" + removedMetricName + "]")) {
                                            removals3.add(mlMetric.getUnique_name());
                                    }
                                }
                            }                    
    
                        removedMetrics.addAll(removals3);
                    }
                }
            
    
                // Surviving metrics are copied out, then the same list instance is cleared and
                // refilled, so any other holder of that list sees the filtered result.
                ArrayList<MLMetric> newMetrics = new ArrayList<>();
                if (removedMetrics.size() > 0) {
                    logger.warn("The following calculations are being removed because they reference metrics that will not be created: " + Tools.printSetSorted(removedMetrics));
    
                    for(MLMetric mlMetric : mlProject.getMetrics()) {
                        if (!removedMetrics.contains(mlMetric.getUnique_name())) {
                            newMetrics.add(mlMetric);
                        }
                    }

                    mlProject.getMetrics().clear();
                    mlProject.getMetrics().addAll(newMetrics);
                }
            }
        }
    }

    /**
     * just a basic step to get rid of any non-unique metrics
     * @param newMetrics
     * @param mlMetric
     */
    private static void addMetricIfNotExistsInList(ArrayList<MLMetric> newMetrics, MLMetric mlMetric) {
        // Names are compared case-insensitively, so "Sales" and "sales" count as one metric and
        // the first one added wins.
        for(MLMetric metric : newMetrics) {
            if (metric.getUnique_name().equalsIgnoreCase(mlMetric.getUnique_name())) {
                // a metric with that name exists so quit
                return;
            }
        }

        newMetrics.add(mlMetric);
    }
    
    /**
     * Adds any datasets to the SML project from semantic models and models that don't already exist
     * 
     * @param dbtProjectAll
     * @param mlProject
     * @throws Exception
     */
    public static void addDatasets(DbtProjectAll dbtProjectAll, MLProject mlProject) throws Exception {

        // Collects the required dataset names: the ref target of each semantic model plus every
        // dataset the catalog project already uses. The set removes duplicates between the two
        // sources.
        Set<String> datasetsToCreate = new HashSet<>();

        // build a list of all possible dataset names that need to exist
        if (Tools.hasListValueAny(dbtProjectAll.getSemantic_models())) {
            for (DbtSemanticModel dbtSemanticModel : dbtProjectAll.getSemantic_models()) {
                if (Tools.hasStringValue(dbtSemanticModel.getModel())) {
                    datasetsToCreate.add(Tools.refOnly(dbtSemanticModel.getModel()));
                }
            }
        }

        // now add in any referenced in an ML project
        datasetsToCreate.addAll(mlProject.listUsedDatasets());

        if (Tools.hasListValueAny(dbtProjectAll.getModels())) {
            logger.warn("Descriptions on datasets and columns will be ignored because there is no description field on these objects in AtScale");

            // When dbt models exist, the datasets list is replaced with an empty one. The check
            // below therefore only catches two dbt models with the same name.
            mlProject.setDatasets(new ArrayList<>());

            for (DbtModel dbtModel : dbtProjectAll.getModels()) {
                
                if (datasetsToCreate.contains(dbtModel.getName())) {                
                    if (mlProject.mlDsFromAsDsName(dbtModel.getName()) == null) {
                        mlProject.getDatasets().add(dbtModel.toMLDataset(mlProject));
                        // Removing the name leaves only names with no dbt model, which the next
                        // block creates as bare datasets.
                        datasetsToCreate.remove(dbtModel.getName()); // remove from list so as not to re-create below
                    }
                }
            }
        }

        // if there are datasets that are missing from models or semantic models, add them
        if (datasetsToCreate.size() >= 1) {
            if (mlProject.getDatasets() == null) mlProject.setDatasets(new ArrayList<>());
            for (String dsToCreate : datasetsToCreate) {
                MLConnection mlConnection = mlProject.connectionOverride();
                MLDataset mlDataset = new MLDataset(dsToCreate,
                mlConnection.getUnique_name(),
                mlConnection.getSchema(),
                dsToCreate);
                mlDataset.setColumns(new ArrayList<>());

                mlProject.getDatasets().add(mlDataset);
            }
        }

        // now add or update fields from semantic dataset model
        if (dbtProjectAll.getSemantic_models() == null) {
            logger.info("No semantic models found in DBT project. Make sure the current DBT support for metrics is used");
        } else {
            for (DbtSemanticModel dbtSemanticModel : dbtProjectAll.getSemantic_models()) {
                // Every semantic model must resolve to a dataset created above, otherwise
                // conversion stops.
                MLDataset mlDataset = mlProject.mlDsFromAsDsName(Tools.refOnly(dbtSemanticModel.getModel()));
                if (mlDataset == null) {            
                    throw new Exception("Can't find dataset '" + dbtSemanticModel.getModel() + "' in SML");            
                }

                // entities
                if (dbtSemanticModel.getEntities() != null) {
                    for(DbtObject dbtEntity : dbtSemanticModel.getEntities()) {   

                        
                        // Any time_granularity makes the column datetime. Values other than "day",
                        // such as "month", are only warned about and still produce datetime.
                        if (dbtEntity.getType_params() != null && dbtEntity.getType_params().containsKey("time_granularity")) {
                            if (!dbtEntity.getType_params().get("time_granularity").equals("day")) {
                                logger.warn("Time granularity value of '" + dbtEntity.getType_params().get("time_granularity") +
                                    "' found but only day is supported at present for entity '" +
                                    dbtEntity.getName() + "'");    
                            }

                            mlDataset.addOrUpdateColumnDatatype(dbtEntity.getName(),
                                "datetime", // at the moment, let's just assume a datetime!
                                dbtEntity.toSql());

                        } else {
                            // Without a time granularity, the type is guessed from the column name
                            // by defaultDataTypeFromColName.
                            mlDataset.addOrUpdateColumnDatatype(dbtEntity.getName(),
                                defaultDataTypeFromColName(dbtEntity.getName()),
                                dbtEntity.toSql());
                        }
                    }
                }

                // dimensions
                if (dbtSemanticModel.getDimensions() != null) {
                    for(DbtObject dbtDimension : dbtSemanticModel.getDimensions()) {
                        if (dbtDimension.getType_params() != null && dbtDimension.getType_params().containsKey("time_granularity")) {
                            if (!dbtDimension.getType_params().get("time_granularity").equals("day")) {
                                logger.warn("Time granularity value of '" + dbtDimension.getType_params().get("time_granularity") +
                                    "' found but only day is supported at present for dimension '" +
                                    dbtDimension.getName() + "'");    
                            }

                            mlDataset.addOrUpdateColumnDatatype(dbtDimension.getName(),
                                "datetime", // datetime is slightly better for-now
                                dbtDimension.toSql());

                        } else {
                            mlDataset.addOrUpdateColumnDatatype(dbtDimension.getName(),
                                defaultDataTypeFromColName(dbtDimension.getName()),
                                dbtDimension.toSql());
                        }
                    }
                }

                // measures
                if (dbtSemanticModel.getMeasures() != null) {
                    for(DbtObject dbtMeasure : dbtSemanticModel.getMeasures()) {   
                        // The literal-first equalsIgnoreCase means a null agg yields "double"
                        // rather than an exception. Distinct counts stay strings.
                        mlDataset.addOrUpdateColumnDatatype(dbtMeasure.getName(),
                            "count_distinct".equalsIgnoreCase(dbtMeasure.getAgg()) ? "string" : "double",
                            dbtMeasure.toSql());
                    }
                }
            }
        }
    }
    
    /**
     * "is_active" gives "boolean" and "customer_name" gives "string". The prefix test is
     * case-sensitive, so "IS_ACTIVE" gives "string".
     */
    private static String defaultDataTypeFromColName(String name) {
        if (name.startsWith("is_")) {
            return "boolean";
        } 
        
        return "string";
    }

    public static void changeProfile(String inputLocation, String bigquery) {
    }

    public static void runDBT(String inPath) throws IOException, InterruptedException {
        Tools.printHeader("");
        
        // Accepts either the project file path or its directory: "repo/dbt_project.yml" and "repo"
        // both give "repo".
        String dir = inPath.replace("/dbt_project.yml", "");
        // A missing directory is logged and the method returns, without throwing to the caller.
        if (!Tools.dirExists(dir)) {
            logger.error("Can't find directory '" + dir + "' from which to run DBT");
            return;
        }

        logger.info("Calling 'dbt deps' from: " + dir);
        String[] depsCmd = new String[] { "dbt", "deps" };
        // deps runs before run so that package dependencies are installed before models are built.
        Tools.runCommand(dir, depsCmd);

        logger.info("Calling 'dbt run' from: " + dir);
        String[] runCmd = new String[] { "dbt", "run" };
        Tools.runCommand(dir, runCmd);
        
        logger.info("Finished running DBT");
    }

    /**
     * Create an mlDataset reference in the ml Project
     * @param mlProject
     * @param datasetName
     * @param ds
     */
    public static void createMLDataset(MLProject mlProject, String datasetName, DataSet ds) {
        Tools.printAllHeaders();

        // Nothing happens when a dataset of that name already exists, so repeated calls are
        // harmless.
        if (!ToML.dsExists(mlProject, datasetName)) {
            if (mlProject.getDatasets() == null) {
                mlProject.setDatasets(new ArrayList<>());
            }

            MLDataset mlDataset = null;

            // With connections, the dataset uses the default connection and an empty schema.
            // Without them, only the name and table are set. In both cases the table is the first
            // physical table of ds, or datasetName when ds is null.
            if (mlProject.getConnections() != null && mlProject.getConnections().size() != 0){
                mlDataset = new MLDataset(
                    datasetName,
                    MLToAtScale.defaultConnection(mlProject.getConnections()).getUnique_name(),
                    "",
                    ds == null ? datasetName : ds.getPhysical().getFirstTableName()
                );
            } else {
                mlDataset = new MLDataset(datasetName);
                mlDataset.setTable(ds == null ? datasetName : ds.getPhysical().getFirstTableName());
            }

            mlProject.getDatasets().add(mlDataset);
        }
    }

    /**
     * The class has no fields, so any two instances compare equal. canEqual lets a subclass
     * decline equality with this type.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof DbtToSML)) return false;
        final DbtToSML other = (DbtToSML) o;
        if (!other.canEqual(this)) return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof DbtToSML;
    }

    @Override
    public int hashCode() {
        // A constant hash matches equals treating all instances as equal.
        int result = 1;
        return result;
    }

    @Override
    public String toString() {
        return "DbtToSML()";
    }
}
