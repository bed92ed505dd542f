package com.gallario.convert;

import com.gallario.configuration.ConfigProperties;
import com.gallario.ml_model.MLModel;
import com.gallario.ml_model.MLProject;
import com.gallario.ml_model.MLRelationship;
import com.gallario.project_2_0.Annotated;
import com.gallario.project_2_0.Attribute;
import com.gallario.project_2_0.AttributeKey;
import com.gallario.project_2_0.AttributeRef;
import com.gallario.project_2_0.Attributes;
import com.gallario.project_2_0.CalculatedMember;
import com.gallario.project_2_0.CalculatedMemberUsage;
import com.gallario.project_2_0.CalculatedMembers;
import com.gallario.project_2_0.CalculationGroup;
import com.gallario.project_2_0.CubeProperties;
import com.gallario.project_2_0.Cubes;
import com.gallario.project_2_0.DataSet;
import com.gallario.project_2_0.DataSetAttributeRef;
import com.gallario.project_2_0.DataSetKeyRef;
import com.gallario.project_2_0.DataSetRef;
import com.gallario.project_2_0.DataSets;
import com.gallario.project_2_0.Dimension;
import com.gallario.project_2_0.Dimensions;
import com.gallario.project_2_0.FlatProtoAttributeRef;
import com.gallario.project_2_0.Hierarchy;
import com.gallario.project_2_0.KeyRef;
import com.gallario.project_2_0.KeyedAttribute;
import com.gallario.project_2_0.KeyedAttributeRef;
import com.gallario.project_2_0.Level;
import com.gallario.project_2_0.MandatoryId;
import com.gallario.project_2_0.Ordering;
import com.gallario.project_2_0.RefPath;
import com.gallario.project_2_0.Schema;
import com.gallario.utils.ASValidationException;
import com.gallario.utils.Constants;
import com.gallario.utils.Tools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ProjectValidation {
	
	private static final Logger logger = LogManager.getLogger(ProjectValidation.class);
	
	private Schema asProject;

	
	/**
	 * True when the key ref belongs to a keyed attribute whose primary level's first attribute ref
	 * is a security attribute. If no level matches, or the level has no attribute refs, the result
	 * is false. Ids that are not keyed attributes fall back to a plain attribute lookup by key
	 * ref.
	 */
	public static boolean krInSecurityDimension(Schema asProject, String krId) {
		boolean fret = false;
		KeyedAttribute ka = asProject.getKeyedAttributeFromAnyKeyRef(krId);
		if (ka != null) {
			if (asProject.getDimensions() != null) {
				for(Dimension dim : asProject.getDimensions().getDimensions()) {
					for (Hierarchy hier : dim.getHierarchy()) {
						for (Level level : hier.getLevel()) {
							if (level.getPrimaryAttribute().equals(ka.getId())) {
								// Only the first attribute ref of the primary level decides
								for(AttributeRef ar : level.getAttributeRefsOnly()) {
									Attribute attr = asProject.getAttributeFromUUID(ar.getAttributeId());
									if (attr.isSecurityAttribute()) {
										return true;
									}
									return false;
								}
							}
						}
					}
				}
			}
		} else {
			Attribute attribute = asProject.getAttributeFromKeyRef(krId);
			if (attribute != null) {				
				if(attribute.isSecurityAttribute()) {
					fret = true;
				}
			}
		}
		return fret;
	}

	/**
	 * Returns a log description when the partition element is a security attribute ref or a key
	 * ref into a security dimension. Returns null when the element should be kept; any other
	 * element name also gives null.
	 */
	private String securityEltRemoval(Schema asProject, JAXBElement elt) {
		if (elt.getName().getLocalPart().equals("attribute-ref")) {
			Attribute attr = asProject.getAttributeFromUUID(((FlatProtoAttributeRef) elt.getValue()).getId());
			if (attr != null) {
				if (attr.isSecurityAttribute()) {
					return "attribute '" + attr.getName() + "'";
				}
			}
		}
		if (elt.getName().getLocalPart().equals("key-ref")) {
			if (krInSecurityDimension(asProject, ((FlatProtoAttributeRef) elt.getValue()).getId())) {
				return "key with ID '" + ((FlatProtoAttributeRef) elt.getValue()).getId() + "'";
			}
		}
		return null;
	}
	
	/**
	 * Same check for a bare attribute UUID: a description if it is a security attribute, null
	 * otherwise.
	 */
	private String securityEltRemoval(Schema asProject, String refId) {
		Attribute attr = asProject.getAttributeFromUUID(refId);
		if (attr != null) {
			if (attr.isSecurityAttribute()) {
				return "attribute '" + attr.getName() + "'";
			}
		}
		return null;
	}

	/**
	 * For each cube, drops partition elements whose id was removed or that are security attributes
	 * or keys. Remaining elements must have valid ref paths or an exception is thrown.
	 */
	private void removeFromPartitions(Map<String, String> idsToRemove) throws ASValidationException {
		Tools.printHeader("Remove partitions defined on elements that have been removed from project, check that ref-ids exist, and remove security keys"); 
		for (Cubes.Cube cube : asProject.getCubes().getCube()) {		
			// With an empty idsToRemove the whole block is skipped, so neither the security
			// removal nor the orphan check runs for that cube.
			if (idsToRemove.size() > 0 && cube.getProperties() != null) {
				CubeProperties.Partitions partitions = cube.getProperties().getPartitionsProp();
				if (partitions != null) {
					List<JAXBElement<?>> newParts = new ArrayList<JAXBElement<?>>();
					for (JAXBElement elt : partitions.getFlatProtoAttribute()) {
						if (! idsToRemove.containsKey(((FlatProtoAttributeRef) elt.getValue()).getId())) {						
							String securityRemoval = securityEltRemoval(asProject, elt);							
							if (securityRemoval != null) {
								logger.warn("[527] Removing security " + securityRemoval + " from partitions on cube '" + 
										cube.getName() + "' because security elements are invalid in partitions");
							} else {
								newParts.add(elt);
							}
						}
					}
					if (newParts.size() == 0) {
						logger.warn("[509] Removing partitions on cube '" + cube.getName() + "' because their components no longer exist");
						cube.getProperties().removeProperty("partitions");
					} else if (newParts.size() < partitions.getFlatProtoAttribute().size()) {
						logger.warn("[509] Removing some partitions elements on cube '" + cube.getName() + "' because they can no longer be found");
						partitions.getFlatProtoAttribute().clear();
						partitions.getFlatProtoAttribute().addAll(newParts);
					}
				}
				
				// Reads the property again because it may have been dropped just above. When it is
				// still there, partitions is the list that was filtered.
				if (cube.getProperties().getPartitionsProp() != null) {
					for (JAXBElement elt : partitions.getFlatProtoAttribute()) {				
						FlatProtoAttributeRef attr = (FlatProtoAttributeRef) elt.getValue();
						// A broken ref path is not dropped here. It fails the whole validation
						// with [831].
						if ( ! asProject.refListIsValid(attr.findRefPathRefIds(asProject))) {
							throw new ASValidationException(
									"[831] Partition attribute '" + 
									(String) Tools.coalesce( 
											new String[] { 
													asProject.getAttributeNameFromAnyKeyRef(attr.getId()), 
													attr.getId()}) + 
									"' contains a relationship reference on cube '" + cube.getName() + 
									"' which appears to be orphaned. The partition should be dropped and recreated");								
						}
					}
				}
			}
		}
	}

	/**
	 * Prunes the project in place down to what the cube relationships reach and returns the names
	 * of the datasets kept. Every removed object's id goes into idsToRemove, mapped to a readable
	 * reason. The passes below run in a fixed order because each later pass reads ids that earlier
	 * passes added.
	 */
	private Set<String> removeUnusedCubesDatasetsAndDims(ConfigProperties appConfig, Map<String, String> idsToRemove) throws ASValidationException, JAXBException, IOException {
				
		Tools.printHeader("Removes datasets and dimensions not used by relationships. Takes a set of UUIDs for attributes and measures and removes those objects and the elements that use them");
		
		Set<String> allDatasets = new HashSet<String>();
		Set<String> allDimensions = new HashSet<String>();
		Set<String> allCalculations = new HashSet<String>();
		
		populateSets(allDatasets, allDimensions);

		MLProject mlProjectWithRelationships = new MLProject();
		Set<String> usedDatasets = new HashSet<String>();
		Set<String> usedDimensions = new HashSet<String>();
		Set<String> usedDegenerates = new HashSet<String>();
		
		String cubeName = cubeNameToFilter(appConfig);
		if (asProject.getCubes().getCube().size() > 1 && Tools.hasStringValue(cubeName)) {
			Cubes newCubes = new Cubes();
			for (Cubes.Cube cube : asProject.getCubes().getCube()) {
				if (Tools.hasStringValue(asProject.cubeFilter) && !cube.getName().equals(cubeName)) {
					continue;
				}
				newCubes.getCube().add(cube);
			}
			asProject.setCubes(newCubes);
		}

		// Runs after the cube filter, so it sees only the cubes kept.
		AtScaleToML.addJoinsIn(asProject, mlProjectWithRelationships, true, null);

		for (Cubes.Cube cube : asProject.getCubes().getCube()) {	
			MLModel mlModel = mlProjectWithRelationships.modelFromName(cube.getName());
			if (mlModel != null) {																
				if (Tools.hasListValueAny(mlModel.getRelationships())) {
					for (MLRelationship mlRelationship : mlProjectWithRelationships.gatherFactRelationships()) {
						usedDatasets.add(Tools.baseName(mlRelationship.getFrom().getDataset(), ".dataset"));
						usedDatasets.add(asProject.asDatasetNameFromAttribute(mlRelationship.getTo().getLevel()));
						usedDimensions.add(mlRelationship.getTo().getDimension());
					}
				}
			}
		}

		//Dimensions of dims
		Set<String> projectDimensions2 = new HashSet<String>();
		// Dimensions reached from used ones are gathered in a separate set and merged afterwards.
		// Adding to usedDimensions while iterating it would throw ConcurrentModificationException.
		for (String projectDimension : usedDimensions) {
			asProject.addDatasetsAndDimensions(mlProjectWithRelationships, projectDimension, projectDimensions2, usedDatasets);
		}
		
		for (String cd : projectDimensions2) {
			usedDimensions.add(cd);
		}		

		for (Cubes.Cube cube : asProject.getCubes().getCube()) {
			if (cube.getDimensions() != null) {
				for ( Dimension dim : cube.getDimensions().getDegenerateDimensionsOnly()) {
					usedDegenerates.add(dim.getName());
					for (Hierarchy hier : dim.getHierarchy()) {
						for (Level level : hier.getLevel()) {
							// Also add the datasets of degenerate dimension levels
							usedDatasets.add(asProject.datasetNameFromCubeAttrRefId(cube, level.getPrimaryAttribute()));
						}
					}
				}
			}
			if (cube.getAttributes() != null) {
				if (cube.getAttributes().getAttributesOnly() != null) {
					// A measure with a key ref counts its key's dataset as used; otherwise its own
					// attribute id gives the dataset.
					for(Attribute meas :  cube.getAttributes().getAttributesOnly()) {
						KeyRef kr = meas.getKeyRef();
						if (kr != null) {
							usedDatasets.add(asProject.datasetNameFromCubeKeyRefId(cube, kr.getId()));
							continue;
						}
						usedDatasets.add(asProject.datasetNameFromCubeAttrRefId(cube, meas.getId()));
					}
				}
			}
		}

		// Only logs here; the datasets are actually dropped below.
		if (allDatasets.size() > usedDatasets.size()) {
			Set<String> newDSSet = Tools.subset(allDatasets, usedDatasets);		
			logger.warn("[505] Removing " + newDSSet.size() + " dataset(s) because they are not used: " + Tools.printFirstElements(newDSSet, Constants.numElements));
		}
		Set<String> newDimSet = Tools.subset(allDimensions, usedDimensions);
		if ( newDimSet.size() > 0) {
			logger.warn("[505] Removing " + newDimSet.size() + " dimension(s) because they are not used: " + Tools.printFirstElements(newDimSet, Constants.numElements)); 
		}

		// A dataset ref survives only if its dataset is used and its logical section has at least
		// one key or attribute ref. Each cube always gets a new container, empty rather than null
		// when nothing is kept.
		for (Cubes.Cube cube : asProject.getCubes().getCube()) {
			Cubes.Cube.DataSets newCubeDatasets = new Cubes.Cube.DataSets();
			if (cube.getDataSets() != null) {
				for (DataSetRef dsr : cube.getDataSets().getCubeDataSet()) {
					if (usedDatasets.contains(dsr.getDataset(asProject).getName())) {
						if (dsr.getLogical().getKeyRefOrAttributeRef() != null && dsr.getLogical().getKeyRefOrAttributeRef().size() > 0) {
							// If the dataset is used and there are relationships-dims on the dataset - keep it
							newCubeDatasets.getCubeDataSet().add(dsr);
						} else { // drop the dataset if no relationships are used
							idsToRemove.put(dsr.getId(), asProject.datasetNameFromUUID(dsr.getId()) + " (fact dataset not used)");
						} 				
					} else { // Drop the dataset ref since this dataset is not used in relationships
						idsToRemove.put(dsr.getId(), asProject.datasetNameFromUUID(dsr.getId()) + " (fact dataset not used)");
					}
				}
			}
			cube.setDataSets(newCubeDatasets);
		}

		DataSets newDatasets = new DataSets();
		for (DataSet ds : asProject.getDataSets().getDataSet()) { 
			if (usedDatasets.contains(ds.getName())) {
				newDatasets.getDataSet().add(ds);
			} else {
				idsToRemove.put(ds.getId(), asProject.datasetNameFromUUID(ds.getId()) + " (dataset not used)");
				// Remove any key for incremental indicator on the unused dataset
				ds.removeKeyForIncrementalIndicator(asProject);
				continue;
			}
		}
		asProject.setDataSets(newDatasets);

		Map<String, Boolean> usedAttributes = new HashMap<String, Boolean>();
		if (asProject.getDimensions() != null) {
			Dimensions newDimensions = new Dimensions();
			for (Dimension dim : asProject.getDimensions().getDimensions()) { 
				if (usedDimensions.contains(dim.getName())) {
					newDimensions.getDimensions().add(dim);
				} else {
					idsToRemove.put(dim.getId(), dim.getName() + " (dim not used)");				
				}
				// Levels of removed dimensions are still walked so that their joins are recorded
				// in idsToRemove.
				for (Hierarchy hierarchy : dim.getHierarchy()) {
					for (Level level: hierarchy.getLevel()) {
						if (usedDimensions.contains(dim.getName())) {
							usedAttributes.put(level.getPrimaryAttribute(), true);
						}
						if (level.getKeyedAttributeRefOrAttributeRef() != null) {
							if (level.getKeyedAttributeRefOrAttributeRef().size() > 0) {
								if (usedDimensions.contains(dim.getName())) { // This is a used dim
									List<Annotated> newKARsOrARs = new ArrayList<Annotated>();
									for(Annotated annot : level.getKeyedAttributeRefOrAttributeRef()) {
										KeyedAttributeRef kar = null;
										// The class is compared exactly, so subclass instances
										// match neither branch and are dropped from the level. The
										// two branches cannot both match.
										if (annot.getClass().equals(KeyedAttributeRef.class)) {
											kar = (KeyedAttributeRef) annot;
											usedAttributes.put(kar.getAttributeId(), true);
											if (rolePlayUsedOrNone(kar, mlProjectWithRelationships, dim.getName())) {
												newKARsOrARs.add(annot);
											} else {
												idsToRemove.put(kar.getRefId(), asProject.getAttributeNameFromUUID(kar.getRefId()) + " (unused role-played join)");
											}
										} if (annot.getClass().equals(AttributeRef.class)) {
											usedAttributes.put(((AttributeRef) annot).getAttributeId(), true);
											newKARsOrARs.add(annot);
										}
									}									
									// Rewrites the level's live list in place.
									level.getKeyedAttributeRefOrAttributeRef().clear();
									level.getKeyedAttributeRefOrAttributeRef().addAll(newKARsOrARs);	
								} else { // This is not a used dim
									for (KeyedAttributeRef kar: level.getKeyedAttributeRefsOnly()) {
										if (Tools.hasStringValue(kar.getRefId())) {
											idsToRemove.put(kar.getRefId(), "join from " + asProject.getAttributeNameFromUUID(level.getId()) + " in removed dim");
										}
									}
								}
							} 
						}
					}
				}
			}
			asProject.setDimensions(newDimensions);
		}

		for (Cubes.Cube cube : asProject.getCubes().getCube()) {
			Cubes.Cube.Dimensions newCubeDimensions = new Cubes.Cube.Dimensions();
			if (cube.getDimensions() != null) {
				// Only degenerate dimensions are copied into the new container, so any other cube
				// dimension entries are gone after this pass.
				for(Dimension cubeDim : cube.getDimensions().getDegenerateDimensionsOnly()) {
					if(usedDegenerates.contains(cubeDim.getName())) {
						newCubeDimensions.getDimensionRefOrDimension().add(cubeDim);
						for (Hierarchy hierarchy : cubeDim.getHierarchy()) {
							for (Level level: hierarchy.getLevel()) {
								usedAttributes.put(level.getPrimaryAttribute(), true);
								for(Annotated secondary : level.getKeyedAttributeRefOrAttributeRef()) {
									if (secondary.getClass().equals(KeyedAttributeRef.class)) {
										usedAttributes.put(((KeyedAttributeRef) secondary).getAttributeId(), true);
									} else {
										if (secondary.getClass().equals(Attribute.class)) {
											usedAttributes.put(((Attribute) secondary).getId(),  true);
										} else {
											if (secondary.getClass().equals(AttributeRef.class)) {
												usedAttributes.put(((AttributeRef) secondary).getAttributeId(),  true);
											}
										}
									}
								}					
							}
						}
					} else {
						idsToRemove.put(cubeDim.getId(), cubeDim.getName() + " (degen dim not used)");
					}
				}
			}
			cube.setDimensions(newCubeDimensions);
		}


		// Keyed and plain attributes are kept only if a level referenced them. Other kinds pass
		// through here and are filtered by the next pass.
		Attributes newAttributes = new Attributes();
		if (asProject.getAttributes() != null) {
			for (MandatoryId attribute : asProject.getAttributes().getAttributeKeyOrKeyedAttributeOrAttribute()) {
				if (attribute.getClass().equals(KeyedAttribute.class)) {
					KeyedAttribute ka = (KeyedAttribute) attribute;
					if (usedAttributes.containsKey(ka.getId())) {
						
						newAttributes.getAttributeKeyOrKeyedAttributeOrAttribute().add(ka);
					} else {
						idsToRemove.put(attribute.getId(), (ka).getName() +
								" (in unused dim" +")");
						idsToRemove.put(((KeyedAttribute)attribute).getKeyRef(), (ka).getName() + 
								" (key in unused dim)");
						if (ka.getProperties() != null) {
							Ordering ordering = ka.getProperties().getPropOrdering();
							if (ordering != null) {
								if (ordering.getSortKey() != null) {
									if (ordering.getSortKey().getKeyRef() != null) {
										if (Tools.hasStringValue(ordering.getSortKey().getKeyRef().getId())) {
											idsToRemove.put(ordering.getSortKey().getKeyRef().getId(), 
													ka.getName() + 
													" (ordering key in unused security dim)");
										}
									}
								}
							}
						}
					}					
				} else {
					if (attribute.getClass().equals(Attribute.class)) {
						Attribute attr = (Attribute) attribute;
						if (usedAttributes.containsKey(attr.getId())) {
							newAttributes.getAttributeKeyOrKeyedAttributeOrAttribute().add(attr);
						} else {
							idsToRemove.put(attr.getId(), ((Attribute) attribute).getName(asProject) +
									" (in unused security dim)");
							String lookupKeyRef = attr.lookupKeyRef();
							if (Tools.hasStringValue(lookupKeyRef)) {
								idsToRemove.put(lookupKeyRef,
											asProject.getAttributeNameFromAnyKeyRef(lookupKeyRef) +
											" (key in unused security dim)");
							}
						}
					} else {
						newAttributes.getAttributeKeyOrKeyedAttributeOrAttribute().add(attribute);
					}
				}
			}
			asProject.setAttributes(newAttributes);
		}

		// Must follow the pass above, which puts the key refs of removed keyed attributes into
		// idsToRemove. Attribute keys are then dropped when their id is there.
		if (asProject.getAttributes() != null) {
			newAttributes = new Attributes();			
			for (MandatoryId attribute  : asProject.getAttributes().getAttributeKeyOrKeyedAttributeOrAttribute()) {
				if (attribute.getClass().equals(AttributeKey.class)) {
					if (idsToRemove.containsKey(attribute.getId()) == false) {
						newAttributes.getAttributeKeyOrKeyedAttributeOrAttribute().add(attribute);
					}						
				} else {
					newAttributes.getAttributeKeyOrKeyedAttributeOrAttribute().add(attribute);
				}							
			}
			asProject.setAttributes(newAttributes);				
		}
				
		// Only keyed attributes on cubes are filtered; every other cube attribute is kept as is.
		for (Cubes.Cube cube : asProject.getCubes().getCube()) {

			Attributes newCubeAttributes = new Attributes();

			if (cube.getAttributes() != null) {
				for (MandatoryId attribute : cube.getAttributes().getAttributeKeyOrKeyedAttributeOrAttribute()) {
					if (attribute.getClass().equals(KeyedAttribute.class)) {

						if (usedAttributes.containsKey(attribute.getId())) {
							newCubeAttributes.getAttributeKeyOrKeyedAttributeOrAttribute().add(attribute);
						} else {
							KeyedAttribute ka = (KeyedAttribute) attribute;
							idsToRemove.put(attribute.getId(), (ka).getName()  
									+ " (degen attribute in unused dim)");
							idsToRemove.put(((KeyedAttribute)attribute).getKeyRef(), (ka).getName() +
											" (key in unused dim)");
							if (ka.getProperties() != null) {
								Ordering ordering = ka.getProperties().getPropOrdering();
								if (ordering != null) {
									if (ordering.getSortKey() != null) {
										if (ordering.getSortKey().getKeyRef() != null) {
											if (Tools.hasStringValue(ordering.getSortKey().getKeyRef().getId())) {
												idsToRemove.put(ordering.getSortKey().getKeyRef().getId(), 
														ka.getName() + 
														" (ordering in unused dim)");
											}
										}
									}
								}
							}
						}					


					} else {
						newCubeAttributes.getAttributeKeyOrKeyedAttributeOrAttribute().add(attribute);
					}
				}
			}
			cube.setAttributes(newCubeAttributes);
		}


		// Check that all logical dataset key refs are used and attributes used - or remove key refs and attribute refs
		for (DataSet ds : asProject.getDataSets().getDataSet()) {
			List<Object> newLogicalElements = new ArrayList<Object>(); 
			// Elements that are neither key refs nor attribute refs are not carried over.
			for (Object obj : ds.getLogical().getKeyRefOrAttributeRef()) {
				if ( obj.getClass().equals(DataSetKeyRef.class)) {
					DataSetKeyRef kr = (DataSetKeyRef) obj;		
					// Drop key refs that were removed or whose first relationship ref was removed
					if (kr.getRefPath() != null && kr.getRefPath().getRef().size() != 0
							&& (!Tools.hasListValueAny(kr.getRefPath().getRef())
									|| idsToRemove.containsKey(((RefPath.Ref) kr.getRefPath().getRef().get(0)).getId()))
							|| idsToRemove.containsKey(kr.getId())) {
						continue;
					}
					newLogicalElements.add(obj);
				} else if (obj.getClass().equals(DataSetAttributeRef.class)) {				
					if (idsToRemove.containsKey(((DataSetAttributeRef) obj).getId()) == false) {
						newLogicalElements.add(obj);
					}
				}
			}

			// Rewrites the live logical list; it has to run after all the attribute pruning above
			// so that the removed ids are known.
			ds.getLogical().getKeyRefOrAttributeRef().clear();
			ds.getLogical().getKeyRefOrAttributeRef().addAll(newLogicalElements);
		}


		// Collects the calc ids referenced by cubes and by dimension calculation groups.
		// Duplicates are harmless since the list is only searched.
		ArrayList<String> cubeCalcs = new ArrayList<String>();		
		for (Cubes.Cube cube : asProject.getCubes().getCube()) {			
			if (cube.getCalculatedMembers()!= null) {
				for(CalculatedMemberUsage calc : cube.getCalculatedMembers().getCalculatedMemberRef()) {
					cubeCalcs.add(calc.getId());
				}
			}
			
		}
		
		if ( asProject.getDimensions() != null) {
			for (Dimension dim : asProject.getDimensions().getDimensions()) {
				for (CalculationGroup calcGroup : dim.getCalculationGroup()) {					
					// Every calculation group is expected to have a calculated-members section.
					for (CalculatedMemberUsage usage : calcGroup.getCalculatedMembers().getCalculatedMemberRef()) {
						cubeCalcs.add(usage.getId());
					}					
				}				
			}			
		}		

		CalculatedMembers newCalcs = new CalculatedMembers();  
		if ( asProject.getCalculatedMembers() != null) {
			for (CalculatedMember calc : asProject.getCalculatedMembers().getCalculatedMember()) {
				// A calculated member not referenced from any cube or calculation group is removed
				// and logged in idsToRemove.
				if (cubeCalcs.contains(calc.getId())) {
					newCalcs.getCalculatedMember().add(calc);
				} else {
					idsToRemove.put(calc.getId(),calc.getName() + " (calc not referenced by models)");
				}
			}
			asProject.setCalculatedMembers(newCalcs);
		}		

		return usedDatasets;
	}
	

}
