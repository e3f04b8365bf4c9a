/*
 * Checked exception that the iron serialization code throws for any failure. Each constructor
 * passes its arguments to the matching Exception constructor.
 */
package com.peldato.iron;

public class IronException extends Exception {
	
	
	private static final long serialVersionUID = 1759784253375533535L;

	public IronException() { super(); }
	public IronException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) { super(message, cause, enableSuppression, writableStackTrace); }
	public IronException(String message, Throwable cause) { super(message, cause); }
	public IronException(String message) { super(message); }
	public IronException(Throwable cause) { super(cause); }
}
