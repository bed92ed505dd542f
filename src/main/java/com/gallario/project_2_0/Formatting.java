package com.gallario.project_2_0;

import com.gallario.utils.Constants;
import com.gallario.utils.Tools;

import java.util.Locale;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * &lt;p&gt;Java class for formatting complex type.
 */
 @XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "formatting", namespace = "http://www.gallario.com/xsd/project_2_0", propOrder = {
        "namedFormat",
        "formatString",
        "useInputMeasureFormat"
})
public class Formatting {

    // Elements are written as named-format, then format-string, then use-input-measure-format, as
    // fixed by propOrder.
    @XmlElement(name = "named-format", namespace = "http://www.gallario.com/xsd/project_2_0")
    protected String namedFormat;
    @XmlElement(name = "format-string", namespace = "http://www.gallario.com/xsd/project_2_0")
    protected String formatString;
    @XmlElement(name = "use-input-measure-format", namespace = "http://www.gallario.com/xsd/project_2_0")
    protected Boolean useInputMeasureFormat;

    /**
     * Gets the value of the namedFormat property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getNamedFormat() {
        return namedFormat;
    }

    /**
     * Sets the value of the namedFormat property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setNamedFormat(String value) {
        this.namedFormat = value;
    }

    /**
     * Gets the value of the formatString property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getFormatString() {
        return formatString;
    }

    /**
     * Sets the value of the formatString property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setFormatString(String value) {
        this.formatString = value;
    }

    /**
     * Gets the value of the useInputMeasureFormat property.
     *
     * @return
     *     possible object is
     *     {@link Boolean }
     *
     */
    public Boolean isUseInputMeasureFormat() {
        return useInputMeasureFormat;
    }

    /**
     * Sets the value of the useInputMeasureFormat property.
     *
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *
     */
    public void setUseInputMeasureFormat(Boolean value) {
        this.useInputMeasureFormat = value;
    }

    /**
     * Gets the value of the useInputMeasureFormat property.
     *
     * @return
     *     possible object is
     *     {@link Boolean }
     *
     */
    public Boolean getUseInputMeasureFormat() {
        // Reads the same field as isUseInputMeasureFormat. A null result means the element was
        // absent.
        return useInputMeasureFormat;
    }

    // A named format wins over a format string and is returned lowercased. A format string is
    // returned as stored. If neither has a value, the result is an empty string, never null.
    public String anyToStringFormat() {
        if (Tools.hasStringValue(this.getNamedFormat())) {
            return this.getNamedFormat().toLowerCase();
        }
        else if (Tools.hasStringValue(this.getFormatString())) {
            return this.getFormatString();
        }
        return "";
    }

    // Changes this object in place and returns it for chaining. An existing named format is only
    // lowercased. Otherwise a format string that matches Constants.NAMED_FORMATS (compared
    // case-insensitively) moves into namedFormat, and formatString is set to null. So if that set
    // holds "percent", the format string "Percent" becomes the named format "percent".
    public Formatting standardizeFormatting() {
        if (Tools.hasStringValue(this.getNamedFormat())) {
            this.setNamedFormat(this.getNamedFormat().toLowerCase());

        }
        else if (Tools.hasStringValue(this.getFormatString()) && Constants.NAMED_FORMATS.contains(this.getFormatString().toLowerCase(Locale.ROOT))) {
            this.setNamedFormat(this.getFormatString().toLowerCase());
            this.setFormatString(null);
        }
        return this;
    }
}
