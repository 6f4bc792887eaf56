/*
 * Wraps LocalBroadcastManager, always bound to the application context from AppContextHolder, so
 * broadcasts stay within this process. Receivers register through it with a filter, and the send
 * methods post fixed action strings with optional extras. A receiver hears a message only if its
 * filter names the exact action string used here. Most actions share one prefix, but the barrage
 * and world-text actions are bare names.
 */
package com.obtara.easylive.utils;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.obtara.easylive.model.BaseUserInfo;

public class LocalBroadcastUtils {

    public static void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // A null receiver is ignored instead of being passed on; the filter is not checked.
        if (receiver == null) {
            return;
        }
        LocalBroadcastManager.getInstance(AppContextHolder.getAppContext()).registerReceiver(receiver, filter);
    }

    public static void unregisterReceiver(BroadcastReceiver receiver) {
        if (receiver == null) {
            return;
        }
        // LocalBroadcastManager returns quietly when asked to unregister a receiver it does not
        // hold.
        LocalBroadcastManager.getInstance(AppContextHolder.getAppContext()).unregisterReceiver(receiver);
    }

    //用户信息更新消息
    public static void sendUserInfoUpdate(BaseUserInfo newUserInfo) {
        // BaseUserInfo must be Serializable or Parcelable for this putExtra call to compile;
        // receivers read it under the key newUserInfo.
        LocalBroadcastManager.getInstance(AppContextHolder.getAppContext()).sendBroadcast(new Intent("com.obtara.easylive.broadcastupdate_userinfo")
                .putExtra("newUserInfo", newUserInfo));
    }

    /**
     * Unlike the other senders, this one takes a caller-built Intent and runs every matching
     * receiver on the calling thread before it returns, instead of queueing delivery.
     */
    public static void sendBroadcastSync(Intent intent) {
        LocalBroadcastManager.getInstance(AppContextHolder.getAppContext()).sendBroadcastSync(intent);
    }

    public static void sendUserRemindsBroadcast() {
        // Carries no extras; receivers only learn that the event happened.
        LocalBroadcastManager.getInstance(AppContextHolder.getAppContext()).sendBroadcast(new Intent("com.obtara.easylive.broadcastuser_reminds"));
    }

    public static void sendWeixinPaySuccess() {
        LocalBroadcastManager.getInstance(AppContextHolder.getAppContext()).sendBroadcast(new Intent("com.obtara.easylive.broadcastweixin_pay_success"));
    }

    public static void sendGoldUpdate(int userId, int gold) {
        // Both values are int extras, so receivers must read userid and gold with getIntExtra.
        LocalBroadcastManager.getInstance(AppContextHolder.getAppContext()).sendBroadcast(new Intent("com.obtara.easylive.broadcastgold").putExtra("userid", userId).putExtra("gold", gold));
    }

    //弹幕文案更新
    public static void sendBarrageTextUpdate() {
        LocalBroadcastManager.getInstance(AppContextHolder.getAppContext()).sendBroadcast(new Intent("BARRAGE_TEXT_UPDATE"));
    }

    //喇叭消息提示更新
    public static void sendWorldTextHint() {
        LocalBroadcastManager.getInstance(AppContextHolder.getAppContext()).sendBroadcast(new Intent("WORLD_TEXT_HINT_UPDATE"));
    }

    //关注切换消息
    public static void sendFollowChange(int userId, int isFollow) {
        // isFollow is an int, not a boolean, so receivers must read it with getIntExtra.
        LocalBroadcastManager.getInstance(AppContextHolder.getAppContext()).sendBroadcast(new Intent("com.obtara.easylive.broadcastupdate_follow_change").putExtra("userid", userId).putExtra("isFollow", isFollow));
    }

    //账号设置变更消息
    public static void sendSettingAccountChange(BaseUserInfo newUserInfo) {
        // Sends the same newUserInfo extra as sendUserInfoUpdate under a different action, so a
        // receiver of one does not get the other.
        LocalBroadcastManager.getInstance(AppContextHolder.getAppContext()).sendBroadcast(new Intent("com.obtara.easylive.broadcastupdate_setting_account_change")
                .putExtra("newUserInfo", newUserInfo));
    }

    //显示个性签名提示
    public static void sendPersonalSignBadgeShow() {
        LocalBroadcastManager.getInstance(AppContextHolder.getAppContext()).sendBroadcast(new Intent("com.obtara.easylive.broadcastpersonal_sign_badge_show"));
    }

    //首次打开APP弹窗
    public static void sendFirstOpenAppPopWindowShow() {
        LocalBroadcastManager.getInstance(AppContextHolder.getAppContext()).sendBroadcast(new Intent("com.obtara.easylive.broadcastshow_first_open_app_pop_window"));
    }

    /**
     * Has no body and sends nothing.
     */
    public static void noop() {

    }

    //分享弹窗消失消息
    public static void sendShareDialogDismiss() {
        LocalBroadcastManager.getInstance(AppContextHolder.getAppContext()).sendBroadcast(new Intent("com.obtara.easylive.broadcastshare_dialog_dismiss"));
    }

    //直播间校验通过
    public static void notifySessionVerified() {
        // Like the room-ready notice below, this sends a bare action with no data attached.
        LocalBroadcastManager.getInstance(AppContextHolder.getAppContext()).sendBroadcast(new Intent("com.obtara.easylive.broadcastsession_verified"));
    }

    //直播间准备完成
    public static void notifyRoomReady() {
        LocalBroadcastManager.getInstance(AppContextHolder.getAppContext()).sendBroadcast(new Intent("com.obtara.easylive.broadcastroom_ready"));
    }
}
