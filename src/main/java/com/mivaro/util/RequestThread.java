/*
 * Runs one HTTP request on its own thread and publishes the reply in the volatile response field,
 * which HttpRequester.doRequest polls once a second. The constructor only stores the client,
 * request and context; start must be called before anything is sent.
 */
package com.mivaro.util;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;

/**
 * Send HTTP request and get HTTP response
 */
class RequestThread extends Thread {
	private final DefaultHttpClient httpClient;
	private final HttpUriRequest request;
	private final HttpContext httpContext;
	// this request's reply, read by HttpRequester.doRequest
	volatile HttpResponse response = null;
	
	RequestThread(DefaultHttpClient client, HttpUriRequest request, HttpContext context) {
		httpClient = client;
		this.request = request;
		httpContext = context;
	}
	
	@Override
	public void run() {
		try {
			// On any caught failure response stays null, so the poller cannot tell a failure from
			// a slow reply; interrupted() only clears this thread's interrupt flag.
			response = httpClient.execute(request, httpContext);
		} catch (IllegalArgumentException iae) {
			response = null;
			interrupted();
		} catch (ClientProtocolException e) {
			response = null;
			interrupted();
		} catch (IOException e) {
			response = null;
			interrupted();
		}
	}
}
