package com.gallario.project_2_0;
import com.gallario.ml_model.MLProject;
import com.gallario.utils.Tools;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "properties",
    "attributes",
    "dimensions",
    "dataSets",
    "calculatedSets",
    "calculatedMembers",
    "cubes",
    "perspectives",
    "physicalMap",
    "rolePlayMap",
    "cubeFilter",
    "datasetToCubesMap",
    "datasourceToDatasetsMap",
    "rptIdToDatasourceMap",
    "connectionDetailsMap"
})
@XmlRootElement(name = "schema", namespace = "http://www.gallario.com/xsd/project_2_0")
public class Schema        extends Annotated {

    @XmlAttribute(name = "name", required = true)
    protected String name;

    // Renames every measure and keyed attribute to a cleaned form of its friendly name, capped at
    // 63 characters, and rewrites calculated-member expressions that refer to the old names.
    public void makeUniqueNamesFromCaptions() {
        Map<String,String> replacements = new HashMap<>();
        Set<String> uniqueNames = new HashSet<>();
        // Calculated-member names are seeded first so that no renamed measure or attribute takes
        // one of them.
        if (this.getCalculatedMembers() != null) {
            for (CalculatedMember calc : this.getCalculatedMembers().getCalculatedMember()) {
                uniqueNames.add(calc.getName());
            }
        }

        for (Cubes.Cube cube : this.getCubes().getCube()) {
            if (cube.getAttributes() != null) {
                for (Attribute measure : cube.getAttributes().getAttributesOnly()) {
                    String label = measure.getFriendlyAttributeName();
                    String origName = measure.getName();
                    label = Tools.cleanUniqueName(label);
                    measure.setName(Tools.getShorterUniqueName(label, 63, uniqueNames));
                    // Each new name is recorded at once so that later measures and attributes get
                    // a different name.
                    uniqueNames.add(measure.getName());
                    // Measure references are rewritten per measure, while attribute references are
                    // collected and rewritten together at the end.
                    if (this.getCalculatedMembers() != null)
                        updateCalcsWithNewMeasUniqueNames(origName, measure.getName());
                }
            }
        }
        // Schema-level attributes are renamed before cube attributes, so cube attributes yield on
        // name clashes.
        updateAttributeNamesWithLabels(this.getAttributes().getKeyedAttributesOnly(), uniqueNames, replacements, null);
        for (Cubes.Cube cube : this.getCubes().getCube()) {
            if (cube.getAttributes() != null) {
                updateAttributeNamesWithLabels(cube.getAttributes().getKeyedAttributesOnly(), uniqueNames, replacements, cube );
            }
        }
        updateCalcsWithNewAttrUniqueNames(replacements);
    }

    private void updateAttributeNamesWithLabels(List<KeyedAttribute> keyedAttributes,
                                                Set<String> uniqueNames,
                                                Map<String,String> replacements,
                                                Cubes.Cube cube) {
        for (KeyedAttribute ka : keyedAttributes) {
            String label = ka.getFriendlyAttributeName();
            String origName = ka.getName();
            label = Tools.cleanUniqueName(label);
            ka.setName(Tools.getShorterUniqueName(label, 63, uniqueNames));
            addKAToReplacements(replacements, ka, origName, ka.getName(), cube);
            uniqueNames.add(ka.getName());
        }
    }

    private void addKAToReplacements(Map<String,String> replacements,
                                     KeyedAttribute ka,
                                     String origName,
                                     String newName,
                                     Cubes.Cube cube) {
        // A null cube means a schema-level attribute, which is looked up in the schema dimensions;
        // cube attributes are looked up only in the cube's degenerate dimensions.
        List<Dimension> dims = cube == null ? this.getDimensions().getDimensions() :
                                cube.getDimensions().getDegenerateDimensionsOnly();
        for (Dimension dimension : dims) {
            for (Hierarchy hierarchy : dimension.getHierarchy()) {
                for (Level level : hierarchy.getLevel()) {
                    // Primary attribute: dimension "Geo", hierarchy "H", old "city_id", new "City"
                    // maps key "Geo|H|city_id" to "[Geo].[H].[City]". Otherwise the attribute name
                    // fills both the hierarchy and level parts.
                    if (level.getPrimaryAttribute().equals(ka.getId()))
                        replacements.put(dimension.getName() + "|" + hierarchy.getName() + "|" + origName,
                                "[" + dimension.getName() + "].[" + hierarchy.getName() + "].[" + newName + "]");
                    else {
                        for (KeyedAttributeRef kar : level.getKeyedAttributeRefsOnly()) {
                            if (kar.getAttributeId().equals(ka.getId()))
                                replacements.put(dimension.getName() + "|" + origName + "|" + origName,
                                        "[" + dimension.getName() + "].[" + newName + "].[" + newName + "]");
                        }
                    }
                }
            }
        }
    }

    private void updateCalcsWithNewAttrUniqueNames(Map<String,String> replacements) {

        if (this.getCalculatedMembers() != null) {
            for (Map.Entry<String, String> pair : replacements.entrySet()) {
                for (CalculatedMember calc : this.getCalculatedMembers().getCalculatedMember()) {
                    String[] ary = pair.getKey().split("\\|");
                    // Quoting makes names with regex characters match literally, and
                    // quoteReplacement keeps "$" or "\" in new names from being read as group
                    // references.
                    String regex = "\\[" + Pattern.quote(ary[0]) + "\\]\\.\\[" + Pattern.quote(ary[1]) + "\\]\\.\\[" + Pattern.quote(ary[2]) + "\\]";
                    calc.setExpression(calc.getExpression().replaceAll(regex, Matcher.quoteReplacement(pair.getValue())));
                }
            }
        }
    }

    private void updateCalcsWithNewMeasUniqueNames(String origName, String newName) {
        if (this.getCalculatedMembers() != null) {
            // Matches "[measures]" in any case, but the replacement always writes "[Measures]".
            String regex = "(?i)\\[measures\\]\\.\\[" + Pattern.quote(origName) + "\\]";
            String replacement = "[Measures].[" + newName + "]";

            for (CalculatedMember calc : this.getCalculatedMembers().getCalculatedMember()) {
                if (calc.getExpression().toLowerCase().contains("[measures].[" + origName.toLowerCase() + "]")) {
                    String replaced = calc.getExpression().replaceAll(regex, Matcher.quoteReplacement(replacement));
                    calc.setExpression(replaced);
                }
            }
        }
    }


    private static String getUniqueName(MLProject mlProject, String defaultColumnName) {
        if (!mlProject.metricExists(defaultColumnName)) return defaultColumnName;
        // Tries the plain name, then suffixes 1 to 999; if all are taken, the plain name is
        // returned anyway.
        for (int i = 1; i < 1000; i++) {
            if (!mlProject.metricExists(defaultColumnName + i)) {
                return defaultColumnName + i;
            }
        }
        return defaultColumnName;
    }


}
