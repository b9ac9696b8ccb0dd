/*
 * Runs a two-sided driver's license scan for a Cordova plugin call and returns the parsed fields
 * to JavaScript. The flow is driven by callbacks from VelmeNoController: execute opens the camera
 * for the front, onCardCroppingFinish stores each side and asks the user to flip the card,
 * onPDF417Finish stores the barcode and sends the request, and processImageServiceCompleted builds
 * the result. The isScanningFront flag, the two bitmaps, the barcode string and the progress
 * dialog are fields shared across these callbacks. The callback id saved by execute is the one
 * every later success or error goes to.
 */
package com.renvovia.plugins.licensescanner;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.norvirel.mobilesdk.VelmeNoController;
import com.norvirel.mobilesdk.Card;
import com.norvirel.mobilesdk.CardCroppingListener;
import com.norvirel.mobilesdk.DriversLicenseCardDuplex;
import com.norvirel.mobilesdk.LicenseActivationDetails;
import com.norvirel.mobilesdk.LicenseDetails;
import com.norvirel.mobilesdk.ProcessImageRequestOptions;
import com.norvirel.mobilesdk.WebServiceListener;
import com.norvirel.mobilesdk.exceptions.AuthorizationException;
import com.norvirel.mobilesdk.exceptions.ConnectionException;
import com.jallador.R;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LicenseScanner extends Plugin implements WebServiceListener,CardCroppingListener{

    /**
     * Overwritten on every execute call, so a new call redirects any pending result to the newer
     * JavaScript callback.
     */
    public String callback;
    VelmeNoController velmeNoControllerInstance = null;
    private Bitmap frontSideImage;
    private Bitmap backSideImage;
    public String sPdf417String;
    private ProgressDialog progressDialog;

    /**
     * Tells onCardCroppingFinish which side a cropped image belongs to; set true before the first
     * camera opens and false before the second.
     */
    private boolean isScanningFront;

    public static boolean isTablet(Activity activity)
    {
        return activity.getResources().getBoolean(R.bool.isTablet);
    }

    public PluginResult execute(String action, JSONArray args, String callbackId) {
        callback = callbackId;
        PluginResult res;
        // The listeners are registered on every call so that this plugin instance receives the
        // crop, barcode and service callbacks.
        velmeNoControllerInstance = VelmeNoController.getInstance(this.ctx.getActivity());
        velmeNoControllerInstance.setWebServiceListener(this);
        velmeNoControllerInstance.setCardCroppingListener(this);

        if (action.equals("scan")) {

            // Both arguments must be present, their values are not used
            try {
                args.getString(0);
                args.getString(1);
            } catch (JSONException e) {
                res = new PluginResult(PluginResult.Status.ERROR);
                return res;
            }

            velmeNoControllerInstance.setWidth(1009);
            velmeNoControllerInstance.setHeight(637);

            // The cast requires the hosting activity to be a FragmentActivity; any other activity
            // raises ClassCastException here.
            final FragmentActivity activity = (FragmentActivity) cordova.getActivity();

            try {
                isScanningFront = true;
                // card type 3: duplex driver's license
                velmeNoControllerInstance.showCameraInterface(activity, 3, true);

            } catch (ConnectionException e) {
                res = new PluginResult(PluginResult.Status.ERROR);
                return res;
            } catch (AuthorizationException e) {
                res = new PluginResult(PluginResult.Status.ERROR);
                return res;
            }

            // NO_RESULT with keepCallback leaves the JavaScript callback open, because the real
            // answer arrives later from processImageServiceCompleted.
            res = new PluginResult(PluginResult.Status.NO_RESULT);
            res.setKeepCallback(true);
            return res;

        }
        else {
            // Any action other than "scan" is rejected without starting the camera.
            return new PluginResult(PluginResult.Status.INVALID_ACTION);
        }
    }

    @Override
    public void validateLicenseKeyCompleted(LicenseDetails response, int error, String errorMessage) {

    }

    @Override
    public void activateLicenseKeyCompleted(LicenseActivationDetails response, int error, String errorMessage) {

    }

    @Override
    public void processImageServiceCompleted(Card cardDetails, int error, String errorMessage) {

        // Closes the "Sending request..." dialog opened by processBack, whatever the outcome.
        dismissDialog(progressDialog);

        // Only error code 0 with a non-null, non-empty card gives OK; every other case sends a
        // bare ERROR with no message.
        if (error == 0) {

            if(cardDetails != null && ! cardDetails.isEmpty()) {

                PluginResult res;
                // The cast relies on card type 3 having been requested for both camera screens and
                // in the request options.
                DriversLicenseCardDuplex cardInfo = (DriversLicenseCardDuplex)cardDetails;
                JSONObject returnobject = new JSONObject();

                try {
                    // With org.json, putting a null value removes the key, so fields the card
                    // lacks are left out of the object.
                    returnobject.put("FirstName", cardInfo.getNameFirst());
                    returnobject.put("MiddleName", cardInfo.getNameMiddle());
                    returnobject.put("LastName", cardInfo.getNameLast());
                    returnobject.put("DateOfBirth", cardInfo.getDateOfBirth4());
                    returnobject.put("License", cardInfo.getLicense());
                    returnobject.put("State", cardInfo.getState());

                    returnobject.put("StreetAddress", cardInfo.getAddress());
                    returnobject.put("City", cardInfo.getCity());
                    returnobject.put("County", cardInfo.getCounty());
                    returnobject.put("Zip", cardInfo.getZip());

                    Bitmap imageFace = cardInfo.getFaceImage();
                    // The face image is written to disk rather than returned in the JSON; the
                    // caller must read faceImage.jpg itself.
                    SaveJpeg(imageFace);

                }
                catch (Exception e) {
                    res = new PluginResult(PluginResult.Status.ERROR);
                    error(res, callback);
                    return;
                }

                res = new PluginResult(PluginResult.Status.OK, returnobject);
                success(res, callback);

            } else {
                PluginResult res;
                res = new PluginResult(PluginResult.Status.ERROR);
                error(res, callback);
            }

        } else {
            PluginResult res;
            res = new PluginResult(PluginResult.Status.ERROR);
            error(res, callback);
        }


    }

    public void onCardCroppingStart(Activity activity) {
        // The dialog is kept in the shared field so onCardCroppingFinish and
        // processImageServiceCompleted can dismiss it.
        progressDialog = ProgressDialog.show(activity, "", "Cropping image...", true);
    }

    @Override
    public void onCardCroppingFinish(Bitmap image) {

        dismissDialog(progressDialog);

        if (isScanningFront) {
            frontSideImage = image;
            // The callback id and this instance are copied into finals so the anonymous listener
            // and runnable can use them.
            final String theCallback = this.callback;

            final LicenseScanner scanner = this;

            AlertDialog.Builder builder = new AlertDialog.Builder(cordova.getContext());

            // After the front side, ask the user to turn the card and scan the back
            builder.setMessage("Flip the driver's license to scan the barcode.")
                    .setCancelable(false)
                    .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            // The Handler is created in onClick, so the runnable runs on that same
                            // thread one second later, reopening the camera after the alert has
                            // closed.
                            new Handler().postDelayed(new Runnable() {
                                public void run() {

                                    final FragmentActivity activity = (FragmentActivity) scanner.cordova.getActivity();

                                    try {
                                        // The flag is cleared before the camera opens so the next
                                        // cropped image is stored as the back side.
                                        isScanningFront = false;
                                        velmeNoControllerInstance.showCameraInterface(activity, 3, false);

                                    } catch (ConnectionException e) {
                                        PluginResult res;
                                        res = new PluginResult(PluginResult.Status.ERROR);
                                        scanner.error(res, theCallback);
                                    } catch (AuthorizationException e) {
                                        PluginResult res;
                                        res = new PluginResult(PluginResult.Status.ERROR);
                                        scanner.error(res, theCallback);
                                    }
                                }
                            }, 1000);
                        }});
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            // The back image is only stored; the request is sent from onPDF417Finish, which uses
            // whatever backSideImage holds at that moment.
            backSideImage = image;
        }
    }

    private void processBack() {
        // The progress dialog stays up until processImageServiceCompleted dismisses it.
        progressDialog = ProgressDialog.show(ctx.getActivity(), "", "Sending request...", true);

        // The options instance comes from a static getter and every field used here is set again
        // on each call.
        ProcessImageRequestOptions options= ProcessImageRequestOptions.getInstance();
        options.autoDetectState = true;
        options.stateID = -1;
        options.reformatImage = true;
        options.reformatImageColor = 0;
        options.DPI = 150;
        options.cropImage = false;
        options.faceDetec = true;
        options.signDetec= true;
        options.iRegion = 0;
        options.CSSNCardType = 3;
        velmeNoControllerInstance.callProcessImageServices(frontSideImage, backSideImage, sPdf417String, ctx.getActivity(), options);
        // Cleared after the call so a later scan does not send this barcode again.
        sPdf417String = "";
    }

    @Override
    public void onPDF417Finish(String string) {

        // A null barcode becomes an empty string, so processBack always passes a non-null string.
        if (string == null) {
            sPdf417String = "";
        } else {
            sPdf417String = string;
        }

        processBack();
    }

    private void SaveJpeg(Bitmap finalBitmap)
    {
        // The file goes into the app-specific external files directory for the current activity.
        String root = cordova.getActivity().getExternalFilesDir(null).toString();
        File myDir = new File(root);
        String fname = "faceImage.jpg";
        File file = new File (myDir, fname);
        // Deleting first means every scan replaces the single faceImage.jpg instead of adding a
        // new file.
        if (file.exists ()) file.delete ();
        try {
            FileOutputStream out = new FileOutputStream(file);
            // The face is saved as JPEG at quality 70; failures are only printed and never reach
            // the JavaScript caller.
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
            out.flush();
            out.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Does nothing for a null or hidden dialog, so callers can call it before any dialog exists.
     */
    public static void dismissDialog(Dialog dialog) {
        if(dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                // An IllegalArgumentException from dismiss is logged and swallowed so the scan
                // callbacks carry on.
                Log.i("LicenseScanner", "Error when attempting to dismiss dialog, it is an android problem.", e);
            }
        }
    }
}
