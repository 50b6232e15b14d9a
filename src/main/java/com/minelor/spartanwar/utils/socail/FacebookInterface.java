/*
 * Connects the game to the Facebook Android SDK for login, user info, friend lists, game requests,
 * invites, link shares and Open Graph story posts. Most public entry points switch to the main
 * activity's UI thread, then start an SDK login, dialog or Graph request and record the operation
 * name in the shared static mAction, with any payload in mResult. SDK callbacks end in
 * handleFacebookResultOK or handleFacebookResultFail. Those callbacks include the ones routed in
 * through handleActivityResult to the shared CallbackManager. The two handlers take mAction, clear
 * it, and queue a runnable on the game's GL view that calls the matching SoCailUtils callback.
 * initFacebookSdk must run first, because it creates the CallbackManager that the login callback
 * and every dialog register with. One mAction slot routes every result, and some results chain
 * into a further request: a login into a user-info fetch, or a permission grant into the deferred
 * friend fetch or story post.
 */
package com.minelor.spartanwar.utils.socail;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.minelor.spartanwar.GameActivity;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookInterface {
    /**
     * Operation names stored in mAction; the result handlers compare against them to pick which
     * SoCailUtils callback runs.
     */
    private static final String FB_LOGIN = "FACEBOOK_LOGIN";
    private static final String FB_LOGOUT = "FACEBOOK_LOGOUT";
    private static final String FB_GET_USER_INFO = "FACEBOOK_GET_USER_INFO";
    private static final String FB_GET_FRIENDS_IN_GAME = "FACEBOOK_GET_FRIENDS_IN_GAME";
    private static final String FB_SEND_GAME_REQUEST = "FACEBOOK_SEND_GAME_REQUEST";
    /**
     * Content type accepted by shareInner; any other type is reported as a parameter error.
     */
    private static final String FB_SHARE_LINKS = "links";
    private static final String FB_SHARE = "FACEBOOK_SHARE";
    private static final String FB_INVITE_FRIENDS = "FACEBOOK_INVITE_FRIENDS";
    private static final String FB_GET_INVITABLE_FRIENDS = "FACEBOOK_GET_INVITABLE_FRIENDS";
    private static final String FB_SHARE_STORY = "FACEBOOK_SHARE_STORY";
    private static final String FB_SWITCHUSER = "FACEBOOK_SWITCHUSER";
    private static final String FB_GRANT_PERMISSION = "FACEBOOK_GRANT_PERMISSION";

    private static final String TAG = "FBInterface";

    // callback
    private static CallbackManager callback_manager = null;

    // error code
    private static int FB_ERROR_NO_ERROR = 0;
    /**
     * Error codes passed to handleFacebookResultFail; they reach only the log, and the callback
     * chosen depends on mAction alone.
     */
    private static int FB_ERROR_USER_CANCELLED = 1;
    private static int FB_ERROR_NEED_LOGIN = 2;
    private static int FB_ERROR_PARAMS_ERROR = 3;
    private static int FB_ERROR_OTHER_ERROR = 4;

    /**
     * Selects the login callback form used by the result handlers: onFBLoginSucess with four
     * arguments when true, FBOnLogin with five when false.
     */
    private static boolean mIsOldLogic = false;

    private static final String INVITABLE_FRIENDS = "/me/invitable_friends";
    /**
     * Invitable friends gathered across result pages; reset to null at the start of each fetch and
     * wrapped under friendList when paging ends.
     */
    private static JSONArray mInviteableFriends = null;

    /**
     * Name of the operation whose result is pending. Entry points set it, and the result handlers
     * read it once and clear it, so this single slot routes outcomes.
     */
    private static String mAction = null;
    /**
     * Payload for the pending operation, such as raw Graph JSON, a request id or a permission
     * name. The queued GL runnable reads it when it runs rather than when it is queued, and the OK
     * runnable clears it at its end.
     */
    private static String mResult = null;

    /**
     * Story action and parameters parked by shareGraphStory while publish_actions is being
     * requested; they are posted once the grant succeeds.
     */
    private static String mStoryAction = null;
    private static Bundle mStoryParam = null;

    public static void LogEvent(String key, String value){
    }

    /**
     * Each byte is masked to 0..255 and written as two hex digits, with a zero added where
     * toHexString gives one digit; for instance bytes 0x0A and 0xFF give "0AFF". A null array
     * gives an empty string.
     */
    public static String byte2hex(byte[] b) { // 二进制转字符串
        StringBuilder sb = new StringBuilder();
        String tmp = "";
        for (int n = 0; b != null && n < b.length; n++) {
            tmp = (Integer.toHexString(b[n] & 0XFF));
            if (tmp.length() == 1) {
                sb.append('0');
            }
            sb.append(tmp);
        }
        return sb.toString().toUpperCase();
    }

    /**
     * True while a current token exists and has not expired. An expired token needs a new login.
     */
    public static boolean checkLogin() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null) {
            Log.d("Facebook AccessToken", "null");
            return false;
        } else {
            Log.d("Facebook AccessToken", accessToken.getExpires().toLocaleString());
        }

        return !accessToken.isExpired();
    }

    /**
     * Returns an empty string when there is no current token or it has expired, as judged by
     * checkLogin.
     */
    public static String getAccessToken() {
        if (!checkLogin()) return "";
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken.getToken();
    }

    /**
     * 根据token生成一个App Secret Proof协议
     */

    private static String getAppSecretProof(){
        // Keys HMAC-SHA256 with the bytes of the secret literal, signs the current token's bytes
        // and returns the 32-byte digest as 64 uppercase hex characters via byte2hex. A crypto
        // exception yields an empty string. A current token must exist, since it is dereferenced
        // directly.
        String token = AccessToken.getCurrentAccessToken().getToken();
        System.out.println("getAppSecretProof");
        try {
            SecretKeySpec key = new SecretKeySpec(("YOUR_FACEBOOK_APP_SECRET").getBytes(), "HmacSHA256");
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(key);
            byte[] bytes = mac.doFinal(token.getBytes());
            return byte2hex(bytes);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Queues the friends fetch on the UI thread; unlike the invitable-friends path, it does not
     * check user_friends first.
     */
    public static void getFriendsInGame() {
        GameAppInfo.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getFriendsInGameInner();
            }
        });
    }

    private static void getFriendsInGameInner() {
        getFriendsInGameInnerWithoutPermissionCheck();
    }

    /**
     * Requests the user's friends with id, name, link and an 80x80 picture. The raw response is
     * stored in mResult, and the OK handler renames its first "data" to "friendList" before
     * handing it on.
     */
    private static void getFriendsInGameInnerWithoutPermissionCheck() {
        GraphRequest request = GraphRequest.newMyFriendsRequest(
                AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONArrayCallback() {
                    @Override
                    public void onCompleted(JSONArray array, GraphResponse response) {
                        // Application code for users friends
                        Log.d(TAG, "get friends respons: " + response.getRawResponse());
                        // Set inside the callback rather than before the request, so this result
                        // is routed to the friends callbacks whatever mAction held meanwhile.
                        mAction = FB_GET_FRIENDS_IN_GAME;
                        if (response.getError() != null) {
                            handleFacebookResultFail(FB_ERROR_OTHER_ERROR, null);
                        } else {
                            mResult = response.getRawResponse();
                            handleFacebookResultOK();
                        }
                    }
                });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,link,picture.width(80).height(80)");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Queues the invitable-friends fetch on the UI thread.
     */
    public static void getInviteableFriends() {
        GameAppInfo.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getInviteableFriendsInner();
            }
        });
    }

    /**
     * Without user_friends, a permission login starts instead. If it succeeds,
     * handleFacebookResultOK resumes with the fetch; if it is declined, a failed friends list is
     * reported.
     */
    private static void getInviteableFriendsInner() {
        if (hasPermission("user_friends")) {
            getInviteableFriendsInnerWithoutPermissionCheck();
        } else {
            grantPermissionInner("user_friends");
        }
    }

    private static void getInviteableFriendsInnerWithoutPermissionCheck() {
        // Cleared so that pages from an earlier fetch are not mixed into this one;
        // parseInviteableFriends recreates the array on the first page.
        mInviteableFriends = null;
        final GraphRequest request = GraphRequest.newGraphPathRequest(
                AccessToken.getCurrentAccessToken(),
                "me/invitable_friends",
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        // Application code for users friends
                        Log.d(TAG, "get friends respons: " + response.getRawResponse());
                        // An error on the first page reports a failure; mAction is set here
                        // because nothing set it when the fetch began.
                        if (response.getError() != null) {
                            mAction = FB_GET_INVITABLE_FRIENDS;
                            handleFacebookResultFail(FB_ERROR_OTHER_ERROR, null);
                        } else {
                            // The raw first page is kept in mResult, but the final result for this
                            // action is built from mInviteableFriends.
                            mResult = response.getRawResponse();
                            try {
                                // Each parsed page leads to the next-page request; a parse failure
                                // has already reported the outcome and stops paging.
                                if (parseInviteableFriends(response)) {
                                    getNextPageInviteableFriendsInner(response);
                                }
                            } catch (Exception e) {
                                mAction = FB_GET_INVITABLE_FRIENDS;
                                handleFacebookResultFail(FB_ERROR_OTHER_ERROR, null);
                            }
                        }
                    }
                }
        );
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,picture.width(84).height(84)");
        // Asks for up to 250 friends per page; for instance, 600 friends could arrive as pages of
        // 250, 250 and 100, appended into one array.
        parameters.putString("limit", "250");
        request.setParameters(parameters);
        request.executeAsync();
    }

    public static boolean getIsOldLogic() {
        return mIsOldLogic;
    }

    /**
     * Follows the paging link of the given response. Each page's callback calls this again with
     * its own response, so pages are fetched one after another. When no next request exists, the
     * gathered array is delivered through the OK handler.
     */
    private static void getNextPageInviteableFriendsInner(GraphResponse response) {
        final GraphRequest nextRequest = response.getRequestForPagedResults(GraphResponse.PagingDirection.NEXT);
        if (nextRequest != null) {
            nextRequest.setCallback(new GraphRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse response) {
                    // Application code for users friends
                    if (response.getError() != null) {
                        // An error on any later page reports a failed friends list; the pages
                        // gathered so far are not delivered.
                        mAction = FB_GET_INVITABLE_FRIENDS;
                        handleFacebookResultFail(FB_ERROR_OTHER_ERROR, null);
                    } else {
                        // handle result, then continue get next page
                        if (parseInviteableFriends(response)) {
                            getNextPageInviteableFriendsInner(response);
                        }
                    }
                }
            });
            // send a batch request
            Bundle parameters = new Bundle();
            nextRequest.setParameters(parameters);
            GraphRequest.executeBatchAsync(nextRequest);
        } else {
            // no more next page
            mAction = FB_GET_INVITABLE_FRIENDS;
            handleFacebookResultOK();
        }
    }

    /**
     * Sets mAction first, so that a missing login is reported through the same login-failure
     * callback that a failed fetch uses.
     */
    public static void getUserInfo() {
        mAction = FB_GET_USER_INFO;
        if (!checkLogin()) {
            Log.d(TAG, "get uesr info need login!");
            handleFacebookResultFail(FB_ERROR_NEED_LOGIN, null);
        } else {
            Log.d(TAG, "get uesr info dosn't need login!");
            GameAppInfo.getMainActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getUserInfoInner();
                }
            });
        }
    }

    /**
     * Requests id, name and picture for the current user; on success the raw JSON goes to mResult
     * and the OK handler extracts id and name.
     */
    private static void getUserInfoInner() {
        GraphRequest request = GraphRequest.newMeRequest(
                AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject jsonObj, GraphResponse response) {
                        FacebookRequestError error = response.getError();
                        mAction = FB_GET_USER_INFO;
                        if (error != null) {
                            Log.d(TAG, "get user info error: " + error.toString());
                            handleFacebookResultFail(FB_ERROR_OTHER_ERROR, null);
                        } else {
                            Log.d(TAG, "get user info success: " + response.getRawResponse());
                            mResult = response.getRawResponse();
                            handleFacebookResultOK();
                        }
                    }
                });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,picture");
        request.setParameters(parameters);
        request.executeAsync();
        mAction = FB_GET_USER_INFO;
    }

    /**
     * When the scope is already granted, this does nothing and queues no callback.
     */
    public static void grantPermission(final String _scope_name) {
        if (!hasPermission(_scope_name)) {
            GameAppInfo.getMainActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    grantPermissionInner(_scope_name);
                }
            });
        }
    }

    /**
     * Only user_friends (a read permission) and publish_actions (a publish permission) start a
     * login; any other scope leaves mAction and mResult unchanged. Exceptions from the login call
     * are swallowed. mResult carries the scope so the result handlers know which step to resume or
     * fail.
     */
    private static void grantPermissionInner(String scope_name) {
        try {
            if (scope_name.equals("user_friends")) {
                LoginManager.getInstance().logInWithReadPermissions(
                        GameAppInfo.getMainActivity(),
                        Arrays.asList(scope_name));
                mAction = FB_GRANT_PERMISSION;
                mResult = scope_name;
            } else if (scope_name.equals("publish_actions")) {
                LoginManager.getInstance().logInWithPublishPermissions(
                        GameAppInfo.getMainActivity(),
                        Arrays.asList(scope_name));
                mAction = FB_GRANT_PERMISSION;
                mResult = scope_name;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Forwards activity results to the shared CallbackManager, which is how the login and dialog
     * callbacks registered with it get invoked; initFacebookSdk must have created it first.
     */
    public static void handleActivityResult(int requestCode, int resultCode, Intent data) {
        callback_manager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Takes and clears mAction on the calling thread, then queues the failure callback for that
     * action on the GL thread; with no pending action, nothing is queued.
     */
    private static void handleFacebookResultFail(int errorCode, Object result) {
        Log.e(TAG, "facebook fail " + mAction + " error " + errorCode);
        final String call_name = mAction;
        mAction = null;
        if (call_name != null) {
            // The SoCailUtils call is made inside a runnable queued on the game's GL view, not on
            // the thread that delivered the SDK result.
            GameActivity.gameActivity.mGLView.queueEvent(new Runnable() { public void run() {
                // A failed login and a failed user-info fetch both report a failed login with
                // empty fields, in the form chosen by mIsOldLogic.
                if (FB_LOGIN.equals(call_name)) {
                    if (getIsOldLogic()) {
                        SoCailUtils.onFBLoginSucess(false, "", "", "");
                    } else {
                        SoCailUtils.FBOnLogin(false, "", "", "", "");
                    }
                } else if (FB_GET_FRIENDS_IN_GAME.equals(call_name) || FB_GET_INVITABLE_FRIENDS.equals(call_name)) {
                    SoCailUtils.FBOnGetFriendsListFailed("");
                } else if (FB_SEND_GAME_REQUEST.equals(call_name)) {
                    SoCailUtils.FBOnSendGiftFailed("");
                } else if (FB_SHARE.equals(call_name)) {
                    SoCailUtils.FBOnShareLinkFailed("");
                } else if (FB_INVITE_FRIENDS.equals(call_name)) {
                    SoCailUtils.FBOnInviteFriendsFailed("");
                } else if (FB_GET_USER_INFO.equals(call_name)) {
                    if (getIsOldLogic()) {
                        SoCailUtils.onFBLoginSucess(false, "", "", "");
                    } else {
                        SoCailUtils.FBOnLogin(false, "", "", "", "");
                    }
                } else if (FB_GRANT_PERMISSION.equals(call_name)) {
                    // A declined user_friends grant is reported as a failed friends list: mAction
                    // is switched and this method re-enters, queueing a second runnable. A
                    // declined publish_actions grant fails the pending story share.
                    if (mResult != null) {
                        String permission = mResult;
                        if (permission != null) {
                            if (permission.equals("user_friends")) {
                                mAction = FB_GET_FRIENDS_IN_GAME;
                                handleFacebookResultFail(FB_ERROR_USER_CANCELLED, null);
                            } else if (permission.equals("publish_actions")) {
                                SoCailUtils.FBOnShareGraphStoryFailed("");
                            }
                        }
                    }
                } else if (FB_SHARE_STORY.equals(call_name)) {
                    SoCailUtils.FBOnShareGraphStoryFailed("");
                }
            } });
        }
    }

    /**
     * Takes and clears mAction, then queues the success handling for it on the GL thread; mResult
     * is read there when the runnable runs.
     */
    private static void handleFacebookResultOK() {
        Log.d(TAG, "facebook ok:" + mAction + ":" + mResult);
        final String call_name = mAction;

        mAction = null;
        if (call_name != null) {
            GameActivity.gameActivity.mGLView.queueEvent(new Runnable() { public void run() {
                // A login success, including the already-logged-in path, continues with a
                // user-info fetch; the game hears of the login only when that fetch finishes.
                if (FB_LOGIN.equals(call_name)) {
                    getUserInfo();
                } else if (FB_GET_USER_INFO.equals(call_name)) {
                    if (mResult != null) {
                        try {
                            Log.e(TAG, mResult);
                            JSONObject json = new JSONObject(mResult);
                            String uid = json.getString("id");
                            String name = json.getString("name");
                            String access_token = getAccessToken();

                            // Argument order differs: the old form passes (true, uid, token,
                            // name), the new one passes (true, uid, name, token, "").
                            if (getIsOldLogic()) {
                                SoCailUtils.onFBLoginSucess(true, uid, access_token, name);
                            } else {
                                SoCailUtils.FBOnLogin(true, uid, name, access_token, "");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // With no stored user JSON, success is still reported, with empty fields.
                        if (getIsOldLogic()) {
                            SoCailUtils.onFBLoginSucess(true, "", "", "");
                        } else {
                            SoCailUtils.FBOnLogin(true, "", "", "", "");
                        }
                    }
                } else if (FB_GET_FRIENDS_IN_GAME.equals(call_name)) {
                    if (mResult == null) {
                        SoCailUtils.FBOnGetFriendsListFailed("");
                    } else {
                        try {
                            // replaceFirst takes a regex and renames only the first occurrence,
                            // turning {"data":[...],"paging":{...}} into
                            // {"friendList":[...],"paging":{...}}.
                            SoCailUtils.FBOnGetFriendsListSucceeded(mResult.replaceFirst("data",
                                    "friendList"));
                        } catch (Exception e) {
                            Log.e(TAG, e.toString());
                            SoCailUtils.FBOnGetFriendsListFailed("");
                        }
                    }
                } else if (FB_GET_INVITABLE_FRIENDS.equals(call_name)) {
                    if (mInviteableFriends == null) {
                        SoCailUtils.FBOnGetFriendsListFailed("");
                    } else {
                        try {
                            // Wraps the gathered pages as {"friendList":[...]}, the same key the
                            // in-game friends result uses.
                            JSONObject jsonObj = new JSONObject();
                            jsonObj.put("friendList", mInviteableFriends);
                            SoCailUtils.FBOnGetFriendsListSucceeded(jsonObj.toString());
                        } catch (Exception e) {
                            SoCailUtils.FBOnGetFriendsListFailed("");
                        }
                    }
                } else if (FB_INVITE_FRIENDS.equals(call_name)) {
                    // A null result, as from inviteFriends with no app link, is passed on as an
                    // empty string.
                    SoCailUtils.FBOnInviteFriendsSucceeded(mResult != null ? mResult : "");
                } else if (FB_SEND_GAME_REQUEST.equals(call_name)) {
                    SoCailUtils.FBOnSendGiftSuccess(mResult != null ? mResult : "");
                } else if (FB_SHARE.equals(call_name)) {
                    SoCailUtils.FBOnShareLinkSuccess("");
                } else if (FB_GRANT_PERMISSION.equals(call_name)) {
                    // A successful grant resumes what was waiting on it: either the
                    // invitable-friends fetch, or the story parked in mStoryAction and
                    // mStoryParam, which is posted from the UI thread.
                    if (mResult != null) {
                        String permission = mResult;
                        if (permission.equals("user_friends")) {
                            getInviteableFriendsInnerWithoutPermissionCheck();
                        } else if (permission.equals("publish_actions")) {
                            GameAppInfo.getMainActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    shareGraphStoryInner(mStoryAction, mStoryParam);
                                }
                            });
                        }
                    } else {
                        SoCailUtils.FBOnInviteFriendsFailed("");
                    }
                } else if (FB_SWITCHUSER.equals(call_name)) {
                    // A switched-in account is treated like a fresh login and continues with a
                    // user-info fetch.
                    getUserInfo();
                } else if (FB_SHARE_STORY.equals(call_name)) {
                    SoCailUtils.FBOnShareGraphStorySucceeded("");
                }
                // Cleared after dispatch, so the payload is not read by the handler for a later
                // operation.
                mResult = null;
            } });
        }
    }

    /**
     * Checks the granted-permission set of the current token without looking at expiry; no token
     * means false.
     */
    private static boolean hasPermission(String scope_name) {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null && accessToken.getPermissions().contains(scope_name)) {
            return true;
        }

        return false;
    }

    public static boolean hasPublishPermission() {

        return hasPermission("publish_actions");
    }

    /**
     * Creates the shared CallbackManager and registers the single login callback. Login,
     * switch-user and permission-grant flows all report through that callback, routed by mAction.
     * This must run before any dialog or login call and before handleActivityResult.
     */
    public static void initFacebookSdk() {
        Log.d(TAG, "facebook initFacebookSdk");
        FacebookSdk.sdkInitialize(GameAppInfo.getAppContext());
        callback_manager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callback_manager,
            new FacebookCallback<LoginResult>() {
                @Override
                public void onCancel() {
                    Log.d(TAG, "login facebook cancelled!");
                    handleFacebookResultFail(FB_ERROR_USER_CANCELLED, null);
                }

                @Override
                public void onError(FacebookException exception) {
                    Log.d(TAG, "login face book error:" + exception.toString());
                    handleFacebookResultFail(FB_ERROR_OTHER_ERROR, null);
                }

                @Override
                public void onSuccess(LoginResult loginResult) {
                    handleFacebookResultOK();
                }
            }
        );
    }

    /**
     * A null app link skips the dialog and reports an invite success at once, with an empty
     * result.
     */
    public static void inviteFriends(final String app_link, final String preview_image_url, final String friendList) {
        if (app_link == null) {
            mAction = FB_INVITE_FRIENDS;
            mResult = null;
            handleFacebookResultOK();
        } else {
            GameAppInfo.getMainActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    inviteFriendsInner(app_link, preview_image_url, friendList);
                }
            });
        }
    }

    /**
     * Shows the app-invite dialog only when the SDK reports it can; on success, the returned data
     * bundle, as a string, becomes the result.
     */
    private static void inviteFriendsInner(String app_link, String preview_image_url, String friendList) {
        if (AppInviteDialog.canShow()) {
            AppInviteContent content = new AppInviteContent.Builder()
                    .setApplinkUrl(app_link)
                    .setPreviewImageUrl(preview_image_url)
                    .build();

            AppInviteDialog dialog = new AppInviteDialog(GameAppInfo.getMainActivity());
            dialog.registerCallback(callback_manager, new FacebookCallback<AppInviteDialog.Result>() {
                @Override
                public void onCancel() {
                    Log.d(TAG, "invite cancelled!");
                    handleFacebookResultFail(FB_ERROR_USER_CANCELLED, null);
                }

                @Override
                public void onError(FacebookException exception) {
                    Log.d(TAG, "invite failed: " + exception.toString());
                    handleFacebookResultFail(FB_ERROR_OTHER_ERROR, null);
                }

                @Override
                public void onSuccess(AppInviteDialog.Result result) {
                    Log.d(TAG, "invite success: " + result.getData().toString());
                    mAction = FB_INVITE_FRIENDS;
                    mResult = result.getData().toString();
                    handleFacebookResultOK();
                }
            });
            dialog.show(content);
            // Set after show because the cancel and error callbacks arrive later through
            // handleActivityResult and rely on this value; onSuccess sets it again itself.
            mAction = FB_INVITE_FRIENDS;
        }
    }

    /**
     * Sends game requests as invitations to the recipients in the to argument; a success without a
     * request id counts as a failure.
     */
    private static void inviteFriendsInnerV2(String title, String message, String to) {
        if (GameRequestDialog.canShow()) {
            GameRequestDialog dialog = new GameRequestDialog(GameAppInfo.getMainActivity());
            dialog.registerCallback(callback_manager, new FacebookCallback<GameRequestDialog.Result>() {
                @Override
                public void onCancel() {
                    Log.d(TAG, "invite cancelled!");
                    handleFacebookResultFail(FB_ERROR_USER_CANCELLED, null);
                }

                @Override
                public void onError(FacebookException exception) {
                    Log.d(TAG, "invite failed: " + exception.toString());
                    handleFacebookResultFail(FB_ERROR_OTHER_ERROR, null);
                }

                @Override
                public void onSuccess(GameRequestDialog.Result result) {
                    mAction = FB_INVITE_FRIENDS;
                    Log.d(TAG, "invite success: " + result.toString());
                    if (result.getRequestId() != null) {
                        mResult = result.getRequestId();
                        handleFacebookResultOK();
                    } else {
                        handleFacebookResultFail(FB_ERROR_OTHER_ERROR, null);
                    }
                }
            });
            dialog.show(new GameRequestContent.Builder()
                    .setTitle(title)
                    .setMessage(message)
                    .setTo(to)
                    .build());
            mAction = FB_INVITE_FRIENDS;
        }
    }

    /**
     * Queues the game-request invitation on the UI thread.
     */
    public static void inviteFriendsV2(final String _inviteTitle,
                                       final String _inviteMsg,
                                       final String _friendsList) {
        GameAppInfo.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                inviteFriendsInnerV2(_inviteTitle, _inviteMsg, _friendsList);
            }
        });
    }

    /**
     * Marks a login and clears mResult. An unexpired token skips the login UI and goes straight to
     * the OK path, which then fetches user info.
     */
    public static void login() {
        Log.d(TAG, "facebook login");
        mAction = FB_LOGIN;
        mResult = null;
        if (checkLogin()) {
            Log.d(TAG, "already login");
            handleFacebookResultOK();
        } else {
            GameAppInfo.getMainActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loginInner(GameAppInfo.getMainActivity());
                }
            });
        }
    }

    /**
     * Tries the native app first with a web fallback and asks for public_profile and email; the
     * outcome arrives through the login callback from initFacebookSdk.
     */
    private static void loginInner(Activity activity) {
        LoginManager.getInstance().setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
        List<String> permissionNeeds = new ArrayList<>();
        // 基本权限
        permissionNeeds.add("public_profile");
        permissionNeeds.add("email");
        LoginManager.getInstance().logInWithReadPermissions(activity, permissionNeeds);
    }

    /**
     * Logs out only when a valid token exists; no result callback is queued either way.
     */
    public static void logout() {
        if (!checkLogin()) {
            Log.d(TAG, "already logout!");
        } else {
            Log.d(TAG, "logout the facebook!");
            LoginManager.getInstance().logOut();
        }
    }

    /**
     * Appends one page of "data" entries and returns true. If parsing fails, the friends gathered
     * so far are delivered as a success, or a failure is reported when none were gathered, and it
     * returns false so that paging stops.
     */
    private static boolean parseInviteableFriends(GraphResponse response) {
        try {
            JSONObject jsonObject = response.getJSONObject();
            JSONArray array = jsonObject.getJSONArray("data");


            // Created on the first page so that later pages append to the same array.
            if (mInviteableFriends == null) {
                mInviteableFriends = new JSONArray();
            }


            for(int i = 0; i < array.length(); i++){
                mInviteableFriends.put(array.get(i));
            }
            return true;
        } catch (Exception e) {
            if (mInviteableFriends != null) {
                mAction = FB_GET_INVITABLE_FRIENDS;
                handleFacebookResultOK();
            } else {
                mAction = FB_GET_INVITABLE_FRIENDS;
                handleFacebookResultFail(FB_ERROR_OTHER_ERROR, null);
            }
            return false;
        }
    }

    /**
     * Without a valid login this only logs; no failure callback is queued.
     */
    public static void sendGameRequest(final String _user_id,
                                       final String _action,
                                       final String _object_id,
                                       final String _message,
                                       final String _title) {
        if (!checkLogin()) {
            Log.d(TAG, "need login");
        } else {
            GameAppInfo.getMainActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sendGameRequestInner(_user_id, _action, _object_id, _message, _title);
                }
            });
        }
    }



    private static void sendGameRequestInner(String user_id,
                                             String action,
                                             String object_id,
                                             String message,
                                             String title) {
        // Maps "send", "askfor" and "turn" to SDK action types; any other string leaves it null,
        // and the request is then built without an action type or object id.
        GameRequestContent.ActionType actionType = null;
        if (action.equals("send")) {
            actionType = GameRequestContent.ActionType.SEND;
        } else if (action.equals("askfor")) {
            actionType = GameRequestContent.ActionType.ASKFOR;
        } else if (action.equals("turn")) {
            actionType = GameRequestContent.ActionType.TURN;
        }

        //check action type
        GameRequestContent content;
        if(actionType == null) {
            content = new GameRequestContent.Builder()
                    .setTo(user_id)
                    .setTitle(title)
                    .setMessage(message)
                    .build();
        } else {
            content = new GameRequestContent.Builder()
                    .setTo(user_id)
                    .setActionType(actionType)
                    .setObjectId(object_id)
                    .setTitle(title)
                    .setMessage(message)
                    .build();
        }

        GameRequestDialog dialog = new GameRequestDialog(GameAppInfo.getMainActivity());
        dialog.registerCallback(callback_manager, new FacebookCallback<GameRequestDialog.Result>() {
            @Override
            public void onCancel() {
                Log.d(TAG, "send request cancelled!");
                handleFacebookResultFail(FB_ERROR_USER_CANCELLED, null);
            }
            @Override
            public void onError(FacebookException exception) {
                Log.d(TAG, "send request error: " + exception.toString());
                handleFacebookResultFail(FB_ERROR_OTHER_ERROR, null);
            }
            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                Log.d(TAG, "send request success: " + result.getRequestId());
                if (result.getRequestId() != null) {
                    mResult = result.getRequestId();
                    handleFacebookResultOK();
                } else {
                    handleFacebookResultFail(FB_ERROR_OTHER_ERROR, null);
                }
            }
        });
        // Set before canShow so that both the immediate failure below and the dialog callbacks are
        // reported as gift-send outcomes; onSuccess does not set mAction itself.
        mAction = FB_SEND_GAME_REQUEST;
        if (dialog.canShow(content)) {
            dialog.show(content);
        } else {
            handleFacebookResultFail(FB_ERROR_OTHER_ERROR, null);
        }
    }

    public static void setIsOldLogic(boolean isOld) {
        mIsOldLogic = isOld;
    }

    /**
     * Queues shareInner on the UI thread.
     */
    public static void share(String _content_type, Bundle _params) {
        GameAppInfo.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                shareInner(_content_type, _params);
            }
        });
    }

    /**
     * Collects each non-empty title, description, image and url under og: keys, plus og:type from
     * ogType when objectType is non-empty. In that case the collected map becomes a JSON string
     * stored under the objectType key, with fb:explicitly_shared set to "true". For instance,
     * objectType "level", ogType "game.level" and title "Win" give params["level"] holding a JSON
     * object with og:type and og:title.
     */
    public static void shareGraphStory(String ogType, String objectType,
                                       String _actionType, String title,
                                       String description, String image, String url) {

        Bundle data = new Bundle();
        if (objectType != null && !objectType.equals("")) {
            data.putString("og:type", ogType);
        }
        if (!(title == null) && !(title.equals(""))) {
            data.putString("og:title", title);
        }
        if (!(description == null) && !(description.equals(""))) {
            data.putString("og:description", description);
        }
        if (!(image == null) && !(image.equals(""))) {
            data.putString("og:image", image);
        }
        if (!(url == null) && !(url.equals(""))) {
            data.putString("og:url", url);
        }

        Bundle params = new Bundle();
        if (objectType != null && !objectType.equals("")) {
            JSONObject ogObject = new JSONObject();
            for (String k : data.keySet()) {
                try {
                    ogObject.put(k, data.get(k));
                } catch (JSONException e) {
                    SoCailUtils.FBOnShareGraphStoryFailed("failed");
                    return;
                }
            }

            params.putString(objectType, ogObject.toString());
            params.putString("fb:explicitly_shared", "true");
        }



        if (hasPermission("publish_actions")) {
            GameAppInfo.getMainActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    shareGraphStoryInner(_actionType, params);
                }
            });
        } else {
            // Parked until the grant succeeds; the FB_GRANT_PERMISSION branch of
            // handleFacebookResultOK then posts them from the UI thread.
            mStoryAction = _actionType;
            mStoryParam = params;
            grantPermission("publish_actions");
        }
    }

    /**
     * Posts the story to the Graph path /me/<actionType>, with params as its parameters; for
     * instance, "game:complete" gives "/me/game:complete". A null response reports nothing, and an
     * exception while building or sending returns before mAction is set.
     */
    private static void shareGraphStoryInner(String actionType, Bundle params) {
        try {
            // post action to the user timeline
            String fullPath = String.format("/me/%s", actionType);
            GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), fullPath, params, HttpMethod.POST, new GraphRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse response) {
                    if (response != null) {
                        if(response.getError() == null) {
                            //request sucess
                            FacebookInterface.handleFacebookResultOK();
                        } else {
                            FacebookInterface.handleFacebookResultFail(FB_ERROR_OTHER_ERROR, null);
                        }
                    }
                }
            });
            request.executeAsync();
        } catch(Exception e) {
            return;
        }
        // Marks the pending action after the request is queued; the completion handlers read it to
        // choose the story callbacks.
        mAction = FB_SHARE_STORY;
    }
    /**
     * Parses the JSON text, reads its myType value, and stores the whole unchanged text under that
     * key; for instance, {"myType":"level","og:title":"Win"} ends up in params["level"]. No
     * permission check is made here. Invalid JSON or a missing myType reports a story failure
     * directly, without going through the GL queue.
     */
    public static void shareGraphStoryTemper(String ogObjUtf8, String _actionType) {

        Bundle params = new Bundle();
        try {
            JSONObject ogObj = new JSONObject(ogObjUtf8);
            params.putString(ogObj.getString("myType"), ogObjUtf8);
            GameAppInfo.getMainActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    shareGraphStoryInner(_actionType, params);
                }
            });
        } catch(Exception e){
            SoCailUtils.FBOnShareGraphStoryFailed("failed");
        }
    }

    /**
     * Registers the share callbacks on the shared CallbackManager and marks FB_SHARE before
     * checking the content type, so even a parameter error is reported as a link-share failure.
     */
    private static void shareInner(String contentType, Bundle params) {
        ShareDialog dialog = new ShareDialog(GameAppInfo.getMainActivity());
        dialog.registerCallback(callback_manager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onCancel() {
                Log.d(TAG, "share cancelled!");
                handleFacebookResultFail(FB_ERROR_USER_CANCELLED, null);
            }

            @Override
            public void onError(FacebookException exception) {
                Log.d(TAG, "share failed: " + exception.toString());
                handleFacebookResultFail(FB_ERROR_OTHER_ERROR, null);
            }

            @Override
            public void onSuccess(Sharer.Result result) {
                Log.d(TAG, "share success " + result.getPostId());
                // The post id comes only with publish permission; a share without it succeeded too.
                mResult = result.getPostId();
                handleFacebookResultOK();
            }

        });
        String link = null;
        String title = "";
        String description = "";
        String image = "";
        String caption = "";
        mAction = FB_SHARE;
        if (contentType.equals(FB_SHARE_LINKS)) {
            // Reads TITLE, DESCRIPTION, URL, IMAGE and CAPTION from the bundle; an exception while
            // building or showing the content reports a share failure.
            title = params.getString("TITLE");
            description = params.getString("DESCRIPTION");
            link = params.getString("URL");
            image = params.getString("IMAGE");
            caption = params.getString("CAPTION");
            try {
                ShareLinkContent content = new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse(image))
                        .build();
                dialog.show(content);
            } catch (Exception e) {
                Log.e(TAG, "share link failed:" + e.getMessage());
                handleFacebookResultFail(FB_ERROR_OTHER_ERROR, null);
            }
        } else {
            Log.d(TAG, "param error!");
            handleFacebookResultFail(FB_ERROR_PARAMS_ERROR, null);
        }
    }

    public static void sharelinkWithGraphAPIInner(String contentType, Bundle params){
    }

    /**
     * Queues a logout followed by a fresh login on the UI thread.
     */
    public static void switchuser() {
        GameAppInfo.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switchuserInner(GameAppInfo.getMainActivity());
            }
        });
    }

    /**
     * Logs out first, clearing the current login, then logs in again with email and
     * public_profile. Success comes through the login callback as FB_SWITCHUSER and then fetches
     * user info.
     */
    private static void switchuserInner(Activity activity) {
        LoginManager.getInstance().logOut();
        LoginManager.getInstance().setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
        mAction = FB_SWITCHUSER;
        List<String> permissionNeeds = new ArrayList<>();
        // 基本权限
        permissionNeeds.add("email");
        permissionNeeds.add("public_profile");
        LoginManager.getInstance().logInWithReadPermissions(activity, permissionNeeds);
        Log.d(TAG, "switch uesr!");
    }
}
