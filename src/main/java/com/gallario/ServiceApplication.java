package com.gallario;

import com.gallario.configuration.ConfigProperties;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.context.properties.EnableConfigurationProperties;

/**
 * Starts the REST service. Only the service package is scanned: ml_model classes carry
 * annotations that would otherwise turn them into beans.
 */
@SpringBootApplication(scanBasePackages = "com.gallario.service")
@EnableConfigurationProperties(ConfigProperties.class)
public class ServiceApplication {

	public static void main(String[] args) {
		SpringApplication.run(ServiceApplication.class, args);
	}
}
