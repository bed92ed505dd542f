package com.gallario.project_2_0;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for refPath complex type.
 * <p>
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;complexType name="refPath">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}new-ref"/>
 *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}ref" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "refPath", namespace = "http://www.gallario.com/xsd/project_2_0", propOrder = {
        "newRef",
        "ref"
})
public class RefPath {

    // new-ref is written first and the ref entries follow, as propOrder sets. Nothing in this
    // class creates a NewRef, so it stays null until setNewRef is called or it is read from XML.
    @XmlElement(name = "new-ref", namespace = "http://www.gallario.com/xsd/project_2_0")
    protected NewRef newRef;
    // The steps of the path in document order, each carrying only an id.
    @XmlElement(namespace = "http://www.gallario.com/xsd/project_2_0")
    protected List<Ref> ref;

    /**
     * Gets the value of the newRef property.
     *
     * @return possible object is
     * {@link NewRef }
     */
    public NewRef getNewRef() {
        return newRef;
    }

    /**
     * Sets the value of the newRef property.
     *
     * @param value allowed object is
     *              {@link NewRef }
     */
    public void setNewRef(NewRef value) {
        this.newRef = value;
    }

    /**
     * Gets the value of the ref property.
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the ref property.
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getRef().add(newItem);
     * </pre>
     * <p>
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Ref }
     *
     * @return the ref property
     */
    public List<Ref> getRef() {
        // Never returns null, so an absent ref list and an empty one look the same to callers.
        // reformatDefaultsPerspectives treats a size of zero as an empty path and removes the
        // path.
        if (ref == null) {
            ref = new ArrayList<>();
        }
        return this.ref;
    }


    /**
     * <p>Java class for anonymous complex type.
     * <p>
     * <p>The following schema fragment specifies the expected content contained within this class.
     * <p>
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}ref-naming"/>
     *       &lt;/sequence>
     *       &lt;attribute name="ref-id" use="required" type="{http://www.gallario.com/xsd/project_2_0}mandatory-id" />
     *       &lt;attribute name="attribute-id" use="required" type="{http://www.gallario.com/xsd/project_2_0}mandatory-id" />
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "refNaming"
    })
    public static class NewRef {

        // ref-naming is a child element, while ref-id and attribute-id are attributes. The
        // required flags describe the schema; the setters still accept null.
        @XmlElement(name = "ref-naming", namespace = "http://www.gallario.com/xsd/project_2_0", required = true)
        protected String refNaming;
        @XmlAttribute(name = "ref-id", required = true)
        protected String refId;
        @XmlAttribute(name = "attribute-id", required = true)
        protected String attributeId;

        /**
         * Gets the value of the refNaming property.
         *
         * @return possible object is
         * {@link String }
         */
        public String getRefNaming() {
            return refNaming;
        }

        /**
         * Sets the value of the refNaming property.
         *
         * @param value allowed object is
         *              {@link String }
         */
        public void setRefNaming(String value) {
            this.refNaming = value;
        }

        /**
         * Gets the value of the refId property.
         *
         * @return possible object is
         * {@link String }
         */
        public String getRefId() {
            return refId;
        }

        /**
         * Sets the value of the refId property.
         *
         * @param value allowed object is
         *              {@link String }
         */
        public void setRefId(String value) {
            this.refId = value;
        }

        /**
         * Gets the value of the attributeId property.
         *
         * @return possible object is
         * {@link String }
         */
        public String getAttributeId() {
            return attributeId;
        }

        /**
         * Sets the value of the attributeId property.
         *
         * @param value allowed object is
         *              {@link String }
         */
        public void setAttributeId(String value) {
            this.attributeId = value;
        }

    }


    /**
     * <p>Java class for anonymous complex type.
     * <p>
     * <p>The following schema fragment specifies the expected content contained within this class.
     * <p>
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;attribute name="id" use="required" type="{http://www.gallario.com/xsd/project_2_0}mandatory-id" />
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Ref {

        /**
         * Holds only the id of one step in the path. The setter accepts null even though the
         * attribute is required in the schema.
         */
        @XmlAttribute(name = "id", required = true)
        protected String id;

        /**
         * Gets the value of the id property.
         *
         * @return possible object is
         * {@link String }
         */
        public String getId() {
            return id;
        }

        /**
         * Sets the value of the id property.
         *
         * @param value allowed object is
         *              {@link String }
         */
        public void setId(String value) {
            this.id = value;
        }

    }

}
