/*
 * Checks that the offline cache component answers emitUrl with the path of a stored copy of the
 * screen's url, or with null when there is none. The test writes the copy where the component
 * looks for it: under offline_cache/<channel> in the app's files directory, named by the URL's MD5
 * digest as 32 lowercase hex digits.
 */
package com.zentetix.framework.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.zentetix.framework.Screens;
import com.zentetix.framework.components.models.MessageModel;
import com.zentetix.framework.core.ComponentContainer;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OfflineCacheTest {

	/**
	 * Opens a fresh screen whose context component reads the url extra, then dispatches emitUrl to
	 * the cache component on channel news.
	 */
	private static Object emitUrl(String url) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ComponentContainer.class);
		intent.putExtra("controller_args", "{'components': ["
				+ " {'uid': 'ctx', 'name': 'mia.context', 'args': {'context_key': 'url'}},"
				+ " {'uid': 'cache', 'name': 'mia.offline_cache_component', 'args': {'offline_cache_channel': 'news'}}]}");
		intent.putExtra("url", url);
		ComponentContainer activity = Screens.open(intent);
		return Screens.component(activity, "cache").getDispatcher().dispatchMessageByComponentId("cache", new MessageModel(null, null, "emitUrl"));
	}

	@Test
	public void offlineCacheAnswersTheChannelsCopyOfTheContextUrl() throws Exception {
		String url = "https://example.org/news/today.html";
		// BigInteger with signum 1 keeps the digest positive, and %032x pads leading zeros so the
		// name is always 32 characters long.
		String name = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8))));
		File copy = new File(RuntimeEnvironment.getApplication().getFilesDir(), "offline_cache/news/" + name);
		copy.getParentFile().mkdirs();
		Files.write(copy.toPath(), "<html>today</html>".getBytes(StandardCharsets.UTF_8));

		assertEquals(copy.getAbsolutePath(), emitUrl(url));
		// No file exists for this URL, so the answer is null.
		assertNull(emitUrl("https://example.org/news/tomorrow.html"));
	}
}
