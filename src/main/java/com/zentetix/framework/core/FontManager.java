package com.zentetix.framework.core;

import android.content.Context;
import android.graphics.Typeface;

import com.zentetix.framework.logger.Channel;
import com.zentetix.framework.logger.Logger;

import java.util.HashMap;

/**
 * Typefaces by file name from the app's assets/fonts folder, loaded once and kept. Names match
 * without regard to case and may leave out ".ttf" ("FontAwesome" is fonts/FontAwesome.ttf). An
 * unknown name gives the default typeface.
 */
public class FontManager {

	private static final String FONTS_FOLDER = "fonts";

	private static FontManager instance = null;

	private Context context;
	private HashMap<String, Typeface> fonts = new HashMap<String, Typeface>();

	private FontManager(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized FontManager getInstance(Context context) {
		if (instance == null) {
			instance = new FontManager(context);
		}
		return instance;
	}

	public synchronized Typeface getFont(String name) {
		if (name == null || name.trim().length() == 0) {
			return Typeface.DEFAULT;
		}
		String key = withoutExtension(name.trim().toLowerCase());
		if (!fonts.containsKey(key)) {
			Typeface typeface = Typeface.DEFAULT;
			try {
				String[] files = context.getAssets().list(FONTS_FOLDER);
				for (String file : files) {
					if (withoutExtension(file.toLowerCase()).equals(key)) {
						typeface = Typeface.createFromAsset(context.getAssets(), FONTS_FOLDER + "/" + file);
						break;
					}
				}
			} catch (Exception e) {
				Logger.onChannel(Channel.DEBUG, "# FontManager: cannot load " + name + ": " + e);
			}
			fonts.put(key, typeface);
		}
		return fonts.get(key);
	}

	private static String withoutExtension(String name) {
		return name.endsWith(".ttf") ? name.substring(0, name.length() - 4) : name;
	}
}
