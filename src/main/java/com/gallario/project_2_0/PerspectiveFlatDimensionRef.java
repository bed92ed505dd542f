package com.gallario.project_2_0;

import com.gallario.utils.Tools;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A perspective flat dimension
 * 
 *             	
 * <p>Java class for perspectiveFlatDimensionRef.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;complexType name="perspectiveFlatDimensionRef">
 *   &lt;complexContent>
 *     &lt;extension base="{http://www.gallario.com/xsd/project_2_0}mandatoryId">
 *       &lt;sequence>
 *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}ref-path" minOccurs="0"/>
 *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}properties" minOccurs="0"/>
 *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}flat-hierarchy-ref" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "perspectiveFlatDimensionRef", namespace = "http://www.gallario.com/xsd/project_2_0", propOrder = {
    "refPath",
    "properties",
    "flatHierarchyRef"
})
public class PerspectiveFlatDimensionRef
    extends MandatoryId
{
    // Shared logger for every instance of this class.
    private static final Logger logger = LogManager.getLogger(PerspectiveFlatDimensionRef.class);

    @XmlElement(name = "ref-path", namespace = "http://www.gallario.com/xsd/project_2_0")
    protected ExistingRefPath refPath;
    @XmlElement(namespace = "http://www.gallario.com/xsd/project_2_0")
    protected PerspectiveProperties properties;
    @XmlElement(name = "flat-hierarchy-ref", namespace = "http://www.gallario.com/xsd/project_2_0")
    protected List<PerspectiveFlatHierarchyRef> flatHierarchyRef;
    
    public PerspectiveFlatDimensionRef() {}
    
    // When no role-play ids are given, refPath is left null, unlike the attribute ref, which sets
    // an empty path. Properties are always created.
    public PerspectiveFlatDimensionRef(String refId, Boolean visible, List<String> rolePlayIds) {
        setId(refId);
        if (Tools.hasListValue(rolePlayIds)) {        
            ExistingRefPath path = new ExistingRefPath();
            for (String rolePlayId : rolePlayIds) {
                ExistingRefPath.Ref ref = new ExistingRefPath.Ref();
                ref.setId(rolePlayId);
                path.getRef().add(ref);
            }
            setRefPath(path);
        }
        PerspectiveProperties props = new PerspectiveProperties();
        // A null visible defaults to true here, while the attribute ref defaults it through
        // Tools.isTrueDefaultFalse.
        if (visible == null) {
            props.setVisible(true);
        }
        else {
            props.setVisible(visible);
        }
        this.properties = props;
    }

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
     * Gets the value of the properties property.
     * 
     * @return
     *     possible object is
     *     {@link PerspectiveProperties }
     *     
     */
    public PerspectiveProperties getProperties() {
        return properties;
    }

    /**
     * Sets the value of the properties property.
     * 
     * @param value
     *     allowed object is
     *     {@link PerspectiveProperties }
     *     
     */
    public void setProperties(PerspectiveProperties value) {
        this.properties = value;
    }

    /**
     * Gets the value of the flatHierarchyRef property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the flatHierarchyRef property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getFlatHierarchyRef().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link PerspectiveFlatHierarchyRef }
     * 
     */
    public List<PerspectiveFlatHierarchyRef> getFlatHierarchyRef() {        
        // Created on first access, so this getter never returns null, and calling it stores an
        // empty list. Add items through the returned live list.
        if (flatHierarchyRef == null) {
            flatHierarchyRef = new ArrayList<PerspectiveFlatHierarchyRef>();
        }
        return this.flatHierarchyRef;
    }
    
    //returns a list of ids if one exists, null otherwise
    public List<String> findRefPathRefIds(Schema asProject) {
        // Ids are collected in path order, duplicates included.
        List<String> refs = new ArrayList<String>();
        //find ref path id
        if (getRefPath() != null) {
            if ((getRefPath().getRef() != null) && (getRefPath().getRef().size() > 0)) {
                for (ExistingRefPath.Ref ref : getRefPath().getRef()) {
                    refs.add(ref.getId());
                }
            }
        }
        // An empty result becomes null, so callers must check for null rather than call isEmpty().
        if (refs.size() > 0) {
            return refs;
        }
        //otherwise return null
        return null;
    }
    
    // Returns false when properties are missing. Otherwise the stored visibility goes through
    // Tools.isTrueDefaultFalse.
    public boolean isVisible() {
        if ((getProperties() != null) && (Tools.isTrueDefaultFalse(getProperties().isVisible()))) {
            return true;
        }
        return false;
    }
    
    // Only the first ref in the path is resolved, and asProject must be non-null whenever that
    // path has entries. Example: id "D1" whose first ref resolves to "RP" gives "D1|RP". With no
    // path, an empty path, or a lookup without a string value, the plain id comes back.
    public String idWithRP(Schema asProject) {
        if (( getRefPath() != null) && (Tools.hasListValueAny(getRefPath().getRef()))) {
            String rp = asProject.rolePlayFromId(getRefPath().getRef().get(0).getId());
            if (Tools.hasStringValue(rp)) {
                return getId() + "|" + rp;
            }
            else {
                return getId();
            }
        }
        return getId();
    }
    
    public String getUniqueString() {
        // Example: id "D1", path with first id "R1" and two hierarchy refs gives
        // "D1_refR1_hiers2". With no path and no hierarchies it gives "D1_hiers0".
        // getFlatHierarchyRef() is never null, so the "_hiers" count is always appended, and this
        // call creates the list if absent. A null id appears as the text "null".
        String val = getId() +
                (getRefPath() != null?"_ref":"") +
                ((getRefPath() != null) && (Tools.hasStringValue(getRefPath().getFirstId())) ? getRefPath().getFirstId() : "") + 
                (getFlatHierarchyRef() != null?"_hiers" + getFlatHierarchyRef().size():"");
        return val;
    }


}
