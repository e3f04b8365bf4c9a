/*
 * Protocol exception with only the default constructor, carrying no message or cause.
 */
package com.peldato.communication.gateway.reverse.protocol;

public class SessionNotFoundException extends ReverseProtocolException {
	private static final long serialVersionUID = 1L;
}
