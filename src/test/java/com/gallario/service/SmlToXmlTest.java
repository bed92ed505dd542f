package com.gallario.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.TreeSet;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J11 and J12: SML folders and files to project XML, and the XML round trip. */
class SmlToXmlTest extends ServiceTestSupport {

	static final TreeSet<String> SALES = new TreeSet<>(Arrays.asList(
			"dataset orders.dataset", "dataset products.dataset", "dimension Product",
			"hierarchy Product Hierarchy levels 2", "attribute Category", "attribute Product Name",
			"attribute Product Color", "metric Total Amount", "metric Total Quantity",
			"calculation Average Price", "model Sales"));

	@TempDir
	File tmp;

	String toXml(String inbound, String name) throws Exception {
		String xml = path(new File(tmp, name));
		String message = post("{\"inbound-resource\": {" + inbound + "}, \"outbound-resource\": {\"location\": \"" + xml + "\"}}").getMessage();
		assertEquals("Completed conversion from 'sml' to 'atscale'", message);
		return xml;
	}

	@Test
	void smlFolderBecomesOneProjectXml() throws Exception {
		assertEquals(SALES, contents(toXml("\"location\": \"" + SML + "\"", "sales.xml")));
	}

	@Test
	void singleSmlFileInYamlAndJsonBecomesProjectXml() throws Exception {
		File yml = new File("src/test/resources/sml/sales-single.yml");
		assertEquals(SALES, contents(toXml("\"location\": \"" + path(yml) + "\", \"location_type\": \"file\"", "yml.xml")));

		File json = new File(tmp, "sales.json");
		Object project = new ObjectMapper(new YAMLFactory()).readValue(yml, Object.class);
		new ObjectMapper().writeValue(json, Arrays.asList(project));
		assertEquals(SALES, contents(toXml("\"location\": \"" + path(json) + "\", \"location_type\": \"file\"", "json.xml")));
	}

	@Test
	void sharedFolderSuppliesAMissingDimension() throws Exception {
		File sml = new File(tmp, "sml");
		FileUtils.copyDirectory(new File(SML), sml);
		FileUtils.deleteDirectory(new File(sml, "dimensions"));
		String inbound = "\"location\": \"" + path(sml) + "\", \"shared_dir\": \"" + SML + "\"";
		assertEquals(SALES, contents(toXml(inbound, "shared.xml")));
	}

	@Test
	void xmlRoundTripKeepsTheProject() throws Exception {
		String xml = toXml("\"location\": \"" + SML + "\"", "sales.xml");
		String again = path(new File(tmp, "again.xml"));
		String message = post("{\"inbound-resource\": {\"location\": \"" + xml + "\", \"hash_type\": \"friendly-string\"},"
				+ " \"outbound-resource\": {\"location\": \"" + again + "\", \"actions\": [\"format-only\"]}}").getMessage();
		assertEquals("Completed conversion from 'atscale' to 'atscale'", message);
		assertEquals(SALES, contents(again));
	}

	@Test
	void useLabelsRenamesMetricsAndTheCalculationsThatUseThem() throws Exception {
		File sml = new File(tmp, "sml");
		FileUtils.copyDirectory(new File(SML), sml);
		File metric = new File(sml, "metrics/total_amount.yml");
		Files.writeString(metric.toPath(), Files.readString(metric.toPath()).replace("label: Total Amount", "label: Revenue"));
		String again = path(new File(tmp, "labels.xml"));
		post("{\"inbound-resource\": {\"location\": \"" + toXml("\"location\": \"" + path(sml) + "\"", "sales.xml") + "\", \"actions\": [\"use-labels\"]},"
				+ " \"outbound-resource\": {\"location\": \"" + again + "\", \"actions\": [\"format-only\"]}}");
		assertTrue(contents(again).contains("metric Revenue"));
		assertTrue(Files.readString(new File(again).toPath()).contains("<expression>[Measures].[Revenue] / [Measures].[Total Quantity]</expression>"));
	}

	@Test
	void payloadConnectionReplacesTheDatasetsConnection() throws Exception {
		String xml = toXml("\"location\": \"" + SML + "\", \"connection\": {\"id\": \"other\", \"database\": \"db2\", \"schema\": \"s2\", \"dbtype\": \"postgresql\"}", "c.xml");
		String text = Files.readString(new File(xml).toPath());
		assertEquals(2, text.split("<connection id=\"other\" />").length - 1);
		assertEquals(2, text.split("<database>db2</database>\\s*<schema>s2</schema>").length - 1);
		assertEquals(SALES, contents(xml));
	}

	@Test
	void aMetricOnAMissingColumnIsReportedNotThrown() throws Exception {
		File sml = new File(tmp, "sml");
		FileUtils.copyDirectory(new File(SML), sml);
		File metric = new File(sml, "metrics/total_amount.yml");
		Files.writeString(metric.toPath(), Files.readString(metric.toPath()).replace("column: amount", "column: price"));
		String message = post("{\"inbound-resource\": {\"location\": \"" + path(sml) + "\"}, \"outbound-resource\": {\"location\": \""
				+ path(new File(tmp, "bad.xml")) + "\"}}").getMessage();
		assertTrue(message.startsWith("Conversion unsuccessful: [818] Can't find column 'price' in dataset 'orders'"), message);
	}
}
