/*
 * Models a keyed attribute of a project schema and works out where that attribute sits in the
 * schema. JAXB binds it to a required key-ref attribute, an optional name attribute and a
 * properties element. Most lookups compare the inherited id with level primary attributes and
 * attribute references. They search the project-level dimensions first, then the degenerate
 * dimensions of each cube, and return the first match or an empty string. Dataset lookups match
 * the id against dataset attribute references and the key-ref against dataset key references.
 * applyDefaults rewrites the properties in place, and getMLDimensionName maps a degenerate
 * dimension name through a model's overrides lookup.
 */
package com.gallario.project_2_0;

import com.gallario.convert.ProjectValidation;
import com.gallario.ml_model.MLModel;
import com.gallario.ml_model.MLProject;
import com.gallario.utils.Constants;
import com.gallario.utils.Tools;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Extends MandatoryId, whose getId value is the identifier that every lookup below compares
 * against primary attributes, attribute references and dataset attribute references.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "keyedAttribute", namespace = "http://www.gallario.com/xsd/project_2_0", propOrder = {
    "properties"
})
public class KeyedAttribute
    extends MandatoryId
    
{
	// Used only by applyDefaults, to warn when it drops a formatting property.
	private static final Logger logger = LogManager.getLogger(KeyedAttribute.class);
			
    // Holds the name, caption, ordering, formatting and other property elements that the lookups
    // and applyDefaults read or rewrite; several methods dereference it without a null check.
    @XmlElement(namespace = "http://www.gallario.com/xsd/project_2_0")
    protected AttributeProperties properties;
    // Compared with dataset key-reference ids by getAllDatasetNames and listKeyColumns, whereas
    // the other lookups use the inherited id.
    @XmlAttribute(name = "key-ref", required = true)
    protected String keyRef;
    // Used as the last segment of getUniqueName and as the fallback in getFriendlyAttributeName.
    @XmlAttribute(name = "name")
    protected String name;

    /**
     * Gets the value of the properties property.
     * 
     * @return
     *     possible object is
     *     {@link AttributeProperties }
     *     
     */
    public AttributeProperties getProperties() {
        return properties;
    }

    /**
     * Sets the value of the properties property.
     * 
     * @param value
     *     allowed object is
     *     {@link AttributeProperties }
     *     
     */
    public void setProperties(AttributeProperties value) {
        this.properties = value;
    }

    /**
     * Gets the value of the keyRef property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getKeyRef() {
        return keyRef;
    }

    /**
     * Sets the value of the keyRef property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setKeyRef(String value) {
        this.keyRef = value;
    }

    /**
     * Gets the value of the name property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setName(String value) {
        this.name = value;
    }
    
    // Returns the text of a caption property if one exists, otherwise a name property, otherwise
    // the name attribute. Two separate passes mean a caption wins even when a name element comes
    // before it in the list: for elements [name="cust_id", caption="Customer"] the result is
    // "Customer". The properties field must be non-null.
    public String getFriendlyAttributeName() {
		for (JAXBElement elt : this.properties.getNameOrDescriptionOrNotes()) {
			if (elt.getName().getLocalPart().equals("caption")) {
				return elt.getValue().toString();
			}
		}
		for (JAXBElement elt : this.properties.getNameOrDescriptionOrNotes()) {
			if (elt.getName().getLocalPart().equals("name")) {
				return elt.getValue().toString();
			}
		}
		return this.getName();
    }
    
    // Returns the name of the first dimension whose levels use this attribute. In the shared
    // dimensions it first checks level primary attributes, then keyed attribute references, then
    // plain AttributeRef entries. It then asks the cube-scoped overload for each cube in order. An
    // empty string means no match.
    public String getDimensionName(Schema project) {
    	if (project.getDimensions() != null ) {
    		for (Dimension dim : project.getDimensions().getDimensions()) {
    			for (Hierarchy hier : dim.getHierarchy()) {
    				for (Level level : hier.getLevel()) {
    					if (level.getPrimaryAttribute().equals(this.getId())) {
    						return dim.getName();
    					}
    				}
    			}
    		}
    		for (Dimension dim : project.getDimensions().getDimensions()) {
				for (Hierarchy hier : dim.getHierarchy()) {
					for (Level level : hier.getLevel()) {
						for (KeyedAttributeRef kar : level.getKeyedAttributeRefsOnly()) {
							if (kar.getAttributeId().equals(this.getId())) {
								return dim.getName();
							}
						}
						for (Annotated ar : level.getKeyedAttributeRefOrAttributeRef()) {
							// The class must equal AttributeRef exactly, so instances of
							// subclasses are skipped.
							if (ar.getClass().equals(AttributeRef.class)) {
								if (((AttributeRef)ar).attributeId.equals(this.getId())) {
									return dim.getName();
								}
							}
						}
					}
				}
			}
    	}
    	// Runs even when shared dimensions exist but hold no match, so degenerate dimensions in
    	// any cube are still found.
    	for (Cubes.Cube cube : project.getCubes().getCube()) {
    		String dimName = getDimensionName(project, cube.getName());
    		if (dimName.length() > 0)
    			return dimName;
    	}
    	return "";
    }
    
	// Same three-stage search as the single-argument overload, but limited to the degenerate
	// dimensions of cubes whose name equals cubeName. If several cubes share that name, each is
	// searched in turn until one matches.
	public String getDimensionName(Schema project, String cubeName) {
		for (Cubes.Cube cube : project.getCubes().getCube()) {
			if (cube.getName().equals(cubeName)) {
				for (Dimension dim : cube.getDimensions().getDegenerateDimensionsOnly()) {
					for (Hierarchy hier : dim.getHierarchy()) {
						for (Level level : hier.getLevel()) {
							if (level.getPrimaryAttribute().equals(this.getId())) {
								return dim.getName();
							}
						}
					}
				}
				for (Dimension dim : cube.getDimensions().getDegenerateDimensionsOnly()) {
					for (Hierarchy hier : dim.getHierarchy()) {
						for (Level level : hier.getLevel()) {
							for (KeyedAttributeRef kar : level.getKeyedAttributeRefsOnly()) {
								if (kar.getAttributeId().equals(this.getId())) {
									return dim.getName();
								}
							}
							for (Annotated ar : level.getKeyedAttributeRefOrAttributeRef()) {
								if (ar.getClass().equals(AttributeRef.class)) {
									if (((AttributeRef)ar).attributeId.equals(this.getId())) {
										return dim.getName();
									}
								}
							}
						}
					}
				}
			}
		}
		return "";
	}
	
	// Collects every dimension name and "dimension!hierarchy" pair under which this attribute
	// appears, across shared dimensions and all cubes. The set removes duplicates. For example, a
	// primary attribute on a level of hierarchy "Calendar" in dimension "Date" yields "Date" and
	// "Date!Calendar".
	public Set<String> getDimAndHierNames(Schema project) {
		Set<String> names = new HashSet<String>();
    	if (project.getDimensions() != null ) {
    		for (Dimension dim : project.getDimensions().getDimensions()) {
    			for (Hierarchy hier : dim.getHierarchy()) {
    				for (Level level : hier.getLevel()) {
    					if (level.getPrimaryAttribute().equals(this.getId())) {
    						names.add(dim.getName());
    						names.add(dim.getName() + "!" + hier.getName());
    					}
    				}
    			}
    		}
    		for (Dimension dim : project.getDimensions().getDimensions()) {
				for (Hierarchy hier : dim.getHierarchy()) {
					for (Level level : hier.getLevel()) {
						for (KeyedAttributeRef kar : level.getKeyedAttributeRefsOnly()) {
							if (kar.getAttributeId().equals(this.getId())) {
								// For a keyed attribute reference in a shared dimension, only the
								// pair of dimension and attribute name is added, not the bare
								// dimension name or the hierarchy.
								names.add(dim.getName() + "!" + this.name);
							}
						}
						for (Annotated ar : level.getKeyedAttributeRefOrAttributeRef()) {
							if (ar.getClass().equals(AttributeRef.class)) {
								if (((AttributeRef)ar).attributeId.equals(this.getId())) {
									names.add(dim.getName());
									names.add(dim.getName() + "!" + hier.getName());
								}
							}
						}
					}
				}
			}
    	}
    	for (Cubes.Cube cube : project.getCubes().getCube()) {
    		names.addAll(getDimAndHierNames(project, cube.getName()));
    	}
    	return names;
	}
    
	// Cube-scoped version of the collector above, searching only degenerate dimensions of cubes
	// named cubeName. Unlike the shared-dimension pass, a keyed attribute reference here adds the
	// bare dimension name as well as "dimension!attribute".
	public Set<String> getDimAndHierNames(Schema project, String cubeName) {
		Set<String> names = new HashSet<String>();
		for (Cubes.Cube cube : project.getCubes().getCube()) {
			if (cube.getName().equals(cubeName)) {
				for (Dimension dim : cube.getDimensions().getDegenerateDimensionsOnly()) {
					for (Hierarchy hier : dim.getHierarchy()) {
						for (Level level : hier.getLevel()) {
							if (level.getPrimaryAttribute().equals(this.getId())) {
								names.add(dim.getName());
								names.add(dim.getName() + "!" + hier.getName());
							}
						}
					}
				}
				for (Dimension dim : cube.getDimensions().getDegenerateDimensionsOnly()) {
					for (Hierarchy hier : dim.getHierarchy()) {
						for (Level level : hier.getLevel()) {
							for (KeyedAttributeRef kar : level.getKeyedAttributeRefsOnly()) {
								if (kar.getAttributeId().equals(this.getId())) {
									names.add(dim.getName());
									names.add(dim.getName() + "!" + this.getName());
								}
							}
							for (Annotated ar : level.getKeyedAttributeRefOrAttributeRef()) {
								if (ar.getClass().equals(AttributeRef.class)) {
									if (((AttributeRef)ar).attributeId.equals(this.getId())) {
										names.add(dim.getName());
										names.add(dim.getName() + "!" + hier.getName());
									}
								}
							}
						}
					}
				}
			}
		}
		return names;
	}
    
	// Format: [cube_name!]dimension_name!hierarchy_name!attribute_name
	public String getUniqueName(Schema project, String cubeName) {		
		// Shared-dimension matches return "dimension!hierarchy!attribute" without a cube prefix,
		// whatever cubeName is, and only primary attributes and keyed attribute references are
		// checked.
		if (project.getDimensions() != null ) {
    		for (Dimension dim : project.getDimensions().getDimensions()) {
    			for (Hierarchy hier : dim.getHierarchy()) {
    				for (Level level : hier.getLevel()) {
    					if (level.getPrimaryAttribute().equals(this.getId())) {
    						return dim.getName() + "!" + hier.getName() + "!" + this.getName();
    					}
    				}
    			}
    		}
    		for (Dimension dim : project.getDimensions().getDimensions()) {
    			for (Hierarchy hier : dim.getHierarchy()) {
    				for (Level level : hier.getLevel()) {
    					for (KeyedAttributeRef kar : level.getKeyedAttributeRefsOnly()) {
    						if (kar.getAttributeId().equals(this.getId())) {
    							return dim.getName() + "!" + hier.getName() + "!" + this.getName();
    						}
    					}
    				}
    			}
    		}    		
    	}
		for (Cubes.Cube cube : project.getCubes().getCube()) {
			// When Tools.hasStringValue rejects cubeName, every cube is searched and the first
			// degenerate match gets that cube's name as prefix, e.g. "Sales!Order!Order!OrderNo".
			if (cube.getName().equals(cubeName) || !Tools.hasStringValue(cubeName)) {
	    		for (Dimension dim : cube.getDimensions().getDegenerateDimensionsOnly()) {
					for (Hierarchy hier : dim.getHierarchy()) {
						for (Level level : hier.getLevel()) {
							if (level.getPrimaryAttribute().equals(this.getId())) {
								return cube.getName() + "!" + dim.getName() + "!" + hier.getName() + "!" + this.getName();
							}
						}
					}
				}
	    		for (Dimension dim : cube.getDimensions().getDegenerateDimensionsOnly()) {
					for (Hierarchy hier : dim.getHierarchy()) {
						for (Level level : hier.getLevel()) {
							for (KeyedAttributeRef kar : level.getKeyedAttributeRefsOnly()) {
								if (kar.getAttributeId().equals(this.getId())) {
									return cube.getName() + "!" + dim.getName() + "!" + hier.getName() + "!" + this.getName();
								}
							}
						}
					}
				}
	    		
			}
		}
		return "";
    }
	
	// Returns the friendly name of the level that lists this attribute as a secondary keyed
	// attribute reference. The result is empty both when the attribute is a level's primary
	// attribute and when it is not found, so callers cannot tell those cases apart. Shared
	// dimensions are searched before cube degenerate dimensions.
	public String getAssociatedLevel(Schema project) {
		if (project.getDimensions() != null ) {
			for (Dimension dim : project.getDimensions().getDimensions()) {
				for (Hierarchy hier : dim.getHierarchy()) {
					for (Level level : hier.getLevel()) {
						if (level.getPrimaryAttribute().equals(this.getId())) {
							return "";   // This exists on the level to which it is associated
						}
					}
				}
			}
			for (Dimension dim : project.getDimensions().getDimensions()) {
				for (Hierarchy hier : dim.getHierarchy()) {
					for (Level level : hier.getLevel()) {
						for (KeyedAttributeRef kar : level.getKeyedAttributeRefsOnly()) {
							if (kar.getAttributeId().equals(this.getId())) {
								return level.getFriendlyName(project);
							}
						}						
					}
				}
			}
			
    	}
		for (Cubes.Cube cube : project.getCubes().getCube()) {
			for (Dimension dim : cube.getDimensions().getDegenerateDimensionsOnly()) {
				for (Hierarchy hier : dim.getHierarchy()) {
					for (Level level : hier.getLevel()) {
						if (level.getPrimaryAttribute().equals(this.getId())) {
							return "";   // This exists on the level to which it is associated
						}
					}
				}
			}
			for (Dimension dim : cube.getDimensions().getDegenerateDimensionsOnly()) {
				for (Hierarchy hier : dim.getHierarchy()) {
					for (Level level : hier.getLevel()) {
						for (KeyedAttributeRef kar : level.getKeyedAttributeRefsOnly()) {
							if (kar.getAttributeId().equals(this.getId())) {						
								return level.getFriendlyName(project);						
							}
						}
					}
				}
			}
		}
		return "";
	}
	
	// useful only where there is a dataset attribute that uses this key attribute; otherwise no dataset name will be found
	public String getDatasetNameProjectOnly(Schema asProject) {
		for (DataSet ds : asProject.getDataSets().getDataSet()){
			for (Object obj : ds.getLogical().getKeyRefOrAttributeRef()) {
				if (obj.getClass().equals(DataSetAttributeRef.class)) {
					DataSetAttributeRef ar = (DataSetAttributeRef)obj;
					if (ar.getId().equals(this.getId())) {
						return ds.getName();
					}
				}
			}
		}
		return "";
	}
	
	// Gathers names of every dataset that references this attribute by id or its key by key-ref,
	// from project datasets and from cube dataset references. Each cube reference is resolved
	// through getDataset(asProject). Cubes without a datasets element are skipped.
	public Set<String> getAllDatasetNames(Schema asProject) {
		Set<String> datasetsSet = new HashSet<String>();
		for (DataSet ds : asProject.getDataSets().getDataSet()) {
			for (DataSetAttributeRef ar : ds.getLogical().getAttributeRefsOnly()) {
				if (ar.getId().equals(this.getId())) {
					datasetsSet.add(ds.getName());
				}
			}
			for (DataSetKeyRef kr : ds.getLogical().getKeyRefsOnly()) {
				if (kr.getId().equals(this.getKeyRef())) {
					datasetsSet.add(ds.getName());
				}
			}
		}
		for (Cubes.Cube cube : asProject.cubes.getCube()) {
			if (cube.getDataSets() != null) {
				for (DataSetRef dsr : cube.getDataSets().getCubeDataSet()) {
					for (DataSetAttributeRef ar : dsr.getLogical().getAttributeRefsOnly()) {
						if (ar.getId().equals(this.getId())) {
							datasetsSet.add(dsr.getDataset(asProject).getName());
						}
					}
					for (DataSetKeyRef kr : dsr.getLogical().getKeyRefsOnly()) {
						if (kr.getId().equals(this.getKeyRef())) {
							datasetsSet.add(dsr.getDataset(asProject).getName());
						}
					}
				}
			}
		}
		return datasetsSet;
	}
	
	// Like getDatasetNameProjectOnly, but if no project dataset matches it also tries cube dataset
	// references, returning the first resolved dataset name. Key-ref matches are not considered
	// here.
	public String getAnyDatasetName(Schema asProject) {
		for (DataSet ds : asProject.getDataSets().getDataSet()) {
			for (Object obj : ds.getLogical().getKeyRefOrAttributeRef()) {
				if (obj.getClass().equals(DataSetAttributeRef.class)) {
					DataSetAttributeRef ar = (DataSetAttributeRef)obj;
					if (ar.getId().equals(this.getId())) {
						return ds.getName();
					}
				}
			}
		}
		
		for (Cubes.Cube cube : asProject.cubes.getCube()) {
			if (cube.getDataSets() != null) {
				for (DataSetRef dsr : cube.getDataSets().getCubeDataSet()) {
					for (DataSetAttributeRef ar : dsr.getLogical().getAttributeRefsOnly()) {
						if (ar.getId().equals(this.getId())) {
							return dsr.getDataset(asProject).getName();
						}
					}
				}
			}
		}
		return "";
	}
	
	// True when the empty-value property passes Tools.hasStringValue; properties must be non-null.
	public boolean hasEmptyValues() {
		if (Tools.hasStringValue(getProperties().getPropEmptyValue())) {
			return true;
		}
		else {
			return false;
		}
	}
	
	
	// For an attribute outside any cube's degenerate dimensions, returns the plain dimension name.
	// Otherwise it looks up the model named after the owning cube and, if that model's overrides
	// lookup maps the dimension name, returns the mapped value. For example, with the override
	// {"Order" -> "Orders"} it returns "Orders". The model returned for the cube name must be
	// non-null.
	public String getMLDimensionName(Schema asProject, MLProject mlProject) {
		String cubeName = this.cubeNameIfDegenerate(asProject);
		if (!Tools.hasStringValue(cubeName)) {
			return this.getDimensionName(asProject);
		}
		MLModel mlModel = mlProject.modelFromName(cubeName);
		// Uses the two-stage search, so a match in a shared dimension is the key looked up in the
		// overrides, even though the cube name came from a degenerate dimension.
		String asDimName = this.getDimensionName(asProject);
		if (mlModel.getOverridesLookup() == null) {
			return asDimName;
		}
		else if (mlModel.getOverridesLookup().containsKey(asDimName)) {
			return mlModel.getOverridesLookup().get(asDimName);
		}
		else {
			return asDimName;
		}		
	}
	
	// Returns the first cube whose degenerate dimensions reference this attribute through a keyed
	// attribute reference or a plain AttributeRef. Level primary attributes are not checked here.
	// An empty string means none.
	public String cubeNameIfDegenerate(Schema asProject) {
		for (Cubes.Cube cube : asProject.getCubes().getCube()) {			
			for (Dimension dim : cube.getDimensions().getDegenerateDimensionsOnly()) {
				for (Hierarchy hier : dim.getHierarchy()) {
					for (Level level : hier.getLevel()) {
						for (KeyedAttributeRef kar : level.getKeyedAttributeRefsOnly()) {
							if (kar.getAttributeId().equals(this.getId())) {
								return cube.getName();
							}
						}
						for (Annotated ar : level.getKeyedAttributeRefOrAttributeRef()) {
							if (ar.getClass().equals(AttributeRef.class)) {
								if (((AttributeRef)ar).attributeId.equals(this.getId())) {
									return cube.getName();
								}
							}
						}
					}
				}
			}
		}
		return "";
	}
	
	// Returns the column list of the first project dataset key reference whose id equals key-ref,
	// or null when none matches; cube-level datasets are not searched.
	public List<String> listKeyColumns(Schema asProject) {
		for (DataSet ds : asProject.getDataSets().getDataSet()) {
			for (DataSetKeyRef kr : ds.getLogical().getKeyRefsOnly()) {
				if (this.getKeyRef().equals(kr.getId())) {
					return kr.getColumns();
				}
			}
		}
		return null;
	}
		
	// Returns true when there are no properties; otherwise Tools.isTrueDefaultTrue decides from
	// the stored visible flag.
	public boolean isVisible() {
		if (this.getProperties() != null) {
			if (this.getProperties() == null || !Tools.isTrueDefaultTrue(this.getProperties().getPropBooleanValue("visible"))) {
				return false;
			}
		}
		return true;
	}
	
	// Three-way result: null when there are no properties or no visible flag, otherwise the stored
	// Boolean, so callers can tell an unset flag from an explicit one.
	public Boolean isVisibleOrNull() {
		if (this.getProperties() == null || this.getProperties().getPropBooleanValue("visible") == null) {
			return null;
		}
		else {
			return this.getProperties().getPropBooleanValue("visible");
		}
	}
	
	// Returns the id of the sort key's key reference only when ordering, sort key, key reference
	// and a non-empty id all exist; otherwise null. Properties must be non-null.
	public String getSortKeyID() {
		if ((this.getProperties().getPropOrdering() != null) && (this.getProperties().getPropOrdering().getSortKey() != null)) {
			Ordering.SortKey.SortKeyRef sortKey = this.getProperties().getPropOrdering().getSortKey().getKeyRef();
			if ((sortKey != null) && (Tools.hasStringValue(sortKey.getId()))) {
				return sortKey.getId();
			}
		}
		return null;
	}
	
	// Normalizes the properties in place and does nothing when there are none. Missing ordering
	// becomes an ascending sort key with an empty value. Formatting is dropped unless the value
	// column is a date type or cannot be found, and is otherwise replaced by its standardized
	// form. A sort key without an order gets ascending, and an empty allowed-calculation-types
	// list is removed.
	public void applyDefaults(Schema asProject) {
		if (this.getProperties() != null) {
			if (getProperties().getPropOrdering() == null) {
				Ordering ordering = new Ordering();
				Ordering.SortKey sortKey = new Ordering.SortKey();
				sortKey.setOrder(OrderSpec.fromValue("ascending"));
				// The sort key is given an empty element as its value, so the default names no
				// sort key reference and getSortKeyID returns null for it.
				sortKey.setValue(new EmptyElement());
				ordering.setSortKey(sortKey);
				this.getProperties().setOrderingProperty(ordering);
			}
			if (getProperties().getFormatProperty() != null) {
				DataSetPhysical.Column kaCol = asProject.getKAValueColumn(this.getId());
				// A null column skips the removal and falls through to standardizing, so
				// formatting survives when the value column cannot be resolved.
				if (!(kaCol == null) && !Tools.isDateType(kaCol.getDataType())) {
					logger.warn("Attribute '" + this.getName() + "' has a custom formatting value which is not allowed on a column of type '" + kaCol.getDataType() + "' (only date/time types can be formatted in dimensions) so the formatting will be removed");
					this.getProperties().removeProperty("formatting");
				} else {
					Formatting newFormatting = this.getProperties().getFormatProperty().standardizeFormatting();
					// The old formatting is removed before the standardized one is set, so the
					// properties list ends up with the new value in place of the old.
					this.getProperties().removeProperty("formatting");
					this.getProperties().setFormattingProperty(newFormatting);
				}
			}
			// Also covers orderings that were present before this call, since the default created
			// above already has an order.
			if ((getProperties().getPropOrdering() != null) && (getProperties().getPropOrdering().getSortKey() != null) &&
				(getProperties().getPropOrdering().getSortKey().getOrder() == null)) {
				getProperties().getPropOrdering().getSortKey().setOrder(OrderSpec.fromValue("ascending"));	
			}
			if ((getProperties().getAllowedCalcTypesProperty() != null) && (!Tools.hasListValueAny(getProperties().getAllowedCalcTypesProperty().getCalculationType()))) {
				this.getProperties().removeProperty("allowed-calculation-types");
			}
			// Runs last so that properties added or replaced above are also put into the order
			// given by Constants.ATTRIBUTE_PROPERTIES.
			ProjectValidation.orderProperties(getProperties().getNameOrDescriptionOrNotes(), Constants.ATTRIBUTE_PROPERTIES);
		}

	}	
	
}
