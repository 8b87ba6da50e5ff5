package com.welvelia.android.http;

import java.net.HttpURLConnection;

/**
 * Opens the connections of the web services; {@link HttpClient} is the implementation.
 */
public interface HttpConnector {

	HttpURLConnection getConnectionWithBody(String url, String contentType, byte[] body, String acceptEncoding)
			throws AdException;
}
