/*
 * Holds a dbt project read through Jackson, with unknown properties ignored, and provides name
 * lookups over its metrics and its semantic models' measures, dimensions and entities. Each lookup
 * walks the lists in order and returns the first match, or null when nothing matches. Metric
 * lookups ignore case, while the other lookups need an exact match. correctColumns rewrites
 * certain dimension and measure expressions in place on the loaded semantic models.
 */
package com.gallario.dbt_model;

import com.gallario.utils.Tools;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import lombok.Data;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@ToString
@Getter
@Setter
@JsonIgnoreProperties(ignoreUnknown = true)
@Data
public class DbtProjectAll {
    /**
     * Only correctColumns writes to this logger, to record each expression it rewrites.
     */
    private static final Logger logger = LogManager.getLogger(DbtProjectAll.class);
    private String name;
    private String atscale_name;
    private String profile;
    private ArrayList<String> model_paths;
    private ArrayList<DbtObject> metrics;
    private ArrayList<DbtModel> models;
    private ArrayList<DbtSemanticModel> semantic_models;

    /**
     * Walks the semantic models in list order and then each model's measures, returning the first
     * measure whose name equals measureName exactly, including case.
     */
    public DbtObject dbtMeasureFromName(String measureName) {
        for (DbtSemanticModel dbtSemanticModel : this.getSemantic_models()) {
            if (dbtSemanticModel.getMeasures() != null) {
                for (var dbtMeasure : dbtSemanticModel.getMeasures()) {
                    if (dbtMeasure.getName().equals(measureName)) {
                        return dbtMeasure;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Makes two passes: first over the project's own metric names, then over names referenced
     * inside other metrics. A match in the second pass returns a new placeholder object from
     * newAliasObject, not a metric from the list.
     */
    public DbtObject dbtMetricFromName(String metricName) {
        if (metricName == null) {
            return null;
        }
        for (var metric : this.getMetrics()) {
            if (metric.getName().equalsIgnoreCase(metricName)) {
                return metric;
            }
        }

        // go deeper if you can't find it
        for (var metric : this.getMetrics()) {
            // The "metrics" entry of type_params is read as a list whose items are either plain
            // strings or maps carrying "alias" and/or "name" keys.
            if (metric.getType_params() != null && metric.getType_params().containsKey("metrics")) {

                // metric_list items are plain names, or have an alias or name that you need to find
                ArrayList<?> metrics = (ArrayList<?>) metric.getType_params().get("metrics");
                for (Object item : metrics) {
                    // a metric referenced by its plain name
                    if (item.getClass().equals(String.class)) {
                        if (((String) item).equalsIgnoreCase(metricName)) {
                            // For example, "revenue" listed under a derived metric's metrics gives
                            // a placeholder named "alias.revenue".
                            return newAliasObject(metricName);
                        }
                        continue;
                    }
                    // Any item that is not a String is cast to a map. Its alias is checked before
                    // its name, and both comparisons ignore case.
                    LinkedHashMap<String, String> metricRef = (LinkedHashMap<String, String>) item;
                    if (metricRef.get("alias") != null) {
                        if (metricName.equalsIgnoreCase(metricRef.get("alias"))) {
                            return newAliasObject(metricName);
                        }
                    }
                    // as a fallback check name for match
                    if (metricRef.get("name") != null) {
                        if (metricName.equalsIgnoreCase(metricRef.get("name"))) {
                            return newAliasObject(metricName);
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * The placeholder carries only a name. The suffix is the caller's argument as passed, so its
     * case can differ from the referenced entry.
     */
    private DbtObject newAliasObject(String metricName) {
        DbtObject aliasObject = new DbtObject();
        aliasObject.setName("alias." + metricName);
        return aliasObject;
    }

    /**
     * Same search as dbtMeasureFromName, but over dimensions, with an exact and case-sensitive
     * name match.
     */
    public DbtObject dbtDimFromName(String dimName) {
        for (DbtSemanticModel dbtSemanticModel : this.getSemantic_models()) {
            if (dbtSemanticModel.getDimensions() != null) {
                for (var dbtDim : dbtSemanticModel.getDimensions()) {
                    if (dbtDim.getName().equals(dimName)) {
                        return dbtDim;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the name of the semantic model that owns a dimension, entity or measure with this
     * exact name. Within each model, dimensions are checked first, then entities, then measures,
     * so a name that several models share resolves to the earliest model in the list.
     */
    public String dbtModelFromObjectName(String name) {
        for (DbtSemanticModel semanticModel : this.getSemantic_models()) {
            if (semanticModel.getDimensions() != null) {
                for (var dim : semanticModel.getDimensions()) {
                    if (dim.getName().equals(name)) {
                        return semanticModel.getName();
                    }
                }
            }

            if (semanticModel.getEntities() != null) {
                for (var entity : semanticModel.getEntities()) {
                    if (entity.getName().equals(name)) {
                        return semanticModel.getName();
                    }
                }
            }

            if (semanticModel.getMeasures() != null) {
                for (var measure : semanticModel.getMeasures()) {
                    if (measure.getName().equals(name)) {
                        return semanticModel.getName();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Mutates the loaded semantic models in place, and does nothing when semantic_models is null.
     */
    public void correctColumns() {
        if (this.getSemantic_models() != null) {
            for (DbtSemanticModel semanticModel : this.getSemantic_models()) {
                if (semanticModel.getDimensions() != null) {
                    for (var dim : semanticModel.getDimensions()) {
                        // All four conditions must hold. For example, the expression
                        // "CAST(order_ts AS DATETIME)" on a time dimension named order_ts becomes
                        // "order_ts".
                        if (Tools.hasStringValue(dim.getExpr())
                                && dim.getExpr().toLowerCase().startsWith("cast")
                                && dim.getExpr().toLowerCase().contains(" as datetime")
                                && dim.getType().equals("time")) {
                            logger.warn("Updating semantic model dimension expression from '" + dim.getExpr() + "' to '" + dim.getName() + "' to be consistent across joins");
                            dim.setExpr(dim.getName());
                        }
                    }
                }
                if (semanticModel.getMeasures() != null) {
                    for (var meas : semanticModel.getMeasures()) {

                        // update bad counts
                        if (Tools.hasStringValue(meas.getExpr())
                                && meas.getExpr().equals("1")
                                && meas.getAgg().equals("sum")) {
                            logger.warn("Updating semantic model measure expression from '1' to '1.0' to be consistent with column data type");
                            meas.setExpr("1.0");
                        }
                    }
                }
            }
        }
    }
}
