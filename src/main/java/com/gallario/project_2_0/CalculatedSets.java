package com.gallario.project_2_0;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for calculatedSets complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="calculatedSets"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}calculated-set" maxOccurs="unbounded" minOccurs="0"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "calculatedSets", namespace = "http://www.gallario.com/xsd/project_2_0", propOrder = {
    "calculatedSet"
})
public class CalculatedSets {

    // The field stays null until the getter or unmarshalling fills it. Each list entry maps to one
    // calculated-set element in the project namespace.
    @XmlElement(name = "calculated-set", namespace = "http://www.gallario.com/xsd/project_2_0")
    protected List<CalculatedSet> calculatedSet;

    /**
     * Gets the value of the calculatedSet property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the calculatedSet property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getCalculatedSet().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link CalculatedSet }
     * 
     * 
     */
    public List<CalculatedSet> getCalculatedSet() {
        // The list is created on first use, so this never returns null. The same list is returned
        // on every call, so additions change what is marshalled.
        if (calculatedSet == null) {
            calculatedSet = new ArrayList<CalculatedSet>();
        }
        return this.calculatedSet;
    }

}
