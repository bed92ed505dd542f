package com.gallario.project_2_0;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlType;

/**
 * This is used for search condition values that can be either empty or just a string. The string could be empty.
 *
 * <p>
 * Java class for empty-value-spec complex type. <p> The following schema fragment specifies the expected content
 * contained within this class. <pre> <complexType name="empty-value-spec"> <choice> <element name="value"
 * type="{http://www.gallario.com/xsd/project_2_0}stringType"/> <element name="empty"
 * type="{http://www.gallario.com/xsd/project_2_0}EmptyElement"/> </choice> </complexType> </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "emptyValueSpec", namespace = "http://www.gallario.com/xsd/project_2_0", propOrder = {
    "emptyOrValue"
})
public class EmptyValueSpec {

    // This schema choice is held as a list. An "empty" element unmarshals to EmptyElement and a
    // "value" element to String, so the entry's class tells which was present.
    @XmlElements({
        @XmlElement(name = "empty", namespace = "http://www.gallario.com/xsd/project_2_0", type = EmptyElement.class),
        @XmlElement(name = "value", namespace = "http://www.gallario.com/xsd/project_2_0", type = String.class)
    })
    protected List<Object> emptyOrValue;

    /**
     * Gets the value of the emptyOrValue property.
     *
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot.
     * Therefore any modification you make to the returned list will be present
     * inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the emptyOrValue property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     * getEmptyOrValue().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link EmptyElement }
     * {@link String }
     */
    public List<Object> getEmptyOrValue() {
        // The list is created on first access, so the getter never returns null.
        if (emptyOrValue == null) {
            emptyOrValue = new ArrayList<Object>();
        }

        return this.emptyOrValue;
    }

    /**
     * returns true if it is the empty element
     *
     * @return false when the first entry is a string value, otherwise true
     */
    public Boolean isEmpty() {
        // Only the first entry is checked. A null or empty list, or an EmptyElement first, counts
        // as empty. A value of "" is a String, so it counts as not empty.
        if (this.emptyOrValue != null && !this.emptyOrValue.isEmpty() && this.emptyOrValue.get(0).getClass().equals(String.class)) {
            return false;
        }

        return true;
    }
}
