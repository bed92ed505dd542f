package com.gallario.project_2_0;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for orderSpec.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;simpleType name="orderSpec">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="ascending"/>
 *     &lt;enumeration value="descending"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "orderSpec", namespace = "http://www.gallario.com/xsd/project_2_0")
@XmlEnum
public enum OrderSpec {


    /**
     * Sort ascending order
     * 
     */
    @XmlEnumValue("ascending")
    ASCENDING("ascending"),

    /**
     * Sort descending order
     * 
     */
    @XmlEnumValue("descending")
    DESCENDING("descending");
    /**
     * Holds the exact lowercase schema token used by value() and fromValue().
     */
    private final String value;

    OrderSpec(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * The match is case-sensitive, so "Ascending" is rejected. An unknown token or null throws
     * IllegalArgumentException.
     */
    public static OrderSpec fromValue(String v) {
        for (OrderSpec c: OrderSpec.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
