/*
 * Callback that takes a received IronRequest and returns the IronResponse for it, or throws
 * CommunicationGatewayException.
 */
package com.peldato.communication.gateway.connector;

import com.peldato.communication.gateway.CommunicationGatewayException;
import com.peldato.iron.IronRequest;
import com.peldato.iron.IronResponse;

public interface ReverseService {
	public IronResponse didReceiveRequest(final IronRequest ironRequest) throws CommunicationGatewayException;
}
