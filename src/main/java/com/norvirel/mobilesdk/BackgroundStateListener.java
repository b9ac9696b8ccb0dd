/*
 * Eager singleton that SDK screens call from their resume and pause callbacks; isInForeground
 * reads the running count.
 */
package com.norvirel.mobilesdk;

/**
 * Counts the SDK screens that are resumed; one or more means an SDK screen is in front.
 */
public class BackgroundStateListener {
	private static BackgroundStateListener instance = new BackgroundStateListener();

	/**
	 * Each resume must be matched by a pause, or the count drifts and the answer is wrong from
	 * then on.
	 */
	private int resumedCount = 0;

	public static BackgroundStateListener getInstance() {
		return instance;
	}

	public void onActivityResumed() {
		resumedCount++;
	}

	public void onActivityPaused() {
		resumedCount--;
	}

	public boolean isInForeground() {
		return resumedCount > 0;
	}
}
