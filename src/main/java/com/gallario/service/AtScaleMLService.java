/*
 * Spring REST controller under /atscale-sml-service that exposes a health check and a conversion
 * endpoint. The convert handler parses the JSON body into a ConfigProperties, passes it to a new
 * Application for conversion, and then reads the outcome (error text, formatted XML file, zip
 * file) back from that same config object once convert returns. Any exception thrown on the way
 * leaves the method and is turned into a 500 response by ExceptionControllerAdvisor.
 */
package com.gallario.service;

import com.gallario.Application;
import com.gallario.configuration.ConfigProperties;
import com.gallario.service.model.ConvertResponse;
import com.gallario.service.model.HealthCheckResponse;
import com.gallario.utils.Tools;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/atscale-sml-service")
public class AtScaleMLService
{

	private final Logger logger = LogManager.getLogger(AtScaleMLService.class);
	private ConfigProperties appConfig;
 
	/**
	 * Spring supplies the ConfigProperties bean through this constructor.
	 */
	@Autowired
	public AtScaleMLService(ConfigProperties appConfig)
	{
		this.appConfig = appConfig;
	}

	// expose a get api
	@GetMapping(path = "/healthcheck")
    public ResponseEntity<HealthCheckResponse> getStatus() {
        return new ResponseEntity<>(HealthCheckResponse.create(), HttpStatus.OK);
    }
    
    // expose a post api
	@PostMapping("/convert")
	public ResponseEntity<ConvertResponse> setup(@RequestBody String payload) throws Exception
	{
		// A new mapper is built on every request. Turning off FAIL_ON_UNKNOWN_PROPERTIES means
		// body keys with no matching ConfigProperties property are ignored instead of failing the
		// request.
		ObjectMapper objectMapper = new ObjectMapper();
		objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

		// Malformed JSON makes readValue throw, which ends the request with a 500 from the
		// advisor.
		ConfigProperties config = objectMapper.readValue(payload, ConfigProperties.class);

		if (config.getInbound() != null)
			System.out.println("\n");

		logger.info("*** Starting conversion of '" + config.getInbound().getLocation() + "' ***");

		Application app = new Application();
		app.convert(config);
		// For example, an inbound type "xml" and an outbound type "sml" give "Completed conversion
		// from 'xml' to 'sml'".
		String msg = "Completed conversion from '" + config.getInbound().getSource_type() + "' to '" + config.getOutbound().getSource_type() + "'";

		// Non-empty outbound error text replaces the success message with a failure message. When
		// the inbound type is zip, in any case, the success text is kept and nothing is logged.
		if (Tools.hasStringValue(config.getOutbound().getError()))
		{
			// if the type is zip, conversion errors are handled differently
			if (!config.getInbound().getSource_type().equalsIgnoreCase("zip"))
			{
				msg = "Conversion unsuccessful: " + config.getOutbound().getError();
				logger.error(msg);
			}
		}
		else
			logger.info(msg);

		String logText = null;
		// Log text is gathered only for the "log" action. Otherwise it stays null and
		// ConvertResponse leaves its log field unset.
		if (config.hasAction("log"))
			logText = Tools.currentLogging();

		File asFormatted = null;
		if ((config.getOutbound() != null) && (config.getOutbound().getAsXmlFormatted() != null))
			asFormatted = config.getOutbound().getAsXmlFormatted();

		File smlZip = null;
		if ((config.getOutbound() != null) && (config.getOutbound().getSmlZip() != null))
			smlZip = config.getOutbound().getSmlZip();

		// The status is 200 OK even when msg reports an unsuccessful conversion.
		return new ResponseEntity<>(ConvertResponse.create(msg, asFormatted, smlZip, logText), HttpStatus.OK);
	}
}
