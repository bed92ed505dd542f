package com.gallario.project_2_0;

import com.gallario.utils.Tools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementRefs;
import javax.xml.bind.annotation.XmlType;

/**
 * &lt;p&gt;Java class for hierarchyProperties complex type.
 */
 @XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "hierarchyProperties", namespace = "http://www.gallario.com/xsd/project_2_0", propOrder = {
        "nameOrDescriptionOrNotes"
})
public class HierarchyProperties {

    // Every property kind shares one ordered list of JAXBElements. Entries are told apart only by
    // element local name. The list order is the order written out, and the same name may appear
    // more than once.
    @XmlElementRefs({
            @XmlElementRef(name = "description", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false),
            @XmlElementRef(name = "folder", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false),
            @XmlElementRef(name = "property", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false),
            @XmlElementRef(name = "default-member", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false),
            @XmlElementRef(name = "caption", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false),
            @XmlElementRef(name = "filter-empty", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false),
            @XmlElementRef(name = "name", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false),
            @XmlElementRef(name = "notes", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false),
            @XmlElementRef(name = "visible", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false)
    })
    protected List<JAXBElement<?>> nameOrDescriptionOrNotes;

    /**
     * Gets the value of the nameOrDescriptionOrNotes property.
     *
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the nameOrDescriptionOrNotes property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getNameOrDescriptionOrNotes().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link JAXBElement }{@code <}{@link DefaultMember }{@code >}
     * {@link JAXBElement }{@code <}{@link String }{@code >}
     * {@link JAXBElement }{@code <}{@link FilterEmptyValuesSetting }{@code >}
     * {@link JAXBElement }{@code <}{@link String }{@code >}
     * {@link JAXBElement }{@code <}{@link String }{@code >}
     * {@link JAXBElement }{@code <}{@link String }{@code >}
     * {@link JAXBElement }{@code <}{@link PropertyValue }{@code >}
     * {@link JAXBElement }{@code <}{@link Boolean }{@code >}
     * {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     *
     * @return
     *     The value of the nameOrDescriptionOrNotes property.
     */
    public List<JAXBElement<?>> getNameOrDescriptionOrNotes() {
        if (nameOrDescriptionOrNotes == null) {
            nameOrDescriptionOrNotes = new ArrayList<JAXBElement<?>>();
        }
        return this.nameOrDescriptionOrNotes;
    }

    // This and the other set methods append a new entry and never replace an existing one, so
    // calling one twice leaves two entries. Readers return the first match, so the older value
    // wins. To replace a value, call removeProperty first.
    public void setVisibleProperty(Boolean value) {
        List<JAXBElement<?>> props = this.getNameOrDescriptionOrNotes();
        props.add(ObjectFactory.createHierarchyPropertiesVisible(value));
    }

    public void setNameProperty(String value) {
        List<JAXBElement<?>> props = this.getNameOrDescriptionOrNotes();
        props.add(ObjectFactory.createHierarchyPropertiesName(value));
    }

    public void setCaptionProperty(String value) {
        List<JAXBElement<?>> props = this.getNameOrDescriptionOrNotes();
        props.add(ObjectFactory.createHierarchyPropertiesCaption(value));
    }

    public void setDescriptionProperty(String value) {
        List<JAXBElement<?>> props = this.getNameOrDescriptionOrNotes();
        props.add(ObjectFactory.createHierarchyPropertiesDescription(value));
    }

    public void setFolderProperty(String value) {
        List<JAXBElement<?>> props = this.getNameOrDescriptionOrNotes();
        props.add(ObjectFactory.createHierarchyPropertiesFolder(value));
    }

    public void setFilterEmpty(FilterEmptyValuesSetting value) {
        List<JAXBElement<?>> props = this.getNameOrDescriptionOrNotes();
        props.add(ObjectFactory.createHierarchyPropertiesFilterEmpty(value));
    }

    public void setDefaultMember(DefaultMember value) {
        List<JAXBElement<?>> props = this.getNameOrDescriptionOrNotes();
        props.add(ObjectFactory.createHierarchyPropertiesDefaultMember(value));
    }

    // Matches on local name, such as "caption", and returns the first match's value through
    // toString(). A visible entry gives "true" or "false". Returns null when no entry matches.
    public String getPropValue(String type) {
        for (JAXBElement elt : this.getNameOrDescriptionOrNotes()) {
            if (elt.getName().getLocalPart().equals(type)) {
                return elt.getValue().toString();
            }
        }
        return null;
    }

    // Skips default-member entries whose literal member has no value and returns the first one
    // that does, or "" if none. Every default-member entry is cast to DefaultMember.
    public String getDefaultMemberLiteral() {
        for (JAXBElement elt : this.getNameOrDescriptionOrNotes()) {
            if (elt.getName().getLocalPart().equals("default-member") && Tools.hasStringValue(((DefaultMember)elt.getValue()).getLiteralMember())) {
                return ((DefaultMember)elt.getValue()).getLiteralMember();
            }
        }
        return "";
    }

    // Returns the first non-null applyOnlyWhenInQuery among default-member entries, or null if
    // none.
    public Boolean getDefaultMemberApplyInQuery() {
        for (JAXBElement elt : this.getNameOrDescriptionOrNotes()) {
            if (elt.getName().getLocalPart().equals("default-member") && ((DefaultMember)elt.getValue()).getApplyOnlyWhenInQuery() != null) {
                return ((DefaultMember)elt.getValue()).getApplyOnlyWhenInQuery();
            }
        }
        return null;
    }

    // Returns the first default-member entry whatever its content, or null if there is none.
    public DefaultMember getDefaultMember() {
        for (JAXBElement elt : this.getNameOrDescriptionOrNotes()) {
            if (elt.getName().getLocalPart().equals("default-member")) {
                return (DefaultMember)elt.getValue();
            }
        }
        return null;
    }

    // Rebuilds the list so the new filter-empty entry comes after all caption, visible and folder
    // entries and before everything else. Order within each group is kept. For example, [name,
    // caption, description, visible] becomes [caption, visible, filter-empty, name, description].
    // An existing filter-empty entry falls into the second group, after the new one, so readers
    // see the new value first.
    public void insertFilterEmpty(FilterEmptyValuesSetting value) {
        List<JAXBElement<?>> newProps = new ArrayList<JAXBElement<?>>();
        for (JAXBElement elt : this.getNameOrDescriptionOrNotes()) {
            if (Tools.inList(elt.getName().getLocalPart(), Arrays.asList(new String[]{"caption", "visible", "folder"}))) {
                newProps.add(elt);
            }
        }
        newProps.add(ObjectFactory.createHierarchyPropertiesFilterEmpty(value));
        for (JAXBElement elt : this.getNameOrDescriptionOrNotes()) {
            if (!Tools.inList(elt.getName().getLocalPart(), Arrays.asList(new String[]{"caption", "visible", "folder"}))) {
                newProps.add(elt);
            }
        }
        // Clears and refills the same list instead of assigning a new one. References already
        // returned by getNameOrDescriptionOrNotes() therefore see the change.
        this.getNameOrDescriptionOrNotes().clear();
        this.getNameOrDescriptionOrNotes().addAll(newProps);
    }

    // Removes every entry with that local name, not just the first. A name that is not present
    // leaves the list unchanged.
    public void removeProperty(String value) {
        List<JAXBElement<?>> newList = new ArrayList<JAXBElement<?>>();
        for (JAXBElement elt : this.getNameOrDescriptionOrNotes()) {
            if (!elt.getName().getLocalPart().equals(value)) {
                newList.add(elt);
            }
        }
        this.getNameOrDescriptionOrNotes().clear();
        this.getNameOrDescriptionOrNotes().addAll(newList);
    }
}
