package com.melrinia.androidcommons.rest.models;

import java.util.ArrayList;
import java.util.List;

public class ResponseModel {

	private int code;
	private String message;
	private final List<Header> headers = new ArrayList<>();

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * Headers keep the order in which they were set; the status line has a null title.
	 */
	public Headers getHeaders() {
		// Built from a fresh array each call, so headers added later do not appear in a Headers
		// already returned.
		return new Headers(headers.toArray(new Header[0]));
	}

	public void setHeader(String title, String header) {
		// Appends even when the title repeats, so every duplicate is kept in order.
		headers.add(new Header(title, header));
	}

}
