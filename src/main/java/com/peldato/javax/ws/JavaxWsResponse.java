/*
 * A marker type with no members that tags the classes used as replies to a JavaxWsRequest.
 */
package com.peldato.javax.ws;

public interface JavaxWsResponse {

}
