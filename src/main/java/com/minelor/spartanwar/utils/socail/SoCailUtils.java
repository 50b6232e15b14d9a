package com.minelor.spartanwar.utils.socail;

import android.os.Bundle;
import android.util.Log;

public class SoCailUtils {
	public static void init() {
		Log.e("social", "SoCailUtil sinit() ");
		initJNI();
	}
	
	private static native void initJNI();
	
	public static void FaceBookLogin(){
        Log.e("social", "FaceBookLogin");
		FacebookInterface.setIsOldLogic(true);
        FacebookInterface.login();
    }
    
    public static void FB_Login(){
        FacebookInterface.setIsOldLogic(false);
        FacebookInterface.login();
    }
    
    public static void CloseSession(){
        Log.e("social", "CloseSession");
        FB_Logout();
    }
    
    public static void FB_LoginWithNoUI(){
        FacebookInterface.setIsOldLogic(false);
    }
    
    public static void FB_LogEvent(String eventName, String strJSon){
        FacebookInterface.LogEvent(eventName, strJSon);
    }
    
    public static void FB_Logout(){
        FacebookInterface.logout();
    }
    
    public static void FB_GetInviteableFriends(){
        FacebookInterface.getInviteableFriends();
    }
    
    public static boolean FB_IsLogin(){
        return FacebookInterface.checkLogin();
    }
    
    public static boolean FB_HasPublishPermission(){
        return FacebookInterface.hasPublishPermission();
    }
    
    public static String FB_GetAccessToken(){
        return FacebookInterface.getAccessToken();
    }
    
    public static void FB_GetFriendList(){
        FacebookInterface.getFriendsInGame();
    }

    public static void FB_InviteFriends(String requestID, String data, String title, String message, String recipients){
        FacebookInterface.inviteFriendsV2(title, message, recipients);
    }

    public static void FB_SendGift(String requestID, String message, String title, String recipients){
        FacebookInterface.sendGameRequest(recipients.replaceAll("\u0001", ","), "send", title, message, requestID);
    }
    public static void FB_ShareLink(String url, String title, String caption, String description, String imageUrl){
        Bundle data = new Bundle();
	    data.putString("TITLE", title);
	    data.putString("CAPTION", caption);
	    data.putString("DESCRIPTION", description);
	    data.putString("URL", url);
	    data.putString("IMAGE", imageUrl);
	    FacebookInterface.share("links", data);
    }
    
    public static void FB_ShareText(String text){
	    Bundle data = new Bundle();
	    data.putString("TITLE", "content");
    }
    
    public static void FB_ShareGraphStory(String ogType, String objectType, String actionType, String title,String description,String image, String url){
        FacebookInterface.shareGraphStory(ogType,objectType,actionType,title,description,image,url);
    }
    
    public static void FB_ShareGraphStoryTemper(String ogObjUtf8, String actionType){
        FacebookInterface.shareGraphStoryTemper(ogObjUtf8,actionType);
    }
    
    public static native void onFBLoginSucess(boolean result, String uid, String accessToken,String name);
    
    public static native void  FBOnInviteFriendsSucceeded(String response);
    
    public static native void  FBOnInviteFriendsFailed(String response);
    
    public static native void  FBOnSendGiftSuccess(String response);

    public static native void  FBOnSendGiftFailed(String response);
    
    public static native void  FBOnLogin(boolean result, String uid, String name,String accessToken,String infos);

    public static native void  FBOnGetFriendsListSucceeded(String response);
    
    public static native void  FBOnGetFriendsListFailed(String response);
    
    public static native void  FBOnShareLinkSuccess(String response);

    public static native void  FBOnShareLinkFailed(String response);
    
    public static native void  FBOnShareGraphStorySucceeded(String response);

    public static native void  FBOnShareGraphStoryFailed(String response);
}
