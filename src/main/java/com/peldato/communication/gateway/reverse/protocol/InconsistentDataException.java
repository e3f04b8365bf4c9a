/*
 * A ReverseProtocolException subtype with no state of its own, used to report a message whose
 * content does not fit its protocol step.
 */
package com.peldato.communication.gateway.reverse.protocol;

/**
 * Thrown when a message's content does not fit the requested step, such as a response whose
 * session handle differs from the request's, or a Keep that carries a request.
 */
public class InconsistentDataException extends ReverseProtocolException {
	private static final long serialVersionUID = 1L;
}
