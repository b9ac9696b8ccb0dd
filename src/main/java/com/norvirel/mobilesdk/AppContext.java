/*
 * Process-wide singleton, created when the class loads, holding the last task outcome and two busy
 * flags. VelmeNoController.showCameraInterface refuses to open a capture screen while
 * croppingInProgress is true. The manual preview sets processing once a picture arrives.
 */
package com.norvirel.mobilesdk;

/**
 * Shared state of the capture screens and cropping tasks.
 */
public class AppContext {
	private static AppContext instance = new AppContext();

	/**
	 * Null until setTaskState is first called.
	 */
	private TaskState taskState;
	private boolean croppingInProgress = false;
	// whether a taken picture is being processed
	private boolean processing = false;

	public static AppContext getInstance() {
		return instance;
	}

	public TaskState getTaskState() {
		return taskState;
	}

	public void setTaskState(TaskState taskState) {
		this.taskState = taskState;
	}

	public boolean isCroppingInProgress() {
		return croppingInProgress;
	}

	public void setCroppingInProgress(boolean croppingInProgress) {
		this.croppingInProgress = croppingInProgress;
	}

	public boolean isProcessing() {
		return processing;
	}

	public void setProcessing(boolean processing) {
		this.processing = processing;
	}
}
