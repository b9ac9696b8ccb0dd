/*
 * Gson fills both fields from the IsActivated and Message keys; a missing IsActivated leaves
 * activated false.
 */
package com.norvirel.mobilesdk;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the licence activation service.
 */
public class LicenseActivationDetails {
	@SerializedName("IsActivated")
	private boolean activated;
	@SerializedName("Message")
	private String message;

	public boolean isActivated() {
		return activated;
	}

	public String getMessage() {
		return message;
	}
}
