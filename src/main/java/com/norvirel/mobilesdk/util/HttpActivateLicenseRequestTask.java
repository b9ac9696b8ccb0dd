/*
 * Activates a licence key against a cloud host on a background thread and passes the server's
 * reply, or an error text with a code, to a listener on the UI thread. Callers set the host and
 * the key with the setters before execute. doInBackground runs activateLicense, which returns a
 * string and sets errorCode on failure. onPostExecute then forwards that string and errorCode
 * through notifyResult. errorCode stays 0 whenever the GET completes, whatever the HTTP status.
 */
package com.norvirel.mobilesdk.util;

import android.content.Context;
import android.net.ParseException;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.util.Formatter;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

import com.norvirel.mobilesdk.util.HttpRequestTask.NetworkListener;

public class HttpActivateLicenseRequestTask extends AsyncTask
{
	//member variables
    private String activateUrlFormat = "https://%s/CSSNService/CardProcessor/ActivateLicenseKey/%s";
	/**
	 * Both default to empty, so an unset host or key leaves an empty segment in the URL rather
	 * than a null.
	 */
	private String cloudAddress = "";
	private String licenceKey = "";
	private Context context;
	public NetworkListener listener;
    /**
     * Left at 0 on success; set to 1 when offline or 5 after any exception, then read by
     * notifyResult.
     */
    private int errorCode;
	
	public HttpActivateLicenseRequestTask( Context context )
	{
		this.context = context;
	}	
	public void setCloudAddress(String cloudAddress){this.cloudAddress = cloudAddress;}
	public void setLicenceKey(String licenceKey){this.licenceKey = licenceKey;}			
	public void setListener( NetworkListener listener )
    {
        this.listener = listener;
    }
	
	@Override
	protected Object doInBackground(Object[] params) {
		 // activateLicense does not read the passed strings; the URL comes from the fields set
		 // before execute.
		 return activateLicense( (String[]) params );
	}
	
	@Override
    protected void onPostExecute(Object object) 
	{
		//Override this method so that the listener always gets called on the UI Thread.
        notifyResult( (String) object);
    }

	protected String activateLicense( String... uri ) 
	{
		String responseString = null;
		
		// Connectivity is checked first, so no client is built when offline; the fixed error text
		// goes to the listener with code 1.
		if (!Utils.isNetworkAvailable(this.context)) 
		{
			errorCode = 1;
			return "CSSNProcessingErrorCouldNotReachServer";
		} 
		
		//setup client
        HttpClient httpclient = HttpClientFactory.createHttpClient(); 
        Formatter formatter = new Formatter();
        try
        {        	
        	//setup http get
        	String activateLicenceURL = formatter.format(activateUrlFormat, this.cloudAddress, this.licenceKey).toString();
        	HttpGet httpGet = new HttpGet(activateLicenceURL);
			HttpResponse response = httpclient.execute(httpGet);//pass the request
			// The body is returned for any HTTP status, and errorCode is not touched on this path.
			responseString = EntityUtils.toString(response.getEntity());//parse the response            
        } 
        catch (ClientProtocolException e) //any connectivity issues
        {
        	Log.d("debug:" , "failed: " + e.getMessage());
        	errorCode = 5;
        	return e.getMessage();
        } 
        catch (IOException e)//any connectivity issues
        {
        	Log.d("debug:" , "failed: " + e.getMessage());
        	errorCode = 5;
        	return e.getMessage();
        }
        catch (ParseException e)//parsing issues
        {
        	Log.d("debug:" , "failed: " + e.getMessage());
        	errorCode = 5;
        	return e.getMessage();
        }
        catch (Exception e) //any other issues
        {
        	// The catch-all means every failure ends as the exception message with code 5; that
        	// message can be null.
        	Log.d("debug:" , "failed: " + e.getMessage());
        	errorCode = 5;
        	return e.getMessage();
        }
        finally
        {
        	// Runs on every exit, including the returns inside the catch blocks.
        	if( formatter != null )formatter.close();	
        }
		
		return responseString;
	}
	protected void notifyResult( String output) 
	{
        // The base handler runs first; with no listener set the result is dropped.
        super.onPostExecute(output);
        if (listener != null) 
        {
        	listener.onResult( output, this.errorCode );
        }
    }
}
