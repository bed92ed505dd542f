/*
 * Describes where a model element's data lives: its key, name and sort columns, each with a data
 * type, SQL expression and column map, plus the owning dataset, connection and level details. The
 * constructor stores every argument and lowercases the name and sort data types. Lombok's @Data
 * generates the remaining accessors, equals, hashCode and toString. The three-argument setters
 * replace a column together with its type and SQL, and the print helpers turn those SQLs into
 * console text, so the SQL fields and dataset must be set before printing.
 */
package com.gallario.physical;

import com.gallario.ml_model.MLMapColumn;
import com.gallario.ml_model.MLPhysical;
import com.gallario.project_2_0.DataSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import lombok.Data;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Data
public class Physical {
    private final Logger logger = LogManager.getLogger(Physical.class);
    protected String caption;
    protected String uniqueName;
    protected String role;
    protected ArrayList<String> keyColumns = new ArrayList<>();
    protected String nameColumn;
    protected String sortColumn;
    protected ArrayList<String> keyDataTypes;
    protected String nameDataType;
    protected String sortDataType;
    protected ArrayList<String> keySQLs;
    protected String nameSQL;
    protected String sortSQL;
    protected ArrayList<MLMapColumn> keyMaps;
    protected MLMapColumn nameMap;
    protected MLMapColumn sortMap;
    protected DataSet dataset;
    protected String expression;
    protected String associatedLevel;
    protected String asConnectionID;
    protected List<String> dsColumnIDs;
    protected ArrayList<MLPhysical> sharedDegenKeys;

    public Physical(String caption, String uniqueName, String role, ArrayList<String> keyColumns, String nameColumn, String sortColumn, ArrayList<String> keyDataTypes, String nameDataType, String sortDataType, ArrayList<String> keySQLs, String nameSQL, String sortSQL, ArrayList<MLMapColumn> keyMaps, MLMapColumn nameMap, MLMapColumn sortMap, DataSet dataset, String expression, String associatedLevel, String asConnectionID, List<String> dsColumnIDs)
    {
        this.role = role;
        this.caption = caption;
        this.uniqueName = uniqueName;
        this.keyColumns = keyColumns;
        this.nameColumn = nameColumn;
        this.sortColumn = sortColumn;
        this.keyDataTypes = keyDataTypes;
        // nameDataType and sortDataType must be non-null here, since toLowerCase on null throws
        // NullPointerException; Locale.ROOT keeps the result independent of the default locale.
        this.nameDataType = nameDataType.toLowerCase(Locale.ROOT);
        this.sortDataType = sortDataType.toLowerCase(Locale.ROOT);

        this.keySQLs = keySQLs;
        this.nameSQL = nameSQL;
        this.sortSQL = sortSQL;

        this.keyMaps = keyMaps;
        this.nameMap = nameMap;
        this.sortMap = sortMap;
        this.dataset = dataset;
        this.expression = expression;
        this.associatedLevel = associatedLevel;
        this.asConnectionID = asConnectionID;
        this.dsColumnIDs = dsColumnIDs;
    }

    public void print() {
        System.out.println("*** Physical model for '" + caption + "' (column / data type / sql)");
        System.out.println("   Name: " + nameColumn + " / " + nameDataType + " / " + nameSQL);
        System.out.println("   Key: " + keyColumns.toString() + " / " + keyDataTypes.toString() + " / " + keySQLs.toString());
        // Requires the dataset and its physical description to be non-null, otherwise this line
        // throws NullPointerException.
        System.out.println("   Dataset: " + this.getDataset().getName() + ", "+ this.getDataset().getPhysical().printDatabaseDot() + this.getDataset().getPhysical().getFirstSchemaName() + "." + this.getDataset().getPhysical().getFirstTableName());
    }

    public String getUniqueName()
    {
        return uniqueName;
    }

    public void setUniqueName(String uniqueName) {
        this.uniqueName = uniqueName;
    }

    /**
     * Keeps the three key lists in step by replacing them in one call; the lists are stored as
     * passed, not copied.
     */
    public void setKeyColumns(ArrayList<String> keyColumns, ArrayList<String> keyDataTypes, ArrayList<String> keySQLs)
    {
        setKeyColumns(keyColumns);
        setKeyDataTypes(keyDataTypes);
        setKeySQLs(keySQLs);
    }

    public void setNameColumn(String nameColumn, String nameDataType, String nameSQL)
    {
        setNameColumn(nameColumn);
        // The generated setter stores the type as given, so unlike the constructor this path does
        // not lowercase it.
        setNameDataType(nameDataType);
        setNameSQL(nameSQL);
    }

    public void setSortColumns(String sortColumn, String sortDataType, String sortSQL)
    {
        setSortColumn(sortColumn);
        setSortDataType(sortDataType);
        setSortSQL(sortSQL);
    }

    public String printNameSqlIfExists() {
        // nameSQL must be non-null; for nameSQL "UPPER(x)" the result is ", SQL: 'UPPER(x)'", and
        // an empty SQL yields "".
        if (getNameSQL().length() > 0) {
            return ", SQL: '" + getNameSQL() + "'";
        }
        return "";
    }

    public String printKeySqlsIfExist() {
        Boolean found = false;
        String retval = "";
        // builds a comma-separated list of the quoted key SQLs
        for(String sql : this.getKeySQLs()) {
            // found only records that some SQL is non-empty; empty entries are still quoted into
            // the list.
            if(sql.length() > 0) { found = true; }
            if(retval.length() == 0) {
                retval = "'" + sql +"'";
            } else {
                retval = retval + ", '" + sql + "'";
            }
        }
        // For keySQLs ["", "a+b"] this returns ", SQL: '', 'a+b'"; an empty list or all-empty
        // entries return "".
        if(found) {
            return ", SQL: " + retval;
        }
        return "";
    }

}
