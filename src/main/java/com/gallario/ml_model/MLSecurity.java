/*
 * Carries the same fields as MLRowSecurity, with Lombok @Data generating accessors, equals,
 * hashCode and toString. The Boolean fields are boxed, so they may be null.
 */
package com.gallario.ml_model;

import lombok.Data;

@Data
public class MLSecurity {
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
