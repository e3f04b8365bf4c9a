/*
 * Acts as a connector against the gateway, which runs once per class in an EmbeddedGateway.
 * reverse posts ConnectorMessages to the internal service, and request posts IronRequests to the
 * external service. The first test synchronizes, then holds a call open until the gateway answers
 * with keep after KeepInterval. It shows that an out-of-step message gets a reset, and that an
 * outside request is delivered through the held call. The second test checks that an outside
 * request fails at once when no session is ready. Both tests share one server and its static
 * session cache.
 */
package com.peldato.communication.gateway.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.peldato.communication.gateway.path.CommunicationGatewayPath;
import com.peldato.communication.gateway.reverse.ReverseSession;
import com.peldato.communication.gateway.reverse.protocol.ConnectorMessage;
import com.peldato.communication.gateway.reverse.protocol.ConnectorMessageFactory;
import com.peldato.communication.gateway.reverse.protocol.GatewayMessage;
import com.peldato.iron.IronRequest;
import com.peldato.iron.IronResponse;
import com.peldato.iron.ResultState;

import java.util.concurrent.CompletableFuture;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class GatewayServiceTest {

	private static EmbeddedGateway gateway;
	private final ConnectorMessageFactory factory = new ConnectorMessageFactory();

	@BeforeClass
	public static void start() throws Exception {
		gateway = new EmbeddedGateway();
	}

	@AfterClass
	public static void stop() throws Exception {
		gateway.stop();
	}

	private GatewayMessage reverse(ConnectorMessage m) {
		return gateway.post(CommunicationGatewayPath.InternalService, CommunicationGatewayPath.InternalFunction_Reverse, m, GatewayMessage.class);
	}

	private IronResponse request(IronRequest request) {
		return gateway.post(CommunicationGatewayPath.ExternalService, CommunicationGatewayPath.ExternalFunction_Request, request, IronResponse.class);
	}

	private static void assertAnswers(GatewayMessage g, ConnectorMessage m) {
		assertEquals(m.sessionId, g.sessionId);
		assertEquals(m.acknowledgementSequenceNumber, g.sequenceNumber);
		assertEquals(Long.valueOf(m.sequenceNumber + 1), g.acknowledgementSequenceNumber);
	}

	@Test
	public void heldCallIsAnsweredWithKeepOrAnOutsideRequest() throws Exception {
		GatewayMessage sync = reverse(factory.startSynchronize());
		assertTrue(sync.isSynchronize());
		// An acknowledgement number of 2 follows from the connector's opening sequence number 1
		// plus one.
		assertEquals(Long.valueOf(2), sync.acknowledgementSequenceNumber);

		ConnectorMessage complete = factory.completeSynchronize(sync);
		long start = System.currentTimeMillis();
		// The gateway answers this call only when it has something to send, so the call runs
		// asynchronously. Meanwhile awaitReadySession waits for the session to become
		// ReadyForRequest.
		CompletableFuture<GatewayMessage> held = CompletableFuture.supplyAsync(() -> reverse(complete));
		ReverseSession session = EmbeddedGateway.awaitReadySession();
		assertEquals(sync.sessionId, session.sessionId);
		// An empty request is refused before it reaches the connector, so the answer arrives well
		// within RequestWait.
		IronResponse incomplete = request(new IronRequest());
		assertTrue(System.currentTimeMillis() - start < CommunicationGatewayExternalServiceImpl.RequestWait);
		assertEquals(ResultState.ERROR.getFlag(), incomplete.getResultState());
		assertEquals("The request has no name or no ironized data.", incomplete.getFailure());
		// The count is 1 because this test's session is the only one waiting.
		assertEquals("Connector sessions ready for requests: 1\n", gateway.get(CommunicationGatewayPath.ExternalService, CommunicationGatewayPath.ExternalFunction_Info));
		assertTrue(gateway.get(CommunicationGatewayPath.InternalService, CommunicationGatewayPath.InternalFunction_Info).contains(sync.sessionId + "\t"));

		GatewayMessage keep = held.get();
		// The 100 ms margin allows for timer slack between the server's wait and this test's
		// clock.
		assertTrue(System.currentTimeMillis() - start >= CommunicationGatewayInternalServiceImpl.KeepInterval - 100);
		assertTrue(keep.isKeep());
		assertAnswers(keep, complete);

		ConnectorMessage outOfStep = factory.answerKeep(keep);
		// With its sequence number one higher, the message no longer matches what the gateway
		// expects, and the gateway answers with a reset for the session.
		outOfStep.sequenceNumber++;
		GatewayMessage reset = reverse(outOfStep);
		assertTrue(reset.isReset());
		assertEquals(sync.sessionId, reset.sessionId);

		// The correct answer to the same keep is still accepted after the reset and holds a new
		// call open.
		ConnectorMessage keepAnswer = factory.answerKeep(keep);
		held = CompletableFuture.supplyAsync(() -> reverse(keepAnswer));
		// Waiting for the session to be ready makes the outside request go to the held call
		// instead of being refused at once.
		EmbeddedGateway.awaitReadySession();
		IronRequest outside = new IronRequest();
		// Setting ironized data lets the request be forwarded instead of being refused as
		// incomplete.
		outside.setIronizedData("{}");
		CompletableFuture<IronResponse> unanswered = CompletableFuture.supplyAsync(() -> request(outside));
		GatewayMessage withRequest = held.get();
		assertAnswers(withRequest, keepAnswer);
		assertFalse(withRequest.isControlFlagSet());
		assertTrue(withRequest.containsReverseRequest());
		assertEquals(sync.sessionId, withRequest.getReverseRequest().getSessionHandle());

		// The test never answers withRequest, so the outside caller receives the timeout failure
		// once RequestWait has passed.
		IronResponse timedOut = unanswered.get();
		assertEquals(ResultState.ERROR.getFlag(), timedOut.getResultState());
		assertEquals("The connector did not answer in time.", timedOut.getFailure());
	}

	@Test
	public void outsideRequestWithoutReadySessionIsRefusedAtOnce() {
		IronResponse response = request(new IronRequest());
		assertEquals(ResultState.ERROR.getFlag(), response.getResultState());
		assertEquals("No connector session is ready for requests.", response.getFailure());
	}
}
