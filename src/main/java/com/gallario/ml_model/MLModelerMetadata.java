/*
 * Lombok @Data bean of five string fields, with generated accessors, equals and hashCode.
 */
package com.gallario.ml_model;

import lombok.Data;

@Data
public class MLModelerMetadata{
    private String attribute_id;
    private String global_id;
    private String version;
    private String modified;
    private String tamplate_id;
}
