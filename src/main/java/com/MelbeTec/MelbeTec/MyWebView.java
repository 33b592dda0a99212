/*
 * Cordova web view subclass that MelbeTec.makeWebView returns as the activity's appView; it only
 * adds a tag and a context field.
 */
package com.MelbeTec.MelbeTec;

import org.apache.cordova.CordovaWebView;

public class MyWebView extends CordovaWebView  {
	public static final String TAG = "MyWebView";
	public MelbeTec mycontext = null;
	
	public MyWebView(MelbeTec context)
	{
		super(context);
	}
}
