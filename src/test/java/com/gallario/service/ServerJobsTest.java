/*
 * Drives jobs that talk to a model server: a Python process started once per class on a free local
 * port, seeded with two columns of table orders and fixed basic-auth credentials. Setup fetches a
 * bearer token once, and the helpers reuse it for direct GETs and DELETEs that inspect the
 * server's state. Before each test every project is deleted, so counts start from zero. The jobs
 * themselves go through post, with settings pointing the data, API and auth hosts at that one
 * port.
 */
package com.gallario.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Server jobs against the stand-in server of stubs/, which the tests start themselves. */
class ServerJobsTest extends ServiceTestSupport {

	/**
	 * Static because startStub and stopStub are static; port and token stay fixed for the whole
	 * class.
	 */
	static Process stub;
	static int port;
	static String token;

	@TempDir
	File tmp;

	@BeforeAll
	static void startStub(@TempDir File dir) throws Exception {
		// Binding port 0 lets the operating system pick a free port; the socket is closed at once
		// so the Python process can bind it.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		File tables = new File(dir, "tables.csv");
		// Each CSV row is table, column, type; the Decimal(18,2) row is what
		// refreshedColumnTypesReachTheServer later finds in the project XML.
		Files.writeString(tables.toPath(), "orders,amount,Decimal(18,2)\norders,order_id,Long\n");
		// python3 must be on PATH and stubs/ under the working directory; inheritIO sends the
		// process's output to the test console.
		stub = new ProcessBuilder("python3", "stubs/model_server.py", "--port", "" + port, "--user", "admin",
				"--password", "secret", "--tables", tables.getPath()).inheritIO().start();
		// Polls up to 100 times with 100 ms pauses, about ten seconds, until a connection opens;
		// if none does, the loop just ends and the token request below is the call that fails.
		for (int i = 0; i < 100; i++) {
			try (Socket ok = new Socket("127.0.0.1", port)) {
				break;
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}
		String basic = Base64.getEncoder().encodeToString("admin:secret".getBytes());
		// The auth endpoint answers with the token as the raw body, which request then sends as a
		// Bearer header.
		token = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + "/org1/auth"))
				.header("Authorization", "Basic " + basic).build(), HttpResponse.BodyHandlers.ofString()).body();
	}

	@AfterAll
	static void stopStub() {
		// destroy asks the process to end and does not wait for it.
		stub.destroy();
	}

	/**
	 * Runs before every test, so names and draftId only see projects the current test loaded.
	 */
	@BeforeEach
	void deleteAllProjects() throws Exception {
		for (JsonNode p : server("/api/1.0/org/org1/projects"))
			HttpClient.newHttpClient().send(request("/api/1.0/org/org1/project/" + p.get("id").asText()).DELETE().build(),
					HttpResponse.BodyHandlers.ofString());
	}

	static String settings(String password) {
		// Points all three hosts at the same local port with SSL off; the password is a parameter
		// so a test can send a wrong one.
		return "\"atscale-server\": {\"dchost\": \"127.0.0.1\", \"dcport\": \"" + port + "\", \"apihost\": \"127.0.0.1\", \"apiport\": \"" + port
				+ "\", \"authhost\": \"127.0.0.1\", \"authport\": \"" + port + "\", \"username\": \"admin\", \"password\": \"" + password
				+ "\", \"disablessl\": true, \"organizationfilterguid\": \"org1\"}, ";
	}

	static HttpRequest.Builder request(String path) {
		return HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + path)).header("Authorization", "Bearer " + token);
	}

	/** The "response" of a GET on the stand-in. */
	static JsonNode server(String path) throws Exception {
		String body = HttpClient.newHttpClient().send(request(path).build(), HttpResponse.BodyHandlers.ofString()).body();
		return new ObjectMapper().readTree(body).get("response");
	}

	/**
	 * Collects the name of each element in the order the server lists them.
	 */
	static List<String> names(String path) throws Exception {
		List<String> names = new ArrayList<>();
		server(path).forEach(p -> names.add(p.get("name").asText()));
		return names;
	}

	/**
	 * inExtra must start with ", " or be empty, and actions is a list of already-quoted JSON
	 * strings; the outbound out.xml goes to the temp directory.
	 */
	String toServer(String in, String inExtra, String actions) throws Exception {
		return post("{" + settings("secret") + "\"inbound-resource\": {\"location\": \"" + in + "\"" + inExtra + "},"
				+ " \"outbound-resource\": {\"location\": \"" + path(new File(tmp, "out.xml")) + "\", \"actions\": [" + actions + "]}}").getMessage();
	}

	/**
	 * Takes the first listed project, which is the draft when a test has loaded just one.
	 */
	String draftId() throws Exception {
		return server("/api/1.0/org/org1/projects").get(0).get("id").asText();
	}

	@Test
	void loadCreatesThenUpdatesAndPublishUnpublishDeleteFollow() throws Exception {
		// The first load creates the draft; its id is kept to show below that a second load
		// updates that project instead of adding one.
		toServer(SML, "", "\"load-atscale\"");
		String id = draftId();
		toServer(SML, "", "\"load-atscale\", \"publish-atscale\"");
		assertEquals(List.of("Sales Catalog"), names("/api/1.0/org/org1/projects"));
		assertEquals(id, draftId());
		assertEquals(List.of("Sales Catalog"), names("/projects/published/orgId/org1"));
		// Each action is sent together with load-atscale in the same call.
		toServer(SML, "", "\"load-atscale\", \"unpublish-atscale\"");
		assertEquals(List.of(), names("/projects/published/orgId/org1"));
		toServer(SML, "", "\"load-atscale\", \"delete-atscale\"");
		assertEquals(List.of(), names("/api/1.0/org/org1/projects"));
	}

	@Test
	void refreshedColumnTypesReachTheServer() throws Exception {
		toServer(SML, "", "\"refresh-datasets\", \"load-atscale\"");
		// The project XML arrives as a JSON string inside "response", hence asText.
		String xml = server("/api/1.0/org/org1/project/" + draftId() + "/xml").asText();
		assertTrue(xml.contains("<ns2:name>amount</ns2:name><ns2:type>Decimal(18,2)</ns2:type>"), xml);
	}

	@Test
	void aSingleFileWithAFolderIsMovedIntoIt() throws Exception {
		File single = new File(tmp, "single.yml");
		// Appends a folder key to the single-file fixture; the checks below expect a top child
		// folder named Finance holding the draft's id.
		Files.writeString(single.toPath(), Files.readString(new File("src/test/resources/sml/sales-single.yml").toPath()) + "folder: Finance\n");
		toServer(path(single), ", \"location_type\": \"file\"", "\"load-atscale\"");
		JsonNode folder = server("/api/1.0/org/org1/folders").get("child_folders").get(0);
		assertEquals("Finance", folder.get("name").asText());
		assertEquals(draftId(), folder.get("items").get(0).get("id").asText());
	}

	@Test
	void publishWithoutLoadIsRefused() {
		Exception e = org.junit.jupiter.api.Assertions.assertThrows(Exception.class, () -> toServer(SML, "", "\"publish-atscale\""));
		assertTrue(e.getMessage().startsWith("Cannot publish a project without loading it first"));
	}

	@Test
	void projectOnTheServerBecomesSmlByNameAndById() throws Exception {
		toServer(SML, "", "\"load-atscale\"");
		// Fetches the loaded project from the server first by name and then by id; each run writes
		// SML into a folder named after the length of its model text.
		for (String model : List.of("\"project_name\": \"Sales Catalog\"", "\"project_id\": \"" + draftId() + "\"")) {
			File out = new File(tmp, "sml" + model.length());
			post("{" + settings("secret") + "\"inbound-resource\": {\"location\": \"atscale-server\", \"source_type\": \"atscale\", \"model\": {"
					+ model + "}}, \"outbound-resource\": {\"location\": \"" + path(out) + "\"}}");
			assertTrue(new File(out, "dimensions/Product.yml").isFile() && new File(out, "models/Sales.yml").isFile(), model);
		}
	}

	String deleteProjects(String password) throws Exception {
		// The inbound actions are delete-projects followed by Other, and the test expects only
		// project Other to remain; the outbound log action makes getLog return the job's log,
		// where the 401 failure is looked for.
		return post("{" + settings(password) + "\"inbound-resource\": {\"source_type\": \"atscale\", \"actions\": [\"delete-projects\", \"Other\"]},"
				+ " \"outbound-resource\": {\"location\": \"" + path(new File(tmp, "unused")) + "\", \"actions\": [\"log\"]}}").getLog();
	}

	@Test
	void deleteProjectsKeepsOnlyTheListedOnesAndAWrongPasswordChangesNothing() throws Exception {
		toServer(SML, "", "\"load-atscale\"");
		File other = new File(tmp, "other.yml");
		// Copies the single-file project under the name Other so the server holds two projects
		// before the deletion.
		Files.writeString(other.toPath(), Files.readString(new File("src/test/resources/sml/sales-single.yml").toPath())
				.replace("Sales Catalog", "Other"));
		toServer(path(other), ", \"location_type\": \"file\"", "\"load-atscale\"");
		// A wrong password must log a 401 and leave both projects in place.
		assertTrue(deleteProjects("wrong").contains("failed: 401"));
		assertEquals(2, names("/api/1.0/org/org1/projects").size());
		deleteProjects("secret");
		assertEquals(List.of("Other"), names("/api/1.0/org/org1/projects"));
	}
}
