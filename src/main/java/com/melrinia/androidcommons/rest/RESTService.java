/*
 * Sends one HTTP request with caller-supplied headers and an optional body, and gathers the status
 * code, response headers and body text into a ResponseModel. The GET, POST and HEAD entry points
 * all hand off to one private method. That method writes headers and body before reading anything,
 * then copies the response headers, reads the status, reads the body from the success or error
 * stream and disconnects.
 */
package com.melrinia.androidcommons.rest;

import com.melrinia.androidcommons.rest.models.Header;
import com.melrinia.androidcommons.rest.models.Headers;
import com.melrinia.androidcommons.rest.models.ResponseModel;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class RESTService {

	public static ResponseModel getRequest(String url, Headers headers) throws IOException {
		return executeRequest("GET", url, null, headers);
	}

	public static ResponseModel postRequest(String url, byte[] data, Headers headers) throws IOException {
		return executeRequest("POST", url, data, headers);
	}

	public static ResponseModel headRequest(String url, Headers headers) throws IOException {
		return executeRequest("HEAD", url, null, headers);
	}

	private static ResponseModel executeRequest(String requestType, String url, byte[] data, Headers headers) throws IOException {
		ResponseModel responseModel = new ResponseModel();
		URL endpoint = new URL(url);
		HttpURLConnection conn = (HttpURLConnection) endpoint.openConnection();
		conn.setRequestMethod(requestType);
		conn.setDoInput(true);
		// The headers argument must not be null; each header is set in position order, and a
		// repeated title replaces the earlier value.
		long amount = headers.getLength();
		for(int i=0;i < amount;i++) {
			Header header = headers.getHeaderByPosition(i);
			conn.setRequestProperty(header.getTitle(), header.getHeader());
		}
		// A null or empty body sends nothing and leaves output off, so GET and HEAD never open the
		// output stream.
		if(data != null && data.length > 0) {
			conn.setDoOutput(true);
			DataOutputStream os = new DataOutputStream(conn.getOutputStream());
			os.write(data);
			os.flush();
			os.close();
		}
		Map<String, List<String>> responseHeaders = conn.getHeaderFields();
		for (Map.Entry<String, List<String>> entry : responseHeaders.entrySet()) {
			// Only the first value of each response header is kept.
			String value = entry.getValue().get(0);
			responseModel.setHeader(entry.getKey(), value);
		}
		int responseCode = conn.getResponseCode();
		responseModel.setCode(responseCode);
		BufferedReader br;
		// Any 2xx status reads the normal stream; a 404 or 500, for example, reads the error
		// stream.
		if (responseCode >= 200 && responseCode <= 299) {
			br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
		} else {
			InputStream errorStream = conn.getErrorStream();
			// An answer with no body, such as HEAD's, has no error stream and leaves the message empty.
			br = new BufferedReader(errorStream == null ? new StringReader("") : new InputStreamReader(errorStream));
		}
		String outputString;
		StringBuilder response = new StringBuilder();
		// readLine drops line breaks, so a multi-line body is joined into one string with no
		// separators.
		while ((outputString = br.readLine()) != null) {
			response.append(outputString);
		}
		responseModel.setMessage(response.toString());
		conn.disconnect();
		return responseModel;
	}

}
