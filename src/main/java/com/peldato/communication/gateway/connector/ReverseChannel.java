/*
 * Operations on a reverse channel: holdTheLine and close may fail with
 * CommunicationGatewayException, check reports a boolean without throwing, and indicate turns an
 * IronRequest into an IronResponse.
 */
package com.peldato.communication.gateway.connector;

import com.peldato.communication.gateway.CommunicationGatewayException;
import com.peldato.iron.IronRequest;
import com.peldato.iron.IronResponse;

public interface ReverseChannel {
	public void holdTheLine() throws CommunicationGatewayException;
	public void close() throws CommunicationGatewayException;
	
	public boolean check();
	
	public IronResponse indicate(final IronRequest ironRequest) throws CommunicationGatewayException;
}
