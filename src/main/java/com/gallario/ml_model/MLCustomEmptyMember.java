package com.gallario.ml_model;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Custom member shown for empty values of an attribute: its name, the key value(s) it stands for
 * and an optional sort value. Written to YAML by utils/QuotedStringsSerializer (see
 * MLAttribute.custom_empty_member), so the key values stay quoted strings. The all-field
 * constructor takes arguments in field order: key, name, sort_name.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class MLCustomEmptyMember {
    private List<String> key;
    private String name;
    private String sort_name;
}
