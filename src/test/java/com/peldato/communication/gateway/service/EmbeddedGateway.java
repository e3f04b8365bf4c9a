/*
 * Runs the gateway's Jersey application inside an embedded Jetty server and keeps a JAX-RS client
 * that posts JSON and fetches plain text from it. The session cache is the static one held by
 * CommunicationGatewayInternalServiceImpl, so tests can see sessions that the server creates.
 * awaitReadySession polls that cache while holding its monitor. Build an instance, call post or
 * get, and call stop at the end, which also empties the shared cache.
 */
package com.peldato.communication.gateway.service;

import com.peldato.communication.gateway.path.CommunicationGatewayPath;
import com.peldato.communication.gateway.reverse.ReverseSession;
import com.peldato.communication.gateway.reverse.ReverseSession.ReverseSessionState;
import com.peldato.communication.gateway.reverse.ReverseSessionCache;
import com.peldato.javax.ws.JavaxWsJsonProvider;

import java.net.URI;
import java.util.Arrays;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.core.MediaType;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.servlet.ServletContainer;

/**
 * The gateway application in an embedded Jetty on a free port, and a client that talks JSON to it.
 */
public class EmbeddedGateway {

	/**
	 * This is the same instance the internal service uses, not a copy, so it outlives any single
	 * EmbeddedGateway.
	 */
	public static final ReverseSessionCache cache = CommunicationGatewayInternalServiceImpl.cache;

	public final Client client = ClientBuilder.newClient().register(JavaxWsJsonProvider.class);
	public final URI uri;
	/**
	 * Port 0 lets Jetty bind to any free port. The real port is only known after start.
	 */
	private final Server server = new Server(0);

	public EmbeddedGateway() throws Exception {
		ServletContextHandler context = new ServletContextHandler(server, "/" + CommunicationGatewayPath.ContextRoot);
		ServletContainer jersey = new ServletContainer(ResourceConfig.forApplicationClass(CommunicationGatewayApplication.class));
		context.addServlet(new ServletHolder(jersey), "/" + CommunicationGatewayPath.ApplicationPath + "/*");
		server.start();
		// The local port is read after start, from the single connector that the Server(int)
		// constructor created.
		int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
		uri = URI.create("http://localhost:" + port + "/" + CommunicationGatewayPath.ContextRoot + "/" + CommunicationGatewayPath.ApplicationPath);
	}

	public <T> T post(String service, String function, Object entity, Class<T> answer) {
		return client.target(uri).path(service).path(function).request(MediaType.APPLICATION_JSON).post(Entity.json(entity), answer);
	}

	public String get(String service, String function) {
		return client.target(uri).path(service).path(function).request(MediaType.TEXT_PLAIN).get(String.class);
	}

	/**
	 * Waits up to ten seconds for a session other than those given to be ready for requests.
	 */
	public static ReverseSession awaitReadySession(ReverseSession... known) throws InterruptedException {
		// The loop makes 100 polls with a 100 ms sleep between them, which gives about ten seconds
		// in all.
		for (int i = 0; i < 100; i++) {
			synchronized (cache) {
				for (ReverseSession session : cache.getSessions(ReverseSessionState.ReadyForRequest)) {
					// Sessions are compared by identity. A different object with the same session
					// id therefore counts as new.
					if (Arrays.stream(known).noneMatch(k -> k == session)) {
						return session;
					}
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no connector session became ready");
	}

	/**
	 * Stops the server and drops every session, so the next test starts with an empty cache.
	 */
	public void stop() throws Exception {
		// The server is stopped first, so no request can add a session while the cache is being
		// emptied.
		server.stop();
		synchronized (cache) {
			for (ReverseSessionState state : ReverseSessionState.values()) {
				for (ReverseSession session : cache.getSessions(state)) {
					cache.removeSessionBySessionId(session.sessionId);
				}
			}
		}
	}
}
