/*
 * Root configuration bean that binds the atscale-server block and the inbound and outbound
 * resource blocks. It also answers whether either resource lists a given action. Both checks look
 * at inbound first and then outbound. A missing resource or a missing action list counts as
 * holding no actions.
 */
package com.gallario.configuration;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties
public class ConfigProperties {

	@JsonProperty("atscale-server")
	private AtScaleServer atscaleServer;
	@JsonProperty("inbound-resource")
	private Resource inbound;
	@JsonProperty("outbound-resource")
	private Resource outbound;

	public AtScaleServer getAtscaleServer() {
		return atscaleServer;
	}
	public Resource getInbound() {
		return inbound;
	}
	public Resource getOutbound() {
		return outbound;
	}

	public void setAtscaleServer(AtScaleServer atscaleServer) {
		this.atscaleServer =atscaleServer;	}
	public void setInbound(Resource inbound) {
		this.inbound = inbound;	}	
	public void setOutbound(Resource outbound) {
		this.outbound = outbound; }
	
	/**
	 * Exact, case-sensitive match: "Export" does not match an action "export".
	 */
	public boolean hasAction(String action) {
		if(getInbound() != null && getInbound().getActions() != null && getInbound().getActions().contains(action))
			return true;
		if(getOutbound() != null && getOutbound().getActions() != null && getOutbound().getActions().contains(action))
			return true;
		return false;
	}

	/**
	 * Case-insensitive substring match: with "sml", an action "write-SML-zip" counts because both
	 * sides are lowercased. An empty argument matches any action present. A null argument throws
	 * once there is an action to compare against.
	 */
	public boolean hasActionSubset(String actionSubString) {
		if(getInbound() != null && getInbound().getActions() != null) {
			for(String action : getInbound().getActions()) {
				if( action.toLowerCase().contains(actionSubString.toLowerCase()) )
					return true;
			}
		}
		if(getOutbound() != null && getOutbound().getActions() != null) {
			for(String action : getOutbound().getActions()) {
				if( action.toLowerCase().contains(actionSubString.toLowerCase()) )
					return true;
			}
		}
		return false;
	}
}
