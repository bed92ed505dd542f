package com.gallario.ml_model;

import com.gallario.utils.Tools;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * One SML dimension. In memory, level and secondary attributes are all kept in attributes (a
 * secondary names its level in associated_level) and metrical attributes in metrics (naming
 * hierarchy and level). In SML files the attribute set can also be given as level_attributes, with
 * secondary attributes, aliases and metrical attributes inside the levels of the hierarchies;
 * moveObjectsAfterImport and moveObjectsBeforeExport convert between the two layouts. Security
 * attributes (role "security") always stay in their level.
 */
@Data
public class MLDimension {
    private String unique_name;
    private String object_type;
    private String unique_id;
    private String label;
    private String description;
    /**
     * "time" or "standard".
     */
    private String type;
    private Boolean is_degenerate;
    /**
     * Model of a degenerate dimension.
     */
    private String model;
    private ArrayList<MLHierarchy> hierarchies;
    private ArrayList<MLAttribute> attributes;
    private ArrayList<MLAttribute> level_attributes;
    /**
     * Metrical attributes.
     */
    private ArrayList<MLMetric> metrics;
    private ArrayList<MLRelationship> relationships;
    private ArrayList<MLCalculationGroup> calculation_groups;
    /**
     * Row security of the dimension.
     */
    private MLSecurity security;
    private MLModelerMetadata modeler_metadata;

    public MLDimension() {
        this.object_type = "dimension";
    }

    /**
     * Sets unique_name and object_type; every list stays null.
     */
    public MLDimension(String name) {
        this.unique_name = name;
        this.object_type = "dimension";
    }

    /**
     * All attributes of the dimension: attributes, level_attributes, then the secondary attributes
     * and aliases held by levels. Never null, possibly empty.
     */
    public List<MLAttribute> listAnyAttributes() {
        List<MLAttribute> all = new ArrayList<>();
        if (attributes != null) {
            all.addAll(attributes);
        }
        if (level_attributes != null) {
            all.addAll(level_attributes);
        }
        if (hierarchies != null) {
            for (MLHierarchy hier : hierarchies) {
                if (hier.getLevels() == null) {
                    continue;
                }
                for (MLLevel level : hier.getLevels()) {
                    if (level.getSecondary_attributes() != null) {
                        all.addAll(level.getSecondary_attributes());
                    }
                    if (level.getAliases() != null) {
                        all.addAll(level.getAliases());
                    }
                }
            }
        }
        return all;
    }

    /**
     * Attributes that back levels: level_attributes plus the attributes without an
     * associated_level. Never null, possibly empty.
     */
    public List<MLAttribute> listLevelAttributes() {
        List<MLAttribute> levelAttrs = new ArrayList<>();
        if (level_attributes != null) {
            levelAttrs.addAll(level_attributes);
        }
        if (attributes != null) {
            for (MLAttribute attr : attributes) {
                if (!Tools.hasStringValue(attr.getAssociated_level())) {
                    levelAttrs.add(attr);
                }
            }
        }
        return levelAttrs;
    }

    /**
     * First attribute (in listAnyAttributes order) whose unique name matches, ignoring case; null
     * when none does.
     */
    public MLAttribute attributeFromName(String name) {
        for (MLAttribute attr : listAnyAttributes()) {
            if (attr.getUnique_name() != null && attr.getUnique_name().equalsIgnoreCase(name)) {
                return attr;
            }
        }
        return null;
    }

    /**
     * Relationships of this dimension with type "embedded" (dimension to dimension). Never null.
     */
    public List<MLRelationship> listEmbeddedRelationships() {
        List<MLRelationship> embedded = new ArrayList<>();
        if (relationships != null) {
            for (MLRelationship rel : relationships) {
                if ("embedded".equals(rel.getType())) {
                    embedded.add(rel);
                }
            }
        }
        return embedded;
    }

    /**
     * True when some attribute has exactly one key column and it matches column, ignoring case.
     */
    public boolean singleKeyColumnExists(String column) {
        for (MLAttribute attr : listAnyAttributes()) {
            if (attr.getKey_columns() != null && attr.getKey_columns().size() == 1
                    && attr.getKey_columns().get(0).equalsIgnoreCase(column)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when some attribute uses column as its name column, ignoring case.
     */
    public boolean nameColumnExists(String column) {
        for (MLAttribute attr : listAnyAttributes()) {
            if (attr.getName_column() != null && attr.getName_column().equalsIgnoreCase(column)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Converts the SML file layout to the in-memory one. level_attributes are appended to
     * attributes. Secondary attributes and aliases of each level (except role "security") move to
     * attributes with associated_level set to the level, associated_hierarchy set to the hierarchy
     * when that level appears in more than one hierarchy, and, for aliases, level_alias set to the
     * level. Level metrics move to metrics with hierarchy and level set. An attribute whose name is
     * already in attributes is not added again. Calling it again changes nothing.
     */
    public void moveObjectsAfterImport() {
        if (level_attributes != null) {
            for (MLAttribute levelAttr : level_attributes) {
                addAttributeIfNew(levelAttr);
            }
            level_attributes = null;
        }
        if (hierarchies == null) {
            return;
        }
        for (MLHierarchy hier : hierarchies) {
            if (hier.getLevels() == null) {
                continue;
            }
            for (MLLevel level : hier.getLevels()) {
                String hierForSecondary = hierarchiesWithLevel(level.getUnique_name()) > 1 ? hier.getUnique_name() : null;
                if (level.getSecondary_attributes() != null) {
                    ArrayList<MLAttribute> keep = new ArrayList<>();
                    for (MLAttribute secondary : level.getSecondary_attributes()) {
                        if (Tools.hasStringValue(secondary.getRole()) && secondary.getRole().equalsIgnoreCase("security")) {
                            keep.add(secondary);
                            continue;
                        }
                        secondary.setAssociated_level(level.getUnique_name());
                        secondary.setAssociated_hierarchy(hierForSecondary);
                        addAttributeIfNew(secondary);
                    }
                    level.setSecondary_attributes(keep.isEmpty() ? null : keep);
                }
                if (level.getAliases() != null) {
                    ArrayList<MLAttribute> keepAliases = new ArrayList<>();
                    for (MLAttribute alias : level.getAliases()) {
                        if (Tools.hasStringValue(alias.getRole()) && alias.getRole().equalsIgnoreCase("security")) {
                            keepAliases.add(alias);
                            continue;
                        }
                        alias.setAssociated_level(level.getUnique_name());
                        alias.setAssociated_hierarchy(hierForSecondary);
                        alias.setLevel_alias(level.getUnique_name());
                        addAttributeIfNew(alias);
                    }
                    level.setAliases(keepAliases.isEmpty() ? null : keepAliases);
                }
                if (level.getMetrics() != null) {
                    for (MLMetric metric : level.getMetrics()) {
                        metric.setHierarchy(hier.getUnique_name());
                        metric.setLevel(level.getUnique_name());
                        if (metrics == null) {
                            metrics = new ArrayList<>();
                        }
                        metrics.add(metric);
                    }
                    level.setMetrics(null);
                }
            }
        }
    }

    /**
     * Converts the in-memory layout to the SML file layout, the reverse of moveObjectsAfterImport.
     * Attributes without associated_level go to level_attributes. A secondary attribute goes to the
     * level named by associated_level, in associated_hierarchy or else in the first hierarchy with
     * that level: to its aliases when level_alias is set, otherwise to its secondary_attributes;
     * associated_level, associated_hierarchy and level_alias are then cleared. Metrics naming an
     * existing hierarchy and level go to that level, with hierarchy and level cleared. Anything
     * whose level is not found stays where it was; emptied lists become null.
     */
    public void moveObjectsBeforeExport() {
        if (attributes != null) {
            ArrayList<MLAttribute> remaining = new ArrayList<>();
            for (MLAttribute attr : attributes) {
                if (!Tools.hasStringValue(attr.getAssociated_level())) {
                    if (level_attributes == null) {
                        level_attributes = new ArrayList<>();
                    }
                    level_attributes.add(attr);
                    continue;
                }
                MLLevel level = findLevel(attr.getAssociated_hierarchy(), attr.getAssociated_level());
                if (level == null) {
                    remaining.add(attr);
                    continue;
                }
                if (Tools.hasStringValue(attr.getLevel_alias())) {
                    if (level.getAliases() == null) {
                        level.setAliases(new ArrayList<>());
                    }
                    level.getAliases().add(attr);
                } else {
                    if (level.getSecondary_attributes() == null) {
                        level.setSecondary_attributes(new ArrayList<>());
                    }
                    level.getSecondary_attributes().add(attr);
                }
                attr.setAssociated_level(null);
                attr.setAssociated_hierarchy(null);
                attr.setLevel_alias(null);
            }
            attributes = remaining.isEmpty() ? null : remaining;
        }
        if (metrics != null) {
            ArrayList<MLMetric> remaining = new ArrayList<>();
            for (MLMetric metric : metrics) {
                MLLevel level = Tools.hasStringValue(metric.getHierarchy()) && Tools.hasStringValue(metric.getLevel())
                        ? findLevel(metric.getHierarchy(), metric.getLevel()) : null;
                if (level == null) {
                    remaining.add(metric);
                    continue;
                }
                if (level.getMetrics() == null) {
                    level.setMetrics(new ArrayList<>());
                }
                level.getMetrics().add(metric);
                metric.setHierarchy(null);
                metric.setLevel(null);
            }
            metrics = remaining.isEmpty() ? null : remaining;
        }
    }

    private void addAttributeIfNew(MLAttribute attr) {
        if (attributes == null) {
            attributes = new ArrayList<>();
        }
        for (MLAttribute existing : attributes) {
            if (existing.getUnique_name() != null && existing.getUnique_name().equalsIgnoreCase(attr.getUnique_name())) {
                return;
            }
        }
        attributes.add(attr);
    }

    private int hierarchiesWithLevel(String levelName) {
        int count = 0;
        for (MLHierarchy hier : hierarchies) {
            if (levelIn(hier, levelName) != null) {
                count++;
            }
        }
        return count;
    }

    /**
     * The level of hier named levelName, ignoring case; null when it has none.
     */
    private static MLLevel levelIn(MLHierarchy hier, String levelName) {
        if (hier.getLevels() != null) {
            for (MLLevel level : hier.getLevels()) {
                if (level.getUnique_name() != null && level.getUnique_name().equalsIgnoreCase(levelName)) {
                    return level;
                }
            }
        }
        return null;
    }

    /**
     * The level named levelName in hierarchy hierName, or in the first hierarchy that has it when
     * hierName is empty; names compared ignoring case. Null when not found.
     */
    private MLLevel findLevel(String hierName, String levelName) {
        if (hierarchies == null) {
            return null;
        }
        for (MLHierarchy hier : hierarchies) {
            if (Tools.hasStringValue(hierName) && !hierName.equalsIgnoreCase(hier.getUnique_name())) {
                continue;
            }
            MLLevel level = levelIn(hier, levelName);
            if (level != null) {
                return level;
            }
        }
        return null;
    }
}
