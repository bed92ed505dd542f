package com.gallario.ml_model;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.gallario.utils.QuotedStringsSerializer;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * One dimension attribute. A level attribute has no associated_level; a secondary attribute names
 * the level (and, when the level is in several hierarchies, the hierarchy) it belongs to, and an
 * alias also has level_alias set. Physical columns come either from dataset/name/key/sort columns
 * or from shared_degenerate_columns. Booleans are boxed, so unset stays null.
 */
@Data
public class MLAttribute {
    private String unique_name;
    private String unique_id;
    private String label;
    private String description;
    private String folder;
    private String format;
    private Boolean is_hidden;

    private String dataset;
    private String name_column;
    private List<String> key_columns;
    private String sort_column;
    private Boolean sort_descending;
    private ArrayList<MLPhysical> shared_degenerate_columns;

    private String associated_level;
    private String associated_hierarchy;
    private String level_alias;

    private String time_unit;
    private String role;
    private Boolean is_unique_key;
    private Boolean contains_unique_names;
    private Boolean is_aggregatable;
    private Boolean date_filter;
    private Boolean exclude_from_dim_agg;
    private Boolean exclude_from_fact_agg;
    private Boolean create_excludes_on_key;
    private Boolean create_excludes_on_sort_key;

    /**
     * Written with its strings quoted, so key values such as "0" stay strings when read back.
     */
    @JsonSerialize(using = QuotedStringsSerializer.class)
    private MLCustomEmptyMember custom_empty_member;

    private List<String> allowed_calcs_for_dma;
    private Integer constraint_translation_rank;

    public MLAttribute() {
    }

    /**
     * Sets only unique_name.
     */
    public MLAttribute(String name) {
        this.unique_name = name;
    }
}
