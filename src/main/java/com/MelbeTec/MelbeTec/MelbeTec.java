/*
 * A Cordova activity that loads the app's start page and, on API 17 and later, exposes itself to
 * that page's JavaScript as the object "Main". Page script calls the annotated methods to read
 * ids, open other apps, take photos and query the camera. Results come back either as return
 * values or through sendJavascript, which calls a named page function. onCreate also starts GCM
 * registration; when a registration id already exists, an AsyncTask hands it to
 * ServerUtilities.register, whose reply sets the session id through setSid. The static regid and
 * uuid and the instance fields sid and image_uri hold the state that these calls share.
 */
package com.MelbeTec.MelbeTec;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.google.android.gcm.GCMRegistrar;

import java.io.File;
import java.util.List;
import java.util.UUID;

import org.apache.cordova.Config;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.json.JSONObject;

public class MelbeTec extends CordovaActivity 
{
    /**
     * Static handle to the running activity, assigned as the first step of onCreate.
     */
    public static MelbeTec sender = null;
    // Register AsyncTask
    AsyncTask<Void, Void, Void> mRegisterTask; 
    /**
     * GCM registration id, set in registerAppOnCreate and read by getRegid, sendRegid and sendSid;
     * it can be an empty string while GCM has issued none.
     */
    private static String regid=null;
    /**
     * Cache filled by getUuid; sendSid reads it directly, so it is still null there if getUuid has
     * not run yet.
     */
    private static String uuid=null;
    /**
     * Content URI of the most recent photo target, set by takePhoto and returned by getPhotoUri.
     */
    private String image_uri;
    /**
     * Session id, written by page script through setSid and by ServerUtilities.post after a
     * successful registration reply.
     */
    private String sid=null;
    private final BroadcastReceiver mHandleMessageReceiver = null;
    
    @JavascriptInterface
    public String getRegid() {
		// Returns null before registerAppOnCreate has run.
		return regid;
	}
  
	@JavascriptInterface
	public boolean hasTwitter()
    {
    	// "Installed" here means the package has a launch intent, as tested by isAppInstalled.
    	return isAppInstalled("com.twitter.android");
    }

	@JavascriptInterface
	public final void launchTwitter() {
	    // Stays false unless startActivity returns normally, which sends control to the web
	    // fallback below.
	    boolean appWorks = false;
	    String twitterAppUrl;
	    if (hasTwitter())
	    {
	    	try
	    	{
		    	// Throws if the package has gone since hasTwitter checked; the catch then leaves
		    	// appWorks false, so the browser is used.
		    	this.getPackageManager().getPackageInfo("com.twitter.android", 0);
		    	twitterAppUrl = "twitter://user?user_id=1234567890";
		        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(twitterAppUrl));
		        // Starts the Twitter app in its own task; the web intent below does not add this
		        // flag.
		        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        startActivity(intent);
		        appWorks = true;
	    	}
	    	catch (Exception e)
	    	{
	    		Log.e(TAG, "twitter: exception " + e.getMessage());
	        	appWorks = false;
	    	}
	    }
	    // Reached when the app is not installed or launching it threw.
	    if (!appWorks) {
		    Log.d(TAG,"twitter: using web");
	    	twitterAppUrl = "https://twitter.com/exampleapp";
	        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(twitterAppUrl));
	        startActivity(intent);	    	
	    }
	}

	@JavascriptInterface
	public final void launchFacebook(){
		String facebookUrl = "https://www.facebook.com/exampleapp";
	    String pageid = "123456789012345";
		// Tries the Facebook app's page URI first; the web address is used only when nothing on
		// the device handles this scheme.
		String urlFb = "fb://page/" + pageid;    
	    Intent intent = new Intent(Intent.ACTION_VIEW);
	    intent.setData(Uri.parse(urlFb));
	    // MATCH_DEFAULT_ONLY counts only activities that accept CATEGORY_DEFAULT, which are the
	    // ones startActivity with this implicit intent can resolve to.
	    List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
	    // An empty list retargets the same intent to the web page; startActivity below runs in
	    // both cases.
	    if(list.size()==0){
	        intent.setData(Uri.parse(facebookUrl));
	    }
	    startActivity(intent);
	}
	
    @JavascriptInterface
    public void sendRegid() {
    	try
    	{
		    // Unlike sendSid, this calls getUuid(), so the uuid is loaded or generated before it
		    // is sent.
		    JSONObject json = new JSONObject().put("event", "registered");
		    json.put("regid", regid);
		    json.put("uuid", getUuid());
		    json.put("sid", sid);
		    // org.json's put removes a key whose value is null, so before any session exists the
		    // payload has no "sid" key, e.g. {"event":"registered","regid":"…","uuid":"…"}.
		    sendJavascript("gECB", json);
    	}
    	catch (Exception e)
    	{
    		Log.e(TAG,"sendRegid" + e.getMessage());    		
    	}
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	try
    	{
    		// Set before super.onCreate, so the static handle exists even if a later step throws.
    		sender = this;
    		super.onCreate(savedInstanceState);
	        // The version code is only logged.
	        int versionCode = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
	        Log.i(TAG, "onCreate versionCode:" + versionCode);
	        
			// Cordova page-load timeout in milliseconds.
			setIntegerProperty("loadUrlTimeoutValue", 30000);
			// The splash drawable is chosen from the orientation at creation time.
			if (this.getResources().getConfiguration().orientation ==  Configuration.ORIENTATION_LANDSCAPE)
			{
				splashscreen = R.drawable.app_splash;
				Log.d("Orientation", "onCreate Landscape");			
			} else {
				splashscreen = R.drawable.app_splash_portrait;
				Log.d("Orientation", "onCreate Portrait");			
			}
			// The second argument is how long Cordova shows the splash screen, in milliseconds.
			super.loadUrl(Config.getStartUrl(), 10000);
	    	// The bridge is added only on API 17 and later, where only @JavascriptInterface
	    	// methods are callable from the page; on older versions the page gets no "Main"
	    	// object.
	    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
	    		appView.addJavascriptInterface(this, "Main");
	    	// Any exception above is caught below and logged, so the later steps are skipped and
	    	// onCreate still returns normally.
	    	registerAppOnCreate(savedInstanceState);
    	}
    	catch (Exception e)
    	{
    		Log.e(TAG, "onCreate" + e.getMessage());    		
    	}	
    }
    
    @Override
    protected CordovaWebView makeWebView() {
        // Cordova calls this factory to build appView, so the activity's web view is a MyWebView.
        return new MyWebView(this);
    }
    
    public void registerAppOnCreate(Bundle savedInstanceState) {
    	/* GCM */
        try
    	{
	        // checkNotNull throws on a null reference, and the catch at the end of this method
	        // then stops registration.
	        checkNotNull("https://app.example/app_2_regid", "SERVER_URL");
	        checkNotNull("YOUR_SENDER_ID", "SENDER_ID");
	        // Make sure the device has the proper dependencies.
	        GCMRegistrar.checkDevice(this);
	        // Make sure the manifest permissions was properly set 
	        GCMRegistrar.checkManifest(this);
	        // If checkDevice or checkManifest throws, control jumps to the catch below and nothing
	        // after this point runs.
	        registerReceiver(mHandleMessageReceiver,
	        		new IntentFilter("com.google.android.gcm.demo.app.DISPLAY_MESSAGE"));
	        // Get GCM registration id
	        final String regId = GCMRegistrar.getRegistrationId(this);
	        // The stored id is cached first; an empty string means this device has no GCM id yet.
	        regid = regId;
	         // Computed here and captured as a final local so the anonymous task can use it off
	         // the UI thread.
	         final String uuidf = getUuid();
	        // Check if regid already presents
	        if (regId.equals("")) {
	        	// GCMRegistrar.register only starts the request and the id arrives later, so the
	        	// read below may still return an empty string; this branch also starts no server
	        	// registration.
	        	GCMRegistrar.register(this, "YOUR_SENDER_ID");
	    		regid = GCMRegistrar.getRegistrationId(this);
	        } else {
		        // Device is already registered on GCM, check server.
		        if (GCMRegistrar.isRegisteredOnServer(this)) {
		        	// This only logs; the server registration below runs whether or not the flag
		        	// is set.
		        	Log.i(TAG, "registerAppOnCreate is registered isRegisteredOnServer");
		        }
	            // Register on our server, but not on the UI thread.
	            mRegisterTask = new AsyncTask<Void, Void, Void>() {

	                @Override
	                protected Void doInBackground(Void... params) {
	                    // Register on our server
	                    // On server creates a new user
	                    ServerUtilities.register(MelbeTec.this, regId, uuidf);
	                    return null;
	                }

	                @Override
	                protected void onPostExecute(Void result) {
	                    // Clearing the field marks the registration as finished.
	                    mRegisterTask = null;
	                }

	            };
	            mRegisterTask.execute(null, null, null);
	        }
    	}
    	catch (Exception e)
    	{
    		Log.e(TAG,"registerAppOnCreate" + e.getMessage());    		
    	}     
    }
    
    @Override
    public void onDestroy() {
        try 
        {
        	// Only delegates to Cordova; any exception is logged instead of propagating.
        	super.onDestroy();
        } 
        catch (Exception e)
    	{
    		Log.e(TAG,"onDestroy" + e.getMessage());    		
    	}  
    }
    
    private void checkNotNull(Object reference, String name) 
	{
   	 	if (reference == null) {
   			// Thrown as a NullPointerException whose message ends with the given name.
   			throw new NullPointerException("Null Pointere checknot null" + name);
   	 	}
    }
    
    public static void invalidate()
    {
    	
    }
    
    @JavascriptInterface
    public void setSid(String newSid)
    {
    	// Written both by page script and by ServerUtilities.post on the registration task's
    	// thread.
    	sid = newSid;
    }
    
    @JavascriptInterface
    public String getSid()
    {
    	return sid;
    }
    
    @JavascriptInterface
    public String getSiteUrl()
    {
		return "http://app.example";
    }
    
    @JavascriptInterface
    public void getUuid(String callback) {
    	// Delivers the id asynchronously by calling the page function named callback with the id
    	// as a quoted string.
    	sendJavascript(callback, getUuid());    	
    }
    
	@JavascriptInterface
	public void sendJavascript(String success_callback, JSONObject _json)
	{
		try {
			// Builds "javascript:callback(json)", e.g. callback "gECB" with {"event":"registered"}
			// gives javascript:gECB({"event":"registered"}); a null _json throws here and the
			// catch logs it.
			String script = "javascript:" + success_callback+"("+_json.toString()+")";
			Log.v(TAG + ":sendJavascript", script);
			// The null test comes after the string is built, so a null callback only logs
			// "javascript:null(...)" and nothing is sent.
			if (success_callback != null)
				this.appView.sendJavascript(script);
		} catch (Exception e) {
			Log.e(TAG,"sendJavascript" + e.getMessage());
		}
	}

	@JavascriptInterface
	public void sendJavascript(String success_callback, String value)
	{
		try {
			// JSONObject.quote escapes the value and wraps it in double quotes, so value abc
			// yields javascript:callback("abc").
			String script = "javascript:" + success_callback+"("+JSONObject.quote(value)+")";
			Log.v(TAG + ":sendJavascript", script);
			if (success_callback != null)
				this.appView.sendJavascript(script);
		} catch (Exception e) {
			Log.e(TAG,"sendJavascript" + e.getMessage());
		}
	}
	
    @JavascriptInterface
    public String getUuid() {
    	String result = null;
    	try
    	{
			// A cached id is returned without touching storage.
			if (uuid != null && uuid != "" && uuid != "000000000000000"){
				return uuid;
			}
			// Reset so the lookup below starts from preferences, then the device id, then a random
			// value.
			uuid = null;		
			// Private preferences keep the id across launches, so once stored every later call
			// returns the same id.
			final SharedPreferences prefs = getSharedPreferences( "deviceid.xml" , Context.MODE_PRIVATE);
			String id = prefs.getString("deviceid", null );
			if( id != null )
			{
				uuid = id;
				return uuid;
			}
		   // No stored id: use the device id, or a generated one if it is missing
		   if (uuid==null) {
		      final TelephonyManager tManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		      // getDeviceId needs the phone-state permission; a SecurityException lands in the
		      // catch, which returns "error_uuid".
		      uuid = tManager.getDeviceId();
		      // A null or empty device id, or one equal to the fixed value checked here, is
		      // replaced with a random UUID.
		      if (uuid==null || uuid.equals("") || uuid.equals("000000000000000")){
		         // "GEN" plus a 36-character UUID string gives a 39-character id.
		         uuid = "GEN"+UUID.randomUUID().toString();		 
		      }
		   }
		   // commit writes synchronously, so the id is on disk before this method returns.
		   prefs.edit().putString("deviceid", uuid).commit();
		   result = uuid;
    	}
    	catch (Exception e)
        {
                Log.e(TAG,"getUuid error " + e.getMessage());
                // The error marker is neither cached nor stored, so the next call tries the full
                // lookup again.
                result = "error_uuid";
        }
		   return result;
	  }
    
	  @JavascriptInterface
	  public void sendSid() {
		    try 
		    {
		      JSONObject json = new JSONObject().put("event","registered");
              json.put("regid", regid  );
              // Reads the field directly, so the "uuid" key is left out if getUuid has never run.
              json.put("uuid", uuid  );
              json.put("sid", sid  );
              this.sendJavascript("gECB", json);
		    } 
		    catch( Exception e ) 
		    {
		      Log.e(TAG,"sendSid" + e.getMessage());
		    }
	  }
	  
	  @JavascriptInterface
	  public String getCameraResolution()
	  {
		  // Stays empty when there is no camera or the camera cannot be opened.
		  String result="";
		  // hasCamera returns a value above zero when either camera feature is present.
		  if (hasCamera()>0)
		  {
			  Camera camera = getCameraInstance();
			  if (camera != null)
			  {
			    Camera.Parameters params = camera.getParameters();
			    
			    // This is the current picture-size setting of the opened camera.
			    Camera.Size maxSize = params.getPictureSize(); 
			    int h = maxSize.height;
			    int w = maxSize.width;
			    // Released before building the result so the camera is free for other apps.
			    camera.release();
			    // The format is height then width, e.g. a 640-wide, 480-high size gives "480x640".
			    result = h + "x" +w;
			  }
		  }
		  return result;
	  }
	  
	  public static Camera getCameraInstance()
	  {
		  Camera c = null;
		  try {
		      // Camera.open() with no argument opens the first back-facing camera, so a device
		      // with only a front camera gets null.
		      c = Camera.open(); // attempt to get a Camera instance
		  }
		  catch (Exception e){
		      // Camera is not available (in use or does not exist)
		  }
		  return c; // returns null if camera is unavailable
	  }
	  public static Uri getCameraSaveFile(Context context, String pathToSave, String fileName,boolean fixed, String extension) {
		    Uri exturi=null;
		    try{
			  // The title comes from getImageFileName, e.g. "question_", fixed, "jpg" gives
			  // "question_.jpg".
			  String fname = getImageFileName(fileName, fixed, extension);
			  
			  ContentValues values = new ContentValues();  
			  values.put(MediaStore.Images.Media.TITLE, fname);  
			  values.put(MediaStore.Images.Media.DESCRIPTION,"Image capture by camera");  
			  values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");  
			  // Inserting a row makes MediaStore allocate a content URI that the camera can write
			  // to; each call adds a new row.
			  exturi = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);  
			  // If insert returned null, toString() throws here and the catch returns null.
			  Log.i("MainActivity", "new image uri to string is " + exturi.toString());
			  Log.i("MainActivity", "new image path is " + exturi.getPath());
		    } 
			catch( Exception e )
			{
				Log.e(TAG,"getCameraSaveFile" +e.getMessage());
				exturi = null;
			}			
		  return exturi;
	  }    
	  
	  @JavascriptInterface
	  public static Uri getExternalSaveFile(String pathToSave, String fileName,boolean fixed, String extension) {
		  try{
			  if (extension == null){
				  // A null extension defaults to "jpg".
				  extension = "jpg";
			  }
			  String root = Environment.getExternalStorageDirectory().getPath();
			   // e.g. pathToSave "melbetec" gives "<external root>/melbetec/".
			   String dir_name= root+"/"+pathToSave + "/";
			  // create a File object for the parent directory
			  File wallpaperDirectory = new File(dir_name);
			  Log.e(TAG,"getExternalSaveFile path = " + Environment.getExternalStorageDirectory().getPath()+"/"+pathToSave + "/");
			  // have the object build the directory structure, if needed.
			  if (!wallpaperDirectory.exists())
			  {
				  try
				  {
					  Log.i(TAG, "getExternalSaveFile: mkdirs" + dir_name);
					  // mkdirs reports failure by returning false rather than throwing; the
					  // isDirectory test below catches that case.
					  wallpaperDirectory.mkdirs();
				  }
				  catch (Exception e)
				  {
					  Log.e(TAG,"getExternalSaveFile: mkdir error" + e.getMessage());
				  }
			  }
			  
			  // Passes for a directory that already existed or was just made; a plain file at this
			  // path fails and null is returned.
			  if(wallpaperDirectory.isDirectory())
			  {
				  // set the permission to be written flag
				  try 
				  {
					  // only in version 9 or more
					  if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
					  {
					      // Passing false for ownerOnly makes the directory writable by all users,
					      // not only the owner.
					      if(!wallpaperDirectory.setWritable(true, false))
					      {
					    	  Log.e(TAG, "getExternalSaveFile Failed to set the file to writable");
					      } 
					  } 
				  }
				  catch (Exception e){Log.e(TAG,"getExternalSaveFile: did not set file writable " + e.getMessage());}
				  
				  // create a File object for the output file
				  File outputFile = new File(wallpaperDirectory, getImageFileName(fileName,fixed,extension));
	              final Uri uriToImage = Uri.fromFile(outputFile);
			      
			      Log.i(TAG, "getExternalSaveFile new image uri to string is " + uriToImage.toString());
				  Log.i(TAG, "getExternalSaveFile new image path is " + uriToImage.getPath());
			      return uriToImage;
			  } 
			  else
			  {
				   Log.e(TAG,"getExternalSaveFile: file is not directory" + dir_name);
			  }
		    } 
		    catch( Exception e )
			{
				Log.e(TAG,"getExternalSaveFile: main error" + e.getMessage());
			    return null;
			}
		   	return null;	  
	  }    
	  
	  @JavascriptInterface
	  public static String getImageFileName(String fileName,boolean fixed, String extension)
	  {
		  String file_name = "";
		  try
		  {
			  if (fixed)
			  {
				  // Fixed names are reused, e.g. "question_" with "jpg" gives "question_.jpg"
				  // every time.
				  file_name = fileName +"." + extension; 
			  }
			  else
			  {
				  // A millisecond timestamp makes names differ per call, e.g. time 12345 gives
				  // "question_12345.jpg".
				  file_name = fileName + System.currentTimeMillis() + "." + extension;
			  }
		  }
		  catch( Exception e )
		  {
			  Log.e(TAG,"getImageFileName" + e.getMessage());    		
			  file_name = null;
		  } 
		  return file_name;
	  }
	  
	  @JavascriptInterface
	  public void takePhoto(String url) 
	  {
		  try {
		  		// The url argument is only logged.
		  		Log.v(TAG,"takePhoto: Starting takePhoto: " + url);
			    
			    final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		    	Log.v(TAG,"takePhoto: new intent");
			    // fixed is true, so every photo has the title "question_.jpg", although each call
			    // still gets its own new MediaStore URI.
			    final Uri uriToImage =  getCameraSaveFile(this,"melbetec","question_",true,"jpg");
			    
			    if (uriToImage == null)
			    {
			    	Log.e(TAG,"takePhoto: path is not writable or can not be found");
			    } 
			    else
			    {
				    // Stored before the camera is launched, so getPhotoUri returns this URI even
				    // if the capture is cancelled.
				    image_uri = uriToImage.toString();
				    intent.putExtra(MediaStore.EXTRA_OUTPUT, uriToImage);
			    	Log.v(TAG,"takePhoto: getExternalSaveFile");
			        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
			        // The camera is launched only when the Cordova view and its plugin manager
			        // exist; otherwise image_uri is still set.
			        if (appView == null || appView.pluginManager == null)
			        {
			        	Log.v(TAG,"webView or Pluginmanager not read");
			        } 
			        else
			        {
			        	// startActivity returns no result here, so the page reads the photo
			        	// location through getPhotoUri.
			        	startActivity(intent);
			        }
			    }
		  	}
		    catch( Exception e )
			{
				Log.e(TAG,"takePhoto" + e.getMessage());
			}
	  }
	  
	  @JavascriptInterface
	  public String getPhotoUri()
	  {
		  return image_uri;
	  }
	  
	  @JavascriptInterface
	  public int hasCamera()
	  {
		  boolean hasFrontCamera;
		  boolean hasBackCamera;
		  // Codes: 1 back camera only, 2 front only, 3 both, 0 none or an error; e.g. a phone with
		  // both gives 3.
		  int result = 0;
		  
		  try
		  {
			  PackageManager pm = this.getPackageManager();
			  // if device support camera?
			  hasFrontCamera = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
			  hasBackCamera = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
			  if (hasFrontCamera || hasBackCamera)
			  {
				  if (!hasFrontCamera && hasBackCamera)
				  {
					  result = 1;
				  }
				  else if (hasFrontCamera && !hasBackCamera)
				  {
					  result = 2;
				  }
				  else if (hasFrontCamera && hasBackCamera)
				  {
					  result = 3;
				  }
			  }
			  else
			  {
				  result = 0;
			  }
		  }
		  catch( Exception e )
		  {
			  Log.e(TAG,"hasCamera" + e.getMessage());    		
		  }
		  return result;
	  }
	  
	  // Play Youtube video
	  @JavascriptInterface
	  public void playYouTube(String videoId)
	  {
		  try
		  {
			  if (isYouTubeInstalled())
			  {
				  // Uses the YouTube app's vnd.youtube scheme; when the app is absent the request
				  // is only logged.
				  Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId));
                  intent.putExtra("VIDEO_ID", videoId);
                  intent.putExtra("force_fullscreen", true);
                  startActivity(intent);
			  } 
			  else 
			  {
				  Log.e(TAG, "youtube not installed");
			  }
		  } 
		  catch (Exception e)
		  {
		   	Log.e(TAG,"sendJavascript" + e.getMessage());    		
		  }  
	  }
	  
	  @JavascriptInterface
	  public boolean isYouTubeInstalled()
	  {
	    return isAppInstalled("com.google.android.youtube");
	  }
	  
	  protected boolean isAppInstalled(String appURI) {
		  // Packages with no launcher activity count as not installed, and any exception also
		  // yields false.
		  boolean appAvail = false;
			try {

				final Intent launchIntent = getPackageManager()
						.getLaunchIntentForPackage(appURI);
				if (launchIntent != null) {
					appAvail = true;
				} else {
					appAvail = false;
				}
			} catch (Exception e) {
				Log.e(TAG,"isAppInstalled:" + e.getMessage());		
			}
			return appAvail;
	  }
  }
