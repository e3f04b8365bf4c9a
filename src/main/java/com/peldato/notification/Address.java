/*
 * A JSON-mapped bean naming the target of a push: an application id, a push service flag and a
 * device token, each of which may be null.
 */
package com.peldato.notification;

import com.peldato.iron.IronObject;

/**
 * Where a notification is pushed to: the application, the push service flag (PushService.getFlag(),
 * e.g. apn) and the device's push token.
 */
public class Address implements IronObject {

	private Long applicationId;
	private String pushService;
	/**
	 * Null is allowed here; the connector tests expect Lost for an apn address without a token.
	 */
	private String pushToken;

	public Address() {
		
	}

	public Long getApplicationId() {
		return applicationId;
	}

	public void setApplicationId(Long applicationId) {
		this.applicationId = applicationId;
	}

	public String getPushService() {
		return pushService;
	}

	public void setPushService(String pushService) {
		this.pushService = pushService;
	}

	public String getPushToken() {
		return pushToken;
	}

	public void setPushToken(String pushToken) {
		this.pushToken = pushToken;
	}
}
