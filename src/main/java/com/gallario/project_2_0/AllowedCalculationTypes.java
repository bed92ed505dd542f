package com.gallario.project_2_0;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for allowed-calculation-types complex type.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "allowed-calculation-types", namespace = "http://www.gallario.com/xsd/project_2_0", propOrder = {
    "calculationType"
})
public class AllowedCalculationTypes {

    // Each calculation-type element becomes one CalculationTypeValue entry, in document order. The
    // schema type is given as string in this namespace.
    @XmlElement(name = "calculation-type", namespace = "http://www.gallario.com/xsd/project_2_0")
    @XmlSchemaType(name = "string", namespace = "http://www.gallario.com/xsd/project_2_0")
    protected List<CalculationTypeValue> calculationType;

    /**
     * Gets the value of the calculationType property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the calculationType property.
     * 
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getCalculationType().add(newItem);
     * </pre>
     * 
     * 
     * <p>Objects of the following type(s) are allowed in the list
     * {@link CalculationTypeValue }
     * 
     * 
     */
    public List<CalculationTypeValue> getCalculationType() {
        // Created on first use, so an absent element yields an empty list. The returned list is
        // live, not a copy.
        if (calculationType == null) {
            calculationType = new ArrayList<CalculationTypeValue>();
        }
        return this.calculationType;
    }

}
