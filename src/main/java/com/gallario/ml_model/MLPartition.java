package com.gallario.ml_model;

import java.util.List;

import lombok.Data;

/**
 * A model partition on a dimension attribute. type is "key" (partition on the key columns) or
 * "name" (partition on the name column).
 */
@Data
public class MLPartition {
    private String unique_name;
    private String model;
    private String dimension;
    private String attribute;
    private String type;
    private List<String> relationships_path;

    public MLPartition() {
    }
}
