// Stand-in for Apple's push notification service, which cannot be reached here: it keeps each push in memory and prints it.
package com.peldato.notification.push;

import com.peldato.notification.Address;
import com.peldato.notification.DeliveryState;
import com.peldato.notification.Notification;
import com.peldato.notification.communication.SendNotificationRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ApplePushStandIn implements PushInterface {

	/**
	 * Every push handed to the stand-in, oldest first.
	 */
	public static final List<SendNotificationRequest> pushes = Collections.synchronizedList(new ArrayList<>());

	@Override
	public DeliveryState send(Address address, Notification notification) {
		pushes.add(new SendNotificationRequest(address, notification));
		String token = address.getPushToken();
		// Only a null or empty token gives Lost. Nothing reaches Apple's service, so any other
		// token counts as Forwarded.
		DeliveryState state = token == null || token.isEmpty() ? DeliveryState.Lost : DeliveryState.Forwarded;
		System.out.println("Apple push stand-in: " + notification.getType() + " notification to token " + token + ": " + state);
		return state;
	}
}
