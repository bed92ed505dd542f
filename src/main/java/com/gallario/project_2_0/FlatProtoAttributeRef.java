package com.gallario.project_2_0;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * &lt;p&gt;Java class for flatProtoAttributeRef complex type.
 */
 @XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "flatProtoAttributeRef", namespace = "http://www.gallario.com/xsd/project_2_0", propOrder = {
        "refPath"
})
@XmlSeeAlso({
        // XmlSeeAlso makes JAXB bind the subclass as well, so it can appear where this type is
        // declared.
        PerspectiveFlatAttributeRef.class
})
public class FlatProtoAttributeRef {

    @XmlElement(name = "ref-path", namespace = "http://www.gallario.com/xsd/project_2_0")
    protected ExistingRefPath refPath;
    @XmlAttribute(name = "id")
    protected String id;

    /**
     * Gets the value of the refPath property.
     *
     * @return
     *     possible object is
     *     {@link ExistingRefPath }
     *
     */
    public ExistingRefPath getRefPath() {
        return refPath;
    }

    /**
     * Sets the value of the refPath property.
     *
     * @param value
     *     allowed object is
     *     {@link ExistingRefPath }
     *
     */
    public void setRefPath(ExistingRefPath value) {
        this.refPath = value;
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

    // The key is this id followed by the first ref id, with no separator. For example, id "a1"
    // with first ref "r9" gives "a1r9". With no ref path, or an empty one, it is just the id.
    public String getUniqueId() {
        if (this.getRefPath() == null ||this.getRefPath().getRef() == null || this.getRefPath().getRef().size() == 0) {
            return this.getId();
        }
        else {
            return this.getId() + this.getRefPath().getRef().get(0).getId();
        }
    }

    // Returns null when there is no ref path or the path has no refs. Otherwise it returns the
    // first ref's id.
    public String findFirstRefPathRefId(Schema asProject) {
        if (this.getRefPath() == null || this.getRefPath().getRef() == null || this.getRefPath().getRef().size() <= 0) {
            return null;
        }
        return this.getRefPath().getRef().get(0).getId();
    }

    // Collects the ref ids in path order. It returns null rather than an empty list when there are
    // none, so callers must check for null.
    public List<String> findRefPathRefIds(Schema asProject) {
        List<String> refs = new ArrayList<String>();
        if (this.getRefPath() != null && this.getRefPath().getRef() != null && this.getRefPath().getRef().size() > 0) {
            for (ExistingRefPath.Ref ref : this.getRefPath().getRef()) {
                refs.add(ref.getId());
            }

        }
        if (refs.size() > 0) {
            return refs;
        }
        return null;
    }
}
