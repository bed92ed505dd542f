/*
 * Holds one column of a dataset in the ML model, which can be a plain base column, a column
 * computed by SQL, or a map column whose child columns point back to it through parent_column. The
 * constructors fill it from plain values or from DataSetPhysical column objects, and Lombok's
 * @Data supplies the accessors and equality. toASMapColumn turns a map column back into a
 * DataSetPhysical.MapColumn, collecting its children from the dataset that owns it.
 */
package com.gallario.ml_model;

import com.gallario.convert.MLToAtScale;
import com.gallario.project_2_0.DataSetPhysical;
import com.gallario.project_2_0.MapType;
import com.gallario.utils.Tools;
import lombok.Data;

import java.util.List;
import java.util.Locale;

@Data
public class MLColumn {
    private String name;
    private String data_type;

    private String sql;

    private String parent_column;

    private MLMapColumn map;

    private List<MLDialect> dialects;

    private String create_base_type;

    public MLColumn(){

    }

    public MLColumn(String name){
        this.name = name;
    }

    public MLColumn(String name, String data_type){
        this.name = name;
        // The type is lowercased with Locale.ROOT so the result does not depend on the default
        // locale, and a null data_type throws NullPointerException here.
        this.data_type = data_type.toLowerCase(Locale.ROOT);
    }

    public MLColumn(String name, String data_type, String sql, MLMapColumn mapColumn){
        this.name = name;
        this.data_type = data_type.toLowerCase(Locale.ROOT);
        // sql stays null unless Tools.hasStringValue accepts it, which is what baseColTrue later
        // checks.
        if (Tools.hasStringValue(sql)) {
            this.sql = sql;
        }
        if(mapColumn != null){
            setMap(mapColumn);
        }
    }

    public MLColumn(DataSetPhysical.Column asCol){
        this.name = asCol.getName();
        this.data_type = asCol.getDataType().toLowerCase(Locale.ROOT);
        if (Tools.hasStringValue(asCol.getBaseSql())) {
            this.sql = asCol.getBaseSql();
        }
        this.dialects = asCol.getDialects();
    }

    public MLColumn(DataSetPhysical.MapColumn asCol){
        this.name = asCol.getName();
        // A map column built this way leaves data_type and sql null, so only its name and map are
        // set.
        this.map = asCol.toMLMapColumn();
    }

    public MLColumn(String name, String data_type, String parentColumn){
        this.name = name;
        this.data_type = data_type.toLowerCase(Locale.ROOT);
        this.parent_column = parentColumn;
    }

    /**
     * True only when there is no map and no usable sql; for example, a column made with new
     * MLColumn("id") counts as a base column.
     */
    public boolean baseColTrue(){
        return (getMap() == null && !Tools.hasStringValue(getSql()));
    }

    public DataSetPhysical.MapColumn toASMapColumn(MLDataset mlDataset){

        // Non-map columns give null, so callers must check for it before using the result.
        if(getMap() == null){
            return null;
        }

        DataSetPhysical.MapColumn mapColumn = new DataSetPhysical.MapColumn();
        mapColumn.setName(getName());

        DataSetPhysical.MapColumn.Delimited delimited = new DataSetPhysical.MapColumn.Delimited();
        delimited.setFieldTerminator(getMap().getField_terminator());
        delimited.setKeyTerminator(getMap().getKey_terminator());
        mapColumn.setDelimited(delimited);

        mapColumn.setMapKey(new MapType(getMap().getKey_type()));
        mapColumn.setMapValue(new MapType(getMap().getValue_type()));

        // The prefixed flag is set only when the map asks for it; otherwise the Delimited keeps
        // whatever it starts with.
        if(Tools.isTrueDefaultFalse(getMap().getIs_prefixed())){
            delimited.setPrefixed(true);
        }

        DataSetPhysical.MapColumn.Columns columns = new DataSetPhysical.MapColumn.Columns();
        // Child columns are found by scanning every column of the given dataset and keeping those
        // whose parent_column exactly equals this column's name, in dataset order; columns without
        // a parent are skipped.
        for(MLColumn mlColumn : mlDataset.getColumns()){
            if(Tools.hasStringValue(mlColumn.getParent_column())) {
                if (mlColumn.getParent_column().equals(mapColumn.getName())) {
                    columns.getColumn().add(
                            MLToAtScale.createIndividualMapColumn(
                            mlColumn.getName(),
                            mlColumn.getData_type()));
                }
            }
        }

        mapColumn.setColumns(columns);

        return mapColumn;

    }

}
