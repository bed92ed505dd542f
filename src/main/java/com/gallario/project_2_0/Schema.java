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

/**
 * Root element of a Project 2.0 schema: its sections, lookup maps, defaulting,
 * cube filtering and role-play mapping.
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "properties", "attributes", "dimensions", "dataSets", "calculatedSets", "calculatedMembers", "cubes", "perspectives", "physicalMap", "rolePlayMap", "cubeFilter", "datasetToCubesMap", "datasourceToDatasetsMap", "rptIdToDatasourceMap", "connectionDetailsMap" })
@XmlRootElement(name = "schema", namespace = "http://www.gallario.com/xsd/project_2_0")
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
	@XmlAttribute(name = "version", required = true)
	protected String version;
	@XmlAttribute(name = "name", required = true)
	protected String name;
	
	// Null or empty means no restriction when populateRolePlayMap filters cubes.
	public String cubeFilter; //name of the cube processing is restricted to
	
    //Map of physical types referenced in the Project 2.0. 
    protected Map<String, Physical> physicalMap = new HashMap<String, Physical>();
    public Map<String, Physical> getPhysicalMap() { return this.physicalMap; }
    public void setPhysicalMap(Map<String, Physical> physicalMap) { this.physicalMap = physicalMap; }
    
    protected Map<String, ArrayList<String>> rptIdToDatasourceMap = new HashMap<String, ArrayList<String>>();
    public Map<String, ArrayList<String>> getRptIdToDatasourceMap() { return this.rptIdToDatasourceMap; }
    public void setRptIdToDatasourceMap(Map<String, ArrayList<String>> rptIdToDatasourceMap) { this.rptIdToDatasourceMap = rptIdToDatasourceMap; }
    
    /*
     * Map of dimension names to their role-played dimension names.
     */
    protected Map<String, ArrayList<String>> rolePlayMap = new HashMap<String, ArrayList<String>>();
    public Map<String, ArrayList<String>> getRolePlayMap() { return this.rolePlayMap; }
    public void setRolePlayMap(Map<String, ArrayList<String>> rolePlayMap) { this.rolePlayMap= rolePlayMap; }
    
    protected Map<String, ArrayList<String>> datasetToCubesMap = new HashMap<String, ArrayList<String>>();  
    public Map<String, ArrayList<String>> getDatasetToCubesMap() { return this.datasetToCubesMap; }
    public void setDatasetToCubesMap(Map<String, ArrayList<String>> datasetToCubesMap) { this.datasetToCubesMap = datasetToCubesMap; }
    
    protected Map<String, ArrayList<String>> datasourceToDatasetsMap = new HashMap<String, ArrayList<String>>();
    public Map<String, ArrayList<String>> getDatasourceToDatasetsMap() { return this.datasourceToDatasetsMap; }
    public void setDatasourceToDatasetsMap(Map<String, ArrayList<String>> datasourceToDatasetsMap) { this.datasourceToDatasetsMap = datasourceToDatasetsMap; }
    
    //Connection details map
    protected Map<String, ConnectionDetails> connectionDetailsMap = new HashMap<String, ConnectionDetails>();
    public Map<String, ConnectionDetails> connectionDetailsMap() { return this.connectionDetailsMap; }
    public void setConnectionDetailsMap(Map<String, ConnectionDetails> connectionDetailsMap) { this.connectionDetailsMap = connectionDetailsMap;}
    
    public Schema(){}
    /**
	 * Creates an instance with name and empty lists
	 * 
	 * @param name
	 */
    public Schema(String name) {
		// Calculated sets and perspectives are left null; other code checks perspectives for null
		// before use.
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
		// Search order is project keyed attributes, then plain project attributes, then each
		// cube's attribute list. The first id match wins.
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
				for (MandatoryId mID : cube.getAttributes().getAttributeKeyOrKeyedAttributeOrAttribute()) {
					if (mID.id.equals(uuid)) {
						// Exact class comparison means subclasses do not match. Other MandatoryId
						// types with the same id are passed over and the search goes on.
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
		// Falls back to the id itself, so callers cannot tell a missing attribute from one named
		// after its id.
		return uuid;
	}
	
	/*
	 * Looks up a keyed attribute's friendly name by id. Returns the id if not found.
	 */
	public String getAttributeCaptionFromUUID(String uuid) {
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
				// With caption "Order Date" and name "order_date" this returns "Order Date
				// (order_date)". When both are "Order Date" it returns just "Order Date".
				if (!ka.getFriendlyAttributeName().equals(ka.getName())) {
					return ka.getFriendlyAttributeName() + " (" + ka.getName() + ")";
				}
				return ka.getFriendlyAttributeName();
			}
		}
		return uuid;
	}
	
	// Unlike the name lookups, this returns null when no keyed attribute has the id.
	public MandatoryId getKeyedAttributeMIDFromUUID(String uuid) {
		for (KeyedAttribute ka : this.getAttributes().getKeyedAttributesOnly()) {
			if (ka.id.equals(uuid)) {
				return ka;
			}
		}
		return null;
	}
	
	public void PrintProjectElements(){
		System.out.println("\n** " + getCubes().Length() + " Total Cubes **" + getCubes().listCubes());		
		System.out.println("\n** "+getDataSets().Length()+" Total Datasets ** (not just used): "+getDataSets().listDatasetNames()); 		
	}
	

	public void validateCubeName(){
		// Only the first cube with a non-empty name property is renamed; later cubes keep their
		// names.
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
		Tools.printHeader("Calls methods on attributes, dimensions, datasets, calcs and cubes");
	    
		// Annotations and version are cleared on every call, so anything that needs them must read
		// them before this method.
		this.setAnnotations(null);
		this.setVersion(null);
		
	    /*
         * Make sure the required boolean properties exist, defaulting to false, and drop the
         * deprecated preferred-aggregate-stores property.
         */
		if (this.getProperties() != null) {
			 // A null value means the property is absent. An existing true or false is kept.
			 if (this.getProperties().getBooleanPropValue("build_speculative_aggs") == null) {
				 this.getProperties().setSpeculativeAggs(false);
	         }
			 if (this.getProperties().getBooleanPropValue("aggressive-aggregate-promotion") == null) {
				 this.getProperties().setAggressiveAggPromotion(false);
	         }		        		
			 // The property is removed even when its store list is empty. The warning is logged
			 // only when stores were listed.
			 if (this.getProperties().getPreferredAggStores() != null) {
				 if (Tools.hasListValueAny(this.getProperties().getPreferredAggStores().getAggregateStore())) {
					 logger.warn("[522] Virtualization features have been deprecated so removing preferred-aggregate-stores property");	 
				 }
				 this.getProperties().removeProperty("preferred-aggregate-stores");
			 }
			 
             //order properties according to the project property list
			 ProjectValidation.orderProperties(this.getProperties().getNameOrDescriptionOrNotes(), Constants.PROJECT_PROPERTIES);
	    }
		
		
	    // Sections are reformatted in a fixed order: attributes, dimensions, datasets, calculated
	    // members, cubes. Each gets this schema, so a later step can see changes made by an
	    // earlier one.
	    if (this.getAttributes() != null) {
			this.getAttributes().reformatDefaultsAttributes(this);
	    }
	    if (this.getDimensions() != null) {
	        this.getDimensions().reformatDefaultsDimensions(this);
	    } 
	    if (this.getDataSets() != null) {
	        this.getDataSets().reformatDefaultsDatasets(this, appConfig);
	    }
	    if (this.getCalculatedMembers() != null) {
	        this.getCalculatedMembers().reformatDefaultsCalcs(this);
	    }
	    // There is no null check here, so cubes must be set before this call; the named
	    // constructor does that.
	    this.getCubes().reformatDefaultsCubes(this);
		
		if (this.getPerspectives() != null) {
		    if (this.getPerspectives().getPerspective().size() == 0) {
		    	this.setPerspectives(null); //drop an empty perspectives element
		    } else {
		    	// Perspectives are reformatted only when at least one perspective exists.
		    	this.getPerspectives().reformatDefaultsPerspectives(this);
		    }
		}
	}
	
	
	 /*
     * Finds the referenced cube, writes the name to the cube and sets it as the cube filter. Or reports that it
     * can't find it and lists the available cubes. 
     */
    public String validateCubeFilter(String cubeName) throws Exception {
    	String listVal = "";
    	for (Cubes.Cube cube: getCubes().getCube()) {
    		// Matching ignores case. The name property is preferred, and the cube's name field is
    		// used only when that property is empty. The first match wins, and its name is
    		// overwritten with the caller's spelling, e.g. property "Sales" with filter "sales"
    		// leaves the cube named "sales".
    		if (cube.getNameFromProperties().equalsIgnoreCase(cubeName) || (cube.getNameFromProperties().length() == 0 && cube.getName().equalsIgnoreCase(cubeName))) {
    			cube.setName(cubeName);
    			cubeFilter = cubeName;
    			return cubeName;
    		} else {
    			// Builds the error list from every cube checked before a match, using the property
    			// name or else the name field, e.g. "Sales, Inventory". With no cubes the list is
    			// empty.
    			if (listVal.length() == 0) listVal = Tools.coalesce(cube.getNameFromProperties(), cube.getName()); else listVal += ", " + Tools.coalesce(cube.getNameFromProperties(), cube.getName());
    		}
    	}
    	// Always throws when nothing matches, and cubeFilter is left unchanged.
    	throw new Exception("Cube named '" + cubeName + "' not found in project. Available cubes: " + listVal);
    }
	
    
    /**
	 * Populates the rolePlayMap of Dimension names to lists of new dimension names.
	 */
	public void populateRolePlayMap() {
		// Role-play names come from three sources. The first is cube dataset key refs of the
		// level's primary keyed attribute that carry a new-ref name. The second is project dataset
		// refs that lead to keyed-attribute-refs with their own new ref. The third, for
		// multi-valued refs, is cube key refs.
		Tools.printHeader("");
		
		if (this.getDimensions() != null) {
			for (Dimension dim : this.getDimensions().getDimensions()) {
				
			    for (Hierarchy hier : dim.getHierarchy()) {
					for (Level level: hier.getLevel()) {
						
						//find if there's a reference to this key-attribute within the cube(s)
						for (KeyedAttribute ka : this.getAttributes().getKeyedAttributesOnly()){
							if (ka.getId().equals(level.getPrimaryAttribute())) {
								
								//in each project cube.
								for (Cubes.Cube cube: this.getCubes().getCube()) {
									// Cubes are skipped only when cubeFilter is non-empty and
									// differs from cube.getName() ignoring case. The test reads
									// the cube name field, not the name property, so run
									// validateCubeFilter first: it copies the matched spelling
									// into that field.
									if (this.cubeFilter != null && !cubeFilter.isEmpty() && !cube.getName().equalsIgnoreCase(cubeFilter)) continue;
									
									if (cube.getDataSets() == null) continue;
									for (DataSetRef dsr: cube.getDataSets().getCubeDataSet()) {
										for (Object keyRef : dsr.getLogical().getKeyRefOrAttributeRef()) {
											if (keyRef.getClass().equals(DataSetKeyRef.class)) {
												if (((DataSetKeyRef)keyRef).getId().equals(ka.getKeyRef())){
													RefPath refPath = ((DataSetKeyRef)keyRef).getRefPath();
													// A new ref with an empty naming adds nothing.
													if (refPath != null && refPath.getNewRef() != null && refPath.getNewRef().getRefNaming().length() > 0) {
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
								
								for (DataSet ds: this.getDataSets().getDataSet()) {
									if (ds.getLogical() != null) {
										for (Object keyRef : ds.getLogical().getKeyRefOrAttributeRef()) {
											if (keyRef.getClass().equals(DataSetKeyRef.class)) {
												if (((DataSetKeyRef)keyRef).getId().equals(ka.getKeyRef())){
													RefPath refPath = ((DataSetKeyRef)keyRef).getRefPath();
													// The matching dataset key ref carries refs rather
													// than a new-ref name. Each ref id is matched
													// against keyed-attribute-refs in level definitions
													// to find the secondary ref path.
													if (refPath != null) {
														//The reference in the keyed-ref for this level doesn't have the refPath we need, so we have to go back to
														//this dataset and find the corresponding referenced keyed-attribute-ref that has the reference.
													    for (RefPath.Ref ref : refPath.getRef()) {
													    	// All dimensions are scanned for the
													    	// keyed-attribute-ref, but names found are always
													    	// filed under the outer dimension, not under dim2.
													    	for (Dimension dim2 : this.getDimensions().getDimensions()) {
																for (Hierarchy hier2 : dim2.getHierarchy()) {
																	for (Level level2: hier2.getLevel()) {
																		for (KeyedAttributeRef kar: level2.getKeyedAttributeRefsOnly()){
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
	    	// The map is never cleared on entry, so repeated calls append to earlier lists before
	    	// this dedupe. LinkedHashSet keeps first-seen order, e.g. [Ship Date, Order Date, Ship
	    	// Date] becomes [Ship Date, Order Date].
	    	pair.setValue(new ArrayList<String>(new LinkedHashSet<String>(pair.getValue())));
	    }
	}
	
}
