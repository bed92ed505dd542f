package com.gallario.ml_model;

import lombok.Data;

// Class for representing Metric References
@Data
public class MLMetricReference {

    private String unique_name;
    private String folder;

    // Blank constructor
    public MLMetricReference() { }

    /**
     *
     * @param name: name of the metric
     * @param folder: Folder that the metric is in
     */
    public MLMetricReference(String name, String folder) {
        // The name argument is stored as unique_name, so Lombok's accessors are getUnique_name and
        // setUnique_name.
        this.unique_name = name;
        this.folder = folder;
    }


}
