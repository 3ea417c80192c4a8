package com.zentetix.framework.core;

import android.content.Context;

/**
 * Tells which of the app's image settings point to an image that can be loaded.
 */
public class ImageManager {

	private Context context;

	public ImageManager(Context context) {
		this.context = context;
	}

	/**
	 * True when the setting with this key names an image BitmapLoader finds.
	 */
	public boolean haveImage(String key) {
		return BitmapLoader.getImageBitmap(IPConstants.getKeySafely(key), context) != null;
	}
}
