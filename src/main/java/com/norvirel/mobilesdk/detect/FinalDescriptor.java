/*
 * Holds a layout resource id, possibly null, that VelmeNoController keeps for the capture screens.
 */
package com.norvirel.mobilesdk.detect;

/**
 * Layout shown instead of the default "Align and Tap" text.
 */
public class FinalDescriptor {
	private Integer idLayout;

	public FinalDescriptor(Integer idLayout) {
		this.idLayout = idLayout;
	}

	public Integer getIdLayout() {
		return idLayout;
	}
}
