package com.gallario.project_2_0;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for actions complex type.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "actions", namespace = "http://www.gallario.com/xsd/project_2_0", propOrder = {
    "properties",
    "drillThrough"
})
public class Actions {

    // Optional child element. The getter returns null when it was absent and does not create an
    // instance.
    @XmlElement(namespace = "http://www.gallario.com/xsd/project_2_0")
    protected Actions.Properties properties;
    // The XML uses the hyphenated name "drill-through". propOrder writes these elements after
    // properties.
    @XmlElement(name = "drill-through", namespace = "http://www.gallario.com/xsd/project_2_0")
    protected List<DrillThrough> drillThrough;

    /**
     * Gets the value of the properties property.
     * 
     * @return
     *     possible object is
     *     {@link Actions.Properties }
     *     
     */
    public Actions.Properties getProperties() {
        return properties;
    }

    /**
     * Sets the value of the properties property.
     * 
     * @param value
     *     allowed object is
     *     {@link Actions.Properties }
     *     
     */
    public void setProperties(Actions.Properties value) {
        this.properties = value;
    }

    /**
     * Gets the value of the drillThrough property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the drillThrough property.
     * 
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getDrillThrough().add(newItem);
     * </pre>
     * 
     * 
     * <p>Objects of the following type(s) are allowed in the list
     * {@link DrillThrough }
     * 
     * 
     */
    public List<DrillThrough> getDrillThrough() {
        // When no drill-through elements were read, the field stays null. Creating the list here
        // means callers always get a non-null live list. An empty list writes no elements.
        if (drillThrough == null) {
            drillThrough = new ArrayList<DrillThrough>();
        }
        return this.drillThrough;
    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "includeDefaultDrillThrough"
    })
    public static class Properties {

        // The element may repeat. Each occurrence becomes one entry, in document order, so this
        // can hold several values rather than a single flag.
        @XmlElement(name = "include-default-drill-through", namespace = "http://www.gallario.com/xsd/project_2_0", type = Boolean.class)
        protected List<Boolean> includeDefaultDrillThrough;

        /**
         * Gets the value of the includeDefaultDrillThrough property.
         * 
         * <p>This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the includeDefaultDrillThrough property.
         * 
         * <p>For example, to add a new item, do as follows:
         * <pre>
         *    getIncludeDefaultDrillThrough().add(newItem);
         * </pre>
         * 
         * 
         * <p>Objects of the following type(s) are allowed in the list
         * {@link Boolean }
         * 
         * 
         */
        public List<Boolean> getIncludeDefaultDrillThrough() {
            // Created on first access, so an absent element reads as an empty list, never null.
            if (includeDefaultDrillThrough == null) {
                includeDefaultDrillThrough = new ArrayList<Boolean>();
            }
            return this.includeDefaultDrillThrough;
        }

    }

}
