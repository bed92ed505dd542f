/*
 * Pairs a unique name with an object type string as a minimal mutable record whose equality and
 * hash code use both fields.
 */
package com.gallario.ml_model;

import lombok.Data;

@Data
public class MLGenericType {

    private String unique_name;

    private String object_type;

    public String getUnique_name() {
        return unique_name;
    }

    public String getObject_type() {
        return object_type;
    }

    public void setUnique_name(final String unique_name) {
        this.unique_name = unique_name;
    }

    public void setObject_type(final String object_type) {
        this.object_type = object_type;
    }

    /**
     * After the type and canEqual checks, compares unique_name first and object_type second, each
     * null-safely. Because it asks other.canEqual(this), a subclass that overrides canEqual can
     * refuse equality with a plain MLGenericType.
     */
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof MLGenericType)) return false;
        final MLGenericType other = (MLGenericType) o;
        if (!other.canEqual(this)) return false;
        final Object this$unique_name = this.getUnique_name();
        final Object other$unique_name = other.getUnique_name();
        if (this$unique_name == null ? other$unique_name != null : !this$unique_name.equals(other$unique_name))
            return false;
        final Object this$object_type = this.getObject_type();
        final Object other$object_type = other.getObject_type();
        if (this$object_type == null ? other$object_type != null : !this$object_type.equals(other$object_type))
            return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof MLGenericType;
    }

    /**
     * Uses 59 as the multiplier and 43 for a null field; an instance with both fields null hashes
     * to (59+43)*59+43 = 6061.
     */
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $unique_name = this.getUnique_name();
        result = result * PRIME + ($unique_name == null ? 43 : $unique_name.hashCode());
        final Object $object_type = this.getObject_type();
        result = result * PRIME + ($object_type == null ? 43 : $object_type.hashCode());
        return result;
    }

    public String toString() {
        return "MLGenericType(unique_name=" + this.getUnique_name() + ", object_type=" + this.getObject_type() + ")";
    }
}
