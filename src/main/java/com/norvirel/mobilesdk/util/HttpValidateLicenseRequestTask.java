/*
 * Fetches licence details for a key from a cloud host on a background thread and passes the reply,
 * or an error text with a code, to a listener on the UI thread. Callers set the host and key
 * before execute. validateLicense builds the URL from the host alone, sends the key in an
 * Authorization header, and onPostExecute forwards the returned string with errorCode. Any HTTP
 * status counts as a reply; only a missing network or an exception sets errorCode.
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
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

import com.norvirel.mobilesdk.util.HttpRequestTask.NetworkListener;

public class HttpValidateLicenseRequestTask extends AsyncTask
{
	private static final String logTag = HttpValidateLicenseRequestTask.class.getName();
	
    //member variables
    private String licenseDetailsUrlFormat = "https://%s/CSSNService/CardProcessor/GetLicenseDetails";
    private String cloudAddress = "";
    /**
     * Must not be set to null: validateLicense calls getBytes on it, and the resulting exception
     * lands in the catch-all with code 5.
     */
    private String licenceKey = "";
    private Context context;
    public NetworkListener listener;
    /**
     * Left at 0 when the GET completes; 1 when offline and 5 after any exception.
     */
    private int errorCode;

    public HttpValidateLicenseRequestTask( Context context )
    {
        this.context = context;
    }

    public void setCloudAddress(String cloudAddress){this.cloudAddress = cloudAddress;}
    public void setLicenceKey(String licenceKey){this.licenceKey = licenceKey;}

    /**
     * setListener
     *
     * Sets the class which will be notified with the result of this task.
     *
     * @param listener              The listener who wants to receive this notification.
     */
    public void setListener( NetworkListener listener )
    {
        this.listener = listener;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The execute arguments are not used; the URL comes from cloudAddress.
        return validateLicense( (String[]) params );
    }

    @Override
    protected void onPostExecute(Object object)
    {
        //Override this method so that the listener always gets called on the UI Thread.
        notifyResult( (String) object);
    }

    protected String validateLicense(String... params)
    {
        String responseString = null;

        // Checks connectivity before any formatting or network work; when offline it returns the
        // fixed text with code 1.
        if (!Utils.isNetworkAvailable(this.context))
        {
            errorCode = 1;
            return "CSSNProcessingErrorCouldNotReachServer";
        }

        Formatter formatter = new Formatter();
        try
        {
            //setup http get
            String licenseDetailsUrl = formatter.format( licenseDetailsUrlFormat, this.cloudAddress ).toString();

            HttpGet httpGet = new HttpGet(licenseDetailsUrl);
            // Always sets the header, removing newlines from the encoded key so the value fits on
            // one header line.
            String authorizationStr = "LicenseKey ".concat(Encoding.encode(this.licenceKey.getBytes())).replaceAll("\n", "");
            httpGet.setHeader("Authorization",authorizationStr);
            // A new client is created for each call.
            HttpResponse response = HttpClientFactory.createHttpClient().execute(httpGet);//pass the request
            // The body is returned whatever the HTTP status.
            responseString = EntityUtils.toString(response.getEntity());//parse the response
        }
        catch (ClientProtocolException e) //any connectivity issues
        {
            Log.d(logTag , "failed: " + e.getMessage());
            errorCode = 5;
            return e.getMessage();
        }
        catch (IOException e)//any connectivity issues
        {
            // Only the IOException path also prints a stack trace.
            e.printStackTrace();
            Log.d(logTag , "failed: " + e.getMessage());
            errorCode = 5;
            return e.getMessage();
        }
        catch (ParseException e)//parsing issues
        {
            Log.d(logTag , "failed: " + e.getMessage());
            errorCode = 5;
            return e.getMessage();
        }
        catch (Exception e) //any other issues
        {
            // Turns any other exception into its message with code 5.
            Log.d(logTag , "failed: " + e.getMessage());
            errorCode = 5;
            return e.getMessage();
        }
        finally
        {
            // Closes the Formatter on every exit path.
            if( formatter != null )formatter.close();
        }

        return responseString;
    }

    protected void notifyResult( String output)
    {
        super.onPostExecute(output);
        if (listener != null)
        {
            listener.onResult( output, this.errorCode );
        }
    }
}
