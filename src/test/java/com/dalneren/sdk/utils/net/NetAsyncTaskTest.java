/*
 * Tests how NetAsyncTask reports to its listener, using TaskRecorder to drive each request and
 * record the callbacks. A local HTTP server answers with either an empty body or an HTML page.
 * Both replies must end in onTaskSuccess with a null result. A connection to a port with nothing
 * listening must end in onTaskFail with an exception. Every case checks the listener saw exactly a
 * start and then one outcome.
 */
package com.dalneren.sdk.utils.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.dalneren.sdk.bean.trade.PayResult;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetAsyncTaskTest {

	@Test
	public void emptyOrUnreadableReplyGivesNullResult() throws Exception {
		// Port 0 lets the system pick a free port, which is read back when the base URL is built.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = exchange.getRequestURI().getPath().equals("/html")
					? "<html>502 Bad Gateway</html>".getBytes(StandardCharsets.UTF_8) : new byte[0];
			// A length of -1 tells HttpExchange there is no body, whereas 0 would mean a chunked
			// body of unknown length.
			exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			for (String path : new String[] { "/empty", "/html" }) {
				TaskRecorder r = TaskRecorder.send(base + path, PayResult.class,
						new ArrayList<BasicNameValuePair>(Collections.singletonList(new BasicNameValuePair("a", "1"))), "GET");
				assertEquals(path, "[start, success]", r.calls.toString());
				assertNull(path, r.result);
			}
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void connectionFailureGoesToOnTaskFail() throws Exception {
		// Binding port 0 and closing the socket at once leaves a port that was just free and now
		// has no listener, so the connect is expected to fail.
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		// A null method selects NetAsyncTask's three-argument constructor.
		TaskRecorder r = TaskRecorder.send("http://127.0.0.1:" + port + "/pos/gateway.do", PayResult.class,
				new ArrayList<BasicNameValuePair>(), null);
		assertEquals("[start, fail]", r.calls.toString());
		assertNotNull(r.error);
	}
}
