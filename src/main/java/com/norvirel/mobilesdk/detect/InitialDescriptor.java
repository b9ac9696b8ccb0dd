/*
 * Holds a layout resource id, possibly null, that VelmeNoController keeps for the capture screens.
 */
package com.norvirel.mobilesdk.detect;

/**
 * Layout shown instead of the default "Hold Steady" / "Tap to Focus" text.
 */
public class InitialDescriptor {
	private Integer idLayout;

	public InitialDescriptor(Integer idLayout) {
		this.idLayout = idLayout;
	}

	public Integer getIdLayout() {
		return idLayout;
	}
}
