/*
 * Connector-side protocol message that can carry a reverse response back to the gateway; debug
 * adds the response's session handle, result state, failure and ironized data to the base dump.
 */
package com.peldato.communication.gateway.reverse.protocol;

import com.peldato.iron.reverse.ReverseResponse;

public class ConnectorMessage extends Message {
	
	private ReverseResponse reverseResponse = null;
	
	public ReverseResponse getReverseResponse() {
		return reverseResponse;
	}

	public void setReverseResponse(ReverseResponse pReverseResponse) {
		reverseResponse = pReverseResponse;
	}
	
	
	@Override
	public String debug() {
		String s = super.debug();
		
		// Once a response is set, getResponse() must be non-null, or these appends throw
		// NullPointerException.
		if (reverseResponse != null) {
			s+= "ReverseResponse.sessionHandle : " + reverseResponse.getSessionHandle() + "\n";
			s+= "ReverseResponse.ResultState   : " + reverseResponse.getResponse().getResultState() + "\n";
			s+= "ReverseResponse.Failure       : " + reverseResponse.getResponse().getFailure() + "\n";
			s+= "ReverseResponse.ironResponse  : " + reverseResponse.getResponse().getIronizedData() + "\n";
		}
		
		return s;
	}
	
	
}
