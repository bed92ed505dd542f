/*
 * Converts the sample SML project into project XML from several input shapes (folder, single YAML
 * file, single JSON file, folder plus shared folder) and compares each result with the same
 * expected set of contents entries. Other tests edit one file of a sample copy and inspect the XML
 * text, feed the XML back through format-only and use-labels, or check that a missing column comes
 * back in the message instead of being thrown.
 */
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

/** SML folders and files to project XML, and the XML round trip. */
class SmlToXmlTest extends ServiceTestSupport {

	/**
	 * Each entry matches what contents builds: kind, a space, the name, and for a hierarchy its
	 * level count; the set holds 11 entries.
	 */
	static final TreeSet<String> SALES = new TreeSet<>(Arrays.asList(
			"dataset orders.dataset", "dataset products.dataset", "dimension Product",
			"hierarchy Product Hierarchy levels 2", "attribute Category", "attribute Product Name",
			"attribute Product Color", "metric Total Amount", "metric Total Quantity",
			"calculation Average Price", "model Sales"));

	@TempDir
	File tmp;

	/**
	 * Asserts the success message before returning, so a failed conversion stops the calling test
	 * here.
	 */
	String toXml(String location, String inExtra, String name) throws Exception {
		String xml = path(new File(tmp, name));
		assertEquals("Completed conversion from 'sml' to 'atscale'", convert(location, inExtra, xml, ""));
		return xml;
	}

	@Test
	void smlFolderBecomesOneProjectXml() throws Exception {
		assertEquals(SALES, contents(toXml(SML, "", "sales.xml")));
	}

	@Test
	void singleSmlFileInYamlAndJsonBecomesProjectXml() throws Exception {
		File yml = new File("src/test/resources/sml/sales-single.yml");
		assertEquals(SALES, contents(toXml(path(yml), ", \"location_type\": \"file\"", "yml.xml")));

		File json = new File(tmp, "sales.json");
		// Reads the YAML as a generic object and writes it as JSON wrapped in a one-element list,
		// so the JSON input is an array holding one document.
		Object project = new ObjectMapper(new YAMLFactory()).readValue(yml, Object.class);
		new ObjectMapper().writeValue(json, Arrays.asList(project));
		assertEquals(SALES, contents(toXml(path(json), ", \"location_type\": \"file\"", "json.xml")));
	}

	@Test
	void aDatasetsAllowAggregatesReachesAModelWithoutDatasetProperties() throws Exception {
		// Inserts dataset_properties right after the version line of catalog.yml; the regex below
		// needs allow-aggregates false somewhere after a data-set-ref element.
		File sml = sampleCopy(new File(tmp, "sml"), "catalog.yml", "version: 1.0", "version: 1.0\ndataset_properties:\n  orders:\n    allow_aggregates: false");
		String text = Files.readString(new File(toXml(path(sml), "", "aggs.xml")).toPath());
		// (?s) lets .* cross line breaks, and matches must cover the whole text, hence the leading
		// and trailing .*.
		assertTrue(text.matches("(?s).*<data-set-ref .*?<allow-aggregates>false</allow-aggregates>.*"), text);
	}

	@Test
	void sharedFolderSuppliesAMissingDimension() throws Exception {
		File sml = new File(tmp, "sml");
		FileUtils.copyDirectory(new File(SML), sml);
		// With its dimensions removed, the copy can only get Product from shared_dir, which points
		// at the untouched sample.
		FileUtils.deleteDirectory(new File(sml, "dimensions"));
		assertEquals(SALES, contents(toXml(path(sml), ", \"shared_dir\": \"" + SML + "\"", "shared.xml")));
	}

	@Test
	void xmlRoundTripKeepsTheProject() throws Exception {
		String xml = toXml(SML, "", "sales.xml");
		String again = path(new File(tmp, "again.xml"));
		// The first output is read back as input with hash_type friendly-string and written with
		// format-only; the expected message names the same format for both sides.
		String message = convert(xml, ", \"hash_type\": \"friendly-string\"", again, ", \"actions\": [\"format-only\"]");
		assertEquals("Completed conversion from 'atscale' to 'atscale'", message);
		assertEquals(SALES, contents(again));
	}

	@Test
	void useLabelsRenamesMetricsAndTheCalculationsThatUseThem() throws Exception {
		// Relabels metric Total Amount as Revenue; with use-labels, the metric and the Average
		// Price expression must both switch to the label.
		File sml = sampleCopy(new File(tmp, "sml"), "metrics/total_amount.yml", "label: Total Amount", "label: Revenue");
		String again = path(new File(tmp, "labels.xml"));
		convert(toXml(path(sml), "", "sales.xml"), ", \"actions\": [\"use-labels\"]", again, ", \"actions\": [\"format-only\"]");
		assertTrue(contents(again).contains("metric Revenue"));
		assertTrue(Files.readString(new File(again).toPath()).contains("<expression>[Measures].[Revenue] / [Measures].[Total Quantity]</expression>"));
	}

	@Test
	void payloadConnectionReplacesTheDatasetsConnection() throws Exception {
		String xml = toXml(SML, ", \"connection\": {\"id\": \"other\", \"database\": \"db2\", \"schema\": \"s2\", \"dbtype\": \"postgresql\"}", "c.xml");
		String text = Files.readString(new File(xml).toPath());
		// split(...).length - 1 counts the occurrences as long as the last one is not at the very
		// end of the text; two are expected, one per dataset.
		assertEquals(2, text.split("<connection id=\"other\" />").length - 1);
		// \\s* accepts any whitespace, newlines and indentation included, between the database and
		// schema elements.
		assertEquals(2, text.split("<database>db2</database>\\s*<schema>s2</schema>").length - 1);
		assertEquals(SALES, contents(xml));
	}

	@Test
	void aMetricOnAMissingColumnIsReportedNotThrown() throws Exception {
		File sml = sampleCopy(new File(tmp, "sml"), "metrics/total_amount.yml", "column: amount", "column: price");
		String message = convert(path(sml), "", path(new File(tmp, "bad.xml")), "");
		// Error [818] is reported in the returned message starting "Conversion unsuccessful", so
		// convert returns normally instead of throwing.
		assertTrue(message.startsWith("Conversion unsuccessful: [818] Can't find column 'price' in dataset 'orders'"), message);
	}
}
