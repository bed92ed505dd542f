/*
 * Jackson binding target for a reply that carries a status, with plain and i18n messages, and a
 * response string.
 */
package com.gallario.api;

import com.fasterxml.jackson.annotation.JsonProperty;

public class AtScaleProject {
	
	
	@JsonProperty 
	public ProjectStatus status;
	
	@JsonProperty
	public String response;
	
	
	
	static class ProjectStatus {
		@JsonProperty
		String i18n_message;
		@JsonProperty
		String message;		

		public ProjectStatus() {}
	}
	
	
}
