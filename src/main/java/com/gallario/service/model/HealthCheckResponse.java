/*
 * Carries one status string written as "status"; create always builds the "UP" instance, while the
 * public constructor accepts any status.
 */
package com.gallario.service.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Body of the health check: {"status": "UP"}.
 */
public class HealthCheckResponse
{
	@JsonProperty("status")
	private String status;

	public static HealthCheckResponse create()
	{
		return new HealthCheckResponse("UP");
	}

	public HealthCheckResponse(String status)
	{
		this.status = status;
	}

	public String getStatus()
	{
		return status;
	}
}
