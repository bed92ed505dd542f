package com.gallario.project_2_0;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for unrelatedDimensions complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="unrelatedDimensions">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;choice>
 *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}unrelated-dimensions-empty"/>
 *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}unrelated-dimensions-repeat"/>
 *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}unrelated-dimensions-error"/>
 *       &lt;/choice>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "unrelatedDimensions", namespace = "http://www.gallario.com/xsd/project_2_0", propOrder = {
    "unrelatedDimensionsEmpty",
    "unrelatedDimensionsRepeat",
    "unrelatedDimensionsError"
})
public class UnrelatedDimensions {

    // The schema makes these three a choice, so only one is meant to be non-null. Which field is
    // present carries the meaning, not its content.
    @XmlElement(name = "unrelated-dimensions-empty", namespace = "http://www.gallario.com/xsd/project_2_0")
    protected EmptyElement unrelatedDimensionsEmpty;
    @XmlElement(name = "unrelated-dimensions-repeat", namespace = "http://www.gallario.com/xsd/project_2_0")
    protected EmptyElement unrelatedDimensionsRepeat;
    @XmlElement(name = "unrelated-dimensions-error", namespace = "http://www.gallario.com/xsd/project_2_0")
    protected EmptyElement unrelatedDimensionsError;

    
    // Leaves all three null. JAXB needs this constructor because another one is declared.
    public UnrelatedDimensions() {}
    
    public UnrelatedDimensions(String value) {
    	// Matching ignores case, so "Repeat" also selects repeat. Any other string leaves all
    	// three null, and a null value throws NullPointerException.
    	switch (value.toLowerCase()) {
    	case "empty":
    		setUnrelatedDimensionsEmpty(new EmptyElement());
			break;
    	case "error":
    		setUnrelatedDimensionsError(new EmptyElement());
			break;
    	case "repeat":
    		setUnrelatedDimensionsRepeat(new EmptyElement());
			break;
    	}
    	
	}
    
    @Override
    public String toString() {
    	if (this == null) {
			return null;
		}
    	// If several are set, repeat wins, then error, then empty. With none set the result is
    	// null. For the three lowercase names, new UnrelatedDimensions(x.toString()) rebuilds the
    	// same choice.
    	if (unrelatedDimensionsRepeat != null) {
			return "repeat";
		}
    	if (unrelatedDimensionsError != null) {
    		return "error";
    	}
    	if (unrelatedDimensionsEmpty != null) {
    		return "empty";
    	}    	
    	return null;
    }
    
    /**
     * Gets the value of the unrelatedDimensionsEmpty property.
     * 
     * @return
     *     possible object is
     *     {@link EmptyElement }
     *     
     */
    public EmptyElement getUnrelatedDimensionsEmpty() {
        return unrelatedDimensionsEmpty;
    }

    /**
     * Sets the value of the unrelatedDimensionsEmpty property.
     * 
     * @param value
     *     allowed object is
     *     {@link EmptyElement }
     *     
     */
    public void setUnrelatedDimensionsEmpty(EmptyElement value) {
        // The setters never clear the other two fields, so setting one after another leaves both
        // set, and toString reports by the order above.
        this.unrelatedDimensionsEmpty = value;
    }

    /**
     * Gets the value of the unrelatedDimensionsRepeat property.
     * 
     * @return
     *     possible object is
     *     {@link EmptyElement }
     *     
     */
    public EmptyElement getUnrelatedDimensionsRepeat() {
        return unrelatedDimensionsRepeat;
    }

    /**
     * Sets the value of the unrelatedDimensionsRepeat property.
     * 
     * @param value
     *     allowed object is
     *     {@link EmptyElement }
     *     
     */
    public void setUnrelatedDimensionsRepeat(EmptyElement value) {
        this.unrelatedDimensionsRepeat = value;
    }

    /**
     * Gets the value of the unrelatedDimensionsError property.
     * 
     * @return
     *     possible object is
     *     {@link EmptyElement }
     *     
     */
    public EmptyElement getUnrelatedDimensionsError() {
        return unrelatedDimensionsError;
    }

    /**
     * Sets the value of the unrelatedDimensionsError property.
     * 
     * @param value
     *     allowed object is
     *     {@link EmptyElement }
     *     
     */
    public void setUnrelatedDimensionsError(EmptyElement value) {
        this.unrelatedDimensionsError = value;
    }

}
