package com.gallario.project_2_0;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * &lt;p&gt;Java class for filterEmptyValuesSetting.
 *
 * &lt;p&gt;The following schema fragment specifies the expected content contained within this class.
 * &lt;p&gt;
 * &lt;pre&gt;
 * &lt;simpleType name="filterEmptyValuesSetting"&gt;
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string"&gt;
 *     &lt;enumeration value="Always"/&gt;
 *     &lt;enumeration value="Yes"/&gt;
 *     &lt;enumeration value="No"/&gt;
 *   &lt;/restriction&gt;
 * &lt;/simpleType&gt;
 * &lt;/pre&gt;
 *
 */
@XmlType(name = "filterEmptyValuesSetting", namespace = "http://www.gallario.com/xsd/project_2_0")
@XmlEnum
public enum FilterEmptyValuesSetting {

    /**
     * Each constant maps to its exact XML literal, and value() returns that same literal.
     */
    @XmlEnumValue("Always")
    ALWAYS("Always"),
    @XmlEnumValue("Yes")
    YES("Yes"),
    @XmlEnumValue("No")
    NO("No");
    private final String value;

    FilterEmptyValuesSetting(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Matching is exact and case-sensitive, so "yes" or "ALWAYS" do not match. An unknown or null
     * value throws IllegalArgumentException.
     */
    public static FilterEmptyValuesSetting fromValue(String v) {
        for (FilterEmptyValuesSetting c: FilterEmptyValuesSetting.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
