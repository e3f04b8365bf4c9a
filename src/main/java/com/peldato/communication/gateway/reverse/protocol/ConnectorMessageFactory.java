/*
 * Builds the messages the connector sends, most of them derived from the gateway message they
 * answer. The connector opens with startSynchronize (sequence 1, Synchronize flag, no session),
 * then answers the gateway's synchronize reply with completeSynchronize. Ongoing traffic is
 * answered by answerReverseRequest, answerKeep, emptyReverseResponse and acknowledge, and
 * startFinish, acknowledgeFinish and completeFinish close the session. Most builders go through
 * createMessage, which copies the session id, reuses the gateway's acknowledgement number as our
 * sequence number and acknowledges its sequence plus one. Failed preconditions surface as
 * NullPointerException, InconsistentStateException or InconsistentDataException.
 */
package com.peldato.communication.gateway.reverse.protocol;

import com.peldato.iron.reverse.ReverseRequest;
import com.peldato.iron.reverse.ReverseResponse;

public class ConnectorMessageFactory extends MessageFactory {
	
	// must be first message to fulfill contract with gateway !!
	public ConnectorMessage startSynchronize() throws NullPointerException {
		
		ConnectorMessage message = new ConnectorMessage();
		
		// No session id is set, because the gateway assigns one in its reply; isValidSynchronize
		// expects exactly this shape.
		message.sequenceNumber = 1L;
		message.addControlFlag(ControlFlag.Synchronize);

		return message;
	}

	
	// must be answer for synchronize from gateway !!
	public ConnectorMessage completeSynchronize(GatewayMessage sync) throws InconsistentStateException, NullPointerException {
		
		// All three ids must be present: the gateway's synchronize reply carries the session it
		// assigned, its own sequence and our sequence plus one. For example, gateway seq 7 and ack
		// 2 give a reply with seq 2 and ack 8.
		if (sync.sessionId == null || sync.sequenceNumber == null || sync.acknowledgementSequenceNumber == null) {
			throw new NullPointerException();
		} else if(!sync.isControlFlagSet(ControlFlag.Synchronize)){
			throw new InconsistentStateException();
		}
		
		return createMessage(sync);
	}
	
	
	public ConnectorMessage answerReverseRequest(GatewayMessage pGatewayMessageWithReverseRequest, ReverseResponse pReverseResponse) throws InconsistentDataException, NullPointerException {

		ReverseRequest reverseRequest = pGatewayMessageWithReverseRequest.getReverseRequest();
		
		// Request and response must name the same session handle, so the response is paired with
		// the request it answers. A gateway message without a request throws NullPointerException
		// when it is dereferenced.
		if (reverseRequest.getSessionHandle() == null || reverseRequest.getRequest() == null 
		|| pReverseResponse.getSessionHandle() == null || pReverseResponse.getResponse() == null) {
			throw new NullPointerException();
		} else if(!reverseRequest.getSessionHandle().equals(pReverseResponse.getSessionHandle())) {
			throw new InconsistentDataException();
		}

		ConnectorMessage message = createMessage(pGatewayMessageWithReverseRequest);
		message.setReverseResponse(pReverseResponse);
		pReverseResponse.setSessionHandle(message.getReverseResponse().getSessionHandle());
		
		return message;
	}
	
	
	public ConnectorMessage answerKeep(GatewayMessage pGatewayMessage) throws InconsistentDataException, NullPointerException {
		
		if (pGatewayMessage == null) {
			throw new NullPointerException();
		} else if(!pGatewayMessage.isControlFlagSet(ControlFlag.Keep) || pGatewayMessage.getReverseRequest() != null ) {
			throw new InconsistentDataException();
		}

		ConnectorMessage message = createMessage(pGatewayMessage);
		message.setControlFlags(ControlFlag.Keep);
		
		return message;
	}
	
	
	public ConnectorMessage emptyReverseResponse(GatewayMessage pGatewayMessage) {
		ConnectorMessage message = createMessage(pGatewayMessage);
		// The reply carries neither flags nor a reverse response and only advances the sequence
		// numbers.
		message.removeControlFlags();

		return message;
	}


	
	// When receiving a control FINISH from the Gateway:
	public ConnectorMessage startFinish(GatewayMessage gatewayMessageWithFinishFlag) throws InconsistentStateException, NullPointerException {
		// A finish cannot start from a synchronize message; any other incoming flags are accepted
		// and replaced by Finish.
		if(gatewayMessageWithFinishFlag.isControlFlagSet(ControlFlag.Synchronize)) {
			throw new InconsistentStateException();
		}
		
		ConnectorMessage connectorMessage = createMessage(gatewayMessageWithFinishFlag);
		connectorMessage.setControlFlags(ControlFlag.Finish);
		
		return connectorMessage;
	}	
	
	
	public ConnectorMessage completeFinish(GatewayMessage gatewayMessageWithFinishFlag) throws InconsistentStateException, NullPointerException {
		if(!gatewayMessageWithFinishFlag.isControlFlagSet(ControlFlag.Finish)) {
			throw new InconsistentStateException();
		}
		
		ConnectorMessage connectorMessage = createMessage(gatewayMessageWithFinishFlag);
		// With its flags cleared, the reply is a plain acknowledgement that closes the finish
		// exchange.
		connectorMessage.clearControlFlags();
		
		return connectorMessage;
	}

	
	// When receiving a regular message from the Gateway:
	public ConnectorMessage acknowledge(GatewayMessage gatewayMessage) throws NullPointerException {
		// Unlike createMessage, this also requires the gateway's acknowledgement number, and the
		// result has no flags. For example, gateway seq 10 and ack 4 give seq 4 and ack 11.
		if (gatewayMessage == null
		|| gatewayMessage.sessionId == null
		|| gatewayMessage.sequenceNumber == null
		|| gatewayMessage.acknowledgementSequenceNumber == null) {
			throw new NullPointerException();
		}
		
		ConnectorMessage connectorMessage = new ConnectorMessage();
		connectorMessage.sessionId = gatewayMessage.sessionId; 
		// replay with same sequence number! 
		// Same as old sequence number of gatewaymessage will be different with next message. 
		connectorMessage.sequenceNumber = gatewayMessage.acknowledgementSequenceNumber;
		// our acknowledgementSequence number is always the received sequence number + 1
		connectorMessage.acknowledgementSequenceNumber = gatewayMessage.sequenceNumber + 1L;
		
		return connectorMessage;
	}
	
	// When receiving a control FINISH from the Gateway:
	public ConnectorMessage acknowledgeFinish(GatewayMessage gatewayMessageWithFinishFlag) throws InconsistentStateException, NullPointerException {
		if(!gatewayMessageWithFinishFlag.isControlFlagSet(ControlFlag.Finish)) {
			throw new InconsistentStateException();
		}
		
		ConnectorMessage connectorMessage = createMessage(gatewayMessageWithFinishFlag);
		connectorMessage.setControlFlags(ControlFlag.Finish);
	
		return connectorMessage;
	}	
	
	public ConnectorMessage reset(String sessionId) {
		ConnectorMessage connectorMessage = new ConnectorMessage();
		// A reset carries no sequence numbers, sessionId may be null, and Reset is its only flag.
		connectorMessage.sessionId = sessionId;
		connectorMessage.setControlFlags(ControlFlag.Reset);
		return connectorMessage;	
	}
	
	
	// -------------------------
	
	protected ConnectorMessage createMessage(GatewayMessage gatewayMessage) throws NullPointerException {
		
		if (gatewayMessage.sessionId == null
		|| gatewayMessage.sequenceNumber == null) {
			throw new NullPointerException();
		}
		
		ConnectorMessage connectorMessage = new ConnectorMessage();
		connectorMessage.sessionId = gatewayMessage.sessionId; 
		
		// replay with same sequence number! 
		// Same as old sequence number of gatewaymessage will be different with next message. 
		// may be null for synchronize !!
		if (gatewayMessage.acknowledgementSequenceNumber != null) {
			connectorMessage.sequenceNumber = gatewayMessage.acknowledgementSequenceNumber;
		} else {
			connectorMessage.sequenceNumber = 1L;
		}
		
		// our acknowledgementSequence number is always the received sequence number + 1
		connectorMessage.acknowledgementSequenceNumber = gatewayMessage.sequenceNumber + 1L;
		
		return connectorMessage;
	}
	
}
