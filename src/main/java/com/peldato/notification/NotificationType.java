/*
 * Builds a fresh set on each call that holds only Default, so a caller can change the returned set
 * without affecting other callers.
 */
package com.peldato.notification;

import java.util.HashSet;
import java.util.Set;

public class NotificationType {
	public final static String Default = "default";
	
	public Set<String> getNotificationTypes() {
		Set<String> types = new HashSet<String>();
		
		types.add(Default);
		
		return types;
	}
}
