/*
 * Contract for the gateway's internal side. It sends a notification request and returns its
 * response, and reverse turns a ConnectorMessage into a GatewayMessage. It also supplies an info
 * string. Each call may throw CommunicationGatewayException.
 */
package com.peldato.communication.gateway.service;

import com.peldato.communication.gateway.CommunicationGatewayException;
import com.peldato.communication.gateway.reverse.protocol.ConnectorMessage;
import com.peldato.communication.gateway.reverse.protocol.GatewayMessage;
import com.peldato.notification.communication.SendNotificationRequest;
import com.peldato.notification.communication.SendNotificationResponse;

public interface CommunicationGatewayInternalService {
	
	public SendNotificationResponse sendNotification(SendNotificationRequest request) throws CommunicationGatewayException;
	
	public GatewayMessage reverse (ConnectorMessage message) throws CommunicationGatewayException;
	
	public String info() throws CommunicationGatewayException;
}
