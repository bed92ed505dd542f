package com.gallario.project_2_0;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * new-ref is marshalled before any ref elements.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "levelSecondaryRefPath", namespace = "http://www.gallario.com/xsd/project_2_0", propOrder = {
    "newRef",
    "ref"
})
public class LevelSecondaryRefPath {

    // Required in the schema, but the Java field can still be null. KeyedAttributeRef null-checks
    // it before use.
    @XmlElement(name = "new-ref", namespace = "http://www.gallario.com/xsd/project_2_0", required = true)
    protected NewRef newRef;
    // Matching in KeyedAttributeRef reads only newRef and never compares this list.
    @XmlElement(namespace = "http://www.gallario.com/xsd/project_2_0")
    protected List<Ref> ref;

    /**
     * Gets the value of the newRef property.
     * 
     * @return
     *     possible object is
     *     {@link NewRef }
     *     
     */
    public NewRef getNewRef() {
        return newRef;
    }

    /**
     * Sets the value of the newRef property.
     * 
     * @param value
     *     allowed object is
     *     {@link NewRef }
     *     
     */
    public void setNewRef(NewRef value) {
        this.newRef = value;
    }

    /**
     * Gets the value of the ref property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the ref property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getRef().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Ref }
     * 
     * 
     */
    public List<Ref> getRef() {
        // Created on first access, so callers always get a list and can add to it directly. An
        // empty list marshals no ref elements.
        if (ref == null) {
            ref = new ArrayList<Ref>();
        }
        return this.ref;
    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element ref="ref-naming"/>
     *       &lt;/sequence>
     *       &lt;attribute name="ref-id" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "refNaming"
    })
    public static class NewRef {

        // Returned by KeyedAttributeRef.refNamingString and rolePlayString when it has a value. It
        // is the only field compared when matching with a different ref id.
        @XmlElement(name = "ref-naming", namespace = "http://www.gallario.com/xsd/project_2_0")
        protected String refNaming;
        // Declared without a namespace, so this attribute is unqualified while ref-naming is
        // qualified. newRefsMatch compares it, but the different-ref-id matching ignores it.
        @XmlAttribute(name = "ref-id", required = true)
        protected String refId;

        /**
         * Gets the value of the refNaming property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getRefNaming() {
            return refNaming;
        }

        /**
         * Sets the value of the refNaming property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setRefNaming(String value) {
            this.refNaming = value;
        }

        /**
         * Gets the value of the refId property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getRefId() {
            return refId;
        }

        /**
         * Sets the value of the refId property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setRefId(String value) {
            this.refId = value;
        }

    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;attribute name="id" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Ref {

        /**
         * Required in the schema. Ref carries nothing else.
         */
        @XmlAttribute(name = "id", required = true)
        protected String id;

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

    }

}
