/*
 * Holds the passport fields that Gson reads from a JSON result, using the exact key in each
 * @SerializedName. The image fields arrive as byte arrays, and CSSNPassportCardWithJson decodes
 * them into transient Bitmaps. Every image getter and setter works only on those Bitmaps and never
 * touches the bytes. isEmpty lets callers treat a result with neither a first name nor a passport
 * number as empty.
 */
package com.norvirel.mobilesdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.norvirel.mobilesdk.util.Utils;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class PassportCard extends Card {
	private static final String logTag= PassportCard.class.getName();
	/**
	 * Gson matches the JSON key in the annotation, not the Java field name, so changing an
	 * annotation string stops that field from being filled.
	 */
	@SerializedName("Address2")
	private String address2;
	@SerializedName("Address3")
	private String address3;
	@SerializedName("Country")
	private String country;
	@SerializedName("CountryLong")
	private String countryLong;
	@SerializedName("DateOfBirth")
	private String dateOfBirth;
	@SerializedName("DateOfBirth4")
	private String dateOfBirth4;
	@SerializedName("End_POB")
	private String endPob;
	@SerializedName("ExpirationDate")
	private String expirationDate;
	@SerializedName("ExpirationDate4")
	private String expirationDate4;
	@SerializedName("IssueDate")
	private String issueDate;
	@SerializedName("IssueDate4")
	private String issueDate4;
	@SerializedName("NameFirst")
	private String nameFirst;
	@SerializedName("NameFirst_NonMRZ")
	private String nameFirstNonMrz;
	@SerializedName("NameLast")
	private String nameLast;
	@SerializedName("NameLast_NonMRZ")
	private String nameLastNonMrz;
	@SerializedName("NameMiddle")
	private String nameMiddle;
	@SerializedName("Nationality")
	private String nationality;
	@SerializedName("NationalityLong")
	private String nationalityLong;
	@SerializedName("PassportNumber")
	private String passportNumber;
	@SerializedName("PersonalNumber")
	private String personalNumber;
	@SerializedName("Sex")
	private String sex;
	/**
	 * These three arrays exist only so Gson can fill them; CSSNPassportCardWithJson reads them
	 * once to build the matching Bitmaps. Gson's default adapter expects a JSON array of numbers
	 * for a byte[].
	 */
	@SerializedName("FaceImage")
	private byte[] faceImage;
	@SerializedName("ReformattedImage")
	private byte[] reformattedImage;
	@SerializedName("SignImage")
	private byte[] signImage;
	
	/**
	 * Gson skips transient fields, so these Bitmaps never come from JSON. They are set only by the
	 * factory below or by the Bitmap setters.
	 */
	private transient Bitmap faceBitmap;
	private transient Bitmap reformattedBitmap;
	private transient Bitmap signBitmap;
	
	public void setAddress2(String address2) {
		this.address2 = address2;
	}

	public void setAddress3(String address3) {
		this.address3 = address3;
	}

	public void setCountry(String country) {
		this.country = country;
	}
	
	public void setCountryLong(String countryLong) {
		this.countryLong = countryLong;
	}

	public void setDateOfBirth(String dateOfBirth) {
		this.dateOfBirth = dateOfBirth;
	}

	public void setDateOfBirth4(String dateOfBirth4) {
		this.dateOfBirth4 = dateOfBirth4;
	}

	public void setEnd_POB(String end_POB) {
		this.endPob = end_POB;
	}

	public void setExpirationDate(String expirationDate) {
		this.expirationDate = expirationDate;
	}

	public void setExpirationDate4(String expirationDate4) {
		this.expirationDate4 = expirationDate4;
	}

	/**
	 * This replaces only the Bitmap. The faceImage bytes keep whatever was parsed, so the two can
	 * disagree after this call; the same holds for setReformattedImage and setSignImage.
	 */
	public void setFaceImage(Bitmap faceImage) {
		this.faceBitmap = faceImage;
	}

	public void setIssueDate(String issueDate) {
		this.issueDate = issueDate;
	}

	public void setIssueDate4(String issueDate4) {
		this.issueDate4 = issueDate4;
	}

	public void setNameFirst(String nameFirst) {
		this.nameFirst = nameFirst;
	}

	public void setNameFirst_NonMRZ(String nameFirst_NonMRZ) {
		this.nameFirstNonMrz = nameFirst_NonMRZ;
	}

	public void setNameLast(String nameLast) {
		this.nameLast = nameLast;
	}

	public void setNameLast_NonMRZ(String nameLast_NonMRZ) {
		this.nameLastNonMrz = nameLast_NonMRZ;
	}

	public void setNameMiddle(String nameMiddle) {
		this.nameMiddle = nameMiddle;
	}

	public void setNationality(String nationality) {
		this.nationality = nationality;
	}
	
	public void setNationalityLong(String nationalityLong) {
		this.nationalityLong = nationalityLong;
	}

	public void setPassportNumber(String passportNumber) {
		this.passportNumber = passportNumber;
	}

	public void setPersonalNumber(String personalNumber) {
		this.personalNumber = personalNumber;
	}

	public void setReformattedImage(Bitmap reformattedImage) {
		this.reformattedBitmap = reformattedImage;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setSignImage(Bitmap signImage) {
		this.signBitmap = signImage;
	}

	public String getAddress2() {
		return address2;
	}

	public String getAddress3() {
		return address3;
	}

	public String getCountry() {
		return country;
	}
	
	public String getCountryLong() {
		return countryLong;
	}

	public String getDateOfBirth() {
		return dateOfBirth;
	}

	public String getDateOfBirth4() {
		return dateOfBirth4;
	}

	public String getEnd_POB() {
		return endPob;
	}

	public String getExpirationDate() {
		return expirationDate;
	}

	public String getExpirationDate4() {
		return expirationDate4;
	}

	public Bitmap getFaceImage() {
		return faceBitmap;
	}

	public String getIssueDate() {
		return issueDate;
	}

	public String getIssueDate4() {
		return issueDate4;
	}

	public String getNameFirst() {
		return nameFirst;
	}

	public String getNameFirst_NonMRZ() {
		return nameFirstNonMrz;
	}

	public String getNameLast() {
		return nameLast;
	}

	public String getNameLast_NonMRZ() {
		return nameLastNonMrz;
	}

	public String getNameMiddle() {
		return nameMiddle;
	}

	public String getNationality() {
		return nationality;
	}
	
	public String getNationalityLong() {
		return nationalityLong;
	}

	public String getPassportNumber() {
		return passportNumber;
	}

	public String getPersonalNumber() {
		return personalNumber;
	}

	public Bitmap getReformattedImage() {
		return reformattedBitmap;
	}

	public String getSex() {
		return sex;
	}

	public Bitmap getSignImage() {
		return signBitmap;
	}

	/**
	 * sResult must be a JSON object. Gson returns null for null or empty input, and the field
	 * access below would then throw NullPointerException.
	 */
	public static PassportCard CSSNPassportCardWithJson(String sResult){
		Utils.appendLog(logTag,"public static PASSPORT CSSNPassportCardWithJson(String sResult)");
		// Gson builds the object by reflection without calling the setters. Keys that are absent
		// from the JSON leave their fields null, and unknown keys are ignored.
		PassportCard retVal = new Gson().fromJson(sResult, PassportCard.class);
		// The decode runs only for arrays that are present. BitmapFactory.decodeByteArray returns
		// null when the bytes are not a decodable image, so the getter can still return null even
		// though the bytes exist.
		if (retVal.faceImage != null) {
			retVal.faceBitmap = BitmapFactory.decodeByteArray(retVal.faceImage, 0, retVal.faceImage.length);
		}
		if (retVal.reformattedImage != null) {
			retVal.reformattedBitmap = BitmapFactory.decodeByteArray(retVal.reformattedImage, 0, retVal.reformattedImage.length);
		}
		if (retVal.signImage != null) {
			retVal.signBitmap = BitmapFactory.decodeByteArray(retVal.signImage, 0, retVal.signImage.length);
		}
		return retVal;
	}

	@Override
	public boolean isEmpty() {
		// The card is empty only when both values are null or "". For example, nameFirst "" with
		// passportNumber null gives true, while nameFirst null with passportNumber "X1" gives
		// false.
		if ((nameFirst == null) || (nameFirst.isEmpty())) {
			if ((passportNumber == null) || (passportNumber.isEmpty())) {
				return true;
			}
		}
		
		return false;
	}
}
