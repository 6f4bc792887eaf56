/*
 * An unbound started service. On API 26 and above it creates a high-importance channel and puts
 * itself in the foreground with a bare notification on that channel. It then schedules deletion of
 * the channel through SerializableUtils.postDelayed with a delay of 100. Below API 26 it runs as
 * an ordinary started service. PlayerServiceController starts and stops it.
 */
package com.obtara.easylive.live.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.obtara.easylive.config.Logger;
import com.obtara.easylive.utils.SerializableUtils;

public class PlayerService extends Service {

    public static final String TAG = PlayerService.class.getSimpleName();

    private NotificationManager notificationManager;

    private Notification notification;

    @Override
    public void onCreate() {
        Logger.debug(TAG, "onCreate");
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("fore_service", "fore_service", NotificationManager.IMPORTANCE_HIGH);
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
            notification = new NotificationCompat.Builder(this, "fore_service").setWhen(System.currentTimeMillis()).build();
            // The channel "fore_service" must exist before this call, because the notification is
            // built against that channel id; 1 is the notification id.
            startForeground(1, notification);
            SerializableUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (notificationManager != null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            // notification is non-null here, because it was assigned before the
                            // task was posted; the inner version check repeats the outer one.
                            notificationManager.deleteNotificationChannel(notification.getChannelId());
                        }
                    }
                }
            }, 100);
        }
    }

    @Override
    public void onDestroy() {
        Logger.debug(TAG, "onDestroy");
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.debug(TAG, "onBind");
        // Returning null refuses binding, so the service is reachable only through startService
        // and stopService.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.debug(TAG, "onStartCommand");
        // START_STICKY asks the system to recreate the service after it is killed, in which case
        // onStartCommand may receive a null intent.
        return START_STICKY;
    }
}
