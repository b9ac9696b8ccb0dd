/*
 * Unchecked exception carrying a message, named for a task that is already running.
 */
package com.norvirel.mobilesdk.exceptions;

public class TaskAlreadyRunningException extends RuntimeException{
	
	private static final long serialVersionUID = -1419530021849108499L;

	public TaskAlreadyRunningException(String detailMessage) {
		super(detailMessage);
	}
	
}
