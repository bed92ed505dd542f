package com.gallario.api;

import com.gallario.configuration.AtScaleServer;
import com.gallario.configuration.ConfigProperties;
import com.gallario.utils.Tools;
import com.mashape.unirest.http.HttpResponse;
import com.mashape.unirest.http.Unirest;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Client side of the AtScale server: the bearer token and the URLs of the REST calls, built from
 * the "atscale-server" configuration. Nothing is sent over the network until connect().
 * <p>
 * Token request (made once by connect(), then reused):
 * <pre>
 *   GET &lt;scheme&gt;://&lt;authhost&gt;:&lt;authport&gt;/&lt;organizationfilterguid&gt;/auth
 *   Authorization: Basic base64(&lt;username&gt;:&lt;password&gt;)
 * </pre>
 * A 200 response carries the token as its whole body (surrounding whitespace is trimmed); any
 * other status makes connect() throw.
 * <p>
 * Hosts: selector "dc" and "" use dchost/dcport, "engine" uses apihost/apiport. The scheme is
 * http when disablessl is true, https otherwise (also when it is null). The port is left out
 * when it is not set.
 */
public class AtScaleServerClient {
	private static final Logger logger = LogManager.getLogger(AtScaleServerClient.class);

	private final AtScaleServer server;
	private String token;

	public AtScaleServerClient(ConfigProperties appConfig) {
		this.server = appConfig == null ? null : appConfig.getAtscaleServer();
	}

	/**
	 * Gets a token from the auth host unless one was already obtained.
	 */
	public void connect() throws Exception {
		if (token != null) return;
		if (server == null) {
			throw new Exception("No 'atscale-server' settings given, so can't connect to the AtScale server");
		}
		String url = hostPrefix(server.getAuthhost(), server.getAuthport()) + "/" + encode(server.getOrganizationfilterguid()) + "/auth";
		logger.info("Requesting token from " + url);
		HttpResponse<String> response = Unirest.get(url)
				.basicAuth(server.getUsername(), server.getPassword())
				.asString();
		if (response.getStatus() != 200) {
			String failure = "Authentication with AtScale server at '" + url + "' failed: "
					+ response.getStatus() + " - " + response.getStatusText();
			logger.error(failure);
			throw new Exception(failure);
		}
		String body = response.getBody() == null ? "" : response.getBody().trim();
		if (body.isEmpty()) {
			throw new Exception("Authentication with AtScale server at '" + url + "' returned no token");
		}
		token = body;
	}

	public String getConnection() {
		return token;
	}

	/**
	 * Fills {projectId}, {cubeId} and {folderId} and puts the selected host in front.
	 * The fifth argument is not used.
	 */
	public String buildAPIURL(String endpointTemplate, String projectId, String cubeId,
							  String hostSelector, String unused, String folderId) {
		String path = endpointTemplate
				.replace("{projectId}", encode(projectId))
				.replace("{cubeId}", encode(cubeId))
				.replace("{folderId}", encode(folderId));
		return onHost(hostSelector, path);
	}

	/**
	 * Fills {connId}, {table}, {database} and {schema} and puts the selected host in front.
	 */
	public String buildDatasetRefreshURL(String endpointTemplate, String hostSelector, String connectionId,
										 String table, String database, String schema) {
		String path = endpointTemplate
				.replace("{connId}", encode(connectionId))
				.replace("{table}", encode(table))
				.replace("{database}", encode(database))
				.replace("{schema}", encode(schema));
		return onHost(hostSelector, path);
	}

	/**
	 * The template, with {orgId} filled, on the selected host; a "/" is put between them when the
	 * template has none.
	 */
	private String onHost(String hostSelector, String path) {
		path = path.replace("{orgId}", encode(server.getOrganizationfilterguid()));
		String host = "engine".equals(hostSelector) ? hostPrefix(server.getApihost(), server.getApiport())
				: hostPrefix(server.getDchost(), server.getDcport());
		return host + (path.startsWith("/") ? "" : "/") + path;
	}

	private String hostPrefix(String host, String port) {
		String scheme = Boolean.TRUE.equals(server.getDisablessl()) ? "http" : "https";
		return scheme + "://" + host + (Tools.hasStringValue(port) ? ":" + port : "");
	}

	/**
	 * Percent-encodes a value for a path segment or query parameter; null becomes "".
	 */
	private static String encode(String value) {
		if (value == null) return "";
		return URLEncoder.encode(value, StandardCharsets.UTF_8).replace("+", "%20");
	}
}
