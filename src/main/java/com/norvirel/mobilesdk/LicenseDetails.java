/*
 * Gson fills this from the validation reply, and missing keys leave false or null.
 * VelmeNoController starts capture only when valid is true, passes showWatermark on to the screens
 * and exposes watermarkText.
 */
package com.norvirel.mobilesdk;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the licence validation service.
 */
public class LicenseDetails {
	@SerializedName("IsValid")
	private boolean valid;
	@SerializedName("ShowWatermark")
	private boolean showWatermark;
	@SerializedName("WatermarkText")
	private String watermarkText;

	public boolean isValid() {
		return valid;
	}

	public boolean isShowWatermark() {
		return showWatermark;
	}

	public String getWatermarkText() {
		return watermarkText;
	}
}
