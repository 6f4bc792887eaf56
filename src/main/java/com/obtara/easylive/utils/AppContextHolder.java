package com.obtara.easylive.utils;

import android.content.Context;

import com.obtara.easylive.api.CommonParams;
import com.tortavio.blankj.utilcode.util.Utils;

/**
 * The one place that holds the application context (set by EasyLiveManager.init at start-up)
 * and the signed-in user's id and token. It also hands the context to the helpers that keep
 * their own copy (the utility library's Utils, ResourceUtils).
 */
public class AppContextHolder {

    private static Context appContext;
    private static boolean sdkMode;
    private static volatile int userId;
    private static volatile String token = "";

    /**
     * @param context any context of the app; its application context is kept
     * @param sdkMode true when the app runs embedded with its own app id/secret (SDK mode)
     */
    public static void init(Context context, boolean sdkMode) {
        if (context == null) {
            return;
        }
        Context app = context.getApplicationContext();
        appContext = app != null ? app : context;
        AppContextHolder.sdkMode = sdkMode;
        Utils.init(appContext);
        ResourceUtils.init(appContext);
    }

    public static Context getContext() {
        return appContext;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static boolean isSdkMode() {
        return sdkMode;
    }

    /**
     * Remembers the signed-in user; 0 and "" mean signed out. The network layer's session
     * (CommonParams: the token and curuserid of every request, and the signing's _userinfo)
     * follows it.
     */
    public static void setUser(int userId, String token) {
        AppContextHolder.userId = userId;
        AppContextHolder.token = token == null ? "" : token;
        CommonParams.setSession(userId, AppContextHolder.token);
    }

    public static int getUserId() {
        return userId;
    }

    public static String getToken() {
        return token;
    }
}
