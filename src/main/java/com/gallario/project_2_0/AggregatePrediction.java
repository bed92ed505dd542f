package com.gallario.project_2_0;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for aggregatePrediction complex type.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "aggregatePrediction", namespace = "http://www.gallario.com/xsd/project_2_0", propOrder = {
    "speculativeAggregates"
})
public class AggregatePrediction {

    // A wrapper Boolean, not boolean, so an absent element reads as null and can be told apart
    // from false.
    @XmlElement(name = "speculative-aggregates", namespace = "http://www.gallario.com/xsd/project_2_0")
    protected Boolean speculativeAggregates;

    /**
     * Gets the value of the speculativeAggregates property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isSpeculativeAggregates() {
        // This may return null. Unboxing the result into a boolean throws NullPointerException
        // when the element was absent.
        return speculativeAggregates;
    }

    /**
     * Sets the value of the speculativeAggregates property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setSpeculativeAggregates(Boolean value) {
        this.speculativeAggregates = value;
    }

}
