/*
 * Thin static wrapper over android.util.Base64 that uses its DEFAULT flags.
 */
package com.norvirel.mobilesdk.util;

import android.util.Base64;

public class Encoding {

	/**
	 * Base64 text with a line break after every 76 characters and at the end.
	 */
	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.DEFAULT);
	}
}
