/*
 * Lombok bean pairing a level name with a list of key column names, built empty or with both
 * fields.
 */
package com.gallario.ml_model;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class MLParallelPeriod{
    private String level;
    private List<String> key_columns;
}
