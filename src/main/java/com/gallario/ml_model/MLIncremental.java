/*
 * Pairs a column name with a grace period, both kept as plain strings that nothing here parses or
 * checks. It can be built empty and filled by setters, or built with both values at once.
 * Equality, hash code and text form use both fields.
 */
package com.gallario.ml_model;

import lombok.Data;

@Data
public class MLIncremental {

    private String column;

    private String grace_period;

    /**
     * Takes both values as given, with no null or format checks.
     */
    public MLIncremental(String column, String grace_period) {
        this.column = column;
        this.grace_period = grace_period;
    }

    /**
     * Leaves both fields null until the setters fill them.
     */
    public MLIncremental() {
    }

    public String getColumn() {
        return column;
    }

    public String getGrace_period() {
        return grace_period;
    }

    public void setColumn(final String column) {
        this.column = column;
    }

    public void setGrace_period(final String grace_period) {
        this.grace_period = grace_period;
    }

    /**
     * Equal only when column and grace_period both match null-safely, so two empty instances are
     * equal.
     */
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof MLIncremental)) return false;
        final MLIncremental other = (MLIncremental) o;
        if (!other.canEqual(this)) return false;
        final Object this$column = this.getColumn();
        final Object other$column = other.getColumn();
        if (this$column == null ? other$column != null : !this$column.equals(other$column)) return false;
        final Object this$grace_period = this.getGrace_period();
        final Object other$grace_period = other.getGrace_period();
        if (this$grace_period == null ? other$grace_period != null : !this$grace_period.equals(other$grace_period))
            return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof MLIncremental;
    }

    /**
     * With column "a" and a null grace_period the hash is (59+97)*59+43 = 9247, since
     * "a".hashCode() is 97.
     */
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $column = this.getColumn();
        result = result * PRIME + ($column == null ? 43 : $column.hashCode());
        final Object $grace_period = this.getGrace_period();
        result = result * PRIME + ($grace_period == null ? 43 : $grace_period.hashCode());
        return result;
    }

    public String toString() {
        return "MLIncremental(column=" + this.getColumn() + ", grace_period=" + this.getGrace_period() + ")";
    }
}
