/*
 * Wraps a fixed array of Header title/value pairs and converts between it and a String-to-String
 * map. Positions follow the array order, or the map's iteration order when built by parseMap;
 * toMap keeps only the last value for a repeated title.
 */
package com.melrinia.androidcommons.rest.models;

import java.util.HashMap;
import java.util.Map;

public class Headers {

	private final Header[] headers;

	public Headers(Header[] headers) {
		this.headers = headers;
	}

	public long getLength() {
		return headers.length;
	}

	/**
	 * The index must lie from 0 to getLength() - 1, or the array access throws.
	 */
	public Header getHeaderByPosition(int index) {
		return headers[index];
	}

	public static Headers parseMap(Map<String, String> map) {
		Header[] headers = new Header[map.size()];
		int count = 0;
		for(Map.Entry<String, String> entry : map.entrySet()) {
			headers[count] = new Header(entry.getKey(), entry.getValue());
			count++;
		}
		return new Headers(headers);
	}

	public static Map<String, String> toMap(Headers headers) {
		Map<String, String> map = new HashMap<>();
		for(int i=0;i < headers.getLength();i++) {
			map.put(headers.getHeaderByPosition(i).getTitle(), headers.getHeaderByPosition(i).getHeader());
		}
		return map;
	}

}
