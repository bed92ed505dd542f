package com.gallario.configuration;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Bound from a resource's "git" object. Nothing reads its content, so no keys are bound.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GitInfo {
	public GitInfo() {}
}
