/*
 * Sets the app's launcher icon badge count using whichever method the device maker supports. A
 * static block picks one Badger from Build.MANUFACTURER when the class loads. updateBadge sends
 * Xiaomi counts after a delay through LauncherBadgeIntentService. Other makers go to the chosen
 * Badger, and all except Huawei also post a notification carrying the number.
 */
package com.obtara.easylive.launcherbadge;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.obtara.easylive.appunion.R;
import com.obtara.easylive.pages.main.activitys.MainActivity;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class BadgeManager {

    private Context context;

    private static BadgeManager instance;
    /**
     * Chosen once, when the class loads, and never changed afterwards.
     */
    private static Badger badger;
    /**
     * Incremented after each badge notification, so every call posts a new notification instead of
     * replacing the previous one.
     */
    private static int notificationId;

    interface Badger {
        void setBadgeCount(Context context, int count);
    }

    static class HuaweiBadger implements Badger {

        @Override
        public void setBadgeCount(Context context, int count) {
            HuaweiBadgeHelper.setBadgeCount(context, count);
        }
    }

    /**
     * Empty, because updateBadge never calls the badger on Xiaomi devices and uses
     * LauncherBadgeIntentService instead.
     */
    static class XiaomiBadger implements Badger {

        @Override
        public void setBadgeCount(Context context, int count) {

        }
    }

    static class VivoBadger implements Badger {

        @Override
        public void setBadgeCount(Context context, int count) {
            VivoBadgeHelper.setBadgeCount(context, count);
        }
    }

    static class OppoBadger implements Badger {
        @Override
        public void setBadgeCount(Context context, int count) {
            OppoBadgeHelper.setBadgeCount(context, count);
        }
    }

    static class SamsungBadger implements Badger {

        @Override
        public void setBadgeCount(Context context, int count) {
            SamsungBadgeHelper.setBadgeCount(context, count);
        }
    }

    /**
     * Selected for every manufacturer not matched below, so applyBadge does nothing there and only
     * the notification carries the count.
     */
    static class DefaultBadger implements Badger {

        @Override
        public void setBadgeCount(Context context, int count) {
        }
    }

    static {
        // Matching ignores case, so "HUAWEI" and "huawei" both select HuaweiBadger; any other
        // value falls through to DefaultBadger.
        String manufacturer = Build.MANUFACTURER;
        if (manufacturer.equalsIgnoreCase("Huawei")) {
            badger = new HuaweiBadger();
        } else if (manufacturer.equalsIgnoreCase("Xiaomi")) {
            badger = new XiaomiBadger();
        } else if (manufacturer.equalsIgnoreCase("vivo")) {
            badger = new VivoBadger();
        } else if (manufacturer.equalsIgnoreCase("OPPO")) {
            badger = new OppoBadger();
        } else if (manufacturer.equalsIgnoreCase("samsung")) {
            badger = new SamsungBadger();
        } else {
            badger = new DefaultBadger();
        }
    }

    private BadgeManager(Context c) {
        context = c;
    }

    /**
     * Only the context from the first call is stored. Later calls return the same instance and
     * ignore their argument, so applyBadge always uses that first context.
     */
    public static synchronized BadgeManager getInstance(Context context) {
        if (instance == null) {
            synchronized (BadgeManager.class) {
                if (instance == null) {
                    instance = new BadgeManager(context);
                }
            }
        }
        return instance;
    }


    private void applyBadge(int count) {
        badger.setBadgeCount(context, count);
    }

    /**
     * Returns false without posting when no NotificationManager is available. On Android O and
     * later it first creates a channel with badges enabled, because channels control badge display
     * on those versions.
     */
    private boolean showBadgeNotification(int count, Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) {
            return false;
        } else {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                final NotificationChannel ch = new NotificationChannel("com.obtara.easylive", "huoxing", NotificationManager.IMPORTANCE_DEFAULT);
                ch.setShowBadge(true);
                nm.createNotificationChannel(ch);
            }
            Intent intent = new Intent(context, MainActivity.class);
            PendingIntent pending = PendingIntent.getActivity(context, 0,
                    intent, 0);
            Notification notification = new NotificationCompat.Builder(context, "badge")
                    .setSmallIcon(R.drawable.el_ic_launcher_21)
                    .setAutoCancel(true)
                    .setContentIntent(pending)
                    .setChannelId("badge")
                    .setNumber(count)
                    .setPriority(Notification.PRIORITY_MIN)
                    .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                    .build();
            nm.notify(notificationId++, notification);
            return true;
        }
    }

    @SuppressLint("CheckResult")
    public void updateBadge(final int count, final Context context) {
        if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
            // The 3-second timer delivers on the main thread, and only then is the service started
            // with the count in the badgeCount extra that LauncherBadgeIntentService reads.
            Observable.timer(3, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.newThread())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long o) throws Exception {
                            Intent service = new Intent(context, LauncherBadgeIntentService.class)
                                    .putExtra("badgeCount", count);
                            context.startService(service);
                        }
                    });

        } else {
            applyBadge(count);
            // Huawei relies on its badger alone; every other maker that reaches this branch also
            // gets a notification whose number carries the count.
            if (!Build.MANUFACTURER.equalsIgnoreCase("Huawei")) {
                showBadgeNotification(count, context);
            }
        }
    }
}
