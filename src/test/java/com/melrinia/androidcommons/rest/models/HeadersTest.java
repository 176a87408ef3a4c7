/*
 * Checks that a two-entry header map survives parseMap and then toMap unchanged, and that
 * getLength counts both entries.
 */
package com.melrinia.androidcommons.rest.models;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

public class HeadersTest {

	@Test
	public void mapRoundTripsThroughHeaders() {
		Map<String, String> map = new HashMap<>();
		map.put("Accept", "text/plain");
		map.put("X-Token", "abc");

		Headers headers = Headers.parseMap(map);

		assertEquals(2, headers.getLength());
		assertEquals(map, Headers.toMap(headers));
	}
}
