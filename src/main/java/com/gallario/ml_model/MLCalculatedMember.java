/*
 * Plain data bean for one calculated member; Lombok @Data generates its accessors, equals,
 * hashCode and toString.
 */
package com.gallario.ml_model;

import lombok.Data;

@Data
public class MLCalculatedMember {
    private String unique_name;
    private String unique_id;
    private String label;
    private String description;
    private String expression;
    private String folder;
    private String format;
    private Boolean use_input_metric_format;
    private String hierarchy;
    private String attribute;
    private String template;
    private String calculation_group;
    private String default_aggregation;
    /**
     * Boxed, so it may be null; MLCalculationGroup.OrderMembers moves members with true to the
     * front and resets it to null.
     */
    private Boolean is_default;
    private Boolean is_hidden;

}
