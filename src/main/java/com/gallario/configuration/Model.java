package com.gallario.configuration;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Project (by id or name) to read from the server, and the model (cube) to keep, by id or name.
 */
public class Model {
	@JsonProperty
	private String project_id;
	@JsonProperty
	private String project_name;
	@JsonProperty
	private String model_id;
	@JsonProperty
	private String model_name;

	public String getProject_id() { return project_id; }
	public String getProject_name() { return project_name; }
	public String getModel_id() { return model_id; }
	public String getModel_name() { return model_name; }

	public void setProject_id(String project_id) { this.project_id = project_id; }
	public void setProject_name(String project_name) { this.project_name = project_name; }
	public void setModel_id(String model_id) { this.model_id = model_id; }
	public void setModel_name(String model_name) { this.model_name = model_name; }
}
