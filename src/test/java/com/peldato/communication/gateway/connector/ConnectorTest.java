/*
 * Integration tests against an EmbeddedGateway that is started before and stopped after each test.
 * They cover outside requests that reach the ReverseService through a channel, replacement of a
 * channel whose session was removed, close finishing a session, and send moving past a local
 * gateway that does not answer.
 */
package com.peldato.communication.gateway.connector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.peldato.communication.gateway.CommunicationGatewayException;
import com.peldato.communication.gateway.path.CommunicationGatewayPath;
import com.peldato.communication.gateway.reverse.ReverseSession;
import com.peldato.communication.gateway.service.EmbeddedGateway;
import com.peldato.iron.IronException;
import com.peldato.iron.IronRequest;
import com.peldato.iron.IronResponse;
import com.peldato.iron.ResultState;
import com.peldato.notification.Address;
import com.peldato.notification.DeliveryState;
import com.peldato.notification.DeliveryStates;
import com.peldato.notification.RegistrationRequest;
import com.peldato.notification.example.ExampleNotification;

import java.net.ServerSocket;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ConnectorTest {

	/**
	 * Static so that the static helpers can reach it; each test replaces it with a fresh gateway.
	 */
	private static EmbeddedGateway gateway;

	@Before
	public void start() throws Exception {
		gateway = new EmbeddedGateway();
	}

	@After
	public void stop() throws Exception {
		gateway.stop();
	}

	private static CommunicationGatewayConnectorDataSource dataSource(List<URI> localGateways) {
		return new CommunicationGatewayConnectorDataSource() {
			public List<URI> getLocalGatewayUris() { return localGateways; }
			public List<URI> getGatewayUris() { return List.of(gateway.uri); }
			// One channel at most, so a second openChannel must throw.
			public int getMaximumChannelCount() { return 1; }
			public List<Address> getAddresses(String toIdentifier) { return Collections.emptyList(); }
			public int getRefreshTimeout() { return 10000; }
		};
	}

	/** Answers a RegistrationRequest with the same request, its TAN replaced. */
	private static final ReverseService registrations = request -> {
		try {
			RegistrationRequest registration = request.getData(RegistrationRequest.class);
			registration.setTan("answered");
			return new IronResponse(registration);
		} catch (IronException e) {
			throw new CommunicationGatewayException(e);
		}
	};

	private static IronResponse requestFromOutside() throws IronException {
		IronRequest request = new IronRequest(RegistrationRequest.example());
		request.setName("RegistrationRequest");
		// The external request function answers only through a ready connector session, so a
		// success proves the channel carried it.
		return gateway.post(CommunicationGatewayPath.ExternalService, CommunicationGatewayPath.ExternalFunction_Request, request, IronResponse.class);
	}

	private static void assertAnsweredByTheConnector(IronResponse response) throws IronException {
		assertEquals(ResultState.OK.getFlag(), response.getResultState());
		RegistrationRequest answer = response.getData(RegistrationRequest.class);
		assertEquals("exampleuser", answer.getUsername());
		// The TAN "answered" can only come from the registrations service, so the answer went
		// through the connector.
		assertEquals("answered", answer.getTan());
	}

	@Test
	public void outsideRequestsReachTheReverseServiceThroughOpenChannels() throws Exception {
		CommunicationGatewayConnector connector = new CommunicationGatewayConnectorImpl(dataSource(List.of(gateway.uri)), registrations);
		connector.openChannel();
		ReverseSession first = EmbeddedGateway.awaitReadySession();
		assertAnsweredByTheConnector(requestFromOutside());
		try {
			connector.openChannel();
			fail("a channel past the maximum was opened");
		} catch (CommunicationGatewayException expected) {
		}

		synchronized (EmbeddedGateway.cache) {
			// Removed under the cache lock. The gateway resets the channel's next message,
			// holdTheLine ends, and check() turns false.
			EmbeddedGateway.cache.removeSessionBySessionId(first.sessionId);
		}
		ReverseSession second = null;
		// Polls up to 100 times at 100 ms, about ten seconds, for checkChannels to open a new
		// channel and for the new session to become ready.
		for (int i = 0; i < 100 && second == null; i++) {
			connector.checkChannels();
			Thread.sleep(100);
			synchronized (EmbeddedGateway.cache) {
				second = EmbeddedGateway.cache.getSessions(ReverseSession.ReverseSessionState.ReadyForRequest).stream().findFirst().orElse(null);
			}
		}
		assertTrue(second != null && second != first);
		assertAnsweredByTheConnector(requestFromOutside());
	}

	@Test
	public void closeFinishesTheSession() throws Exception {
		// Built directly, with the gateway's own client.
		ReverseChannel channel = new ReverseChannelImpl(gateway.client, gateway.uri, 10000, registrations);
		CompletableFuture<Void> line = CompletableFuture.runAsync(() -> {
			try {
				channel.holdTheLine();
			} catch (CommunicationGatewayException e) {
				throw new RuntimeException(e);
			}
		});
		ReverseSession session = EmbeddedGateway.awaitReadySession();
		// True because the loop is holding, not closing, and has just exchanged a message.
		assertTrue(channel.check());

		// Blocks until holdTheLine returns: after the next keep the loop sends a finish, the
		// gateway acknowledges it, and the following message disconnects the session.
		channel.close();
		assertFalse(channel.check());
		// Rethrows, through ExecutionException, any failure of the line.
		line.get();
		synchronized (EmbeddedGateway.cache) {
			assertNull(EmbeddedGateway.cache.getSessionBySessionId(session.sessionId));
		}
	}

	private static Address address(String pushService, String pushToken) {
		Address address = new Address();
		address.setApplicationId(1L);
		address.setPushService(pushService);
		address.setPushToken(pushToken);
		return address;
	}

	@Test
	public void sendAnswersTheStateOfTheFirstLocalGatewayThatAnswers() throws Exception {
		URI silent;
		// Binds a free port and closes it at once, so connections to it are refused and send moves
		// on to the next gateway.
		try (ServerSocket socket = new ServerSocket(0)) {
			silent = URI.create("http://localhost:" + socket.getLocalPort());
		}
		CommunicationGatewayConnector connector = new CommunicationGatewayConnectorImpl(dataSource(List.of(silent, gateway.uri)), registrations);

		Address forwarded = address("apn", "token");
		DeliveryStates states = new DeliveryStates();
		states.add(connector.send(forwarded, new ExampleNotification()), forwarded.getApplicationId(), forwarded);
		assertEquals(DeliveryState.Forwarded, states.byAddress().get(forwarded));
		// An apn address without a token is Lost, as decided by the push sender.
		assertEquals(DeliveryState.Lost, connector.send(address("apn", null), new ExampleNotification()));
		// An unknown flag is Lost at the gateway's flag check, before any push sender is loaded.
		assertEquals(DeliveryState.Lost, connector.send(address("unknown", "token"), new ExampleNotification()));

		CommunicationGatewayConnector unreachable = new CommunicationGatewayConnectorImpl(dataSource(List.of(silent)), registrations);
		try {
			// The only local gateway refuses, so send throws.
			unreachable.send(address("apn", "token"), new ExampleNotification());
			fail("sent without a local gateway");
		} catch (CommunicationGatewayException expected) {
		}
	}
}
