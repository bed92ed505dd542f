/*
 * Describes one level held in an MLHierarchy's level list, by unique name and hidden flag, plus
 * four lists: parallel periods, secondary attributes, aliases and metrics. Neither constructor
 * creates those lists, so each stays null until its setter runs, and callers must check for null
 * before iterating. MLHierarchy.positionOfLevel matches levels by this class's unique_name.
 * Equality and hashing span all six fields, and list order is significant.
 */
package com.gallario.ml_model;

import java.util.ArrayList;

import lombok.Data;

@Data
public class MLLevel {

    /**
     * positionOfLevel compares this with String.equals, so it must be non-null for every level in
     * a hierarchy that is searched.
     */
    private String unique_name;

    /**
     * Boxed, so null (not set) differs from false in equals and hashCode.
     */
    private Boolean is_hidden;

    private ArrayList<MLParallelPeriod> parallel_periods;

    /**
     * secondary_attributes and aliases share the element type MLAttribute but are separate lists;
     * each is compared only against its own counterpart.
     */
    private ArrayList<MLAttribute> secondary_attributes;

    private ArrayList<MLAttribute> aliases;

    private ArrayList<MLMetric> metrics;


    /**
     * Leaves all six fields null.
     */
    public MLLevel() { }

    /**
     * Sets only the name; is_hidden and all four lists stay null.
     */
    public MLLevel(String name) {
        unique_name = name;
    }

    public String getUnique_name() {
        return unique_name;
    }

    public Boolean getIs_hidden() {
        return is_hidden;
    }

    public ArrayList<MLParallelPeriod> getParallel_periods() {
        return parallel_periods;
    }

    public ArrayList<MLAttribute> getSecondary_attributes() {
        return secondary_attributes;
    }

    public ArrayList<MLAttribute> getAliases() {
        return aliases;
    }

    public ArrayList<MLMetric> getMetrics() {
        return metrics;
    }

    public void setUnique_name(final String unique_name) {
        this.unique_name = unique_name;
    }

    public void setIs_hidden(final Boolean is_hidden) {
        this.is_hidden = is_hidden;
    }

    /**
     * Like the other list setters, stores the caller's list itself, not a copy.
     */
    public void setParallel_periods(final ArrayList<MLParallelPeriod> parallel_periods) {
        this.parallel_periods = parallel_periods;
    }

    public void setSecondary_attributes(final ArrayList<MLAttribute> secondary_attributes) {
        this.secondary_attributes = secondary_attributes;
    }

    public void setAliases(final ArrayList<MLAttribute> aliases) {
        this.aliases = aliases;
    }

    public void setMetrics(final ArrayList<MLMetric> metrics) {
        this.metrics = metrics;
    }

    /**
     * Checks is_hidden first, then the name, then the four lists in declaration order. Lists
     * compare element by element, so order and duplicates matter, and a null list differs from an
     * empty one.
     */
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof MLLevel)) return false;
        final MLLevel other = (MLLevel) o;
        if (!other.canEqual(this)) return false;
        final Object this$is_hidden = this.getIs_hidden();
        final Object other$is_hidden = other.getIs_hidden();
        if (this$is_hidden == null ? other$is_hidden != null : !this$is_hidden.equals(other$is_hidden)) return false;
        final Object this$unique_name = this.getUnique_name();
        final Object other$unique_name = other.getUnique_name();
        if (this$unique_name == null ? other$unique_name != null : !this$unique_name.equals(other$unique_name))
            return false;
        final Object this$parallel_periods = this.getParallel_periods();
        final Object other$parallel_periods = other.getParallel_periods();
        if (this$parallel_periods == null ? other$parallel_periods != null : !this$parallel_periods.equals(other$parallel_periods))
            return false;
        final Object this$secondary_attributes = this.getSecondary_attributes();
        final Object other$secondary_attributes = other.getSecondary_attributes();
        if (this$secondary_attributes == null ? other$secondary_attributes != null : !this$secondary_attributes.equals(other$secondary_attributes))
            return false;
        final Object this$aliases = this.getAliases();
        final Object other$aliases = other.getAliases();
        if (this$aliases == null ? other$aliases != null : !this$aliases.equals(other$aliases)) return false;
        final Object this$metrics = this.getMetrics();
        final Object other$metrics = other.getMetrics();
        if (this$metrics == null ? other$metrics != null : !this$metrics.equals(other$metrics)) return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof MLLevel;
    }

    /**
     * Uses the same field order as equals, with multiplier 59 and 43 per null. A level built with
     * only a name therefore hashes differently from one whose lists were set to empty lists,
     * because an empty ArrayList hashes to 1, not 43.
     */
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $is_hidden = this.getIs_hidden();
        result = result * PRIME + ($is_hidden == null ? 43 : $is_hidden.hashCode());
        final Object $unique_name = this.getUnique_name();
        result = result * PRIME + ($unique_name == null ? 43 : $unique_name.hashCode());
        final Object $parallel_periods = this.getParallel_periods();
        result = result * PRIME + ($parallel_periods == null ? 43 : $parallel_periods.hashCode());
        final Object $secondary_attributes = this.getSecondary_attributes();
        result = result * PRIME + ($secondary_attributes == null ? 43 : $secondary_attributes.hashCode());
        final Object $aliases = this.getAliases();
        result = result * PRIME + ($aliases == null ? 43 : $aliases.hashCode());
        final Object $metrics = this.getMetrics();
        result = result * PRIME + ($metrics == null ? 43 : $metrics.hashCode());
        return result;
    }

    /**
     * Prints the nested lists through their own toString, so the output grows with the number of
     * periods, attributes, aliases and metrics.
     */
    public String toString() {
        return "MLLevel(unique_name=" + this.getUnique_name() + ", is_hidden=" + this.getIs_hidden() + ", parallel_periods=" + this.getParallel_periods() + ", secondary_attributes=" + this.getSecondary_attributes() + ", aliases=" + this.getAliases() + ", metrics=" + this.getMetrics() + ")";
    }
}
