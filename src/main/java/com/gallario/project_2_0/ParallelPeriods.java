package com.gallario.project_2_0;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A mapping of an attribute to a parallel time period attribute
 * 
 *             	
 * <p>Java class for parallelPeriods.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;complexType name="parallelPeriods">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}parallel-period" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "parallelPeriods", namespace = "http://www.gallario.com/xsd/project_2_0", propOrder = {
    "parallelPeriod"
})
public class ParallelPeriods {

    // With required set and maxOccurs unbounded, the schema expects at least one entry. An empty
    // list is not rejected here.
    @XmlElement(name = "parallel-period", namespace = "http://www.gallario.com/xsd/project_2_0", required = true)
    protected List<ParallelPeriod> parallelPeriod;

    /**
     * Gets the value of the parallelPeriod property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the parallelPeriod property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getParallelPeriod().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ParallelPeriod }
     * 
     * 
     */
    public List<ParallelPeriod> getParallelPeriod() {
        // The getter never returns null. The first call on an object with no entries creates and
        // stores an empty list, so calling the getter changes the object. Add entries through the
        // returned live list, since there is no setter.
        if (parallelPeriod == null) {
            parallelPeriod = new ArrayList<ParallelPeriod>();
        }
        return this.parallelPeriod;
    }

}
