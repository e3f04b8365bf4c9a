package com.peldato.communication.gateway;

/**
 * Checked base exception for gateway failures; the subclasses below extend it so callers can catch
 * every gateway error with a single handler.
 */
public class CommunicationGatewayException extends Exception {
	private static final long serialVersionUID = 1L;
	
    /**
     * Creates a new instance of <code>CommunicationGatewayException</code> without detail message.
     */
    public CommunicationGatewayException() {
    }


    /**
     * Constructs an instance of <code>CommunicationGatewayException</code> with the specified detail message.
     * @param msg the detail message.
     */
    public CommunicationGatewayException(String msg) {
        super(msg);
    }
	
	public CommunicationGatewayException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}
	
	/**
	 * Keeps the underlying failure as the cause so its stack trace is still reported.
	 */
	public CommunicationGatewayException(String message, Throwable cause) {
		super(message, cause);
	}
	
	public CommunicationGatewayException(Throwable cause) {
		super(cause);
	}
}
