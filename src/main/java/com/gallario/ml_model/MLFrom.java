/*
 * Holds a dimension, hierarchy, level and dataset name together with a list of join column names,
 * all mutable through setters. returnStringColumns hands out a fresh copy of the join column list.
 * getJoin_columns instead returns the stored list itself, so changes made through it alter this
 * object. Equality and hashing cover all five fields in declaration order.
 */
package com.gallario.ml_model;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class MLFrom {

    private String dimension;

    private String hierarchy;

    private String level;

    private String dataset;

    /**
     * returnStringColumns iterates this list directly, so it must be set before that call.
     */
    private List<String> join_columns;

    /**
     * Copies the join column names one by one, in the same order, into a new ArrayList, so
     * changing the result leaves the stored list alone. Duplicates are kept and an empty list
     * yields an empty copy. If join_columns is null, the for-each loop throws
     * NullPointerException.
     */
    public ArrayList<String> returnStringColumns() {
        ArrayList<String> list = new ArrayList<String>();
        for( String mlColumn: join_columns){
            list.add(mlColumn);
        }
        return list;
    }

    public String getDimension() {
        return dimension;
    }

    public String getHierarchy() {
        return hierarchy;
    }

    public String getLevel() {
        return level;
    }

    public String getDataset() {
        return dataset;
    }

    public List<String> getJoin_columns() {
        return join_columns;
    }

    public void setDimension(final String dimension) {
        this.dimension = dimension;
    }

    public void setHierarchy(final String hierarchy) {
        this.hierarchy = hierarchy;
    }

    public void setLevel(final String level) {
        this.level = level;
    }

    public void setDataset(final String dataset) {
        this.dataset = dataset;
    }

    /**
     * Keeps a reference to the caller's list, not a copy, so later changes the caller makes show
     * up here.
     */
    public void setJoin_columns(final List<String> join_columns) {
        this.join_columns = join_columns;
    }

    /**
     * Compares every field null-safely. join_columns is compared with List.equals, so the same
     * names in a different order make two objects unequal.
     */
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof MLFrom)) return false;
        final MLFrom other = (MLFrom) o;
        if (!other.canEqual(this)) return false;
        final Object this$dimension = this.getDimension();
        final Object other$dimension = other.getDimension();
        if (this$dimension == null ? other$dimension != null : !this$dimension.equals(other$dimension)) return false;
        final Object this$hierarchy = this.getHierarchy();
        final Object other$hierarchy = other.getHierarchy();
        if (this$hierarchy == null ? other$hierarchy != null : !this$hierarchy.equals(other$hierarchy)) return false;
        final Object this$level = this.getLevel();
        final Object other$level = other.getLevel();
        if (this$level == null ? other$level != null : !this$level.equals(other$level)) return false;
        final Object this$dataset = this.getDataset();
        final Object other$dataset = other.getDataset();
        if (this$dataset == null ? other$dataset != null : !this$dataset.equals(other$dataset)) return false;
        final Object this$join_columns = this.getJoin_columns();
        final Object other$join_columns = other.getJoin_columns();
        if (this$join_columns == null ? other$join_columns != null : !this$join_columns.equals(other$join_columns))
            return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof MLFrom;
    }

    /**
     * Folds the five field hashes in the same order as equals, with multiplier 59 and 43 for each
     * null; the order of the join columns therefore affects the result.
     */
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $dimension = this.getDimension();
        result = result * PRIME + ($dimension == null ? 43 : $dimension.hashCode());
        final Object $hierarchy = this.getHierarchy();
        result = result * PRIME + ($hierarchy == null ? 43 : $hierarchy.hashCode());
        final Object $level = this.getLevel();
        result = result * PRIME + ($level == null ? 43 : $level.hashCode());
        final Object $dataset = this.getDataset();
        result = result * PRIME + ($dataset == null ? 43 : $dataset.hashCode());
        final Object $join_columns = this.getJoin_columns();
        result = result * PRIME + ($join_columns == null ? 43 : $join_columns.hashCode());
        return result;
    }

    public String toString() {
        return "MLFrom(dimension=" + this.getDimension() + ", hierarchy=" + this.getHierarchy() + ", level=" + this.getLevel() + ", dataset=" + this.getDataset() + ", join_columns=" + this.getJoin_columns() + ")";
    }
}
