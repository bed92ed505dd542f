package com.gallario.dbt_model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

import lombok.Data;

/**
 * A dbt semantic model: the model it is built on (a ref('...') expression) and its entities,
 * dimensions and measures. Any of the lists may be null.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class DbtSemanticModel {
    private String name;
    private String model;
    private ArrayList<DbtObject> entities;
    private ArrayList<DbtObject> dimensions;
    private ArrayList<DbtObject> measures;
}
