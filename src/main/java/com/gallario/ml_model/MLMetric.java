/*
 * Holds one metric definition as a mutable Lombok bean and adjusts it in place: the constructors
 * copy only non-empty strings, clean() strips model-bound fields, applyQueryNameOverride() renames
 * it from a model's overrides and addModel() grows its model set. existsExactlyInProject()
 * compares it field by field with the project's metric of a given name. The percentile helpers all
 * build the same derived names, <unique_name>_group and <unique_name>_instance_<quantile>, either
 * to recognise such a name or to look up measure UUIDs in a Schema.
 */
package com.gallario.ml_model;

import com.gallario.convert.MLToAtScale;
import com.gallario.project_2_0.PerspectiveFlatAttributeRef;
import com.gallario.project_2_0.Schema;
import com.gallario.utils.Tools;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Lombok generates getters, setters, equals, hashCode and toString over every field, so every
 * field, including the Boolean and Integer ones, stays null until it is set.
 */
@Data
@NoArgsConstructor
public class MLMetric {

  /*
    A metric is either a regular "metric" or a calculation that acts as a metric, "metric_calc",
    which carries an expression.
   */
  private String unique_name, object_type;

  private Set<String> models;
  private String unique_id, label, description, calculation_method, expression, mdx_aggregate_function, timestamp, folder, format;
  private Boolean is_hidden;
  private String unrelated_dimensions_handling;
  private MLSemiAdditive semi_additive;
  private BigInteger compression;
  private List<Double> custom_quantiles;
  private String named_quantiles, hierarchy, level, template, calculation_group, dimension, dataset, column, base_metric, comparison_metric, function;

  private List<String> timegrains;
  private String period;
  private Integer interval;
  private String comparison_strategy, aggregation;
  private Boolean is_aggregatable;

  private String orig_uuid, name, model;
  private List<String> dimensions;

  /**
   * Each argument is stored only when Tools.hasStringValue accepts it, so blank inputs leave
   * fields null rather than empty; object_type and folder are not set by this constructor.
   */
  public MLMetric(String name, String label, String description, String period, String calcMethod, String calc, String format, String colName, String dataset, String aggregation, String model) {
    this.unique_name = name;
    // models becomes a modifiable one-element set, and stays null when no model is given.
    if (Tools.hasStringValue(model)) this.models = new HashSet<>(Collections.singleton(model));
    if (Tools.hasStringValue(label)) this.label = label;
    if (Tools.hasStringValue(description)) this.description = description;
    // A "derived" method is dropped here, the same rule clean() applies later, so both paths leave
    // calculation_method null for it.
    if (Tools.hasStringValue(calcMethod) && !calcMethod.equals("derived")) this.calculation_method = calcMethod;
    if (Tools.hasStringValue(format)) this.format = format;
    if (Tools.hasStringValue(period)) this.period = period;
    if (Tools.hasStringValue(dataset)) this.dataset = dataset;
    if (Tools.hasStringValue(aggregation)) this.aggregation = aggregation;
    if (Tools.hasStringValue(colName)) this.column = colName;
    if (Tools.hasStringValue(calc)) this.expression = calc;
  }

  public MLMetric(String name) {
    this.unique_name = name;
  }

  public MLMetric(String name, String type) {
    this.unique_name = name;
    this.object_type = type;
  }

  //dereferences the expression and clears models, timegrains, timestamp and a "derived" calculation method
  public MLMetric clean() {
    // Model-bound fields are cleared in place and the same instance is returned, so calls can be
    // chained but the caller's object is changed.
    this.setExpression(Tools.dereferenceCalc(this.getExpression()));
    this.setModels(null);
    this.setTimegrains(null);
    this.setTimestamp(null);
    // The hasStringValue check comes first, so a null method never reaches equals.
    if (Tools.hasStringValue(this.calculation_method) && this.calculation_method.equals("derived")) {
      this.setCalculation_method(null);
    }
    return this;
  }


  /*
    True when the metric has neither a base metric nor an expression.
   */
  public Boolean bool_base_metric() {
    // Both fields count as missing when hasStringValue rejects them; for example, base_metric
    // "sales" with no expression returns false.
    return (!Tools.hasStringValue(this.base_metric) && !Tools.hasStringValue(this.expression));
  }

  /**
   * A non-empty custom_quantiles list takes priority and is returned as the field itself, so
   * changes to the result change the metric.
   */
  public List<Double> expandQuantiles() {
    if (this.getCustom_quantiles() != null && this.getCustom_quantiles().size() > 0)
      return this.getCustom_quantiles();
    // named_quantiles must be non-null on this path, since a switch on a null String throws
    // NullPointerException; the match is case-sensitive, and any unknown value gives an empty
    // fixed-size list.
    switch (this.getNamed_quantiles()) {
      case "median":
        return Arrays.asList(0.5);
      case "quartiles":
        return Arrays.asList(0.25, 0.5, 0.75, 1.0);
      case "deciles":
        return Arrays.asList(0.1, 0.2, 0.3, 0.4, 0.5, 0.6, 0.7, 0.8, 0.9, 1.0);
      default:
        return Arrays.asList();
    }
  }

  public void applyQueryNameOverride(MLModel model) {
    if (model.getOverrides() != null && model.getOverrides().containsKey(this.getUnique_name())) {
      // The override entry is keyed by the current unique_name and cast to a raw Map; its
      // "query_name" value must be present, because toString is called on it without a null check.
      Map o = (Map) model.getOverrides().get(this.getUnique_name());
      this.setUnique_name(o.get("query_name").toString());
    }
  }

  /*
    Returns the project's metric with the original name if all compared fields match
    this metric, otherwise null.
   */
  public MLMetric existsExactlyInProject(MLProject mlProject, String originalName) {
    MLMetric comparisonMetric = mlProject.metricFromName(originalName);
    //no metric of that name may exist, and that's ok:
    if (comparisonMetric == null) return null;
    // Each check returns null at the first difference, so exactly fifteen fields are compared;
    // models, folder, aggregation and custom_quantiles play no part in the match.
    if (!Tools.sameString(this.getDataset(), comparisonMetric.getDataset())) return null;
    if (!Tools.sameString(this.getCalculation_group(), comparisonMetric.getCalculation_group())) return null;
    if (!Tools.sameString(this.getCalculation_method(), comparisonMetric.getCalculation_method())) return null;
    if (!Tools.sameString(this.getColumn(), comparisonMetric.getColumn())) return null;
    if (!Tools.sameString(this.getDescription(), comparisonMetric.getDescription())) return null;
    if (!Tools.sameString(this.getExpression(), comparisonMetric.getExpression())) return null;
    if (!Tools.sameString(this.getFormat(), comparisonMetric.getFormat())) return null;
    if (!Tools.sameString(this.getHierarchy(), comparisonMetric.getHierarchy())) return null;
    if (!Tools.sameString(this.getLevel(), comparisonMetric.getLevel())) return null;
    if (!Tools.sameString(this.getLabel(), comparisonMetric.getLabel())) return null;
    if (!Tools.sameString(this.getUnrelated_dimensions_handling(), comparisonMetric.getUnrelated_dimensions_handling())) return null;
    if (!Tools.sameString(this.getNamed_quantiles(), comparisonMetric.getNamed_quantiles())) return null;
    if (!Tools.sameBoolean(this.getIs_hidden(), comparisonMetric.getIs_hidden())) return null;
    if (!Tools.samebigInt(this.getCompression(), comparisonMetric.getCompression())) return null;
    if (!Tools.sameSemiAdditive(this.getSemi_additive(), comparisonMetric.getSemi_additive())) return null;
    // The project's own instance is returned, not this one.
    return comparisonMetric;
  }

  public void addModel(String name) {
    // The set is created on first use, and adding a name that is already present changes nothing.
    if (this.getModels() == null) this.setModels(new HashSet<>());
    this.getModels().add(name);
  }

  //copies only the descriptive fields (label, description, folder, format, etc.) into a new metric
  public MLMetric copyToNew() {
    // Models, hidden flag, compression, quantiles and semi-additive settings are not carried over,
    // and object_type is chosen by whether an expression exists.
    MLMetric newMetric = new MLMetric(this.getUnique_name());
    newMetric.setLabel(this.getLabel());
    newMetric.setDescription(this.getDescription());
    newMetric.setCalculation_method(this.getCalculation_method());
    if (Tools.hasStringValue(this.getExpression())) {
      newMetric.setObject_type("metric_calc");
      newMetric.setExpression(this.getExpression());
    }else {
      newMetric.setObject_type("metric");
    }
    newMetric.setFolder(this.getFolder());
    newMetric.setFormat(this.getFormat());
    newMetric.setDimension(this.getDimension());
    newMetric.setAggregation(this.getAggregation());
    newMetric.setDataset(this.getDataset());
    newMetric.setColumn(this.getColumn());
    return newMetric;
  }

  /*
    Checks whether the name belongs to this percentile metric: either its group
    (<unique_name>_group) or one of its instances (<unique_name>_instance_<quantile>).
   */
  public boolean hasPercentileInstanceNamed(String name) {
    // Only metrics whose method is exactly "percentile" (case-sensitive) can match; every other
    // metric returns false.
    if ((this.getCalculation_method() != null && this.getCalculation_method().equals("percentile"))) {
      if ((this.getUnique_name() + "_group").equals(name)) return true;
      // Instance names are matched by suffix; for example, unique_name "lat" with quartiles
      // accepts "lat_instance_0.75".
      if (name.startsWith(this.getUnique_name() + "_instance_")) {
        if (this.named_quantiles != null) {
          // named_quantiles is lowercased here, so "Quartiles" matches, unlike the case-sensitive
          // switch in expandQuantiles.
          if (this.named_quantiles.toLowerCase().equals("quartiles")
            && (name.endsWith("0.25") || name.endsWith("0.5") || name.endsWith("0.75") || name.endsWith("1"))) return true;
          if (this.named_quantiles.toLowerCase().equals("median") && name.endsWith("0.5")) return true;
          if (this.named_quantiles.toLowerCase().equals("deciles")
            && (name.endsWith("0.1") || name.endsWith("0.2") || name.endsWith("0.3") || name.endsWith("0.4") || name.endsWith("0.5")
            || name.endsWith("0.6") || name.endsWith("0.7") || name.endsWith("0.8") || name.endsWith("0.9") || name.endsWith("1")))
            return true;
        }
        //yes, it is possible (though not likely) to have both named and custom quantiles
        if (this.custom_quantiles != null) {
          for (Double quantile : this.custom_quantiles) {
            // The suffix comes from Double.toString, so a custom 1.0 matches names ending in "1.0"
            // and 0.95 matches "0.95".
            if (name.endsWith(quantile.toString())) return true;
          }
        }
      }
    }
    return false;
  }

  /**
   * Refs are added in a fixed order: the base measure, its group, each custom instance, then the
   * named instances, each UUID looked up by name within cubeName.
   */
  public List<PerspectiveFlatAttributeRef> flatAttributesFromPercentile(Schema asProject, String cubeName) {
    List<PerspectiveFlatAttributeRef> refs = new ArrayList<>();
    // For example, "lat" with median gives lookups for "lat", "lat_group" and "lat_instance_0.5".
    refs.add(new PerspectiveFlatAttributeRef(asProject.getMeasureUUIDFromName(this.unique_name, cubeName), false, null));
    refs.add(new PerspectiveFlatAttributeRef(asProject.getMeasureUUIDFromName(this.unique_name + "_group", cubeName), false, null));
    if (Tools.hasListValueAny(this.getCustom_quantiles())) {
      for (Double quant : this.getCustom_quantiles())
        refs.add(new PerspectiveFlatAttributeRef(asProject.getMeasureUUIDFromName(this.unique_name + "_instance_" + quant.toString(), cubeName), false, null));
    }
    // Custom and named sets are not merged, so a custom 0.5 together with median produces the
    // "_instance_0.5" lookup twice.
    if (Tools.hasStringValue(this.getNamed_quantiles())) {
      // The value is lowercased before the switch, and an unknown value falls through without
      // adding refs.
      switch (this.getNamed_quantiles().toLowerCase()) {
        case "median":
          refs.add(new PerspectiveFlatAttributeRef(asProject.getMeasureUUIDFromName(this.unique_name + "_instance_0.5", cubeName), false, null));
          break;
        case "quartiles":
          refs.add(new PerspectiveFlatAttributeRef(asProject.getMeasureUUIDFromName(this.unique_name + "_instance_0.25", cubeName), false, null));
          refs.add(new PerspectiveFlatAttributeRef(asProject.getMeasureUUIDFromName(this.unique_name + "_instance_0.5", cubeName), false, null));
          refs.add(new PerspectiveFlatAttributeRef(asProject.getMeasureUUIDFromName(this.unique_name + "_instance_0.75", cubeName), false, null));
          // Named sets end with the suffix "_instance_1", while a custom 1.0 is looked up as
          // "_instance_1.0".
          refs.add(new PerspectiveFlatAttributeRef(asProject.getMeasureUUIDFromName(this.unique_name + "_instance_1", cubeName), false, null));
          break;
        case "deciles":
          refs.add(new PerspectiveFlatAttributeRef(asProject.getMeasureUUIDFromName(this.unique_name + "_instance_0.1", cubeName), false, null));
          refs.add(new PerspectiveFlatAttributeRef(asProject.getMeasureUUIDFromName(this.unique_name + "_instance_0.2", cubeName), false, null));
          refs.add(new PerspectiveFlatAttributeRef(asProject.getMeasureUUIDFromName(this.unique_name + "_instance_0.3", cubeName), false, null));
          refs.add(new PerspectiveFlatAttributeRef(asProject.getMeasureUUIDFromName(this.unique_name + "_instance_0.4", cubeName), false, null));
          refs.add(new PerspectiveFlatAttributeRef(asProject.getMeasureUUIDFromName(this.unique_name + "_instance_0.5", cubeName), false, null));
          refs.add(new PerspectiveFlatAttributeRef(asProject.getMeasureUUIDFromName(this.unique_name + "_instance_0.6", cubeName), false, null));
          refs.add(new PerspectiveFlatAttributeRef(asProject.getMeasureUUIDFromName(this.unique_name + "_instance_0.7", cubeName), false, null));
          refs.add(new PerspectiveFlatAttributeRef(asProject.getMeasureUUIDFromName(this.unique_name + "_instance_0.8", cubeName), false, null));
          refs.add(new PerspectiveFlatAttributeRef(asProject.getMeasureUUIDFromName(this.unique_name + "_instance_0.9", cubeName), false, null));
          refs.add(new PerspectiveFlatAttributeRef(asProject.getMeasureUUIDFromName(this.unique_name + "_instance_1", cubeName), false, null));
          break;
      }
    }
    return refs;
  }

  /**
   * Returns the folder of the first reference in model cubeName whose original query name equals
   * unique_name, ignoring case, or null when the model or a match is absent.
   */
  public String folderForModel(MLProject mlProject, String cubeName) {
    MLModel mlModel = mlProject.modelFromName(cubeName);
    if (mlModel != null) {
      for (MLMetricReference ref : mlModel.getMetrics()) {
        //don't forget, the metric name could be overridden, so check the override when scanning:
        if (MLToAtScale.originalQN(mlModel, ref.getUnique_name()).equalsIgnoreCase(this.getUnique_name())) {
          return ref.getFolder();
        }
      }
    }
    return null;
  }

  /**
   * Holds one percentile instance: its name, compression, quantile, group id and visibility.
   */
  @Data
  @NoArgsConstructor
  public static class MLPercentile {
    private String name;
    private BigInteger compression;
    private Double quantile;
    private String groupId;
    private Boolean visible;

    public MLPercentile(String name, BigInteger compression, Double quantile, Boolean is_hidden) {
      this.name = name;
      this.compression = compression;
      this.quantile = quantile;
      // visible is set to false only when Tools.isTrueDefaultFalse accepts is_hidden; otherwise it
      // stays null rather than true, and groupId is never set here.
      if (Tools.isTrueDefaultFalse(is_hidden)) this.visible = false;
    }
  }
}
