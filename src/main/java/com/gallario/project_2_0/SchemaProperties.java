package com.gallario.project_2_0;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementRefs;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for schemaProperties complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="schemaProperties">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;group ref="{http://www.gallario.com/xsd/project_2_0}schemaPropertiesGroup" maxOccurs="unbounded" minOccurs="0"/>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "schemaProperties", namespace = "http://www.gallario.com/xsd/project_2_0", propOrder = {
    "nameOrDescriptionOrNotes"
})

public class SchemaProperties {

    // Every child element kind lands in this one list in document order, and the same name may
    // appear more than once. An entry's element name, not its Java type, tells which property it
    // holds, so the lookups below match on the local name.
    @XmlElementRefs({
        @XmlElementRef(name = "description", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class,required=false),
        @XmlElementRef(name = "property", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class,required=false),
        @XmlElementRef(name = "aggregate-prediction", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class,required=false),
        @XmlElementRef(name = "visible", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class,required=false),
        @XmlElementRef(name = "name", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class,required=false),
        @XmlElementRef(name = "preferred-aggregate-stores", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class,required=false),
        @XmlElementRef(name = "caption", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class,required=false),
        @XmlElementRef(name = "security", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class,required=false),
        @XmlElementRef(name = "notes", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class,required=false),
        @XmlElementRef(name = "aggressive-aggregate-promotion", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class,required=false)
    })
    protected List<JAXBElement<?>> nameOrDescriptionOrNotes;

    /**
     * Gets the value of the nameOrDescriptionOrNotes property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the nameOrDescriptionOrNotes property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getNameOrDescriptionOrNotes().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link JAXBElement }{@code <}{@link String }{@code >}
     * {@link JAXBElement }{@code <}{@link Visible }{@code >}
     * {@link JAXBElement }{@code <}{@link AggregatePrediction }{@code >}
     * {@link JAXBElement }{@code <}{@link String }{@code >}
     * {@link JAXBElement }{@code <}{@link Notes }{@code >}
     * {@link JAXBElement }{@code <}{@link String }{@code >}
     * {@link JAXBElement }{@code <}{@link Security }{@code >}
     * {@link JAXBElement }{@code <}{@link String }{@code >}
     * {@link JAXBElement }{@code <}{@link AggregateStores }{@code >}
     * {@link JAXBElement }{@code <}{@link Properties }{@code >}
     * {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     * 
     */
    public List<JAXBElement<?>> getNameOrDescriptionOrNotes() {
        // Created on first access, so callers always get a non-null live list even when no child
        // element was read.
        if (nameOrDescriptionOrNotes == null) {
            nameOrDescriptionOrNotes = new ArrayList<JAXBElement<?>>();
        }
        return this.nameOrDescriptionOrNotes;
    }
    public void setNameProperty(String value){
    	
    	List<JAXBElement<?>> props = this.getNameOrDescriptionOrNotes();
    	
    	// This appends rather than replaces, so calling it twice leaves two name entries. The
    	// lookups return the first match, so the value added first keeps winning.
    	props.add(ObjectFactory.createSchemaPropertiesName(value));
    	
    	return;
    	
    }
    public void setVisibleProperty(Boolean value){
    	
    	List<JAXBElement<?>> props = this.getNameOrDescriptionOrNotes();
    	
    	props.add(ObjectFactory.createSchemaPropertiesVisible(value));
    	
    	return;
    	
    }
    public void setCaptionProperty(String value){
    	
    	List<JAXBElement<?>> props = this.getNameOrDescriptionOrNotes();
    	
    	props.add(ObjectFactory.createSchemaPropertiesCaption(value));
    	
    	return;
    	
    }
    public void setDescriptionProperty(String value){
    	
    	List<JAXBElement<?>> props = this.getNameOrDescriptionOrNotes();
    	
    	props.add(ObjectFactory.createSchemaPropertiesDescription(value));
    	
    	return;
    	
    }
    
    // Returns the toString of the first entry whose local name equals type, or null when none
    // matches. The namespace is ignored in the match.
    public String getStringPropValue(String type){
    	
    	for(JAXBElement elt: getNameOrDescriptionOrNotes()){
    		if(elt.getName().getLocalPart().equals(type)){
    			return elt.getValue().toString();
    		}
    	}
    	return null;
    }
    
    // Returns the first preferred-aggregate-stores entry, or null. The cast relies on that element
    // always wrapping an AggregateStores.
    public AggregateStores getPreferredAggStores(){
    	for(JAXBElement elt: getNameOrDescriptionOrNotes()){
    		if(elt.getName().getLocalPart().equals("preferred-aggregate-stores")){
    			return (AggregateStores)elt.getValue();
    		}
    	}
    	return null;

    }
    // Wraps the single store in a new AggregateStores and appends it. Earlier entries stay, so
    // getPreferredAggStores keeps returning the first one added.
    public void setPreferredAggStores(AggregateStores.AggregateStore aggStore){
    	
    	AggregateStores aggStores = new AggregateStores();
    	
    	aggStores.getAggregateStore().add(aggStore);
    	List<JAXBElement<?>> props = this.getNameOrDescriptionOrNotes();
    	props.add(ObjectFactory.createSchemaPropertiesPreferredAggregateStores(aggStores));
    	
    	
    	return;
    	
    }
    public void setAggressiveAggPromotion(Boolean value){
    	
    	List<JAXBElement<?>> props = this.getNameOrDescriptionOrNotes();
    	
    	props.add(ObjectFactory.createSchemaPropertiesAggressiveAggregatePromotion(value));
    	return;
    }
    // The flag is stored inside a new AggregatePrediction element, not as a direct boolean child.
    public void setSpeculativeAggs(Boolean value){
    	
    	
    	List<JAXBElement<?>> props = this.getNameOrDescriptionOrNotes();
    	
    	AggregatePrediction ap = new AggregatePrediction();
    	ap.setSpeculativeAggregates(value);
    	props.add(ObjectFactory.createSchemaPropertiesAggregatePrediction(ap));
    	
    	return;
    }
    
    // Only "aggressive-aggregate-promotion" is read as a plain Boolean. Both
    // "aggregate-prediction" and "speculative-aggregates" read the speculative flag of the first
    // aggregate-prediction entry. Any other type gives null, and a null type throws
    // NullPointerException.
    public Boolean getBooleanPropValue(String type){
    	

    	for(JAXBElement elt: getNameOrDescriptionOrNotes()){
    		if(type.equals("aggressive-aggregate-promotion")){
	    		if(elt.getName().getLocalPart().equals(type)){
	    			
	    			return ((Boolean)elt.getValue());
	    		}
    		}else if(type.equals("aggregate-prediction")||type.equals("speculative-aggregates")){
    				if(elt.getName().getLocalPart().equals("aggregate-prediction")){

		    			AggregatePrediction val = ((AggregatePrediction)elt.getValue());
		    			// An entry with a null value is passed over, so a later
		    			// aggregate-prediction entry can still match.
		    			if(val != null){
		    				return val.isSpeculativeAggregates();
		    			}
    			}
    		}
    	}
    	return null;
    }

    public void removeProperty(String type){
    	// The entries are copied out, then the same list instance is refilled, so lists already
    	// obtained from getNameOrDescriptionOrNotes see the removal. Every entry with that name is
    	// dropped, and the rest keep their order.
    	List<JAXBElement<?>> newList = new ArrayList<JAXBElement<?>>(); 
    	Boolean found = false;
    	for(JAXBElement elt: getNameOrDescriptionOrNotes()){
    		if(!elt.getName().getLocalPart().equals(type)){
    			
    			newList.add(elt);
    			found = true;
    		}
    	}
    		getNameOrDescriptionOrNotes().clear();
    		getNameOrDescriptionOrNotes().addAll(newList);
    	
    	return;
    }
    

}
