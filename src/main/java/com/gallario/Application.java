/*
 * Converts semantic model definitions between project XML and SML files, with dbt input also
 * supported, as directed by a ConfigProperties payload. convert first normalizes the inbound and
 * outbound Resources and validates their types and formats. It then either runs one standalone
 * action (parse, reformat, extract-metadata, delete-projects, extract) and returns, or prepares an
 * output folder and calls processSingleConversion: once per metadata XML taken from a zip, or once
 * for the input location. processSingleConversion reads the input into an MLProject, going through
 * a Schema for project XML, and runs the shared post-import steps. It then writes project XML,
 * optionally loading or publishing it through AtScaleAPI, or writes SML files. Constants.HASH_TYPE
 * is set globally in convert and read later by validation and project reading.
 */
package com.gallario;

import com.gallario.api.AtScaleAPI;
import com.gallario.api.AtScaleServerClient;
import com.gallario.configuration.ConfigProperties;
import com.gallario.configuration.Resource;
import com.gallario.convert.AtScaleToML;
import com.gallario.convert.DbtToSML;
import com.gallario.convert.ExtractProjects;
import com.gallario.convert.FromSML;
import com.gallario.convert.MLToAtScale;
import com.gallario.convert.ParseProjects;
import com.gallario.convert.ProjectValidation;
import com.gallario.convert.SMLIn;
import com.gallario.convert.Settings;
import com.gallario.convert.ToML;
import com.gallario.convert.Validation;
import com.gallario.ml_model.MLModelSettings;
import com.gallario.ml_model.MLProject;
import com.gallario.ml_model.TempML;
import com.gallario.project_2_0.Attributes;
import com.gallario.project_2_0.CalculatedMember;
import com.gallario.project_2_0.CalculatedMembers;
import com.gallario.project_2_0.Cubes;
import com.gallario.project_2_0.DataSet;
import com.gallario.project_2_0.DataSets;
import com.gallario.project_2_0.Dimension;
import com.gallario.project_2_0.Dimensions;
import com.gallario.project_2_0.ExportSchema;
import com.gallario.project_2_0.Hierarchy;
import com.gallario.project_2_0.Schema;
import com.gallario.utils.ASValidationException;
import com.gallario.utils.Constants;
import com.gallario.utils.EngineSettingProps;
import com.gallario.utils.MLValidationException;
import com.gallario.utils.MetadataExtraction;
import com.gallario.utils.Tools;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.helpers.DefaultValidationEventHandler;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;

import org.codehaus.plexus.util.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import static com.gallario.utils.Tools.atScaleMainFile;
import static com.gallario.utils.Tools.dirExists;
import static com.gallario.utils.Tools.fileExists;
import static com.gallario.utils.Tools.hasStringValue;
import static com.gallario.utils.Tools.inList;
import static org.codehaus.plexus.util.FileUtils.getFilesFromExtension;

/**
 * Entry class for the conversion pipeline; instances hold no fields of their own, so all state
 * travels through ConfigProperties, the Resources it holds and the global Constants.
 */
public class Application {

    private static final Logger logger = LogManager.getLogger(Application.class);

    /**
     * Primary function to convert from an AS model to SML or the reverse depending on a configuration file
     *
     * @param appConfig
     */
    public void convert(ConfigProperties appConfig) throws Exception {
        Tools.printHeader("");

        /* Bootstrap log4j */
        System.setProperty("log4j.configurationFile", "src/main/Resources/log4j2.xml");

        // validateResources must run before either resource is dereferenced, because both
        // normalization and the location check below call getters on them.
        Resource inbound = appConfig.getInbound();
        Resource outbound = appConfig.getOutbound();
        validateResources(inbound, outbound);
        // The inbound resource is normalized first so that its type, format and location type are
        // inferred or lowercased before any check reads them.
        normalizeResource(inbound, "input", appConfig);
        // A blank outbound location is tolerated only with sml-zip, because in that mode the
        // result is attached to the outbound resource as a zip File instead of being copied to a
        // folder.
        if (!Tools.hasStringValue(outbound.getLocation()) && !appConfig.hasAction("sml-zip")) {
            logger.error("No outbound location was found which is only allowed if using action 'sml-zip'");
            return;
        }
        // Normalizing the output may empty or clean the target directory, so it happens only after
        // the early-return check above has passed.
        normalizeResource(outbound, "output", appConfig);

        // Extract relevant attributes.
        String inputType = inbound.getSource_type();
        String outputType = outbound.getSource_type();
        String inputFormat = inbound.getSource_format();
        String outputFormat = outbound.getSource_format();
        String inputLocation = inbound.getLocation();
        String inputLocationType = inbound.getLocation_type();
        String outputLocation = outbound.getLocation();
        String outputLocationType = outbound.getLocation_type();
        String sharedDir = inbound.getShared_dir();
        // Outbound hash_type is preferred over inbound, and 'long-hash' is the last fallback; the
        // value is global and is read later by validateTypesAndFormats and projectXMLIn.
        Constants.HASH_TYPE = Tools.coalesce(outbound.getHash_type(), inbound.getHash_type(), "long-hash");
        // Runs after Constants.HASH_TYPE is assigned because its first check validates that global
        // value.
        validateTypesAndFormats(inputType, outputType, inputFormat, outputFormat);

        /* Init connection to AS Server in case we need to use it*/
        AtScaleServerClient client = new AtScaleServerClient(appConfig);

        //*****************************************************
        // Start actual start processing
        //*****************************************************

        // Parse projects in the input location
        if(appConfig.hasActionSubset("parse")){
            // Standalone actions are checked in a fixed order (parse, reformat, extract-metadata,
            // delete-projects, extract), and the first match returns. None of them reaches the
            // output-folder preparation or the conversion below.
            requireNonEmpty(inputLocation,"Input location needed for parse-projects");
            ParseProjects.parse(inputLocation,appConfig);
            return;
        }

        // Reformat project xml files in place
        if(appConfig.hasActionSubset("reformat")){
            requireNonEmpty(inputLocation,"Input location needed for reformat-projects");
            reformatProjects(inputLocation,appConfig);
            return;
        }

        // Pull metadata from the AtScale project zip file(s)
        if (appConfig.hasAction("extract-metadata")) {
            // Both locations must be set and the input must be a directory before any metadata is
            // pulled.
            validateExtractMetadata(inputLocation, outputLocation);
            MetadataExtraction.Extract(inputLocation, outputLocation, appConfig);
            return;
        }

        // Delete one or more projects from AtScale Server
        if (appConfig.hasAction("delete-projects")) {
            // Project deletion needs no location; it receives the inbound actions list unchanged.
            AtScaleAPI.deleteProjects(client, inbound.getActions());
            return;
        }

        // Extract projects from the input location
        if(appConfig.hasActionSubset("extract")){
            requireNonEmpty(inputLocation,"Input location needed for extract-projects");
            ExtractProjects.extract(inputLocation,outputLocation);
            return;
        }

        // Prepare output folder
        outputLocation = Tools.prepareOutputFolder(appConfig, inputLocation, inputType, outputLocationType, outputLocation, ".yml");
        // For zip input, global settings are read from the zip into modelSettingsMap before the
        // project XML files are extracted, so each conversion below can look up its cube settings.
        if ("zip".equalsIgnoreCase(inputFormat)){
            Map<String, EngineSettingProps> defaultSettingsMap = Settings.populateDefaultSettingsMap();
            Map<String, TreeMap<String, Object>> modelSettingsMap = new HashMap<String, TreeMap<String, Object>>();
            // modelSettingsMap starts empty and is filled here, keyed by cube id; the same map is
            // then shared by every project converted in the loop.
            Settings.populateGlobalSettings(inputLocation, outputLocation, defaultSettingsMap, modelSettingsMap);
            List<String> xmlFiles = extractXmlFilesFromZip(inputLocation);
            // Finding no metadata XML aborts the whole run, unlike a failure in a single project
            // below, which only skips that project.
            if (xmlFiles == null || xmlFiles.isEmpty())
                throw new Exception("No XML files found in input ZIP: " + inputLocation);

            // Build set of cube Ids from settings
            Set<String> cubeIdsFromSettings = new HashSet<>();
            for (Map.Entry<String, TreeMap<String, Object>> pair : modelSettingsMap.entrySet()) {
                cubeIdsFromSettings.add(pair.getKey());
            }
            //Transform each extracted XML file.
            for (String xmlFile : xmlFiles) {
                try {
                    // Every extracted file is converted as input type 'atscale' whatever type was
                    // configured, and all of them write into the same prepared output folder.
                    processSingleConversion(xmlFile, "atscale", inputLocationType, outputType, outputFormat,
                            outputLocation, outputLocationType, sharedDir, inbound, client, appConfig, modelSettingsMap);
                } catch (Exception e) {
                    // A failure in one project is logged and the loop moves on to the next; the
                    // exception itself is not logged here.
                    logger.error("Conversion of this project has been aborted. Errors must be resolved for it to be converted");
                }
            }
            // Zipping or copying happens once, after all projects have been written into the
            // shared output folder.
            writeZippedOutput(appConfig, outputLocation);

        } else {
            //If input isn't a zip process it directly.
            try {
                // A null settings map tells handleAtScaleInputType to skip per-model settings
                // population for non-zip input.
                processSingleConversion(inputLocation, inputType, inputLocationType, outputType, outputFormat,
                        outputLocation, outputLocationType, sharedDir, inbound, client, appConfig, null);
                writeZippedOutput(appConfig, outputLocation);
            } catch (MLValidationException | ASValidationException ex) {
                // Validation failures are recorded on the outbound resource and logged instead of
                // thrown, so convert returns normally; other exceptions propagate to the caller.
                appConfig.getOutbound().setError(ex.getMessage());
                logger.error(ex.getMessage());
            } catch (FileNotFoundException | JAXBException ex) {
                throw ex;
            }
        }
    }

    /**
     * With sml-zip, the output folder is zipped and the resulting File is attached to the outbound
     * resource. Otherwise the folder's contents are copied to the configured outbound location
     * when one is set, and a copy failure is only logged.
     */
    private void writeZippedOutput(ConfigProperties appConfig, String outputLocation) {
        //Handle zipping option
        if (appConfig.hasAction("sml-zip"))
            appConfig.getOutbound().setSmlZip(new File(Tools.zipDir(outputLocation)));
        else {
            if(Tools.hasStringValue(appConfig.getOutbound().getLocation())) {
                try {
                    Tools.copyFolderContents(outputLocation,appConfig.getOutbound().getLocation());
                } catch (Exception e){
                    logger.error("Error writing output to folder '"+appConfig.getOutbound().getLocation()+"': "+e.getMessage());
                }
            }
            logger.info("Generated zip file '" + outputLocation+".zip' for SML");
        }
    }

    // process the common conversion steps (shared by zip and non-zip input).
    private void processSingleConversion(String inputLocation, String inputType, String inputLocationType,
                                         String outputType, String outputFormat, String outputLocation,
                                         String outputLocationType, String sharedDir, Resource inbound,
                                         AtScaleServerClient client, ConfigProperties appConfig,
                                         Map<String, TreeMap<String, Object>> modelSettingsMap) throws Exception {

        // Steps: validate the input location, read the input into an MLProject (through a Schema
        // for project XML), run post-import processing, then write project XML, optionally driving
        // the server, or write SML.
        Tools.printHeader("inputLocation: " + inputLocation);

        // Runs before any reading so that a missing main SML file or input file fails with a clear
        // message.
        handleInputLocationValidation(inputType, inputLocation, inputLocationType, inbound.getSource_format());

        // --- Input Handling ---
        Schema asProject = null;
        // The connection payload is set on this instance, but sml and dbt input replace mlProject
        // with a new object below; only the atscale path keeps it, and postImportProcessing
        // populates connections again for all inputs.
        MLProject mlProject = new MLProject();
        ToML.populatePayloadConnection(mlProject,appConfig);

        // modelSettings is filled only on the atscale path, through handleAtScaleInputType; for
        // other inputs it stays empty when passed to ToML.saveToFiles.
        MLModelSettings modelSettings = new MLModelSettings();
        if ("atscale".equalsIgnoreCase(inputType)) {
            try {
            // Validation failures are stored on the outbound resource, logged and rethrown, so the
            // zip loop in convert records the project as aborted.
            asProject = handleAtScaleInputType(inbound, client, inputLocation, inputLocationType, inputType, appConfig, modelSettingsMap, modelSettings);
            } catch (MLValidationException | ASValidationException ex) {
                appConfig.getOutbound().setError(ex.getMessage());
                logger.error(ex.getMessage());
                throw ex;
            } catch (FileNotFoundException | JAXBException ex) {
                throw ex;
            }
            if (appConfig.hasAction("settings-only")) {
                // With settings-only, only the model settings are written, into a unique folder
                // named from the cleaned project name, and the conversion and output steps are
                // skipped.
                Settings.writeModelSettingsFile(Tools.uniqueFolder(outputLocation, Tools.cleanName(asProject.getName())), outputFormat, modelSettings);
                return;
            } else {
                // Fills the MLProject from the Schema; the server client is passed in for any
                // lookups the conversion needs.
                AtScaleToML.convertToML(asProject, mlProject, client);
            }
        } else if ("sml".equalsIgnoreCase(inputType)) {
            mlProject = handleSmlInput(inputLocation, inputLocationType, inbound.getSource_format(), appConfig);
        } else if ("dbt".equalsIgnoreCase(inputType)) {
            // dbt input is read from Constants.DBTMAINFILE joined to the input location with '/',
            // then turned into an MLProject.
            mlProject = DbtToSML.toMlProject(DbtToSML.dbtIn(inputLocation + "/" + Constants.DBTMAINFILE, inbound.getSource_format(), appConfig), appConfig, inputLocation);
        } else {
            throw new Exception("Input file type of '" + inputType + "' not supported");
        }

        // Common post-import processing
        postImportProcessing(mlProject, sharedDir, inbound.getSource_format(), appConfig);

        // --- Output Handling ---
        if ("atscale".equalsIgnoreCase(outputType)) {
            // Convert to project and perform AtScale conversions
            asProject = MLToAtScale.mlToProjectXML(mlProject, appConfig);
            // Map lookups are removed before formatting and writing so they do not affect sorting
            // or the written XML.
            asProject.removeMapLookups();
            // The formatted Schema returned here replaces asProject, and that formatted copy is
            // what gets written and sent to the server.
            asProject = autoFormatProjectXML(asProject, appConfig);
            projectXMLOut(asProject, outputLocation, appConfig);

            // format-only stops after the XML file is written, before any server call.
            if (appConfig.hasAction("format-only")) {
                return;
            }

            // This check sits outside the try below, so the misconfiguration propagates as an
            // exception instead of only being logged.
            if (appConfig.hasAction("publish-atscale") && !appConfig.hasAction("load-atscale"))
                throw new Exception("Cannot publish a project without loading it first. Add 'load-atscale' to your 'actions' directive.");
            // Server errors inside this block, including a blank project GUID, are only logged;
            // the conversion itself is still treated as finished.
            try {
                //Refresh datasets so column data types can be updated
                if (appConfig.hasAction("refresh-datasets")) {
                    logger.info("Refreshing datasets so column data types can be updated");
                    // Datasets are refreshed before the project is loaded so that column data
                    // types are current when createProject sends it.
                    AtScaleAPI.refreshDatasets(client, asProject);
                }
                if (appConfig.hasAction("load-atscale")) {
                    // createProject returns the GUID that publish, unpublish and delete all use;
                    // the folder comes from the MLProject.
                    String projectGuid = AtScaleAPI.createProject(client, asProject, mlProject.getFolder());
                    if (!Tools.hasStringValue(projectGuid))
                        throw new Exception("Project was not created/updated");
                    if (appConfig.hasAction("publish-atscale")) {
                        AtScaleAPI.publish(client, projectGuid);
                        // The Design Center link is built from the project GUID and the id of the
                        // first cube only.
                        logger.info("See project in Design Center: " + client.buildAPIURL("org/{orgId}/project/{projectId}/cube/{cubeId}/modeler", projectGuid, asProject.getCubes().getCube().get(0).getId(), "", "", ""));
                    }
                    // Unpublish and delete run after publish when they are also requested, in that
                    // order, and only under load-atscale.
                    if (appConfig.hasAction("unpublish-atscale")) {
                        AtScaleAPI.unpublish(client, projectGuid, asProject);
                        logger.info("Project '" + asProject.getName() + "' was unpublished from Design Center");
                    }
                    if (appConfig.hasAction("delete-atscale")) {
                        AtScaleAPI.projectDelete(client, projectGuid);
                        logger.info("Project '" + asProject.getName() + "' was deleted from Design Center");
                    }
                }
            } catch (Exception e) {
                logger.error(e);
            }
        } else if ("sml".equalsIgnoreCase(outputType)) {
            // Save MLProject (and possibly settings) to target(s)
            if (outputLocationType.startsWith("directory")) {
                // startsWith covers both 'directory' and 'directory-testing'; a single-file target
                // uses saveToFile and takes no model settings.
                ToML.saveToFiles(mlProject, modelSettings, outputLocation, outputType, outputFormat, appConfig);
            } else if ("file".equalsIgnoreCase(outputLocationType))
                ToML.saveToFile(mlProject, outputType, outputLocation, outputFormat);
        } else {
            throw new Exception("Output file type of '" + outputType + "' not supported");
        }
    }

    // Helper method to extract metadata XML files from a zip into a temp folder, keeping the folder structure.
    private static List<String> extractXmlFilesFromZip(String zipPath) throws IOException {
        // Copies matching entries into a new temp directory, keeping their relative paths, and
        // returns the absolute path of each copy in zip entry order.
        Tools.printHeader("");
        logger.info("Extracting XML files from ZIP: " + zipPath);
        List<String> resultPaths = new ArrayList<>();
        Path tempRoot = Files.createTempDirectory("unzippedXmls");
        try (ZipFile zipFile = new ZipFile(zipPath)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // Backslashes are converted to '/' so that Paths splits Windows-style entry names
                // into separate components.
                String entryName = entry.getName().replace('\\', '/');

                // Skip hidden files (basename starts with a dot)
                String fileName = Paths.get(entryName).getFileName().toString();
                // Hidden files are skipped by base name, for example 'proj/.hidden_metadata.xml'.
                if (fileName.startsWith(".")) {
                    continue;
                }
                // Skip hidden parent directories
                boolean hasDotDir = false;
                Path entryPath = Paths.get(entryName);
                // Any component starting with '.' skips the entry. This covers hidden folders such
                // as '.cache/metadata.xml' and also '..' components, as in '../x_metadata.xml'.
                for (Path part : entryPath) {
                    if (part.getFileName().toString().startsWith(".")) {
                        hasDotDir = true;
                        break;
                    }
                }
                if (hasDotDir) {
                    continue;
                }

                // Directory entries and names that do not look like project metadata are ignored.
                if (!entry.isDirectory() && isMetadataXml(entryName)) {
                    // Preserve folder structure using the full relative path
                    Path relativeEntryPath = Paths.get(entryName);
                    Path tempFile = tempRoot.resolve(relativeEntryPath);
                    // Skip entries that would land outside the temp folder
                    if (!tempFile.normalize().startsWith(tempRoot)) {
                        continue;
                    }

                    // Parent folders are created first so that nested entries such as
                    // 'a/b/metadata.xml' can be written.
                    Files.createDirectories(tempFile.getParent());
                    try (InputStream is = zipFile.getInputStream(entry);
                         OutputStream os = Files.newOutputStream(tempFile)) {
                        // Copies in 4096-byte chunks until read returns -1 at the end of the
                        // entry.
                        byte[] buf = new byte[4096];
                        int len;
                        while ((len = is.read(buf)) > 0) {
                            os.write(buf, 0, len);
                        }
                    }
                    resultPaths.add(tempFile.toAbsolutePath().toString());
                }
            }
        }
        return resultPaths;
    }

    // Check if zip entry is a potential project xml file
    private static boolean isMetadataXml(String entryName) {
        // One leading '/' is stripped, and lowercasing uses Locale.ROOT so the test does not
        // depend on the default locale. For example, 'Metadata/Proj.XML' becomes
        // 'metadata/proj.xml' and matches, while 'proj.xml' does not, because 'metadata' may
        // appear anywhere in the path.
        entryName = entryName.startsWith("/") ? entryName.substring(1) : entryName;
        String lowerName = entryName.toLowerCase(Locale.ROOT);
        if (lowerName.endsWith(".xml") && lowerName.contains("metadata"))
            return true;
        return false;
    }

    // Ensure both inbound and outbound resources exist.
    private void validateResources(Resource inbound, Resource outbound) throws Exception {
        // Both resources are required even for actions that use only one of them.
        if (inbound == null || outbound == null) {
            throw new Exception("Both inbound and outbound resources are required");
        }
    }

    // Normalize a resource based on location and type.
    private void normalizeResource(Resource r, String type, ConfigProperties appConfig) throws Exception {
        Tools.printHeader("");
        if(Tools.hasStringValue(r.getLocation())) {
            // The regex removes every trailing slash, for example 'out///' becomes 'out', so later
            // path joins with '/' do not double it.
            r.setLocation(r.getLocation().replaceAll("/+$", "")); // Remove trailing slashes
        }
        // Each missing attribute is inferred from the location through Tools, and supplied values
        // are lowercased so later comparisons with lowercase literals match.
        r.setSource_type(r.getSource_type() == null ? Tools.sourceTypeFromPath(r.getLocation()) : r.getSource_type().toLowerCase());
        r.setSource_format(r.getSource_format() == null ? Tools.sourceFormatFromPath(r.getLocation()) : r.getSource_format().toLowerCase());
        r.setLocation_type(r.getLocation_type() == null ? Tools.locationTypeFromPath(r.getLocation()) : r.getLocation_type().toLowerCase());
        // shared_dir defaults to an empty string and actions to an empty list, so later code can
        // use them without null checks.
        r.setShared_dir(r.getShared_dir() == null ? "" : r.getShared_dir());
        if (r.getActions() == null) r.setActions(new ArrayList<String>());

        // Output folders are prepared only when not zipping. 'directory' is replaced by the path
        // Tools.newEmptyDirectory returns, which may differ from the configured one;
        // 'directory-testing' keeps its path and only has its .yml files removed.
        if("output".equalsIgnoreCase(type) && !appConfig.hasAction("sml-zip")) {
            if (r.getLocation_type().equalsIgnoreCase(("directory"))) {
                r.setLocation(Tools.newEmptyDirectory(r.getLocation()));
            } else if (r.getLocation_type().equalsIgnoreCase(("directory-testing"))) {
                //Clean out any existing metadata for testing.
                Tools.deleteSMLFromFolder(r.getLocation(), ".yml");
            }
        }
    }

    // Validate input/output types and formats.
    private void validateTypesAndFormats(String inputType, String outputType, String inputFormat, String outputFormat) throws Exception {
        Tools.printHeader("");
        // The 'ml' alias is mapped to 'sml' only for the checks in this method, because the
        // parameters are local copies.
        inputType = "ml".equalsIgnoreCase(inputType) ? "sml" : inputType;
        outputType = "ml".equalsIgnoreCase(outputType) ? "sml" : outputType;

        // Hash types are compared after lowercasing with Locale.ROOT, so both the full names and
        // the short aliases (short, long, friendly) are accepted in any case.
        if (Constants.HASH_TYPE != null && !inList(Constants.HASH_TYPE.toLowerCase(Locale.ROOT), Arrays.asList("short-hash", "long-hash", "friendly-string", "short", "long", "friendly")))
            throw new Exception("Hash type must be one of: short-hash, long-hash, or friendly-string");
        // Formats are compared against lowercase lists; normalizeResource has already lowercased
        // any configured format. Output formats exclude 'zip'.
        if (hasStringValue(inputFormat) && !inList(inputFormat, Arrays.asList("yaml", "yml", "json", "xml", "zip")))
            throw new Exception("Input format must be xml, yaml, yml, json or zip");
        if (hasStringValue(outputFormat) && !inList(outputFormat, Arrays.asList("yaml", "yml", "json", "xml")))
            throw new Exception("Output format must be yaml, yml or json. '" + outputFormat + "' was found");
        // Matching types are rejected except for a project XML round trip; for example, sml to sml
        // throws, while atscale to atscale passes.
        if (inputType.equals(outputType) && !"atscale".equalsIgnoreCase(inputType)) {
            throw new RuntimeException("Input and output need to be different types unless performing an XML round trip.");
        }
    }

    // Ensure value is not empty.
    private void requireNonEmpty(String value, String error) throws Exception {
        if (!hasStringValue(value)) throw new Exception(error);
    }

    // Validate inputs for extracting metadata
    private void validateExtractMetadata(String inputLocation, String outputLocation) throws Exception {
        // Both locations must be set, and the input must be a directory that holds the support
        // zips.
        if (!hasStringValue(inputLocation) || !hasStringValue(outputLocation)) {
            throw new Exception("Input and output locations need to be specified for extract-metadata");
        } else if (!Tools.isADirectory(inputLocation)) {
            throw new Exception("Input location must be a directory with at least 1 support zip");
        }
    }

    // Handle location validation.
    private void handleInputLocationValidation(String type, String location, String locationType, String format) throws Exception {
        Tools.printHeader("");
        // Only 'directory', 'file' and 'atscale' location types are accepted; any other value
        // throws.
        switch (locationType) {
            case "directory":
                // SML in a directory must contain the main file named by atScaleMainFile for the
                // format.
                if ("sml".equalsIgnoreCase(type) && !hasStringValue(Tools.filePathInDirectory(atScaleMainFile(format), location))) {
                    throw new Exception("SML input requires '" + atScaleMainFile(format) + "' in input location: " + location);
                }
                break;
            case "file":
                // For SML, a path that ends in '/<main file>' is trimmed to its folder before the
                // existence check, for example 'models/x/<main file>' becomes 'models/x'. Only the
                // local copy changes, not the caller's location.
                if ("sml".equalsIgnoreCase(type) && location.endsWith("/" + atScaleMainFile(format))) {
                    location = location.replace("/" + atScaleMainFile(format), "");
                    location = location.replace(atScaleMainFile(format), "");
                }
                if (!fileExists(location)) {
                    throw new Exception("Cannot find incoming file: " + location);
                }
                break;
            // Server-based input has nothing to check on disk.
            case "atscale":
                break;
            default:
                throw new Exception("Location type of '" + locationType + "' unrecognized or unsupported");
        }
    }

    //process AtScale project files
    private Schema handleAtScaleInputType(Resource inbound, AtScaleServerClient client, String inputLocation, String inputLocationType, String inputType, ConfigProperties appConfig, Map<String, TreeMap<String, Object>> modelSettingsMap, MLModelSettings modelSettings) throws Exception {
        Tools.printHeader("");
        // Project id and name default to empty strings when the inbound resource has no model
        // block.
        String inboundProjectId = inbound.getModel() == null ? "" : inbound.getModel().getProject_id();
        String inboundProjectName = inbound.getModel() == null ? "" : inbound.getModel().getProject_name();
        Schema asProject = null;
        // AtScale project from the server -- get it from the API and write it to a temp file
        if (inputLocation.equalsIgnoreCase("atscale-server")) {
            if (hasStringValue(inboundProjectId) || hasStringValue(inboundProjectName)) {
                // The name is resolved to a GUID only when no id was given, so an id wins when
                // both are present.
                if (!hasStringValue(inboundProjectId)) {
                    inboundProjectId = AtScaleAPI.projectGuidFromName(client, inboundProjectName);
                }
            } else {
                throw new Exception("When specifying 'atscale-server' as a location, you must include a project");
            }

            // The fetched XML is saved as project.xml in a new temp directory so that it can take
            // the same file-based projectXMLIn path as local input.
            Path tempProjectDirWithPrefix = Files.createTempDirectory("atscale-project-input");
            String projectInputDir = tempProjectDirWithPrefix.toString() + "/project.xml";
            String projectXML = AtScaleAPI.getProjectXML(client, inboundProjectId);
            // An empty response aborts before anything is written.
            if (projectXML.isEmpty()) throw new Exception("Error reading project ID '" + inboundProjectId + "' from AtScale Server");

            // getBytes uses the platform default charset to encode the XML.
            java.nio.file.Files.write(java.nio.file.Paths.get(projectInputDir), projectXML.getBytes());
            asProject = projectXMLIn(projectInputDir, appConfig);
            // Server input is formatted right after reading; no settings are populated and no
            // formatted copy is written for it.
            asProject = autoFormatProjectXML(asProject, appConfig);
        } else {
            // Local file input may also need settings and a formatted copy, handled below;
            // settings-only returns before formatting, cube filtering, role-play mapping and
            // physical population.
            asProject = projectXMLIn(inputLocation, appConfig);
            // Handle settings
            if (modelSettingsMap != null) {
                // Compute settings based on the current project and input String
                Settings.populateModelSettings(asProject, modelSettingsMap, modelSettings);
            }
            // If we're only working on settings we don't need to do anything else, we can return here
            if (appConfig.hasAction("settings-only")) return asProject;

            //Format in-place (sorting of objects and reformatting of default properties)
            asProject = autoFormatProjectXML(asProject, appConfig);
            // The formatted copy is written beside the input unless debug, test-suite or
            // write_formatted settings choose another path.
            String outputFilePath = outputPathFormattedFromInputPath(inputLocation, appConfig);
            if (hasStringValue(outputFilePath)) {
                logger.info("Reading in '" + inputLocation + "' to format for round-trip testing. Writing out to '" + outputFilePath + "'");
                projectXMLOut(asProject, outputFilePath, appConfig);
            }
        }

        //Handle multiple cubes in a project
        filterAtScaleCubes(asProject, inbound);

        //Populate and update rolePlay map
        asProject.populateRolePlayMap();

        //Populate physical objects
        asProject.populatePhysical();
        // Cube filtering runs before populateRolePlayMap and populatePhysical, and the Schema is
        // returned with all three applied.
        return asProject;
    }

    /**
     * Function will handle multiple cubes and the "model_id" option
     * @param asProject
     * @param inbound
     */
    private void filterAtScaleCubes(Schema asProject, Resource inbound) throws Exception {
        //Logic to handle AtScale projects that are a multi-cube project
        if (asProject.getCubes() != null && asProject.getCubes().getCube().size() > 1) {
            // Filtering applies only when there is more than one cube; with one cube, or with no
            // model id or name, the project is left unchanged.
            String inboundModelId = inbound.getModel() == null ? "" : inbound.getModel().getModel_id();
            String inboundModelName = inbound.getModel() == null ? "" : inbound.getModel().getModel_name();

            if (hasStringValue(inboundModelId) || hasStringValue(inboundModelName)) {
                // Resolution order: model id through cubeNameFromId; failing that, a model name
                // that is already a cube name is used as is; failing that, the name is looked up
                // as a caption, and no match throws. For example, name 'Sales' that is the caption
                // of cube 'sales_cube' resolves to 'sales_cube'. Without braces, the inner else
                // pairs with the cubeNameExists test.
                String cubeName = asProject.cubeNameFromId(inboundModelId);
                if (cubeName == null)
                    if (!asProject.cubeNameExists(inboundModelName)) {
                        cubeName = asProject.cubeNameFromCaption(inboundModelName);
                        if (cubeName == null)
                            throw new Exception("No suitable model specified for multi-cube AtScale project");
                    } else
                        cubeName = inboundModelName;
                // The filter is set and the project is reduced to the chosen cube, so later steps
                // see only that cube.
                asProject.setCubeFilter(cubeName);

                asProject.makeSingleCube(cubeName);
            }
        }
    }

    // Handle SML input cases.
    private MLProject handleSmlInput(String inputLocation, String inputLocationType, String inputFormat, ConfigProperties appConfig) throws Exception {
        Tools.printHeader("");
        // A single file is parsed directly; any other location type goes through SMLIn to read a
        // folder of SML files.
        if ("file".equalsIgnoreCase(inputLocationType)) {
            return mlFileIn(inputLocation, inputFormat);
        } else {
            return SMLIn.mlFilesIn(inputLocation, inputFormat, appConfig);
        }
    }

    // Perform post-import processing for input.
    private void postImportProcessing(MLProject mlProject, String sharedDir, String inputFormat, ConfigProperties appConfig) throws Exception {
        // Order: dimension objects, security and metadata are moved or populated first, then
        // connections and shared objects from sharedDir are added, and only then is the combined
        // project validated and its model names updated.
        Tools.printHeader("");
        ToML.moveDimObjectsAfterImport(mlProject);
        ToML.moveSecurityAfterImport(mlProject);
        ToML.populateMetadataAfterImport(mlProject);
        ToML.populateConnections(mlProject, appConfig);
        SMLIn.addSharedObjects(mlProject, sharedDir, inputFormat);
        Validation.validateML(mlProject, "sml", appConfig);
        AtScaleToML.updateModelNames(mlProject);
    }

    /**
     * Readies project for export, metadata.xml, or comparison. Including removing superfluous properties
     * and reordering to enable 360 testing of AtScale projects
     *
     * @param asProject
     */
    public static Schema autoFormatProjectXML(Schema asProject, ConfigProperties appConfig) throws Exception {
        // Static, and reused by the server input path, by processSingleConversion before writing,
        // and by handleAtScaleInputType.
        Tools.printHeader("");
        logger.info("[204] Project being formatted consistently to enable 360 testing, including sorting objects and formatting default properties");

        //Sort arrays of elements (to enable 360 testing)
        asProject.sortProjectElements();

        // Label-based names are made before checkUniqueNames so that the generated names are
        // checked for duplicates as well.
        if(appConfig.hasAction("use-labels")) asProject.makeUniqueNamesFromCaptions(); //Names will be updated to be unique in this function if needed
        asProject.checkUniqueNames(); //Checks names for duplicate names across elements

        //Reset the calc formats
        asProject.updateCalcFormats();

        //Remove duplicate references in keys
        asProject.removeDuplicateKeyRefs();

        //Check map columns for duplicates
        asProject.checkDuplicateMapColumns();

        //Reformat the element's default properties based on the hierarchy.
        asProject.reformatDefaults(appConfig);

        //Update AtScale Project UUIDs with a friendly-string or hash string
        asProject = asProject.updateUUIDs();
        // updateUUIDs returns a Schema that replaces asProject, so callers must use the returned
        // value rather than their original reference.
        return asProject;
    }

    /**
     * Sorts project elements so a project can be compared to an updated AtScale project
     *
     * @param asProject
     */
    public static Schema autoFormatProjectXMLSimple(Schema asProject, ConfigProperties appConfig) throws Exception {
        // Only sorts, leaving UUIDs, names and defaults untouched, so a file reformatted in place
        // differs from its source by element order only.
        Tools.printHeader("");
        logger.info("[204] Project being formatted to compare to updated AtScale project: sorting objects and formatting default properties");
        asProject.sortProjectElements();
        return asProject;
    }

    private static String outputPathFormattedFromInputPath(String inputFilePath, ConfigProperties appConfig) {
        // By default the output goes in the input's folder as 'as_in_formatted.xml', for example
        // 'in/p.xml' gives 'in/as_in_formatted.xml', and a path with no '/' gives
        // 'as_in_formatted.xml'. Debug or test-suite runs give 'in/p_formatted.xml' instead,
        // replacing every '.xml' occurrence. A non-blank write_formatted overrides both.
        String outputFilePath = inputFilePath.substring(0, inputFilePath.lastIndexOf("/") + 1) + "as_in_formatted.xml";
        if (appConfig.hasAction("debug") || Constants.RUNNING_TEST_SUITE)
            outputFilePath = inputFilePath.replace(".xml", "_formatted.xml");
        if (hasStringValue(appConfig.getInbound().getWrite_formatted()))
            outputFilePath = appConfig.getInbound().getWrite_formatted();

        return outputFilePath;
    }

    /**
     * The purpose of this function is to export an asProject Schema object to an xml format
     *
     * @param asProject
     * @param fileOut
     */
    public static void projectXMLOut(Schema asProject, String fileOut, ConfigProperties appConfig) throws Exception {
        /* Print out an XML file for the given project */
        Tools.printHeader("");

        //Remove filtering on cubes
        asProject.setCubeFilter(null);

        // The cube filter is cleared first so that every cube is written, and elements are sorted
        // so the output order is stable.
        asProject.sortProjectElements();
        JAXBContext context = JAXBContext.newInstance(ExportSchema.class);
        Marshaller marshaller = context.createMarshaller();
        /* Tell marshaller to format output */
        marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
        // JAXB writes the file first; it is then read back as a string for text-level reformatting
        // and written again over the same path.
        try (FileOutputStream fos = new FileOutputStream(fileOut)) {
            marshaller.marshal(asProject, fos);
        }

        // The following replacements strip the 'ns2:' namespace prefix and add the schemaLocation,
        // xsi and xsd declarations to the root element, which is matched by its name attribute.
        String fileContent = Tools.readFileToString(fileOut);

        //Assorted formatting required to match AtScale's expectations
        fileContent = fileContent.replaceAll("ns2:", "")
                .replace(":ns2=", "=")
                .replace(" name=\"" + asProject.getName() + "\">", " name=\"" + asProject.getName() + "\" xsi:schemaLocation=\"http://www.gallario.com/xsd/project_2_0 ../../../../../core/src/main/resources/com/gallario/engine/schema/project_2_0.xsd\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">");
        // Adds a space before '/>' after a letter or quote, for example '<x a="1"/>' becomes '<x
        // a="1" />'. It also drops standalone="yes" and expands an empty all-member element.
        fileContent = fileContent.replaceAll("([a-zA-Z\"])/>", "$1 />")
                .replace(" standalone=\"yes\"", "")
                .replace("<all-member />", "<all-member></all-member>");

        //More formatting but correcting levels to match original AtScale file format
        fileContent = fileContent.replaceAll("\n<", "\n                                <")
                .replace("\n                                <schema ", "\n<schema ")
                .replace("\n                                </schema>", "\n</schema>")
                .replace("\n    <ref-naming>", "\n                                    <ref-naming>");

        // Follows a re-indent that pushes every line starting with '<' at column 0 in by 32 spaces
        // and moves the schema tags back. Listed empty elements are then expanded into open/close
        // pairs, covering both the '<x />' and '<x/>' spellings.
        fileContent = fileContent.replaceAll("<enum />", "<enum></enum>")
                .replaceAll("<value />", "<value></value>")
                .replaceAll("<all-member />", "<all-member></all-member>")
                .replaceAll("<logical />", "<logical></logical>")
                .replaceAll("<attributes />", "<attributes></attributes>")
                .replaceAll("<calculated-members />", "<calculated-members></calculated-members>")
                .replaceAll("<aggregates />", "<aggregates></aggregates>")
                .replaceAll("<multiplicity />", "<multiplicity></multiplicity>")
                .replaceAll("<logical />", "<logical></logical>")
                .replaceAll("<enum/>", "<enum></enum>")
                .replaceAll("<value/>", "<value></value>")
                .replaceAll("<all-member/>", "<all-member></all-member>")
                .replaceAll("<logical/>", "<logical></logical>")
                .replaceAll("<attributes/>", "<attributes></attributes>")
                .replaceAll("<calculated-members/>", "<calculated-members></calculated-members>")
                .replaceAll("<aggregates/>", "<aggregates></aggregates>")
                .replaceAll("<multiplicity/>", "<multiplicity></multiplicity>")
                .replaceAll("<logical/>", "<logical></logical>");

        // Nested reference, aggregation and relationship elements get fixed deeper indents; each
        // pattern matches a specific existing indent depth.
        fileContent = fileContent.replaceAll("\n                <ref id=", "\n                                                <ref id=")
                .replaceAll("\n            <ref-path>", "\n                                            <ref-path>")
                .replaceAll("\n            </ref-path>", "\n                                            </ref-path>")
                .replaceAll("\n        <aggregation-function>", "\n                                        <aggregation-function>")
                .replaceAll("\n        <attribute-ref", "\n                                        <attribute-ref")
                .replaceAll("\n        </attribute-ref>", "\n                                        </attribute-ref>")
                .replaceAll("\n    <subspace>", "\n                                    <subspace>")
                .replaceAll("\n    </subspace>", "\n                                    </subspace>")
                .replaceAll("\n    <multiplicity>", "\n                                    <multiplicity>")
                .replaceAll("\n    <equivalent-attribute-ref", "\n                                    <equivalent-attribute-ref")
                .replaceAll("\n    <unrelated-dimensions-repeat", "\n                                    <unrelated-dimensions-repeat")
                .replaceAll("\n    <unrelated-dimensions-empty", "\n                                    <unrelated-dimensions-empty")
                .replaceAll("\n    <unrelated-dimensions-error", "\n                                    <unrelated-dimensions-error");

        //Remove maps
        fileContent = fileContent.replace("\n    <physicalMap />", "")
                .replace("\n    <rolePlayMap />", "")
                .replace("\n    <datasetToCubesMap />", "")
                .replace("\n    <datasourceToDatasetsMap />", "")
                .replace("\n    <rptIdToDatasourceMap />", "")
                .replace("\n    <connectionDetailsMap />", "");

        // By now the empty map elements have been removed from the text; the result overwrites the
        // file that JAXB wrote.
        FileUtils.fileWrite(fileOut, fileContent);

        // as-formatted also keeps a temp copy of the final text and attaches it to the outbound
        // resource.
        if (appConfig.hasAction("as-formatted")) {
            Path tempFileWithPrefix = Files.createTempFile(null, "_as_in_formatted.xml");
            FileUtils.fileWrite(tempFileWithPrefix.toString(), fileContent);
            appConfig.getOutbound().setAsXmlFormatted(new File(tempFileWithPrefix.toString()));
        }

        logger.info("Wrote AtScale project xml file to: " + fileOut);
    }

    /**
     * The purpose of this function is read in an asProject XML file to a java object
     *
     * @param filePath
     * @return
     */
    public static Schema projectXMLIn(String filePath, ConfigProperties appConfig) throws Exception {
        Tools.printHeader("");
        // Lines containing '<high-cardinality>' are removed into the file returned here, and that
        // file is parsed instead of the input path.
        File tempProject = Tools.removeLinesFromFile(filePath, "<high-cardinality>"); //Remove high cardinality lines
        // settings-only returns right after parsing, so validation and empty-tag creation are
        // skipped for it.
        Schema project = readInProject(tempProject.getPath(), appConfig);

        //If only settings we're done.
        if (appConfig.hasAction("settings-only")) return project;

        logger.info("STARTING CONVERSION of project '" + project.getName() + "' from file: " + filePath);

        // Validation issues are logged, not thrown.
        ProjectValidation projectValidation = new ProjectValidation(project);

        //handle UUIDs that change
        if (Constants.HASH_TYPE != null)
            logger.info("[204] Formatting incoming project for 360 testing, including updating all UUID's to consistent values (can be slow). If 360 testing is not required remove 'hash_type' in the payload for faster execution");
        // Run Validation checks against the project. Issues are logged
        projectValidation.validate(appConfig);

        // Functions to change project prior to other running
        createEmptyTags(project);
        // createEmptyTags must run first, because mapIDs dereferences the cube, dimension, data
        // set and calculated member collections.
        mapIDs(project);
        return project;
    }

    public static Schema readInProject(String filePath, ConfigProperties appConfig) throws FileNotFoundException, JAXBException {
        JAXBContext jc = null;
        FileInputStream fis;
        try {
            // A new JAXBContext is built on every call; the stream is opened before the try below
            // so that the finally block can close it.
            jc = JAXBContext.newInstance(Schema.class);
            fis = new FileInputStream(filePath);
        } catch (FileNotFoundException | JAXBException ex) {
            throw ex;
        }

        try {
            Unmarshaller u = jc.createUnmarshaller();
            // In debug mode DefaultValidationEventHandler is installed so that unmarshalling stops
            // on the first validation error.
            if (appConfig.hasAction("debug"))
                u.setEventHandler(new DefaultValidationEventHandler());
            // Parse without DTDs or external entities
            XMLInputFactory xif = XMLInputFactory.newFactory();
            // DTD support and external entities are turned off on the StAX factory before the
            // reader is created.
            xif.setProperty(XMLInputFactory.SUPPORT_DTD, false);
            xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
            Schema asProject = (Schema) u.unmarshal(xif.createXMLStreamReader(fis));
            return asProject;
        } catch (XMLStreamException ex) {
            // Stream parse errors are wrapped in JAXBException so callers see only the two
            // declared exception types.
            throw new JAXBException(ex);
        } catch (Exception ex) {
            throw ex;
        } finally {
            try {
                // The stream is closed on success and on failure, and an error while closing is
                // ignored.
                fis.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Same parsing rules as readInProject, but reads from a String, so there is no file or stream
     * to close.
     */
    public static Schema readInProjectFromString(String content, ConfigProperties appConfig) throws JAXBException {
        JAXBContext jc = null;
        StringReader stringReader;
        try {
            jc = JAXBContext.newInstance(Schema.class);
            stringReader = new StringReader(content);
        } catch (JAXBException ex) {
            throw ex;
        }

        try {
            Unmarshaller u = jc.createUnmarshaller();
            if (appConfig.hasAction("debug"))
                u.setEventHandler(new DefaultValidationEventHandler());

            // Parse without DTDs or external entities
            XMLInputFactory xif = XMLInputFactory.newFactory();
            xif.setProperty(XMLInputFactory.SUPPORT_DTD, false);
            xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
            Schema asProject = (Schema) u.unmarshal(xif.createXMLStreamReader(stringReader));
            return asProject;
        } catch (XMLStreamException ex) {
            throw new JAXBException(ex);
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Each of the five top-level collections is replaced with an empty object only when it is
     * null; existing content is left as is.
     */
    public static void createEmptyTags(Schema asProject) {
        Tools.printHeader("Creates empty tags like <dimensions></dimensions>");
        //If not already present, create empty tags to be expected by project premarshalling
        if (asProject.getAttributes() == null) asProject.setAttributes(new Attributes());
        if (asProject.getDimensions() == null) asProject.setDimensions(new Dimensions());
        if (asProject.getDataSets() == null) asProject.setDataSets(new DataSets());
        if (asProject.getCalculatedMembers() == null) asProject.setCalculatedMembers(new CalculatedMembers());
        if (asProject.getCubes() == null) asProject.setCubes(new Cubes());
    }

    public static void mapIDs(Schema asProject) {
        Tools.printHeader("What is this doing??");
        for (Cubes.Cube cube : asProject.getCubes().getCube()) {
            cube.setId(cube.getId());
        }
        for (Dimension dim : asProject.getDimensions().getDimensions()) {
            dim.setId(dim.getId());
            for (Hierarchy hier : dim.getHierarchy()) {
                hier.setId(hier.getId());
            }
        }
        for (DataSet ds : asProject.getDataSets().getDataSet()) {
            ds.setId(ds.getId());
        }
        for (CalculatedMember calc : asProject.getCalculatedMembers().getCalculatedMember()) {
            calc.setId(calc.getId());
        }
    }

    /**
     * This function is to read an sml yaml file into an ml object
     *
     * @param inputFile
     * @return
     */
    public static MLProject mlFileIn(String inputFile, String inputFormat) throws Exception {
        // pathForSingleFile decides whether the path is parsed here as one file or handed to
        // FromSML as a set of files.
        Tools.printHeader("");
        MLProject mlProject;
        if (Tools.pathForSingleFile(inputFile, inputFormat)) {
            FileInputStream inStream = new FileInputStream(inputFile);
            String content = Tools.getFileContent(inStream);
            ObjectMapper yamlMapper;

            switch (inputFormat) {
                case "yaml":
                case "yml":
                    // A YAML document wrapped as a list is unwrapped by removing the brackets and
                    // the four-space indent, so that it parses as one mapping. For example, '[\n
                    // name: x\n    y: 1\n]' becomes 'name: x\ny: 1'.
                    if (content.startsWith("[")) {
                        content = content.replace("[\n    ", "")
                                .replace("\n\n]", "")
                                .replace("\n]", "")
                                .replaceAll("\\\n    ", "\\\n");
                        content = content.replaceAll("\\\n    \\\n    ", "\\\n\\\n    ");
                    }
                    yamlMapper = new ObjectMapper(new YAMLFactory());
                    yamlMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    // Content longer than Constants.YAML_SIZE_LIMIT characters is split. The text
                    // from '\nmetrics:' up to '\nconnections:' is parsed alone as TempML, the rest
                    // as the MLProject, and the metrics are then set on the project. For example,
                    // with metrics at 500 and connections at 9000, the project gets [0,500) plus
                    // [9000,end) and the metrics block gets [500,9000).
                    if (content.length() > Constants.YAML_SIZE_LIMIT) {
                        Integer metricsLocation = content.indexOf("\nmetrics:");
                        Integer connectionsLocation = content.indexOf("\nconnections:");
                        // Both headers must start after the first character, and the slice expects
                        // the metrics section to come before the connections section.
                        if (metricsLocation >= 1 && connectionsLocation >= 1) {
                            String content1 = content.substring(0,metricsLocation) + content.substring(connectionsLocation);
                            String content2 = content.substring(metricsLocation,connectionsLocation).trim();
                            mlProject = yamlMapper.readValue(content1, MLProject.class);
                            TempML block = yamlMapper.readValue(content2, TempML.class);
                            mlProject.setMetrics(block.getMetrics());
                        } else {
                            throw new MLValidationException("[828] File content is too large to process in a single file and requires at least 1 metric and connection to be broken up");
                        }
                    } else {
                        mlProject = yamlMapper.readValue(content, MLProject.class);
                    }
                    break;
                case "json":
                    ObjectMapper jsonMapper = new ObjectMapper(new JsonFactory());
                    jsonMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    // saveToFile wraps the project in a one-item list
                    jsonMapper.configure(DeserializationFeature.UNWRAP_SINGLE_VALUE_ARRAYS, true);
                    mlProject = jsonMapper.readValue(content, MLProject.class);
                    break;
                default:
                    throw new Exception("Input format for SML must be either yaml or json");
            }
            // Metric models are populated only on this single-file path, after either format has
            // been parsed.
            mlProject.populateMetricModels();
        } else {
            mlProject = FromSML.SMLFilesIn(inputFile, inputFormat);
        }
        return mlProject;
    }

    /**
     * Each file is read, sorted with the simple formatter and written back to the same path, so
     * files are changed in place.
     */
    private void reformatProjects(String inputDirectory, ConfigProperties appConfig) {
        Tools.printHeader("");
        // A missing or empty directory only logs a warning; with no files, the loop below does
        // nothing.
        String[] fileList = getFilesFromExtension(inputDirectory, new String[]{"xml"});
        if (!dirExists(inputDirectory) || fileList.length == 0) {
            logger.warn("Input directory '" + inputDirectory + "' does not exist or does not contain any xml files");
        }
        // Sorting gives a stable processing and log order.
        Arrays.sort(fileList);
        if (fileList.length > 0) {
            for (int i = 0; i < fileList.length; i++) {
                if (fileList[i].toLowerCase().endsWith(".xml")) {
                    logger.info("Reformatting in place: " + fileList[i]);
                    try {
                        // A failure in one file prints its stack trace and the loop moves on to
                        // the next file.
                        Schema asProject = readInProject(fileList[i], appConfig);
                        //Use simple formatting to show differences
                        asProject = Application.autoFormatProjectXMLSimple(asProject, appConfig);
                        Application.projectXMLOut(asProject, fileList[i], appConfig);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
