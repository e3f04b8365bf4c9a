/*
 * Answers an outside request by handing it to a connector session that is ready and has no pending
 * request. It wakes the reverse call held for that session and waits up to RequestWait for the
 * connector's response. It shares the session cache and the response map with
 * CommunicationGatewayInternalServiceImpl, always under the cache's monitor, and the cache's
 * notifyAll calls are what pass control between the two services.
 */
package com.peldato.communication.gateway.service;

import com.peldato.communication.gateway.path.CommunicationGatewayPath;
import com.peldato.communication.gateway.reverse.ReverseSession;
import com.peldato.communication.gateway.reverse.ReverseSession.ReverseSessionState;
import com.peldato.communication.gateway.reverse.ReverseSessionCache;
import com.peldato.iron.IronRequest;
import com.peldato.iron.IronResponse;
import com.peldato.iron.reverse.ReverseRequest;
import com.peldato.iron.reverse.ReverseResponse;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

/**
 * Passes an outside request down a ready connector session and answers with the connector's response.
 */
@Path(CommunicationGatewayPath.ExternalService)
public class CommunicationGatewayExternalServiceImpl implements CommunicationGatewayExternalService {

	/**
	 * How long an outside request waits for the connector's answer, in milliseconds.
	 */
	static final int RequestWait = 10000;

	@Override
	@POST
	@Path(CommunicationGatewayPath.ExternalFunction_Request)
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public IronResponse request(IronRequest request) {
		ReverseSessionCache cache = CommunicationGatewayInternalServiceImpl.cache;
		// Wait calls below release this lock, which lets the internal service deliver the request
		// and store the response.
		synchronized (cache) {
			ReverseSession session = null;
			for (ReverseSession s : cache.getSessions(ReverseSessionState.ReadyForRequest)) {
				// One request per session at a time: a session that still carries a request is
				// skipped.
				if (s.unrepliedReverseRequest == null) {
					session = s;
					break;
				}
			}
			if (session == null) {
				return IronResponse.error("No connector session is ready for requests.");
			}
			ReverseRequest reverseRequest = new ReverseRequest(session.sessionId, request);
			// Checked before it is attached, so an incomplete request never reaches a connector.
			if (!reverseRequest.isComplete()) {
				return IronResponse.error("The request has no name or no ironized data.");
			}
			session.unrepliedReverseRequest = reverseRequest;
			// Wakes the reverse call held in CommunicationGatewayInternalServiceImpl.answer, which
			// waits for unrepliedReverseRequest to be set.
			cache.notifyAll();

			long deadline = System.currentTimeMillis() + RequestWait;
			ReverseResponse reverseResponse;
			// remove both reads and consumes the response, so each response is returned to one
			// caller only.
			while ((reverseResponse = CommunicationGatewayInternalServiceImpl.reverseResponses.remove(reverseRequest)) == null) {
				long left = deadline - System.currentTimeMillis();
				if (left > 0) {
					try {
						// notifyAll also wakes this caller for other sessions' events, so the loop
						// waits again for what is left. Example: woken after 4000 of 10000 ms, it
						// waits about 6000 more.
						cache.wait(left);
						continue;
					} catch (InterruptedException e) {
						// An interrupt falls through to the timeout answer with the interrupt flag
						// restored.
						Thread.currentThread().interrupt();
					}
				}
				// Detaches the request only if it is still this one. A connector answer that
				// arrives later then fails the internal service's pending-request check and is not
				// stored.
				if (session.unrepliedReverseRequest == reverseRequest) {
					session.unrepliedReverseRequest = null;
				}
				return IronResponse.error("The connector did not answer in time.");
			}
			return reverseResponse.getResponse();
		}
	}

	@Override
	@GET
	@Path(CommunicationGatewayPath.ExternalFunction_Info)
	@Produces(MediaType.TEXT_PLAIN)
	public String info() {
		synchronized (CommunicationGatewayInternalServiceImpl.cache) {
			return "Connector sessions ready for requests: "
					+ CommunicationGatewayInternalServiceImpl.cache.getSessions(ReverseSessionState.ReadyForRequest).size() + "\n";
		}
	}
}
