/*
 * Builds the messages the gateway sends in reply to connector messages, mirroring the connector's
 * factory. acknowledgeSynchronize answers the connector's opening synchronize by assigning the
 * session id and the gateway's sequence. sendReverseRequest and sendKeep then carry requests and
 * keep-alives, and startFinish, acknowledgeFinish and completeFinish handle closing. Most builders
 * use createMessage, which copies the session id, takes the connector's acknowledgement number as
 * our sequence and acknowledges its sequence plus one; reset and empty build messages with no such
 * link.
 */
package com.peldato.communication.gateway.reverse.protocol;

import com.peldato.iron.reverse.ReverseRequest;

public class GatewayMessageFactory extends MessageFactory {
	
	// When receiving a regular message from the Connector:
	public GatewayMessage acknowledge(ConnectorMessage pConnectorMessage) throws NullPointerException {
		if (pConnectorMessage == null
		|| pConnectorMessage.sessionId == null
		|| pConnectorMessage.sequenceNumber == null
		|| pConnectorMessage.acknowledgementSequenceNumber == null) {
			throw new NullPointerException();
		}
		
		return createMessage(pConnectorMessage);
	}
	
	
	// must be first message to fulfill contract with connector !!
	public GatewayMessage acknowledgeSynchronize(ConnectorMessage pConnectorMessage, String pSessionId, Long pSequenceNumber) throws InconsistentStateException, NullPointerException {
		
		// The caller supplies the new session id and the starting sequence. For example, connector
		// seq 1 and pSequenceNumber 7 give seq 7 and ack 2, with the Synchronize flag.
		if (pSessionId == null || pSequenceNumber == null) {
			throw new NullPointerException();
		} else if(!pConnectorMessage.isControlFlagSet(ControlFlag.Synchronize)){
			throw new InconsistentStateException();
		}
		
		GatewayMessage message = new GatewayMessage();
		
		message.sessionId = pSessionId;
		message.sequenceNumber = pSequenceNumber;
		message.setControlFlags(ControlFlag.Synchronize);
		// our acknowledgementSequence number is always the received sequence number + 1
		message.acknowledgementSequenceNumber = pConnectorMessage.sequenceNumber + 1L;
		
		return message;
	}	
	
	
	public GatewayMessage sendReverseRequest(ConnectorMessage pSessionConnectorMessage, ReverseRequest pReverseRequest) throws InconsistentStateException, NullPointerException {

		// Only the request is checked here; createMessage checks the connector message.
		if (pReverseRequest.getSessionHandle() == null || pReverseRequest.getRequest() == null) {
			throw new NullPointerException();
		}

		GatewayMessage message = createMessage(pSessionConnectorMessage);
		message.setReverseRequest(pReverseRequest);
		
		return message;
	}
	
	
	public GatewayMessage sendKeep(ConnectorMessage pConnectorMessage) throws InconsistentDataException, NullPointerException {
		
		if (pConnectorMessage == null) {
			throw new NullPointerException();
		}

		GatewayMessage message = createMessage(pConnectorMessage);
		message.setControlFlags(ControlFlag.Keep);
		
		return message;
	}
	

	public GatewayMessage startFinish(ConnectorMessage connectorMessageWithReverseRequest) throws InconsistentStateException, NullPointerException {
		
		// Finish may start from any message without Synchronize; no reverse request is checked.
		if(connectorMessageWithReverseRequest.isControlFlagSet(ControlFlag.Synchronize)) {
			throw new InconsistentStateException();
		}
		
		GatewayMessage gatewayMessage = createMessage(connectorMessageWithReverseRequest);
		gatewayMessage.setControlFlags(ControlFlag.Finish);

		return gatewayMessage;
	}	


	public GatewayMessage acknowledgeFinish(ConnectorMessage connectorMessageWithFinishFlag) throws InconsistentStateException, NullPointerException {
		if(!connectorMessageWithFinishFlag.isControlFlagSet(ControlFlag.Finish)) {
			throw new InconsistentStateException();
		}
		
		GatewayMessage gatewayMessage = createMessage(connectorMessageWithFinishFlag);
		gatewayMessage.setControlFlags(ControlFlag.Finish);
		
		return gatewayMessage;
	}	


	public GatewayMessage completeFinish(ConnectorMessage connectorMessageWithFinishFlag) throws InconsistentStateException, NullPointerException {
		if(!connectorMessageWithFinishFlag.isControlFlagSet(ControlFlag.Finish)) {
			throw new InconsistentStateException();
		}
		
		GatewayMessage gatewayMessage = createMessage(connectorMessageWithFinishFlag);
		// With its flags cleared, the reply is a plain acknowledgement that ends the finish
		// exchange.
		gatewayMessage.clearControlFlags();
		
		return gatewayMessage;
	}
	
	
	/**
	 * Builds a Reset message with a null session id.
	 */
	public GatewayMessage reset() {
		return reset(null);
	}
	
	
	public GatewayMessage reset(String sessionId) {
		GatewayMessage gatewayMessage = new GatewayMessage();
		gatewayMessage.sessionId = sessionId;
		gatewayMessage.setControlFlags(ControlFlag.Reset);
		return gatewayMessage;	
	}	
	
	public GatewayMessage empty() {
		// A message with no ids, no flags and no request.
		return new GatewayMessage(); 
	}
	
	
	// -------------------------
	
	protected GatewayMessage createMessage(ConnectorMessage connectorMessage) throws NullPointerException {
		
		if (connectorMessage.sessionId == null
		|| connectorMessage.sequenceNumber == null) {
			throw new NullPointerException();
		}
		
		GatewayMessage gatewayMessage = new GatewayMessage();
		gatewayMessage.sessionId = connectorMessage.sessionId; 
		
		// replay with same sequence number! 
		// Same as old sequence number of connectormessage will be different with next message. 
		// may be null for synchronize !!
		if (connectorMessage.acknowledgementSequenceNumber != null) {
			gatewayMessage.sequenceNumber = connectorMessage.acknowledgementSequenceNumber;
		}
		
		// our acknowledgementSequence number is always the received sequence number + 1
		gatewayMessage.acknowledgementSequenceNumber = connectorMessage.sequenceNumber + 1L;
	
		return gatewayMessage;
	}
	
	
}
