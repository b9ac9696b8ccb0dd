/*
 * Checked exception carrying a message that describes an authorization failure.
 */
package com.norvirel.mobilesdk.exceptions;

public class AuthorizationException extends Exception{
	
	private static final long serialVersionUID = -1419530021849108399L;

	public AuthorizationException(String detailMessage) {
		super(detailMessage);
	}
	
}
