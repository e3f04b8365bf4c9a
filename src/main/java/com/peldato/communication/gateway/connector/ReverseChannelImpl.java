/*
 * Runs the connector end of the reverse protocol as a long-poll loop: each post of a
 * ConnectorMessage to the gateway's internal reverse function returns the GatewayMessage that
 * decides the next post. A synchronize handshake comes first. After that, each gateway message is
 * a reset, a finish, a reverse request that the ReverseService answers, or a keep. The holding
 * thread and the thread that calls check or close share holding, closing and lastExchange under
 * this object's monitor. close works only through the closing flag, which the loop reads after a
 * keep.
 */
package com.peldato.communication.gateway.connector;

import com.peldato.communication.gateway.CommunicationGatewayException;
import com.peldato.communication.gateway.path.CommunicationGatewayPath;
import com.peldato.communication.gateway.reverse.protocol.ConnectorMessage;
import com.peldato.communication.gateway.reverse.protocol.ConnectorMessageFactory;
import com.peldato.communication.gateway.reverse.protocol.GatewayMessage;
import com.peldato.communication.gateway.reverse.protocol.ReverseProtocolException;
import com.peldato.iron.IronRequest;
import com.peldato.iron.IronResponse;
import com.peldato.iron.reverse.ReverseRequest;
import com.peldato.iron.reverse.ReverseResponse;

import java.net.URI;

import javax.ws.rs.ProcessingException;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;

/**
 * A reverse channel to one gateway: it holds a call to the gateway's internal/reverse open, so that
 * requests from outside reach the ReverseService.
 */
public class ReverseChannelImpl implements ReverseChannel {

	private final WebTarget reverse;
	private final ReverseService reverseService;
	private final int refreshTimeout;
	private final ConnectorMessageFactory factory = new ConnectorMessageFactory();

	private boolean holding = false;
	private boolean closing = false;
	/**
	 * Set when the channel is built, but check() also needs holding, so a channel not yet held
	 * still fails the check.
	 */
	private long lastExchange = System.currentTimeMillis();

	/**
	 * @param client	a client with the JSON provider and a read timeout of refreshTimeout
	 */
	public ReverseChannelImpl(Client client, URI gatewayUri, int refreshTimeout, ReverseService reverseService) {
		this.reverse = client.target(gatewayUri).path(CommunicationGatewayPath.InternalService).path(CommunicationGatewayPath.InternalFunction_Reverse);
		this.refreshTimeout = refreshTimeout;
		this.reverseService = reverseService;
	}

	@Override
	public void holdTheLine() throws CommunicationGatewayException {
		// Set before the first post, so a close that starts during the handshake still waits for
		// the loop to end.
		synchronized (this) {
			holding = true;
		}
		try {
			// Posts the opening synchronize, and the gateway's acknowledgement is completed into
			// the first message of the loop.
			ConnectorMessage m = factory.completeSynchronize(post(factory.startSynchronize()));
			while (true) {
				GatewayMessage g = post(m);
				// The gateway answers reset when it cannot match the session id and numbers, for
				// example after its session timed out or was removed. The loop then ends without
				// posting again.
				if (g.isReset()) {
					return;
				}
				if (g.isFinish()) {
					// Acknowledges a finish from the gateway with one more post before ending.
					post(factory.completeFinish(g));
					return;
				}
				if (g.containsReverseRequest()) {
					ReverseRequest request = g.getReverseRequest();
					// The response carries the request's session handle, so the gateway can match
					// it to the pending request.
					m = factory.answerReverseRequest(g, new ReverseResponse(request.getSessionHandle(), answer(request.getRequest())));
				} else if (isClosing()) {
					// The gateway acknowledges a finish and marks the session
					// FinishAcknowledgeSent. Its next message from this loop then disconnects the
					// session and removes it.
					m = factory.startFinish(g);
				} else {
					m = factory.answerKeep(g);
				}
			}
		} catch (ReverseProtocolException | ProcessingException | WebApplicationException e) {
			// Protocol and transport failures both become CommunicationGatewayException, and the
			// finally block still clears holding.
			throw new CommunicationGatewayException(e);
		} finally {
			synchronized (this) {
				holding = false;
				// Wakes any close() waiting for holding to become false.
				notifyAll();
			}
		}
	}

	private IronResponse answer(IronRequest request) {
		try {
			return indicate(request);
		} catch (CommunicationGatewayException e) {
			// A failing ReverseService becomes an error response to the outside caller instead of
			// ending the channel.
			return IronResponse.error(e.getMessage());
		}
	}

	private GatewayMessage post(ConnectorMessage m) {
		// Blocks until the gateway answers, up to the client's read timeout; the gateway holds a
		// call for at most its keep interval.
		GatewayMessage g = reverse.request(MediaType.APPLICATION_JSON).post(Entity.json(m), GatewayMessage.class);
		synchronized (this) {
			// Only a successful exchange updates the time, so a post that throws leaves check() to
			// see the channel as stale.
			lastExchange = System.currentTimeMillis();
		}
		return g;
	}

	private synchronized boolean isClosing() {
		return closing;
	}

	/**
	 * Finishes the session after the current call returns, and returns when it has.
	 */
	@Override
	public synchronized void close() throws CommunicationGatewayException {
		closing = true;
		// wait() releases the monitor, which the holding thread's finally block needs in order to
		// clear holding.
		while (holding) {
			try {
				wait();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				throw new CommunicationGatewayException("Interrupted while closing the channel.", e);
			}
		}
	}

	@Override
	public synchronized boolean check() {
		// Example: with refreshTimeout 10000, a last exchange 12000 ms ago gives false. A live
		// channel gets a keep at least every gateway keep interval, which is below that.
		return holding && !closing && System.currentTimeMillis() - lastExchange <= refreshTimeout;
	}

	@Override
	public IronResponse indicate(IronRequest ironRequest) throws CommunicationGatewayException {
		return reverseService.didReceiveRequest(ironRequest);
	}
}
