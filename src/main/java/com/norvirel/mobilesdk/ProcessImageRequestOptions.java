/*
 * Shared, mutable image-processing options. Each call to getInstance runs init, which resets every
 * public field to its default. Values set before a getInstance call are therefore lost, so a
 * caller must set fields only after obtaining the instance.
 */
package com.norvirel.mobilesdk;

public class ProcessImageRequestOptions {
	public int CSSNCardType;
	public boolean faceDetec;
	public boolean signDetec;
	public int iRegion;
	public int DPI;
	public int stateID;
	public boolean autoDetectState;
	public boolean reformatImage;
	public int reformatImageColor;
	public int imageSource;
	public boolean cropImage;

	private static ProcessImageRequestOptions instance = new ProcessImageRequestOptions();

	public static ProcessImageRequestOptions getInstance() {
		if (instance == null) {
			instance = new ProcessImageRequestOptions();
		}

		instance.init();
		return instance;
	}

	public void init () {
		CSSNCardType = 0;
		faceDetec = true;
		signDetec = true;
		iRegion = 0;
		DPI = 150;
		stateID = -1;
		autoDetectState = true;
		reformatImage = false;
		reformatImageColor = 0;
		imageSource = 101;
		cropImage = false;
	}
}
