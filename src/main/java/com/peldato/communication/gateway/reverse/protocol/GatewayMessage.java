/*
 * Gateway-side protocol message that can carry a reverse request to the connector.
 */
package com.peldato.communication.gateway.reverse.protocol;

import com.peldato.iron.reverse.ReverseRequest;

public class GatewayMessage extends Message {
	
	private ReverseRequest reverseRequest = null;

	public ReverseRequest getReverseRequest() {
		return reverseRequest;
	}

	public void setReverseRequest(ReverseRequest pReverseRequest) {
		reverseRequest = pReverseRequest;
	}
	
	public boolean containsReverseRequest() {
		// A request that is set but not complete does not count.
		if ( reverseRequest != null && reverseRequest.isComplete()) {
			return true;
		}
		return false;
	}
	
	
}
