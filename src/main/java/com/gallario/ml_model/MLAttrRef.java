package com.gallario.ml_model;

import java.util.List;

import lombok.Data;

/**
 * Reference to a dimension attribute from a model object (aggregate or drill-through), with the
 * relationship path used to reach the dimension when it is role-played. partition and
 * distribution are only used by aggregates.
 */
@Data
public class MLAttrRef {
    private String name;
    private String dimension;
    private List<String> relationships_path;
    private String partition;
    private String distribution;

    public MLAttrRef() {
    }

    /**
     * Leaves relationships_path, partition and distribution null.
     */
    public MLAttrRef(String name, String dimension) {
        this.name = name;
        this.dimension = dimension;
    }
}
