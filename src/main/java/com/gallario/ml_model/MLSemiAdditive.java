package com.gallario.ml_model;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * Semi-additivity of a metric: position is "first", "last", "first_child" or "last_child", and the
 * metric is non-additive over the levels reached through the named relationships and over the
 * listed degenerate dimension levels. levelRefs is a working list used while converting (resolved
 * into relationships and then cleared), not an SML key.
 */
@Data
public class MLSemiAdditive {
    private String position;
    private List<String> relationships;
    private ArrayList<MLSemiAdditive.DegenRef> degenerate_dimensions;
    private ArrayList<MLSemiAdditive.LevelRef> levelRefs;

    public MLSemiAdditive() {
    }

    /**
     * A dimension level, with the role plays used to reach it. Lombok's toString is used to sort
     * these.
     */
    @Data
    public static class LevelRef {
        private String dimension;
        private String hierarchy;
        private String level;
        private List<String> role_plays;
    }

    /**
     * A level of a degenerate dimension, by dimension name and level.
     */
    @Data
    public static class DegenRef {
        private String name;
        private String level;
    }
}
