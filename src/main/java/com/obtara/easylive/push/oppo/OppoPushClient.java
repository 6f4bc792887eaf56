/*
 * Registers the app with the Heytap push SDK and stores the resulting registration ID as the push
 * token through the shared PushManager base. register initializes the SDK, registers with the app
 * key and secret, and requests notification permission. The SDK later reports back through
 * mPushCallback. Only a successful onRegister (response code 0) passes the ID to updateToken on
 * the singleton; the other callbacks only log their codes.
 */
package com.obtara.easylive.push.oppo;

import android.content.Context;

import com.heytap.msp.push.HeytapPushManager;
import com.heytap.msp.push.callback.ICallBackResultService;
import com.obtara.easylive.config.Logger;
import com.obtara.easylive.push.PushManager;

public class OppoPushClient extends PushManager {

    private static String appKey = "YOUR_OPPO_APP_KEY";
    private static String appSecret = "YOUR_OPPO_APP_SECRET";
    /**
     * The single instance that the callback writes tokens into. The private constructor means no
     * other instance can be created.
     */
    public static OppoPushClient INSTANCE = new OppoPushClient();

    private OppoPushClient() {
        // Passes this vendor's two preference key names and its id label to PushManager.
        super("sp_key_token_oppo", "sp_key_token_oppo_sync", "oppoid");
    }

    public void register(Context context) {
        try {
            // The SDK is initialized before register, so that the registration call runs on a
            // set-up manager.
            HeytapPushManager.init(context, true);
            HeytapPushManager.register(context, appKey, appSecret, mPushCallback);
            HeytapPushManager.requestNotificationPermission();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.info(e.getLocalizedMessage());
        }
    }

    private ICallBackResultService mPushCallback = new ICallBackResultService() {

        /**
         * 注册回调结果
         *
         * @param responseCode 错误码
         * @param registerID   注册ID
         */
        @Override
        public void onRegister(int responseCode, String registerID) {
            if (responseCode == 0) {
                //注册成功
                Logger.info("注册成功", "registerId:" + registerID);
                // Stores the ID through the singleton. This is the same object as the outer
                // instance, because INSTANCE is the only OppoPushClient ever created.
                OppoPushClient.INSTANCE.updateToken(registerID);
            } else {
                //注册失败
                Logger.info("注册失败", "code=" + responseCode + ",msg=" + registerID);
            }
        }

        /**
         * 反注册回调
         *
         * @param responseCode 错误码
         */
        @Override
        public void onUnRegister(int responseCode) {
            if (responseCode == 0) {
                //注销成功
                Logger.info("注销成功", "code=" + responseCode);
            } else {
                //注销失败
                Logger.info("注销失败", "code=" + responseCode);
            }
        }

        /**
         * 获取Push状态回调
         *
         * @param code   错误码
         * @param status 状态
         */
        @Override
        public void onGetPushStatus(int code, int status) {
            if (code == 0 && status == 0) {
                //Push状态正常
                Logger.info("Push状态正常", "code=" + code + ",status=" + status);
            } else {
                //Push状态错误
                Logger.info("Push状态错误", "code=" + code + ",status=" + status);
            }
        }

        /**
         * 检查通知是否处于开启状态回调
         *
         * @param code   错误码
         * @param status 状态
         */
        @Override
        public void onGetNotificationStatus(int code, int status) {
            if (code == 0 && status == 0) {
                //通知状态正常
                Logger.info("通知状态正常", "code=" + code + ",status=" + status);
            } else {
                //通知状态错误
                Logger.info("通知状态错误", "code=" + code + ",status=" + status);
            }
        }

        /**
         * 设置通知的时间回调
         *
         * @param code   错误码
         * @param result 结果
         */
        @Override
        public void onSetPushTime(int code, String result) {
            Logger.info("SetPushTime", "code=" + code + ",result:" + result);
        }
    };
}
