package com.obtara.easylive.social;

import android.app.Activity;

import com.obtara.easylive.config.Logger;
import com.obtara.easylive.utils.CommonUtil;
import com.obtara.easylive.utils.PrefsUtil;
import com.obtara.easylive.utils.SerializableUtils;

/**
 * Xiaomi account sign-in through the Mi game-center SDK. The session id of the last Mi sign-in is
 * kept in the preferences. The game-center service that signs in is not available in this build,
 * so a login ends cancelled and no session is ever stored.
 */
public class MiPlatform extends SocialPlatform {
    private static final String KEY_SESSION_ID = "mi_platform_session_id";

    public static String getSessionId() {
        return PrefsUtil.getString(KEY_SESSION_ID, "");
    }

    public static void clearSession() {
        PrefsUtil.putStringAsync(KEY_SESSION_ID, "");
    }

    /** Releases the platform when the app is left; the Mi SDK keeps nothing open here. */
    public static void exitApp(Activity activity) {
        Logger.info("MiPlatform", "exitApp");
    }

    @Override
    public void login(Activity activity) {
        if (listener != null) {
            listener.onStart(this, 101);
        }
        SerializableUtils.post(new Runnable() {
            @Override
            public void run() {
                Logger.info("MiPlatform", "game-center service not available, login cancelled");
                if (listener != null) {
                    listener.onCancel(MiPlatform.this, 101);
                }
            }
        });
    }

    /**
     * Renews the Mi session of the signed-in user in the background. Without a stored session
     * there is nothing to renew.
     */
    public void loginWithUserId(Activity activity) {
        if (CommonUtil.isEmpty(getSessionId())) {
            Logger.info("MiPlatform", "no Mi session to renew");
        }
    }
}
