/*
 * Test HTTP server built on the JDK's com.sun.net.httpserver. One context at '/' handles every
 * path. It stores the method, path, raw query, content type and body of the request in volatile
 * fields, then replies with the status and bytes set by answer for that exact path, or 404 with no
 * body. Those fields hold only the latest request; they are written on the server's thread and
 * read by tests. await is the matching poll loop that tests use while requests run elsewhere.
 */
package com.zentetix.framework.core;

import com.sun.net.httpserver.HttpServer;
import com.zentetix.framework.Screens;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

/**
 * For tests: an HTTP server on 127.0.0.1 answering each path with a set status and body, and
 * keeping the last request it got.
 */
public class LocalServer {

	private final HttpServer server;
	/**
	 * Keyed by path without the query. A concurrent map, because tests add answers while the
	 * server thread reads them.
	 */
	private final Map<String, Object[]> answers = new ConcurrentHashMap<>();
	public volatile String method, path, query, contentType, body;

	public LocalServer() throws Exception {
		// Port 0 lets the system pick a free port, which url() reads back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			method = exchange.getRequestMethod();
			path = exchange.getRequestURI().getPath();
			query = exchange.getRequestURI().getRawQuery();
			contentType = exchange.getRequestHeaders().getFirst("Content-Type");
			body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
			Object[] answer = answers.getOrDefault(path, new Object[]{404, new byte[0]});
			byte[] bytes = (byte[]) answer[1];
			// For this server, -1 means no body at all, while 0 would mean a chunked reply.
			exchange.sendResponseHeaders((Integer) answer[0], bytes.length == 0 ? -1 : bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
	}

	public LocalServer answer(String path, int status, String body) {
		return answer(path, status, body.getBytes(StandardCharsets.UTF_8));
	}

	public LocalServer answer(String path, int status, byte[] body) {
		answers.put(path, new Object[]{status, body});
		return this;
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	public void stop() {
		server.stop(0);
	}

	/**
	 * Runs the main looper until the condition holds (worker threads answer meanwhile).
	 */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		// 500 rounds of about 10 ms each, so the wait is roughly five seconds plus idling time
		// before it fails.
		for (int i = 0; i < 500; i++) {
			Screens.idle();
			if (condition.getAsBoolean()) return;
			Thread.sleep(10);
		}
		throw new AssertionError("timed out");
	}

	private static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
		return out.toByteArray();
	}
}
