/*
 * Tests conversion of project XML, and of support zips that bundle several project files with
 * engine settings, into SML as a folder, a single file or a zip, in YAML or JSON. Most tests read
 * the result back to XML and compare it with SmlToXmlTest.SALES. They use inherited helpers such
 * as convert, post, sampleXml and twoCubeXml. In the convert calls, the second and fourth
 * arguments are extra JSON fields for the inbound and outbound resource.
 */
package com.gallario.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gallario.Application;
import com.gallario.configuration.ConfigProperties;
import com.gallario.service.model.ConvertResponse;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Project XML and support zips to SML, and the model filter. */
class XmlToSmlTest extends ServiceTestSupport {

	/**
	 * JUnit gives each test its own empty directory, so fixed output names such as "sml" or
	 * "back.xml" never meet files left by another test.
	 */
	@TempDir
	File tmp;

	/**
	 * Reads a response property by its JSON name, so hyphenated names such as "sml-zip" work, and
	 * returns it as text.
	 */
	static String field(ConvertResponse answer, String name) {
		return new ObjectMapper().valueToTree(answer).get(name).asText();
	}

	String read(File f) throws Exception {
		return Files.readString(f.toPath());
	}

	/**
	 * Checks the YAML folder layout, the hidden flag, and that XML survives the trip to SML and
	 * back. It then repeats the check through a JSON folder.
	 */
	@Test
	void projectXmlBecomesAnSmlFolderThatReadsBack() throws Exception {
		File out = new File(tmp, "sml");
		assertEquals("Completed conversion from 'atscale' to 'sml'", convert(sampleXml(tmp), "", path(out), ""));
		for (String f : Arrays.asList("catalog.yml", "models/Sales.yml", "dimensions/Product.yml", "datasets/orders.dataset.yml",
				"metrics/Total Amount.yml", "calculations/Average Price.yml", "connections/wh_conn.connection.yml"))
			assertTrue(new File(out, f).isFile(), f);
		assertTrue(read(new File(out, "dimensions/Product.yml")).contains("is_hidden: true"));
		String back = path(new File(tmp, "back.xml"));
		convert(path(out), "", back, "");
		assertEquals(SmlToXmlTest.SALES, contents(back));

		File json = new File(tmp, "json"), stale = new File(json, "metrics/Old Metric.json");
		convert(back, "", path(json), ", \"source_format\": \"json\"");
		// The stale metric is planted after the first JSON run, so the metrics folder already
		// exists. The second run, with location_type "directory-testing", must remove it.
		Files.writeString(stale.toPath(), "{\"unique_name\": \"Old Metric\", \"object_type\": \"metric\"}");
		convert(back, "", path(json), ", \"source_format\": \"json\", \"location_type\": \"directory-testing\"");
		assertFalse(stale.exists());
		// With FAIL_ON_TRAILING_TOKENS, readTree throws if anything follows the first JSON value,
		// so each output file must hold exactly one JSON document.
		ObjectMapper strict = new ObjectMapper().enable(DeserializationFeature.FAIL_ON_TRAILING_TOKENS);
		try (Stream<Path> files = Files.walk(json.toPath())) {
			for (Path f : files.filter(Files::isRegularFile).toList())
				strict.readTree(f.toFile());
		}
		assertTrue(new File(json, "models/Sales.json").isFile());
		convert(path(json), ", \"source_format\": \"json\"", back, "");
		assertEquals(SmlToXmlTest.SALES, contents(back));
	}

	@Test
	void keysAttributesAndAnUnusedMeasureWithoutPropertiesConvert() throws Exception {
		File xml = new File(sampleXml(tmp));
		// With (?s), the lazy .*? can span lines and stops at the first </properties>. This strips
		// the properties block that directly follows each attribute-key or keyed-attribute tag.
		// The replace adds an attribute with no properties before the empty dimensions element.
		// Only the success message is checked.
		Files.writeString(xml.toPath(), read(xml).replaceAll("(?s)(<(attribute-key|keyed-attribute) [^>]*>)\\s*<properties>.*?</properties>", "$1")
				.replace("</attributes>\n            <dimensions />", "<attribute name=\"Unused\" id=\"unused\"/></attributes><dimensions />"));
		assertEquals("Completed conversion from 'atscale' to 'sml'", convert(path(xml), "", path(new File(tmp, "bare")), ""));
	}

	@Test
	void projectXmlBecomesOneSmlFileInYamlAndJson() throws Exception {
		String xml = sampleXml(tmp);
		// The same input goes out once as YAML and once as JSON. Each file is read back with
		// location_type "file" and must match SALES.
		for (String format : Arrays.asList("yaml", "json")) {
			File out = new File(tmp, "single." + format);
			convert(xml, "", path(out), ", \"location_type\": \"file\", \"source_format\": \"" + format + "\"");
			String back = path(new File(tmp, format + ".xml"));
			convert(path(out), ", \"location_type\": \"file\"", back, "");
			assertEquals(SmlToXmlTest.SALES, contents(back), format);
		}
	}

	@Test
	void modelNameOrIdChoosesOneCube() throws Exception {
		String xml = twoCubeXml(tmp, "Two");
		// The Sales cube id is looked up from the project itself, so the model_id case does not
		// depend on a fixed id.
		String salesId = Application.readInProject(xml, new ConfigProperties()).cubeIdFromName("Sales");
		convert(xml, ", \"model\": {\"model_name\": \"Returns\"}", path(new File(tmp, "returns")), "");
		assertEquals(Arrays.asList("Returns.yml"), Arrays.asList(new File(tmp, "returns/models").list()));
		// Total Amount belongs to Sales, so filtering to Returns must leave it out along with the
		// Sales model.
		assertFalse(new File(tmp, "returns/metrics/Total Amount.yml").exists());
		convert(xml, ", \"model\": {\"model_id\": \"" + salesId + "\"}", path(new File(tmp, "sales")), "");
		assertEquals(Arrays.asList("Sales.yml"), Arrays.asList(new File(tmp, "sales/models").list()));
		// A model name matching no cube yields a failure message rather than an exception.
		assertTrue(convert(xml, ", \"model\": {\"model_name\": \"Stock\"}", path(new File(tmp, "none")), "")
				.startsWith("Conversion unsuccessful: Only 1 model supported"));
	}

	@Test
	void supportZipGivesOneFolderPerProjectAndTheSettings() throws Exception {
		String one = sampleXml(tmp), two = twoCubeXml(tmp, "Two");
		String returnsId = Application.readInProject(two, new ConfigProperties()).cubeIdFromName("Returns");
		File zip = new File(tmp, "support.zip");
		try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
			z.putNextEntry(new ZipEntry("bundle/metadata/one/project.xml"));
			z.write(Files.readAllBytes(new File(one).toPath()));
			z.putNextEntry(new ZipEntry("bundle/metadata/two/project.xml"));
			z.write(Files.readAllBytes(new File(two).toPath()));
			z.putNextEntry(new ZipEntry("bundle/engine/settings.json"));
			// The first setting has no scope and should land in global_settings.yml. The second is
			// scoped to the Returns cube id, so it goes into Two/model_settings.yml under Returns.
			// Its numeric 30 comes out as the string "30".
			z.write(("[{\"name\": \"query.result.max.rows\", \"history\": [{\"value\": \"5000\"}]},"
					+ " {\"name\": \"query.timeout.seconds\", \"history\": [{\"value\": 30}], \"scope\": {\"cubeId\": \"" + returnsId + "\"}}]").getBytes());
		}
		File out = new File(tmp, "bundle");
		assertEquals("Completed conversion from 'zip' to 'sml'", convert(path(zip), "", path(out), ""));
		// Output folders are named Sales_Catalog and Two, not after the zip's directories "one"
		// and "two".
		assertTrue(new File(out, "Sales_Catalog/models/Sales.yml").isFile());
		assertTrue(new File(out, "Two/models/Returns.yml").isFile());
		assertTrue(read(new File(out, "global_settings.yml")).contains("query.result.max.rows: \"5000\""));
		assertTrue(read(new File(out, "Two/model_settings.yml")).contains("Returns:\n    query.timeout.seconds: \"30\""));
		assertFalse(new File(out, "Sales_Catalog/model_settings.yml").exists());

		File settings = new File(tmp, "settings");
		// With settings-only, just the settings files are written. Sales_Catalog has no scoped
		// settings, so the listing holds only Two and global_settings.yml.
		convert(path(zip), ", \"actions\": [\"settings-only\"]", path(settings), "");
		assertEquals(Arrays.asList("Two", "global_settings.yml"), Arrays.asList(settings.list()).stream().sorted().toList());
		assertEquals(Arrays.asList("model_settings.yml"), Arrays.asList(new File(settings, "Two").list()));
	}

	@Test
	void smlZipNamesAZipOfTheSml() throws Exception {
		// The outbound resource is empty. The response field "sml-zip" gives the path of a zip
		// whose entries sit at its root.
		ConvertResponse answer = post("{\"inbound-resource\": {\"location\": \"" + sampleXml(tmp) + "\", \"actions\": [\"sml-zip\"]}, \"outbound-resource\": {}}");
		try (ZipFile zip = new ZipFile(field(answer, "sml-zip"))) {
			assertTrue(zip.getEntry("catalog.yml") != null && zip.getEntry("dimensions/Product.yml") != null);
		}
	}

	@Test
	void asFormattedAndLogAreReturned() throws Exception {
		String xml = sampleXml(tmp);
		ConvertResponse answer = post("{\"inbound-resource\": {\"location\": \"" + xml + "\", \"actions\": [\"as-formatted\", \"log\"]},"
				+ " \"outbound-resource\": {\"location\": \"" + path(new File(tmp, "fmt")) + "\"}}");
		// "as-formatted" names a file holding the formatted input XML, which still contains the
		// cube element.
		assertTrue(read(new File(field(answer, "as-formatted"))).contains("<cube name=\"Sales\""));
		assertTrue(answer.getLog().contains("*** Starting conversion of '" + xml + "' ***"));
		// Splitting on the marker gives one more piece than it has matches. For example, "x
		// Starting conversion y" gives 2 pieces, so 1 match, which shows the log holds exactly one
		// start line.
		assertEquals(1, answer.getLog().split("Starting conversion").length - 1);
	}
}
