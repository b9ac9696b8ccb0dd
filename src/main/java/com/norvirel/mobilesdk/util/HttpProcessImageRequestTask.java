/*
 * Uploads card images, and for one card type a barcode string, to a caller-given URL on a
 * background thread, then reports the reply or an error to a listener on the UI thread. The
 * constructor captures the images, card type, licence key and barcode. doInBackground passes the
 * execute arguments to processImage, which treats the first string as the endpoint. processImage
 * writes JPEG copies to fixed cache files and picks the request body by card type. It then maps
 * the HTTP status to a result string and errorCode, which notifyResult hands to the listener.
 */
package com.norvirel.mobilesdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;

import com.norvirel.mobilesdk.util.HttpRequestTask.NetworkListener;

public class HttpProcessImageRequestTask extends AsyncTask {

	private static final String logTag = HttpProcessImageRequestTask.class.getName();
	private Context context;		
    private Bitmap frontImage,backImage;
    private int cardType;
    private String pdf417,licenseKey;
    protected NetworkListener listener;
    /**
     * 0 after a 200 reply; 1 when offline, 5 for other statuses or I/O failures, 6 for HTTP 408.
     */
    private int errorCode;
    
    /**
     * Either bitmap may be null. pdf417 is read only when cardType is 3.
     */
    public HttpProcessImageRequestTask( Context context, Bitmap frontImage, Bitmap backImage, int cardType , String licenseKey, String pdf417) {
       super();
       this.context = context;
       this.frontImage = frontImage;
       this.backImage = backImage;
       this.cardType = cardType;
       this.licenseKey = licenseKey;
       this.pdf417 = pdf417;
    }
    
    public void setListener( NetworkListener listener )
    {
        this.listener = listener;
    }    
    
    @Override
    protected Object doInBackground(Object[] params) {
         return processImage( (String[]) params );
    }

    @Override
    protected void onPostExecute(Object object) 
	{
		//Override this method so that the listener always gets called on the UI Thread.
        notifyResult( (String) object);
    }
	
    protected String processImage(String... uri) {
		
    	String responseString = null;
		
		if (!Utils.isNetworkAvailable(this.context)) {
			errorCode = 1;
			return "CSSNProcessingErrorCouldNotReachServer";
		} 
		
		//setup client
        HttpClient httpclient = HttpClientFactory.createHttpClient(); 
        
        try {
        	// The cache file names are fixed, so each run overwrites the files left by the
        	// previous one.
        	File front = new File(context.getCacheDir(), "frontSideCardPhoto.JPEG");
	        front.createNewFile();
	        //Convert bitmap to byte array
	        ByteArrayOutputStream bos1 = new ByteArrayOutputStream();	        
	        // With no front bitmap the stream stays empty, and a zero-byte front file is written
	        // and uploaded.
	        if(frontImage != null){
	        	// Encodes as JPEG at quality 75 on the 0 to 100 scale.
	        	frontImage.compress(Bitmap.CompressFormat.JPEG, 75, bos1);
	        }
	        byte[] data1 = bos1.toByteArray();//store array in byte array
	        
	        File back = new File(context.getCacheDir(), "backSideCardPhoto.JPEG");
	        back.createNewFile();
	        //Convert bitmap to byte array
	        ByteArrayOutputStream bos2 = new ByteArrayOutputStream();	        
	        // A null backImage gives an empty back file, which the cardType 1 branch then leaves
	        // out of the form.
	        if(backImage != null){
	        	backImage.compress(Bitmap.CompressFormat.JPEG, 75, bos2);
	        }	   
	        byte[] data2 = bos2.toByteArray();//store array in byte array

	        //write the bytes in file
	        try (FileOutputStream fos1 = new FileOutputStream(front)) {
	        	fos1.write(data1);
	        }
	        
	        try (FileOutputStream fos2 = new FileOutputStream(back)) {
	        	fos2.write(data2);
	        }
	        
	        //setup http post
	        String url = uri[0];
	        // uri[0] is the endpoint, so execute must receive at least one string; an out-of-range
	        // index is not caught by the handlers below.
	        HttpPost httpPost = new HttpPost(url);
	        
	        String authorizationStr = null;
	        // The header value is built only when a key is given; line breaks in the encoded key
	        // are stripped so the value stays on one header line.
	        if (licenseKey != null) {
	            authorizationStr = "LicenseKey ".concat(Encoding.encode(licenseKey.getBytes()));
	            authorizationStr = authorizationStr.replaceAll("\n", "");
	        }
	           
	        String headerAccept = "*/*";
	        String acceptEncoding = "gzip, deflate";
	        String acceptLanguage = "es, en, fr, de, ja, nl, it, pt, pt-PT, da, fi, nb, sv, ko, zh-Hans, zh-Hant, ru, pl, tr, uk, ar, hr, cs, el, he, ro, sk, th, id, ms, en-GB, ca, hu, vi, es-MX, en-AU, en-us;q=0.8";
	        String agent = System.getProperty("http.agent");
            // Prefixes the platform's default agent string taken from the http.agent system
            // property.
            agent = "idScanGO/".concat(agent);
            httpPost.addHeader("Accept",headerAccept);
	        httpPost.addHeader("Authorization", authorizationStr);
	        httpPost.addHeader("User-Agent",agent);
            httpPost.addHeader("Accept-Encoding",acceptEncoding);
            httpPost.addHeader("Accept-Language",acceptLanguage);
	        
	        // For cardType 1 the front goes in part "file", and the back goes in "file2" only when
	        // a back bitmap exists.
	        if (cardType == 1) {
                MultipartEntity mpEntity = new MultipartEntity();
                FileBody fileBodyFront = new FileBody(front, "frontSideCardPhoto.JPEG", "image/jpg", "UTF-8");
                FileBody fileBodyBack = new FileBody(back, "backSideCardPhoto.JPEG", "image/jpg", "UTF-8");
                mpEntity.addPart("file", fileBodyFront);
                if(backImage != null){
                	mpEntity.addPart("file2", fileBodyBack);
                }
                httpPost.setEntity(mpEntity);
            } else if (cardType == 3) {
                // For cardType 3 the front image is sent with the barcode text as a file; an empty
                // barcode becomes NA, so the text part always has content.
                if (pdf417.isEmpty()) {
                    pdf417 = "NA";
                }

                File pdf = new File(context.getCacheDir(), "barcodeString.txt");
                pdf.createNewFile();
                try (FileOutputStream pdf417Fos = new FileOutputStream(pdf)) {
                    pdf417Fos.write(pdf417.getBytes());
                }

                MultipartEntity mpEntity = new MultipartEntity();
                // The front part is named photo1.JPEG here, not after the cached file.
                FileBody fileBodyFront = new FileBody(front, "photo1.JPEG", "image/jpg", "UTF-8");
                FileBody PDF417FileBody = new FileBody(pdf, "barcodeString.txt", "text/plain", "UTF-8");
                mpEntity.addPart("file", fileBodyFront);
                mpEntity.addPart("file2",PDF417FileBody);
                httpPost.setEntity(mpEntity);
            } else {
	        	// Any other cardType streams only the front file as the raw body; length -1 with
	        	// chunking means no Content-Length is sent.
	        	InputStreamEntity entity = new InputStreamEntity(new FileInputStream(front), -1);
		        entity.setChunked(true);
		        httpPost.setEntity(entity);
	        }
	        
	        // Execute HTTP Post Request
	        HttpResponse response = httpclient.execute(httpPost);
	        StatusLine statusLine = response.getStatusLine();
	        ByteArrayOutputStream os = new ByteArrayOutputStream();
		    // The body is read in full before the status check, so it can also be logged on
		    // failure.
		    response.getEntity().writeTo(os);
		    os.close();
		    // Only 200 makes the body the result, with errorCode left at 0. 408 gives the timeout
		    // text and code 6, and any other status gives the unknown text and code 5.
		    if(statusLine.getStatusCode() == HttpStatus.SC_OK){
		        responseString = os.toString();
		    } 
		    else if(statusLine.getStatusCode() == HttpStatus.SC_REQUEST_TIMEOUT){
		    	Log.v(logTag, "webservice call, request timed out.");    	
		    	errorCode = 6;
		    	return "CSSNProcessingErrorTimedOut";
		    }
		    else { 
		    	Log.d(logTag, "failed: " + os.toString());
		    	errorCode = 5;
		    	return "CSSNProcessingErrorUnknown";
		    }
	       
      } catch (ClientProtocolException e) {
        // Protocol and I/O exceptions return their message as the result, with code 5.
        Log.v(logTag, "failed: " + e.getMessage(), e);
        errorCode = 5;
        return e.getMessage();
      } catch (IOException e) {
        Log.v(logTag, "failed: " + e.getMessage(), e);
        errorCode = 5;
        return e.getMessage();
      }
        
		return responseString;
	}
    
    protected void notifyResult( String output) {
        // The base handler runs first; without a listener the result is dropped.
        super.onPostExecute(output);
        if (listener != null) {
            listener.onResult( output, this.errorCode );
        }
    }
}
