/*
 * Static entry points for the host app. Each registry forwards to a setter on the EasyLiveManager
 * singleton, and init starts that singleton with the application context.
 */
package com.obtara.easylive;

import android.content.Context;

public class EasyLiveSdk {

    public static class SessionRegistry {
        public static void registerSessionListener(SessionListener listener) {
            // Each call replaces the previously registered listener; only the last one receives
            // calls.
            EasyLiveManager.getInstance().setSessionListener(listener);
        }
    }

    public static class HandlerRegistry {

        public static void registerShareHandler(ShareHandler shareHandler) {
            EasyLiveManager.getInstance().setShareHandler(shareHandler);
        }

        public static void registerAuthHandler(AuthHandler authHandler) {
            EasyLiveManager.getInstance().setAuthHandler(authHandler);
        }

        /** The host signs a guest in when the rooms ask for a user (EasyLiveManager.requestUser). */
        public static void registerUserSessionHandler(UserSessionHandler userSessionHandler) {
            EasyLiveManager.getInstance().setUserSessionHandler(userSessionHandler);
        }
    }

    public static class ActivityResultRegistry {
        public static void registerActivityResultHandler(ActivityResultHandler handler) {
            EasyLiveManager.getInstance().setActivityResultHandler(handler);
        }
    }

    public static void init(Context context, String appId, String appSecrert) {
        // Passing the application context satisfies the Application cast in EasyLiveManager.init;
        // only the first call has any effect.
        EasyLiveManager.getInstance().init(context.getApplicationContext(), appId, appSecrert);
    }

    public static String getVersion() {
        return "1.0";
    }
}
