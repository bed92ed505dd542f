/*
 * Bean holding the connection settings for one AtScale server: the API, dc and auth hosts and
 * their ports, login credentials, an SSL switch and organization filter values. Each field binds
 * from a key with the same name as the field. Plain getters and setters expose the fields and
 * apply no checks.
 */
package com.gallario.configuration;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties
public class AtScaleServer {

	@JsonProperty
	private String apihost;
	@JsonProperty
	private String dchost;

	@JsonProperty
	private String authhost;
	/**
	 * Ports are kept as strings, so any parsing or range check happens where they are used, not
	 * when they are bound.
	 */
	@JsonProperty
	private String authport;
	@JsonProperty
	private String dcport;
	@JsonProperty
	private String apiport;
	@JsonProperty
	private String username;
	@JsonProperty
	private String password;
	/**
	 * A boxed Boolean: when the key is absent it stays null rather than false, so callers must
	 * null-check it before unboxing.
	 */
	@JsonProperty
	private Boolean disablessl;
	/**
	 * The organization filter is given as a guid and as a name, and nothing here keeps the two
	 * consistent.
	 */
	@JsonProperty
	private String organizationfilterguid;
	@JsonProperty
	private String organizationfiltername;

	public String getApihost() {
		return this.apihost;
	}
	public String getDchost() {
		return this.dchost;
	}		
	public String getAuthhost() {
		return this.authhost;
	}

	public String getAuthport() {
		return this.authport;
	}
	public String getDcport() { return this.dcport; }
	public String getApiport() {
		return this.apiport;
	}
	public String getUsername() {
		return this.username;
	}
	public String getPassword() {
		return this.password;
	}
	public Boolean getDisablessl() { return this.disablessl; }
	public String getOrganizationfilterguid() {return this.organizationfilterguid; }
	public String getOrganizationfiltername() {return this.organizationfiltername; }

	public void setApihost(String apihost) { this.apihost = apihost;	}
	public void setDchost(String dchost) { this.dchost = dchost;	}	
	public void setAuthhost(String authhost) {	this.authhost = authhost; }	
	public void setAuthport(String authport) { this.authport = authport;	}
	public void setDcport(String dcport) {	this.dcport = dcport;	}	
	public void setApiport(String apiport) { this.apiport = apiport; }
	public void setUsername(String username) { this.username = username; }
	public void setPassword(String password) { this.password = password; }
	public void setDisablessl(Boolean disablessl) { this.disablessl = disablessl; }
	public void setOrganizationfilterguid(String organizationfilterguid) { this.organizationfilterguid = organizationfilterguid; }
	public void setOrganizationfiltername(String organizationfiltername) { this.organizationfiltername = organizationfiltername; }

}
