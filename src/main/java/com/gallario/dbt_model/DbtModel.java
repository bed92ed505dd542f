package com.gallario.dbt_model;

import com.gallario.ml_model.MLConnection;
import com.gallario.ml_model.MLDataset;
import com.gallario.ml_model.MLProject;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

import lombok.Data;

/**
 * A dbt model from a models YAML file. Descriptions are bound but not carried into SML.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class DbtModel {
    private String name;
    private String description;
    private ArrayList<DbtColumn> columns;

    /**
     * Dataset named after the model, on the table of the same name, using the project's override
     * connection and its schema; without connections only the table is set. Columns with a name
     * are added with their data_type (string when absent).
     */
    public MLDataset toMLDataset(MLProject mlProject) throws Exception {
        MLConnection mlConnection = mlProject.connectionOverride();
        MLDataset mlDataset;
        if (mlConnection != null) {
            mlDataset = new MLDataset(getName(), mlConnection.getUnique_name(), mlConnection.getSchema(), getName());
        } else {
            mlDataset = new MLDataset(getName());
            mlDataset.setTable(getName());
        }
        mlDataset.setColumns(new ArrayList<>());

        if (getColumns() != null) {
            for (DbtColumn column : getColumns()) {
                if (column.getName() != null) {
                    mlDataset.addOrUpdateColumnDatatype(column.getName(), column.getData_type(), null);
                }
            }
        }
        return mlDataset;
    }

    @Data
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class DbtColumn {
        private String name;
        private String description;
        private String data_type;
    }
}
