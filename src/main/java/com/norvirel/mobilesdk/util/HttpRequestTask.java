/*
 * Sends one card image to a caller-given URL on a background thread and reports the reply or an
 * error to a listener on the UI thread. It also declares the NetworkListener callback that the
 * other request tasks import. The constructor captures the image, card type and licence key, and
 * doInBackground forwards the execute arguments to sendRequest, which treats the first string as
 * the endpoint. sendRequest checks connectivity with its own helper, writes the image to two fixed
 * cache files and picks a multipart or raw body by card type. It then turns the HTTP status into a
 * result string and errorCode for notifyResult.
 */
package com.norvirel.mobilesdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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

public class HttpRequestTask extends AsyncTask {

	private Context context;		
    private Bitmap image;
    private int cardType;
    private String licenseKey;
    public NetworkListener listener;
    /**
     * 0 after a 200 reply; 1 when offline, 5 for other statuses or I/O errors, 6 for HTTP 408.
     */
    private int errorCode;
    
    /**
     * image must be non-null, because sendRequest compresses it without a check.
     */
    public HttpRequestTask(Context context, Bitmap image, int cardType, String licenseKey) {
        this.context = context;
        this.image = image;
        this.cardType = cardType;
        this.licenseKey = licenseKey;
    }
    
    @Override
    protected Object doInBackground(Object[] params) {
         return sendRequest( (String[]) params );
    }

    @Override
    protected void onPostExecute(Object object) 
	{
		//Override this method so that the listener always gets called on the UI Thread.
        notifyResult( (String) object);
    }
	
    protected String sendRequest(String... uri) {
		
    	String responseString = null;
		
		// Uses the private helper at the end of this class rather than Utils.
		if (!isNetworkAvailable(this.context)) {
			this.errorCode = 1;
			return "CSSNProcessingErrorCouldNotReachServer";
		} 
		
		//setup client
        HttpClient httpclient = HttpClientFactory.createHttpClient(); 
        
        try {
        	File front = new File(context.getCacheDir(), "File1");
	        front.createNewFile();
	        //Convert bitmap to byte array
	        ByteArrayOutputStream bos1 = new ByteArrayOutputStream();
	        // Both cache files get the same bitmap encoded the same way at quality 75, so their
	        // contents match.
	        image.compress(Bitmap.CompressFormat.JPEG, 75, bos1);
	        byte[] data1 = bos1.toByteArray();//store array in byte array
	        
	        File back = new File(context.getCacheDir(), "File2");
	        back.createNewFile();
	        //Convert bitmap to byte array
	        ByteArrayOutputStream bos2 = new ByteArrayOutputStream();
	        image.compress(Bitmap.CompressFormat.JPEG, 75, bos2);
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
	        // uri[0] is the endpoint; execute needs at least one string.
	        HttpPost httpPost = new HttpPost(url);
	        
	        String authorizationStr = null;
	        // The header value is built only when a key is given; newlines from the encoding are
	        // removed so it stays a single header line.
	        if (licenseKey != null) {
	            authorizationStr = "LicenseKey ".concat(Encoding.encode(licenseKey.getBytes()));
	            authorizationStr = authorizationStr.replaceAll("\n", "");
	        }
	           
	        //Add content type
	        String headerContentType = "application/octet-stream; charset=utf-8;";
	        // Requests a JSON reply.
	        String headerAccept = "application/json";
	        String Accept_Encoding = "gzip, deflate";
	        String Accept_Language = "es-es";
	        String agent = System.getProperty("http.agent");
            agent = "idScanGO/".concat(agent);
	        httpPost.addHeader("Content-Type",headerContentType);
	        httpPost.addHeader("Accept",headerAccept);
	        httpPost.addHeader("Authorization", authorizationStr);
	        httpPost.addHeader("User-Agent",agent);
            httpPost.addHeader("Accept-Encoding",Accept_Encoding);
            httpPost.addHeader("Accept-Language",Accept_Language);
	        
	        // cardType 1 sends both files as multipart parts data1 and data2; any other type
	        // streams File1 alone, chunked with no declared length.
	        if (cardType == 1) {
                MultipartEntity mpEntity = new MultipartEntity();
                FileBody fileBody1 = new FileBody(front, "File1", "image/jpg", "UTF-8");
                FileBody fileBody2 = new FileBody(back, "File2", "image/jpg", "UTF-8");
                mpEntity.addPart("data1", fileBody1);
                mpEntity.addPart("data2", fileBody2);
                httpPost.setEntity(mpEntity);
            } else {
	        	InputStreamEntity entity = new InputStreamEntity(new FileInputStream(front), -1);
		        entity.setChunked(true);
		        httpPost.setEntity(entity);
	        }
	        
	        // Execute HTTP Post Request
	        HttpResponse response = httpclient.execute(httpPost);
	        StatusLine statusLine = response.getStatusLine();

	        // The body is read in every branch. On 200 it becomes the result; otherwise it is only
	        // logged and a fixed error text is returned.
	        if(statusLine.getStatusCode() == HttpStatus.SC_OK){
		    	ByteArrayOutputStream out = new ByteArrayOutputStream();
		    	response.getEntity().writeTo(out);
		    	out.close();
		       	responseString = out.toString();
		    } 
		    else if(statusLine.getStatusCode() == HttpStatus.SC_REQUEST_TIMEOUT){
		    	ByteArrayOutputStream out = new ByteArrayOutputStream();
		    	response.getEntity().writeTo(out);
		    	out.close();
		    	Log.d("debug:" , "failed: " + out.toString());
		    	// HTTP 408 maps to code 6 and the timeout text.
		    	this.errorCode = 6;
		    	return "CSSNProcessingErrorTimedOut";
		    }
		    else { 
		    	ByteArrayOutputStream out = new ByteArrayOutputStream();
		    	response.getEntity().writeTo(out);
		    	out.close();
		    	Log.d("debug:" , "failed: " + out.toString());
		    	this.errorCode = 5;
		    	return "CSSNProcessingErrorUnknown";
		    }
	       
      } catch (ClientProtocolException e) {
        // Protocol or I/O errors return the exception message with code 5.
        Log.d("debug:" , "failed: " + e.getMessage());
        this.errorCode = 5;
        return e.getMessage();
      } catch (IOException e) {
        Log.d("debug:" , "failed: " + e.getMessage());
        this.errorCode = 5;
        return e.getMessage();
      }
        
		return responseString;
	}
    
    protected void notifyResult( String output) {
        super.onPostExecute(output);
        if (listener != null) {
            listener.onResult( output, this.errorCode );
        }
    }
    
    /**
     * Returns true only when an active network exists and is connected or connecting; a null
     * active network counts as unavailable.
     */
    private static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm =
            (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();
     
        return (netInfo != null && netInfo.isConnectedOrConnecting());
    }
    
    /**
     * Callback shared by the request tasks. result is the server body, an error text or an
     * exception message, and errorCode is 0 unless the task set one.
     */
    public interface NetworkListener{
    	 public void onResult( String result , int errorCode );
    }
}
