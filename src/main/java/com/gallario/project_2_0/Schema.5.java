package com.gallario.project_2_0;
import com.gallario.ml_model.MLColumn;
import com.gallario.ml_model.MLConnection;
import com.gallario.ml_model.MLProject;
import com.gallario.utils.Tools;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * JAXB binds fields directly, and propOrder fixes the child element order on marshalling. Lookups
 * below are linear scans where the first match wins.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "properties",
    "attributes",
    "dimensions",
    "dataSets",
    "calculatedSets",
    "calculatedMembers",
    "cubes",
    "perspectives",
    "physicalMap",
    "rolePlayMap",
    "cubeFilter",
    "datasetToCubesMap",
    "datasourceToDatasetsMap",
    "rptIdToDatasourceMap",
    "connectionDetailsMap"
})
@XmlRootElement(name = "schema", namespace = "http://www.gallario.com/xsd/project_2_0")
public class Schema
    extends Annotated
{
	private static final Logger logger = LogManager.getLogger(Schema.class);

    @XmlAttribute(name = "name", required = true)
    protected String name;
    
    // The ".dataset" suffix is stripped before resolving the name to a uuid, and the cube's
    // datasets are then matched by id. Returns null with a warning when there is no match.
    public DataSetRef dataSetRefFromName(Cubes.Cube c, String dsName)
	{
    	//  we have a dataset reference.  try to find it in the cube
    	//  first match the name to the uuid
    	String uuid = getDatasetUUIDFromName(Tools.baseName(dsName, ".dataset"));
    			    	
    	//  search the cube datasets by the uuid
    	if (c.getDataSets() != null)
    	{
	    	for (DataSetRef dsr : c.getDataSets().getCubeDataSet())
	    	{
	    		if(dsr.getId().equals(uuid))	return dsr;	    	
	    	}
    	}
    	
    	//  did not find the dataset in the cube
    	logger.warn("No dataset named '" + dsName + "' found in cube datasets");
    	return null;
    	
	}
    
    public DataSetRef dataSetRefFromUUID(Cubes.Cube c, String dsUUID)
	{
    	//  we have a dataset reference.  try to find it in the cube
    	    			    	
    	//  search the cube datasets by the uuid
    	if (c.getDataSets() != null)
    	{
	    	for (DataSetRef dsr : c.getDataSets().getCubeDataSet())
	    	{
	    		if(dsr.getId().equals(dsUUID))	return dsr;	    	
	    	}
    	}
    	    	
    	return null;
    	
	}
    
    // Same lookup as dataSetRefFromName, but a miss returns null silently.
    public DataSetRef dataSetRefFromNameNoMessage(Cubes.Cube c, String dsName)
	{
    	//  we have a dataset reference.  try to find it in the cube
    	//  first match the name to the uuid
    	dsName = Tools.baseName(dsName, ".dataset");
    	String uuid = getDatasetUUIDFromName(dsName);
    			    	
    	//  search the cube datasets by the uuid
    	if (c.getDataSets() != null)
    	{
	    	for (DataSetRef dsr : c.getDataSets().getCubeDataSet())
	    	{
	    		if(dsr.getId().equals(uuid))	return dsr;	    	
	    	}
    	}
    	
    	//  did not find the dataset in the cube
    	return null;    	
	}

	public KeyedAttribute getCubeKeyedAttributeFromUUID(String attrUUID)
	{
		for (Cubes.Cube cube : this.getCubes().getCube())
			{		
				if (cube.getAttributes() != null) {
	
					//  check the attributes
					for (KeyedAttribute ka : cube.getAttributes().getKeyedAttributesOnly()) {
						if (ka.getId().equals(attrUUID))	return ka;
					}
				}
			}
		return null;
	}
	
	public KeyedAttribute getProjectKeyedAttributeFromUUID(String attrUUID)
	{
		if (this.getAttributes() != null) {
			for (KeyedAttribute ka : this.getAttributes().getKeyedAttributesOnly())
				if (ka.getId().equals(attrUUID))
					return ka;
		}
		return null;
	}	
	
	// Project attributes are searched before cube attributes, so a project attribute wins when
	// both share an id.
	public KeyedAttribute getAnyKeyedAttributeFromUUID(String attrUUID)
	{
		KeyedAttribute ka = getProjectKeyedAttributeFromUUID(attrUUID);
		if (ka == null)
			ka = getCubeKeyedAttributeFromUUID(attrUUID);
		return ka;
	}	

	// Project attributes are searched first, then every cube's attributes. Returns null when
	// neither has the id.
	public Attribute getAttributeFromUUID(String attrUUID) {
		//  check the schema attributes
		if (this.getAttributes() != null) {					
			for (Attribute attr : this.getAttributes().getAttributesOnly())				
				if (attr.getId().equals(attrUUID))	return attr;
		}
		
		//  not found.  must be a measure
		for (Cubes.Cube cube : this.getCubes().getCube())
		{		
			if (cube.getAttributes() != null) {

				//  check the attributes
				for (Attribute attr : cube.getAttributes().getAttributesOnly()) {
					if (attr.getId().equals(attrUUID))	return attr;
				}
			}
		}
		
		return null;
	}	
	
	//  get the measure from the cube
	public Attribute getMeasureFromUUID(String attrUUID, String cubeName) {
		
		for (Cubes.Cube cube : this.getCubes().getCube())
		{		
			if (Tools.hasStringValue(cubeName))
				if ( ! cube.getName().equalsIgnoreCase(cubeName)) continue;
			
			//  check the attributes
			for (Attribute attr : cube.getAttributes().getAttributesOnly()) {
				if (attr.getId().equals(attrUUID))	return attr;
			}
			
		}
		
		return null;		
	}	
	
	//  get the measure from the cube - but see if topPercentile recomendation
	public Attribute getMeasureTopLevelFromUUID(String attrUUID, String cubeName) {
		
		for (Cubes.Cube cube : this.getCubes().getCube())
		{		
			if (Tools.hasStringValue(cubeName))
				if ( ! cube.getName().equalsIgnoreCase(cubeName)) continue;
			
			//  check the attributes
			for (Attribute attr : cube.getAttributes().getAttributesOnly()) {
				if (attr.getId().equals(attrUUID)) {
					// Non-percentile measures come back unchanged. A percentile comes back as the
					// cube's top percentile, or null when that percentile has been pruned away.
					if ( ! attr.isPercentileInstanceOrGroup()) return attr;
					
					//  is a percentile, see if any prunning throws away the percentile
					Attribute percentileMetric = cube.getAttributes().getTopPercentile(attrUUID);
					
					//  post pruning the percentile still exists
					if (percentileMetric != null)	return percentileMetric;
					
					//  throw it away
					return null;
				}
			}
			
		}
		
		return null;		
	}	
	
	// Cube attributes are tried before calculated members. The result is null only when neither
	// holds the id.
	public String measureNameFromUUIDAny(String attrUUID)
	{
		//  check if is attribute
		for (Cubes.Cube cube : this.getCubes().getCube())
		{
			//  check the attributes
			for (Attribute attr : cube.getAttributes().getAttributesOnly()) {
				if (attr.getId().equals(attrUUID))	return attr.getName();
			}
		}
		
		//  check if is a calculated metric
		CalculatedMember calc = this.getCalculatedMemberFromUUID(attrUUID);
		if (calc != null)   return calc.getName();
		
		return null;
		
	}
	
	// Names are compared ignoring case, and the first cube in list order wins.
	public Attribute measureFromNameAnyCube(String attrName)
	{
		// check if is attribute
		for (Cubes.Cube cube : this.getCubes().getCube())
		{
			//  check the attributes
			for (Attribute attr : cube.getAttributes().getAttributesOnly()) {
				if (attr.getName().equalsIgnoreCase(attrName))	return attr;
			}
		}
				
		return null;		
	}	
	

	public CalculatedMember getCalculatedMemberFromUUID(String attrUUID) {
		
		if (this.getCalculatedMembers() != null) {
			for (CalculatedMember calc : this.getCalculatedMembers().getCalculatedMember()) {
				if (calc.getId().equals(attrUUID))	return calc;
			}
		}
		
		return null;
	}	
	
	public KeyedAttribute getKeyedAttributeFromProjectKeyRef(String keyRefID)
	{
		if (this.getAttributes() != null) {
			for (KeyedAttribute ka : this.getAttributes().getKeyedAttributesOnly())
				if (ka.getKeyRef().equals(keyRefID))
					return ka;
		}
		return null;
	}
	
	// Project keyed attributes take precedence over cube ones with the same key ref.
	public KeyedAttribute getKeyedAttributeFromAnyKeyRef(String keyRefID)
	{
		if (this.getAttributes() != null) {
			for (KeyedAttribute ka : this.getAttributes().getKeyedAttributesOnly())
				if (ka.getKeyRef().equals(keyRefID))
					return ka;
		}
				
		for (Cubes.Cube c : this.getCubes().getCube())
			{	
				if (c.getAttributes() != null) {
					for (KeyedAttribute ka : c.getAttributes().getKeyedAttributesOnly())
						if (ka.getKeyRef().equals(keyRefID))
							return ka;
				}
			}
		return null;
	}
	
	public Attribute getAttributeFromKeyRef(String keyRefID)
	{
		if (this.getAttributes() != null) {
			for (Attribute attr : this.getAttributes().getAttributesOnly()) {
				// Each step of the dynamic-constraint lookup path is null-checked before the key
				// ref id is compared. Only project attributes are searched.
				if (attr.getProperties() != null)
					if (attr.getProperties().getDynamicConstraintProperty() != null)
						if (attr.getProperties().getDynamicConstraintProperty().getUserConstraint() != null)
							if (attr.getProperties().getDynamicConstraintProperty().getUserConstraint().getLookup() != null)
								if (attr.getProperties().getDynamicConstraintProperty().getUserConstraint().getLookup().getKeyRef() != null)
									if (attr.getProperties().getDynamicConstraintProperty().getUserConstraint().getLookup().getKeyRef().getId().equals(keyRefID))
										return attr;
			}
		}
		return null;
	}
	
	public String getAttributeNameFromAnyKeyRef(String keyRefID)
	{
		KeyedAttribute ka = getKeyedAttributeFromAnyKeyRef(keyRefID);
		if (ka != null)
			return ka.getName();
		
		return null;
	}
	
	// True when the id names a keyed attribute, a calculated member or any attribute. The lookups
	// run in that order and stop at the first hit.
	public Boolean attrRefUsed(String attrRefID)
	{
		if (this.getAnyKeyedAttributeFromUUID(attrRefID) == null) {
			if (this.getCalculatedMemberFromUUID(attrRefID) == null) {
				if (this.getAttributeFromUUID(attrRefID) == null) {
					return false;
				}
			}
		}
		return true;
	}	
	
	// A key ref counts as used when any of these refer to it: a keyed attribute, a project sort
	// key, a dataset incremental indicator, or a level's parallel period. The first hit returns
	// true.
	public Boolean keyRefUsed(String keyRefID)
	{
		if (this.getKeyedAttributeFromAnyKeyRef(keyRefID) != null)	return true;
		
		
		if (this.getAttributes() != null) {
			for (KeyedAttribute ka : this.getAttributes().getKeyedAttributesOnly()) {
				if (ka.getProperties() != null)
					if (ka.getProperties().getPropOrdering() != null)
						if (ka.getProperties().getPropOrdering().getSortKey() != null)
							if (ka.getProperties().getPropOrdering().getSortKey().getKeyRef() != null)
								if (ka.getProperties().getPropOrdering().getSortKey().getKeyRef().getId().equals(keyRefID))
									return true;
			}
		}
		
		// Unlike the other sources, getDataSets() and each getLogical() must be non-null here.
		for (DataSet ds : this.getDataSets().getDataSet()) {
			if (ds.getLogical().getIncrementalIndicator() != null)
				if (ds.getLogical().getIncrementalIndicator().getKeyRef() != null)
					if (ds.getLogical().getIncrementalIndicator().getKeyRef().getId().equals(keyRefID))
						return true;
		}
		
		if (this.getDimensions() != null) {
			for (Dimension dim : this.getDimensions().getDimensions())
				for (Hierarchy hier : dim.getHierarchy())
					for (Level level : hier.getLevel())
						if (level.getProperties() != null)
							if (level.getProperties().getParallelPeriods() != null)
								if (level.getProperties().getParallelPeriods().getParallelPeriod() != null)
									for (ParallelPeriod pp : level.getProperties().getParallelPeriods().getParallelPeriod())
										if (Tools.hasStringValue(pp.getKeyRef()))
											if (pp.getKeyRef().equals(keyRefID))
												return true;
		}
		
		return false;
	}	
	
	public KeyedAttribute getKeyedAttributeFromName(String attrName)
	{
		//  check the schema attributes
		if (this.getAttributes() != null) {
			for (KeyedAttribute ka : this.getAttributes().getKeyedAttributesOnly()) {
				if (ka.getName().equalsIgnoreCase(attrName))	return ka;
			}
		}
		
		for (Cubes.Cube cube : this.getCubes().getCube())
		{		
			if (cube.getAttributes() != null) {

				//  check the attributes
				for (KeyedAttribute ka : cube.getAttributes().getKeyedAttributesOnly()) {
					if (ka.getName().equalsIgnoreCase(attrName))	return ka;
				}
			}
		}
		
		return null;
		
	}	
	
	// Project attributes match only when their dimension name resolves to a non-empty value equal
	// to dimName, ignoring case. Cube attributes are then searched, limited to cubeName when it is
	// given.
	public KeyedAttribute getKeyedAttributeFromNameAndDim(String attrName, String dimName, String cubeName)
	{
		//  check the schema attributes
		if (this.getAttributes() != null) {
			for (KeyedAttribute ka : this.getAttributes().getKeyedAttributesOnly()) {
				if (ka.getName().equalsIgnoreCase(attrName)) {
					String attrDimName = this.getDimensionNameFromAttrUUID(ka.getId());
					if (Tools.hasStringValue(attrDimName))
					{
						if (attrDimName.equalsIgnoreCase(dimName))
							return ka;
					}
				}
			}
		}
		
		for (Cubes.Cube cube : this.getCubes().getCube())
		{		
			if (Tools.hasStringValue(cubeName))
				if ( ! cubeName.equalsIgnoreCase(cube.getName())) continue;

			if (cube.getAttributes() != null) {

				//  check the attributes
				for (KeyedAttribute ka : cube.getAttributes().getKeyedAttributesOnly()) {
					if (ka.getName().equalsIgnoreCase(attrName))
					{
						if (ka.getDimensionName(this).equalsIgnoreCase(dimName))
							return ka;
					}
				}
			}
		}
		
		return null;
		
	}		
	
	// Only dimension names are compared case-sensitively here, unlike the other name lookups.
	public KeyedAttributeRef getKeyedAttributeRefFromNameAndDim(String attrName, String dimName)
	{
		
		if (this.getDimensions() != null) {
			for (Dimension dim : this.getDimensions().getDimensions())
			{
				if (dim.getName().equals(dimName))
				{
					for (Hierarchy hier : dim.getHierarchy()) {
						for (Level level : hier.getLevel()) {
							// The exact-class test skips plain attribute refs, and refs carrying a
							// refId are skipped too. Only a ref whose attribute id equals the uuid
							// resolved from dimension and name is returned.
							for (Annotated kar : level.getKeyedAttributeRefOrAttributeRef())									
								if (kar.getClass().equals(KeyedAttributeRef.class))
									//  skip references
									if (!Tools.hasStringValue(((KeyedAttributeRef)kar).getRefId()))
										if (this.getAttributeUUIDFromDimAndName(dimName, attrName, null).equals(((KeyedAttributeRef)kar).getAttributeId()))
												return (KeyedAttributeRef)kar;
						}
					}
				}
			}
		}
		
		return null;
	}
	
	// The first dimension that resolves the ref id wins. Null is returned when there are no
	// dimensions.
	public KeyedAttributeRef getKeyedAttributeRefFromRefId(String refId)
	{
		KeyedAttributeRef kar = null;
		if (this.getDimensions() != null) {
				for (Dimension dim : this.getDimensions().getDimensions()) {
					kar = dim.keyedAttrRefFromId(refId);
					if (kar != null)	return kar;					
				}
			}
		return null;
	}
	
	//  find the attribute key by uuid in the project attributes, then in the cubes
	public AttributeKey getAttributeKeyFromUUID(String uuid)
	{
		if (this.getAttributes() != null && this.getAttributes().getAttributeKeysOnly() != null)
		{
			for (AttributeKey ak : this.getAttributes().getAttributeKeysOnly())
			{
				if (ak.getId().equals(uuid))
					return ak;
			}
		}
		
		for (Cubes.Cube cube : this.getCubes().getCube())
		{
			if (cube.getAttributes() != null && cube.getAttributes().getAttributeKeysOnly() != null)
			{
				for (AttributeKey ak : cube.getAttributes().getAttributeKeysOnly())
				{
					if (ak.getId().equals(uuid))
						return ak;
				}
			}
		}

		return null;
			
	}

		
	// Output follows the order of the requested names, then the physical entry order. Matching
	// ignores case, and an empty request list gives an empty result.
	public ArrayList<MLColumn> createMLColumnList(List<String> columns, DataSet ds) {
		ArrayList<MLColumn> mlColumns = new ArrayList<>();
		
		//  match each requested column against the physical columns and map columns
		for (String col : columns) {
			
			if (ds.getPhysical() != null)
				for (Object colObject : ds.getPhysical().getColumnOrMapColumn()) {
					// getClass().equals matches only the exact class, so subclasses of Column or
					// MapColumn are never picked up.
					if (colObject.getClass().equals(DataSetPhysical.Column.class) && ((DataSetPhysical.Column)colObject).getName().equalsIgnoreCase(col)) {
						DataSetPhysical.Column foundCol = (DataSetPhysical.Column)colObject;
						// A plain column keeps the caller's spelling of the name; a mapped column
						// below keeps the schema's spelling.
						mlColumns.add(new MLColumn(col, 
								foundCol.getDataType(), 
								foundCol.getFirstSql(),
								null));
						// This continue only moves on to the next physical entry, so scanning for
						// the same requested name goes on. One name can therefore yield several
						// MLColumn entries.
						continue;
					}
					
					if (colObject.getClass().equals(DataSetPhysical.MapColumn.class)) {
						DataSetPhysical.MapColumn foundMapCol = (DataSetPhysical.MapColumn)colObject;
						for (DataSetPhysical.MapColumn.Columns.Column mappedColumn : foundMapCol.getColumns().getColumn()) {
							if (mappedColumn.getName().equalsIgnoreCase(col)) {
								// A mapped child carries an empty SQL string and its parent map
								// column converted with toMLMapColumn.
								mlColumns.add(new MLColumn(
										mappedColumn.getName(),
										mappedColumn.getType().value(),
										"",
										foundMapCol.toMLMapColumn()
								));
							}
						}
					}
				}				
		}
		
		return mlColumns;
	}

	
	// Sorting is ignore-case so serialized output keeps a stable order across round-trips.
	// getCubes() must be non-null, since cubes are sorted without a check.
	public void sortProjectElements() {
		
		Tools.printHeader("Sorts various objects alphabetically to match during round-trip");

		Collections.sort( this.getCubes().getCube(), new SortIgnoreCase());
		
		if (this.getDimensions() != null) {
			Collections.sort( this.getDimensions().getDimensions(), new SortIgnoreCase());
			for (Dimension dim : this.getDimensions().getDimensions()) {
				for (Hierarchy hier : dim.getHierarchy()) {
					for (Level level : hier.getLevel()) {
						Collections.sort(level.getKeyedAttributeRefOrAttributeRef(), new SortIgnoreCase());
					}
				}
				if (Tools.hasListValueAny(dim.getCalculationGroup())) {
					Collections.sort(dim.getCalculationGroup(), new SortIgnoreCase());
					for (CalculationGroup cg : dim.getCalculationGroup()) {
						Collections.sort(cg.getCalculatedMembers().getCalculatedMemberRef(), new SortIgnoreCase());
					}
				}
			}
		}
		if (this.getAttributes() != null) this.getAttributes().sortAttributes();
		if (this.getCalculatedMembers() != null) Collections.sort( this.getCalculatedMembers().getCalculatedMember(), new SortIgnoreCase());
		if (this.getDataSets() != null) {
			// The size test skips sorting nested dataset parts when the list is empty.
			if (this.getDataSets().getDataSet().size() > 0) {
				Collections.sort( this.getDataSets().getDataSet(), new SortIgnoreCase());
				for (DataSet ds : this.getDataSets().getDataSet()) {
					if (ds.getLogical() != null) ds.getLogical().sortElements();
					if (ds.getPhysical() != null) ds.getPhysical().sortColumns();
				}
			}
		}
		if (this.getPerspectives() != null) this.getPerspectives().sortPerspectives();
		for (Cubes.Cube cube : this.getCubes().getCube()) {
			if (cube.getProperties() != null) {
				if (cube.getProperties().getPartitionsProp() != null) {
					cube.getProperties().getPartitionsProp().sortElements();
				}
			}
			if (cube.getAttributes() != null) cube.getAttributes().sortAttributes();
			if (cube.getCalculatedMembers() != null) Collections.sort( cube.getCalculatedMembers().getCalculatedMemberRef(), new SortIgnoreCase());
			if (cube.getDimensions() != null) Collections.sort( cube.getDimensions().getDimensionRefOrDimension(), new SortIgnoreCase());
			if (cube.getDimensions() != null)
				for (Dimension dim : cube.getDimensions().getDegenerateDimensionsOnly()) {
					for (Hierarchy hier : dim.getHierarchy()) {
						for (Level level : hier.getLevel()) {
							Collections.sort(level.getKeyedAttributeRefOrAttributeRef(), new SortIgnoreCase());
						}
					}
				}
			if (cube.getDataSets() != null) {
				
				Collections.sort( cube.getDataSets().getCubeDataSet(), new SortIgnoreCase());
				for (DataSetRef dsr : cube.getDataSets().getCubeDataSet()) {
					if (dsr.getLogical() != null) dsr.getLogical().sortElements();
				}
			}
			if (cube.getAggregates() != null) {
				Collections.sort( cube.getAggregates().getAggregate(), new SortIgnoreCase());
				for (CubeAggregate aggregate : cube.getAggregates().getAggregate()) {
					if (aggregate.getAttributes() != null) aggregate.getAttributes().sortElements();
					if (aggregate.getPartitions() != null) aggregate.getPartitions().sortElements();
					if (aggregate.getDistributionKeys() != null) aggregate.getDistributionKeys().sortElements();					
				}
			}
			if (cube.getActions() != null) {
				if (Tools.hasListValueAny(cube.getActions().getDrillThrough())) {				
					Collections.sort( cube.getActions().getDrillThrough(), new SortIgnoreCase());
					for (DrillThrough drill : cube.getActions().getDrillThrough()) {
						if (drill.getParticipants() != null) drill.getParticipants().sortElements();
					}
				}
			}
		}
	}
	
	// Only key refs marked complete with the exact string "true" and having no ref path qualify.
	// The first such match across datasets wins.
	public DataSetKeyRef keyRefForSecurityFilterFromId(String id)
	{
		for (DataSet ds : this.getDataSets().getDataSet()) {
			for (DataSetKeyRef kr : ds.getLogical().getKeyRefsOnly()) {
				if (kr.getId().equals(id) && kr.complete.equals("true"))
					if (kr.getRefPath() == null)
						return kr;
			}
		}
		return null;
	}
	
	// Project datasets are scanned first, then cube datasets resolved back to project datasets by
	// uuid. A match with an empty connection id does not stop the search.
	public String asConnectionFromAttrId(String id) {
		//  search through the datasets to see if we can find the connection
		for (DataSet ds : getDataSets().getDataSet()) {
			for (DataSetAttributeRef ar : ds.getLogical().getAttributeRefsOnly()) {
				if (ar.getId().equals(id)) {
					String conId = ds.findConnectionID();
					if (Tools.hasStringValue(conId)) return conId;
				}
			}
		}
		//  search through the cube datasets to see if we can find the connection
		for (Cubes.Cube cube : this.getCubes().cube) {
			for (DataSetRef dsr : cube.getDataSets().getCubeDataSet()) {
				for (DataSetAttributeRef ar : dsr.getLogical().getAttributeRefsOnly()) {
					if (ar.getId().equals(id)) {
						DataSet ds = getDatasetFromUUID(dsr.getId());
						String conId = ds.findConnectionID();
						if (Tools.hasStringValue(conId)) return conId;
					}
				}
			}
		}

		return null;
	}
	
	// A match needs a non-empty first schema name and a connection found for the connection id and
	// schema. An empty asConnection accepts any connection; otherwise its as-connection must equal
	// it exactly.
	public String smlConnectionFromAttrId(String id, MLProject mlProject, String asConnection) {
		//  search through the datasets to see if we can find the connection
		for (DataSet ds : getDataSets().getDataSet()) {
			for (DataSetAttributeRef ar : ds.getLogical().getAttributeRefsOnly()) {
				if (ar.getId().equals(id)) {
					String schema = ds.getPhysical().getFirstSchemaName();
					if (Tools.hasStringValue(schema)) {
						MLConnection mlConnection = mlProject.mlConnectionFromIdAndSchema(ds.connectionID(), schema);
						if (mlConnection != null)
							if (! Tools.hasStringValue(asConnection) || mlConnection.getAs_connection().equals(asConnection)) {
							return mlConnection.getUnique_name();
						}
					}
				}
			}
		}
		//  search through the cube datasets to see if we can find the connection
		for (Cubes.Cube cube : this.getCubes().cube) {
			for (DataSetRef dsr : cube.getDataSets().getCubeDataSet()) {
				for (DataSetAttributeRef ar : dsr.getLogical().getAttributeRefsOnly()) {
					if (ar.getId().equals(id)) {
						DataSet ds = getDatasetFromUUID(dsr.getId());
						String schema = ds.getPhysical().getFirstSchemaName();
						if (Tools.hasStringValue(schema)) {
							MLConnection mlConnection = mlProject.mlConnectionFromIdAndSchema(ds.findConnectionID(), schema);
							if (mlConnection != null)
								if (! Tools.hasStringValue(asConnection) || mlConnection.getAs_connection().equals(asConnection)) {
								return mlConnection.getUnique_name();
							}
						}
					}
				}
			}
		}
				
		return null;
	}

}
