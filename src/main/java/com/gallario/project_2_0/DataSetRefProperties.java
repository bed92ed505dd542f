package com.gallario.project_2_0;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for dataSetRefProperties complex type.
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
 *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}import" minOccurs="0"/>
 *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}allow-aggregates" minOccurs="0"/>
 *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}create-hinted-aggregate" minOccurs="0"/>
 *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}aggregate-destinations" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "dataSetRefProperties", namespace = "http://www.gallario.com/xsd/project_2_0", propOrder = { "_import",
		"allowAggregates", "createHintedAggregate", "aggregateDestinations" })
public class DataSetRefProperties {

	// The field is named _import because import is a Java keyword; the XML name stays "import".
	@XmlElement(name = "import", namespace = "http://www.gallario.com/xsd/project_2_0")
	protected DataSetRefProperties.Import _import;
	// Boolean wrappers keep an absent element as null, distinct from false, and null elements are
	// left out when marshalling. The is-prefixed getters can therefore return null.
	@XmlElement(name = "allow-aggregates", namespace = "http://www.gallario.com/xsd/project_2_0")
	protected Boolean allowAggregates;
	@XmlElement(name = "create-hinted-aggregate", namespace = "http://www.gallario.com/xsd/project_2_0")
	protected Boolean createHintedAggregate;
	@XmlElement(name = "aggregate-destinations", namespace = "http://www.gallario.com/xsd/project_2_0")
	protected DataSetRefProperties.AggregateDestinations aggregateDestinations;

	// JAXB needs a no-argument constructor to create instances while unmarshalling.
	public DataSetRefProperties() {

	}

	/**
	 * Gets the value of the import property.
	 * 
	 * @return possible object is {@link DataSetRefProperties.Import }
	 * 
	 */
	public DataSetRefProperties.Import getImport() {
		return _import;
	}

	/**
	 * Sets the value of the import property.
	 * 
	 * @param value
	 *            allowed object is {@link DataSetRefProperties.Import }
	 * 
	 */
	public void setImport(DataSetRefProperties.Import value) {
		this._import = value;
	}

	/**
	 * Gets the value of the allowAggregates property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean isAllowAggregates() {
		return allowAggregates;
	}

	/**
	 * Sets the value of the allowAggregates property.
	 * 
	 * @param value
	 *            allowed object is {@link Boolean }
	 * 
	 */
	public void setAllowAggregates(Boolean value) {
		this.allowAggregates = value;
	}

	/**
	 * Gets the value of the createHintedAggregate property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean isCreateHintedAggregate() {
		return createHintedAggregate;
	}

	/**
	 * Sets the value of the createHintedAggregate property.
	 * 
	 * @param value
	 *            allowed object is {@link Boolean }
	 * 
	 */
	public void setCreateHintedAggregate(Boolean value) {
		this.createHintedAggregate = value;
	}

	/**
	 * Gets the value of the aggregateDestinations property.
	 * 
	 * @return possible object is {@link DataSetRefProperties.AggregateDestinations }
	 * 
	 */
	public DataSetRefProperties.AggregateDestinations getAggregateDestinations() {
		return aggregateDestinations;
	}

	/**
	 * Sets the value of the aggregateDestinations property.
	 * 
	 * @param value
	 *            allowed object is {@link DataSetRefProperties.AggregateDestinations }
	 * 
	 */
	public void setAggregateDestinations(DataSetRefProperties.AggregateDestinations value) {
		this.aggregateDestinations = value;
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
	 *         &lt;element name="allow-local" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
	 *         &lt;element name="allow-peer" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
	 *         &lt;element name="allow-preferred" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
	 *       &lt;/sequence>
	 *     &lt;/restriction>
	 *   &lt;/complexContent>
	 * &lt;/complexType>
	 * </pre>
	 * 
	 * 
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "allowLocal", "allowPeer", "allowPreferred" })
	public static class AggregateDestinations {

		// The schema marks all three flags as required, but an object built in code starts with
		// each flag null.
		@XmlElement(name = "allow-local", namespace = "http://www.gallario.com/xsd/project_2_0")
		protected Boolean allowLocal;
		@XmlElement(name = "allow-peer", namespace = "http://www.gallario.com/xsd/project_2_0")
		protected Boolean allowPeer;
		@XmlElement(name = "allow-preferred", namespace = "http://www.gallario.com/xsd/project_2_0")
		protected Boolean allowPreferred;

		/**
		 * Gets the value of the allowLocal property.
		 * 
		 * @return possible object is {@link Boolean }
		 * 
		 */
		public Boolean isAllowLocal() {
			return allowLocal;
		}

		/**
		 * Sets the value of the allowLocal property.
		 * 
		 * @param value
		 *            allowed object is {@link Boolean }
		 * 
		 */
		public void setAllowLocal(Boolean value) {
			this.allowLocal = value;
		}

		/**
		 * Gets the value of the allowPeer property.
		 * 
		 * @return possible object is {@link Boolean }
		 * 
		 */
		public Boolean isAllowPeer() {
			return allowPeer;
		}

		/**
		 * Sets the value of the allowPeer property.
		 * 
		 * @param value
		 *            allowed object is {@link Boolean }
		 * 
		 */
		public void setAllowPeer(Boolean value) {
			this.allowPeer = value;
		}

		/**
		 * Gets the value of the allowPreferred property.
		 * 
		 * @return possible object is {@link Boolean }
		 * 
		 */
		public Boolean isAllowPreferred() {
			return allowPreferred;
		}

		/**
		 * Sets the value of the allowPreferred property.
		 * 
		 * @param value
		 *            allowed object is {@link Boolean }
		 * 
		 */
		public void setAllowPreferred(Boolean value) {
			this.allowPreferred = value;
		}

		/**
		 * Returns the allowKey as a string
		 * 
		 * @return The allowKey used by this dataset ref or other if none found
		 */
		public String allowString() {

			// Flags are tested in the order peer, local, preferred, and the first true one wins.
			// With peer and local both true the result is "peer". A null flag counts as false.
			if (Boolean.TRUE.equals(this.allowPeer))
				return "peer";

			if (Boolean.TRUE.equals(this.allowLocal))
				return "local";

			if (Boolean.TRUE.equals(this.allowPreferred))
				return "preferred";

			// Reached only when no flag is true.
			return "other";
		}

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
	 *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}import-all" minOccurs="0"/>
	 *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}import-physical" minOccurs="0"/>
	 *       &lt;/sequence>
	 *     &lt;/restriction>
	 *   &lt;/complexContent>
	 * &lt;/complexType>
	 * </pre>
	 * 
	 * 
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "importAll", "importPhysical" })
	public static class Import {

		// A null field means the element is absent, and JAXB then leaves it out when marshalling.
		// The schema allows either element, both or neither.
		@XmlElement(name = "import-all", namespace = "http://www.gallario.com/xsd/project_2_0")
		protected EmptyElement importAll;
		@XmlElement(name = "import-physical", namespace = "http://www.gallario.com/xsd/project_2_0")
		protected EmptyElement importPhysical;

		/**
		 * Gets the value of the importAll property.
		 * 
		 * @return possible object is {@link EmptyElement }
		 * 
		 */
		public EmptyElement getImportAll() {
			return importAll;
		}

		/**
		 * Sets the value of the importAll property.
		 * 
		 * @param value
		 *            allowed object is {@link EmptyElement }
		 * 
		 */
		public void setImportAll(EmptyElement value) {
			this.importAll = value;
		}

		/**
		 * Gets the value of the importPhysical property.
		 * 
		 * @return possible object is {@link EmptyElement }
		 * 
		 */
		public EmptyElement getImportPhysical() {
			return importPhysical;
		}

		/**
		 * Sets the value of the importPhysical property.
		 * 
		 * @param value
		 *            allowed object is {@link EmptyElement }
		 * 
		 */
		public void setImportPhysical(EmptyElement value) {
			this.importPhysical = value;
		}

	}

}
