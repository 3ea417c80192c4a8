package com.zentetix.framework.core;

import org.json.JSONObject;

/**
 * The data a built controller starts with; it becomes the new screen's extras.
 */
public class BuildingContext {

	private JSONObject data;

	public BuildingContext(JSONObject data) {
		this.data = data;
	}

	public JSONObject getData() { return data; }
}
