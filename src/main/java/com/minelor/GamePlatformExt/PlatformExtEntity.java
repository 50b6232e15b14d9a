/*
 * Connects the game's platform layer to Google Play Games, Facebook app events, Nanigans tracking
 * and the Google Play billing handler. init must run before the other methods, because it creates
 * the GameHelper that the games methods dereference and it starts Nanigans and the Facebook
 * logger. Play Games setup is put off until ShowAchievement or ShowLeaderBoard first runs. Sign-in
 * results are then passed to native code as achievement and leaderboard support flags. Unlocks and
 * score submits are sent only while the API client is connected, and activity results are
 * forwarded to GameHelper.
 */
package com.minelor.GamePlatformExt;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.games.Games;
import com.nanigans.android.sdk.NanigansEventManager;
import com.minelor.spartanwar.GameActivity;
import com.minelor.spartanwar.utils.store.GooglePay;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatformExtEntity extends PlatformExtInterface {
	private static final String TAG = "googleplayPlatformExtEntity";
	private static final String GoogleConversion="YOUR_GOOGLE_CONVERSION_ID";
	private static final String USER_ID = "abcdef";
	/**
	 * Created in init and null before it, so a games method called earlier throws.
	 */
	private GameHelper mGameHelper = null;
    /**
     * Set by the first InitGoogleServices call, so each show method registers its callback and
     * runs setup only once.
     */
    private boolean mInitGoogleService = false;
    
	
	
	public void InitGoogleServices()
	{
		// The flag is set before the availability check, so if Play services are unavailable,
		// later show calls do not retry setup.
		mInitGoogleService = true;
		if(GooglePlayServicesUtil.isGooglePlayServicesAvailable(mActivity.getApplicationContext())==ConnectionResult.SUCCESS)
		{
			 mGameHelper.enableDebugLog(true);
			 try{
				 // Success passes 1 and failure passes 0 to both native support setters.
				 mGameHelper.setup(new GameHelper.GameHelperListener() {
					
					@Override
					public void onSignInSucceeded() {
						Log.e(TAG, "onSignInSucceeded");
	        			StaticGameHelper.nativeSetAchievementsupport(1);
	        			StaticGameHelper.nativeSetLeaderBoardsupport(1);
					}
					
					@Override
					public void onSignInFailed() {
						Log.e(TAG, "onSignInFailed");
	        			StaticGameHelper.nativeSetAchievementsupport(0);
	        			StaticGameHelper.nativeSetLeaderBoardsupport(0);
					}
				});
			 }
			 catch(Exception e)
			 {
				 e.printStackTrace();
			 }
			 // Started against mActivity only after setup has registered the sign-in listener.
			 mGameHelper.onStart(mActivity);
		}
	}
	
	private static final String FB_APP_ID="YOUR_FACEBOOK_APP_ID";
	private static final int NAN_APP_ID = 0;
	private AppEventsLogger fbEventLogger = null;
	@Override
	public  boolean init(Map<String,String> arg, Activity activity) {
		super.init(arg, activity);
		StaticGameHelper.nativeSetConfigure("PlatformName", "GooglePlayGame");
		Log.e(TAG , String.valueOf(GooglePlayServicesUtil.isGooglePlayServicesAvailable(mActivity.getApplicationContext())));
		NanigansEventManager.getInstance().onApplicationCreate(mActivity.getApplicationContext(),FB_APP_ID,NAN_APP_ID);
    	fbEventLogger=AppEventsLogger.newLogger(activity);
    	// The guard keeps a single GameHelper when init runs again, so a second call does not
    	// replace it.
    	if (mGameHelper == null)
    	{
    		mGameHelper = new GameHelper(mActivity, GameHelper.CLIENT_GAMES);
    	}
		return true;
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		// Every result is forwarded, including those for the request codes used by the show
		// methods, so GameHelper can act on activities it or those methods started.
		mGameHelper.onActivityResult(requestCode, resultCode, data);
	}
	
	
	@Override
	public void RecordGameInfo(String Info)
	{
	}
	
	@Override
	public void ShowAchievement()
	{
		if (!mInitGoogleService)
		{
			// On first use this hands GameHelper a callback that opens the achievements screen and
			// then runs setup. If the client is already connected, the screen is also opened
			// directly below.
			mGameHelper.SetGoogleServiceCallBack(new GameHelper.GoogleServiceIninCallBack(){

				@Override
				public void callback() {
					mActivity.startActivityForResult(Games.Achievements.getAchievementsIntent(mGameHelper.getApiClient()), 10010);
				}
				
			});
			InitGoogleServices();
		}
		if (mGameHelper.getApiClient().isConnected()) {
			mActivity.startActivityForResult(Games.Achievements.getAchievementsIntent(mGameHelper.getApiClient()), 10010);
        }	

			
	}
	
	@Override
	public void ShowLeaderBoard() {
		// Same flow as ShowAchievement, but it opens the all-leaderboards screen with its own
		// request code.
		if (!mInitGoogleService)
		{
			mGameHelper.SetGoogleServiceCallBack(new GameHelper.GoogleServiceIninCallBack(){

				@Override
				public void callback() {
					mActivity.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(mGameHelper.getApiClient()), 10011);
				}
				
			});
			InitGoogleServices();
		}
		if (mGameHelper.getApiClient().isConnected()) {
			mActivity.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(mGameHelper.getApiClient()), 10011);
        }
	}

	@Override
	public void SubmitLeaderBoard(String LeaderBoardID , int machineScore) {
		
		 // if the ID is not valid , do not submit it
		if(LeaderBoardID.startsWith("fuck"))
		 {
			 Log.e("PlatformExtEntity", "SubmitLeaderBoard invalid AchevimentID : "+LeaderBoardID);
			 return;
		 }
		 
		// Scores submitted while the client is disconnected are dropped, not queued.
		if (mGameHelper.getApiClient().isConnected()) {
  			Games.Leaderboards.submitScore(mGameHelper.getApiClient(), LeaderBoardID, machineScore);
      }
			
	}
	
	@Override
	public void onDestroy() {
		// Nanigans is shut down first. GameHelper stop errors, including a null helper when init
		// never ran, are swallowed so destroy completes.
		NanigansEventManager.getInstance().onDestroy();
		 try{
			 mGameHelper.onStop();
		 }
		 catch(Exception e)
		 {
			 
		 }
	}
	
	
    @Override
    public void onStart(Activity activity,PlatformExtGameInterface gameinterface)
    {
    	super.onStart(activity, gameinterface);
    	// Reports an app launch to Nanigans on each start, after the base class handles the start.
    	NanigansEventManager.getInstance().trackAppLaunch("");
    }
    
    @Override
    public void onStop()
    {
    	super.onStop();
    }

	
	
	@Override
	public void UnlockAchievement(String AchievementID) {
		 // if the ID is not valid , do not unlock it
		 if(AchievementID.startsWith("fucking"))
		 {
			 Log.e("PlatformExtEntity", "UnlockAchievement invalid AchevimentID : "+AchievementID);
			 return;
		 }
		 
		// Unlocks are sent only while connected and are otherwise dropped without a message.
		if (mGameHelper.getApiClient().isConnected()) {
  			Games.Achievements.unlock(mGameHelper.getApiClient(), AchievementID);
  			Log.e(TAG, "UnlockAchievement : "+AchievementID);
      }
	}
	
	@Override
	public void setProductList(String jsonString) {
		// Parses a JSON object whose values are product IDs and appends each value to skuList.
		// When billing is already ready, each product's details are queried at once. Invalid JSON
		// prints a stack trace and adds nothing. A non-string value fails the String cast with an
		// exception this catch does not handle.
		try {
			JSONObject jsonObject=new JSONObject(jsonString);
			 for (Iterator<String> iterator = jsonObject.keys(); iterator.hasNext();) { 
			     String key = iterator.next(); 
			     GameActivity.gameActivity.skuList.add(jsonObject.get(key));
			     // Billing prices the list it finds when it connects; a product given later is
			     // priced here.
			     GooglePay pay = (GooglePay) GameActivity.gameActivity.payManager.handler;
			     if (pay.isReady()) {
			         pay.querySkuDetailAsync((String) jsonObject.get(key));
			     }
			 } 
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
}
