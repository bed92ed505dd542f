/*
 * Copies project metadata XML out of every zip archive in an input directory into a freshly
 * emptied output directory. In each zip, an entry is used when its name contains "metadata", ends
 * with "project.xml" and lacks the excluded marker. Its text is read as UTF-8 and unmarshalled
 * with JAXB into a Schema only to learn the project name. The unchanged text is then written to a
 * file named from an optional prefix derived from the zip path plus the cleaned project name, and
 * a count of written files is logged at the end.
 */
package com.gallario.convert;

import com.gallario.project_2_0.Schema;
import com.gallario.utils.Tools;

import java.io.InputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;

import org.codehaus.plexus.util.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ExtractProjects {

    private static final Logger logger = LogManager.getLogger(ExtractProjects.class);

    /**
     * Both locations must have a value, or an exception is thrown before anything is touched.
     */
    public static void extract(String inputDirectory, String outputDirectory)
            throws Exception {
        Tools.printHeader("");
        if (Tools.hasStringValue(inputDirectory) && Tools.hasStringValue(outputDirectory)) {
            // The trailing slash lets file names be appended directly when output paths are built.
            if (!outputDirectory.endsWith("/")) {
                outputDirectory = outputDirectory + "/";
            }
            // First clean the output directory.
            FileUtils.cleanDirectory(outputDirectory);
            String[] zipFileList = FileUtils.getFilesFromExtension(inputDirectory, new String[]{"zip"});
            logger.info("Found " + zipFileList.length + " zip files to parse in: " + inputDirectory);
            Integer filesLoaded = 0;
            for (String zip : zipFileList) {
                logger.info("Reading in file: " + zip);
                // Try-with-resources closes each archive even when parsing or writing throws. A
                // parse exception is not caught here and propagates out of extract.
                try (ZipFile zipFile = new ZipFile(zip)) {
                    // Get the entries from the zip file
                    Enumeration<? extends ZipEntry> entries = zipFile.entries();
                    while (entries.hasMoreElements()) {
                        ZipEntry entry = entries.nextElement();

                        // if metadata file then parse
                        if (entry.getName().contains("metadata") && entry.getName().endsWith("project.xml") && !entry.getName().contains("MACOS")) {
                            String content;
                            // The entry stream is closed once its text is read, before parsing
                            // starts.
                            try (InputStream stream = zipFile.getInputStream(entry)) {
                                content = Tools.getFileContent(stream, "UTF8");
                            }
                            // A JAXBContext is created for each matching entry. The parsed Schema
                            // serves only for its name; the raw text, not a re-marshalled form, is
                            // what gets written.
                            JAXBContext jaxbContext = JAXBContext.newInstance(Schema.class);
                            Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
                            StringReader reader = new StringReader(content);
                            Schema asProject = (Schema) unmarshaller.unmarshal(reader);
                            // Two entries with the same prefix and cleaned project name map to one
                            // path, so the later one overwrites the earlier. An empty prefix
                            // leaves out the underscore as well.
                            String outFilePath = outputDirectory
                                    + (Tools.hasStringValue(prefix(zip)) ? prefix(zip) + "_" : "")
                                    + Tools.cleanName(asProject.getName())
                                    + ".xml";
                            try {
                                PrintStream ps = new PrintStream(outFilePath, "UTF-8");
                                ps.println(content);
                                ps.close();
                            } catch (Exception e) {
                                logger.warn("Skipping file '" + outFilePath + "': " + e.getMessage());
                                // A failed write stops reading the rest of this zip's entries and
                                // skips the count, and processing then moves on to the next zip.
                                break;
                            }
                            filesLoaded++;
                            logger.info("   Wrote out file: " + outFilePath);
                        }
                    }
                }
            }
            logger.info("Wrote out " + filesLoaded + " project xml files to: " + outputDirectory);
        } else {
            throw new Exception("Extractions require both an input and output location");
        }
    }

    /**
     * The first list entry found in the lowercased path wins, with spaces turned into underscores.
     * An entry that contains another entry is listed before it. An empty result means no prefix
     * and no underscore.
     */
    public static String prefix(String name) {
        // Matching runs on the whole lowercased path passed in, so a directory name can supply the
        // prefix as well as the zip's own name.
        for (String customer : Arrays.asList("acme-retail", "bluefinch", "corvex", "dunmore", "elmrow", "fernvale", "glimmer", "hollowbay", "ironleaf", "jade ledger", "jadeledger", "kestrel", "old plowfield", "oldplowfield", "plowfield", "larchmont", "mapleford", "northgate", "oakstaff", "grain trust", "graintrust", "ten under", "tenunder", "petalworks", "quillstone", "grand ovens", "grandovens", "toolbarn", "rivercup", "sandpiper", "streamly", "tidewater", "umberhill", "velvetrow", "westmart", "xenotrust", "yarrowguard", "zephyrhome", "cloudhop", "dealpond", "wirelake", "harborline", "motorvale", "bondbridge", "signalcrest", "silverledger")) {
            if (name.toLowerCase().contains(customer)) {
                return customer.replace(" ", "_");
            }
        }
        // These fallbacks apply only when no list entry matches. Spellings with an underscore or
        // an extra space map to list values, any path containing tb_ gets the same prefix as the
        // tb stock spellings, and any path containing test gets test.
        if (name.toLowerCase().contains("silver_ledger") || name.toLowerCase().contains("silver ledger")) {
            return "silverledger";
        } else if (name.toLowerCase().contains("ten_under")) {
            return "tenunder";
        } else if (name.toLowerCase().contains("tb stock") || name.toLowerCase().contains("tbstock") || name.toLowerCase().contains("tb_")) {
            return "toolbarn";
        } else if (name.toLowerCase().contains("test")) {
            return "test";
        } else {
            // An empty string tells extract to name the file from the project name alone.
            logger.warn("Can't find customer name for file '" + name + "' so no prefix will be used");
            return "";
        }
    }

}
