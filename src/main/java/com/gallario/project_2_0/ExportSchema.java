/*
 * Maps the root "schema" element of the project namespace to a Java object for JAXB to read and
 * write. With field access, JAXB binds the protected fields directly, and propOrder fixes the
 * order in which the child elements are written. The class declares no accessors of its own; any
 * behaviour comes from Annotated.
 */
package com.gallario.project_2_0;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * &lt;p&gt;Java class for anonymous complex type.
 */
 @XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "properties",
        "attributes",
        "dimensions",
        "dataSets",
        "calculatedSets",
        "calculatedMembers",
        "cubes",
        "perspectives"
})
@XmlRootElement(name = "schema", namespace = "http://www.gallario.com/xsd/project_2_0")
public class ExportSchema
        extends Annotated
{
    private final static Logger logger = LogManager.getLogger(Schema.class);
    // First child element in propOrder; the seven element fields below follow in the same order as
    // that list.
    @XmlElement(namespace = "http://www.gallario.com/xsd/project_2_0")
    protected SchemaProperties properties;
    @XmlElement(namespace = "http://www.gallario.com/xsd/project_2_0")
    protected Attributes attributes;
    @XmlElement(namespace = "http://www.gallario.com/xsd/project_2_0")
    protected Dimensions dimensions;
    // The field name differs from the XML name, so the hyphenated "data-sets" must be given
    // explicitly; calculated-sets and calculated-members follow the same pattern.
    @XmlElement(name = "data-sets", namespace = "http://www.gallario.com/xsd/project_2_0")
    protected DataSets dataSets;
    @XmlElement(name = "calculated-sets", namespace = "http://www.gallario.com/xsd/project_2_0")
    protected CalculatedSets calculatedSets;
    @XmlElement(name = "calculated-members", namespace = "http://www.gallario.com/xsd/project_2_0")
    protected CalculatedMembers calculatedMembers;
    @XmlElement(namespace = "http://www.gallario.com/xsd/project_2_0")
    protected Cubes cubes;
    @XmlElement(namespace = "http://www.gallario.com/xsd/project_2_0")
    protected Perspectives perspectives;
    // Version and name are attributes of the schema element rather than child elements, and the
    // mapping marks both as required.
    @XmlAttribute(name = "version", required = true)
    protected String version;
    @XmlAttribute(name = "name", required = true)
    protected String name;

}
