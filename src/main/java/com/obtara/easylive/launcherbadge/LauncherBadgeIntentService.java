/*
 * Posts one silent notification that carries a badge count, once for each start request. Each
 * intent cancels the notification posted for the previous request, advances the shared id and
 * posts a new notification whose count MiuiBadgeHelper sets through reflection.
 * BadgeManager.updateBadge starts this service on Xiaomi devices and puts the count in the
 * badgeCount extra.
 */
package com.obtara.easylive.launcherbadge;

import android.annotation.TargetApi;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.obtara.easylive.appunion.R;

public class LauncherBadgeIntentService extends IntentService {

    private NotificationManager notificationManager;
    /**
     * Shared by all service instances in the process, so ids keep advancing after the service is
     * recreated.
     */
    private static int notificationId = 0;

    public LauncherBadgeIntentService() {
        super(LauncherBadgeIntentService.class.getSimpleName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Fetched once per service instance; onHandleIntent relies on it being set here.
        notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.O)
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            // A missing extra gives a count of 0.
            int badgeCount = intent.getIntExtra("badgeCount", 0);

            // Cancelling the old id before incrementing keeps at most one of these notifications
            // showing. For example, with id 3 posted, the next request cancels 3 and posts 4.
            notificationManager.cancel(notificationId);
            notificationId++;
            Notification.Builder builder = new Notification.Builder(getApplicationContext())
                    .setSmallIcon(R.drawable.el_ic_launcher_21)
                    .setPriority(Notification.PRIORITY_MIN)
                    .setAutoCancel(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                createChannel();
                builder.setChannelId("com.obtara.easylive");
            }
            Notification notification = builder.build();
            // Must run after build() and before notify so that the count is attached to the
            // notification that gets posted.
            MiuiBadgeHelper.setMiuiBadge(badgeCount, notification);

            notificationManager.notify(notificationId, notification);
        }
    }

    /**
     * 创建通知渠道
     */
    @TargetApi(26)
    private void createChannel() {
        String name = "huoxing";
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel mChannel = new NotificationChannel("com.obtara.easylive", name, importance);
        notificationManager.createNotificationChannel(mChannel);
    }
}
