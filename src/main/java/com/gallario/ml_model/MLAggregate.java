/*
 * Plain data bean for one aggregate; Lombok @Data generates its getters, setters, equals, hashCode
 * and toString.
 */
package com.gallario.ml_model;

import java.util.List;

import lombok.Data;

@Data
public class MLAggregate {
    private String unique_name;
    private String unique_id;
    private String label;
    private String model;
    private String notes;
    private String caching;
    private List<MLAttrRef> attributes;
    private List<String> metrics;

    public MLAggregate() {
    }

    /**
     * Only name and model are set; every other field stays null.
     */
    public MLAggregate(String name, String model) {
        this.unique_name = name;
        this.model = model;
    }

}
