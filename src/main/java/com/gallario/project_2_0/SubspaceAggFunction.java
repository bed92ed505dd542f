package com.gallario.project_2_0;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for subspaceAggFunction.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;simpleType name="subspaceAggFunction">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="LastNonEmpty"/>
 *     &lt;enumeration value="FirstNonEmpty"/>
 *     &lt;enumeration value="LastChild"/>
 *     &lt;enumeration value="FirstChild"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "subspaceAggFunction", namespace = "http://www.gallario.com/xsd/project_2_0")
@XmlEnum
public enum SubspaceAggFunction {

    /**
     * XML text uses the schema spelling in the annotation, not the constant name.
     */
    @XmlEnumValue("LastNonEmpty")
    LAST_NON_EMPTY("LastNonEmpty"),
    @XmlEnumValue("FirstNonEmpty")
    FIRST_NON_EMPTY("FirstNonEmpty"),
    @XmlEnumValue("LastChild")
    LAST_CHILD("LastChild"),
    @XmlEnumValue("FirstChild")
    FIRST_CHILD("FirstChild");
    private final String value;

    SubspaceAggFunction(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Matching ignores case, so "lastchild" also yields LAST_CHILD. An unknown or null input
     * throws IllegalArgumentException with the input as its message.
     */
    public static SubspaceAggFunction fromValue(String v) {
        for (SubspaceAggFunction c: SubspaceAggFunction.values()) {
            if (c.value.equalsIgnoreCase(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
