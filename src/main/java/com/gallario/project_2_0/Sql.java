package com.gallario.project_2_0;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * <p>Java class for sql complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="sql">
 *   &lt;simpleContent>
 *     &lt;extension base="&lt;http://www.w3.org/2001/XMLSchema>string">
 *       &lt;attribute name="dialect" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/extension>
 *   &lt;/simpleContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "sql", namespace = "http://www.gallario.com/xsd/project_2_0", propOrder = {
    "value"
})

public class Sql {

    // This is the element's text content. With @XmlValue the class can carry attributes such as
    // dialect but no child elements.
    @XmlValue
    protected String value;
    // This attribute is optional, and a null value leaves it out of the element.
    @XmlAttribute(name = "dialect")
    protected String dialect;
    /**
     * Default no arg constructor
     * 
     */
    public Sql() {
        // JAXB needs this no-argument constructor to create instances when unmarshalling.
        // Declaring the other constructors removes the implicit one, so this must stay.
        super();
    }
    
    /**
     * Constructor that sets the value field.
     * 
     * @param value 
     * 
     */
    public Sql(String value){
        // Leaves dialect null, so no dialect attribute is written.
        this.value = value;
    }
    
    public Sql(String value,String dialect){
        this.value = value;
        this.dialect = dialect;
    }
    
    /**
     * Gets the value of the value property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getValue() {
        return value;
    }

    /**
     * Sets the value of the value property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Gets the value of the dialect property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getDialect() {
        return dialect;
    }

    /**
     * Sets the value of the dialect property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setDialect(String value) {
        this.dialect = value;
    }

}
