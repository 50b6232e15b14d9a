/*
 * Queues local pushes in a static map keyed by fire time, then hands them to
 * LocalNotificationService as two parallel arrays. addLocalPush, cancelNotification and
 * cancelAllLocalPush edit the map. getStartLocalPushIntent packs the map into the start intent,
 * and startLocalPushService sends it. init must run before any map edit, and purge drops the map
 * again. The class also builds dialogs and status-bar notifications at once from HTML messages,
 * and it saves the two push-type switches.
 */
package com.minelor.spartanwar.utils.notification;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.text.Html;

import androidx.core.R;

import com.minelor.spartanwar.GameActivity;
import com.minelor.spartanwar.utils.data.DataUtils;
import com.minelor.spartanwar.utils.system.DebugUtil;

import java.sql.Date;
import java.util.HashMap;
import java.util.Iterator;

public class NotificationUtils {
    private static final boolean DEBUG = true;
    private static final String TAG = "NotificationUtils";
    /**
     * Null until init and again after purge; addLocalPush, cancelNotification and
     * cancelAllLocalPush use it without a null check. Keys are absolute fire times in
     * milliseconds, so a second push with the same fire time replaces the first.
     */
    private static HashMap<Long, LocalPushInfo> localPushInfoMap;
    
    /**
     * The message is rendered as HTML and the dialog cannot be cancelled. The url is trimmed
     * before the blank check, so "  " counts as no url and gives a dialog with only an OK button.
     */
    public static AlertDialog createAlertDialog(final Context context, String msg, final String url) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(Html.fromHtml(msg)).setCancelable(false);
        if (url!= null && url.trim().length() != 0) {
            builder.setPositiveButton(
                    R.string.ok,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(url));
                            try {
                                // Any failure to start the activity, such as no app handling the
                                // url, is logged so that it does not escape the click handler.
                                context.startActivity(intent);
                            } catch (Exception ex) {
                                DebugUtil.LogException(TAG, ex);
                            }
                        }
                    }).setNegativeButton(R.string.no, null);
        } else {
            builder.setPositiveButton(R.string.ok, null);
        }
        return builder.create();
    }

    public static void generateNotification(Context context, String msg,
            String url) {
        // set up notification, add to status bar.
        Notification notification;
        CharSequence contentText = Html.fromHtml(msg);
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        CharSequence contentTitle = context.getString(R.string.app_name);
        Intent notificationIntent = new Intent();
        if (url!= null && url.trim().length() != 0) {
            notificationIntent.setAction(Intent.ACTION_VIEW);
            notificationIntent.setData(Uri.parse(url));
        } else {
            // Without a url the tap opens the game, as a local notification's tap does.
            notificationIntent.setClass(context, GameActivity.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                notificationIntent, 0);
        notification = new Notification.Builder(context)
            .setContentIntent(contentIntent)
            .setContentTitle(contentTitle)
            .setContentText(contentText)
            .setSmallIcon(R.drawable.push_icon)
            .build();
        // use SystemClock.elapsedRealtime() to have a unique notification ID
        notificationManager.notify((int) SystemClock.elapsedRealtime(),
                notification);
    }

    /**
     * Starts nothing when getStartLocalPushIntent returns null. Needs GameActivity.gameActivity to
     * be set.
     */
    public static void startLocalPushService() {
        Intent intent = getStartLocalPushIntent();
        if (intent != null) {
            GameActivity.gameActivity.startService(intent);
        }
    }

    /**
     * cancelAll removes every notification this app shows, including those posted by
     * generateNotification. Stopping the service makes its onDestroy cancel the timer, so no
     * pending push fires afterwards.
     */
    public static void stopLocalPushService() {
        NotificationManager notificationManager = (NotificationManager) GameActivity.gameActivity
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
        Intent intent = new Intent(GameActivity.gameActivity, LocalNotificationService.class);
        GameActivity.gameActivity.stopService(intent);
    }

    /**
     * Returns null when the map is null or empty, or when both the BUILD and COMBAT switches are
     * off. Both arrays are filled at the same index k while iterating the keys, so contents[k]
     * fires at times[k]. For example, the map {5000:"A", 9000:"B"} yields aligned pairs whatever
     * order the HashMap gives. ntfID is not sent to the service.
     */
    public static Intent getStartLocalPushIntent() {
        Intent intent = null;

        if (localPushInfoMap != null && !localPushInfoMap.isEmpty()) {
            if ((DataUtils.getSharedPreferences().getBoolean(LocalNotificationService.KEY_IS_LOCAL_PUSH_BUILD,false) || DataUtils.getSharedPreferences().getBoolean(LocalNotificationService.KEY_IS_LOCAL_PUSH_COMBAT,false))) {
                int count = localPushInfoMap.keySet().size();
                String[] contents = new String[count];
                long[] times = new long[count];

                int k = 0;
                for (Long key : localPushInfoMap.keySet()) {
                    times[k] = key;
                    contents[k] = localPushInfoMap.get(key).alertBody;
                    if (DEBUG)
                    {
                        DebugUtil.LogInfo(TAG, String.format("getStartLocalPushIntent, content: %s, fireTime: %s", contents[k],new Date(times[k]).toLocaleString()));
                    }
                    k++;
                }

                intent = new Intent(GameActivity.gameActivity, LocalNotificationService.class);
                intent.putExtra(LocalNotificationService.KEY_NOTIFICATION_CONTENTS, contents);
                intent.putExtra(LocalNotificationService.KEY_NOTIFICATION_TIMES, times);
            }
        }
        return intent;
    }

    /**
     * fireTime must be epoch milliseconds, because the service schedules each push at new
     * Date(time). Throws if init has not run.
     */
    public static void addLocalPush(String alertBody, long fireTime, long ntfID) {
        if (DEBUG)
            DebugUtil.LogInfo(TAG,String.format("addLocalPush, content: %s, currentTiem: %s, fireTime: %s, ntfID: %d",alertBody, new Date(System.currentTimeMillis()).toLocaleString(), 
                    new Date(fireTime).toLocaleString(), ntfID));
        LocalPushInfo pushInfo = new LocalPushInfo();
        pushInfo.ntfID = ntfID;
        pushInfo.alertBody = alertBody;
        localPushInfoMap.put(fireTime, pushInfo);
    }

    /**
     * Removes every entry carrying this ntfID, not just the first one. It uses the iterator's
     * remove so the loop does not hit a ConcurrentModificationException. A service that has
     * already started keeps its schedule until it is started again.
     */
    public static void cancelNotification(long ntfID) {
        for (Iterator<Long> it = localPushInfoMap.keySet().iterator(); it.hasNext();) {
            Long key = it.next();
            if (localPushInfoMap.get(key).ntfID.longValue() == ntfID) {
                DebugUtil.LogInfo(TAG, String.format("cancelNotification, content: %s, fireTime: %s, ntfID: %d",
                        localPushInfoMap.get(key).alertBody,
                        new Date(key).toLocaleString(),
                        localPushInfoMap.get(key).ntfID));
                it.remove();
            }
        }
    }

    /**
     * Only empties the queue; notifications already shown and a running service are left as they
     * are.
     */
    public static void cancelAllLocalPush() {
        DebugUtil.LogInfo(TAG, "cancelAllLocalPush");
        localPushInfoMap.clear();
    }

    /**
     * A type other than BUILD or COMBAT is ignored without any error.
     */
    public static void setLocalPushSwitch(String type, boolean enable)
    {
        DebugUtil.LogInfo(TAG, String.format("setLocalPushSwitch, type: %s, enabled: %s",type,enable));
        if (type.equals(LocalNotificationService.KEY_IS_LOCAL_PUSH_BUILD)) {
            DataUtils.saveBooleanValue(LocalNotificationService.KEY_IS_LOCAL_PUSH_BUILD,enable);
        } else if (type.equals(LocalNotificationService.KEY_IS_LOCAL_PUSH_COMBAT)) {
            DataUtils.saveBooleanValue(LocalNotificationService.KEY_IS_LOCAL_PUSH_COMBAT,enable);
        }
    }

    private static native void initJNI();
    
    private static native void releaseJNI();
    
    /**
     * Calling this again discards any pushes queued earlier before the native side is initialised.
     */
    public static void init(){
        localPushInfoMap = new HashMap<Long, LocalPushInfo>();
        initJNI();
    }

    public static void purge(){
        // releaseJNI is queued on the GL view's event queue, so it runs later on that thread. The
        // map is cleared and nulled right away on the calling thread.
        GameActivity.gameActivity.mGLView.queueEvent(new Runnable() {
            @Override
            public void run() {
                releaseJNI();
            }
        });
        if (localPushInfoMap.size() > 0) {
            localPushInfoMap.clear();
        }
        localPushInfoMap = null;
    }

}
