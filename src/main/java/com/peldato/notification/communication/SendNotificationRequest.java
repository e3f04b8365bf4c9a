/*
 * Pairs a target Address with a Notification to send, and names SendNotificationResponse as the
 * reply class. The setters are private, so the two values can only be given through the
 * two-argument constructor; the no-arg constructor leaves both null.
 */
package com.peldato.notification.communication;

import com.peldato.javax.ws.JavaxWsRequest;
import com.peldato.notification.Address;
import com.peldato.notification.Notification;

public class SendNotificationRequest implements JavaxWsRequest {
	private Address address;
	private Notification notification;

	@Override
	public Class<?> getResponseClass() {
		return SendNotificationResponse.class;
	}
	
	public SendNotificationRequest() {
		
	}
	public SendNotificationRequest(Address address, Notification notification) {
		setAddress(address);
		setNotification(notification);
	}
	public Address getAddress() {
		return address;
	}
	private void setAddress(Address address) {
		this.address = address;
	}
	public Notification getNotification() {
		return notification;
	}
	private void setNotification(Notification notification) {
		this.notification = notification;
	}
}
