package com.gallario.project_2_0;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for scope complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="all" minOccurs="0">
 *           &lt;complexType>
 *             &lt;attribute name="secure-totals" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *           &lt;/complexType>
 *         &lt;/element>
 *         &lt;element name="fact" minOccurs="0">
 *           &lt;complexType>
 *             &lt;attribute name="secure-totals" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *           &lt;/complexType>
 *         &lt;/element>
 *         &lt;element name="related" minOccurs="0">
 *           &lt;complexType>
 *             &lt;attribute name="secure-totals" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *           &lt;/complexType>
 *         &lt;/element>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(namespace = "http://www.gallario.com/xsd/project_2_0", name = "scope", propOrder = {
    "all",
    "fact",
    "related"
})
public class Scope {

    // Each scope is optional. A null field means the element is left out when marshalled, which
    // differs from an element present with no attribute.
    @XmlElement(namespace = "http://www.gallario.com/xsd/project_2_0")
    protected Scope.All all;
    // Fact and Related have the same shape as All but are distinct classes, so an instance of one
    // cannot be stored in another field.
    @XmlElement(namespace = "http://www.gallario.com/xsd/project_2_0")
    protected Scope.Fact fact;
    @XmlElement(namespace = "http://www.gallario.com/xsd/project_2_0")
    protected Scope.Related related;

    /**
     * Gets the value of the all property.
     * 
     * @return
     *     possible object is
     *     {@link Scope.All }
     *     
     */
    public Scope.All getAll() {
        return all;
    }

    /**
     * Sets the value of the all property.
     * 
     * @param value
     *     allowed object is
     *     {@link Scope.All }
     *     
     */
    public void setAll(Scope.All value) {
        // Stores the given reference, so later changes to that object show up in this scope.
        // Passing null removes the all element from the output.
        this.all = value;
    }

    /**
     * Gets the value of the fact property.
     * 
     * @return
     *     possible object is
     *     {@link Scope.Fact }
     *     
     */
    public Scope.Fact getFact() {
        return fact;
    }

    /**
     * Sets the value of the fact property.
     * 
     * @param value
     *     allowed object is
     *     {@link Scope.Fact }
     *     
     */
    public void setFact(Scope.Fact value) {
        this.fact = value;
    }

    /**
     * Gets the value of the related property.
     * 
     * @return
     *     possible object is
     *     {@link Scope.Related }
     *     
     */
    public Scope.Related getRelated() {
        return related;
    }

    /**
     * Sets the value of the related property.
     * 
     * @param value
     *     allowed object is
     *     {@link Scope.Related }
     *     
     */
    public void setRelated(Scope.Related value) {
        this.related = value;
    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;attribute name="secure-totals" type="{http://www.w3.org/2001/XMLSchema}boolean" />
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class All {

        /**
         * Boolean rather than boolean, so a missing secure-totals attribute stays null instead of
         * becoming false. A null value is left out on output.
         */
        @XmlAttribute(name = "secure-totals")
        protected Boolean secureTotals;

        /**
         * Gets the value of the secureTotals property.
         * 
         * @return
         *     possible object is
         *     {@link Boolean }
         *     
         */
        public Boolean isSecureTotals() {
            // May return null, and unboxing it straight into a boolean throws
            // NullPointerException.
            return secureTotals;
        }

        /**
         * Sets the value of the secureTotals property.
         * 
         * @param value
         *     allowed object is
         *     {@link Boolean }
         *     
         */
        public void setSecureTotals(Boolean value) {
            // Passing null drops the attribute from the marshalled element.
            this.secureTotals = value;
        }

    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;attribute name="secure-totals" type="{http://www.w3.org/2001/XMLSchema}boolean" />
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Fact {

        /**
         * Same attribute and same null handling as in All.
         */
        @XmlAttribute(name = "secure-totals")
        protected Boolean secureTotals;

        /**
         * Gets the value of the secureTotals property.
         * 
         * @return
         *     possible object is
         *     {@link Boolean }
         *     
         */
        public Boolean isSecureTotals() {
            // May return null when the attribute was absent.
            return secureTotals;
        }

        /**
         * Sets the value of the secureTotals property.
         * 
         * @param value
         *     allowed object is
         *     {@link Boolean }
         *     
         */
        public void setSecureTotals(Boolean value) {
            this.secureTotals = value;
        }

    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;attribute name="secure-totals" type="{http://www.w3.org/2001/XMLSchema}boolean" />
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Related {

        /**
         * Same attribute and same null handling as in All.
         */
        @XmlAttribute(name = "secure-totals")
        protected Boolean secureTotals;

        /**
         * Gets the value of the secureTotals property.
         * 
         * @return
         *     possible object is
         *     {@link Boolean }
         *     
         */
        public Boolean isSecureTotals() {
            // May return null when the attribute was absent.
            return secureTotals;
        }

        /**
         * Sets the value of the secureTotals property.
         * 
         * @param value
         *     allowed object is
         *     {@link Boolean }
         *     
         */
        public void setSecureTotals(Boolean value) {
            this.secureTotals = value;
        }

    }

}
