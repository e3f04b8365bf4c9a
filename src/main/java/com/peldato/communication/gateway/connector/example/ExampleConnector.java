/*
 * Runs the connector against a single gateway, named by the first argument or by a default local
 * URI. The gateway serves as both the local and the reverse gateway. It opens the channels, sends
 * an ExampleNotification to both addresses of "example", prints each delivery state, and then
 * refreshes the channels every refresh timeout for as long as the process runs.
 */
package com.peldato.communication.gateway.connector.example;

import com.peldato.communication.gateway.CommunicationGatewayException;
import com.peldato.communication.gateway.connector.CommunicationGatewayConnector;
import com.peldato.communication.gateway.connector.CommunicationGatewayConnectorDataSource;
import com.peldato.communication.gateway.connector.CommunicationGatewayConnectorImpl;
import com.peldato.communication.gateway.connector.ReverseService;
import com.peldato.communication.gateway.path.CommunicationGatewayPath;
import com.peldato.iron.IronRequest;
import com.peldato.iron.IronResponse;
import com.peldato.notification.Address;
import com.peldato.notification.DeliveryStates;
import com.peldato.notification.RegistrationRequest;
import com.peldato.notification.example.ExampleNotification;
import com.peldato.notification.push.PushService;

import java.net.URI;
import java.util.Collections;
import java.util.List;

/**
 * An application that embeds the connector: it answers RegistrationRequests that reach it through the
 * gateway, and sends an ExampleNotification to every address of "example".
 */
public class ExampleConnector {

	public static void main(String[] args) throws Exception {
		// The default URI joins the gateway's context root and application path under localhost
		// port 8080.
		URI gateway = URI.create(args.length > 0 ? args[0]
				: "http://localhost:8080/" + CommunicationGatewayPath.ContextRoot + "/" + CommunicationGatewayPath.ApplicationPath);

		Address withToken = new Address();
		withToken.setApplicationId(1L);
		withToken.setPushService(PushService.APPLE_PUSH.getFlag());
		withToken.setPushToken("example-device-token");
		// This address has no push token, so the gateway's push sender is asked to deliver without
		// one.
		Address withoutToken = new Address();
		withoutToken.setApplicationId(2L);
		withoutToken.setPushService(PushService.APPLE_PUSH.getFlag());

		CommunicationGatewayConnectorDataSource dataSource = new CommunicationGatewayConnectorDataSource() {
			public List<URI> getLocalGatewayUris() { return List.of(gateway); }
			public List<URI> getGatewayUris() { return List.of(gateway); }
			// checkChannels opens two channels, and both go to the same gateway.
			public int getMaximumChannelCount() { return 2; }
			public List<Address> getAddresses(String toIdentifier) {
				return "example".equals(toIdentifier) ? List.of(withToken, withoutToken) : Collections.emptyList();
			}
			public int getRefreshTimeout() { return 10000; }
		};

		ReverseService reverseService = new ReverseService() {
			public IronResponse didReceiveRequest(IronRequest ironRequest) throws CommunicationGatewayException {
				// Other request names get an error response rather than an exception, so the
				// outside caller sees the message.
				if (!"RegistrationRequest".equals(ironRequest.getName())) {
					return IronResponse.error("Unknown request " + ironRequest.getName());
				}
				try {
					RegistrationRequest registration = ironRequest.getData(RegistrationRequest.class);
					// The answer sends the registration back with the gateway URL filled in.
					registration.setGatewayUrl(gateway.toString());
					System.out.println("Registered " + registration.getUsername());
					return new IronResponse(registration);
				} catch (Exception e) {
					// ReverseChannelImpl turns this exception into an IronResponse.error, so the
					// reverse channel keeps running.
					throw new CommunicationGatewayException("Cannot read the RegistrationRequest", e);
				}
			}
		};

		CommunicationGatewayConnector connector = new CommunicationGatewayConnectorImpl(dataSource, reverseService);
		// Opens the channels before sending, although send uses the local gateways directly and
		// not the channels.
		connector.checkChannels();

		DeliveryStates states = new DeliveryStates();
		for (Address address : dataSource.getAddresses("example")) {
			// send throws when no local gateway answers, which ends main.
			states.add(connector.send(address, new ExampleNotification()), address.getApplicationId(), address);
		}
		states.byAddress().forEach((address, state) -> System.out.println(
				"application " + address.getApplicationId() + ", " + address.getPushService() + " token " + address.getPushToken() + ": " + state));

		// Each pass drops channels that fail check() and opens new ones up to the maximum.
		while (true) {
			Thread.sleep(dataSource.getRefreshTimeout());
			connector.checkChannels();
		}
	}
}
