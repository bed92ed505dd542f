package com.gallario.project_2_0;

import com.gallario.utils.Tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlType;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * <p>Java class for dataSetLogical complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="dataSetLogical">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;choice maxOccurs="unbounded">
 *           &lt;element ref="{http://www.gallario.com/xsd/project_2_0}key-ref"/>
 *           &lt;element ref="{http://www.gallario.com/xsd/project_2_0}attribute-ref"/>
 *         &lt;/choice>
 *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}incremental-indicator" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "dataSetLogical", namespace = "http://www.gallario.com/xsd/project_2_0", propOrder = {
    "keyRefOrAttributeRef",
    "incrementalIndicator"
})
public class DataSetLogical {

	private static final Logger logger = LogManager.getLogger(DataSetLogical.class);
	 
    // The element name selects the class; the list keeps document order, mixing both kinds until
    // sortElements groups them.
    @XmlElements({
        @XmlElement(name = "key-ref", namespace = "http://www.gallario.com/xsd/project_2_0", type = DataSetKeyRef.class),
        @XmlElement(name = "attribute-ref", namespace = "http://www.gallario.com/xsd/project_2_0", type = DataSetAttributeRef.class)
    })
    protected List<Object> keyRefOrAttributeRef;
    @XmlElement(name = "incremental-indicator", namespace = "http://www.gallario.com/xsd/project_2_0")
    protected IncrementalIndicator incrementalIndicator;

    /**
     * Gets the value of the keyRefOrAttributeRef property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the keyRefOrAttributeRef property.
     * 
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getKeyRefOrAttributeRef().add(newItem);
     * </pre>
     * 
     * 
     * <p>Objects of the following type(s) are allowed in the list
     * {@link DataSetKeyRef }
     * {@link DataSetAttributeRef }
     * 
     * 
     */
    public List<Object> getKeyRefOrAttributeRef() {
        if (keyRefOrAttributeRef == null) {
            keyRefOrAttributeRef = new ArrayList<Object>();
        }
        return this.keyRefOrAttributeRef;
    }

    /**
     * Gets the value of the incrementalIndicator property.
     * 
     * @return
     *     possible object is
     *     {@link IncrementalIndicator }
     *     
     */
    public IncrementalIndicator getIncrementalIndicator() {
        return incrementalIndicator;
    }

    
    /**
     * Sets the value of the incrementalIndicator property.
     * 
     * @param value
     *     allowed object is
     *     {@link IncrementalIndicator }
     *     
     */
    public void setIncrementalIndicator(IncrementalIndicator value) {
        this.incrementalIndicator = value;
    }
    
    // sorts the elements: key refs by id first, then attribute refs by id prefix
    public void sortElements() {

    	// Uses exact class comparison, so subclasses count as unrecognized. Such objects are
    	// logged and then dropped, since only the two sorted lists are put back. The same list
    	// object is cleared and refilled, so callers holding it see the new order, with key refs
    	// always before attribute refs.
    	List<Object> refs = getKeyRefOrAttributeRef();
    	List<Object> keyRefs = new ArrayList<Object>();
    	List<Object> attrRefs = new ArrayList<Object>();

    	for (Object key : refs) {
    		if (key.getClass().equals(DataSetAttributeRef.class)) {
				attrRefs.add(key);
			} else if (key.getClass().equals(DataSetKeyRef.class)) {
				keyRefs.add(key);
			} else
				logger.warn("Object type of "+key.getClass()+" found in dataset logical and not recognized");
		}

    	// Case-sensitive String order, e.g. "Z" sorts before "a"; a null id throws.
    	// Collections.sort is stable, so equal ids keep their earlier relative order.
    	Collections.sort(keyRefs,  new Comparator<Object>() {
    		@Override
    		public int compare(Object o1, Object o2) {
    			return ((DataSetKeyRef) o1).getId().compareTo(((DataSetKeyRef) o2).getId());
    		}
    	});
    	
       	// Attribute refs are ordered by id prefix, not full id; a null prefix throws.
       	Collections.sort(attrRefs,  new Comparator<Object>() {
    		@Override
    		public int compare(Object o1, Object o2) {
    			return ((DataSetAttributeRef) o1).getIdPrefix().compareTo(((DataSetAttributeRef) o2).getIdPrefix());
    		}
    	});

    	//now I have a list of keyRefs and a list of attributeRefs
    	getKeyRefOrAttributeRef().clear();

    	//adding the keys and attributes back in
     	getKeyRefOrAttributeRef().addAll(keyRefs);
      	getKeyRefOrAttributeRef().addAll(attrRefs);

    }
    
    // Returns a new list in document order; adding or removing there leaves the dataset unchanged,
    // though the elements themselves are shared.
    public List<DataSetKeyRef> getKeyRefsOnly(){
    	List<DataSetKeyRef> refs = new ArrayList<DataSetKeyRef>();

    	for (Object obj : getKeyRefOrAttributeRef()) {
    		if (obj.getClass().equals(DataSetKeyRef.class)) 
    			refs.add((DataSetKeyRef) obj);
    	}
    	
    	return refs;
    }
    
    public List<DataSetAttributeRef> getAttributeRefsOnly(){
    	List<DataSetAttributeRef> refs = new ArrayList<DataSetAttributeRef>();

    	for (Object obj : getKeyRefOrAttributeRef()) {
    		if (obj.getClass().equals(DataSetAttributeRef.class)) 
    			refs.add((DataSetAttributeRef) obj);
    	}
    	
    	return refs;
    }
    
    // Searches attribute refs as well, so an attribute ref with this id also counts; stored ids
    // must be non-null.
    public boolean keyExists(String id) {
    	for (DataSetKeyRef kr : getKeyRefsOnly()) {
    		if (kr.getId().equals(id)) return true;
    	}
    	for (DataSetAttributeRef ar : getAttributeRefsOnly()) {
    		if (ar.getId().equals(id)) return true;
    	}
    	return false;
    }
    
    
    /*
     * Handles adding a key ref to a dataset in the project
     * 
     *1 - looks for an incomplete key with the same id and the same columns
     *2 - if such a key has no ref path, nothing is added
     *2a if such a key has a ref path without existing refs and the new key has no ref path, the ref path is cleared
     *2b if such a key has a ref path without existing refs and the new key has no existing refs either, nothing is added
     *3 - otherwise the key is added to the dataset
     */
    public void addOrUpdateIncompleteKeyRef(DataSetKeyRef krToAdd) {
		// Iterates a copy, so the later add cannot disturb the loop. When a match has existing
		// refs on either side, no early return applies; the loop goes on and the key is still
		// added.
		for (DataSetKeyRef kr : getKeyRefsOnly()) {
			
			// A match needs an equal id, an existing key that does not read as complete, and the
			// same columns in the same order.
			if (kr.getId().equals(krToAdd.getId()) && 
					//existing is not complete
					!Tools.stringToBooleanDefaultTrue(kr.getComplete()) &&
					//columns match
					Tools.listsMatchWithOrder(krToAdd.getColumns(), kr.getColumns())
					) {
				
				//existing key has no ref path, nothing to add
				if (kr.getRefPath() == null) return;
				
				//existing ref path has no existing refs
				if (!Tools.hasListValueAny(kr.getRefPath().getRef())) {
					//the new key has no ref path, so the existing one is removed
					if (krToAdd.getRefPath() == null) {
						// Changes the existing key in place; krToAdd itself is not added.
						kr.setRefPath(null);
						return;
					}

					//the new key has no existing refs either, nothing to add
					if (!Tools.hasListValueAny(krToAdd.getRefPath().getRef())) {
						return;
					}
				}
				
			}
	    }
    	
    	// Reached when no early return fired; complete keys with the same id are not checked, so
    	// an id may then appear twice.
    	getKeyRefOrAttributeRef().add(krToAdd);
    }
}
