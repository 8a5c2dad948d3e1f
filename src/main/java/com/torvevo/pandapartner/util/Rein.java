/*
 * Holds the HTTP request of a running task so that it can be aborted from another thread.
 */
package com.torvevo.pandapartner.util;

import org.apache.http.client.methods.HttpUriRequest;

public class Rein {
	
	private HttpUriRequest httpUriRequest;
	private boolean isCancelled = false;
	
	/**
	 * @return the httpUriRequest
	 */
	public HttpUriRequest getHttpUriRequest() {
		return httpUriRequest;
	}
	/**
	 * @param httpUriRequest the httpUriRequest to set
	 */
	public void setHttpUriRequest(HttpUriRequest httpUriRequest) {
		this.httpUriRequest = httpUriRequest;
	}
	public void stop() {
		// Does nothing when no request is set or it was already aborted, so isCancelled stays
		// false for a cancel issued before the request exists.
		if (httpUriRequest != null && httpUriRequest.isAborted() == false) {
			httpUriRequest.abort();
			isCancelled = true;
		}
	}
	public boolean isCancelled() {
		return this.isCancelled;
	}
}
