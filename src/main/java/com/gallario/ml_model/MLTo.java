/*
 * Stores dimension, level and row_security strings, and resolves the dimension and level to the id
 * of a keyed attribute in a Schema.
 */
package com.gallario.ml_model;

import com.gallario.project_2_0.KeyedAttribute;
import com.gallario.project_2_0.Schema;

import lombok.Data;

@Data
public class MLTo {
    private String dimension;
    private String level;
    private String row_security;

    public String getAttributeUUID(Schema asProject) {
	for(KeyedAttribute attr : asProject.getAttributes().getKeyedAttributesOnly()) {
	    // Both names compare case-insensitively, and the first match wins.
	    if(attr.getName().equalsIgnoreCase(level) && attr.getDimensionName(asProject).equalsIgnoreCase(dimension))
		return attr.getId();
	}
	// An empty string, not null, means that no attribute matched.
	return "";
    }
}
