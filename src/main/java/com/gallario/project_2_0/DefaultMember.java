package com.gallario.project_2_0;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "defaultMember", namespace = "http://www.gallario.com/xsd/project_2_0", propOrder = { "allMember",
		"literalMember", "applyOnlyWhenInQuery" })
public class DefaultMember {

	// A null field means the element is absent and is left out when marshalling.
	@XmlElement(name = "all-member", namespace = "http://www.gallario.com/xsd/project_2_0")
	protected EmptyElement allMember;
	@XmlElement(name = "literal-member", namespace = "http://www.gallario.com/xsd/project_2_0")
	protected String literalMember;
	// The Boolean wrapper keeps an absent value apart from false. Its getter uses the get prefix,
	// not is.
	@XmlElement(name = "apply-only-when-in-query", namespace = "http://www.gallario.com/xsd/project_2_0")
	protected Boolean applyOnlyWhenInQuery;

	// JAXB needs a no-argument constructor to create instances while unmarshalling.
	public DefaultMember() {

	}

	/**
	 * Gets the value of the allMember property.
	 * 
	 * @return possible object is {@link EmptyElement }
	 * 
	 */
	public EmptyElement getAllMember() {
		return allMember;
	}

	/**
	 * Sets the value of the allMember property.
	 * 
	 * @param value
	 *            allowed object is {@link EmptyElement }
	 * 
	 */
	public void setAllMember(EmptyElement value) {
		this.allMember = value;
	}

	/**
	 * Gets the value of the literalMember property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getLiteralMember() {
		return literalMember;
	}

	/**
	 * Sets the value of the literalMember property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setLiteralMember(String value) {
		this.literalMember = value;
	}

	/**
	 * Gets the value of the applyOnlyWhenInQuery property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean getApplyOnlyWhenInQuery() {
		return applyOnlyWhenInQuery;
	}

	/**
	 * Sets the value of the applyOnlyWhenInQuery property.
	 * 
	 * @param value
	 *            allowed object is {@link Boolean }
	 * 
	 */
	public void setApplyOnlyWhenInQuery(Boolean value) {
		this.applyOnlyWhenInQuery = value;
	}

}
