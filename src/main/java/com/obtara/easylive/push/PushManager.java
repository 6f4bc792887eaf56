/*
 * Base for vendor push clients that receives their payloads and tokens, shows notifications and
 * uploads tokens. Each instance adds its key triple to a static set shared by all vendors.
 * updateToken stores a changed token and clears its synced flag. syncDeviceTokens then sends every
 * vendor's token in one request when the user is logged in and any token is unsynced, and marks
 * those entries synced on success. handleMessage parses a payload into a Redirect, drops a repeat
 * of the last id, reports receipt and shows a plain or image notification. Taps reach
 * PushMediumReceiver; openRedirect reports clicks and routes the URL.
 */
package com.obtara.easylive.push;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.tortavio.blankj.utilcode.util.SPUtils;
import com.tortavio.volley.error.VolleyError;
import com.obtara.easylive.api.ApiClient;
import com.obtara.easylive.global.LiveApplication;
import com.obtara.easylive.global.UserSession;
import com.obtara.easylive.live.publisher.AudioPublisherState;
import com.obtara.easylive.live.receiver.gift.LiveMicManager;
import com.obtara.easylive.config.Logger;
import com.obtara.easylive.net.callback.ApiResponseListener;
import com.obtara.easylive.net.manager.ImageManager;
import com.obtara.easylive.pages.main.activitys.MainActivity;
import com.obtara.easylive.utils.DeviceUtils2;
import com.obtara.easylive.utils.SchemeRouter;
import com.obtara.easylive.utils.SerializableUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * 推送
 */
public abstract class PushManager {

    /**
     * Id of the last message shown by this instance. Only this one id is compared, so only an
     * immediate repeat is dropped.
     */
    private int lastMessageId;


    protected PushVendorType vendorType;


    /**
     * 各推送实例的sp key,静态统一存储
     */
    private static final LinkedHashSet<PushInfoEntry> pushInfoSet = new LinkedHashSet<>();

    /**
     * 当前推送实例的存储参数
     */
    private PushInfoEntry pushInfo;

    /**
     * Registering here means a sync started from any instance also covers this vendor's token.
     */
    public PushManager(String sp_key_push_token, String sp_key_token_synced, String api_param_pushtoken) {
        pushInfo = new PushInfoEntry(sp_key_push_token, sp_key_token_synced, api_param_pushtoken);
        pushInfoSet.add(pushInfo);
    }


    /**
     * Image notification built from the circular bitmap prepared in handleMessage. A tap fires the
     * same broadcast that showSimpleNotification uses.
     */
    private void showNotification(final Context context, final Bitmap bitmap, final Redirect redirect) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        String channelId = "easylive_channel_01";
        createChannel(context, channelId);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setAutoCancel(true);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(com.obtara.easylive.appunion.R.drawable.el_ic_launcher_21);
            builder.setColor(Color.WHITE);
        } else {
            builder.setSmallIcon(com.obtara.easylive.appunion.R.drawable.el_ic_launcher_push);
        }
        // On Oppo devices the standard title, text and large icon are used; elsewhere a custom
        // layout carries the image and text.
        if (DeviceUtils2.isOppo()) {
            String channelName = context.getString(com.tortavio.live.R.string.app_name);
            builder.setContentTitle(channelName);
            builder.setContentText(redirect.getContent());
            builder.setLargeIcon(bitmap);
        } else {
            RemoteViews rv = new RemoteViews(context.getPackageName(), com.obtara.easylive.appunion.R.layout.el_cus_noti);
            rv.setImageViewBitmap(com.obtara.easylive.appunion.R.id.noti_img, bitmap);
            rv.setTextViewText(com.obtara.easylive.appunion.R.id.push_content_tv, redirect.getContent());
            builder.setCustomContentView(rv);
        }
        Notification notification = builder.build();

        // Preference values: 1 adds the default sound, 2 adds vibration and 3 adds both. 0 or any
        // other value adds nothing.
        switch (LiveApplication.getInstance().prefs.getInt("personal_msgtip_pushmethod", 0)) {
            case 1:
                notification.defaults |= Notification.DEFAULT_SOUND;
                break;
            case 2:
                notification.defaults |= Notification.DEFAULT_VIBRATE;
                break;
            case 3:
                notification.defaults |= Notification.DEFAULT_VIBRATE;
                notification.defaults |= Notification.DEFAULT_SOUND;
                break;
            default:
                break;
        }

        Intent intent0 = new Intent(context, PushMediumReceiver.class);
        intent0.putExtra("com.obtara.easylive.push.MESSAGE", redirect);
        // Seconds since the epoch serve as both the notification id and the request code; for
        // example, 5,999 ms gives 5. A distinct request code keeps each PendingIntent's extras
        // apart under FLAG_UPDATE_CURRENT. Two notifications in the same second share an id, and
        // the second replaces the first.
        int notitify_id = (int) (System.currentTimeMillis() / 1000L);
        PendingIntent broadcast = PendingIntent.getBroadcast(context, notitify_id, intent0, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.contentIntent = broadcast;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        if (notificationManager != null) {
            notificationManager.notify(notitify_id, notification);
        }
    }

    /**
     * 通知处理
     *
     * @param context 上下文
     */
    protected void handleMessage(final Context context, final String dataURIString, String contentString) {

        // A payload that is not valid JSON or lacks a numeric id yields null and is ignored.
        final Redirect redirect = Redirect.build(dataURIString);
        if (redirect == null) {
            return;
        }
        if (redirect.getMessageId() == lastMessageId) {//重复数据
            return;
        }

        //逻辑方面、接收到消息就上报，不管是否显示成功
        ApiClient.getInstance().getPushApi().pushCallback("PushManager", redirect.getTitle(), redirect.getRedirectUrl(), new ApiResponseListener<String>() {
            @Override
            public void handleResult(String response, VolleyError volleyError) {
                if (volleyError != null) {
                    Logger.error("PushManager", "上报服务器,通知已收到.用于统计:" + volleyError.getMessage());
                }
            }
        });

        // Without an image the notification is shown at once. With one, lastMessageId is set
        // before the download, so a repeat that arrives meanwhile is dropped.
        if (TextUtils.isEmpty(redirect.getImage())) {
            showSimpleNotification(context, redirect);
        } else {
            lastMessageId = redirect.getMessageId();
            SerializableUtils.post(new Runnable() {
                @Override
                public void run() {
                    ImageManager.loadBitmap(context.getApplicationContext(), redirect.getImage(), new SimpleTarget() {
                        @Override
                        public void onResourceReady(Object resource, Transition transition) {
                            // The target is raw-typed, so the resource is cast to Bitmap here.
                            onBitmapLoaded((Bitmap) resource, transition);
                        }

                        public void onBitmapLoaded(Bitmap bitmap, Transition<? super Bitmap> transition) {
                            // A failed download is only logged, so no notification appears for
                            // that message, although receipt was already reported.
                            if (bitmap != null) {
                                // The bitmap is wrapped as a circular drawable and turned back
                                // into a bitmap, since the notification takes a bitmap.
                                RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getApplicationContext().getResources(), bitmap);
                                roundedBitmapDrawable.setCircular(true);
                                showNotification(context, ImageManager.drawableToBitmap(roundedBitmapDrawable), redirect);
                            } else {
                                Logger.error("PushManager", "download image failed:" + redirect.getImage());
                            }

                        }
                    });
                }
            });

        }
    }

    /**
     * Text-only notification with the app name as its title; a tap sends the same broadcast as the
     * image variant.
     */
    private void showSimpleNotification(Context context, Redirect redirect) {
        lastMessageId = redirect.getMessageId();
        Intent intent0 = new Intent(context, PushMediumReceiver.class);
        intent0.putExtra("com.obtara.easylive.push.MESSAGE", redirect);
        int notitify_id = (int) (System.currentTimeMillis() / 1000L);
        PendingIntent broadcast = PendingIntent.getBroadcast(context, notitify_id, intent0, PendingIntent.FLAG_UPDATE_CURRENT);

        String channelId = "easylive_channel_01";
        createChannel(context, channelId);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setAutoCancel(true)
                .setContentTitle(context.getString(com.tortavio.live.R.string.app_name))
                .setContentText(redirect.getContent())
                .setContentIntent(broadcast);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(com.obtara.easylive.appunion.R.drawable.el_ic_launcher_21);
            builder.setColor(Color.WHITE);
        } else {
            builder.setSmallIcon(com.obtara.easylive.appunion.R.drawable.el_ic_launcher_push);
        }
        Notification notification = builder.build();

        switch (LiveApplication.getInstance().prefs.getInt("personal_msgtip_pushmethod", 0)) {
            case 1: // 仅响铃
                notification.defaults |= Notification.DEFAULT_SOUND;
                break;
            case 2: // 仅震动
                notification.defaults |= Notification.DEFAULT_VIBRATE;
                break;
            case 3: // " Notification.DEFAULT_ALL" 会有 led，不考虑
                // 响铃+震动
                notification.defaults |= Notification.DEFAULT_VIBRATE;
                notification.defaults |= Notification.DEFAULT_SOUND;
                break;
            default:
                break;
        }

        NotificationManager notificationManager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.notify(notitify_id, notification);
        }
    }


    /**
     * Channels exist only from Android O, and below it this does nothing. The channel is created
     * only when missing, so later calls leave an existing one unchanged.
     */
    private static void createChannel(Context context, String channelId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            NotificationChannel NotificationChannel = notificationManager.getNotificationChannel(channelId);

            if (NotificationChannel == null) {
                String name = "火星";
                String description = "通知";

                NotificationChannel channel = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_DEFAULT);
                channel.setDescription(description);
                channel.setShowBadge(true);

                notificationManager.createNotificationChannel(channel);
            }
        }
    }


    /**
     * 通知消息上报服务器
     * 点击统计接口:点击后上报
     *
     * @param redirectURL 消息的json数据
     */
    public static void reportMessageClick(String redirectURL) {
        // Fire and forget: a failure is only logged and not retried.
        ApiClient.getInstance().getPushApi().pushClick("PushManager", redirectURL, new ApiResponseListener<String>() {
            @Override
            public void handleResult(String response, VolleyError volleyError) {
                if (volleyError != null) {
                    Logger.error("PushManager", "点击透传的消息,上报服务器,用于统计:" + volleyError.getMessage());
                }
            }
        });

    }

    public static void syncDeviceTokens() {
        // Nothing is uploaded while logged out; tokens stay stored and unsynced until a later
        // call.
        if (UserSession.isLoggedIn()) {
            //账号切换判断
            clearTokensIfUserChanged();

            // The check and the snapshot happen under the lock; the response callback runs later,
            // outside it.
            synchronized (pushInfoSet) {
                if (hasUnsyncedToken()) {
                    // Snapshot of the entries that are unsynced at request time. Only these are
                    // marked synced on success, while the request itself carries every vendor's
                    // token. Example: vendor A is synced with token x and B is unsynced with y;
                    // the map sends both, and only B's flag becomes 1.
                    final List<PushInfoEntry> tokens = getValidTokens();
                    ApiClient.getInstance().getPushApi().setPushDeviceToken(PushManager.class, buildTokenMap(), new ApiResponseListener<String>() {
                        @Override
                        public void handleResult(String response, VolleyError volleyError) {
                            if (volleyError != null) {
                                // On failure no flag changes, so the next sync call retries.
                                volleyError.printStackTrace();
                            } else {
                                markSynced(tokens);
                                //保存下当前用户id
                                int userId = UserSession.getUserInfo().getUserId();
                                // The saved id is what clearTokensIfUserChanged compares against;
                                // an id of 0 is not stored.
                                if (userId != 0) {
                                    SPUtils.getInstance().put("sp_key_token_currentuserid", userId);
                                }
                            }
                        }
                    });
                } else {
                    Log.d("PushManager", "not syncDevicePushTokenToServer " + pushInfoSet);
                }
            }
        }
    }

    /**
     * 有token且尚未同步的推送
     */
    @NonNull
    private static List<PushInfoEntry> getValidTokens() {
        // An entry qualifies when its stored token is non-empty and its flag is anything but 1; a
        // missing flag reads as 0.
        List<PushInfoEntry> tokenKeys = new ArrayList<>();
        for (PushInfoEntry validKey : pushInfoSet) {
            String currentToken = SPUtils.getInstance().getString(validKey.spTokenKey, "");
            int currentTokenIsSynced = SPUtils.getInstance().getInt(validKey.spTokenSyncKey, 0);
            if (!TextUtils.isEmpty(currentToken) && currentTokenIsSynced != 1) {
                tokenKeys.add(validKey);
            }
        }
        return tokenKeys;
    }

    private static void markSynced(List<PushInfoEntry> tokens) {
        for (PushInfoEntry entry : tokens) {
            // The token is read again at response time, and the flag is set only if a token is
            // still stored.
            String currentToken = SPUtils.getInstance().getString(entry.spTokenKey, "");
            if (!TextUtils.isEmpty(currentToken)) {
                SPUtils.getInstance().put(entry.spTokenSyncKey, 1);
            }
        }
    }

    private static Map<String, String> buildTokenMap() {
        Map<String, String> paramMap = new HashMap<>();
        for (PushInfoEntry entry : pushInfoSet) {
            // Absent tokens are sent as empty strings. If two entries share a parameter key, the
            // later one in registration order wins.
            paramMap.put(entry.apiParamKey, SPUtils.getInstance().getString(entry.spTokenKey, ""));
        }
        return paramMap;
    }

    private static void clearTokensIfUserChanged() {
        int userId = UserSession.getUserInfo().getUserId();
        // A missing saved id reads as 0, so the first sync for a nonzero user id clears the flags.
        int savedUserId = SPUtils.getInstance().getInt("sp_key_token_currentuserid", 0);
        if (userId != savedUserId) {
            clearTokens();
        }
    }

    /**
     * Same test as getValidTokens, but it stops at the first match.
     */
    private static boolean hasUnsyncedToken() {
        boolean hasUnSynced = false;
        for (PushInfoEntry validKey : pushInfoSet) {
            String currentToken = SPUtils.getInstance().getString(validKey.spTokenKey, "");
            int currentTokenIsSynced = SPUtils.getInstance().getInt(validKey.spTokenSyncKey, 0);
            if (!TextUtils.isEmpty(currentToken) && currentTokenIsSynced != 1) {
                hasUnSynced = true;
                break;
            }
        }
        return hasUnSynced;
    }

    //清除已同步标记
    public static void clearTokens() {
        for (PushInfoEntry validKey : pushInfoSet) {
            // Only the synced flags are removed; the tokens stay, so the next sync uploads all of
            // them.
            SPUtils.getInstance().remove(validKey.spTokenSyncKey);
        }
    }

    /**
     * 更新token
     *
     * @param token 新的token
     */
    public final void updateToken(String token) {
        String lastToken = SPUtils.getInstance().getString(pushInfo.spTokenKey, "");

        // A changed token replaces the stored one and loses its synced flag; an unchanged one
        // keeps both. The sync runs either way and sends nothing if all tokens are already synced.
        if (!TextUtils.equals(token, lastToken)) {//token 更新
            SPUtils.getInstance().put(pushInfo.spTokenKey, token);
            SPUtils.getInstance().remove(pushInfo.spTokenSyncKey);
        }
        syncDeviceTokens();
    }

    @Override
    public String toString() {
        return "PushManager{" +
                "pushInfo=" + pushInfo +
                '}';
    }

    /**
     * 打开消息
     */
    public static void openRedirect(Redirect redirect, Activity activity) {
        if (redirect == null) {
            return;
        }
        // Clicks are reported only when the payload's iscb field is exactly "1", and the raw JSON
        // is what gets sent.
        if (redirect.isCallBack()) {
            reportMessageClick(redirect.getJsonString());
        }
        SchemeRouter.handleUri(activity, redirect.getRedirectUrl());
    }


    /**
     * 启动主页面
     */
    public static void launchMainActivity(Context context, Redirect redirect) {

        // MainActivity is not launched while the user is on mic or publishing audio. Otherwise it
        // starts in a new task, which a non-Activity context requires.
        boolean onMic = LiveMicManager.getInstance().isOnMic();
        if (!onMic && !AudioPublisherState.isLiving()) {
            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra("com.obtara.easylive.push.MESSAGE", redirect);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }


}
