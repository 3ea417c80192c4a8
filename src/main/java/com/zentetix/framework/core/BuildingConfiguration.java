package com.zentetix.framework.core;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The parts a container builder joins into a new controller configuration: the base
 * configuration and the custom components, styles and layout.
 */
public class BuildingConfiguration {

	private JSONObject configuration;
	private JSONArray components;
	private JSONArray styles;
	private JSONObject layout;

	public BuildingConfiguration(JSONObject configuration, JSONArray components, JSONArray styles, JSONObject layout) {
		this.configuration = configuration;
		this.components = components;
		this.styles = styles;
		this.layout = layout;
	}

	public JSONObject getConfiguration() { return configuration; }
	public JSONArray getComponents() { return components; }
	public JSONArray getStyles() { return styles; }
	public JSONObject getLayout() { return layout; }
}
