package com.gallario.project_2_0;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for derivedDataSet complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="name-prefix" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}physical" minOccurs="0"/>
 *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}logical" minOccurs="0"/>
 *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}exclusions" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="src" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="name" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "derivedDataSet", namespace = "http://www.gallario.com/xsd/project_2_0", propOrder = { "namePrefix",
		"physical", "logical", "exclusions" })
public class DerivedDataSet extends MandatoryId {

	// Fields are bound directly, so the names in propOrder must match these fields. They fix the
	// element order: name-prefix, physical, logical, exclusions.
	@XmlElement(name = "name-prefix", namespace = "http://www.gallario.com/xsd/project_2_0")
	protected String namePrefix;
	// With no name given, the element names come from the field names, matching the schema's
	// physical and logical.
	@XmlElement(namespace = "http://www.gallario.com/xsd/project_2_0")
	protected DataSetPhysical physical;
	@XmlElement(namespace = "http://www.gallario.com/xsd/project_2_0")
	protected DataSetLogical logical;
	@XmlElement(namespace = "http://www.gallario.com/xsd/project_2_0")
	protected DerivedDataSet.Exclusions exclusions;
	// Both attributes are optional, so src and name may be null after unmarshalling.
	@XmlAttribute(name = "src")
	protected String src;
	@XmlAttribute(name = "name")
	protected String name;

	/**
	 * Gets the value of the namePrefix property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getNamePrefix() {
		return namePrefix;
	}

	/**
	 * Sets the value of the namePrefix property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setNamePrefix(String value) {
		this.namePrefix = value;
	}

	/**
	 * Gets the value of the physical property.
	 * 
	 * @return possible object is {@link DataSetPhysical }
	 * 
	 */
	public DataSetPhysical getPhysical() {
		return physical;
	}

	/**
	 * Sets the value of the physical property.
	 * 
	 * @param value
	 *            allowed object is {@link DataSetPhysical }
	 * 
	 */
	public void setPhysical(DataSetPhysical value) {
		this.physical = value;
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
	 * Gets the value of the exclusions property.
	 * 
	 * @return possible object is {@link DerivedDataSet.Exclusions }
	 * 
	 */
	public DerivedDataSet.Exclusions getExclusions() {
		return exclusions;
	}

	/**
	 * Sets the value of the exclusions property.
	 * 
	 * @param value
	 *            allowed object is {@link DerivedDataSet.Exclusions }
	 * 
	 */
	public void setExclusions(DerivedDataSet.Exclusions value) {
		this.exclusions = value;
	}

	/**
	 * Gets the value of the src property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getSrc() {
		return src;
	}

	/**
	 * Sets the value of the src property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setSrc(String value) {
		this.src = value;
	}

	/**
	 * Gets the value of the name property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the value of the name property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setName(String value) {
		this.name = value;
	}

	/**
	 * <p>
	 * Java class for anonymous complex type.
	 * 
	 * <p>
	 * The following schema fragment specifies the expected content contained
	 * within this class.
	 * 
	 * <pre>
	 * &lt;complexType>
	 *   &lt;complexContent>
	 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
	 *       &lt;sequence>
	 *         &lt;element name="exclude-attribute" type="{http://www.w3.org/2001/XMLSchema}string" maxOccurs="unbounded" minOccurs="0"/>
	 *       &lt;/sequence>
	 *     &lt;/restriction>
	 *   &lt;/complexContent>
	 * &lt;/complexType>
	 * </pre>
	 * 
	 * 
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "excludeAttribute" })
	public static class Exclusions {

		// Each exclude-attribute element becomes one string, in document order. When none are
		// present, the getter yields an empty list.
		@XmlElement(name = "exclude-attribute", namespace = "http://www.gallario.com/xsd/project_2_0")
		protected List<String> excludeAttribute;

		/**
		 * Gets the value of the excludeAttribute property.
		 * 
		 * <p>
		 * This accessor method returns a reference to the live list, not a
		 * snapshot. Therefore any modification you make to the returned list
		 * will be present inside the JAXB object. This is why there is not a
		 * <CODE>set</CODE> method for the excludeAttribute property.
		 * 
		 * <p>
		 * For example, to add a new item, do as follows:
		 * 
		 * <pre>
		 * getExcludeAttribute().add(newItem);
		 * </pre>
		 * 
		 * 
		 * <p>
		 * Objects of the following type(s) are allowed in the list {@link String }
		 * 
		 * 
		 */
		public List<String> getExcludeAttribute() {
			// Created lazily so the getter never returns null. There is no setter, so changes go
			// through the returned list.
			if (excludeAttribute == null) {
				excludeAttribute = new ArrayList<String>();
			}
			return this.excludeAttribute;
		}

	}

}
