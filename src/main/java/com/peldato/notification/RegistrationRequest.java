/*
 * Holds registration data: a user name, a tan, a validity window, an Application and a gateway
 * URL. The app type is not a field of its own here; its getter and setter read and write the
 * nested Application. The class is an IronObject.
 */
package com.peldato.notification;

import com.peldato.iron.IronObject;

import java.util.Date;

public class RegistrationRequest implements IronObject {

	private String username; 
	private String tan;
	
	private Date validFrom;
	
	private Date validTo;

	/**
	 * Starts as a new Application because getAppType and setAppType go through this object, and
	 * they need it to be non-null.
	 */
	private Application application = new Application();
	
	private String gatewayUrl;

	public RegistrationRequest() {
		
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
	
	/**
	 * Reads the value from the Application, so replacing the application with setApplication also
	 * changes what this returns.
	 */
	public String getAppType() {
		return getApplication().getAppType();
	}

	public void setAppType(String appType) {
		getApplication().setAppType(appType);
	}

	public String getTan() {
		return tan;
	}

	public void setTan(String tan) {
		this.tan = tan;
	}
	
	public Date getValidFrom() {
		return validFrom;
	}

	public void setValidFrom(Date validFrom) {
		this.validFrom = validFrom;
	}

	public Date getValidTo() {
		return validTo;
	}

	public void setValidTo(Date validTo) {
		this.validTo = validTo;
	}

	public Application getApplication() {
		return application;
	}

	public void setApplication(Application application) {
		this.application = application;
	}
	
	public String getGatewayUrl() {
		return gatewayUrl;
	}

	public void setGatewayUrl(String gatewayUrl) {
		this.gatewayUrl = gatewayUrl;
	}

	/**
	 * Sets the fields directly and leaves gatewayUrl null. The two dates come from separate new
	 * Date() calls, so validTo equals validFrom or is only slightly later.
	 */
	public static RegistrationRequest example() {
		RegistrationRequest req = new RegistrationRequest();
		
		req.application = Application.example();
		req.tan = "1234";
		req.username = "exampleuser";
		req.validFrom = new Date();
		req.validTo = new Date();
		
		return req;
	}
}
