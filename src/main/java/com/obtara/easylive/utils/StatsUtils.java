/*
 * Gates analytics reporting through MobclickAgent behind one static initialized flag. init sets
 * the flag once, on a non-debug run, and every reporting method returns immediately until then, so
 * debug runs send nothing. Event methods forward an ID with an optional label or map and echo it
 * to Logcat when Logger.logLevel is 8. Page methods report a page's start and end by name, and its
 * resume and pause by context.
 */
package com.obtara.easylive.utils;

import android.content.Context;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;
import com.obtara.easylive.config.Logger;

import java.util.Map;
import java.util.Set;

/**
 * @description 数据统计工具类
 */

public class StatsUtils {


    private static final String TAG = "j";
    /**
     * Set before any SDK call, so if startWithConfigure throws, the flag stays true and later
     * events are still forwarded to MobclickAgent.
     */
    private static boolean initialized = false;

    /**
     * 友盟初始化
     */
    public static void init(Context context, boolean debug) {
        // A debug call returns before the flag is set, so a later non-debug call can still
        // initialise.
        if (initialized || debug) {
            return;
        }
        try {
            initialized = true;
            String channel = DeviceUtils.getChannel(context);
            Log.d("kal", "channel : " + channel + ", debug: " + debug);
            // Turns off automatic activity duration tracking, which leaves page timing to the
            // explicit page start and end calls below.
            MobclickAgent.openActivityDurationTrack(false);
            // The configuration carries the app key, the channel read from DeviceUtils and the
            // normal scenario type.
            MobclickAgent.UMAnalyticsConfig config = new MobclickAgent.UMAnalyticsConfig(context, "YOUR_UMENG_APP_KEY", channel, MobclickAgent.EScenarioType.E_UM_NORMAL, true);
            /* sdk debug模式 */
            MobclickAgent.setDebugMode(debug);
            MobclickAgent.startWithConfigure(config);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 点击事件统计（ID方式）
     */
    public static void onEvent(Context context, String eventId) {
        if (!initialized) {
            return;
        }
        // logEvent repeats the initialized check and logs only at level 8, so this path needs no
        // level test of its own.
        logEvent(eventId);
        MobclickAgent.onEvent(context, eventId);
    }

    /**
     * 点击事件统计（标签方式）
     */
    public static void onEventWithLabel(Context context, String eventId, String label) {
        if (!initialized) {
            return;
        }
        // The level test here means the combined label string is built only when it will be
        // logged.
        if (Logger.logLevel == 8) {
            logEvent(eventId + ":" + label);
        }
        MobclickAgent.onEvent(context, eventId, label);
    }

    /**
     * 点击事件统计（参数Map）
     */
    public static void onEventWithMap(Context context, String eventId, Map<String, String> map) {
        if (!initialized) {
            return;
        }
        if (Logger.logLevel == 8) {
            // Builds eventId:key;value pairs with no separator between pairs: event click with map
            // {a=1, b=2} logs click:a;1b;2, in the key set's iteration order.
            StringBuffer value = new StringBuffer(eventId);
            value.append(":");
            Set<String> keys = map.keySet();
            for (String key : keys) {
                value.append(key);
                value.append(";");
                value.append(map.get(key));
            }
            logEvent(value.toString());
        }
        MobclickAgent.onEvent(context, eventId, map);
    }

    /**
     * @description 按日志级别打印统计事件
     */
    private static void logEvent(String label) {
        if (!initialized) {
            return;
        }
        if (Logger.logLevel == 8) {
            Log.d("DataStatsEvent", label);
        }
    }

    /**
     * A String argument is reported as its own text, and any other object under its class's simple
     * name; a MainFragment instance, for example, reports MainFragment. Pair each call with
     * onPageEnd for the same name.
     */
    public static void onPageStart(Object object) {
        if (!initialized) {
            return;
        }
        if (!EmptyUtils.isNull(object)) {
            String pageName;
            if (object instanceof String) {
                pageName = object.toString();
            } else {
                pageName = object.getClass().getSimpleName();
            }
            MobclickAgent.onPageStart(pageName);
            Logger.log(TAG, "onPageStart " + pageName);
        }
    }

    public static void onPageEnd(Object object) {
        if (!initialized) {
            return;
        }
        if (!EmptyUtils.isNull(object)) {
            String pageName;
            if (object instanceof String) {
                pageName = object.toString();
            } else {
                pageName = object.getClass().getSimpleName();
            }
            MobclickAgent.onPageEnd(pageName);
            Logger.log(TAG, "onPageEnd " + pageName);
        }
    }

    /**
     * 记录Activity Page页面开始
     */
    public static void logPageStart(Context context) {
        if (!initialized) {
            return;
        }
        // Reports the class's simple name as a page start plus a session resume, so one call
        // stands for both; pair it with logPageEnd on the same context.
        if (context != null) {
            MobclickAgent.onPageStart(context.getClass().getSimpleName());
            MobclickAgent.onResume(context);
        } else {
            if (EmptyUtils.isNull(context)) {
                Log.e(TAG, "context null----logPageStart");
            } else {
                Log.e(TAG, context.toString() + "----logPageStart");
            }
        }
    }

    /**
     * 记录Activity Page页面结束
     */
    public static void logPageEnd(Context context) {
        if (!initialized) {
            return;
        }
        if (context != null) {
            MobclickAgent.onPageEnd(context.getClass().getSimpleName());
            MobclickAgent.onPause(context);
        } else {
            if (EmptyUtils.isNull(context)) {
                Log.e(TAG, "context null----logPageEnd");
            } else {
                Log.e(TAG, context.toString() + "----logPageEnd");
            }
        }
    }

    /**
     * 只记录onResume，不记录页面开始
     */
    public static void onResume(Context context) {
        // Sends only the session resume, for screens whose page names are reported separately
        // through onPageStart.
        if (!initialized) {
            return;
        }
        if (context != null) {
            MobclickAgent.onResume(context);
        } else {
            if (EmptyUtils.isNull(context)) {
                Log.e(TAG, "context null----logPageStart");
            } else {
                Log.e(TAG, context.toString() + "----logPageStart");
            }
        }
    }

    /**
     * 只记录onPause，不记录页面结束
     */
    public static void onPause(Context context) {
        if (!initialized) {
            return;
        }
        if (context != null) {
            MobclickAgent.onPause(context);
        } else {
            if (EmptyUtils.isNull(context)) {
                Log.e(TAG, "context null----logPageEnd");
            } else {
                Log.e(TAG, context.toString() + "----logPageEnd");
            }
        }
    }

    /**
     * Both overloads delegate unchanged, including the level-8 logging and the initialized check
     * of the named methods.
     */
    public static void onEvent(Context context, String eventId, String label) {
        onEventWithLabel(context, eventId, label);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        onEventWithMap(context, eventId, map);
    }
}
