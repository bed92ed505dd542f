package com.gallario.physical;

import com.gallario.ml_model.MLMapColumn;
import com.gallario.project_2_0.Cubes;
import com.gallario.project_2_0.DataSet;
import com.gallario.project_2_0.DataSetAttributeRef;
import com.gallario.project_2_0.DataSetKeyRef;
import com.gallario.project_2_0.DataSetPhysical;
import com.gallario.project_2_0.DataSetRef;
import com.gallario.project_2_0.Schema;
import com.gallario.project_2_0.Sql;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UnknownFormatConversionException;

import javax.xml.bind.JAXBElement;

import lombok.Data;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class calculates all of the physical names and data types for a {DataSetAttributeRef}
 *
 * Once created with an empty constructor, you can use the getPhysicalForRef method
 **/
@Data
public class AttrPhysical {

    private final Logger logger = LogManager.getLogger(AttrPhysical.class);

    // used to hold the results. Columns is a list in case the value is a map column
    private ArrayList<String> columns = new ArrayList<String>();
    /**
     * populatePhysicalForCol appends to these alongside columns, so entry i usually belongs to the
     * same column. A missing type element breaks that alignment.
     */
    private ArrayList<String> datatypes = new ArrayList<>();
    private ArrayList<String> sqls = new ArrayList<>();
    private ArrayList<MLMapColumn> maps = new ArrayList<>();

    /**
     * Set to the dataset of the most recent lookup that reached a matching dataset id. This class
     * never resets it.
     */
    private DataSet dataset = null;

    /**
     * Populates this instance for every column in the list
     * No return value is necessary
     * Here, it mean that the datatype, dataset, name and sql from the physical element is used
     * All that will be stored in this class as ArrayLists
     *
     * @param ds       the dataset for the columns
     * @param cols     the column names to look up
     */
    public void populatePhysicalForColList(DataSet ds, List<String> cols) {
        // Names that are not found add nothing, so positions in the result lists need not match
        // positions in cols.
        for (String inCol : cols) {
            populatePhysicalForCol(ds, inCol);
        }
    }

    public void getPhysicalForRef(Schema project, String cubeName, String attrType, String uuid) throws UnknownFormatConversionException {
        /**
         * This method is used to populate a class with information from a provided atscale zip file (aka a "project")
         * You must provide the project object (the zip unzipped and then unmarshalled with JAXB), the cube name, the string representing the reference type ("attr-ref" or "key-ref") and the uuid (the id value in the XML document)
         * The method does not return any values, the result is put in the the class instance calling the method. Use the corresponding get() methods afterward
         * To see what has been populated use the ".toString()" method on the object instance
         * */

        for (Iterator cubeIterator = project.getCubes().getCube().iterator(); cubeIterator.hasNext(); ) {
            Cubes.Cube cube = (Cubes.Cube) cubeIterator.next();
            // Every cube with exactly this name is searched. A name that matches no cube logs
            // nothing and ends in the exception below.
            if (cube.getName().equals(cubeName)) {
                for (Iterator dsRefIterator = cube.getDataSets().getCubeDataSet().iterator(); dsRefIterator.hasNext(); ) {
                    DataSetRef cubeDSRef = (DataSetRef) dsRefIterator.next();
                    for (Object cRef : cubeDSRef.getLogical().getKeyRefOrAttributeRef()) {
                        for (DataSet ds : project.getDataSets().getDataSet()) {
                            if (cubeDSRef.getId().equals(ds.getId())) {
                                // This is set as soon as the dataset id matches, before the ref
                                // itself is checked. It can therefore change even when the lookup
                                // ends by throwing.
                                dataset = ds;
                                // getClass() == requires the exact class, so subclasses of
                                // DataSetAttributeRef are not matched.
                                if (attrType.equals("attr-ref") && cRef.getClass() == (DataSetAttributeRef.class) && ((DataSetAttributeRef) cRef).getId().equals(uuid)) {
                                    populatePhysicalForCol(ds, ((DataSetAttributeRef) cRef).getColumn());
                                    return;
                                } else if (attrType.equals("key-ref") && cRef.getClass() == (DataSetKeyRef.class) && ((DataSetKeyRef) cRef).getId().equals(uuid)) {
                                    // only the first key column is used
                                    for (Iterator colIterator = ((DataSetKeyRef) cRef).getColumns().iterator(); colIterator.hasNext(); ) {
                                        // The first column returns at once. A key ref with no
                                        // columns falls through and the search goes on.
                                        String col = (String) colIterator.next();
                                        populatePhysicalForCol(ds, col);
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
                // This is only reached for a cube whose name equals cubeName, so an empty cubeName
                // here means a cube named with the empty string.
                if (cubeName.length() > 0) {
                    logger.warn("No physical column found for attribute/measure with UUID '" + uuid + "' in project '" + project.getName() + "' in cube '" + cubeName + "' so it will be ignored. Is it an orphaned object?");
                } else {
                    logger.warn("No physical column found for attribute/measure with UUID '" + uuid + "' in project '" + project.getName() + "' so it will be ignored");
                }
            }
        }
        // This is thrown whenever nothing was populated, with or without the warning above. The
        // result lists are left unchanged.
        throw new UnknownFormatConversionException("");
    }


    /**
     * This method is similar to getPhysicalForRef(), except it operates directly on the column from the dataset, not using cube (like a pojo rather than a ref)
     * You must provide the project and the datasetRef
     * The class variables are not reset
     *
     * @param project      the entire project as an object
     * @param dsr          datasetRef you want to search for
     * @param col          string representing the column
     */
    public void getPhysicalForColUsingDatasetRef(Schema project, DataSetRef dsr, String col) {

        // If no dataset has the ref's id, or no column has that name, everything stays unchanged
        // and nothing is logged here.
        for (DataSet ds : project.getDataSets().getDataSet()){
          if (ds.getId().equals(dsr.getId())){
              for (Object column : ds.getPhysical().getColumnOrMapColumn()){
                  if(column.getClass().equals(DataSetPhysical.Column.class)){
                      if(((DataSetPhysical.Column) column).getName().equals(col)){
                          populatePhysicalForCol(ds, col);
                          return;
                      }
                  }
                  else if(column.getClass().equals(DataSetPhysical.MapColumn.class)){
                      for(DataSetPhysical.MapColumn.Columns.Column mc : ((DataSetPhysical.MapColumn) column).getColumns().getColumn()){
                          if(mc.getName().equals(col)){
                              populatePhysicalForCol(ds, col);
                              return;
                          }
                      }

                  }
              }
          }
        }
    }

    /**
     * Same as getPhysicalForColUsingDatasetRef(), but this operates on a List
     *
     * @param project      the entire project as an object
     * @param dsr          datasetRef you want to search for
     * @param cols         string list of columns you want to find
     */
    public void getPhysicalForColListUsingDatasetRef(Schema project, DataSetRef dsr, List<String> cols) {

        for (DataSet ds : project.getDataSets().getDataSet()){
            if (ds.getId().equals(dsr.getId())){
                for(String inCol : cols) {
                    physicalScan: for (Object column : ds.getPhysical().getColumnOrMapColumn()) {
                        if (column.getClass().equals(DataSetPhysical.Column.class)) {
                            if (((DataSetPhysical.Column) column).getName().equals(inCol)) {
                                populatePhysicalForCol(ds, inCol);
                                // Only the first physical column with this name is used, and the
                                // scan moves on to the next requested name.
                                break;
                            }
                        } else if (column.getClass().equals(DataSetPhysical.MapColumn.class)) {
                            for (DataSetPhysical.MapColumn.Columns.Column mc : ((DataSetPhysical.MapColumn) column).getColumns().getColumn()) {
                                if (mc.getName().equals(inCol)) {
                                    populatePhysicalForCol(ds, inCol);
                                    break physicalScan;
                                }
                            }

                        }
                    }
                }
            }
        }
    }


    /**
     * It gets called to populate class variables from its respective physical element
     *
     * @param ds      the dataset for the column
     * @param col     the column you are filtering against
     */
    public void populatePhysicalForCol(DataSet ds, String col) {

        // This is true once any regular or map column has matched. It also stops map columns from
        // being checked after a match.
        boolean bigFound = false;

        for (Object physicalCol : ds.getPhysical().getColumnOrMapColumn()) {

            // This is used to check if there are any elements referencing a regular (non-map) column
            if (physicalCol.getClass() == DataSetPhysical.Column.class) {

                Boolean found = false;

                // The name is read from the generic JAXB element list. It is matched by the local
                // name "name" and by exact, case-sensitive value.
                for (JAXBElement elt : ((DataSetPhysical.Column) physicalCol).getRest()) {

                    if (elt.getName().getLocalPart().equals("name") && elt.getValue().equals(col)) {

                        found = true;
                        bigFound = true;
                        break;
                    }
                }

                if (found) {
                    Boolean nameFound = false;
                    Boolean typeFound = false;
                    Boolean sqlFound = false;

                    dataset = ds;

                    for (JAXBElement elt : ((DataSetPhysical.Column) physicalCol).getRest()) {

                        if (elt.getName().getLocalPart().equals("name")) {
                            nameFound = true;
                            if (getColumns().isEmpty()) {
                                setColumns(new ArrayList<String>(Collections.singleton(elt.getValue().toString())));
                            } else {
                                // append to the existing list
                                ArrayList<String> newCols = getColumns();
                                newCols.add(elt.getValue().toString());
                                setColumns(newCols);
                            }
                        }

                        // data types are stored in lowercase
                        if (elt.getName().getLocalPart().equals("type")) {
                            typeFound = true;
                            if (getDatatypes().isEmpty()) {
                                // Locale.ROOT keeps the lowercasing independent of the default
                                // locale.
                                setDatatypes(new ArrayList<String>(Collections.singleton(elt.getValue().toString().toLowerCase(Locale.ROOT))));
                            } else {
                                ArrayList<String> newTypes = getDatatypes();
                                newTypes.add(elt.getValue().toString().toLowerCase(Locale.ROOT));
                                setDatatypes(newTypes);
                            }

                        }

                        if (elt.getName().getLocalPart().equals("sql")) {

                            sqlFound = true;
                            if (getSqls().isEmpty()) {
                                // The sql element's value is cast to Sql, so any other value type
                                // throws ClassCastException.
                                setSqls(new ArrayList<String>(Collections.singleton(((Sql) elt.getValue()).getValue())));
                            } else {
                                ArrayList<String> newSqls = getSqls();
                                newSqls.add(((Sql) elt.getValue()).getValue());
                                setSqls(newSqls);
                            }
                        }
                    }

                    // A missing sql element is padded with an empty string so that sqls stays as
                    // long as columns.
                    if (nameFound && !sqlFound) {
                        if (getSqls().isEmpty()) {
                            setSqls(new ArrayList<String>(Collections.singleton("")));
                        } else {
                            ArrayList<String> newSQLs = getSqls();
                            newSQLs.add("");
                            setSqls(newSQLs);
                        }
                    }

                    // regular columns have no map, so they get null map entries
                    ArrayList<MLMapColumn> mapList = getMaps();
                    // Null entries are appended until maps is as long as columns, keeping any
                    // MLMapColumn stored by an earlier map-column lookup.
                    for (Integer i = mapList.size(); i < columns.size(); i++) {
                        mapList.add(null);
                    }
                    setMaps(mapList);

                    // Without a type element, datatypes ends up one entry shorter than columns,
                    // and this is only logged.
                    if (nameFound && !typeFound) {
                        logger.warn("[512] column '" + col + "' has no data type in physical model");
                    }

                    // Only the first matching regular column is used, and later physical columns
                    // are not scanned.
                    break; // because we found what we wanted, now exit the search
                }
            }

            // This is used to check if there are any elements in a single column of a map column
            if (!bigFound && physicalCol.getClass() == DataSetPhysical.MapColumn.class) {
                for (DataSetPhysical.MapColumn.Columns.Column IndivMapCol : ((DataSetPhysical.MapColumn) physicalCol).getColumns().getColumn()) {
                    if (IndivMapCol.getName().equals(col)) {
                        bigFound = true;
                        // make sure to populate this with a list of column names in the mapped column
                        if (getColumns().isEmpty()) {
                            setColumns(new ArrayList<String>(Collections.singleton(IndivMapCol.getName())));
                        } else {
                            ArrayList<String> newCols = getColumns();
                            newCols.add(IndivMapCol.getName());
                            setColumns(newCols);
                        }

                        // convert DataSourceColumnType to a string, capitalize first, lowerCase rest
                        String dt = IndivMapCol.getType().toString();
                        // For example, a type printing as INTEGER becomes Integer, and the
                        // lowercasing below stores integer. An empty type string would make
                        // substring(0, 1) throw.
                        String newType = (dt.substring(0, 1).toUpperCase() + dt.substring(1).toLowerCase());

                        if (getDatatypes().isEmpty()) {
                            setDatatypes(new ArrayList<String>(Collections.singleton(newType.toLowerCase(Locale.ROOT))));
                        } else {
                            ArrayList<String> newTypes = getDatatypes();
                            newTypes.add(newType.toLowerCase(Locale.ROOT));
                            setDatatypes(newTypes);
                        }

                        // Map columns carry no SQL. Like columns and datatypes, sqls and maps
                        // are appended to here.
                        getSqls().add("");

                        // store the full map column
                        getMaps().add(((DataSetPhysical.MapColumn) physicalCol).toMLMapColumn());

                    }
                }

            }
        }

        if (!bigFound) {
            // When no column matches, nothing is appended and the dataset is left as it was, so
            // only this warning remains.
            logger.warn("[512] Column not found in physical elements: " + ds.getName() + "." + col);
        }
    }

}
