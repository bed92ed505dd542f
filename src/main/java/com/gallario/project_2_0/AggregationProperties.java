package com.gallario.project_2_0;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for aggregationProperties complex type.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "aggregationProperties", namespace = "http://www.gallario.com/xsd/project_2_0", propOrder = {
    "defaultAggregation"
})
public class AggregationProperties {

    // Each default-aggregation element becomes one String entry, in document order. Duplicates are
    // kept as they appear.
    @XmlElement(name = "default-aggregation", namespace = "http://www.gallario.com/xsd/project_2_0")
    protected List<String> defaultAggregation;

    /**
     * Gets the value of the defaultAggregation property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the defaultAggregation property.
     * 
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getDefaultAggregation().add(newItem);
     * </pre>
     * 
     * 
     * <p>Objects of the following type(s) are allowed in the list
     * {@link String }
     * 
     * 
     */
    public List<String> getDefaultAggregation() {
        // Lazily created, so an object with no default-aggregation elements returns an empty list,
        // never null. Additions go straight into what is marshalled.
        if (defaultAggregation == null) {
            defaultAggregation = new ArrayList<String>();
        }
        return this.defaultAggregation;
    }

}
