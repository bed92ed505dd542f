/*
 * Holds a message and a stack-trace text that Jackson writes under the keys named in the
 * @JsonProperty annotations. create is a static shortcut for the constructor, and the getters
 * return both fields unchanged.
 */
package com.gallario.service.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Body of an HTTP 500: {"message": …, "stack-trace": …}.
 */
public class ErrorResponse
{
	@JsonProperty("message")
	private String message;

	@JsonProperty("stack-trace")
	private String stackTrace;

	public static ErrorResponse create(String message, String stackTrace)
	{
		return new ErrorResponse(message, stackTrace);
	}

	public ErrorResponse(String message, String stackTrace)
	{
		this.message = message;
		this.stackTrace = stackTrace;
	}

	public String getMessage()
	{
		return message;
	}

	public String getStackTrace()
	{
		return stackTrace;
	}
}
