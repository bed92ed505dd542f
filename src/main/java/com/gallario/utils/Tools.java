/*
 * Static helpers used across the conversion code. They join sets, lists and maps into
 * comma-separated text for messages, and test strings, collections and Booleans for presence. They
 * also clean and hash names, compare model pieces field by field, and prepare, clear, copy and zip
 * folders on disk. Many helpers build on one another: the printers reuse printList and printSet,
 * the comparisons rest on sameString and sameBoolean, and prepareOutputFolder picks between
 * newEmptyDirectory, deleteSMLFromFolder and deleteFolderAndContents. The only shared state is the
 * static logger plus settings read from Constants, such as the filter list, hash type and header
 * switches.
 */
package com.gallario.utils;

import com.gallario.configuration.ConfigProperties;
import com.gallario.ml_model.MLColumn;
import com.gallario.ml_model.MLDataset;
import com.gallario.ml_model.MLDatasetProperties;
import com.gallario.ml_model.MLIncremental;
import com.gallario.ml_model.MLMapColumn;
import com.gallario.ml_model.MLSemiAdditive;
import com.gallario.project_2_0.Cubes;
import com.gallario.project_2_0.DataSetKeyRef;
import com.gallario.project_2_0.DataSetRef;
import com.gallario.project_2_0.RefPath;
import com.gallario.project_2_0.Schema;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;
import com.fasterxml.jackson.dataformat.yaml.YAMLGenerator;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigInteger;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.text.WordUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.glassfish.pfl.basic.contain.Pair;

/**
 * Every method of the outer class is static and called without an instance; the nested holder
 * classes near the end are the only types with instance fields.
 */
public class Tools {
	private final static Logger logger = LogManager.getLogger(Tools.class);
	
	public static void printMsg(String toPrint) {
		System.out.println(toPrint);
	}
	
	/**
	 * Joins items with ", " in the set's own iteration order, with the prefix only before the
	 * first item; an empty set gives "" with no prefix. The first item is detected by an empty
	 * result, so with an empty prefix a leading empty string adds no separator. Example: {a, b}
	 * with prefix "Keys: " gives "Keys: a, b".
	 */
	public static String printSet(Set<String> list, String prefix) {
		String retVal = "";
		 
		for (String item : list) {
			if (retVal.length() == 0) {
				retVal = prefix + item;				
			} else { 
				retVal = retVal + ", " + item;
			}
		}
		return retVal;
	}

	/**
	 * Copies the set into a list and sorts it in natural order before joining, so the caller's set
	 * is left unchanged and the output order is stable.
	 */
	public static String printSetSorted(Set<String> setIn)
	{
		List<String> list = new ArrayList<String>(setIn);
		Collections.sort(list);
		return printList(list, "");
	}
	
	/**
	 * Same joining as printSet, but for Booleans; a null element prints as "null" through string
	 * concatenation.
	 */
	public static String printSetBooleans(Set<Boolean> list, String prefix) {
		String retVal = "";
		 
		for (Boolean item : list) {
			if (retVal.length() == 0) {
				retVal = prefix + item;				
			} else {
				retVal = retVal + ", " + item;
			}
		}
		return retVal;
	}
	
	/**
	 * Sorting comes from the TreeSet copy, which uses natural String order; a null element makes
	 * the TreeSet constructor throw NullPointerException.
	 */
	public static String printSetSorted(Set<String> setIn, String pre)
	{
		TreeSet<String> sortedSet = new TreeSet<String>(setIn);
	
		return printSet(sortedSet, pre);
	}

	/**
	 * Puts each item on its own line after "- " and ends the text with a newline. Example: prefix
	 * "Missing:" with {a, b} gives "Missing:\n- a\n- b\n", while an empty set gives just "\n".
	 */
	public static String printSetInLines(Set<String> list, String prefix) {
		String retVal = "";
		 
		for (String item : list) {
			if (retVal.length() == 0) {
				retVal = prefix + "\n- " + item;				
			} else {
				retVal = retVal + "\n- " + item;
			}
		}
		return retVal + "\n";
	}
	
	/**
	 * Each set element is a template in which "{0}" is replaced by its entry's key, and all
	 * results across entries are joined with ", ". Example: key "sales" with {"Total {0}"} gives
	 * "Total sales".
	 */
	public static String printMapSet(Map<String, Set<String>> map) {
		String retVal = "";
		for(Map.Entry<String, Set<String>> pair : map.entrySet()) { 
			for (String prefix : pair.getValue()) {
				if (retVal.length() == 0) {
					retVal = prefix.replace("{0}", pair.getKey());				
				} else {
					retVal = retVal + ", " + prefix.replace("{0}", pair.getKey());
				}
			}
		}
		return retVal;
	}    
	
	/**
	 * The map goes from a dataset reference id to key ids. Each dataset name is resolved through
	 * the schema for the given cube, and each key id becomes its single column name or a
	 * parenthesised list for a compound key. Output looks like "[orders -> id, (a, b)]", one
	 * bracket per entry. Key ids with no key reference give an empty value and are left out. The
	 * dataset reference must resolve, because its id is read without a check.
	 */
	public static String printDsColsMapSet(Map<String, Set<String>> map, Schema asProject, Cubes.Cube cube) {
		String retVal = "";
		for(Map.Entry<String, Set<String>> pair : map.entrySet()) { 
			DataSetRef dsr = asProject.dataSetRefFromUUID(cube, pair.getKey());
			String dsName = asProject.datasetNameFromUUID(dsr.getId());
			
			List<String> colList = new ArrayList<String>();
			for (String keyId : pair.getValue()) {
				String val = "";
				DataSetKeyRef kr = asProject.getAnyKeyRefInDsFromId(keyId, dsr.getId());
				if (kr != null) {
					if (kr.getColumns().size() == 1) {
						val = kr.getColumns().get(0);
					} else {
						val = "(" + printList(kr.getColumns(), "") + ")";
					}
				}
				if (hasStringValue(val)) {
					colList.add(val);
				}
			}
			
			 // The separator goes in front of every entry except the first, so no trailing comma
			 // is produced.
			 if (retVal.length() > 0) { retVal = retVal + ", "; }	
				retVal = retVal + "[" + dsName + " -> " + printList(colList, "") + "]";			
			
		}
		return retVal;
	}  
	
	
    /**
     * Keys appear in the map's iteration order, so a HashMap gives no fixed order.
     */
    public static String printMapKeys(Map<String, ?> map) {
    	String retVal = "";
    	for(Map.Entry<String, ?> pair : map.entrySet()) { 
    			if (retVal.length() == 0) {
    				retVal = pair.getKey();
    			
    			} else {
    				retVal = retVal + ", " + pair.getKey();
    			}
        }
    	return retVal;
    }
    
    /**
     * Keeps at most the first three items and appends "..." with no comma when there are more.
     * Example: [a, b, c, d] gives "a, b, c...", and [a, b] gives "a, b".
     */
    public static String print3InList(List<String> list, String prefix) {
    	String retVal = "";
    	for (Integer i = 0; i < list.size(); i++) {
    		if (retVal.length() == 0) {
    			retVal = prefix + list.get(i);				
    		} else if (i < 3) {
    			retVal = retVal + ", " + list.get(i);
    		}
    	}
    	if (list.size() > 3) { retVal = retVal + "..."; };
    	return retVal;
    }
    
	/**
	 * A null list gives "" instead of throwing, unlike the set printers above.
	 */
	public static String printList(List<String> list, String prefix) {
		if (list == null) { return ""; }
		String retVal = "";
		 
		for (String item : list) {
			if (retVal.length() == 0) {
				retVal = prefix + item;				
			} else {
				retVal = retVal + ", " + item;
			}
		}
		return retVal;
	}
	
	/**
	 * A set with at most one element, or with no more than numElements, is printed whole. A
	 * numElements of -1 skips the cut, so the whole sorted set is printed.
	 */
	public static String printSubsetSorted(Set<String> setIn, Integer numElements)
	{
		if (setIn.size() <= 1)
		{
			return printSet(setIn, "");
		}
		 
		TreeSet<String> sortedSet = new TreeSet<String>(setIn);
		if (setIn.size() <= numElements)
		{
			return printSet(sortedSet, "");
		}
		
		
		List<String> list = new ArrayList<String>();
		list.addAll(sortedSet);
		if (! numElements.equals(-1)) {
			list = list.subList(0, numElements - 1);
		}
		
		String retVal = printList(list,"");
		
		return retVal;
	}

	/**
	 * Collections.sort reorders the caller's own list before joining, so the list stays sorted
	 * after the call returns.
	 */
	public static String printListSorted(List<String> list, String prefix) {
		if (list == null) { return ""; }
		sortStringList(list);
		String retVal = "";		
		
		for (String item : list) {
			if (retVal.length() == 0) {
				retVal = prefix + item;				
			} else {
				retVal = retVal + ", " + item;
			}
		}
		return retVal;
	}
	
	/**
	 * Uses the delimiter as given, with nothing added around it. Example: [a, b] with "," gives
	 * "a,b", and with " | " gives "a | b".
	 */
	public static String stringFromListNoSpace(List<String> list, String delimiter) {
		if (list == null) { return ""; }
		String retVal = "";
		 
		for (String item : list) {
			if (retVal.length() == 0) {
				retVal = item;				
			} else {
				retVal = retVal + delimiter + item;
			}
		}
		return retVal;
	}
	
	public static String printStringList(List<String> list, String prefix) {
		if (list == null) { return ""; }
		String retVal = "";
		 
		for (String item : list) {
			if (retVal.length() == 0) {
				retVal = prefix + item;				
			} else {
				retVal = retVal + ", " + item;
			}
		}
		return retVal;
	}
	
	/**
	 * Cuts to numChars with no marker; shorter strings come back unchanged, and a null value
	 * throws.
	 */
	public static String printFirstChars(String val, Integer numChars) {
		if (val.length() > numChars) {
			return val.substring(0, numChars);
		}
		return val;
	}
	
	/**
	 * Returns the first argument that is non-null and, for Strings, also non-empty; other types
	 * only need to be non-null. Example: coalesce(null, "", "x") gives "x", coalesce(null, 0)
	 * gives 0, and all-empty input gives null.
	 */
	@SuppressWarnings("DataFlowIssue")
	@SafeVarargs
	public static <T> T coalesce(T... items) {
		 for (T i : items) {
			 if (i != null && i.getClass().equals(String.class)) {	
				 if (((String) i).length() > 0) {
					 return i;
				 }
			 } else {
				 if (i != null) {
					 return i;
				 }
			 }
		 }
	
	     return null;
	}
	
	/**
	 * Line feeds become spaces so the text stays on one log line; carriage returns are left as
	 * they are. Text longer than numChars is cut and "..." is added, so the result can be numChars
	 * + 3 characters long.
	 */
	public static String printShort(String toPrint, Integer numChars) {
		// Remove any new line characters
		toPrint = toPrint.replaceAll("[\\n]", " ");
		
		if (toPrint.length() > numChars) {
			return toPrint.substring(0, numChars) + "...";
		}
		return toPrint;
	}
	
	/**
	 * Prints once for each FILTER entry that equals the filter ignoring case, so the same message
	 * can appear more than once.
	 */
	public static void printWithFilter(String filter, String toPrint) {
		for (String lookFor : Constants.FILTER) {
			if (lookFor.equalsIgnoreCase(filter)) {
				System.out.println("CCC " + toPrint);
			}
		}
	}
	
	/**
	 * Both filters are lowercased and checked with contains, so they match only FILTER entries
	 * that are stored in lower case, and both must be present for anything to print.
	 */
	public static void printWith2Filters(String filter, String filter2, String toPrint) {
			if (Constants.FILTER.contains(filter.toLowerCase()) && Constants.FILTER.contains(filter2.toLowerCase())) {
				System.out.println("CCC " + toPrint);
			}
	}
	
	/**
	 * Matches when the filter text contains any FILTER entry as a substring, compared in lower
	 * case with the root locale, and prints once per contained entry.
	 */
	public static void printWithFilterAnySubset(String filter, String toPrint) {
		for (String lookFor : Constants.FILTER) {
			if (filter.toLowerCase(Locale.ROOT).contains(lookFor.toLowerCase(Locale.ROOT))) {
				System.out.println("CCC " + toPrint);
			}
		}
	}
	
	/**
	 * Unmarshals a Schema from the XML text through a StAX reader with DTD support and external
	 * entities turned off. A JAXB or stream error prints its stack trace and yields null, so
	 * callers must check for null.
	 */
	public static Schema parseXMLString(String xmlSnippet) {
		try {
		    StringReader stringReader = new StringReader(xmlSnippet);
		    JAXBContext jc = JAXBContext.newInstance(Schema.class);
		    XMLInputFactory xif = XMLInputFactory.newInstance();
		    // Do not resolve DTDs or external entities
		    xif.setProperty(XMLInputFactory.SUPPORT_DTD, false);
		    xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
		    XMLStreamReader xsr;
			
			xsr = xif.createXMLStreamReader(stringReader);
		
		    Unmarshaller u = jc.createUnmarshaller();
		    return (Schema)u.unmarshal(xsr);
		} catch (JAXBException | XMLStreamException e) {
			e.printStackTrace();
		}
		return null;
	}
		
	/**
	 * Membership test that ignores case; a null `in` matches nothing, and a null list item throws.
	 */
	public static boolean inList(String in, List<String> list) {
		for (String item : list) {
			if (item.equalsIgnoreCase(in)) {
				return true;
			}
		}		
		return false;
	}

	/**
	 * Removes each hyphen or space and uppercases the character after it. Example: "order-date"
	 * becomes "orderDate". After a hyphen is removed the string is shorter, so the space check
	 * re-tests the same index with a bounds guard. A trailing hyphen is simply dropped: "ab-"
	 * gives "ab".
	 */
	public static String camelCase(String input) {
        for (int i = 0; i < input.length(); i++) 
        {
           if (input.substring(i,i+1).equals("-"))
           {
                  input.replace("-","");
                  input =  input.substring(0,i) + input.substring(i+1, Math.min(i+2, input.length())).toUpperCase() + input.substring(Math.min(i+2, input.length()));
           }
           // Running this check at the same index lets a space right after a removed hyphen be
           // handled too: "a- b" first becomes "a b" and then "aB".
           if (i < input.length() && input.substring(i,i+1).equals(" "))
           {
                  input.replace(" ","");
                  input = input.substring(0,i) + input.substring(i+1, Math.min(i+2, input.length())).toUpperCase() + input.substring(Math.min(i+2, input.length()));
           }
        }
        return input;
	}
	
	/**
	 * Tests the toString form, so an empty collection counts as a value because "[]" has length 2.
	 */
	public static Boolean hasAnySingleValue(Object in) {
		if (in == null) {
			return false;
		}
		if (in.toString().length() < 1) {
			return false;
		}
		return true;
	}
	
	/**
	 * Whitespace-only text such as "  " counts as a value; only null and "" do not.
	 */
	public static Boolean hasStringValue(String in) {
		if (in == null) {
			return false;
		}
		if (in.isEmpty()) {
			return false;
		}
		return true;
	}

	public static Boolean hasIntegerValue(Integer in) {
		if (in == null) {
			return false;
		}
		return true;
	}

	/**
	 * Zero and negative numbers count as missing, as does null.
	 */
	public static Boolean hasPositiveIntegerValue(Integer in) {
		if (in == null || in <= 0) { return false; }
		return true;
	}

	/**
	 * Replaces spaces, hyphens and brackets with underscores and drops &, #, ?, $ and dots. Three
	 * "__" passes then shorten underscore runs, and up to two underscores are stripped from each
	 * end. Example: "Sales (US)" becomes "Sales__US_", then "Sales_US_", then "Sales_US". Null and
	 * "" come back unchanged.
	 */
	public static String cleanName(String inName) {
		if (!hasStringValue(inName)) { return inName; }
		String newName = inName.replace(" ", "_")
				.replace("&", "").replace("#", "")
				.replace("?", "").replace("$", "")
				.replace(".", "")
				.replace("-", "_")
				.replace("(", "_").replace(")", "_")  
				.replace("__", "_")
				.replace("__", "_")
				.replace("__", "_");
		if (newName.startsWith("_")) {
			newName = newName.substring(1);
		}
		if (newName.startsWith("_")) {
			newName = newName.substring(1);			
		}
		if (newName.endsWith("_")) {
			newName = newName.substring(0, newName.length() - 1);			
		}
		if (newName.endsWith("_")) {
			newName = newName.substring(0, newName.length() - 1);			
		}
			
		return newName;
	}
	
	/**
	 * Unlike cleanName, every listed character is removed rather than replaced and "$" is kept.
	 * Example: "Order-Date (US)" gives "OrderDateUS".
	 */
	public static String simpleClean(String inName) {
		if (!hasStringValue(inName)) { return inName; }
		return inName.replace(" ", "")
				.replace("&", "").replace("#", "")
				.replace("?", "")
				.replace("&", "")
				.replace(".", "")
				.replace("-", "").replace("_","")
				.replace("(", "").replace(")", "");
	}
	
	/**
	 * Lowercases the input first, so names that differ only in case give the same value. "short"
	 * uses the absolute String hashCode, "long" uses a name-based UUID of the bytes in the
	 * platform charset, and "friendly" uses cleanName. An unknown HASH_TYPE logs a warning, and
	 * both that case and a null HASH_TYPE fall through to the UUID.
	 */
	public static String hash(String in) {
		if (Constants.HASH_TYPE != null) {
			switch (Constants.HASH_TYPE) {
				case "short-hash", "short" -> {
					return String.valueOf(Math.abs(
							in.toLowerCase(Locale.ROOT).hashCode()
					));
				}
				case "long-hash", "long" -> {
					return UUID.nameUUIDFromBytes(in.toLowerCase(Locale.ROOT).getBytes()).toString();
				}
				case "friendly-string", "friendly" -> {
					return Tools.cleanName(in.toLowerCase(Locale.ROOT));
				}
				default -> logger.warn("Don't recognize hash_type of: " + Constants.HASH_TYPE);
			}
		}
		return UUID.nameUUIDFromBytes(in.toLowerCase(Locale.ROOT).getBytes()).toString();
	}
	
	/**
	 * Looks only at the first element, so ["", "x"] counts as having no value.
	 */
	public static boolean hasArrayValue(ArrayList<String> list) {
		if ((null != list) && (list.size() > 0)) {
			if (hasStringValue(list.get(0))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True for any non-null, non-empty list, whatever its elements.
	 */
	public static boolean hasArrayListValueAny(List<?> list) {
		if ((null != list) && (list.size() > 0)) {
			return true;
		}			
		return false;
	}	
		
	public static boolean hasSetValue(Set<?> set) {
		if ((null != set) && (set.size() > 0)) {
			return true;
		}			
		return false;
	}	
	
	public static boolean hasListValueAny(List<?> list) {
		if ((null != list) && (list.size() > 0)) {
			return true;
		}			
		return false;
	}

	/**
	 * Returns a new set holding the elements of bigList that are absent from smallerList, leaving
	 * both inputs untouched. Example: {a, b, c} and {b} give {a, c}.
	 */
	public static Set<String> subset(Set<String> bigList, Set<String> smallerList)
	{
		Set<String> newList = new HashSet<>(bigList);
		newList.removeAll(smallerList);
		return newList;
	}
	
	/**
	 * Like hasArrayValue, only the first element is tested for text.
	 */
	public static boolean hasListValue(List<String> list) {
		if ((null != list) && (list.size() > 0)) {
			if (hasStringValue(list.get(0))) {
				return true;
			}
		}
		return false;
	}	

	/**
	 * A directory at the path gives false, so this only reports regular files and similar
	 * non-directory entries.
	 */
	public static Boolean fileExists(String filePathString){
		File f = new File(filePathString);
		if (f.exists() && !f.isDirectory()) {
		    return true;
		} else {
			return false;
		}
	}	

	public static Boolean dirExists(String filePathString){
		File f = new File(filePathString);
		if (f.exists() && f.isDirectory()) {
		    return true;
		} else {
			return false;
		}
	}	

	/**
	 * Walks the whole tree and keeps the last regular file whose full path ends with fileName. The
	 * match is a plain suffix test, so "a.xml" also matches ".../data.xml". If the walk fails
	 * partway, a match found before the failure is still returned; otherwise null comes back with
	 * a warning.
	 */
	public static String filePathInDirectory(String fileName, String path){
		final Path[] foundFile = new Path[1];
		try (Stream<Path> walkStream = Files.walk(Paths.get(path))) {

		    walkStream.filter(p -> p.toFile().isFile()).forEach(f -> {
		        if (f.toString().endsWith(fileName)) {
		        	foundFile[0] = f;
		        }
		    });

		} catch (Exception e) {
			logger.warn("Can't parse directory '" + path + "' looking for control file: " + e);
		}
		if (foundFile == null || foundFile[0] == null) {
			logger.warn("Can't find control file in directory structure: " + path);
			return null;
		}
		return foundFile[0].toString();
	}

	/**
	 * A path that does not exist gives false, so the result equals dirExists for every input.
	 */
	public static Boolean isADirectory(String filePathString){
		File f = new File(filePathString);
		if (f.isDirectory()) {
		    return true;
		} else {
			return false;
		}
	}	

	/**
	 * An existing path is emptied but kept: files are deleted as they are visited, and
	 * subdirectories are deleted after their contents. A missing path is created together with any
	 * missing parents.
	 */
	public static void createOrClearDirectory(String dir) throws IOException
	{
		Path dirPath = Paths.get(dir);

		if (Files.exists(dirPath))
		{
			logger.info("Directory exists. Clearing contents: " + dirPath);
			Files.walkFileTree(dirPath, new SimpleFileVisitor<Path>()
			{
				@Override
				public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException
				{
					Files.delete(file); // delete file
					return FileVisitResult.CONTINUE;
				}

				@Override
				public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException
				{
					// The root is skipped, so the folder itself survives and can take the new
					// output.
					if (!dir.equals(dirPath))
					{
						Files.delete(dir); // delete directory
					}
					return FileVisitResult.CONTINUE;
				}
			});
		}
		else
		{
			// directory doesn't exist, create
			Files.createDirectories(dirPath);
			logger.info("Created output directory: " + dirPath);
		}
	}

	/**
	 * Returns the directory to write into, which may differ from the argument. A missing path is
	 * created with createDirectory, so its parent must already exist; an existing empty directory
	 * is reused. Anything else gets a sibling named after it with "_" and a twelve-digit minute
	 * timestamp appended. Two calls in the same minute resolve to the same sibling, since
	 * createDirectories accepts an existing directory.
	 */
	public static String newEmptyDirectory(String dir) throws IOException
	{
		Path dirPath = Paths.get(dir);

		if (!Files.exists(dirPath))
		{
			// directory doesn't exist, create
			Files.createDirectory(dirPath);
			logger.info("Created output directory: " + dirPath);
			return dir;
		}
		else if (Files.isDirectory(dirPath) && dirIsEmpty(dir))
		{
			// Use directory if it's empty
			logger.info("Using existing directory for output since it is empty: " + dirPath);
			return dir;

		}
		else
		{
			// create new directory based on existing one
			String newName = dirPath.getFileName() + "_" + timeStampIntFormatted();
			Path newPath = dirPath.resolveSibling(newName);
			Files.createDirectories(newPath);
			return newPath.toString();
		}
	}

	/**
	 * False for a missing path, a non-directory or an I/O error; true only when the listing finds
	 * no entry at all.
	 */
	private static boolean dirIsEmpty(String dir) {
		try {
			Path path = Paths.get(dir);
			// Check if the path exists and is a directory
			if (Files.exists(path) && Files.isDirectory(path)) {
				try (Stream<Path> entries = Files.list(path)) {
					return entries.findAny().isEmpty();
				}
			} else {
				return false;
			}
		} catch (IOException e) {
			System.err.println("Error checking directory: " + e.getMessage());
			return false;
		}
	}

	/**
	 * Frame 0 is this method, so frames 1 to 3 are its caller and the two callers above that. The
	 * call stack must be at least four frames deep, or the array index throws.
	 */
	public static void printShortStack(String prefix) {
		Throwable thr = new Throwable();

		System.out.println("   TRACE: " + prefix + "  " + thr.getStackTrace()[1].getMethodName() + ":" + thr.getStackTrace()[1].getLineNumber() + " <- "
	        + thr.getStackTrace()[2].getMethodName() + ":" + thr.getStackTrace()[2].getLineNumber() + " <- "
	        + thr.getStackTrace()[3].getMethodName() + ":" + thr.getStackTrace()[3].getLineNumber()
			);	
	}	

	/**
	 * Same frames as printShortStack, returned instead of printed.
	 */
	public static String shortStackString(String prefix) {
		Throwable thr = new Throwable();

		return "TRACE: " + prefix + "  " + thr.getStackTrace()[1].getMethodName() + ":" + thr.getStackTrace()[1].getLineNumber() + " <- "
	        + thr.getStackTrace()[2].getMethodName() + ":" + thr.getStackTrace()[2].getLineNumber() + " <- "
	        + thr.getStackTrace()[3].getMethodName() + ":" + thr.getStackTrace()[3].getLineNumber()
			;	
	}	

	/**
	 * Reads frames 1 to 8, so the caller must sit at least nine frames deep in the stack.
	 */
	public static void printLongStack(String prefix) {
		Throwable thr = new Throwable();

		System.out.println("   TRACE: " + prefix + "  " + thr.getStackTrace()[1].getMethodName() + ":" + thr.getStackTrace()[1].getLineNumber() + " <- "
	        + thr.getStackTrace()[2].getMethodName() + ":" + thr.getStackTrace()[2].getLineNumber() + " <- "
	        + thr.getStackTrace()[3].getMethodName() + ":" + thr.getStackTrace()[3].getLineNumber() + " <- "
	        + thr.getStackTrace()[4].getMethodName() + ":" + thr.getStackTrace()[4].getLineNumber() + " <- "
	        + thr.getStackTrace()[5].getMethodName() + ":" + thr.getStackTrace()[5].getLineNumber() + " <- "
	        + thr.getStackTrace()[6].getMethodName() + ":" + thr.getStackTrace()[6].getLineNumber() + " <- "
			+ thr.getStackTrace()[7].getMethodName() + ":" + thr.getStackTrace()[7].getLineNumber() + " <- "
			+ thr.getStackTrace()[8].getMethodName() + ":" + thr.getStackTrace()[8].getLineNumber()
			);	
	}


	/**
	 * Prints an indented banner naming the calling file and method plus its caller, when
	 * PRINT_HEADERS is on or when "ALL" is passed. A null argument throws because equals is called
	 * on it.
	 */
	public static void printHeader(String optional) {
		if (Constants.PRINT_HEADERS || optional.equals("ALL")) {
			Throwable	thr = new Throwable();

			String nameofCurrMethod;
			// With "ALL" the call arrives through printAllHeaders, so one extra frame is skipped
			// to name the real caller.
			if (optional.equals("ALL")) {
				nameofCurrMethod = thr.getStackTrace()[2].getFileName().replace(".java", "") + ": " + thr.getStackTrace()[2].getMethodName() + " <- " 
					+ thr.getStackTrace()[3].getMethodName(); 
			} else {
				nameofCurrMethod = thr.getStackTrace()[1].getFileName().replace(".java", "") + ": " + thr.getStackTrace()[1].getMethodName() + " <- " 
				+ thr.getStackTrace()[2].getMethodName(); 
			}
			if (hasStringValue(optional) && !optional.equals("ALL")) {
				nameofCurrMethod = nameofCurrMethod + ": " + optional;
			}

			// Indentation comes from the position of a "Convert" frame in the stack, capped at 20.
			// The loop keeps scanning, so the match farthest down the stack wins.
			Integer depth = -1;
			String prefix = "";
			for(Integer i = 0; i < thr.getStackTrace().length; i++){
				if (thr.getStackTrace()[i].getMethodName().equals("Convert")) {
					depth = i >= 20 ? 20 : i;
				}
			}
			// Without a "Convert" frame, the whole stack depth is used, minus the frames of these
			// helper methods.
			if (depth == -1) {
				if (optional.equals("ALL")) {
					depth = thr.getStackTrace().length - 4;
				} else {
					depth = thr.getStackTrace().length - 3;
				}

				if (depth >= 84) {
					depth = depth - 84;
				}
			}
				
			// The depth is reduced by two before it becomes three spaces per level. Example: a
			// "Convert" frame at index 5 gives depth 3 and nine spaces of indent.
			depth = depth > 1 ? depth - 2 : depth;
			if (depth > 0) {
				for(int i = 0; i < depth; i++){
					prefix = prefix + "   ";
				}
			}
			
			System.out.println(prefix + "--- " + nameofCurrMethod + "  @ " + timeStampFormatted() + " ---");
		}
	}
	

	/**
	 * Passing "ALL" makes printHeader print even when PRINT_HEADERS is off, so this switch alone
	 * controls the output.
	 */
	public static void printAllHeaders() {
		if (Constants.PRINT_ALL_HEADERS) {	
			printHeader("ALL");	
		}
	}
	
	/**
	 * "hh" is the 12-hour clock and there is no AM/PM marker, so a morning and an evening time
	 * print alike. A new formatter per call means no formatter is shared between threads.
	 */
	public static String timeStampFormatted() {
		Long currentTime = System.currentTimeMillis();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm:ss.SSS");
		return simpleDateFormat.format(new Date(currentTime));
	}
	
	/**
	 * Captures the full trace of a fresh Throwable, with this method's own frame first; any
	 * exception while writing it is swallowed and gives "".
	 */
	public static String stackTrace() {
		String toReturn = "";
		
		try {
			Throwable thr = new Throwable();
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			thr.printStackTrace(pw);
			toReturn = sw.toString();
			sw.close();
			pw.close();
		} catch (Exception e) {
		}
		
		return toReturn;
	}
	
	
	/**
	 * Lowercases with the root locale; "always" also counts as true. Unrecognised text such as "y"
	 * logs a warning and gives true, and a null value throws.
	 */
	public static Boolean stringToBooleanDefaultTrue(String value) {
		switch(value.toLowerCase(Locale.ROOT)) {
			case "yes", "true", "always", "1":
				return true;
			case "no", "false", "0":
				return false;
			default:
				logger.warn("Can't recognize string value of '" + value + "' as a boolean");
				return true;
		}		
	}
	
	/**
	 * Same word lists as the default-true version, but unrecognised text gives false with no
	 * warning.
	 */
	public static Boolean stringToBooleanDefaultFalse(String value) {
		switch(value.toLowerCase(Locale.ROOT)) {
			case "yes", "true", "always", "1":
				return true;
			case "no", "false", "0":
				return false;
			default:
				return false;
		}		
	}
	
	/**
	 * Strips a ref(...) wrapper and its quotes. Example: "ref('orders')" loses "ref(" and the
	 * quotes, giving "orders)", and the cut at the last ")" leaves "orders". The work only starts
	 * when "ref(" appears without a space.
	 */
	public static String refOnly(String in) {
		if (in != null && in.contains("ref(")) {
			in = in.replace("ref(", "").replace("ref (", "").replace("'", "");
			in = in.substring(0, in.lastIndexOf(")"));
		}
		return in;
	}
	
	/**
	 * Text already in brackets, or without spaces and dots, is returned as is. Example: "sales"
	 * stays, while "order date" and "db.tbl" become "[order date]" and "[db.tbl]".
	 */
	public static String bracket(String in) {
		if (in.startsWith("[") && in.endsWith("]")) {
			return in;
		} else if (!in.contains(" ") && !in.contains(".")) {
			return in;
		}
		return "[" + in + "]";
	}
	
	public static String removeOuterBracket(String in) {
		if (in.startsWith("[") && in.endsWith("]")) {
			return in.substring(1, in.length()-1);
		}
		return in;
	}
	
	/**
	 * The regex appears twice, the second time inside a negative lookahead, so only the occurrence
	 * with none after it is replaced; "(?s)" lets the lookahead cross line breaks. The replacement
	 * follows Matcher syntax, where $ and \ are special. Example: replaceLast("a,b,c", ",", " and
	 * ") gives "a,b and c".
	 */
	public static String replaceLast(String text, String regex, String replacement) {
		  return text.replaceFirst("(?s)"+regex+"(?!.*?"+regex+")", replacement);
	}
	
	public static void deleteFolderAndContents(String path) throws Exception {
		FileUtils.deleteDirectory(new File(path));
       logger.info("Removed folder '" + path + "'");			
	}
	
	/**
	 * Recursively deletes files ending with the extension, and also ".yaml" files when the
	 * extension is ".yml". Subfolders are emptied first and then deleted if they are empty or
	 * carry one of the listed names. listFiles returns null for a missing or non-directory path,
	 * so the path must be an existing directory.
	 */
	public static void deleteSMLFromFolder(String path, String extension) throws Exception {
		File dirIn = new File(path);
		for (File file : dirIn.listFiles()) {
			if (file.isDirectory()) {
				deleteSMLFromFolder(file.getPath(), extension);
				// File.delete on a non-empty directory just returns false, so a listed folder that
				// still holds other files stays in place.
				if (Tools.inList(file.getName(), Arrays.asList("calculations", "connections", "datasets", "dimensions",
						"metrics", "models", "row_security"))) {
					file.delete();
				}
				if (Tools.dirIsEmpty(file.getAbsolutePath())) {
					file.delete();
				}
			}
			if (file.getName().endsWith(extension)) {
				file.delete();
			}
			if (extension.equals(".yml") && file.getName().endsWith(".yaml")) {
				file.delete();
			}
		}
		
	}
	
	/**
	 * mkdir creates only the last path element, so the parent folder must already exist.
	 */
	public static void createFolder(String path) throws Exception {
		File pathAsFile = new File(path);
		if (!Files.exists(Paths.get(path))) {
			try {
				pathAsFile.mkdir();
				logger.info("Created folder '" + path + "'");
			} catch (Exception e) {
				throw e;
			}
		}
	}
	
	/**
	 * Null or empty input gives null rather than an empty list, so callers must check for null.
	 */
	public static ArrayList<String> setToArrayList(Set<String> setIn) {
		if (setIn == null || setIn.size() < 1) {
			return null;
		}
		ArrayList<String> newList = new ArrayList<String>();
		for (String item : setIn) {
			newList.add(item);
		}
		return newList;
	}
	
	/**
	 * Multimap add: a key's set is created on first use, and duplicate values collapse in the
	 * HashSet.
	 */
	public static void addToMapWithSet(Map<String, Set<String>> map, String key, String valToAdd) {
	     if (map.containsKey(key)) {
	          Set<String> temp = map.get(key);
	          temp.add(valToAdd);
	          map.put(key, temp);
	     } else {
	          Set<String> temp = new HashSet<>();
	          temp.add(valToAdd);
	          map.put(key, temp);
	    }
	}

	/**
	 * The first sighting of a key stores 0 and each later one adds 1, so the value counts repeats
	 * after the first. Example: a key seen three times holds 2.
	 */
	public static void addToMapWithInt(Map<String, Integer> map, String key) {
	     if (map.containsKey(key)) {
	          map.put(key, map.get(key) + 1);
	     } else {
	          map.put(key, 0);
	    }
	}

	public static void addToMapWithIntSet(Map<String, Set<Integer>> map, String key, Integer valToAdd) {
	     if (map.containsKey(key)) {
	          Set<Integer> temp = map.get(key);
	          temp.add(valToAdd);
	          map.put(key, temp);
	     } else {
	          Set<Integer> temp = new HashSet<>();
	          temp.add(valToAdd);
	          map.put(key, temp);
	    }
	}
	
	/**
	 * The \s+ pattern removes tabs and line breaks as well as spaces; null or "" gives "".
	 */
	public static String noSpaces(String s) {
		if (!hasStringValue(s)) { return ""; }
		return s.replaceAll("\\s+","");
	}

	/**
	 * Only null and the exact lowercase "false" give false; "False" and "" both give true.
	 */
	public static Boolean isComplete(String value) {
		if (value == null || value.equals("false")) {
			return false;
		}
		return true;		
	}
	
	/**
	 * Decodes as UTF-8 and rebuilds the text line by line, so line endings become "\n" and a
	 * newline is added after the last line even when the file had none. Closing the reader also
	 * closes the stream.
	 */
	public static String getFileContent(FileInputStream fis) throws IOException {
        try (BufferedReader br = new BufferedReader(new InputStreamReader(fis, "UTF8"))) {
             StringBuilder sb = new StringBuilder();
             String line;
             while((line = br.readLine()) != null) {
                sb.append(line);
                sb.append('\n');
             }
         return sb.toString();
      }	
	}
	
	/**
	 * Same line handling, but in the platform default charset. A FileInputStream argument resolves
	 * to the UTF-8 overload above, since that overload is more specific.
	 */
	public static String getFileContent(InputStream fis) throws IOException {
        try (BufferedReader br = new BufferedReader(new InputStreamReader(fis))) {
             StringBuilder sb = new StringBuilder();
             String line;
             while((line = br.readLine()) != null) {
                sb.append(line);
                sb.append('\n');
             }
         return sb.toString();
      }	
	}
	
    /**
     * Goes through the FileInputStream overload, so the file is read as UTF-8.
     */
    public static String readFileToString(String filePath) throws IOException {
        File file = new File(filePath);
        return getFileContent(new FileInputStream(file));
  	}

    /**
     * Rewrites each metric template into a measure reference. Example: "{{metric('Sales')}}"
     * becomes "[Measures].[Sales')}}" after the first replace and "[Measures].[Sales]" after the
     * second.
     */
    public static String dereferenceCalc(String sql) {
    	if (hasStringValue(sql)) {
    		sql = sql.replaceAll("\\{\\{metric\\('", "[Measures].[");
    		sql = sql.replaceAll("'\\)\\}\\}", "]");
    	}
    	return sql;
    }
    
    /**
     * A path ending in the main catalog file name counts as a directory layout, and other paths
     * count as one file only with a .yml, .yaml, .xml or .json ending. The comparison is in lower
     * case. Example: "out/catalog.yml" gives false, "out/model.yml" gives true and "out/" gives
     * false.
     */
    public static boolean pathForSingleFile(String outputFile, String outputFormat) {
    	if (outputFile.toLowerCase().endsWith(atScaleMainFile(outputFormat))) {
    		return false;
    	}
    	if (outputFile.toLowerCase().endsWith(".yml") || outputFile.toLowerCase().endsWith(".yaml")
    		|| outputFile.toLowerCase().endsWith(".xml") || outputFile.toLowerCase().endsWith(".json")) {
    		return true;
    	}
    	return false;
    }

    /**
     * Only the exact format "json" selects ".json"; every other format, including "JSON", selects
     * ".yml".
     */
    public static String atScaleMainFile(String format) {
    	return "catalog" + (format.equals("json")?".json":".yml");
    }

    /**
     * Only Boolean.TRUE gives true; null gives false.
     */
    public static Boolean isTrueDefaultFalse(Boolean var) {
    	if (var != null && var) {
    		return true;
    	}
    	return false;
    }
    
    /**
     * Only Boolean.FALSE gives false; null gives true.
     */
    public static Boolean isTrueDefaultTrue(Boolean var) {
    	if (var != null && ! var) {
    		return false;
    	}
    	return true;
    }
    
    /**
     * Only Boolean.FALSE gives true; null and TRUE give false, the same results as
     * isFalseDefaultFalse.
     */
    public static Boolean isFalseDefaultTrue(Boolean var) {
    	if (var != null && ! var) {
    		return true;
    	}
    	return false;
    }
    
    /**
     * Null and FALSE both give true and only TRUE gives false, the same results as
     * isFalseDefaultFalseNew.
     */
    public static Boolean isFalseDefaultTrueNew(Boolean var) {
    	if (var != null && var) {
    		return false;
    	}
    	return true;
    }

    public static Boolean isFalseDefaultFalse(Boolean var) {
    	if (var != null && ! var) {
    		return true;
    	}
    	return false;
    }

    /**
     * Keeps null as null and otherwise returns the negation.
     */
    public static Boolean isFalseDefaultNull(Boolean var) {
    	if (var == null) {
    		return null;
    	}
    	if (! var) {
    		return true;
    	}
    	return false;
    }

    public static Boolean isFalseDefaultFalseNew(Boolean var) {
    	if (var != null && var) {
    		return false;
    	}
    	return true;
    }
    
    /**
     * WordUtils.capitalize uppercases the first letter of each whitespace-separated word and
     * leaves the rest as is, so "net sales" gives "Net Sales" and "nET" gives "NET".
     */
    public static String initCap(String in) {
    	return WordUtils.capitalize(in);
    }
    
    /**
     * Files.walk yields src first and parents before their children, so each directory is created
     * before its files. Copying a directory with Files.copy creates it empty. Without
     * REPLACE_EXISTING any existing target fails, dest included, so dest must not exist yet.
     */
    public static void copyFolder(Path src, Path dest) throws IOException {
        try (Stream<Path> stream = Files.walk(src)) {
            stream.forEach(source -> copy(source, dest.resolve(src.relativize(source))));
        }
    }
    
    /**
     * Wraps checked exceptions as RuntimeException so the copy can run inside the forEach lambda;
     * the first failure stops the whole walk.
     */
    private static void copy(Path source, Path dest) {
        try {
            Files.copy(source, dest);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }    
    
    public static void copyAndReplaceFile(Path source, Path dest) {
        try {
            Files.copy(source, dest, StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }
    
	/**
	 * Both blank counts as a match and exactly one blank as a mismatch. Otherwise "{0}" and all
	 * spaces are removed and the rest is compared ignoring case. Example: "Ship {0}" and "ship"
	 * match.
	 */
	public static Boolean templateMatches(String fullTemplate, String mlTemplate) {
		if (!hasStringValue(fullTemplate) && !hasStringValue(mlTemplate)) { return true; }		
		if (hasStringValue(fullTemplate) && hasStringValue(mlTemplate)) {
			if (fullTemplate.replace("{0}", "").replaceAll(" ","").equalsIgnoreCase(mlTemplate.replace("{0}", "").replaceAll(" ",""))) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Only the template side has "{0}" removed and is trimmed before the exact comparison, so
	 * "Ship {0}" matches "Ship". Null arguments throw.
	 */
	public static boolean samePrefix(String refPathTemplate, String mlRolePlay) {
		if (refPathTemplate.equals(mlRolePlay)) {
			return true;
		}
		if (refPathTemplate.replace("{0}", "").trim().equals(mlRolePlay.trim())) {
			return true;
		}
		return false;
	}
	
	/**
	 * Null-safe form of samePrefix: both missing matches, exactly one missing does not.
	 */
	public static boolean samePrefixOrNone(String refPathTemplate, String mlRolePlay) {
		if (!hasStringValue(refPathTemplate) && !hasStringValue(mlRolePlay)) {
			return true;
		}
		if (hasStringValue(refPathTemplate) && hasStringValue(mlRolePlay)) { 
			if (refPathTemplate.equals(mlRolePlay)) {
				return true;
			}
			if (refPathTemplate.replace("{0}", "").trim().equals(mlRolePlay.trim())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Compares position by position with exact equality, so the same role plays in a different
	 * order do not match.
	 */
	public static boolean samePrefixes(List<String> refPathRolePlays, List<String> mlRolePlays) {
		if (refPathRolePlays.size() != mlRolePlays.size()) {
			return false;
		}
		for (Integer i = 0; i < mlRolePlays.size(); i++) {
			if (!refPathRolePlays.get(i).equals(mlRolePlays.get(i))) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Whole values print without a fraction and others use the default Double text. Example: 3.0
	 * gives "3" and 2.5 gives "2.5". Beyond the long range the cast saturates and the check fails,
	 * so 1e20 prints as "1.0E20".
	 */
	public static String fmtDouble(double d)
	{
	    if(d == (long) d)
	        return String.format("%d", (long) d);
	    else
	        return String.format("%s", d);
	}
	
	/**
	 * Lowercases with the root locale and folds the listed spellings into one period name, so
	 * "TimeMonths" gives "month". Anything else gives "undefined", with a warning only when an
	 * attribute name is given; a null period throws.
	 */
	public static String mapToSimplePeriod(String period, String attrName) {
		switch(period.toLowerCase(Locale.ROOT)) {
			case "day", "date", "days", "timedays":
				return "day";
			case "week", "weeks", "timeweeks":
				return "week";
			case "month", "months", "timemonths":
				return "month";
			case "quarter", "quarters", "timequarters":
				return "quarter";
			case "year", "years", "timeyears":
				return "year";
			case "halfyear", "halfyears", "timehalfyears":
				return "halfyear";
			case "trimester", "trimesters", "timetrimester", "timetrimesters":
				return "trimester";
			case "hour", "hours", "timehours":
				return "hour";
			case "minute", "minutes", "timeminutes":
				return "minute";
			case "second", "seconds", "timeseconds":
				return "second";
			case "regular":
				return "regular";
			case "undefined", "timeundefined":
				return "undefined";
			default:
				if (hasStringValue(attrName)) {
					logger.warn("[511] Time value of '" + period + "' for attribute '" + attrName + "' cannot be found but is required since it is in a dimension of type 'time' so it will be set to 'undefined'");
				}
				return "undefined";
		}		
	}

	/**
	 * Returns the last "/"-separated segment after dropping one trailing slash. Example: "a/b/c/"
	 * gives "c". Backslashes are not treated as separators.
	 */
	public static String lastInPath(String path) {
		if (! path.contains("/")) {
			return path;
		}
		if (path.endsWith("/")) {
			path = path.substring(0, path.length() - 1);
		}
		return path.substring(path.lastIndexOf("/") + 1);
	}
	
	/**
	 * Fields run from year down to second on a 24-hour clock, so these stamps sort as text in time
	 * order.
	 */
	public static String currentTimeStamp() {
	    return new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss").format(new Date());
	}

	/**
	 * Holds only minutes, seconds and milliseconds, so values repeat every hour; it is meant for
	 * short timing output.
	 */
	public static String currentTimeShort() {
	    return new SimpleDateFormat("mm.ss.SSS").format(new Date());
	}

	/**
	 * A null on either side counts as a match; "" is not null, so "" against "x" is a mismatch.
	 */
	public static boolean noneOrMatch(String first, String second) {
		if (first == null || second == null) {
			// nothing to compare
		} else {
			if (first.equals(second)) {
				// present in both models
			} else {
				return false; 
			}
		} 
		return true;
	}

	public static boolean noneOrMatchCaseInsensitive(String first, String second) {
		if (first == null || second == null) {
			// nothing to compare
		} else {
			if (first.equalsIgnoreCase(second)) {
				// present in both models
			} else {
				return false; 
			}
		} 
		return true;
	}
	
	/**
	 * Null and "" count as the same missing value, so null against "" matches, and text must be
	 * exactly equal.
	 */
	public static boolean stringsMatch(String first, String second) {
		if (!hasStringValue(first) && !hasStringValue(second)) {
			// missing in both models
		} else if (hasStringValue(first) && hasStringValue(second) && first.equals(second)) {
			// present in both models
		} else {
			return false; 
		} 
		return true;
	}

	public static boolean stringsMatchCaseInsensitive(String first, String second) {
		if (!hasStringValue(first) && !hasStringValue(second)) {
			// missing in both models
		} else if (hasStringValue(first) && hasStringValue(second) && first.equalsIgnoreCase(second)) {
			// present in both models
		} else {
			return false; 
		} 
		return true;
	}

	/**
	 * Unlike stringsMatch, two missing values give false; both must hold text and be equal.
	 */
	public static boolean stringsMatchAndPopulated(String first, String second) {
		if (hasStringValue(first) && hasStringValue(second)) {
			if (hasStringValue(first) && hasStringValue(second) && first.equals(second)) {
				// present in both models
			} else {
				return false; 
			} 
		} else {
			return false;
		}
		return true;
	}

	
	/**
	 * A null set or value counts as a match, but an empty set with a value does not.
	 */
	public static boolean noneOrMatchInSet(Set<String> first, String second) {
		if (first == null || second == null) {
			// nothing to compare
		} else {
			if (first.contains(second)) {
				// present in both models
			} else {
				return false; 
			}
		} 
		return true;
	}
	
	/**
	 * Scans the set for an element equal to the value ignoring case; null on either side counts as
	 * a match.
	 */
	public static boolean noneOrMatchInSetCaseInsensitive(Set<String> first, String second) {
		if (first == null || second == null) {
			// nothing to compare
		} else {
			for (String firstElt : first) {
				if (firstElt.equalsIgnoreCase(second)) {
					// present in both models
					return true;
				}
			}
			return false;
		}
		return true;
	}
	
	/**
	 * Both sides lose up to two ".model" endings before the case-insensitive comparison, so
	 * "Sales.model" matches "sales".
	 */
	public static boolean noneOrMatchInSetCaseInsensitiveModel(Set<String> first, String second) {
		if (first == null || second == null) {
			// nothing to compare
		} else {
			for (String firstElt : first) {
				if (baseName(firstElt, ".model").equalsIgnoreCase(baseName(second, ".model"))) {
					// present in both models
					return true;
				}
			}
			return false;
		}
		return true;
	}

	/**
	 * Only presence is compared: two different non-null objects also give true.
	 */
	public static boolean bothNullOrExist(Object first, Object second) {
		if (first == null && second == null) {
			return true;
		} else if (first == null || second == null) {
			return false;
		}
		return true;
	}
	
	/**
	 * True when both hold text or both lack it; the contents are not compared, so "a" against "b"
	 * gives true.
	 */
	public static boolean matchIsPopulated(String first, String second) {
		if (!hasStringValue(first) && !hasStringValue(second)) {
			// missing in both models
		} else if (hasStringValue(first) && hasStringValue(second)) {
			// present in both models
		} else {
			return false; 
		} 
		return true;
	}

	/**
	 * Tries the base name, then "_1" up to "_999", and returns the first that is not an existing
	 * regular file. An existing directory of that name does not block it. Example: with
	 * out/model.yml present, "out/model" and "yaml" give "out/model_1.yml". When all are taken, a
	 * warning is logged and the base name is returned.
	 */
	public static String getUniqueFileName(String newPath, String outputFormat) {
		String suffix = outputFormat.equals("json")?".json":".yml";
		if (! fileExists(newPath + suffix)) {
			return newPath + suffix;
		}
		for(Integer i = 1; i < 1000; i++) {
			if (! fileExists(newPath + "_" + i + suffix)) {
				return newPath + "_" + i + suffix;
			}
		}
		logger.warn("Can't find unique file name to use for '" + newPath + suffix + "' so existing file will be overwritten");
		return newPath + suffix;
	}

	/**
	 * An unknown type logs a warning naming that type, and the message itself is not logged; a
	 * null type throws in the String switch.
	 */
	public static void log(String type, String message) {
		switch(type) {
			case "info":
				logger.info(message);
				break;
			case "warn":
				logger.warn(message);
				break;
			case "debug":
				logger.debug(message);
				break;
			case "error":
				logger.error(message);
				break;
			default:
				logger.warn("Don't recognize message type of: " + type);
		}
	}

	/**
	 * Null and "" count as equal; otherwise the strings must be exactly equal.
	 */
	public static boolean sameString(String str1, String str2) {
		if (!hasStringValue(str1) && !hasStringValue(str2)) { return true; }		
		if (hasStringValue(str1) && (str1.equals(str2))) { return true; }		
		return false;
	}

	public static boolean sameBoolean(Boolean bool1, Boolean bool2) {
		if (bool1 == null && bool2 == null) { return true; }		
		if (bool1 != null && bool1.equals(bool2)) { return true; }		
		return false;
	}

	public static boolean samebigInt(BigInteger int1, BigInteger int2) {
		if (int1 == null && int2 == null) { return true; }		
		if (int1 != null && int2 != null && int1.compareTo(int2) == 0) { return true; }		
		return false;
	}

	/**
	 * The level and degenerate-dimension lists of both arguments are sorted in place, which
	 * reorders them for the caller too. Each object is then serialised with a plain ObjectMapper
	 * and the JSON strings are compared, so every serialised property takes part. A serialisation
	 * failure, or even an Error, counts as different.
	 */
	public static boolean sameSemiAdditive(MLSemiAdditive semiAdditive1, MLSemiAdditive semiAdditive2) {
		if (semiAdditive1 == null && semiAdditive2 == null) { return true; }		
		if (semiAdditive1 == null || semiAdditive2 == null) { return false; }		

		// These lists may be out of order even if identical in contents so sort them
		Collections.sort(semiAdditive1.getLevelRefs(), new Schema.SortIgnoreCase());
		Collections.sort(semiAdditive1.getDegenerate_dimensions(), new Schema.SortIgnoreCase());
		Collections.sort(semiAdditive2.getLevelRefs(), new Schema.SortIgnoreCase());
		Collections.sort(semiAdditive2.getDegenerate_dimensions(), new Schema.SortIgnoreCase());
		ObjectMapper mapper = new ObjectMapper();
		try {
			String json1 = mapper.writeValueAsString(semiAdditive1);
			String json2 = mapper.writeValueAsString(semiAdditive2);
			return json1.equals(json2);
		} catch (Error | JsonProcessingException e) {
			logger.warn("Error comparing semi-additive measures. It will be assumed they are different: " + e.getMessage());
			return false;
		}
	}

	/**
	 * Compares connection, SQL, table and type through sameString, so a null field matches an
	 * empty one.
	 */
	public static boolean sameAlternate(MLDataset.MLAlternate alternate1, MLDataset.MLAlternate alternate2) {
		if (alternate1 == null && alternate2 == null) { return true; }		
		if (alternate1 == null || alternate2 == null) { return false; }		

		if (! sameString(alternate1.getConnection_id(), alternate2.getConnection_id())) {
			return false;
		}
		if (! sameString(alternate1.getSql(), alternate2.getSql())) {
			return false;
		}
		if (! sameString(alternate1.getTable(), alternate2.getTable())) {
			return false;
		}
		if (! sameString(alternate1.getType(), alternate2.getType())) {
			return false;
		}
		
		return true;
	}

	/**
	 * Null only matches null, two empty lists match, and otherwise elements must be equal in the
	 * same positions; a null element in list1 throws.
	 */
	public static boolean listsMatchWithOrder(List<String> list1, List<String> list2) {
		if (list1 == null && list2 == null) { return true; }
		if (list1 == null || list2 == null) { return false; }
		if (list1.size() == 0 && list2.size() == 0) {
			return true;
		}
		if (list1.size() != list2.size()) { return false; }
		for (Integer i = 0; i < list1.size(); i++) {
			if (! list1.get(i).equals(list2.get(i))) {
				return false;
			}
		}
		return true;
	}

	public static boolean listsMatchWithOrderCaseInsensitive(List<String> list1, List<String> list2) {
		if (list1 == null && list2 == null) { return true; }
		if (list1 == null || list2 == null) { return false; }
		if (list1.size() == 0 && list2.size() == 0) {
			return true;
		}
		if (list1.size() != list2.size()) { return false; }
		for (Integer i = 0; i < list1.size(); i++) {
			if (! list1.get(i).equalsIgnoreCase(list2.get(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Set.equals ignores order; null matches only null, so an empty set against null gives false.
	 */
	public static boolean setsMatch(Set<String> set1, Set<String> set2) {
		if (set1 == null && set2 == null) { return true; }		
		if (set1 != null && set1.equals(set2)) {
			return true;
		}
		return false;
	}
	
	public static boolean sameIncremental(MLIncremental incremental1, MLIncremental incremental2) {
		if (incremental1 == null && incremental2 == null) { return true; }		
		if (incremental1 == null || incremental2 == null ) { return false; }		
		if (! sameString(incremental1.getColumn(), incremental2.getColumn())) {
			return false;
		}
		if (! sameString(incremental1.getGrace_period(), incremental2.getGrace_period())) {
			return false;
		}
		return true;
	}
	
	/**
	 * The model field is not compared here; sameModelProperties pairs entries by model before
	 * calling this.
	 */
	public static boolean sameProperties(MLDatasetProperties projectProps1, MLDatasetProperties projectProps2) {
		if (projectProps1 == null && projectProps2 == null) { return true; }		
		if (projectProps1 == null || projectProps2 == null ) { return false; }		
		if (! sameBoolean(projectProps1.getAllow_aggregates(), projectProps2.getAllow_aggregates())) {
			return false;
		}
		if (! sameBoolean(projectProps1.getCreate_hinted_aggregate(), projectProps2.getCreate_hinted_aggregate())) {
			return false;
		}
		if (! sameString(projectProps1.getAggregate_locality(), projectProps2.getAggregate_locality())) {
			return false;
		}
		return true;
	}

	/**
	 * Compares five aspects, including the nested map definition through sameMapColumn, with null
	 * and "" treated alike in each text field.
	 */
	public static boolean sameColumn(MLColumn column1, MLColumn column2) {
		if (column1 == null && column2 == null) { return true; }		
		if (column1 == null || column2 == null) { return false; }		
		if (! sameString(column1.getName(), column2.getName())) {
			return false;
		}
		if (! sameString(column1.getData_type(), column2.getData_type())) {
			return false;
		}
		if (! sameString(column1.getSql(), column2.getSql())) {
			return false;
		}
		if (! sameString(column1.getParent_column(), column2.getParent_column())) {
			return false;
		}
		if (! sameMapColumn(column1.getMap(), column2.getMap())) {
			return false;
		}
		return true;
	}

	private static boolean sameMapColumn(MLMapColumn map1, MLMapColumn map2) {
		if (map1 == null && map2 == null) { return true; }		
		if (map1 == null || map2 == null) { return false; }		
		if (! sameString(map1.getParent_column(), map2.getParent_column())) {
			return false;
		}
		if (! sameString(map1.getField_terminator(), map2.getField_terminator())) {
			return false;
		}
		if (! sameString(map1.getKey_terminator(), map2.getKey_terminator())) {
			return false;
		}
		if (! sameString(map1.getKey_type(), map2.getKey_type())) {
			return false;
		}
		if (! sameString(map1.getValue_type(), map2.getValue_type())) {
			return false;
		}
		if (! sameBoolean(map1.getIs_prefixed(), map2.getIs_prefixed())) {
			return false;
		}
		return true;
	}

	/**
	 * Lists of equal size match when each entry of the first finds an entry in the second with an
	 * equal model and equal properties, in any order. Matching only runs from the first list to
	 * the second. A null model throws.
	 */
	public static boolean sameModelProperties(List<MLDatasetProperties> modelProperties1, List<MLDatasetProperties> modelProperties2) {
		if (modelProperties1 == null && modelProperties2 == null) { return true; }		
		if (modelProperties1 == null || modelProperties2 == null) { return false; }		
		if (modelProperties1.size() != modelProperties2.size()) { return false; }
		for (Integer i = 0; i < modelProperties1.size(); i++) {
			Boolean found = false;
			for (Integer j = 0; j < modelProperties2.size(); j++) {
				if (modelProperties1.get(i).getModel().equals(modelProperties2.get(j).getModel())) {
					if (sameProperties(modelProperties1.get(i), modelProperties2.get(j))) {
						found = true;
						break;
					}
				}
			}
			if (!found) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Order-independent, like sameModelProperties: each column of the first list needs some column
	 * of the second for which sameColumn holds.
	 */
	public static boolean sameColumnList(List<MLColumn> columns1, List<MLColumn> columns2) {
		if (columns1 == null && columns2 == null) { return true; }		
		if (columns1 == null || columns2 == null) { return false; }		
		if (columns1.size() != columns2.size()) { return false; }
		for (Integer i = 0; i < columns1.size(); i++) {
			Boolean found = false;
			for (Integer j = 0; j < columns2.size(); j++) {
				if (sameColumn(columns1.get(i), columns2.get(j))) {
					found = true;
					break;
				}
			}
			if (!found) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Keeps everything up to and including the last "/". Example: "out/dir/file.yml" gives
	 * "out/dir/". Text with no slash gives "", and null gives "./" with a warning.
	 */
	public static String pathFromDir(String location) {
		if (location == null) {
			logger.warn("No outbound location found so using repo path for writing");
			return "./";
		}
		return location.substring(0, location.lastIndexOf("/") + 1); 
	}

    /**
     * Strips only the last extension and keeps dot-files whole. Example: "a/b/model.tar.gz" gives
     * "model.tar", and ".hidden" stays ".hidden" because its dot is at index 0.
     */
    public static String getFileNameNoSuffix(String filePath) {
        if (filePath == null || filePath.isEmpty()) { return ""; }
        String fileName = Paths.get(filePath).getFileName().toString();
        int dotIndex = fileName.lastIndexOf('.');
        if (dotIndex > 0) {
            return fileName.substring(0, dotIndex);
        } else {
            return fileName;
        } 
    }

	/**
	 * A set no larger than numElts is printed whole and sorted, with no trailing "...".
	 */
	public static String printFirstElements(Set<String> setIn, Integer numElts) {
		// Only the first numElts sorted names are kept. Example: five names with numElts 3 print
		// the first 3 sorted names, and then "..." is appended. A numElts of -1 prints the whole set.
		return setIn.size() > numElts && ! numElts.equals(-1)? printList(new ArrayList<String>(new TreeSet<String>(setIn)).subList(0, numElts), "") + "..." : printSetSorted(setIn, "");
	}

	/**
	 * Reads the log file from the working directory. Each line read is put in front of the text
	 * gathered so far, followed by the "___xNLx___" marker in place of a newline. Reading stops
	 * after the first line containing "Starting conversion", which is kept; without such a line
	 * the whole file is returned.
	 */
	public static String currentLogging() throws IOException {
		if (!fileExists("atscale-sml-service.log")) {
			return "Can't find file for logging: atscale-sml-service.log";
		}
		String logText = "";
		try (BufferedReader in = new BufferedReader(new InputStreamReader(new ReverseLineInputStream(new File("atscale-sml-service.log"))))) {

		String line;
		while ((line = in.readLine()) != null) {
			logText = line + "___xNLx___" + logText;
		    if (line.contains("Starting conversion")) {
				break;
			}
		}
		}
		return logText;
	}
	
	/**
	 * Gives the number of characters removed, which equals the occurrence count only for a
	 * one-character substring. Example: "a,b,c" with "," gives 2, and "abab" with "ab" gives 4.
	 */
	public static int countInString(String in, String substring) {
		return in.length() - in.replace(substring, "").length();
	}

	/**
	 * Returns a list of the smallest size, or a new empty list when the outer list is empty.
	 */
	public static List<String> smallestListInList(List<List<String>> lists) {
		return lists.stream()
          .min(Comparator.comparingInt(List::size))
          .orElse(new ArrayList<>());
	}

	/**
	 * Merges standard error into standard output and logs each line at info as it arrives. Reading
	 * the output before waitFor keeps the child from blocking on a full pipe. An empty dir leaves
	 * the working directory of this process. The exit status is not returned.
	 */
	public static void runCommand(String dir, String... command) throws IOException, InterruptedException{
		ProcessBuilder processBuilder = new ProcessBuilder().command(command);
		processBuilder.redirectErrorStream(true);
		if (hasStringValue(dir)) {			
			File file = new File(dir);
			processBuilder.directory(file);
		}
		
		try {
			Process process = processBuilder.start();
			InputStreamReader inputStreamReader = new InputStreamReader(process.getInputStream());
			BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
			String output = null;
			while ((output = bufferedReader.readLine()) != null) {
				logger.info(output);
			}
			
			process.waitFor();
			bufferedReader.close();
			process.destroy();
		} catch (IOException | InterruptedException e) {
			throw e;
		}
	}

    /**
     * Double.parseDouble also accepts forms such as "NaN", "Infinity", "1e5", "1d" and text with
     * surrounding spaces. A null string throws NullPointerException, which is not caught here.
     */
    public static boolean isNumeric(String str) {
        try {
            Double.parseDouble(str);
        } catch (NumberFormatException nfe) {
            return false;
        }
        return true;
    }

	/**
	 * Accepts one optional leading minus and then ASCII digits only, so "+5" and "" are rejected.
	 * Length is not limited, so values too large for int or long also pass.
	 */
	public static boolean isInteger(String str) {
		if (str == null) {
			return false;
		}
		int length = str.length();
		if (length == 0) {
			return false;
		}
		int i = 0;
		if (str.charAt(0) == '-') {
			if (length == 1) {
				return false;
			}
			i = 1;
		}
		for (; i < length; i++) {
			char c = str.charAt(i);
			// '/' and ':' are the ASCII neighbours of '0' and '9', so this rejects every character
			// outside the digits.
			if (c <= '/' || c >= ':') {
				return false;
			}
		}
		return true;
	}

    /**
     * Collects raw bytes in 1024-byte chunks and decodes once at the end, so multi-byte characters
     * split across chunks stay intact. Line endings are kept as they are, and the stream is left
     * open for the caller.
     */
    public static String getFileContent(InputStream is, String encoding) throws IOException {
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int length;
		while ((length = is.read(buffer)) != -1) {
		    result.write(buffer, 0, length);
		}
        String toReturn = result.toString(encoding);
		result.close();
		return toReturn;
    }

	/**
	 * Sorts the caller's list in place in natural order; null elements throw.
	 */
	public static void sortStringList(List<String> mylist) {
	Collections.sort(mylist);
	}    

    /**
     * Writes "<dir>.zip" next to the folder, with entry names relative to it in the platform's
     * path syntax. Only files are visited, so empty folders are not stored. A file that fails is
     * printed and skipped, and the zip name is returned even if writing failed.
     */
    public static String zipDir(String dirPath)
    {
        Path sourceDir = Paths.get(dirPath);
        String zipFileName = dirPath.concat(".zip");

        try
        {
            ZipOutputStream outputStream = new ZipOutputStream(new FileOutputStream(zipFileName));
            Files.walkFileTree(sourceDir, new SimpleFileVisitor<Path>()
            {
                @Override
                public FileVisitResult visitFile(Path file, BasicFileAttributes attributes)
                {
                    try
                    {
                        Path targetFile = sourceDir.relativize(file);
                        outputStream.putNextEntry(new ZipEntry(targetFile.toString()));

                        byte[] bytes = Files.readAllBytes(file);
                        outputStream.write(bytes, 0, bytes.length);
                        outputStream.closeEntry();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }

                    return FileVisitResult.CONTINUE;
                }
            });
            outputStream.close();

        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return zipFileName;
    }    
    
	/**
	 * Drops every line that contains the text anywhere and writes the rest to a new temporary
	 * ".xml" file, using the platform line separator and charset. The original file is left as it
	 * was. The caller receives the temporary file and must use or remove it.
	 */
	public static File removeLinesFromFile(String filePath, String lineToRemove) throws IOException {
		File inputFile = new File(filePath);
		File tempFile = Files.createTempFile(null, ".xml").toFile();

		BufferedReader reader = new BufferedReader(new FileReader(inputFile));
		BufferedWriter writer = new BufferedWriter(new FileWriter(tempFile));

		String currentLine;
		Boolean removedLine = false;
		while ((currentLine = reader.readLine()) != null) {

			if (currentLine.contains(lineToRemove)) {
				removedLine = true;
				continue;
			}
			writer.write(currentLine + System.getProperty("line.separator"));
		}
		if (removedLine) {
			logger.warn("[504] Removed line(s) from project (for deprecated feature): " + lineToRemove);
		}
		writer.close();
		reader.close();
		return tempFile;
	}

	/**
	 * Arrays.binarySearch gives a defined result only when Constants.ILLEGAL_CHARS is sorted in
	 * ascending order.
	 */
	public static Boolean hasSpecialCharacters(String name) {
		for (int i = 0; i < name.length(); i++) {
			int c = name.charAt(i);
			if (Arrays.binarySearch(Constants.ILLEGAL_CHARS, c) >= 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Each illegal character becomes "_", and the cleanup runs only when something changed. Each
	 * "__" pass roughly halves an underscore run, so four passes bring runs of up to 16 down to
	 * one. After that one underscore is stripped from each end and the text is trimmed. Example: a
	 * name with one illegal character at each end becomes "_a_" and then "a".
	 */
	public static String cleanFileName(String origValue) {
			StringBuilder cleanName = new StringBuilder();
			for (int i = 0; i < origValue.length(); i++) {
				int c = origValue.charAt(i);
				if (Arrays.binarySearch(Constants.ILLEGAL_CHARS, c) < 0)
					cleanName.append((char) c);
				else
					cleanName.append('_');
			}
			String newName = cleanName.toString();
			if (!origValue.equals(newName)) {
				newName = newName.replaceAll("__", "_")
						.replaceAll("__", "_")
						.replaceAll("__", "_")
						.replaceAll("__", "_")
						.replaceAll(" _ ", "_");
				if (newName.startsWith("_")) {
					newName = newName.substring(1);
				}
				if (newName.endsWith("_")) {
					newName = newName.substring(0, newName.length() - 1);
				}
				newName = newName.trim();
			}
			return newName;
	}

	/**
	 * Like cleanFileName, but underscores next to spaces turn into spaces and only a leading
	 * underscore is stripped. A result longer than 63 characters is cut to its first 62, whether
	 * or not cleaning changed anything. Trailing spaces, underscores and dots are then removed by
	 * the regex.
	 */
	public static String cleanUniqueName(String origValue) {
		StringBuilder cleanName = new StringBuilder();
		for (int i = 0; i < origValue.length(); i++) {
			int c = origValue.charAt(i);
			if (Arrays.binarySearch(Constants.ILLEGAL_CHARS, c) < 0)
				cleanName.append((char) c);
			else
				cleanName.append('_');
		}
		String newName = cleanName.toString();
		if (!origValue.equals(newName)) {
			newName = newName.replaceAll("___", "_")
					.replaceAll("__", "_")
					.replaceAll("__", "_")
					.replaceAll("__", "_")
					.replaceAll(" _ ", " ")
					.replaceAll(" _", " ")
					.replaceAll("   ", " ")
					.replaceAll("  ", " ")
					.replaceAll("  ", " ")
					;
			if (newName.startsWith("_")) {
				newName = newName.substring(1);
			}
		}
		if (newName.length() > 63) { newName = newName.substring(0, 62); }

		newName = newName.replaceAll("[ _\\.]+$","");

		newName = newName.trim();

		return newName;
	}

	/**
	 * Exact, case-sensitive lookup, unlike the case-folding filter printers.
	 */
	public static boolean inFilterList(String s) {
		if (Constants.FILTER.contains(s)) { return true;	}
		return false;
	}

	/**
	 * "first" increments the first count and any other type the second, replacing the stored pair.
	 * A new key starts at (1, 0) or (0, 1). Example: two "first" calls and one "second" call give
	 * (2, 1).
	 */
	public static void incrementMapPairInt(Map<String, Pair<Integer, Integer>> map, String key, String type) {
		Pair temp = new Pair();
		if (map.containsKey(key)) {
			if (type.equals("first")) {
				temp = new Pair<>(map.get(key).first() + 1, map.get(key).second());
    		} else {
				temp = new Pair<>(map.get(key).first(), map.get(key).second() + 1);
    		}
		} else {
			if (type.equals("first")) {
				temp = new Pair<>(1, 0);
    		} else {
				temp = new Pair<>(0, 1);
    		}
		}
		map.put(key, temp);
	}

	/**
	 * Two passes of "//" to "/" reduce up to four slashes in a row to one. Example: "a/" and "/b"
	 * give "a///b", then "a//b", then "a/b".
	 */
	public static String combineForURL(String dir, String extension) {
		String url = dir + "/" + extension;
		return url.replace("//","/").replace("//","/");
	}

	/**
	 * Uses the default locale, and values differing only in case merge, so the result can be
	 * smaller than the input.
	 */
	public static Set<String> setToLowerCase(Set<String> usedDatasets) {
		Set<String> newSet = new HashSet<>();
		for (String item : usedDatasets) {
			newSet.add(item.toLowerCase());
		}
		return newSet;
	}

	/**
	 * Returns the names, not full paths, of the immediate subdirectories; a missing path or a
	 * non-directory gives an empty set.
	 */
	public static Set<String> subPaths(String path) {
		File file = new File(path);
		String[] directories = file.list(new FilenameFilter() {
			@Override
			public boolean accept(File current, String name) {
				return new File(current, name).isDirectory();
			}
		});
		if (directories == null || directories.length == 0) {
			return new HashSet<>();
		}
		return new HashSet<>(Arrays.asList(directories));
	}

	/**
	 * Recurses into every subdirectory whose name is not excluded, at any depth, and returns
	 * absolute paths. Extensions are compared without the dot and are case-sensitive. A file name
	 * with no dot is compared whole, so "Makefile" matches only when the list contains "Makefile".
	 * The extensions list must not be null.
	 */
	public static List<String> listFiles(String currentFilePath, List<String> excludedDirs, List<String> extensions) {
		File currentFile = new File(currentFilePath);
		List<String> out = new ArrayList<>();

		File[] files = currentFile.listFiles();
		if (files == null) {
			return out;
		}

		for (File file : files) {
			if (file.isDirectory() && (excludedDirs == null || !excludedDirs.contains(file.getName()))) {
				out.addAll(listFiles(file.getPath(), excludedDirs, extensions));
			} else if (file.isFile() && extensions.contains(file.getName().substring(file.getName().lastIndexOf('.') + 1))) {
				out.add(file.getAbsolutePath());
			}
		}

		return out;
	}

	/**
	 * Returns the first referenced metric, in list order, that appears in the removed set, or null
	 * when none does.
	 */
	public static String itemInCommon(Set<String> removedMetrics, List<String> referencedMetrics) {
		for (String referenced : referencedMetrics) {
			if (removedMetrics.contains(referenced)) {
				return referenced;
			}
		}
		return null;
	}


	/**
	 * Removes one trailing ".catalog", which is 8 characters long.
	 */
	public static String catalogBaseName(String c) {
		return c.endsWith(".catalog") ? c.substring(0, c.length() - 8) : c;
	}

	/**
	 * Strips the suffix up to twice. Example: "a.model.model" with ".model" gives "a".
	 */
	public static String baseName(String fullName, String suffix) {
		String check1 = fullName.endsWith(suffix) ? fullName.substring(0, fullName.length() - suffix.length()) : fullName;
		return check1.endsWith(suffix) ? check1.substring(0, check1.length() - suffix.length()) : check1;
	}

	public static String addSuffix(String origName, String suffix) {
		return origName.endsWith(suffix) ? origName : origName + suffix;
	}

	public static String addDatasetExt(String name) {
		if(name.endsWith(".dataset")){
			return name;
		} else {
			return name + ".dataset";
		}
	}

	/**
	 * The prefix is compiled as a regex and the match is anchored only at the end. So "Dim_2",
	 * "Dim_" and "xDim_2" all match the prefix "Dim_".
	 */
	public static boolean isNameWithIntSuffix(String text, String prefix) {
		Pattern pattern = Pattern.compile(prefix + "[0-9]*$");
		Matcher m = pattern.matcher(text);
		if(m.find()){
			return true;
		}
		return false;
	}

	/**
	 * Every candidate has at most maxLen - 1 characters: the name is cut to maxLen - 3, maxLen - 4
	 * or maxLen - 5 before a one-, two- or three-digit suffix. Example: maxLen 10 and a
	 * 12-character name try "abcdefghi", then "abcdefg_1". The set is not updated, so the caller
	 * must add the name it receives.
	 */
	public static String getShorterUniqueName(String name, int maxLen, Set<String> namesSet) {
		String shortName = name.length() < maxLen? name : name.substring(0, maxLen-1);
		if (!namesSet.contains(shortName)) {
			return shortName;
		}
		for(Integer i = 1; i < 10; i++) {
			String newName = name.length() < maxLen -3? name + "_" + i : name.substring(0, maxLen - 3) + "_" + i;
			if (!namesSet.contains(newName)) {
				return newName;
			}
		}
		for(Integer i = 10; i < 100; i++) {
			String newName = name.length() < maxLen -4? name + "_" + i : name.substring(0, maxLen - 4) + "_" + i;
			if (!namesSet.contains(newName)) {
				return newName;
			}
		}
		for(Integer i = 100; i < 1000; i++) {
			String newName = name.length() < maxLen -5? name + "_" + i : name.substring(0, maxLen - 5) + "_" + i;
			if (!namesSet.contains(newName)) {
				return newName;
			}
		}
		logger.warn("Can't find unique_name to use for '" + name + "' which needs to be shortened to " + maxLen + " characters so using original name");
		return name;
	}
	
	/**
	 * Case-insensitive substring test, so any type name containing "date" or "time", such as
	 * "timestamp", counts.
	 */
	public static boolean isDateType(String dataType) {
		if (! dataType.toLowerCase().contains("date") && ! dataType.toLowerCase().contains("time")) {
			return false;
		}
		return true;
	}

	/**
	 * Both bounds are inclusive; a null value throws when unboxed.
	 */
	public static boolean intBetween(Integer i, int lower, int upper) {
		if (i < lower || i > upper) {
			return false;
		}
		return true;
	}

	/**
	 * Keeps the text before the first "|". Example: "dim1|role" gives "dim1".
	 */
	public static String dimIdOnly(String input) {
		if (input == null) {
			return null;
		}
		int pipeIndex = input.indexOf('|');
		if (pipeIndex != -1) {
			return input.substring(0, pipeIndex);
		} else {
			return input;
		}
	}

	public static String removeSuffix(String name, String suffix) {
		if (name.endsWith(suffix)) {
			return name.substring(0,name.length() - suffix.length());			
		} else {
			return name;
		}
	}

	/**
	 * Case-insensitive; every other ending, a directory or a blank location gives "yaml".
	 */
	public static String sourceFormatFromPath(String location) {
		if (!hasStringValue(location)) { return "yaml"; }
		if (location.toLowerCase().endsWith(".xml")) {
			return "xml";
		} else if (location.toLowerCase().endsWith(".json")) {
			return "json";
		} else if (location.toLowerCase().endsWith(".zip")) {
			return "zip";
		}

		return "yaml";
	}

	/**
	 * Blank locations and all endings except .xml and .zip give "sml".
	 */
	public static String sourceTypeFromPath(String location) {
		if (!hasStringValue(location)) { return "sml"; }
		if (location.toLowerCase().endsWith(".xml")) {
			return "atscale";
		} else if (location.toLowerCase().endsWith(".zip")) {
			return "zip";
		}

		return "sml";
	}

	/**
	 * Unlike the two methods above, this suffix check is case-sensitive and covers only these four
	 * endings, so any other path is treated as a directory.
	 */
	public static String locationTypeFromPath(String location) {
		if (!hasStringValue(location)) { return "directory"; }
		for (String ext : Arrays.asList(".xml", ".yml", ".yaml", ".zip")) {
			if (location.endsWith(ext)) {
				return "file";
			}
		}
		return "directory";
	}

	/**
	 * Appends "x" until no directory of that name exists. Example: "proj" gives "projx" when proj
	 * exists, and "projxx" when both exist. A regular file with the name does not count.
	 */
	public static String uniqueFolder(String path, String projName)
	{
		if (!dirExists(path + "/" + projName)) {
			return path + "/" + projName;
		} else {
			return uniqueFolder(path, projName + "x");
		}
	}

	/**
	 * True when val contains any element as a substring, so an empty element matches every value.
	 */
	public static boolean inListOfSubsets(String val, List<String> listOfVals)
	{
		for (String s : listOfVals) {
			if (val.contains(s))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * A file location is deleted if it is a regular file, and a directory only loses files with
	 * the given extension.
	 */
	public static void clearContents(String outputLocationType, String outputLocation, String ext) throws Exception
	{
		if (outputLocationType.equalsIgnoreCase("file")) {
			if (fileExists(outputLocation)) {
				Files.delete(Paths.get(outputLocation));
			}
		} else if (outputLocationType.equalsIgnoreCase("directory")) {
			Tools.deleteSMLFromFolder(outputLocation, ext);
		} else {
			System.out.println("XXX Don't recognize outputLocationType of " + outputLocationType);
		}
	}

	/**
	 * Returns the location to write into, which may differ from the one passed in. The "sml-zip"
	 * action ignores the given location and uses a new temporary folder named after the input. A
	 * file output has its old file removed, and a directory output goes through newEmptyDirectory.
	 * A "directory-testing" output is reused in place, wiped entirely for zip input and otherwise
	 * cleared of files with the extension.
	 */
	public static String prepareOutputFolder(ConfigProperties appConfig, String inputLocation, String inputType, String outputLocationType, String outputLocation, String ext) throws Exception
	{
		if (appConfig.hasAction("sml-zip")) {
			outputLocation = Files.createTempDirectory(getFileNameNoSuffix(inputLocation)).toString();
			logger.info("Temporary folder used to write AtScale SML files: " + outputLocation);
		} else if (outputLocationType.equalsIgnoreCase("file")) {
			// clear any file if it exists
			if (fileExists(outputLocation)) {
				Files.delete(Paths.get(outputLocation));
			}
		} else if (outputLocationType.equalsIgnoreCase("directory")) {
			outputLocation = Tools.newEmptyDirectory(outputLocation);
		} else if (outputLocationType.equalsIgnoreCase("directory-testing")) {
			// Used for testing so directories can be reused
			if ("zip".equals(inputType)) {
				deleteFolderAndContents(outputLocation);
			} else {
				deleteSMLFromFolder(outputLocation, ext);
			}
		} else {
			logger.warn("Don't recognize outputLocationType of " + outputLocationType);
		}
		return outputLocation;
	}

	/**
	 * True only when the first id is a key and its set holds the second id.
	 */
	public static boolean mapHasVal(Map<String, Set<String>> mapWithSet, String id1, String id2)
	{
		if (!mapWithSet.containsKey(id1)) {
			return false;
		}
		if (!mapWithSet.get(id1).contains(id2)) {
			return false;
		}
		return true;
	}
	
    /**
     * Mutable holder that lets a called method hand a string back through its parameter; the
     * no-argument form starts at "".
     */
    public static class PassableString {
        public String value;

        public PassableString(String value) {
            this.value = value;
        }
        
        public PassableString()
        {
        	this.value = "";
        }
    }
    
    /**
     * Package-private integer holder with the same use; its value may be null.
     */
    static class PassableInt {
        public Integer value;

        PassableInt(Integer value) {
            this.value = value;
        }
    }
	
    /**
     * An empty list gives true, and a null element throws when unboxed.
     */
    public static Boolean ListAllTrue(ArrayList<Boolean> listIn)
    {
    	for (Boolean val: listIn) {
    		if (!val)
    		{
    			return false;
    		}
    	}
    	return true;
    }
    
	/**
	 * Returns the sole element. An empty set throws NoSuchElementException from next(). With more
	 * elements, an IllegalArgumentException lists the first five, plus ", ..." if more remain.
	 * Example: six elements give "expected one element but was: <a, b, c, d, e, ...>" in iteration
	 * order.
	 */
	public static String getOnlySetObject(Set<String> setIn)
	{
		Iterator<String> iterator = setIn.iterator();
		String first = iterator.next();
		if (!iterator.hasNext()) {
			return first;
		}
		StringBuilder sb = new StringBuilder();
		sb.append("expected one element but was: <" + first);
		for (int i = 0; i < 4 && iterator.hasNext(); i++) {
			sb.append(", " + iterator.next());
		}
		if (iterator.hasNext()) {
			sb.append(", ...");
		}
		sb.append('>');
		throw new IllegalArgumentException(sb.toString());
	}

	/**
	 * "json" gives a plain JSON mapper; any other format gives YAML with "-" indented array items,
	 * numbers quoted and no "---" document marker. The second inclusion call replaces the first,
	 * and NON_EMPTY also skips nulls as well as empty strings and collections. minimizeQuotes is
	 * unboxed only for YAML, where null throws.
	 */
	public static ObjectMapper createDefaultMapper(String outputFormat, Boolean minimizeQuotes)
	{
		ObjectMapper mapper;
		if (outputFormat.equals("json")) {
		    mapper = new ObjectMapper(new JsonFactory());
		} else {
		    YAMLFactory factory = new YAMLFactory()
		        .enable(YAMLGenerator.Feature.INDENT_ARRAYS_WITH_INDICATOR)
		        .enable(YAMLGenerator.Feature.ALWAYS_QUOTE_NUMBERS_AS_STRINGS)
		        .disable(YAMLGenerator.Feature.WRITE_DOC_START_MARKER);
			if (minimizeQuotes) {
			    factory.enable(YAMLGenerator.Feature.MINIMIZE_QUOTES);    	
			}
		    mapper = new ObjectMapper(factory);		
		}
		mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
		mapper.setSerializationInclusion(JsonInclude.Include.NON_EMPTY);
	    mapper.enable(SerializationFeature.INDENT_OUTPUT);	    
	    mapper.disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);
	    mapper.disable(SerializationFeature.FAIL_ON_UNWRAPPED_TYPE_IDENTIFIERS);
		return mapper;
	}

	/**
	 * A blank role play matches any path; otherwise the new reference naming must equal it
	 * exactly, and a missing path or reference does not match.
	 */
	public static boolean rolePlaysMatch(String rolePlay, RefPath refPath)
	{
		if (!hasStringValue(rolePlay)) {
			return true;
		}
		if (refPath == null || refPath.getNewRef() == null) {
			return false;
		}
		if (refPath.getNewRef().getRefNaming().equals(rolePlay)) {
			return true;
		}
		return false;
	}

	/**
	 * Returns at once when the two path strings are equal. Directories are created in
	 * preVisitDirectory before their files arrive, and files are overwritten. Files that exist
	 * only in the target are kept. The root relativizes to an empty path, so it maps to targetDir
	 * itself.
	 */
	public static void copyFolderContents(String sourceDirPath, String targetDirPath) throws IOException {
		if (sourceDirPath.equals(targetDirPath)) { return; }

		Path sourceDir = Paths.get(sourceDirPath);
		Path targetDir = Paths.get(targetDirPath);

		if (!Files.exists(targetDir)) {
			try {
				Files.createDirectories(targetDir);
			} catch (IOException e) {
				throw new IOException("Could not create destination folder: " + targetDir, e);
			}
		}
		
		Files.walkFileTree(sourceDir, new SimpleFileVisitor<Path>() {

			@Override
			public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
				Path relative = sourceDir.relativize(dir);
				Path destDir = targetDir.resolve(relative);
				if (!Files.exists(destDir)) {
					Files.createDirectories(destDir);
				}
				return FileVisitResult.CONTINUE;
			}

			@Override
			public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
				Path relative = sourceDir.relativize(file);
				Path destFile = targetDir.resolve(relative);
				Files.copy(file, destFile, StandardCopyOption.REPLACE_EXISTING);
				return FileVisitResult.CONTINUE;
			}
		});

		logger.info("Output copied from '" + sourceDirPath + "' to '" + targetDirPath + "'");
	}

	/**
	 * Minute resolution in twelve digits, so names built from it within the same minute are the
	 * same.
	 */
	public static  String timeStampIntFormatted() {
		Long currentTime = System.currentTimeMillis();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmm");
		return simpleDateFormat.format(new Date(currentTime));
	}

	/**
	 * True when the path is missing or is an empty directory; false for a non-empty directory, a
	 * non-directory or an I/O error.
	 */
	public static boolean createDirSinceNotEmpty(String dirPath)
	{
		try {
			Path path = Paths.get(dirPath);
			// Check if the path exists and is a directory
			if (Files.exists(path)) {
				if (Files.isDirectory(path)) {
					try (Stream<Path> entries = Files.list(path)) {
						return entries.findAny().isEmpty();
					}
				} else {
					System.out.println("Path is not a directory");
					return false;
				}
			}
			return true;
		} catch (IOException e) {
			System.err.println("Error checking directory: " + e.getMessage());
			return false;
		}
	}
}
