package com.gallario.project_2_0;

import com.gallario.utils.Tools;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Ties a data set column to an attribute by id. The optional ref path carries the naming used by
 * getIdPrefix.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "dataSetAttributeRef", namespace = "http://www.gallario.com/xsd/project_2_0", propOrder = {
    "refPath",
    "column"
})
public class DataSetAttributeRef {

    @XmlElement(name = "ref-path", namespace = "http://www.gallario.com/xsd/project_2_0")
    protected RefPath refPath;

    @XmlElement(namespace = "http://www.gallario.com/xsd/project_2_0", required = true)
    protected String column;

    @XmlAttribute(name = "id", required = true)
    protected String id;

    // Stays null when the attribute is absent, so absence is distinct from false.
    @XmlAttribute(name = "unique")
    protected Boolean unique;

    // Held as a String, not a Boolean. Null means the attribute is absent and is left out when
    // marshalling.
    @XmlAttribute(name = "complete")
    protected String complete;

    /**
     * Gets the value of the refPath property.
     *
     * @return possible object is {@link RefPath }
     *
     */
    public RefPath getRefPath() {
        return refPath;
    }

    /**
     * Sets the value of the refPath property.
     *
     * @param value allowed object is {@link RefPath }
     *
     */
    public void setRefPath(RefPath value) {
        this.refPath = value;
    }

    /**
     * Gets the value of the column property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getColumn() {
        return column;
    }

    /**
     * Sets the value of the column property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setColumn(String value) {
        this.column = value;
    }

    /**
     * Gets the value of the id property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getId() {
        return id;
    }

    /**
     * Sets the value of the id property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setId(String value) {
        this.id = value;
    }

    /**
     * Gets the value of the unique property.
     *
     * @return possible object is {@link Boolean }
     *
     */
    public Boolean isUnique() {
        return unique;
    }

    /**
     * Sets the value of the unique property.
     *
     * @param value allowed object is {@link Boolean }
     *
     */
    public void setUnique(Boolean value) {
        this.unique = value;
    }

    /**
     * Gets the value of the complete property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getComplete() {
        // Reads an absent attribute as "false", so callers never get null. The field stays null,
        // so marshalling still omits it.
        if (complete == null) {
            return "false";
        } else {
            return complete;
        }
    }

    /**
     * Sets the value of the complete property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setComplete(String value) {
        this.complete = value;
    }

    // Appends the new ref's naming to the id when Tools.hasStringValue accepts it. For example, id
    // "a1" with naming "_x" gives "a1_x". Otherwise the plain id is returned.
    public String getIdPrefix() {

        if ((this.getRefPath() != null)
                && (this.getRefPath().getNewRef() != null)
                && (Tools.hasStringValue(this.getRefPath().getNewRef().getRefNaming()))) {
            return this.id + this.getRefPath().getNewRef().getRefNaming();
        } else {
            return this.id;
        }
    }
}
