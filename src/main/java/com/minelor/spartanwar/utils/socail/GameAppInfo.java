/*
 * Holds the main activity in a static field so that the app context and the files directory can be
 * reached from anywhere. Both getters return null and log an error until setMainActivity has been
 * called.
 */
package com.minelor.spartanwar.utils.socail;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class GameAppInfo {
private static final String TAG = "Facebook";
	
	private static Activity main_activity = null;
	
	public static Activity getMainActivity() {
		return GameAppInfo.main_activity;
	}
	
	public static void setMainActivity(Activity act) {
		GameAppInfo.main_activity = act;
	}
	
	public static Context getAppContext() {
		Context context = null;
		if(GameAppInfo.main_activity != null) {
			context = GameAppInfo.main_activity.getApplicationContext();
		} else {
			Log.e(TAG, "please set main activity before call this method!");
		}
		return context;
	}
	
	public static String getAppDir(){
		String userFilePath = null;
		if(GameAppInfo.main_activity != null) {
			// Gives the app's private files directory as an absolute path string.
			userFilePath = GameAppInfo.main_activity.getFilesDir().getAbsolutePath();

		} else {
			Log.e(TAG, "please set main activity before call this method!");
		}
		
		return userFilePath;
	}
}
