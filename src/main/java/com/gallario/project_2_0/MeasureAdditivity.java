package com.gallario.project_2_0;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * Class to handle measure additivity.
 * 
 *             	
 * <p>Java class for measureAdditivity.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;complexType name="measureAdditivity">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}subspace" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "measureAdditivity", namespace = "http://www.gallario.com/xsd/project_2_0", propOrder = {
    "subspace"
})
public class MeasureAdditivity {

    // Optional element. Null means no subspace element is written.
    @XmlElement(namespace = "http://www.gallario.com/xsd/project_2_0")
    protected MeasureAdditivity.Subspace subspace;

    /**
     * Gets the value of the subspace property.
     * 
     * @return
     *     possible object is
     *     {@link MeasureAdditivity.Subspace }
     *     
     */
    public MeasureAdditivity.Subspace getSubspace() {
        return subspace;
    }

    /**
     * Sets the value of the subspace property.
     * 
     * @param value
     *     allowed object is
     *     {@link MeasureAdditivity.Subspace }
     *     
     */
    public void setSubspace(MeasureAdditivity.Subspace value) {
        this.subspace = value;
    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * <p>
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element name="aggregation-function" type="{http://www.gallario.com/xsd/project_2_0}subspaceAggFunction"/>
     *         &lt;element name="key-ref" type="{http://www.gallario.com/xsd/project_2_0}flatProtoAttributeRef" minOccurs="0"/>
     *         &lt;element name="attribute-ref" type="{http://www.gallario.com/xsd/project_2_0}flatProtoAttributeRef" maxOccurs="unbounded" minOccurs="0"/>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "aggregationFunction",
        "keyRef",
        "attributeRef"
    })
    public static class Subspace {

        // The schema requires this value and types it as NCName. The Java field still starts null
        // until it is set or unmarshalled.
        @XmlElement(name = "aggregation-function", namespace = "http://www.gallario.com/xsd/project_2_0", required = true)
        @XmlSchemaType(name = "NCName")
        protected SubspaceAggFunction aggregationFunction;
        // Optional single key reference, separate from the attribute-ref list below.
        @XmlElement(name = "key-ref", namespace = "http://www.gallario.com/xsd/project_2_0")
        protected FlatProtoAttributeRef keyRef;
        // Unlike the list fields elsewhere in this package, this list is not created on demand. It
        // stays null until setAttributeRef or unmarshalling supplies one.
        @XmlElement(name = "attribute-ref", namespace = "http://www.gallario.com/xsd/project_2_0")
        protected List<FlatProtoAttributeRef> attributeRef;

        /**
         * Gets the value of the aggregationFunction property.
         * 
         * @return
         *     possible object is
         *     {@link SubspaceAggFunction }
         *     
         */
        public SubspaceAggFunction getAggregationFunction() {
            return aggregationFunction;
        }

        /**
         * Sets the value of the aggregationFunction property.
         * 
         * @param value
         *     allowed object is
         *     {@link SubspaceAggFunction }
         *     
         */
        public void setAggregationFunction(SubspaceAggFunction value) {
            this.aggregationFunction = value;
        }

        /**
         * Gets the value of the keyRef property.
         * 
         * @return
         *     possible object is
         *     {@link FlatProtoAttributeRef }
         *     
         */
        public FlatProtoAttributeRef getKeyRef() {
            return keyRef;
        }

        /**
         * Sets the value of the keyRef property.
         * 
         * @param value
         *     allowed object is
         *     {@link FlatProtoAttributeRef }
         *     
         */
        public void setKeyRef(FlatProtoAttributeRef value) {
            this.keyRef = value;
        }

        /**
         * Gets the value of the attributeRef property; may be null.
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link FlatProtoAttributeRef }
         * 
         * 
         */
        public List<FlatProtoAttributeRef> getAttributeRef() {
            // Returns the stored list itself, which may be null. Callers must null-check before
            // iterating or adding.
            return this.attributeRef;
        }


		// Replaces the list reference without copying. Later changes to the caller's list are what
		// gets marshalled.
		public void setAttributeRef(List<FlatProtoAttributeRef> attributeRef) {
			this.attributeRef = attributeRef;
		}

		// Always returns a fresh, non-null list holding one id per ref, in list order, duplicates
		// included. It is empty when no list is set. A null element in the list throws
		// NullPointerException when getId is called on it.
		public List<String> listRefIDs() {
			List<String> refList = new ArrayList<String>();
			if (getAttributeRef() == null) {
				return refList;
			}
			for (FlatProtoAttributeRef ref : getAttributeRef()) {
				refList.add(ref.getId());
			}
			return refList;
		}
    }

}
