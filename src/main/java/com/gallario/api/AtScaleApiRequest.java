/*
 * Holds the application configuration and builds an AtScaleServerClient from it when constructed.
 * The setter can later swap in another client instance.
 */
package com.gallario.api;

import com.gallario.configuration.ConfigProperties;

import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;

public class AtScaleApiRequest {
	private static final Logger logger = LogManager.getLogger(AtScaleApiRequest.class);
	private final ConfigProperties appConfig;
	private AtScaleServerClient atScaleServerClient;
	private final Map<Integer, String> dataTypeVsNameMap = new HashMap<>();

	@Autowired
	public AtScaleApiRequest(ConfigProperties appConfig) {
		this.appConfig = appConfig;
		// The client is built from the same configuration, so it exists as soon as the object
		// does.
		this.atScaleServerClient = new AtScaleServerClient(appConfig);
	}

	public void setAtScaleServerClient(AtScaleServerClient atScaleServerClient) {
		this.atScaleServerClient = atScaleServerClient;
	}	
	
	
}
