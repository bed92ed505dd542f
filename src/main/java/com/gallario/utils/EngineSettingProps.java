/*
 * Immutable holder for six string attributes of one setting, filled once through the constructor
 * and read back through one getter each. Nothing here checks or converts the values, so a null or
 * odd default_value passes through exactly as given.
 */
package com.gallario.utils;

/**
 * Definition of one engine setting from engine-config.yml.
 */
public class EngineSettingProps {
	private final String key;
	private final String scope;
	private final String group;
	private final String default_value;
	private final String visibility;
	private final String type;

	public EngineSettingProps(String key, String scope, String group, String default_value, String visibility, String type) {
		this.key = key;
		this.scope = scope;
		this.group = group;
		this.default_value = default_value;
		this.visibility = visibility;
		this.type = type;
	}

	public String getKey() { return key; }
	public String getScope() { return scope; }
	public String getGroup() { return group; }
	public String getDefault_value() { return default_value; }
	public String getVisibility() { return visibility; }
	public String getType() { return type; }
}
