package com.gallario.project_2_0;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for calculationTypeValue.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;simpleType name="calculationTypeValue"&gt;
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string"&gt;
 *     &lt;enumeration value="Lag"/&gt;
 *     &lt;enumeration value="ParallelPeriod"/&gt;
 *     &lt;enumeration value="Ancestor"/&gt;
 *     &lt;enumeration value="Descendants"/&gt;
 *     &lt;enumeration value="Siblings"/&gt;
 *     &lt;enumeration value="PeriodsToDate"/&gt;
 *     &lt;enumeration value="DatesPeriodsToDate"/&gt;
 *     &lt;enumeration value="Range"/&gt;
 *   &lt;/restriction&gt;
 * &lt;/simpleType&gt;
 * </pre>
 * 
 */
@XmlType(name = "calculationTypeValue", namespace = "http://www.gallario.com/xsd/project_2_0")
@XmlEnum
public enum CalculationTypeValue {


    /**
     * Each constant keeps the exact schema spelling for XML, which differs from the Java name. For
     * example, PARALLEL_PERIOD is written as "ParallelPeriod".
     */
    @XmlEnumValue("Lag")
    LAG("Lag"),

    @XmlEnumValue("ParallelPeriod")
    PARALLEL_PERIOD("ParallelPeriod"),

    @XmlEnumValue("Ancestor")
    ANCESTOR("Ancestor"),

    @XmlEnumValue("Descendants")
    DESCENDANTS("Descendants"),

    @XmlEnumValue("Siblings")
    SIBLINGS("Siblings"),

    @XmlEnumValue("PeriodsToDate")
    PERIODS_TO_DATE("PeriodsToDate"),

    @XmlEnumValue("DatesPeriodsToDate")
    DATES_PERIODS_TO_DATE("DatesPeriodsToDate"),

    @XmlEnumValue("Range")
    RANGE("Range");
    private final String value;

    CalculationTypeValue(String v) {
        value = v;
    }

    /**
     * Returns the schema spelling, not name(). For example, PERIODS_TO_DATE returns
     * "PeriodsToDate".
     */
    public String value() {
        return value;
    }

    /**
     * Matching ignores case, so "lag" and "LAG" both give LAG. An unknown value or null throws
     * IllegalArgumentException with the input as its message.
     */
    public static CalculationTypeValue fromValue(String v) {
        for (CalculationTypeValue c: CalculationTypeValue.values()) {
            if (c.value.equalsIgnoreCase(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
