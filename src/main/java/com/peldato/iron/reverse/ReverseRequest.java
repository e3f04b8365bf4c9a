/*
 * Carries a session handle together with an IronRequest, and names ReverseResponse as the reply
 * class through JavaxWsRequest. It can check whether every part needed to send it is set, and it
 * renders itself as JSON.
 */
package com.peldato.iron.reverse;

import com.peldato.iron.IronRequest;
import com.peldato.iron.Json;
import com.peldato.javax.ws.JavaxWsRequest;

public class ReverseRequest implements JavaxWsRequest {

	private String sessionHandle = null;
	private IronRequest request;
	
	public ReverseRequest() {
		
	}
	
	public ReverseRequest(String sessionHandle, IronRequest request) {
		this.sessionHandle = sessionHandle;
		this.request = request;
	}
	
	public String getSessionHandle() {
		return sessionHandle;
	}

	public void setSessionHandle(String sessionHandle) {
		this.sessionHandle = sessionHandle;
	}

	public IronRequest getRequest() {
		return request;
	}

	public void setRequest(IronRequest request) {
		this.request = request;
	}

	@Override
	public Class<?> getResponseClass() {
		return ReverseResponse.class;
	}
	
	public boolean isComplete() {
		// True only when the handle, the request, and the request's name and ironized data are all
		// non-null; an empty string still counts as present.
		return (sessionHandle != null && request != null && request.getName() != null && request.getIronizedData() != null);
	}

	@Override
	public String toString() {
		return new Json().toJson(this);
	}

}
