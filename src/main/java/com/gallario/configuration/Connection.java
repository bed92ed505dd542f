/*
 * Plain holder that Jackson fills through the annotated private fields; the setters let code fill
 * or change the same four values, and any key absent from the input stays null.
 */
package com.gallario.configuration;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Connection a resource's datasets use: connection id, schema, database and database type.
 */
public class Connection {
	@JsonProperty
	private String id;
	@JsonProperty
	private String schema;
	@JsonProperty
	private String database;
	@JsonProperty
	private String dbtype;

	public String getId() { return id; }
	public String getSchema() { return schema; }
	public String getDatabase() { return database; }
	public String getDbtype() { return dbtype; }

	public void setId(String id) { this.id = id; }
	public void setSchema(String schema) { this.schema = schema; }
	public void setDatabase(String database) { this.database = database; }
	public void setDbtype(String dbtype) { this.dbtype = dbtype; }
}
