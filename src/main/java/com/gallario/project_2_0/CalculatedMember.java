package com.gallario.project_2_0;

import com.gallario.utils.Constants;
import com.gallario.utils.Tools;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB bean for a calculated member. propOrder fixes the child element order when writing.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "calculatedMember", namespace = "http://www.gallario.com/xsd/project_2_0", propOrder = {
    "properties",
    "expression",
    "defaultAggregation",
    "mdxAggregateFunction",
    "modelerMetadata",
    "visibleInCalculationGroup"
})
public class CalculatedMember extends MandatoryId {
    @XmlElement(namespace = "http://www.gallario.com/xsd/project_2_0")
    protected AttributeProperties properties;

    @XmlElement(namespace = "http://www.gallario.com/xsd/project_2_0", required = true)
    protected String expression;

    @XmlElement(name = "modeler-metadata", namespace = "http://www.gallario.com/xsd/project_2_0")
    protected ModelerMetadata modelerMetadata;

    @XmlElement(name = "default-aggregation", namespace = "http://www.gallario.com/xsd/project_2_0")
    protected String defaultAggregation;

    @XmlElement(name = "mdx-aggregate-function", namespace = "http://www.gallario.com/xsd/project_2_0")
    protected String mdxAggregateFunction;

    @XmlAttribute(name = "dimension")
    protected String dimension;

    @XmlAttribute(name = "name", required = true)
    protected String name;
    @XmlElement(name = "visible-in-calculation-group", namespace = "http://www.gallario.com/xsd/project_2_0")
    protected Boolean visibleInCalculationGroup;



    /**
     * Gets the value of the properties property.
     *
     * @return possible object is
     * {@link AttributeProperties }
     *
     */
    public AttributeProperties getProperties() {
        return properties;
    }

    /**
     * Sets the value of the properties property.
     *
     * @param value allowed object is
     *              {@link AttributeProperties }
     *
     */
    public void setProperties(AttributeProperties value) {
        this.properties = value;
    }

    /**
     * Gets the value of the expression property.
     *
     * @return possible object is
     * {@link String }
     *
     */
    public String getExpression() {
        return expression;
    }

    /**
     * Sets the value of the expression property.
     *
     * @param value allowed object is
     *              {@link String }
     *
     */
    public void setExpression(String value) {
        this.expression = value;
    }

    public ModelerMetadata getModelerMetadata() {
        return modelerMetadata;
    }

    /**
     * Sets the value of the modelerMetadata property.
     *
     * @param value allowed object is
     *              {@link ModelerMetadata }
     *
     */
    public void setModelerMetadata(ModelerMetadata value) {
        this.modelerMetadata = value;
    }

    /**
     * Gets the value of the dimension property.
     *
     * @return possible object is
     * {@link String }
     *
     */
    public String getDimension() {
        return dimension;
    }

    /**
     * Sets the value of the dimension property.
     *
     * @param value allowed object is
     *              {@link String }
     *
     */
    public void setDimension(String value) {
        this.dimension = value;
    }


    public String getName() {
        return name;
    }

    public String getMdxAggregateFunction() {
        return mdxAggregateFunction;
    }

    public void setMdxAggregateFunction(String value) {
        this.mdxAggregateFunction = value;
    }

    // Joins the name and the id field with a dot, so "Sales" and "c1" give "Sales.c1". A null part
    // prints as "null".
    public String getNameAndId() {
        return name + "." + id;
    }


    /**
     * Sets the value of the name property.
     *
     * @param value allowed object is
     *              {@link String }
     *
     */
    public void setName(String value) {
        this.name = value;
    }

    public String getId() {
        return Tools.coalesce(new String[]{id, super.getId()});
    }

    public void setId(String value) {
        this.id = value;
    }

    /**
     * @return the defaultAggregation
     */
    public String getDefaultAggregation() {
        return defaultAggregation;
    }

    /**
     * @param value the defaultAggregation to set
     */
    public void setDefaultAggregation(String value) {
        this.defaultAggregation = value;
    }


    public Boolean isVisibleInCalculationGroup() {
        return visibleInCalculationGroup;
    }

    public void setVisibleInCalculationGroup(Boolean value) {
        this.visibleInCalculationGroup = value;
    }



    // A format string that matches a named format ignoring case is moved to the named format in
    // lower case, and the format string is cleared. For example, "Percent" becomes named format
    // "percent".
    public void standardizeFormatting() {
        if ((this.getProperties() != null) &&
            (this.getProperties().getFormatProperty() != null) &&
            (Tools.hasStringValue(this.getProperties().getFormatProperty().getFormatString())) &&
            Constants.NAMED_FORMATS.contains(this.getProperties().getFormatProperty().getFormatString().toLowerCase())) {
            this.getProperties().getFormatProperty().setNamedFormat(this.getProperties().getFormatProperty().getFormatString().toLowerCase());
            this.getProperties().getFormatProperty().setFormatString(null);
        }
    }


    ////////////////////////////////////////////////////////////////////////////////////////
    // METHODS SPECIFIC TO THIS BEAN

    /**
     * gets whether the calulated member is being used in a cube
     * @param cube
     * @return
     */
    public boolean usedInCube(Cubes.Cube cube) {
        if (cube.getCalculatedMembers() != null) {
            for (CalculatedMemberUsage calcUsage : cube.getCalculatedMembers().getCalculatedMemberRef()) {
                // Matches against the coalesced id from getId().
                if (calcUsage.getId().equals(this.getId())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * gets the reference to this calc member in a calculation group
     * @param asProject
     * @return
     */
    public CalculatedMemberUsage groupRef(Schema asProject) {
        if (asProject.getDimensions() != null) {
            for (Dimension dimension : asProject.getDimensions().getDimensions()) {
                // Dimensions without calculation groups are skipped. The first matching usage in
                // dimension order is returned, or null if none match.
                if (Tools.hasListValueAny(dimension.getCalculationGroup())) {
                    for (CalculationGroup cg : dimension.getCalculationGroup()) {
                        for (CalculatedMemberUsage usage : cg.getCalculatedMembers().getCalculatedMemberRef()) {
                            if (usage.getId().equals(this.getId())) {
                                return usage;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * gets whether the calc member is being used in a calc group
     * @param asProject
     * @return
     */
    public boolean usedInCalcGroup(Schema asProject) {
        if (asProject.getDimensions() != null) {
            for (Dimension dimension : asProject.getDimensions().getDimensions()) {
                // Assumes every dimension's group list and every group's calculated members are
                // non-null.
                for (CalculationGroup cg : dimension.getCalculationGroup()) {
                    for (CalculatedMemberUsage usage : cg.getCalculatedMembers().getCalculatedMemberRef()) {
                        if (usage.getId().equals(this.getId())) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * gets whether calc member is being used as a dimension member
     * @return
     */
    public boolean isDimensionMember() {
        // Returns false when properties or the type property is missing.
        if ((this.getProperties() != null) && (this.getProperties().getTypeProperty() != null) && (Tools.isTrueDefaultFalse(this.getProperties().getTypeProperty().isDimensionMember()))) {
            return true;
        }
        return false;
    }

    /**
     * gets whether the calculated member is visible
     * @return
     */
    public boolean isVisible() {
        // Without properties the member is visible. Otherwise the result is
        // Tools.isTrueDefaultTrue of the "visible" property.
        if (this.getProperties() != null && (this.getProperties() == null || !Tools.isTrueDefaultTrue(this.getProperties().getPropBooleanValue("visible")))) {
            return false;
        } else {
            return true;
        }
    }
    // Two passes, so a caption wins over a name property wherever each appears. If neither exists,
    // the name attribute is returned. Properties must be non-null.
    public String getFriendlyAttributeName() {
        for (JAXBElement elt : this.properties.getNameOrDescriptionOrNotes()) {
            if (elt.getName().getLocalPart().equals("caption")) {
                return elt.getValue().toString();
            }
        }
        for (JAXBElement elt : this.properties.getNameOrDescriptionOrNotes()) {
            if (elt.getName().getLocalPart().equals("name")) {
                return elt.getValue().toString();
            }
        }
        // default to name
        return getName();
    }
}
