/*
 * Immutable pair of a header title and its value, set once in the constructor and read through two
 * getters.
 */
package com.melrinia.androidcommons.rest.models;

public class Header {

	private final String title;
	private final String header;

	public Header(String title, String header) {
		this.title = title;
		this.header = header;
	}

	public String getTitle() {
		return title;
	}

	public String getHeader() {
		return header;
	}

}
