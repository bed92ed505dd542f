package com.gallario.project_2_0;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * The data type of a sub-column of a map column. The XML spellings are the ones written for
 * column types: the SML type name with an upper-case first letter ("String", "Int", "DateTime"),
 * except the types that keep their lower-case name ("binary", "bit", "time", ...).
 *
 */
@XmlType(name = "sqlPrimitive", namespace = "http://www.gallario.com/xsd/project_2_0")
@XmlEnum
public enum SqlPrimitive {

    @XmlEnumValue("String")
    STRING("String"),
    @XmlEnumValue("Int")
    INT("Int"),
    @XmlEnumValue("Long")
    LONG("Long"),
    @XmlEnumValue("Bigint")
    BIGINT("Bigint"),
    @XmlEnumValue("Tinyint")
    TINYINT("Tinyint"),
    @XmlEnumValue("Float")
    FLOAT("Float"),
    @XmlEnumValue("Double")
    DOUBLE("Double"),
    @XmlEnumValue("Decimal")
    DECIMAL("Decimal"),
    @XmlEnumValue("Number")
    NUMBER("Number"),
    @XmlEnumValue("Boolean")
    BOOLEAN("Boolean"),
    @XmlEnumValue("Date")
    DATE("Date"),
    @XmlEnumValue("DateTime")
    DATE_TIME("DateTime"),
    @XmlEnumValue("Timestamp")
    TIMESTAMP("Timestamp"),
    @XmlEnumValue("binary")
    BINARY("binary"),
    @XmlEnumValue("bit")
    BIT("bit"),
    @XmlEnumValue("inet")
    INET("inet"),
    @XmlEnumValue("interval")
    INTERVAL("interval"),
    @XmlEnumValue("time")
    TIME("time"),
    @XmlEnumValue("uniqueidentifier")
    UNIQUEIDENTIFIER("uniqueidentifier"),
    @XmlEnumValue("uuid")
    UUID("uuid"),
    @XmlEnumValue("varbinary")
    VARBINARY("varbinary"),
    @XmlEnumValue("xml")
    XML("xml");
    private final String value;

    SqlPrimitive(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * The match ignores case, so the SML spellings "string", "int" or "datetime" give STRING, INT
     * and DATE_TIME. null or an unknown name throws IllegalArgumentException.
     */
    public static SqlPrimitive fromValue(String v) {
        for (SqlPrimitive c : SqlPrimitive.values()) {
            if (c.value.equalsIgnoreCase(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
