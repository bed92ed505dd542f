/*
 * Holds one dataset of the ML model: where its rows come from (connection plus table or SQL, with
 * an optional alternate source), its flags, and a list of columns that the other methods edit.
 * Columns can be merged in from a DataSet's physical columns, deduplicated by name, or appended as
 * generated calculated columns. populateColsNoDups replaces the columns field and may set
 * create_base_columns on map columns, and listMapColsNeedingBaseCols later reads that flag.
 * existsExactlyInProject compares source, flag and column fields against a dataset looked up in an
 * MLProject.
 */
package com.gallario.ml_model;

import com.gallario.convert.AtScaleToML;
import com.gallario.physical.ColumnPhysical;
import com.gallario.project_2_0.DataSet;
import com.gallario.project_2_0.DataSetPhysical;
import com.gallario.utils.Tools;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lombok.Data;

@Data
public class MLDataset {
	private String unique_name;
	private String object_type;
	private String unique_id;
	private String label;
	private String connection_id;
	private String table;
	private String sql;
	private List<MLDialect> dialects;
	private MLAlternate alternate;
	private Set<String> dim_columns;
	private MLIncremental incremental;
	private Boolean immutable;
	private Boolean create_hinted_aggregate;
	private List<MLColumn> columns;

	
	public MLDataset() {}
	
	public MLDataset(String name) {
		this.unique_name = name;
	}
	
	public MLDataset(String name, String connection_id) {
		this.unique_name = name;
		this.connection_id = connection_id;
	}
	
	public MLDataset(String name, String connection_id, String schema, String table) {
		this.unique_name = name;
		this.connection_id = connection_id;
		this.table = table;
	}
	
	public MLDataset(String name, String connection_id, String sql) {
		this.unique_name = name;
		this.connection_id = connection_id;
		this.sql = sql;
	}

	
	/**
	 * Appends an MLColumn for each physical column or map column of ds that has no name-and-type
	 * match in the current list. Nothing is appended when the list is null or empty, because every
	 * append sits inside that guard.
	 */
	public void populateMissingColumnsFromAtScale(DataSet ds) {
        for (Object asColObject : ds.getPhysical().getColumnOrMapColumn()) {
        	
        	// Exact class comparison, so an element of any other class, subclasses included, is
        	// passed over.
        	if (asColObject.getClass().equals(DataSetPhysical.Column.class)) {
        		DataSetPhysical.Column asCol = (DataSetPhysical.Column)asColObject;
        		Boolean found = false;
        		if (this.getColumns() != null && this.getColumns().size() > 0) {
        			for (MLColumn mlColumn : getColumns()) {        			
        				if (AtScaleToML.sameNameAndType(new ColumnPhysical(asCol, ds.getName()), mlColumn)) {
        					found = true;
        				}
        			}
        			if (!found) {
        				getColumns().add(new MLColumn(asCol.getName(), asCol.getDataType(), asCol.getFirstSql(), null));
        			}
        		}

        	} else if (asColObject.getClass().equals(DataSetPhysical.MapColumn.class)) {
        		DataSetPhysical.MapColumn mapCol = (DataSetPhysical.MapColumn)asColObject;
        		Boolean found = false;
        		if (this.getColumns() != null && this.getColumns().size() > 0) {
	    			for (MLColumn mlColumn : getColumns()) {        			
	    				if (AtScaleToML.sameNameAndType(new ColumnPhysical(mapCol, ds.getName()), mlColumn)) {
	    					found = true;
	    				}
	    			}
	    			if (!found) {
	    				// An unmatched map column is not added itself; each of its sub-columns is
	    				// added as a map-backed column with its type lowercased. A sub-column is
	    				// skipped if a map-backed column of the same name already exists.
	    				for (DataSetPhysical.MapColumn.Columns.Column subCol : mapCol.getColumns().getColumn()) {
	    					Boolean foundSub = false;
	    					for (MLColumn mlColumn : getColumns()) {
	    						if (subCol.getName().equals(mlColumn.getName()) &&
	    								mlColumn.getMap() != null) {
	    							foundSub = true;
	    						}
	    					}
	    					if (!foundSub)
	    						getColumns().add(new MLColumn(subCol.getName(), subCol.getType().value().toLowerCase(), null, mapCol.toMLMapColumn()));
	    				}    			
	    			}
        		}
        	}
        }
	}
	
	
	/**
	 * Returns the first column with an equal name, or null if none; the columns list must not be
	 * null.
	 */
	public MLColumn columnFromName(String colName) {
		for (MLColumn mlColumn : this.getColumns()) {
			if (mlColumn.getName().equals(colName)) {
				return mlColumn;
			}
		}
		return null;
	}
	
	public boolean colNameExists(String colName) {
		if (this.columns != null && this.columns.size() > 0)
			for (MLColumn col : this.columns) {
				if (col.getName().equals(colName))
					return true;
			}
		return false;
	}
	
	/**
	 * Visits every ordered pair of distinct indexes with equal names, marks indexes to drop,
	 * stores the surviving columns as this dataset's columns and returns the names reported as
	 * duplicates. Each pair is seen twice, as (i,j) and (j,i), so each rule has a mirrored branch.
	 */
	public Set<String> populateColsNoDups(List<MLColumn> colList) {
		Set <String> dupColsToMessage = new HashSet<String>();
		Set <Integer> colsToRemove = new HashSet<Integer>();
		Set <Integer> colsToKeep = new HashSet<Integer>();
		
		for (Integer firstIndex = 0; firstIndex < colList.size(); firstIndex++) {
			for (Integer secondIndex = 0; secondIndex < colList.size(); secondIndex++) {
				if (!firstIndex.equals(secondIndex)) {
					if (colList.get(firstIndex).getName().equals(colList.get(secondIndex).getName())) {
						//duplicate name found...
						if (colList.get(firstIndex).getMap() != null && colList.get(secondIndex).baseColTrue()) {
							colsToRemove.add(secondIndex);
						} else if (colList.get(secondIndex).getMap() != null && colList.get(firstIndex).baseColTrue()) {
							colsToRemove.add(firstIndex);
						} else if (Tools.hasStringValue(colList.get(firstIndex).getSql()) &&  colList.get(secondIndex).baseColTrue()) {
							colList.get(firstIndex).setCreate_base_type(colList.get(secondIndex).getData_type());
							colsToRemove.add(secondIndex);
						} else if (Tools.hasStringValue(colList.get(secondIndex).getSql()) && colList.get(firstIndex).baseColTrue()) {
							colList.get(secondIndex).setCreate_base_type(colList.get(firstIndex).getData_type());
							colsToRemove.add(firstIndex);
						} else if (Tools.hasStringValue(colList.get(firstIndex).getParent_column()) &&
								!Tools.hasStringValue(colList.get(secondIndex).getParent_column())) {
							colsToRemove.add(secondIndex);
							markMapToCreateBaseColumns(colList, colList.get(firstIndex).getParent_column());
						} else if (Tools.hasStringValue(colList.get(secondIndex).getParent_column()) &&
								!Tools.hasStringValue(colList.get(firstIndex).getParent_column())) {
							colsToRemove.add(firstIndex);
							markMapToCreateBaseColumns(colList, colList.get(secondIndex).getParent_column());
						} else if( colList.get(firstIndex).baseColTrue() && colList.get(secondIndex).baseColTrue() &&
								Tools.stringsMatchAndPopulated(colList.get(firstIndex).getParent_column(), 
								colList.get(secondIndex).getParent_column())) {
							
							// Two base columns with the same populated parent: at (0,1) index 1 is
							// dropped and 0 kept; at (1,0) index 0 is already kept, so index 1 is
							// dropped again. Index 0 survives and the name is reported.
							if (colsToKeep.contains(secondIndex)) {
								//remove one at each step
								colsToRemove.add(firstIndex);
								dupColsToMessage.add(colList.get(firstIndex).getName());
							} else {
								colsToRemove.add(secondIndex);
								if (!colsToRemove.contains(firstIndex)) {
									colsToKeep.add(firstIndex);
								}
								dupColsToMessage.add(colList.get(secondIndex).getName());
							}
								
							
						}
					}
						
				}
			}
		}
		// When nothing is dropped, colList itself becomes the columns field rather than a new
		// list.
		if (colsToRemove.size() > 0) {
			List<MLColumn> newCols = new ArrayList<MLColumn>();
			for (Integer index = 0; index < colList.size(); index++) {
				if (!colsToRemove.contains(index)) {
					newCols.add(colList.get(index));
				}
			}
			this.setColumns(newCols);
		} else {
			this.setColumns(colList);
		}
		
		return dupColsToMessage;
	}
	
	
	/**
	 * Sets create_base_columns on every map-backed column whose name equals parent_column.
	 */
	private void markMapToCreateBaseColumns(List<MLColumn> colList, String parent_column) {
		for (MLColumn mlColumn : colList) {
			if (mlColumn.getMap() != null && mlColumn.getName().equals(parent_column)) {
				mlColumn.getMap().setCreate_base_columns(true);
			}
		}
	}

	/**
	 * Collects the names of map-backed columns whose create_base_columns flag is true; columns
	 * must not be null.
	 */
	public Set<String> listMapColsNeedingBaseCols() {
		Set<String> colSet = new HashSet<String>();
		for (MLColumn mlColumn : this.getColumns()) {
			if (mlColumn.getMap() != null && Tools.isTrueDefaultFalse(mlColumn.getMap().getCreate_base_columns())) {
				colSet.add(mlColumn.getName());
			}
		}
		return colSet;
	}

	/**
	 * A base column has neither SQL text nor a map.
	 */
	public boolean baseColumnExists(String colName) {
		if (this.columns != null && this.columns.size() > 0)
			for (MLColumn col : this.columns) {
				if (col.getName().equals(colName) && !Tools.hasStringValue(col.getSql()) && col.getMap() == null)
					return true;
			}
		return false;
	}

	/**
	 * Returns false if the project has no dataset for originalName or if any compared field
	 * differs. unique_name, object_type, unique_id, label and dialects are not compared.
	 */
	public boolean existsExactlyInProject(MLProject mlProject, String originalName) {
		MLDataset comparisonDataset = mlProject.mlDsFromAsDsName(originalName);
		if (comparisonDataset == null)
			return false;
		if (!Tools.sameString(this.getConnection_id(), comparisonDataset.getConnection_id()))
			return false;
		if (!Tools.sameString(this.getTable(), comparisonDataset.getTable()))
			return false;
		if (!Tools.sameString(this.getSql(), comparisonDataset.getSql()))
			return false;
		if (!Tools.sameAlternate(this.getAlternate(), comparisonDataset.getAlternate()))
			return false;
		if (!Tools.setsMatch(this.getDim_columns(), comparisonDataset.getDim_columns()))
			return false;
		if (!Tools.sameIncremental(this.getIncremental(), comparisonDataset.getIncremental()))
			return false;
		if (!Tools.sameBoolean(this.getImmutable(), comparisonDataset.getImmutable()))
			return false;
		if (!Tools.sameBoolean(this.getCreate_hinted_aggregate(), comparisonDataset.getCreate_hinted_aggregate()))
			return false;
		if (!Tools.sameColumnList(this.getColumns(), comparisonDataset.getColumns()))
			return false;
		
		return true;
	}
	
	/**
	 * Only the first column with a matching name is changed, and only its type when datatype is
	 * non-null; expr is used only for a new column, whose type falls back to "string".
	 */
	public void addOrUpdateColumnDatatype(String columnName, String datatype, String expr) throws Exception {
		if (getColumns() == null)
			this.setColumns(new ArrayList<MLColumn>());
		
		for (MLColumn col : getColumns()) {
			if (col.getName().equals(columnName)) {
				if (datatype != null)
					col.setData_type(datatype);
				return;
			}
		}
		
		getColumns().add(new MLColumn(columnName, Tools.coalesce(new String[]{datatype, "string"}), expr, null));

	}

	/**
	 * Matches on SQL with spaces stripped from both sides; columns must not be null.
	 */
	public String calcColName(String expr) {
		for (MLColumn mlColumn : this.getColumns()) {
			if (Tools.noSpaces(mlColumn.getSql()).equals(Tools.noSpaces(expr)))
				return mlColumn.getName();
		}
		
		return null;
	}

	
	/**
	 * Returns the name of an existing column whose SQL equals the expression once spaces are
	 * stripped; otherwise it adds a new calculated column.
	 */
	public String addCalcCol(String expression, String dataType) {
		if (Tools.hasListValueAny(this.getColumns()))
			for (MLColumn mlColumn : this.getColumns()) {
				if (Tools.noSpaces(mlColumn.getSql()).equals(Tools.noSpaces(expression)))
					return mlColumn.getName();
			}
		
		String newName = null;
		for (int i = 1; i < 1000; i++) {
			if (!this.colNameExists("calc_col"+String.valueOf(i)))
				newName = "calc_col"+String.valueOf(i);
		}
		
		// Used only when calc_col1 through calc_col999 are all taken.
		if (newName == null)
			newName = "calc_col";
		
		// An integer literal expression is always typed "int", whatever dataType was passed.
		if (Tools.isInteger(expression))
			dataType = "int";
		
		if (this.getColumns() == null)
			this.setColumns(new ArrayList<MLColumn>());
		this.getColumns().add(new MLColumn(newName, dataType, expression, null));
		return newName;
	}
	
	/**
	 * Alternate source for the dataset, built either from connection and table or from SQL.
	 */
	@Data
	public static class MLAlternate {
		private String type;
		private String connection_id;
		private String table;
		private String sql;
		
		public MLAlternate() {}
		
		public MLAlternate(String type, String connection_id, String table) {
			this.type = type;
			this.connection_id = connection_id;
			this.table = table;
		}
		
		public MLAlternate(String type, String sql) {
			this.type = type;
			this.sql = sql;
		}
	}
}
