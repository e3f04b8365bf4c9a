/*
 * Fixed set of API keys. Each pairs a lowercase string key with the Java type of its value and a
 * flag for whether the value is a collection of that type. toString yields the string key, and
 * getKey maps a string back to its constant.
 */
package com.peldato.iron;

import com.peldato.notification.Address;
import com.peldato.notification.Application;

import java.util.Date;

public enum IronApiKey {

	Address("address", Address.class),
	/**
	 * Only constant built with the collection flag set; its class, Address, is the element type.
	 */
	Addresses("addresses", Address.class, true),
	ApplicationId("applicationId", Long.class),
	Application("application", Application.class),
	AppType("appType", String.class),
	DeviceInfo("deviceInfo", String.class),
	HardwareId("hardwareId", String.class),
	IronizedData("ironizedData", String.class),
	Name("name", String.class),
	Tan("tan", String.class),
	Type("type", String.class),
	Username("username", String.class),
	ValidFrom("validFrom", Date.class),
	ValidTo("validTo", Date.class);
	
	private String key;
	private Class clazz;
	private boolean isCollection;
	
	private IronApiKey(String key, Class clazz) {
		this.key = key;
		this.clazz = clazz;
		this.isCollection = false;
	}
	
	private IronApiKey(String key, Class clazz, boolean isCollection) {
		this.key = key;
		this.clazz = clazz;
		this.isCollection = isCollection;
	}
	
	public String toString() {
		return key;
	}
	
	public Class getClazz() {
		return clazz;
	}
	
	public boolean isCollection() {
		return isCollection;
	}
	
	/**
	 * Scans every constant and compares string keys case-sensitively. For example "username" gives
	 * Username, while "Username" or null matches nothing and throws
	 * EnumConstantNotPresentException.
	 */
	public static IronApiKey getKey(String key) throws EnumConstantNotPresentException {
		for (IronApiKey k : IronApiKey.class.getEnumConstants()) {
			if (k.key.equals(key)) {
				return k;
			}
		}
		throw new EnumConstantNotPresentException(IronApiKey.class, key);
	}

}
