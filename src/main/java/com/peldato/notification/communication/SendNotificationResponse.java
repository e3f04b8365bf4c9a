package com.peldato.notification.communication;

import com.peldato.communication.gateway.CommunicationGatewayException;
import com.peldato.javax.ws.JavaxWsResponse;
import com.peldato.notification.DeliveryState;

/**
 * A reply that holds a delivery state as its enum name string and converts it on set and get.
 */
public class SendNotificationResponse implements JavaxWsResponse {

	String ironizedDeliveryState;
	
	public SendNotificationResponse() {
		
	}
	
	public void setDeliveryState(DeliveryState deliveryState) {
		// Calls name() on the argument, so passing null throws a NullPointerException.
		ironizedDeliveryState = deliveryState.name();
	}
	
	/**
	 * Throws CommunicationGatewayException when the stored name is null, as before any set, or
	 * matches no DeliveryState.
	 */
	public DeliveryState getDeliveryState() throws CommunicationGatewayException {
		return DeliveryState.byName(ironizedDeliveryState);
	}
}
