/*
 * JSON body returned by the convert endpoint, with the Jackson names message, as-formatted,
 * sml-zip and log. The static create overloads only forward to the matching constructors.
 */
package com.gallario.service.model;

import com.gallario.utils.Tools;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.File;

public class ConvertResponse
{

	@JsonProperty("message")
	private String message;

	/**
	 * There is no getter for this field, so Jackson writes it through the annotated field, as the
	 * file's absolute path.
	 */
	@JsonProperty("as-formatted")
	private File asXmlFormatted;

	@JsonProperty("sml-zip")
	private File smlZip;

	@JsonProperty("log")
	private String log;

	public static ConvertResponse create(String message)
	{
		return new ConvertResponse(message);
	}

	public static ConvertResponse create(String message, String log)
	{
		return new ConvertResponse(message, log);
	}

	public static ConvertResponse create(String message, File asXmlFormatted, File smlZip, String log)
	{
		return new ConvertResponse(message, asXmlFormatted, smlZip, log);
	}

	public ConvertResponse(String message)
	{
		this.message = message;
	}

	public ConvertResponse(String message, String log)
	{
		this.message = message;
		this.log = log;
	}

	/**
	 * Only non-null arguments are stored, and a log is stored only if Tools.hasStringValue accepts
	 * it, so a rejected log leaves the field null.
	 */
	public ConvertResponse(String message, File asXmlFormatted, File smlZip, String log)
	{
		if (message != null)
			this.message = message;
		if (asXmlFormatted != null)
			this.asXmlFormatted = asXmlFormatted;
		if (smlZip != null)
			this.smlZip = smlZip;

		if (Tools.hasStringValue(log))
			this.log = log;

	}

	public String getMessage()
	{
		return message;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}

	public String getLog()
	{
		return log;
	}

	public void setLog(String log)
	{
		this.log = log;
	}

}
