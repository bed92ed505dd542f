package com.gallario.project_2_0;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Class to handle custom metadata
 * 
 *             	
 * <p>Java class for modeler-metadata.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;complexType name="modeler-metadata">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}template-id" minOccurs="0"/>
 *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}attribute-id" minOccurs="0"/>
 *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}global-id" minOccurs="0"/>
 *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}version" minOccurs="0"/>
 *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}modified" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "modeler-metadata", namespace = "http://www.gallario.com/xsd/project_2_0", propOrder = { "templateId",
		"attributeId", "globalId", "version", "modified" })
public class ModelerMetadata {

	// All five values are optional elements stored as plain strings, and null omits the element.
	// The output order comes from propOrder on the class. A renamed or added field must also be
	// updated in that list, or JAXB rejects the context.
	@XmlElement(name = "template-id", namespace = "http://www.gallario.com/xsd/project_2_0")
	protected String templateId;
	@XmlElement(name = "attribute-id", namespace = "http://www.gallario.com/xsd/project_2_0")
	protected String attributeId;
	@XmlElement(name = "global-id", namespace = "http://www.gallario.com/xsd/project_2_0")
	protected String globalId;
	// Kept as raw text. Nothing here parses or compares version values.
	@XmlElement(name = "version", namespace = "http://www.gallario.com/xsd/project_2_0")
	protected String version;
	// Kept as raw text with no date parsing or format check. Any string is accepted and written
	// back unchanged.
	@XmlElement(name = "modified", namespace = "http://www.gallario.com/xsd/project_2_0")
	protected String modified;

	/**
	 * Gets the value of the templateId property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getTemplateId() {
		return templateId;
	}

	/**
	 * Sets the value of the templateId property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setTemplateId(String value) {
		this.templateId = value;
	}

	/**
	 * Gets the value of the attributeId property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getAttributeId() {
		return attributeId;
	}

	/**
	 * Sets the value of the attributeId property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setAttributeId(String value) {
		this.attributeId = value;
	}

	/**
	 * Gets the value of the globalId property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getGlobalId() {
		return globalId;
	}

	/**
	 * Sets the value of the globalId property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setGlobalId(String value) {
		this.globalId = value;
	}

	/**
	 * Gets the value of the version property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getVersion() {
		return version;
	}

	/**
	 * Sets the value of the version property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setVersion(String value) {
		this.version = value;
	}

	/**
	 * Gets the value of the modified property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getModified() {
		return modified;
	}

	/**
	 * Sets the value of the modified property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setModified(String value) {
		this.modified = value;
	}

}
