/*
 * Holds one physical column's name, data type, SQL, owning dataset name, and either a map or
 * dialects. It is filled by one of three constructors: from plain values, from a regular physical
 * column, or from a map column.
 */
package com.gallario.physical;

import com.gallario.ml_model.MLDialect;
import com.gallario.ml_model.MLMapColumn;
import com.gallario.project_2_0.DataSetPhysical;

import java.util.List;

import lombok.Data;

@Data
public class ColumnPhysical {
    private String name;
    private String datatype;
    private String sql;
    private String dataset;
    private MLMapColumn map;
    private List<MLDialect> dialects;

    /**
     * Dialects stays null when built from plain values.
     */
    public ColumnPhysical(String name, String datatype, String sql, String dataset, MLMapColumn map) {
        this.name = name;
        this.datatype = datatype;
        this.sql = sql;
        this.dataset = dataset;
        this.map = map;
    }

    public ColumnPhysical(DataSetPhysical.Column asCol, String dataset) {
        this.name = asCol.getName();
        this.datatype = asCol.getDataType();  // is a string
        this.sql = asCol.getFirstSql();
        this.dataset = dataset;  // is a string
        this.dialects = asCol.getDialects();
    }

    /**
     * Only name, dataset and map are set here, so datatype, sql and dialects stay null.
     */
    public ColumnPhysical(DataSetPhysical.MapColumn asCol, String dataset) {
        this.name = asCol.getName(); // is a string
        this.dataset = dataset; // is a string
        this.map = asCol.toMLMapColumn();
    }

}
