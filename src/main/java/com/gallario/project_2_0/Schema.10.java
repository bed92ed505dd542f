package com.gallario.project_2_0;

import com.gallario.Application;
import com.gallario.configuration.ConfigProperties;
import com.gallario.ml_model.MLDimension;
import com.gallario.ml_model.MLModel;
import com.gallario.ml_model.MLProject;
import com.gallario.ml_model.MLRelationship;
import com.gallario.utils.Tools;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * JAXB writes child elements in this propOrder, and every mapped field of this class must appear
 * in it, so a newly mapped field has to be added here as well.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"properties", "attributes", "dimensions", "dataSets", "calculatedSets", "calculatedMembers", "cubes", "perspectives", "physicalMap", "rolePlayMap", "cubeFilter", "datasetToCubesMap", "datasourceToDatasetsMap", "rptIdToDatasourceMap", "connectionDetailsMap"})
@XmlRootElement(name = "schema", namespace = "http://www.gallario.com/xsd/project_2_0")
public class Schema extends Annotated {
	private static final Logger logger = LogManager.getLogger(Schema.class);

	@XmlAttribute(name = "name", required = true)
	protected String name;

	// The ".dataset" suffix is removed before the dataset lookup. A cube with no data-sets uses
	// none.
	private boolean datasetUsedByCube(String dataset, Cubes.Cube cube) {
		String dsrId = datasetFromName(Tools.baseName(dataset, ".dataset")).getId();
		if (cube.getDataSets() != null) {
			for (DataSetRef dsr : cube.getDataSets().getCubeDataSet()) {
				if (dsrId.equals(dsr.getId())) return true;
			}
		}
		return false;
	}
	
	// This returns one list of ref ids per relationship chain that addRefList builds for
	// sourceDimName. Relationships with no ref id in this cube are left out, so an inner list can
	// be empty.
	public List<List<String>> refListsFromCubeAndDim(MLProject mlProject, Schema asProject, Cubes.Cube cube, String sourceDimName) {
		List<List<MLRelationship>> relList = new ArrayList<List<MLRelationship>>();
		List<List<String>> refList = new ArrayList<List<String>>();
		List<String> innerRefList;
		
		MLModel model = mlProject.modelFromName(cube.getName());
		if (model.getRelationships() != null) {
			for (MLRelationship mlRelationship : model.getRelationships()) {
				relList = mlProject.addRefList(new ArrayList<MLRelationship>(),relList,mlRelationship,sourceDimName);
			}
		}
		Integer listNo = 1;
		for (List<MLRelationship> outerList : relList) {
			innerRefList = new ArrayList<String>();
			for (MLRelationship innerRel : outerList) {
				String id = innerRel.asRefId(asProject,cube);
				if (Tools.hasStringValue(id)) {
					innerRefList.add(id);
				}
			}
			listNo++;
			refList.add(innerRefList);
		}
		return refList;
	}

	// Cubes are searched before the project-level datasets. In both, the dataset name is compared
	// case-insensitively with the relationship's from-dataset after removing ".dataset". The
	// result is null when neither search finds a ref-path.
	public String asRefIdFromMlRelName(MLProject mlProject, String mlRelName) {
		KeyedAttribute rightKA;
		MLRelationship mlRel = mlProject.mlRelationshipFromName(mlRelName);
		rightKA = getKeyedAttributeFromNameAndDim(mlRel.getTo().getLevel(), mlRel.getTo().getDimension(), null);

		// Search CUBES for refId
		for (Cubes.Cube cube : getCubes().getCube()) {
			if (cube.getDataSets() != null) {
				for (DataSetRef dsr : cube.getDataSets().getCubeDataSet()) {
					if (getDatasetFromUUID(dsr.getId()).getName().equalsIgnoreCase(Tools.baseName(mlRel.getFrom().getDataset(),".dataset"))) {
						for (DataSetKeyRef dskr : dsr.getLogical().getKeyRefsOnly()) {
							// Check if keyRef matches 
							if (dskr.getId().equalsIgnoreCase(rightKA.getKeyRef())) {
								// Check if role-playing dim matches
								if (Tools.stringsMatchCaseInsensitive(mlRel.getRole_play(),dskr.rolePlayString())) {
									// Check if ref-path exists
									if (Tools.hasStringValue(dskr.refPathId())) {
										return dskr.refPathId();
									}
								}
							}
						}
					}
				}
			}
		}

		// Not found in the cubes, so use the project-level datasets
		for (DataSet leftDS : getDataSets().getDataSet()) {
			if (leftDS.getName().equalsIgnoreCase(Tools.baseName(mlRel.getFrom().getDataset(),".dataset"))) {
				for (DataSetKeyRef leftKR : leftDS.getLogical().getKeyRefsOnly()) {
					// At project level the key-ref id must match exactly and the join columns must
					// match in the same order. A level must also reference the ref-path for it to
					// count.
					if (leftKR.getId().equals(rightKA.getKeyRef()) && Tools.listsMatchWithOrderCaseInsensitive(leftKR.getColumns(), mlRel.getFrom().getJoin_columns())) {
						String leftKRString = leftKR.refPathId();
						if (Tools.hasStringValue(leftKRString)) {
							// Look for ref-path
							for (Dimension leftDim : getDimensions().getDimensions()) {
								for (Hierarchy hier : leftDim.getHierarchy()) {
									for (Level level: hier.getLevel()) {
										for (KeyedAttributeRef leftKAR : level.getKeyedAttributeRefsOnly()) {
											if (Tools.hasStringValue(leftKAR.getRefId()) && leftKAR.getRefId().equals(leftKRString)) {
												if (Tools.noneOrMatchCaseInsensitive(mlRel.getRole_play(), leftKAR.refNamingString())) {
													return leftKRString;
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
		
		return null;
	}
	
	// This works the other way from asRefIdFromMlRelName: it turns a ref-path id back into an ML
	// relationship name. Later passes overwrite what earlier ones found. A null modelName searches
	// every cube. The result is null when no relationship matches or no right-side keyed attribute
	// was found.
	public String mlRelationshipNameFromRef(Schema asProject, MLProject mlProject, String refId, String modelName) {
		String prefix = null;
		KeyedAttribute rightKA = null;
		String rightDimName = null;
		String leftDatasetName = null;
		List<String> leftColumns = new ArrayList<String>();
		String leftKRString;
		
		// Try cubes first
		cubeLoop:
		for (Cubes.Cube cube : getCubes().getCube()) {
			if ((modelName != null) && ((! cube.getName().equalsIgnoreCase(modelName)))) continue;
			if (cube.getDataSets() != null) {
				for (DataSetRef dsr : cube.getDataSets().getCubeDataSet()) {
					for (DataSetKeyRef dskr : dsr.getLogical().getKeyRefsOnly()) {
						leftKRString = dskr.refPathId();
						// Check if ref-path exists
						if (Tools.hasStringValue(leftKRString) && leftKRString.equals(refId)) {
							leftDatasetName = dsr.getDataset(asProject).getName();
							leftColumns = dskr.getColumns();
							rightKA = asProject.getKeyedAttributeFromProjectKeyRef(dskr.getId());
							rightDimName = rightKA.getDimensionName(asProject);
							prefix = dskr.rolePlayString();
							break cubeLoop;
						}
					}
				}
			}
		}

		// If not found in cubes, use project-level data-sets
		if (! Tools.hasStringValue(leftDatasetName)) {
			datasetLoop:
			for (DataSet ds : getDataSets().getDataSet()) {
				for (DataSetKeyRef dskr : ds.getLogical().getKeyRefsOnly()) {
					leftKRString = dskr.refPathId();
					// Check if ref-path exists
					if (Tools.hasStringValue(leftKRString) && leftKRString.equals(refId)) {
						leftDatasetName = ds.getName();
						leftColumns = dskr.getColumns();
						rightKA = asProject.getKeyedAttributeFromProjectKeyRef(dskr.getId());
						rightDimName = rightKA.getDimensionName(asProject);
						prefix = dskr.rolePlayString();
						break datasetLoop;
					}
				}
			}
		}
		
		// A level's keyed-attribute ref on this ref-path sets the right side and the role-play prefix
		dimLoop:
		for (Dimension leftDim : getDimensions().getDimensions()) {
			for (Hierarchy hier : leftDim.getHierarchy()) {
				for (Level level: hier.getLevel()) {
					for (KeyedAttributeRef leftKAR : level.getKeyedAttributeRefsOnly()) {
						if (Tools.hasStringValue(leftKAR.getRefId()) && leftKAR.getRefId().equals(refId)) {
							// The prefix is replaced only when the ref carries a new-ref naming;
							// otherwise it keeps the role-play string from the dataset key-ref.
							if (leftKAR.getProperties() != null && leftKAR.getProperties().getRefPath() != null && leftKAR.getProperties().getRefPath().getNewRef() != null) {
								prefix = leftKAR.getProperties().getRefPath().getNewRef().getRefNaming();
							}
							rightKA = getAnyKeyedAttributeFromUUID(leftKAR.getAttributeId());
							rightDimName = getDimensionNameFromAttrUUID(leftKAR.getAttributeId());
							break dimLoop;
						}
					}
				}
			}
		}

		// On left side, take the first project-level dataset key-ref on this ref-path
		leftLoop:
		for (DataSet leftDS : getDataSets().getDataSet()) {
			for (DataSetKeyRef leftKR : leftDS.getLogical().getKeyRefsOnly()) {
				leftKRString = leftKR.refPathId();
				if (Tools.hasStringValue(leftKRString) && leftKRString.equals(refId)) {
					leftDatasetName = leftDS.getName();
					leftColumns = leftKR.getColumns();
					break leftLoop;
				}
			}
		}
		
		// Match against the ML project's model and dimension relationships
		for (MLModel mlModel : mlProject.getModels()) {
			if (mlModel.getRelationships() != null) {
				for (MLRelationship mlRel : mlModel.getRelationships()) {
					 // The dataset name is stored without the suffix, so ".dataset" is added back
					 // to compare with ML relationship names.
					 if ((rightKA != null) && mlRel.matches(Tools.addSuffix(leftDatasetName, ".dataset"),leftColumns,rightDimName,rightKA.getName(),prefix)) {
						 return mlRel.getUnique_name();
					 }
				}
			}
		}
		if (mlProject.getDimensions() != null) {
			for (MLDimension mlDimension : mlProject.getDimensions()) {
				if (mlDimension.getRelationships() != null) {
					for (MLRelationship mlRel : mlDimension.getRelationships()) {
						 if ((rightKA != null) && mlRel.matches(Tools.addSuffix(leftDatasetName, ".dataset"),leftColumns,rightDimName,rightKA.getName(),prefix)) {
							 return mlRel.getUnique_name();
						 }
					}
				}
			}
		}
		return null;
	}

	// For each dataset and cube dataset, the first of each set of identical key-refs is kept.
	// After the rebuild all key-refs come before all attribute-refs, whatever their earlier
	// interleaving.
	public void removeDuplicateKeyRefs() {
		Tools.printHeader("When 2 or more dataset key-ref's (used by relationships) are found that are identical, the duplicates are removed");

		// First check data-sets, then each cube's data-set's		
		for (DataSet ds : getDataSets().getDataSet()) {
			List<Object> newKeys = new ArrayList<Object>();
			for (DataSetKeyRef kr : ds.getLogical().getKeyRefsOnly()) {
				// Each key-ref is checked only against the key-refs already kept.
				if (kr.existsInList(newKeys)) {
					logger.warn("[515] Duplicate key-ref (" + kr.getId() + ") for embedded relationship found in dataset '" + ds.getName() + "' on column(s) '" + Tools.printList(kr.getColumns(), "") + "' so it will be removed");
				} else {
					newKeys.add(kr);
				}
			}
			// Replace data-set with new version that has only 1 keyref for each relationship (along with the attributes ref's)
			newKeys.addAll(ds.getLogical().getAttributeRefsOnly());
			ds.getLogical().getKeyRefOrAttributeRef().clear();
			ds.getLogical().getKeyRefOrAttributeRef().addAll(newKeys);
		}
		
		for (Cubes.Cube cube : getCubes().getCube()) {
			if (cube.getDataSets() != null) {
				for (DataSetRef dsr : cube.getDataSets().getCubeDataSet()) {
					List<Object> newKeys = new ArrayList<Object>();
					for (DataSetKeyRef kr : dsr.getLogical().getKeyRefsOnly()) {
						if (kr.existsInList(newKeys)) {
							logger.info("[202] Duplicate key-ref for relationship found in cube dataset '" + dsr.getDataset(this).getName() + "' on column(s) '" + Tools.printList(kr.getColumns(),"") + " so it will be removed");
						} else {
							newKeys.add(kr);
						}
					}
					newKeys.addAll(dsr.getLogical().getAttributeRefsOnly());				
					dsr.getLogical().getKeyRefOrAttributeRef().clear();
					dsr.getLogical().getKeyRefOrAttributeRef().addAll(newKeys);
				}
			}
		}
	}
	
	// The id is first checked against each cube's calculated-member usages, then against the
	// calculation groups of each dimension.
	public boolean calcReferenced(String attrId) {
		for (Cubes.Cube cube : getCubes().getCube()) {
			if (cube.getCalculatedMembers() != null) {
				for (CalculatedMemberUsage usage : cube.getCalculatedMembers().getCalculatedMemberRef()) {
					if (usage.getId().equals(attrId)) {
						return true;
					}
				}
			}
		}
		if (getDimensions() != null) {
			for (Dimension dimension : getDimensions().getDimensions()) {
				if (Tools.hasListValueAny(dimension.getCalculationGroup())) {
					for (CalculationGroup group : dimension.getCalculationGroup()) {
						if (group.getCalculatedMembers() != null) {
							for (CalculatedMemberUsage usage : group.getCalculatedMembers().getCalculatedMemberRef()) {
								if (usage.getId().equals(attrId)) {
									return true;
								}
							}
						}
					}
				}
			}
		}
		return false;
	}
	
	public List<String> relPathFromRefList(List<ExistingRefPath.Ref> refList, MLProject mlProject, String cubeName) {
		if (refList == null) return null;
		
		String relName;
		List<String> pathList = new ArrayList<String>();
		// This walks backwards, so the refs [r1, r2, r3] become the relationships [rel3, rel2,
		// rel1]. Refs with an empty id are skipped. One unresolvable ref makes the whole result
		// null.
		for (Integer i=refList.size()-1; i>=0; i--) {
			if (Tools.hasStringValue(refList.get(i).getId())) {
				relName = mlRelationshipNameFromRef(this, mlProject, refList.get(i).getId(), cubeName);
				if (!Tools.hasStringValue(relName)) {
					return null;
				}
				pathList.add(relName);
			}
		}
		return pathList;
	}
	
	public List<String> relPathFromExistingRefPath(ExistingRefPath refPath, MLProject mlProject, String cubeName) {
		if (refPath == null) return null;
		
		List<String> pathList = new ArrayList<String>();
		List<ExistingRefPath.Ref> refList = refPath.getRef();
		
		// Unlike relPathFromRefList, an unresolvable ref is added as a null entry instead of
		// failing the whole path.
		for (Integer i=refList.size()-1; i>=0; i--) {
			if (Tools.hasStringValue(refList.get(i).getId())) {
				pathList.add(mlRelationshipNameFromRef(this,mlProject,refList.get(i).getId(),cubeName));
			}
		}
		return pathList;
	}
	
	public List<ExistingRefPath.Ref> refListFromRelPath(List<String> relationships_path, MLProject mlProject) {
		List<ExistingRefPath.Ref> newRefs = new ArrayList<ExistingRefPath.Ref>();
		if (Tools.hasListValueAny(relationships_path)) {
			// This also walks backwards, so converting a path here and back through
			// relPathFromRefList restores its order. A null or empty path gives an empty list. Any
			// relationship without a ref id gives null.
			for (Integer i=relationships_path.size()-1; i>=0; i--) {
				ExistingRefPath.Ref ref = new ExistingRefPath.Ref();
				ref.setId(asRefIdFromMlRelName(mlProject, relationships_path.get(i)));
				if (ref.getId() == null) {
					return null;
				}
				newRefs.add(ref);
			}
		}
		return newRefs;
	}

	// Both an unresolvable path and an empty path return null, because the list is created only
	// when the first ref is added.
	public List<String> refIdsFromPaths(MLProject mlProject, List<String> relationships_path) {
		List<String> refIds = null;
		List<ExistingRefPath.Ref> refs = refListFromRelPath(relationships_path, mlProject);
		// An unresolvable relationship path yields no ref list
		if (refs == null) return null;
		for (ExistingRefPath.Ref ref : refs) {
			if (refIds == null) { refIds = new ArrayList<String>(); }
			
			refIds.add(ref.getId());
		}
		return refIds;
	}

	// The project is cleaned first because it returns the ordering key id that the cube cleanup
	// also has to remove.
	public void removeLevelAttribute(KeyedAttribute kaToRemove) {
		// Remove attribute & key from attributes section
		String orderingId = removeKAFromProject(kaToRemove);
		
		// Remove keyRefs and attrRefs from cubes
		removeKAFromCube(kaToRemove,orderingId);
	}

	private void removeKAFromCube(KeyedAttribute kaToRemove, String orderingId) {
		for (Cubes.Cube cube : getCubes().getCube()) {
			if (cube.getDataSets() != null) {
				for (DataSetRef dsr : cube.getDataSets().getCubeDataSet()) {
					List<Object> newLogical = new ArrayList<Object>();
					for (DataSetKeyRef kr : dsr.getLogical().getKeyRefsOnly()) {
						// Both the attribute's own key-ref and its ordering key-ref are dropped.
						if ((! kr.getId().equals(kaToRemove.getKeyRef())) && (! kr.getId().equals(orderingId))) {
							newLogical.add(kr);
						}
					}
					for (DataSetAttributeRef ar : dsr.getLogical().getAttributeRefsOnly()) {
						if (!ar.getId().equals(kaToRemove.getId())) {
							newLogical.add(ar);
						}
					}
					dsr.getLogical().getKeyRefOrAttributeRef().clear();
					dsr.getLogical().getKeyRefOrAttributeRef().addAll(newLogical);
				}
			}
		}
	}

	// kaToRemove must have properties; they are read with no null check. The rebuilt attributes
	// list is ordered as keys, then the remaining keyed attributes, then plain attributes. The
	// returned ordering id may be null.
	public String removeKAFromProject(KeyedAttribute kaToRemove) {
		List<MandatoryId> newList = new ArrayList<MandatoryId>();
		String orderingId = kaToRemove.getProperties().getPropOrderingID();
		
		// Keys are first in attributes
		for (AttributeKey ak : getAttributes().getAttributeKeysOnly()) {
			if ((! ak.getId().equals(kaToRemove.getKeyRef())) && (! ak.getId().equals(orderingId))) {
				newList.add(ak);
			}
		}
		
		// Keep the other keyed attributes and all plain attributes
		for (KeyedAttribute ka : getAttributes().getKeyedAttributesOnly()) {
			if (!ka.getId().equals(kaToRemove.getId())) {
				newList.add(ka);
			}
		}
		newList.addAll(getAttributes().getAttributesOnly());
		getAttributes().getAttributeKeyOrKeyedAttributeOrAttribute().clear();
		getAttributes().getAttributeKeyOrKeyedAttributeOrAttribute().addAll(newList);

		// Clean up datasets
		for (DataSet ds : getDataSets().getDataSet()) {
			List<Object> newLogical = new ArrayList<Object>();
			for (DataSetKeyRef kr : ds.getLogical().getKeyRefsOnly()) {
				if ((! kr.getId().equals(kaToRemove.getKeyRef())) && (! kr.getId().equals(orderingId))) {
					newLogical.add(kr);
				}
			}
			for (DataSetAttributeRef ar : ds.getLogical().getAttributeRefsOnly()) {
				if (!ar.getId().equals(kaToRemove.getId())) {
					newLogical.add(ar);
				}
			}
			ds.getLogical().getKeyRefOrAttributeRef().clear();
			ds.getLogical().getKeyRefOrAttributeRef().addAll(newLogical);
		}

		return orderingId;
	}

	// This copies the schema by marshalling it to formatted XML text and reading that text back in
	// as a new project.
	public Schema copyProject(ConfigProperties appConfig) throws JAXBException, IOException {
		JAXBContext context = JAXBContext.newInstance(Schema.class);
		Marshaller marshaller = context.createMarshaller();
		
		// output pretty printed
		marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
				
		StringWriter sw = new StringWriter();
		marshaller.marshal(this, sw);
		
		String projectString = sw.toString();
		sw.close();

		return Application.readInProjectFromString(projectString, appConfig);
	}
	
	// Only the first key with this id is checked. The result is false when no such key exists or
	// when its empty-values property is blank.
	public boolean keyHasEmptyValues(String keyId) {
		if (getAttributes() != null && getAttributes().getAttributeKeysOnly() != null) {
			for (AttributeKey ak : getAttributes().getAttributeKeysOnly()) {
				if (ak.getId().equals(keyId)) {
					if (ak.getProperties() != null && Tools.hasStringValue(ak.getProperties().getPropEmptyValue())) {
						return true;
					}
					return false;
				}
			}
		}
		return false;
	}
	
	// A warning is logged only when no key has this id; a key with no empty-values is left
	// unchanged without one.
	public void removeEmptyValuesFromAttrKey(String attrId) {
		if (getAttributes() != null && getAttributes().getAttributeKeysOnly() != null) {
			for (AttributeKey ak : getAttributes().getAttributeKeysOnly()) {
				if (ak.getId().equals(attrId)) {
					if (ak.getProperties() != null && Tools.hasStringValue(ak.getProperties().getPropEmptyValue())) {
						ak.getProperties().removeProperty("empty-values");
					}
					return;
				}
			}
		}
		logger.warn("No attribute-key found for removing empty-values on key: " + attrId);
	}
	
	// Names are compared case-insensitively against every cube's attributes and then the project's
	// calculated members. Each cube must have an attributes section.
	public boolean measureOrCalcExists(String name) {
		for (Cubes.Cube cube : getCubes().getCube()) {
			for (Attribute attr : cube.getAttributes().getAttributesOnly()) {
				if (attr.getName().equalsIgnoreCase(name)) {
					return true;
				}
			}			
		}
		if (getCalculatedMembers() != null) {
			for (CalculatedMember calc : getCalculatedMembers().getCalculatedMember()) {
				if (calc.getName().equalsIgnoreCase(name)) {
					return true;
				}
			}
		}
		return false;
	}
	
	public String cubeNameFromCalcUUID(String calcUuid) {
		for (Cubes.Cube cube : getCubes().getCube()) {
			if (cube.getCalculatedMembers() != null) {
				for (CalculatedMemberUsage usage : cube.getCalculatedMembers().getCalculatedMemberRef()) {
					if (usage.getId().equals(calcUuid)) {
						return cube.getName();
					}
				}
			}
		}
		return null;
	}

	// Only the first calculated member whose name matches case-insensitively is used. The result
	// is null if no cube references that member.
	public String cubeNameFromCalcName(String calcName) {
		for (CalculatedMember calc : getCalculatedMembers().getCalculatedMember()) {
			if (calc.getName().equalsIgnoreCase(calcName)) {
				return cubeNameFromCalcUUID(calc.getId());
			}
		}
		return null;
	}
	
	public String getKeyRefIdFromAttrID(String attributeId) {
		for (KeyedAttribute ka : getAttributes().getKeyedAttributesOnly()) {
			if (ka.getId().equalsIgnoreCase(attributeId)) {
				return ka.getKeyRef();
			}
		}
		return null;
	}
	
	// Attribute-refs in the same dimension collapse to one entry in the set.
	public Set<String> dimensionsFromDataset(DataSet ds) {
		Set<String> dims = new HashSet<String>();
		for (DataSetAttributeRef ar : ds.getLogical().getAttributeRefsOnly()) {
			dims.add(getDimensionNameFromAttrUUID(ar.getId()));
		}
		return dims;
	}

	// A null list counts as valid, and so does an empty one.
	public boolean refListIsValid(List<String> refPathIds) {
		if (refPathIds != null) {
			for (String refPathId : refPathIds) {
				if (!refPathExists(refPathId, null)) {
					return false;
				}
			}
		}
		return true;
	}
	
	public void printStuffXXX(String note) {
		System.out.println("XXX Print AKs with formatting: "+note);
		for (AttributeKey ak : getAttributes().getAttributeKeysOnly()) {
			if (ak.getId().equalsIgnoreCase("ac5c8531-5191-5c67-9d7e-dc10855e40da")) {
				System.out.println("STOP");
			}
			if ((ak.getProperties() != null) && (ak.getProperties().getPropFormatting()!=null)) {
				System.out.println("    AK '"+ak.getId()+"' has formatting property");
			}
		}
	}
}
