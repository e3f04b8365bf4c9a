/*
 * Defines what a connector must offer: getDataSource supplies its settings, openChannel and
 * checkChannels act on its channels, and send delivers a Notification to an Address and reports
 * the resulting DeliveryState. Every method except getDataSource may fail with
 * CommunicationGatewayException.
 */
package com.peldato.communication.gateway.connector;

import com.peldato.communication.gateway.CommunicationGatewayException;
import com.peldato.notification.Address;
import com.peldato.notification.DeliveryState;
import com.peldato.notification.Notification;

public interface CommunicationGatewayConnector {
	public CommunicationGatewayConnectorDataSource getDataSource();
	
	public void openChannel() throws CommunicationGatewayException;
	
	public void checkChannels() throws CommunicationGatewayException;
	
	public DeliveryState send(final Address address, final Notification notification) throws CommunicationGatewayException;
}
