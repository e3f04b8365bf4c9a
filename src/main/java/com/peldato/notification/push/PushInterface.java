/*
 * A contract for a push channel: send delivers one notification to one address and returns the
 * resulting DeliveryState.
 */
package com.peldato.notification.push;

import com.peldato.notification.Address;
import com.peldato.notification.DeliveryState;
import com.peldato.notification.Notification;

public interface PushInterface {
	public DeliveryState send(Address address, Notification notification); 

}
