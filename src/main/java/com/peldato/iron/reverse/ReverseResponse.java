/*
 * Pairs a session handle with an IronResponse as the reply to a ReverseRequest. It checks whether
 * all of its parts are present and renders itself as JSON through Json.
 */
package com.peldato.iron.reverse;

import com.peldato.iron.IronResponse;
import com.peldato.iron.Json;
import com.peldato.javax.ws.JavaxWsResponse;

public class ReverseResponse implements JavaxWsResponse {

	private String sessionHandle = null;
	private IronResponse response = null;
	
	public ReverseResponse() {
		
	}
	
	public ReverseResponse(String sessionHandle, IronResponse response) {
		this.sessionHandle = sessionHandle;
		this.response = response;
	}
	
	public String getSessionHandle() {
		return sessionHandle;
	}

	public void setSessionHandle(String sessionHandle) {
		this.sessionHandle = sessionHandle;
	}

	public IronResponse getResponse() {
		return response;
	}
	
	public void setResponse(IronResponse response) {
		this.response = response;
	}

	public boolean isComplete() {
		// True only when the handle, the response, and its result state and ironized data are all
		// non-null.
		return (sessionHandle != null && response != null && response.getResultState() != null && response.getIronizedData() != null);
	}

	@Override
	public String toString() {
		return new Json().toJson(this);
	}
	
	
}
