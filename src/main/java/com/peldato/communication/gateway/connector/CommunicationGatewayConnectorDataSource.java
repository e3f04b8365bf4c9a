/*
 * Supplies a connector's settings: local and remote gateway URIs, a maximum channel count, a
 * refresh timeout, and the Addresses looked up for a given identifier.
 */
package com.peldato.communication.gateway.connector;

import com.peldato.notification.Address;

import java.net.URI;
import java.util.List;

public interface CommunicationGatewayConnectorDataSource {
	public List<URI> getLocalGatewayUris();
	public List<URI> getGatewayUris();
	public int getMaximumChannelCount();
	public List<Address> getAddresses(String toIdentifier);
	public int getRefreshTimeout();
}
