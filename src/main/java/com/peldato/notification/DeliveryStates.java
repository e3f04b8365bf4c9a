/*
 * Keeps delivery states in two lookups that are filled together, one keyed by application id and
 * one keyed by address.
 */
package com.peldato.notification;

import java.util.HashMap;
import java.util.Map;

public class DeliveryStates {

	private Map<Long, DeliveryState> byApplicationId;
	private Map<Address, DeliveryState> byAddress;

	public DeliveryStates() {
		byApplicationId = new HashMap<Long, DeliveryState>();
		byAddress = new HashMap<Address, DeliveryState>();
	}
	
	/**
	 * Writes to both maps. A repeated id or address overwrites the earlier state in that map only.
	 */
	public void add(DeliveryState deliveryState, Long applicationId, Address address) {
		byApplicationId.put(applicationId, deliveryState);
		byAddress.put(address, deliveryState);
	}
	
	/**
	 * Returns the live map, not a copy.
	 */
	public Map<Long, DeliveryState> byApplicationId() {
		return byApplicationId;
	}
	
	public Map<Address, DeliveryState> byAddress() {
		return byAddress;
	}
	
}
