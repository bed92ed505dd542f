/*
 * Maps the XML dimension type strings "Time" and "Other" to enum constants and back, where value()
 * returns the exact XML text.
 */
package com.gallario.project_2_0;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * The special dimension type: Time or Other.
 *
 */
@XmlType(name = "dimensionType", namespace = "http://www.gallario.com/xsd/project_2_0")
@XmlEnum
public enum DimensionType {

    @XmlEnumValue("Time")
    TIME("Time"),
    @XmlEnumValue("Other")
    OTHER("Other");
    private final String value;

    DimensionType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    public static DimensionType fromValue(String v) {
        for (DimensionType c : DimensionType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        // Matching is case-sensitive, so "time" or null falls through to here and throws with the
        // input as the message.
        throw new IllegalArgumentException(v);
    }

}
