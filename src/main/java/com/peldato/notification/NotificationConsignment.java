/*
 * Bundles one notification with a list of recipient strings and an optional time-to-live. It is an
 * IronObject, and its list setters and getters keep the recipient list non-null.
 */
package com.peldato.notification;

import com.peldato.iron.ContentType;
import com.peldato.iron.IronObject;

import java.util.ArrayList;
import java.util.List;

public class NotificationConsignment implements IronObject {
	private Notification notification;
	
	@ContentType(String.class)
	private List<String> receipients = new ArrayList<String>();
	
	/**
	 * Null means no time-to-live was set.
	 */
	private Integer timeToLive;
	
	public NotificationConsignment() {
		
	}

	public Notification getNotification() {
		return notification;
	}

	public void setNotification(Notification notification) {
		this.notification = notification;
	}
	
	public void addReceipient(String receipient) {
		getReceipients().add(receipient);
	}

	/**
	 * Recreates the list if it is null, so addReceipient always has a list to add to.
	 */
	public List<String> getReceipients() {
		if (receipients == null) {
			receipients = new ArrayList<String>();
		}
		return receipients;
	}

	public void setReceipients(List<String> receipients) {
		// A null argument empties the current list instead of storing null. A non-null list
		// replaces the current one by reference.
		if (receipients == null) {
			this.receipients.clear();
		} else {
			this.receipients = receipients;
		}
	}

	public Integer getTimeToLive() {
		return timeToLive;
	}

	public void setTimeToLive(Integer timeToLive) {
		this.timeToLive = timeToLive;
	}

}
