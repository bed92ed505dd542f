/*
 * Pairs a level column with the list of columns an aggregate constraint is translated from, and
 * Lombok generates the accessors.
 */
package com.gallario.ml_model;

import lombok.Data;

import java.util.List;

@Data
public class MLConstraintTranslation {

    private String level; //level (column) to apply aggregate constraint to
    private List<String> from_columns;

    public MLConstraintTranslation(){
    }

    public MLConstraintTranslation(String level, List<String> fromColumns){
        this.level = level;
        this.from_columns = fromColumns;
    }
}
