/*
 * Handles the device's registration with the backend server. register sends regid, uuid and type
 * "android" through post, making up to five attempts with an exponentially growing, randomly
 * offset delay between them. post form-encodes the parameters and sends them, and on HTTP 200
 * reads the JSON reply's "sid" into the activity through setSid. After a post that completes,
 * GCMRegistrar's registered-on-server flag is set, and unregister clears that flag. These calls
 * block on network I/O and sleeps, so MelbeTec runs register inside an AsyncTask.
 */
package com.MelbeTec.MelbeTec;

import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

/**
 * Helper class used to communicate with the registration server.
 */
public final class ServerUtilities {

    /**
     * Total number of tries, including the first.
     */
    private static final int MAX_ATTEMPTS = 5;
    /**
     * Base delay before the first retry; the random jitter below is added only once.
     */
    private static final int BACKOFF_MILLI_SECONDS = 2000;
    private static final Random random = new Random();

    /**
     * Register this account/device pair within the server.
     */
    static void register(MelbeTec context, String regId,String uuid){
    	try
    	{
	        Log.i("MELBETEC", "registering device (regId = " + regId + ":" + uuid + ")");
	        String serverUrl = "https://app.example/app_2_regid/register";
			Map<String, String> params = new HashMap<String, String>();
			params.put("regid", regId);
			params.put("uuid", uuid);
			params.put("type", "android");
			// e.g. a jitter of 300 gives sleeps of 2300, 4600, 9200 and 18400 ms between the five
			// attempts, with no sleep after the last one.
			long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000);
			for (int i = 1; i <= MAX_ATTEMPTS; i++) 
			{
			    Log.d("MELBETEC", "Attempt #" + i + " to register");
			    try 
			    {            
			    	// post returns normally on HTTP 200; a non-200 status arrives as an
			    	// IOException and leads to a retry.
			    	post(serverUrl, context, params);
			        // MelbeTec reads this flag through isRegisteredOnServer on later launches.
			        GCMRegistrar.setRegisteredOnServer(context, true);
					return;            
			    } 
			    catch (IOException e) 
			    {
			        // Retries on any I/O error.
			        Log.e("MELBETEC", "Failed to register on attempt " + i + ":" + e);
			        // After the last failed attempt the loop exits without sleeping.
			        if (i == MAX_ATTEMPTS) {
			            break;
			        }
			        try 
			        {
			            Log.d("MELBETEC", "Sleeping for " + backoff + " ms before retry");
			            Thread.sleep(backoff);
			        } 
			        catch (InterruptedException e1) 
			        {
			            // Activity finished before we complete - exit.
			            Log.d("MELBETEC", "Thread interrupted: abort remaining retries!");
			            // The interrupt status is restored so the caller's thread can still see
			            // it.
			            Thread.currentThread().interrupt();
			            return;
			        }
			        // increase backoff exponentially
			        backoff *= 2;
			    }
			}
    	}
        catch (Exception e)
    	{
            // Exceptions other than IOException end registration without a retry.
            Log.e("MELBETEC", "register " + e.getMessage());        	
    	}			

    }

    /**
     * Unregister this account/device pair within the server.
     */
    static void unregister(final Context context, final String regId) {
    	try
    	{
	        Log.i("MELBETEC", "unregistering device (regId = " + regId + ")");
			Map<String, String> params = new HashMap<String, String>();
			params.put("regId", regId);
	        // Clears the registered-on-server flag that register sets.
	        GCMRegistrar.setRegisteredOnServer(context, false);
    	}
        catch (Exception e)
    	{
            Log.e("MELBETEC", "unregistering device ERROR (regId = " + regId + ") :" + e.getMessage());        	
    	}            
    }
  
    /**
     * Issue a POST request to the server and store the returned session id.
     *
     * @param endpoint POST address.
     * @param melbetec activity that receives the session id.
     * @param params request parameters.
     */
    private static void post(String endpoint, MelbeTec melbetec, Map<String, String> params)
            throws IOException {
    	try
    	{
	        URL url;
	        try {
	            url = new URL(endpoint);
	        } catch (MalformedURLException e) {
	            // A malformed endpoint becomes an IllegalArgumentException, which the outer catch
	            // logs as a runtime exception.
	            throw new IllegalArgumentException("invalid url: " + endpoint);
	        }
	        StringBuilder bodyBuilder = new StringBuilder();
	        // Pairs are joined as key=value with '&' and values appended as they are; HashMap
	        // order is unspecified, e.g. "type=android&regid=abc&uuid=GENx".
	        Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
	        // constructs the POST body using the parameters
	        while (iterator.hasNext()) {
	            Map.Entry<String, String> param = iterator.next();
	            bodyBuilder.append(param.getKey()).append('=')
	                    .append(param.getValue());
	            if (iterator.hasNext()) {
	                bodyBuilder.append('&');
	            }
	        }
	        String body = bodyBuilder.toString();
	        Log.v("MELBETEC", "Posting '" + body + "' to " + url);
	        // On Android the default charset is UTF-8, which matches the declared Content-Type.
	        byte[] bytes = body.getBytes();
	        HttpURLConnection conn = null;
	        try {
	            conn = (HttpURLConnection) url.openConnection();
	            conn.setDoOutput(true);
	            conn.setUseCaches(false);
	            // Fixed-length streaming sends a Content-Length header instead of chunking, so
	            // exactly bytes.length bytes must be written.
	            conn.setFixedLengthStreamingMode(bytes.length);
	            conn.setRequestMethod("POST");
	            conn.setRequestProperty("Content-Type",
	                    "application/x-www-form-urlencoded;charset=UTF-8");
			    // post the request
	            OutputStream out = conn.getOutputStream();
	            out.write(bytes);
	            out.close();
	            // handle the response	            
	            int status = conn.getResponseCode();

	            if (status != HttpURLConnection.HTTP_OK) // 200
	            {
		            // An IOException is not caught by the RuntimeException handler below, so it
		            // reaches register and triggers a retry.
		            throw new IOException("Post failed with error code " + status);
	            }
				InputStream in = conn.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			    String line = reader.readLine(); 
			    // Lines are joined without separators; an empty reply leaves db_result null, so
			    // the JSON parse below throws and is logged.
			    String db_result = line; 
			    while((line = reader.readLine()) != null) { 
			    	db_result += line; 
			    } 
			    try 
			    { 
			    	JSONObject json = new JSONObject(db_result);
			    	// getString throws if "sid" is missing; that is logged, the previous sid
			    	// stays, and the post still counts as successful.
			    	String sid = json.getString("sid");
			    	// Runs on the caller's thread, which is the registration AsyncTask's
			    	// background thread.
			    	melbetec.setSid(sid);
				} 
				catch (Exception e) 
			    {
					Log.e("MELBETEC", "app_reg:" + e.getMessage());
				}
	        } finally {
	            if (conn != null) {
	                // The connection is closed whether the request succeeded or threw.
	                conn.disconnect();
	            }
	        }
    	}
        catch (RuntimeException e)
    	{
            // Runtime exceptions such as the invalid-URL case are logged here rather than passed
            // to the caller.
            Log.e("MELBETEC", "post ERROR " + e.getMessage());        	
    	}	        
    }

}
