package com.gallario.project_2_0;

import com.gallario.configuration.ConfigProperties;
import com.gallario.convert.Validation;
import com.gallario.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "dataSets", namespace = "http://www.gallario.com/xsd/project_2_0", propOrder = { "dataSet" })
public class DataSets {

	private static final Logger logger = LogManager.getLogger(DataSets.class);

	@XmlElement(name = "data-set", namespace = "http://www.gallario.com/xsd/project_2_0")
	protected List<DataSet> dataSet;

	/**
	 * Gets the value of the dataSet property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the dataSet property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getDataSet().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link DataSet }
	 * 
	 * 
	 */
	public List<DataSet> getDataSet() {
		// The list is created lazily, so the getter never returns null. Calling it also leaves an
		// empty list stored in the field.
		if (dataSet == null) {
			dataSet = new ArrayList<DataSet>();
		}
		return this.dataSet;
	}

	/**
	 * Gets the number of datasets
	 * 
	 * @return the dataset length
	 */
	public int Length() {

		// Goes through getDataSet, so it returns 0 rather than failing when no datasets were read.
		return getDataSet().size();
	}

	/**
	 * Produces a list of all the dataset names. Makes life easier for
	 * validation messaging
	 * 
	 * @return a string of dataset names in a list.
	 */
	public String listDatasetNames() {
		// Each name is preceded by a newline and three spaces for indented messages. A project
		// with no datasets gives an empty string.
		String retVal = "";
		for (DataSet ds : getDataSet()) {
			retVal += "\n   " + ds.name;
		}
		return retVal;
	}

	/**
	 * Makes a list in csv format of all datasets in this object
	 * 
	 * @return a string of comma separated dataset names
	 */
	public String listDatasetNamesCSV() {
		// Separators go only between names, e.g. "a, b, c".
		String retVal = "";
		for (DataSet ds : getDataSet()) {
			if (retVal.length() > 0) {
				retVal += ", " + ds.name;
			} else {
				retVal = ds.name;
			}
		}
		return retVal;
	}

	/**
	 * Ensures that the dataset names have the right format and are unique.
	 * 
	 * For datasets with defined schema takes the schema and connection from payload
	 * 
	 * @param asProject
	 *            The ASCmdLine project
	 * @param appConfig The application's config properties
	 * @throws Exception if a column with an unsupported data type is used in the project
	 */
	public void reformatDefaultsDatasets(Schema asProject, ConfigProperties appConfig) throws Exception {

		Tools.printHeader("For datasets adds connection ID from payload if needed, sets AllowAggregates");

		// Collects names of datasets whose aggregate destinations are dropped, from both datasets
		// and cube refs, for one summary message.
		Set<String> virtualizationDSs = new HashSet<String>();

		// Dataset connection ids, databases and schemas are taken from the payload
		// when the payload connection defines a schema
		com.gallario.configuration.Connection payloadConnection = Tools.coalesce(new com.gallario.configuration.Connection[] {
				appConfig.getInbound().getConnection(), appConfig.getOutbound().getConnection() });

		// The inbound connection takes precedence over the outbound one. Nothing is overridden
		// unless that connection defines a schema. When it does, every table gets the schema, the
		// database is set only when one is given, and the connection id is set only on datasets
		// that already have a connection.
		if (payloadConnection != null && Tools.hasStringValue(payloadConnection.getSchema()))

			for (DataSet ds : asProject.getDataSets().getDataSet()) {

				if (ds.getPhysical() != null) {
					if (Tools.hasStringValue(payloadConnection.getId()) && ds.getPhysical().getConnection() != null) {
						ds.getPhysical().getConnection().setId(payloadConnection.getId());
					}
					for (DataSetPhysical.Table table : ds.getPhysical().getTablesOnly()) {
						if (Tools.hasStringValue(payloadConnection.getDatabase())) {
							table.setDatabase(payloadConnection.getDatabase());
						}
						table.setSchema(payloadConnection.getSchema());
					}

				}

			}

		// Build set of all dataset names before any renaming
		Set<String> allDatasetNames = new HashSet<String>();
		// Collected before any renaming so the conflict check sees every original name.
		for (DataSet ds : asProject.getDataSets().getDataSet()) {
			allDatasetNames.add(ds.getName());
		}
		
		// Check for potential naming conflicts before adding suffix
		Map<String, String> renameMap = new HashMap<String, String>();
		for (DataSet ds : asProject.getDataSets().getDataSet()) {
			String currentName = ds.getName();
			// A conflict exists only when suffixing changes the name and the suffixed name is
			// already taken by another dataset.
			String nameAfterSuffix = Tools.addSuffix(currentName, ".dataset");
			
			// If adding suffix would create a name that already exists, we need to rename
			if (!currentName.equals(nameAfterSuffix) && allDatasetNames.contains(nameAfterSuffix)) {
				// Check if the resulting name also conflicts, and keep trying with numeric suffixes
				String newName = currentName;
				int counter = 1;
				// Candidates are the original name plus 1, 2, and so on, e.g. "sales1", then
				// "sales2". A candidate is rejected if it already exists, if its suffixed form
				// exists, or if another rename already chose it.
				while (allDatasetNames.contains(newName) || 
					   allDatasetNames.contains(Tools.addSuffix(newName, ".dataset")) ||
					   renameMap.containsValue(newName)) {
					newName = currentName + counter;
					counter++;
				}
				
				renameMap.put(currentName, newName);
				// Update our tracking set so subsequent renames don't conflict
				allDatasetNames.remove(currentName);
				allDatasetNames.add(newName);
				
				logger.info("Renaming dataset '" + currentName + "' to '" + newName + "' to avoid naming conflict with '" + nameAfterSuffix + "' after adding .dataset suffix");
			}
		}
		
		// Apply the renames to datasets
		for (DataSet ds : asProject.getDataSets().getDataSet()) {
			// Renames are applied only after all of them are chosen, so no choice depends on
			// partial renaming.
			if (renameMap.containsKey(ds.getName())) {
				ds.setName(renameMap.get(ds.getName()));
			}
		}

		// This pass assumes every dataset has physical and logical parts, since both are
		// dereferenced without a null check.
		for (DataSet ds : asProject.getDataSets().getDataSet()) {

			// Add .dataset suffix to names of all datasets
			ds.setName(Tools.addSuffix(ds.getName(), ".dataset"));

			// New default properties allow aggregates; existing properties keep their own setting.
			if (ds.getProperties() == null) {

				DataSetProperties dsProps = new DataSetProperties();
				dsProps.setAllowAggregates(true);
				ds.setProperties(dsProps);

			} else {

				// Virtualization features are deprecated so aggregate destinations are removed
				if (ds.getProperties().getAggregateDestinations() != null) {
					ds.getProperties().setAggregateDestinations(null);
					// The recorded name already carries the suffix.
					virtualizationDSs.add(ds.getName());					
				}
			}

			for (DataSetPhysical.Query query : ds.getPhysical().getQueriesOnly()) {

				if (Tools.hasListValueAny(query.getSql())) {

					// Remove leading/trailing spaces
					for (Sql sql : query.getSql()) {
						sql.setValue(sql.getValue().trim());
					}

					// Runs after trimming, so the copy is trimmed too. A list [s1, s2] becomes
					// [new Sql with s1's text, s1, s2].
					if (!Tools.hasStringValue(query.getAlternate()) && query.getBaseSql() == null) {

						List<Sql> newSql = new ArrayList<Sql>();

						newSql.add(new Sql(query.getSql().get(0).getValue()));
						newSql.addAll(query.getSql());
						// Cleared and refilled so the live JAXB list is kept.
						query.getSql().clear();
						query.getSql().addAll(newSql);

						logger.info("Dataset '" + ds.getName()
								+ "' has sql definition(s) but no non-dialect base query. One is being added using the first sql listed");
					}
				}
			}

			// Remove unique=false on attrRefs
			for (Object ar : ds.getLogical().getKeyRefOrAttributeRef()) {

				if (ar.getClass().equals(DataSetAttributeRef.class)) {

					if (Tools.isFalseDefaultTrue(((DataSetAttributeRef) ar).isUnique())) {
						if (Tools.isFalseDefaultFalse(((DataSetAttributeRef) ar).isUnique())) {
							((DataSetAttributeRef) ar).setUnique(null);
						}
					}
				}
			}

			// Removes empty ref-paths on keyrefs
			for (Object kr : ds.getLogical().getKeyRefsOnly()) {

				if (kr.getClass().equals(DataSetKeyRef.class)) {

					DataSetKeyRef keyref = ((DataSetKeyRef) kr);

					if (keyref.getRefPath() != null && !Tools.hasListValueAny(keyref.getRefPath().getRef())) {

						keyref.setRefPath(null);
						logger.info("[202] Empty ref-path found on relationship key using column(s) '"
								+ Tools.printList(keyref.getColumns(), "") + "' so it will be removed. This should not affect any functionality");
					}
				}
			}

			// Remove excess duplicate SQLs on columns
			for (DataSetPhysical.Column column : ds.getPhysical().getColumnsOnly()) {

				// sqlCount counts the sql entries and sqls holds their distinct values.
				Integer sqlCount = 0;
				Set<String> sqls = new HashSet<String>();
				for (JAXBElement<?> elt : column.getRest()) {
					if (elt.getName().getLocalPart().equals("sql")) {
						sqlCount++;
						Sql sql = (Sql) (elt.getValue());
						sqls.add(sql.getValue());
					}
				}

				// Acts only when there are several sql entries that all have the same text;
				// differing definitions are left alone. The first sql and all non-sql elements
				// keep their order, e.g. [a, X, b, X] becomes [a, X, b].
				if (sqlCount > 1 && sqls.size() == 1) {

					List<JAXBElement<?>> newRest = new ArrayList<JAXBElement<?>>();

					Boolean foundFirst = false;
					for (JAXBElement<?> elt : column.getRest()) {

						if (elt.getName().getLocalPart().equals("sql") == false) {
							newRest.add(elt);
						}

						if (elt.getName().getLocalPart().equals("sql") == true && !foundFirst) {
							newRest.add(elt);
							foundFirst = true;
						}
					}

					column.getRest().clear();
					column.getRest().addAll(newRest);

					logger.warn("[516] Multiple identical sql definitions found for column '" + column.getName() + "' on dataset '" + ds.getName()
							+ "' so duplicates are being removed. This should not effect functionality but does allow these columns to be edited in Design Center.");

				}
			}

			// Remove unused columns with unknown dataTypes present on datasets
			{
				Set<String> removals = new HashSet<String>();
				Set<String> dataTypes = new HashSet<String>();
				for (DataSetPhysical.Column column : ds.getPhysical().getColumnsOnly()) {

					if (Validation.validDataType(column.getDataType()) == false) {

						// A used column throws and aborts the whole method. Changes already made
						// to earlier datasets, and to this one, stay in place.
						if (asProject.columnIsUsed(ds, column)) {
							throw (new Exception("Column '" + column.getName() + "' on dataset '" + ds.getName()
									+ "' has unknown and unsupported data type '" + column.getDataType()
									+ "' which needs to be removed. Since it is used in the project it cannot be removed automatically."));
						}

						// Removal is by name, so every column carrying that name goes.
						removals.add(column.getName());
						dataTypes.add(column.getDataType());
					}

				}

				if (removals.size() > 0) {

					List<DataSetPhysical.Column> newColumns = new ArrayList<DataSetPhysical.Column>();
					// Map columns are captured before the list is cleared and appended after the
					// kept columns, so their original positions among the columns are not kept.
					List<DataSetPhysical.MapColumn> newMaps = ds.getPhysical().getMapColumnsOnly();
					for (DataSetPhysical.Column col : ds.getPhysical().getColumnsOnly())
						if (removals.contains(col.getName()) == false)
							newColumns.add(col);

					ds.getPhysical().getColumnOrMapColumn().clear();
					ds.getPhysical().getColumnOrMapColumn().addAll(newColumns);
					ds.getPhysical().getColumnOrMapColumn().addAll(newMaps);

					logger.warn("[516] Column(s) '" + removals + "' with unknown data type(s) '" + dataTypes + "' found on dataset '" + ds.getName()
							+ "'. They are unused and will be removed.");
				}
			}
		}

		//Remove aggregate destinations from all cube dataset refs
		for (Cubes.Cube cube : asProject.getCubes().getCube()) {

			// Cubes without a data-sets block are skipped.
			if (cube.getDataSets() != null) {

				for (DataSetRef dsr : cube.getDataSets().getCubeDataSet()) {
					if (dsr.getProperties() != null) {
						if (dsr.getProperties().getAggregateDestinations() != null) {
							dsr.getProperties().setAggregateDestinations(null);
							virtualizationDSs.add(asProject.datasetNameFromUUID(dsr.getId()));
						}
					}
				}				
			}
		}

		// One sorted message covers both datasets and cube refs, and the set removes names seen
		// twice.
		if (virtualizationDSs.size() > 0) {
			logger.info(
					"[202] Virtualization features have been deprecated so removing aggregate destinations settings for dataset(s): " + Tools.printSetSorted(virtualizationDSs));
		}
	}

	/**
	 * Removes a given ID from all ARs in the project
	 * 
	 * @param id
	 *            The ARid to delete
	 */
	public void removeAttrRef(String id) {

		// Removes every attribute ref with this id from every dataset, while key refs with the
		// same id stay. The id must be non-null.
		for (DataSet ds : getDataSet()) {

			List<Object> newRefs = new ArrayList<Object>();

			for (Object ref : ds.getLogical().getKeyRefOrAttributeRef()) {
				if (ref.getClass().equals(DataSetAttributeRef.class))
					if (id.equals(((DataSetAttributeRef) ref).getId()))
						continue;

				newRefs.add(ref);
			}
			// only replace the list when something was removed
			if (ds.getLogical().getKeyRefOrAttributeRef().size() > newRefs.size()) {
				ds.getLogical().getKeyRefOrAttributeRef().clear();
				ds.getLogical().getKeyRefOrAttributeRef().addAll(newRefs);
			}
		}
	}

}
