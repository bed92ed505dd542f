/*
 * Runs whole conversions of projects with the inbound source_type dbt into SML folders through the
 * shared post helper, then reads the generated files back as text and checks for expected
 * fragments. Tests either use the shop fixture directly or build a trimmed copy inside the temp
 * directory. Each copy needs dbt_project.yml beside its models folder. Every run is expected to
 * end with the same completion message, except the last test, which expects an exception.
 */
package com.gallario.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DbtConversionTest extends ServiceTestSupport {

	/**
	 * JUnit gives each test a fresh directory, used both as the output location and as the home of
	 * hand-built input projects.
	 */
	@TempDir
	Path out;

	/**
	 * Resolves the fixture name against the working directory, so the tests must run from the
	 * module root.
	 */
	private String payload(String project, Path target) {
		return payload(new File("src/test/resources/dbt/" + project).toPath(), target);
	}

	/**
	 * The inbound connection carries id con1, which the first test expects to reappear as
	 * "con1.connection" in the dataset files; the outbound source_type asks for SML output.
	 */
	private String payload(Path project, Path target) {
		return "{\"inbound-resource\": {\"location\": \"" + project.toAbsolutePath() + "\", \"source_type\": \"dbt\","
				+ " \"connection\": {\"id\": \"con1\", \"schema\": \"shop\", \"database\": \"db\", \"dbtype\": \"snowflake\"}},"
				+ " \"outbound-resource\": {\"location\": \"" + target + "\", \"source_type\": \"sml\"}}";
	}

	@Test
	void dbtProjectBecomesSml() throws Exception {
		String message = post(payload("shop", out)).getMessage();
		assertEquals("Completed conversion from 'dbt' to 'sml'", message);
		assertTrue(Files.readString(out.resolve("datasets/orders.yml")).contains("connection_id: con1.connection"));
		assertTrue(Files.readString(out.resolve("datasets/customers.yml")).contains("table: customers"));
		String dim = Files.readString(out.resolve("dimensions/Dim customers.yml"));
		assertTrue(dim.contains("- unique_name: customer_id") && dim.contains("- unique_name: region"));
		// The metric name is passed as the failure message, so a failed check names the missing
		// file.
		for (String metric : new String[] {"order_total", "order_count", "customer_count", "revenue"})
			assertTrue(Files.exists(out.resolve("metrics/" + metric + ".yml")), metric);
		assertTrue(Files.readString(out.resolve("calculations/total_and_count.yml")).contains("[Measures].[order_total] + [Measures].[order_count]"));
		String model = Files.readString(out.resolve("models/shop.yml"));
		assertTrue(model.contains("dimension: Dim customers") && model.contains("dataset: orders"));
	}

	@Test
	void semanticModelsWithoutModelsListMakeTheirOwnDatasets() throws Exception {
		// Creates semantic_only/models; the project root is its parent, which receives
		// dbt_project.yml through resolveSibling.
		Path project = Files.createDirectories(out.resolve("semantic_only/models"));
		Files.copy(new File("src/test/resources/dbt/shop/dbt_project.yml").toPath(), project.resolveSibling("dbt_project.yml"));
		String yml = Files.readString(Path.of("src/test/resources/dbt/shop/models/shop.yml"));
		// Keeps only the text from "semantic_models:" onward and drops the models list, so the
		// customers dataset checked below must come from the semantic models alone.
		Files.writeString(project.resolve("shop.yml"), yml.substring(yml.indexOf("semantic_models:")));
		String message = post(payload(project.getParent(), out.resolve("sml"))).getMessage();
		assertEquals("Completed conversion from 'dbt' to 'sml'", message);
		assertTrue(Files.readString(out.resolve("sml/datasets/customers.yml")).contains("table: customers"));
	}

	@Test
	void dimensionWithoutDimensionsBlockAndDoubleQuotedFilterConvert() throws Exception {
		Path project = Files.createDirectories(out.resolve("bare/models"));
		Files.copy(new File("src/test/resources/dbt/shop/dbt_project.yml").toPath(), project.resolveSibling("dbt_project.yml"));
		// The removed text must match the fixture exactly, including indentation and '\n';
		// otherwise replace changes nothing and the test no longer covers a dimension without a
		// dimensions block.
		String yml = Files.readString(Path.of("src/test/resources/dbt/shop/models/shop.yml"))
				.replace("    dimensions:\n      - name: region\n        type: categorical\n", "");
		// Appends a simple metric whose filter has double quotes inside a single-quoted YAML
		// scalar; the check below expects it to turn into a CASE WHEN on order_date around
		// order_total.
		Files.writeString(project.resolve("shop.yml"), yml + "  - name: dated_total\n    type: simple\n    type_params:\n"
				+ "      measure: order_total\n    filter: '{{ Dimension(\"order_id__order_date\") }} IS NOT NULL'\n");
		String message = post(payload(project.getParent(), out.resolve("sml"))).getMessage();
		assertEquals("Completed conversion from 'dbt' to 'sml'", message);
		assertTrue(Files.readString(out.resolve("sml/datasets/orders.yml")).contains("CASE WHEN order_date IS NOT NULL THEN order_total"));
	}

	@Test
	void projectWithoutModelPathsAnswersTheCodesError() {
		// post calls the service directly, so the failure surfaces as a thrown exception carrying
		// the exact text, not as an HTTP status.
		Exception e = assertThrows(Exception.class,
				() -> post(payload("no_paths", out.resolve("none"))));
		assertEquals("No model paths found so aborting", e.getMessage());
	}
}
