package com.gallario.convert;

import com.gallario.ml_model.MLGlobalSettings;
import com.gallario.ml_model.MLModelSettings;
import com.gallario.project_2_0.Cubes;
import com.gallario.project_2_0.Schema;
import com.gallario.utils.Constants;
import com.gallario.utils.EngineSettingProps;
import com.gallario.utils.Tools;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.exc.MismatchedInputException;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;
import com.fasterxml.jackson.dataformat.yaml.YAMLGenerator;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.collections4.map.CaseInsensitiveMap;
import org.codehaus.plexus.util.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Settings {

    private static final Logger logger = LogManager.getLogger(Settings.class);

    /**
     * Reads every settings file in the zip. Known global settings whose values differ from their
     * defaults go into global_settings.yml. Cube-scoped ones are accumulated into modelSettingsMap
     * for populateModelSettings.
     */
    public static void populateGlobalSettings(String pathToInputZip,
                                              String outputLocation,
                                              Map<String, EngineSettingProps> defaultSettingsMap,
                                              Map<String, TreeMap<String, Object>> modelSettingsMap) throws IOException {

        Tools.printHeader("");
        logger.info("Starting settings conversion");

        MLGlobalSettings globalSettings = new MLGlobalSettings();

        // Create separate mappers for JSON and YAML
        ObjectMapper jsonMapper = new ObjectMapper(); // Default JSON
        YAMLFactory yamlFactory = new YAMLFactory();
        // Leaves the "---" document marker out of the written YAML.
        yamlFactory.disable(YAMLGenerator.Feature.WRITE_DOC_START_MARKER);
        ObjectMapper yamlMapper = new ObjectMapper(yamlFactory);

        // Open the zip file in read mode
        try (ZipFile zipFile = new ZipFile(pathToInputZip)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();

            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // Backslash separators are normalized so entry names written with '\' still match
                // the settings file list. Directory entries are skipped.
                String normalizedName = entry.getName().replace('\\', '/');
                if (!entry.isDirectory() &&
                        Tools.inListOfSubsets(normalizedName, Constants.SETTINGS_FILES)) {
                    // Snapshot of the global override count, so the log below reports how many
                    // settings this file added. Settings routed to modelSettingsMap are not
                    // counted.
                    Integer settingsSize = globalSettings.getOverrides().size();
                    Set<String> missingSettings = new HashSet<>();
                    try (InputStream is = zipFile.getInputStream(entry)) {
                        // Parse the file into a data structure

                        TypeReference<Map<String, Object>> mapType =
                                new TypeReference<Map<String, Object>>() {
                                };

                        TypeReference<List<Map<String, Object>>> listType =
                                new TypeReference<List<Map<String, Object>>>() {
                                };


                        if (isFlatProperties(zipFile, entry)) {
                            Map<String, String> flatProps = parsePropertiesFile(is);
                            for (Map.Entry<String, String> flatProp : flatProps.entrySet()) {
                                addNonDefaultPropToOverrides(defaultSettingsMap,
                                        globalSettings.getOverrides(),
                                        flatProp.getKey(),
                                        flatProp.getValue(),
                                        missingSettings
                                );
                            }
                        } else {
                            // The choice of mapper depends only on the ".json" extension. Every
                            // other name is parsed as YAML.
                            ObjectMapper mapper = normalizedName.endsWith(".json") ? jsonMapper : yamlMapper;

                            try { // file data structure is a map, add its properties to the overrides
                                Map<String, Object> fileValues = mapper.readValue(is, mapType);
                                if (fileValues != null)
                                    flattenAndAdd(defaultSettingsMap,
                                            globalSettings.getOverrides(),
                                            modelSettingsMap,
                                            fileValues, null, missingSettings);
                            } catch (MismatchedInputException e) {
                                // The failed map parse has already consumed part of this stream,
                                // so the entry is opened again and parsed from the start as a
                                // list. A MismatchedInputException here means the root of the
                                // document is not an object, typically an array.
                                is.close();
                                // file data structure is a list, for each item in the list, add the mapped properties to the overrides
                                try (InputStream is2 = zipFile.getInputStream(entry)) {
                                    List<Map<String, Object>> objList = mapper.readValue(is2, listType);
                                    for (Map<String, Object> obj : objList)
                                        flattenAndAdd(defaultSettingsMap,
                                                globalSettings.getOverrides(),
                                                modelSettingsMap,
                                                obj,
                                                null,
                                                missingSettings);
                                }
                            }
                        }

                    }
                    if (missingSettings.size() > 0)
                        logger.warn("The following settings in file '"
                                + entry.getName() + "' are not found in the list of known settings so they are not being added to the SML: "
                                + Tools.printSetSorted(missingSettings));

                    Integer newSize = globalSettings.getOverrides().size();
                    if (newSize > settingsSize)
                        logger.info("Added " + (newSize - settingsSize) + " settings from file: " + entry.getName());
                }
            }
        }

        Path outDir = Paths.get(outputLocation);
        // Create output directory if it does not exist
        if (!Files.exists(outDir)) {
            Files.createDirectories(outDir);
        }

        // An existing global_settings.yml in the output directory is overwritten.
        Path outFile = outDir.resolve("global_settings.yml");
        try (Writer writer = Files.newBufferedWriter(outFile)) {
            yamlMapper.writeValue(writer, globalSettings);
        }
        logger.info("Wrote global settings to: " + outFile.toAbsolutePath());

    }
    
    /**
     * Unknown names are recorded in missingSettings and never written to the overrides.
     */
    private static void addNonDefaultPropToOverrides(Map<String, EngineSettingProps> defaultSettingsMap,
                                                     Map<String, Object> target,
                                                     String propName,
                                                     String propValue,
                                                     Set<String> missingSettings) {

        if (!defaultSettingsMap.containsKey(propName)) {
            missingSettings.add(propName);
            return;
        } else {
            // From here on, the value is kept only if it is non-empty and differs from the
            // default, ignoring case. The first kept value for a name wins, and later different
            // values are only logged. Names whose scope is not "global" or "connection" are
            // dropped without a warning.
            String lookupVal = defaultSettingsMap.containsKey(propName) ? defaultSettingsMap.get(propName).getDefault_value() : null;
            if (lookupVal != null) {
                if (Tools.hasStringValue(propValue) && !lookupVal.equalsIgnoreCase(propValue)) {
                    if (target.containsKey(propName)) {
                        if (!target.get(propName).toString().equalsIgnoreCase(propValue)) {
                            logger.warn("Setting '" + propName + "' was found with multiple values. The value of '"
                                    + target.get(propName).toString() +"' will be used and '" + propValue + "' discarded (default = '" + lookupVal + "')");
                        }
                    } else {
                        if (Arrays.asList("global", "connection").contains(defaultSettingsMap.get(propName).getScope().toLowerCase())) {
                            target.put(propName, propValue);
                        }
                    }
                }
            } else {

                // When the known default is null, the value is stored unconditionally, and a later
                // value for the same name replaces an earlier one.
                target.put(propName, propValue);
            }


        }
    }
    
    public static void populateModelSettings(Schema asProject,
                                             Map<String, TreeMap<String, Object>> modelSettingsMap,
                                             MLModelSettings modelSettings) {

        // Replaces any previous overrides. Entries are keyed by cube name rather than id, so cubes
        // with no settings are left out. If two cubes share a name, the later one wins. The stored
        // map is the same object held in modelSettingsMap.
        modelSettings.setOverrides(new TreeMap<String, TreeMap<String,Object>>());
        for (Cubes.Cube cube : asProject.getCubes().getCube() ) {
            TreeMap<String, Object> overriddenSettings = modelSettingsMap.get(cube.getId());
            if (overriddenSettings != null)
                modelSettings.getOverrides().put(cube.getName(), modelSettingsMap.get(cube.getId()));
        }

    }

    /**
     * Per-cube counterpart of addNonDefaultPropToOverrides. The first value for a cube and name
     * wins, and values equal to the default, ignoring case, are not stored.
     */
    private static void addNonDefaultPropToModelOverrides(Map<String, EngineSettingProps> defaultSettingsMap,
                                                     TreeMap<String, TreeMap<String, Object>> modelOverrides,
                                                     String cubeName,
                                                     String propName,
                                                     String propValue,
                                                     Set<String> missingSettings) {

        // Unknown names are collected so the caller can report them, and nothing is stored for
        // them.
        if (!defaultSettingsMap.containsKey(propName)) {
            missingSettings.add(propName);
            return;
        }

        String defaultValue = defaultSettingsMap.get(propName).getDefault_value();
        // Add to overrides map only if the value doesn't match the known default
        if (defaultValue == null || !defaultValue.equalsIgnoreCase(propValue)) {
            // Ensure a TreeMap exists for this cube.
            TreeMap<String, Object> cubeOverrides = modelOverrides.computeIfAbsent(cubeName, k -> new TreeMap<>());
    
            if (cubeOverrides.containsKey(propName)) {
                // Override already exists. Log a warning if the new value is different.
                if (!cubeOverrides.get(propName).toString().equalsIgnoreCase(propValue)) {
                    logger.warn("Setting '" + propName + "' for cube '" + cubeName 
                                + "' was found with multiple values. The value of '" 
                                + cubeOverrides.get(propName).toString() + "' will be used and '" 
                                + propValue + "' discarded (default = '" + defaultValue + "')");
                }
            } else {
                // Add the new override.
                cubeOverrides.put(propName, propValue);
            }
        }
    }


    /**
     * Parses a flat properties file (e.g. key=value lines)
     * into a Map<String, String> where keys and values are the property name/value.
     */
    private static Map<String, String> parsePropertiesFile(InputStream input) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        // Closing this reader also closes the stream passed in.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                // Skip empty lines and comments
                if (line.isEmpty() || line.startsWith("#") || line.startsWith("!")) {
                    continue;
                }
                // Accept "=" or ":" as delimiter
                int idx = line.indexOf('=');
                if (idx < 0) {
                    idx = line.indexOf(':');
                }
                if (idx > 0) {
                    String key = line.substring(0, idx).trim();
                    String value = line.substring(idx + 1).trim();
                    map.put(key, value);
                }
            }
        }
        return map;
    }

    /**
     * Checks whether the first non-whitespace character in the entry is not a JSON opener or a
     * YAML list dash.
     * This is a simple heuristic for flat properties.
     */
    private static boolean isFlatProperties(ZipFile zipFile, ZipEntry entry) throws IOException {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(zipFile.getInputStream(entry), "UTF-8"))) {
            int c;
            while ((c = reader.read()) != -1) {
                char ch = (char) c;
                if (!Character.isWhitespace(ch)) {
                    // If the first non-whitespace char is {, [ or -, assume JSON/YAML.
                    return (ch != '{' && ch != '[' && ch != '-');
                }
            }
        }
        return true;
    }

    private static void flattenAndAdd(Map<String,
            EngineSettingProps> defaultSettingsMap,
                                      Map<String, Object> globalOverrides,
                                      Map<String, TreeMap<String, Object>> modelSettingsMap,
                                      Map<String, Object> input,
                                      String prefix,
                                      Set<String> missingSettings) throws IOException {

        // Entries without a name, or without a first history entry carrying a value, are skipped
        // entirely and are not reported as missing settings. The name is cast to String and the
        // value is converted to one.
        String name = (String) input.get("name");
        String value = null;

        // The setting value is taken from the first history entry
        if (input.containsKey("history")) {
            Object historyObj = input.get("history");
            if (historyObj instanceof List) {
                List<Object> historyList = (List<Object>) historyObj;
                if (!historyList.isEmpty() && historyList.get(0) instanceof Map) {
                    Map<String, Object> firstHistory = (Map<String, Object>) historyList.get(0);
                    value = Objects.toString(firstHistory.get("value"), null);
                }
            }
        }

        if (Tools.hasStringValue(name) && value != null) {
            String cubeId = null;
            if (input.containsKey("scope")) {
                Object scopeObj = input.get("scope");
                if (scopeObj instanceof Map) {
                    Map<String, Object> scopeMap = (Map<String, Object>) scopeObj;
                    Object cubeIdObj = scopeMap.get("cubeId");
                    if (cubeIdObj != null) {
                        cubeId = cubeIdObj.toString();
                    }
                }
            }

            // A setting with a cubeId goes into modelSettingsMap keyed by that id, with no scope
            // filter. Only a setting without one takes the global path, with its scope rules.
            if (cubeId != null) {
                if (!defaultSettingsMap.containsKey(name)) {
                    missingSettings.add(name);
                    return;
                }
                // Add the setting to the cube settings only if it doesn't match the default
                String defaultValue = defaultSettingsMap.get(name).getDefault_value();
                if (defaultValue == null || !defaultValue.equalsIgnoreCase(value)) {
                    Object existing = addNonDefaultSettingToMap(modelSettingsMap, cubeId, name, value);
                    // The first stored value for a cube and name is kept. This comparison is
                    // case-sensitive, unlike the default check just above it.
                    if (existing != null && !existing.toString().equals(value)) {
                        logger.warn(
                                "Setting '" + name + "' for cubeId '" + cubeId
                                        + "' has multiple values in properties. Value '" + existing.toString()
                                        + "' will be used and '" + value + "' discarded if the model is deployed (default = '"
                                        + defaultValue + "')");
                    }
                }
            } else {
                addNonDefaultPropToOverrides(defaultSettingsMap, globalOverrides, name, value, missingSettings);
            }

        }
    }
    
    /**
     * Returns the value already stored under the keys, or null when the new value was inserted.
     * The inner map is created on first use for each outer key.
     */
    private static Object addNonDefaultSettingToMap(Map<String, TreeMap<String, Object>> mapIn, String outerKey, String innerKey, Object value) {
        // Step 1: Get the inner Map using outerKey; create if absent
        TreeMap<String, Object> innerMap = mapIn.get(outerKey);
        if (innerMap == null) {
            innerMap = new TreeMap<>();
            mapIn.put(outerKey, innerMap);
        }
        
        // Step 2: Check if innerKey already exists in innerMap
        if (innerMap.containsKey(innerKey)) {
            // If present, return the current non-default value.
            return innerMap.get(innerKey);
        } else {
            // Otherwise, put the new innerKey-value pair and return null.
            innerMap.put(innerKey, value);
            return null;
        }
    }

    public static Map<String, EngineSettingProps> populateDefaultSettingsMap() throws IOException {

        // engine-config.yml must be cleaned of control characters and unescaped description quotes
        // before the YAML mapper can read it.
        String updatedFileContent = sanitizeYaml();

        ObjectMapper yamlMapper = new ObjectMapper(new com.fasterxml.jackson.dataformat.yaml.YAMLFactory());
        TypeReference<List<Map<String, Object>>> typeRef = new TypeReference<List<Map<String, Object>>>() {};
        List<Map<String, Object>> rootList = yamlMapper.readValue(updatedFileContent, typeRef);
        // Case-insensitive keys, so setting names from the input files match definitions
        // regardless of case.
        Map<String, EngineSettingProps> map = new CaseInsensitiveMap<>();
        
        // Iterate over each group block
        for (Map<String, Object> groupBlock : rootList) {
            String groupName = Objects.toString(groupBlock.get("group"), null);
            
            // Access the nested "settings" map
            @SuppressWarnings("unchecked")
            Map<String, List<Map<String, Object>>> settingsCategories = (Map<String, List<Map<String, Object>>>) groupBlock.get("settings");
            if (settingsCategories == null) {
                continue;
            }
            
            // Iterate over each category
            for (List<Map<String, Object>> settingsList : settingsCategories.values()) {
                // Iterate over each setting definition in this category
                for (Map<String, Object> setting : settingsList) {
                    // Definitions without a "key" are skipped. The group name stays null when a
                    // block has no "group".
                    if (!setting.containsKey("key")) {
                        continue;
                    }
                    String key = Objects.toString(setting.get("key"));
                    
                    EngineSettingProps val = new EngineSettingProps(
                        key,
                        (String) setting.get("scope"),
                        groupName,
                        (String) setting.get("default_value"),
                        (String) setting.get("visibility"),
                        (String) setting.get("type")
                    );
                    if (map.containsKey(key)) {
                        EngineSettingProps existing = map.get(key);
                    }
                    // A later definition of the same key overwrites the earlier one.
                    map.put(key, val);
                }
            }
        }
        return map;
}

    /**
     * Reads the YAML file from the classpath, removes control characters,
     * and escapes double quotes inside the value of lines starting with "description: \"".
     *
     * @return The sanitized YAML content as a String.
     * @throws IOException if an I/O error occurs or if the file is not found.
     */
    private static String sanitizeYaml() throws IOException {

        // Load the file as a stream from the classpath.
        InputStream inputStream = Settings.class.getClassLoader().getResourceAsStream("engine-config.yml");
        // A missing resource is reported as FileNotFoundException rather than failing later on a
        // null stream.
        if (inputStream == null) {
            throw new FileNotFoundException("engine-config.yml not found in classpath");
        }

        // Read all lines from the input stream.
        List<String> lines;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {
            lines = reader.lines().collect(Collectors.toList());
        }

        // Process each line: remove control characters and fix the description lines.
        StringBuilder result = new StringBuilder();
        for (String line : lines) {
            // Remove control characters
            line = line.replaceAll("\\p{Cntrl}", "");

            // If the line starts (after trimming) with 'description: "', process it further.
            if (line.trim().startsWith("description: \"")) {
                int firstQuote = line.indexOf('"');
                int lastQuote = line.lastIndexOf('"');
                // Quotes between the first and last quote are escaped. For example, description:
                // "say "hi" now" becomes description: "say \"hi\" now". A line with a single quote
                // is kept as is.
                if (firstQuote != lastQuote && firstQuote >= 0 && lastQuote > firstQuote) {
                    String prefix = line.substring(0, firstQuote + 1);          // Contains description: "
                    String value = line.substring(firstQuote + 1, lastQuote);     // Contains the description value.
                    // Escape every embedded double quote.
                    value = value.replace("\"", "\\\"");
                    String suffix = line.substring(lastQuote);                    // Starts with the closing quote.
                    result.append(prefix).append(value).append(suffix).append("\n");
                } else {
                    // If quotes are not properly found, append the line unchanged.
                    result.append(line).append("\n");
                }
            } else {
                // For all other lines, simply append them.
                result.append(line).append("\n");
            }
        }

        return result.toString();
    }    

	public static void writeModelSettingsFile(String location, String outputFormat, MLModelSettings modelSettings) throws Exception {
		
		// No file is written, and no directory is created, when there are no cube overrides.
		if (modelSettings.getOverrides().size() > 0) {
		
			// Initialize parsers		
			ObjectMapper mapper = ToML.initializeMapper(outputFormat);
			// The file name ends in .yml whatever outputFormat is.
			String settingsPath = location+"/model_settings.yml";
			String settingsFileContent = mapper.writeValueAsString(modelSettings);
			
			// The directory is created before writing, so a fresh output location works.
			Files.createDirectories(Path.of(location));
			FileUtils.fileWrite(settingsPath, settingsFileContent);
		}
	}
    
}
