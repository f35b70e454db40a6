/*
 * Checks HttpClientHandler and RoadProvider against a local HTTP server started before each test
 * and stopped after it. The server answers every path with the raw query it received, so a test
 * reads back exactly how the parameters were encoded. It refuses /missing with 404. The execute
 * helper builds and runs a two-parameter Request and returns the handler, with the status in a
 * one-element array.
 */
package com.draronix.android.Marcher.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.draronix.android.Marcher.Host;
import com.draronix.android.Marcher.Util.RoadProvider;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Host.Runner.class)
public class HttpClientHandlerTest {

	private HttpServer server;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, which tests read back through
		// getAddress().getPort().
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// echoes the raw query, or refuses the path /missing
			boolean missing = exchange.getRequestURI().getPath().equals("/missing");
			// The raw query keeps its encoding, so a space sent as '+' comes back as '+'. With no
			// query, String.valueOf gives the text null.
			byte[] body = String.valueOf(exchange.getRequestURI().getRawQuery())
					.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(missing ? 404 : 200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	/**
	 * status is an out-parameter because the method already returns the handler; only index 0 is
	 * written.
	 */
	private HttpClientHandler execute(String url, int[] status) {
		Request request = new Request();
		request.setUrl(url);
		request.setParams(Arrays.<NameValuePair>asList(new BasicNameValuePair("mode", "a b"),
				new BasicNameValuePair("lang", "en")));
		HttpClientHandler handler = new HttpClientHandler(request);
		handler.initHandler();
		status[0] = handler.executeRequest();
		return handler;
	}

	@Test
	public void getsUrlWithEncodedParamsAndKeepsBody() {
		int[] status = new int[1];
		HttpClientHandler handler = execute("http://127.0.0.1:" + server.getAddress().getPort() + "/call?", status);
		assertEquals(200, status[0]);
		// The URL ends in '?', and the echo shows "a b" encoded as "a+b" and the pairs joined by
		// '&' in list order.
		assertEquals("mode=a+b&lang=en", handler.getResponse());
	}

	@Test
	public void routeRequestsAreGetsAndAnyOtherMethodGetsNoAnswer() {
		Request request = new Request();
		request.setMethodType("GET");
		request.setUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/route?");
		request.setParams(Arrays.<NameValuePair>asList(new BasicNameValuePair("mode", "walking")));
		assertEquals("mode=walking", RoadProvider.getConnWithTimeout(request.getUrl(), request));
		request.setMethodType("POST");
		// The URL and parameters are unchanged; only the method type differs, and with POST the
		// call returns null.
		assertNull(RoadProvider.getConnWithTimeout(request.getUrl(), request));
	}

	@Test
	public void refusalGivesItsStatusAndNoAnswerGivesMinusOne() {
		int[] status = new int[1];
		execute("http://127.0.0.1:" + server.getAddress().getPort() + "/missing?", status);
		assertEquals(404, status[0]);

		// The port is read before stopping, so the next request goes to an address that now
		// refuses connections.
		int port = server.getAddress().getPort();
		server.stop(0);
		HttpClientHandler handler = execute("http://127.0.0.1:" + port + "/call?", status);
		assertEquals(-1, status[0]);
		// With no answer the response is the empty string, not null.
		assertEquals("", handler.getResponse());
	}
}
