package com.zentetix.framework.utils;

import android.content.Context;
import android.content.Intent;

import com.zentetix.framework.core.SettingsManager;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Finds the configuration a screen is built from: the intent's "controller_args" JSON, else the
 * controller_args of the settings' controller named by the intent's "instance_id".
 */
public class ConfigurationUtils {

	public static JSONObject getConfiguration(Intent intent, Context context) {
		try {
			Object args = Utils.getBundleValue(intent, "controller_args");
			if (args == null) {
				ConcurrentHashMap<String, String> controller = SettingsManager.getInstance().getControllerByInstance((String) Utils.getBundleValue(intent, "instance_id"));
				args = (controller == null) ? null : controller.get("controller_args");
			}
			return (args == null) ? null : new JSONObject(args.toString());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
