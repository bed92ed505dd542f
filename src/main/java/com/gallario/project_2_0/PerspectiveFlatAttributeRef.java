package com.gallario.project_2_0;

import com.gallario.utils.Tools;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A flat attribute reference as part of a perspective
 * 
 *             	
 * <p>Java class for perspectiveFlatAttributeRef.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;complexType name="perspectiveFlatAttributeRef">
 *   &lt;complexContent>
 *     &lt;extension base="{http://www.gallario.com/xsd/project_2_0}flatProtoAttributeRef">
 *       &lt;sequence>
 *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}properties" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "perspectiveFlatAttributeRef", namespace = "http://www.gallario.com/xsd/project_2_0", propOrder = {
    "properties"
})
public class PerspectiveFlatAttributeRef
    extends FlatProtoAttributeRef
{

    @XmlElement(namespace = "http://www.gallario.com/xsd/project_2_0")
    protected PerspectiveProperties properties;
    
    // Used by JAXB. Leaves the id, ref path and properties unset.
    public PerspectiveFlatAttributeRef() {}
    
    // Sets only the id. The ref path and properties stay as inherited or null.
    public PerspectiveFlatAttributeRef(String refId) {
        setId(refId);
    }
    
    // Always leaves a non-null ref path: it holds the role-play ids in the given order, or is
    // empty when none are given. visible is passed through Tools.isTrueDefaultFalse before it is
    // stored.
    public PerspectiveFlatAttributeRef(String refId, Boolean visible, List<String> rolePlayIds) {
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
        else {
            // An empty path, rather than null, is set here. The dimension ref constructor leaves
            // its path null in the same case.
            setRefPath(new ExistingRefPath());
        }
        PerspectiveProperties props = new PerspectiveProperties();
        props.setVisible(Tools.isTrueDefaultFalse(visible));
        this.properties = props;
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
    
    // Returns false when no properties object is present. Otherwise the stored visibility goes
    // through Tools.isTrueDefaultFalse.
    public boolean isVisible() {
        if ((getProperties() != null) && (Tools.isTrueDefaultFalse(getProperties().isVisible()))) {
            return true;
        }
        return false;
    }
    
    // Only the first ref in the path counts. Returns "" when there is no path or it is empty, so
    // callers test for "" rather than null.
    public String getRolePlayRefID() {
        if ((getRefPath() != null)&&(getRefPath().getRef().size() > 0)) {
            return getRefPath().getRef().get(0).getId(); 
        }
        return "";
    }

}
