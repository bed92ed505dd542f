package com.gallario.project_2_0;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Holds the list of calculated-member-ref elements.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "calculatedMemberRefs", propOrder = {
    "calculatedMemberRef"
})
public class CalculatedMemberRefs {
    @XmlElement(name = "calculated-member-ref", namespace = "http://www.gallario.com/xsd/project_2_0")
    protected List<CalculatedMemberUsage> calculatedMemberRef;

    /**
     * Gets the value of the calculatedMemberRef property.
     *
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the calculatedMemberRef property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getCalculatedMemberRef().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link CalculatedMemberUsage }
     *
     *
     */
    public List<CalculatedMemberUsage> getCalculatedMemberRef() {
        // Created on first access so callers never get null. An empty list writes no
        // calculated-member-ref elements.
        if (calculatedMemberRef == null) {
            calculatedMemberRef = new ArrayList<CalculatedMemberUsage>();
        }
        return this.calculatedMemberRef;
    }
}
