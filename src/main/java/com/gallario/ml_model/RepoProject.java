/*
 * Holds one project's settings and contents as a mutable bean that Jackson can fill from JSON,
 * with snake_case setter names matching JSON keys such as unique_name and dataset_properties.
 * Seven scalar fields describe the project, and four lists plus one sorted map carry its models,
 * paths, connections, relationships and per-dataset properties. equals, hashCode and toString each
 * read every field through its getter, so two instances compare by content, and any change to a
 * field changes both equality and hash, including a change inside a held list.
 */
package com.gallario.ml_model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Jackson skips JSON keys that have no matching setter instead of failing, so input may carry
 * extra properties. A key that does match must still convert to the setter's parameter type.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RepoProject {
  /**
   * Every field starts null because the no-argument constructor sets nothing, so a key missing
   * from the input leaves its field null rather than empty.
   */
  private String                                                unique_name;
  private String                                                name;
  private String                                                label;
  /**
   * The version is a boxed Double, so a missing version stays null. equals uses Double.equals,
   * under which 0.0 and -0.0 differ and NaN equals NaN.
   */
  private Double                                                version;
  private String                                                description;
  /**
   * Boxed Booleans give three states, and equals treats null as different from false. A project
   * that omits this flag therefore does not equal one that sets it to false.
   */
  private Boolean                                               aggressive_agg_promotion;
  private Boolean                                               build_speculative_aggs;
  /**
   * Lists compare element by element in order, so the same models in another order make two
   * projects unequal.
   */
  private ArrayList<MLModel>                                    models;
  private ArrayList<String>                                     paths;
  private ArrayList<MLConnection>                               connections;
  private ArrayList<MLRelationship>                             relationships;
  /**
   * A TreeMap keeps its keys sorted, so toString prints dataset properties in key order. Its
   * equals depends only on the mappings, not on the order they were put in.
   */
  private TreeMap<String, MLDatasetProperties>                  dataset_properties;

  /**
   * Jackson needs this constructor: it builds an empty instance first and then calls the setter
   * for each key it finds.
   */
  public RepoProject() {}

  public String getUnique_name() {
    return unique_name;
  }
  
  public String getName() {
    return name;
  }
  
  public String getLabel() {
    return label;
  }
  
  public Double getVersion() {
    return version;
  }
  
  public String getDescription() {
    return description;
  }

  public Boolean getAggressive_agg_promotion() {
    return aggressive_agg_promotion;
  }
  
  public Boolean getBuild_speculative_aggs() {
    return build_speculative_aggs;
  }
  
  /**
   * Returns the stored list itself, so adding to it changes this project and its hash code.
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

  public ArrayList<MLRelationship> getRelationships() {
    return relationships;
  }

  public TreeMap<String, MLDatasetProperties> getDataset_properties() {
    return dataset_properties;
  }

  public void setUnique_name(String unique_name) {    
    this.unique_name = unique_name;
  }
  
  public void setName(String name) {    
    this.name = name;
  }

  public void setLabel(String label) {    
    this.label = label;
  }
  
  public void setVersion(Double version) {    
    this.version = version;
  }
 
  public void setDescription(String description) {    
    this.description = description;
  } 

  public void setAggressive_agg_promotion(Boolean aggressive_agg_promotion) {    
    this.aggressive_agg_promotion = aggressive_agg_promotion;
  } 

  public void setBuild_speculative_aggs(Boolean build_speculative_aggs) {    
    this.build_speculative_aggs = build_speculative_aggs;
  } 
  
  /**
   * Keeps the caller's list reference as it is, so later changes the caller makes to that list
   * show up here.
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

  public void setRelationships(ArrayList<MLRelationship> relationships) {
    this.relationships = relationships;
  }

  public void setDataset_properties(TreeMap<String, MLDatasetProperties> dataset_properties) {
    this.dataset_properties = dataset_properties;
  }

  /**
   * Scalar fields are checked first, and the first mismatch returns false. The lists and the map
   * are only walked when every scalar matches.
   */
  @Override
  public boolean equals(final Object o) {
    if (o == this) return true;
    if (!(o instanceof RepoProject)) return false;
    final RepoProject other = (RepoProject) o;
    // This calls other.canEqual(this), not this.canEqual(other), so a subclass that narrows
    // canEqual can refuse the comparison from either side.
    if (!other.canEqual(this)) return false;
    final Object this$version = this.getVersion();
    final Object other$version = other.getVersion();
    if (this$version == null ? other$version != null : !this$version.equals(other$version)) return false;
    final Object this$aggressive_agg_promotion = this.getAggressive_agg_promotion();
    final Object other$aggressive_agg_promotion = other.getAggressive_agg_promotion();
    if (this$aggressive_agg_promotion == null ? other$aggressive_agg_promotion != null : !this$aggressive_agg_promotion.equals(other$aggressive_agg_promotion)) return false;
    final Object this$build_speculative_aggs = this.getBuild_speculative_aggs();
    final Object other$build_speculative_aggs = other.getBuild_speculative_aggs();
    if (this$build_speculative_aggs == null ? other$build_speculative_aggs != null : !this$build_speculative_aggs.equals(other$build_speculative_aggs)) return false;
    final Object this$unique_name = this.getUnique_name();
    final Object other$unique_name = other.getUnique_name();
    if (this$unique_name == null ? other$unique_name != null : !this$unique_name.equals(other$unique_name)) return false;
    final Object this$name = this.getName();
    final Object other$name = other.getName();
    if (this$name == null ? other$name != null : !this$name.equals(other$name)) return false;
    final Object this$label = this.getLabel();
    final Object other$label = other.getLabel();
    if (this$label == null ? other$label != null : !this$label.equals(other$label)) return false;
    final Object this$description = this.getDescription();
    final Object other$description = other.getDescription();
    if (this$description == null ? other$description != null : !this$description.equals(other$description)) return false;
    // Comparing models calls equals on each MLModel, so this check goes only as deep as that
    // class's own equals.
    final Object this$models = this.getModels();
    final Object other$models = other.getModels();
    if (this$models == null ? other$models != null : !this$models.equals(other$models)) return false;
    final Object this$paths = this.getPaths();
    final Object other$paths = other.getPaths();
    if (this$paths == null ? other$paths != null : !this$paths.equals(other$paths)) return false;
    final Object this$connections = this.getConnections();
    final Object other$connections = other.getConnections();
    if (this$connections == null ? other$connections != null : !this$connections.equals(other$connections)) return false;
    final Object this$relationships = this.getRelationships();
    final Object other$relationships = other.getRelationships();
    if (this$relationships == null ? other$relationships != null : !this$relationships.equals(other$relationships)) return false;
    final Object this$dataset_properties = this.getDataset_properties();
    final Object other$dataset_properties = other.getDataset_properties();
    if (this$dataset_properties == null ? other$dataset_properties != null : !this$dataset_properties.equals(other$dataset_properties)) return false;
    return true;
  }

  /**
   * This must stay in step with equals: a field compared there but not hashed here, or the other
   * way round, breaks the rule that equal projects share a hash.
   */
  @Override
  public int hashCode() {
    // Each field folds in as result*59 plus its hash, with 43 used when the field is null. For
    // example, a null version gives 1*59+43 = 102, and a null aggressive_agg_promotion then gives
    // 102*59+43 = 6061.
    final int PRIME = 59;
    int result = 1;
    final Object $version = this.getVersion();
    result = result * PRIME + ($version == null ? 43 : $version.hashCode());
    final Object $aggressive_agg_promotion = this.getAggressive_agg_promotion();
    result = result * PRIME + ($aggressive_agg_promotion == null ? 43 : $aggressive_agg_promotion.hashCode());
    final Object $build_speculative_aggs = this.getBuild_speculative_aggs();
    result = result * PRIME + ($build_speculative_aggs == null ? 43 : $build_speculative_aggs.hashCode());
    final Object $unique_name = this.getUnique_name();
    result = result * PRIME + ($unique_name == null ? 43 : $unique_name.hashCode());
    final Object $name = this.getName();
    result = result * PRIME + ($name == null ? 43 : $name.hashCode());
    final Object $label = this.getLabel();
    result = result * PRIME + ($label == null ? 43 : $label.hashCode());
    final Object $description = this.getDescription();
    result = result * PRIME + ($description == null ? 43 : $description.hashCode());
    final Object $models = this.getModels();
    result = result * PRIME + ($models == null ? 43 : $models.hashCode());
    final Object $paths = this.getPaths();
    result = result * PRIME + ($paths == null ? 43 : $paths.hashCode());
    final Object $connections = this.getConnections();
    result = result * PRIME + ($connections == null ? 43 : $connections.hashCode());
    final Object $relationships = this.getRelationships();
    result = result * PRIME + ($relationships == null ? 43 : $relationships.hashCode());
    final Object $dataset_properties = this.getDataset_properties();
    result = result * PRIME + ($dataset_properties == null ? 43 : $dataset_properties.hashCode());
    // Multiplying by 59 across twelve fields overflows int for most inputs. Java wraps silently,
    // and the result stays the same for equal projects.
    return result;
  }

  /**
   * Returns true for any RepoProject, including subclasses. A subclass that overrides this to test
   * its own type makes equals false against a plain RepoProject in both directions.
   */
  protected boolean canEqual(final Object other) {
    return other instanceof RepoProject;
  }

  /**
   * Builds the text by concatenation, so null fields print as null. The lists and the map print
   * through their elements' own toString, so large projects give long output.
   */
  @Override
  public String toString() {
    return "RepoProject(unique_name=" + this.getUnique_name() + ", name=" + this.getName() + ", label=" + this.getLabel() + ", version=" + this.getVersion() + ", description=" + this.getDescription() + ", aggressive_agg_promotion=" + this.getAggressive_agg_promotion() + ", build_speculative_aggs=" + this.getBuild_speculative_aggs() + ", models=" + this.getModels() + ", paths=" + this.getPaths() + ", connections=" + this.getConnections() + ", relationships=" + this.getRelationships() + ", dataset_properties=" + this.getDataset_properties() + ")";
  }

}
