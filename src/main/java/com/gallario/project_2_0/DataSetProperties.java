package com.gallario.project_2_0;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for dataSetProperties complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="dataSetProperties">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}allow-aggregates" minOccurs="0"/>
 *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}create-hinted-aggregate" minOccurs="0"/>
 *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}aggregate-destinations" minOccurs="0"/>
 *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}aggregate-locality" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "dataSetProperties", namespace = "http://www.gallario.com/xsd/project_2_0", propOrder = {
    "allowAggregates",
    "createHintedAggregate",
    "aggregateDestinations",
    "aggregateLocality"
})
public class DataSetProperties {

    // Each of these elements is optional. An absent element leaves its field null, and the Boolean
    // getters pass that null through.
    @XmlElement(name = "allow-aggregates", namespace = "http://www.gallario.com/xsd/project_2_0")
    protected Boolean allowAggregates;

    @XmlElement(name = "create-hinted-aggregate", namespace = "http://www.gallario.com/xsd/project_2_0")
    protected Boolean createHintedAggregate;

    // Null when the dataset states no aggregate destinations.
    @XmlElement(name = "aggregate-destinations", namespace = "http://www.gallario.com/xsd/project_2_0")
    protected DataSetProperties.AggregateDestinations aggregateDestinations;

    // Null when the dataset states no aggregate locality.
    @XmlElement(name = "aggregate-locality", namespace = "http://www.gallario.com/xsd/project_2_0")
    protected DataSetProperties.AggregateLocality aggregateLocality;

    /**
     * Gets the value of the allowAggregates property.
     *
     * @return
     *     possible object is
     *     {@link Boolean }
     *
     */
    public Boolean isAllowAggregates() {
        return allowAggregates;
    }

    /**
     * Sets the value of the allowAggregates property.
     *
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *
     */
    public void setAllowAggregates(Boolean value) {
        this.allowAggregates = value;
    }

    /**
     * Gets the value of the createHintedAggregate property.
     *
     * @return
     *     possible object is
     *     {@link Boolean }
     *
     */
    public Boolean isCreateHintedAggregate() {
        return createHintedAggregate;
    }

    /**
     * Sets the value of the createHintedAggregate property.
     *
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *
     */
    public void setCreateHintedAggregate(Boolean value) {
        this.createHintedAggregate = value;
    }

    /**
     * Gets the value of the aggregateDestinations property.
     *
     * @return
     *     possible object is
     *     {@link DataSetProperties.AggregateDestinations }
     *
     */
    public DataSetProperties.AggregateDestinations getAggregateDestinations() {
        return aggregateDestinations;
    }

    /**
     * Sets the value of the aggregateDestinations property.
     *
     * @param value
     *     allowed object is
     *     {@link DataSetProperties.AggregateDestinations }
     *
     */
    public void setAggregateDestinations(DataSetProperties.AggregateDestinations value) {
        this.aggregateDestinations = value;
    }

    /**
     * Gets the value of the aggregateLocality property.
     *
     * @return
     *     possible object is
     *     {@link DataSetProperties.AggregateLocality }
     *
     */
    public DataSetProperties.AggregateLocality getAggregateLocality() {
        return aggregateLocality;
    }

    /**
     * Sets the value of the aggregateLocality property.
     *
     * @param value
     *     allowed object is
     *     {@link DataSetProperties.AggregateLocality }
     *
     */
    public void setAggregateLocality(DataSetProperties.AggregateLocality value) {
        this.aggregateLocality = value;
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
     *       &lt;sequence>
     *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}allow-local"/>
     *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}allow-peer"/>
     *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}allow-preferred"/>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     *
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "allowLocal",
        "allowPeer",
        "allowPreferred"
    })
    public static class AggregateDestinations {

        // These are primitive booleans, so an absent element reads as false. Absent and explicitly
        // false cannot be told apart.
        @XmlElement(name = "allow-local", namespace = "http://www.gallario.com/xsd/project_2_0")
        protected boolean allowLocal;
        @XmlElement(name = "allow-peer", namespace = "http://www.gallario.com/xsd/project_2_0")
        protected boolean allowPeer;
        @XmlElement(name = "allow-preferred", namespace = "http://www.gallario.com/xsd/project_2_0")
        protected boolean allowPreferred;

        /**
         * Gets the value of the allowLocal property.
         *
         */
        public boolean isAllowLocal() {
            return allowLocal;
        }

        /**
         * Sets the value of the allowLocal property.
         *
         */
        public void setAllowLocal(boolean value) {
            this.allowLocal = value;
        }

        /**
         * Gets the value of the allowPeer property.
         *
         */
        public boolean isAllowPeer() {
            return allowPeer;
        }

        /**
         * Sets the value of the allowPeer property.
         *
         */
        public void setAllowPeer(boolean value) {
            this.allowPeer = value;
        }

        /**
         * Gets the value of the allowPreferred property.
         *
         */
        public boolean isAllowPreferred() {
            return allowPreferred;
        }

        /**
         * Sets the value of the allowPreferred property.
         *
         */
        public void setAllowPreferred(boolean value) {
            this.allowPreferred = value;
        }

        // The first true flag wins, checked in the order peer, local, preferred. For example,
        // local and peer both true gives "peer", and all three false gives "other".
        public String allowString() {
            if (allowPeer) {
                return "peer";
            } else if (allowLocal) {
                return "local";
            } else if (allowPreferred) {
                return "preferred";
            } else {
                return "other";
            }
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
     *       &lt;sequence>
     *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}managed" minOccurs="0"/>
     *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}collocated" minOccurs="0"/>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     *
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "managed",
        "collocated"
    })
    public static class AggregateLocality {

        // These elements carry no content. Whether the element is present is the whole value, and
        // null means absent.
        @XmlElement(namespace = "http://www.gallario.com/xsd/project_2_0")
        protected EmptyElement managed;
        @XmlElement(namespace = "http://www.gallario.com/xsd/project_2_0")
        protected EmptyElement collocated;

        /**
         * Gets the value of the managed property.
         *
         * @return
         *     possible object is
         *     {@link EmptyElement }
         *
         *
         */
        public EmptyElement getManaged() {
            return managed;
        }

        /**
         * Sets the value of the managed property.
         *
         * @param value
         *     allowed object is
         *     {@link EmptyElement }
         *
         *
         */
        public void setManaged(EmptyElement value) {
            this.managed = value;
        }

        /**
         * Gets the value of the collocated property.
         *
         * @return
         *     possible object is
         *     {@link EmptyElement }
         *
         *
         */
        public EmptyElement getCollocated() {
            return collocated;
        }

        /**
         * Sets the value of the collocated property.
         *
         * @param value
         *     allowed object is
         *     {@link EmptyElement }
         *
         *
         */
        public void setCollocated(EmptyElement value) {
            this.collocated = value;
        }

    }

}
