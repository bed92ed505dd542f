package com.gallario.project_2_0;
import com.gallario.ml_model.MLMapColumn;
import com.gallario.ml_model.MLPhysical;
import com.gallario.physical.AttrPhysical;
import com.gallario.physical.Physical;
import com.gallario.utils.Tools;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UnknownFormatConversionException;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.glassfish.pfl.basic.contain.Pair;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "properties", "attributes", "dimensions", "dataSets", "calculatedSets",
		"calculatedMembers", "cubes", "perspectives", "physicalMap", "rolePlayMap", "cubeFilter",
		"datasetToCubesMap", "datasourceToDatasetsMap", "rptIdToDatasourceMap", "connectionDetailsMap" })
@XmlRootElement(name = "schema", namespace = "http://www.gallario.com/xsd/project_2_0")
public class Schema extends Annotated {
	private static final Logger logger = LogManager.getLogger(Schema.class);

	@XmlElement(name = "data-sets", namespace = "http://www.gallario.com/xsd/project_2_0")
	protected DataSets dataSets;

	@XmlAttribute(name = "name", required = true)
	protected String name;

	public String cubeFilter;

	// Physical information
	protected Map<String, Physical> physicalMap = new HashMap<String, Physical>();
	// RptID to datasource list lookup
	protected Map<String, ArrayList<String>> rptIdToDatasourceMap = new HashMap<String, ArrayList<String>>();
	// Role play name/level lookup
	protected Map<String, ArrayList<String>> rolePlayMap = new HashMap<String, ArrayList<String>>();
	// Dataset to source lookup
	protected Map<String, ArrayList<String>> datasourceToDatasetsMap = new HashMap<String, ArrayList<String>>();

	// Metrics will be referenced on measure group or cube by id
	// Attributes will be referenced on measure group or cube by keyref
	// Key columns and datatypes come from the keyref
	// Attribute columns and datatypes come from the datasetRef/attribute ref
	// Some attributes/metrics are logical constructs - they will be tracked by
	// ID and cube name but have no related columns

	/*
	 * This routine scans the schema for attributes and metrics and caches the physical info for the attributes and metrics.
	 * It also fills the datasourceToDatasetsMap and de-duplicates it and the rptIdToDatasourceMap
	 */
	public void populatePhysical() {
		// Start with shared dimensions
		Tools.printHeader("");
		// One try covers every section below, so an exception not caught further in (such as an
		// empty column list read with get(0), or a missing physicalMap entry) skips all later
		// sections. The maps keep whatever was added before it, and the de-duplication after the
		// catch still runs.
		try {
			for (KeyedAttribute ka : this.getAttributes().getKeyedAttributesOnly()) {
				String assocLevel = ka.getAssociatedLevel(this);
				for (DataSet ds : this.dataSets.getDataSet()) {
					// A dataset without a logical section contributes nothing to shared
					// dimensions.
					if (ds.logical != null) {
						for (Object ref : ds.logical.getKeyRefOrAttributeRef()) {
							// Exact class comparison, so subclasses of DataSetAttributeRef are not
							// matched.
							if (ref.getClass() == DataSetAttributeRef.class) {
								if (ka.getId().equals(((DataSetAttributeRef) ref).getId())) {
									for (Object ref2 : ds.logical.getKeyRefOrAttributeRef()) {
										if (ref2.getClass() == DataSetKeyRef.class) {
											if (ka.getKeyRef().equals(((DataSetKeyRef) ref2).getId())) {
												// Need to get the column, datatype and sql for the attribute and keyRef
												AttrPhysical attrPhysical = new AttrPhysical();
												// This assumes populatePhysicalForCol adds at least
												// one entry, since index 0 of its columns,
												// datatypes, SQLs and maps is read below.
												attrPhysical.populatePhysicalForCol(ds,
														((DataSetAttributeRef) ref).getColumn());
												AttrPhysical keyPhysical = new AttrPhysical();
												keyPhysical.populatePhysicalForColList(ds,
														((DataSetKeyRef) ref2).getColumns());
												AttrPhysical sortPhysical = new AttrPhysical();
												for (JAXBElement elt : ka.getProperties()
														.getNameOrDescriptionOrNotes()) {
													// The sort column comes only from an "ordering"
													// property whose sort key names a key-ref of this
													// dataset.
													if (elt.getName().getLocalPart().equals("ordering")) {

														for (Object sortRef : ds.logical.getKeyRefOrAttributeRef()) {
															if (sortRef.getClass().equals(DataSetKeyRef.class)) {
																// The declared type is checked before casting the
																// element value to Ordering.
																if (elt.getDeclaredType().equals(Ordering.class)) {
																	Ordering.SortKey sk = ((Ordering) elt.getValue())
																			.getSortKey();
																	// With no sort key or no key-ref on it, no sort
																	// column is recorded.
																	if (sk != null && sk.getKeyRef() != null
																			&& sk.getKeyRef().getId()
																					.equals(((DataSetKeyRef) sortRef)
																							.getId())) {
																		sortPhysical.populatePhysicalForCol(ds,
																				((DataSetKeyRef) sortRef).getColumns()
																						.get(0));
																		// Only the first key-ref matching the sort key is
																		// used, and only its first column.
																		break;
																	}
																}
															}
														}
													}
												}

												// The sort values default to empty strings when no
												// ordering matched, and the sort map to null.
												String sortCol = "";
												String sortType = "";
												String sortSQL = "";
												if (sortPhysical.getColumns().size() > 0)
													sortCol = sortPhysical.getColumns().get(0);
												if (sortPhysical.getDatatypes().size() > 0)
													sortType = sortPhysical.getDatatypes().get(0);
												if (sortPhysical.getSqls().size() > 0)
													sortSQL = sortPhysical.getSqls().get(0);

												String connectionID = ds.getDatasourceID();

												// The key is the unique name for the cube returned
												// by cubeNameForSecondary. If several datasets match
												// the same attribute, the last one put wins.
												physicalMap.put(ka.getUniqueName(this, this.cubeNameForSecondary(ka)),
														new Physical(ka.getFriendlyAttributeName(), // name
																ka.getUniqueName(this, this.cubeNameForSecondary(ka)), // uniquename
																"Dimension", // type
																keyPhysical.getColumns(), // colList
																attrPhysical.getColumns().get(0), // nameCol
																sortCol, // sortCol
																keyPhysical.getDatatypes(), // colTypeList
																attrPhysical.getDatatypes().get(0), // nameColType
																sortType, // sortColType
																keyPhysical.getSqls(), // colSqlList
																attrPhysical.getSqls().get(0), // nameColSQL
																sortSQL, // sortColSQL
																keyPhysical.getMaps(), // colMapList
																attrPhysical.getMaps().get(0), // nameMap
																sortPhysical.getMaps().size() > 0
																		? sortPhysical.getMaps().get(0)
																		: null, // sortColMap
																ds, // dataset
																"", // expr
																assocLevel, // level
																connectionID, // datasource name/ID
																getSourceColumnIDs(connectionID, ds,
																		attrPhysical.getColumns(),
																		keyPhysical.getColumns(), sortCol))); // source list

												// And add to the lookup maps
												this.addIDsToConnectionMap(ka.getDimAndHierNames(this), connectionID);
												// Duplicates added here are removed after
												// population.
												this.addToDatasourceToDatasetsMap(ds.getDatasourceID(), ds);
												// A dimension with no rolePlayMap entry gets only
												// the base entry above.
												if (rolePlayMap.get(ka.getDimensionName(this)) != null) {
													for (String rolePlay : rolePlayMap.get(ka.getDimensionName(this))) {
														// Role-played copies are keyed by the prefixed name
														// from applyRolePlay, but the Physical inside keeps
														// the unprefixed unique name. Each prefix gets its
														// own entry built from the same column data.
														physicalMap.put(
																applyRolePlay(rolePlay, ka.getUniqueName(this, null)),
																new Physical(ka.getFriendlyAttributeName(), // name
																		ka.getUniqueName(this, null), // uniquename
																		"Dimension",// type
																		keyPhysical.getColumns(),// colList
																		attrPhysical.getColumns().get(0), // nameCol
																		sortCol, // sortCol
																		keyPhysical.getDatatypes(), // colTypeList
																		attrPhysical.getDatatypes().get(0), // nameColType
																		sortType, // sortColType
																		keyPhysical.getSqls(), // colSqlList
																		attrPhysical.getSqls().get(0), // nameColSQL
																		sortSQL, // sortColSQL
																		keyPhysical.getMaps(), // colMapList
																		attrPhysical.getMaps().get(0), // nameMap
																		sortPhysical.getMaps().size() > 0
																				? sortPhysical.getMaps().get(0)
																				: null, // sortColMap
																		ds, "", assocLevel, ds.getDatasourceID(),
																		getSourceColumnIDs(ds.getDatasourceID(),
																				attrPhysical.getDataset(),
																				attrPhysical.getColumns(),
																				keyPhysical.getColumns(), sortCol))); // source list

													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
			// Create a list of cube names/paths that can share keys
			List<String> cubeNames = new ArrayList<String>();
			for (Cubes.Cube cube : this.getCubes().getCube()) {
				cubeNames.add(cube.getName() + "!");
			}
			// Each cube name carries a trailing "!", and an empty entry is appended. The put below
			// uses attr.getUniqueName(this) on every pass, so each pass writes the same key.
			cubeNames.add("");
			// Flat dimensions
			for (Attribute attr : this.getAttributes().getAttributesOnly()) {
				for (DataSet ds : this.dataSets.getDataSet()) {
					for (Object ref : ds.logical.getKeyRefOrAttributeRef()) {
						if (ref.getClass() == DataSetAttributeRef.class) {
							if (attr.getId().equals(((DataSetAttributeRef) ref).getId())) {
								for (String cubeName : cubeNames) {
									// Get the column
									AttrPhysical attrPhysical = new AttrPhysical();
									attrPhysical.populatePhysicalForCol(ds,
											((DataSetAttributeRef) ref).getColumn());
									// Flat attributes have no key-ref, so the key column,
									// datatype, SQL and map lists are empty, and the name column
									// comes from the attribute column alone.
									physicalMap.put(attr.getUniqueName(this),
											new Physical(attr.getFriendlyAttributeName(), // name
													attr.getUniqueName(this), // uniquename
													"Dimension", // type
													new ArrayList<String>(0), // colList
													attrPhysical.getColumns().get(0), // nameCol
													"", // sortCol
													new ArrayList<String>(0), // colTypeList
													attrPhysical.getDatatypes().get(0), // nameColType
													"", // sortColType
													new ArrayList<String>(0), // colSqlList
													attrPhysical.getSqls().get(0), // nameColSQL
													"", // sortColSQL
													new ArrayList<MLMapColumn>(0), // colMapList
													attrPhysical.getMaps().get(0), // nameMap
													null, // sortColMap
													ds, "", "", ds.getDatasourceID(),
													getSourceColumnIDs(ds.getDatasourceID(), attrPhysical.getDataset(),
															attrPhysical.getColumns(), null, "")));
									// And add to the lookup maps
									this.addIDsToConnectionMap(attr.getDimAndHierNames(this), ds.getDatasourceID());
									this.addToDatasourceToDatasetsMap(ds.getDatasourceID(), ds);
									if (rolePlayMap.get(attr.getDimensionName(this)) != null) {
										// handle roleplay
										for (String prefix : rolePlayMap.get(attr.getDimensionName(this))) {
											physicalMap.put(applyRolePlay(prefix, attr.getUniqueName(this)),
													new Physical(attr.getFriendlyAttributeName(), // name
															attr.getUniqueName(this), // uniquename
															"Dimension", // type
															new ArrayList<String>(0), // colList
															attrPhysical.getColumns().get(0), // nameCol
															"", // sortCol
															new ArrayList<String>(0), // colTypeList
															attrPhysical.getDatatypes().get(0), // nameColType
															"", // sortColType
															new ArrayList<String>(0), // colSqlList
															attrPhysical.getSqls().get(0), // nameColSQL
															"", // sortColSQL
															new ArrayList<MLMapColumn>(0), // colMapList
															attrPhysical.getMaps().get(0), // nameMap
															null, // sortColMap
															ds, "", "", ds.getDatasourceID(),
															getSourceColumnIDs(ds.getDatasourceID(),
																	attrPhysical.getDataset(), attrPhysical.getColumns(),
																	null, "")));
											this.addIDsToConnectionMap(attr.getDimAndHierNames(this),
													ds.getDatasourceID());
											this.addToDatasourceToDatasetsMap(ds.getDatasourceID(), ds);
										}
									}
								}
							}
						}
					}
				}
			}

			// Cube attributes
			for (Cubes.Cube cube : this.getCubes().getCube()) {
				// Skip this cube if we're not interested in it
				if (cubeFilter != null && !cubeFilter.isEmpty() && !cube.getName().equalsIgnoreCase(cubeFilter))
					continue;
				for (KeyedAttribute ka : cube.getAttributes().getKeyedAttributesOnly()) {
					// Add support for shared degen keys
					// create a temporary list to hold a join path for degenerate keys
					ArrayList<MLPhysical> physicalList = new ArrayList<MLPhysical>();
					// using this for checking all tables where this attrs defined
					// for degen keys there are multiple tables where attr defined
					// for regular attr definded in one place
					if (cube.getDataSets() != null) {
						for (DataSetRef dsr : cube.getDataSets().getCubeDataSet()) {
							for (Object ref : dsr.logical.getKeyRefOrAttributeRef()) {
								if (ref.getClass() == DataSetAttributeRef.class) {
									if (ka.getId().equals(((DataSetAttributeRef) ref).getId())) {
										for (Object ref2 : dsr.logical.getKeyRefOrAttributeRef()) {
											if (ref2.getClass() == DataSetKeyRef.class) {
												if (ka.getKeyRef().equals(((DataSetKeyRef) ref2).getId())) {
													// Different from above - flatten the datasets first
													// Need to get the column, datatype and sql for the attribute and
													// keyRef
													AttrPhysical attrPhysical = new AttrPhysical();
													// Cube attributes are resolved through the cube's
													// dataset ref rather than a shared dataset.
													attrPhysical.getPhysicalForColUsingDatasetRef(this, dsr,
															((DataSetAttributeRef) ref).getColumn());
													AttrPhysical keyPhysical = new AttrPhysical();
													keyPhysical.getPhysicalForColListUsingDatasetRef(this, dsr,
															((DataSetKeyRef) ref2).getColumns());
													AttrPhysical sortPhysical = new AttrPhysical();
													for (JAXBElement elt : ka.getProperties()
															.getNameOrDescriptionOrNotes()) {
														if (elt.getName().getLocalPart().equals("ordering")) {
															for (Object sortRef : dsr.logical
																	.getKeyRefOrAttributeRef()) {
																if (sortRef.getClass().equals(DataSetKeyRef.class)) {
																	if (elt.getDeclaredType().equals(Ordering.class)) {
																		Ordering.SortKey sk = ((Ordering) elt.getValue())
																				.getSortKey();
																		if (sk != null && sk.getKeyRef() != null
																				&& sk.getKeyRef().getId()
																						.equals(((DataSetKeyRef) sortRef)
																								.getId())) {
																			sortPhysical.populatePhysicalForCol(
																					dsr.getDataset(this),
																					((DataSetKeyRef) sortRef)
																							.getColumns()
																							.get(0));
																			break;
																		}
																	}
																}
															}
															// Check if cube ordering & return column are defined in
															// dataset
															DataSet ds = this.getDatasetFromUUID(dsr.getId());
															if (ds != null) {
																for (Object sortRef : ds.getLogical()
																		.getKeyRefOrAttributeRef()) {
																	if (sortRef.getClass().equals(DataSetKeyRef.class)) {
																		if (elt.getDeclaredType()
																				.equals(Ordering.class)) {
																			Ordering.SortKey sk = ((Ordering) elt
																					.getValue()).getSortKey();
																			if (sk != null && sk.getKeyRef() != null
																					&& sk.getKeyRef().getId().equals(
																							((DataSetKeyRef) sortRef)
																									.getId())) {
																				sortPhysical.populatePhysicalForCol(ds,
																						((DataSetKeyRef) sortRef)
																								.getColumns().get(0));
																				break;
																			}
																		}
																	}
																}
															} else {
																logger.warn("Can't find dataset for sort on attribute: "
																		+ ka.getName());
															}
														}
													}

													String sortCol = "";
													String sortType = "";
													String sortSQL = "";
													MLMapColumn sortMap = null;
													if (sortPhysical.getColumns().size() > 0)
														sortCol = sortPhysical.getColumns().get(0);
													if (sortPhysical.getDatatypes().size() > 0)
														sortType = sortPhysical.getDatatypes().get(0);
													if (sortPhysical.getSqls().size() > 0)
														sortSQL = sortPhysical.getSqls().get(0);
													if (sortPhysical.getMaps().size() > 0)
														sortMap = sortPhysical.getMaps().get(0);

													// Add support for shared degenerate keys
													// check for "partial" in the <key-ref> of that <cube-dataset>
													if (((DataSetKeyRef) ref2).getComplete().equals("partial")) {
														// create a ml-physical objects
														MLPhysical attrPhysicalShared = new MLPhysical();
														attrPhysicalShared
																.setName_column(attrPhysical.getColumns().get(0));
														if (sortPhysical != null && sortPhysical.getColumns().size() > 0) {
															attrPhysicalShared
																	.setSort_column(sortPhysical.getColumns().get(0));
														}

														// The key columns are copied one by one into a new
														// list for the join path.
														ArrayList<String> keyList = new ArrayList<String>();

														for (Integer i = 0; i < keyPhysical.getColumns()
																.size(); i++) {
															keyList.add(keyPhysical.getColumns().get(i));
														}
														attrPhysicalShared.setKey_columns(keyList);

														// using dataset name instead of uuid
														attrPhysicalShared.setDataset(attrPhysical.getDataset().getName());
														attrPhysicalShared.setIs_unique_key(((DataSetKeyRef) ref2).isUnique());

														// add a join path to list
														physicalList.add(attrPhysicalShared);
													}

													physicalMap.put(ka.getUniqueName(this, cube.getName()),
															new Physical(ka.getFriendlyAttributeName(), // name
																	ka.getUniqueName(this, cube.getName()), // uniquename
																	"Dimension", // type
																	keyPhysical.getColumns(), // colList
																	attrPhysical.getColumns().get(0), // nameCol
																	sortCol, // sortCol
																	keyPhysical.getDatatypes(), // colTypeList
																	attrPhysical.getDatatypes().get(0), // nameColType
																	sortType, // sortColType
																	keyPhysical.getSqls(), // colSqlList
																	attrPhysical.getSqls().get(0), // nameColSQL
																	sortSQL, // sortColSQL
																	keyPhysical.getMaps(), // colMapList
																	attrPhysical.getMaps().get(0), // nameMap
																	sortMap, // sortColMap
																	dsr.getDataset(this), "", "",
																	dsr.getDatasourceID(this),
																	getSourceColumnIDs(dsr.getDatasourceID(this),
																			dsr.getDataset(this),
																			attrPhysical.getColumns(),
																			keyPhysical.getColumns(), sortCol))); // source list

													// And add to the lookup maps
													this.addIDsToConnectionMap(
															ka.getDimAndHierNames(this, cube.getName()),
															dsr.getDatasourceID(this));
													this.addToDatasourceToDatasetsMap(dsr.getDatasourceID(this),
															dsr.getDataset(this));

													if (rolePlayMap
															.get(ka.getDimensionName(this, cube.getName())) != null) {
														for (String prefix : rolePlayMap
																.get(ka.getDimensionName(this))) {
															physicalMap.put(applyRolePlay(prefix,
																	ka.getUniqueName(this, cube.getName())),
																	new Physical(ka.getFriendlyAttributeName(), // name
																			ka.getUniqueName(this, cube.getName()), // uniquename
																			"Dimension", // type
																			keyPhysical.getColumns(), // colList
																			attrPhysical.getColumns().get(0), // nameCol
																			sortCol, // sortCol
																			keyPhysical.getDatatypes(), // colTypeList
																			attrPhysical.getDatatypes().get(0), // nameColType
																			sortType, // sortColType
																			keyPhysical.getSqls(), // colSqlList
																			attrPhysical.getSqls().get(0), // nameColSQL
																			sortSQL, // sortColSQL
																			keyPhysical.getMaps(), // colMapList
																			attrPhysical.getMaps().get(0), // nameMap
																			sortPhysical.getMaps().size() > 0
																					? sortPhysical.getMaps().get(0)
																					: null, // sortColMap
																			dsr.getDataset(this), "", "",
																			dsr.getDatasourceID(this),
																			getSourceColumnIDs(dsr.getDatasourceID(this),
																					dsr.getDataset(this),
																					keyPhysical.getColumns(),
																					attrPhysical.getColumns(), sortCol)));

															// And add to the lookup maps
															this.addIDsToConnectionMap(
																	ka.getDimAndHierNames(this, cube.getName()),
																	dsr.getDatasourceID(this));
															this.addToDatasourceToDatasetsMap(
																	dsr.getDatasourceID(this), dsr.getDataset(this));
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}

					// A non-empty list means at least one matching key-ref was marked "partial".
					// Only the first entry's name column decides whether the list is attached.
					if (physicalList.size() > 0) {
						// then current attribute is a degenerate key
						if (!Tools.hasStringValue(physicalList.get(0).getName_column())) {
							// Don't bother; this dimension doesn't have a physical name
						} else {
							// Not null here: each entry added to physicalList is followed in the
							// same pass by a put under this same key.
							Physical p = physicalMap.get(ka.getUniqueName(this, cube.getName()));
							p.setSharedDegenKeys(physicalList);
						}
					}
				}
			}

			// Cube metrics
			// Only the attribute usage references a dataset ref
			// measure group has key references
			// For measures, we have to follow the measure group datasetrefs to the datasets

			for (Cubes.Cube cube : this.getCubes().cube) {
				for (Attribute meas : cube.getAttributes().getAttributesOnly()) {
					for (JAXBElement elt : meas.getProperties().getNameOrDescriptionOrNotes()) {
						if (elt.getName().getLocalPart().equals("type")) {
							AttrPhysical attrPhysical = new AttrPhysical();
							// keyPhysical is never filled for metrics, so the key column,
							// datatype, SQL and map lists stored are all empty.
							AttrPhysical keyPhysical = new AttrPhysical();
							AttributeType type = (AttributeType) elt.getValue();
							Boolean found = false;
							Boolean create = true;
							try {
								// Several aggregation types can be set at once. Each appends to
								// attrPhysical, but only its first column, datatype, SQL and map
								// are stored.
								if (type.getMeasure() != null) {
									found = true;
									attrPhysical.getPhysicalForRef(this, cube.getName(), "attr-ref", meas.getId());
								}
								if (type.getCountDistinct() != null) {
									found = true;
									attrPhysical.getPhysicalForRef(this, cube.getName(), "key-ref",
											type.countDistinct.getKeyRef().getId());
								}
								if (type.getCountNonnull() != null) {
									found = true;
									attrPhysical.getPhysicalForRef(this, cube.getName(), "key-ref",
											type.countNonnull.getKeyRef().getId());
								}
								if (type.getSumDistinct() != null) {
									found = true;
									attrPhysical.getPhysicalForRef(this, cube.getName(), "key-ref",
											type.sumDistinct.getKeyRef().getId());
								}
								if (type.getQuantileGroup() != null) {
									found = true;
									attrPhysical.getPhysicalForRef(this, cube.getName(), "attr-ref",
											type.getQuantileGroup().getAttributeRef().getId());
								}
								if (type.getQuantileInstance() != null) {
									found = true;
									// The break leaves the property loop for this metric, so a
									// quantile instance gets no physicalMap entry and any later
									// properties of the metric are not read.
									break;
								}
							} catch (UnknownFormatConversionException e) {
								create = false;
							}
							if (!found)
								System.out.println("Aggregation type not found for metric: " + meas.getName());
							// A metric whose references gave no columns is logged and skipped,
							// which also avoids get(0) on an empty list below.
							if (create && attrPhysical.getColumns().size() == 0) {
								logger.error("Metric '" + meas.getFriendlyAttributeName()
										+ "' encountered with no columns so it will be ignored");
								create = false;
							}
							if (create) {
								// Metric keys are cube name, "!", then metric name, e.g.
								// "Sales!Revenue". The cube names at 193 use the same "!" suffix.
								physicalMap.put(cube.getName() + "!" + meas.getName(), new Physical(
										meas.getFriendlyAttributeName(), // name
										cube.name + "!" + meas.getName(), // uniquename
										"Metric", // type
										keyPhysical.getColumns(), // colList
										attrPhysical.getColumns().get(0), // nameCol
										"", // sortCol
										keyPhysical.getDatatypes(), // colTypeList
										attrPhysical.getDatatypes().get(0), // nameColType
										"", // sortColType
										keyPhysical.getSqls(), // colSqlList
										attrPhysical.getSqls().get(0), // nameColSQL
										"", // sortColSQL
										keyPhysical.getMaps(), // colMapList
										attrPhysical.getMaps().get(0), // nameMap
										null, // sortColMap
										attrPhysical.getDataset(), expressionLookup(meas.getName()), // expr
										"", // assoc level
										attrPhysical.getDataset().getDatasourceID(), // datasource
										getSourceColumnIDs(attrPhysical.getDataset().getDatasourceID(),
												attrPhysical.getDataset(), attrPhysical.getColumns(),
												keyPhysical.getColumns(), "")));
								// Add to lookup maps
								this.addIDsToConnectionMap(Collections.singleton(cube.getName()),
										attrPhysical.getDataset().getDatasourceID());
								this.addToDatasourceToDatasetsMap(attrPhysical.getDataset().getDatasourceID(),
										attrPhysical.getDataset());
							}
						}
					}
				}
			}
			if (this.getCalculatedMembers() != null) {
				// Only warn one time per calc member
				Set<String> warnSet = new TreeSet<String>();
				// Calculated Measures
				for (CalculatedMember calc : this.getCalculatedMembers().getCalculatedMember()) {
					for (Cubes.Cube cube : this.getCubes().getCube()) {
						// Only need to create these for cubes that use the calculated member
						if (cube.getCalculatedMembers() != null) {
							// Entries are only built for cubes that reference this calculated
							// member by id.
							for (CalculatedMemberUsage cm : cube.getCalculatedMembers().getCalculatedMemberRef()) {
								if (cm.getId().equals(calc.getId())) {
									// Just get enough to get the datasourceID(s)
									Set<String> colSet = null;
									Set<String> measSet = new TreeSet<String>();
									Set<String> attrSet = new TreeSet<String>();
									// Step 1 - list referenced measures - if there are any - followed by a list of
									// referenced levels
									if (calc.getName().equals("m_cls_gm")) {
										System.out.println(
												"XXX Calling listReferenced from populatePhysical with name: "
														+ calc.getName() + ", expr: "
														+ calc.getExpression()
																.substring(Math.max(0, calc.expression.length() - 50))
																.replaceAll("\\r?\\n", " "));
									}
									// The first value returned by the measure scan is what the
									// attribute scan reads. warnSet is shared across all
									// calculated members.
									Pair<String, Set<String>> pairMeas = listReferencedMeasures(cube.getName(),
											calc.getExpression(), calc.getName(), measSet, warnSet);
									Pair<String, Set<String>> pairAttr = listReferencedAttributes(pairMeas.first(),
											calc.getName(), attrSet);
									// Have to dedup the list so you don't add each datasource multiple times
									Set<String> connectionSet = new HashSet<String>();
									if (pairMeas != null) {
										for (String meas : pairMeas.second()) {
											// Each referenced measure must already have a
											// physicalMap entry, or the null lookup ends the whole
											// population. That is why calculated members are
											// handled after the cube metrics section.
											connectionSet.add(physicalMap.get(meas).getAsConnectionID());
										}
									}
									if (pairAttr != null) {
										for (String attr : pairAttr.second()) {
											// Attribute names are matched without regard to
											// braces. Names with no entry are skipped rather than
											// failing.
											if (getPhysicalIgnoreBraces(physicalMap, attr) != null) {
												connectionSet.add(getPhysicalIgnoreBraces(physicalMap, attr)
														.getAsConnectionID());
											}
										}
									}
									// With several datasources, the one chosen is whichever the
									// HashSet yields first, and that order is unspecified. With
									// none, conn stays "" and is still stored and passed to
									// addIDsToConnectionMap.
									String conn = "";
									if (connectionSet.size() > 0)
										conn = connectionSet.iterator().next();
									// Now dynamically find source(s)
									colSet = addToColSet(pairAttr.second(), colSet);
									colSet = addToColSet(pairMeas.second(), colSet);
									List<String> dsColumnIDs = new ArrayList<String>();
									if (colSet != null) {
										dsColumnIDs.addAll(colSet);
									}

									// A calculated metric has no dataset or columns of its own.
									// Its key follows the same "cube!name" form as metrics, and
									// only the expression, datasource and source column IDs carry
									// data.
									physicalMap.put(cube.getName() + "!" + calc.getName(),
											new Physical("", // name
													cube.getName() + "!" + calc.getName(), // uniquename
													"Calculated Metric", // type
													null, // colList
													"", // nameCol
													"", // sortCol
													null, // colTypeList
													"", // nameColType
													"", // sortColType
													null, // colSqlList
													"", // nameColSQL
													"", // sortColSQL
													null, // colMapList
													null, // nameMap
													null, // sortColMap
													null, // dataset
													calc.getExpression(), // expr
													"", // assoc level
													conn, // datasource
													dsColumnIDs));
									this.addIDsToConnectionMap(Collections.singleton(cube.getName()), conn);
								}
							}
						}
					}
				}
				if (warnSet.size() > 0) {
				}
			}
		} catch (Exception e) {
			// The stack trace and a log line are the only signs of failure. Callers get partially
			// filled maps.
			e.printStackTrace();
			logger.error("Error adding to physical map: " + e.getMessage());
		}
		// This runs after the catch, so the lists are de-duplicated even when population stopped
		// early. LinkedHashSet keeps the first-seen order, e.g. [a, b, a] becomes [a, b].
		for (Map.Entry<String, ArrayList<String>> pair : rptIdToDatasourceMap.entrySet()) {
			// After populating the rptID->SourceName map, the source names per rptID may contain duplicates.
			// So the unique list is derived and is updated in the rptID->SourceName map
			pair.setValue(new ArrayList<String>(new LinkedHashSet<String>(pair.getValue())));
		}
		for (Map.Entry<String, ArrayList<String>> pair : datasourceToDatasetsMap.entrySet()) {
			// Each datasource name maps to a list of datasets.
			// But this list may contain duplicates.
			// So the unique list is created and updated in the datasource->datasets list map
			pair.setValue(new ArrayList<String>(new LinkedHashSet<String>(pair.getValue())));
		}
	}
}
