package com.gallario.project_2_0;

import com.gallario.utils.Tools;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Fields are bound directly by JAXB, so the field names and the propOrder list must stay in step;
 * properties is written before logical.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "dataSetRef", namespace = "http://www.gallario.com/xsd/project_2_0", propOrder = { "properties", "logical" })
public class DataSetRef {
	
	private static final Logger logger = LogManager.getLogger(DataSetRef.class);

	@XmlElement(namespace = "http://www.gallario.com/xsd/project_2_0")
	protected DataSetRefProperties properties;
	@XmlElement(namespace = "http://www.gallario.com/xsd/project_2_0")
	protected DataSetLogical logical;
	// The required flag shapes the generated schema; plain unmarshalling does not reject a missing
	// id, which then stays null.
	@XmlAttribute(name = "id", required = true)
	protected String id;

	/**
	 * Gets the value of the properties property.
	 * 
	 * @return possible object is {@link DataSetRefProperties }
	 * 
	 */
	public DataSetRefProperties getProperties() {
		return properties;
	}

	/**
	 * Sets the value of the properties property.
	 * 
	 * @param value
	 *            allowed object is {@link DataSetRefProperties }
	 * 
	 */
	public void setProperties(DataSetRefProperties value) {
		this.properties = value;
	}

	/**
	 * Gets the value of the logical property.
	 * 
	 * @return possible object is {@link DataSetLogical }
	 * 
	 */
	public DataSetLogical getLogical() {
		return logical;
	}

	/**
	 * Sets the value of the logical property.
	 * 
	 * @param value
	 *            allowed object is {@link DataSetLogical }
	 * 
	 */
	public void setLogical(DataSetLogical value) {
		this.logical = value;
	}

	/**
	 * Gets the value of the id property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getId() {
		return id;
	}

	/**
	 * Sets the value of the id property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setId(String value) {
		this.id = value;
	}

	/**
	 * Scans all of the datasets in the project for the physical dataset with a
	 * matching id
	 * 
	 * @param project
	 *            The AtScale Schema as an object
	 * @return The matching DataSetPhysical, null not found
	 */
	public DataSetPhysical getPhysical(Schema project) {

		// Linear scan returning the first dataset whose id equals this ref's id. A null id on this
		// ref matches nothing, so the result is null.
		for (DataSet ds : project.getDataSets().getDataSet()) {
			if (ds.getId().equals(getId())) {
				return ds.getPhysical();
			}
		}

		// A missing dataset is logged, not thrown, so every caller must handle a null result.
		logger.error("Can't find dataset from ref '" + getId() + "'");

		return null;
	}

	/**
	 * Returns the matching logical object for a given dataset ref or null if
	 * not found
	 * 
	 * @param project
	 *            The ASCmdLine project
	 * @return The DataSet matching this dataset ref or null if no dataset found
	 */
	public DataSet getDataset(Schema project) {

		for (DataSet ds : project.getDataSets().getDataSet()) {
			if (ds.getId().equals(getId())) {
				return ds;
			}
		}

		logger.error("Can't find dataset from ref '" + getId() + "'");

		return null;
	}

	/**
	 * Gets the id of the datasource associated with this ref
	 * 
	 * @param project
	 *            The AtScale Schema as an object
	 * @return The datasource ID, Unknown if ID can't be determined
	 */
	public String getDatasourceID(Schema project) {

		// The result of getPhysical is looked up once and checked for null. "Unknown" is
		// returned when the ref matches no dataset, the dataset has no physical part, or it
		// has no connection.
		DataSetPhysical physical = getPhysical(project);
		if (physical != null && physical.getConnection() != null)
			return physical.getConnection().getId();
		
		return "Unknown";
	}

	/**
	 * Removes a key from the list of keys of a ref using the id specified
	 * 
	 * @param deleteId
	 *            The key/attribute id to remove
	 */
	public void removeKeyUsingID(String deleteId) {

		// Key refs are re-added first and attribute refs after them, so the original interleaving
		// of the two kinds is not kept. Every entry with the id is dropped, not just the first.
		List<Object> newKeys = new ArrayList<Object>();

		for (DataSetKeyRef kr : getLogical().getKeyRefsOnly()) {
			if (!kr.getId().equals(deleteId))
				newKeys.add(kr);
		}

		for (DataSetAttributeRef ar : getLogical().getAttributeRefsOnly()) {
			if (!ar.getId().equals(deleteId))
				newKeys.add(ar);
		}

		// The live list is cleared and refilled rather than replaced, so any holder of the list
		// sees the change.
		getLogical().getKeyRefOrAttributeRef().clear();
		getLogical().getKeyRefOrAttributeRef().addAll(newKeys);
	}

	/**
	 * Searches for a KeyRef matching a given destination Key
	 * 
	 * @param destinationLevelKeyRef The dlKeyRef
	 * @param joinColumns The columns to join the dlKey to the dataset through
	 * @param rolePlay The role prefix
	 * @return true if a match was found, otherwise false
	 */
	public boolean keyRefExists(String destinationLevelKeyRef, List<String> joinColumns, String rolePlay) {

		for (Object krObject : getLogical().getKeyRefOrAttributeRef()) {
			// Only entries of exactly the DataSetKeyRef class count. A match needs the same id,
			// the same columns in the same order and a matching role play.
			if (krObject.getClass().equals(DataSetKeyRef.class))
				if (((DataSetKeyRef) krObject).getId().equals(destinationLevelKeyRef))
					if (Tools.listsMatchWithOrder(((DataSetKeyRef) krObject).getColumns(), joinColumns))
						if (Tools.rolePlaysMatch(rolePlay, ((DataSetKeyRef) krObject).getRefPath())) {
							
							DataSetKeyRef kr = ((DataSetKeyRef) krObject);
														
							// If a prefix is asked for but the matched key ref has none, it still
							// counts as a match. No prefixed key ref is added, and only a warning
							// records it.
							if (Tools.hasStringValue(rolePlay) && kr.getRefPath() == null) {
								logger.warn("[526] Relationship prefix of '" + rolePlay + "' found with existing relationship containing no prefix. "
										+ "Prefix will not be created in AtScale");
							} 							
							
							return true;
						}
		}

		return false;
	}

	/**
	 * Gets the KeyRef on this object matching a given id or null if not found
	 * 
	 * @param keyRefId The id of a keyRef to find in the list of keyRefs on the ref
	 * @return The matching keyRef or null if not found
	 */
	public DataSetKeyRef getKeyRef(String keyRefId) {

		// If several key refs share the id, the first one wins.
		for (DataSetKeyRef kr : getLogical().getKeyRefsOnly()) {
			if (kr.getId().equals(keyRefId))
				return kr;
		}

		return null;
	}

	/**
	 * Gets the AttrRef on this object matching a given id or null if not found
	 * 
	 * @param id The id of a attrRef to find in the list of attrRefs on the ref
	 * @return The matching AttrRef or null if not found
	 */
	public DataSetAttributeRef getAttrRef(String id) {

		for (DataSetAttributeRef ar : getLogical().getAttributeRefsOnly()) {
			if (ar.getId().equals(id))
				return ar;
		}

		return null;
	}

	/**
	 * Gets the AK on the cube matching the given id
	 * 
	 * @param cube The cube whose attribute keys are searched
	 * @param akId The ID of an attrKey on the cube that might match a given aKey on the ref
	 * @return The matching attrKey or null if not found
	 */
	public AttributeKey getAttrKey(Cubes.Cube cube, String akId) {

		// A cube with no attributes block yields null instead of failing.
		if (cube.getAttributes() != null) {
			for (AttributeKey ak : cube.getAttributes().getAttributeKeysOnly()) {
				if (ak.getId().equals(akId))
					return ak;
			}
		}

		return null;
	}

}
