/*
 * Lazily created singleton that calls the card service over HTTPS and gates the camera screens.
 * setLicensekey must run first, because its asynchronous reply fills licenseDetails and
 * showCameraInterface refuses to start until that is valid. Each request builds an Http request
 * task aimed at the address in a system property and runs it. Its NetworkListener turns the reply
 * into a Gson object and hands the object, error code and raw text to the single
 * WebServiceListener. Size, descriptors and watermark margins are kept here for the capture
 * screens to read.
 */
package com.norvirel.mobilesdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.microblink.recognizers.barcode.pdf417.Pdf417RecognizerSettings;
import com.norvirel.mobilesdk.detect.CameraCardDetectAuto;
import com.norvirel.mobilesdk.detect.CameraCardDetectManual;
import com.norvirel.mobilesdk.detect.FinalDescriptor;
import com.norvirel.mobilesdk.detect.InitialDescriptor;
import com.norvirel.mobilesdk.detect.PDF417.CameraPDF417;
import com.norvirel.mobilesdk.exceptions.AuthorizationException;
import com.norvirel.mobilesdk.exceptions.ConnectionException;
import com.norvirel.mobilesdk.exceptions.TaskAlreadyRunningException;
import com.norvirel.mobilesdk.util.HttpActivateLicenseRequestTask;
import com.norvirel.mobilesdk.util.HttpProcessImageRequestTask;
import com.norvirel.mobilesdk.util.HttpRequestTask.NetworkListener;
import com.norvirel.mobilesdk.util.HttpValidateLicenseRequestTask;
import com.norvirel.mobilesdk.util.Utils;

import java.util.Locale;

/**
 * The SDK's one controller: licence, capture screens and the process-image service.
 */
public class VelmeNoController {
	private static final String logTag = VelmeNoController.class.getName();
	// host[:port] of the card service
	private static final String serviceAddressProperty = "com.norvirel.mobilesdk.serviceAddress";
	/**
	 * %s takes the service address, each %d an int option and each %b a boolean option. The
	 * placeholders are filled in the argument order used by callProcessImageServices, so
	 * reordering one requires reordering the other.
	 */
	private static final String processImageUrlFormat = "https://%s/CSSNService/CardProcessor/ProcessImage?CSSNCardType=%d&faceDetec=%b&signDetec=%b&iRegion=%d&DPI=%d&stateID=%d&autoDetectState=%b&reformatImage=%b&reformatImageColor=%d&imageSource=%d&cropImage=%b";

	private static VelmeNoController instance;

	/**
	 * Application context set by getInstance(Context); it is handed to every request task, so it
	 * is null if only the no-argument getInstance has been used.
	 */
	private Context context;
	private String licenseKey;
	/**
	 * Null until a validation reply arrives; a failed or unparsable validation also sets it back
	 * to null.
	 */
	private LicenseDetails licenseDetails;
	private WebServiceListener webServiceListener;
	private CardCroppingListener cardCroppingListener;
	private int width;
	private int height;
	private int watermarkMarginLeft = 0;
	private int watermarkMarginTop = 10;
	private int watermarkMarginRight = 10;
	private int watermarkMarginBottom = 0;
	private InitialDescriptor initialDescriptor;
	private FinalDescriptor finalDescriptor;

	public static VelmeNoController getInstance(Context context) {
		getInstance().context = context.getApplicationContext();
		return instance;
	}

	public static VelmeNoController getInstance() {
		if (instance == null) {
			instance = new VelmeNoController();
		}
		return instance;
	}

	private static String getServiceAddress() {
		// The property is read on every request, so a value set with System.setProperty applies to
		// the next request; without it the built-in default host and port are used.
		return System.getProperty(serviceAddressProperty, "localhost:8443");
	}

	/**
	 * Keeps the key and validates it with the service; the reply replaces the kept LicenseDetails.
	 */
	public void setLicensekey(String licenseKey) {
		// Stored before the reply comes back, so process-image calls use the new key even while
		// validation is still pending.
		this.licenseKey = licenseKey;
		HttpValidateLicenseRequestTask task = new HttpValidateLicenseRequestTask(context);
		task.setCloudAddress(getServiceAddress());
		task.setLicenceKey(licenseKey);
		task.setListener(new NetworkListener() {
			@Override
			public void onResult(String result, int errorCode) {
				// Every reply replaces licenseDetails, even a failed one. A network error
				// therefore blocks capture until a later validation succeeds.
				licenseDetails = fromJson(result, errorCode, LicenseDetails.class);
				if (webServiceListener != null) {
					webServiceListener.validateLicenseKeyCompleted(licenseDetails, errorCode, result);
				}
			}
		});
		// The task casts its parameters to String[].
		task.execute(new String[0]);
	}

	public void activateLicenseKey(String licenseKey) {
		// Unlike setLicensekey, neither the key nor the reply is kept here; the parsed reply only
		// goes to the listener.
		HttpActivateLicenseRequestTask task = new HttpActivateLicenseRequestTask(context);
		task.setCloudAddress(getServiceAddress());
		task.setLicenceKey(licenseKey);
		task.setListener(new NetworkListener() {
			@Override
			public void onResult(String result, int errorCode) {
				if (webServiceListener != null) {
					// The listener gets null details when errorCode is non-zero or the text is not
					// JSON; the raw result is passed too, so it can still be inspected.
					webServiceListener.activateLicenseKeyCompleted(fromJson(result, errorCode, LicenseActivationDetails.class), errorCode, result);
				}
			}
		});
		task.execute(new String[0]);
	}

	/**
	 * Null when the task failed or the reply is not JSON.
	 */
	private static <T> T fromJson(String result, int errorCode, Class<T> type) {
		// Any non-zero code counts as failure without looking at the text, so an error reply body
		// is never parsed.
		if (errorCode != 0) {
			return null;
		}
		try {
			return new Gson().fromJson(result, type);
		} catch (JsonParseException e) {
			Utils.appendLog(logTag, "reply is not JSON: " + result);
			return null;
		}
	}

	/**
	 * Card type 3 back side: the barcode screen; card type 2: automatic capture; else manual capture.
	 */
	public void showCameraInterface(Activity activity, int cardType, boolean frontSide) throws ConnectionException, AuthorizationException {
		if (!Utils.isNetworkAvailable(activity)) {
			throw new ConnectionException("No network connection.");
		}
		if (licenseDetails == null || !licenseDetails.isValid()) {
			throw new AuthorizationException("The license key is not valid.");
		}
		if (AppContext.getInstance().isCroppingInProgress()) {
			// Thrown while AppContext reports a crop in progress, so this path never opens a
			// second capture screen during a crop.
			throw new TaskAlreadyRunningException("A cropping task is already running.");
		}

		Intent intent;
		// Example: cardType 3 with frontSide false opens the barcode screen. cardType 3 with
		// frontSide true falls through to manual capture, as does any type other than 2.
		if (cardType == 3 && !frontSide) {
			intent = new Intent(activity, CameraPDF417.class);
			intent.putExtra("EXTRAS_RECOGNIZER_SETTINGS_ARRAY", new Parcelable[] { new Pdf417RecognizerSettings() });
		} else {
			intent = new Intent(activity, cardType == 2 ? CameraCardDetectAuto.class : CameraCardDetectManual.class);
			// Masking keeps only the size bits of screenLayout; LARGE and XLARGE both count as a
			// tablet because their values are at least LARGE.
			int screenSize = activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
			// A width or height of 0 passes through unchanged, and the preview then sizes itself
			// to the space its parent offers.
			intent.putExtra("width", width);
			intent.putExtra("height", height);
			intent.putExtra("tablet", screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE);
			intent.putExtra("CARDTYPE", cardType);
		}
		intent.putExtra("WATERMARK", licenseDetails.isShowWatermark());
		activity.startActivity(intent);
	}

	/**
	 * Sends the images (and barcode text for type 3) with every option; the reply reaches
	 * processImageServiceCompleted as a DriversLicenseCardDuplex (type 3) or PassportCard (type 2).
	 */
	public void callProcessImageServices(Bitmap front, Bitmap back, String pdf417, Context context, ProcessImageRequestOptions options) {
		// Copied into a final local so the asynchronous listener parses by the type that was
		// requested, even if the shared options object changes before the reply.
		final int cardType = options.CSSNCardType;
		String url = String.format(Locale.US, processImageUrlFormat, getServiceAddress(), options.CSSNCardType,
				options.faceDetec, options.signDetec, options.iRegion, options.DPI, options.stateID,
				options.autoDetectState, options.reformatImage, options.reformatImageColor,
				options.imageSource, options.cropImage);
		HttpProcessImageRequestTask task = new HttpProcessImageRequestTask(context, front, back, cardType, licenseKey, pdf417);
		task.setListener(new NetworkListener() {
			@Override
			public void onResult(String result, int errorCode) {
				// card stays null on error and for card types other than 2 and 3, so in that case
				// the listener gets null with errorCode 0.
				Card card = null;
				if (errorCode == 0) {
					if (cardType == 3) {
						card = DriversLicenseCardDuplex.CSSNDriversLicenseCardDuplexWithJson(result);
					} else if (cardType == 2) {
						card = PassportCard.CSSNPassportCardWithJson(result);
					}
				}
				if (webServiceListener != null) {
					webServiceListener.processImageServiceCompleted(card, errorCode, result);
				}
			}
		});
		task.execute(new String[] { url });
	}

	public void setWebServiceListener(WebServiceListener webServiceListener) {
		this.webServiceListener = webServiceListener;
	}

	public CardCroppingListener getCardCroppingListener() {
		return cardCroppingListener;
	}

	public void setCardCroppingListener(CardCroppingListener cardCroppingListener) {
		this.cardCroppingListener = cardCroppingListener;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public String getWatermarkText() {
		return licenseDetails == null ? null : licenseDetails.getWatermarkText();
	}

	public int getWatermarkMarginLeft() {
		return watermarkMarginLeft;
	}

	public int getWatermarkMarginTop() {
		return watermarkMarginTop;
	}

	public int getWatermarkMarginRight() {
		return watermarkMarginRight;
	}

	public int getWatermarkMarginBottom() {
		return watermarkMarginBottom;
	}

	public InitialDescriptor getInitialDescriptor() {
		return initialDescriptor;
	}

	public void setInitialDescriptor(InitialDescriptor initialDescriptor) {
		this.initialDescriptor = initialDescriptor;
	}

	public FinalDescriptor getFinalDescriptor() {
		return finalDescriptor;
	}

	public void setFinalDescriptor(FinalDescriptor finalDescriptor) {
		this.finalDescriptor = finalDescriptor;
	}
}
