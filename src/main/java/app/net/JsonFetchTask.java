/*
 * Runnable that performs one blocking JSON POST and passes the reply back through a caller-owned
 * one-element array, because run() returns nothing; the caller reads result[0] once the task has
 * finished.
 */
package app.net;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * POSTs postData as a UTF-8 JSON body to url and puts the response text into result[0], or "{}"
 * on any failure. When the system property app.server is set (for example
 * http://127.0.0.1:8123), the request goes to that base with the URL's path instead.
 */
public final class JsonFetchTask implements Runnable {
	public final String postData;
	public final String url;
	/**
	 * Only slot 0 is written, and it is always written once run() ends.
	 */
	public final String[] result;

	public JsonFetchTask(String postData, String url, String[] result) {
		this.postData = postData;
		this.url = url;
		this.result = result;
	}

	@Override
	public final void run() {
		try {
			URL target = new URL(url);
			String server = System.getProperty("app.server");
			if (server != null) {
				// getFile keeps the path and query, so only the scheme, host and port are
				// replaced.
				target = new URL(server + target.getFile());
			}
			HttpURLConnection conn = (HttpURLConnection) target.openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			// The body is written and the stream closed before getInputStream reads the reply.
			try (OutputStream out = conn.getOutputStream()) {
				out.write(postData.getBytes(StandardCharsets.UTF_8));
			}
			try (InputStream in = conn.getInputStream()) {
				result[0] = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			// A non-2xx status makes getInputStream throw, so it also lands here; callers always
			// get parseable JSON.
			result[0] = "{}";
		}
	}
}
