package com.zentetix.framework.core;

import android.content.Context;

import com.zentetix.framework.utils.Utils;

import java.io.InputStream;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the app's settings file: "app_settings" (values for IPConstants) and "controllers", each
 * with instance_id, android_controller, active and controller_args. Every controller value is kept
 * as text; an object such as controller_args as its JSON text.
 */
public class SettingsManager {

	private static final String SETTINGS_ASSET = "settings.json";

	private static SettingsManager instance;
	private final CopyOnWriteArrayList<ConcurrentHashMap<String, String>> controllers = new CopyOnWriteArrayList<>();

	public static synchronized SettingsManager getInstance() {
		if (instance == null) {
			instance = new SettingsManager();
		}
		return instance;
	}

	/**
	 * Loads the settings file shipped in the app's assets.
	 */
	public void load(Context context) throws Exception {
		InputStream inputStream = context.getAssets().open(SETTINGS_ASSET);
		try {
			load(new JSONObject(Utils.inputStreamToString(inputStream)));
		} finally {
			inputStream.close();
		}
	}

	/**
	 * Replaces the app settings and the controllers with those of the given settings.
	 */
	public void load(JSONObject settings) {
		IPConstants.app_settings.clear();
		JSONObject appSettings = settings.optJSONObject("app_settings");
		if (appSettings != null) {
			Iterator<String> keys = appSettings.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				IPConstants.app_settings.put(key, appSettings.optString(key));
			}
		}

		controllers.clear();
		JSONArray list = settings.optJSONArray("controllers");
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject controller = list.optJSONObject(i);
			ConcurrentHashMap<String, String> entry = new ConcurrentHashMap<>();
			Iterator<String> keys = controller.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				entry.put(key, controller.optString(key));
			}
			controllers.add(entry);
		}
	}

	/**
	 * The controller with this instance id, or null.
	 */
	public ConcurrentHashMap<String, String> getControllerByInstance(String instance_id) {
		for (ConcurrentHashMap<String, String> controller : controllers) {
			if (instance_id != null && instance_id.equalsIgnoreCase(controller.get("instance_id"))) {
				return controller;
			}
		}
		return null;
	}

	public CopyOnWriteArrayList<ConcurrentHashMap<String, String>> getAllControllers() {
		return controllers;
	}
}
