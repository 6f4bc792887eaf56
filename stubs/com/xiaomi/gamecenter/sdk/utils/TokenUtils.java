// Stand-in for the missing part of the Mi game-center SDK (not served by any registry): offline, sign-in answers not logged in, pay answers failed.
package com.xiaomi.gamecenter.sdk.utils;

import android.app.Activity;
import android.content.Context;

import com.xiaomi.gamecenter.sdk.protocol.ServiceToken;

public class TokenUtils {
    private static final String PREFS = "mi_service_token";

    public static void clearToken(Activity activity) {
        activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().apply();
    }

    /** Keeps only which open id holds a token; the token itself stays in the process. */
    public static void saveToken(Activity activity, ServiceToken token, String openId) {
        activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("openid", openId).apply();
    }
}
