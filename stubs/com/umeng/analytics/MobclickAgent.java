// Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent), not served by any registry.
// It records and sends nothing: every call is accepted and dropped.
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

public class MobclickAgent {

    public enum EScenarioType {
        E_UM_NORMAL,
        E_UM_GAME
    }

    public static class UMAnalyticsConfig {
        public final String appKey;
        public final String channelId;
        public final EScenarioType scenarioType;
        public final boolean isCrashEnable;

        public UMAnalyticsConfig(Context context, String appKey, String channelId, EScenarioType scenarioType, boolean isCrashEnable) {
            this.appKey = appKey;
            this.channelId = channelId;
            this.scenarioType = scenarioType;
            this.isCrashEnable = isCrashEnable;
        }
    }

    public static void startWithConfigure(UMAnalyticsConfig config) {
    }

    public static void setDebugMode(boolean debug) {
    }

    public static void openActivityDurationTrack(boolean open) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onPageStart(String pageName) {
    }

    public static void onPageEnd(String pageName) {
    }

    public static void onEvent(Context context, String eventId) {
    }

    public static void onEvent(Context context, String eventId, String label) {
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
    }

    public static void reportError(Context context, String error) {
    }

    public static void reportError(Context context, Throwable error) {
    }
}
