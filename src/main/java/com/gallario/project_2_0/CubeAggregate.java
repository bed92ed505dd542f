package com.gallario.project_2_0;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementRefs;
import javax.xml.bind.annotation.XmlType;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * <p>Java class for cubeAggregate complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="cubeAggregate"&gt;
 *   &lt;complexContent&gt;
 *     &lt;extension base="{http://www.gallario.com/xsd/project_2_0}mandatoryId"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="target-connection" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0" form="qualified"/&gt;
 *         &lt;element name="properties" type="{http://www.gallario.com/xsd/project_2_0}cubeAggregateProperties" minOccurs="0" form="qualified"/&gt;
 *         &lt;element name="attributes" form="qualified"&gt;
 *           &lt;complexType&gt;
 *             &lt;complexContent&gt;
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *                 &lt;sequence&gt;
 *                   &lt;element ref="{http://www.gallario.com/xsd/project_2_0}flat-proto-attribute" maxOccurs="unbounded"/&gt;
 *                 &lt;/sequence&gt;
 *               &lt;/restriction&gt;
 *             &lt;/complexContent&gt;
 *           &lt;/complexType&gt;
 *         &lt;/element&gt;
 *         &lt;element name="partitions" minOccurs="0" form="qualified"&gt;
 *           &lt;complexType&gt;
 *             &lt;complexContent&gt;
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *                 &lt;sequence&gt;
 *                   &lt;element ref="{http://www.gallario.com/xsd/project_2_0}flat-proto-attribute" maxOccurs="unbounded" minOccurs="0"/&gt;
 *                 &lt;/sequence&gt;
 *               &lt;/restriction&gt;
 *             &lt;/complexContent&gt;
 *           &lt;/complexType&gt;
 *         &lt;/element&gt;
 *         &lt;element name="distribution-keys" minOccurs="0" form="qualified"&gt;
 *           &lt;complexType&gt;
 *             &lt;complexContent&gt;
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *                 &lt;sequence&gt;
 *                   &lt;element ref="{http://www.gallario.com/xsd/project_2_0}flat-proto-attribute" maxOccurs="unbounded" minOccurs="0"/&gt;
 *                 &lt;/sequence&gt;
 *               &lt;/restriction&gt;
 *             &lt;/complexContent&gt;
 *           &lt;/complexType&gt;
 *         &lt;/element&gt;
 *         &lt;element name="index-keys" minOccurs="0" form="qualified"&gt;
 *           &lt;complexType&gt;
 *             &lt;complexContent&gt;
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *                 &lt;sequence&gt;
 *                   &lt;element ref="{http://www.gallario.com/xsd/project_2_0}index" maxOccurs="unbounded" minOccurs="0"/&gt;
 *                 &lt;/sequence&gt;
 *               &lt;/restriction&gt;
 *             &lt;/complexContent&gt;
 *           &lt;/complexType&gt;
 *         &lt;/element&gt;
 *       &lt;/sequence&gt;
 *       &lt;attribute name="name" use="required" type="{http://www.gallario.com/xsd/project_2_0}name" /&gt;
 *     &lt;/extension&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "cubeAggregate", namespace = "http://www.gallario.com/xsd/project_2_0", propOrder = {
    "targetConnection",
    "properties",
    "attributes",
    "partitions",
    "distributionKeys",
    "indexKeys"
})
public class CubeAggregate
    extends MandatoryId
{
    // The nested static classes share this logger in sortElements.
    private static final Logger logger = LogManager.getLogger(CubeAggregate.class);

    @XmlElement(name = "target-connection", namespace = "http://www.gallario.com/xsd/project_2_0")
    protected String targetConnection;
    @XmlElement(namespace = "http://www.gallario.com/xsd/project_2_0")
    protected CubeAggregateProperties properties;
    // The schema requires this element, but the field can still be null in memory. getRefsOnly
    // checks for null, and addKeysIfAbsent requires it to be set.
    @XmlElement(namespace = "http://www.gallario.com/xsd/project_2_0", required = true)
    protected Attributes attributes;
    @XmlElement(namespace = "http://www.gallario.com/xsd/project_2_0")
    protected Partitions partitions;
    @XmlElement(name = "distribution-keys", namespace = "http://www.gallario.com/xsd/project_2_0")
    protected DistributionKeys distributionKeys;
    @XmlElement(name = "index-keys", namespace = "http://www.gallario.com/xsd/project_2_0")
    protected IndexKeys indexKeys;
    // Name is written as an XML attribute, not a child element, so it is not in propOrder.
    @XmlAttribute(name = "name", required = true)
    protected String name;

    /**
     * Gets the value of the targetConnection property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTargetConnection() {
        return targetConnection;
    }

    /**
     * Sets the value of the targetConnection property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTargetConnection(String value) {
        this.targetConnection = value;
    }

    /**
     * Gets the value of the properties property.
     * 
     * @return
     *     possible object is
     *     {@link CubeAggregateProperties }
     *     
     */
    public CubeAggregateProperties getProperties() {
        return properties;
    }

    /**
     * Sets the value of the properties property.
     * 
     * @param value
     *     allowed object is
     *     {@link CubeAggregateProperties }
     *     
     */
    public void setProperties(CubeAggregateProperties value) {
        this.properties = value;
    }

    /**
     * Gets the value of the attributes property.
     * 
     * @return
     *     possible object is
     *     {@link CubeAggregate.Attributes }
     *     
     */
    public CubeAggregate.Attributes getAttributes() {
        return attributes;
    }

    /**
     * Sets the value of the attributes property.
     * 
     * @param value
     *     allowed object is
     *     {@link CubeAggregate.Attributes }
     *     
     */
    public void setAttributes(CubeAggregate.Attributes value) {
        this.attributes = value;
    }
    
    /*
     * Returns the refs whose element name matches the label passed in (e.g. attribute-ref
     * or key-ref), in the order they appear in the aggregate.
     */
	public List<JAXBElement> getRefsOnly(String refType) {
		// Returns a new list holding the same JAXBElement objects. Removing from the result leaves
		// the aggregate unchanged, but changes to an element's value show up in it. The result is
		// empty when attributes is null or nothing matches.
		List<JAXBElement> refs = new ArrayList<JAXBElement>();
        if (getAttributes() != null) {
	        for (JAXBElement elt : getAttributes().getFlatProtoAttribute()) {
	        	if (elt.getName().getLocalPart().equals(refType)) {
	        		refs.add(elt);
	    		}
	    	}
        }
    	return refs;
	}

    /**
     * Gets the value of the partitions property.
     * 
     * @return
     *     possible object is
     *     {@link CubeAggregate.Partitions }
     *     
     */
    public CubeAggregate.Partitions getPartitions() {
        return partitions;
    }

    /**
     * Sets the value of the partitions property.
     * 
     * @param value
     *     allowed object is
     *     {@link CubeAggregate.Partitions }
     *     
     */
    public void setPartitions(CubeAggregate.Partitions value) {
        this.partitions = value;
    }

    /**
     * Gets the value of the distributionKeys property.
     * 
     * @return
     *     possible object is
     *     {@link CubeAggregate.DistributionKeys }
     *     
     */
    public CubeAggregate.DistributionKeys getDistributionKeys() {
        return distributionKeys;
    }

    /**
     * Sets the value of the distributionKeys property.
     * 
     * @param value
     *     allowed object is
     *     {@link CubeAggregate.DistributionKeys }
     *     
     */
    public void setDistributionKeys(CubeAggregate.DistributionKeys value) {
        this.distributionKeys = value;
    }

    /**
     * Gets the value of the indexKeys property.
     * 
     * @return
     *     possible object is
     *     {@link CubeAggregate.IndexKeys }
     *     
     */
    public CubeAggregate.IndexKeys getIndexKeys() {
        return indexKeys;
    }

    /**
     * Sets the value of the indexKeys property.
     * 
     * @param value
     *     allowed object is
     *     {@link CubeAggregate.IndexKeys }
     *     
     */
    public void setIndexKeys(CubeAggregate.IndexKeys value) {
        this.indexKeys = value;
    }

    /**
     * Gets the value of the name property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setName(String value) {
        this.name = value;
    }
    
    // Only key-ref entries in refsList are looked at; all other kinds are skipped. Each missing id
    // is appended at the end of the attributes list, so call sortElements afterwards if order
    // matters.
    public void addKeysIfAbsent(List<JAXBElement<?>> refsList) {
    	for (JAXBElement ref : refsList) {
    		if (ref.getName().getLocalPart().equals("key-ref")) {
    			// The value is assumed to be a FlatProtoAttributeRef, as the key-ref mapping
    			// declares.
    			String refId = ((FlatProtoAttributeRef)ref.getValue()).getId();
    			// Duplicate ids in refsList add one key-ref, because hasRef finds the first one
    			// once it has been appended.
    			if (!getAttributes().hasRef(refId)) {
    				// A fresh ref is built that copies only the id, so the caller's element is
    				// never shared with this aggregate.
    				FlatProtoAttributeRef newKR = new FlatProtoAttributeRef();
    				newKR.setId(refId);
    	        	getAttributes().getFlatProtoAttribute().add(ObjectFactory.createCubeAggregateAttributesKeyRef(newKR));
    			}
    		}
    	}
    }

    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType&gt;
     *   &lt;complexContent&gt;
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
     *       &lt;sequence&gt;
     *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}flat-proto-attribute" maxOccurs="unbounded"/&gt;
     *       &lt;/sequence&gt;
     *     &lt;/restriction&gt;
     *   &lt;/complexContent&gt;
     * &lt;/complexType&gt;
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "flatProtoAttribute"
    })
    public static class Attributes {

        @XmlElementRefs({
            @XmlElementRef(name = "key-ref", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false),
            @XmlElementRef(name = "calculated-member-ref", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false),
            @XmlElementRef(name = "attribute-ref", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false)
        })
        protected List<JAXBElement<?>> flatProtoAttribute;

        /**
         * Gets the value of the flatProtoAttribute property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the flatProtoAttribute property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getFlatProtoAttribute().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link JAXBElement }{@code <}{@link FlatProtoAttributeRef }{@code >}
         * {@link JAXBElement }{@code <}{@link FlatProtoAttributeRef }{@code >}
         * {@link JAXBElement }{@code <}{@link FlatProtoAttributeRef }{@code >}
         * 
         * 
         */
        public List<JAXBElement<?>> getFlatProtoAttribute() {
            if (flatProtoAttribute == null) {
                flatProtoAttribute = new ArrayList<JAXBElement<?>>();
            }
            return this.flatProtoAttribute;
        }
        
	    // Ids are compared with String.compareTo, which is case-sensitive and character by
	    // character. For example, "a10" sorts before "a9". The sort is stable, so equal ids keep
	    // their relative order.
	    public void sortElements() {
			/*
			 * Rebuilds the list with attribute-refs first, then key-refs, each sorted by id,
			 * so the order is the same on every run. Other element types are logged and dropped.
			 */			
			List<JAXBElement<?>> refs = getFlatProtoAttribute();
			List<JAXBElement<?>> attrRefs = new ArrayList<JAXBElement<?>>();     
			List<JAXBElement<?>> keyRefs = new ArrayList<JAXBElement<?>>();     
			for (JAXBElement<?> elt : refs) {
				if (elt.getName().getLocalPart().equals("attribute-ref")) {
					attrRefs.add(elt);
				} else if (elt.getName().getLocalPart().equals("key-ref")) {
					keyRefs.add(elt);
				} else {
					logger.warn("Object type of " + elt.getClass() + " found in aggregate and not recognized");
				}
			}
			Collections.sort(attrRefs, new Comparator<Object>() {
	            public int compare(Object o1, Object o2) {
	                return ((FlatProtoAttributeRef) ((JAXBElement<?>) o1).getValue()).getId().compareTo(((FlatProtoAttributeRef) ((JAXBElement<?>) o2).getValue()).getId());           }
	        });
			Collections.sort(keyRefs, new Comparator<Object>() {
	            public int compare(Object o1, Object o2) {
	                return ((FlatProtoAttributeRef) ((JAXBElement<?>) o1).getValue()).getId().compareTo(((FlatProtoAttributeRef) ((JAXBElement<?>) o2).getValue()).getId());           }
				});
			// refs is this same list, so the loop must finish copying into attrRefs and keyRefs
			// before the clear.
			getFlatProtoAttribute().clear();     
			getFlatProtoAttribute().addAll(attrRefs);     
			getFlatProtoAttribute().addAll(keyRefs);
		}
	    
	    // Only key-ref entries are searched. An attribute-ref with the same id does not count as a
	    // match.
	    public boolean hasRef(String refToFind) {
	    	for (JAXBElement ref : getFlatProtoAttribute()) {
	    		if (ref.getName().getLocalPart().equals("key-ref")) {
	    			String refId = ((FlatProtoAttributeRef)ref.getValue()).getId();
	    			if (refToFind.equals(refId)) {
	    				return true;
	    			}
	    		}
	    	}
	    	return false;
	    }
    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType&gt;
     *   &lt;complexContent&gt;
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
     *       &lt;sequence&gt;
     *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}flat-proto-attribute" maxOccurs="unbounded" minOccurs="0"/&gt;
     *       &lt;/sequence&gt;
     *     &lt;/restriction&gt;
     *   &lt;/complexContent&gt;
     * &lt;/complexType&gt;
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "flatProtoAttribute"
    })
    public static class DistributionKeys {

        // The list holds key-ref, attribute-ref and calculated-member-ref elements, in document
        // order.
        @XmlElementRefs({
            @XmlElementRef(name = "key-ref", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false),
            @XmlElementRef(name = "attribute-ref", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false),
            @XmlElementRef(name = "calculated-member-ref", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false)
        })
        protected List<JAXBElement<?>> flatProtoAttribute;

        /**
         * Gets the value of the flatProtoAttribute property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the flatProtoAttribute property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getFlatProtoAttribute().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link JAXBElement }{@code <}{@link FlatProtoAttributeRef }{@code >}
         * {@link JAXBElement }{@code <}{@link FlatProtoAttributeRef }{@code >}
         * {@link JAXBElement }{@code <}{@link FlatProtoAttributeRef }{@code >}
         * 
         * 
         */
        public List<JAXBElement<?>> getFlatProtoAttribute() {
            // The list is created on first use, so sortElements and callers never see null.
            if (flatProtoAttribute == null) {
                flatProtoAttribute = new ArrayList<JAXBElement<?>>();
            }
            return this.flatProtoAttribute;
        }
        
 	    // Same result as Attributes.sortElements. Any calculated-member-ref here is logged and
 	    // removed, because only attribute-ref and key-ref are kept.
 	    public void sortElements() {
 			/*
 			 * Rebuilds the list with attribute-refs first, then key-refs, each sorted by id,
 			 * so the order is the same on every run. Other element types are logged and dropped.
 			 */			
 			List<JAXBElement<?>> refs = getFlatProtoAttribute();
 			List<JAXBElement<?>> attrRefs = new ArrayList<JAXBElement<?>>();     
 			List<JAXBElement<?>> keyRefs = new ArrayList<JAXBElement<?>>();     
 			for (JAXBElement<?> elt : refs) {
 				if (elt.getName().getLocalPart().equals("attribute-ref")) {
 					attrRefs.add(elt);
 				} else if (elt.getName().getLocalPart().equals("key-ref")) {
 					keyRefs.add(elt);
 				} else {
 					logger.warn("Object type of " + elt.getClass() + " found in aggregate and not recognized");
 				}
 			}
 			Collections.sort(attrRefs, new Comparator<Object>() {
 	            public int compare(Object o1, Object o2) {
 	                return ((FlatProtoAttributeRef) ((JAXBElement<?>) o1).getValue()).getId().compareTo(((FlatProtoAttributeRef) ((JAXBElement<?>) o2).getValue()).getId());           }
 	        });
 			Collections.sort(keyRefs, new Comparator<Object>() {
 	            public int compare(Object o1, Object o2) {
 	                return ((FlatProtoAttributeRef) ((JAXBElement<?>) o1).getValue()).getId().compareTo(((FlatProtoAttributeRef) ((JAXBElement<?>) o2).getValue()).getId());           }
 				});
 			// refs is this same list, so the copies above must be complete before the clear.
 			getFlatProtoAttribute().clear();     
 			getFlatProtoAttribute().addAll(attrRefs);     
 			getFlatProtoAttribute().addAll(keyRefs);
 		}
     }


    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType&gt;
     *   &lt;complexContent&gt;
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
     *       &lt;sequence&gt;
     *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}index" maxOccurs="unbounded" minOccurs="0"/&gt;
     *       &lt;/sequence&gt;
     *     &lt;/restriction&gt;
     *   &lt;/complexContent&gt;
     * &lt;/complexType&gt;
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "index"
    })
    public static class IndexKeys {

        // With field access and no annotation, each entry maps to a child element named after the
        // field, "index".
        protected List<Index> index;

        /**
         * Gets the value of the index property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the index property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getIndex().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link Index }
         * 
         * 
         */
        public List<Index> getIndex() {
            // The list is created on first use, so this never returns null and additions are
            // marshalled.
            if (index == null) {
                index = new ArrayList<Index>();
            }
            return this.index;
        }

    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType&gt;
     *   &lt;complexContent&gt;
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
     *       &lt;sequence&gt;
     *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}flat-proto-attribute" maxOccurs="unbounded" minOccurs="0"/&gt;
     *       &lt;/sequence&gt;
     *     &lt;/restriction&gt;
     *   &lt;/complexContent&gt;
     * &lt;/complexType&gt;
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "flatProtoAttribute"
    })
    public static class Partitions {

        // The list holds attribute-ref, key-ref and calculated-member-ref elements, in document
        // order.
        @XmlElementRefs({
            @XmlElementRef(name = "attribute-ref", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false),
            @XmlElementRef(name = "key-ref", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false),
            @XmlElementRef(name = "calculated-member-ref", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false)
        })
        protected List<JAXBElement<?>> flatProtoAttribute;

        /**
         * Gets the value of the flatProtoAttribute property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the flatProtoAttribute property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getFlatProtoAttribute().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link JAXBElement }{@code <}{@link FlatProtoAttributeRef }{@code >}
         * {@link JAXBElement }{@code <}{@link FlatProtoAttributeRef }{@code >}
         * {@link JAXBElement }{@code <}{@link FlatProtoAttributeRef }{@code >}
         * 
         * 
         */
        public List<JAXBElement<?>> getFlatProtoAttribute() {
            // The list is created on first use, so sortElements and callers never see null.
            if (flatProtoAttribute == null) {
                flatProtoAttribute = new ArrayList<JAXBElement<?>>();
            }
            return this.flatProtoAttribute;
        }
        
 	    // Same result as Attributes.sortElements: attribute-refs first, then key-refs, each sorted
 	    // by id. Any calculated-member-ref partition entry is logged and removed.
 	    public void sortElements() {
 			/*
 			 * Rebuilds the list with attribute-refs first, then key-refs, each sorted by id,
 			 * so the order is the same on every run. Other element types are logged and dropped.
 			 */			
 			List<JAXBElement<?>> refs = getFlatProtoAttribute();
 			List<JAXBElement<?>> attrRefs = new ArrayList<JAXBElement<?>>();     
 			List<JAXBElement<?>> keyRefs = new ArrayList<JAXBElement<?>>();     
 			for (JAXBElement<?> elt : refs) {
 				if (elt.getName().getLocalPart().equals("attribute-ref")) {
 					attrRefs.add(elt);
 				} else if (elt.getName().getLocalPart().equals("key-ref")) {
 					keyRefs.add(elt);
 				} else {
 					logger.warn("Object type of " + elt.getClass() + " found in aggregate and not recognized");
 				}
 			}
 			Collections.sort(attrRefs, new Comparator<Object>() {
 	            public int compare(Object o1, Object o2) {
 	                return ((FlatProtoAttributeRef) ((JAXBElement<?>) o1).getValue()).getId().compareTo(((FlatProtoAttributeRef) ((JAXBElement<?>) o2).getValue()).getId());           }
 	        });
 			Collections.sort(keyRefs, new Comparator<Object>() {
 	            public int compare(Object o1, Object o2) {
 	                return ((FlatProtoAttributeRef) ((JAXBElement<?>) o1).getValue()).getId().compareTo(((FlatProtoAttributeRef) ((JAXBElement<?>) o2).getValue()).getId());           }
 				});
 			// refs is this same list, so the loop above must finish before the clear, or the refs
 			// would be lost.
 			getFlatProtoAttribute().clear();     
 			getFlatProtoAttribute().addAll(attrRefs);     
 			getFlatProtoAttribute().addAll(keyRefs);
 		}
     }

}
