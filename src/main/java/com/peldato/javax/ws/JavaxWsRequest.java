/*
 * A request contract in which each implementation returns the class that its reply should be read
 * into.
 */
package com.peldato.javax.ws;

public interface JavaxWsRequest {

	public Class<?> getResponseClass();
		
}
