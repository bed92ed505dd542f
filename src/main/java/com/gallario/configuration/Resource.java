/*
 * Describes one inbound or outbound resource: its location and source type and format, its
 * hashing, formatting and shared-directory options, the actions to run, and optional connection,
 * model and git settings. Fields marked @JsonProperty bind from configuration under their
 * snake_case names, and the git block binds under "git". The remaining three fields are not bound
 * and are set only through their setters.
 */
package com.gallario.configuration;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.File;
import java.util.List;

public class Resource {
	@JsonProperty
	private String location_type;
	@JsonProperty
	private String location;
	@JsonProperty
	private String source_type;
	@JsonProperty
	private String source_format;
	@JsonProperty
	private String hash_type;
	@JsonProperty
	private String write_formatted;
	@JsonProperty
	private String shared_dir;
	/**
	 * The list searched by ConfigProperties.hasAction and hasActionSubset; it stays null when no
	 * actions key is given.
	 */
	@JsonProperty
	private List<String> actions;
	@JsonProperty
	private Connection connection;
	@JsonProperty
	private Model model;
	@JsonProperty("git")
	private GitInfo gitInfo;
	
	/**
	 * error, asXmlFormatted and smlZip carry no annotation, so configuration never fills them;
	 * code sets them through setters.
	 */
	private String error;
	private File asXmlFormatted;
	private File smlZip;


	public String getLocation(){return location; }
	public String getLocation_type(){return location_type; }
	public String getSource_type(){return source_type; }
	public String getSource_format(){return source_format; }
	public String getWrite_formatted() {return write_formatted;}
	public String getShared_dir() {return shared_dir;}
	public List<String>  getActions(){ return actions; }
	public GitInfo getGitInfo(){ return gitInfo; }
	public Connection getConnection(){return connection; }
	public Model getModel(){return model; }
	public String getHash_type(){return hash_type; }
	public String getError(){return error;	}	
	public File getAsXmlFormatted(){return asXmlFormatted; 	}
	public File getSmlZip(){ return smlZip; }
	
	public void setLocation_type(String location_type){	this.location_type = location_type; }
	public void setLocation(String location){	this.location = location; }
	public void setSource_type(String source_type){	this.source_type = source_type;	}
	public void setSource_format(String source_format){	this.source_format = source_format;}
	public void setShared_dir(String shared_dir) {this.shared_dir = shared_dir;}
	/**
	 * Stores the caller's list itself, so later changes to that list show through getActions.
	 */
	public void setActions(List<String> actions){this.actions = actions; }
	/**
	 * Writes the same gitInfo field as setGitInfo, so either name sets the git settings.
	 */
	public void setResourceCredentials(GitInfo gitInfo){this.gitInfo = gitInfo; }
	public void setConnection(Connection connection){this.connection = connection; }
	public void setGitInfo(GitInfo gitInfo){ this.gitInfo = gitInfo; }
	public void setModel(Model model){this.model = model; }
	public void setHash_type(String hash_type){this.hash_type = hash_type; }
	public void setError(String error){	this.error = error;	}	
	public void setAsXmlFormatted(File asXmlFormatted){	this.asXmlFormatted = asXmlFormatted;}
	public void setSmlZip(File smlZip) {this.smlZip = smlZip;	}
}
