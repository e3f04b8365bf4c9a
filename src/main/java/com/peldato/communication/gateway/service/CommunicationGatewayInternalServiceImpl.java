/*
 * Serves the connectors. sendNotification passes a notification to the first PushInterface found
 * by ServiceLoader. reverse runs one step of the reverse protocol for each connector message: it
 * checks the session id and numbers, records a response, and holds the call until an outside
 * request is waiting or the keep interval ends. Both the session cache and the response map are
 * static, because resource instances are per request, and are only touched under the cache's
 * monitor. That lock is shared with CommunicationGatewayExternalServiceImpl.
 */
package com.peldato.communication.gateway.service;

import com.peldato.communication.gateway.CommunicationGatewayException;
import com.peldato.communication.gateway.path.CommunicationGatewayPath;
import com.peldato.communication.gateway.reverse.ReverseSession;
import com.peldato.communication.gateway.reverse.ReverseSession.ReverseSessionState;
import com.peldato.communication.gateway.reverse.ReverseSessionCache;
import com.peldato.communication.gateway.reverse.protocol.ConnectorMessage;
import com.peldato.communication.gateway.reverse.protocol.GatewayMessage;
import com.peldato.communication.gateway.reverse.protocol.GatewayMessageFactory;
import com.peldato.communication.gateway.reverse.protocol.ReverseProtocolException;
import com.peldato.communication.gateway.reverse.protocol.SessionNotFoundException;
import com.peldato.iron.reverse.ReverseRequest;
import com.peldato.iron.reverse.ReverseResponse;
import com.peldato.notification.DeliveryState;
import com.peldato.notification.communication.SendNotificationRequest;
import com.peldato.notification.communication.SendNotificationResponse;
import com.peldato.notification.push.PushInterface;
import com.peldato.notification.push.PushService;

import java.util.HashMap;
import java.util.Map;
import java.util.ServiceLoader;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

/**
 * The connectors' side of the gateway: their reverse channels and their notifications.
 */
@Path(CommunicationGatewayPath.InternalService)
public class CommunicationGatewayInternalServiceImpl implements CommunicationGatewayInternalService {

	/**
	 * How long a reverse call is held before it is answered with Keep, in milliseconds.
	 */
	static final int KeepInterval = 3000;
	/**
	 * How long a connector may stay unseen before its session times out, in milliseconds.
	 */
	static final int SessionTimeout = 30000;

	/**
	 * The session cache, which is not thread-safe; it is also the one lock under which both services touch it.
	 */
	static final ReverseSessionCache cache = ReverseSessionCache.getInstance();
	/**
	 * Connector responses, by the request they answer, until the outside caller takes them.
	 */
	static final Map<ReverseRequest, ReverseResponse> reverseResponses = new HashMap<>();

	/**
	 * The gateway message factory; each request gets its own, because resource instances are
	 * created per request.
	 */
	private final GatewayMessageFactory factory = new GatewayMessageFactory();

	@Override
	@POST
	@Path(CommunicationGatewayPath.InternalFunction_SendNotification)
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public SendNotificationResponse sendNotification(SendNotificationRequest request) throws CommunicationGatewayException {
		SendNotificationResponse response = new SendNotificationResponse();
		// An address whose flag matches no PushService, such as "unknown", is Lost without loading
		// a push sender.
		if (PushService.fromFlag(request.getAddress().getPushService()) == null) {
			response.setDeliveryState(DeliveryState.Lost);
			return response;
		}
		// Looked up on every call; when no provider is registered, the call fails with an
		// exception.
		PushInterface push = ServiceLoader.load(PushInterface.class).findFirst()
				.orElseThrow(() -> new CommunicationGatewayException("No PushInterface is registered."));
		response.setDeliveryState(push.send(request.getAddress(), request.getNotification()));
		return response;
	}

	@Override
	@POST
	@Path(CommunicationGatewayPath.InternalFunction_Reverse)
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public GatewayMessage reverse(ConnectorMessage message) throws CommunicationGatewayException {
		// The whole step runs under the cache lock; the wait in answer releases it while the call
		// is held.
		synchronized (cache) {
			try {
				return answer(message);
			} catch (ReverseProtocolException e) {
				throw new CommunicationGatewayException(e);
			}
		}
	}

	private GatewayMessage answer(ConnectorMessage m) throws CommunicationGatewayException, ReverseProtocolException {
		// Every message first ages sessions. As the cache tests show, a peer unseen for longer
		// than the timeout turns Timeout, and longer than twice the timeout turns Invalid; Invalid
		// and Disconnected sessions are then removed.
		cache.checkTimeouts(SessionTimeout);
		cache.killInvalidAndDisconnectedSessions();

		if (m.isValidSynchronize()) {
			// The new session's expected acknowledgement number is the connector's sequence number
			// plus one: a synchronize with sequence 5 expects acknowledgement 6.
			ReverseSession session = cache.createSession(ReverseSessionState.SynchronizeAcknowledgementSent, m.sequenceNumber + 1L);
			session.peerHasBeenSeenNow();
			return sent(session, factory.acknowledgeSynchronize(m, session.sessionId, session.sequenceNumber));
		}
		// Id, sequence and acknowledgement number must all match. Any mismatch or an unknown id
		// gets a reset, which ends the connector's holdTheLine.
		ReverseSession session = cache.getSession(m.sessionId, m.sequenceNumber, m.acknowledgementSequenceNumber);
		if (session == null) {
			return factory.reset(m.sessionId);
		}
		session.peerHasBeenSeenNow();

		if (m.isFinish()) {
			session.state = ReverseSessionState.FinishAcknowledgeSent;
			return sent(session, factory.acknowledgeFinish(m));
		}
		// The message after a finish acknowledgement disconnects and removes the session. It is
		// answered without sent(), since no session is left to update.
		if (session.state == ReverseSessionState.FinishAcknowledgeSent) {
			session.state = ReverseSessionState.Disconnected;
			cache.killInvalidAndDisconnectedSessions();
			return factory.acknowledge(m);
		}
		// A response is only stored while this session has a request outstanding; one that arrives
		// after the outside caller gave up is dropped.
		if (m.getReverseResponse() != null && session.state == ReverseSessionState.RequestSent && session.unrepliedReverseRequest != null) {
			reverseResponses.put(session.unrepliedReverseRequest, m.getReverseResponse());
			session.unrepliedReverseRequest = null;
			// Wakes the outside caller waiting on the cache for this response.
			cache.notifyAll();
		}

		// Hold the call until an outside request waits for this session or the keep interval ends.
		session.state = ReverseSessionState.ReadyForRequest;
		long deadline = System.currentTimeMillis() + KeepInterval;
		long left;
		// Example: no outside request comes, so the loop ends after 3000 ms and the connector gets
		// a keep.
		while (session.unrepliedReverseRequest == null && (left = deadline - System.currentTimeMillis()) > 0) {
			try {
				cache.wait(left);
			} catch (InterruptedException e) {
				// On interrupt the call stops waiting and answers at once, with a request if one
				// is pending or else with a keep.
				Thread.currentThread().interrupt();
				break;
			}
		}
		// The next message from the connector on this session must then carry the response to this
		// request.
		if (session.unrepliedReverseRequest != null) {
			session.state = ReverseSessionState.RequestSent;
			return sent(session, factory.sendReverseRequest(m, session.unrepliedReverseRequest));
		}
		session.state = ReverseSessionState.KeepSent;
		return sent(session, factory.sendKeep(m));
	}

	/**
	 * Keeps in the session the ids that the connector's answer to this message must carry.
	 */
	private GatewayMessage sent(ReverseSession session, GatewayMessage g) {
		try {
			// Stores the numbers the connector's next message must carry: sequence equal to this
			// message's acknowledgement number, and acknowledgement equal to its sequence plus
			// one. Example: seq 10, ack 6 expects seq 6, ack 11.
			cache.update(session.sessionId, g.acknowledgementSequenceNumber, g.sequenceNumber + 1L);
		} catch (SessionNotFoundException e) {
			// The session was removed meanwhile, so the connector gets a reset instead.
			return factory.reset(session.sessionId);
		}
		session.lastSentMessage = g;
		return g;
	}

	@Override
	@GET
	@Path(CommunicationGatewayPath.InternalFunction_Info)
	@Produces(MediaType.TEXT_PLAIN)
	public String info() {
		synchronized (cache) {
			return cache.debug();
		}
	}
}
