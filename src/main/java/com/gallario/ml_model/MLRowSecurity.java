/*
 * Holds the fields of a row security entry as plain data. Lombok @Data generates the accessors,
 * equals, hashCode and toString, and modeler_metadata nests an MLModelerMetadata object.
 */
package com.gallario.ml_model;

import lombok.Data;

@Data
public class MLRowSecurity {
    private String unique_name;
    private String label;
    private String description;
    private String object_type;
    private String dataset;
    private String filter_key_column;
    private Boolean use_filter_key;
    private String ids_column;
    private String id_type;
    private String scope;
    private Boolean secure_totals;
    private MLModelerMetadata modeler_metadata;
}
