package com.gallario.ml_model;

import java.util.ArrayList;
import java.util.Set;

import lombok.Data;

/**
 * A drill-through of a model: the attributes and metrics it returns. metrics is a set, so its
 * iteration (and output) order is not fixed.
 */
@Data
public class MLDrillThrough {
    private String unique_name;
    private String unique_id;
    private String model;
    private String notes;
    private ArrayList<MLAttrRef> attributes;
    private Set<String> metrics;

    public MLDrillThrough() {
    }

    /**
     * Leaves the attributes and metrics collections null.
     */
    public MLDrillThrough(String name, String model) {
        this.unique_name = name;
        this.model = model;
    }
}
