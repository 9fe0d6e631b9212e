// Stand-in for the product's HTTP client: one GET request with the params, over java.net.
package com.fr.general.http;

import com.fr.general.FRLogger;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class HttpClient {

	private static final int TIMEOUT = 5000;

	private final String url;
	private final Map params;
	private HttpURLConnection connection;

	public HttpClient(String url, Map params) {
		this.url = url;
		this.params = params;
	}

	/**
	 * Sends the request; true where the server answers it with 200.
	 */
	public boolean isServerAlive() {
		try {
			return connect().getResponseCode() == HttpURLConnection.HTTP_OK;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * The answer of the same request, null where there is none.
	 */
	public InputStream getResponseStream() {
		try {
			return connect().getInputStream();
		} catch (IOException e) {
			FRLogger.getLogger().error(e.getMessage(), e);
			return null;
		}
	}

	private HttpURLConnection connect() throws IOException {
		if (connection == null) {
			StringBuilder query = new StringBuilder();
			for (Object key : params.keySet()) {
				query.append(query.length() == 0 ? "" : "&").append(URLEncoder.encode(String.valueOf(key), StandardCharsets.UTF_8))
						.append('=').append(URLEncoder.encode(String.valueOf(params.get(key)), StandardCharsets.UTF_8));
			}
			String separator = url.contains("?") ? "&" : "?";
			connection = (HttpURLConnection) new URL(query.length() == 0 ? url : url + separator + query).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
		}
		return connection;
	}
}
