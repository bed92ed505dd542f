package com.gallario.project_2_0;

import com.gallario.utils.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for dataSetKeyRef complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="dataSetKeyRef">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}ref-path" minOccurs="0"/>
 *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}column" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *       &lt;attribute name="id" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="unique" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false" />
 *       &lt;attribute name="complete" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "dataSetKeyRef", namespace = "http://www.gallario.com/xsd/project_2_0", propOrder = {
    "refPath",
    "column"
})
public class DataSetKeyRef {

    @XmlElement(name = "ref-path", namespace = "http://www.gallario.com/xsd/project_2_0")
    protected RefPath refPath;
    // The schema requires at least one column, but this field stays null until getColumns or
    // setColumn runs, as after either constructor.
    @XmlElement(namespace = "http://www.gallario.com/xsd/project_2_0", required = true)
    protected List<String> column;
    @XmlAttribute(name = "id", required = true)
    protected String id;
    @XmlAttribute(name = "unique")
    protected Boolean unique;
    // Kept as text rather than a boolean; getComplete reports an unset value as "false", and
    // isComplete interprets the text.
    @XmlAttribute(name = "complete")
    protected String complete;
    
    public DataSetKeyRef() {}
    
    // Leaves refPath and column unset; getColumns creates the column list on first call.
    public DataSetKeyRef(String idIn, Boolean unique, String complete) {
    	this.id = idIn;
    	this.unique = unique;
    	this.complete = complete;
    }

    /**
     * Gets the value of the refPath property.
     * 
     * @return
     *     possible object is
     *     {@link RefPath }
     *     
     */
    public RefPath getRefPath() {
        return refPath;
    }

    /**
     * Sets the value of the refPath property.
     * 
     * @param value
     *     allowed object is
     *     {@link RefPath }
     *     
     */
    public void setRefPath(RefPath value) {
        this.refPath = value;
    }

    /**
     * Gets the value of the column property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * 
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getColumns().add(newItem);
     * </pre>
     * 
     * 
     * <p>Objects of the following type(s) are allowed in the list
     * {@link String }
     * 
     * 
     */
    public List<String> getColumns() {
        // Created lazily so getColumns never returns null; after setColumn(null) the next call
        // makes a fresh empty list.
        if (column == null) {
            column = new ArrayList<String>();
        }
        return this.column;
    }
    
    public void setColumn(List<String> column) {
    	// Stores the given list itself, so later changes made by the caller show up in this key.
    	this.column = column;
	}

    /**
     * Gets the value of the id property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getId() {
        return id;
    }

    /**
     * Sets the value of the id property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setId(String value) {
        this.id = value;
    }

    /**
     * Gets the value of the unique property.
     * 
     * @return
     *     the unique flag, false when not set
     *     
     */
    public boolean isUnique() {
        if (unique == null) {
            return false;
        } else {
            return unique;
        }
    }

    /**
     * Sets the value of the unique property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setUnique(Boolean value) {
        this.unique = value;
    }

    /**
     * Gets the value of the complete property.
     * 
     * @return
     *     possible object is
     *     {@link String }, "false" when not set
     *     
     */
    public String getComplete() {
        if (complete == null) {
            return "false";
        } else {
            return complete;
        }
    }

    /**
     * Sets the value of the complete property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setComplete(String value) {
        this.complete = value;
    }
    
    public boolean isComplete() {
    	// getComplete never returns null, so an unset attribute reaches the helper as "false".
    	return Tools.stringToBooleanDefaultTrue(getComplete());
    }
    

    // Returns the new ref's id when it has a value, otherwise the id of the first existing ref,
    // otherwise null. A new ref with an empty id falls back to the existing refs.
    public String refPathId() {
    	String refPathString = null;
    	if (getRefPath() != null) {
    		if (getRefPath().getNewRef() != null && Tools.hasStringValue(getRefPath().getNewRef().getRefId())) {
    			refPathString = getRefPath().getNewRef().getRefId();
    		} else if (Tools.hasListValueAny(getRefPath().getRef())) {
    			//otherwise use the id of the first existing ref
    			refPathString = getRefPath().getRef().get(0).getId();
    		}
    	}
    	
    	return refPathString;
    }
    
    /*
     * returns the role playing/reference naming (for confirmed dimensions)
     */
    public String rolePlayString() {
    	String retval=null;
    	
    	// Only the new ref carries a naming; existing refs never contribute, so null means no
    	// naming is set.
    	if (getRefPath() != null && getRefPath().getNewRef() != null && Tools.hasStringValue(getRefPath().getNewRef().getRefNaming())) {
    		retval = getRefPath().getNewRef().getRefNaming();
    	}
    	
    	return retval;
    }
    
    /*
     * checks to see if this key reference already exists in the list
     */
	public boolean existsInList(List<Object> keyRefsOnly) {
		// Every element is cast to DataSetKeyRef, so the list must hold only key refs, each with a
		// non-null id. Two keys match when the ids, the columns in order and the complete text
		// agree, and their ref paths also match. The paths match when both are absent, or both
		// have empty existing-ref lists (new refs are then not compared). They also match on equal
		// new-ref id, attribute id and naming, or on an equal first existing ref id. Only the
		// first existing ref is compared.
		for (Object object : keyRefsOnly) {
			DataSetKeyRef kr = (DataSetKeyRef) object;
			
			if (kr.getId().equals(this.getId()) &&
					//column lists match
					Tools.listsMatchWithOrder(kr.getColumns(), this.getColumns()) &&
					//complete settings match
					kr.getComplete().equals(this.getComplete()) &&
					(
							//ref path empty on both
							(kr.getRefPath()==null && this.getRefPath() == null) ||
							//ref path present on both but without existing refs
							(kr.getRefPath()!= null && kr.getRefPath().getRef().size() == 0 && this.getRefPath() != null && this.getRefPath().getRef().size() == 0) ||
							//ref path present on both
							(kr.getRefPath()!= null && this.getRefPath() != null &&
								//new ref path match
								((kr.getRefPath().getNewRef() != null && this.getRefPath().getNewRef() != null &&
									//id match
									Objects.equals(kr.getRefPath().getNewRef().getRefId(), this.getRefPath().getNewRef().getRefId()) && 
									//attribute id matches
									Objects.equals(kr.getRefPath().getNewRef().getAttributeId(), this.getRefPath().getNewRef().getAttributeId()) &&
									//ref-naming matches
									Objects.equals(kr.getRefPath().getNewRef().getRefNaming(), this.getRefPath().getNewRef().getRefNaming())
								) ||
								//old ref path match
								(Tools.hasListValueAny(kr.getRefPath().getRef()) && Tools.hasListValueAny(this.getRefPath().getRef()) &&
									//id match
									kr.getRefPath().getRef().get(0).getId().equals(this.getRefPath().getRef().get(0).getId())
								)
								)
							)
					)) { 
						// Stops at the first match; an empty list gives false.
						return true;
			}
		}
		
		return false;
	}

}
