package com.gallario.project_2_0;

import com.gallario.convert.ProjectValidation;
import com.gallario.utils.Constants;
import com.gallario.utils.Tools;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * <p>Java class for calculatedMembers complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="calculatedMembers"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}calculated-member" maxOccurs="unbounded" minOccurs="0"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "calculatedMembers", namespace = "http://www.gallario.com/xsd/project_2_0", propOrder = {
    "calculatedMember"
})
public class CalculatedMembers {
    
    private static final Logger logger = LogManager.getLogger(CalculatedMembers.class);

    @XmlElement(name = "calculated-member", namespace = "http://www.gallario.com/xsd/project_2_0")
    protected List<CalculatedMember> calculatedMember;

    /**
     * Gets the value of the calculatedMember property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the calculatedMember property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getCalculatedMember().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link CalculatedMember }
     * 
     * 
     */
    public List<CalculatedMember> getCalculatedMember() {
        if (calculatedMember == null) {
            calculatedMember = new ArrayList<CalculatedMember>();
        }
        return this.calculatedMember;
    }

    /*
     * Standardizes the format property on calculations and makes their metadata
     * consistent (aggregate function naming, template/expression, visibility).
     */
    @SuppressWarnings("unchecked")
	public void reformatDefaultsCalcs(Schema asProject) {
		// The method reads and edits the calculated members of the Schema passed in, not this
		// object's own list.
		Tools.printHeader("Updates format property on calculations, makes metadata consistent");
    	List<String> messages = new ArrayList<String>();
    	if (asProject.getCalculatedMembers() != null) {
    		ArrayList<String> renamedDefaultAgg = new ArrayList<String>();
	    	// Every member is checked, and one member can be changed by several of the steps
	    	// below.
	    	for (CalculatedMember calc : asProject.getCalculatedMembers().getCalculatedMember()) {
	    		if (calc.getProperties() != null && calc.getProperties().getFormatProperty() != null) {
	    			Formatting newFormatting = calc.getProperties().getFormatProperty().standardizeFormatting();
	    			// When the input measure's format is used, the named format is forced to
	    			// "Standard" and any format string is cleared. The output then carries only
	    			// one way of formatting.
	    			if (Tools.isTrueDefaultFalse(newFormatting.getUseInputMeasureFormat())) {
	    				newFormatting.setNamedFormat("Standard");
	    				newFormatting.setFormatString(null);
	    			}
	    			// The old "formatting" entry is removed by name before the standardized one is
	    			// set, so a single formatting entry is left.
	    			calc.getProperties().removeProperty("formatting");
	    			calc.getProperties().setFormattingProperty(newFormatting);
	    			// set visible to false for any dimension attributes
	    			AttributeType type = calc.getProperties().getTypeProperty();
    				// The visibility change and the property ordering only happen when a format
    				// property exists. A dimension member with no format property keeps its
    				// visibility and order.
    				if (type != null && type.isDimensionMember()) { 
	    				calc.getProperties().updateVisibleProperty(false);
	    			}
    				// order properties
    				ProjectValidation.orderProperties(calc.getProperties().getNameOrDescriptionOrNotes(), Constants.CALC_PROPERTIES);
	    		}
	    		/*
	    		 * If a template id is present but the attribute id is missing,
	    		 * set the attribute id to an empty string.
	    		 */
	    		if (calc.getModelerMetadata() != null) {
	    			if (Tools.hasStringValue(calc.getModelerMetadata().getTemplateId())) {
	    				if (!Tools.hasStringValue(calc.getModelerMetadata().getAttributeId())) {
	    					// A template id without an attribute id gets an empty string, not
	    					// null.
	    					calc.getModelerMetadata().setAttributeId("");
	    				}
	    			}
	    		}
	    		if (Tools.hasStringValue(calc.getDefaultAggregation())) {
	    			 // The value is upper-cased, so "sum" becomes "SUM". Default-aggregation is
	    			 // then cleared, so only mdx-aggregate-function is written.
	    			 calc.setMdxAggregateFunction(calc.getDefaultAggregation().toUpperCase());
	    			 calc.setDefaultAggregation(null);
	    			 renamedDefaultAgg.add(calc.getName());
	    		}
	    		// when both an expression and a template exist, keep only the expression
	    		if (Tools.hasStringValue(calc.getExpression()) && calc.getModelerMetadata() != null) {
	    			// The template metadata is dropped and the expression is kept. Each dropped
	    			// name is collected for one warning after the loop.
	    			calc.setModelerMetadata(null);
	    			messages.add(calc.getName());
	    		}
	    		// Only a true value is cleared to null. False and null stay as they are.
	    		if (Tools.isTrueDefaultFalse(calc.isVisibleInCalculationGroup())) {
	    			calc.setVisibleInCalculationGroup(null);
	    		}
	    	}
	    	if (renamedDefaultAgg.size() > 0) {
		    	logger.info("The following calculations use a default member expression with property 'default-aggregation' which is being "
		    			+ "renamed to 'mdx-aggregate-function': " + Tools.printListSorted(renamedDefaultAgg, ""));
	    	}
    	} 
    	// When the schema has no calculated members, messages stays empty and nothing is logged.
    	if (messages.size() > 0) {
    		logger.warn("[534] The following dimension calculations were found with both an expression and a template. Only the expression will be kept in SML "
    			+ "since it may have been customized: " + Tools.printList(messages, ""));
    	}
    }
}
