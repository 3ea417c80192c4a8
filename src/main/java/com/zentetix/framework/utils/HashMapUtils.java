package com.zentetix.framework.utils;

import com.google.gson.internal.LinkedTreeMap;
import com.zentetix.framework.logger.Channel;
import com.zentetix.framework.logger.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * HashMap helpers: conversion from gson's maps and debug printing.
 */
public class HashMapUtils {

	/**
	 * Copies a gson map into a HashMap, nested maps and lists included.
	 */
	public static HashMap<String, Object> linkedTreeMapToHashMap(LinkedTreeMap<String, Object> map) {
		return JSONUtils.JSONObjectToHashMap((JSONObject) JSONUtils.toJSON(map == null ? new HashMap<String, Object>() : map));
	}

	public static void printObjectMap(HashMap<String, Object> map) {
		if (map == null) return;
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			Logger.onChannel(Channel.DEBUG, "\t# " + entry.getKey() + " = " + entry.getValue());
		}
	}
}
