/*
 * ReverseSessionCache.add throws this when a session with the same sessionId is already cached.
 */
package com.peldato.communication.gateway;

public class SessionIdAlreadyExistsException extends CommunicationGatewayException {
	private static final long serialVersionUID = -1L;
	
}
