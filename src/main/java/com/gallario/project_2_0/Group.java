package com.gallario.project_2_0;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * &lt;p&gt;Java class for group complex type.
 */
 @XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "group", namespace = "http://www.gallario.com/xsd/project_2_0", propOrder = {
        "permission"
})
public class Group {

    // Permissions are kept in document order, and marshalling writes them back in the same order.
    @XmlElement(namespace = "http://www.gallario.com/xsd/project_2_0")
    protected List<Permission> permission;
    // The id is required in the schema. Input that lacks it still unmarshals, leaving the field
    // null.
    @XmlAttribute(name = "id", required = true)
    protected String id;

    /**
     * Gets the value of the permission property.
     *
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the permission property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getPermission().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Permission }
     *
     *
     * @return
     *     The value of the permission property.
     */
    public List<Permission> getPermission() {
        // Created on first access, so a group with no permission elements reads as an empty list.
        // There is no setter: changes are made on the returned list.
        if (permission == null) {
            permission = new ArrayList<Permission>();
        }
        return this.permission;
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
