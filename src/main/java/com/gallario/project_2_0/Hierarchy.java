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
 * &lt;p&gt;Java class for hierarchy complex type.
 */
 @XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "hierarchy", namespace = "http://www.gallario.com/xsd/project_2_0", propOrder = {
        "properties",
        "level"
})
public class Hierarchy
        extends MandatoryId
{

    @XmlElement(namespace = "http://www.gallario.com/xsd/project_2_0")
    protected HierarchyProperties properties;
    // Required in the schema, but the list can still be empty in memory. An empty list is
    // marshalled with no level elements.
    @XmlElement(namespace = "http://www.gallario.com/xsd/project_2_0", required = true)
    protected List<Level> level;
    @XmlAttribute(name = "name")
    protected String name;

    /**
     * Gets the value of the properties property.
     *
     * @return
     *     possible object is
     *     {@link HierarchyProperties }
     *
     */
    public HierarchyProperties getProperties() {
        return properties;
    }
    public void setProperties(HierarchyProperties value) {
        this.properties = value;
    }

    /**
     * Gets the value of the level property.
     *
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the level property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getLevel().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Level }
     *
     *
     * @return
     *     The value of the level property.
     */
    public List<Level> getLevel() {
        // Created on first access, so callers always get a list they can modify.
        if (level == null) {
            level = new ArrayList<Level>();
        }
        return this.level;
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
    public void setName(String value) {
        this.name = value;
    }

    // Returns the id field when it is set. Otherwise Tools.coalesce falls back to the value from
    // super.getId().
    @Override
    public String getId() {
        return Tools.coalesce(this.id, super.getId());
    }

    // Writes the inherited id field directly, without calling super.setId.
    @Override
    public void setId(String value) {
        this.id = value;
    }
}
