/*
 * Holds two strings, a dialect and the SQL text that goes with it, as a mutable value object.
 * Equality, hash code and text form all depend on both fields together.
 */
package com.gallario.ml_model;

import lombok.Data;

@Data
public class MLDialect {

    private String dialect;

    private String sql;

    /**
     * Leaves both fields null, so the setters must fill them afterwards.
     */
    public MLDialect() {

    }

    public MLDialect(String dialect, String sql) {
        this.dialect = dialect;
        this.sql = sql;
    }

    public String getDialect() {
        return dialect;
    }

    public String getSql() {
        return sql;
    }

    public void setDialect(final String dialect) {
        this.dialect = dialect;
    }

    public void setSql(final String sql) {
        this.sql = sql;
    }

    /**
     * Equal only when both objects are MLDialect, each accepts the other through canEqual, and
     * dialect and sql match pairwise; two nulls count as a match.
     */
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof MLDialect)) return false;
        final MLDialect other = (MLDialect) o;
        if (!other.canEqual(this)) return false;
        final Object this$dialect = this.getDialect();
        final Object other$dialect = other.getDialect();
        if (this$dialect == null ? other$dialect != null : !this$dialect.equals(other$dialect)) return false;
        final Object this$sql = this.getSql();
        final Object other$sql = other.getSql();
        if (this$sql == null ? other$sql != null : !this$sql.equals(other$sql)) return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof MLDialect;
    }

    /**
     * Folds each field into a running total with multiplier 59, using 43 for a null field; with
     * both fields null the result is (1*59+43)*59+43 = 6061.
     */
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $dialect = this.getDialect();
        result = result * PRIME + ($dialect == null ? 43 : $dialect.hashCode());
        final Object $sql = this.getSql();
        result = result * PRIME + ($sql == null ? 43 : $sql.hashCode());
        return result;
    }

    public String toString() {
        return "MLDialect(dialect=" + this.getDialect() + ", sql=" + this.getSql() + ")";
    }
}
