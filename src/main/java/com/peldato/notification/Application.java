/*
 * A plain bean with one field; example() returns an instance whose appType is "example".
 */
package com.peldato.notification;

public class Application {

	private String appType;

	public Application() {
		
	}

	public String getAppType() {
		return appType;
	}

	public void setAppType(String appType) {
		this.appType = appType;
	}

	public static Application example() {
		Application application = new Application();
		
		application.appType = "example";
		
		return application;
	}
}
