/*
 * Starts the HTTP server on port 10016. A registered path answers 200 even with a query string,
 * and an unregistered one answers 404. A second server on the same port throws BindException, and
 * shutdown frees the port.
 */
package com.orange.tv.server.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.orange.tv.exception.BindException;
import com.orange.tv.util.IPUtil;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;

public class WebServerTest {

	/**
	 * Returns only the status code; getResponseCode is what sends the GET to the local server.
	 */
	private static int status(String path) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:10016" + path).openConnection();
		return conn.getResponseCode();
	}

	@Test
	public void registeredPathsAnswer200OthersNotFound() throws Exception {
		WebServer server = new WebServer();
		server.registerHandler("/status", new HttpHandler() {
		});
		server.start();
		assertEquals(200, status("/status?full=1"));
		assertEquals(404, status("/other"));

		assertThrows(BindException.class, () -> new WebServer().start());
		server.shutdown();
		assertTrue(IPUtil.bindPort("0.0.0.0", 10016));
	}
}
