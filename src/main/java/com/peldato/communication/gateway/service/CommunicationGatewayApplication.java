/*
 * The container finds this class by its @ApplicationPath and serves exactly the three returned
 * classes. The resource classes are created per request by default, so their shared state lives in
 * static fields.
 */
package com.peldato.communication.gateway.service;

import com.peldato.communication.gateway.path.CommunicationGatewayPath;
import com.peldato.javax.ws.JavaxWsJsonProvider;

import java.util.Set;

import javax.ws.rs.ApplicationPath;
import javax.ws.rs.core.Application;

/**
 * The gateway's start: the container serves the two services and the JSON provider under
 * CommunicationGatewayPath.ApplicationPath.
 */
@ApplicationPath(CommunicationGatewayPath.ApplicationPath)
public class CommunicationGatewayApplication extends Application {

	@Override
	public Set<Class<?>> getClasses() {
		return Set.of(CommunicationGatewayExternalServiceImpl.class, CommunicationGatewayInternalServiceImpl.class, JavaxWsJsonProvider.class);
	}
}
