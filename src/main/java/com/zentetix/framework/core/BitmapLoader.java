package com.zentetix.framework.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;

/**
 * Loads the app's own images. A value (as a setting gives it) names a drawable resource ("logo" or
 * "logo.png") or is the path of an image file (as the offline cache gives). Missing or empty values
 * give null.
 */
public class BitmapLoader {

	public static Drawable getImage(String value, Context context) {
		if (value == null || value.length() == 0) {
			return null;
		}
		int id = getDrawableId(value, context);
		if (id != 0) {
			return context.getResources().getDrawable(id);
		}
		Bitmap bitmap = getImageBitmap(value, context);
		return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
	}

	public static Bitmap getImageBitmap(String value, Context context) {
		if (value == null || value.length() == 0) {
			return null;
		}
		int id = getDrawableId(value, context);
		if (id != 0) {
			return BitmapFactory.decodeResource(context.getResources(), id);
		}
		return new File(value).isFile() ? BitmapFactory.decodeFile(value) : null;
	}

	/**
	 * The drawable resource as a BitmapDrawable, its size multiplied by scale.
	 */
	public static Drawable getScaledImageDrawable(int resId, float scale, Context context) {
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
		if (bitmap == null) {
			return null;
		}
		int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
		int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
		return new BitmapDrawable(context.getResources(), Bitmap.createScaledBitmap(bitmap, width, height, true));
	}

	private static int getDrawableId(String value, Context context) {
		String name = value;
		int dot = name.lastIndexOf('.');
		if (dot > 0) {
			name = name.substring(0, dot);
		}
		// resource names are lower case letters, digits and underscores only
		if (!name.matches("[a-z0-9_]+")) {
			return 0;
		}
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}
}
