/*
 * Bundles fourteen mutable collections, thirteen lists and one sorted map, covering models,
 * metrics, calculations, dimensions, datasets and related parts, plus dbt models from the
 * dbt_model package. Setters keep the lists they are given and getters hand back the same
 * references, so any code holding one of those lists shares state with this object. equals,
 * hashCode and toString read all fourteen fields through the getters. Two instances therefore
 * match only when every collection matches in content and, for the lists, in order. Unlike
 * RepoProject, it has no Jackson annotation and no explicit constructor, leaving only the implicit
 * no-argument one.
 */
package com.gallario.ml_model;

import com.gallario.dbt_model.DbtModel;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Every field begins null because the implicit constructor sets nothing, so callers must set or
 * null-check a collection before adding to it.
 */
public class TempML {

  /**
   * The models, paths, connections, relationships and dataset properties fields use the same types
   * as their RepoProject counterparts, so those collections can be passed between the two classes
   * without conversion.
   */
  private ArrayList<MLModel> models;
  private ArrayList<String> paths;
  private ArrayList<MLConnection> connections;
  /**
   * This is the only field whose element type comes from another package. Equality here relies on
   * DbtModel's equals for each element.
   */
  private ArrayList<DbtModel> dbtModels;
  private ArrayList<MLMetric> metrics;
  /**
   * Shares the MLMetric element type with metrics, so the type alone does not tell the two apart;
   * only the list an item sits in distinguishes it here.
   */
  private ArrayList<MLMetric> calculations;
  private ArrayList<MLDimension> dimensions;
  private ArrayList<MLRelationship> relationships;
  private ArrayList<MLDataset> datasets;
  private ArrayList<MLAggregate> aggregates;
  private ArrayList<MLDrillThrough> drillthroughs;
  private ArrayList<MLPerspective> perspectives;
  private ArrayList<MLPartition> partitions;
  /**
   * Sorted by key. Its equality depends only on the key-value mappings, while toString lists them
   * in key order.
   */
  private TreeMap<String, MLDatasetProperties> dataset_properties;

  /**
   * Returns the live list, so code that adds models through this getter changes this object's
   * equality and hash.
   */
  public ArrayList<MLModel> getModels() {
    return models;
  }

  public ArrayList<String> getPaths() {
    return paths;
  }

  public ArrayList<MLConnection> getConnections() {
    return connections;
  }

  public ArrayList<DbtModel> getDbtModels() {
    return dbtModels;
  }

  public ArrayList<MLMetric> getMetrics() {
    return metrics;
  }

  public ArrayList<MLMetric> getCalculations() {
    return calculations;
  }

  public ArrayList<MLDimension> getDimensions() {
    return dimensions;
  }

  public ArrayList<MLRelationship> getRelationships() {
    return relationships;
  }

  public ArrayList<MLDataset> getDatasets() {
    return datasets;
  }

  public ArrayList<MLAggregate> getAggregates() {
    return aggregates;
  }

  public ArrayList<MLDrillThrough> getDrillthroughs() {
    return drillthroughs;
  }

  public ArrayList<MLPerspective> getPerspectives() {
    return perspectives;
  }

  public ArrayList<MLPartition> getPartitions() {
    return partitions;
  }

  public TreeMap<String, MLDatasetProperties> getDataset_properties() {
    return dataset_properties;
  }

  /**
   * Stores the reference without copying. Passing null clears the field, and equals then matches
   * it only against another null.
   */
  public void setModels(ArrayList<MLModel> models) {
    this.models = models;
  }

  public void setPaths(ArrayList<String> paths) {
    this.paths = paths;
  }

  public void setConnections(ArrayList<MLConnection> connections) {
    this.connections = connections;
  }

  public void setDbtModels(ArrayList<DbtModel> dbtModels) {
    this.dbtModels = dbtModels;
  }

  public void setMetrics(ArrayList<MLMetric> metrics) {
    this.metrics = metrics;
  }

  public void setCalculations(ArrayList<MLMetric> calculations) {
    this.calculations = calculations;
  }

  public void setDimensions(ArrayList<MLDimension> dimensions) {
    this.dimensions = dimensions;
  }

  public void setRelationships(ArrayList<MLRelationship> relationships) {
    this.relationships = relationships;
  }

  public void setDatasets(ArrayList<MLDataset> datasets) {
    this.datasets = datasets;
  }

  public void setAggregates(ArrayList<MLAggregate> aggregates) {
    this.aggregates = aggregates;
  }

  public void setDrillthroughs(ArrayList<MLDrillThrough> drillthroughs) {
    this.drillthroughs = drillthroughs;
  }

  public void setPerspectives(ArrayList<MLPerspective> perspectives) {
    this.perspectives = perspectives;
  }

  public void setPartitions(ArrayList<MLPartition> partitions) {
    this.partitions = partitions;
  }

  public void setDataset_properties(TreeMap<String, MLDatasetProperties> dataset_properties) {
    this.dataset_properties = dataset_properties;
  }

  /**
   * Goes field by field in declaration order and returns false at the first difference, so an
   * early mismatch skips walking the later collections.
   */
  @Override
  public boolean equals(final Object o) {
    if (o == this) return true;
    if (!(o instanceof TempML)) return false;
    final TempML other = (TempML) o;
    // Asking the other object's canEqual keeps equality symmetric when a subclass narrows canEqual
    // to its own type.
    if (!other.canEqual(this)) return false;
    final Object this$models = this.getModels();
    final Object other$models = other.getModels();
    if (this$models == null ? other$models != null : !this$models.equals(other$models)) return false;
    final Object this$paths = this.getPaths();
    final Object other$paths = other.getPaths();
    if (this$paths == null ? other$paths != null : !this$paths.equals(other$paths)) return false;
    final Object this$connections = this.getConnections();
    final Object other$connections = other.getConnections();
    if (this$connections == null ? other$connections != null : !this$connections.equals(other$connections)) return false;
    final Object this$dbtModels = this.getDbtModels();
    final Object other$dbtModels = other.getDbtModels();
    // For example, two instances that differ only in dbtModels pass the first three checks and
    // return false here.
    if (this$dbtModels == null ? other$dbtModels != null : !this$dbtModels.equals(other$dbtModels)) return false;
    final Object this$metrics = this.getMetrics();
    final Object other$metrics = other.getMetrics();
    if (this$metrics == null ? other$metrics != null : !this$metrics.equals(other$metrics)) return false;
    final Object this$calculations = this.getCalculations();
    final Object other$calculations = other.getCalculations();
    if (this$calculations == null ? other$calculations != null : !this$calculations.equals(other$calculations)) return false;
    final Object this$dimensions = this.getDimensions();
    final Object other$dimensions = other.getDimensions();
    if (this$dimensions == null ? other$dimensions != null : !this$dimensions.equals(other$dimensions)) return false;
    final Object this$relationships = this.getRelationships();
    final Object other$relationships = other.getRelationships();
    if (this$relationships == null ? other$relationships != null : !this$relationships.equals(other$relationships)) return false;
    final Object this$datasets = this.getDatasets();
    final Object other$datasets = other.getDatasets();
    if (this$datasets == null ? other$datasets != null : !this$datasets.equals(other$datasets)) return false;
    final Object this$aggregates = this.getAggregates();
    final Object other$aggregates = other.getAggregates();
    if (this$aggregates == null ? other$aggregates != null : !this$aggregates.equals(other$aggregates)) return false;
    final Object this$drillthroughs = this.getDrillthroughs();
    final Object other$drillthroughs = other.getDrillthroughs();
    if (this$drillthroughs == null ? other$drillthroughs != null : !this$drillthroughs.equals(other$drillthroughs)) return false;
    final Object this$perspectives = this.getPerspectives();
    final Object other$perspectives = other.getPerspectives();
    if (this$perspectives == null ? other$perspectives != null : !this$perspectives.equals(other$perspectives)) return false;
    final Object this$partitions = this.getPartitions();
    final Object other$partitions = other.getPartitions();
    // An empty list and a null field are unequal here, because the null branch accepts only
    // another null.
    if (this$partitions == null ? other$partitions != null : !this$partitions.equals(other$partitions)) return false;
    final Object this$dataset_properties = this.getDataset_properties();
    final Object other$dataset_properties = other.getDataset_properties();
    // Reached only when all fourteen fields match.
    if (this$dataset_properties == null ? other$dataset_properties != null : !this$dataset_properties.equals(other$dataset_properties)) return false;
    return true;
  }

  /**
   * Hashes the same fields in the same order as equals, so objects that are equal get the same
   * hash.
   */
  @Override
  public int hashCode() {
    // Starts from 1 and, for each field, computes result*59 plus the field's hash, or plus 43 when
    // it is null. With models and paths both null, that gives 102 and then 6061.
    final int PRIME = 59;
    int result = 1;
    final Object $models = this.getModels();
    // An ArrayList's hash depends on element order, so reordering a list changes the result, just
    // as it changes equals.
    result = result * PRIME + ($models == null ? 43 : $models.hashCode());
    final Object $paths = this.getPaths();
    result = result * PRIME + ($paths == null ? 43 : $paths.hashCode());
    final Object $connections = this.getConnections();
    result = result * PRIME + ($connections == null ? 43 : $connections.hashCode());
    final Object $dbtModels = this.getDbtModels();
    result = result * PRIME + ($dbtModels == null ? 43 : $dbtModels.hashCode());
    final Object $metrics = this.getMetrics();
    result = result * PRIME + ($metrics == null ? 43 : $metrics.hashCode());
    final Object $calculations = this.getCalculations();
    result = result * PRIME + ($calculations == null ? 43 : $calculations.hashCode());
    final Object $dimensions = this.getDimensions();
    result = result * PRIME + ($dimensions == null ? 43 : $dimensions.hashCode());
    final Object $relationships = this.getRelationships();
    result = result * PRIME + ($relationships == null ? 43 : $relationships.hashCode());
    final Object $datasets = this.getDatasets();
    result = result * PRIME + ($datasets == null ? 43 : $datasets.hashCode());
    final Object $aggregates = this.getAggregates();
    result = result * PRIME + ($aggregates == null ? 43 : $aggregates.hashCode());
    final Object $drillthroughs = this.getDrillthroughs();
    result = result * PRIME + ($drillthroughs == null ? 43 : $drillthroughs.hashCode());
    final Object $perspectives = this.getPerspectives();
    result = result * PRIME + ($perspectives == null ? 43 : $perspectives.hashCode());
    final Object $partitions = this.getPartitions();
    result = result * PRIME + ($partitions == null ? 43 : $partitions.hashCode());
    final Object $dataset_properties = this.getDataset_properties();
    // A TreeMap's hash is the sum of its entries' hashes, so it does not depend on insertion
    // order.
    result = result * PRIME + ($dataset_properties == null ? 43 : $dataset_properties.hashCode());
    return result;
  }

  /**
   * Accepts TempML and any subclass. A subclass that overrides this to test its own type stops
   * plain TempML instances from equalling it in either direction.
   */
  protected boolean canEqual(final Object other) {
    return other instanceof TempML;
  }

  /**
   * Concatenates all fourteen collections through their own toString, so null fields print as null
   * and large lists produce long text.
   */
  @Override
  public String toString() {
    return "TempML(models=" + this.getModels() + ", paths=" + this.getPaths() + ", connections=" + this.getConnections() + ", dbtModels=" + this.getDbtModels() + ", metrics=" + this.getMetrics() + ", calculations=" + this.getCalculations() + ", dimensions=" + this.getDimensions() + ", relationships=" + this.getRelationships() + ", datasets=" + this.getDatasets() + ", aggregates=" + this.getAggregates() + ", drillthroughs=" + this.getDrillthroughs() + ", perspectives=" + this.getPerspectives() + ", partitions=" + this.getPartitions() + ", dataset_properties=" + this.getDataset_properties() + ")";
  }
}
