/*
 * Carries an object type tag and a sorted map of override values. The constructor presets the tag
 * to "global_settings" and starts an empty TreeMap, so overrides is non-null until a setter
 * replaces it. The map keeps its keys in natural String order, and both iteration and toString
 * follow that order.
 */
package com.gallario.ml_model;

import java.util.TreeMap;

import lombok.Data;

@Data
public class MLGlobalSettings {

    private String object_type;

    /**
     * Values are typed as Object, so entries of any type can share the map. Under natural
     * ordering, TreeMap throws NullPointerException for a null key.
     */
    private TreeMap<String, Object> overrides;


    /**
     * Yields a ready-to-use instance: the tag is set and the map is empty, so callers can put
     * overrides at once.
     */
    public MLGlobalSettings() {
        this.object_type = "global_settings";
        this.overrides = new TreeMap<String, Object>();
    }

    @Override
    public String toString() {
        return "MLGlobalSettings{" +
                "object_type='" + object_type + '\'' +
                ", overrides=" + overrides +
                '}';
    }

    public String getObject_type() {
        return object_type;
    }

    public TreeMap<String, Object> getOverrides() {
        return overrides;
    }

    public void setObject_type(final String object_type) {
        this.object_type = object_type;
    }

    public void setOverrides(final TreeMap<String, Object> overrides) {
        this.overrides = overrides;
    }

    /**
     * Equal when the tags match and the two maps hold equal key-value entries; Map.equals compares
     * entries, not insertion history.
     */
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof MLGlobalSettings)) return false;
        final MLGlobalSettings other = (MLGlobalSettings) o;
        if (!other.canEqual(this)) return false;
        final Object this$object_type = this.getObject_type();
        final Object other$object_type = other.getObject_type();
        if (this$object_type == null ? other$object_type != null : !this$object_type.equals(other$object_type))
            return false;
        final Object this$overrides = this.getOverrides();
        final Object other$overrides = other.getOverrides();
        if (this$overrides == null ? other$overrides != null : !this$overrides.equals(other$overrides)) return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof MLGlobalSettings;
    }

    /**
     * Combines the tag hash and the map hash with multiplier 59 and 43 for null. A map's hash is
     * the sum of its entry hashes, so equal contents give equal results.
     */
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $object_type = this.getObject_type();
        result = result * PRIME + ($object_type == null ? 43 : $object_type.hashCode());
        final Object $overrides = this.getOverrides();
        result = result * PRIME + ($overrides == null ? 43 : $overrides.hashCode());
        return result;
    }

}
