/*
 * Lombok bean naming a dataset with its name, key and sort columns and a flag for whether the key
 * is unique; built empty or with every field.
 */
package com.gallario.ml_model;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class MLPhysical{
    private String name_column;
    private List<String> key_columns;
    private String sort_column;
    private String dataset;
    private Boolean is_unique_key;
}
