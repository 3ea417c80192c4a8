/*
 * Runs HttpBackgroundThread against a LocalServer and records which listener callback fired,
 * showing that a server error status and an unreachable server both end in onError. run clears the
 * shared result, starts the thread and polls with LocalServer.await, which idles the main looper
 * while the request runs. The onError record also notes whether it ran on the main thread and the
 * error body, or '-' when no stream came back.
 */
package com.zentetix.framework.core;

import static org.junit.Assert.assertEquals;

import android.os.Looper;

import com.zentetix.framework.utils.Utils;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpBackgroundThreadTest {

	private final LocalServer server;
	/**
	 * Written by the callback and read by the polling loop, so it is held in a thread-safe
	 * reference.
	 */
	private final AtomicReference<String> result = new AtomicReference<>();

	public HttpBackgroundThreadTest() throws Exception {
		server = new LocalServer();
	}

	@After
	public void stop() {
		server.stop();
	}

	/** Records which callback came, on which thread, with what body. */
	private HttpBackgroundThread request(String url) {
		return new HttpBackgroundThread(null, url, new HttpBackgroundThread.OnDownloadListener() {
			public void onJSONDownloadListener(ResponseObject r, Class<?> cls, String u, String tag) {
				result.set("json");
			}

			public void onImageDownloadComplete(ResponseObject r, int size, int pos, Class<?> cls, String u, String tag) {
				result.set("image");
			}

			public void onError(ResponseObject r, Class<?> cls, String u) {
				result.set("error " + onMainThread() + " " + (r.getInputStream() == null ? "-" : read(r)));
			}
		});
	}

	private static boolean onMainThread() {
		return Looper.myLooper() == Looper.getMainLooper();
	}

	private static String read(ResponseObject r) {
		try {
			return Utils.inputStreamToString(r.getInputStream());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private String run(HttpBackgroundThread thread) throws InterruptedException {
		result.set(null);
		// With the dialog turned off, only the callback's record is observed.
		thread.setShowDialog(false);
		thread.start();
		LocalServer.await(() -> result.get() != null);
		return result.get();
	}

	@Test
	public void errorStatusesAndUnreachableServersReportErrors() throws Exception {
		server.answer("/bad", 500, "{\"error\":{\"message\":\"down\"}}");
		// The body of a 500 reply reaches onError unchanged, on the main thread.
		assertEquals("error true {\"error\":{\"message\":\"down\"}}", run(request(server.url("/bad"))));

		// A server started and stopped at once leaves its port with nothing listening, so the
		// request fails without any response stream.
		LocalServer gone = new LocalServer();
		String url = gone.url("/bad");
		gone.stop();
		assertEquals("error true -", run(request(url)));
	}
}
