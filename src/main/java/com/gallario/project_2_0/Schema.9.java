package com.gallario.project_2_0;
import com.gallario.convert.Factory;
import com.gallario.convert.MLToAtScale;
import com.gallario.ml_model.MLMetric;
import com.gallario.ml_model.MLProject;
import com.gallario.utils.Tools;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB binds the fields directly, and propOrder fixes the order of the child elements in the
 * written XML.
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

    @XmlAttribute(name = "name", required = true)
    protected String name;
    
    // utility functions
    public List<String> refIdsFromPrefixes(Cubes.Cube cube, List<String> prefixes){
    	List<String> idList = new ArrayList<String>();
    	for(String prefix : prefixes){
    		// One id per prefix, in the same order as the prefixes.
    		idList.add(refIdFromTemplate(cube, prefix, null));
    	}
    	return idList;
    }
    
    public Dimension dimensionFromName(String dimName){
    	if(this.getDimensions() != null){
			for(Dimension dim : this.getDimensions().getDimensions()){
				// Names match ignoring case, and the first match wins. Returns null when nothing
				// matches or there are no dimensions.
				if (dim.getName().equalsIgnoreCase(dimName)){
					return dim;
				}
			}
		}
    	return null;
    }
    
    public Dimension dimensionFromUUID(String uuid){
    	if(this.getDimensions() != null){
			for(Dimension dim : this.getDimensions().getDimensions()){
				// Ids are compared exactly, with case significant, unlike the name lookup.
				if (dim.getId().equals(uuid)){
					return dim;
				}
			}
		}
    	return null;
    }
    
    public CalculatedMember getCalculatedMember(String name){
    	if(this.getCalculatedMembers() != null){
			for (CalculatedMember calc : this.getCalculatedMembers().getCalculatedMember()){
				// The first case-insensitive name match wins, regardless of which cube uses it.
				if(calc.getName().equalsIgnoreCase(name)){
					return calc;
				}
			}
		}
		return null;
    }
    
    public CalculatedMember getCalculatedMember(String asCubeName, String name, Set<String> mlMetricModels){
    	if(this.getCalculatedMembers() != null){
			for (CalculatedMember calc : this.getCalculatedMembers().getCalculatedMember()){
				// Returns the first name match only when asCubeName is in mlMetricModels. If it is
				// not, the result is null whatever the names are.
				if(calc.getName().equalsIgnoreCase(name) && mlMetricModels.contains(asCubeName)){	
					return calc;
				}
			}
		}
		return null;
    }
    
    public CalculatedMember getCalculatedMember(Cubes.Cube cube, String name){
    	if(this.getCalculatedMembers() != null){
			for (CalculatedMember calc : this.getCalculatedMembers().getCalculatedMember()){
				// Both the name and the cube usage must match. The first such member wins.
				if(calc.getName().equalsIgnoreCase(name) && calc.usedInCube(cube)){	
					return calc;
				}
			}
		}
		return null;
    }
    
    public String getCalculatedMemberUUIDFromName(String name){
    	if(this.getCalculatedMembers() != null){
			for (CalculatedMember calc : this.getCalculatedMembers().getCalculatedMember()){
				if(calc.getName().equalsIgnoreCase(name)){
					return calc.getId();
				}
			}
		}
		return null;
    }

    //MLR functions
    
    public boolean metricExistsAsMeasure(String cubeName, MLMetric mlMetric) {
    	// A blank cubeName searches every cube; otherwise only cubes with that name, ignoring
    	// case.
    	for(Cubes.Cube cube : this.getCubes().getCube()){
			if(Tools.hasStringValue(cubeName) && !cube.getName().equalsIgnoreCase(cubeName)){
				continue;
			}
			for(Attribute meas : cube.getAttributes().getAttributesOnly()){
				if(meas.getName().equalsIgnoreCase(mlMetric.getUnique_name())){
					return true;
				}
			}
		}   	
    	return false;
    }
    
    // Checks base measures, then calculations, then metrical attributes, and returns true at the
    // first match.
    public boolean metricExists(String cubeName, MLMetric mlMetric) {
    	if(metricExistsAsBaseMeasure(cubeName, mlMetric)){
    		return true;
    	}
    	if(metricExistsAsCalculation(cubeName, mlMetric)){
    		return true;
    	}
    	if(metricExistsAsMetricalAttribute(mlMetric)){
    		return true;
    	}
    	return false;
    }
    
    public boolean metricExistsAsBaseMeasure(String cubeName, MLMetric mlMetric) {
    	for(Cubes.Cube cube : this.getCubes().getCube()){
			if(Tools.hasStringValue(cubeName) && !cube.getName().equalsIgnoreCase(cubeName)){
				continue;
			}
			for(Attribute meas : cube.getAttributes().getAttributesOnly()){
				if(meas.getName().equalsIgnoreCase(mlMetric.getUnique_name())){
					return true;
				}
			}
		}   	
    	return false;
    }
    
    public boolean metricExistsAsCalculation(String cubeName, MLMetric mlMetric) {
    	for (CalculatedMember calc : this.getCalculatedMembers().getCalculatedMember()){
			// A calculation counts only when its name matches and cubeName is one of the metric's
			// models. The calculation's own cubes are not consulted.
			if(calc.getName().equalsIgnoreCase(mlMetric.getUnique_name()) && mlMetric.getModels().contains(cubeName)){
				return true;
			}
		}
		return false;
    }
    
    public boolean metricExistsAsMetricalAttribute(MLMetric mlMetric) {
    	for(Attribute attribute : this.getAttributes().getAttributesOnly()){
			if(attribute.getName().equalsIgnoreCase(mlMetric.getUnique_name())){
				return true;
			}
		}
    	return false;
    }
    
    // Builds a bare measure with only its id and name set. Properties are attached by the caller.
    private static Attribute initializeMeasure(String cubeName, String name, Boolean isMetrical){
    	// initializing
    	Attribute meas = new Attribute();
    	// Metrical ids leave out the cube name, so one metrical measure gets a single id across
    	// all models. Model measures include the cube name, so the same metric name in two cubes
    	// gets two distinct ids. For example, cube "Sales" and name "revenue" hash the string
    	// "Sales.revenue.metric".
    	if(isMetrical) {
    		meas.setId(Tools.hash(name + ".metrical"));
    	} else {
    		meas.setId(Tools.hash(cubeName + "." + name + ".metric"));
    	}
		meas.setName(name);
		
		return meas;
    }
    
    // Builds the shared caption, visibility, folder, format and aggregatable properties. The type
    // entry is added later by the caller.
    private static AttributeProperties initializeMeasureProps(MLProject mlProject, MLMetric mlMetric, String cubeName, Boolean isMetrical){
    	// fill in the base properties 
    	AttributeProperties props = new AttributeProperties();
    	if(Tools.hasStringValue(mlMetric.getLabel())){
    		props.setCaptionProperty(mlMetric.getLabel());
    	}
    	// Percentile base measures are always hidden. Only the generated percentile instances
    	// follow is_hidden.
    	if(Tools.hasStringValue(mlMetric.getCalculation_method()) && mlMetric.getCalculation_method().equals("percentile")){
    		props.setVisibleProperty(false);
    	} else {
    		props.setVisibleProperty(Tools.isFalseDefaultFalseNew(mlMetric.getIs_hidden()));
    	}
    	String folder = mlMetric.folderForModel(mlProject, cubeName);
    	// A metrical measure takes the metric's own folder, not the model-specific one.
    	if(isMetrical) {
    		folder = mlMetric.getFolder();
    	}
    	if(Tools.hasStringValue(folder)) {
    		props.setFolderProperty(folder);
    	}
    	if(Tools.hasStringValue(mlMetric.getFormat())){
    		props.setFormatProperty(mlMetric.getFormat(), null);
    	}

        // The aggregatable property is only written when it resolves to false. Otherwise it is
        // left unset.
        if(Tools.isFalseDefaultTrue(mlMetric.getIs_aggregatable())) {
        	props.setIsAggregatable(false);
        }

		return props;
    }
    
    // Adds one non-calculated metric as a measure, either to the cube or, when isMetrical, to the
    // schema-level attributes. The type comes from calculation_method, and count types also get a
    // key attribute and a dataset key ref. Returns quietly for calculations and already-present
    // metrics.
    public void addMetricToAs(Cubes.Cube cube, MLProject mlProject, MLMetric mlMetric, 
    		Integer numMeasures, Integer numCalcs, Integer numMetrical, Boolean isMetrical) throws Exception {
    	
    	if(Tools.hasStringValue(mlMetric.getExpression())) {
    		// calculations are not added here
    		return;
    	}
    	
    	// do not add if this metric already exists as the same in this model
    	if(this.metricExistsAsBaseMeasure(cube.getName(), mlMetric)) {
			return;
    	}
    	// This check is schema-wide, so a metric already present as a metrical attribute is
    	// skipped for every cube.
    	if(this.metricExistsAsMetricalAttribute(mlMetric)) {
			return;
    	}
    	// Only model measures need their dataset to be used by the cube. A mismatch throws, and
    	// nothing is added to the schema.
    	if(!isMetrical) {
    		if(!datasetUsedByCube(mlMetric.getDataset(), cube)) {
    			throw new Exception("Dataset '" + mlMetric.getDataset() + "' referenced by measure '" + mlMetric.getUnique_name() + 
    					"' not used by model '" + cube.getName() + "' so will not be added");
    		}
    	}
    	
		Attribute meas = initializeMeasure(cube.getName(), mlMetric.getUnique_name(), isMetrical);
		AttributeProperties props = initializeMeasureProps(mlProject, mlMetric, cube.getName(), isMetrical);
		AttributeType type = new AttributeType();
		

		if(Tools.hasStringValue(mlMetric.getCalculation_method())){
			// fill in the proper type of measure based on the calc method
			// count distinct, estimated count distinct, count non-null, sum distinct, percentile, and anything else
			switch(mlMetric.getCalculation_method()) {
				case "count distinct":
					AttributeType.CountDistinct dcMeas = new AttributeType.CountDistinct();
					KeyRef kr = new KeyRef();
					if(isMetrical) {
						// Metrical key refs use the readable string "<unique_name>.metrical
						// keyref" as their id, while model key refs hash cube name, metric name
						// and "measure keyref". The key attribute added below must reuse this same
						// id.
						kr.setId(mlMetric.getUnique_name() + ".metrical keyref");
					} else {
						kr.setId(Tools.hash(cube.getName() + "." + mlMetric.getUnique_name() + ".measure keyref"));
					}
					dcMeas.setKeyRef(kr);
					dcMeas.setApproximate(false);
					if(Tools.hasStringValue(mlMetric.getUnrelated_dimensions_handling())) {
						dcMeas.setUnrelatedFromString(mlMetric.getUnrelated_dimensions_handling());
					}
					type.setCountDistinct(dcMeas);
					// The key attribute goes into the same container as the measure: schema
					// attributes for metrical measures, cube attributes otherwise.
					if(isMetrical) {
						this.getAttributes().getAttributeKeyOrKeyedAttributeOrAttribute()
							.add(Factory.createAttributeKey(kr.getId(), 1, false, false, null));
					} else {
						cube.getAttributes().getAttributeKeyOrKeyedAttributeOrAttribute()
							.add(Factory.createAttributeKey(kr.getId(), 1, false, false, null));
					}
					
					// add the measure to the proper dataset
					List<String> columns = new ArrayList<String>(Arrays.asList(mlMetric.getColumn()));
					if(isMetrical) {
						MLToAtScale.addDatasetKeyRef(this.datasetFromName(mlMetric.getDataset()), kr.getId(), null, columns, false, "true", false);
					} else {
						// The dataset name is stripped of ".dataset" before lookup. The dataset
						// must exist in the schema, or getId() is called on null.
						MLToAtScale.addCubeDatasetKeyRef(cube.getDatasetRefFromIdAndNew(this.datasetFromName(Tools.baseName(mlMetric.getDataset(), ".dataset")).getId()), 
								kr.getId(), columns, false, "true", null, null, null);
					}					
					break;
					
				case "estimated count distinct":
					AttributeType.CountDistinct edcMeas = new AttributeType.CountDistinct();
					KeyRef kr2 = new KeyRef();
					if(isMetrical) {
						kr2.setId(mlMetric.getUnique_name() + ".metrical keyref");
					} else {
						kr2.setId(Tools.hash(cube.getName() + "." + mlMetric.getUnique_name() + ".measure keyref"));
					}					
					edcMeas.setKeyRef(kr2);
					edcMeas.setApproximate(true);
					if(Tools.hasStringValue(mlMetric.getUnrelated_dimensions_handling())) {
						edcMeas.setUnrelatedFromString(mlMetric.getUnrelated_dimensions_handling());
					}
					type.setCountDistinct(edcMeas);	
					if(isMetrical) {
						this.getAttributes().getAttributeKeyOrKeyedAttributeOrAttribute()
							.add(Factory.createAttributeKey(kr2.getId(), 1, false, false, null));
					} else {
						cube.getAttributes().getAttributeKeyOrKeyedAttributeOrAttribute()
							.add(Factory.createAttributeKey(kr2.getId(), 1, false, false, null));
					}
					
					// add the measure to the proper dataset
					List<String> columns2 = new ArrayList<String>(Arrays.asList(mlMetric.getColumn()));
					if(isMetrical) {
						MLToAtScale.addDatasetKeyRef(this.datasetFromName(mlMetric.getDataset()), kr2.getId(), null, columns2, false, "true", false);
					} else {
						MLToAtScale.addCubeDatasetKeyRef(cube.getDatasetRefFromIdAndNew(this.datasetFromName(Tools.baseName(mlMetric.getDataset(), ".dataset")).getId()), 
								kr2.getId(), columns2, false, "true", null, null, null);
					}					
					break;
					
				case "count non-null":
					AttributeType.CountNonnull cnnMeas = new AttributeType.CountNonnull();
					KeyRef kr3 = new KeyRef();
					if(isMetrical) {
						kr3.setId(mlMetric.getUnique_name() + ".metrical keyref");
					} else {
						kr3.setId(Tools.hash(cube.getName() + "." + mlMetric.getUnique_name() + ".measure keyref"));
					}					
					cnnMeas.setKeyRef(kr3);
					if(Tools.hasStringValue(mlMetric.getUnrelated_dimensions_handling())) {
						cnnMeas.setUnrelatedFromString(mlMetric.getUnrelated_dimensions_handling());
					}
					type.setCountNonnull(cnnMeas);
					if(isMetrical) {
						this.getAttributes().getAttributeKeyOrKeyedAttributeOrAttribute()
							.add(Factory.createAttributeKey(kr3.getId(), 1, false, false, null));
					} else {
						cube.getAttributes().getAttributeKeyOrKeyedAttributeOrAttribute()
							.add(Factory.createAttributeKey(kr3.getId(), 1, false, false, null));
					}
					
					// add the measure to the proper dataset
					List<String> columns3 = new ArrayList<String>(Arrays.asList(mlMetric.getColumn()));
					if(isMetrical) {
						MLToAtScale.addDatasetKeyRef(this.datasetFromName(mlMetric.getDataset()), kr3.getId(), null, columns3, false, "true", false);
					} else {
						MLToAtScale.addCubeDatasetKeyRef(cube.getDatasetRefFromIdAndNew(this.datasetFromName(Tools.baseName(mlMetric.getDataset(), ".dataset")).getId()), 
								kr3.getId(), columns3, false, "true", null, null, null);
					}					
					break;
					
				case "sum distinct":
					AttributeType.DistinctSum dsMeas = new AttributeType.DistinctSum();
					KeyRef kr4 = new KeyRef();
					if(isMetrical) {
						kr4.setId(mlMetric.getUnique_name() + ".metrical keyref");
					} else {
						kr4.setId(Tools.hash(cube.getName() + "." + mlMetric.getUnique_name() + ".measure keyref"));
					}					
					dsMeas.setKeyRef(kr4);
					if(Tools.hasStringValue(mlMetric.getUnrelated_dimensions_handling())) {
						dsMeas.setUnrelatedFromString(mlMetric.getUnrelated_dimensions_handling());
					}
					type.setSumDistinct(dsMeas);
					if(isMetrical) {
						this.getAttributes().getAttributeKeyOrKeyedAttributeOrAttribute()
							.add(Factory.createAttributeKey(kr4.getId(), 1, false, false, null));
					} else {
						cube.getAttributes().getAttributeKeyOrKeyedAttributeOrAttribute()
							.add(Factory.createAttributeKey(kr4.getId(), 1, false, false, null));
					}
					
					// add the measure to the proper dataset
					List<String> columns4 = new ArrayList<String>(Arrays.asList(mlMetric.getColumn()));
					if(isMetrical) {
						MLToAtScale.addDatasetKeyRef(this.datasetFromName(mlMetric.getDataset()), kr4.getId(), null, columns4, false, "true", false);
					} else {
						MLToAtScale.addCubeDatasetKeyRef(cube.getDatasetRefFromIdAndNew(this.datasetFromName(Tools.baseName(mlMetric.getDataset(), ".dataset")).getId()), 
								kr4.getId(), columns4, false, "true", null, null, null);
					}					
					break;
					
				case "percentile":
					// base quantile measure, summed and hidden
					AttributeType.Measure quantMeas = new AttributeType.Measure();
					quantMeas.setDefaultAggregation("SUM");
					if(Tools.hasStringValue(mlMetric.getUnrelated_dimensions_handling())) {
						quantMeas.setUnrelatedFromString(mlMetric.getUnrelated_dimensions_handling());
					}	
					type.setMeasure(quantMeas);
					
					// now the measure properties
					AttributeProperties percProps = new AttributeProperties();
					if(Tools.hasStringValue(mlMetric.getLabel())){
						percProps.setCaptionProperty(mlMetric.getLabel());
					}
					percProps.setVisibleProperty(false);
					if(Tools.hasStringValue(mlMetric.getFolder())) {
						percProps.setFolderProperty(mlMetric.getFolder());
					}
					if(Tools.hasStringValue(mlMetric.getFormat())){
						percProps.setFormatProperty(mlMetric.getFormat(), null);
					}
					// The type entry is added before the description, so it comes first in the
					// properties list.
					percProps.getNameOrDescriptionOrNotes().add(ObjectFactory.createAttributePropertiesType(type));
					if(Tools.hasStringValue(mlMetric.getDescription())) {
						percProps.getNameOrDescriptionOrNotes().add(ObjectFactory.createAttributePropertiesDescription(mlMetric.getDescription()));
					}
					meas.setProperties(percProps);					
					// add the measure to the proper dataset
					MLToAtScale.addCubeDatasetAttrRef(this.dataSetRefFromName(cube, mlMetric.getDataset()), meas.getId(), mlMetric.getColumn(), "true");	
					
					// create base measure for quantile group and add it to the model
					Attribute groupMeas = initializeMeasure(cube.getName(), mlMetric.getUnique_name() + "_group", false);
					AttributeProperties groupProps = new AttributeProperties();
					if(Tools.hasStringValue(mlMetric.getLabel())){
						groupProps.setCaptionProperty(mlMetric.getLabel() + "_group");
					}
					groupProps.setVisibleProperty(false);
					if(Tools.hasStringValue(mlMetric.getFolder())) {
						groupProps.setFolderProperty(mlMetric.getFolder());
					}
					if(Tools.hasStringValue(mlMetric.getFormat())){
						groupProps.setFormatProperty(mlMetric.getFormat(), null);
					}
					AttributeType groupType = new AttributeType();
					AttributeType.QuantileGroup quantileGroup = new AttributeType.QuantileGroup();
					FlatProtoAttributeRef ref = new FlatProtoAttributeRef();
					// The group points at the hidden base measure by its id, and each instance
					// below points at the group by its id. All three must keep matching ids.
					ref.setId(meas.getId());
					quantileGroup.setCompression(mlMetric.getCompression());
					quantileGroup.setAttributeRef(ref);
					groupType.setQuantileGroup(quantileGroup);
					groupProps.setTypeProperty(groupType);
					groupMeas.setProperties(groupProps);					
					// add the quantile group to the cube
					cube.getAttributes().getAttributeKeyOrKeyedAttributeOrAttribute().add(groupMeas);
					
					// now add the instances for each percentile needed 
					for (Double quantile : mlMetric.expandQuantiles()) {
						Attribute tileMeas = initializeMeasure(cube.getName(), mlMetric.getUnique_name() + 
								"_instance_" + Tools.fmtDouble(quantile), false);
						AttributeProperties tileProps = new AttributeProperties();
						if(Tools.hasStringValue(mlMetric.getLabel())){
							// Quantile 0.25 gives "<label> PCTL-25" and 0.05 gives "<label>
							// PCTL-05". Quantile 1.0 takes the other branch, giving "<label>
							// PCTL100".
							tileProps.setCaptionProperty(mlMetric.getLabel() + (quantile == 1.0 ? " PCTL" : " PCTL-") + 
									String.format("%02d", Math.round(quantile * 100.0)));
						}
						tileProps.setVisibleProperty(Tools.isFalseDefaultFalse(mlMetric.getIs_hidden()));
						if(Tools.hasStringValue(mlMetric.getFolder())) {
							tileProps.setFolderProperty(mlMetric.getFolder());
						}
						if(Tools.hasStringValue(mlMetric.getFormat())){
							tileProps.setFormatProperty(mlMetric.getFormat(), null);
						}
						AttributeType tileType = new AttributeType();
						AttributeType.QuantileInstance quantileInstance = new AttributeType.QuantileInstance();
						QuantileGroupRef groupRef = new QuantileGroupRef();
						groupRef.setId(groupMeas.getId());
						quantileInstance.setQuantileVal(quantile);
						quantileInstance.setQuantileGroupRef(groupRef);
						tileType.setQuantileInstance(quantileInstance);
						tileProps.setTypeProperty(tileType);
						tileMeas.setProperties(tileProps);
						// add the percentile instance to the cube
						cube.getAttributes().getAttributeKeyOrKeyedAttributeOrAttribute().add(tileMeas);
					}					
					break;
					
				default:
					// regular base measure 
					AttributeType.Measure asMeas = new AttributeType.Measure();
					if(mlMetric.getCalculation_method() != null){
						asMeas.setDefaultAggregation(MLToAtScale.calcAggFromMethod(mlMetric.getCalculation_method(), "upper"));
					}
					if(Tools.hasStringValue(mlMetric.getUnrelated_dimensions_handling())) {
						asMeas.setUnrelatedFromString(mlMetric.getUnrelated_dimensions_handling());
					}		
					type.setMeasure(asMeas);
					if(isMetrical) {
						// add the measure to the proper dataset
						MLToAtScale.addDatasetAttrRef(this.datasetFromName(Tools.baseName(mlMetric.getDataset(), ".dataset")), 
								meas.getId(), mlMetric.getColumn(), "true");
					} else {
						// add the measure to the proper dataset
						MLToAtScale.addCubeDatasetAttrRef(this.dataSetRefFromName(cube, Tools.baseName(mlMetric.getDataset(), ".dataset")), 
								meas.getId(), mlMetric.getColumn(), "true");
					}					
			}
		}
		// now set the measure props (percentiles already have their own)	
		if(!Tools.hasStringValue(mlMetric.getCalculation_method()) || 
				!mlMetric.getCalculation_method().equals("percentile")){
			props.getNameOrDescriptionOrNotes().add(ObjectFactory.createAttributePropertiesType(type));
			if(Tools.hasStringValue(mlMetric.getDescription())) {
				props.getNameOrDescriptionOrNotes().add(ObjectFactory.createAttributePropertiesDescription(mlMetric.getDescription()));
			}
			meas.setProperties(props);
		}
		// add a completed measure to the model
		if(isMetrical) {
        	this.getAttributes().getAttributeKeyOrKeyedAttributeOrAttribute().add(meas);
    		numMetrical++;
        } else {
        	cube.getAttributes().getAttributeKeyOrKeyedAttributeOrAttribute().add(meas);
    		numMeasures++;
        }

    }
}
