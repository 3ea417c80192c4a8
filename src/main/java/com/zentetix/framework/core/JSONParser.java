package com.zentetix.framework.core;

import com.google.gson.Gson;
import com.zentetix.framework.utils.Utils;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns JSON text into Java maps and lists (gson's LinkedTreeMap and ArrayList) and back.
 */
public class JSONParser {

	private static JSONParser instance;
	private final Gson gson = new Gson();

	public static synchronized JSONParser getInstance() {
		if (instance == null) {
			instance = new JSONParser();
		}
		return instance;
	}

	public Object parse(String json, Class<?> type) {
		return gson.fromJson(json, type);
	}

	/**
	 * Reads the stream whole. With no type the JSON text itself is returned.
	 */
	public Object parse(InputStream inputStream, Class<?> type) throws IOException {
		String json = Utils.inputStreamToString(inputStream);
		return (type == null) ? json : parse(json, type);
	}

	/**
	 * JSON text of the object; an org.json value gives its own text.
	 */
	public String encode(Object object) {
		if (object instanceof JSONObject || object instanceof JSONArray) {
			return object.toString();
		}
		return gson.toJson(object);
	}
}
