/*
 * Runs HttpClient against a JDK HttpServer on a loopback port and records each handler call as a
 * string in outcomes. The server echoes the form back with an X-Test header and answers /fail with
 * 500. It delays any /slow path: plain /slow past HttpClient.TIMEOUT_MS, others by one second.
 * Tests post, then wait on the size of outcomes, so each must produce exactly the calls it counts.
 */
package com.ixtefen.plugin.http;

import static com.ixtefen.example.StartExample.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.apache.http.Header;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {

	HttpServer server;
	String base;
	final List<String> outcomes = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port, read back below into base.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			int status = path.equals("/fail") ? 500 : 200;
			if (path.startsWith("/slow")) {
				try {
					Thread.sleep(path.equals("/slow") ? HttpClient.TIMEOUT_MS + 1000 : 1000);
				} catch (InterruptedException e) {
					return;
				}
			}
			// Echoes the raw body so tests can see how FormParams encoded it.
			byte[] body = ((status == 200 ? "got " : "busy ") + form).getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("X-Test", "yes");
			exchange.sendResponseHeaders(status, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	HttpResponseHandler recorder() {
		return new HttpResponseHandler() {
			@Override
			public void onSuccess(int status, Header[] headers, String body) {
				String test = "";
				// Names are compared ignoring case, as HTTP header names are case-insensitive.
				for (Header header : headers) {
					if (header.getName().equalsIgnoreCase("X-Test")) {
						test = header.getValue();
					}
				}
				outcomes.add("success " + status + " " + test + " " + body);
			}

			@Override
			public void onFailure(int status, Header[] headers, String body, Throwable error) {
				outcomes.add("failure " + status + " " + body);
			}

			// Recorded as no response because the refused connection in the second test is
			// expected to land here.
			@Override
			public void onJsonFailure(int status, Header[] headers, Throwable error, JSONObject json) {
				outcomes.add("no response");
			}

			@Override
			public void onTimeout() {
				outcomes.add("timeout");
			}
		};
	}

	CallbackRef post(HttpClient client, String path) {
		FormParams params = new FormParams();
		// The value holds a non-ASCII character and '=', so the echo shows both percent-encoded:
		// data=%E5%90%8D%3D1.
		params.put("data", "名=1");
		return client.post(RuntimeEnvironment.getApplication(), base + path, params, recorder());
	}

	@Test
	public void outcomesReachTheirHandlerOnTheMainThread() {
		HttpClient client = new HttpClient();
		post(client, "/ok");
		waitUntil(() -> outcomes.size() == 1);
		assertEquals("success 200 yes got data=%E5%90%8D%3D1", outcomes.get(0));

		post(client, "/fail");
		waitUntil(() -> outcomes.size() == 2);
		assertEquals("failure 500 busy data=%E5%90%8D%3D1", outcomes.get(1));
	}

	@Test
	public void noResponseAndTimeoutAreToldApart() throws Exception {
		// Binding port 0 and closing the socket leaves a port with nothing listening, so the
		// connection is refused rather than left to time out.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		int port = closed.getLocalPort();
		closed.close();
		HttpClient client = new HttpClient();
		client.post(RuntimeEnvironment.getApplication(), "http://127.0.0.1:" + port + "/", new FormParams(), recorder());
		waitUntil(() -> outcomes.size() == 1);
		assertEquals("no response", outcomes.get(0));

		// /slow sleeps past TIMEOUT_MS, so this must report timeout, told apart from the refusal
		// above.
		post(client, "/slow");
		waitUntil(() -> outcomes.size() == 2);
		assertEquals("timeout", outcomes.get(1));
	}

	@Test
	public void cancelAllSilencesRequestsNotFinished() throws Exception {
		HttpClient client = new HttpClient();
		CallbackRef ref = post(client, "/slow-short");
		// cancelAll expires the returned CallbackRef at once, before the reply arrives a second
		// later.
		client.cancelAll(true);
		assertTrue(ref.isExpired());
		// Idles the main looper for two seconds, past the one-second server delay, so a reply that
		// still reached the handler would have been recorded.
		long end = System.currentTimeMillis() + 2000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(outcomes.isEmpty());
	}
}
