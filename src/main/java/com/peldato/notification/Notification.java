/*
 * A mutable bean that holds only a type string, starting at NotificationType.Default until setType
 * replaces it.
 */
package com.peldato.notification;

/**
 * Base of every notification; its type starts as NotificationType.Default.
 */
public class Notification implements NotificationInterface {

	private String type = NotificationType.Default;

	public Notification() {
		
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
