package com.gallario.ml_model;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import lombok.Data;

// This class represents a Model in memory as Java Object
@Data
public class MLModel {
    private String unique_name;
    private String object_type;
    private String unique_id;
    private String label;
    private String description;
    private Boolean include_default_drillthrough;
    private Boolean visible;
    private List<MLRelationship> relationships;
    private List<String> dimensions;
    private List<MLMetricReference> metrics;
    private TreeMap<String, MLDatasetProperties> dataset_properties;
    private List<MLPerspective> perspectives;
    private List<MLDrillThrough> drillthroughs;
    private List<MLAggregate> aggregates;
    private List<MLPartition> partitions;
    private TreeMap<String, Map<String,?>> overrides;
    private TreeMap<String,String> overridesLookup;
    /**
     * Both lookups ignore case, so keys differing only in case share one entry and a later put
     * overwrites it.
     */
    private TreeMap<String, Map<String, String>> queryNamesMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private TreeMap<String, String> qnMapOrigToUnique = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private String folder;

    // Blank constructor
    public MLModel(){
        // Only relationships starts non-null; every other list and map here stays null until set.
        this.relationships = new ArrayList<>();
    }

    // Constructor setting the model's unique name
    public MLModel(String name) {
        this.unique_name = name;
        this.relationships = new ArrayList<>();
    }

    // Parses relationships to compile a list of all datasets that are used on the fact side of a relationship
    // Returns the generated set
    public Set<String> usedFactDatasets(){
        Set<String> usedDatasets = new HashSet<>();

        // A null relationship list yields an empty set; datasets used by several relationships
        // appear once.
        if(this.getRelationships() != null) for (MLRelationship mlRelationship : this.getRelationships())
            usedDatasets.add(mlRelationship.getFrom().getDataset());

        return usedDatasets;
    }

    // If an override has a query_name equal to uName, return that override's key. If not, return the original uname.
    public String applyQnOverride(String uName){
        // Overrides is a TreeMap, so the first matching key in ascending order wins; a null uName
        // matches nothing.
        if(this.getOverrides() != null) for(Map.Entry<String, Map<String,?>> entry : this.getOverrides().entrySet())
            if(entry.getValue().containsKey("query_name") && entry.getValue().get("query_name").equals(uName))
                return entry.getKey();
        return uName;
    }

}
