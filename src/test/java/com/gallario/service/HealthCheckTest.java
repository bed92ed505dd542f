/*
 * Starts the whole Spring application on a random port and calls it over HTTP with
 * TestRestTemplate. Unlike the other service tests, errors therefore come back as status codes and
 * response bodies rather than thrown exceptions.
 */
package com.gallario.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gallario.ServiceApplication;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;

@SpringBootTest(classes = ServiceApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class HealthCheckTest {

	@Autowired
	private TestRestTemplate rest;

	@Test
	void healthCheckAnswersJson() {
		// includes ignores media type parameters, so a content type with a charset suffix still
		// passes.
		ResponseEntity<String> answer = rest.getForEntity("/atscale-sml-service/healthcheck", String.class);
		assertEquals(200, answer.getStatusCodeValue());
		assertTrue(answer.getHeaders().getContentType().includes(MediaType.APPLICATION_JSON));
	}

	@Test
	void convertWithoutOutboundAnswersTheCodesError() {
		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.APPLICATION_JSON);
		// The payload has no outbound-resource, so the answer is a 500 whose body is only searched
		// for the error text rather than parsed.
		String payload = "{\"inbound-resource\": {\"location\": \"in.xml\"}}";
		ResponseEntity<String> answer = rest.postForEntity("/atscale-sml-service/convert", new HttpEntity<>(payload, headers), String.class);
		assertEquals(500, answer.getStatusCodeValue());
		assertTrue(answer.getBody().contains("Both inbound and outbound resources are required"));
	}
}
