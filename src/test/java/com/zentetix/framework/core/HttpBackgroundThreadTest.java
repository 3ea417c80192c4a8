package com.zentetix.framework.core;

import static org.junit.Assert.assertEquals;

import android.os.Looper;

import com.zentetix.framework.utils.Utils;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpBackgroundThreadTest {

	private final LocalServer server;
	private final AtomicReference<String> result = new AtomicReference<>();

	public HttpBackgroundThreadTest() throws Exception {
		server = new LocalServer();
	}

	@After
	public void stop() {
		server.stop();
	}

	/** Records which callback came, on which thread, with what body and tag. */
	private HttpBackgroundThread request(String url) {
		return new HttpBackgroundThread(null, url, new HttpBackgroundThread.OnDownloadListener() {
			public void onJSONDownloadListener(ResponseObject r, Class<?> cls, String u, String tag) {
				result.set("json " + main() + " " + read(r) + " " + tag);
			}

			public void onImageDownloadComplete(ResponseObject r, int size, int pos, Class<?> cls, String u, String tag) {
				result.set("image " + main() + " " + read(r) + " " + size + pos);
			}

			public void onError(ResponseObject r, Class<?> cls, String u) {
				result.set("error " + main() + " " + (r.getInputStream() == null ? "-" : read(r)));
			}
		});
	}

	private static boolean main() {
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
		thread.setShowDialog(false);
		thread.start();
		LocalServer.await(() -> result.get() != null);
		return result.get();
	}

	@Test
	public void postsFormPairsAndRawBodiesAndAnswersOnTheMainThread() throws Exception {
		server.answer("/form", 200, "{\"ok\":1}");
		HttpBackgroundThread pairs = request(server.url("/form"));
		pairs.setReq_mode("POST_HTTPS");
		pairs.setTag("POST");
		pairs.setPostParams(Arrays.<NameValuePair>asList(new BasicNameValuePair("name", "Ann & Bob"), new BasicNameValuePair("mail", "a=b@c.it")));
		assertEquals("json true {\"ok\":1} POST", run(pairs));
		assertEquals("POST", server.method);
		assertEquals("name=Ann+%26+Bob&mail=a%3Db%40c.it", server.body);
		assertEquals("application/x-www-form-urlencoded; charset=utf-8", server.contentType);

		HttpBackgroundThread raw = request(server.url("/form"));
		raw.setReq_mode("POST_RAW");
		raw.setRaw("{\"a\":\"è\"}".getBytes("UTF-8"));
		run(raw);
		assertEquals("{\"a\":\"è\"}", server.body);
		assertEquals("application/json; charset=utf-8", server.contentType);

		server.answer("/logo.png", 200, "PNG");
		HttpBackgroundThread image = request(server.url("/logo.png?width=2"));
		image.setReq_mode("GET");
		image.setResp_type(22);
		assertEquals("image true PNG 10", run(image));
		assertEquals("GET", server.method);
		assertEquals("width=2", server.query);
	}

	@Test
	public void errorStatusesAndUnreachableServersReportErrors() throws Exception {
		server.answer("/bad", 500, "{\"error\":{\"message\":\"down\"}}");
		assertEquals("error true {\"error\":{\"message\":\"down\"}}", run(request(server.url("/bad"))));

		LocalServer gone = new LocalServer();
		String url = gone.url("/bad");
		gone.stop();
		assertEquals("error true -", run(request(url)));
		assertEquals("error true -", run(request("")));
	}
}
