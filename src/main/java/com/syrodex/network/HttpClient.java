/*
 * Performs one HTTP request per call over a single HttpURLConnection kept in a field. execute or
 * post opens the connection, send writes a body when there is one, and read checks the status and
 * collects the body as UTF-8 text. Each call replaces the field, and close disconnects whichever
 * connection is current, so one instance must not run two requests at once.
 */
package com.syrodex.network;

import android.util.Pair;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * The SDK's HTTP client over HttpURLConnection. Answers the response body; a status of 400 or
 * more throws.
 */
public class HttpClient implements HttpConnection {

	/**
	 * Applies to both connecting and reading, at ten seconds each.
	 */
	private static final int TIMEOUT_MS = 10000;

	private final String userAgent;
	private HttpURLConnection connection;

	public HttpClient(String userAgent) {
		this.userAgent = userAgent;
	}

	/**
	 * The platform's default user agent.
	 */
	public static String getDefaultConfig() {
		return System.getProperty("http.agent");
	}

	@Override
	public String execute(String url, HttpMethod method, List<Pair> params, String userAgent) throws IOException {
		String query = encode(params);
		// GET puts the pairs in the URL and uses & when the URL already has a query. For example,
		// a/b?x=1 with y=2 gives a/b?x=1&y=2, and a/b gives a/b?y=2.
		if (method == HttpMethod.GET && query.length() > 0) {
			url += (url.contains("?") ? "&" : "?") + query;
		}
		open(url, method, userAgent);
		// POST sends the same form-encoded string as its body. Any method other than GET or POST
		// neither appends nor sends the pairs.
		if (method == HttpMethod.POST) {
			send("application/x-www-form-urlencoded", query);
		}
		return read();
	}

	/**
	 * Posts the JSON object and answers the response body.
	 */
	public String post(String url, JSONObject body) throws IOException {
		open(url, HttpMethod.POST, null);
		send("application/json; charset=UTF-8", body.toString());
		return read();
	}

	@Override
	public void close() {
		if (connection != null) {
			connection.disconnect();
			connection = null;
		}
	}

	private void open(String url, HttpMethod method, String userAgent) throws IOException {
		connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(TIMEOUT_MS);
		connection.setReadTimeout(TIMEOUT_MS);
		connection.setRequestMethod(method.name());
		// A per-call user agent takes priority over the constructor's; if both are null, no header
		// is set.
		String agent = userAgent != null ? userAgent : this.userAgent;
		if (agent != null) {
			connection.setRequestProperty("User-Agent", agent);
		}
	}

	private void send(String contentType, String body) throws IOException {
		// The length comes from the UTF-8 bytes, not the string length, so multi-byte characters
		// are counted correctly.
		byte[] bytes = body.getBytes("UTF-8");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", contentType);
		// Sends the byte count as Content-Length and streams the body without buffering it; this
		// must be set before getOutputStream.
		connection.setFixedLengthStreamingMode(bytes.length);
		OutputStream out = connection.getOutputStream();
		try {
			out.write(bytes);
		} finally {
			out.close();
		}
	}

	private String read() throws IOException {
		// getResponseCode sends the request if it has not been sent yet, so a GET goes out here.
		int status = connection.getResponseCode();
		// Any status of 400 or above throws with the code and URL, and the error body is not read.
		if (status >= 400) {
			throw new IOException("HTTP " + status + " from " + connection.getURL());
		}
		InputStream in = connection.getInputStream();
		try {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1; ) {
				body.write(buffer, 0, n);
			}
			// Decoding once after all bytes arrive keeps a multi-byte character from being split
			// across 4096-byte reads.
			return body.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	/**
	 * Form-encodes the pairs in order; a pair without a key or value is left out.
	 */
	private static String encode(List<Pair> params) throws IOException {
		StringBuilder out = new StringBuilder();
		if (params != null) {
			for (Pair pair : params) {
				// Skipping the whole pair means no stray & or = appears in the output.
				if (pair == null || pair.first == null || pair.second == null) {
					continue;
				}
				if (out.length() > 0) {
					out.append('&');
				}
				// URLEncoder applies form encoding, where a space becomes +; for example, key "a
				// b" and value "c&d" give a+b=c%26d.
				out.append(URLEncoder.encode(pair.first.toString(), "UTF-8")).append('=')
						.append(URLEncoder.encode(pair.second.toString(), "UTF-8"));
			}
		}
		return out.toString();
	}
}
