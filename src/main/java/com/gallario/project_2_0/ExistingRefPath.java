package com.gallario.project_2_0;

import com.gallario.utils.Tools;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * &lt;p&gt;Java class for existingRefPath complex type.
 */
 @XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "existingRefPath", namespace = "http://www.gallario.com/xsd/project_2_0", propOrder = {
        "ref"
})
public class ExistingRefPath {

    @XmlElement(namespace = "http://www.gallario.com/xsd/project_2_0")
    protected List<Ref> ref;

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
     * {@link ExistingRefPath.Ref }
     *
     *
     * @return
     *     The value of the ref property.
     */
    public List<Ref> getRef() {
        // The list is created on first access, so a path read from XML with no ref elements gives
        // an empty list rather than null. Callers and JAXB both add to this same list.
        if (ref == null) {
            ref = new ArrayList<>();
        }
        return ref;
    }

    // Copies every ref as a new Ref with the same id, but only if asProject.rolePlayFromId gives a
    // non-empty string for each id. If any single id does not resolve, the result is null, so
    // callers get the whole path or nothing. An empty path gives an empty copy, not null.
    public ExistingRefPath copyRolePlayRefPathIfExists(Schema asProject) {
        if (this == null) {
            return null;
        }
        ExistingRefPath newRefPath = new ExistingRefPath();
        for (Ref ref : this.getRef()) {
            if (Tools.hasStringValue(asProject.rolePlayFromId(ref.getId()))) {
                newRefPath.getRef().add(new Ref(ref.getId()));
            }
            else {
                return null;
            }
        }
        return newRefPath;
    }

    // Falls back to an empty string, not null, when Tools.hasListValueAny rejects the list. The
    // first ref's own id is returned as stored and may be null.
    public String getFirstId() {
        if (Tools.hasListValueAny(this.getRef())) {
            return this.getRef().get(0).getId();
        }
        else {
            return "";
        }
    }

    /**
     * &lt;p&gt;Java class for anonymous complex type.
     */
     @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Ref {

        @XmlAttribute(name = "id", required = true)
        protected String id;

        /**
         * JAXB needs this no-argument constructor to create Ref instances while unmarshalling.
         */
        public Ref() {}

        public Ref(String id) {
            this.id = id;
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
    }
}
