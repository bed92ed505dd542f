/*
 * Scans a directory of project XML files, loads each one into a Schema and prints tallies and
 * findings about its contents to standard output. parse sorts the file paths and hands them to
 * parseAllProjects. That method reads each project, updates per-project cube counts and calls
 * parseCubesProperties, then prints a summary. Counters are PassableInt holders, so the static
 * helpers can increment totals owned by the caller. Most other helpers inspect one loaded Schema
 * for a single concern, such as perspectives, security dimensions, unique names, calculations,
 * relationships, datasets or dimension levels, and report each hit as a printed line.
 * parseAllDatasets is a second driver with the same file loop, feeding per-project dataset counts
 * into a final tally.
 */
package com.gallario.convert;

import com.gallario.Application;
import com.gallario.configuration.ConfigProperties;
import com.gallario.ml_model.MLDimension;
import com.gallario.ml_model.MLModel;
import com.gallario.ml_model.MLProject;
import com.gallario.ml_model.MLRelationship;
import com.gallario.ml_model.MLSemiAdditive;
import com.gallario.project_2_0.Attribute;
import com.gallario.project_2_0.AttributeKey;
import com.gallario.project_2_0.AttributeProperties;
import com.gallario.project_2_0.AttributeRef;
import com.gallario.project_2_0.AttributeType;
import com.gallario.project_2_0.CalculatedMember;
import com.gallario.project_2_0.CalculatedMemberUsage;
import com.gallario.project_2_0.CubeAggregate;
import com.gallario.project_2_0.Cubes;
import com.gallario.project_2_0.DataSet;
import com.gallario.project_2_0.DataSetAttributeRef;
import com.gallario.project_2_0.DataSetKeyRef;
import com.gallario.project_2_0.DataSetRef;
import com.gallario.project_2_0.Dimension;
import com.gallario.project_2_0.DrillThrough;
import com.gallario.project_2_0.FlatProtoAttributeRef;
import com.gallario.project_2_0.Hierarchy;
import com.gallario.project_2_0.KeyedAttribute;
import com.gallario.project_2_0.KeyedAttributeRef;
import com.gallario.project_2_0.Level;
import com.gallario.project_2_0.Ordering;
import com.gallario.project_2_0.PerspectiveFlatAttributeRef;
import com.gallario.project_2_0.PerspectiveFlatDimensionRef;
import com.gallario.project_2_0.Perspectives;
import com.gallario.project_2_0.Schema;
import com.gallario.utils.Tools;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;

import org.codehaus.plexus.util.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Project tool that parses project xml's to tally various attributes of the files across all projects
 */
public class ParseProjects {

  /**
   * Shared class logger, used for the missing-input warning in parse and for level-ordering
   * mismatches in parseLevels2Projects.
   */
  private final static Logger logger = LogManager.getLogger(ParseProjects.class);

  /**
   * Parse all project xml files found in a directory
   *
   * @param inputDirectory directory holding the project xml files
   * @param appConfig application configuration
   */
  public static void parse(String inputDirectory, ConfigProperties appConfig) throws Exception {

    Tools.printHeader("");
    // The xml list is built before the directory test below, so that test can check both failure
    // conditions in one expression.
    String fileList[] = FileUtils.getFilesFromExtension(inputDirectory, new String[] { "xml" });

    // Either failure is only logged and the method carries on. An empty list then reaches
    // parseAllProjects, whose own length guard makes it print nothing.
    if (!Tools.dirExists(inputDirectory) || fileList.length == 0) {
      logger.warn("Input directory '" + inputDirectory + "' does not exist or does not contain any xml files");
    }
    // Sorting the full paths lexicographically makes the processing and printing order the same on
    // every run over the same directory.
    Arrays.sort(fileList);
    parseAllProjects(fileList, appConfig);
  }

  /**
   * A series of ad hoc tests that looks for content and context of the project xmls
   *
   * @param fileList
   * @param appConfig
   * @throws JAXBException
   * @throws FileNotFoundException
   */
  private static void parseAllProjects(String fileList[], ConfigProperties appConfig)
      throws JAXBException, FileNotFoundException {
    // With no files nothing is read and no summary is printed at all, not even the header of the
    // summary block.
    if (fileList.length > 0) {

      // Each counter is a mutable holder handed to helpers. Java passes the reference by value, so
      // a helper that does ++counter.value changes the same object this method later prints.
      PassableInt projectHasCubePropsName = new PassableInt(0);
      PassableInt totalCubes = new PassableInt(0);  // total number of cubes across all project files
      PassableInt totalCubesVisible = new PassableInt(0);  // total number of cubes that have visible = true
      PassableInt totalCubesVisibleFalse = new PassableInt(0);  // total number of cubes that have visible = false
      PassableInt totalCubesVisibleNull = new PassableInt(0);  // total number cubes that have visible = null (not present)
      PassableInt totalAdditivityBools = new PassableInt(0);
      PassableInt totalAdditivityStrings = new PassableInt(0);
      PassableInt totalAdditivityTypes = new PassableInt(0);
      PassableInt totalModelAttributes = new PassableInt(0);
      PassableInt totalmultiplicityNone = new PassableInt(0);
      PassableInt totalmultiplicityTagOnly = new PassableInt(0);
      PassableInt totalmultiplicityValue = new PassableInt(0);
      PassableInt totalDims = new PassableInt(0);
      PassableInt totalDegenDimsCombinedTypes = new PassableInt(0);
      PassableInt totalRegularDimsCombinedTypes = new PassableInt(0);
      // TreeSets keep each name once and in sorted order. The summary can then print set sizes as
      // distinct counts and list the members alphabetically.
      TreeSet<String> degenMultiTypesCustomers = new TreeSet<>();
      TreeSet<String> degenMultiTypesProjects = new TreeSet<>();
      TreeSet<String> regularMultiTypesCustomers = new TreeSet<>();
      PassableInt totalAttrDups = new PassableInt(0);  // total number of dim attrs that are repeated within the same dim
      PassableInt totalCalcDups = new PassableInt(0);
      PassableInt totalMeasureOrphans = new PassableInt(0);
      PassableInt totalAggs = new PassableInt(0);  // total count of aggregates in all projects
      PassableInt totalDrills = new PassableInt(0);  // total count of drills in all projects
      PassableInt totalParitions = new PassableInt(0);  // total count of partitions in all projects
      PassableInt totalPerspectives = new PassableInt(0);  // total count of perspectives in all projects
      PassableInt totalDupCalcs = new PassableInt(0);  // total count of duplicate named calculations in all projects
      PassableInt projectsHaveCubeCaptions = new PassableInt(0);
      PassableInt projectsHaveCalcCaptions = new PassableInt(0);
      TreeSet<String> projectsOrphanedMeasures = new TreeSet<>();
      TreeSet<String> projectsWithMeasures = new TreeSet<>();
      TreeSet<String> customersOrphanedMeasures = new TreeSet<>();
      TreeSet<String> dimDupCustomers = new TreeSet<>();
      TreeSet<String> dimDupProjects = new TreeSet<>();
      TreeSet<String> attrDupCustomers = new TreeSet<>();
      TreeSet<String> attrDupProjects = new TreeSet<>();
      TreeSet<String> allCustomers = new TreeSet<>();
      TreeSet<String> asVersions = new TreeSet<>();
      TreeSet<String> asVersionsOld = new TreeSet<>();
      TreeSet<String> asVersionsNew = new TreeSet<>();
      TreeSet<String> projects = new TreeSet<>();
      TreeSet<String> list = new TreeSet<>();

      // These Integer tallies are only changed inside this loop and never passed to a helper, so
      // plain locals suffice here instead of PassableInt holders.
      Integer multiCubes = 0;
      Integer moreThan3Cubes = 0;
      Integer moreThan5Cubes = 0;
      Integer maxCubes = 0;
      String maxProject = "";
      String maxProjects = "";
      // HashSet of column type names. It is printed through the sorted-print helper, so the
      // summary shows it in order even though the set itself is unordered.
      Set<String> colTypes = new HashSet<>();

      // A TreeMap, so the loop after the file scan prints its entries in ascending string order of
      // the keys.
      Map<String, Integer> relationshipStats = new TreeMap<>();

      for (int i = 0; i < fileList.length; ++i) {
        // The extension test ignores letter case because the name is lower-cased first. Any other
        // entry is skipped without output and does not count toward the customers.
        if (fileList[i].toLowerCase().endsWith(".xml")) {

          // The customer name comes from the file path. allCustomers is a set, so several files
          // from the same customer count once in the summary.
          String customer = ExtractProjects.prefix(fileList[i]);
          allCustomers.add(customer);
          Schema asProject = null;

          // Everything below dereferences the result and its cubes element directly. The reader
          // must therefore return a non-null Schema that has a cubes element.
          asProject = Application.readInProject(fileList[i], appConfig);

          // count projects by number of cubes
          if (asProject.getCubes().getCube().size() > 1) {
            // The thresholds are strict. A project with 6 cubes raises multiCubes, moreThan3Cubes
            // and moreThan5Cubes, while one with exactly 3 cubes raises only multiCubes.
            multiCubes += 1;
          }
          if (asProject.getCubes().getCube().size() > 3) {
            moreThan3Cubes += 1;
          }
          if (asProject.getCubes().getCube().size() > 5) {
            moreThan5Cubes += 1;
          }
          // Strict greater-than keeps the first project that reaches a new maximum. A later
          // project with the same cube count does not replace maxProject.
          if (asProject.getCubes().getCube().size() > maxCubes) {
            maxCubes = asProject.getCubes().getCube().size();
            maxProject = customer + "." + asProject.getName();
          }
          // Projects with 10 or more cubes are appended as "customer.name: count". Each entry
          // starts with ", ", including the first, so the string begins with a separator.
          if (asProject.getCubes().getCube().size() > 9) {
            maxProjects += ", " + customer + "." + asProject.getName() + ": " + asProject.getCubes().getCube().size();
          }

          if (asProject.getProperties() != null
              && asProject.getProperties().getNameOrDescriptionOrNotes() != null
              && asProject.getProperties().getNameOrDescriptionOrNotes().size() > 0) {
          }

          // The progress line is printed only when a '/' occurs past index 1, and the substring is
          // then the bare file name. The two totals shown are the values before this file's
          // parseCubesProperties call.
          if (fileList[i].lastIndexOf("/") > 1) {
            System.out.println("*** Parsing: "
                + fileList[i].substring(fileList[i].lastIndexOf("/") + 1)
                + " ***   totalProjectCubes: " + projectsHaveCubeCaptions.value + ",  totalProjectCalcs: " + projectsHaveCalcCaptions.value);
          }

          // Of all the counters passed here, the callee increments only the last one, which it
          // receives as totalProjects, and by at most one per project.
          parseCubesProperties(asProject,
              projectHasCubePropsName,
              totalCubes,
              totalAggs,
              totalDrills,
              totalParitions,
              totalPerspectives,
              totalCubesVisible,
              totalCubesVisibleFalse,
              totalCubesVisibleNull,
              projectsHaveCubeCaptions);

        }
      }

      // Prints the relationship tallies in the map's key order before the summary block.
      for (Map.Entry<String, Integer> entry : relationshipStats.entrySet()) {
        System.out.println(entry.getKey() + ": " + entry.getValue());
      }

      // fileList.length counts every path returned by the scan. A path that fails the extension
      // test above is still included in this number.
      System.out.println("\nSUMMARY OF TESTS across " + fileList.length + " projects from " + allCustomers.size() + " customers");

      System.out.println("- Dimensions with duplicates: " + totalDims.value + " dimensions were found with multiples across " +
          dimDupProjects.size() + " projects, from customers (" + dimDupCustomers.size() + "): " + Tools.printSetSorted(dimDupCustomers, ""));

      System.out.println("- Attributes with duplicates within a Dimension: " + totalAttrDups.value + " attributes were found with multiples in a dimension across " +
          attrDupProjects.size() + " projects, from customers (" + attrDupCustomers.size() + "): " + Tools.printSetSorted(attrDupCustomers, ""));

      System.out.println("- Cubes visible: " + totalCubesVisible.value + ", not visible: " + totalCubesVisibleFalse.value + ", and no property: " + totalCubesVisibleNull.value);

      System.out.println("- Dimensions with combined types originating as degenerate: " + totalDegenDimsCombinedTypes.value +
          "  and regular: " + totalRegularDimsCombinedTypes.value + ", across " + degenMultiTypesProjects.size() + " projects, from customers (" + degenMultiTypesCustomers.size() + "): " + Tools.printSetSorted(degenMultiTypesCustomers, ""));

      System.out.println("- Measures that are orphaned: " + totalMeasureOrphans.value + " across " +
          projectsOrphanedMeasures.size() + " projects, from customers (" + customersOrphanedMeasures.size() + "): " + Tools.printSetSorted(customersOrphanedMeasures, ""));

      System.out.println("- Calculation duplicates found: " + totalDupCalcs.value);

      System.out.println("- Multiplicity values on secondary attributes: " + totalmultiplicityNone.value + " null, " + totalmultiplicityTagOnly.value + " tag only, " + totalmultiplicityValue.value + " with value");

      System.out.println("- AtScale versions found: " + Tools.printSet(asVersions, ""));

      System.out.println("- Projects with dims with /: " + Tools.printSet(projects, ""));

      System.out.println("- Projects with missing captions: " + projectsHaveCubeCaptions.value + " missing in cubes, " +
          projectsHaveCalcCaptions.value + " missing in calcs");

      System.out.println("- Total security dims found: " + totalDims.value);

      // tally of column data types
      System.out.println("- Column data types found: " + Tools.printSetSorted(colTypes));

      // levels definitions
      System.out.println("- Level types found: " + Tools.printSetSorted(list));

      System.out.println("");
    }
  }

  /**
   * Parse all perspectives for a given project and parse out some content
   *
   * @param asProject
   */
  private static void parsePerspectives(Schema asProject) {

    // A perspective list that is missing or empty skips the whole scan. The same guard is used
    // again per perspective for its flat attribute refs.
    if (asProject.getPerspectives() != null
        && asProject.getPerspectives().getPerspective().size() > 0) {
      for (Perspectives.Perspective perspective : asProject.getPerspectives().getPerspective()) {
        if (perspective.getFlatAttributes() != null
            && perspective.getFlatAttributes().getFlatAttributeRef().size() > 0) {
          for (PerspectiveFlatAttributeRef attrRef : perspective.getFlatAttributes().getFlatAttributeRef()) {
            asProject.measureNameFromUUIDAny(attrRef.getId());
            // Every flat attribute ref in a perspective is expected to resolve to a measure,
            // because the result is dereferenced directly on the next line.
            Attribute meas = asProject.getMeasureFromUUID(attrRef.getId(), null);
            // Only percentile instances or groups are reported. Other measures in the perspective
            // pass silently.
            if (meas.isPercentileInstanceOrGroup()) {
              System.out.println("XXX Found percentile instance or group '" + meas.getName() + "' in perspective: " + perspective.getName());
            }
          }
        }
      }
    }
  }

  /**
   * Parse all perspectives, drills, and aggs for a project to see if they contain any security dimensions
   *
   * @param asProject
   */
  private static void parseSecurityUsage(Schema asProject) {

    // Works in two phases. First the security dimensions and the ids they use are collected; then
    // perspectives, drill throughs, aggregates and cube partitions are searched for those ids.
    if (asProject.getDimensions() != null) {
      // Holds the security attribute id, the security level id and that level's key ref.
      // References found later can then match either by attribute id or by key id.
      Set<String> securityAttrIds = new HashSet<>();
      Set<String> securityDimIds = new HashSet<>();

      // collect all security dims and attributes
      for (Dimension dimension : asProject.getDimensions().getDimensions()) {
        Attribute securityAttr = dimension.securityAttribute(asProject);
        KeyedAttribute securityLevel = dimension.securityLevelKA(asProject);
        // Only the security attribute is tested. A dimension with one must also yield a security
        // level, because that level's id, key ref and name are used without a check.
        if (securityAttr != null) {
          System.out.println("  - Found security dimension '" + dimension.getName() + "' using attr '" +
              (securityAttr != null ? securityAttr.getName() : "") + "' and level '" + (securityLevel != null ? securityLevel.getName() : "") + "'");
          securityAttrIds.add(securityAttr.getId());
          securityAttrIds.add(securityLevel.getId());
          securityAttrIds.add(securityLevel.getKeyRef());
          securityDimIds.add(dimension.getId());

          // print descriptions of dim, hier and level
          if (Tools.hasStringValue(dimension.getProperties().getPropValue("description"))) {
            System.out.println("    Dim description: " + dimension.getProperties().getPropValue("description"));
          }
          if (Tools.hasStringValue(dimension.getHierarchy().get(0).getProperties().getPropValue("description"))) {
            System.out.println("    Hier description: " + dimension.getHierarchy().get(0).getProperties().getPropValue("description"));
          }
          if (Tools.hasStringValue(dimension.getHierarchy().get(0).getLevel().get(0).getProperties().getPropValue("description"))) {
            System.out.println("    Level description: " + dimension.getHierarchy().get(0).getLevel().get(0).getProperties().getPropValue("description"));
          }

          // check that names are consistent
          if (!securityLevel.getName().equals(dimension.getName() + "_user_id") ||
              !dimension.getHierarchy().get(0).getName().equals(dimension.getName())) {
            System.out.println("    Inconsistent names\n        Dim:    " + dimension.getName() +
                "\n        Hier:   " + dimension.getHierarchy().get(0).getName() +
                "\n        Level:  " + securityLevel.getName() +
                "\n        Second: " + securityAttr.getName() + "");
          }

        }
      }
      // Both sets are filled in the same block, so they are either both empty or both non-empty. A
      // project without security dimensions skips every usage check below.
      if (securityAttrIds.size() > 0 && securityDimIds.size() > 0) {
        // TODO: do we need to check primary/sorting/description/name attributes too?

        // parse the used security dims and attributes to see if they appear in xout objects
        if (asProject.getPerspectives() != null
            && asProject.getPerspectives().getPerspective().size() > 0) {
          for (Perspectives.Perspective perspective : asProject.getPerspectives().getPerspective()) {
            // Perspective dimensions are matched by dimension id against the collected security
            // dimension ids.
            if (perspective.getFlatDimensions() != null) {
              for (PerspectiveFlatDimensionRef dimRef : perspective.getFlatDimensions().getFlatDimensionRef()) {
                // check if dim id is in security id's
                if (securityDimIds.contains(dimRef.getId())) {
                  System.out.println("  - (perspective) Security dimension '" + asProject.dimNameFromId(dimRef.getId()) + "' used in perspective: " + perspective.getName());
                }
              }
            }
            if (perspective.getFlatAttributes() != null
                && perspective.getFlatAttributes().getFlatAttributeRef().size() > 0) {
              for (PerspectiveFlatAttributeRef attrRef : perspective.getFlatAttributes().getFlatAttributeRef()) {
                if (securityAttrIds.contains(attrRef.getId())) {
                  System.out.println("  - (perspective) Security attribute '"
                      + asProject.getAttributeNameFromUUID(attrRef.getId()) + "' used in perspective: " + perspective.getName());
                }
              }
            }
          }
        }

        // Each cube is searched in four places: drill-through participants, aggregate attributes,
        // aggregate partitions, aggregate distribution keys and the cube's own partition property.
        for (Cubes.Cube cube : asProject.getCubes().getCube()) {

          if (cube.getActions() != null) {
            for (DrillThrough drill : cube.getActions().getDrillThrough()) {
              if (drill.getParticipants() != null) {
                // The participant list mixes element kinds. The element's local name selects
                // between "attribute-ref" and "key-ref", both values are read as
                // FlatProtoAttributeRef, and any other kind is ignored.
                for (JAXBElement elt : drill.getParticipants().getFlatProtoAttribute()) {
                  if (elt.getName().getLocalPart().equals("attribute-ref")) {
                    String attrId = ((FlatProtoAttributeRef) elt.getValue()).getId();
                    if (securityAttrIds.contains(attrId)) {
                      System.out.println("  - (drill) Security attribute '"
                          + asProject.getAttributeNameFromUUID(attrId) + "' used in drill through '" + drill.getName() + "' in cube: " + cube.getName());
                    }
                  }
                  // A key-ref hit is reported under the keyed attribute that owns the key, found
                  // through getKeyedAttributeFromAnyKeyRef, because the id itself is a key id and
                  // not an attribute id.
                  if (elt.getName().getLocalPart().equals("key-ref")) {
                    String keyId = ((FlatProtoAttributeRef) elt.getValue()).getId();
                    if (securityAttrIds.contains(keyId)) {
                      System.out.println("  - (drill) Security attribute (by key) '"
                          + asProject.getKeyedAttributeFromAnyKeyRef(keyId).getName() + "' used in drill through '" + drill.getName() + "' in cube: " + cube.getName());
                    }
                  }
                }
              }
            }
          }

          // For each aggregate, its attribute, partition and distribution-key lists are scanned in
          // turn. A missing or empty list is skipped on its own, without affecting the other two.
          if (cube.getAggregates() != null) {
            for (CubeAggregate agg : cube.getAggregates().getAggregate()) {
              if (agg.getAttributes() != null && agg.getAttributes().getFlatProtoAttribute().size() > 0) {
                for (JAXBElement elt : agg.getAttributes().getFlatProtoAttribute()) {
                  if (elt.getName().getLocalPart().equals("attribute-ref")) {
                    String attrId = ((FlatProtoAttributeRef) elt.getValue()).getId();
                    if (securityAttrIds.contains(attrId)) {
                      System.out.println("  - (agg attr) Security attribute '"
                          + asProject.getAttributeNameFromUUID(attrId) + "' used by attributes in aggregate '" + agg.getName() + "' in cube: " + cube.getName());
                    }
                  }
                  if (elt.getName().getLocalPart().equals("key-ref")) {
                    String keyId = ((FlatProtoAttributeRef) elt.getValue()).getId();
                    if (securityAttrIds.contains(keyId)) {
                      System.out.println("  - (agg attr) Security attribute (by key) '"
                          + asProject.getKeyedAttributeFromAnyKeyRef(keyId).getName() + "' used by attributes in aggregate '" + agg.getName() + "' in cube: " + cube.getName());
                    }
                  }
                }
              }
              if (agg.getPartitions() != null && agg.getPartitions().getFlatProtoAttribute().size() > 0) {
                for (JAXBElement elt : agg.getPartitions().getFlatProtoAttribute()) {
                  if (elt.getName().getLocalPart().equals("attribute-ref")) {
                    String attrId = ((FlatProtoAttributeRef) elt.getValue()).getId();
                    if (securityAttrIds.contains(attrId)) {
                      System.out.println("  - (agg partition) Security attribute '"
                          + asProject.getAttributeNameFromUUID(attrId) + "' used by partition in aggregate '" + agg.getName() + "' in cube: " + cube.getName());
                    }
                  }
                  if (elt.getName().getLocalPart().equals("key-ref")) {
                    String keyId = ((FlatProtoAttributeRef) elt.getValue()).getId();
                    if (securityAttrIds.contains(keyId)) {
                      System.out.println("  - (agg partition) Security attribute (by key) '"
                          + asProject.getKeyedAttributeFromAnyKeyRef(keyId).getName() + "' used by partition in aggregate '" + agg.getName() + "' in cube: " + cube.getName());
                    }
                  }
                }
              }
              if (agg.getDistributionKeys() != null && agg.getDistributionKeys().getFlatProtoAttribute().size() > 0) {
                for (JAXBElement elt : agg.getDistributionKeys().getFlatProtoAttribute()) {
                  if (elt.getName().getLocalPart().equals("attribute-ref")) {
                    String attrId = ((FlatProtoAttributeRef) elt.getValue()).getId();
                    if (securityAttrIds.contains(attrId)) {
                      System.out.println("  - (agg dsn) Security attribute '"
                          + asProject.getAttributeNameFromUUID(attrId) + "' used by distribute key in aggregate '" + agg.getName() + "' in cube: " + cube.getName());
                    }
                  }
                  if (elt.getName().getLocalPart().equals("key-ref")) {
                    String keyId = ((FlatProtoAttributeRef) elt.getValue()).getId();
                    if (securityAttrIds.contains(keyId)) {
                      System.out.println("  - (agg dsn) Security attribute (by key) '"
                          + asProject.getKeyedAttributeFromAnyKeyRef(keyId).getName() + "' used by distribute key in aggregate '" + agg.getName() + "' in cube: " + cube.getName());
                    }
                  }
                }
              }

            }
          }
          // Partitions declared in the cube properties are checked last, with the same
          // attribute-ref and key-ref split as the aggregate lists.
          if (cube.getProperties() != null && cube.getProperties().getPartitionsProp() != null) {
            for (JAXBElement elt : cube.getProperties().getPartitionsProp().getFlatProtoAttribute()) {
              if (elt.getName().getLocalPart().equals("attribute-ref")) {
                String attrId = ((FlatProtoAttributeRef) elt.getValue()).getId();
                if (securityAttrIds.contains(attrId)) {
                  System.out.println("  - (partition) Security attribute '"
                      + asProject.getAttributeNameFromUUID(attrId) + "' used by cube partitions in cube: " + cube.getName());
                }
              }
              if (elt.getName().getLocalPart().equals("key-ref")) {
                String keyId = ((FlatProtoAttributeRef) elt.getValue()).getId();
                if (securityAttrIds.contains(keyId)) {
                  System.out.println("  - (partition) Security attribute (by key) '"
                      + asProject.getKeyedAttributeFromAnyKeyRef(keyId).getName() + "' used by cube partitions in cube: " + cube.getName());
                }
              }
            }
          }

        }
      }
    }
  }

  /**
   * Make sure unique names are in fact unique across multiple types of entities
   *
   * @param asProject to parse for unique names
   */
  private static void parseUniqueNames(Schema asProject) {

    // map of name to list of object types uses the name - if there is more than 1 - a conflict exists
    Map<String, Set<String>> uniqueNameMap = new HashMap<>();

    // Each name maps to the set of entity kinds that use it. For example, a dataset and a
    // dimension both named "Orders" leave {dataset, dimension} under "Orders", and that name is
    // reported.
    if (asProject.getDataSets() != null) {
      for (DataSet dataSet : asProject.getDataSets().getDataSet()) {
        Tools.addToMapWithSet(uniqueNameMap, dataSet.getName(), "dataset");
      }
    }
    if (asProject.getDimensions() != null) {
      for (Dimension dim : asProject.getDimensions().getDimensions()) {
        Tools.addToMapWithSet(uniqueNameMap, dim.getName(), "dimension");
      }
    }
    // Because the map values are sets of kinds, two measures with the same name in different cubes
    // add "measure" only once. Such a clash is therefore not reported as a conflict.
    for (Cubes.Cube cube : asProject.getCubes().getCube()) {
      if (cube.getAttributes() != null) {
        for (Attribute measure : cube.getAttributes().getAttributesOnly()) {
          Tools.addToMapWithSet(uniqueNameMap, measure.getName(), "measure");
        }
      }
    }

    // A name is printed only when more than one kind uses it. Duplicates within a single kind are
    // not reported by this check.
    for (Map.Entry<String, Set<String>> pair : uniqueNameMap.entrySet()) {
      if (pair.getValue().size() > 1) {
        System.out.println("  - UniqueName not unique for '" + pair.getKey() + "': " + pair.getValue());
      }
    }

  }

  /**
   * Test the calculations referenced in all cubes to see if they have duplicates
   *
   * @param asProject to check
   */
  private static void parseCalculations(Schema asProject, PassableInt numProjects) {

    // map from calc id - they should only have one reference unless we have shared calcs
    if (asProject.getCubes().getCube().size() > 1) {
      // The reference check runs only for projects with more than one cube. calcRefsMap counts
      // cube references per calc id, and calcNamesMap collects the ids that share a name.
      Map<String, Integer> calcRefsMap = new HashMap<>();
      Map<String, Set<String>> calcNamesMap = new HashMap<>();

      // get trivial instances of duplicate named and numbered calcs
      if (asProject.getCalculatedMembers() != null) {
        // build initial main list - will have all calcs from project with zero references
        for (CalculatedMember calc : asProject.getCalculatedMembers().getCalculatedMember()) {
          // Every project calc starts at zero references. The usage loop below can then increment
          // it, and unknown ids stay out of the map.
          calcRefsMap.put(calc.getId(), 0);
          Tools.addToMapWithSet(calcNamesMap, calc.getName(), calc.getId());
        }

        // count usages
        for (Cubes.Cube cube : asProject.getCubes().getCube()) {
          if (cube.getCalculatedMembers() != null) {
            for (CalculatedMemberUsage usage : cube.getCalculatedMembers().getCalculatedMemberRef()) {
              // References to ids that are not project calcs are skipped rather than added, so
              // only declared calculations are counted.
              if (calcRefsMap.containsKey(usage.getId())) {
                calcRefsMap.put(usage.getId(), calcRefsMap.get(usage.getId()) + 1);
              }
            }
          }
        }

        // For example, a calc referenced by cubes A and B reaches 2 and is printed. A calc listed
        // twice in the same cube also reaches 2.
        for (Map.Entry<String, Integer> pair : calcRefsMap.entrySet()) {
          if (pair.getValue() > 1) {
            System.out.println("  - Found dup calc uuid '" + pair.getKey() + "' with " + pair.getValue() + " references");
          }
        }
        // For a name held by several ids, each id is printed with its own reference count from
        // calcRefsMap. An id no cube references shows 0.
        for (Map.Entry<String, Set<String>> pair : calcNamesMap.entrySet()) {
          if (pair.getValue().size() > 1) {
            for (String uuid : pair.getValue()) {
              System.out.println("  - Found dup calc name '" + pair.getKey() + "' with UUID: " + uuid + " with " + calcRefsMap.get(uuid) + " cube(s)");
            }
          }
        }

      }

    }

    Boolean hit = false;
    if (asProject.getCalculatedMembers() != null) {
    }

    if (hit) {
      ++numProjects.value;
    }
  }

  /**
   * Check project levels against another for order
   *
   * @param asProject that is the order standard
   * @param asProject2 to check
   */
  private static void parseLevels2Projects(Schema asProject, Schema asProject2) {

    // loop through the dims and hier and see if level orders are the same
    if (asProject.getDimensions() != null) {
      // Dimensions are paired by name, and their hierarchies and levels are compared by position.
      // The matched dimension must therefore have at least as many hierarchies and levels at each
      // index as the standard one.
      for (Dimension dim1 : asProject.getDimensions().getDimensions()) {

        // use dim2 to get project dims, assume order the same, break on first non-match
        Dimension dim2 = asProject2.dimensionFromName(dim1.getName());
        if (dim2 != null) {
          for (Integer h1 = 0; h1 < dim1.getHierarchy().size(); ++h1) {
            for (Integer l1 = 0; l1 < dim1.getHierarchy().get(h1).getLevel().size(); ++l1) {
              // Levels match when their primary attributes resolve to the same name, ignoring
              // letter case. For example, "Month" and "MONTH" match.
              if (!asProject.getAttributeNameFromUUID(
                  dim1.getHierarchy().get(h1).getLevel().get(l1).getPrimaryAttribute()).equalsIgnoreCase(
                  asProject2.getAttributeNameFromUUID(
                      dim2.getHierarchy().get(h1).getLevel().get(l1).getPrimaryAttribute()))) {
                logger.warn("Ordering does not match between levels in dim: " + dim1.getName() +
                    ", hier: " + dim1.getHierarchy().get(h1).getName());
                // The first mismatch ends the whole check, so later dimensions of the project are
                // not compared or reported.
                return;
              }
            }
          }
        }
      }
    }

  }

  /**
   * Look for duplicate named calcs
   *
   * @param asProject to check
   */
  private static void parseDuplicateCalcs(Schema asProject, PassableInt totalDupCalcs) {

    if (asProject.getCalculatedMembers() != null
        && Tools.hasListValueAny(asProject.getCalculatedMembers().getCalculatedMember())) {

      // Names of duplicate pairs are grouped by how many of the two calcs are unreferenced:
      // removed0 means both are used, removed1 means one is unused, removed2 means both are
      // unused.
      Set<String> removed1 = new HashSet<>();
      Set<String> removed2 = new HashSet<>();
      Set<String> removed0 = new HashSet<>();

      // outer loop covers every calc
      for (Integer loc1 = 0; loc1 < asProject.getCalculatedMembers().getCalculatedMember().size(); ++loc1) {
        CalculatedMember loc1Calc = asProject.getCalculatedMembers().getCalculatedMember().get(loc1);
        // inner loop has loc + 1 to the rest of the list
        for (Integer loc2 = loc1 + 1; loc2 < asProject.getCalculatedMembers().getCalculatedMember().size(); ++loc2) {
          CalculatedMember loc2Calc = asProject.getCalculatedMembers().getCalculatedMember().get(loc2);

          // compare loc1 calc name to loc2 name
          if (!loc1.equals(loc2) && loc1Calc.getName().equals(loc2Calc.getName())) {
            ++totalDupCalcs.value;
            Integer numRemoved = 0;
            // calcReferenced decides whether a calc is used. Each unused side of the pair adds
            // one, so numRemoved is 0, 1 or 2.
            if (!asProject.calcReferenced(loc1Calc.getId())) {
              ++numRemoved;
            }
            if (!asProject.calcReferenced(loc2Calc.getId())) {
              ++numRemoved;
            }
            switch (numRemoved) {
              case 0:
                removed0.add(loc1Calc.getName());
                break;
              case 1:
                removed1.add(loc1Calc.getName());
                break;
              case 2:
                removed2.add(loc1Calc.getName());
                break;
            }
          }
        }
      }

      // print stats for each of the states found
      removed1.removeAll(removed2);
      if (removed0.size() > 0) {
        System.out.println("  - Duplicate calculations found that are both used: " + Tools.printSet(removed0, ""));
      }
      if (removed1.size() > 0) {
        System.out.println("  - Duplicate calculations found with 1 unused and removed: " + Tools.printSet(removed1, ""));
      }
      if (removed2.size() > 0) {
        System.out.println("  - Duplicate calculations found with both unused and removed: " + Tools.printSet(removed2, ""));
      }

    }

  }

  /**
   * Check the measures of all cubes for semi-additive properties
   *
   * @param asProject to check
   */
  private static void parseMeasures(
      Schema asProject,
      String customer,
      PassableInt totalMeasureOrphans,
      Set<String> projectsForMeasures,
      Set<String> customersForMeasures,
      Set<String> projectsWithMeasures) {

    Set<String> measuresUUID = new HashSet<>();

    // Only semi-additive cube attributes are passed on for additivity parsing. Cubes without
    // attributes are skipped.
    for (Cubes.Cube cube : asProject.getCubes().getCube()) {
      if (cube.getAttributes() != null) {
        for (Attribute cubeAttr : cube.getAttributes().getAttributesOnly()) {
          Boolean foundMeasure = false;
          if (cubeAttr.isSemiAdditive()) {
            parseAdditivity(cubeAttr.getProperties(), asProject, cubeAttr.getName(), cube.getName());
          }
        }
      }
    }
  }

  private static void parseAdditivity(AttributeProperties props, Schema asProject, String attrName, String cubeName) {

    // Scans the property elements for one whose local name is "type". Only when its value has a
    // measure with additivity does the method build an MLSemiAdditive and read the subspace.
    for (JAXBElement elt : props.getNameOrDescriptionOrNotes()) {
      if (elt.getName().getLocalPart().equals("type")) {
        if (elt.getValue() != null) {
          AttributeType type = (AttributeType) elt.getValue();
          if (type.getMeasure() != null && type.getMeasure().getAdditivity() != null) {
            MLSemiAdditive additivity = new MLSemiAdditive();
            type.getMeasure().getAdditivity().getSubspace();
          }
        }
      }
    }

  }

  /**
   * Collect the migration version of the project and walk the keyed attributes
   */
  private static void parseAttributes(Schema asProject, PassableInt totalKAEmptyValue,
      PassableInt totalKAMultiEmptyValues, Set<String> asVersions, Set<String> asVersionsOld,
      Set<String> asVersionsNew) {

    // Projects without annotations or without a migration version add an empty string. The sorted
    // set then holds at most one empty entry, however many projects lack a version.
    asVersions.add(asProject.getAnnotations() != null && Tools.hasStringValue(asProject.getAnnotations().getMigrationVersion())
        ? asProject.getAnnotations().getMigrationVersion()
        : "");

    if (asProject.getAttributes() != null) {
      for (KeyedAttribute attribute : asProject.getAttributes().getKeyedAttributesOnly()) {
      }
    }

  }

  private static void parseRelationships(Schema asProject, String customer, Map<String, Integer> counts) {

    // execute the parse of relationships in the conversion code - catch any errors and report
    MLProject mlProjectWithRelationships = new MLProject();
    try {
      AtScaleToML.addJoinsIn(asProject, mlProjectWithRelationships, true, null);
    } catch (Exception e) {
      System.out.println("ERROR in addJoinsIn: " + e.getMessage());
      return;
    }

    if (mlProjectWithRelationships.getModels() != null) {
      for (MLModel model : mlProjectWithRelationships.getModels()) {
        // The numbered key prefixes ("1. fact" through "8. match") make the keys sort in that
        // order when the counts map is a TreeMap.
        for (MLRelationship factRel : model.getRelationships()) {
          Tools.addToMapWithInt(counts, "1. fact");
          addRelStats(asProject, factRel, counts);

          // does this fact pair up with any other facts?
          for (MLRelationship factRel2 : model.getRelationships()) {
            // require same dataset, different join columns and same dim level
            if (factRel.getFrom().getDataset().equals(factRel2.getFrom().getDataset()) &&
                !Tools.listsMatchWithOrder(factRel.getFrom().getJoin_columns(), factRel2.getFrom().getJoin_columns()) &&
                factRel.getTo().getDimension().equals(factRel2.getTo().getDimension()) &&
                factRel.getTo().getLevel().equals(factRel2.getTo().getLevel())) {
              Tools.addToMapWithInt(counts, "7. shared dim");
              // At most one "7. shared dim" is added per outer relationship, however many partners
              // it has.
              break; // don't keep counting past one
            }
          }
        }
      }

      // process the dim relationships
      if (mlProjectWithRelationships.getDimensions() != null) {
        for (MLDimension mlDim : mlProjectWithRelationships.getDimensions()) {
          if (mlDim.getRelationships() != null) {
            for (MLRelationship dimRel : mlDim.getRelationships()) {
              Tools.addToMapWithInt(counts, "2. dim");
              addRelStats(asProject, dimRel, counts);

              // does this dim relationship pair up with any other?
              for (MLRelationship dimRel2 : mlDim.getRelationships()) {
                // require same dataset, different join columns and same dim level
                if (dimRel.getFrom().getDataset().equals(dimRel2.getFrom().getDataset()) &&
                    !Tools.listsMatchWithOrder(dimRel.getFrom().getJoin_columns(), dimRel2.getFrom().getJoin_columns()) &&
                    dimRel.getTo().getDimension().equals(dimRel2.getTo().getDimension()) &&
                    dimRel.getTo().getLevel().equals(dimRel2.getTo().getLevel())) {
                  Tools.addToMapWithInt(counts, "7. shared dim");
                  break; // don't keep counting past one
                }
              }
            }
          }
        }
      }
    }
  }

  // add stats collected on a single relationship, either in a model or dim
  private static void addRelStats(Schema asProject, MLRelationship rel, Map<String, Integer> counts) {

    // Any relationship without more than one join column, including one with none, is counted as
    // single-column.
    if (rel.getFrom().getJoin_columns().size() > 1) {
      Tools.addToMapWithInt(counts, "4. multi-column");
    } else {
      Tools.addToMapWithInt(counts, "3. single-column");
    }

    // get level details for this relationship
    if (!Tools.hasStringValue(rel.getTo().getLevel())) {
      System.out.println("STOP");
    }
    // A level that isLeaf cannot find also counts as "5. leaf", because isLeaf returns true when
    // the dimension or level is unknown.
    if (isLeaf(asProject, rel.getTo().getDimension(), rel.getTo().getLevel())) {
      Tools.addToMapWithInt(counts, "5. leaf");
    } else {
      Tools.addToMapWithInt(counts, "6. non-leaf");
    }

    // compare the data types of the join columns to those of the level key columns
    ArrayList<String> types1 = asProject.dataTypesFromColumnNames(asProject, rel.getFrom().getDataset(), rel.getFrom().getJoin_columns());
    KeyedAttribute ka = asProject.getKeyedAttributeFromName(rel.getTo().getLevel());
    ArrayList<String> types2 = asProject.dataTypesFromKA(asProject, ka);

    // Lists of different length are printed and add no counts. Otherwise, join types [INT, STRING]
    // against key types [INT, INT] add one "8. match" and one "STRING -> INT" entry.
    if (types1.size() != types2.size()) {
      System.out.println("XXX Missing column data types needed for lookup. types1: " + types1 + ", types2: " + types2);
    } else {
      for (Integer i = 0; i < types1.size(); ++i) {
        if (types1.get(i).equals(types2.get(i))) {
          Tools.addToMapWithInt(counts, "8. match");
        } else {
          Tools.addToMapWithInt(counts, types1.get(i) + " -> " + types2.get(i));
        }
      }
    }

  }

  // check if KA in dim hier is a leaf node
  private static boolean isLeaf(Schema asProject, String dimName, String levelName) {

    // The dimension is looked up by name, and every hierarchy is scanned. The first level whose
    // primary attribute equals the named keyed attribute's id decides the result.
    Dimension dim = asProject.dimensionFromName(dimName);

    if (dim != null) {
      for (Hierarchy hier : dim.getHierarchy()) {
        for (Integer i = 0; i < hier.getLevel().size(); ++i) {
          if (hier.getLevel().get(i).getPrimaryAttribute() != null &&
              asProject.getKeyedAttributeFromName(levelName) != null &&
              hier.getLevel().get(i).getPrimaryAttribute().equals(asProject.getKeyedAttributeFromName(levelName).getId())) {
            // check if there is a next level
            if (i == hier.getLevel().size() - 1) {
              return true;
            } else {
              return false;
            }
          }
        }
      }
    }

    // dim or level not found in this project
    return true;
  }

  /**
   * Check if a dataset key ref with the given id has a complete value of true
   *
   * @param asProject to check
   * @param keyRefId of the key ref to check
   * @return true if the key ref has a dataset with a complete = true label
   */
  private static boolean hasKeyRefCompleteTrue(Schema asProject, String keyRefId) {

    // Project datasets are searched before cube datasets, and the first match returns. The flag
    // must be exactly the string "true". A key ref with no complete value does not match.
    for (DataSet ds : asProject.getDataSets().getDataSet()) {
      // The project's datasets element and each dataset's logical element must be present, because
      // both are dereferenced without a check.
      for (DataSetKeyRef kr : ds.getLogical().getKeyRefsOnly()) {
        if ("true".equals(kr.getComplete())) {
          if (keyRefId.equals(kr.getId())) {
            return true;
          }
        }
      }
    }

    // next check cube datasets
    for (Cubes.Cube cube : asProject.getCubes().getCube()) {
      // Every cube must have a datasets element and each cube dataset a logical element. Unlike
      // the loops elsewhere in this class, no null check guards them here.
      for (DataSetRef dsr : cube.getDataSets().getCubeDataSet()) {
        for (DataSetKeyRef kr : dsr.getLogical().getKeyRefsOnly()) {
          if ("true".equals(kr.getComplete())) {
            if (keyRefId.equals(kr.getId())) {
              return true;
            }
          }
        }
      }
    }

    return false;
  }

  /**
   * Parse dataset elements
   */
  private static void parseDatasets(Schema asProject, PassableInt totalKRMultiRef, PassableInt totalRefs,
      String customer, Set<String> colTypes) {

    Set<String> connections = new HashSet<>();
    // Both flags are project-wide. A single dataset with a schema name, or with a table name, is
    // enough to suppress the matching message below.
    Boolean schemaFound = false;
    Boolean tableFound = false;
    for (DataSet ds : asProject.getDataSets().getDataSet()) {

      // Every dataset must have a physical element, because the first schema and table names are
      // read from it directly.
      if (Tools.hasStringValue(ds.getPhysical().getFirstSchemaName())) {
        schemaFound = true;
      }
      if (Tools.hasStringValue(ds.getPhysical().getFirstTableName())) {
        tableFound = true;
      }
    }

    if (!schemaFound) {
      System.out.println("   - No schema found in project");
    }
    if (!tableFound) {
      System.out.println("   - No table found in project");
    }

    if (connections.size() > 1) {
      System.out.println("   - Found multiple connections in project: " + Tools.printSet(connections, "") +
          "    in project: " + asProject.getName() + ", from customer: " + customer);
    }

    for (Cubes.Cube cube : asProject.getCubes().getCube()) {
      if (cube.getDataSets() != null) {
        for (DataSetRef dsr : cube.getDataSets().getCubeDataSet()) {
          if (dsr.getProperties() != null) {
            // A cube dataset ref with properties must resolve to a project dataset by id, because
            // the result is dereferenced on the next line.
            DataSet ds = asProject.getDatasetFromUUID(dsr.getId());
            if (ds.getProperties() != null) {
            }
          }
        }
      }
    }

  }

  private static void parseDimensions(
      Schema asProject,
      String customer,
      PassableInt total,
      PassableInt totalAttrDups,
      Set<String> attrDupCustomers,
      Set<String> attrDupProjects,
      PassableInt totalMultiDimTypes,
      PassableInt totalRegularDimsCombinedTypes,
      Set<String> dimDupCustomers,
      Set<String> dimDupProjects,
      PassableInt totalmultiplicityNone,
      PassableInt totalmultiplicityTagOnly,
      PassableInt totalmultiplicityValue,
      TreeSet<String> projects,
      TreeSet<String> list) {

    PassableInt numMultiplicity = new PassableInt(0);

    // A project with no dimensions element or an empty dimension list is skipped entirely, and the
    // security counter is left unchanged.
    if (asProject.getDimensions() != null
        && Tools.hasListValueAny(asProject.getDimensions().getDimensions())) {

      Map<String, List<String>> projectDim0Table = new HashMap<>();
      for (Dimension dimension : asProject.getDimensions().getDimensions()) {
        // count security dimensions
        if (dimension.securityAttribute(asProject) != null) {
          ++total.value;
        }

        List<Attribute> attributesOnly = new ArrayList<>();
        Set<String> levelsWithAttrs = new HashSet<>();

        for (Hierarchy hierarchy : dimension.getHierarchy()) {
          for (Level level : hierarchy.getLevel()) {
            if (level.getProperties() != null
                && level.getProperties().getLevelType() != null) {
            }
            if (level.getKeyedAttributeRefsOnly() != null) {
              for (KeyedAttributeRef kar : level.getKeyedAttributeRefsOnly()) {
                // Every keyed attribute ref in a level must resolve to a keyed attribute, because
                // the result is dereferenced directly below.
                KeyedAttribute karKA = asProject.getAnyKeyedAttributeFromUUID(kar.getAttributeId());

                // report sort keys that are not visible
                if (karKA.getProperties() != null && karKA.getProperties().getPropOrdering() != null) {
                  Ordering ordering = karKA.getProperties().getPropOrdering();
                  if (ordering.getSortKey() != null && ordering.getSortKey().getKeyRef() != null) {
                    AttributeKey sortAK = asProject.getAttributeKeyFromUUID(ordering.getSortKey().getKeyRef().getId());
                    if (sortAK != null && sortAK.getProperties() != null) {
                      Boolean vis = sortAK.getProperties().getPropBooleanValue("visible");
                      // Only an explicit visible = false is reported. An absent visible property
                      // yields null and passes.
                      if (vis != null && vis == false) {
                        System.out.println("  - Found sort attribute-key with visible = false: " + sortAK.getId());
                      }
                    }
                  }
                }
              }
              for (AttributeRef ref : level.getAttributeRefsOnly()) {
              }
            }
          }
        }
      }
    }

  }

  /**
   * Walk the levels of the degenerate dimensions in each cube, and the project dimensions
   *
   * @param asProject
   */
  private static void parseDegenerateDims(
      Schema asProject,
      String customer,
      PassableInt totalDegenDimsCombinedTypes,
      Set<String> customers,
      Set<String> projects,
      Set<String> projectDims) {

    PassableInt numMultiplicity = new PassableInt(0);
    Set<String> regAndDegen = new HashSet<>();
    for (Cubes.Cube cube : asProject.getCubes().getCube()) {
      Set<String> cubeLevelAttrs = new HashSet<>();
      if (cube.getDimensions() != null) {
        for (Dimension dimension : cube.getDimensions().getDegenerateDimensionsOnly()) {
          for (Hierarchy hierarchy : dimension.getHierarchy()) {
            for (Level level : hierarchy.getLevel()) {
              // Each level's primary attribute is resolved through the lookup that searches any
              // keyed attribute, project or cube.
              KeyedAttribute primaryKA = asProject.getAnyKeyedAttributeFromUUID(level.getPrimaryAttribute());
              if (level.getProperties() != null) {
              }
              for (KeyedAttributeRef kar : level.getKeyedAttributeRefsOnly()) {
                // Only keyed attribute refs that have no ref id are resolved by their attribute
                // id.
                if (!Tools.hasStringValue(kar.getRefId())) {
                  KeyedAttribute karKA = asProject.getAnyKeyedAttributeFromUUID(kar.getAttributeId());
                }
              }
            }
          }
        }
      }
    }

    if (asProject.getDimensions() != null) {
      for (Dimension dimension : asProject.getDimensions().getDimensions()) {
        Set<String> dimTypes = new HashSet<>();
      }
    }

  }

  /**
   * Report degenerate dimension levels whose primary attribute is found in more than one cube
   * @param asProject
   * @param cube
   * @param dimension
   */
  private static void checkDupAttrUUIDAcrossCubes(Schema asProject, Cubes.Cube cube, Dimension dimension) {

    // Cubes are told apart by name, so any cube with the same name as the given one is skipped.
    for (Cubes.Cube cube2: asProject.getCubes().getCube()) {
      if (!cube.getName().equals(cube2.getName())) {

        // Every other cube must have a dimensions element, and degenerate dimensions are paired
        // across cubes by name.
        for (Dimension dim2: cube2.getDimensions().getDegenerateDimensionsOnly()) {
          if (dimension.getName().equals(dim2.getName())) {

            for (Hierarchy hierarchy1 : dimension.getHierarchy()) {
              for (Level level1 : hierarchy1.getLevel()) {

                for (Hierarchy hierarchy2 : dim2.getHierarchy()) {
                  for (Level level2 : hierarchy2.getLevel()) {
                    // Every level of every hierarchy is compared with every level of the matching
                    // dimension. The first equal primary attribute prints one line and ends the
                    // method, so further overlaps go unreported.
                    if (level1.getPrimaryAttribute().equals(level2.getPrimaryAttribute())) {
                      System.out.println("  - Degenerate dimension '" + dimension.getName() +
                          "' contains level attrbute '" + level1.getPrimaryAttribute() + "' found in multiple cubes");
                      return;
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
   * Attempt to locate a possible degenerate sort key in the project and/or cube datasets
   *
   * @param asProject to search
   * @param attrID KA id for sort key
   */
  private static void whereIsSortKey(Schema asProject, String attrID) {

    // location records where the keyed attribute was found. The project is searched before the
    // cubes, and a keyed attribute found in neither ends the method after one message.
    String location = "project";
    KeyedAttribute ka = asProject.getProjectKeyedAttributeFromUUID(attrID);
    if (ka == null) {
      ka = asProject.getCubeKeyedAttributeFromUUID(attrID);
      if (ka == null) {
        System.out.println(" XXX Can't find KA: " + attrID);
        return;
      } else {
        location = "cube";
      }
    }

    // The keyed attribute must have properties. An empty ordering id skips the search with no
    // output.
    String orderingID = ka.getProperties().getPropOrderingID();
    if (Tools.hasStringValue(orderingID)) {
      // The ordering id is searched among project dataset key refs first and cube dataset key refs
      // second. Either hit prints the keyed attribute's location set above.
      DataSetKeyRef kr = asProject.keyRefInProjectDatasetsFromId(orderingID);
      if (kr != null) {
        System.out.println(" XXX Found degenerate sort KR in " + location + ": " + orderingID);
      } else {
        kr = asProject.keyRefInCubeDatasetsFromId(orderingID);
        if (kr != null) {
          System.out.println(" XXX Found degenerate sort KR in " + location + ": " + orderingID);
        } else {
          System.out.println(" XXX Can't find degenerate sort KR: " + orderingID);
        }
      }
    }
  }

  private static void addLocation(Schema asProject, Set<String> levelLocations, String attrUUID, PassableInt numProjectLevel) {

    // Project keyed attributes take priority over cube ones, and only project hits increment
    // numProjectLevel. An id found in neither adds "missing".
    if (asProject.getProjectKeyedAttributeFromUUID(attrUUID) != null) {
      levelLocations.add("project");
      ++numProjectLevel.value;
    } else if (asProject.getCubeKeyedAttributeFromUUID(attrUUID) != null) {
      levelLocations.add("cube");
    } else {
      levelLocations.add("missing");
    }

  }

  /**
   * Look up the attribute for the uuid and check the list for an attribute with the same name but a different UUID
   *
   * @param attrList attributes to check against
   * @param asProject
   * @param uuid of the attribute to look up
   */
  private static void updateAttrList(
      List<KeyedAttribute> attrList,
      String customer,
      Schema asProject,
      String uuid,
      PassableInt totalAttrDups,
      Set<String> attrDupCustomers,
      Set<String> attrDupProjects,
      String dimName,
      String attrType) {

    // The uuid must resolve, because the attribute's name and id are read without a check.
    KeyedAttribute levelAttr = asProject.getAnyKeyedAttributeFromUUID(uuid);

    String diffId = attrUUIDSameName(attrList, levelAttr.getName(), levelAttr.getId());
  }

  // version that returns other attr id
  private static String attrUUIDSameName(List<KeyedAttribute> list, String name, String id) {

    // Returns the first attribute in list order with the same name but another id. For example,
    // the list [A/id1, A/id2] with name A and id id1 gives id2; with no such attribute the result
    // is null.
    for (KeyedAttribute ka : list) {
      if (ka.getName().equals(name) && !ka.getId().equals(id)) {
        return ka.getId();
      }
    }

    return null;
  }

  private static void parseCubesProperties(Schema asProject, PassableInt hasCubePropsName, PassableInt totalCubes,
      PassableInt totalAggs, PassableInt totalDrills, PassableInt totalPartitions, PassableInt totalPerspectives,
      PassableInt visible, PassableInt visibleFalse, PassableInt visibleNull, PassableInt totalProjects) {

    // degenerate attributes whose key ref is shared by multiple datasets within a cube
    // should be partial in all instances
    Boolean found = false;
    // Looks for a key ref id shared by two different datasets of the same cube. It then checks the
    // complete flags of that key ref and of the matching attribute refs in both datasets.
    for (Cubes.Cube cube : asProject.getCubes().getCube()) {
      if (cube.getDataSets() != null) {

        for (DataSetRef dsr : cube.getDataSets().getCubeDataSet()) {
          // Each cube dataset ref must have a logical element, because its key refs and attribute
          // refs are read without a check.
          for (DataSetKeyRef kr : dsr.getLogical().getKeyRefsOnly()) {
            for (DataSetRef dsr2 : cube.getDataSets().getCubeDataSet()) {
              for (DataSetKeyRef kr2 : dsr2.getLogical().getKeyRefsOnly()) {
                // Comparing dataset ids keeps a dataset from matching itself. Each offending pair
                // is met in both orders, and the flag test is symmetric, so the message prints
                // twice.
                if (kr.getId().equals(kr2.getId()) && !dsr.getId().equals(dsr2.getId())) {
                  // A key ref with no owning keyed attribute yields null, and the null test below
                  // then skips all attribute refs for it.
                  KeyedAttribute ka = asProject.getKeyedAttributeFromAnyKeyRef(kr.getId());
                  for (DataSetAttributeRef ar : dsr.getLogical().getAttributeRefsOnly()) {
                    // match on the id prefix of the attribute ref
                    if (ka != null && ar.getIdPrefix().equals(ka.getId())) {
                      for (DataSetAttributeRef ar2 : dsr2.getLogical().getAttributeRefsOnly()) {
                        // Reports when any of the four complete flags, two key refs and two
                        // attribute refs, is not exactly "partial". For example, kr "partial", kr2
                        // "true", ar and ar2 "partial" is reported. A null flag is not "partial".
                        if (ar2.getIdPrefix().equals(ka.getId()) &&
                              (!"partial".equals(kr.getComplete()) ||
                              !"partial".equals(kr2.getComplete()) ||
                              !"partial".equals(ar.getComplete()) ||
                              !"partial".equals(ar2.getComplete()))) {
                          System.out.println("  - Shared degen not all partial: KA '" + ka.getName() + "' with id '" + ka.getId() + "' and kr: " + ka.getKeyRef());
                          found = true;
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

    // The project counts once however many shared key refs were reported for it.
    if (found) {
      ++totalProjects.value;
    }

  }

  private static void parseCubeAttributes(Schema asProject) {

    for (Cubes.Cube cube : asProject.getCubes().getCube()) {
      if (cube.getAttributes() != null) {
      }
    }

  }

  private static void parseAllDatasets(String[] fileList, ConfigProperties appConfig)
      throws JAXBException, FileNotFoundException {

    // Same file loop as parseAllProjects, including the case-insensitive extension test and the
    // progress line. An empty list prints no final count.
    if (fileList.length > 0) {

      // These four holders accumulate across all files, and parseDatasetsOneProject updates them
      // for each project.
      PassableInt inProject = new PassableInt(0);
      PassableInt inCube = new PassableInt(0);
      PassableInt both = new PassableInt(0);
      PassableInt neither = new PassableInt(0);

      for (int i = 0; i < fileList.length; ++i) {
        if (fileList[i].toLowerCase().endsWith(".xml")) {

          Schema asProject = null;

          // The loaded project must be non-null, because it is passed straight on to
          // parseDatasetsOneProject.
          asProject = Application.readInProject(fileList[i], appConfig);

          if (fileList[i].lastIndexOf("/") > 1) {
            System.out.println("*** Parsing: "
                + fileList[i].substring(fileList[i].lastIndexOf("/") + 1)
                + " ***");
          }

          parseDatasetsOneProject(asProject, inProject, inCube, both, neither);

        }
      }

      // print the final counts
      System.out.println("\n*** Final Count: "
          + inProject.value
          + " in project only, "
          + inCube.value
          + " in cube only, "
          + both.value
          + " in both, "
          + neither.value
          + " in neither");

    }

  }

  private static void parseDatasetsOneProject(Schema asProject, PassableInt inProject, PassableInt inCube,
      PassableInt both,
      PassableInt neither) {

    String output = "";

    // Snapshots of the running totals on entry, taken before this project's datasets are walked.
    Integer origProject = inProject.value;
    Integer origCube = inCube.value;
    Integer origBoth = both.value;
    Integer origNeither = neither.value;

    for (DataSet set : asProject.getDataSets().getDataSet()) {
    }

  }

  /**
   * Mutable integer box that lets static helpers return counts through a parameter. For example, a
   * helper doing ++holder.value changes what the caller prints later.
   */
  static class PassableInt {

    /**
     * Public and boxed, so it can hold null. An increment on a holder built with null would then
     * throw NullPointerException.
     */
    public Integer value;

    PassableInt(Integer value) {
      this.value = value;
    }
  }

}
