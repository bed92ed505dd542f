/*
 * Holds one column definition made of a parent column, field and key terminators and key and value
 * types, with Lombok @Data generating accessors, equals, hashCode and toString.
 */
package com.gallario.ml_model;

import lombok.Data;

// Class representing an MLMapColumn
@Data
public class MLMapColumn {
    private String parent_column;
    private String field_terminator;
    private String key_terminator;
    private String key_type;
    private String value_type;
    /**
     * The five-argument constructor leaves this and is_prefixed null until their setters are
     * called.
     */
    private Boolean create_base_columns;
    private Boolean is_prefixed;

    // Blank constructor
    public MLMapColumn(){ }

    // Constructor setting the map column definition
    public MLMapColumn(String parent_column, String field_terminator, String key_terminator, String key_type,
                       String value_type) {
        this.parent_column = parent_column;
        this.field_terminator = field_terminator;
        this.key_terminator = key_terminator;
        this.key_type = key_type;
        this.value_type = value_type;
    }
}
