/*
 * Holds dataset-level settings: a model string, two aggregate flags and aggregate locality.
 */
package com.gallario.ml_model;

import lombok.Data;

@Data
public class MLDatasetProperties {
	private String model;
	private Boolean allow_aggregates;
	private Boolean create_hinted_aggregate;
	private String aggregate_locality;
	
}
