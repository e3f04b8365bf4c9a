/*
 * The three possible delivery outcomes, with a lookup by exact enum name.
 */
package com.peldato.notification;

import com.peldato.communication.gateway.CommunicationGatewayException;

public enum DeliveryState {
	Lost, Forwarded, Delivered;
	
	public static DeliveryState byName(String name) throws CommunicationGatewayException {
    	for (DeliveryState d : values()) {
    		if (d.name().equals(name)) {
    			return d;
    		}
    	}
    	
		// The match is case-sensitive; a null or unknown name reaches this throw.
		throw new CommunicationGatewayException("No DeliveryState with name " + name + " existent.");
	}
}
