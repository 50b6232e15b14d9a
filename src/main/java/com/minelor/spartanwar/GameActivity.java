/*
 * Hosts the GL view and holds the static gameActivity and gameHandler that the utility classes
 * reach through. onCreate sets those first and applies the saved language, then shows the GL view
 * and starts the SDKs, the platform extension and the PayManager. Later lifecycle events go to the
 * extension, to CommonUtils for Lua pause and resume, and to NotificationUtils, which runs its
 * local push service only while the game is paused. The store methods at the end just pass through
 * to payManager.
 */
package com.minelor.spartanwar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.core.R;

import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.minelor.GamePlatformExt.PlatformExtGameInterface;
import com.minelor.GamePlatformExt.PlatformExtInterface;
import com.minelor.spartanwar.bugly.BuglyInterface;
import com.minelor.spartanwar.thirdparty.firebase.FirebaseUtils;
import com.minelor.spartanwar.utils.common.CommonUtils;
import com.minelor.spartanwar.utils.common.LocaleUitls;
import com.minelor.spartanwar.utils.data.DataUtils;
import com.minelor.spartanwar.utils.notification.NotificationUtils;
import com.minelor.spartanwar.utils.socail.FacebookInterface;
import com.minelor.spartanwar.utils.socail.GameAppInfo;
import com.minelor.spartanwar.utils.socail.SoCailUtils;
import com.minelor.spartanwar.utils.store.PayManager;
import com.minelor.spartanwar.utils.store.StoreUtils;
import com.minelor.spartanwar.utils.system.DebugUtil;
import com.minelor.spartanwar.utils.webview.WebViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import engine.EngineRenderer;

/**
 * The game's activity: hosts the engine's GL view and starts every Java part that the engine calls.
 */
public class GameActivity extends Activity implements PlatformExtGameInterface {
    private static final String TAG = "GameActivity";
    private static final String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";
    private static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
    /**
     * Dialog id that onCreateDialog turns into the billing-not-supported alert.
     */
    public static final int DIALOG_BILLING_NOT_SUPPORTED = 6;
    /**
     * In milliseconds.
     */
    private static final long LOGO_DISPLAY_TIME = 2000;

    static {
        // Runs when the class loads, so the native library is present before the renderer or any
        // native method needs it.
        System.loadLibrary("game");
    }

    /**
     * Set in onCreate; DataUtils, DeviceInfo, DBUtils, GameConfig and WebViewUtils read it, so
     * they fail with a null pointer if called before onCreate.
     */
    public static GameActivity gameActivity = null;
    /**
     * Runs on the main looper. 1004 keeps the screen on, 1005 lets it sleep again.
     */
    public static Handler gameHandler = null;

    public GLSurfaceView mGLView = null;
    public ArrayList<Object> skuList = new ArrayList<Object>();
    /**
     * Store price text by product id, filled from the store once billing is ready.
     */
    public HashMap<String, String> mHashMap = new HashMap<String, String>();
    public AppEventsLogger fbEventLogger = null;
    public PayManager payManager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before applyGameLanguage, which reads the preferences through gameActivity.
        gameActivity = this;
        // Rebuilt on every onCreate; window flags may only change on the UI thread, so messages
        // sent from other threads are handled there.
        gameHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1004) {
                    gameActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else if (msg.what == 1005) {
                    gameActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        };
        GameAppInfo.setMainActivity(this);
        // Done before the GL view and dialogs exist, so every later resource lookup uses the
        // chosen locale.
        applyGameLanguage();

        mGLView = new GLSurfaceView(this);
        mGLView.setRenderer(new EngineRenderer());
        // The GL view is the base layer; the logo and the web view are later added over it with
        // addContentView.
        setContentView(mGLView);

        FacebookInterface.initFacebookSdk();
        fbEventLogger = AppEventsLogger.newLogger(this);
        new FlurryAgent.Builder().build(this, FLURRY_API_KEY);
        FirebaseUtils.initFirebase(this);
        FirebaseUtils.activeApp();
        BuglyInterface.start(getApplicationContext());
        CommonUtils.init();
        NotificationUtils.init();
        SoCailUtils.init();
        StoreUtils.init();
        // The extension gets an empty settings map.
        PlatformExtInterface.getInstance().init(new HashMap<String, String>(), this);
        // Built last, after StoreUtils and the extension are set up.
        payManager = new PayManager(this);
        payManager.init();
    }

    /**
     * The language the player chose in the game, or else the device's, replaces the resources'
     * locale.
     */
    private void applyGameLanguage() {
        Locale locale = LocaleUitls.getLocaleByIOSLanguageCode(DataUtils.getGameSetLanguageCode());
        Configuration config = getResources().getConfiguration();
        config.setLocale(locale);
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Forwarded after super.onStart, while onStop forwards before super.onStop, so the
        // extension's work happens inside the visible period.
        PlatformExtInterface.getInstance().onStart(this, this);
    }

    @Override
    protected void onStop() {
        PlatformExtInterface.getInstance().onStop();
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Lua is paused first, then local pushes may show while the game is in the background;
        // onResume undoes both in the same order.
        CommonUtils.onLuaPause();
        NotificationUtils.startLocalPushService();
    }

    @Override
    protected void onResume() {
        super.onResume();
        CommonUtils.onLuaResume();
        NotificationUtils.stopLocalPushService();
    }

    @Override
    protected void onDestroy() {
        // The extension and payManager are released first, and the web view is removed while the
        // window still exists, all before super.onDestroy.
        PlatformExtInterface.getInstance().onDestroy();
        payManager.release();
        CommonUtils.purge();
        NotificationUtils.purge();
        StoreUtils.purge();
        WebViewUtils.destroyWebView();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to both Facebook and the platform extension, whatever its request
        // code.
        super.onActivityResult(requestCode, resultCode, data);
        FacebookInterface.handleActivityResult(requestCode, resultCode, data);
        PlatformExtInterface.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and left to CommonUtils; returning true stops the default
        // finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            CommonUtils.onBackKeyPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Only this id is built here; any other id falls back to the default, which returns null.
        if (id == DIALOG_BILLING_NOT_SUPPORTED) {
            return new AlertDialog.Builder(this)
                    .setTitle(R.string.dialog_title_billing_not_supported)
                    .setPositiveButton(R.string.ok, null)
                    .create();
        }
        return super.onCreateDialog(id);
    }

    public void showExitDialog() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.exit_game_tip)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Ends the activity, which leads to the cleanup in onDestroy.
                        finish();
                    }
                })
                .setNegativeButton(R.string.no, null)
                .show();
    }

    /**
     * Shows the picture over the game for LOGO_DISPLAY_TIME milliseconds.
     */
    public void startDisplayLogo(int drawable) {
        // Full-screen and centre-cropped over the GL view, so the game stays hidden beneath it
        // until removal.
        final ImageView logo = new ImageView(this);
        logo.setImageResource(drawable);
        logo.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addContentView(logo, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Posted on the main-looper handler, so removal happens on the UI thread after
        // LOGO_DISPLAY_TIME.
        gameHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ((ViewGroup) logo.getParent()).removeView(logo);
            }
        }, LOGO_DISPLAY_TIME);
    }

    /**
     * Registration blocks on the network, so it runs on its own thread.
     */
    public void startRegisterGCMId() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Blocks until registration answers; on success the id goes to CommonUtils,
                    // and on any failure it is only logged and no id is stored.
                    String gcmId = GoogleCloudMessaging.getInstance(getApplicationContext()).register(GCM_SENDER_ID);
                    CommonUtils.registerGcmId(gcmId);
                } catch (Exception e) {
                    DebugUtil.LogException(TAG, e);
                }
            }
        }).start();
    }

    /**
     * The three store calls only pass through to payManager, which onCreate builds.
     */
    public void BuyItem(String sku) {
        payManager.buyItem(sku);
    }

    public void ComfirOrder() {
        payManager.comfirOrder();
    }

    public void queryItem() {
        payManager.queryPurchasesAsync();
    }
}
