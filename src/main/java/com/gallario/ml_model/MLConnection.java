/*
 * Describes a connection entry of an MLProject that refers to an external connection by name, with
 * its database and schema. Both constructors first pick a unique_name that the project does not
 * already hold, using getUniqueMLConnectionName, and then derive the label and unique_id from that
 * name.
 */
package com.gallario.ml_model;

import com.gallario.utils.Tools;
import lombok.Data;

@Data
public class MLConnection {

    private String unique_name;
    private String label;
    private String object_type;

    private String as_connection;
    private String db_type;
    private String unique_id;

    private String database;
    private String schema;

    private Boolean override;

    public MLConnection(){
    }

    public MLConnection(MLProject mlProject, String db_type, String asName, String database, String schema){
        this.object_type = "connection";
        this.unique_name = getUniqueMLConnectionName(mlProject, asName, schema);
        this.label = Tools.baseName(this.unique_name, ".connection");
        this.db_type = db_type;
        this.as_connection = asName;
        this.database = database;
        this.schema = schema;
        // unique_name already ends in ".connection", so if "wh.connection" is chosen, unique_id
        // becomes "wh.connection.connection".
        this.unique_id = unique_name + ".connection";
    }

    /**
     * Same as the constructor above, except db_type is left null.
     */
    public MLConnection(MLProject mlProject, String asName, String database, String schema){
        this.object_type = "connection";
        this.unique_name = getUniqueMLConnectionName(mlProject, asName, schema);
        this.label = Tools.baseName(this.unique_name, ".connection");
        this.as_connection = asName;
        this.database = database;
        this.schema = schema;
        this.unique_id = unique_name + ".connection";
    }

    /**
     * Candidate names are tried in order: asConnectionID plus ".connection", then the base name
     * plus "_" and the schema, then that name with "_1" through "_999" added. An empty schema adds
     * nothing, and a null schemaName throws NullPointerException at equals.
     */
    public static String getUniqueMLConnectionName(MLProject mlProject, String asConnectionID, String schemaName){

        String suffix = ".connection";

        if(!mlProject.hasConnectionUniqueName(asConnectionID + suffix)){
            return asConnectionID + suffix;
        } else {
            //already in use, see if adding schema name helps
            String baseNameAndSchema = Tools.baseName(asConnectionID, suffix) + (schemaName.equals("") ? "" : "_" + schemaName);
            if(!mlProject.hasConnectionUniqueName(baseNameAndSchema + suffix)){
                return baseNameAndSchema + suffix;
            } else {
                //still in use, try numbered variants
                for(Integer i = 1; i < 1000; i++){
                    if(!mlProject.hasConnectionUniqueName(baseNameAndSchema + "_" + i + suffix)){
                        return baseNameAndSchema + "_" + i + suffix;
                    }
                }
            }
            // Once every candidate is taken, the name with the schema is returned even though it
            // is already in use, so the caller may overwrite an existing connection.
            Tools.log("warn", "Can't find unique connection name to use for schema '" + schemaName + "' in AtScale connection '" + asConnectionID + "' so one may be overwritten");
            return baseNameAndSchema + suffix;
        }
    }

}
