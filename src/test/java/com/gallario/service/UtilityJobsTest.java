/*
 * Exercises jobs that read a folder of project XMLs or support zips instead of converting SML:
 * parse-projects printing to standard output, reformat-projects rewriting files in place,
 * extract-projects pulling project.xml out of zips, and extract-metadata writing a CSV. Each test
 * builds its input with projects(), which puts the sample XML and a two-cube copy in one folder,
 * and runs the job through run. The successful jobs all return the same completion message.
 */
package com.gallario.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Parse, reformat, extract-metadata and extract-projects over a folder of project XMLs. */
class UtilityJobsTest extends ServiceTestSupport {

	@TempDir
	File tmp;

	static final String MESSAGE = "Completed conversion from 'atscale' to 'sml'";

	/** A folder holding sample.xml (project "Sales Catalog", cube Sales) and two.xml ("Retail Catalog", cubes Returns and Sales). */
	File projects() throws Exception {
		// The folder must exist before sampleXml writes into it; twoCubeXml writes "Retail
		// Catalog.xml" directly under tmp, and the copy puts it in as two.xml.
		File dir = new File(tmp, "projects");
		dir.mkdirs();
		sampleXml(dir);
		Files.copy(new File(twoCubeXml(tmp, "Retail Catalog")).toPath(), new File(dir, "two.xml").toPath());
		return dir;
	}

	/** Runs a utility action on an atscale folder input; the outbound location is given with its extra keys. */
	String run(File in, String action, String out, String outExtra) throws Exception {
		// The action goes into the inbound actions list, and the inbound source_type is set on
		// every call.
		return convert(path(in), ", \"source_type\": \"atscale\", \"actions\": [\"" + action + "\"]", out, outExtra);
	}

	@Test
	void parsePrintsStatisticsForEveryProject() throws Exception {
		File in = projects();
		// Swaps System.out for an autoflushing buffer and restores it in finally, so a failing run
		// still leaves the console working for later tests.
		PrintStream console = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			assertEquals(MESSAGE, run(in, "parse-projects", path(new File(tmp, "unused")), ""));
		} finally {
			System.setOut(console);
		}
		String text = printed.toString();
		assertTrue(text.contains("*** Parsing: sample.xml ***"), text);
		assertTrue(text.contains("*** Parsing: two.xml ***"), text);
		// Both projects must appear in the summary; "1 customers" is the text the job prints.
		assertTrue(text.contains("SUMMARY OF TESTS across 2 projects from 1 customers"), text);
	}

	@Test
	void reformatSortsEachXmlInPlace() throws Exception {
		File in = projects();
		File two = new File(in, "two.xml");
		String sorted = Files.readString(two.toPath());
		// Records contents before the edit so the end of the test can show that reordering changed
		// nothing but order.
		TreeSet<String> before = contents(path(two));
		// put cube Sales before cube Returns
		int returns = sorted.indexOf("<cube name=\"Returns\""), sales = sorted.indexOf("<cube name=\"Sales\"");
		// end is just past the Sales cube's closing tag; the rebuilt text is prefix, Sales cube,
		// the span from Returns up to Sales, then the rest, which swaps the blocks because Returns
		// comes first in the generated file.
		int end = sorted.indexOf("</cube>", sales) + "</cube>".length();
		Files.writeString(two.toPath(), sorted.substring(0, returns) + sorted.substring(sales, end)
				+ sorted.substring(returns, sales) + sorted.substring(end));
		// Confirms the swap took effect before the job runs.
		assertTrue(Files.readString(two.toPath()).indexOf("name=\"Sales\"") < Files.readString(two.toPath()).indexOf("name=\"Returns\""));

		assertEquals(MESSAGE, run(in, "reformat-projects", path(new File(tmp, "unused")), ""));
		// The job must give back the exact text the converter wrote; the file list check below
		// shows no extra files are left in the folder.
		assertEquals(sorted, Files.readString(two.toPath()));
		assertEquals(before, contents(path(two)));
		assertEquals(new TreeSet<>(Arrays.asList("sample.xml", "two.xml")), new TreeSet<>(Arrays.asList(in.list())));
	}

	@Test
	void extractProjectsWritesEachZipsProjectUnderItsName() throws Exception {
		File in = projects();
		File bundles = new File(tmp, "bundles");
		bundles.mkdirs();
		// The zip named oldplowfield_bundle.zip gives an output prefixed oldplowfield_, plain.zip
		// gives just the project name, and spaces in names become underscores.
		zip(new File(bundles, "oldplowfield_bundle.zip"), "bundle/metadata/p1/project.xml", new File(in, "sample.xml"));
		zip(new File(bundles, "plain.zip"), "support/metadata/p2/project.xml", new File(in, "two.xml"));
		File out = new File(tmp, "extracted");

		assertEquals(MESSAGE, run(bundles, "extract-projects", path(out), ""));
		assertEquals(new TreeSet<>(Arrays.asList("oldplowfield_Sales_Catalog.xml", "Retail_Catalog.xml")), new TreeSet<>(Arrays.asList(out.list())));
		assertEquals(contents(path(new File(in, "sample.xml"))), contents(path(new File(out, "oldplowfield_Sales_Catalog.xml"))));
		assertEquals(contents(path(new File(in, "two.xml"))), contents(path(new File(out, "Retail_Catalog.xml"))));
	}

	/** A support zip with the project at the given entry, plus entries the job must skip. */
	void zip(File zip, String entry, File project) throws Exception {
		try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
			z.putNextEntry(new ZipEntry(entry));
			z.write(Files.readAllBytes(project.toPath()));
			// Adds a __MACOSX copy and a logs/project.xml, both holding non-XML text; the expected
			// output list shows the job skips them.
			z.putNextEntry(new ZipEntry("__MACOSX/" + entry.replace("project.xml", "._project.xml")));
			z.write("not xml".getBytes());
			z.putNextEntry(new ZipEntry("logs/project.xml"));
			z.write("not xml".getBytes());
		}
	}

	@Test
	void extractMetadataWritesOneCsvRowPerCube() throws Exception {
		File in = projects();
		File csv = new File(tmp, "metadata.csv");
		String file = ", \"location_type\": \"file\"";

		assertEquals(MESSAGE, run(in, "extract-metadata", path(csv), file));
		List<String> rows = Files.readAllLines(csv.toPath());
		// A header, then one row per cube in project then model order; Sales counts 3, its two
		// metrics plus Average Price, and Returns 1 after twoCubeXml removed Total Amount and
		// Average Price.
		assertEquals(Arrays.asList("project,model,num_metrics,num_dims", "Sales Catalog,Sales,3,3",
				"Retail Catalog,Returns,1,3", "Retail Catalog,Sales,3,3"), rows);

		// A single XML file as input is refused with the exact message, since the job needs a
		// directory.
		Exception e = assertThrows(Exception.class,
				() -> run(new File(in, "sample.xml"), "extract-metadata", path(new File(tmp, "other.csv")), file));
		assertEquals("Input location must be a directory with at least 1 support zip", e.getMessage());
	}
}
