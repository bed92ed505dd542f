/*
 * Reads every XML project in a directory, validates it, and writes one CSV row per cube with the
 * project name, model name, metric count and dimension attribute count. Extract drives the
 * per-file loop, and extractMetadataFromProject builds one ModelMetadata per cube.
 * dimsAttributeCount must run before metricCount, because it also adds visible level attributes to
 * a shared PassableInt that metricCount then starts from. usedDims finds the dimensions,
 * hierarchies, degenerate dimensions and roles a cube reaches by building join relationships on a
 * project copy and following embedded dimension links. writeToCsv writes the header and then the
 * rows.
 */
package com.gallario.utils;

import com.gallario.Application;
import com.gallario.configuration.ConfigProperties;
import com.gallario.convert.AtScaleToML;
import com.gallario.convert.ProjectValidation;
import com.gallario.ml_model.MLDimension;
import com.gallario.ml_model.MLModel;
import com.gallario.ml_model.MLProject;
import com.gallario.ml_model.MLRelationship;
import com.gallario.project_2_0.Attribute;
import com.gallario.project_2_0.AttributeRef;
import com.gallario.project_2_0.CalculatedMember;
import com.gallario.project_2_0.CalculatedMemberUsage;
import com.gallario.project_2_0.Cubes;
import com.gallario.project_2_0.Cubes.Cube;
import com.gallario.project_2_0.Dimension;
import com.gallario.project_2_0.Hierarchy;
import com.gallario.project_2_0.KeyedAttribute;
import com.gallario.project_2_0.KeyedAttributeRef;
import com.gallario.project_2_0.Level;
import com.gallario.project_2_0.Schema;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.JAXBException;

import lombok.Data;
import org.codehaus.plexus.util.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import static com.gallario.utils.Tools.addToMapWithSet;
import static com.gallario.utils.Tools.hasListValueAny;
import static com.gallario.utils.Tools.hasStringValue;

public class MetadataExtraction {

  private static final Logger logger = LogManager.getLogger(MetadataExtraction.class);

  /**
   * Files that fail to load or validate are logged and skipped. An ASValidationException during
   * extraction drops only that project's rows, while JAXBException and IOException propagate out
   * of this method. The CSV is written even when no file was read, leaving just the header.
   */
  public static void Extract(String filesLocation, String outputLocation, ConfigProperties appConfig) throws Exception {
    Tools.printHeader("");

    // if files are passed as XML files
    String[] fileList = FileUtils.getFilesFromExtension(filesLocation, new String[] {"xml"});

    // Only a warning: processing continues and a header-only CSV is still produced.
    if (!Tools.dirExists(filesLocation) || fileList.length == 0)
      logger.warn("Input directory '" + filesLocation + "' does not exist or does not contain any xml files");

    List<ModelMetadata> metadataList = new ArrayList<>();
    // Sorting the paths makes the row order of the CSV follow the file names, independent of
    // directory listing order.
    Arrays.sort(fileList);

    // iterate over files
    if (fileList.length > 0) {
      for (int i = 0; i < fileList.length; i++) {
        if (!fileList[i].toLowerCase().endsWith(".xml"))
          continue;

        Schema asProject;
        try {
          asProject = Application.readInProject(fileList[i], appConfig);

          // validate
          ProjectValidation projectValidation = new ProjectValidation(asProject);
          // Validation sits inside the same try as reading, so a validation failure skips the file
          // exactly like a read failure.
          projectValidation.validate(appConfig);
        } catch (Exception e) {
          logger.error("Skipping project because of error: " + e.getMessage());
          continue;
        }

        // extract metadata for each model of the project
        logger.info("Starting metadata extraction for project: " + asProject.getName());
        try {
          // The list for a project is added only after all of its cubes succeed, so one failing
          // cube drops every row of that project.
          metadataList.addAll(extractMetadataFromProject(asProject, appConfig));
        } catch (ASValidationException e) {
          logger.error(e.getMessage());
        }
      }
    }

    writeToCsv(metadataList, "project,model,num_metrics,num_dims", outputLocation);
  }

  /**
   * Returns one entry per cube, in the order the project lists its cubes.
   */
  private static List<ModelMetadata> extractMetadataFromProject(Schema asProject, ConfigProperties appConfig) throws ASValidationException, JAXBException, IOException {
    List<ModelMetadata> projectMetadataList = new ArrayList<>();

    for (Cube cube : asProject.getCubes().getCube()) {
      String cubeName = cube.getName();

      // The caption replaces the cube name only when the properties exist and the caption is
      // non-empty.
      if (cube.getProperties() != null && hasStringValue(cube.getProperties().getPropValue("caption")))
        cubeName = cube.getProperties().getPropValue("caption");

      ModelMetadata modelMeta = new ModelMetadata();
      modelMeta.setProject(asProject.getName());
      modelMeta.setModel(cubeName);

      // numMetricalAttr starts at 0 and is filled by dimsAttributeCount, so these two calls must
      // stay in this order or level attributes would be missing from the metric count.
      Tools.PassableInt numMetricalAttr = new Tools.PassableInt(0);
      modelMeta.setNumDims(dimsAttributeCount(asProject, cube, appConfig, numMetricalAttr));
      modelMeta.setNumMetrics(metricCount(asProject, cube, numMetricalAttr));

      projectMetadataList.add(modelMeta);
    }

    return projectMetadataList;
  }

  /**
   * The result is the visible level attributes already counted, plus visible cube attributes
   * referenced by some dataset, plus visible calculated members used by the cube. For example, 3
   * level attributes, 2 referenced visible measures and 1 visible calculated member give 6.
   */
  private static Integer metricCount(Schema asProject, Cube cube, Tools.PassableInt numMetricalAttr) {
    Integer count = numMetricalAttr.value;

    if (cube.getAttributes() != null && cube.getAttributes().getAttributesOnly() != null)
      for (Attribute measure : cube.getAttributes().getAttributesOnly())
        if (measure.isVisible())
          if (cube.measureReferencedInDatasetsAnyType(measure))
            count++;

    if (cube.getCalculatedMembers() != null && cube.getCalculatedMembers().getCalculatedMemberRef() != null)
      for (CalculatedMemberUsage usage : cube.getCalculatedMembers().getCalculatedMemberRef()) {
        CalculatedMember calc = asProject.getCalculatedMemberFromUUID(usage.getId());
        if (calc.isVisible())
          count++;
      }

    return count;
  }

  /**
   * Counts visible levels and visible keyed attributes of every used hierarchy, once per role the
   * hierarchy plays, then adds the cube's used degenerate dimensions once each. For example, a
   * hierarchy with 2 visible levels reached under two roles adds 4. As a side effect, it adds
   * visible level attributes to countMetrics.
   */
  private static Integer dimsAttributeCount(Schema asProject, Cube cubeIn, ConfigProperties appConfig, Tools.PassableInt countMetrics) throws ASValidationException, JAXBException, IOException {
    Integer attrCount = 0;

    Map<String, Set<String>> rolesMap = new HashMap<>();
    Set<String> usedHierarchies = new HashSet<>();
    Set<String> usedDegens = new HashSet<>();
    // usedHierarchies, usedDegens and rolesMap are output parameters: they stay empty until this
    // call fills them.
    Set<String> usedDims = usedDims(asProject, cubeIn, appConfig, usedHierarchies, usedDegens, rolesMap);

    if (asProject.getDimensions() != null && asProject.getDimensions().getDimensions() != null)
      for (Dimension dimension : asProject.getDimensions().getDimensions()) {
        if (usedDims.contains(dimension.getName())) {
          for (Hierarchy hierarchy : dimension.getHierarchy()) {
            if (usedHierarchies.contains(dimension.getName() + "." + hierarchy.getName())) {
              // a role-played hierarchy is counted once per role
              Integer multiplier = rolesMap.containsKey(dimension.getName() + "." + hierarchy.getName()) ? rolesMap.get(dimension.getName() + "." + hierarchy.getName()).size() : 1;

              for (Level level : hierarchy.getLevel()) {
                if (level.isVisible())
                  attrCount = attrCount + multiplier;

                for (KeyedAttributeRef kar : level.getKeyedAttributeRefsOnly())
                  if (!hasStringValue(kar.getRefId())) {
                    KeyedAttribute ka = asProject.getAnyKeyedAttributeFromUUID(kar.getAttributeId());
                    if (ka.isVisible())
                      attrCount = attrCount + multiplier;
                  }

                // visible level attributes are counted as metrics
                for (AttributeRef ar : level.getAttributeRefsOnly()) {
                  Attribute attr = asProject.getAttributeFromUUID(ar.getAttributeId());
                  if (attr.isVisible())
                    countMetrics.value = countMetrics.value + multiplier;
                }
              }
            }
          }
        }
      }

    // Degenerate dimensions come from the cube, not the project. They get no role multiplier, and
    // their level attributes are not added to the metric count.
    if (cubeIn.getDimensions() != null && cubeIn.getDimensions().getDegenerateDimensionsOnly() != null)
      for (Dimension dimension : cubeIn.getDimensions().getDegenerateDimensionsOnly()) {
        if (usedDegens.contains(dimension.getName()))
          for (Hierarchy hierarchy : dimension.getHierarchy()) {
            for (Level level : hierarchy.getLevel()) {
              if (level.isVisible())
                attrCount++;

              for (KeyedAttributeRef kar : level.getKeyedAttributeRefsOnly())
                if (!hasStringValue(kar.getRefId())) {
                  KeyedAttribute ka = asProject.getAnyKeyedAttributeFromUUID(kar.getAttributeId());
                  if (ka.isVisible())
                    attrCount++;
                }
            }
          }
      }

    return attrCount;
  }

  /**
   * Returns the names of dimensions reachable from the cube through fact relationships and
   * embedded dimension links. Along the way it fills usedHierarchies with "dimension.hierarchy"
   * keys, usedDegens with degenerate dimension names, and rolesMap with the roles per hierarchy
   * key.
   */
  private static Set<String> usedDims(Schema origProject, Cube cubeIn, ConfigProperties appConfig, Set<String> usedHierarchies, Set<String> usedDegens, Map<String, Set<String>> rolesMap) throws ASValidationException, JAXBException, IOException {
    MLProject mlProjectWithRelationships = new MLProject();

    Set<String> usedDatasets = new HashSet<>();
    Set<String> usedDimensions = new HashSet<>();

    // Works on a copy so that replacing the cube list below leaves the caller's project unchanged.
    Schema asProject = origProject.copyProject(appConfig);

    String cubeName = cubeIn.getName();

    // With several cubes, the copy is narrowed to the cube with this name before joins are built.
    // With a single cube or a blank name, the copy keeps all its cubes.
    if (asProject.getCubes().getCube().size() > 1 && hasStringValue(cubeName)) {
      Cubes newCubes = new Cubes();
      for(Cube cube : asProject.getCubes().getCube())
        if (cube.getName().equals(cubeName))
          newCubes.getCube().add(cube);

      asProject.setCubes(newCubes);
    }

    AtScaleToML.addJoinsIn(asProject, mlProjectWithRelationships, true, null);

    for (Cube cube : asProject.getCubes().getCube()) {
      MLModel mlModel = mlProjectWithRelationships.modelFromName(cube.getName());

      if (cube.getDimensions() != null)
        for (Dimension degen : cube.getDimensions().getDegenerateDimensionsOnly())
          usedDegens.add(degen.getName());

      // Each fact relationship marks its source dataset and its target level's dataset as used. It
      // also marks every hierarchy of the target dimension that has a level whose primary
      // attribute is the target level attribute.
      if (mlModel != null && hasListValueAny(mlModel.getRelationships()))
        for(MLRelationship mlRelationship : mlProjectWithRelationships.gatherFactRelationships()) {
          usedDatasets.add(mlRelationship.getFrom().getDataset());
          usedDatasets.add(asProject.asDatasetNameFromAttribute(mlRelationship.getTo().getLevel()));

          Dimension dimension = asProject.dimensionFromName(mlRelationship.getTo().getDimension());
          // A relationship whose target dimension is not in the project is skipped rather than
          // failing.
          if (dimension == null)
            continue;
          if (dimension.getHierarchy() != null) {
            for (Hierarchy hier : dimension.getHierarchy())
              for (Level level : hier.getLevel()) {
                if (level.getPrimaryAttribute().equals(asProject.getAttributeUUIDFromDimAndName(dimension.getName(), mlRelationship.getTo().getLevel(), null)))
                  usedHierarchies.add(dimension.getName() + "." + hier.getName());
              }
          }
          else
            for (Hierarchy hier : dimension.getHierarchy())
              usedHierarchies.add(dimension.getName() + "." + hier.getName());

          usedDimensions.add(dimension.getName());
        }
    }

    // Two expansion rounds follow embedded links: first from the directly joined dimensions, then
    // from those newly found. addDatasetsAndDimensions also recurses itself, so longer chains are
    // reached within each round.
    Set<String> projectDimensions2 = new HashSet<>();
    for (String projectDimension : usedDimensions)
      addDatasetsAndDimensions(asProject, mlProjectWithRelationships, projectDimension, projectDimensions2, usedHierarchies, usedDatasets);
    usedDimensions.addAll(projectDimensions2);

    Set<String> projectDimensions3 = new HashSet<>();
    for (String projectDimension : projectDimensions2)
      addDatasetsAndDimensions(asProject, mlProjectWithRelationships, projectDimension, projectDimensions3, usedHierarchies, usedDatasets);
    usedDimensions.addAll(projectDimensions3);

    // For every fact relationship into a used hierarchy, records its role name, or the hierarchy
    // key itself when there is no role. An unnamed join therefore counts as one role, and repeated
    // role names collapse in the set.
    if (mlProjectWithRelationships.getModels() != null)
      for (MLModel model : mlProjectWithRelationships.getModels())
        if (model.getRelationships() != null)
          for (MLRelationship factRel : model.getRelationships())
            for (String hier : hierNamesFromDimAndLevel(asProject, factRel.getTo().getDimension(), factRel.getTo().getLevel()))
              if (usedHierarchies.contains(factRel.getTo().getDimension() + "." + hier))
                if (hasStringValue(factRel.getRole_play()))
                  addToMapWithSet(rolesMap, factRel.getTo().getDimension() + "." + hier, factRel.getRole_play());
                else
                  addToMapWithSet(rolesMap, factRel.getTo().getDimension() + "." + hier, factRel.getTo().getDimension() + "." + hier);

    // Does the same for embedded relationships that come from another dimension, so roles played
    // through dimension-to-dimension links also raise the multiplier.
    if (mlProjectWithRelationships.getDimensions() != null)
      for (MLDimension mlDimension : mlProjectWithRelationships.getDimensions())
        if (mlDimension.getRelationships() != null)
          for (MLRelationship dimRel : mlDimension.getRelationships())
            if (dimRel.getType().equals("embedded") && hasStringValue(dimRel.getFrom().getDimension()))
              for (String hier : hierNamesFromDimAndLevel(asProject, dimRel.getTo().getDimension(), dimRel.getTo().getLevel()))
                if (usedHierarchies.contains(dimRel.getTo().getDimension() + "." + hier))
                  if (hasStringValue(dimRel.getRole_play()))
                    addToMapWithSet(rolesMap, dimRel.getTo().getDimension() + "." + hier, dimRel.getRole_play());
                  else
                    addToMapWithSet(rolesMap, dimRel.getTo().getDimension() + "." + hier, dimRel.getTo().getDimension() + "." + hier);

    return usedDimensions;
  }

  /**
   * Lists the hierarchies of the dimension that contain a level whose primary attribute matches
   * the named level attribute. A hierarchy appears once per matching level, and the list is empty
   * if nothing matches.
   */
  private static List<String> hierNamesFromDimAndLevel(Schema asProject, String dimName, String levelAttrName) {
    List<String> hierList = new ArrayList<>();
    Dimension dimension = asProject.dimensionFromName(dimName);
    for (Hierarchy hier : dimension.getHierarchy())
      for (Level level : hier.getLevel())
        if (level.getPrimaryAttribute().equals(asProject.getAttributeUUIDFromDimAndName(dimName, levelAttrName, null)))
          hierList.add(hier.getName());
    return hierList;
  }

  /**
   * Snowflake relationships only add their two datasets. Embedded relationships to a different
   * dimension also add the datasets, mark the matching target hierarchies and the target
   * dimension, then recurse into that dimension. The source and target dimensions must differ,
   * which stops a self-link from recursing into itself.
   */
  public static void addDatasetsAndDimensions(Schema asProject, MLProject mlProject, String dimName, Set<String> usedDimensions, Set<String> usedHierarchies, Set<String> datasets) {
    MLDimension mlDimension = mlProject.dimensionFromName(dimName);

    if (mlDimension != null) {
      List<MLRelationship> rels = mlProject.dimensionFromName(dimName).getRelationships();
      if (rels != null)
        for (MLRelationship mlRelationship : rels) {
          if (mlRelationship.getType().equals("snowflake")) {
            datasets.add(mlRelationship.getFrom().getDataset());
            datasets.add(asProject.asDatasetNameFromAttribute(mlRelationship.getTo().getLevel()));
          }

          if (mlRelationship.getType().equals("embedded") && !mlRelationship.getTo().getDimension().equals(mlRelationship.getFrom().getDimension())) {
            datasets.add(mlRelationship.getFrom().getDataset());
            datasets.add(asProject.asDatasetNameFromAttribute(mlRelationship.getTo().getLevel()));

            Dimension dimension = asProject.dimensionFromName(mlRelationship.getTo().getDimension());

            for (Hierarchy hier : dimension.getHierarchy())
              for (Level level : hier.getLevel()) {
                if (level.getPrimaryAttribute().equals(asProject.getAttributeUUIDFromDimAndName(mlRelationship.getTo().getDimension(), mlRelationship.getTo().getLevel(), null))) {
                  usedHierarchies.add(dimension.getName() + "." + hier.getName());
                  usedDimensions.add(dimension.getName());
                }
              }

            addDatasetsAndDimensions(asProject, mlProject, mlRelationship.getTo().getDimension(), usedDimensions, usedHierarchies, datasets);
          }
        }
    }
  }

  /**
   * Creates or overwrites the file at filePath, writing the header line followed by one
   * ModelMetadata.toString() line per entry.
   */
  public static void writeToCsv(List<ModelMetadata> sampleList, String header, String filePath) throws IOException
  {
    logger.info("Writing metadata to file: " + filePath);

    // PrintWriter(String) truncates an existing file and throws FileNotFoundException, an
    // IOException, when the path cannot be opened.
    PrintWriter writer = new PrintWriter(filePath);

    writer.println(header);

    for (ModelMetadata sample : sampleList) {
      writer.println(sample.toString());
    }

    writer.close();
  }

  @Data
  static class ModelMetadata {
    private String project;
    private String model;
    private Integer numMetrics;
    private Integer numDims;

    @Override
    public String toString() {
      StringBuilder dataBuilder = new StringBuilder();

      appendFieldValue(dataBuilder, this.project, false);

      appendFieldValue(dataBuilder, this.model, false);

      appendFieldValue(dataBuilder, this.numMetrics.toString(), false);

      appendFieldValue(dataBuilder, this.numDims.toString(), true);

      return dataBuilder.toString();
    }

    /**
     * A null value becomes an empty field, and a comma follows every field except the last.
     */
    private void appendFieldValue(StringBuilder dataBuilder, String fieldValue, Boolean lastField) {
      if(fieldValue != null) {
        dataBuilder.append(fieldValue);
      } else {
        dataBuilder.append("");
      }

      if(!lastField) {
        dataBuilder.append(",");
      }
    }
  }
}
