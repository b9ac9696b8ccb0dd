/*
 * Checked exception carrying a message that describes a connection failure.
 */
package com.norvirel.mobilesdk.exceptions;

public class ConnectionException extends Exception{
	private static final long serialVersionUID = -4990933193991524614L;

	public ConnectionException(String msg) {
		super(msg);
	}
}
