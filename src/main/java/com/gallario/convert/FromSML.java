/*
 * Loads a semantic model from a root YAML file into an MLProject, then merges in every json or yml
 * file found in the root file's directory. Missing top-level lists are replaced with empty ones so
 * that addTempToMLProject can append the metrics, dimensions and datasets each extra file
 * declares. Models come only from the root file.
 */
package com.gallario.convert;

import com.gallario.ml_model.MLDataset;
import com.gallario.ml_model.MLDimension;
import com.gallario.ml_model.MLMetric;
import com.gallario.ml_model.MLProject;
import com.gallario.ml_model.TempML;
import com.gallario.utils.Tools;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.codehaus.plexus.util.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FromSML {


    private static final Logger logger = LogManager.getLogger(FromSML.class);

    public static MLProject SMLFilesIn(String inputFile, String inputFormat) throws Exception {
        Tools.printHeader("");
        String inputPath = "";
        // The directory part keeps its trailing slash; a bare file name leaves the path empty.
        if (inputFile.split("/").length > 1) {
            inputPath = inputFile.substring(0,inputFile.lastIndexOf("/")+1);
        }
        FileInputStream inStream = new FileInputStream(inputFile);
        String content = Tools.getFileContent(inStream);
        ObjectMapper mapper = new ObjectMapper(new YAMLFactory());
        // Unknown properties are ignored rather than failing the parse.
        mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        MLProject mlProject = mapper.readValue(content, MLProject.class);
        if (mlProject.getModels() == null) {
            mlProject.setModels(new ArrayList<>());
        }
        if (mlProject.getMetrics() == null) {
            mlProject.setMetrics(new ArrayList<>());
        }
        if (mlProject.getDimensions() == null) {
            mlProject.setDimensions(new ArrayList<>());
        }
        if (mlProject.getDatasets() == null) {
            mlProject.setDatasets(new ArrayList<>());
        }

        String[] fileList;
        // If it is json file
        if (inputFormat.equals("json")) {
            fileList = FileUtils.getFilesFromExtension(inputPath,new String[]{"json"});
        // Else yaml file
        } else {
            fileList = FileUtils.getFilesFromExtension(inputPath,new String[]{"yml"});
        }
        if (fileList.length > 0) {
            // Files are merged in the order the directory listing returns them.
            for (int i = 0; i < fileList.length; i++) {
                String fileContent = FileUtils.fileRead(fileList[i]);
                addTempToMLProject(mlProject, fileContent);
            }
        }
        return mlProject;
    }

    /**
     * Reads the text as a TempML with the YAML-backed mapper and appends its entries to the
     * project's lists in order, with no duplicate check. The project's lists must already exist.
     */
    public static void addTempToMLProject(MLProject mlProject, String fileContent)
        throws FileNotFoundException, JsonProcessingException {
        ObjectMapper mapper = new ObjectMapper(new YAMLFactory());
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        TempML yaml = mapper.readValue(fileContent, TempML.class);

        if (yaml.getMetrics() != null) {
            for (MLMetric metric : yaml.getMetrics()) {
                mlProject.getMetrics().add(metric);
            }
        }
        if (yaml.getDimensions() != null) {
            for (MLDimension dim : yaml.getDimensions()) {
                mlProject.getDimensions().add(dim);
            }
        }
        if (yaml.getDatasets() != null) {
            for (MLDataset dataset : yaml.getDatasets()) {
                mlProject.getDatasets().add(dataset);
            }
        }
    }

}
