/*
 * Holds one project schema as an XML-bound object tree and adds the lookup, defaulting, renaming
 * and pruning logic that a conversion run applies to it. The sections (attributes, dimensions,
 * data sets, calculated members, cubes, perspectives) are read and edited in place, and most
 * lookups search the project-level section first and the cubes' own attributes, degenerate
 * dimensions or dataset refs second. Working maps are built in a fixed order: populateRolePlayMap
 * fills rolePlayMap, and populatePhysical then uses it to key physicalMap, rptIdToDatasourceMap
 * and datasourceToDatasetsMap. The cubeFilter field narrows that work to one cube.
 * removeMapLookups nulls the maps once they are no longer needed. updateUUIDs and copyProject
 * marshal the whole tree to XML text and read it back, so both return a new Schema rather than
 * changing this one.
 */
package com.gallario.project_2_0;
import com.gallario.configuration.ConfigProperties;
import com.gallario.convert.ProjectValidation;
import com.gallario.physical.ConnectionDetails;
import com.gallario.physical.Physical;
import com.gallario.utils.Constants;
import com.gallario.utils.Tools;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import com.gallario.ml_model.MLMapColumn;
import com.gallario.ml_model.MLPhysical;
import com.gallario.physical.AttrPhysical;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.UnknownFormatConversionException;
import javax.xml.bind.JAXBElement;
import org.glassfish.pfl.basic.contain.Pair;
import org.apache.commons.lang3.StringUtils;
import com.gallario.ml_model.MLColumn;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Arrays;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import com.gallario.ml_model.MLConnection;
import com.gallario.ml_model.MLProject;
import com.gallario.utils.ASValidationException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import com.gallario.convert.AtScaleToML;
import com.gallario.ml_model.MLDimension;
import com.gallario.ml_model.MLModel;
import com.gallario.ml_model.MLRelationship;
import java.io.IOException;
import java.math.BigInteger;
import java.util.Comparator;
import javax.xml.bind.JAXBException;
import com.gallario.convert.Factory;
import com.gallario.convert.MLToAtScale;
import com.gallario.ml_model.MLMetric;
import com.gallario.Application;
/**
 * Root element of a Project 2.0 schema: its sections, lookup maps, defaulting,
 * cube filtering and role-play mapping.
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "properties", "attributes", "dimensions", "dataSets", "calculatedSets", "calculatedMembers", "cubes", "perspectives", "physicalMap", "rolePlayMap", "cubeFilter", "datasetToCubesMap", "datasourceToDatasetsMap", "rptIdToDatasourceMap", "connectionDetailsMap" })
@XmlRootElement(name = "schema", namespace = "http://www.gallario.com/xsd/project_2_0")
@SuppressWarnings("WeakerAccess")
public class Schema extends Annotated {

    
    private final static Logger logger = LogManager.getLogger(Schema.class);
    
	// variables
	@XmlElement(namespace = "http://www.gallario.com/xsd/project_2_0")
	protected SchemaProperties properties;
	@XmlElement(namespace = "http://www.gallario.com/xsd/project_2_0")
	protected Attributes attributes;
	@XmlElement(namespace = "http://www.gallario.com/xsd/project_2_0")
	protected Dimensions dimensions;
	@XmlElement(name = "data-sets", namespace = "http://www.gallario.com/xsd/project_2_0")
	protected DataSets dataSets;
	@XmlElement(name = "calculated-sets", namespace = "http://www.gallario.com/xsd/project_2_0")
	protected CalculatedSets calculatedSets;
	@XmlElement(name = "calculated-members", namespace = "http://www.gallario.com/xsd/project_2_0")
	protected CalculatedMembers calculatedMembers;
	@XmlElement(namespace = "http://www.gallario.com/xsd/project_2_0")
	protected Cubes cubes;
	@XmlElement(namespace = "http://www.gallario.com/xsd/project_2_0")
	protected Perspectives perspectives;
	// Both XML attributes are marked required for binding, yet reformatDefaults sets version to
	// null, so a reformatted schema is written without it.
	@XmlAttribute(name = "version", required = true)
	protected String version;
	@XmlAttribute(name = "name", required = true)
	protected String name;
	
	// Set by validateCubeFilter. A null or empty value means no restriction. When it is set,
	// populateRolePlayMap, populatePhysical (cube attributes only) and makeSingleCube compare it
	// case-insensitively against cube names.
	public String cubeFilter; //name of the cube processing is restricted to
	
    //Map of physical types referenced in the Project 2.0. 
    protected Map<String, Physical> physicalMap = new HashMap<String, Physical>();
    // Returns the live map, not a copy. Keys are unique names: keyed and flat attribute names,
    // their role-played variants, "cube!measure" for metrics and "cube!calc" for calculated
    // members. populatePhysical fills it.
    public Map<String, Physical> getPhysicalMap() { return this.physicalMap; }
    public void setPhysicalMap(Map<String, Physical> physicalMap) { this.physicalMap = physicalMap; }
    
    // Maps a reporting id to the datasource ids that feed it. The id is a dimension/hierarchy name
    // pair, a cube name, or a role-played form of either. Entries are appended through
    // addIDToConnectionMap and lose their duplicates at the end of populatePhysical.
    protected Map<String, ArrayList<String>> rptIdToDatasourceMap = new HashMap<String, ArrayList<String>>();
    public Map<String, ArrayList<String>> getRptIdToDatasourceMap() { return this.rptIdToDatasourceMap; }
    public void setRptIdToDatasourceMap(Map<String, ArrayList<String>> rptIdToDatasourceMap) { this.rptIdToDatasourceMap = rptIdToDatasourceMap; }
    
    /*
     * Map of dimension names to their role-played dimension names.
     */
    protected Map<String, ArrayList<String>> rolePlayMap = new HashMap<String, ArrayList<String>>();
    // Values are naming templates that contain "{0}", which applyRolePlay and
    // addIDsToConnectionMap substitute. populateRolePlayMap must run before populatePhysical,
    // because the physical build reads this map to add role-played entries.
    public Map<String, ArrayList<String>> getRolePlayMap() { return this.rolePlayMap; }
    public void setRolePlayMap(Map<String, ArrayList<String>> rolePlayMap) { this.rolePlayMap= rolePlayMap; }
    
    protected Map<String, ArrayList<String>> datasetToCubesMap = new HashMap<String, ArrayList<String>>();  
    public Map<String, ArrayList<String>> getDatasetToCubesMap() { return this.datasetToCubesMap; }
    public void setDatasetToCubesMap(Map<String, ArrayList<String>> datasetToCubesMap) { this.datasetToCubesMap = datasetToCubesMap; }
    
    // Keys are datasource ids. Values are strings built by addToDatasourceToDatasetsMap that join
    // the datasource id, host and port, database, schema and table with "!".
    protected Map<String, ArrayList<String>> datasourceToDatasetsMap = new HashMap<String, ArrayList<String>>();
    public Map<String, ArrayList<String>> getDatasourceToDatasetsMap() { return this.datasourceToDatasetsMap; }
    public void setDatasourceToDatasetsMap(Map<String, ArrayList<String>> datasourceToDatasetsMap) { this.datasourceToDatasetsMap = datasourceToDatasetsMap; }
    
    //Connection details map
    protected Map<String, ConnectionDetails> connectionDetailsMap = new HashMap<String, ConnectionDetails>();
    public Map<String, ConnectionDetails> connectionDetailsMap() { return this.connectionDetailsMap; }
    public void setConnectionDetailsMap(Map<String, ConnectionDetails> connectionDetailsMap) { this.connectionDetailsMap = connectionDetailsMap;}
    
    // Needed by JAXB, which creates instances through a no-argument constructor when
    // unmarshalling.
    public Schema(){}
    /**
	 * Creates an instance with name and empty lists
	 * 
	 * @param name
	 */
    public Schema(String name) {
		// Cubes, properties, attributes, data sets, dimensions and calculated members start as
		// empty containers. Perspectives and calculated sets stay null, so code that reads those
		// two must check for null.
		this.name=name;
		this.setCubes(new Cubes());
		this.setProperties(new SchemaProperties());
		this.setAttributes(new Attributes());
		this.setDataSets(new DataSets());
		this.setDimensions(new Dimensions());
		this.setCalculatedMembers(new CalculatedMembers());
	}
	/**
	 * @return the properties
	 */
	public SchemaProperties getProperties() {
		return properties;
	}
	/**
	 * @param value the properties to set
	 */
	public void setProperties(SchemaProperties value) {
		this.properties=value;
	}
	/**
	 * @return the attributes
	 */
	public Attributes getAttributes() {
		return attributes;
	}
	/**
	 * @param value the attributes to set
	 */
	public void setAttributes(Attributes value) {
		this.attributes=value;
	}
	/**
	 * @return the dimensions
	 */
	public Dimensions getDimensions() {
		return dimensions;
	}
	/**
	 * @param value the dimensions to set
	 */
	public void setDimensions(Dimensions value) {
		this.dimensions=value;
	}
	/**
	 * @return the dataSets
	 */
	public DataSets getDataSets() {
		return dataSets;
	}
	/**
	 * @param value the dataSets to set
	 */
	public void setDataSets(DataSets value) {
		this.dataSets=value;
	}
	/**
	 * @return the calculatedSets
	 */
	public CalculatedSets getCalculatedSets() {
		return calculatedSets;
	}
	/**
	 * @param value the calculatedSets to set
	 */
	public void setCalculatedSets(CalculatedSets value) {
		this.calculatedSets=value;
	}
	/**
	 * @return the calculatedMembers
	 */
	public CalculatedMembers getCalculatedMembers() {
		return calculatedMembers;
	}
	/**
	 * @param value the calculatedMembers to set
	 */
	public void setCalculatedMembers(CalculatedMembers value) {
		this.calculatedMembers=value;
	}
	/**
	 * @return the cubes
	 */
	public Cubes getCubes() {
		return cubes;
	}
	/**
	 * @param value the cubes to set
	 */
	public void setCubes(Cubes value) {
		this.cubes=value;
	}
	/**
	 * @return the perspectives
	 */
	public Perspectives getPerspectives() {
		return perspectives;
	}
	/**
	 * @param value the perspectives to set
	 */
	public void setPerspectives(Perspectives value) {
		this.perspectives=value;
	}
	/**
	 * @return the version
	 */
	public String getVersion() {
		return version;
	}
	/**
	 * @param value the version to set
	 */
	public void setVersion(String value) {
		this.version=value;
	}
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	/**
	 * @param value the name to set
	 */
	public void setName(String value) {
		this.name=value;
	}
	
    public String getCubeFilter() {
    	return this.cubeFilter;
    }

    public void setCubeFilter(String cubeFilter) {
    	this.cubeFilter = cubeFilter;
    }
	
	/*
	 * Looks up an attribute name by id in the project attributes, then in the cube attributes. Returns the id if not found.
	 */
	public String getAttributeNameFromUUID(String uuid) {
		// Searches in a fixed order: project keyed attributes, then project plain attributes, then
		// every cube's attribute list. A keyed attribute therefore wins over a plain attribute
		// that has the same id.
		for (KeyedAttribute ka : this.getAttributes().getKeyedAttributesOnly()) {
			if (ka.id.equals(uuid)) {
				return ka.getName();
			}
		}
		if (this.getAttributes() != null) {
			for (Attribute attr : this.getAttributes().getAttributesOnly()) {
				if (attr.id.equals(uuid)) {
					return attr.getName();
				}
			}
		}
		for (Cubes.Cube cube : this.getCubes().getCube()) {
			if (cube.getAttributes() != null && Tools.hasListValueAny(cube.getAttributes().getAttributeKeyOrKeyedAttributeOrAttribute())) {
				// Cube entries are matched on their exact class, so an AttributeKey whose id
				// matches is passed over and the search moves on.
				for (MandatoryId mID : cube.getAttributes().getAttributeKeyOrKeyedAttributeOrAttribute()) {
					if (mID.id.equals(uuid)) {
						if (mID.getClass().equals(KeyedAttribute.class)) {
							return ((KeyedAttribute) mID).getName();
						}
						if (mID.getClass().equals(Attribute.class)) {
							return ((Attribute) mID).getName();
						}
					}
				}
			}
		}
		// When nothing matches, the input id itself comes back. For example, an unknown id "abc"
		// returns "abc", so callers cannot tell a miss from a name without comparing the result
		// with the input.
		return uuid;
	}
	
	/*
	 * Looks up a keyed attribute's friendly name by id. Returns the id if not found.
	 */
	public String getAttributeCaptionFromUUID(String uuid) {
		// Only project-level keyed attributes are searched. Cube attributes are not, so their ids
		// come back unchanged.
		for (KeyedAttribute ka : this.getAttributes().getKeyedAttributesOnly()) {
			if (ka.id.equals(uuid)) {
				return ka.getFriendlyAttributeName();
			}
		}
		return uuid;
	}
	
	/*
	 * Returns "caption (name)" for a keyed attribute, or just the caption when both are the same. Returns the id if not found.
	 */
	public String getAttributeNameAndCaptionFromUUID(String uuid) {
		for (KeyedAttribute ka : this.getAttributes().getKeyedAttributesOnly()) {
			if (ka.id.equals(uuid)) {
				// For example, caption "Order Date" with name "order_date" gives "Order Date
				// (order_date)". When caption and name are equal, only the caption is returned.
				if (!ka.getFriendlyAttributeName().equals(ka.getName())) {
					return ka.getFriendlyAttributeName() + " (" + ka.getName() + ")";
				}
				return ka.getFriendlyAttributeName();
			}
		}
		return uuid;
	}
	
	// Unlike the name lookups, this returns null on a miss instead of echoing the id. The result
	// is the KeyedAttribute itself, typed as MandatoryId.
	public MandatoryId getKeyedAttributeMIDFromUUID(String uuid) {
		for (KeyedAttribute ka : this.getAttributes().getKeyedAttributesOnly()) {
			if (ka.id.equals(uuid)) {
				return ka;
			}
		}
		return null;
	}
	
	public void PrintProjectElements(){
		// Writes to standard output, not to the logger. The dataset count covers every data set in
		// the project, whether used or not.
		System.out.println("\n** " + getCubes().Length() + " Total Cubes **" + getCubes().listCubes());		
		System.out.println("\n** "+getDataSets().Length()+" Total Datasets ** (not just used): "+getDataSets().listDatasetNames()); 		
	}
	

	public void validateCubeName(){
		// Only the first cube with a non-empty name property is renamed to that property's value.
		// The method returns there, so later cubes keep their names.
		for (Cubes.Cube cube: getCubes().getCube()){
			if (cube.getNameFromProperties().length() > 0){
				cube.setName(cube.getNameFromProperties());
				return;
			}
		}
	}
	
	
	/**
	 * Fills in default property values and calls the reformat step on each section of the schema.
	 * @param appConfig
	 * @throws Exception 
	 */
	public void reformatDefaults(ConfigProperties appConfig) throws Exception {
		// The header text is printed before any changes, so the console shows which step ran even
		// if a section throws partway through.
		Tools.printHeader("Calls methods on attributes, dimensions, datasets, calcs and cubes");
	    
		// Annotations and the version attribute are cleared on the root before the sections are
		// reformatted, so the output carries neither.
		this.setAnnotations(null);
		this.setVersion(null);
		
	    /*
         * Make sure the required boolean properties exist, defaulting to false, and drop the
         * deprecated preferred-aggregate-stores property.
         */
		if (this.getProperties() != null) {
			 // getBooleanPropValue returns null only when the property is absent, so an explicit
			 // true or false is kept and only missing flags are added as false.
			 if (this.getProperties().getBooleanPropValue("build_speculative_aggs") == null) {
				 this.getProperties().setSpeculativeAggs(false);
	         }
			 if (this.getProperties().getBooleanPropValue("aggressive-aggregate-promotion") == null) {
				 this.getProperties().setAggressiveAggPromotion(false);
	         }		        		
			 // The property is removed whenever it is present. The warning is logged only when it
			 // actually listed at least one aggregate store.
			 if (this.getProperties().getPreferredAggStores() != null) {
				 if (Tools.hasListValueAny(this.getProperties().getPreferredAggStores().getAggregateStore())) {
					 logger.warn("[522] Virtualization features have been deprecated so removing preferred-aggregate-stores property");	 
				 }
				 this.getProperties().removeProperty("preferred-aggregate-stores");
			 }
			 
             //order properties according to the project property list
			 ProjectValidation.orderProperties(this.getProperties().getNameOrDescriptionOrNotes(), Constants.PROJECT_PROPERTIES);
	    }
		
		
	    if (this.getAttributes() != null) {
			// Each section's reformat step receives this schema so it can look up the other
			// sections. Attributes, dimensions and data sets are handled before calculated
			// members, cubes and perspectives.
			this.getAttributes().reformatDefaultsAttributes(this);
	    }
	    if (this.getDimensions() != null) {
	        this.getDimensions().reformatDefaultsDimensions(this);
	    } 
	    if (this.getDataSets() != null) {
	        // Only the dataset step also receives the application configuration.
	        this.getDataSets().reformatDefaultsDatasets(this, appConfig);
	    }
	    if (this.getCalculatedMembers() != null) {
	        this.getCalculatedMembers().reformatDefaultsCalcs(this);
	    }
	    this.getCubes().reformatDefaultsCubes(this);
		
		if (this.getPerspectives() != null) {
		    if (this.getPerspectives().getPerspective().size() == 0) {
		    	this.setPerspectives(null); //drop an empty perspectives element
		    } else {
		    	// Non-empty perspectives are reformatted here, after the cubes they refer to.
		    	this.getPerspectives().reformatDefaultsPerspectives(this);
		    }
		}
	}
	
	
	 /*
     * Finds the referenced cube, writes the name to the cube and sets it as the cube filter. Or reports that it
     * can't find it and lists the available cubes. 
     */
    public String validateCubeFilter(String cubeName) throws Exception {
    	// Collects the names of cubes that did not match, separated by commas, for the error
    	// message. The name property is preferred over the cube name when it is set.
    	String listVal = "";
    	for (Cubes.Cube cube: getCubes().getCube()) {
    		// A cube matches when its name property equals the argument, ignoring case. When the
    		// property is empty, the cube's own name is compared instead.
    		if (cube.getNameFromProperties().equalsIgnoreCase(cubeName) || (cube.getNameFromProperties().length() == 0 && cube.getName().equalsIgnoreCase(cubeName))) {
    			// The cube name and cubeFilter take the argument's exact casing. For example, a
    			// property "Sales" with argument "SALES" renames the cube to "SALES".
    			cube.setName(cubeName);
    			cubeFilter = cubeName;
    			return cubeName;
    		} else {
    			if (listVal.length() == 0) listVal = Tools.coalesce(cube.getNameFromProperties(), cube.getName()); else listVal += ", " + Tools.coalesce(cube.getNameFromProperties(), cube.getName());
    		}
    	}
    	// Reached only when no cube matched. For example, with cubes "Sales" and "Inventory" and
    	// argument "returns", the message ends "Available cubes: Sales, Inventory". With no cubes
    	// the list is empty.
    	throw new Exception("Cube named '" + cubeName + "' not found in project. Available cubes: " + listVal);
    }
	
    
    /**
	 * Populates the rolePlayMap of Dimension names to lists of new dimension names.
	 */
	public void populateRolePlayMap() {
		// Called with an empty header, so only the header framing is printed for this step.
		Tools.printHeader("");
		
		// Without a dimensions section the map is left as it was, apart from the de-duplication
		// pass at the end.
		if (this.getDimensions() != null) {
			for (Dimension dim : this.getDimensions().getDimensions()) {
				
			    for (Hierarchy hier : dim.getHierarchy()) {
					for (Level level: hier.getLevel()) {
						
						//find if there's a reference to this key-attribute within the cube(s)
						for (KeyedAttribute ka : this.getAttributes().getKeyedAttributesOnly()){
							if (ka.getId().equals(level.getPrimaryAttribute())) {
								
								//in each project cube.
								for (Cubes.Cube cube: this.getCubes().getCube()) {
									// Cubes other than the filtered one are skipped when
									// cubeFilter is set. The comparison ignores case.
									if (this.cubeFilter != null && !cubeFilter.isEmpty() && !cube.getName().equalsIgnoreCase(cubeFilter)) continue;
									
									// A cube without data sets contributes nothing to the
									// role-play map.
									if (cube.getDataSets() == null) continue;
									for (DataSetRef dsr: cube.getDataSets().getCubeDataSet()) {
										for (Object keyRef : dsr.getLogical().getKeyRefOrAttributeRef()) {
											if (keyRef.getClass().equals(DataSetKeyRef.class)) {
												// A cube dataset key-ref for this attribute's key
												// contributes its new-ref naming directly, but only
												// when that naming is non-empty.
												if (((DataSetKeyRef)keyRef).getId().equals(ka.getKeyRef())){
													RefPath refPath = ((DataSetKeyRef)keyRef).getRefPath();
													if (refPath != null && refPath.getNewRef() != null && refPath.getNewRef().getRefNaming().length() > 0) {
														// The list for a dimension is created on first use
														// and appended to afterwards. Duplicates are allowed
														// here and removed at the end.
														if (rolePlayMap.get(dim.getName()) == null) {
															ArrayList<String> listToAdd = new ArrayList<String>();
												    		listToAdd.add(refPath.getNewRef().getRefNaming());
															rolePlayMap.put(dim.getName(), listToAdd);
														} else {
															rolePlayMap.get(dim.getName()).add(refPath.getNewRef().getRefNaming());
														}														
													}
												}
											}
										}
									}
								}
								
								// Project datasets are scanned as well. Their key-refs carry a ref
								// path whose individual refs must be matched to level
								// keyed-attribute refs.
								for (DataSet ds: this.getDataSets().getDataSet()) {
									if (ds.getLogical() != null) {
										for (Object keyRef : ds.getLogical().getKeyRefOrAttributeRef()) {
											if (keyRef.getClass().equals(DataSetKeyRef.class)) {
												if (((DataSetKeyRef)keyRef).getId().equals(ka.getKeyRef())){
													RefPath refPath = ((DataSetKeyRef)keyRef).getRefPath();
													if (refPath != null) {
														//The reference in the keyed-ref for this level doesn't have the refPath we need, so we have to go back to
														//this dataset and find the corresponding referenced keyed-attribute-ref that has the reference.
													    for (RefPath.Ref ref : refPath.getRef()) {
													    	for (Dimension dim2 : this.getDimensions().getDimensions()) {
																for (Hierarchy hier2 : dim2.getHierarchy()) {
																	for (Level level2: hier2.getLevel()) {
																		for (KeyedAttributeRef kar: level2.getKeyedAttributeRefsOnly()){
																			// The level's keyed-attribute ref whose ref id
																			// equals this path step supplies the naming, read
																			// from its properties' ref path.
																			if (ref.getId().equals(kar.getRefId())) {
																				LevelSecondaryRefPath refPath2 = kar.getProperties().getRefPath();
																				if (refPath2 != null && refPath2.getNewRef() != null && refPath2.getNewRef().getRefNaming().length() > 0) {
																					if (rolePlayMap.get(dim.getName()) == null) {
																						ArrayList<String> listToAdd = new ArrayList<String>();
																			    		listToAdd.add(refPath2.getNewRef().getRefNaming());
																						rolePlayMap.put(dim.getName(), listToAdd);	
																					} else {
																						rolePlayMap.get(dim.getName()).add(refPath2.getNewRef().getRefNaming());
																					}																						
																				}
																				
																				//For multi-valued references, also collect the new ref names from the cube key refs.
																				if (kar.getProperties() != null && kar.getProperties().getMultiplicity() != null && kar.getProperties().getMultiplicity().multiValued != null) {
																					for (Cubes.Cube cube: this.getCubes().getCube()) {
																						if (this.cubeFilter != null && !cubeFilter.isEmpty() && !cube.getName().equalsIgnoreCase(cubeFilter)) continue;
																						if (cube.getDataSets() == null) continue;
																						for (DataSetRef dsr: cube.getDataSets().getCubeDataSet()) {
																							for (Object cubeKeyRef : dsr.getLogical().getKeyRefOrAttributeRef()) {
																												
																								//If it's a key ref with a new ref path,
																								if (cubeKeyRef.getClass().equals(DataSetKeyRef.class)) {
																										RefPath refPath3 = ((DataSetKeyRef)cubeKeyRef).getRefPath();
																										if (refPath3 != null && refPath3.getNewRef() != null && refPath3.getNewRef().getRefNaming().length() > 0) { 
																										if (rolePlayMap.get(dim.getName()) == null) {
																							 				ArrayList<String> listToAdd = new ArrayList<String>();
																						 					listToAdd.add(refPath3.getNewRef().getRefNaming());
																						 					rolePlayMap.put(dim.getName(), listToAdd);
																						 			} else {
																								 		rolePlayMap.get(dim.getName()).add(refPath3.getNewRef().getRefNaming());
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
				}
			}
		}
		
		//Safety net; dedupe the role-playing dimension list.
	    for (Map.Entry<String, ArrayList<String>> pair: rolePlayMap.entrySet()) { 
	    	// Copying through a LinkedHashSet keeps the first occurrence and its order. For
	    	// example, ["{0} Ship", "{0} Ship", "{0} Due"] becomes ["{0} Ship", "{0} Due"].
	    	pair.setValue(new ArrayList<String>(new LinkedHashSet<String>(pair.getValue())));
	    }
	}
	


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
		// Everything up to the catch runs in one try block. An exception stops all remaining
		// sections, prints the stack trace and logs an error, yet the de-duplication loops after
		// the block still run.
		try {
			// Shared keyed attributes: for each dataset, an attribute-ref with the attribute's id
			// is paired with a key-ref, in the same dataset, whose id equals the attribute's
			// key-ref.
			for (KeyedAttribute ka : this.getAttributes().getKeyedAttributesOnly()) {
				// The associated level is resolved once per attribute and reused for every dataset
				// it appears in.
				String assocLevel = ka.getAssociatedLevel(this);
				for (DataSet ds : this.dataSets.getDataSet()) {
					if (ds.logical != null) {
						for (Object ref : ds.logical.getKeyRefOrAttributeRef()) {
							if (ref.getClass() == DataSetAttributeRef.class) {
								if (ka.getId().equals(((DataSetAttributeRef) ref).getId())) {
									for (Object ref2 : ds.logical.getKeyRefOrAttributeRef()) {
										if (ref2.getClass() == DataSetKeyRef.class) {
											if (ka.getKeyRef().equals(((DataSetKeyRef) ref2).getId())) {
												// Need to get the column, datatype and sql for the attribute and keyRef
												AttrPhysical attrPhysical = new AttrPhysical();
												// The attribute-ref gives the name column, and the
												// key-ref's column list gives the key columns. Each
												// helper fills column, datatype, SQL and map lists.
												attrPhysical.populatePhysicalForCol(ds,
														((DataSetAttributeRef) ref).getColumn());
												AttrPhysical keyPhysical = new AttrPhysical();
												keyPhysical.populatePhysicalForColList(ds,
														((DataSetKeyRef) ref2).getColumns());
												AttrPhysical sortPhysical = new AttrPhysical();
												for (JAXBElement elt : ka.getProperties()
														.getNameOrDescriptionOrNotes()) {
													// Only properties named "ordering" are considered.
													// Their sort key-ref id must equal one of this
													// dataset's key-refs.
													if (elt.getName().getLocalPart().equals("ordering")) {

														for (Object sortRef : ds.logical.getKeyRefOrAttributeRef()) {
															if (sortRef.getClass().equals(DataSetKeyRef.class)) {
																if (elt.getDeclaredType().equals(Ordering.class)) {
																	Ordering.SortKey sk = ((Ordering) elt.getValue())
																			.getSortKey();
																	if (sk != null && sk.getKeyRef() != null
																			&& sk.getKeyRef().getId()
																					.equals(((DataSetKeyRef) sortRef)
																							.getId())) {
																		// Only the first column of the matching key-ref
																		// becomes the sort column. The break leaves the scan
																		// of key-refs for this ordering property.
																		sortPhysical.populatePhysicalForCol(ds,
																				((DataSetKeyRef) sortRef).getColumns()
																						.get(0));
																		break;
																	}
																}
															}
														}
													}
												}

												// With no sort key these stay empty strings, and
												// only element 0 of each sort list is ever read.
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

												// The map key passes the cube whose degenerate
												// dimension references this attribute, or null when
												// none does. If the attribute appears in several
												// datasets, each later put replaces the earlier
												// entry under the same key.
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
												// Each dataset that provides a shared attribute is
												// recorded under its datasource. Repeats are removed
												// at the end of the method.
												this.addToDatasourceToDatasetsMap(ds.getDatasourceID(), ds);
												// Role-play copies are keyed by applying each
												// template to the unique name built with a null
												// cube. The Physical still stores the plain unique
												// name; only the map key carries the role.
												if (rolePlayMap.get(ka.getDimensionName(this)) != null) {
													for (String rolePlay : rolePlayMap.get(ka.getDimensionName(this))) {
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
			// Builds the list of every cube name followed by "!", plus one empty string, for the
			// flat-attribute pass below.
			for (Cubes.Cube cube : this.getCubes().getCube()) {
				cubeNames.add(cube.getName() + "!");
			}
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
									// Keyed on attr.getUniqueName(this). Source column ids are
									// computed from the name column alone, because no key list and
									// an empty sort column are passed.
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
									// Role-played copies of a flat attribute are keyed by applying
									// each template. The connection and dataset maps are updated
									// again for every template.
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
				// Cube keyed attributes are resolved through the cube's dataset refs rather than
				// project datasets. physicalList gathers one join-path entry for each partial
				// key-ref found for the attribute.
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
													// These helpers take the schema and the dataset ref,
													// so the column details come from the project
													// dataset that the ref points to.
													attrPhysical.getPhysicalForColUsingDatasetRef(this, dsr,
															((DataSetAttributeRef) ref).getColumn());
													AttrPhysical keyPhysical = new AttrPhysical();
													keyPhysical.getPhysicalForColListUsingDatasetRef(this, dsr,
															((DataSetKeyRef) ref2).getColumns());
													AttrPhysical sortPhysical = new AttrPhysical();
													for (JAXBElement elt : ka.getProperties()
															.getNameOrDescriptionOrNotes()) {
														if (elt.getName().getLocalPart().equals("ordering")) {
															// The sort key is looked for first among the cube
															// dataset ref's key-refs, using the first column of
															// the match.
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
																// getDatasetFromUUID has already logged an error by
																// this point. This warning adds which attribute
																// needed the sort.
																logger.warn("Can't find dataset for sort on attribute: "
																		+ ka.getName());
															}
														}
													}

													String sortCol = "";
													String sortType = "";
													String sortSQL = "";
													// The sort map is captured here for the main entry.
													// The role-play entry below recomputes the same
													// value inline.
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
													if ("partial".equals(((DataSetKeyRef) ref2).getComplete())) {
														// create a ml-physical objects
														MLPhysical attrPhysicalShared = new MLPhysical();
														attrPhysicalShared
																.setName_column(attrPhysical.getColumns().get(0));
														if (sortPhysical != null && sortPhysical.getColumns().size() > 0) {
															attrPhysicalShared
																	.setSort_column(sortPhysical.getColumns().get(0));
														}

														ArrayList<String> keyList = new ArrayList<String>();

														// Copies the column names into a new list, so the
														// MLPhysical does not hold the same list object as
														// keyPhysical.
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

													// Keyed with the cube name, so the same attribute
													// name in two cubes gives two separate entries.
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

													// Role-played copies are keyed by applying each
													// template to the cube-qualified unique name. They
													// share the columns of the main entry.
													if (rolePlayMap
															.get(ka.getDimensionName(this, cube.getName())) != null) {
														for (String prefix : rolePlayMap
																.get(ka.getDimensionName(this, cube.getName()))) {
															// The key and name column lists are passed to
															// getSourceColumnIDs in the opposite order from the
															// main entry. Both end up in the same set, so the
															// ids produced are the same.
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

					// Any partial key-ref makes this a shared degenerate key. Its join paths are
					// attached to the entry stored under the cube-qualified name above.
					if (physicalList.size() > 0) {
						// then current attribute is a degenerate key
						if (!Tools.hasStringValue(physicalList.get(0).getName_column())) {
							// Don't bother; this dimension doesn't have a physical name
						} else {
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
					// Only the measure's "type" property is acted on. Its value is cast to
					// AttributeType to find which aggregation branches are set.
					for (JAXBElement elt : meas.getProperties().getNameOrDescriptionOrNotes()) {
						if (elt.getName().getLocalPart().equals("type")) {
							AttrPhysical attrPhysical = new AttrPhysical();
							AttrPhysical keyPhysical = new AttrPhysical();
							AttributeType type = (AttributeType) elt.getValue();
							Boolean found = false;
							Boolean create = true;
							try {
								// More than one branch can fill attrPhysical. Plain measures
								// resolve through their own attribute-ref id, count and
								// sum-distinct types through their key-ref, and a quantile group
								// through the attribute it references.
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
								// A quantile instance has no columns of its own. The break leaves
								// the property loop, so no entry is created for this measure.
								if (type.getQuantileInstance() != null) {
									found = true;
									break;
								}
							} catch (UnknownFormatConversionException e) {
								create = false;
							}
							// With no recognised type nothing was resolved, so the column check
							// below also cancels the entry.
							if (!found)
								System.out.println("Aggregation type not found for metric: " + meas.getName());
							if (create && attrPhysical.getColumns().size() == 0) {
								logger.error("Metric '" + meas.getFriendlyAttributeName()
										+ "' encountered with no columns so it will be ignored");
								create = false;
							}
							if (create) {
								// Keyed "cube!measure". keyPhysical is never filled for metrics,
								// so its lists are empty. The expression comes from a calculated
								// member of the same name, or "" when there is none.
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
								// The cube name is the reporting id here, so each cube gathers the
								// datasources of all its metrics.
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
					// A calculated member gets an entry only for the cubes whose calculated-member
					// refs include its id.
					for (Cubes.Cube cube : this.getCubes().getCube()) {
						// Only need to create these for cubes that use the calculated member
						if (cube.getCalculatedMembers() != null) {
							for (CalculatedMemberUsage cm : cube.getCalculatedMembers().getCalculatedMemberRef()) {
								if (cm.getId().equals(calc.getId())) {
									// Just get enough to get the datasourceID(s)
									Set<String> colSet = null;
									// Fresh sets are created for each calculation and cube pair,
									// so references found for one cube do not leak into another.
									Set<String> measSet = new TreeSet<String>();
									Set<String> attrSet = new TreeSet<String>();
									// Step 1 - list referenced measures - if there are any - followed by a list of
									// referenced levels
									if (calc.getName().equals("m_cls_gm")) {
										// Prints a trace line for one specifically named
										// calculation, showing up to the last 50 characters of its
										// expression with line breaks flattened to spaces.
										System.out.println(
												"XXX Calling listReferenced from populatePhysical with name: "
														+ calc.getName() + ", expr: "
														+ calc.getExpression()
																.substring(Math.max(0, calc.expression.length() - 50))
																.replaceAll("\\r?\\n", " "));
									}
									// Measure references are stripped from the expression first,
									// and the stripped text is then scanned for attributes, so
									// "[Measures].[x]" is never taken as an attribute.
									Pair<String, Set<String>> pairMeas = listReferencedMeasures(cube.getName(),
											calc.getExpression(), calc.getName(), measSet, warnSet);
									Pair<String, Set<String>> pairAttr = listReferencedAttributes(pairMeas.first(),
											calc.getName(), attrSet);
									// Have to dedup the list so you don't add each datasource multiple times
									Set<String> connectionSet = new HashSet<String>();
									if (pairMeas != null) {
										for (String meas : pairMeas.second()) {
											// Names enter the measure set only after they were
											// found in physicalMap under "cube!name", so this
											// lookup finds an entry.
											connectionSet.add(physicalMap.get(meas).getAsConnectionID());
										}
									}
									if (pairAttr != null) {
										for (String attr : pairAttr.second()) {
											// Attribute references are looked up with their
											// brackets removed. For example, "[Date].[Year]" is
											// looked up as "Date.Year", and unknown ones are
											// skipped.
											if (getPhysicalIgnoreBraces(physicalMap, attr) != null) {
												connectionSet.add(getPhysicalIgnoreBraces(physicalMap, attr)
														.getAsConnectionID());
											}
										}
									}
									// With several connections, the one used is whichever the hash
									// set yields first, because HashSet iteration order is not
									// defined. With none, the connection stays "".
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

									// Calculated entries carry only the expression, the chosen
									// connection and the source column ids. The column, type, SQL
									// and dataset fields are empty or null.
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
									// Registers the chosen connection under the cube name, even
									// when it is "".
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
			e.printStackTrace();
			logger.error("Error adding to physical map: " + e.getMessage());
		}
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


    //returns the name of the cube whose degenerate dimensions reference the given keyed attribute
    public String cubeNameForSecondary(KeyedAttribute ka) {
    	// Returns the first cube, in list order, that has a degenerate-dimension level referencing
    	// this attribute, or null when none does. populatePhysical uses it to cube-qualify shared
    	// attribute keys.
    	for (Cubes.Cube cube : this.getCubes().getCube()) {
    		for (Dimension dimension : cube.getDimensions().getDegenerateDimensionsOnly()) {
    			for (Hierarchy hierarchy : dimension.getHierarchy()) {
    				for (Level level : hierarchy.getLevel()) {
    					for (KeyedAttributeRef kar : level.getKeyedAttributeRefsOnly()) {
    						if (kar.getAttributeId().equals(ka.getId()))
    							return cube.getName();
    					}//KeyAttribute refs
    				}//levels
    			}
    		}//dims
    	}//end cubes
    	return null;
    }
    
    
    // Splits the unique name on "|" and fills the template's "{0}" with each part. For example,
    // template "{0} Ship" on "Date|Year" gives parts "Date Ship" and "Year Ship", joined with "!".
    private String applyRolePlay(String prefix,String uniqueName) {
    	//split by |, then apply the role play prefix to each part
    	List<String> newParts = new ArrayList<String>();
    	for (String part : uniqueName.split("\\|")) {
    		// quoteReplacement makes any "$" or "\" in a part literal text, so it is not read as a
    		// group reference.
    		newParts.add(prefix.replaceAll("\\{0\\}", Matcher.quoteReplacement(part)));
    	}//end for
    	return(Tools.stringFromListNoSpace(newParts, "!"));
    }
    
    private void addIDToConnectionMap(String idIn, String eltToAdd) {
    	// Appends without checking for duplicates. populatePhysical removes repeats once all
    	// entries are in.
    	if (rptIdToDatasourceMap.containsKey(idIn)) {
			ArrayList<String> temp = rptIdToDatasourceMap.get(idIn);
			temp.add(eltToAdd);
			rptIdToDatasourceMap.put(idIn, temp);			
		} else {
			ArrayList<String> temp = new ArrayList<String>();
			temp.add(eltToAdd);
			rptIdToDatasourceMap.put(idIn, temp);
		}    
    }
    
    private void addToDatasourceToDatasetsMap(String idIn, DataSet ds) {
    	if (datasourceToDatasetsMap.containsKey(idIn)) {
			ArrayList<String> temp = datasourceToDatasetsMap.get(idIn);
			// StringUtils.joinWith writes null values as empty strings. For example, datasource
			// "c1", database "db", schema "s" and table "t" give "c1!", the host-and-port text,
			// then "!db!s!t".
			temp.add(StringUtils.joinWith("!",ds.getDatasourceID(),ds.getHostAndPortString(),
					ds.getPhysical().getFirstDatabaseName(),ds.getPhysical().getFirstSchemaName(),ds.getPhysical().getFirstTableName()));
			datasourceToDatasetsMap.put(idIn, temp);			
		} else {
			ArrayList<String> temp = new ArrayList<String>();
			temp.add(StringUtils.joinWith("!",ds.getDatasourceID(),ds.getHostAndPortString(),
					ds.getPhysical().getFirstDatabaseName(),ds.getPhysical().getFirstSchemaName(),ds.getPhysical().getFirstTableName()));
			datasourceToDatasetsMap.put(idIn, temp);
		}    
    }
    
    private void addIDsToConnectionMap(Set<String> uniqueIDs,String eltToAdd) {// Adds each ID, and its role played versions, to the connection map
    	for (String idIn : uniqueIDs) {
    		addIDToConnectionMap(idIn,eltToAdd);
    		// The id's parts decide the role-play form, and the role-play lookup uses the first
    		// part. One part "Sales" with template "{0} West" also adds "Sales West". Two parts
    		// "Date|Year" with "{0} Ship" also add "Date Ship!Year Ship". Three or more parts are
    		// only warned about.
    		String[] elts = idIn.split("\\|");
    		switch (elts.length) {
    	        case 1:
    	        	//if rolePlayMap contains the ID, add the ID with each role play prefix applied
    	    		if (rolePlayMap.containsKey(elts[0])) {
    	    			for (String prefix : rolePlayMap.get(elts[0])) {
    	    				addIDToConnectionMap(prefix.replaceAll("\\{0\\}", Matcher.quoteReplacement(elts[0])),eltToAdd);
    	    			}//end for role play prefixes
    	    		}
    	            break;
    	        case 2://Attribute role plays have 2 parts  			
    	    		if (rolePlayMap.containsKey(elts[0])) {
    	    			for (String prefix : rolePlayMap.get(elts[0])) {
    	    				addIDToConnectionMap(prefix.replaceAll("\\{0\\}", Matcher.quoteReplacement(elts[0]))+"!"+prefix.replaceAll("\\{0\\}", Matcher.quoteReplacement(elts[1])),eltToAdd);
    	    			}//end for role play prefixes
    	    		}//is a rolePlay
    	        	break;
    	        default:
    	        	logger.warn("Can't read format of ID: "+idIn+" so not adding connection ID");
    	            break;
    		}//end case 
    	}    //end for loop through IDs
    }
    
    // Builds "connection/table/column" ids from the dataset's first table name. For example,
    // connection "c1", table "orders", name column "name", key column "id" and no sort column give
    // "c1/orders/name" and "c1/orders/id", in hash order.
    private List<String> getSourceColumnIDs(String asConnectionName,DataSet dataset, List<String> nameCols,List<String> keyCols,String sortCol){
    	//gets a unique list of the column IDs for the key, name and sort columns
    	Set<String> colSet = new HashSet<String>();
    	for (String col: nameCols) {
    		colSet.add(StringUtils.joinWith("/",asConnectionName,dataset.getPhysical().getFirstTableName(),col));
    	}//end for loop through name columns
    	if (keyCols != null && keyCols.size() > 0) {
    		for (String col: keyCols) {
        		colSet.add(StringUtils.joinWith("/",asConnectionName,dataset.getPhysical().getFirstTableName(),col));
        	}//end for loop through key columns
    	}
    	// sortCol must not be null; callers pass "" when there is no sort column.
    	if (sortCol.length() > 0) {
    		colSet.add(StringUtils.joinWith("/",asConnectionName,dataset.getPhysical().getFirstTableName(),sortCol));
    	}//end sort col check
    	List<String> colList = new ArrayList<String>();
    	colList.addAll(colSet);
    	// Returns null instead of an empty list when no column was given.
    	if (!colList.isEmpty()) {
    		return(colList);
    	} else {
    		return(null);
    	}   	
    }
        
    // The set is created only once a name is processed, so an empty input set returns colSet
    // unchanged, possibly null.
    private Set<String> addToColSet(Set<String> attrSet, Set<String> colSet) {
    	//use attrSet list to look in physical map and add key, name and sort columns to set
    	for (String attrName : attrSet) {
    		if (colSet == null) {
    			colSet = new HashSet<String>();
    		}
    		//lookup name in physical map w/o braces
    		Physical attrPhysical = getPhysicalIgnoreBraces(physicalMap,attrName);
    		// An attribute missing from the physical map is skipped; the attributes after it
    		// are still added.
    		if  (attrPhysical == null) {//if this is null, then it must be a conditional attribute
    			continue;
    		} else {
    			// Adds the name column, each key column and any sort column as
    			// "connection/table/column" ids, where the table is the dataset's first table.
    			colSet.add(StringUtils.joinWith("/", attrPhysical.getAsConnectionID(), attrPhysical.getDataset().getPhysical().getFirstTableName(),attrPhysical.getNameColumn()));
    			for (String keyCol : attrPhysical.getKeyColumns()) {
    				colSet.add(StringUtils.joinWith("/", attrPhysical.getAsConnectionID(), attrPhysical.getDataset().getPhysical().getFirstTableName(),keyCol));
    			}
    			if (attrPhysical.getSortColumn().length() > 0) {
        			colSet.add(StringUtils.joinWith("/", attrPhysical.getAsConnectionID(), attrPhysical.getDataset().getPhysical().getFirstTableName(),attrPhysical.getSortColumn()));
    			}    			
    		}
    	}
    	return colSet;
    }
    
  //given cube name and expression, find the measures the expression refers to:
  //physical measures are added to attrList, calculated ones are followed recursively,
  //unknown ones are added to warnSet. Returns the expression with the references removed and attrList
 	public Pair<String,Set<String>> listReferencedMeasures(String cubeName, String expression, String calcName, Set<String> attrList, Set<String> warnSet) {
 		// Newlines become spaces first, so a reference that spans a line break is still matched.
 		expression = expression.replaceAll("[\\n]", " ");
 		Integer end = 0;
 		Integer start = expression.indexOf("[Measures].[");
 		String newExpression = expression;
 		if (start >= 0 ) {//found a measure reference
 			Integer prevStart = start;
 			// Trace for "[Measures].[Sales] / [Measures].[Qty]": start becomes 12, the first "]"
 			// after it is 5 characters on, so the name is "Sales", and the reference is cut out to
 			// leave " / [Measures].[Qty]".
 			start += ("[Measures].[".length());//find the closing bracket
 			end=expression.substring(start).indexOf("]");//end is relative to start
 			// end must be greater than zero, so an empty name "[Measures].[]" is also reported as
 			// malformed.
 			if (end > 0) {//means found an end
 				String measureName = expression.substring(start,start+end);
 				Physical measPhysical = physicalMap.get(cubeName+"!"+measureName);
 				newExpression = expression.substring(0,prevStart)+expression.substring(start+end+1);
 				// An unknown measure is added to warnSet, and the method returns at once without
 				// scanning the rest of the expression.
 				if (measPhysical == null) {//not in the physical map, so remember it for warnings
 					if (!warnSet.contains(measureName)) {
 						warnSet.add(measureName);
 					}
 	 				return(new Pair<String, Set<String>>(newExpression,attrList));
 				} else { //must be AS physical 				
	 				// A physical entry with an empty expression is a base measure and is added as
	 				// "cube!name". Otherwise the referenced measure's own expression is scanned
	 				// recursively, and only the collected set is kept from that call.
	 				if (measPhysical.getExpression().length()  == 0) {//physical => add to measList								
	 					attrList.add(cubeName+"!"+measureName);
	 				} else {//this measure refers to other measures
	 					Pair<String,Set<String>> newPair = listReferencedMeasures(cubeName, measPhysical.getExpression(), expression.substring(start,start+end),attrList,warnSet);
	 					attrList = newPair.second();					
	 				}
 				}//end else - must be AS physical 
 			} else {//end at least one end was found
 				logger.warn("calculated metric '"+calcName+"' is malformed (brackets don't match up): "+expression);
 				return(new Pair<String, Set<String>>(newExpression,attrList));
 			}//end not even one ] under measures
 			
 			// The original expression is tested, and it always contains the prefix at this point,
 			// so the stripped remainder is always scanned again. That call returns at once when no
 			// reference is left.
 			if (expression.indexOf("[Measures].[") >= 0) {//found another
 				Pair<String,Set<String>> newPair = listReferencedMeasures(cubeName, newExpression, calcName, attrList, warnSet);
 				attrList = newPair.second();
 				newExpression = newPair.first();
 			}
 			return(new Pair<String, Set<String>>(newExpression,attrList));
 		} else {//assume we are ending
 			return(new Pair<String, Set<String>>(newExpression,attrList));
 		}
	}//end list dependent metrics

 	public Pair<String,Set<String>> listReferencedAttributes(String expression,String calcName,Set<String> attrList) {
		/*The following rules are used to find out which attributes are really 
		 * being referenced:
		 * a. start the loc pointer at the beginning of the expression and find the first bracket
		 * b. if a bracket is found, complete until the next close bracket
		 * c. if the close bracket is followed by ".[", then go to the next bracket set and restart at b.
		 * d. otherwise add the whole bracketed reference to the attr list and remove it from the expression
		 * e. if the expression has more [, then go back to a. Otherwise done
		*/
 		
 		Integer end = 0;
		// Trace for "x [Date].[Year] y": the first "]" is found, "].[" follows it, so the scan
		// moves on to "[Year]". No "].[" follows there, so "[Date].[Year]" is added and the
		// expression becomes "x  y".
		Integer start = expression.indexOf("[");
		String newExpression = expression;
		Boolean keepGoing;
		if (start >= 0 ) {//found an opening bracket

			Integer prevStart = start;
			keepGoing = true;
			while (keepGoing) {
				// end is measured from just after start, which is why the offsets below add 1 or
				// 2.
				end=expression.substring(start+1).indexOf("]");
				if (end < 0) {
					logger.error("Calculated metric '"+calcName+"' is malformed. Brackets for referenced attribute don't match up: "+expression);
					return(new Pair<String, Set<String>>(newExpression,attrList));
				} 
				Integer thisEnd = start+end+2;//start of next piece
				// The length check keeps the three-character lookahead inside the string when the
				// closing bracket is near the end.
				if (((start+end+4) <= expression.length()) && (expression.substring(start+end+1, (start+end+1) +3).equals("].["))) {//means reference split across brackets
					start = start+end+3;//sets the pointer to just after the "].["
				} else {//otherwise we are done
					keepGoing = false;
					attrList.add(expression.substring(prevStart,start+end+2));//remember end is relative to start
					newExpression = expression.substring(0,prevStart)+expression.substring(start+end+2);				
				}
			}//end while
			// Keeps recursing on the stripped text until no "[" remains, so every bracketed
			// reference is collected into the same set.
			if (newExpression.indexOf("[") >= 0) {//found another
				Pair<String,Set<String>> newPair = listReferencedAttributes(newExpression, calcName, attrList);
				attrList = newPair.second();
				newExpression = newPair.first();
			}
			return(new Pair<String, Set<String>>(newExpression,attrList));
		} else {//assume we are ending
			return(new Pair<String, Set<String>>(newExpression,attrList));
		}
	}
		
		
	public void printPhysicalMapKeys() {
		// Writes to standard output, in HashMap order.
		System.out.println("*** Physical Map Keys ***");
		for (Map.Entry<String, Physical> key : physicalMap.entrySet()) {
			System.out.println(key.getKey());
		}
	}
		
	//returns the measure expression given measure name. Looks in the calculated members list
	public String expressionLookup(String measureName) {
		if (this.getCalculatedMembers() != null) {
			for (CalculatedMember calc : this.getCalculatedMembers().getCalculatedMember()) {
				// Matches calculated members by name, ignoring case. The "" returned on a miss is
				// what marks a measure as a base measure in listReferencedMeasures.
				if (calc.getName().equalsIgnoreCase(measureName)) {
					return(calc.getExpression());
				}
			}
		} 
		return "";
	}//end expressionLookup
	
	public String getCubeUUIDFromName(String cubeName) {
		for (Cubes.Cube cube : this.getCubes().getCube()) {
			if (cube.getName().equalsIgnoreCase(cubeName)) {
			    return(cube.getId());
			}
		}
		// Returns "" rather than null when no cube has that name.
		return "";
	}

	//used to remove all the ones that are only used in building this model
	public void removeMapLookups() {
		// Call only after every step that reads these maps. Afterwards the getters return null,
		// and with field access JAXB writes nothing for a null field.
		Tools.printHeader("Removes objects of temporary use only, not in original project XML");
		setPhysicalMap(null);
		setDatasourceToDatasetsMap(null);
		setConnectionDetailsMap(null);
		setRptIdToDatasourceMap(null);
		setDatasetToCubesMap(null);
		setRolePlayMap(null);
	}//end remove map lookup

	private void addReplacement(Map<String, String> replacements, String id, String hash) {
		// The first mapping recorded for an id wins. updateUUIDs relies on this: project
		// dimensions are processed before cube degenerate dimensions, so their hashes take
		// precedence.
		if (!replacements.containsKey(id)) {
			replacements.put(id, hash);
		}//end map does not have id		
	}



    public Schema updateUUIDs() throws Exception {
        // Without a hash type this instance itself is returned. Otherwise a new, re-read Schema
        // comes back, so callers must use the return value.
        if(Constants.HASH_TYPE == null)
            return this;
        Tools.printHeader("Updates UUID's to generated values that are unique and repeatable");

        Map<String, String> replacements = new HashMap<>();

        for(Dimension dimension :  getDimensions().getDimensions()) {
            Set<String> foundAttributes = new HashSet<>();
            // Hash inputs are built from names plus a type suffix. For example, dimension "Date"
            // is hashed from "Date.dim", which makes the new ids repeatable across runs.
            addReplacement(replacements, dimension.getId(),
                    Tools.hash(dimension.getName() + ".dim"));
            for(Hierarchy hierarchy : dimension.getHierarchy()) {
                addReplacement(replacements, hierarchy.getId(),
                        Tools.hash(dimension.getName() + "." + hierarchy.getName() + ".hier"));
                for (Level level : hierarchy.getLevel()) {
                    KeyedAttribute ka =  getAnyKeyedAttributeFromUUID(level.primaryAttribute);
                    // An attribute is hashed only at its first appearance in the dimension, so one
                    // used by several hierarchies is named after the first hierarchy that reaches
                    // it.
                    if (!foundAttributes.contains(ka.getName())) {
                        foundAttributes.add(ka.getName());
                        String baseAttrRef = dimension.getName() + "." + hierarchy.getName() + "." + ka.getName();
                        addReplacement(replacements, ka.getId(),
                                Tools.hash(baseAttrRef + ".attrRef"));
                        addReplacement(replacements, ka.getKeyRef(),
                                Tools.hash(baseAttrRef + ".attrKeyRef"));
                        for (JAXBElement<?> elt : ka.getProperties().getNameOrDescriptionOrNotes()) {
                            if (elt.getName().getLocalPart().equals("ordering")) {
                                Ordering.SortKey sk = ((Ordering) elt.getValue()).getSortKey();
                                if (sk != null && sk.getKeyRef() != null && !replacements.containsKey(sk.getKeyRef())) {
                                    addReplacement(replacements, sk.getKeyRef().getId(),
                                            Tools.hash(baseAttrRef + ".sortKeyRef"));
                                }
                                // Only the first "ordering" property of the attribute is examined.
                                break;
                            }
                        }
                    }
                    if (level.getProperties() != null && level.getProperties().getParallelPeriods() != null) {
                        for (ParallelPeriod pp : level.getProperties().getParallelPeriods().getParallelPeriod()) {
                            // Parallel-period key-refs are hashed from the attribute's dataset
                            // name, the key-ref's columns and ".parallelperiod".
                            addReplacement(replacements, pp.getKeyRef(),
                                    Tools.hash(
                                            ka.getDatasetNameProjectOnly(this) + "." + Tools.printList(dsColumnsFromRefId(pp.getKeyRef()),"") +
                                                    ".parallelperiod"));
                        }
                    }

                    // The value and label is a string, so we have to handle specially..   Search for all instances
                    // of the keyref and fix, and fix the names.   Then lookup the attribute row and fix
                    for (KeyedAttributeRef kar : level.getKeyedAttributeRefsOnly()) {
                        // A keyed-attribute ref with a ref id is hashed from its dataset and
                        // columns, the attribute name and the naming with "{0}" removed. If the
                        // dataset text is "orders.ship_date", attribute "Date" with naming "{0}
                        // Ship" hashes "orders.ship_date.Date Ship.refId".
                        if (Tools.hasStringValue(kar.getRefId())) {
                            KeyedAttribute krka = getAnyKeyedAttributeFromUUID(kar.getAttributeId());
                            String hashed = Tools.hash(dsColumnsFormattedFromRefId(kar.getRefId()) + "." + krka.getName() +
                                    (Tools.hasStringValue(kar.refNamingString())
                                        ? kar.refNamingString().replace("{0}", "")
                                        : "") +
                                    ".refId");
                            addReplacement(replacements, kar.getRefId(), hashed);
                        }else{
                            // A plain secondary attribute on the level is hashed like a primary
                            // one, from its dimension, hierarchy and attribute names.
                            KeyedAttribute ka2 = getAnyKeyedAttributeFromUUID(kar.getAttributeId());
                            String baseAttrRef = dimension.getName() + "." + hierarchy.getName() + "." + ka2.getName();
                            addReplacement(replacements, ka2.getId(), Tools.hash(baseAttrRef + ".attrRef"));
                            addReplacement(replacements, ka2.getKeyRef(), Tools.hash(baseAttrRef + ".attrKeyRef"));
                            for (JAXBElement<?> elt : ka2.getProperties().getNameOrDescriptionOrNotes()) {
                                if (elt.getName().getLocalPart().equals("ordering")) {
                                    Ordering.SortKey sk = ((Ordering) elt.getValue()).getSortKey();
                                    if (sk != null && sk.getKeyRef() != null) {
                                        addReplacement(replacements,sk.getKeyRef().getId(),
                                                Tools.hash(baseAttrRef + ".sortKeyRef"));
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
            }

            // Do the calc groups
            if(Tools.hasListValueAny(dimension.getCalculationGroup())) {
                // Calculation groups hash their own id, and each referenced calculated member's
                // id, from the dimension and group names.
                for (CalculationGroup calculationGroup : dimension.getCalculationGroup()) {
                    addReplacement(replacements, calculationGroup.getId(),
                            Tools.hash(dimension.getName() + "." + calculationGroup.getName() + ".calculationgroup"));
                    for(CalculatedMemberUsage usage : calculationGroup.getCalculatedMembers().getCalculatedMemberRef()){
                        addReplacement(replacements, usage.getId(),
                                Tools.hash(dimension.getName() + "." + calculationGroup.getName() + "." +
                                        getCalculatedMemberFromUUID(usage.getId()).getName() + ".calculatedmember"));
                    }
                }
            }
        }

        // Degenerate dimensions defined in the cubes
        if(getCubes() != null) {
            // Degenerate dimensions add the cube name in front of every hash input, so equal names
            // in different cubes give different ids.
            for (Cubes.Cube cube : getCubes().getCube()) {
                if(cube.getDimensions() != null) {
                    for (Dimension dimension : cube.getDimensions().getDegenerateDimensionsOnly()) {
                        addReplacement(replacements, dimension.getId(),
                                Tools.hash(cube.getName() + "." + dimension.getName() + ".dim"));
                        for (Hierarchy hierarchy : dimension.getHierarchy()) {
                            addReplacement(replacements, hierarchy.getId(),
                                    Tools.hash(cube.getName() + "." + dimension.getName() + "." + hierarchy.getName() + ".hier"));
                            for (Level level : hierarchy.getLevel()) {
                                KeyedAttribute ka =  getCubeKeyedAttributeFromUUID(level.primaryAttribute);
                                if(ka == null) {
                                    // Fall back to a keyed attribute from anywhere in the project
                                    ka = getAnyKeyedAttributeFromUUID(level.primaryAttribute);
                                    // With no keyed attribute for the level, the method stops with
                                    // an exception rather than hashing a partial project.
                                    if(ka == null)
                                        throw new Exception("Can't find cube keyed attribute for level with unique ID: " +
                                        level.primaryAttribute + ". The project may be invalid");
                                }
                                String baseAttrRef = cube.getName() + "." + dimension.getName() + "." + hierarchy.getName() + "." + ka.getName();
                                addReplacement(replacements, ka.getId(),
                                        Tools.hash(baseAttrRef + ".attrRef"));
                                addReplacement(replacements, ka.getKeyRef(),
                                        Tools.hash(baseAttrRef + ".attrKeyRef"));
                                for (JAXBElement<?> elt : ka.getProperties().getNameOrDescriptionOrNotes()) {
                                    if (elt.getName().getLocalPart().equals("ordering")) {
                                        Ordering.SortKey sk = ((Ordering) elt.getValue()).getSortKey();
                                        if (sk != null && sk.getKeyRef() != null) {
                                            addReplacement(replacements, sk.getKeyRef().getId(),
                                                    Tools.hash(baseAttrRef + ".sortKeyRef"));
                                        }
                                        break;
                                    }
                                }

                                // The value and label is dataset columns, so we have to handle specially..   Search for all instances
                                // of the keyref and fix, and fix the names.   Then lookup the attribute row and fix
                                for (KeyedAttributeRef kar : level.getKeyedAttributeRefsOnly()) {
                                    KeyedAttribute ka2 = getAnyKeyedAttributeFromUUID(kar.getAttributeId());
                                    String baseAttrRef2 = cube.getName() + "." + dimension.getName() + "." + hierarchy.getName() + "." + ka2.getName();
                                    addReplacement(replacements, ka2.getId(), Tools.hash(baseAttrRef2 + ".attrRef"));
                                    addReplacement(replacements, ka2.getKeyRef(), Tools.hash(baseAttrRef2 + ".attrKeyRef"));

                                    // Here the ref id is hashed from the cube, dimension,
                                    // hierarchy and attribute names, unlike the dataset-based form
                                    // used for project dimensions.
                                    if(Tools.hasStringValue(kar.getRefId())) {
                                        String hashed = Tools.hash(cube.getName() + "." + dimension.getName() + "." + hierarchy.getName() +
                                                "." + ka2.getName() + ".refId");
                                        addReplacement(replacements, kar.getRefId(), hashed);
                                    }

                                    for (JAXBElement<?> elt : ka2.getProperties().getNameOrDescriptionOrNotes()) {
                                        if (elt.getName().getLocalPart().equals("ordering")) {
                                            Ordering.SortKey sk = ((Ordering) elt.getValue()).getSortKey();
                                            if (sk != null && sk.getKeyRef() != null) {
                                                addReplacement(replacements, sk.getKeyRef().getId(),
                                                        Tools.hash(baseAttrRef2 + ".sortKeyRef"));
                                            }
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        for(Attribute attribute : getAttributes().getAttributesOnly()) {
            Attribute currentAttr = attribute;

            AttributeType type = currentAttr.getProperties().getAggregationType();
            if (type != null) {
                // Metrical attributes hash from their name. Their count key-refs share the input
                // "name.metrical keyref".
                if(type.isMetrical()) {
                    addReplacement(replacements, currentAttr.getId(),
                            Tools.hash(currentAttr.getName() + ".metrical"));
                    if(type.getCountNonnull() != null)
                        addReplacement(replacements, type.getCountNonnull().getKeyRef().getId(),
                                Tools.hash(currentAttr.getName() + ".metrical keyref"));
                    if(type.getCountDistinct() != null)
                        addReplacement(replacements, type.getCountDistinct().getKeyRef().getId(),
                                Tools.hash(currentAttr.getName() + ".metrical keyref"));
                    if(type.getSumDistinct() != null)
                        addReplacement(replacements, type.getSumDistinct().getKeyRef().getId(),
                                Tools.hash(currentAttr.getName() + ".metrical keyref"));
                }else if(type.getEnum() != null) {
                    // Enumerated attributes hash with their dimension name. When no dimension
                    // holds the attribute, string concatenation puts "null" in that place.
                    addReplacement(replacements, currentAttr.getId(),
                            Tools.hash(getDimensionNameFromAttrUUID(currentAttr.getId()) + "." + currentAttr.getName() + ".security"));
                }
            }
        }

        for(DataSet ds : getDataSets().getDataSet()) {
            addReplacement(replacements, ds.getId(),
                Tools.hash(ds.getName() + ".dataset"));
            // The incremental-indicator key-ref is hashed from the dataset name.
            if(ds.getLogical().getIncrementalIndicator() != null) {
                addReplacement(replacements, ds.getLogical().getIncrementalIndicator().getKeyRef().getId(),
                        Tools.hash(ds.getName() + ".incremental"));
            }
        }

        if(getCalculatedMembers() != null) {
            for (CalculatedMember calc : getCalculatedMembers().getCalculatedMember()) {
                // Calculations that are not dimension members are prefixed with the first cube
                // that references them, if any.
                if (!calc.isDimensionMember()) {
                    String stringToHash = calc.getName() + ".calculatedmetric";
                    // Check the cubes to see if we can use the cube name
                    String cubeRef = cubeReferencedByCalc(calc);
                    if(Tools.hasStringValue(cubeRef)) {
                        // try with the cubeNAme
                        stringToHash = cubeRef + "." + calc.getName() + ".calculatedmetric";
                    }
                    addReplacement(replacements, calc.getId(),
                            Tools.hash(stringToHash));
                }
            }
        }
        if(getPerspectives() != null) {
            for (Perspectives.Perspective perspective : getPerspectives().getPerspective()) {
                addReplacement(replacements, perspective.getId(),
                        Tools.hash(perspective.getName() + ".perspective"));
            }
        }

        // Cubes and their measures, dataset refs, aggregates and drill-throughs
        for(Cubes.Cube cube : getCubes().getCube()) {
            // Cube measure ids are hashed from "cube.measure.metric", the same input
            // initializeMeasure uses, so measures created there keep their ids here.
            addReplacement(replacements, cube.getId(),
                Tools.hash(cube.getName() + ".cube"));
           if(cube.getAttributes() != null) {
               for (Attribute measure : cube.getAttributes().getAttributesOnly()) {
                   addReplacement(replacements, measure.getId(),
                           Tools.hash(cube.getName() + "." + measure.getName() + ".metric"));

                   String kr = measure.getProperties().getKeyRefForCount();
                   if (Tools.hasStringValue(kr))
                       addReplacement(replacements, kr,
                               Tools.hash(cube.getName() + "." + measure.getName() + ".measure keyref"));
               }
           }

            // A new-ref that names an attribute gets its ref id hashed from its naming. For
            // example, "{0} Ship" is hashed from "{0} Ship.refName".
            if(cube.getDataSets() != null) {
                for (DataSetRef ref : cube.getDataSets().getCubeDataSet()) {
                    for (DataSetKeyRef kr : ref.getLogical().getKeyRefsOnly()) {
                        if(kr.getRefPath() != null) {
                            if(kr.getRefPath().getNewRef() != null) {
                                if(Tools.hasStringValue(kr.getRefPath().getNewRef().getAttributeId())) {
                                    addReplacement(replacements, kr.getRefPath().getNewRef().getRefId(),
                                            Tools.hash(kr.getRefPath().getNewRef().getRefNaming() + ".refName"));
                                }
                            }
                        }
                    }
                }
            }

            if(cube.getAggregates() != null && cube.getAggregates() != null) {
                for (CubeAggregate uda : cube.getAggregates().getAggregate()) {
                    addReplacement(replacements, uda.getId(),
                            Tools.hash(cube.getName() + "." + uda.getName() + ".uda"));
                }
            }

            if(cube.getActions() != null) {
                for (DrillThrough drill : cube.getActions().getDrillThrough()) {
                    addReplacement(replacements, drill.getId(),
                            Tools.hash(cube.getName() + "." + drill.getName() + ".drillthrough"));
                }
            }
        }

        // Make the new marshaller
        JAXBContext context = JAXBContext.newInstance(Schema.class);
        // The whole tree is marshalled so that every occurrence of an old id, in attributes and
        // text alike, is replaced in one pass over the XML.
        Marshaller marshaller = context.createMarshaller();
        StringWriter sw = new StringWriter();
        marshaller.marshal(this, sw);
        String projectString = sw.toString();
        sw.close();

        // Skip replacements that would not change anything
        Map<String, String> smallReplacements = new HashMap<>();
        // Pairs whose hash equals the current id are dropped, since replacing them would change
        // nothing.
        for (Map.Entry<String, String> pair : replacements.entrySet()) {
            if(!pair.getKey().equals(pair.getValue()))
                smallReplacements.put(pair.getKey(), pair.getValue());
        }
        StringBuilder result  = new StringBuilder(projectString);
        for (Map.Entry<String, String> entry : smallReplacements.entrySet()) {
            int start=0;
            // Moving the search start past the inserted value keeps the new text from being
            // matched again. For example, "abc" to "xyz" in "abc-abc" gives "xyz-xyz".
            while((start=result.indexOf(entry.getKey(),start))!=-1){
                result.replace(start, start+entry.getKey().length(), entry.getValue());
                start += entry.getValue().length();
            }
        }

        JAXBContext jaxbContext = JAXBContext.newInstance(Schema.class);
        Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
        StringReader reader = new StringReader(result.toString());
        // The edited XML is read back into a new Schema; this instance keeps its old ids.
        Schema updatedProject = (Schema) unmarshaller.unmarshal(reader);
        return updatedProject;
    }

    private void printReplacements(Map<String, String> replacements, String pre) {
        // Prints only the pairs whose key or value appears in a fixed search list.
        System.out.println("\n** Replacements " + pre + " **");
        List<String> toSearch = Arrays.asList(
                "4ad22578-4ffe-596f-9634-f22a64cfba76",
                "692675223",
                "Date1.Due.{0}.refName",
                "Year.Ship.{0}.refName",
                "Date1.Ship.{0}.refName"
        );
        for (Map.Entry<String, String> pair : replacements.entrySet()) {
            if(toSearch.contains(pair.getValue()) || toSearch.contains(pair.getKey())) {
                System.out.println("   - " + pair.getKey() + "  ->  " + pair.getValue());
            }
        }
        System.out.println("");
    }

    private String cubeReferencedByCalc(CalculatedMember calc) {
        // Returns the first cube, in list order, whose calculated-member refs include this
        // calculation, or null.
        for(Cubes.Cube cube : getCubes().getCube()) {
            if(cube.getCalculatedMembers() != null) {
                for(CalculatedMemberUsage usage : cube.getCalculatedMembers().getCalculatedMemberRef()) {
                    if(usage.getId().equals(calc.getId()))
                        return cube.getName();
                }
            }
        }
        return null;
    }

    private String getDimensionNameFromAttrUUID(String id) {
        // Project dimensions are searched first. There a keyed-attribute ref counts only when it
        // has no ref id; in degenerate dimensions it counts regardless.
        for(Dimension dim : getDimensions().getDimensions()) {
            for(Hierarchy hier : dim.getHierarchy()) {
                for(Level level : hier.getLevel()) {
                    if(level.getPrimaryAttribute().equals(id))
                        return dim.getName();
                    for(KeyedAttributeRef kar : level.getKeyedAttributeRefsOnly()) {
                        if (!Tools.hasStringValue(kar.getRefId())) {
                            if (kar.getAttributeId().equals(id))
                                return dim.getName();
                        }
                    }
                    for(AttributeRef ar : level.getAttributeRefsOnly()) {
                        if(ar.getAttributeId().equals(id))
                            return dim.getName();
                    }
                }
            }
        }
        for(Cubes.Cube cube : getCubes().getCube()) {
            for(Dimension dim : cube.getDimensions().getDegenerateDimensionsOnly()) {
                for(Hierarchy hier : dim.getHierarchy()) {
                    for(Level level : hier.getLevel()) {
                        if(level.getPrimaryAttribute().equals(id))
                            return dim.getName();
                        for(KeyedAttributeRef kar : level.getKeyedAttributeRefsOnly()) {
                            if(kar.getAttributeId().equals(id))
                                return dim.getName();
                        }
                        for(AttributeRef ar : level.getAttributeRefsOnly()) {
                            if(ar.getAttributeId().equals(id))
                                return dim.getName();
                        }
                    }
                }
            }
        }
        return null;
    }

    public String dsColumnsFormattedFromRefId(String refId) {
        // Finds the project dataset key-ref whose ref path contains this ref id, and returns the
        // dataset name, a dot, and the key-ref's columns printed with Tools.printList.
        for(DataSet ds : getDataSets().getDataSet()) {
            for(Object refObject : ds.getLogical().getKeyRefOrAttributeRef()) {
                if(refObject.getClass().equals(DataSetKeyRef.class)) {
                    DataSetKeyRef kr = (DataSetKeyRef) refObject;
                    if(kr.getRefPath() != null) {
                        for (RefPath.Ref ref : kr.getRefPath().getRef()) {
                            if (ref.getId().equals(refId))
                                return ds.getName() + "." + Tools.printList(kr.getColumns(), "");
                        }
                    }
                }
            }
        }
        logger.warn("Can't find dataset and colunns for refId '" + refId + "'");
        return "";
    }

    // Unlike the method above, this matches the key-ref's own id, not a ref-path step, and returns
    // null when nothing matches.
    public List<String> dsColumnsFromRefId(String refId) {
            for(DataSet ds : getDataSets().getDataSet()) {
            for(Object refObject : ds.getLogical().getKeyRefOrAttributeRef()) {
                if(refObject.getClass().equals(DataSetKeyRef.class)) {
                    DataSetKeyRef kr = (DataSetKeyRef) refObject;
                    if(kr.getId().equals(refId))
                        return kr.getColumns();
                }
            }
        }
        return null;
    }

    // Every project dataset is scanned, with no early return. Each key column whose name matches a
    // plain physical column (ignoring case) gives an MLColumn with that column's datatype and
    // first SQL. Map columns are not considered.
    public List<MLColumn> mlColumnsFromRefId(String refId) {
        List<MLColumn> returnList = new ArrayList<>();
        for(DataSet ds : getDataSets().getDataSet()) {
            for(Object refObject : ds.getLogical().getKeyRefOrAttributeRef()) {
                if(refObject.getClass().equals(DataSetKeyRef.class)) {
                    DataSetKeyRef kr = (DataSetKeyRef) refObject;
                    if(kr.getId().equals(refId)) {
                        for(String columnName : kr.getColumns()) {
                            for(Object colObject : ds.getPhysical().getColumnOrMapColumn()) {
                                if(colObject.getClass().equals(DataSetPhysical.Column.class)) {
                                    if(((DataSetPhysical.Column) colObject).getName().equalsIgnoreCase(columnName))
                                        returnList.add(new MLColumn(columnName,
                                            ((DataSetPhysical.Column) colObject).getDataType(),
                                            ((DataSetPhysical.Column) colObject).getFirstSql(),
                                            null));
                                }
                            }
                        }
                    }
                }
            }
        }
        return returnList;
    }

    public List<String> mlColumnNamesFromRefId(String refId) {
        // Only columns that matched a physical column are named, and they keep the key-ref's
        // spelling of the name.
        List<MLColumn> colList = mlColumnsFromRefId(refId);
        List<String> namesList = new ArrayList<>();
        for(MLColumn col : colList)
            namesList.add(col.getName());
        return namesList;
    }

    public String getFirstDsUUID() {
        if(dataSets != null && dataSets.getDataSet().size() > 0)
            return dataSets.getDataSet().get(0).getId();
        return "";
    }

    public String datasetNameFromUUID(String dsId) {
        // The id match is exact. A miss, or having no data sets, gives "".
        if(dataSets != null && dataSets.getDataSet().size() > 0) {
            for (DataSet ds : dataSets.getDataSet()) {
                if(ds.getId().equals(dsId))
                    return ds.getName();
            }
        }
        return "";

    }

    public String getDatasetUUIDFromName(String dsName) {
        if(dataSets != null && dataSets.getDataSet().size() > 0)  {
            for (DataSet ds : dataSets.getDataSet()) {
                // Only the argument goes through Tools.baseName with ".dataset"; stored names are
                // compared as they are, ignoring case.
                if (ds.getName().equalsIgnoreCase(Tools.baseName(dsName, ".dataset")))
                    return ds.getId();
            }
        }
        return "";
    }

    public DataSet datasetFromName(String dsName) {
        // A null name returns null without logging. Any other miss is logged as an error.
        if(dsName == null)
            return null;
        for(DataSet ds : getDataSets().getDataSet()) {
            // Both sides go through Tools.baseName, so the suffix can appear on either the stored
            // name or the argument.
            if (Tools.baseName(ds.getName(), ".dataset").equalsIgnoreCase(Tools.baseName(dsName,".dataset")))
                return ds;
        }
        logger.error("Can't find dataset from name '" + dsName + "'");
        return null;
    }

    public DataSet getDatasetFromUUID(String dsUUID) {
        for(DataSet ds : getDataSets().getDataSet()) {
            // Ids are compared ignoring case here, unlike most other id lookups in this class.
            if (ds.getId().equalsIgnoreCase(dsUUID))
                return ds;
        }
        logger.error("Can't find dataset from uuid '" + dsUUID + "'");
        return null;
    }

    public DataSet getDatasetFromName(String dsName) {
        // Only the argument is normalised before the case-insensitive comparison.
        dsName = Tools.baseName(dsName, ".dataset");
        for(DataSet ds : getDataSets().getDataSet()) {
            if (ds.getName().equalsIgnoreCase(dsName))
                return ds;
        }
        logger.error("Can't find dataset from name '" + dsName + "'");
        return null;
    }

    
    // The name is first turned into a project dataset id. An unknown name gives "", which no
    // dataset ref is expected to carry, so the result is null with a warning.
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
    
    // Matches the ref id exactly and returns null without logging.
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
    
    // Same resolution as dataSetRefFromName, but silent when nothing matches.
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
		// Cubes are searched in list order, and the first cube holding the id wins.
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
	
	public KeyedAttribute getAnyKeyedAttributeFromUUID(String attrUUID)
	{
		// The project attribute is preferred when the same id also appears in a cube.
		KeyedAttribute ka = getProjectKeyedAttributeFromUUID(attrUUID);
		if (ka == null)
			ka = getCubeKeyedAttributeFromUUID(attrUUID);
		return ka;
	}	

	// Project plain attributes are checked before cube measures.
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
			// An empty or null cube name searches every cube.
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
					// For a percentile measure, the top percentile left after pruning is returned.
					// null means it was pruned away.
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
	
	// Cube measures are checked before calculated members.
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
	
	public Attribute measureFromNameAnyCube(String attrName)
	{
		// check if is attribute
		for (Cubes.Cube cube : this.getCubes().getCube())
		{
			//  check the attributes
			for (Attribute attr : cube.getAttributes().getAttributesOnly()) {
				// The first cube measure whose name matches, ignoring case, is returned.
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
			// Matches the keyed attribute's key-ref id, not its own id.
			for (KeyedAttribute ka : this.getAttributes().getKeyedAttributesOnly())
				if (ka.getKeyRef().equals(keyRefID))
					return ka;
		}
		return null;
	}
	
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
		// Walks the dynamic-constraint user-constraint lookup key-ref. A missing link at any level
		// just moves on to the next attribute.
		if (this.getAttributes() != null) {
			for (Attribute attr : this.getAttributes().getAttributesOnly()) {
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
	
	public Boolean attrRefUsed(String attrRefID)
	{
		// True when the id names a keyed attribute, a calculated member or a plain attribute,
		// whether at project or cube level.
		if (this.getAnyKeyedAttributeFromUUID(attrRefID) == null) {
			if (this.getCalculatedMemberFromUUID(attrRefID) == null) {
				if (this.getAttributeFromUUID(attrRefID) == null) {
					return false;
				}
			}
		}
		return true;
	}	
	
	public Boolean keyRefUsed(String keyRefID)
	{
		// Checked in order: keyed-attribute keys, project sort keys, dataset incremental
		// indicators, then level parallel periods. The first hit returns true.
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
	
	public KeyedAttribute getKeyedAttributeFromNameAndDim(String attrName, String dimName, String cubeName)
	{
		//  check the schema attributes
		if (this.getAttributes() != null) {
			// A project keyed attribute also needs its dimension, as found by
			// getDimensionNameFromAttrUUID, to equal dimName ignoring case.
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
			// A non-empty cubeName limits the cube pass to that cube.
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
	
	public KeyedAttributeRef getKeyedAttributeRefFromNameAndDim(String attrName, String dimName)
	{
		
		if (this.getDimensions() != null) {
			// The dimension name match is case-sensitive, and only refs without a ref id are
			// considered. The target id is recomputed from the dimension and name for each
			// candidate.
			for (Dimension dim : this.getDimensions().getDimensions())
			{
				if (dim.getName().equals(dimName))
				{
					for (Hierarchy hier : dim.getHierarchy()) {
						for (Level level : hier.getLevel()) {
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
	
	public KeyedAttributeRef getKeyedAttributeRefFromRefId(String refId)
	{
		KeyedAttributeRef kar = null;
		if (this.getDimensions() != null) {
				for (Dimension dim : this.getDimensions().getDimensions()) {
					// Each dimension resolves the ref id itself, and the first non-null match is
					// returned.
					kar = dim.keyedAttrRefFromId(refId);
					if (kar != null)	return kar;					
				}
			}
		return null;
	}
	
	//  find the attribute key by uuid in the project attributes, then in the cubes
	public AttributeKey getAttributeKeyFromUUID(String uuid)
	{
		// Project attribute keys are checked first, then each cube's keys.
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

		
	// Results follow the order of the requested columns. A requested column with no match adds
	// nothing, and one matching several physical entries adds several.
	public ArrayList<MLColumn> createMLColumnList(List<String> columns, DataSet ds) {
		ArrayList<MLColumn> mlColumns = new ArrayList<>();
		
		//  match each requested column against the physical columns and map columns
		for (String col : columns) {
			
			if (ds.getPhysical() != null)
				for (Object colObject : ds.getPhysical().getColumnOrMapColumn()) {
					if (colObject.getClass().equals(DataSetPhysical.Column.class) && ((DataSetPhysical.Column)colObject).getName().equalsIgnoreCase(col)) {
						DataSetPhysical.Column foundCol = (DataSetPhysical.Column)colObject;
						mlColumns.add(new MLColumn(col, 
								foundCol.getDataType(), 
								foundCol.getFirstSql(),
								null));
						// continue moves on to the next physical entry, not the next requested
						// column, so later map columns are still checked for the same name.
						continue;
					}
					
					if (colObject.getClass().equals(DataSetPhysical.MapColumn.class)) {
						DataSetPhysical.MapColumn foundMapCol = (DataSetPhysical.MapColumn)colObject;
						for (DataSetPhysical.MapColumn.Columns.Column mappedColumn : foundMapCol.getColumns().getColumn()) {
							if (mappedColumn.getName().equalsIgnoreCase(col)) {
								// A map sub-column gives an MLColumn with the sub-column's type,
								// an empty SQL and the parent map converted by toMLMapColumn.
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

	
	public void sortProjectElements() {
		
		Tools.printHeader("Sorts various objects alphabetically to match during round-trip");

		// All lists are sorted with SortIgnoreCase. Collections.sort is stable, so elements with
		// equal keys keep their relative order.
		Collections.sort( this.getCubes().getCube(), new SortIgnoreCase());
		
		if (this.getDimensions() != null) {
			Collections.sort( this.getDimensions().getDimensions(), new SortIgnoreCase());
			for (Dimension dim : this.getDimensions().getDimensions()) {
				for (Hierarchy hier : dim.getHierarchy()) {
					for (Level level : hier.getLevel()) {
						// Level refs are sorted by attribute id, not by name.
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
			if (this.getDataSets().getDataSet().size() > 0) {
				Collections.sort( this.getDataSets().getDataSet(), new SortIgnoreCase());
				for (DataSet ds : this.getDataSets().getDataSet()) {
					// Each dataset's logical refs and physical columns are sorted by the dataset's
					// own methods.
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
			// Cube dimensions and dimension refs are sorted together in one list, each by its own
			// key from SortIgnoreCase.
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
	
	public DataSetKeyRef keyRefForSecurityFilterFromId(String id)
	{
		for (DataSet ds : this.getDataSets().getDataSet()) {
			for (DataSetKeyRef kr : ds.getLogical().getKeyRefsOnly()) {
				// Requires the key-ref's completeness to be the string "true" and the key-ref to
				// have no ref path.
				if (kr.getId().equals(id) && kr.complete.equals("true"))
					if (kr.getRefPath() == null)
						return kr;
			}
		}
		return null;
	}
	
	public String asConnectionFromAttrId(String id) {
		//  search through the datasets to see if we can find the connection
		for (DataSet ds : getDataSets().getDataSet()) {
			for (DataSetAttributeRef ar : ds.getLogical().getAttributeRefsOnly()) {
				if (ar.getId().equals(id)) {
					// A connection id is returned only when the dataset yields a non-empty one;
					// otherwise the search goes on.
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
						// A cube dataset ref is resolved to its project dataset before the
						// connection is read.
						DataSet ds = getDatasetFromUUID(dsr.getId());
						String conId = ds.findConnectionID();
						if (Tools.hasStringValue(conId)) return conId;
					}
				}
			}
		}

		return null;
	}
	
	public String smlConnectionFromAttrId(String id, MLProject mlProject, String asConnection) {
		//  search through the datasets to see if we can find the connection
		for (DataSet ds : getDataSets().getDataSet()) {
			for (DataSetAttributeRef ar : ds.getLogical().getAttributeRefsOnly()) {
				if (ar.getId().equals(id)) {
					// Datasets without a first schema name are skipped, since the ML connection is
					// looked up by connection id and schema.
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
							// The cube pass gets the connection id through findConnectionID, while
							// the project pass uses connectionID.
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


	/*
	 * Replaces names that are too long for the 63 character limit
	 */
	public void checkUniqueNames() {
		// Each group of names is checked against Constants.MAX_UNIQUE_NAME_LENGTH. Names that are
		// too long are shortened with Tools.getShorterUniqueName, which avoids the names collected
		// in uniqueNames.
		Set<String> uniqueNames = new HashSet<>();
		Integer maxLen = 0;
		//make sure the catalog name fits within 63 characters
		
		final Integer catMaxLen = Constants.MAX_UNIQUE_NAME_LENGTH - ".catalog".length();
		
		// The catalog allows ".catalog".length() (eight) characters fewer than the maximum, to
		// leave room for that suffix.
		if (this.getName().length() > catMaxLen) {
			String origName = this.getName();
			this.setName(Tools.getShorterUniqueName(this.getName(), catMaxLen, uniqueNames));
			logger.warn("[531] Catalog name is being updated from '" + origName + "' -> '" + this.getName()
					+ "' because of a limitation in maximum string length for unique_names");
		}
		/*
		 * first lets check the unique cube names
		 */
		maxLen = 0;
		uniqueNames.clear();
		// All cube names go into the set first, so a shortened name avoids every existing name,
		// not only those already processed.
		for (Cubes.Cube cube : this.getCubes().getCube()) {
			uniqueNames.add(cube.getName());
			maxLen = (cube.getName().length() > maxLen) ? cube.getName().length() : maxLen;
		}
		/*
		 * if length > 63, generate new names
		 */
		if (maxLen > Constants.MAX_UNIQUE_NAME_LENGTH) {
			for (Cubes.Cube cube : this.getCubes().getCube()) {
				if (cube.getName().length() > Constants.MAX_UNIQUE_NAME_LENGTH) {
					String origName = cube.getName();
					cube.setName(Tools.getShorterUniqueName(cube.getName(), Constants.MAX_UNIQUE_NAME_LENGTH, uniqueNames));
					// Each new name is added at once, so two long names cut down to the same
					// prefix still get different results.
					uniqueNames.add(cube.getName());
					logger.warn("[531] Cube name is being updated from '" + origName + "' -> '" + cube.getName()
							+ "' because of a limitation in maximum string length for unique_names");
				}
			}
		}
		
		/*
		 * now check the measure names
		 */
		maxLen = 0;
		uniqueNames.clear();
		for (Cubes.Cube cube : this.getCubes().getCube()) {
			if (cube.getAttributes() != null) {
				for (Attribute measure : cube.getAttributes().getAttributesOnly()) {
					uniqueNames.add(measure.getName());
					maxLen = (measure.getName().length() > maxLen) ? measure.getName().length() : maxLen;
				}
			}
		}
		if (this.getCalculatedMembers() != null) {
			for (CalculatedMember calc : this.getCalculatedMembers().getCalculatedMember()) {
				// Calculated member names go into the set so that shortened measure names cannot
				// collide with them. They do not count toward maxLen here.
				uniqueNames.add(calc.getName());
			}
		}
		/*
		 * if length > 63, generate new names
		 */
		if (maxLen > Constants.MAX_UNIQUE_NAME_LENGTH) {
			for (Cubes.Cube cube : this.getCubes().getCube()) {
				if (cube.getAttributes() == null) {
					continue;
				}
				for (Attribute measure : cube.getAttributes().getAttributesOnly()) {
					if (measure.getName().length() > Constants.MAX_UNIQUE_NAME_LENGTH) {
						String origName = measure.getName();
						measure.setName(Tools.getShorterUniqueName(measure.getName(), Constants.MAX_UNIQUE_NAME_LENGTH, uniqueNames));
						uniqueNames.add(measure.getName());
						logger.warn("[531] Measure name is being updated from '" + origName + "' -> '"
								+ measure.getName() + "' because of a limitation in maximum string length for unique_names");
						/*
						 * now find any cal members that might use measure, and change the name
						 */
						if (this.getCalculatedMembers() != null) {
							for (CalculatedMember calc : this.getCalculatedMembers().getCalculatedMember()) {
								// Every calculation's bracketed "[old]" is replaced with "[new]".
								// Pattern.quote and quoteReplacement keep the names literal.
								calc.setExpression(calc.getExpression().replaceAll(Pattern.quote("[" + origName + "]"),
										"[" + Matcher.quoteReplacement(measure.getName()) + "]"));
							}
						}
					}
				}
			}
		}
		/*
		 * now check the calc member names
		 */
		maxLen = 0;
		// uniqueNames still holds the measure and calculation names from the previous group, so
		// shortened calculation names avoid both.
		if (this.getCalculatedMembers() != null) {
			for (CalculatedMember calc : this.getCalculatedMembers().getCalculatedMember()) {
				maxLen = (calc.getName().length() > maxLen) ? calc.getName().length() : maxLen;
			}
		}
		/*
		 * if length > 63, generate new names
		 */
		if (maxLen > Constants.MAX_UNIQUE_NAME_LENGTH) {
			for (CalculatedMember calc : this.getCalculatedMembers().getCalculatedMember()) {
				if (calc.getName().length() > Constants.MAX_UNIQUE_NAME_LENGTH) {
					String origName = calc.getName();
					calc.setName(Tools.getShorterUniqueName(calc.getName(), Constants.MAX_UNIQUE_NAME_LENGTH, uniqueNames));
					uniqueNames.add(calc.getName());
					logger.warn("[531] Calculation name is being updated from '" + origName + "' -> '" + calc.getName()
							+ "' because of a limitation in maximum string length for unique_names");
					/*
					 * now see if any other calculations use the original name, and if so, sub the new name
					 */
					if (this.getCalculatedMembers() != null) {
						for (CalculatedMember calc2 : this.getCalculatedMembers().getCalculatedMember()) {
							// Only expressions containing the first 50 characters of the old name
							// are rewritten.
							if (calc2.getExpression().contains(origName.substring(0, 50))) {
								// The lookbehind matches only a bracket not preceded by a dot. For
								// example, "[Old]" is replaced but "[Dim].[Old]" is left alone.
								calc2.setExpression(calc2.getExpression().replaceAll(
										"(?<!\\.)\\[" + Pattern.quote(origName) + "\\]",
										"[" + Matcher.quoteReplacement(calc.getName()) + "]"));
							}
						}
					}
				}
			}
		}
		/*
		 * now check the dataset names
		 */
		final Integer dsMaxLen = Constants.MAX_UNIQUE_NAME_LENGTH - ".dataset".length();
		// Datasets allow ".dataset".length() (eight) characters fewer than the maximum.
		maxLen = 0;
		uniqueNames.clear();
		for (DataSet ds : this.getDataSets().getDataSet()) {
			/*
			 * Must remove leading and trailing spaces from dataset names
			 */
			if (ds.getName().length() > ds.getName().trim().length()) {
				logger.warn("Dataset name '" + ds.getName() + "' is being updated to '" + ds.getName().trim()
						+ "' to remove leading and trailing spaces");
				ds.setName(ds.getName().trim());
			}
			uniqueNames.add(ds.getName());
			maxLen = (ds.getName().length() > maxLen) ? ds.getName().length() : maxLen;
		}
		/*
		 * if length > dsMaxLen, generate new names
		 */
		if (maxLen > dsMaxLen) {
			for (DataSet ds : this.getDataSets().getDataSet()) {
				if (ds.getName().length() > dsMaxLen) {
					String origName = ds.getName();
					/*
					 * now we need to get a new unique name, but not more than dsMaxLen
					 */
					ds.setName(Tools.getShorterUniqueName(ds.getName(), dsMaxLen, uniqueNames));
					uniqueNames.add(ds.getName());
					logger.warn("[531] Dataset name is being updated from '" + origName + "' -> '" + ds.getName()
							+ "' because of a limitation in maximum string length for unique_names");
				}
			}
		}
		/*
		 * now check the dimension names including the degenerates
		 */
		maxLen = 0;
		uniqueNames.clear();
		if (this.getDimensions() != null) {
			for (Dimension dim : this.getDimensions().getDimensions()) {
				uniqueNames.add(dim.getName());
				maxLen = (dim.getName().length() > maxLen) ? dim.getName().length() : maxLen;
			}
		}
		// Project and degenerate dimension names share one set, so shortened names are unique
		// across both kinds.
		for (Cubes.Cube cube : this.getCubes().getCube()) {
			for (Dimension dim : cube.getDimensions().getDegenerateDimensionsOnly()) {
				uniqueNames.add(dim.getName());
				maxLen = (dim.getName().length() > maxLen) ? dim.getName().length() : maxLen;
			}
		}
		/*
		 * if length > 63, generate new names
		 */
		if (maxLen > Constants.MAX_UNIQUE_NAME_LENGTH) {
			for (Dimension dim : this.getDimensions().getDimensions()) {
				if (dim.getName().length() > Constants.MAX_UNIQUE_NAME_LENGTH) {
					String origName = dim.getName();
					dim.setName(Tools.getShorterUniqueName(dim.getName(), Constants.MAX_UNIQUE_NAME_LENGTH, uniqueNames));
					uniqueNames.add(dim.getName());
					logger.warn("[531] Dimension name is being updated from '" + origName + "' -> '" + dim.getName()
							+ "' because of a limitation in maximum string length for unique_names");
					/*
					 * now see if any other cal members use the old name
					 */
					if (this.getCalculatedMembers() != null) {
						for (CalculatedMember calc : this.getCalculatedMembers().getCalculatedMember()) {
							calc.setExpression(calc.getExpression().replaceAll(
									"(?<!\\.)\\[" + Pattern.quote(origName) + "\\]",
									"[" + Matcher.quoteReplacement(dim.getName()) + "]"));
						}
					}
				}
			}
			for (Cubes.Cube cube : this.getCubes().getCube()) {
				for (Dimension dim : cube.getDimensions().getDegenerateDimensionsOnly()) {
					if (dim.getName().length() > Constants.MAX_UNIQUE_NAME_LENGTH) {
						String origName = dim.getName();
						dim.setName(Tools.getShorterUniqueName(dim.getName(), Constants.MAX_UNIQUE_NAME_LENGTH, uniqueNames));
						uniqueNames.add(dim.getName());
						logger.warn("[531] Degenerate dimension name is being updated from '" + origName + "' -> '"
								+ dim.getName() + "' because of a limitation in maximum string length for unique_names");
						/*
						 * now see if any other cal members use the old name
						 */
						if (this.getCalculatedMembers() != null) {
							for (CalculatedMember calc : this.getCalculatedMembers().getCalculatedMember()) {
								calc.setExpression(calc.getExpression().replaceAll(
										"(?<!\\.)\\[" + Pattern.quote(origName) + "\\]",
										"[" + Matcher.quoteReplacement(dim.getName()) + "]"));
							}
						}
					}
				}
			}
		}
		/*
		 * now check the hierarchy names
		 */
		maxLen = 0;
		uniqueNames.clear();
		for (Dimension dim : this.getDimensions().getDimensions()) {
			for (Hierarchy hier : dim.getHierarchy()) {
				uniqueNames.add(hier.getName());
				maxLen = (hier.getName().length() > maxLen) ? hier.getName().length() : maxLen;
			}
		}
		/*
		 * if length > 63, generate new names
		 */
		if (maxLen > Constants.MAX_UNIQUE_NAME_LENGTH) {
			for (Dimension dim : this.getDimensions().getDimensions()) {
				for (Hierarchy hier : dim.getHierarchy()) {
					if (hier.getName().length() > Constants.MAX_UNIQUE_NAME_LENGTH) {
						String origName = hier.getName();
						hier.setName(Tools.getShorterUniqueName(hier.getName(), Constants.MAX_UNIQUE_NAME_LENGTH, uniqueNames));
						uniqueNames.add(hier.getName());
						logger.warn("[531] Hierarchy name is being updated from '" + origName + "' -> '"
								+ hier.getName() + "' because of a limitation in maximum string length for unique_names");
						if (this.getCalculatedMembers() != null) {
							for (CalculatedMember calc : this.getCalculatedMembers().getCalculatedMember()) {
								// Hierarchy names are rewritten only after a dot. For example,
								// "[Date].[Old]" changes, while a leading "[Old]" does not.
								calc.setExpression(calc.getExpression().replaceAll(
										"(?<=\\.)\\[" + Pattern.quote(origName) + "\\]",
										"[" + Matcher.quoteReplacement(hier.getName()) + "]"));
							}
						}
					}
				}
			}
		}
		/*
		 * now the degenerates. Note i will reset the max name length for each degenerate dimension
		 */
		for (Cubes.Cube cube : this.getCubes().getCube()) {
			for (Dimension dim : cube.getDimensions().getDegenerateDimensionsOnly()) {
				/*
				 * now check the hierarchy
				 */
				maxLen = 0;
				// The set is reset for each degenerate dimension, so its hierarchy names only need
				// to be unique within that dimension.
				uniqueNames.clear();
				for (Hierarchy hier : dim.getHierarchy()) {
					uniqueNames.add(hier.getName());
					maxLen = (hier.getName().length() > maxLen) ? hier.getName().length() : maxLen;
				}
				/*
				 * if length > 63, generate new names
				 */
				if (maxLen > Constants.MAX_UNIQUE_NAME_LENGTH) {
					for (Hierarchy hier : dim.getHierarchy()) {
						if (hier.getName().length() > Constants.MAX_UNIQUE_NAME_LENGTH) {
							String origName = hier.getName();
							hier.setName(Tools.getShorterUniqueName(hier.getName(), Constants.MAX_UNIQUE_NAME_LENGTH, uniqueNames));
							uniqueNames.add(hier.getName());
							logger.warn("[531] Degenerate hierarchy name is being updated from '" + origName + "' -> '"
									+ hier.getName() + "' because of a limitation in maximum string length for unique_names");
							if (this.getCalculatedMembers() != null) {
								for (CalculatedMember calc : this.getCalculatedMembers().getCalculatedMember()) {
									calc.setExpression(calc.getExpression().replaceAll(
											"(?<=\\.)\\[" + Pattern.quote(origName) + "\\]",
											"[" + Matcher.quoteReplacement(hier.getName()) + "]"));
								}
							}
						}
					}
				}
			}
		}
		/*
		 * now check the attribute names
		 */
		maxLen = 0;
		uniqueNames.clear();
		// Project keyed attribute names are checked as one group, and degenerate attributes across
		// all cubes as another.
		for (KeyedAttribute ka : this.getAttributes().getKeyedAttributesOnly()) {
			uniqueNames.add(ka.getName());
			maxLen = (ka.getName().length() > maxLen) ? ka.getName().length() : maxLen;
		}
		if (maxLen > Constants.MAX_UNIQUE_NAME_LENGTH) {
			for (KeyedAttribute ka : this.getAttributes().getKeyedAttributesOnly()) {
				if (ka.getName().length() > Constants.MAX_UNIQUE_NAME_LENGTH) {
					String origName = ka.getName();
					ka.setName(Tools.getShorterUniqueName(ka.getName(), Constants.MAX_UNIQUE_NAME_LENGTH, uniqueNames));
					uniqueNames.add(ka.getName());
					logger.warn("[531] Attribute name is being updated from '" + origName + "' -> '" + ka.getName()
							+ "' because of a limitation in maximum string length for unique_names");
					if (this.getCalculatedMembers() != null) {
						for (CalculatedMember calc : this.getCalculatedMembers().getCalculatedMember()) {
							calc.setExpression(calc.getExpression().replaceAll(
								"(?<=\\.)\\[" + Pattern.quote(origName) + "\\]",
								"[" + Matcher.quoteReplacement(ka.getName()) + "]"));
						}
					}
				}
			}
		}
		/*
		 * check degenerates
		 */
		maxLen = 0;
		uniqueNames.clear();
		for (Cubes.Cube cube : this.getCubes().getCube()) {
			for (KeyedAttribute ka : cube.getAttributes().getKeyedAttributesOnly()) {
				uniqueNames.add(ka.getName());
				maxLen = (ka.getName().length() > maxLen) ? ka.getName().length() : maxLen;
			}
		}
		if (maxLen > Constants.MAX_UNIQUE_NAME_LENGTH) {
			for (Cubes.Cube cube : this.getCubes().getCube()) {
				for (KeyedAttribute ka : cube.getAttributes().getKeyedAttributesOnly()) {
					if (ka.getName().length() > Constants.MAX_UNIQUE_NAME_LENGTH) {
						String origName = ka.getName();
						ka.setName(Tools.getShorterUniqueName(ka.getName(), Constants.MAX_UNIQUE_NAME_LENGTH, uniqueNames));
						uniqueNames.add(ka.getName());
						logger.warn("[531] Degenerate attribute name is being updated from '" + origName + "' -> '" + ka.getName()
								+ "' because of a limitation in maximum string length for unique_names");
						if (this.getCalculatedMembers() != null) {
							for (CalculatedMember calc : this.getCalculatedMembers().getCalculatedMember()) {
								calc.setExpression(calc.getExpression().replaceAll(
									"(?<=\\.)\\[" + Pattern.quote(origName) + "\\]",
									"[" + Matcher.quoteReplacement(ka.getName()) + "]"));
							}
						}
					}
				}
			}
		}
		/*
		 * now check the perspective names
		 */
		maxLen = 0;
		uniqueNames.clear();
		if (this.getPerspectives()!=null) {
			for (Perspectives.Perspective perspective : this.getPerspectives().getPerspective()) {
				uniqueNames.add(perspective.getName());
				maxLen = (perspective.getName().length() > maxLen) ? perspective.getName().length() : maxLen;
			}
		}
		/*
		 * if length > 63, generate new names
		 */
		if (maxLen > Constants.MAX_UNIQUE_NAME_LENGTH) {
			for (Perspectives.Perspective perspective : this.getPerspectives().getPerspective()) {
				if (perspective.getName().length() > Constants.MAX_UNIQUE_NAME_LENGTH) {
					String origName = perspective.getName();
					perspective.setName(Tools.getShorterUniqueName(perspective.getName(), Constants.MAX_UNIQUE_NAME_LENGTH, uniqueNames));
					uniqueNames.add(perspective.getName());
					logger.warn("[531] Perspective name is being updated from '" + origName + "' -> '" + perspective.getName()
							+ "' because of a limitation in maximum string length for unique_names");
				}
			}
		}
		/*
		 * now the aggregates
		 */
		maxLen = 0;
		uniqueNames.clear();
		// Aggregate names from every cube share one set.
		for (Cubes.Cube cube : this.getCubes().getCube()) {
			if (cube.getAggregates() != null) {
				for (CubeAggregate aggregate : cube.getAggregates().getAggregate()) {
					uniqueNames.add(aggregate.getName());
					maxLen = (aggregate.getName().length() > maxLen) ? aggregate.getName().length() : maxLen;
				}
			}
		}
		/*
		 * if length > 63, generate new names
		 */
		if (maxLen > Constants.MAX_UNIQUE_NAME_LENGTH) {
			for (Cubes.Cube cube : this.getCubes().getCube()) {
				if (cube.getAggregates() == null) {
					continue;
				}
				for (CubeAggregate aggregate : cube.getAggregates().getAggregate()) {
					if (aggregate.getName().length() > Constants.MAX_UNIQUE_NAME_LENGTH) {
						String origName = aggregate.getName();
						aggregate.setName(Tools.getShorterUniqueName(aggregate.getName(), Constants.MAX_UNIQUE_NAME_LENGTH, uniqueNames));
						uniqueNames.add(aggregate.getName());
						logger.warn("[531] Aggregate name is being updated from '" + origName + "' -> '" + aggregate.getName()
								+ "' in cube '" + cube.getName() + "' because of a limitation in maximum string length for unique_names");
					}
				}
			}
		}
	}

	/**
	 * Gets the value column for a Keyed Attribute Based on its uuid
	 * @param attrID
	 * @return the matching physical column, or null if none is found
	 */
	public DataSetPhysical.Column getKAValueColumn(String attrID) {
		// The first project dataset that has the attribute-ref decides. The physical column must
		// match the ref's column name exactly.
		for (DataSet ds : this.getDataSets().getDataSet()) {
			for (DataSetAttributeRef ar : ds.getLogical().getAttributeRefsOnly()) {
				if (ar.getId().equals(attrID)) {
					for (DataSetPhysical.Column col : ds.getPhysical().getColumnsOnly()) {
						if (col.getName().equals(ar.getColumn())) {
							return col;
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Obtains the physical column associated with a measure.
	 * 
	 * @param meas
	 * @return the matching physical column, or null if none is found
	 */
	public DataSetPhysical.Column getMeasureColumn(Attribute meas) {
		String id = meas.getId();
		String type = meas.getProperties().getAggregationTypeString();
		// Count aggregations are located through their key-ref id instead of the measure id.
		if (type.contains("count")) {
			id = meas.getKeyRef().getId();
		}
		if (type.contains("quantile")) {
			// For quantiles, the id of the top percentile measure is used. The loop does not stop
			// early, so the last cube that returns one wins.
			for (Cubes.Cube cube : this.getCubes().getCube()) {
				Attribute percentileMeas = cube.getAttributes().getTopPercentile(meas.getId());
				if (percentileMeas != null) {
					id = percentileMeas.getId();
				}
			}
		}
		for (Cubes.Cube cube : this.getCubes().getCube()) {
			for (DataSetRef dsr : cube.getDataSets().getCubeDataSet()) {
				for (DataSetAttributeRef ar : dsr.getLogical().getAttributeRefsOnly()) {
					if (ar.getId().equals(id)) {
						// Attribute-refs are tried first. The matching physical column comes from
						// the project dataset the ref points to.
						for (DataSetPhysical.Column col : this.getDatasetFromUUID(dsr.getId()).getPhysical().getColumnsOnly()) {
							if (col.getName().equals(ar.getColumn())) {
								return col;
							}
						}
					}
				}
				//a measure may reference a key instead of an attributeRef within a dataset, so look here too
				for (DataSetKeyRef kr : dsr.getLogical().getKeyRefsOnly()) {
					if (kr.getId().equals(id)) {
						for (DataSetPhysical.Column col : this.getDatasetFromUUID(dsr.getId()).getPhysical().getColumnsOnly()) {
							//assuming we'll only ever have one column per keyRef
							if (col.getName().equals(kr.getColumns().get(0))) {
								return col;
							}
						}
					}
				}
			}
		}
		return null;
	}
	
	/*
	 * Make sure we don't have any duplicate mapping column entries. SML doesn't support it
	 */
	public void checkDuplicateMapColumns() throws ASValidationException {
		// Sub-column names are collected across all map columns of one dataset. The first repeat,
		// compared case-sensitively, throws.
		for(DataSet ds: this.getDataSets().getDataSet()) {
				ArrayList<String> mapColumns = new ArrayList<>();
				for(DataSetPhysical.MapColumn mapCol:ds.getPhysical().getMapColumnsOnly()) {
					for(DataSetPhysical.MapColumn.Columns.Column col:mapCol.getColumns().getColumn()) {
						// For example, two map columns that both contain a sub-column "city" raise
						// the exception when the second one is reached.
						if(mapColumns.contains(col.getName())) {
							throw new ASValidationException("Dataset '"+ds.getName()+"' contains multiple map column instances with the "
									+ "same name '"+col.getName()+"' which is not supported in SML. Remove or rename duplicates");
						} else {
							mapColumns.add(col.getName());
						}
					}
				}	
		}
		
	}

	/**
	 * Retrieves the first key ref whose ref path starts with the refId specified.
	 * 
	 * @param refId
	 * @return the matching key ref, or null if none is found
	 */
	public DataSetKeyRef getKeyRefFromRefId(String refId) {
		for (DataSet ds : this.getDataSets().getDataSet()) {
			for (DataSetKeyRef kr : ds.getLogical().getKeyRefsOnly()) {
				if (kr.getRefPath() != null) {
					if(Tools.hasListValueAny(kr.getRefPath().getRef())) {
						// Only the first ref of each path is compared.
						if (kr.getRefPath().getRef().get(0).getId().equals(refId)) {
							return kr;
						}
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Retrieves the first key ref in any dataset with the id specified.
	 * This is intended to get a key ref reference when a key ref can not be linked to an id via refpath.
	 * 
	 * @param keyRefId
	 * @return the matching key ref, or null if none is found
	 */
	public DataSetKeyRef getKeyRefFromId(String keyRefId) {
		for (DataSet ds : this.getDataSets().getDataSet()) {
			for (DataSetKeyRef kr : ds.getLogical().getKeyRefsOnly()) {
				if (kr.getId().equals(keyRefId)) {
					return kr;
				}
			}			
		}
		return null;
	}
	
	/**
	 * Retrieves the first key ref with the id specified, searching first the datasets with the dsUUID
	 * specified and then the cube dataset refs with that dsUUID.
	 * 
	 * This is intended to get a key ref reference when a key ref can not be linked to an id via refpath.
	 * 
	 * @param keyRefId
	 * @param dsUUID
	 * @return the matching key ref, or null if none is found
	 */
	public DataSetKeyRef getAnyKeyRefInDsFromId(String keyRefId, String dsUUID) {
		for (DataSet ds : this.getDataSets().getDataSet()) {
			if(ds.getId().equals(dsUUID)) {
				for (DataSetKeyRef kr : ds.getLogical().getKeyRefsOnly()) {
					if (kr.getId().equals(keyRefId)) {
						return kr;
					}
				}
			}
		}		
		for (Cubes.Cube cube : this.getCubes().getCube()) {
			for (DataSetRef dsr : cube.getDataSets().getCubeDataSet()) {
				if(dsr.getId().equals(dsUUID)) {
					
					for (DataSetKeyRef kr : dsr.getLogical().getKeyRefsOnly()) {
						if (kr.getId().equals(keyRefId)) {
							return kr;
						}
					}
				}
			}
		}		
		return null;
	}
	
	
	/**
	 * Takes a list of column names and returns the datatype of each matching column in the dataset.
	 * 
	 * @param asProject
	 * @param dsName
	 * @param colList
	 * @return the datatypes of the matching columns
	 */
	public ArrayList<String> dataTypesFromColumnNames(Schema asProject, String dsName, List<String> colList) {
		ArrayList<String> dataTypes = new ArrayList<>();
		// Looks the dataset up in asProject, not in this schema. Datatypes follow colList order,
		// and names with no exact match are skipped.
		DataSet dataset = asProject.datasetFromName(dsName);
		for (String colName : colList) {				
			for (DataSetPhysical.Column col : dataset.getPhysical().getColumnsOnly()) {
				if (col.getName().equals(colName)) {
					dataTypes.add(col.getDataType());
				}
			}
		}
		return dataTypes;
	}
	
	/**
	 * Takes a keyed attribute and returns a list of the datatypes for each column its key refs reference.
	 * @param asProject
	 * @param ka
	 * @return the datatypes of the key ref columns
	 */
	public ArrayList<String> dataTypesFromKA(Schema asProject, KeyedAttribute ka) {
		ArrayList<String> dataTypes = new ArrayList<>();
		// The first of the attribute's datasets that holds its key-ref decides, with one datatype
		// per key column, in column order.
		for (String dsName : ka.getAllDatasetNames(asProject)) {
			DataSet ds = asProject.datasetFromName(dsName);
			for (DataSetKeyRef kr : ds.getLogical().getKeyRefsOnly()) {
				if (kr.getId().equals(ka.getKeyRef())) {
					for (String col : kr.getColumns()) {
						dataTypes.add(ds.columnFromName(col).getDataType());
					}
					return dataTypes;
				}

			}
		}
		return dataTypes;
	}
	
	//search all project dim's with this attribute for a match. Names don't have to match, but id's have to be unique id
	public boolean metricalInProjectDims(Attribute metrical) {
		for (Dimension dim : this.getDimensions().getDimensions()) {
			for (Hierarchy hier : dim.getHierarchy()) {
				for (Level level : hier.getLevel() ) {
					if(Tools.hasListValueAny(level.getAttributeRefsOnly())) {
						for (AttributeRef ar : level.getAttributeRefsOnly()) {
							if (ar.getAttributeId().equals(metrical.getId())) return true;
						}
					}
				}
			}
		}
		return false;
	}
	
	//search all cube degenerate dim's for a specific attribute id and remove the attributeRef object
	public Boolean removeCubeDimAttrRef(String id) {
		Boolean removed = false;
		for (Cubes.Cube cube : this.getCubes().getCube()) {
			// All cubes are processed, so the result is true if any cube lost a reference.
			if (removeAttrRefFromDims(cube.getDimensions().getDegenerateDimensionsOnly(), id)) {
				removed = true;
			}
		}
		return removed;
	}



	// Search through dims and if you find the attr reference, remove it
	public Boolean removeAttrRefFromDims(List<Dimension> dims, String id) {
		for (Dimension dim : dims) {
			for (Hierarchy hier : dim.getHierarchy()) {

				// Find the level referencing it

				for (Level level : hier.getLevel()) {
					if (Tools.hasListValueAny(level.getAttributeRefsOnly())) {
						// Non-matching attribute refs are kept in arList, and every ref with the
						// id is dropped.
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
							// Returns after the first level that changed, so only that occurrence
							// is removed by this call.
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	public void removeAttributeFromProject(String id) {
		// Every entry with that id is dropped, and the order of the rest is kept.
		List<MandatoryId> newAttrList = new ArrayList<>();
		for (MandatoryId attr : getAttributes().getAttributeKeyOrKeyedAttributeOrAttribute())
			if (!attr.getId().equals(id))
				newAttrList.add(attr);

		// The list is rewritten only when something was actually removed.
		if (getAttributes().getAttributeKeyOrKeyedAttributeOrAttribute().size() > newAttrList.size()) {
			getAttributes().getAttributeKeyOrKeyedAttributeOrAttribute().clear();
			getAttributes().getAttributeKeyOrKeyedAttributeOrAttribute().addAll(newAttrList);
		}
	}

	// Sorts mixed schema objects by a key chosen from each object's simple class name. Lowercasing
	// both keys makes the order ignore case.
	public static class SortIgnoreCase implements Comparator<Object> {

		@Override
		public int compare(Object o1, Object o2) {

			String s1 = getSortString(o1);
			String s2 = getSortString(o2);

			// For example, "apple" sorts before "Banana" here, whereas plain compareTo would put
			// "Banana" first, since uppercase letters come before lowercase.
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
				// The "map" suffix sorts a map column just after a plain column of the same name.
				// For example, "city" comes before "citymap".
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
				// Calculated members sort by name combined with id, so equal names still get a
				// stable order.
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
				// Classes not listed fall back to toString.
				return o1.toString();

			}

		}
	};

	public Level levelFromAttrName(Dimension dimension, String attrName) {
		for (Hierarchy hier : dimension.getHierarchy()) {
			for (Level level : hier.getLevel()) {
				// Level names come through getAttributeNameFromUUID, which returns the id for
				// unknown attributes, so such levels only match an equal id.
				if (attrName.equalsIgnoreCase(getAttributeNameFromUUID(level.getPrimaryAttribute()))) {
					return level;
				}
			}
		}
		return null;
	}

	public Level levelFromAttrUUID(String attrId) {
		// Only project dimensions are searched, not degenerate ones.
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

	public void makeSingleCube(String cubeName) throws ASValidationException, JAXBException, IOException {
		Tools.printHeader("");

		MLProject mlProject = new MLProject();
		// The project's joins are converted into a fresh ML project, whose model relationships are
		// used to find which datasets and dimensions the named cube needs.
		AtScaleToML.addJoinsIn(this, mlProject, true, null);

		Set<String> cubeDatasets = new HashSet<String>();
		Set<String> cubeDimensions = new HashSet<String>();

		// Find all the Dimensions from the models
		for (MLModel mlModel : mlProject.getModels()) {
			if (mlModel.getUnique_name().equalsIgnoreCase(cubeName)) {
				for (MLRelationship mlRelationship : mlModel.getRelationships()) {
					cubeDatasets.add(Tools.baseName(mlRelationship.getFrom().getDataset(), ".dataset"));
					// The target dataset is found from the relationship's level name. When it
					// cannot be found, null goes into the set.
					cubeDatasets.add(asDatasetNameFromAttribute(mlRelationship.getTo().getLevel()));
					cubeDimensions.add(mlRelationship.getTo().getDimension());
				}
			}
		}

		// Look at each dimension and see if it's snowflaked, if so, add those as well.
		Set<String> cubeDimensions2 = new HashSet<String>();
		for (String cubeDimension : cubeDimensions) {
			// Snowflake and embedded relationships are followed so that dimensions built on other
			// dimensions keep their datasets.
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
			// A dataset is kept when its name, raw or with ".dataset" stripped, is in the needed
			// set.
			if (cubeDatasets.contains(ds.getName()) || cubeDatasets.contains(Tools.baseName(ds.getName(), ".dataset"))) {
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
						// Primary attributes and keyed-attribute refs of kept dimensions mark
						// keyed attributes as used. Plain attribute refs do not.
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
			// Only keyed attributes are pruned. Attribute keys and plain attributes are all kept.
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
			// Cube pruning follows the cubeFilter field, not the cubeName argument. With no filter
			// set, every cube is kept.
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
		// A calculated member survives only if a kept cube references it. References from
		// calculation groups are not consulted.
		for (CalculatedMember calc : getCalculatedMembers().getCalculatedMember()) {
			if (cubeCalcs.contains(calc.getId())) {
				newCalcs.getCalculatedMember().add(calc);
			}
		}
		this.setCalculatedMembers(newCalcs);

	}

	public void addDatasetsAndDimensions(MLProject mlProject, String dimension, Set<String> dimensions,
			Set<String> datasets) {
		MLDimension mlDimension = mlProject.dimensionFromName(dimension);
		if (mlDimension != null) {
			List<MLRelationship> rels = mlProject.dimensionFromName(dimension).getRelationships();
			if (rels != null) {
				for (MLRelationship mlRelationship : rels) {
					// A snowflake relationship adds both datasets without following its target
					// dimension.
					if (mlRelationship.getType().equals("snowflake")) {
						datasets.add(Tools.baseName(mlRelationship.getFrom().getDataset(), ".dataset"));
						datasets.add(asDatasetNameFromAttribute(mlRelationship.getTo().getLevel()));
					}
					if (mlRelationship.getType().equals("embedded")) {
						datasets.add(Tools.baseName(mlRelationship.getFrom().getDataset(), ".dataset"));
						datasets.add(asDatasetNameFromAttribute(mlRelationship.getTo().getLevel()));
						// An embedded relationship also follows its target dimension. The
						// dimensions set stops a dimension from being expanded twice.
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

	public String asDatasetNameFromAttribute(String attrName) {
		// The name is resolved to a keyed attribute (project first, then cubes), and the first
		// project dataset holding its attribute-ref gives the name.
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

	// Ids are compared exactly, unlike cubeIdFromName below, which ignores case for names.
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
			// Only cubes with a non-empty caption property are compared, ignoring case.
			if (cube.getProperties() != null && Tools.hasStringValue(cube.getProperties().getPropValue("caption"))) {
				if (cube.getProperties().getPropValue("caption").equalsIgnoreCase(caption)) {
					return cube.getName();
				}
			}
		}
		return null;
	}

	public void removeUnusedColumns() {
		Tools.printHeader("");
		for (DataSet ds : getDataSets().getDataSet()) {
			Set<String> usedColumns = new HashSet<String>();
			// A column counts as used if a key-ref or attribute-ref names it, in the project
			// dataset or in any cube dataset ref with the same id.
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
					// Plain columns are kept only when used, compared case-sensitively.
					if (usedColumns.contains(((DataSetPhysical.Column) col).getName())) {
						newColList.add(col);
					}
				}
				if (col.getClass().equals(DataSetPhysical.MapColumn.class)) {
					// Map columns are kept in every case. When colExists reports no column of the
					// map's name, any plain column with that name is added just before it.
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

	public boolean columnIsUsed(DataSet ds, DataSetPhysical.Column column) {
		// Prints a header every time it is called, since it runs once per column checked.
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

	public void addAttributeKeys(ArrayList<String> attrKeys) {
		Tools.printHeader("");
		for (String attrUuid : attrKeys) {
			// Each id becomes a visible attribute key with one column, appended to the project
			// attributes without checking for existing ids.
			AttributeKey ak = new AttributeKey();
			ak.setId(attrUuid);
			AttributeKeyProperties props = new AttributeKeyProperties();
			props.setVisibleProperty(true);
			props.setColumnsProperty(BigInteger.valueOf(1L));
			ak.setProperties(props);
			getAttributes().getAttributeKeyOrKeyedAttributeOrAttribute().add(ak);
		}
	}

	public String getAttributeUUIDFromDimAndName(String dimension, String name, String cubeName) {
		// Keyed attributes are tried first, then metrical attributes with the same name and
		// dimension.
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
				// Both the name and the dimension comparisons are case-sensitive.
				if (attr.getName().equals(attrName)) {
					if (attr.getDimensionName(this).equals(dimName)) {
						return attr;
					}
				}
			}
		}
		return null;
	}

	public Attribute getMeasureFromNameAndCube(String measureName, String cubeName) {
		for (Cubes.Cube cube : getCubes().getCube()) {
			if (Tools.hasStringValue(cubeName)) {
				if (!cube.getName().equalsIgnoreCase(cubeName)) {
					continue;
				}
			}
			for (Attribute attr : cube.getAttributes().getAttributesOnly()) {
				// Measure names are compared case-sensitively. When no cube matches, project
				// attributes are searched whatever the cube name.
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

	public String getMeasureUUIDFromName(String measureName, String cubeName) {
		for (Cubes.Cube cube : getCubes().getCube()) {
			if (Tools.hasStringValue(cubeName)) {
				if (!cube.getName().equalsIgnoreCase(cubeName)) {
					continue;
				}
			}
			for (Attribute attr : cube.getAttributes().getAttributesOnly()) {
				// Unlike getMeasureFromNameAndCube, names are matched ignoring case, and
				// calculated members are checked before project attributes.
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



	public String getMeasureOrCalcUUIDFromName(final String measureName, final String cubeName)
	{
		for (Cubes.Cube cube : this.getCubes().getCube()) {
			if (!Tools.hasStringValue(cubeName) || cube.getName().equalsIgnoreCase(cubeName)) {
				for (Attribute attr : cube.getAttributes().getAttributesOnly()) {
					// Case-sensitive, and project attributes are not searched.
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

	private Physical getPhysicalIgnoreBraces(final Map<String, Physical> physicalMap, final String lookup) {
		// Both brackets are removed. For example, "[Date].[Year]" becomes "Date.Year".
		return physicalMap.get(lookup.replaceAll("\\[", "").replaceAll("]", ""));
	}

	public boolean refPathExists(final String id, final String cubeName) {

		if (!Tools.hasStringValue(id))
			return true;	// a blank or null id counts as existing
		for (Cubes.Cube cube : this.getCubes().getCube()) {
			// A blank cube name searches every cube. Otherwise the name must match exactly.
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
		for (com.gallario.project_2_0.Dimension dim : this.getDimensions().getDimensions()) {
			for (Hierarchy hier : dim.getHierarchy()) {
				for (Level level : hier.getLevel()) {
					for (KeyedAttributeRef kar : level.getKeyedAttributeRefsOnly()) {
						// A project-level ref counts only when a level keyed-attribute ref uses it
						// and some project dataset key-ref's first path step has the same id.
						if (kar.getRefId() != null)
							if (kar.getRefId().equals(id)) {
								for (DataSet ds : this.getDataSets().getDataSet()) {
									for (DataSetKeyRef kr : ds.getLogical().getKeyRefsOnly()) {
										if (kr.getRefPath() != null)
											if (Tools.hasListValueAny(kr.getRefPath().getRef()))
												if (kr.getRefPath().getRef().get(0).getId().equals(id))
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

 	public boolean validSemiAdditiveRefList(Tools.PassableString semiTag, final String measId, final List<String> refList) {
		for (String ref : refList) {
			// Refs that are degenerate-level primary attributes pass without a path check. The
			// first failing ref stops the check, and semiTag keeps its reason.
			if (!refIsDegenerate(ref))		// degenerate refs need no tracing
				if (!refPathExistsForSemiAdditive(semiTag, measId, ref))
					return false;
		}
		return true;
	}
	
	private boolean refIsDegenerate(final String ref) {
		for (Cubes.Cube cube : this.getCubes().getCube()) {
			for (Dimension degenDim : cube.getDimensions().getDegenerateDimensionsOnly()) {
				for (Hierarchy hier : degenDim.getHierarchy()) {
					for (Level level : hier.getLevel()) {
						// True when the ref is the primary attribute of any degenerate level in
						// any cube.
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
		// The measure's cube dataset ref is the fact side. When none holds the measure, it is
		// reported as unused.
		DataSetRef factDSR = cubeDatasetFromAttrUUID(measureId);
		if (factDSR == null) {					// measure attribute is not part of a dataset
			semiTag.value = " (unused measure)";
			return false;
		}
		
		// Depth 1 means the fact dataset holds the level's key directly, and 2 means one embedded
		// dataset links them. 0 means no path, and anything higher is refused.
		int depth = pathExistsFactToLevel(factDSR, levelKA.getKeyRef(), semiTag, 0);
		switch (depth)
		{
			case 1: // exists and fact is the child to traverse down from
			case 2: // exists and there is one parent to traverse down from
				return true;
				
			case 0: // does not exist
				// The not-found text is combined through Tools.coalesce with any message the
				// search already left in semiTag.
				semiTag.value = Tools.coalesce(new String[]{semiTag.value, " (path not found to semi-additive ref " + levelAttrId + ")"});
				return false;

			default: // refuse to check any more
				semiTag.value = " (only 1 level of embedding supported for semi-additive ref " + getAnyKeyedAttributeFromUUID(levelAttrId).getName() + ")";
				return false;
		}

	}
	
	private int pathExistsFactToLevel(DataSetRef factDSR, String levelKR, Tools.PassableString semiTag, final int depth) {
		for (DataSet destDS : getDataSets().getDataSet()) {
			for (DataSetKeyRef kr : destDS.getLogical().getKeyRefsOnly()) {		// if we find the level we are looking for
				// Trace: fact holds store_id, Store holds region_id as an incomplete key-ref and
				// store_id complete, and the level is Region. Region is not on the fact, so Store
				// is found as the embedding dataset and the search recurses with store_id. The
				// fact holds that, so the result is 2.
				if (kr.isComplete() && kr.getId().equals(levelKR)) {
					for (DataSetKeyRef cubeKR : factDSR.getLogical().getKeyRefsOnly())	// and we find it is immediate child of fact attribute, i.e. a normal level
					{
						if (cubeKR.getId().equals(levelKR))
							return depth + 1;	// so immediate parent is depth 1, grandparent (i.e. snowflake parent) is depth 2
					}
					for (DataSet embDS : getDataSets().getDataSet()) {			// else we need to embed up one level to test for a common dataset
						// The dataset the level came from is excluded when looking for an
						// embedding dataset.
						if (!embDS.getId().equals(destDS.getId()))				// other than the dim table from which the level came
							for (DataSetKeyRef embKR : embDS.getLogical().getKeyRefsOnly()) {
								if (embKR.getId().equals(kr.getId())			// embKR on common dataset is dataset ref corresponding to the levelKr
								 && !embKR.isComplete())						// which is incomplete (and thus could be embedded upwards)
									for (DataSetKeyRef embKR2 : embDS.getLogical().getKeyRefsOnly())	// incl perhaps embKR2 for the next level up
									{
										if (embKR2.isComplete() && !embKR2.getId().equals(embKR.getId()))	// which has to be complete (but not the one we just found)
										{
											// Two keys of the same dimension mean a snowflake
											// join. The message is set, and the next candidate key
											// is tried.
											if (keysInSnowflakeDim(kr, embKR2)) {		// and where they are in the same dimension
												semiTag.value = " (semi-additive ref to " + getKeyedAttributeFromAnyKeyRef(embKR.getId()).getName() + " on snowflake join which is not allowed)";	// last one wins
												continue;
											}
											// Returns the first recursive result, whatever its
											// value, without trying other candidates.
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
	
	private boolean keysInSnowflakeDim(DataSetKeyRef kr1, DataSetKeyRef kr2) {
		KeyedAttribute attr1 = getKeyedAttributeFromAnyKeyRef(kr1.getId());
		KeyedAttribute attr2 = getKeyedAttributeFromAnyKeyRef(kr2.getId());
		if (attr1 == null || attr2 == null)
				return false;
		// Dimension names are compared case-sensitively.
		if (attr1.getDimensionName(this).equals(attr2.getDimensionName(this)))
			return true;			// same dimension across two levels, i.e. it's a snowflake
		return false;
	}
	
	public String rolePlayFromId(final String refId) {
		// Cube dataset new-refs are searched before project level refs. "" means no naming was
		// found.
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
	
	public String refIdFromTemplate(final Cubes.Cube cube, final String prefix, final String attrUUID) {
		// A null cube, or one without data sets, skips straight to the project levels.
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

	public String hierNameFromId(final String attrId) {
		for (com.gallario.project_2_0.Dimension dim : this.getDimensions().getDimensions()) {
			for (Hierarchy hier : dim.getHierarchy()) {
				// The argument is compared with hierarchy ids, ignoring case.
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
				// The first hierarchy with that exact name is returned, from whichever dimension
				// holds it.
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
		// A null cube name searches the degenerate dimensions of every cube.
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
		// The matched ref's dataset name comes from datasetNameFromUUID, which gives "" when the
		// project has no such dataset.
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
	
	public void addDimensionAttrRef(Schema asProject, final String attrUniqueId, final String dimension, final String hierarchy, final String level, final boolean multiplicity)
	{
		for (com.gallario.project_2_0.Dimension dim : this.getDimensions().getDimensions()) {
			if (dim.getName().equalsIgnoreCase(dimension)) {
				for (Hierarchy hier : dim.getHierarchy()) {
					if (hier.getName().equalsIgnoreCase(hierarchy)) {
						// Level names are resolved through asProject. Every level whose name
						// matches gets a new ref, without checking whether the attribute is
						// already there.
						for (Level lev : hier.getLevel())
							if (asProject.getAttributeNameFromUUID(lev.getPrimaryAttribute()).equalsIgnoreCase(level))
							{
								AttributeRef ar = new AttributeRef();
								ar.setAttributeId(attrUniqueId);
								if (multiplicity)
								{
									AttributeRefProperties props = new AttributeRefProperties();
									// Multiplicity is marked only by the presence of an empty
									// Multiplicity object.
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

	public DataSetAttributeRef attrRefInDatasetsFromId(final String attrId) {
		// Project datasets are searched before cube dataset refs.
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
		// Only prints a header.
		Tools.printHeader("Empty at present");
	}
	
	// Return the dimension that holds the given attribute Guid
	public Dimension dimFromAttrUUID(final String attrId) {
		// Unlike getDimensionNameFromAttrUUID, attributes defined directly on levels are checked
		// too, and degenerate keyed-attribute refs also need a blank ref id.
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
		// A miss gives "" here but null from dimUUIDFromAttrUUID.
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
		// Refs with no naming are skipped, and the order is kept. For example, steps named "{0}
		// Ship", "", "{0} Due" give ["{0} Ship", "{0} Due"].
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
				// An unmatched prefix still adds a ref with id "". null is returned only when no
				// prefixes were given.
				ref.setId(refIdFromTemplate(cube, prefix, attrUUID));
				refPath.getRef().add(ref);
			}
		}
		if (Tools.hasListValueAny(refPath.getRef()))
			return refPath;
		return null;
	}
	

    
    // utility functions
    public List<String> refIdsFromPrefixes(Cubes.Cube cube, List<String> prefixes){
    	List<String> idList = new ArrayList<String>();
    	for(String prefix : prefixes){
    		// Unmatched prefixes add "" entries, so the result has one entry per prefix.
    		idList.add(refIdFromTemplate(cube, prefix, null));
    	}
    	return idList;
    }
    
    public Dimension dimensionFromName(String dimName){
    	if(this.getDimensions() != null){
			for(Dimension dim : this.getDimensions().getDimensions()){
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
				// The model check does not depend on the calculation, so the result is the first
				// name match, or null when asCubeName is not among the models.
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
				// Besides the name, the calculation must be used in the given cube.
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
    
    public boolean metricExists(String cubeName, MLMetric mlMetric) {
    	// Checked in order: cube measure, calculation for that model, then project metrical
    	// attribute.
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
			// A calculation counts only when the metric lists the cube name among its models.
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
    
    // The ids match the hash inputs that updateUUIDs uses for measures and metrical attributes, so
    // that later pass leaves them unchanged.
    private static Attribute initializeMeasure(String cubeName, String name, Boolean isMetrical){
    	// initializing
    	Attribute meas = new Attribute();
    	if(isMetrical) {
    		meas.setId(Tools.hash(name + ".metrical"));
    	} else {
    		meas.setId(Tools.hash(cubeName + "." + name + ".metric"));
    	}
		meas.setName(name);
		
		return meas;
    }
    
    private static AttributeProperties initializeMeasureProps(MLProject mlProject, MLMetric mlMetric, String cubeName, Boolean isMetrical){
    	// fill in the base properties 
    	AttributeProperties props = new AttributeProperties();
    	// Percentile metrics are hidden. Otherwise visibility comes from the metric's hidden flag,
    	// through Tools.isFalseDefaultFalseNew.
    	if(Tools.hasStringValue(mlMetric.getLabel())){
    		props.setCaptionProperty(mlMetric.getLabel());
    	}
    	if(Tools.hasStringValue(mlMetric.getCalculation_method()) && mlMetric.getCalculation_method().equals("percentile")){
    		props.setVisibleProperty(false);
    	} else {
    		props.setVisibleProperty(Tools.isFalseDefaultFalseNew(mlMetric.getIs_hidden()));
    	}
    	// Cube measures use the folder the metric gives for this model, and metrical attributes
    	// use the metric's own folder.
    	String folder = mlMetric.folderForModel(mlProject, cubeName);
    	if(isMetrical) {
    		folder = mlMetric.getFolder();
    	}
    	if(Tools.hasStringValue(folder)) {
    		props.setFolderProperty(folder);
    	}
    	if(Tools.hasStringValue(mlMetric.getFormat())){
    		props.setFormatProperty(mlMetric.getFormat(), null);
    	}

        // Aggregatability is written only when Tools.isFalseDefaultTrue reports the flag as false.
        if(Tools.isFalseDefaultTrue(mlMetric.getIs_aggregatable())) {
        	props.setIsAggregatable(false);
        }

		return props;
    }
    
    public void addMetricToAs(Cubes.Cube cube, MLProject mlProject, MLMetric mlMetric, 
    		Integer numMeasures, Integer numCalcs, Integer numMetrical, Boolean isMetrical) throws Exception {
    	
    	// Metrics with an expression are calculations and are handled elsewhere, so nothing is
    	// added here.
    	if(Tools.hasStringValue(mlMetric.getExpression())) {
    		// calculations are not added here
    		return;
    	}
    	
    	// do not add if this metric already exists as the same in this model
    	if(this.metricExistsAsBaseMeasure(cube.getName(), mlMetric)) {
			return;
    	}
    	if(this.metricExistsAsMetricalAttribute(mlMetric)) {
			return;
    	}
    	if(!isMetrical) {
    		// A cube measure must come from a dataset the cube already references; otherwise an
    		// exception stops the addition.
    		if(!datasetUsedByCube(mlMetric.getDataset(), cube)) {
    			throw new Exception("Dataset '" + mlMetric.getDataset() + "' referenced by measure '" + mlMetric.getUnique_name() + 
    					"' not used by model '" + cube.getName() + "' so will not be added");
    		}
    	}
    	
		Attribute meas = initializeMeasure(cube.getName(), mlMetric.getUnique_name(), isMetrical);
		AttributeProperties props = initializeMeasureProps(mlProject, mlMetric, cube.getName(), isMetrical);
		AttributeType type = new AttributeType();
		

		// With no calculation method the switch is skipped, and the type property is added without
		// any aggregation branch.
		if(Tools.hasStringValue(mlMetric.getCalculation_method())){
			// fill in the proper type of measure based on the calc method
			// count distinct, estimated count distinct, count non-null, sum distinct, percentile, and anything else
			switch(mlMetric.getCalculation_method()) {
				case "count distinct":
					AttributeType.CountDistinct dcMeas = new AttributeType.CountDistinct();
					KeyRef kr = new KeyRef();
					// Metrical key-ref ids are the plain name with ".metrical keyref". Cube
					// key-ref ids are hashed from cube, name and ".measure keyref".
					if(isMetrical) {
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
					// The matching attribute key goes to the project for metrical attributes and
					// to the cube otherwise.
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
						// The key-ref over the metric's column is added to the project dataset for
						// metrical attributes, or to the cube's dataset ref found by dataset id.
						MLToAtScale.addDatasetKeyRef(this.datasetFromName(mlMetric.getDataset()), kr.getId(), null, columns, false, "true", false);
					} else {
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
					// Differs from exact count distinct only in the approximate flag.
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
					
				// A percentile metric becomes three kinds of measure: a hidden SUM base measure, a
				// hidden "_group" quantile group over it, and one instance per expanded quantile.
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
					// The base measure gets its own properties here, so the shared props built
					// earlier are not used for it.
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
							// Caption suffix example: label "Latency" gives "Latency PCTL-95" for
							// 0.95 and "Latency PCTL-05" for 0.05. For 1.0 the dash is dropped and
							// three digits appear, giving "Latency PCTL100".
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
						// The default aggregation is derived from the calculation method by
						// MLToAtScale.calcAggFromMethod with "upper".
						asMeas.setDefaultAggregation(MLToAtScale.calcAggFromMethod(mlMetric.getCalculation_method(), "upper"));
					}
					if(Tools.hasStringValue(mlMetric.getUnrelated_dimensions_handling())) {
						asMeas.setUnrelatedFromString(mlMetric.getUnrelated_dimensions_handling());
					}		
					type.setMeasure(asMeas);
					// Metrical attributes reference the project dataset, and cube measures the
					// cube's dataset ref.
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
			// Skipped for percentiles, whose base measure already has its properties.
			props.getNameOrDescriptionOrNotes().add(ObjectFactory.createAttributePropertiesType(type));
			if(Tools.hasStringValue(mlMetric.getDescription())) {
				props.getNameOrDescriptionOrNotes().add(ObjectFactory.createAttributePropertiesDescription(mlMetric.getDescription()));
			}
			meas.setProperties(props);
		}
		// add a completed measure to the model
		if(isMetrical) {
        	// The finished measure goes to the project attributes when metrical and to the cube
        	// otherwise.
        	this.getAttributes().getAttributeKeyOrKeyedAttributeOrAttribute().add(meas);
    		numMetrical++;
        } else {
        	cube.getAttributes().getAttributeKeyOrKeyedAttributeOrAttribute().add(meas);
    		numMeasures++;
        }

    }


	private boolean datasetUsedByCube(String dataset, Cubes.Cube cube) {
		// The dataset name is normalised and resolved to its id. The cube must have a dataset ref
		// with that exact id.
		DataSet ds = datasetFromName(Tools.baseName(dataset, ".dataset"));
		if (ds == null) return false;
		String dsrId = ds.getId();
		if (cube.getDataSets() != null) {
			for (DataSetRef dsr : cube.getDataSets().getCubeDataSet()) {
				if (dsrId.equals(dsr.getId())) return true;
			}
		}
		return false;
	}
	
	public List<List<String>> refListsFromCubeAndDim(MLProject mlProject, Schema asProject, Cubes.Cube cube, String sourceDimName) {
		List<List<MLRelationship>> relList = new ArrayList<List<MLRelationship>>();
		List<List<String>> refList = new ArrayList<List<String>>();
		List<String> innerRefList;
		
		MLModel model = mlProject.modelFromName(cube.getName());
		if (model.getRelationships() != null) {
			for (MLRelationship mlRelationship : model.getRelationships()) {
				// Relationship chains for the source dimension are gathered by
				// mlProject.addRefList across the model's relationships.
				relList = mlProject.addRefList(new ArrayList<MLRelationship>(),relList,mlRelationship,sourceDimName);
			}
		}
		Integer listNo = 1;
		for (List<MLRelationship> outerList : relList) {
			innerRefList = new ArrayList<String>();
			for (MLRelationship innerRel : outerList) {
				// Each relationship becomes a ref id through asProject and the cube, and blank ids
				// are left out of the chain.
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

	public String asRefIdFromMlRelName(MLProject mlProject, String mlRelName) {
		KeyedAttribute rightKA;
		MLRelationship mlRel = mlProject.mlRelationshipFromName(mlRelName);
		// The target keyed attribute comes from the relationship's level and dimension names.
		rightKA = getKeyedAttributeFromNameAndDim(mlRel.getTo().getLevel(), mlRel.getTo().getDimension(), null);

		// Search CUBES for refId
		for (Cubes.Cube cube : getCubes().getCube()) {
			if (cube.getDataSets() != null) {
				for (DataSetRef dsr : cube.getDataSets().getCubeDataSet()) {
					// Cube dataset refs are matched by their project dataset name against the
					// relationship's source dataset, ignoring case and the ".dataset" suffix.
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
					// At project level the key-ref's columns must also match the relationship's
					// join columns in order, ignoring case.
					if (leftKR.getId().equals(rightKA.getKeyRef()) && Tools.listsMatchWithOrderCaseInsensitive(leftKR.getColumns(), mlRel.getFrom().getJoin_columns())) {
						String leftKRString = leftKR.refPathId();
						if (Tools.hasStringValue(leftKRString)) {
							// Look for ref-path
							for (Dimension leftDim : getDimensions().getDimensions()) {
								for (Hierarchy hier : leftDim.getHierarchy()) {
									for (Level level: hier.getLevel()) {
										for (KeyedAttributeRef leftKAR : level.getKeyedAttributeRefsOnly()) {
											if (Tools.hasStringValue(leftKAR.getRefId()) && leftKAR.getRefId().equals(leftKRString)) {
												// A level ref with this ref id accepts a missing
												// role play or one equal to its naming, ignoring
												// case.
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
			// A non-null model name limits the cube search to that cube.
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
					 // Model relationships are tried before dimension relationships. The source
					 // dataset gets ".dataset" appended through Tools.addSuffix before matching.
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

	public void removeDuplicateKeyRefs() {
		Tools.printHeader("When 2 or more dataset key-ref's (used by relationships) are found that are identical, the duplicates are removed");

		// First check data-sets, then each cube's data-set's		
		for (DataSet ds : getDataSets().getDataSet()) {
			List<Object> newKeys = new ArrayList<Object>();
			for (DataSetKeyRef kr : ds.getLogical().getKeyRefsOnly()) {
				// existsInList decides which key-refs count as duplicates. The first one of each
				// is kept.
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
	
	public boolean calcReferenced(String attrId) {
		// Cube usages are checked first, then the calculation groups of project dimensions.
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
		// Refs are walked from last to first, so [A, B] gives [name of B, name of A]. Blank ids
		// are skipped, and any unresolved ref makes the whole result null.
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
		
		// Unresolved refs add null entries here instead of failing the whole path.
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
			// Built in reverse order. Any name that cannot be resolved returns null, and an empty
			// or null path gives an empty list.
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

	public List<String> refIdsFromPaths(MLProject mlProject, List<String> relationships_path) {
		// The list is created only once a ref is seen, so an empty ref list also returns null.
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
						// Key-refs for the attribute's key and for its ordering key are dropped,
						// and attribute-refs for the attribute itself are dropped.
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

	public String removeKAFromProject(KeyedAttribute kaToRemove) {
		List<MandatoryId> newList = new ArrayList<MandatoryId>();
		// Read before anything is removed, so the ordering key-ref can still be found.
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
		// The attributes list is rebuilt as keys, then keyed attributes, then plain attributes.
		newList.addAll(getAttributes().getAttributesOnly());
		getAttributes().getAttributeKeyOrKeyedAttributeOrAttribute().clear();
		getAttributes().getAttributeKeyOrKeyedAttributeOrAttribute().addAll(newList);

		// Clean up datasets
		for (DataSet ds : getDataSets().getDataSet()) {
			List<Object> newLogical = new ArrayList<Object>();
			// Datasets drop the same key-refs and attribute-refs, with key-refs placed first in
			// the rebuilt list.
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

	public Schema copyProject(ConfigProperties appConfig) throws JAXBException, IOException {
		// A deep copy made by writing the tree to formatted XML and reading it back through
		// Application.readInProjectFromString.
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
	
	public boolean keyHasEmptyValues(String keyId) {
		if (getAttributes() != null && getAttributes().getAttributeKeysOnly() != null) {
			for (AttributeKey ak : getAttributes().getAttributeKeysOnly()) {
				// The first key with the id decides. Any empty-values text marks it as true.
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
		// Warns only when no key has the id. A key without the property returns quietly.
		logger.warn("No attribute-key found for removing empty-values on key: " + attrId);
	}
	
	public boolean measureOrCalcExists(String name) {
		for (Cubes.Cube cube : getCubes().getCube()) {
			// Names are matched ignoring case, against cube measures and then calculated members.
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

	public String cubeNameFromCalcName(String calcName) {
		// The calculation is found by name, ignoring case, then mapped to the first cube that uses
		// its id.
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
	
	public Set<String> dimensionsFromDataset(DataSet ds) {
		Set<String> dims = new HashSet<String>();
		for (DataSetAttributeRef ar : ds.getLogical().getAttributeRefsOnly()) {
			// Attributes outside every dimension add a null element to the set.
			dims.add(getDimensionNameFromAttrUUID(ar.getId()));
		}
		return dims;
	}

	public boolean refListIsValid(List<String> refPathIds) {
		if (refPathIds != null) {
			for (String refPathId : refPathIds) {
				// A null list counts as valid, and blank ids pass through refPathExists as
				// existing.
				if (!refPathExists(refPathId, null)) {
					return false;
				}
			}
		}
		return true;
	}
	
	public void printStuffXXX(String note) {
		System.out.println("XXX Print AKs with formatting: "+note);
		// Prints each attribute key that has a formatting property, plus a marker line when one
		// particular key id is met.
		for (AttributeKey ak : getAttributes().getAttributeKeysOnly()) {
			if (ak.getId().equalsIgnoreCase("ac5c8531-5191-5c67-9d7e-dc10855e40da")) {
				System.out.println("STOP");
			}
			if ((ak.getProperties() != null) && (ak.getProperties().getPropFormatting()!=null)) {
				System.out.println("    AK '"+ak.getId()+"' has formatting property");
			}
		}
	}


    public void makeUniqueNamesFromCaptions() {
        Map<String,String> replacements = new HashMap<>();
        Set<String> uniqueNames = new HashSet<>();
        // Calculation names are added to the set first, so renamed measures and attributes cannot
        // take them.
        if (this.getCalculatedMembers() != null) {
            for (CalculatedMember calc : this.getCalculatedMembers().getCalculatedMember()) {
                uniqueNames.add(calc.getName());
            }
        }

        for (Cubes.Cube cube : this.getCubes().getCube()) {
            if (cube.getAttributes() != null) {
                for (Attribute measure : cube.getAttributes().getAttributesOnly()) {
                    String label = measure.getFriendlyAttributeName();
                    String origName = measure.getName();
                    // Each measure's caption is cleaned and shortened to a unique name, then every
                    // calculation expression that referred to the old name is rewritten.
                    label = Tools.cleanUniqueName(label);
                    measure.setName(Tools.getShorterUniqueName(label, Constants.MAX_UNIQUE_NAME_LENGTH, uniqueNames));
                    uniqueNames.add(measure.getName());
                    if (this.getCalculatedMembers() != null)
                        updateCalcsWithNewMeasUniqueNames(origName, measure.getName());
                }
            }
        }
        // Project keyed attributes are renamed before the cubes' ones. Expressions are rewritten
        // once, at the end, from the collected paths.
        updateAttributeNamesWithLabels(this.getAttributes().getKeyedAttributesOnly(), uniqueNames, replacements, null);
        for (Cubes.Cube cube : this.getCubes().getCube()) {
            if (cube.getAttributes() != null) {
                updateAttributeNamesWithLabels(cube.getAttributes().getKeyedAttributesOnly(), uniqueNames, replacements, cube );
            }
        }
        updateCalcsWithNewAttrUniqueNames(replacements);
    }

    private void updateAttributeNamesWithLabels(List<KeyedAttribute> keyedAttributes,
                                                Set<String> uniqueNames,
                                                Map<String,String> replacements,
                                                Cubes.Cube cube) {
        for (KeyedAttribute ka : keyedAttributes) {
            String label = ka.getFriendlyAttributeName();
            String origName = ka.getName();
            label = Tools.cleanUniqueName(label);
            // The new name is recorded before it joins the set, so the replacement path uses the
            // final name.
            ka.setName(Tools.getShorterUniqueName(label, Constants.MAX_UNIQUE_NAME_LENGTH, uniqueNames));
            addKAToReplacements(replacements, ka, origName, ka.getName(), cube);
            uniqueNames.add(ka.getName());
        }
    }

    private void addKAToReplacements(Map<String,String> replacements,
                                     KeyedAttribute ka,
                                     String origName,
                                     String newName,
                                     Cubes.Cube cube) {
        // A null cube means project dimensions; otherwise that cube's degenerate dimensions are
        // used.
        List<Dimension> dims = cube == null ? this.getDimensions().getDimensions() :
                                cube.getDimensions().getDegenerateDimensionsOnly();
        for (Dimension dimension : dims) {
            for (Hierarchy hierarchy : dimension.getHierarchy()) {
                for (Level level : hierarchy.getLevel()) {
                    // A primary attribute maps "dim|hier|old" to "[dim].[hier].[new]". For
                    // example, "Date|Calendar|yr" maps to "[Date].[Calendar].[Year]".
                    if (level.getPrimaryAttribute().equals(ka.getId()))
                        replacements.put(dimension.getName() + "|" + hierarchy.getName() + "|" + origName,
                                "[" + dimension.getName() + "].[" + hierarchy.getName() + "].[" + newName + "]");
                    else {
                        for (KeyedAttributeRef kar : level.getKeyedAttributeRefsOnly()) {
                            // A secondary attribute uses its own attribute hierarchy. For example,
                            // "Date|yr|yr" maps to "[Date].[Year].[Year]".
                            if (kar.getAttributeId().equals(ka.getId()))
                                replacements.put(dimension.getName() + "|" + origName + "|" + origName,
                                        "[" + dimension.getName() + "].[" + newName + "].[" + newName + "]");
                        }
                    }
                }
            }
        }
    }

    private void updateCalcsWithNewAttrUniqueNames(Map<String,String> replacements) {

        if (this.getCalculatedMembers() != null) {
            for (Map.Entry<String, String> pair : replacements.entrySet()) {
                for (CalculatedMember calc : this.getCalculatedMembers().getCalculatedMember()) {
                    String[] ary = pair.getKey().split("\\|");
                    // The key's three parts become a literal bracketed pattern, so only the exact
                    // "[dim].[hier].[attr]" sequence is replaced.
                    String regex = "\\[" + Pattern.quote(ary[0]) + "\\]\\.\\[" + Pattern.quote(ary[1]) + "\\]\\.\\[" + Pattern.quote(ary[2]) + "\\]";
                    calc.setExpression(calc.getExpression().replaceAll(regex, Matcher.quoteReplacement(pair.getValue())));
                }
            }
        }
    }

    private void updateCalcsWithNewMeasUniqueNames(String origName, String newName) {
        if (this.getCalculatedMembers() != null) {
            // Matching ignores case, and the replacement writes "[Measures]" with a capital M. For
            // example, "[measures].[old]" becomes "[Measures].[new]".
            String regex = "(?i)\\[measures\\]\\.\\[" + Pattern.quote(origName) + "\\]";
            String replacement = "[Measures].[" + newName + "]";

            for (CalculatedMember calc : this.getCalculatedMembers().getCalculatedMember()) {
                // The quick contains check skips expressions that do not mention the old name.
                if (calc.getExpression().toLowerCase().contains("[measures].[" + origName.toLowerCase() + "]")) {
                    String replaced = calc.getExpression().replaceAll(regex, Matcher.quoteReplacement(replacement));
                    calc.setExpression(replaced);
                }
            }
        }
    }


    private static String getUniqueName(MLProject mlProject, String defaultColumnName) {
        if (!mlProject.metricExists(defaultColumnName)) return defaultColumnName;
        // Tries the base name, then the base name with 1 up to 999 appended. For example, with
        // "amount" and "amount1" taken, "amount2" is returned; if all are taken the base name
        // comes back.
        for (int i = 1; i < 1000; i++) {
            if (!mlProject.metricExists(defaultColumnName + i)) {
                return defaultColumnName + i;
            }
        }
        return defaultColumnName;
    }
}
