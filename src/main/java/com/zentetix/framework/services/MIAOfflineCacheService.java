package com.zentetix.framework.services;

import android.content.Context;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Finds the copies of web content kept for offline use. Each channel is a folder of the app's
 * files, offline_cache/<channel>/, holding the copy of a URL under the MD5 of the URL in hex.
 */
public class MIAOfflineCacheService {

	private File root;

	public MIAOfflineCacheService(Context context) {
		root = new File(context.getFilesDir(), "offline_cache");
	}

	/**
	 * The absolute path of the channel's copy of url, or null when the channel has none.
	 */
	public String getPath(String channel, String url) {
		File copy = new File(new File(root, channel), md5(url));
		return copy.isFile() ? copy.getAbsolutePath() : null;
	}

	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
