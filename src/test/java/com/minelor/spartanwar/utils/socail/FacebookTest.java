package com.minelor.spartanwar.utils.socail;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static com.minelor.spartanwar.TestLogs.awaitEngine;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.minelor.spartanwar.GameActivity;
import com.minelor.spartanwar.TestLogs;
import com.minelor.spartanwar.utils.common.CommonUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
    private static final String LOGIN = "com.facebook.LOGIN", REQUEST = "com.facebook.GAME_REQUEST";
    private static final String STORY = "FBOnShareGraphStory";
    private GameActivity a;

    @Before
    public void start() {
        AccessToken.setCurrentAccessToken(null);
        a = Robolectric.buildActivity(GameActivity.class).setup().get();
        GraphRequest.putGraphAnswer("me", "{\"id\":\"42\",\"name\":\"Ann\"}");
    }

    // The engine calls in from its GL thread.
    private void gl(Runnable r) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        CommonUtils.runOnGLThread(() -> { r.run(); done.countDown(); });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent screen(String action) {
        IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(action, r.intent.getAction());
        return r.intent;
    }

    private void answer(String action, int code, String... extras) {
        Intent data = new Intent();
        for (int i = 0; i < extras.length; i += 2) data.putExtra(extras[i], extras[i + 1]);
        shadowOf(a).receiveResult(screen(action), code, data);
    }

    private void loginOk() {
        answer(LOGIN, RESULT_OK, "user_id", "42", "access_token", "tok");
    }

    private static void token(String... permissions) {
        AccessToken.setCurrentAccessToken(new AccessToken("tok", "42", Arrays.asList(permissions),
                new Date(System.currentTimeMillis() + 3600000)));
    }

    @Test
    public void loginAndSocialCallsReachTheEngine() throws Exception {
        gl(SoCailUtils::FB_Login);
        loginOk();
        awaitEngine("FBOnLogin(true, 42, Ann, tok, )", 1);
        assertTrue(SoCailUtils.FB_IsLogin());
        assertEquals("tok", SoCailUtils.FB_GetAccessToken());
        assertFalse(SoCailUtils.FB_HasPublishPermission());

        GraphRequest.putGraphAnswer("/me/friends", "{\"data\":[{\"id\":\"7\"}]}");
        gl(SoCailUtils::FB_GetFriendList);
        awaitEngine("FBOnGetFriendsListSucceeded({\"friendList\":[{\"id\":\"7\"}]})", 1);
        gl(() -> SoCailUtils.FB_InviteFriends("q", "d", "T", "M", "7"));
        answer(REQUEST, RESULT_OK, "request_id", "r1");
        awaitEngine("FBOnInviteFriendsSucceeded(r1)", 1);
        gl(() -> SoCailUtils.FB_ShareLink("http://u", "T", "C", "D", "http://i"));
        answer("com.facebook.SHARE", RESULT_OK, "post_id", "p1");
        awaitEngine("FBOnShareLinkSuccess()", 1);
        // Without publish permission a share brings no post id, and it is still a success.
        gl(() -> SoCailUtils.FB_ShareLink("http://u", "T", "C", "D", "http://i"));
        answer("com.facebook.SHARE", RESULT_OK);
        awaitEngine("FBOnShareLinkSuccess()", 2);
        gl(() -> FacebookInterface.inviteFriends("app://l", "http://i", "7"));
        answer("com.facebook.APP_INVITE", RESULT_OK, "didComplete", "1");
        awaitEngine("FBOnInviteFriendsSucceeded(Bundle[{didComplete=1}])", 1);

        SoCailUtils.FB_Logout();
        assertFalse(SoCailUtils.FB_IsLogin());
        assertEquals("", SoCailUtils.FB_GetAccessToken());
    }

    @Test
    public void oldAndNewLoginCallbacks() throws Exception {
        gl(SoCailUtils::FaceBookLogin);
        answer(LOGIN, RESULT_CANCELED);
        awaitEngine("onFBLoginSucess(false, , , )", 1);
        gl(SoCailUtils::FB_Login);
        answer(LOGIN, RESULT_OK, "error", "x");
        awaitEngine("FBOnLogin(false, , , , )", 1);
        gl(SoCailUtils::FaceBookLogin);
        loginOk();
        awaitEngine("onFBLoginSucess(true, 42, tok, Ann)", 1);
        // Already logged in: no screen, straight to user info.
        gl(SoCailUtils::FB_Login);
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        awaitEngine("FBOnLogin(true, 42, Ann, tok, )", 1);
        SoCailUtils.CloseSession();
        assertFalse(SoCailUtils.FB_IsLogin());
        // An expired token asks for a new login.
        AccessToken.setCurrentAccessToken(new AccessToken("old", "42", Arrays.asList("public_profile"), new Date(1000)));
        assertFalse(SoCailUtils.FB_IsLogin());
        gl(SoCailUtils::FB_Login);
        loginOk();
        awaitEngine("FBOnLogin(true, 42, Ann, tok, )", 2);
    }

    @Test
    public void grantRoutesToTheRequestThatNeededIt() throws Exception {
        token("public_profile");
        GraphRequest.putGraphAnswer("me/invitable_friends",
                "{\"data\":[{\"id\":\"1\"}],\"paging\":{\"next\":\"me/invitable_friends?after=x\"}}");
        GraphRequest.putGraphAnswer("me/invitable_friends?after=x", "{\"data\":[{\"id\":\"2\"}]}");
        gl(SoCailUtils::FB_GetInviteableFriends);
        loginOk();
        awaitEngine("FBOnGetFriendsListSucceeded({\"friendList\":[{\"id\":\"1\"},{\"id\":\"2\"}]})", 1);
        gl(() -> SoCailUtils.FB_ShareGraphStory("ns", "obj", "cook", "T", "D", "P", "U"));
        loginOk();
        awaitEngine(STORY + "Succeeded()", 1);
        assertTrue(TestLogs.messages("GraphRequest").stream().anyMatch(m -> m.startsWith("POST me/cook")));

        token("public_profile");
        gl(SoCailUtils::FB_GetInviteableFriends);
        answer(LOGIN, RESULT_CANCELED);
        awaitEngine("FBOnGetFriendsListFailed()", 1);
        gl(() -> SoCailUtils.FB_ShareGraphStory("ns", "obj", "cook", "T", "D", "P", "U"));
        answer(LOGIN, RESULT_CANCELED);
        awaitEngine(STORY + "Failed()", 1);
    }

    @Test
    public void storiesPostAtOnceWithPublishPermission() throws Exception {
        token("publish_actions");
        gl(() -> SoCailUtils.FB_ShareGraphStory("ns", "obj", "cook", "T", "D", "P", "U"));
        awaitEngine(STORY + "Succeeded()", 1);
        gl(() -> SoCailUtils.FB_ShareGraphStoryTemper("{\"myType\":\"dish\"}", "eat"));
        awaitEngine(STORY + "Succeeded()", 2);
        assertTrue(TestLogs.messages("GraphRequest").contains("POST me/eat Bundle[{dish={\"myType\":\"dish\"}}]"));
        gl(() -> SoCailUtils.FB_ShareGraphStoryTemper("{\"t\":1}", "eat"));
        awaitEngine(STORY + "Failed(failed)", 1);
    }

    @Test
    public void errorsReachTheFailureCallbacks() throws Exception {
        gl(SoCailUtils::FB_GetFriendList);
        awaitEngine("FBOnGetFriendsListFailed()", 1);
        token("user_friends");
        GraphRequest.putGraphAnswer("me/invitable_friends",
                "{\"data\":[{\"id\":\"1\"}],\"paging\":{\"next\":\"me/invitable_friends?after=gone\"}}");
        gl(SoCailUtils::FB_GetInviteableFriends);
        awaitEngine("FBOnGetFriendsListFailed()", 2);
        // A page that can't be read is reported once, and paging stops there.
        GraphRequest.putGraphAnswer("me/invitable_friends", "{}");
        gl(SoCailUtils::FB_GetInviteableFriends);
        awaitEngine("FBOnGetFriendsListFailed()", 3);
        gl(() -> { });
        assertEquals(3, Collections.frequency(TestLogs.engineCalls(), "FBOnGetFriendsListFailed()"));
        gl(() -> SoCailUtils.FB_ShareLink("http://u", "T", "C", "D", null));
        awaitEngine("FBOnShareLinkFailed()", 1);
        gl(() -> SoCailUtils.FB_ShareLink("http://u", "T", "C", "D", "http://i"));
        answer("com.facebook.SHARE", RESULT_CANCELED);
        awaitEngine("FBOnShareLinkFailed()", 2);
    }

    @Test
    public void giftsGoToTheirRecipientsOnlyWhenLoggedIn() throws Exception {
        gl(() -> SoCailUtils.FB_SendGift("q", "M", "T", "a\u0001b"));
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        token("public_profile");
        gl(() -> SoCailUtils.FB_SendGift("q", "M", "T", "a\u0001b"));
        Intent i = shadowOf(a).peekNextStartedActivityForResult().intent;
        assertEquals("a,b", i.getStringExtra("to"));
        assertEquals("SEND", i.getStringExtra("action_type"));
        answer(REQUEST, RESULT_OK, "request_id", "g1");
        awaitEngine("FBOnSendGiftSuccess(g1)", 1);
        // An unknown action type sends the request without a type or object.
        gl(() -> FacebookInterface.sendGameRequest("c", "poke", "obj", "M", "T"));
        i = shadowOf(a).peekNextStartedActivityForResult().intent;
        assertNull(i.getStringExtra("action_type"));
        assertNull(i.getStringExtra("object_id"));
        answer(REQUEST, RESULT_OK, "request_id", "g2");
        awaitEngine("FBOnSendGiftSuccess(g2)", 1);
    }

    @Test
    public void byte2hexPadsEachByte() {
        assertEquals("0AFF", FacebookInterface.byte2hex(new byte[] {10, -1}));
        assertEquals("", FacebookInterface.byte2hex(null));
    }
}
