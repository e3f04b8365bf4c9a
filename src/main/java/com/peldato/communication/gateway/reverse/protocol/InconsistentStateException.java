/*
 * Checked protocol exception that the factories throw when an incoming message's control flags
 * don't fit the requested step, such as completing a finish without the Finish flag. Each
 * constructor passes its arguments straight to ReverseProtocolException.
 */
package com.peldato.communication.gateway.reverse.protocol;

public class InconsistentStateException extends ReverseProtocolException {
	private static final long serialVersionUID = 1L;

	public InconsistentStateException() {
		super();
	}

	public InconsistentStateException(String message, Throwable cause, boolean enableSuppression,
			boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

	public InconsistentStateException(String message, Throwable cause) {
		super(message, cause);
	}

	public InconsistentStateException(String message) {
		super(message);
	}

	public InconsistentStateException(Throwable cause) {
		super(cause);
	}
}
