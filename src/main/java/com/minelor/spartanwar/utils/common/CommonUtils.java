/*
 * Collects static helpers that hand device, locale and network facts from DeviceInfo,
 * ConnectivityManager and the advertising-ID client to callers, and that move work between threads
 * of GameActivity. Calls into native code are queued on the GL view's thread with queueEvent,
 * while dialogs, views and analytics calls are posted to the UI thread with runOnUiThread. The
 * alert and webview methods block their caller until the posted UI task has finished, using the
 * shared isMainThreadFinished flag and the GLThreadLock monitor. init calls initJNI before
 * setUDIDPath, and purge later queues releaseJNI on the GL thread.
 */
package com.minelor.spartanwar.utils.common;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.core.R;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.minelor.spartanwar.GameActivity;
import com.minelor.spartanwar.bugly.BuglyInterface;
import com.minelor.spartanwar.thirdparty.firebase.FirebaseUtils;
import com.minelor.spartanwar.utils.alert.CustomAlertDialog;
import com.minelor.spartanwar.utils.data.DataUtils;
import com.minelor.spartanwar.utils.system.DebugUtil;
import com.minelor.spartanwar.utils.system.DeviceInfo;
import com.minelor.spartanwar.utils.webview.WebViewUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

public class CommonUtils {

    /**
     * Moves the back-key event onto the GL thread so the native backKeyPressed runs on the thread
     * that queueEvent serves; its boolean result is dropped.
     */
    public static void onBackKeyPressed() {
        GameActivity.gameActivity.mGLView.queueEvent(new Runnable(){
            @Override
            public void run() {
                backKeyPressed();
            }
        });
    }

    // 1004: disable the idle timer, 1005: enable it again
    public static void disableIdleTimer(boolean disable) {
        if (disable) {
            GameActivity.gameHandler.sendEmptyMessage(1004);
        } else {
            GameActivity.gameHandler.sendEmptyMessage(1005);
        }

    }

    public static String getBundleIdentifier() {
        return DeviceInfo.getPackageName();
    }

    public static String getDeviceLanguage() {
        return DeviceInfo.getLanguage();
    }

    public static String getDeviceCountry() {
        return DeviceInfo.getCountry();
    }

    /**
     * Reads the default Locale directly rather than going through DeviceInfo as getDeviceCountry
     * does.
     */
    public static String getCountryCode() {
        return Locale.getDefault().getCountry();
    }

    public static String GetAndroidID() {
        return DeviceInfo.getAndroidId();
    }

    public static String GetDeviceID() {
        return DeviceInfo.getDeviceID();
    }

    public static String AppsFlyerKey() {
        return "";
    }

    public static void AppsFlyerEvent(String name, String param) {
    }

    public static void LogFirebaseEvent(String name, String param) {
        FirebaseUtils.logFirebaseEvent(name, param);
    }

    public static int IsSimulator() {
        return DeviceInfo.isSimulator();
    }

    public static int IsRoot() {
        return DeviceInfo.isRoot();
    }

    public static String NetworkType() {
        return DeviceInfo.networkType();
    }

    public static double GetLatitude() {
        return DeviceInfo.getLatitude();
    }

    public static double GetLongitude() {
        return DeviceInfo.getLongitude();
    }

    public static double GetAltitude() {
        return DeviceInfo.getAltitude();
    }

    public static String getDeviceInfo() {
        return DeviceInfo.getDeviceInfo();
    }

    public static String getOSVersion() {
        return DeviceInfo.getOsVersion();
    }

    public static String getGoogleAID() {
        // Starts empty, so a null info object or any of the four caught exceptions leaves the
        // empty string as the result.
        String google_aid = "";
        try {
            Log.e("Common_util", "google aid =");
            // Returns an object holding the AdvertisingId and the Limit Ad
            // Tracking field -- whether the user has chosen to limit ad tracking.
            if (AdvertisingIdClient.getAdvertisingIdInfo(GameActivity.gameActivity.getApplicationContext()) == null) {
                google_aid = "";
            } else {
                google_aid = AdvertisingIdClient.getAdvertisingIdInfo(GameActivity.gameActivity.getApplicationContext()).getId();
                Log.e("Common_util", "google aid =" + google_aid);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            Log.e("Common_util", "google aid = error");
            e.printStackTrace();
        }

        return google_aid;
    }

    public static String getGameName() {
        return DeviceInfo.getAppName();
    }

    public static String getDeviceVersion() {
        return DeviceInfo.getDeviceVersion();
    }

    public static int getVersionCode() {
        return DeviceInfo.getVersionCode();
    }

    /**
     * The long from DeviceInfo is narrowed by a plain cast, which keeps only its low 32 bits.
     */
    public static int getAndroidDeviceAvailMem() {
        long avail_mem = DeviceInfo.getAvailMem();
        return (int) avail_mem;
    }

    /**
     * Long.intValue narrows the same way as the cast in getAndroidDeviceAvailMem.
     */
    public static int getAndroidDeviceMem() {
        long total_mem = DeviceInfo.getTotalMem();
        return Long.valueOf(total_mem).intValue();
    }

    public static String getMacAddress() {
        String mac = DeviceInfo.getMacAddress();
        // Swaps each colon for a hyphen, so "a:b:c" becomes "a-b-c".
        mac = mac.replace(":", "-");
        return mac;
    }

    public static String getTimeZone() {
        return DeviceInfo.getTimeZone();
    }

    public static String getUDID() {
        return DeviceInfo.getUdid();
    }

    public static String getAppVersion() {
        return DeviceInfo.getVersionName();
    }

    /**
     * Shows a non-cancelable dialog on the UI thread and does not return until dialog.show() has
     * run there. When OK is pressed, the dialog's tag is passed back to native code on the GL
     * thread.
     */
    public static void showAlertView(final String msg, final int alertTag) {
        // The flag is cleared before the task is posted, so the wait loop below cannot see a true
        // value left over from an earlier handshake.
        isMainThreadFinished = false;
        GameActivity.gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (GLThreadLock) {
                    CustomAlertDialog dialog = new CustomAlertDialog(GameActivity.gameActivity);

                    // A null message is shown as an empty string. Because setCancelable(false) is
                    // set, the OK button is the only way to close the dialog and reach the native
                    // callback.
                    dialog.setAlertTag(alertTag).setMessageTxt(msg == null ? "" : msg)
                            .setPositiveBtn(GameActivity.gameActivity.getString(R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The tag is read back from the dialog that was
                                            // clicked rather than taken from the captured
                                            // alertTag, so it matches whatever setAlertTag stored
                                            // on that dialog.
                                            final int tag = ((CustomAlertDialog)dialog).getAlertTag();
                                            GameActivity.gameActivity.mGLView.queueEvent(new Runnable(){
                                                @Override
                                                public void run() {
                                                    callLuaOnAlertViewCanceled(tag);
                                                }
                                            });
                                        }
                                    }).setCancelable(false);

                    dialog.show();
                    // The flag is set and notify is called while the lock is held, so the waiting
                    // caller cannot miss the wake-up between its flag check and its wait.
                    isMainThreadFinished = true;
                    GLThreadLock.notify();
                }
            }
        });

        // Waits in a loop so a spurious wake-up re-checks the flag. If this is called on the UI
        // thread, runOnUiThread runs the task at once, the flag is already true, and no wait
        // happens.
        synchronized (GLThreadLock) {
            while (!isMainThreadFinished) {
                try {
                    GLThreadLock.wait();
                } catch (InterruptedException e) {
                    // An interrupt is only logged, and the loop goes back to waiting until the UI
                    // task sets the flag.
                    DebugUtil.LogException(TAG, e);
                }
            }
        }
    }

    /**
     * Scales the screen's vertical dpi by 6/132 and truncates the result. For example, ydpi 264
     * gives 1584/132 = 12, and ydpi 160 gives 960/132 ≈ 7.27, which becomes 7.
     */
    public static int getDragPixes() {
        DisplayMetrics metrics = new DisplayMetrics();
        GameActivity.gameActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return (int) (metrics.ydpi * 6 / 132);
    }

    /**
     * Native setup runs first, and then the native side is given the home and external storage
     * paths.
     */
    public static void init() {
        initJNI();
        setUDIDPath(DeviceInfo.getHomePath(), DeviceInfo.getExternalPath());
    }

    /**
     * Release is queued on the GL thread, so it runs after any native work already queued there.
     */
    public static void purge() {
        GameActivity.gameActivity.mGLView.queueEvent(new Runnable() {
            @Override
            public void run() {
                releaseJNI();
            }
        });
    }

    /**
     * Passes the id to native code on the GL thread; the id is captured as a final local so the
     * queued runnable can read it later.
     */
    public static void registerGcmId(final String gcmId) {
        GameActivity.gameActivity.mGLView.queueEvent(new Runnable() {
            @Override
            public void run() {
                callRegisterGcmId(gcmId);
            }
        });
    }

    public static void showMoreApps() {
    }

    public static void showInterstitial(final String placement) {
    }

    /**
     * The single recipients string is wrapped in a one-element array for EXTRA_EMAIL. The method
     * returns true as soon as the chooser has been started, whatever the user then does.
     */
    public static boolean sendMail(String recepients, String subject, String body) {
        final Intent emailintent = new Intent(android.content.Intent.ACTION_SEND);
        emailintent.setType("plain/text");
        emailintent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{recepients});
        emailintent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        emailintent.putExtra(android.content.Intent.EXTRA_TEXT, body);
        GameActivity.gameActivity.startActivity(Intent.createChooser(emailintent, GameActivity.gameActivity.getString(R.string.send_mail_tip)));
        return true;
    }

    /**
     * Starts GCM id registration on the UI thread.
     */
    public static void trackLogin(final String username, final String identity) {
        GameActivity.gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameActivity.gameActivity.startRegisterGCMId();
            }
        });
    }

    public static void trackGetCredit(int credit) {
        GameActivity.gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    public static void trackConsumeCredit(final String consumed_item, final int total_count, final int curent_count) {
        GameActivity.gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    public static void trackBeginMission(final String mission) {
        GameActivity.gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    public static void trackEndMission(final String mission) {
        GameActivity.gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    public static void trackUserLevel(final int level) {
        GameActivity.gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    public static void trackTalkingDataEvent(final String eventId,
                                             final HashMap<String, String> map) {
        GameActivity.gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Stores the language under KEY_USER_SET_LANGUAGE only when it differs from the current
     * game-set code, so repeating the same choice writes nothing.
     */
    public static void setLocale(Activity thisAct, String language) {
        if (!language.equals(DataUtils.getGameSetLanguageCode())) {
            DataUtils.saveStringValue("KEY_USER_SET_LANGUAGE", language);
        }
    }

    /**
     * Converts the incoming short code first; for example, "cn" becomes "zh_Hans" and is then
     * stored if it is new.
     */
    public static void setLocale(String language) {
        language = LocaleUitls.getIOSLanguageCodeFromLua(language);
        setLocale(GameActivity.gameActivity, language);
    }

    /**
     * Forwards the three strings to FlurryAgent.onError on the UI thread.
     */
    public static void addFlurryError(final String location, final String message, final String execption) {
        GameActivity.gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FlurryAgent.onError(location, message, execption);
            }
        });

    }

    public static void showExitGameDialog() {
        GameActivity.gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameActivity.gameActivity.showExitDialog();
            }
        });
    }

    public static void showGameLogo() {
        GameActivity.gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameActivity.gameActivity.startDisplayLogo(R.drawable.minelor_splash);
            }
        });
    }

    public static void buglyLog(String level, String tag, String log){
        BuglyInterface.BuglyLuaError(tag, log);
    }

    public static String getGpuRender() {
        return DeviceInfo.getGpuRender();
    }

    public static String getGpuVendor() {
        return DeviceInfo.getGpuVendor();
    }

    public static String getGpuVersion() {
        return DeviceInfo.getGpuVersion();
    }

    /**
     * Converts the numeric maximum CPU frequency to its decimal string form.
     */
    public static String getCpuMaxReq() {
        return String.valueOf(DeviceInfo.getCpuMaxFreq());
    }

    /**
     * Returns 1 or 0 instead of a boolean. It returns 0 early when the Wi-Fi type is not valid or
     * when no connected Wi-Fi NetworkInfo exists.
     */
    public static int isReachableWifi() {
        ConnectivityManager cm = DeviceInfo.getConnectManager();

        if (!ConnectivityManager.isNetworkTypeValid(ConnectivityManager.TYPE_WIFI)) {
            return (0);
        }

        NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (ni == null || !ni.isConnected()) {
            return (0);
        }

        return 1;
    }

    public static int isNetConnected()    //返回网络状态
    {
        ConnectivityManager cm = DeviceInfo.getConnectManager();

        boolean connected = false;

        // Mobile is checked first, and Wi-Fi is checked only when mobile is not connected. Either
        // one being connected gives 1, and neither gives 0.
        if (ConnectivityManager.isNetworkTypeValid(ConnectivityManager.TYPE_MOBILE)) {
            NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            connected = ni != null && ni.isConnected();
        }

        if (!connected && ConnectivityManager.isNetworkTypeValid(ConnectivityManager.TYPE_WIFI)) {
            NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            connected = ni != null && ni.isConnected();
        }

        if (connected) {
            return (1);
        }

        return (0);
    }

    /**
     * Returns a random UUID in its standard 36-character hyphenated form, so each call gives a new
     * value.
     */
    public static String newUDID() {
        UUID uuid = UUID.randomUUID();
        return uuid.toString();
    }

    /**
     * Shared by every blocking UI handshake in this class. volatile makes the UI thread's write
     * visible to the waiting caller.
     */
    private static volatile boolean isMainThreadFinished = false;
    /**
     * Monitor that the blocking methods wait on and the UI tasks notify.
     */
    private static String GLThreadLock = "";
    /**
     * Creates and opens a webview for url at the given rectangle on the UI thread. It blocks until
     * that has happened and then returns true.
     */
    public static boolean openWebview(final String url, final int left, final int top, final int width, final int height) {
        isMainThreadFinished = false;
        GameActivity.gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (GLThreadLock) {
                    WebViewUtils.openWebView(url, left, top, width, height);
                    isMainThreadFinished = true;
                    GLThreadLock.notify();
                }
            }
        });
        synchronized (GLThreadLock) {
            while (!isMainThreadFinished) {
                try {
                    GLThreadLock.wait();
                } catch (InterruptedException e) {
                    DebugUtil.LogException(TAG, e);
                }
            }
        }
        return true;
    }

    /**
     * Same handshake as openWebview, but calls WebViewUtils.createWebView with an id instead of a
     * url.
     */
    public static boolean createWebview(final String id, final int left, final int top, final int width, final int height) {
        isMainThreadFinished = false;
        GameActivity.gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (GLThreadLock) {
                    WebViewUtils.createWebView(id, left, top, width, height);
                    isMainThreadFinished = true;
                    GLThreadLock.notify();
                }
            }
        });

        synchronized (GLThreadLock) {
            while (!isMainThreadFinished) {
                try {
                    GLThreadLock.wait();
                } catch (InterruptedException e) {
                    DebugUtil.LogException(TAG, e);
                }
            }
        }
        return true;
    }

    /**
     * Same handshake as openWebview: waits until the UI thread has destroyed the webview.
     */
    public static void destroyWebview() {
        isMainThreadFinished = false;
        GameActivity.gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (GLThreadLock) {
                    WebViewUtils.destroyWebView();
                    isMainThreadFinished = true;
                    GLThreadLock.notify();
                }
            }
        });

        synchronized (GLThreadLock) {
            while (!isMainThreadFinished) {
                try {
                    GLThreadLock.wait();
                } catch (InterruptedException e) {
                    DebugUtil.LogException(TAG, e);
                }
            }
        }
    }

    /**
     * Same handshake as openWebview: waits until the UI thread has hidden or shown the webview.
     */
    public static void hideWebview(final boolean hide) {
        isMainThreadFinished = false;
        GameActivity.gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (GLThreadLock) {
                    WebViewUtils.hideWebView(hide);
                    isMainThreadFinished = true;
                    GLThreadLock.notify();
                }

            }
        });

        synchronized (GLThreadLock) {
            while (!isMainThreadFinished) {
                try {
                    GLThreadLock.wait();
                } catch (InterruptedException e) {
                    DebugUtil.LogException(TAG, e);
                }
            }
        }
    }

    /**
     * Same handshake as openWebview, moving the webview to left and top.
     */
    public static void moveWebview(final int left, final int top) {
        isMainThreadFinished = false;
        GameActivity.gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (GLThreadLock) {
                    WebViewUtils.moveWebView(left, top);
                    isMainThreadFinished = true;
                    GLThreadLock.notify();
                }
            }
        });

        synchronized (GLThreadLock) {
            while (!isMainThreadFinished) {
                try {
                    GLThreadLock.wait();
                } catch (InterruptedException e) {
                    DebugUtil.LogException(TAG, e);
                }
            }
        }
    }

    /**
     * Queues the native pause callback on the GL thread instead of calling it from the caller's
     * thread.
     */
    public static void onLuaPause() {
        GameActivity.gameActivity.mGLView.queueEvent(new Runnable() {
            @Override
            public void run() {
                callLuaOnPause();
            }
        });
    }

    /**
     * The resume counterpart of onLuaPause, queued on the GL thread in the same way.
     */
    public static void onLuaResume() {
        GameActivity.gameActivity.mGLView.queueEvent(new Runnable() {
            @Override
            public void run() {
                callLuaOnResume();
            }
        });
    }

    /**
     * If the GL view is null, the runnable is dropped without running and without any error.
     */
    public static void runOnGLThread(Runnable runnable) {
        if (GameActivity.gameActivity.mGLView != null) {
            GameActivity.gameActivity.mGLView.queueEvent(runnable);
        }
    }

    /**
     * Unlike runOnGLThread, this has no null check, because gameActivity is used directly.
     */
    public static void runOnUIThread(Runnable runnable) {
        GameActivity.gameActivity.runOnUiThread(runnable);
    }

    public static boolean isUsingReleaseKey() {
        return true;
    }

    /**
     * Ends the app's own process by passing its pid to killProcess.
     */
    public static void killSelf() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Implemented in native code. The private natives are reached only through the queueEvent
     * wrappers above, so they run on the GL thread.
     */
    private static native void callLuaOnPause();

    private static native void callLuaOnResume();

    private static native void callLuaOnAlertViewCanceled(final int alertTag);

    private static native void initJNI();

    private static native void releaseJNI();

    private static native void callRegisterGcmId(final String gcmId);

    private static native void setUDIDPath(final String strPath,
                                           final String strKeyChainPath);

    /**
     * Public native methods, so other classes can call them directly on whatever thread they are
     * on.
     */
    public static native void restartGame();

    public static native void callLuaHandleWebViewURL(final String url);

    private static native boolean backKeyPressed();

    private final static boolean DEBUG = false;
    private final static String RELEASE_KEY_HASH = "44AAE2D4D26D01E0A3EB355D94B9DF3A";
    /**
     * Log tag passed to DebugUtil.LogException when a wait is interrupted.
     */
    private final static String TAG = "CommonUtils";
}
