/*
 * Builds a driver's licence result from the service's JSON reply. Gson maps the reply onto the
 * private fields by their @SerializedName keys, then the factory decodes the face bytes into a
 * Bitmap. Keys missing from the reply leave their fields null, and nothing shown changes a card
 * after it is built. isEmpty then decides whether the reply held anything usable.
 */
package com.norvirel.mobilesdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.norvirel.mobilesdk.util.Utils;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class DriversLicenseCardDuplex extends Card {
	private static final String logTag= DriversLicenseCardDuplex.class.getName();
	@SerializedName("NameFirst")
	private String nameFirst;
	@SerializedName("NameMiddle")
	private String nameMiddle;
	@SerializedName("NameLast")
	private String nameLast;
	@SerializedName("DateOfBirth4")
	private String dateOfBirth4;
	@SerializedName("License")
	private String license;
	@SerializedName("State")
	private String state;
	@SerializedName("Address")
	private String address;
	@SerializedName("City")
	private String city;
	@SerializedName("County")
	private String county;
	@SerializedName("Zip")
	private String zip;
	/**
	 * Bytes straight from JSON, decoded into faceBitmap in CSSNDriversLicenseCardDuplexWithJson.
	 */
	@SerializedName("FaceImage")
	private byte[] faceImage;

	/**
	 * transient keeps Gson from reading or writing this field. It is set only by the factory and
	 * stays null when the reply has no face image or the bytes do not decode to a bitmap.
	 */
	private transient Bitmap faceBitmap;

	public String getNameFirst() {
		return nameFirst;
	}

	public String getNameMiddle() {
		return nameMiddle;
	}

	public String getNameLast() {
		return nameLast;
	}

	public String getDateOfBirth4() {
		return dateOfBirth4;
	}

	public String getLicense() {
		return license;
	}

	public String getState() {
		return state;
	}

	public String getAddress() {
		return address;
	}

	public String getCity() {
		return city;
	}

	public String getCounty() {
		return county;
	}

	public String getZip() {
		return zip;
	}

	public Bitmap getFaceImage() {
		return faceBitmap;
	}

	/**
	 * sResult must be a JSON object, as for PassportCard.CSSNPassportCardWithJson.
	 */
	public static DriversLicenseCardDuplex CSSNDriversLicenseCardDuplexWithJson(String sResult){
		Utils.appendLog(logTag,"public static DriversLicenseCardDuplex CSSNDriversLicenseCardDuplexWithJson(String sResult)");
		// Malformed JSON makes Gson throw, and that exception reaches the caller because nothing
		// here catches it.
		DriversLicenseCardDuplex retVal = new Gson().fromJson(sResult, DriversLicenseCardDuplex.class);
		if (retVal.faceImage != null) {
			retVal.faceBitmap = BitmapFactory.decodeByteArray(retVal.faceImage, 0, retVal.faceImage.length);
		}
		return retVal;
	}

	/**
	 * A card is empty only when both the first name and the licence number are null or empty.
	 */
	@Override
	public boolean isEmpty() {
		// Example: nameFirst "" with license "D123" gives false, because the licence alone is
		// enough; both null gives true.
		if ((nameFirst == null) || (nameFirst.isEmpty())) {
			if ((license == null) || (license.isEmpty())) {
				return true;
			}
		}

		return false;
	}
}
