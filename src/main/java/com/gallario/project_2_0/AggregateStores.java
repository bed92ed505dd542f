package com.gallario.project_2_0;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for aggregateStores complex type.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "aggregateStores", namespace = "http://www.gallario.com/xsd/project_2_0", propOrder = {
    "aggregateStore"
})
public class AggregateStores {

    // Each aggregate-store element becomes one entry, and document order is kept on read and
    // write.
    @XmlElement(name = "aggregate-store", namespace = "http://www.gallario.com/xsd/project_2_0")
    protected List<AggregateStores.AggregateStore> aggregateStore;

    /**
     * Gets the value of the aggregateStore property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the aggregateStore property.
     * 
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getAggregateStore().add(newItem);
     * </pre>
     * 
     * 
     * <p>Objects of the following type(s) are allowed in the list
     * {@link AggregateStores.AggregateStore }
     * 
     * 
     */
    public List<AggregateStores.AggregateStore> getAggregateStore() {
        // The field is null until something is read or this is called. After that, changes to the
        // returned list are what gets marshalled.
        if (aggregateStore == null) {
            aggregateStore = new ArrayList<AggregateStores.AggregateStore>();
        }
        return this.aggregateStore;
    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "connection",
        "promotedAggRowCountLimit",
        "promotedAggsTotalRowCountLimit"
    })
    public static class AggregateStore {

        // required only shapes the schema. setConnection accepts null and nothing here checks it,
        // so the field can still be null.
        @XmlElement(namespace = "http://www.gallario.com/xsd/project_2_0", required = true)
        protected Connection connection;
        // positiveInteger means schema values are 1 or more. BigInteger avoids overflow on large
        // counts. The setter does no range check, so 0 or a negative value can be set and written
        // out.
        @XmlElement(name = "promoted-agg-row-count-limit", namespace = "http://www.gallario.com/xsd/project_2_0")
        @XmlSchemaType(name = "positiveInteger")
        protected BigInteger promotedAggRowCountLimit;
        // Same range rule and same lack of a setter check as the limit above. Both limits are
        // optional and read as null when absent.
        @XmlElement(name = "promoted-aggs-total-row-count-limit", namespace = "http://www.gallario.com/xsd/project_2_0")
        @XmlSchemaType(name = "positiveInteger")
        protected BigInteger promotedAggsTotalRowCountLimit;

        /**
         * Gets the value of the connection property.
         * 
         * @return
         *     possible object is
         *     {@link Connection }
         *     
         */
        public Connection getConnection() {
            return connection;
        }

        /**
         * Sets the value of the connection property.
         * 
         * @param value
         *     allowed object is
         *     {@link Connection }
         *     
         */
        public void setConnection(Connection value) {
            this.connection = value;
        }

        /**
         * Gets the value of the promotedAggRowCountLimit property.
         * 
         * @return
         *     possible object is
         *     {@link BigInteger }
         *     
         */
        public BigInteger getPromotedAggRowCountLimit() {
            return promotedAggRowCountLimit;
        }

        /**
         * Sets the value of the promotedAggRowCountLimit property.
         * 
         * @param value
         *     allowed object is
         *     {@link BigInteger }
         *     
         */
        public void setPromotedAggRowCountLimit(BigInteger value) {
            this.promotedAggRowCountLimit = value;
        }

        /**
         * Gets the value of the promotedAggsTotalRowCountLimit property.
         * 
         * @return
         *     possible object is
         *     {@link BigInteger }
         *     
         */
        public BigInteger getPromotedAggsTotalRowCountLimit() {
            return promotedAggsTotalRowCountLimit;
        }

        /**
         * Sets the value of the promotedAggsTotalRowCountLimit property.
         * 
         * @param value
         *     allowed object is
         *     {@link BigInteger }
         *     
         */
        public void setPromotedAggsTotalRowCountLimit(BigInteger value) {
            this.promotedAggsTotalRowCountLimit = value;
        }

    }

}
