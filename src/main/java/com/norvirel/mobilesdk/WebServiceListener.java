/*
 * Callback a caller implements to receive the outcome of three service operations. Each callback
 * gets a result object, an integer error code and a message.
 */
package com.norvirel.mobilesdk;

public interface WebServiceListener {
	public void processImageServiceCompleted(Card cardDetails, int error,
			String message);
	public void validateLicenseKeyCompleted(LicenseDetails licenseDetails, int error,
			String message);
	public void activateLicenseKeyCompleted(LicenseActivationDetails activationDetails, int error,
			String message);
}
