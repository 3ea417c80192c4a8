package com.zentetix.framework.objectstore;

import android.content.Context;
import android.content.SharedPreferences;

import com.zentetix.framework.core.JSONParser;

import org.json.JSONObject;

/**
 * Keeps values between screens as JSON text in the app's preferences. A value is read back as
 * the type asked for: text, a JSONObject, or any type gson makes from the text (maps and lists
 * come back as gson's LinkedTreeMap and ArrayList).
 */
public class ObjectStore {

	private static final String PREFERENCES = "mia_object_store";
	private final SharedPreferences preferences;

	public ObjectStore(Context context) {
		this.preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	public void store(String key, Object value) {
		String text;
		if (value instanceof String) {
			text = value.toString();
		} else {
			text = JSONParser.getInstance().encode(value);
		}
		preferences.edit().putString(key, text).commit();
	}

	@SuppressWarnings("unchecked")
	public <T> T get(String key, Class<T> type) {
		String text = preferences.getString(key, null);
		if (text == null) return null;
		try {
			if (type == String.class) return (T) text;
			if (type == JSONObject.class) return (T) new JSONObject(text);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return (T) JSONParser.getInstance().parse(text, type);
	}

	public boolean contains(String key) {
		return preferences.contains(key);
	}

	public void remove(String key) {
		preferences.edit().remove(key).commit();
	}
}
