/*
 * Keeps up to getMaximumChannelCount() reverse channels open, each held by its own thread, and
 * takes gateway URIs from the data source in turn. It sends each notification to the local
 * gateways in list order and returns the state from the first one that answers. One client with
 * the JSON provider is shared by every channel and every send. openChannel and checkChannels
 * synchronize on this object, so counting, removing and refilling the channel list never overlap.
 */
package com.peldato.communication.gateway.connector;

import com.peldato.communication.gateway.CommunicationGatewayException;
import com.peldato.communication.gateway.path.CommunicationGatewayPath;
import com.peldato.javax.ws.JavaxWsJsonProvider;
import com.peldato.notification.Address;
import com.peldato.notification.DeliveryState;
import com.peldato.notification.Notification;
import com.peldato.notification.communication.SendNotificationRequest;
import com.peldato.notification.communication.SendNotificationResponse;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.ProcessingException;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.core.MediaType;

import org.glassfish.jersey.client.ClientProperties;

/**
 * Holds reverse channels open to the data source's gateways and sends notifications through the local ones.
 */
public class CommunicationGatewayConnectorImpl implements CommunicationGatewayConnector {

	private final CommunicationGatewayConnectorDataSource dataSource;
	private final ReverseService reverseService;
	private final Client client;
	private final List<ReverseChannel> channels = new ArrayList<>();
	/**
	 * Counts every opened channel so that openChannel goes round the gateway list: with two
	 * gateways, channels go to index 0, 1, 0, 1.
	 */
	private int nextGateway = 0;

	public CommunicationGatewayConnectorImpl(CommunicationGatewayConnectorDataSource dataSource, ReverseService reverseService) {
		this.dataSource = dataSource;
		this.reverseService = reverseService;
		// Both the connect and the read timeout equal the refresh timeout, so a reverse call that
		// the gateway holds longer than that fails with a ProcessingException.
		this.client = ClientBuilder.newClient().register(JavaxWsJsonProvider.class)
				.property(ClientProperties.CONNECT_TIMEOUT, dataSource.getRefreshTimeout())
				.property(ClientProperties.READ_TIMEOUT, dataSource.getRefreshTimeout());
	}

	@Override
	public CommunicationGatewayConnectorDataSource getDataSource() {
		return dataSource;
	}

	@Override
	public synchronized void openChannel() throws CommunicationGatewayException {
		// A full list ends the call with an exception before a gateway is chosen, so nextGateway
		// only advances for channels that are really opened.
		if (channels.size() >= dataSource.getMaximumChannelCount()) {
			throw new CommunicationGatewayException("The maximum of " + dataSource.getMaximumChannelCount() + " channels is open.");
		}
		List<URI> gateways = dataSource.getGatewayUris();
		// Example: three gateways and nextGateway 4 give index 4 % 3 = 1, and nextGateway becomes
		// 5.
		URI gateway = gateways.get(nextGateway++ % gateways.size());
		ReverseChannel channel = new ReverseChannelImpl(client, gateway, dataSource.getRefreshTimeout(), reverseService);
		// The channel is listed before its thread starts, so the count checked above already
		// includes it.
		channels.add(channel);
		new Thread(() -> {
			try {
				channel.holdTheLine();
			} catch (CommunicationGatewayException e) {
				// A failed channel stays in the list until checkChannels sees check() return false
				// and replaces it.
				System.out.println("Reverse channel to " + gateway + " failed: " + e.getMessage());
			}
		}, "ReverseChannel " + gateway).start();
	}

	@Override
	public synchronized void checkChannels() throws CommunicationGatewayException {
		// Iterates over a copy, because removing from the list being iterated would throw a
		// ConcurrentModificationException.
		for (ReverseChannel channel : new ArrayList<>(channels)) {
			if (!channel.check()) {
				// close blocks until the channel's holding thread has left holdTheLine, and the
				// connector's lock stays held meanwhile.
				channel.close();
				channels.remove(channel);
			}
		}
		// Each openChannel call adds one channel and the monitor is reentrant, so this loop
		// refills exactly the removed channels and then stops.
		while (channels.size() < dataSource.getMaximumChannelCount()) {
			openChannel();
		}
	}

	@Override
	public DeliveryState send(Address address, Notification notification) throws CommunicationGatewayException {
		SendNotificationRequest request = new SendNotificationRequest(address, notification);
		// An empty list skips the loop and goes straight to the exception below.
		for (URI gateway : dataSource.getLocalGatewayUris()) {
			try {
				SendNotificationResponse response = (SendNotificationResponse) client.target(gateway)
						.path(CommunicationGatewayPath.InternalService).path(CommunicationGatewayPath.InternalFunction_SendNotification)
						.request(MediaType.APPLICATION_JSON).post(Entity.json(request), request.getResponseClass());
				return response.getDeliveryState();
			} catch (ProcessingException | WebApplicationException e) {
				System.out.println("Local gateway " + gateway + " did not answer: " + e.getMessage());
			}
		}
		throw new CommunicationGatewayException("No local gateway answered.");
	}
}
