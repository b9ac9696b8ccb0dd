/*
 * Outcome of a capture task, kept in AppContext's taskState.
 */
package com.norvirel.mobilesdk;

public enum TaskState {
	CANCELED, FINISHED
}
