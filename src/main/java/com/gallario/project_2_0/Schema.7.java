package com.gallario.project_2_0;
import com.gallario.convert.AtScaleToML;
import com.gallario.ml_model.MLDimension;
import com.gallario.ml_model.MLModel;
import com.gallario.ml_model.MLProject;
import com.gallario.ml_model.MLRelationship;
import com.gallario.utils.ASValidationException;
import com.gallario.utils.Tools;

import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", 
		propOrder = { "properties", "attributes", "dimensions", "dataSets", "calculatedSets", "calculatedMembers",
				"cubes", "perspectives", "physicalMap", "rolePlayMap", "cubeFilter", "datasetToCubesMap",
				"datasourceToDatasetsMap", "rptIdToDatasourceMap", "connectionDetailsMap" })
@XmlRootElement(name = "schema", namespace = "http://www.gallario.com/xsd/project_2_0")
public class Schema extends Annotated {

	private static final Logger logger = LogManager.getLogger(Schema.class);

	@XmlElement(namespace = "http://www.gallario.com/xsd/project_2_0")
	protected Dimensions dimensions;
	
	@XmlAttribute(name = "name", required = true)
	protected String name;
	
	public String cubeFilter;

	// Search through dims and if you find the attr reference, remove it
	public Boolean removeAttrRefFromDims(List<Dimension> dims, String id) {
		for (Dimension dim : dims) {
			for (Hierarchy hier : dim.getHierarchy()) {

				// Find the level referencing it

				for (Level level : hier.getLevel()) {
					if (Tools.hasListValueAny(level.getAttributeRefsOnly())) {
						ArrayList<AttributeRef> arList = new ArrayList<>();
						Boolean toRemove = false;
						for (AttributeRef ar : level.getAttributeRefsOnly()) {
							if (ar.getAttributeId().equals(id)) {
								toRemove = true;
							} else {
								arList.add(ar);
							}
						}
						if (toRemove) {
							// Loop the list of Attr Refs and add the kar's and the remaining ArList
							List<Annotated> refList = new ArrayList<>();
							refList.addAll(level.getKeyedAttributeRefsOnly());
							refList.addAll(arList);
							level.getKeyedAttributeRefOrAttributeRef().clear();
							level.getKeyedAttributeRefOrAttributeRef().addAll(refList);
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	public void removeAttributeFromProject(String id) {
		List<MandatoryId> newAttrList = new ArrayList<>();
		for (MandatoryId attr : getAttributes().getAttributeKeyOrKeyedAttributeOrAttribute())
			if (!attr.getId().equals(id))
				newAttrList.add(attr);

		if (getAttributes().getAttributeKeyOrKeyedAttributeOrAttribute().size() > newAttrList.size()) {
			getAttributes().getAttributeKeyOrKeyedAttributeOrAttribute().clear();
			getAttributes().getAttributeKeyOrKeyedAttributeOrAttribute().addAll(newAttrList);
		}
	}

	// Sorts by the lowercased name or id of each kind of element. Lookup goes by simple class
	// name, so any other class falls back to toString(). A null name or id throws.
	public static class SortIgnoreCase implements Comparator<Object> {

		@Override
		public int compare(Object o1, Object o2) {

			String s1 = getSortString(o1);
			String s2 = getSortString(o2);

			return s1.toLowerCase().compareTo(s2.toLowerCase());
		}

		private String getSortString(Object o1) {
			switch (o1.getClass().getSimpleName()) {

			case "DataSet":
				return ((DataSet) o1).getName();
			case "DataSetRef":
				return ((DataSetRef) o1).getId();
			case "Dimension":
				return ((Dimension) o1).getName();
			case "DimensionRef":
				return ((Cubes.Cube.Dimensions.DimensionRef) o1).getId();
			case "Column":
				return ((DataSetPhysical.Column) o1).getName();
			case "MapColumn":
				// The "map" suffix makes a map column sort right after a plain column of the same
				// name, because the shorter prefix sorts first.
				return ((DataSetPhysical.MapColumn) o1).getName() + "map";
			case "Attribute":
				return ((Attribute) o1).getName();
			case "KeyedAttribute":
				return ((KeyedAttribute) o1).getName();
			case "KeyedAttributeRef":
				return ((KeyedAttributeRef) o1).getAttributeId();
			case "AttributeRef":
				return ((AttributeRef) o1).getAttributeId();
			case "DataSetAttributeRef":
				return ((DataSetAttributeRef) o1).getId();
			case "DataSetKeyRef":
				return ((DataSetKeyRef) o1).getId();
			case "Cube":
				return ((Cubes.Cube) o1).getName();
			case "CalculationGroup":
				return ((CalculationGroup) o1).getName();
			case "CalculatedMemberUsage":
				return ((CalculatedMemberUsage) o1).getId();
			case "CalculatedMember":
				return ((CalculatedMember) o1).getNameAndId();
			case "Perspective":
				return ((Perspectives.Perspective) o1).getName();
			case "PerspectiveFlatAttributeRef":
				return ((PerspectiveFlatAttributeRef) o1).getId();
			case "PerspectiveFlatDimensionRef":
				return ((PerspectiveFlatDimensionRef) o1).getId();
			case "PerspectiveCalculatedMemberRef":
				return ((PerspectiveCalculatedMemberRef) o1).getId();
			case "PerspectiveFlatLevelRef":
				return ((PerspectiveFlatLevelRef) o1).getId();
			case "PerspectiveFlatHierarchyRef":
				return ((PerspectiveFlatHierarchyRef) o1).getId();
			case "CubeAggregate":
				return ((CubeAggregate) o1).getId();
			case "DrillThrough":
				return ((DrillThrough) o1).getId();
			default:
				return o1.toString();

			}

		}
	};

	public Level levelFromAttrName(Dimension dimension, String attrName) {
		for (Hierarchy hier : dimension.getHierarchy()) {
			for (Level level : hier.getLevel()) {
				if (attrName.equalsIgnoreCase(getAttributeNameFromUUID(level.getPrimaryAttribute()))) {
					return level;
				}
			}
		}
		return null;
	}

	public Level levelFromAttrUUID(String attrId) {
		for (Dimension dim : getDimensions().getDimensions()) {
			for (Hierarchy hier : dim.getHierarchy()) {
				for (Level level : hier.getLevel()) {
					if (attrId.equals(level.getPrimaryAttribute())) {
						return level;
					}
				}
			}
		}
		return null;
	}

	// The order of steps matters. The dataset and dimension names are worked out while the full
	// schema is still present, since asDatasetNameFromAttribute needs every dataset. After that,
	// each section is replaced by a filtered copy.
	public void makeSingleCube(String cubeName) throws ASValidationException, JAXBException, IOException {
		Tools.printHeader("");

		MLProject mlProject = new MLProject();
		AtScaleToML.addJoinsIn(this, mlProject, true, null);

		Set<String> cubeDatasets = new HashSet<String>();
		Set<String> cubeDimensions = new HashSet<String>();

		// Find all the Dimensions from the models
		for (MLModel mlModel : mlProject.getModels()) {
			if (mlModel.getUnique_name().equalsIgnoreCase(cubeName)) {
				for (MLRelationship mlRelationship : mlModel.getRelationships()) {
					cubeDatasets.add(Tools.baseName(mlRelationship.getFrom().getDataset(), ".dataset"));
					cubeDatasets.add(asDatasetNameFromAttribute(mlRelationship.getTo().getLevel()));
					cubeDimensions.add(mlRelationship.getTo().getDimension());
				}
			}
		}

		// Look at each dimension and see if it's snowflaked, if so, add those as well.
		Set<String> cubeDimensions2 = new HashSet<String>();
		for (String cubeDimension : cubeDimensions) {
			addDatasetsAndDimensions(mlProject, cubeDimension, cubeDimensions2, cubeDatasets);
		}
		for (String cd : cubeDimensions2) {
			cubeDimensions.add(cd);
		}

		// Add in degenerate dimensions
		for (Cubes.Cube cube : getCubes().getCube()) {
			if (cube.getName().equalsIgnoreCase(cubeName)) {
				for (Dimension dim : cube.getDimensions().getDegenerateDimensionsOnly()) {
					cubeDimensions.add(dim.getName());
				}
			}
		}
		logger.info("Datasets to include: " + Tools.printSetSorted(cubeDatasets, ""));
		logger.info("Dimensions to include: " + Tools.printSetSorted(cubeDimensions, ""));

		// NOW DO THE KILLING.

		// Kill Datasets
		DataSets newDatasets = new DataSets();
		for (DataSet ds : getDataSets().getDataSet()) {
			if (cubeDatasets.contains(ds.getName())) {
				newDatasets.getDataSet().add(ds);
			}
		}
		this.setDataSets(newDatasets);

		// Kill Dimensions
		Map<String, Boolean> usedAttributes = new HashMap<>();
		Dimensions newDimensions = new Dimensions();
		for (Dimension dim : getDimensions().getDimensions()) {
			if (cubeDimensions.contains(dim.getName())) {
				newDimensions.getDimensions().add(dim);

				for (Hierarchy hierarchy : dim.getHierarchy()) {
					for (Level level : hierarchy.getLevel()) {
						usedAttributes.put(level.getPrimaryAttribute(), true);
						for (Annotated secondary : level.getKeyedAttributeRefOrAttributeRef()) {
							if (secondary.getClass().equals(KeyedAttributeRef.class)) {
								usedAttributes.put(((KeyedAttributeRef) secondary).getAttributeId(), true);
							}
						}
					}
				}
			}
		}
		this.setDimensions(newDimensions);

		// Kill attributes
		Attributes newAttributes = new Attributes();
		for (MandatoryId attribute : getAttributes().getAttributeKeyOrKeyedAttributeOrAttribute()) {
			// Only KeyedAttribute entries are dropped when unused. Attributes, attribute keys and
			// any other kinds are always kept.
			if (attribute.getClass().equals(KeyedAttribute.class)) {
				if (usedAttributes.containsKey(attribute.getId())) {
					newAttributes.getAttributeKeyOrKeyedAttributeOrAttribute().add(attribute);
				}
			} else {
				newAttributes.getAttributeKeyOrKeyedAttributeOrAttribute().add(attribute);
			}
		}
		this.setAttributes(newAttributes);

		// Kill Cubes and collect the calculated members they use
		ArrayList<String> cubeCalcs = new ArrayList<>();
		Cubes newCubes = new Cubes();
		for (Cubes.Cube cube : getCubes().getCube()) {
			// Cubes are kept according to the cubeFilter field, not cubeName. A null or empty
			// filter keeps every cube.
			if (this.cubeFilter != null && !this.cubeFilter.isEmpty()) {
				if (!cube.getName().equalsIgnoreCase(this.cubeFilter)) {
					continue;
				}
			}
			newCubes.getCube().add(cube);
			if (cube.getCalculatedMembers() != null) {
				for (CalculatedMemberUsage calc : cube.getCalculatedMembers().getCalculatedMemberRef()) {
					cubeCalcs.add(calc.getId());
				}
			}
		}
		this.setCubes(newCubes);

		// Kill Calculated Members
		CalculatedMembers newCalcs = new CalculatedMembers();
		for (CalculatedMember calc : getCalculatedMembers().getCalculatedMember()) {
			// A calculated member survives only if a kept cube references its id.
			if (cubeCalcs.contains(calc.getId())) {
				newCalcs.getCalculatedMember().add(calc);
			}
		}
		this.setCalculatedMembers(newCalcs);

	}

	// Adds datasets for snowflake and embedded relationships, but only embedded relationships add
	// a dimension and recurse. The contains check visits each embedded dimension once, so a cycle
	// of embeddings cannot recurse forever. A dimension name unknown to the project adds nothing.
	public void addDatasetsAndDimensions(MLProject mlProject, String dimension, Set<String> dimensions,
			Set<String> datasets) {
		MLDimension mlDimension = mlProject.dimensionFromName(dimension);
		if (mlDimension != null) {
			List<MLRelationship> rels = mlProject.dimensionFromName(dimension).getRelationships();
			if (rels != null) {
				for (MLRelationship mlRelationship : rels) {
					if (mlRelationship.getType().equals("snowflake")) {
						datasets.add(Tools.baseName(mlRelationship.getFrom().getDataset(), ".dataset"));
						datasets.add(asDatasetNameFromAttribute(mlRelationship.getTo().getLevel()));
					}
					if (mlRelationship.getType().equals("embedded")) {
						datasets.add(Tools.baseName(mlRelationship.getFrom().getDataset(), ".dataset"));
						datasets.add(asDatasetNameFromAttribute(mlRelationship.getTo().getLevel()));
						if (!dimensions.contains(mlRelationship.getTo().getDimension())) {
							dimensions.add(mlRelationship.getTo().getDimension());
							addDatasetsAndDimensions(mlProject, mlRelationship.getTo().getDimension(), dimensions,
									datasets);
						}
					}

				}
			}

		}

	}

	// Resolves the keyed attribute by name, then returns the first dataset whose logical section
	// references its id. Returns null with a warning when no dataset matches.
	public String asDatasetNameFromAttribute(String attrName) {
		KeyedAttribute rightAttr = getKeyedAttributeFromName(attrName);
		for (DataSet ds : getDataSets().getDataSet()) {
			for (Object key : ds.getLogical().getKeyRefOrAttributeRef()) {
				if (key.getClass().equals(DataSetAttributeRef.class)) {
					if (((DataSetAttributeRef) key).getId().equals(rightAttr.getId())) {
						return ds.getName();
					}
				}
			}
		}
		logger.warn("Can't find dataset for attribute: " + attrName);
		return null;
	}

	public String asDatasetNameFromAttrUUID(String attrUUID) {
		DataSet ds = datasetFromAttrUUID(attrUUID);
		if (ds == null) {
			return null;
		}
		return ds.getName();
	}

	public DataSet datasetFromAttrUUID(String attrUUID) {
		for (DataSet ds : this.getDataSets().getDataSet()) {
			for (Object key : ds.getLogical().getKeyRefOrAttributeRef()) {
				// An exact class match is required, so subclasses of DataSetAttributeRef are not
				// matched.
				if (key.getClass().equals(DataSetAttributeRef.class)) {
					if (((DataSetAttributeRef) key).getId().equals(attrUUID)) {
						return ds;
					}
				}
			}
		}
		logger.warn("Can't find dataset for attribute with ID: " + attrUUID);
		return null;
	}

	// Searches only the datasets attached to cubes, in cube order, and returns the first ref that
	// carries the attribute id.
	public DataSetRef cubeDatasetFromAttrUUID(String attrUUID) {
		for (Cubes.Cube cube : getCubes().getCube()) {
			for (DataSetRef dsr : cube.getDataSets().getCubeDataSet()) {
				for (DataSetAttributeRef ar : dsr.getLogical().getAttributeRefsOnly()) {
					if (ar.getId().equals(attrUUID)) {
						return dsr;
					}
				}
			}
		}
		return null;
	}

	public DataSet datasetFromKeyRefUUID(String keyRefUUID) {
		for (DataSet ds : this.getDataSets().getDataSet()) {
			for (DataSetKeyRef kr : ds.getLogical().getKeyRefsOnly()) {
				if (kr.getId().equals(keyRefUUID)) {
					return ds;
				}
			}
		}

		logger.warn("Can't find dataset for key-ref ID: " + keyRefUUID);
		return null;
	}

	public String cubeNameFromId(String cubeId) {
		for (Cubes.Cube cube : this.getCubes().getCube()) {
			if (cube.getId().equals(cubeId)) {
				return cube.getName();
			}
		}
		return null;
	}

	public String cubeIdFromName(String cubeName) {
		for (Cubes.Cube cube : this.getCubes().getCube()) {
			// Name lookups on cubes ignore case, while cubeNameFromId compares ids exactly.
			if (cube.getName().equalsIgnoreCase(cubeName)) {
				return cube.getId();
			}
		}
		return null;
	}

	public boolean cubeNameExists(String cubeName) {
		for (Cubes.Cube cube : this.getCubes().getCube()) {
			if (cube.getName().equalsIgnoreCase(cubeName)) {
				return true;
			}
		}
		return false;
	}

	public String cubeNameFromCaption(String caption) {
		for (Cubes.Cube cube : this.getCubes().getCube()) {
			// Cubes without properties or without a caption are skipped.
			if (cube.getProperties() != null && Tools.hasStringValue(cube.getProperties().getPropValue("caption"))) {
				if (cube.getProperties().getPropValue("caption").equalsIgnoreCase(caption)) {
					return cube.getName();
				}
			}
		}
		return null;
	}

	// A column counts as used when a key ref or attribute ref names it. That ref can be in the
	// dataset's own logical section or in any cube dataset with the same id.
	public void removeUnusedColumns() {
		Tools.printHeader("");
		for (DataSet ds : getDataSets().getDataSet()) {
			Set<String> usedColumns = new HashSet<String>();
			for (Object key : ds.getLogical().getKeyRefOrAttributeRef()) {
				if (key.getClass().equals(DataSetKeyRef.class)) {
					usedColumns.addAll(((DataSetKeyRef) key).getColumns());
				}
				if (key.getClass().equals(DataSetAttributeRef.class)) {
					usedColumns.add(((DataSetAttributeRef) key).getColumn());
				}
			}
			// Loop cube datasets and do the same
			for (Cubes.Cube cube : getCubes().getCube()) {
				if (cube.getDataSets() != null) {
					for (DataSetRef dsr : cube.getDataSets().getCubeDataSet()) {
						if (dsr.getId().equals(ds.getId())) {
							for (Object key : dsr.getLogical().getKeyRefOrAttributeRef()) {
								if (key.getClass().equals(DataSetKeyRef.class)) {
									usedColumns.addAll(((DataSetKeyRef) key).getColumns());
								}
								if (key.getClass().equals(DataSetAttributeRef.class)) {
									usedColumns.add(((DataSetAttributeRef) key).getColumn());
								}
							}
						}
					}
				}
			}

			List<Object> newColList = new ArrayList<>();
			for (Object col : ds.getPhysical().getColumnOrMapColumn()) {
				if (col.getClass().equals(DataSetPhysical.Column.class)) {
					if (usedColumns.contains(((DataSetPhysical.Column) col).getName())) {
						newColList.add(col);
					}
				}
				// Map columns are always kept, whether referenced or not. Surviving columns keep
				// their original order.
				if (col.getClass().equals(DataSetPhysical.MapColumn.class)) {
					if (!ds.colExists(((DataSetPhysical.MapColumn) col).getName())) {
						// Find this map ref's physical implementation, and add it to the list.
						for (Object col2 : ds.getPhysical().getColumnOrMapColumn()) {
							if (col2.getClass().equals(DataSetPhysical.Column.class)) {
								if (((DataSetPhysical.Column) col2).getName()
										.equals(((DataSetPhysical.MapColumn) col).getName())) {
									newColList.add(col2);
								}
							}
						}
					}
					newColList.add(col);
				}
			}

			// Save 'em
			ds.getPhysical().getColumnOrMapColumn().clear();
			ds.getPhysical().getColumnOrMapColumn().addAll(newColList);

		}
	}

	// Uses the same sources as removeUnusedColumns and returns at the first match.
	public boolean columnIsUsed(DataSet ds, DataSetPhysical.Column column) {
		Tools.printHeader("");
		for (DataSetKeyRef kr : ds.getLogical().getKeyRefsOnly()) {
			if (kr.getColumns().contains(column.getName())) {
				return true;
			}
		}
		for (DataSetAttributeRef ar : ds.getLogical().getAttributeRefsOnly()) {
			if (ar.getColumn().equals(column.getName())) {
				return true;
			}
		}
		// Loop cube datasets and do the same
		for (Cubes.Cube cube : getCubes().getCube()) {
			if (cube.getDataSets() != null) {
				for (DataSetRef dsr : cube.getDataSets().getCubeDataSet()) {
					if (dsr.getId().equals(ds.getId())) {
						for (DataSetKeyRef kr : dsr.getLogical().getKeyRefsOnly()) {
							if (kr.getColumns().contains(column.getName())) {
								return true;
							}
						}
						for (DataSetAttributeRef ar : dsr.getLogical().getAttributeRefsOnly()) {
							if (ar.getColumn().equals(column.getName())) {
								return true;
							}
						}
					}
				}
			}
		}
		return false;
	}

	// Appends one visible AttributeKey with a column count of 1 for each id. Ids already present
	// are not checked, so repeating an id adds a duplicate.
	public void addAttributeKeys(ArrayList<String> attrKeys) {
		Tools.printHeader("");
		for (String attrUuid : attrKeys) {
			AttributeKey ak = new AttributeKey();
			ak.setId(attrUuid);
			AttributeKeyProperties props = new AttributeKeyProperties();
			props.setVisibleProperty(true);
			props.setColumnsProperty(BigInteger.valueOf(1L));
			ak.setProperties(props);
			getAttributes().getAttributeKeyOrKeyedAttributeOrAttribute().add(ak);
		}
	}

	// Keyed attributes are looked up first, then project attributes matched by name and dimension.
	// Returns null when neither matches.
	public String getAttributeUUIDFromDimAndName(String dimension, String name, String cubeName) {
		KeyedAttribute ka = getKeyedAttributeFromNameAndDim(name, dimension, cubeName);
		if (ka != null) {
			return ka.getId();
		}

		Attribute attr = getMetricalAttributeFromNameAndDim(name, dimension);
		if (attr != null) {
			return attr.getId();
		}

		return null;

	}

	private Attribute getMetricalAttributeFromNameAndDim(String attrName, String dimName) {
		if (getAttributes() != null) {
			for (Attribute attr : getAttributes().getAttributesOnly()) {
				// Both the attribute name and the dimension name are compared with case.
				if (attr.getName().equals(attrName)) {
					if (attr.getDimensionName(this).equals(dimName)) {
						return attr;
					}
				}
			}
		}
		return null;
	}

	// The measure name is compared with case. An empty or null cubeName searches every cube. Cube
	// attributes win over project attributes with the same name.
	public Attribute getMeasureFromNameAndCube(String measureName, String cubeName) {
		for (Cubes.Cube cube : getCubes().getCube()) {
			if (Tools.hasStringValue(cubeName)) {
				if (!cube.getName().equalsIgnoreCase(cubeName)) {
					continue;
				}
			}
			for (Attribute attr : cube.getAttributes().getAttributesOnly()) {
				if (attr.getName().equals(measureName)) {
					return attr;
				}
			}
		}

		// Try Project
		for (Attribute attribute : getAttributes().getAttributesOnly()) {
			if (attribute.getName().equals(measureName)) {
				return attribute;
			}
		}
		return null;
	}

	// Unlike getMeasureFromNameAndCube, names here ignore case. The lookup order is cube
	// attributes, then calculated members, then project attributes, so the first match in that
	// order wins.
	public String getMeasureUUIDFromName(String measureName, String cubeName) {
		for (Cubes.Cube cube : getCubes().getCube()) {
			if (Tools.hasStringValue(cubeName)) {
				if (!cube.getName().equalsIgnoreCase(cubeName)) {
					continue;
				}
			}
			for (Attribute attr : cube.getAttributes().getAttributesOnly()) {
				if (attr.getName().equalsIgnoreCase(measureName)) {
					return attr.getId();
				}
			}
		}

		if (getCalculatedMembers() != null) {
			for (CalculatedMember calc : getCalculatedMembers().getCalculatedMember()) {
				if (calc.getName().equalsIgnoreCase(measureName)) {
					return calc.getId();
				}
			}
		}

		// Try Project
		for (Attribute attribute : getAttributes().getAttributesOnly()) {
			if (attribute.getName().equalsIgnoreCase(measureName)) {
				return attribute.getId();
			}
		}
		return null;
	}

	// Only cube attributes and calculated members are searched, not project attributes. Returns
	// null when the id is found in neither.
	public String getMeasureNameFromUUID(String measureId, String cubeName) {
		for (Cubes.Cube cube : getCubes().getCube()) {
			if (Tools.hasStringValue(cubeName)) {
				if (!cube.getName().equalsIgnoreCase(cubeName)) {
					continue;
				}
			}
			for (Attribute attr : cube.getAttributes().getAttributesOnly()) {
				if (attr.getId().equals(measureId)) {
					return attr.getName();
				}
			}
		}

		if (getCalculatedMembers() != null) {
			for (CalculatedMember calc : getCalculatedMembers().getCalculatedMember()) {
				if (calc.getId().equals(measureId)) {
					return calc.getName();
				}
			}
		}
		return null;
	}

}
