package com.gallario.convert;
import com.gallario.project_2_0.Annotated;
import com.gallario.project_2_0.Attribute;
import com.gallario.project_2_0.AttributeKey;
import com.gallario.project_2_0.Cubes;
import com.gallario.project_2_0.DataSet;
import com.gallario.project_2_0.DataSetAttributeRef;
import com.gallario.project_2_0.DataSetKeyRef;
import com.gallario.project_2_0.DataSetPhysical;
import com.gallario.project_2_0.DataSetRef;
import com.gallario.project_2_0.Dimension;
import com.gallario.project_2_0.EmptyValueSpec;
import com.gallario.project_2_0.Hierarchy;
import com.gallario.project_2_0.KeyedAttribute;
import com.gallario.project_2_0.KeyedAttributeRef;
import com.gallario.project_2_0.Level;
import com.gallario.project_2_0.Schema;
import com.gallario.utils.ASValidationException;
import com.gallario.utils.Tools;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Checks and rewrites asProject in place. Problems that can be repaired automatically are fixed
 * and logged as warnings; blocking problems throw ASValidationException. The bracketed numbers in
 * the messages are the only codes that identify each case.
 */
public class ProjectValidation {

	private static final Logger logger = LogManager.getLogger(ProjectValidation.class);
	
	private Schema asProject;
	
	/**
	 * Rebuilds each level's ref list. Refs with no RefID are always kept. An exact repeat is
	 * dropped with a warning. A repeat with a different RefID is kept unless it maps the same
	 * dataset columns, in which case it is reported as an error.
	 */
	private void removeDuplicateKeyedAttributeRefs() throws ASValidationException {
		Tools.printHeader("Removes duplicate keyed attribute refs for relationships found on dimension.hierarchy.level." + 
				" Errors out of secondary attribute is shared in 2 cubes");
		
		List<String> messages = new ArrayList<String>();
		if (asProject.getDimensions() != null) {
			for (Dimension dimension : asProject.getDimensions().getDimensions()) {
				for (Hierarchy hierarchy : dimension.getHierarchy()) {
					for (Level level : hierarchy.getLevel()) {
						List<Annotated> newRefs = new ArrayList<Annotated>();
						List<KeyedAttributeRef> newKARs = new ArrayList<KeyedAttributeRef>();
						for (KeyedAttributeRef kar : level.getKeyedAttributeRefsOnly()) {
							KeyedAttributeRef.PassableString dupKeyRef = new KeyedAttributeRef.PassableString();
							KeyedAttributeRef.PassableString dsAndCols = new KeyedAttributeRef.PassableString();
							if (!Tools.hasStringValue(kar.getRefId())) {
								newKARs.add(kar);
							} else if (kar.existsInList(newKARs)) {
								logger.warn("[515] Duplicate keyed-attribute-ref (" + kar.getRefId() + ") for relationship found on dimension.hierarchy.level '" + 
											dimension.getName() + "." + hierarchy.getName() + "." + 
											asProject.getAttributeNameFromUUID(level.getPrimaryAttribute()) + 
											"' so it will be removed");
							} else {
								if (kar.existsInListDifRefID(newKARs, dupKeyRef)) {
									if (keyRefsSameDatasetAndColumns(dupKeyRef.value, kar.getRefId(), dsAndCols)) { //only error out if they are on the same columns
										messages.add("Dataset.Columns '" + dsAndCols.value + "' to dimension.hierarchy.level '" + dimension.getName() + "." + hierarchy.getName() + "." + 
													 asProject.getAttributeNameFromUUID(level.getPrimaryAttribute()) + "' using RefID '" + kar.getRefId() + "'" + 
													 ((Tools.hasStringValue(kar.refNamingString())) ? " and role-playing template '" + kar.refNamingString() + "'" : ""));
									} else {
										newKARs.add(kar); //don't remove if columns are different
									}
								} else {
									newKARs.add(kar); //add if no duplicate with a different RefID
								}
							}
						}
						//add back all relevant refs
						newRefs.addAll(newKARs);
						newRefs.addAll(level.getAttributeRefsOnly());
						newRefs.addAll(level.getAttributesOnly());
						// The list is replaced in place with keyed attribute refs first, then
						// attribute refs, then attributes. Their original relative order is not
						// preserved.
						level.getKeyedAttributeRefOrAttributeRef().clear();
						level.getKeyedAttributeRefOrAttributeRef().addAll(newRefs);
					}
				}
			}
		}
		
		// Thrown only after every level has been scanned, so one exception lists every conflict.
		// Levels already rewritten above stay rewritten.
		if (messages.size() > 0) 
			throw new ASValidationException("[826] Duplicate keyed-attribute-ref(s) for relationship(s) found with different ref-id's from same dimension.hierarchy.level. "
					+ "The relationship(s) should be recreated in Design Center: " + Tools.printList(messages, ""));
	}
	
	private void checkForDuplicateKA() throws ASValidationException {
		Map<String, Set<String>> attrMap = new HashMap<String, Set<String>>(); //<attr query name, set of UUID's>
		if (asProject.getDimensions() != null) {
			for (Dimension dim : asProject.getDimensions().getDimensions()) {
				// Cleared per dimension, so the same query name in two different dimensions is
				// allowed. The same UUID added twice collapses in the set and is not a conflict.
				attrMap.clear();
				for (Hierarchy hier : dim.getHierarchy()) {
					for (Level level : hier.getLevel()) {
						Tools.addToMapWithSet(attrMap, asProject.getAttributeNameFromUUID(level.getPrimaryAttribute()), level.getPrimaryAttribute());
						
						for (KeyedAttributeRef kar : level.getKeyedAttributeRefsOnly()) {
							Tools.addToMapWithSet(attrMap, asProject.getAttributeNameFromUUID(kar.getAttributeId()), kar.getAttributeId());
						}
					}
				}
				
				for (Map.Entry<String, Set<String>> pair : attrMap.entrySet()) {
					// Only the first conflicting name is reported. Which one that is depends on
					// HashMap iteration order.
					if (pair.getValue().size() > 1) {
						List<String> captions = new ArrayList<String>();
						for (String uuid : pair.getValue()) {
							captions.add(asProject.getAttributeCaptionFromUUID(uuid));
						}
						throw new ASValidationException("[804] Multiple attributes exist with the same query name of '" + pair.getKey() + "' (captions = " + 
									Tools.printList(captions, "") + ") in dimension '" + dim.getName() + "' which is not allowed. Please use Design Center to change the query names to be unique, " + 
									"or remove one of the attributes");
					}
				}
			}
		}
	}
	
	private void checkForCopiedCubeWithKARs() throws ASValidationException {
		Tools.printHeader("Looks for secondary attributes with the same UUID used more than once, usually across cubes");
		
		Set<String> karUUIDs = new HashSet<String>();
		Set<String> errors = new HashSet<String>();
		// With a single cube this check is skipped entirely. Only refs without a RefID take part.
		// The first use of a UUID is accepted, and every later use is reported once.
		if (asProject.getCubes().getCube().size() > 1) {
			for (Cubes.Cube cube : asProject.getCubes().getCube()) {
				if (cube.getDimensions() != null) {
					for (Dimension dimension : cube.getDimensions().getDegenerateDimensionsOnly()) {
						for (Hierarchy hierarchy : dimension.getHierarchy()) {
							for (Level level : hierarchy.getLevel()) {
								for (KeyedAttributeRef kar : level.getKeyedAttributeRefsOnly()) {
									if (!Tools.hasStringValue(kar.getRefId())) {
										if (karUUIDs.contains(kar.getAttributeId())) {
											errors.add(asProject.getAttributeNameFromUUID(kar.getAttributeId()) + " (" + kar.getAttributeId() + ")");
										}
										karUUIDs.add(kar.getAttributeId());
									}
								}
							}
						}
					}
				}
			}
		}
		
		if (errors.size() > 0) {
			throw new ASValidationException("[805] One or more degenerate dimensions contain secondary attributes with multiple instances using the same UUID. " + 
											"This could be the result of having duplicated a cube. " + 
											"SML requires degenerate dimensions to be separated by model, and secondary attributes to exist on a single level. " +
											"Please use Design Center to recreate the following secondary attributes: " + Tools.printSetSorted(errors));
		}
	}
	
	private void checkForInvalidEmptyValues() throws ASValidationException {
		Tools.printHeader("If an attribute has an empty-values definition on part of its elements but is missing it on others, then warn. " + 
				"If empty-values is only defined on the sort but not the name or key, then remove it from the sort key");
		
		Map<String, Set<String>> errors = new HashMap<String, Set<String>>();
		Map<String, Set<String>> sortErrors = new HashMap<String, Set<String>>();
		if (asProject.getAttributes() != null) {
			for (KeyedAttribute ka : asProject.getAttributes().getKeyedAttributesOnly()) {
				if (ka.getProperties() != null) { //skip attributes without properties
					// The key ref id, not the attribute name, is recorded when the name has
					// empty-values but the key does not.
					if (ka.hasEmptyValues() && !asProject.keyHasEmptyValues(ka.getKeyRef())) {
						Tools.addToMapWithSet(errors, ka.getDimensionName(asProject), ka.getKeyRef());
					}
					if (!ka.hasEmptyValues() && asProject.keyHasEmptyValues(ka.getKeyRef())) {
						Tools.addToMapWithSet(errors, ka.getDimensionName(asProject), ka.getName());
					}
					
					if (ka.getProperties().getPropOrdering() != null && ka.getProperties().getPropOrdering().getSortKey() != null &&
						ka.getProperties().getPropOrdering().getSortKey().getKeyRef() != null) {
						String sortKeyRef = ka.getProperties().getPropOrdering().getSortKey().getKeyRef().getId();
						// Empty-values on the name but not the sort only produces a warning.
						// Nothing is changed in this case.
						if (!asProject.keyHasEmptyValues(sortKeyRef) && ka.hasEmptyValues()) { //empty values on name not sort
							Tools.addToMapWithSet(sortErrors, ka.getDimensionName(asProject), ka.getName());
						}
						// Only when the sort has empty-values and neither the name nor the key
						// does is the definition stripped from the sort key.
						if (asProject.keyHasEmptyValues(
							ka.getProperties().getPropOrdering().getSortKey().getKeyRef().getId()) && !ka.hasEmptyValues() && //empty values on sort not name
							!asProject.keyHasEmptyValues(ka.getKeyRef())) { //empty values on sort not key
							
							asProject.removeEmptyValuesFromAttrKey(ka.getProperties().getPropOrdering().getSortKey().getKeyRef().getId());
							Tools.addToMapWithSet(sortErrors, ka.getDimensionName(asProject), ka.getName());
						}
					}
					// The old string form is converted after the checks above have run for this
					// attribute.
					String emptyValue = ka.getProperties().getPropEmptyValue(); //update old string format
					if (Tools.hasStringValue(emptyValue)) {
						ka.getProperties().removeProperty("empty-values");
						EmptyValueSpec emptyValueSpec = new EmptyValueSpec();
						emptyValueSpec.getEmptyOrValue().add(emptyValue);
						ka.getProperties().setCustomEmptyMemberProperty(emptyValueSpec);
					}
				}
			}
		}
		
		if (errors.size() > 0) {
			for (Map.Entry<String, Set<String>> pair : errors.entrySet()) {
				logger.warn("[508] Dimension '" + pair.getKey() + "' has the following attribute(s) with empty-values defined but missing the value, key or sort. " + 
							"They should be added using Design Center: " + Tools.printSet(pair.getValue(), ""));
			}
		}
		if (sortErrors.size() > 0) {
			for (Map.Entry<String, Set<String>> pair : sortErrors.entrySet()) {
				logger.warn("[508] Dimension '" + pair.getKey() + "' has the following attribute(s) which have had an empty-values definition " + 
							"removed from the sort because it doesn't exist on the value or key: " + Tools.printSet(pair.getValue(), ""));
			}
		}
	}
	
	private void deduplicateBaseColumns() throws ASValidationException {
		Tools.printHeader("If duplicate identical base columns are found on a dataset, remove all but 1");
		
		for (DataSet ds : asProject.getDataSets().getDataSet()) {
			Set<String> dupColsToMessage = new HashSet<String>();
			Set<String> dupSqlColsToMessage = new HashSet<String>();
			Set<Integer> colsToRemove = new HashSet<Integer>();
			List<DataSetPhysical.Column> colList = ds.getPhysical().getColumnsOnly();
			// Every ordered pair is compared, so each match is seen twice: as (i,j) and as (j,i).
			// The colsToRemove checks mean only one side of each match is marked. With "id" at 0,
			// 1 and 2, (0,1) marks 0, (1,0) is skipped, (1,2) marks 1, and only 2 survives. The
			// last occurrence is always the one kept.
			for (Integer firstIndex = 0; firstIndex < colList.size(); firstIndex = firstIndex + 1) {
				for (Integer secondIndex = 0; secondIndex < colList.size(); secondIndex = secondIndex + 1) {
					if (!firstIndex.equals(secondIndex)) {
						if (colList.get(firstIndex).getName().equals(colList.get(secondIndex).getName())) {
							if (!Tools.hasStringValue(colList.get(firstIndex).getFirstSql()) && !Tools.hasStringValue(colList.get(secondIndex).getFirstSql()) && //same base column
								!colsToRemove.contains(firstIndex) && !colsToRemove.contains(secondIndex)) { //don't remove what's already slated for removal
								colsToRemove.add(firstIndex);
								dupColsToMessage.add(colList.get(firstIndex).getName());
							} else if (Tools.hasStringValue(colList.get(firstIndex).getFirstSql()) && Tools.hasStringValue(colList.get(secondIndex).getFirstSql()) && //both calculated columns
								!colsToRemove.contains(firstIndex) && !colsToRemove.contains(secondIndex)) { //don't remove what's already slated for removal
								colsToRemove.add(firstIndex);
								dupSqlColsToMessage.add("{ name: " + colList.get(firstIndex).getName() + ", sql: " + colList.get(firstIndex).getFirstSql() + " }");
							}
						}
					}
				}
			}
			
			if (colsToRemove.size() > 0) {
				List<Object> newCols = new ArrayList<Object>();
				for (Integer colIndex = 0; colIndex < colList.size(); colIndex = colIndex + 1) {
					if (!colsToRemove.contains(colIndex))
						newCols.add(colList.get(colIndex));
				}
				// Map columns are re-added after all plain columns. Any interleaving of the two
				// kinds in the original list is lost.
				newCols.addAll(ds.getPhysical().getMapColumnsOnly());
				ds.getPhysical().getColumnOrMapColumn().clear();
				ds.getPhysical().getColumnOrMapColumn().addAll(newCols);
				
				if (Tools.hasSetValue(dupColsToMessage)) {
					logger.warn("[502] Removing " + dupColsToMessage.size() + " duplicate identical base column(s) from dataset '" + ds.getName() + "': " + Tools.printSet(dupColsToMessage, ""));
				}
				if (Tools.hasSetValue(dupSqlColsToMessage)) {
					logger.warn("[502] Removing " + dupSqlColsToMessage.size() + " duplicate calculated column(s) from dataset '" + ds.getName() + "': " + Tools.printSet(dupSqlColsToMessage, ""));
				}
			}
			
			// This runs for every dataset, whether or not any columns were removed. It throws on
			// the first offending map column.
			for (DataSetPhysical.MapColumn mapCol : ds.getPhysical().getMapColumnsOnly()) {
				if (mapCol.getColumns() != null) {
					for (DataSetPhysical.MapColumn.Columns.Column col : mapCol.getColumns().getColumn()) {
						if (col.getName().equals(mapCol.getName())) {
							throw new ASValidationException("[833] Map column '" + mapCol.getName() + "' on dataset '" + ds.getName() + "' has sub-column with the same name which is not allowed in SML"); 
						}
					}
				}
			}
		}
	}
	
	private void checkForOldSecurity() throws ASValidationException {
		if (asProject.getAttributes() != null) {
			for (Attribute attribute : asProject.getAttributes().getAttributesOnly()) {
				// An enum type property with no dynamic constraint is what marks an attribute as
				// using the older security.
				if (attribute.getProperties() != null && attribute.getProperties().getTypeProperty() != null && 
					attribute.getProperties().getTypeProperty().getEnum() != null &&
					attribute.getProperties().getDynamicConstraintProperty() == null) {
					throw new ASValidationException("[802] Attribute '" + attribute.getName() + "' found which appears to be used by older AtScale security. " + 
													"Its security dimension '" + attribute.getDimensionName(asProject) + "' should be upgraded to current security features using Design Center");
				}
			}
		}
	}
	
	private void secondaryOnDifDataset() throws ASValidationException {
		Tools.printHeader("Looks for secondary attributes in degenerate dimensions that are defined on a different dataset from the level they are associated with");
		
		if (asProject.getDimensions() != null) {
			for (Dimension dimension : asProject.getDimensions().getDimensions()) {
				// Datasets are pooled across all hierarchies of the dimension. A secondary
				// attribute only needs to sit on a dataset used by some level, not by its own
				// level.
				Set<String> dimLevelsDatasets = new HashSet<String>();
				for (Hierarchy hierarchy : dimension.getHierarchy()) {
					for (Level level : hierarchy.getLevel()) {
						dimLevelsDatasets.addAll(asProject.getAnyKeyedAttributeFromUUID(level.getPrimaryAttribute()).getAllDatasetNames(asProject));
					}
				}
				
				for (Hierarchy hierarchy : dimension.getHierarchy()) {
					for (Level level : hierarchy.getLevel()) {
						for (KeyedAttributeRef kar : level.getKeyedAttributeRefsOnly()) {
							if (!Tools.hasStringValue(kar.getRefId())) { //only refs without a RefID
								String secondaryDS = asProject.getAnyKeyedAttributeFromUUID(kar.getAttributeId()).getAnyDatasetName(asProject);
								if (!dimLevelsDatasets.contains(secondaryDS))
									throw new ASValidationException("[829] Secondary attribute '" + asProject.getAnyKeyedAttributeFromUUID(kar.getAttributeId()).getName() + "' is defined on dataset '" + 
																	secondaryDS + "' while the levels in the dimension reside on '" + Tools.printSet(dimLevelsDatasets, "") + 
																	"' in dim.hier '" + dimension.getName() + "." + hierarchy.getName() + 
																	"' which is not allowed. Recreate the secondary attribute on a dataset used by the dimension");
							}
						}
					}
				}
			}
		}
		
		// The same rule is applied again to degenerate dimensions, which are held per cube rather
		// than on the project.
		for (Cubes.Cube cube : asProject.getCubes().getCube()) {
			if (cube.getDimensions() != null) {
				for (Dimension dimension : cube.getDimensions().getDegenerateDimensionsOnly()) {
					Set<String> dimLevelsDatasets = new HashSet<String>();
					for (Hierarchy hierarchy : dimension.getHierarchy()) {
						for (Level level : hierarchy.getLevel()) {
							dimLevelsDatasets.addAll(asProject.getAnyKeyedAttributeFromUUID(level.getPrimaryAttribute()).getAllDatasetNames(asProject));
						}
					}
					
					for (Hierarchy hierarchy : dimension.getHierarchy()) {
						for (Level level : hierarchy.getLevel()) {
							for (KeyedAttributeRef kar : level.getKeyedAttributeRefsOnly()) {
								if (!Tools.hasStringValue(kar.getRefId())) { //only refs without a RefID
									String secondaryDS = asProject.getAnyKeyedAttributeFromUUID(kar.getAttributeId()).getAnyDatasetName(asProject);
									if (!dimLevelsDatasets.contains(secondaryDS))
										throw new ASValidationException("[829] Degenerate secondary attribute '" + asProject.getAnyKeyedAttributeFromUUID(kar.getAttributeId()).getName() + "' is defined on dataset '" + 
																		secondaryDS + "' while the levels in the dimension reside on '" + Tools.printSet(dimLevelsDatasets, "") + 
																		"' in dim.hier '" + dimension.getName() + "." + hierarchy.getName() + 
																		"' which is not allowed. Recreate the secondary attribute on a dataset used by the dimension");
								}
							}
						}
					}
				}
			}
		}
	}
	
	private void mixedDimensions() throws ASValidationException {
		Tools.printHeader("Looks for degenerate dimensions with levels defined in project");
		
		for (Cubes.Cube cube : asProject.getCubes().getCube()) {
			if (cube.getDimensions() != null) {
				for (Dimension dimension : cube.getDimensions().getDegenerateDimensionsOnly()) {
					Set<String> attrsToMove = new HashSet<String>();
					for (Hierarchy hierarchy : dimension.getHierarchy()) {
						for (Level level : hierarchy.getLevel()) {
							// A null result means the level attribute is already scoped to the
							// cube, so there is nothing to move.
							KeyedAttribute ka = asProject.getProjectKeyedAttributeFromUUID(level.getPrimaryAttribute());
							if (ka != null) {
								//move KeyedAttribute, AttributeKey, DataSetAttributeRef and DataSetKeyRef from project to Cube
								attrsToMove.add(ka.getName());
								// This property is dropped before the attribute is attached to the
								// cube.
								ka.getProperties().removeProperty("allowed-calculation-types");
								AttributeKey ak = asProject.getAttributeKeyFromUUID(ka.getKeyRef());
								DataSetAttributeRef ar = asProject.attrRefInDatasetsFromId(ka.getId());
								DataSetKeyRef kr = asProject.keyRefInProjectDatasetsFromId(ka.getKeyRef());
								cube.getAttributes().getAttributeKeyOrKeyedAttributeOrAttribute().add(ka);
								// An existing columns value is kept. Otherwise it is filled from
								// the cube's column count for this key.
								if (ak.getProperties().getPropColumns() == null)
									ak.getProperties().setColumnsProperty(BigInteger.valueOf(cube.numColumnsForKey(ak.getId())));
								cube.getAttributes().getAttributeKeyOrKeyedAttributeOrAttribute().add(ak);
								
								DataSetRef cubeDS = asProject.dataSetRefFromName(cube, asProject.asDatasetNameFromAttrUUID(ka.getId()));
								if (!cubeDS.getLogical().keyExists(ar.getId())) //only add if not already there
									cubeDS.getLogical().getKeyRefOrAttributeRef().add(ar);
								if (!cubeDS.getLogical().keyExists(kr.getId())) //only add if not already there
									cubeDS.getLogical().getKeyRefOrAttributeRef().add(kr);
								// The ordering key ref is fetched before removeKAFromProject and
								// attached to the cube dataset only after it. Fetching it first
								// keeps a reference to the object while the project datasets are
								// being changed.
								String orderingId = ka.getProperties().getPropOrderingID(); //get ordering UUID
								DataSetKeyRef orderingKR = null;
								if (Tools.hasStringValue(orderingId))
									orderingKR = asProject.keyRefInProjectDatasetsFromId(orderingId);
								asProject.removeKAFromProject(ka); //remove from project
								if (orderingKR != null) //add after all the keyRefs are removed from the dataset
									cubeDS.getLogical().getKeyRefOrAttributeRef().add(orderingKR);
							}
						}
					}
					
					if (attrsToMove.size() > 0) {
						// The duplicate-level check runs after the moves. If it throws, the
						// attributes for this dimension have already been moved out of the
						// project.
						String message = checkDuplicateLevelsAcrossDegen(asProject, cube.getName(), dimension);
						if (message != null)
							throw new ASValidationException(message);
						logger.warn("[501] Degenerate dimension '" + dimension.getName() + "' contains level attributes scoped to the project internally. They will be moved to the cube " + 
								"which should not impact functionality: '" + cube.getName() + "': " + Tools.printSetSorted(attrsToMove));
					}
				}
			}
		}
	}
}
