package com.gallario.project_2_0;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for principals complex type.
 * <p>
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;complexType name="principals">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;choice maxOccurs="unbounded" minOccurs="0">
 *           &lt;element ref="{http://www.gallario.com/xsd/project_2_0}user"/>
 *           &lt;element ref="{http://www.gallario.com/xsd/project_2_0}group"/>
 *         &lt;/choice>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "principals", namespace = "http://www.gallario.com/xsd/project_2_0", propOrder = {
        "userOrGroup"
})
public class Principals {

    // Users and groups share one list in document order. Each entry must be a User or a Group. On
    // writing, the element name is picked from the entry's class, and on reading the element name
    // decides which class is created. The list is typed Object, so the compiler does not enforce
    // this.
    @XmlElements({
            @XmlElement(name = "user", namespace = "http://www.gallario.com/xsd/project_2_0", type = User.class),
            @XmlElement(name = "group", namespace = "http://www.gallario.com/xsd/project_2_0", type = Group.class)
    })
    protected List<Object> userOrGroup;

    /**
     * Gets the value of the userOrGroup property.
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the userOrGroup property.
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getUserOrGroup().add(newItem);
     * </pre>
     * <p>
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link User }
     * {@link Group }
     *
     * @return the userOrGroup property
     */
    public List<Object> getUserOrGroup() {
        // Never returns null. The created list is kept, so adding to it changes this object.
        if (userOrGroup == null) {
            userOrGroup = new ArrayList<>();
        }
        return this.userOrGroup;
    }

}
