/*
 * Checked base exception of the reverse protocol, extended by InconsistentStateException and
 * SessionNotFoundException; each constructor passes its arguments to the matching Exception
 * constructor.
 */
package com.peldato.communication.gateway.reverse.protocol;

public class ReverseProtocolException extends Exception {
	private static final long serialVersionUID = 1L;

	public ReverseProtocolException() {
		super();
	}

	public ReverseProtocolException(String message, Throwable cause, boolean enableSuppression,
			boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

	public ReverseProtocolException(String message, Throwable cause) {
		super(message, cause);
	}

	public ReverseProtocolException(String message) {
		super(message);
	}

	public ReverseProtocolException(Throwable cause) {
		super(cause);
	}
}
