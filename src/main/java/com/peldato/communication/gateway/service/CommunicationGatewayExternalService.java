/*
 * Contract that exchanges an IronRequest for an IronResponse and reports an info string.
 */
package com.peldato.communication.gateway.service;

import com.peldato.iron.IronRequest;
import com.peldato.iron.IronResponse;

public interface CommunicationGatewayExternalService {
	public IronResponse request(IronRequest request);
	public String info();
}
