/*
 * A Notification carrying a typed public data payload; subclasses assign data directly.
 */
package com.peldato.notification;

public class ComplexNotification<Data> extends Notification {

	public Data data;
	
	public ComplexNotification() {
		
	}
	
	/**
	 * Stores the type through the inherited setType.
	 */
	public ComplexNotification(String type) {
		setType(type);
	}
	
	/**
	 * get the notifications data object
	 */
	public Data getData() {
		return data;
	}
}
