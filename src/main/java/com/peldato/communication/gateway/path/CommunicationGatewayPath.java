/*
 * String constants for path segments: a context root and application path, then segment names for
 * an external and an internal service and their functions.
 */
package com.peldato.communication.gateway.path;

public class CommunicationGatewayPath {
	
	public static final String ContextRoot = "CommunicationGateway";
	public static final String ApplicationPath =  "iron";
	public static final String Info = "info";
	
	public static final String ExternalService = "external";
	/**
	 * The value "info" is shared by Info, ExternalFunction_Info and InternalFunction_Info, so only
	 * the service segment tells these paths apart.
	 */
	public static final String ExternalFunction_Info = "info";
	public static final String ExternalFunction_Request = "request";
	
	public static final String InternalService = "internal";
	public static final String InternalFunction_Info = "info";
	public static final String InternalFunction_ReadyForRequest = "readyForRequest";
	public static final String InternalFunction_Reverse = "reverse";
	public static final String InternalFunction_SendNotification = "sendNotification";
}
