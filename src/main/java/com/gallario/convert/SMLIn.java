/*
 * Builds an in-memory semantic model project (MLProject) from a directory of JSON or YAML files,
 * then optionally fills gaps from a shared directory. mlFilesIn finds and parses the control file
 * into a RepoProject. For sources other than dbt it also calls addFolderOfFilesToML, which feeds
 * each eligible file to addTempToMLProject; that method reads the file's object_type and appends
 * the object to the matching project list. addSharedObjects is called separately, after loading:
 * it appends only the shared dimensions, datasets, metrics and calculations the project references
 * but lacks, realigns reference case, and then runs the ToML post-import steps. It appends to the
 * project's dimension, dataset and metric lists without null checks, so those lists must already
 * exist, as mlFilesIn ensures.
 */
package com.gallario.convert;

import static com.gallario.utils.Tools.baseName;
import static com.gallario.utils.Tools.combineForURL;
import static com.gallario.utils.Tools.dirExists;
import static com.gallario.utils.Tools.hasListValueAny;
import static com.gallario.utils.Tools.hasStringValue;
import static com.gallario.utils.Tools.inList;
import static com.gallario.utils.Tools.printHeader;
import static com.gallario.utils.Tools.printSet;
import static com.gallario.utils.Tools.printSetSorted;
import static com.gallario.utils.Tools.setToLowerCase;
import static org.codehaus.plexus.util.FileUtils.fileRead;

import com.gallario.configuration.ConfigProperties;
import com.gallario.ml_model.MLConnection;
import com.gallario.ml_model.MLDataset;
import com.gallario.ml_model.MLDimension;
import com.gallario.ml_model.MLGenericType;
import com.gallario.ml_model.MLMetric;
import com.gallario.ml_model.MLModel;
import com.gallario.ml_model.MLProject;
import com.gallario.ml_model.MLRelationship;
import com.gallario.ml_model.MLRowSecurity;
import com.gallario.ml_model.RepoProject;
import com.gallario.utils.Tools;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.codehaus.plexus.util.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Stateless holder of static loading routines; the logger is the only field.
 */
public class SMLIn {

	private final static Logger logger = LogManager.getLogger(SMLIn.class);

	/**
	 * The format string picks both the control file name and the parser, and the source type from
	 * appConfig decides whether the folder's other files are loaded at all. A missing control file
	 * is an exception rather than an empty project.
	 */
	public static MLProject mlFilesIn(String inputLocation, String inputFormat, ConfigProperties appConfig) throws Exception {

		Tools.printHeader("");

		// Every list is created up front so the add calls in addTempToMLProject and
		// addSharedObjects always find a list, even when no file of that type is read.
		MLProject mlProject = new MLProject();

		if (mlProject.getModels() == null) {
			mlProject.setModels(new ArrayList<MLModel>());
		}

		if (mlProject.getMetrics() == null) {
			mlProject.setMetrics(new ArrayList<MLMetric>());
		}

		if (mlProject.getDimensions() == null) {
			mlProject.setDimensions(new ArrayList<MLDimension>());
		}

		if (mlProject.getRow_security() == null) {
			mlProject.setRow_security(new ArrayList<MLRowSecurity>());
		}

		if (mlProject.getDatasets() == null) {
			mlProject.setDatasets(new ArrayList<MLDataset>());
		}


		if (mlProject.getConnections() == null) {
			mlProject.setConnections(new ArrayList<MLConnection>());
		}



		// An empty or blank path from the lookup means the control file is absent, which stops the
		// load with the exception below.
		String controlFilePath = Tools.filePathInDirectory(Tools.atScaleMainFile(inputFormat), inputLocation);

		if (! hasStringValue(controlFilePath)) {
			throw new Exception("No " + Tools.atScaleMainFile(inputFormat) + " found which is required");
		} else {
			logger.info("Found control file '" + controlFilePath + "' so reading in AtScale metadata");
		}

		RepoProject repoProject;

		// The dbt branch always parses YAML, whatever inputFormat says, and reads only the control
		// file. The project name is copied into unique_name because the copy into mlProject below
		// reads unique_name, not name.
		if (appConfig.getInbound().getSource_type().equals("dbt")) {
			InputStream inStream = new FileInputStream(controlFilePath);
			ObjectMapper mapper = new ObjectMapper(new YAMLFactory());
			mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			String content = Tools.getFileContent(inStream);

			repoProject = mapper.readValue(content, RepoProject.class);

			repoProject.setUnique_name(repoProject.getName());

		} else {

			String projectPath = controlFilePath.replace("/" + Tools.atScaleMainFile(inputFormat), "").replace(Tools.atScaleMainFile(inputFormat), "");

			Tools.lastInPath(projectPath);

			InputStream inStream = new FileInputStream(controlFilePath);
			ObjectMapper mapper;
			// Only the exact string "json" selects the JSON parser; every other format falls back
			// to YAML. Unknown properties are ignored so extra keys in the file do not fail the
			// load.
			if (inputFormat.equals("json")) {
				mapper = new ObjectMapper(new JsonFactory());
				mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			} else {
				mapper = new ObjectMapper(new YAMLFactory());
				mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			}
			String content = Tools.getFileContent(inStream);

			repoProject = mapper.readValue(content, RepoProject.class);

			// Object files are read only in this branch, so a dbt project ends up with empty
			// model, metric, dimension, dataset, row-security and connection lists.
			addFolderOfFilesToML(mlProject, inputFormat, inputLocation);
		}
		// Only values present in the control file overwrite the project's defaults. Any failure
		// while copying them is replaced by an exception whose message names the expected control
		// file path.
		try {
			if (hasStringValue(repoProject.getUnique_name())) {
				mlProject.setUnique_name(repoProject.getUnique_name());
			}

			if (hasStringValue(repoProject.getLabel())) {
				mlProject.setLabel(repoProject.getLabel());
			}

			// A null here means the key was absent from the control file, so the project keeps its
			// own setting.
			if (repoProject.getAggressive_agg_promotion() != null) {
				mlProject.setAggressive_agg_promotion(repoProject.getAggressive_agg_promotion());
			}
			if (repoProject.getBuild_speculative_aggs() != null) {
				mlProject.setBuild_speculative_aggs(repoProject.getBuild_speculative_aggs());
			}

			if (repoProject.getDataset_properties() != null) {
				mlProject.setDataset_properties(repoProject.getDataset_properties());
			}

		} catch (Exception e) {
			throw new Exception("Can't find semantic model name from atscale model inside DBT at " + inputLocation + "/" + Tools.atScaleMainFile(inputFormat));
		}

		return mlProject;
	}



	/**
	 * Lists candidate files by extension. For yaml or yml formats the files listed are those
	 * ending in yml, and each listed file that passes the filter is read whole and handed to
	 * addTempToMLProject.
	 */
	public static void addFolderOfFilesToML(MLProject mlProject, String inputFormat, String inputLocation) throws IOException {

		String[] fileList;
		if (inputFormat.equals("json")) {
			fileList = FileUtils.getFilesFromExtension(inputLocation, new String[] { "json" });
		} else {
			fileList = FileUtils.getFilesFromExtension(inputLocation, new String[] { "yml" });
		}

		if (fileList.length > 0) {

			for (int i = 0; i < fileList.length; i++) {

				// Matching is done on the lower-cased path. It drops catalog files and control
				// files, but keeps an atscale file that sits under a connections folder. For
				// example, with yml, "p/catalog.yml" and "p/atscale.yml" are skipped, while
				// "p/connections/atscale.yml" and "p/models/sales.yml" are read. A format other
				// than json, yaml or yml lists yml files but lets none through.
				if ((((inputFormat.equals("json")) && ((!fileList[i].toLowerCase().endsWith("/catalog.json")) && ((!fileList[i].toLowerCase().endsWith("/atscale.json") || (fileList[i].toLowerCase().endsWith("connections/atscale.json"))))))
						|| ((inList(inputFormat, Arrays.asList("yaml", "yml"))) && ((!fileList[i].toLowerCase().endsWith("/catalog.yml")) && ((!fileList[i].toLowerCase().endsWith("/atscale.yml") || (fileList[i].toLowerCase().endsWith("connections/atscale.yml")))))))) {

					String fileContent = fileRead(fileList[i]);

					// get the model record etc and add it to MLProject object
					addTempToMLProject(mlProject, fileContent, inputFormat, fileList[i]);
				}
			}
		}
			
	}
			

	/**
	 * Parses each file twice: first into MLGenericType, only to read object_type, then into the
	 * concrete class that type names. Files without an object_type are skipped with an info log,
	 * and unknown types are skipped with a warning. Objects are appended as read, with no check
	 * for an existing object of the same name.
	 */
	public static void addTempToMLProject(MLProject mlProject, String fileContent, String fileFormat, String filePath) throws FileNotFoundException, JsonProcessingException {

		// YAML is the default parser and is swapped for JSON only when fileFormat is exactly
		// "json".
		ObjectMapper mapper = new ObjectMapper(new YAMLFactory());
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		if (fileFormat.equals("json")) {
			mapper = new ObjectMapper(new JsonFactory());
			mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		}

		MLGenericType genericType = mapper.readValue(fileContent, MLGenericType.class);

		if (!hasStringValue(genericType.getObject_type())) {
			logger.info("Ignoring file '" + filePath + "' since no objecttype field defined");
			return;
		}

		switch (genericType.getObject_type()) {
		case "connection":
			MLConnection mlConnection;
			// The connection's unique_id is its unique_name plus a suffix, e.g. unique_name
			// "warehouse" gives unique_id "warehouse.connection".
			mlConnection = mapper.readValue(fileContent, MLConnection.class);

			// unique_name is left unchanged; unique_id is derived from it
			mlConnection.setUnique_id(mlConnection.getUnique_name() + ".connection");
			// These null checks matter when this method is called on a project not prepared by
			// mlFilesIn.
			if (mlProject.getConnections() == null) {
				mlProject.setConnections(new ArrayList<MLConnection>());
			}
			mlProject.getConnections().add(mlConnection);
			break;

		case "model":
			MLModel model;

			model = mapper.readValue(fileContent, MLModel.class);

			// unique_name is left unchanged; unique_id is derived from it
			model.setUnique_id(baseName(model.getUnique_name(), ".model") + ".model");
			if (mlProject.getModels() == null) {
				mlProject.setModels(new ArrayList<MLModel>());
			}
			mlProject.getModels().add(model);

			break;
		case "metric":
		// Plain metrics and calculated metrics share the MLMetric class and the same metrics list.
		case "metric_calc":
			MLMetric mlMetric;
			mlMetric = mapper.readValue(fileContent, MLMetric.class);

			if (mlProject.getMetrics() == null) {
				mlProject.setMetrics(new ArrayList<MLMetric>());
			}
			mlProject.getMetrics().add(mlMetric);
			break;

		case "dimension":
			MLDimension mlDimension;
			mlDimension = mapper.readValue(fileContent, MLDimension.class);

			if (mlProject.getDimensions() == null) {
				mlProject.setDimensions(new ArrayList<MLDimension>());
			}
			mlProject.getDimensions().add(mlDimension);
			break;
			
		case "row_security":
			MLRowSecurity mlRowSecurity;
			mlRowSecurity = mapper.readValue(fileContent, MLRowSecurity.class);

			if (mlProject.getRow_security() == null) {
				mlProject.setRow_security(new ArrayList<MLRowSecurity>());
			}
			mlProject.getRow_security().add(mlRowSecurity);
			break;

		case "dataset":

			MLDataset mlDataset;
			mlDataset = mapper.readValue(fileContent, MLDataset.class);

			if (mlProject.getDatasets() == null) {
				mlProject.setDatasets(new ArrayList<MLDataset>());
			}
			mlProject.getDatasets().add(mlDataset);

			break;

		default:
			logger.warn("Don't recognize object type of '" + genericType.getObject_type() + "' so file will be ignored: " + filePath);
			break;
		}
	}

	/**
	 * Works in a fixed order: dimensions, datasets, metrics, calculations, then case updates of
	 * references, then the ToML post-import steps. A blank or missing shared_dir returns after the
	 * header is printed, before any of these steps, including the ToML calls at the end. A shared
	 * subfolder that does not exist is simply skipped.
	 */
	public static void addSharedObjects(MLProject mlProject, String shared_dir, String inputFormat) throws IOException {
		printHeader("Looks for existence of referenced objects in SML directory and if not found adds them from shared");

		if (!hasStringValue(shared_dir)) {
			return;
		}

		if (!Tools.dirExists(shared_dir)) {
			return;
		}

		// These lists keep the objects actually added in this pass, so the case updates below
		// touch only references to them.
		List<MLDimension> addedSharedDims = new ArrayList<MLDimension>();
		List<MLDataset> addedSharedDatasets = new ArrayList<MLDataset>();
		List<MLMetric> addedSharedMetrics = new ArrayList<MLMetric>();


		// Hash sets drop repeated messages when several objects produce the same change, and the
		// messages are sorted only when logged.
		Set<String> dimMessages = new HashSet<String>();
		Set<String> hierMessages = new HashSet<String>();
		Set<String> levelMessages = new HashSet<String>();

		Set<String> datasetMessages = new HashSet<String>();
		Set<String> columnMessages = new HashSet<String>();

		Set<String> metricMessages = new HashSet<String>();


		// One parser is chosen for all shared subfolders from the same "json"-or-YAML rule used
		// elsewhere.
		ObjectMapper mapper = new ObjectMapper(new YAMLFactory());
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		if (inputFormat.equals("json")) {
			mapper = new ObjectMapper(new JsonFactory());
			mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		}

		// All shared dimension files are loaded first, so that the used-dimension listing and the
		// recursive add can both look names up in one map.
		if (dirExists(combineForURL(shared_dir, "/dimensions"))) {

			TreeSet<String> addedSharedDimNames = new TreeSet<String>();

			String fileContent;

			String[] fileList;
			if (hasStringValue(inputFormat) && inputFormat.equals("json")) {
				fileList = FileUtils.getFilesFromExtension(combineForURL(shared_dir, "/dimensions"), new String[] { "json" });
			} else {
				fileList = FileUtils.getFilesFromExtension(combineForURL(shared_dir, "/dimensions"), new String[] { "yml" });
			}

			// Keys are lower-cased and compared case-insensitively, so a project reference written
			// in any case finds the shared dimension. A later file with the same name replaces an
			// earlier one.
			Map<String, MLDimension> allSharedDims = new TreeMap<String, MLDimension>(String.CASE_INSENSITIVE_ORDER);

			if (fileList.length > 0) {

				for (int i = 0; i < fileList.length; i++) {

					// Unlike the main folder filter, only control files are skipped here; catalog
					// files are read and then dropped by the object_type check.
					if (((inputFormat.equals("json")) && (!fileList[i].toLowerCase().endsWith("/atscale.json"))) || ((Tools.inList(inputFormat, Arrays.asList("yaml", "yml"))) && (!fileList[i].toLowerCase().endsWith("/atscale.yml")))) {

						fileContent = FileUtils.fileRead(fileList[i]);
						MLGenericType genericType = mapper.readValue(fileContent, MLGenericType.class);

						// The test is a suffix match, so any object_type ending in "dimension" is
						// accepted.
						if (!hasStringValue(genericType.getObject_type()) || !genericType.getObject_type().endsWith("dimension")) {
							logger.info("Ignoring file '" + fileList[i] + "' since it does not have an object_type of dimension");
							continue;
						}

						MLDimension mlDimension;
						mlDimension = mapper.readValue(fileContent, MLDimension.class);

						allSharedDims.put(mlDimension.getUnique_name().toLowerCase(), mlDimension);
					}
				}
			}

			// The shared map is passed in so the project can report used dimensions, including
			// degenerate ones, that appear only in the shared definitions.
			Set<String> usedDimensions = mlProject.listUsedDimensionsIncludingDegenerate(allSharedDims);

			// look for dimension files of required dimension and add only those
			if (allSharedDims.size() > 0) {

				// Each used name goes through addSharedDim, which skips dimensions the project
				// already has and follows relationships to pull in related shared dimensions.
				for (String usedDim : usedDimensions) {
					addSharedDim(mlProject, allSharedDims, addedSharedDims, usedDim, addedSharedDimNames);
				}

			}

			// The TreeSet keeps the logged names sorted.
			if (Tools.hasSetValue(addedSharedDimNames)) {
				logger.info("Adding shared dimensions to SML project: " + printSet(addedSharedDimNames, Tools.shortStackString("")));
			}
		}

		if (dirExists(combineForURL(shared_dir, "/datasets"))) {

			TreeSet<String> addedSharedDatasetNames = new TreeSet<String>();
			// Used dataset names are computed before any shared file is read and lower-cased, so
			// the membership test below is case-insensitive.
			Set<String> usedDatasets = ToML.listUsedDatasets(mlProject);
			usedDatasets = setToLowerCase(usedDatasets);

			String fileContent;

			String[] fileList;
			if (hasStringValue(inputFormat) && inputFormat.equals("json")) {
				fileList = FileUtils.getFilesFromExtension(combineForURL(shared_dir, "/datasets"), new String[] { "json" });
			} else {
				fileList = FileUtils.getFilesFromExtension(combineForURL(shared_dir, "/datasets"), new String[] { "yml" });
			}

			if (fileList.length > 0) {

				for (int i = 0; i < fileList.length; i++) {

					if (((inputFormat.equals("json")) && (!fileList[i].toLowerCase().endsWith("/atscale.json"))) || ((Tools.inList(inputFormat, Arrays.asList("yaml", "yml"))) && (!fileList[i].toLowerCase().endsWith("/atscale.yml")))) {

						fileContent = FileUtils.fileRead(fileList[i]);
						MLGenericType genericType = mapper.readValue(fileContent, MLGenericType.class);

						if (!hasStringValue(genericType.getObject_type()) || !genericType.getObject_type().endsWith("dataset")) {
							logger.info("Ignoring file '" + fileList[i] + "' since it does not have an objecttype of dataset");
							continue;
						}

						MLDataset mlDataset;
						mlDataset = mapper.readValue(fileContent, MLDataset.class);


						// A shared dataset is added only when the project references it and does
						// not already hold a dataset of that name.
						if ((usedDatasets.contains(mlDataset.getUnique_name().toLowerCase()))) {
							if (mlProject.mlDsFromAsDsName(mlDataset.getUnique_name()) == null) {
								addedSharedDatasetNames.add(mlDataset.getUnique_name());
								addedSharedDatasets.add(mlDataset);
								mlProject.getDatasets().add(mlDataset);
							}
						}
					}
				}
				if (Tools.hasSetValue(addedSharedDatasetNames)) {
					logger.info("Adding shared datasets to SML project: " + printSet(addedSharedDatasetNames, ""));
				}
			}
		}
		// add used metrics and calculations that are found in the shared directory but missing from the project

		Set<String> usedMetricsAndCalcs = ToML.listUsedMetricsAndCalcs(mlProject);

		// usedMetricsAndCalcs is computed once before both the metrics and the calculations loops.
		// Names referenced only by objects added in these loops are therefore not in it.
		if (dirExists(combineForURL(shared_dir, "/metrics"))) {

			TreeSet<String> addedSharedMetricNames = new TreeSet<String>();

			String fileContent;

			String[] fileList;
			if (hasStringValue(inputFormat) && inputFormat.equals("json")) {
				fileList = FileUtils.getFilesFromExtension(combineForURL(shared_dir, "/metrics"), new String[] { "json" });
			} else {
				fileList = FileUtils.getFilesFromExtension(combineForURL(shared_dir, "/metrics"), new String[] { "yml" });
			}

			if (fileList.length > 0) {

				for (int i = 0; i < fileList.length; i++) {

					if (((inputFormat.equals("json")) && (!fileList[i].toLowerCase().endsWith("/atscale.json"))) || ((Tools.inList(inputFormat, Arrays.asList("yaml", "yml"))) && (!fileList[i].toLowerCase().endsWith("/atscale.yml")))) {

						fileContent = FileUtils.fileRead(fileList[i]);
						MLGenericType genericType = mapper.readValue(fileContent, MLGenericType.class);

						// A suffix match on "metric" rejects "metric_calc", so calculation files
						// placed in the metrics folder are ignored here. They are read only from
						// the calculations folder.
						if (!hasStringValue(genericType.getObject_type()) || !genericType.getObject_type().endsWith("metric")) {
							logger.info("Ignoring file '" + fileList[i] + "' since it does not have an objecttype of metric");
							continue;
						}

						MLMetric mlMetric;
						mlMetric = mapper.readValue(fileContent, MLMetric.class);

						if ((usedMetricsAndCalcs.contains(mlMetric.getUnique_name().toLowerCase()))) {
							if (mlProject.metricFromName(mlMetric.getUnique_name()) == null) {
								addedSharedMetricNames.add(mlMetric.getUnique_name());
								addedSharedMetrics.add(mlMetric);
								mlProject.getMetrics().add(mlMetric);
							}
						}
					}
				}
				if (Tools.hasSetValue(addedSharedMetricNames)) {
					logger.info("Adding shared metrics to SML project: " + printSet(addedSharedMetricNames, ""));
				}
			}
		}

		if (dirExists(combineForURL(shared_dir, "/calculations"))) {

			TreeSet<String> addedSharedCalcs = new TreeSet<String>();
			Set<String> progressCalculations = new HashSet<String>();

			String fileContent;

			String[] fileList;
			if (hasStringValue(inputFormat) && inputFormat.equals("json")) {
				fileList = FileUtils.getFilesFromExtension(combineForURL(shared_dir, "/calculations"), new String[] { "json" });
			} else {
				fileList = FileUtils.getFilesFromExtension(combineForURL(shared_dir, "/calculations"), new String[] { "yml" });
			}

			if (fileList.length > 0) {

				for (int i = 0; i < fileList.length; i++) {

					if (((inputFormat.equals("json")) && (!fileList[i].toLowerCase().endsWith("/atscale.json"))) || ((Tools.inList(inputFormat, Arrays.asList("yaml", "yml"))) && (!fileList[i].toLowerCase().endsWith("/atscale.yml")))) {

						fileContent = FileUtils.fileRead(fileList[i]);
						MLGenericType genericType = mapper.readValue(fileContent, MLGenericType.class);

						// Conversely, this folder accepts only types ending in "metric_calc", so a
						// plain "metric" file here is skipped.
						if (!hasStringValue(genericType.getObject_type()) || !genericType.getObject_type().endsWith("metric_calc")) {
							logger.info("Ignoring file '" + fileList[i] + "' since it does not have an objecttype of metric_calc");
							continue;
						}

						MLMetric mlMetric;
						mlMetric = mapper.readValue(fileContent, MLMetric.class);

						if ((usedMetricsAndCalcs.contains(mlMetric.getUnique_name().toLowerCase()))) {
							if (mlProject.metricFromName(mlMetric.getUnique_name()) == null) {
								if (mlProject.metricFromName(mlMetric.getUnique_name()) == null) {

									addedSharedCalcs.add(mlMetric.getUnique_name());
									// Calculations go into the same added-metrics list and project
									// metrics list as plain metrics, so the metric reference
									// update below covers both.
									addedSharedMetrics.add(mlMetric);
									mlProject.getMetrics().add(mlMetric);
								}

							}
						}
					}
				}
				if (Tools.hasSetValue(addedSharedCalcs)) {
					logger.info("Adding shared calculations to SML project: " + printSet(addedSharedCalcs, ""));
				}
			}
		}

		// update references to match the case used in the added shared objects
		if (hasListValueAny(addedSharedDims)) {

			// Dataset references are realigned only within this block, so they are updated only
			// when at least one shared dimension was also added in this pass.
			if (hasListValueAny(addedSharedDatasets)) {
				for (MLDataset sharedDataset : addedSharedDatasets) {
					mlProject.updateDatasetReferences(sharedDataset, datasetMessages, columnMessages);
				}
				if (datasetMessages.size() > 0) {
					logger.info("Dataset references were updated to match the case used in the shared object: " + printSetSorted(datasetMessages));
				}
				if (columnMessages.size() > 0) {
					logger.info("Column references were updated to match the case used in the shared object: " + printSetSorted(columnMessages));
				}
			}

			// Each added dimension is passed so the project can rewrite dimension, hierarchy and
			// level references whose case differs from the shared definition. Each kind of change
			// is collected in its own message set.
			for (MLDimension sharedDim : addedSharedDims) {
				mlProject.updateDimensionReferences(sharedDim, dimMessages, hierMessages, levelMessages);
			}
			if (dimMessages.size() > 0) {
				logger.info("Dimension references were updated to match the case used in the shared object: " + printSetSorted(dimMessages));
			}
			if (hierMessages.size() > 0) {
				logger.info("Hierarchy references were updated to match the case used in the shared object: " + printSetSorted(hierMessages));
			}
			if (levelMessages.size() > 0) {
				logger.info("Level attribute references were updated to match the case used in the shared object: " + printSetSorted(levelMessages));
			}
		}


		// Metric references are updated by name only. The same pass covers calculations because
		// they were collected into the same list.
		if (hasListValueAny(addedSharedMetrics)) {

			for (MLMetric mlMetric : addedSharedMetrics) {
				mlProject.updateMetricReferences(mlMetric.getUnique_name(), metricMessages);
			}
			if (metricMessages.size() > 0) {
				logger.info("Metric references were updated to match the case used in the shared object: " + printSetSorted(metricMessages));
			}

		}

		// These run last so they see the project with every shared object added and every
		// reference realigned.
		ToML.moveDimObjectsAfterImport(mlProject);
		ToML.populateMetadataAfterImport(mlProject);
	}

	/**
	 * Adds one used dimension from the shared map when the project lacks it, then recurses into
	 * the target dimension of each of its relationships. The dimension is appended to the project
	 * before its relationships are followed, and recursive names are lower-cased. A name missing
	 * from both the project and the shared map only logs a warning; it does not throw.
	 */
	private static void addSharedDim(MLProject mlProject, Map<String, MLDimension> allSharedDims, List<MLDimension> addedSharedDims, String usedDim, TreeSet<String> addedSharedDimNames) {
		if (mlProject.dimensionFromName(usedDim) == null) {

			MLDimension usedMLDim = allSharedDims.get(usedDim);

			if (usedMLDim == null) {
				logger.warn("Can't find required dimension '" + usedDim + "' in the project or shared dimensions");
			} else {

				mlProject.getDimensions().add(usedMLDim);
				// Names are recorded in lower case here, while the dataset and metric logs keep
				// each object's own case.
				addedSharedDimNames.add(usedMLDim.getUnique_name().toLowerCase());
				addedSharedDims.add(usedMLDim);

				// also add dimensions this one relates to
				if (hasListValueAny(usedMLDim.getRelationships())) {
					for (MLRelationship dimRel : usedMLDim.getRelationships()) {
						// Relationships with a blank target dimension are skipped, so only named
						// targets are pulled in.
						if (hasStringValue(dimRel.getTo().getDimension())) {
							addSharedDim(mlProject, allSharedDims, addedSharedDims, dimRel.getTo().getDimension().toLowerCase(), addedSharedDimNames);
						}
					}
				}
			}
		}
	}
}
