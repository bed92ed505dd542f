package com.gallario.project_2_0;
import com.gallario.physical.Physical;
import com.gallario.utils.Tools;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * This class holds all the in-memory classes that can be serialised into and out of XML using JAXB.
 * </p>
 */

@SuppressWarnings("WeakerAccess")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "properties", "attributes", "dimensions", "dataSets", "calculatedSets", "calculatedMembers", "cubes", "perspectives" ,"physicalMap", "rolePlayMap", "cubeFilter",
		"datasetToCubesMap", "datasourceToDatasetsMap", "rptIdToDatasourceMap", "connectionDetailsMap"})
@XmlRootElement(name = "schema", namespace = "http://www.gallario.com/xsd/project_2_0")
public class Schema extends Annotated {

 	// This is a required attribute on the schema root element, so marshalling validation expects
 	// it to be set.
 	@XmlAttribute(name = "name", required = true)
	protected String name;
	// This field is serialised by JAXB field access and is written at the "physicalMap" position
	// in propOrder.
	protected Map<String, Physical> physicalMap = new HashMap<>();

	// Cube attributes are searched before project calculated members, so a cube measure wins over
	// a calc with the same name. Cube names match without case, measure names with case. A blank
	// cubeName searches all cubes. Returns null when nothing matches.
	public String getMeasureOrCalcUUIDFromName(final String measureName, final String cubeName)
	{
		for (Cubes.Cube cube : this.getCubes().getCube()) {
			if (!Tools.hasStringValue(cubeName) || cube.getName().equalsIgnoreCase(cubeName)) {
				for (Attribute attr : cube.getAttributes().getAttributesOnly()) {
					if (attr.getName().equals(measureName))
						return attr.getId();
				}
			}
		}
		if (this.getCalculatedMembers() != null) {
			for (CalculatedMember calc : this.getCalculatedMembers().getCalculatedMember()) {
				if (calc.getName().equals(measureName))
					return calc.getId();
			}
		}
		return null;
	}

	// Strips every square bracket before the lookup. For example, "[sales].[orders]" looks up
	// "sales.orders".
	private Physical getPhysicalIgnoreBraces(final Map<String, Physical> physicalMap, final String lookup) {
		return physicalMap.get(lookup.replaceAll("\\[", "").replaceAll("]", ""));
	}

	public boolean refPathExists(final String id, final String cubeName) {

		if (!Tools.hasStringValue(id))
			return true;	// a blank or null id counts as existing
		// Cube names are compared case-sensitively here, unlike getMeasureOrCalcUUIDFromName. A
		// blank cubeName searches every cube.
		for (Cubes.Cube cube : this.getCubes().getCube()) {
			if (!Tools.hasStringValue(cubeName) || cube.getName().equals(cubeName)) {
				if (cube.getDataSets() == null)
					continue;
				for (DataSetRef dsr : cube.getDataSets().getCubeDataSet()) {
					for (Object krObject : dsr.getLogical().getKeyRefOrAttributeRef()) {
						if (krObject.getClass().equals(DataSetKeyRef.class))
							if (((DataSetKeyRef) krObject).getRefPath() != null)
								if (((DataSetKeyRef) krObject).getRefPath().getNewRef() != null)
									if (((DataSetKeyRef) krObject).getRefPath().getNewRef().getRefId().equals(id))
										return true;
					}
				}
			}
		}
		// A level ref only counts if some project dataset key ref also starts its ref path with
		// the same id. Only the first step of each path is compared.
		for (com.gallario.project_2_0.Dimension dim : this.getDimensions().getDimensions()) {
			for (Hierarchy hier : dim.getHierarchy()) {
				for (Level level : hier.getLevel()) {
					for (KeyedAttributeRef kar : level.getKeyedAttributeRefsOnly()) {
						if (kar.getRefId() != null)
							if (kar.getRefId().equals(id)) {
								for (DataSet ds : this.getDataSets().getDataSet()) {
									for (DataSetKeyRef kr : ds.getLogical().getKeyRefsOnly()) {
										if (kr.getRefPath() != null)
											if (Tools.hasListValueAny(kr.getRefPath().getRef()))
												if (((RefPath.Ref) kr.getRefPath().getRef().get(0)).getId().equals(id))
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

 	// Stops at the first ref that fails, so semiTag describes only that ref. An empty list returns
 	// true.
 	public boolean validSemiAdditiveRefList(Tools.PassableString semiTag, final String measId, final List<String> refList) {
		for (String ref : refList) {
			if (!refIsDegenerate(ref))		// degenerate refs need no tracing
				if (!refPathExistsForSemiAdditive(semiTag, measId, ref))
					return false;
		}
		return true;
	}
	
	// Searches degenerate dimensions in every cube, not just the cube that owns the measure.
	private boolean refIsDegenerate(final String ref) {
		for (Cubes.Cube cube : this.getCubes().getCube()) {
			for (Dimension degenDim : cube.getDimensions().getDegenerateDimensionsOnly()) {
				for (Hierarchy hier : degenDim.getHierarchy()) {
					for (Level level : hier.getLevel()) {
						if (level.getPrimaryAttribute().equals(ref))
							return true;
					}
				}
			}
		}
		return false;
	}
	
	public boolean refPathExistsForSemiAdditive(Tools.PassableString semiTag, final String measureId, final String levelAttrId) {
		KeyedAttribute levelKA = getProjectKeyedAttributeFromUUID(levelAttrId);
		if (levelKA == null)
		{
			semiTag.value = " (can't find attribute for semi-additive ref " + levelAttrId + ")";
			return false;
		}
		DataSetRef factDSR = cubeDatasetFromAttrUUID(measureId);
		if (factDSR == null) {					// measure attribute is not part of a dataset
			semiTag.value = " (unused measure)";
			return false;
		}
		
		// The search starts at depth 0, so its result counts levels. For example, 1 means the fact
		// dataset holds the level key directly and 2 means the key is reached through one embedded
		// dataset.
		int depth = pathExistsFactToLevel(factDSR, levelKA.getKeyRef(), semiTag, 0);
		switch (depth)
		{
			case 1: // exists and fact is the child to traverse down from
			case 2: // exists and there is one parent to traverse down from
				return true;
				
			case 0: // does not exist
				// Any message the search already left in semiTag, such as the snowflake one, is
				// passed ahead of the generic not-found text.
				semiTag.value = Tools.coalesce(new String[]{semiTag.value, " (path not found to semi-additive ref " + levelAttrId + ")"});
				return false;

			// Depth 3 or more is reachable when embedding chains further. It is reported as
			// unsupported rather than accepted.
			default: // refuse to check any more
				semiTag.value = " (only 1 level of embedding supported for semi-additive ref " + getAnyKeyedAttributeFromUUID(levelAttrId).getName() + ")";
				return false;
		}

	}
	
	// Walks from a level's key ref toward the fact dataset and returns how many hops were needed:
	// 1 when the fact holds the level key directly, and 1 more for each embedding step. It returns
	// 0 when no path is found. The caller accepts only 1 or 2.
	private int pathExistsFactToLevel(DataSetRef factDSR, String levelKR, Tools.PassableString semiTag, final int depth) {
		for (DataSet destDS : getDataSets().getDataSet()) {
			for (DataSetKeyRef kr : destDS.getLogical().getKeyRefsOnly()) {		// if we find the level we are looking for
				if (kr.isComplete() && kr.getId().equals(levelKR)) {
					for (DataSetKeyRef cubeKR : factDSR.getLogical().getKeyRefsOnly())	// and we find it is immediate child of fact attribute, i.e. a normal level
					{
						// Depth 0 on entry returns 1 here, meaning a normal level. Depth 1 returns
						// 2, meaning one embedded parent.
						if (cubeKR.getId().equals(levelKR))
							return depth + 1;	// so immediate parent is depth 1, grandparent (i.e. snowflake parent) is depth 2
					}
					for (DataSet embDS : getDataSets().getDataSet()) {			// else we need to embed up one level to test for a common dataset
						if (!embDS.getId().equals(destDS.getId()))				// other than the dim table from which the level came
							for (DataSetKeyRef embKR : embDS.getLogical().getKeyRefsOnly()) {
								// An incomplete copy of the level key on another dataset marks
								// where the level is embedded. A complete key on that same dataset
								// is the next step up.
								if (embKR.getId().equals(kr.getId())			// embKR on common dataset is dataset ref corresponding to the levelKr
								 && !embKR.isComplete())						// which is incomplete (and thus could be embedded upwards)
									for (DataSetKeyRef embKR2 : embDS.getLogical().getKeyRefsOnly())	// incl perhaps embKR2 for the next level up
									{
										// The second key must differ from the matched one.
										// Otherwise the same incomplete key could be re-entered
										// and the walk would loop on itself.
										if (embKR2.isComplete() && !embKR2.getId().equals(embKR.getId()))	// which has to be complete (but not the one we just found)
										{
											if (keysInSnowflakeDim(kr, embKR2)) {		// and where they are in the same dimension
												// The loop goes on to other candidates after this. A
												// later match or recursion can still succeed while
												// leaving this message in semiTag, so the tag is
												// only meaningful when the final answer is false.
												semiTag.value = " (semi-additive ref to " + getKeyedAttributeFromAnyKeyRef(embKR.getId()).getName() + " on snowflake join which is not allowed)";	// last one wins
												continue;
											}
											// Only the first complete, non-snowflake key beside
											// the incomplete one is followed. The recursion's
											// result is returned as is, so other candidates on
											// this or later datasets are never tried.
											int res = pathExistsFactToLevel(factDSR, embKR2.getId(), semiTag, depth + 1);		// then recurse up to see what we find
											return res;
										}
									}
							}
					}
				}
			}
		}
		return 0;	// no match and not embeddable up to a match were found
	}
	
	// Returns false when either key has no resolvable attribute. An unknown key is then never
	// treated as a snowflake, and the search recurses through it.
	private boolean keysInSnowflakeDim(DataSetKeyRef kr1, DataSetKeyRef kr2) {
		KeyedAttribute attr1 = getKeyedAttributeFromAnyKeyRef(kr1.getId());
		KeyedAttribute attr2 = getKeyedAttributeFromAnyKeyRef(kr2.getId());
		if (attr1 == null || attr2 == null)
				return false;
		if (attr1.getDimensionName(this).equals(attr2.getDimensionName(this)))
			return true;			// same dimension across two levels, i.e. it's a snowflake
		return false;
	}
	
	// Cube dataset key refs are checked before dimension level refs, and the first match wins.
	// Returns "" rather than null, which rolePlaysFromRefPath relies on to drop steps with no role
	// play.
	public String rolePlayFromId(final String refId) {
		for (Cubes.Cube cube :getCubes().getCube()) {
			if (cube.getDataSets() == null)
				continue;
			for (DataSetRef dsr : cube.getDataSets().getCubeDataSet()) {
				for (Object krObject : dsr.getLogical().getKeyRefOrAttributeRef()) {
					if (krObject.getClass().equals(DataSetKeyRef.class))
					{
						if (((DataSetKeyRef)krObject).getRefPath() != null)
							if (((DataSetKeyRef)krObject).getRefPath().getNewRef() != null)
								if (((DataSetKeyRef)krObject).getRefPath().getNewRef().getRefId().equals(refId))
									return ((DataSetKeyRef)krObject).getRefPath().getNewRef().getRefNaming();
					}
				}
			}
		}
		for (com.gallario.project_2_0.Dimension dim : this.getDimensions().getDimensions()) {
			for (Hierarchy hier : dim.getHierarchy()) {
				for (Level level : hier.getLevel()) {
					for (KeyedAttributeRef kar : level.getKeyedAttributeRefsOnly()) {
						if (kar.getProperties() != null)
							if (kar.getProperties().getRefPath() != null)
								if (kar.getProperties().getRefPath().getNewRef() != null)
									if (kar.getProperties().getRefPath().getNewRef().getRefId().equals(refId))
										return kar.getProperties().getRefPath().getNewRef().getRefNaming();
					}
				}
			}
		}
		return "";
	}
	
	// Cube datasets are matched by template and, if attrUUID is given, by attribute id. The
	// dimension pass below needs exact equality with prefix and ignores attrUUID. Returns ""
	// rather than null on a miss.
	public String refIdFromTemplate(final Cubes.Cube cube, final String prefix, final String attrUUID) {
		if (cube != null && cube.getDataSets() != null) {
			for (DataSetRef dsr : cube.getDataSets().getCubeDataSet()) {
				for (Object krObject : dsr.getLogical().getKeyRefOrAttributeRef()) {
					if (krObject.getClass().equals(DataSetKeyRef.class)) {
						if (((DataSetKeyRef) krObject).getRefPath() != null)
							if (((DataSetKeyRef) krObject).getRefPath().getNewRef() != null)
								if (Tools.hasStringValue(((DataSetKeyRef) krObject).getRefPath().getNewRef().getRefNaming()))
									if (Tools.templateMatches(((DataSetKeyRef) krObject).getRefPath().getNewRef().getRefNaming(), prefix))	// match to prefix
										if (!Tools.hasStringValue(attrUUID)
										 || (attrUUID.equals(((DataSetKeyRef) krObject).getRefPath().getNewRef().getAttributeId())))		// and to a given attr, if one was specified
										return ((DataSetKeyRef) krObject).getRefPath().getNewRef().getRefId();
					}
				}
			}
		}
		for (com.gallario.project_2_0.Dimension dim : this.getDimensions().getDimensions()) {
			for (Hierarchy hier : dim.getHierarchy()) {
				for (Level level : hier.getLevel()) {
					for (KeyedAttributeRef kar : level.getKeyedAttributeRefsOnly()) {
						if (kar.getProperties() != null)
							if (kar.getProperties().getRefPath() != null)
								if (kar.getProperties().getRefPath().getNewRef() != null)
									if (kar.getProperties().getRefPath().getNewRef().getRefNaming().equals(prefix))
										return kar.getProperties().getRefPath().getNewRef().getRefId();
					}
				}
			}
		}
		return "";
	}

	// The hierarchy id is compared without case, while hierIdFromName compares names with case.
	public String hierNameFromId(final String attrId) {
		for (com.gallario.project_2_0.Dimension dim : this.getDimensions().getDimensions()) {
			for (Hierarchy hier : dim.getHierarchy()) {
				if (hier.getId().equalsIgnoreCase(attrId))
					return hier.getName();
			}
		}
		for (Cubes.Cube cube : getCubes().getCube()) {
			for (Dimension dim : cube.getDimensions().getDegenerateDimensionsOnly()) {
				for (Hierarchy cubeHier : dim.getHierarchy()) {
					if (cubeHier.getId().equalsIgnoreCase(attrId))
						return cubeHier.getName();
				}
			}
		}
		return null;
	}

	public String hierIdFromName(final String name) {
		for (com.gallario.project_2_0.Dimension dim : this.getDimensions().getDimensions()) {
			for (Hierarchy hier : dim.getHierarchy()) {
				if (hier.getName().equals(name))
					return hier.getId();
			}
		}
		for (Cubes.Cube cube : getCubes().getCube()) {
			for (Dimension dim : cube.getDimensions().getDegenerateDimensionsOnly()) {
				for (Hierarchy cubeHier : dim.getHierarchy()) {
					if (cubeHier.getName().equals(name))
						return cubeHier.getId();
				}
			}
		}
		return null;
	}

	// Return the hier Guid for a hier name and its dim name
	public String hierIdFromNameAndDim(final String dimName, final String hierName) {
		for (com.gallario.project_2_0.Dimension dim : this.getDimensions().getDimensions()) {
			if (dim.getName().equalsIgnoreCase(dimName)) {
				for (Hierarchy hier : dim.getHierarchy()) {
					if (hier.getName().equalsIgnoreCase(hierName))
						return hier.getId();
				}
			}
		}
		for (Cubes.Cube cube : getCubes().getCube()) {
			for (Dimension dim : cube.getDimensions().getDegenerateDimensionsOnly()) {
				if (dim.getName().equalsIgnoreCase(dimName)) {
					for (Hierarchy cubeHier : dim.getHierarchy()) {
						if (cubeHier.getName().equalsIgnoreCase(hierName))
							return cubeHier.getId();
					}
				}
			}
		}
		return null;
	}

	// Return the dim name for a dim Guid
	public String dimNameFromId(final String attrId) {
		for (com.gallario.project_2_0.Dimension dim : this.getDimensions().getDimensions())
			if (dim.getId().equals(attrId))
				return dim.getName();
		for (Cubes.Cube cube : getCubes().getCube())
			for (Dimension dim : cube.getDimensions().getDegenerateDimensionsOnly())
				if (dim.getId().equals(attrId))
					return dim.getName();
		return null;
	}

	// Return the dim Guid for a dim name, degenerate dims optionally limited to the named cube
	public String dimIdFromName(final String name, final String cubeName) {
		for (com.gallario.project_2_0.Dimension dim : this.getDimensions().getDimensions())
			if (dim.getName().equalsIgnoreCase(name))
				return dim.getId();
		for (Cubes.Cube cube : getCubes().getCube())
			if (cubeName == null || cube.getName().equalsIgnoreCase(cubeName))
				for (Dimension dim : cube.getDimensions().getDegenerateDimensionsOnly())
					if (dim.getName().equalsIgnoreCase(name))
						return dim.getId();
		return null;
	}
	
	// Return the cube from a named one
	public Cubes.Cube cubeFromName(final String cubeName) {
		for (Cubes.Cube cube : this.getCubes().getCube())
			if (cube.getName().equalsIgnoreCase(cubeName))
				return cube;
		return null;
	}

	// Return the name of the first project dataset found that has an attribute ref with the given Guid  
	public String datasetNameFromAttrRefId(final String attrId) {
		for (DataSet ds : this.getDataSets().getDataSet()) {
			if (ds.getLogical() != null)
				for (Object attrObj : ds.getLogical().getKeyRefOrAttributeRef()) {
					if (attrObj.getClass().equals(DataSetAttributeRef.class))
						if (((DataSetAttributeRef)attrObj).getId().equals(attrId))
							return ds.getName();
				}
		}
		return null;
	}	

	// Return the name of the first cube dataset found that has an attribute ref with the given Guid  
	public String datasetNameFromCubeAttrRefId(final Cubes.Cube cube, final String attrId) {
		if (cube.getDataSets() != null)
			for (DataSetRef dsr : cube.getDataSets().getCubeDataSet()) {
				if (dsr.getLogical() != null)
					for (Object attrObj : dsr.getLogical().getKeyRefOrAttributeRef()) {
						if (attrObj.getClass().equals(DataSetAttributeRef.class))
							if (((DataSetAttributeRef)attrObj).getId().equals(attrId))
								return datasetNameFromUUID(dsr.getId());
					}
			}
		return null;
	}
	
	// Return the name of the first cube dataset found that has a keyref with the given Guid  
	public String datasetNameFromCubeKeyRefId(final Cubes.Cube cube, final String attrId) {
		if (cube.getDataSets() != null)
			for (DataSetRef dsr : cube.getDataSets().getCubeDataSet()) {
				if (dsr.getLogical() != null)
					for (Object keyRefObj : dsr.getLogical().getKeyRefOrAttributeRef()) {
						if (keyRefObj.getClass().equals(DataSetKeyRef.class))
							if (((DataSetKeyRef)keyRefObj).getId().equals(attrId))
								return datasetNameFromUUID(dsr.getId());
					}
			}
		return null;
	}	
	
	// Level names are resolved through asProject, not this schema. A new AttributeRef is appended
	// to every level that matches, with no check for an existing one.
	public void addDimensionAttrRef(Schema asProject, final String attrUniqueId, final String dimension, final String hierarchy, final String level, final boolean multiplicity)
	{
		for (com.gallario.project_2_0.Dimension dim : this.getDimensions().getDimensions()) {
			if (dim.getName().equalsIgnoreCase(dimension)) {
				for (Hierarchy hier : dim.getHierarchy()) {
					if (hier.getName().equalsIgnoreCase(hierarchy)) {
						for (Level lev : hier.getLevel())
							if (asProject.getAttributeNameFromUUID(lev.getPrimaryAttribute()).equalsIgnoreCase(level))
							{
								AttributeRef ar = new AttributeRef();
								ar.setAttributeId(attrUniqueId);
								if (multiplicity)
								{
									AttributeRefProperties props = new AttributeRefProperties();
									// An empty Multiplicity element is enough to flag the ref as
									// multiple.
									props.setMultiplicity(new Multiplicity());
									ar.setProperties(props);
								}
								lev.getKeyedAttributeRefOrAttributeRef().add(ar);
							}
					}
				}
			}
		}
	}
		
	public Attribute AttributeFromGuid(final String attributeId) {
		for (Attribute attribute : this.getAttributes().getAttributesOnly())
			if (attribute.getId().equals(attributeId))
				return attribute;
		return null;
	}
	
	public DataSetKeyRef keyRefInProjectDatasetsFromId(final String attrId) {
		for (DataSet ds : this.getDataSets().getDataSet()) {
			for (DataSetKeyRef kr : ds.getLogical().getKeyRefsOnly()) {
				if (kr.getId().equals(attrId))
					return kr;
			}
		}
		return null;
	}

	public DataSetKeyRef keyRefInCubeDatasetsFromId(final String attrId) {
		for (Cubes.Cube cube : this.getCubes().getCube()) {
			for (DataSetRef dsr : cube.getDataSets().getCubeDataSet()) {
				for (DataSetKeyRef kr : dsr.getLogical().getKeyRefsOnly()) {
					if (kr.getId().equals(attrId))
						return kr;
				}
			}
		}
		return null;
	}

	// Project datasets take precedence over cube datasets when both hold the id.
	public DataSetAttributeRef attrRefInDatasetsFromId(final String attrId) {
		DataSetAttributeRef ar = attrRefInProjectDatasetsFromId(attrId);
		if (ar != null)
			return ar;
		else {
			ar = attrRefInCubeDatasetsFromId(attrId);
			if (ar != null)
				return ar;
			else
				return null;
		}
	}

	public DataSetAttributeRef attrRefInProjectDatasetsFromId(final String attrId) {
		for (DataSet ds : this.getDataSets().getDataSet()) {
			for (DataSetAttributeRef ar : ds.getLogical().getAttributeRefsOnly()) {
				if (ar.getId().equals(attrId))
					return ar;
			}
		}
		return null;
	}

	public DataSetAttributeRef attrRefInCubeDatasetsFromId(final String attrId) {
		for (Cubes.Cube cube : this.getCubes().getCube()) {
			for (DataSetRef dsr : cube.getDataSets().getCubeDataSet()) {
				for (DataSetAttributeRef ar : dsr.getLogical().getAttributeRefsOnly()) {
					if (ar.getId().equals(attrId))
						return ar;
				}
			}
		}
		return null;
	}

	public void updateCalcFormats() {
		Tools.printHeader("Empty at present");
	}
	
	// Return the dimension that holds the given attribute Guid
	public Dimension dimFromAttrUUID(final String attrId) {
		for (com.gallario.project_2_0.Dimension dim : this.getDimensions().getDimensions())
			for (Hierarchy hier : dim.getHierarchy())
				for (Level level : hier.getLevel()) {
					if (level.getPrimaryAttribute().equals(attrId))
						return dim;
					for (KeyedAttributeRef kar : level.getKeyedAttributeRefsOnly())
						if (!Tools.hasStringValue(kar.getRefId()) && kar.getAttributeId().equals(attrId))		// only use the attributeId if the refId is blank, indicating the attr on the level is to be matched, rather than a keyref
							return dim;
					for (AttributeRef ar : level.getAttributeRefsOnly())
						if (ar.getAttributeId().equals(attrId))
							return dim;
					for (Attribute attr : level.getAttributesOnly())
						if (attr.getId().equals(attrId))
							return dim;
				}
		for (Cubes.Cube cube : this.getCubes().getCube())
			for (Dimension dim : cube.getDimensions().getDegenerateDimensionsOnly())
				for (Hierarchy hier : dim.getHierarchy())
					for (Level level : hier.getLevel())
					{
						if (level.getPrimaryAttribute().equals(attrId))
							return dim;
						for (KeyedAttributeRef kar : level.getKeyedAttributeRefsOnly())
							if (!Tools.hasStringValue(kar.getRefId()) && kar.getAttributeId().equals(attrId))		// only use the attributeId if the refId is blank, indicating the attr on the level is to be matched, rather than a keyref
								return dim;
						for (AttributeRef ar : level.getAttributeRefsOnly())
							if (ar.getAttributeId().equals(attrId))
								return dim;
						for (Attribute attr : level.getAttributesOnly())
							if (attr.getId().equals(attrId))
								return dim;
					}
		return null;
	}
	
	// Return the dim name from an attr Id that is buried in its guts
	public String dimNameFromAttrUUID(final String attrId) {
		Dimension dim = dimFromAttrUUID(attrId);
		if (dim == null)
			return "";
		else
			return dim.getName();
	}
	
	// Return the dim UUID from an attr Id that is buried in its guts
	public String dimUUIDFromAttrUUID(final String attrId) {
		Dimension dim = dimFromAttrUUID(attrId);
		if (dim == null)
			return null;
		else
			return dim.getId();
	}

	// Return an attribute from an attribute Id that is buried in the attributes list
	public Attribute getProjectAttributeFromUUID(final String attrUUID) {
		for (Attribute attr : getAttributes().getAttributesOnly())
			if (attr.getId().equals(attrUUID))
				return attr;
		return null;
	}
	
	// return sequence of [role] naming for each non-blank step
	public List<String> rolePlaysFromRefPath(final ExistingRefPath refPath)
	{
		List<String> rolePlays = new ArrayList<>();
		for (ExistingRefPath.Ref ref : refPath.getRef()) {
			String rp = rolePlayFromId(ref.getId());
			if (Tools.hasStringValue(rp))
				rolePlays.add(rp);
		}
		return rolePlays;
	}

	// Return a ref path (with no alt naming or attr Id) built from the role plays if possible, else null
	public ExistingRefPath refPathFromRolePlays(final Cubes.Cube cube, final List<String> prefixes, final String attrUUID) {
		ExistingRefPath refPath = new ExistingRefPath();
		if (Tools.hasListValueAny(prefixes)) {
			for (String prefix : prefixes) {
				ExistingRefPath.Ref ref = new ExistingRefPath.Ref();
				ref.setId(refIdFromTemplate(cube, prefix, attrUUID));
				refPath.getRef().add(ref);
			}
		}
		if (Tools.hasListValueAny(refPath.getRef()))
			return refPath;
		return null;
	}
	
}
