package com.mivaro.util;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.protocol.HttpContext;

/**
 * Send HTTP request and get HTTP response
 */
class RequestThread extends Thread {
	private final HttpContext httpContext;
	
	RequestThread(HttpContext context) {
		httpContext = context;
	}
	
	@Override
	public void run() {
		try {
			HttpRequester.response = HttpRequester.httpClient.execute(HttpRequester.request, httpContext);
		} catch (IllegalArgumentException iae) {
			HttpRequester.response = null;
			interrupted();
		} catch (ClientProtocolException e) {
			HttpRequester.response = null;
			interrupted();
		} catch (IOException e) {
			HttpRequester.response = null;
			interrupted();
		}
	}
}
