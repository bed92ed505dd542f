/*
 * Settings holder whose constructor fixes object_type to "model_settings" and starts overrides as
 * an empty map.
 */
package com.gallario.ml_model;

import java.util.TreeMap;

import lombok.Data;

@Data
public class MLModelSettings {
    private String object_type;
    /**
     * TreeMap keeps override keys sorted, so toString lists them in key order.
     */
    private TreeMap<String,TreeMap<String,Object>> overrides;

    public MLModelSettings(){
        this.object_type = "model_settings";
        this.overrides = new TreeMap<>();
    }

    @Override
    public String toString() {
        return "MLModelSettings{" +
            "object_type='" + object_type + '\'' +
            ", overrides=" + overrides.toString() +
            '}';
    }
}
