/*
 * Shared static values used across the converter: behaviour flags, allowed property keys for each
 * kind of model element, file names, separators, limits and default names. The private constructor
 * prevents instances, so every value is reached statically. The lists are final references to
 * modifiable ArrayLists, so a change made through one caller is seen by all.
 */
package com.gallario.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Constants
{
	public static final boolean printMsgs = true;
	
	/**
	 * Holds exactly two names.
	 */
	public static final ArrayList<String> FILTER = new ArrayList<String>(Arrays.asList("DIM_MERCHANT_V", "dim_gateway_key"));

	/**
	 * Every entry is lowercase, so a case-sensitive contains() only matches lowercase input.
	 */
	public static final List<String> NAMED_FORMATS = new ArrayList<String>(Arrays.asList("percent", "custom", "general number", "standard", "scientific", "fixed", "currency", "general date",
			"long date", "medium date", "short date", "long time", "medium time", "short time", "yes/no", "true/false", "on/off"));

	/**
	 * Each *_PROPERTIES list gives the keys accepted for one element kind. "visible" appears in
	 * every one of them.
	 */
	public static final List<String> PROJECT_PROPERTIES = new ArrayList<String>(
			Arrays.asList("name", "description", "caption", "visible", "aggressive-aggregate-promotion", "aggregate-prediction", "preferred-aggregate-stores"));

	public static final List<String> CUBE_PROPERTIES = new ArrayList<String>(Arrays.asList("name", "description", "caption", "visible", "partitions"));

	public static final List<String> ATTRIBUTE_PROPERTIES = new ArrayList<String>(Arrays.asList("caption", "visible", "folder", "formatting", "unique", "type", "dynamic-constraint",
			"exclude-from-dimensional-agg", "exclude-from-fact-agg", "ordering", "empty-values", "description", "allowed-calculation-types"));

	public static final List<String> LEVEL_PROPERTIES = new ArrayList<String>(Arrays.asList("unique-in-parent", "visible", "level-type"));
	
	public static final List<String> ATTRIBUTE_KEY_PROPERTIES = new ArrayList<String>(Arrays.asList("visible", "columns", "exclude-from-dimensional-agg", "exclude-from-fact-agg", "empty-values"));

	public static final List<String> DIM_HIER_PROPERTIES = new ArrayList<String>(
			Arrays.asList("description", "caption", "visible", "folder", "filter-empty", "default-member", "dimension-type"));

	public static final List<String> CG_PROPERTIES = new ArrayList<String>(Arrays.asList("description", "caption", "visible", "folder"));

	public static final List<String> CALC_PROPERTIES = new ArrayList<String>(Arrays.asList("caption", "visible", "folder", "formatting", "type", "description"));

	/**
	 * These paths are relative and all lie under "engine/".
	 */
	public static final List<String> SETTINGS_FILES = new ArrayList<String>(Arrays.asList("engine/settings.json", "engine/config-custom.yaml", "engine/config.yaml"));

	/**
	 * Names of the main project files for each format, plus the temporary files used while
	 * converting.
	 */
	public static final String ATSCALEMAINFILE = "catalog";
	public static final String DBTMAINFILE = "dbt_project.yml";
	public static final String TEMPSMLFILE = "temp_project.yml";
	public static final String TEMPASPROJECTFILE = "temp_project.xml";

	public static final String SEPARATOR = ".";
	public static final String NAME_DELIMITER = "!";

	/**
	 * The values are kept in ascending order, which any binary search over the array relies on.
	 */
	public static final int[] ILLEGAL_CHARS = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 34, 42, 47, 58, 60, 62, 63, 92, 124 };

	public static final String LOG_FILE = "atscale-sml-service.log";
	public static final String NUMBER_TYPE = "double";

	public static final int MAX_UNIQUE_NAME_LENGTH = 63;
	public static final String DATASET_SUFFIX = ".dataset";

	public static final boolean PARSE_SML = false;
	
	/**
	 * Unlike most fields here, this one is not final and can be reassigned at runtime.
	 */
	public static String HASH_TYPE = "long-hash";

	public static final Boolean PRINT_HEADERS = false;

	public static final Boolean PRINT_ALL_HEADERS = false;

	public static final String ALL = "ALL";

	public static final Boolean REMOVE_UNIQUEIDS = true;

	public static final String FORMAT_XML_IN = "";
	public static final String FORMAT_XML_OUT = "";

	public static final Boolean RUNNING_TEST_SUITE = false;

	/**
	 * Not final; it starts at -1.
	 */
	public static Integer numElements = -1;
	
	/**
	 * Not final, so callers can change the limit.
	 */
	public static Integer YAML_SIZE_LIMIT = 3000000;
	
	public static final String DEFAULT_COLUMN_NAME = "rows";
	
	public static final String DEFAULT_DATABASE = "<YOUR DATABASE>";
	public static final String DEFAULT_SCHEMA = "<YOUR SCHEMA>";
	
	public static final Boolean APPLY_OVERRIDES_TO_CALCS = false;

	/**
	 * Private so the class cannot be instantiated.
	 */
	private Constants()
	{
	}
}
