/*
 * Wraps a single static FirebaseAnalytics instance used to log app-open, purchase and custom
 * events. initFirebase must run first, because until then each logging method drops its event.
 */
package com.minelor.spartanwar.thirdparty.firebase;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseUtils {
	private static FirebaseAnalytics mFirebaseAnalytics=null;
	public static void initFirebase(Activity mActivity){
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(mActivity);
	}
	
	public static void activeApp(){
		if (mFirebaseAnalytics!=null) {
        	Bundle params = new Bundle();
        	// Both fixed events send one "value" parameter set to "TRUE".
        	params.putString("value", "TRUE");
        	mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.APP_OPEN, params);
		}
	}
	
	public static void logPurchaseEvent(){
		if (mFirebaseAnalytics!=null) {
        	Bundle params = new Bundle();
        	params.putString("value", "TRUE");
        	mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.ECOMMERCE_PURCHASE, params);
		}
	}
	
	// args holds alternating names and values separated by '|'
	public static void logFirebaseEvent(String eventId, String args){
		// Names and values are read two at a time, so "level|5|mode|hard" gives level=5 and
		// mode=hard. A trailing name without a value, as in "level|5|mode", is ignored. A null
		// args throws before the analytics instance is checked.
		String[] nameValueArray = args.split("\\|");
		Bundle params = new Bundle();
		for (int i = 0; i + 1 < nameValueArray.length; i+=2) {
			params.putString(nameValueArray[i], nameValueArray[i+1]);
		}
		if (mFirebaseAnalytics!=null) {
			mFirebaseAnalytics.logEvent(eventId, params);
		}else {
			Log.v("FireBase", "222222");
		}
	}
	
	
}
