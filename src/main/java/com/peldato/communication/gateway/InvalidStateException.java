/*
 * Subclass of CommunicationGatewayException that adds no members of its own.
 */
package com.peldato.communication.gateway;

public class InvalidStateException extends CommunicationGatewayException {
	private static final long serialVersionUID = 1L;

}
