package com.zentetix.framework.utils;

import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Conversions between org.json values and Java maps and lists, and small JSONArray edits.
 */
public class JSONUtils {

	/**
	 * Maps become JSONObjects and collections JSONArrays, at every depth; null becomes
	 * JSONObject.NULL and other values stay as they are.
	 */
	static Object toJSON(Object value) {
		if (value == null) return JSONObject.NULL;
		if (value instanceof Map) {
			JSONObject object = new JSONObject();
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				try {
					object.put(String.valueOf(entry.getKey()), toJSON(entry.getValue()));
				} catch (JSONException je) {
					je.printStackTrace();
				}
			}
			return object;
		}
		if (value instanceof Collection) {
			JSONArray array = new JSONArray();
			for (Object item : (Collection<?>) value) {
				array.put(toJSON(item));
			}
			return array;
		}
		return value;
	}

	/**
	 * JSONObjects become HashMaps and JSONArrays ArrayLists, at every depth; JSONObject.NULL
	 * becomes null.
	 */
	private static Object fromJSON(Object value) {
		if (value == null || value == JSONObject.NULL) return null;
		if (value instanceof JSONObject) return JSONObjectToHashMap((JSONObject) value);
		if (value instanceof JSONArray) return JSONArrayToArrayList((JSONArray) value);
		return value;
	}

	public static JSONObject HashMapToJSONObject(HashMap<String, Object> map) {
		return (JSONObject) toJSON(map == null ? new HashMap<String, Object>() : map);
	}

	public static JSONObject LinkedTreeMapToJSONObject(LinkedTreeMap<String, Object> map) {
		return (JSONObject) toJSON(map == null ? new HashMap<String, Object>() : map);
	}

	public static JSONArray ArrayListToJSONArray(ArrayList<Object> list) {
		return (JSONArray) toJSON(list == null ? new ArrayList<Object>() : list);
	}

	public static JSONArray LinkedArrayListToJSONArray(ArrayList<LinkedTreeMap<String, Object>> list) {
		return (JSONArray) toJSON(list == null ? new ArrayList<Object>() : list);
	}

	public static HashMap<String, Object> JSONObjectToHashMap(JSONObject object) {
		HashMap<String, Object> map = new HashMap<>();
		if (object != null) {
			Iterator<String> keys = object.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				map.put(key, fromJSON(object.opt(key)));
			}
		}
		return map;
	}

	public static ArrayList<Object> JSONArrayToArrayList(JSONArray array) {
		ArrayList<Object> list = new ArrayList<>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				list.add(fromJSON(array.opt(i)));
			}
		}
		return list;
	}

	/**
	 * The first style whose "name" matches, ignoring case, or null.
	 */
	public static JSONObject getStyleByName(JSONArray styles, String name) {
		if (styles == null || name == null) return null;
		for (int i = 0; i < styles.length(); i++) {
			JSONObject style = styles.optJSONObject(i);
			if (style != null && style.optString("name").equalsIgnoreCase(name)) {
				return style;
			}
		}
		return null;
	}

	/**
	 * A new array with value at index and the old items after it.
	 */
	public static JSONArray insertIntoJSONArrayAt(int index, JSONArray array, Object value) throws JSONException {
		JSONArray result = new JSONArray();
		int length = (array == null) ? 0 : array.length();
		for (int i = 0; i <= length; i++) {
			if (i == index) result.put(value);
			if (i < length) result.put(array.get(i));
		}
		if (index > length) result.put(value);
		return result;
	}

	/**
	 * A new array without the item at index.
	 */
	public static JSONArray removeFromJSONArray(JSONArray array, int index) throws JSONException {
		JSONArray result = new JSONArray();
		for (int i = 0; i < array.length(); i++) {
			if (i != index) result.put(array.get(i));
		}
		return result;
	}
}
