package com.gallario.project_2_0;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for levelType.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;simpleType name="levelType">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}NMTOKEN">
 *     &lt;enumeration value="TimeYears"/>
 *     &lt;enumeration value="TimeHalfYears"/>
 *     &lt;enumeration value="TimeQuarters"/>
 *     &lt;enumeration value="TimeTrimester"/>
 *     &lt;enumeration value="TimeMonths"/>
 *     &lt;enumeration value="TimeWeeks"/>
 *     &lt;enumeration value="TimeDays"/>
 *     &lt;enumeration value="TimeHours"/>
 *     &lt;enumeration value="TimeMinutes"/>
 *     &lt;enumeration value="TimeSeconds"/>
 *     &lt;enumeration value="TimeUndefined"/>
 *     &lt;enumeration value="Regular"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "levelType", namespace = "http://www.gallario.com/xsd/project_2_0")
@XmlEnum
public enum LevelType {

    /**
     * A Time dimension set at a Year level
     * 
     */
    @XmlEnumValue("TimeYears")
    TIME_YEARS("TimeYears"),
    /**
     * A Time dimension set at a Half-Year level
     * 
     */
    @XmlEnumValue("TimeHalfYears")
    TIME_HALF_YEARS("TimeHalfYears"),
    /**
     * A Time dimension set at a Quarters level
     * 
     */
    @XmlEnumValue("TimeQuarters")
    TIME_QUARTERS("TimeQuarters"),
    /**
     * A Time dimension set at a Trimester level
     * 
     */
    @XmlEnumValue("TimeTrimester")
    TIME_TRIMESTER("TimeTrimester"),
    /**
     * A Time dimension set at a Month level
     * 
     */
    @XmlEnumValue("TimeMonths")
    TIME_MONTHS("TimeMonths"),
    /**
     * A Time dimension set at a Week level
     * 
     */
    @XmlEnumValue("TimeWeeks")
    TIME_WEEKS("TimeWeeks"),
    /**
     * A Time dimension set at a Day level
     * 
     */
    @XmlEnumValue("TimeDays")
    TIME_DAYS("TimeDays"),
    /**
     * A Time dimension set at a Hours level
     * 
     */
    @XmlEnumValue("TimeHours")
    TIME_HOURS("TimeHours"),
    /**
     * A Time dimension set at a Minute level
     * 
     */
    @XmlEnumValue("TimeMinutes")
    TIME_MINUTES("TimeMinutes"),
    /**
     * A Time dimension set at a Second level
     * 
     */
    @XmlEnumValue("TimeSeconds")
    TIME_SECONDS("TimeSeconds"),
    /**
     * A Time dimension whose level is unknown
     * 
     */
    @XmlEnumValue("TimeUndefined")
    TIME_UNDEFINED("TimeUndefined"),
    /**
     * A regular (non-time-typed) level
     * 
     */
    @XmlEnumValue("Regular")
    REGULAR("Regular");
    private final String value;

    LevelType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Finds an exact, case-sensitive match on the schema token, so "timeyears" is not found. An
     * unknown token throws IllegalArgumentException carrying the token. Null also throws, because
     * String.equals(null) is false for every constant.
     */
    public static LevelType fromValue(String v) {
        for (LevelType c: LevelType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
