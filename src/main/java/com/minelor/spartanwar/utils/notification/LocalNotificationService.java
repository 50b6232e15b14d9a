package com.minelor.spartanwar.utils.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import androidx.core.R;

import com.minelor.spartanwar.GameActivity;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Schedules one status-bar notification per content/time pair from its start intent, and stops
 * itself once the task with the latest fire time has run.
 */
public class LocalNotificationService extends Service
{
    public static final String KEY_IS_LOCAL_PUSH_ON_FOREGROUND     = "KEY_NOTIFICATION_SERVICE_ON_FOREGROUND";

    public static final String KEY_NOTIFICATION_CONTENTS           = "NOTIFICATION_CONTENTS";
    public static final String KEY_NOTIFICATION_TIMES              = "NOTIFICATION_TIMES";

    public static final String KEY_IS_LOCAL_PUSH_BUILD             = "BUILD";
    public static final String KEY_IS_LOCAL_PUSH_COMBAT            = "COMBAT";

    private static final String     TAG      = "LocalNotificationService";

    private static final boolean    DEBUG    = false;

    private Timer notifyTaskTimer;
    private CharSequence notifyTitle;
    private NotificationManager	notificationManager;

    private long latestTime = 0;
    
    private int getId(int index)
    {
        // Ids start at 200, so index 0 gives 200 and index 3 gives 203. Posting the same index
        // again replaces the notification shown under that id.
        return 200 + index;
    }

    private boolean canStartNotification(Intent intent, int flags)
    {
        boolean isLegal = true;
        // A redelivered start only proceeds while at least one local push type is enabled
        if( flags == Service.START_FLAG_REDELIVERY )
        {
            // A redelivered intent may arrive after the player turned both switches off, so the
            // saved switches are read again here.
            SharedPreferences sharedPreferences = getSharedPreferences("galaxylegend_config", Context.MODE_PRIVATE);
            if( !sharedPreferences.getBoolean(LocalNotificationService.KEY_IS_LOCAL_PUSH_BUILD, false) && !sharedPreferences.getBoolean(LocalNotificationService.KEY_IS_LOCAL_PUSH_COMBAT, false) )
            {
                isLegal = false;
            }
        }
        // Both extras are required. An intent without them stops the service instead of scheduling
        // anything.
        if(isLegal && ( intent == null || intent.getStringArrayExtra(LocalNotificationService.KEY_NOTIFICATION_CONTENTS) == null || intent.getLongArrayExtra(LocalNotificationService.KEY_NOTIFICATION_TIMES) == null))
        {
            isLegal = false;
        }
        return isLegal;
    }

    /**
     * Called by the system when the service is first created.  Do not call this method directly.
     */
    @Override
    public void onCreate()
    {
        // 获取NotificationManager
        this.notificationManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);

        // 获取通知标题
        this.notifyTitle = this.getText(R.string.local_notification_title);

        super.onCreate();
    }

    /**
     * Called by the system to notify a Service that it is no longer used and is being removed.  The
     * service should clean up any resources it holds (threads, registered
     * receivers, etc) at this point.  Upon return, there will be no more calls
     * in to this Service object and it is effectively dead.  Do not call this method directly.
     */
    @Override
     public void onDestroy()
     {
        // Cancelling discards every task that has not run yet, so notifications still pending when
        // the service is destroyed are never shown.
        if (this.notifyTaskTimer != null)
        {
        	this.notifyTaskTimer.cancel();
        	this.notifyTaskTimer.purge();
        	this.notifyTaskTimer = null;
        }

        super.onDestroy();
     }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    /**
     * Called by the system every time a client explicitly starts the service by calling
     * {@link Context#startService}, providing the arguments it supplied and a
     * unique integer token representing the start request.  Do not call this method directly.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        int result = Service.START_NOT_STICKY;

        if( !canStartNotification(intent, flags) )
        {
            // There is nothing to schedule, so the service ends at once. START_NOT_STICKY keeps
            // the system from recreating it.
            stopSelf();
             result = Service.START_NOT_STICKY;
        }
        else
        {
            String[] notificationContentStrings = intent.getStringArrayExtra(LocalNotificationService.KEY_NOTIFICATION_CONTENTS);
            long[] notificationTimeLongs = intent.getLongArrayExtra(LocalNotificationService.KEY_NOTIFICATION_TIMES);

            // A new start replaces the pushes of an earlier one, which have not all run yet.
            if (this.notifyTaskTimer != null)
            {
                this.notifyTaskTimer.cancel();
            }
            this.latestTime = 0;
            // A daemon thread does not keep the process alive on its own.
            this.notifyTaskTimer = new Timer("LocalNotificationService Timer", true);

            // The times array must have at least as many entries as contents, or the lookup below
            // throws ArrayIndexOutOfBoundsException.
            for(int i = 0; i < notificationContentStrings.length; ++i)
            {
                long timeInMilliseconds = notificationTimeLongs[i];
                // latestTime keeps the maximum fire time, so only the last notification stops the
                // service.
                if( this.latestTime < timeInMilliseconds )
                {
                    this.latestTime = timeInMilliseconds;
                }
                final Date date = new Date(timeInMilliseconds);
                // Timer runs a task whose Date is already past immediately, so stale times still
                // post at once.
                this.notifyTaskTimer.schedule(this.getTimerTask(this.getId(i), notificationContentStrings[i], timeInMilliseconds), date);
            }
            // If the process is killed, the system restarts the service and redelivers this intent
            // with START_FLAG_REDELIVERY, which canStartNotification checks.
            result = Service.START_REDELIVER_INTENT;
        }
        return result;
    }

    private TimerTask getTimerTask(final int id, final String content, final long notifyTime)
    {
        return new TimerTask()
        {
            @Override
            public void run()
            {
                // 发送通知
                LocalNotificationService.this.notificationManager.notify(id, LocalNotificationService.this.getNotification(content, notifyTime));

                // 关闭服务
                if( notifyTime >= LocalNotificationService.this.latestTime )
                {
                    LocalNotificationService.this.stopSelf();
                }
            }
        };
    }

    private Notification getNotification(String content, long notifyTime)
    {
        final Notification.Builder builder = new Notification.Builder(this);
        builder.setContentIntent(this.getPendingIntent()).setContentTitle(this.notifyTitle).setContentText(content).setSmallIcon(R.drawable.push_icon);
        return builder.build();
    }

    private PendingIntent getPendingIntent()
    {
        final Intent intent = new Intent(this, GameActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        return PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
