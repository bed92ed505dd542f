package com.gallario.ml_model;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * A perspective of a model: the metrics and dimension parts (hierarchies, secondary attributes,
 * metrical attributes) it shows.
 */
@Data
public class MLPerspective {
    private String unique_name;
    private String unique_id;
    private String model;
    private ArrayList<String> metrics;
    private ArrayList<MLPerspective.MLPerspectiveDim> dimensions;

    /**
     * Leaves both lists null (used by Jackson).
     */
    public MLPerspective() {
    }

    /**
     * Starts with empty, non-null metrics and dimensions lists, so entries can be added right away.
     */
    public MLPerspective(String name) {
        this.unique_name = name;
        this.metrics = new ArrayList<>();
        this.dimensions = new ArrayList<>();
    }

    /**
     * One dimension of a perspective, reached through an optional relationship path.
     */
    @Data
    public static class MLPerspectiveDim {
        private String name;
        private List<String> relationships_path;
        private ArrayList<MLPerspective.MLPerspectiveHier> hierarchies;
        private ArrayList<String> secondary_attributes;
        private ArrayList<String> metrics;

        public MLPerspectiveDim() {
        }

        /**
         * Creates empty hierarchies and secondary_attributes lists; metrics and relationships_path
         * stay null.
         */
        public MLPerspectiveDim(String name) {
            this.name = name;
            this.hierarchies = new ArrayList<>();
            this.secondary_attributes = new ArrayList<>();
        }
    }

    /**
     * One hierarchy of a perspective dimension, with the level it is shown down to (null when
     * hidden).
     */
    @Data
    public static class MLPerspectiveHier {
        private String name;
        private String level;

        public MLPerspectiveHier() {
        }

        public MLPerspectiveHier(String name) {
            this.name = name;
        }
    }
}
