/*
 * Runs RESTService against a JDK HttpServer on the loopback address. /echo replies with the
 * request method, its X-Token header and its body, and /missing replies 404. Each test sends GET,
 * POST or HEAD with the header from token and checks the code, message and reply headers.
 */
package com.melrinia.androidcommons.rest;

import static org.junit.Assert.assertEquals;

import com.melrinia.androidcommons.rest.models.Headers;
import com.melrinia.androidcommons.rest.models.ResponseModel;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class RESTServiceTest {

	private HttpServer server;
	private String base;

	@Before
	public void startServer() throws IOException {
		// Port 0 lets the system pick a free port, which is read back below to build base.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/echo", exchange -> answer(exchange, 200,
				exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("X-Token") + " "
						+ new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		server.createContext("/missing", exchange -> answer(exchange, 404, "not here"));
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private static void answer(HttpExchange exchange, int code, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("X-Reply", "pong");
		// For HEAD, a length of -1 tells HttpServer that no body follows. Other methods send the
		// exact byte count and then write the body.
		boolean head = exchange.getRequestMethod().equals("HEAD");
		exchange.sendResponseHeaders(code, head ? -1 : bytes.length);
		if (!head) {
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(bytes);
			}
		}
		exchange.close();
	}

	private static Headers token() {
		return Headers.parseMap(Collections.singletonMap("X-Token", "abc"));
	}

	@Test
	public void sendsHeadersAndBodyAndReadsAnswer() throws IOException {
		ResponseModel get = RESTService.getRequest(base + "/echo", token());
		assertEquals(200, get.getCode());
		// The echo joins method, token and body with spaces. A GET has no body, hence the trailing
		// space.
		assertEquals("GET abc ", get.getMessage());
		// HttpServer normalises header names to an initial capital with lower case after it, so
		// X-Reply arrives as X-reply.
		assertEquals("pong", Headers.toMap(get.getHeaders()).get("X-reply"));

		ResponseModel post = RESTService.postRequest(base + "/echo", "a=1".getBytes(StandardCharsets.UTF_8), token());
		assertEquals("POST abc a=1", post.getMessage());

		ResponseModel head = RESTService.headRequest(base + "/echo", token());
		assertEquals(200, head.getCode());
		// HEAD gives an empty message but still carries the reply headers.
		assertEquals("", head.getMessage());
		assertEquals("pong", Headers.toMap(head.getHeaders()).get("X-reply"));
	}

	@Test
	public void notFoundReadsErrorBodyOrNothingForHead() throws IOException {
		ResponseModel get = RESTService.getRequest(base + "/missing", token());
		assertEquals(404, get.getCode());
		// For a 404 the message is expected to hold the error body rather than be empty.
		assertEquals("not here", get.getMessage());

		ResponseModel head = RESTService.headRequest(base + "/missing", token());
		assertEquals(404, head.getCode());
		assertEquals("", head.getMessage());
	}
}
