package com.gallario.project_2_0;

import com.gallario.physical.AttrPhysical;
import com.gallario.physical.ColumnPhysical;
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
 * JAXB binds fields directly: "properties" is the only child element, while "name" and the
 * inherited id are XML attributes. Renaming a field changes the XML it maps to.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="attribute", namespace="http://www.gallario.com/xsd/project_2_0", propOrder = {
    "properties"
})
public class Attribute extends MandatoryId
{
	private final static Logger logger = LogManager.getLogger(Attribute.class);
	
	@XmlElement(namespace = "http://www.gallario.com/xsd/project_2_0")
	protected AttributeProperties properties;
	@XmlAttribute(name = "name")
	protected String name;

	public AttributeProperties getProperties()
	{
		return this.properties;
	}
	
	public void setProperties(AttributeProperties value)
	{
		this.properties = value;
	}
	
	public String getName()
	{
		return this.name;
	}
	
	public void setName(String value)
	{
		this.name = value;
	}
	
	public String getId()
	{
		return this.id;
	}
	
	public void setId(String value)
	{
		this.id = value;
	}
	
	// Preference order is the caption property, then the name property, then the name attribute.
	// The properties field must be set before this is called.
	public String getFriendlyAttributeName()
	{
		for (JAXBElement<?> elt : this.properties.getNameOrDescriptionOrNotes())
		{
			if (elt.getName().getLocalPart().equals("caption"))
			{
				return elt.getValue().toString();
			}
		}
		
		// This is a second full pass, so a caption wins even when a name element comes earlier in
		// the list.
		for (JAXBElement<?> elt : this.properties.getNameOrDescriptionOrNotes())
		{
			if (elt.getName().getLocalPart().equals("name"))
			{
				return elt.getValue().toString();
			}
		}
		
		return this.getName();
	}
	
	/**
	 * Given a project, find the dimension the attribute belongs to
	 * @param project
	 * @return the name
	 */
	public String getDimensionName(Schema project)
	{
		// Try keys first
		for (Dimension dim : project.getDimensions().getDimensions())
		{
			// Every dimension is searched for a level whose primary attribute matches before any
			// refs are checked. A key match in a later dimension therefore beats a ref match in an
			// earlier one.
			for (Hierarchy hier : dim.getHierarchy())
			{
				for (Level level : hier.getLevel())
				{
					// Every level is expected to have a non-null primary attribute, since it is
					// the receiver of equals.
					if (level.getPrimaryAttribute().equals(this.getId()))
					{
						return dim.getName();
					}
				}
			}
		}
		
		// Try attributes 
		for (Dimension dim : project.getDimensions().getDimensions())
		{
			for (Hierarchy hier : dim.getHierarchy())
			{
				for (Level level : hier.getLevel())
				{
					for (KeyedAttributeRef kar : level.getKeyedAttributeRefsOnly())
					{
						if (kar.getAttributeId().equals(this.getId()))
						{
							return dim.getName();
						}
					}
					// The exact class check skips KeyedAttributeRef and any other subclass. Keyed
					// refs were already handled by the loop above.
					for (Annotated ar : level.getKeyedAttributeRefOrAttributeRef())
					{
						if (ar.getClass().equals(AttributeRef.class))
						{
							if (((AttributeRef)ar).getAttributeId().equals(this.getId()))
							{
								return dim.getName();
							}
						}
						// Intentionally nothing for KeyedAttributeRef
					}
				}
			}
		}
		
		
		// Returns an empty string, not null, when no level refers to this attribute.
		return "";
	}
	
	/**
	 * Given a project, find the dimension and dimension!hierarchy names the attribute belongs to
	 * @param project
	 * @return the names
	 */
	public Set<String> getDimAndHierNames(Schema project)
	{
		// Unlike getDimensionName, both passes run to the end and every match is collected. The
		// set drops repeats. For example, a key in dimension "Geography", hierarchy "Region",
		// gives {"Geography", "Geography!Region"}.
		Set<String> names = new HashSet<String>();
		// Try keys first
		for (Dimension dim : project.getDimensions().getDimensions())
		{
			for (Hierarchy hier : dim.getHierarchy())
			{
				for (Level level : hier.getLevel())
				{
					if (level.getPrimaryAttribute().equals(this.getId()))
					{
						names.add(dim.getName());
						names.add(dim.getName()+"!"+hier.getName());
					}
				}
			}
		}
		
		// Try attributes 
		for (Dimension dim : project.getDimensions().getDimensions())
		{
			for (Hierarchy hier : dim.getHierarchy())
			{
				for (Level level : hier.getLevel())
				{
					for (KeyedAttributeRef kar : level.getKeyedAttributeRefsOnly())
					{
						if (kar.getAttributeId().equals(this.getId()))
						{
							names.add(dim.getName());
							names.add(dim.getName()+"!"+hier.getName());
						}
					}
					for (Annotated ar : level.getKeyedAttributeRefOrAttributeRef())
					{
						if (ar.getClass().equals(AttributeRef.class))
						{
							if (((AttributeRef)ar).attributeId.equals(this.getId()))
							{
								names.add(dim.getName());
								names.add(dim.getName()+"!"+hier.getName());
							}
						}
						// Intentionally nothing for KeyedAttributeRef
					}
				}
			}
		}
		
		
		// Returns an empty set when nothing refers to this attribute.
		return names;
	}

	
	/**
	 * Given the attribute, find the dimension and hierarchy and build unique name.
	 * This is Dimension!Hierarchy!Attribute 
	 * This could either be an attribute of an attribute key or dimension attributes
	 * @param project
	 * @return uniqueName of attribute
	 */
	public String getUniqueName(Schema project)
	{
		// Try keys first
		for (Dimension dim : project.getDimensions().getDimensions())
		{
			for (Hierarchy hier : dim.getHierarchy())
			{
				for (Level level : hier.getLevel())
				{
					if (level.getPrimaryAttribute().equals(this.getId()))
					{
						// For example, "Geography" / "Region" / "City" gives
						// "Geography!Region!City". The result always ends with this attribute's
						// own name, whatever level matched.
						return dim.getName() + "!" + hier.getName() + "!" + this.getName();
					}
				}
			}
		}
		
		// Try attributes
		for (Dimension dim : project.getDimensions().getDimensions())
		{
			for (Hierarchy hier : dim.getHierarchy())
			{
				for (Level level : hier.getLevel())
				{
					// first check keyed attributes
					for (KeyedAttributeRef kar : level.getKeyedAttributeRefsOnly())
					{
						if (kar.getAttributeId().equals(this.getId()))
						{
							return dim.getName() + "!" + hier.getName() + "!" + this.getName();
						}
					}
					
					// then check nonkeyed attributes
					for (AttributeRef kar : level.getAttributeRefsOnly())
					{
						if (kar.getAttributeId().equals(this.getId()))
						{
							return dim.getName() + "!" + hier.getName() + "!" + this.getName();
						}
					}
				}
			}
		}
		
		// Returns an empty string, not null, when no hierarchy contains the attribute.
		return "";
	}
	
	/**
	 * Return a ColumnPhysical with metadata for this attribute (and if keyRef is not empty, for that key ref instead)
	 * @param asProject - the whole project
	 * @param keyRef - empty for a simple attribute, otherwise the id of the key ref to look up
	 * @return ColumnPhysical with metadata for the attribute
	 */
	public ColumnPhysical getDatasetAndNameColumn(Schema asProject, String keyRef) {
		AttrPhysical physical;
		// The first matching ref in cube and dataset order wins. Later cubes are not examined.
		for (Cubes.Cube cube : asProject.getCubes().getCube()) {
			// get all the dataset refs
			for (DataSetRef dsr : cube.getDataSets().getCubeDataSet()) {
				// find the attribute ref or key ref for this attribute
				for (Object refObject : dsr.getLogical().getKeyRefOrAttributeRef()) {
					// keyRef must not be null. An empty string matches attribute refs by this.id.
					// Any other value matches key refs by keyRef alone, and this.id is then
					// ignored.
					if (keyRef.equals("")) {
						// not a keyed attribute (just a simple @id=.. attribute)
						if (refObject.getClass().equals(DataSetAttributeRef.class)) {
							if (((DataSetAttributeRef) refObject).getId().equals(this.id)) {
								// this dataset has the physical we need
								DataSet ds = dsr.getDataset(asProject);
								// Returns null when the dataset ref does not resolve to a dataset.
								if (ds == null) {
									logger.warn("No dataset found for '" + dsr.getId()
											+ "' so dataset and column can't be added to metadata");
									return null;
								}
								physical = new AttrPhysical();
								physical.populatePhysicalForCol(dsr.getDataset(asProject),
										((DataSetAttributeRef) refObject).column);
								if (physical.getColumns().isEmpty()) {
									logger.warn("No column found for '" + ds.getName() + "."
											+ ((DataSetAttributeRef) refObject).column
											+ "' so column can't be added to metadata");
									return (new ColumnPhysical("", "", "", ds.getName(), null));
								}

								// Only the first column, datatype, sql and map of the populated
								// physical are used.
								return (new ColumnPhysical(physical.getColumns().get(0),
										physical.getDatatypes().get(0),
										Tools.coalesce(new String[] { physical.getSqls().get(0), "" }),
										ds.getName(), physical.getMaps().get(0)));
							}
						}
					} else {
						if (refObject.getClass().equals(DataSetKeyRef.class)) {
							if (((DataSetKeyRef) refObject).getId().equals(keyRef)) {
								// this dataset has the physical we need
								DataSet ds = dsr.getDataset(asProject);
								if (ds == null) {
									logger.warn("No dataset found for '" + dsr.getId()
											+ "' so dataset and column can't be added to metadata");
									return null;
								}
								physical = new AttrPhysical();
								physical.populatePhysicalForCol(dsr.getDataset(asProject),
										((DataSetKeyRef) refObject).getColumns().get(0));
								if (physical == null) {
									logger.warn("No column found for '" + ds.getName() + "."
											+ ((DataSetKeyRef) refObject).getColumns().get(0)
											+ "' so column can't be added to metadata");
									return (new ColumnPhysical("", "", "", ds.getName(), null));
								}

								return (new ColumnPhysical(physical.getColumns().get(0),
										physical.getDatatypes().get(0),
										Tools.coalesce(new String[] { physical.getSqls().get(0), "" }),
										ds.getName(), physical.getMaps().get(0)));
							}
						}
					}
				}
			}
		}
		// Returns null when no cube dataset carries a matching ref.
		return (null);
	}
	
	/**
	 * Return a ColumnPhysical with metadata for this attribute with only a project passed in 
	 * @param asProject - the whole project
	 * @param uuid - id of the attribute ref or key ref to look up
	 * @return ColumnPhysical with metadata for the attribute
	 */
	public ColumnPhysical getDatasetAndNameColumnFromProjectOnly(Schema asProject, String uuid)
	{
		AttrPhysical physical;

		// find the dataset holding the attribute ref or key ref
		for (DataSet ds : asProject.getDataSets().getDataSet())
		{
			// This searches the project-level datasets, not cube datasets. uuid is compared
			// against both attribute ref ids and key ref ids, and the first match in dataset order
			// wins.
			for (Object refObject : ds.getLogical().getKeyRefOrAttributeRef())
			{
				// A fresh AttrPhysical is made for each ref, so nothing carries over between refs.
				physical=new AttrPhysical();
				if (refObject.getClass().equals(DataSetAttributeRef.class))
				{
					if (((DataSetAttributeRef)refObject).getId().equals(uuid))
					{
						// this dataset has the physical we need
						physical.populatePhysicalForCol(ds,((DataSetAttributeRef)refObject).column);
						if (physical.getColumns().isEmpty())
						{
							logger.warn("No column found for '"+ds.getName()+"."+((DataSetAttributeRef)refObject).column+"' so column can't be added to metadata");
							return(new ColumnPhysical("","","",ds.getName(),null));
						}
						
						// As with the cube variant, only the first entry of each physical list is
						// used.
						return(new ColumnPhysical(physical.getColumns().get(0), physical.getDatatypes().get(0), Tools.coalesce(new String[] {physical.getSqls().get(0),""}),ds.getName(),physical.getMaps().get(0)));
					}
				}
				else
				{
					if (refObject.getClass().equals(DataSetKeyRef.class))
					{
						if (((DataSetKeyRef)refObject).getId().equals(uuid))
						{
							physical=new AttrPhysical();
							
							// this dataset has the physical we need
							physical.populatePhysicalForCol(ds,((DataSetKeyRef)refObject).getColumns().get(0));
							if (physical.getColumns().isEmpty())
							{
								logger.warn("No column found for '"+ds.getName()+"."+((DataSetKeyRef)refObject).getColumns().get(0)+"' so column can't be added to metadata");
								return(new ColumnPhysical("","","",ds.getName(),null));
							}
							
							return(new ColumnPhysical(physical.getColumns().get(0), physical.getDatatypes().get(0), Tools.coalesce(new String[] {physical.getSqls().get(0),""}),ds.getName(),physical.getMaps().get(0)));
						}
					}
				}
			}
		}
		
		// Returns null when no dataset holds a ref with this uuid.
		return(null);
	}
	
	/**
	 * get a nonKeyAttr's nice name
	 * @return the name
	 */
	public String getName(Schema project)
	{
		// Looks up the project's attribute with the same id and returns its name. Returns an empty
		// string when there is none.
		for (Attribute attr : project.getAttributes().getAttributesOnly())
		{
			if (attr.getId().equals(this.getId()))
			{
				return attr.getName();
			}
		}
		
		return "";
	}

	/**
	 * Standardize the formatting in this attribute
	 */
	public void standardizeFormatting()
	{
		if (this.getProperties() != null)
		{
			if (this.getProperties().getFormatProperty() != null)
			{
				// The formatting property is replaced by its standardized copy. Nothing changes
				// when properties or the format property is absent.
				this.getProperties().setFormattingProperty(this.getProperties().getFormatProperty().standardizeFormatting());
			}
		}
	}
	
	/**
	 * Return the key ref of a count distinct, count non-null or sum distinct attribute
	 */
	public KeyRef getKeyRef()
	{
		if (this.getProperties() != null)
		{
			AttributeType type = this.getProperties().getTypeProperty();
			if (type != null)
			{
				// Precedence is count distinct, then count non-null, then sum distinct. Only the
				// first present type supplies the key ref. Null is returned for any other type.
				if (type.getCountDistinct() != null)
				{
					return type.getCountDistinct().getKeyRef();
				}
				else if (type.getCountNonnull() != null)
				{
					return type.getCountNonnull().getKeyRef();
				}
				else if (type.getSumDistinct() != null)
				{
					return type.getSumDistinct().getKeyRef();
				}
			}
		}
		
		return null;
	}
	
	/**
	 * return if this is either just a percentile group or an instance attribute
	 * @return boolean
	 */
	public boolean isPercentileInstanceOrGroup()
	{
		if (this.getProperties() != null)
		{
			if (this.getProperties().getTypeProperty() != null)
			{
				if (this.getProperties().getTypeProperty().getQuantileInstance() != null ||  this.getProperties().getTypeProperty().getQuantileGroup() != null)
				{
					return(true);
				}
			}
		}

		return(false);
	}
	
	/**
	 * return if this is a percentile group
	 * @return boolean
	 */
	public boolean isPercentileGroup(Attributes attributes)
	{

		// This attribute counts as a group when another attribute's quantile group points at this
		// id. Its own type is not consulted, unlike isPercentileInstanceOrGroup.
		for (Attribute attribute : attributes.getAttributesOnly())
		{
			if (attribute.getProperties() != null )
			{
				if (attribute.getProperties().getTypeProperty() != null)
				{
					if (attribute.getProperties().getTypeProperty().getQuantileGroup() != null)
					{
						if (attribute.getProperties().getTypeProperty().getQuantileGroup().getAttributeRef().getId().equals(this.getId()))
						{
							return(true);
						}
					}
				}
			}
		}
		return(false);
	}

	
	/**
	 * return if this is a percentile instance
	 * @return boolean
	 */
	public boolean isPercentileInstance() {
		if (this.getProperties() != null) {
			if (this.getProperties().getTypeProperty() != null) {
				if (this.getProperties().getTypeProperty().getQuantileInstance() != null) {
					return (true);
				}
			}
		}

		return (false);
	}
	
	/**
	 * Get a quantile instance's percentile group reference id
	 */
	public String percentileGroupFromInstance()
	{
		if (this.getProperties() != null) {
			if (this.getProperties().getTypeProperty() != null) {
				if (this.getProperties().getTypeProperty().getQuantileInstance() != null) {
					// Returns null when this is not a quantile instance.
					return(this.getProperties().getTypeProperty().getQuantileInstance().getQuantileGroupRef().getId());
				}
			}
		}

		return(null);
 	}
 	
	

	/**
	 * Does this attribute have invalid semi-additive refs?
	 * @param asProject - entire project
	 */
	public boolean invalidSemiAdditive(Tools.PassableString semiTag, Schema asProject)
	{
	
		if (this.isSemiAdditive())
		{
			MeasureAdditivity.Subspace subspace = this.getSubspace();
			// Only the first flat ref's id is checked. A null id is invalid on its own and leaves
			// semiTag untouched.
			if ((subspace.getAttributeRef() != null) && (subspace.getAttributeRef().get(0).getId() == null))
			{
				return(true);
			}
			else if (!asProject.validSemiAdditiveRefList(semiTag, this.getId(), subspace.listRefIDs()))
			{
				// semiTag is given the path reason only on this branch, after it has been passed
				// to the project-level check.
				semiTag.value = Tools.coalesce(new String[] {semiTag.value," (invalid path to dim in semi-additive)"});

				return(true);
			}
		}
		
		return(false);
	}

	/*
	 * Does the attribute key refers to a one used in the input cube?
	 */
	public boolean hasUsedKeyRef(Cubes.Cube cube) {
		// properties must be non-null here. The result is true only when the count key ref names
		// an attribute key of the given cube.
		String countKeyRef = getProperties().getKeyRefForCount();
		if (Tools.hasStringValue(countKeyRef)) {
			for (AttributeKey ak : cube.getAttributes().getAttributeKeysOnly()) {
				if (ak.getId().equals(countKeyRef)) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Return a KeyRef of the lookup if it exists
	 * @return KeyRef of lookup
	 */
	public String lookupKeyRef()
	{
		if (this.getProperties() != null)
		{
			if (this.getProperties().getDynamicConstraintProperty() != null)
			{
				if (this.getProperties().getDynamicConstraintProperty().getUserConstraint() != null)
				{
					if (this.getProperties().getDynamicConstraintProperty().getUserConstraint().getLookup() != null)
					{
						if (this.getProperties().getDynamicConstraintProperty().getUserConstraint().getLookup().getKeyRef() != null)
						{
							// Returns null as soon as any step of the lookup chain is missing.
							return(this.getProperties().getDynamicConstraintProperty().getUserConstraint().getLookup().getKeyRef().getId());
						}
					}
				}
			}
		}
		
		return(null);
	}


	
	/**
	 * return if this is a count non-null
	 * @return boolean
	 */
	public boolean isCountNonNull()
	{
		if (this.getProperties() != null )
		{
			if (this.getProperties().getTypeProperty() != null)
			{
				if (this.getProperties().getTypeProperty().getCountNonnull() != null)
				{
					return(true);
				}
			}
		}

		return(false);
	}

	/**
	 * return if this is a count distinct
	 * @return boolean
	 */
	public boolean isCountDistinct()
	{
		if (this.getProperties() != null )
		{
			if (this.getProperties().getTypeProperty() != null)
			{
				if (this.getProperties().getTypeProperty().getCountDistinct() != null)
				{
					return(true);
				}
			}
		}

		return(false);
	}
	
	/**
	 * return if this is a sum distinct
	 * @return boolean
	 */
	public boolean isSumDistinct()
	{
		if (this.getProperties() != null )
		{
			if (this.getProperties().getTypeProperty() != null)
			{
				if (this.getProperties().getTypeProperty().getSumDistinct() != null)
				{
					return(true);
				}
			}
		}

		return(false);
	}
	
	/**
	 * return if this is a semi-additive measure or not
	 */
	public boolean isSemiAdditive()
	{
		if ((this.getProperties() != null && (this.getProperties().isSemiAdditive())))
		{
			return(true);
		}
		
		return(false);
	}

	/**
	 * Return the Subspace
	 */
	public MeasureAdditivity.Subspace getSubspace()
	{
		if (this.isSemiAdditive())
		{
			// Once the semi-additive flag is set, the type, measure and additivity are all
			// expected to be present.
			return(this.getProperties().getTypeProperty().getMeasure().getAdditivity().getSubspace());
		}
		
		return(null);
	}
	
	/**
	 * Return the id of the first ref in the semi-additive ref path, if there is one
	 */
	public String semiAdditiveRefPath()
	{
		if (this.isSemiAdditive())
		{
			MeasureAdditivity.Subspace subspace = this.getSubspace();
			// Only the first ref of the subspace is inspected. The guards stop at a null ref path,
			// a null ref list or an empty ref list.
			if (subspace.getAttributeRef() != null
					&& subspace.getAttributeRef().get(0).getRefPath() != null
					&& subspace.getAttributeRef().get(0).getRefPath().getRef() != null
					&& subspace.getAttributeRef().get(0).getRefPath().getRef().size() > 0)
			{
				return(subspace.getAttributeRef().get(0).getRefPath().getRef().get(0).getId());
			}
		}
		
		return(null);
	}
	
	/**
	 * return if this attribute is visible (visible when no properties or no visible property)
	 */
	public boolean isVisible()
	{
		if (this.getProperties() != null)
		{
			if (!Tools.isTrueDefaultTrue(this.getProperties().getPropBooleanValue("visible")))
			{
				return(false);
			}
		}
		
		return(true);
	}
	
	/**
	 * return if this attribute has a dynamic constraint
	 */
	public boolean isSecurityAttribute()
	{
		if (this.getProperties() != null)
		{
			if (this.getProperties().getDynamicConstraintProperty() != null)
			{
				return(true);
			}
		}
		
		return(false);
	}
	
	/**
	 * Map last/first child semi-additive functions to last/first non-empty
	 * @param lastChildmsgs - names of the changed attributes are added here
	 */
	public void mapSemiAdditiveChildMetric(List<String> lastChildmsgs)
	{
		if (this.isSemiAdditive())
		{
			MeasureAdditivity.Subspace subspace = this.getProperties().getTypeProperty().getMeasure().getAdditivity().getSubspace();
			// These are two separate ifs, not else-if. After the first rewrite the function is
			// LAST_NON_EMPTY, so the second test fails and each attribute adds at most one name.
			if (subspace.aggregationFunction.equals(SubspaceAggFunction.LAST_CHILD))
			{
				subspace.setAggregationFunction(SubspaceAggFunction.LAST_NON_EMPTY);
				lastChildmsgs.add(this.getName());
			}
			if (subspace.aggregationFunction.equals(SubspaceAggFunction.FIRST_CHILD))
			{
				subspace.setAggregationFunction(SubspaceAggFunction.FIRST_NON_EMPTY);
				lastChildmsgs.add(this.getName());
			}
		}
	}
	
}
