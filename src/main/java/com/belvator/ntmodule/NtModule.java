/*
 * Static entry points called from Unity that forward to one shared NtModuleImpl, which appStartup
 * creates on the UI thread. Until that runnable has run, every forwarding call does nothing or
 * returns a fallback value. Purchase, login, logout, info update and startup are posted to the UI
 * thread, while the other calls run on the caller's thread. Login replies reach Unity through
 * messages to the NtModule object's _OnLogin method, and this class itself sends one such reply
 * when there is no network.
 */
package com.belvator.ntmodule;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.ngames.analytics.sdk.NgamesAnalyticsSdk;
import com.unity3d.player.UnityPlayer;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class NtModule {

	public static NgamesAnalyticsSdk	mAnalyticsSdk;
    /**
     * Set once by appStartup and never cleared here; all the other forwarding methods null-check
     * it first.
     */
    static private NtModuleImpl mModule;

    public static void iapGetProductInfo(String json)
    {
    	if(mModule != null)
    		mModule.iapGetProductInfo(json);
    }

	public static boolean iapBuyProduct(final String productID, final String orderSerial, final int balance)
	{
		// The purchase runs later on the UI thread, so the true returned below only means the
		// request was queued, not that it succeeded.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(mModule != null)
					mModule.iapBuyProduct(productID, orderSerial, balance);
			}
		});
    	return true;
    }

    public static String authGetChannel() {
    	if(mModule != null)
    		return mModule.authGetChannel();
    	// Channel reported when startup has not yet created the module.
    	return "internal";
    }

    public static void authLogin(final String json) {
    	UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
		    	if(mModule != null) {
		    	
		    		// With no connected network, the module's login is skipped and Unity receives
		    		// {"Error":"Login Failed"} instead.
		    		if ( ! isNetworkAvailable( UnityPlayer.currentActivity ) ) {
		    			try {
		    				JSONObject joError = new JSONObject();
		    				joError.put("Error", "Login Failed");
		    				UnityPlayer.UnitySendMessage("NtModule", "_OnLogin", joError.toString());
		    			}
		    			catch (JSONException e) {}
		    		} else {
		    			// Only reached when a network is connected, so the module handles both the
		    			// login and its reply.
		    			mModule.authLogin(json);
		    		}
		    	}	
			}
    	});
    }

    public static void authLogout(final String json) {

    	UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
		    	if(mModule != null)
		    		mModule.authLogout(json);
			}
    	});
    }

    public static boolean authIsGuest() {
    	if(mModule != null)
    		return mModule.authIsGuest();
    	// Before startup, the user is reported as not a guest.
    	return false;
    }

    public static void authBindAccount(String accountType)
    {
    	if(mModule != null)
    		mModule.authBindAccount(accountType);
    }

    public static void infoUpdate(final String infoJsonString) {
    	UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(mModule != null)
					mModule.infoUpdate(infoJsonString);
			}
    	});
    }

    /**
     * This and the following info calls run on whatever thread Unity calls them from.
     */
    public static void infoShareLink(String title, String description, String url, String image) {
    	if(mModule != null)
    		mModule.infoShareLink(title, description, url, image);
    }

    public static void infoSharePhoto(String filename, String title) {
    	if(mModule != null)
    		mModule.infoSharePhoto(filename, title);
    }

    public static void infoInvite(String message, String title) {
    	if(mModule != null)
    		mModule.infoInvite(message, title);
    }

    public static void infoFBEvent(String event_name) {
    	if(mModule != null)
    		mModule.infoFBEvent(event_name);
    }

    public static void infoLogEvent(String event_name, String event_props_json) {
    	if(mModule != null)
    		mModule.infoLogEvent(event_name, event_props_json);
    }

    @SuppressWarnings("deprecation")
	public static int infoGetFreeDiskSpace() {
    	try {
	    	if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
	    	{
		    	File path = Environment.getExternalStorageDirectory();
		        StatFs stat = new StatFs(path.getPath());
		        long blockSize = stat.getBlockSize();
		        long availableBlocks = stat.getAvailableBlocks();
		        
		        // Available bytes are converted to whole megabytes: 262144 blocks of 4096 bytes
		        // give 1073741824 bytes, which becomes 1024. Multiplying as long keeps the product
		        // from overflowing before the int cast.
		        return (int)(availableBlocks*blockSize / 1048576 );
	    	}
        } catch (Throwable e) {
            Log.d("Unity", e.getLocalizedMessage());
        }
        // Fallback of 1024 when external storage is not mounted or StatFs throws.
        return 1024;
    }

    public static void appStartup(final String jsonOption)
    {
    	UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
		        // The null check makes repeated startup calls no-ops, so options passed by later
		        // calls are ignored.
		        if(mModule == null) {
		            mModule = new NtModuleImpl();
		            mModule.appStartup(jsonOption);
		        }
			}
    	});
    }

    public static boolean onActivityResult (int requestCode, int resultCode, Intent data)
    {
    	if(mModule != null)
        	return mModule.onActivityResult(requestCode, resultCode, data);
    	// Returns false when no module exists yet.
    	return false;
    }

    public static void onConfigurationChanged(Configuration config) {
    	if(mModule != null)
    		mModule.onConfigurationChanged(config);
    }

    public static void onResume() {
    	if(mModule != null)
    		mModule.onResume();
    }

    public static void onDestroy() { 
    	if(mModule != null)
    		mModule.onDestroy();
    }

    private static boolean isNetworkAvailable (Context context)
	{
	   ConnectivityManager conMgr =  (ConnectivityManager) context.getSystemService( Context.CONNECTIVITY_SERVICE );
	   NetworkInfo activeInfo = conMgr.getActiveNetworkInfo();
	   // Counts as available only if an active network exists and its state is CONNECTED, so a
	   // network that is still connecting is treated as unavailable.
	   return activeInfo != null && activeInfo.getState() == NetworkInfo.State.CONNECTED;
	}

}
