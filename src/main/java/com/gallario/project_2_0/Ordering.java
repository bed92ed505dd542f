package com.gallario.project_2_0;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * The ordering definition
 * 
 *             	
 * <p>Java class for ordering.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;complexType name="ordering">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}sort-key"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ordering", namespace = "http://www.gallario.com/xsd/project_2_0", propOrder = {
    "sortKey"
})
public class Ordering {

    // Exactly one sort key per ordering in the schema. The field is still null until set or
    // unmarshalled.
    @XmlElement(name = "sort-key", namespace = "http://www.gallario.com/xsd/project_2_0", required = true)
    protected Ordering.SortKey sortKey;

    /**
     * Gets the value of the sortKey property.
     * 
     * @return
     *     possible object is
     *     {@link Ordering.SortKey }
     *     
     */
    public Ordering.SortKey getSortKey() {
        return sortKey;
    }

    /**
     * Sets the value of the sortKey property.
     * 
     * @param value
     *     allowed object is
     *     {@link Ordering.SortKey }
     *     
     */
    public void setSortKey(Ordering.SortKey value) {
        this.sortKey = value;
    }


    /**
     * <p>Java class for sortKey complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType name="sortKey">
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;choice>
     *         &lt;element name="key-ref">
     *           &lt;complexType>
     *             &lt;attribute name="id" use="required" type="{http://www.w3.org/2001/XMLSchema}NCName" />
     *           &lt;/complexType>
     *         &lt;/element>
     *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}value"/>
     *       &lt;/choice>
     *       &lt;element ref="{http://www.gallario.com/xsd/project_2_0}order" minOccurs="0"/>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "sortKey", namespace = "http://www.gallario.com/xsd/project_2_0", propOrder = {
        "order",
        "sortKeyRef",
        "value"
    })
    public static class SortKey {

        // Optional sort direction, where null means the element is absent. Per propOrder on
        // SortKey, marshalling writes order first, then key-ref, then value. The schema gives a
        // choice between key-ref and value, but this class does not enforce it: both may be set,
        // or neither.
        @XmlElement(namespace = "http://www.gallario.com/xsd/project_2_0")
        @XmlSchemaType(name = "string")
        protected OrderSpec order;
        // Mapped to the "key-ref" element through this annotation, because field access is used.
        // The accessors are named getKeyRef/setKeyRef rather than after the field, and renaming
        // them does not change the XML.
        @XmlElement(name = "key-ref", namespace = "http://www.gallario.com/xsd/project_2_0")
        protected Ordering.SortKey.SortKeyRef sortKeyRef;
        // EmptyElement carries no data. Whether this is non-null is the only signal that the sort
        // is by value.
        @XmlElement(namespace = "http://www.gallario.com/xsd/project_2_0")
        protected EmptyElement value;

        /**
         * Gets the value of the order property.
         * 
         * @return
         *     possible object is
         *     {@link OrderSpec }
         *     
         */
        public OrderSpec getOrder() {
            return order;
        }

        /**
         * Sets the value of the order property.
         * 
         * @param value
         *     allowed object is
         *     {@link OrderSpec }
         *     
         */
        public void setOrder(OrderSpec value) {
            this.order = value;
        }

        /**
         * Gets the value of the value property.
         * 
         * @return
         *     possible object is
         *     {@link EmptyElement }
         *     
         */
        public EmptyElement getValue() {
            return value;
        }

        /**
         * Sets the value of the value property.
         * 
         * @param value
         *     allowed object is
         *     {@link EmptyElement }
         *     
         */
        public void setValue(EmptyElement value) {
            this.value = value;
        }

            /**
     * Gets the value of the attribute ref
     * 
     * @return
     *     possible object is
     *     {@link Ordering.SortKey.SortKeyRef }
     *     
     */
    public Ordering.SortKey.SortKeyRef getKeyRef() {
        // Returns the sortKeyRef field, which is null when the sort uses the value element
        // instead.
        return sortKeyRef;
    }

    /**
     * Sets the value of the attribute ref
     * 
     * @param value
     *     allowed object is
     *     {@link Ordering.SortKey.SortKeyRef }
     *     
     */
    public void setKeyRef(Ordering.SortKey.SortKeyRef value) {
        this.sortKeyRef = value;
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
         *       &lt;attribute name="id" use="required" type="{http://www.w3.org/2001/XMLSchema}NCName" />
         *     &lt;/restriction>
         *   &lt;/complexContent>
         * &lt;/complexType>
         * </pre>
         * 
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "sortKeyRef", propOrder = {
            "id"
        })
        public static class SortKeyRef {

            // Required attribute in the schema, but the setter accepts null or any string without
            // a check.
            @XmlAttribute(name = "id", required = true)
            protected String id;

            /**
             * Gets the value of the id property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getId() {
                return id;
            }

            /**
             * Sets the value of the id property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setId(String value) {
                this.id = value;
            }

        }
    }
}
