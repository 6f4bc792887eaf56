package com.obtara.easylive.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

/**
 * Device and app facts (versions, ids, channel, screen) and the helpers that move views out
 * from under the status bar. Activities lay their content out beneath a tinted status bar from
 * API 19 on (StatusBarUtil.setStatusBarColor), so top views are offset by the status bar height
 * there; below API 19 the offsets are 0.
 */
public class DeviceUtils {

    /** Manifest meta-data that names the distribution channel, e.g. "market_华为". */
    private static final String CHANNEL_META_KEY = "UMENG_CHANNEL";
    private static final String DEFAULT_MAC = "02:00:00:00:00:00";

    private static String channel;

    // ---- app version ----

    /** The app's versionName, "" when unknown. */
    public static String getVersionName() {
        PackageInfo pi = getPackageInfo();
        return pi == null || pi.versionName == null ? "" : pi.versionName;
    }

    /** Same as getVersionName (the user-agent and the first-open key use it). */
    public static String getAppVersion() {
        return getVersionName();
    }

    /** Same as getVersionName (sent as the room socket's version parameter). */
    public static String getVersion() {
        return getVersionName();
    }

    /** The app's versionCode, 0 when unknown. */
    public static int getVersionCode() {
        PackageInfo pi = getPackageInfo();
        return pi == null ? 0 : pi.versionCode;
    }

    private static PackageInfo getPackageInfo() {
        Context context = AppContextHolder.getContext();
        if (context == null) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    // ---- ids ----

    /** A stable id of this install; see DeviceUtils2.getDeviceId. */
    public static String getDeviceId(Context context) {
        return DeviceUtils2.getDeviceId(context != null ? context : AppContextHolder.getContext());
    }

    public static String getDeviceId() {
        return getDeviceId(AppContextHolder.getContext());
    }

    /** True when the phone-state permission is granted and the system still hands out the IMEI (before Android 10). */
    public static boolean canGetImei(Context context) {
        return context != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /** The IMEI, or "" when it may not or cannot be read. */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei(Context context) {
        if (!canGetImei(context)) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The Wi-Fi MAC address, or "02:00:00:00:00:00" (what Android 6+ reports to apps) when it
     * cannot be read.
     */
    public static String getMacAddress() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (!"wlan0".equalsIgnoreCase(nif.getName())) {
                    continue;
                }
                byte[] mac = nif.getHardwareAddress();
                if (mac == null || mac.length == 0) {
                    break;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) sb.append(':');
                    sb.append(String.format("%02x", b));
                }
                return sb.toString();
            }
        } catch (Exception ignored) {
        }
        return DEFAULT_MAC;
    }

    // ---- channel ----

    /** The distribution channel from the manifest meta-data UMENG_CHANNEL, "" when absent. Never null. */
    public static String getChannel(Context context) {
        if (channel != null) {
            return channel;
        }
        Context ctx = context != null ? context : AppContextHolder.getContext();
        String value = null;
        if (ctx != null) {
            try {
                ApplicationInfo ai = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(),
                        PackageManager.GET_META_DATA);
                if (ai != null && ai.metaData != null) {
                    Object v = ai.metaData.get(CHANNEL_META_KEY);
                    value = v == null ? null : String.valueOf(v);
                }
            } catch (Exception ignored) {
            }
            channel = value == null ? "" : value;
            return channel;
        }
        return "";
    }

    public static String getChannelName(Context context) {
        return getChannel(context);
    }

    /** The channel key that picks the app store, e.g. "market_小米". */
    public static String getMarketChannel(Context context) {
        return getChannel(context);
    }

    // ---- device ----

    public static String getManufacturer(Context context) {
        return Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
    }

    public static boolean isAndroidQ() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /**
     * Devices whose gallery hands out content URIs that must be resolved through the media store
     * and whose crop tool needs a private copy of the picture (Xiaomi/MIUI).
     */
    public static boolean isSpecialDevice() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The APK path of an installed package, or null when it is not installed. */
    public static String getInstalledApkPath(Activity activity, String packageName) {
        if (activity == null || TextUtils.isEmpty(packageName)) {
            return null;
        }
        try {
            ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(packageName, 0);
            return ai == null ? null : ai.sourceDir;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** A short description of app and device for the developer mode. */
    public static String getDebugInfo(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return "version=" + getVersionName() + "(" + getVersionCode() + ")"
                + " channel=" + getChannel(context)
                + " deviceid=" + getDeviceId(context)
                + " model=" + Build.MANUFACTURER + " " + Build.MODEL
                + " android=" + Build.VERSION.RELEASE + "(" + Build.VERSION.SDK_INT + ")"
                + " screen=" + dm.widthPixels + "x" + dm.heightPixels + "@" + dm.densityDpi;
    }

    // ---- screen ----

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** The status bar height in pixels. */
    public static int getStatusBarHeight(Context context) {
        return StatusBarUtil.getStatusBarHeight(context);
    }

    /** The navigation bar height in pixels, 0 when the system defines none. */
    public static int getNavigationBarHeight(Context context) {
        if (context == null) {
            return 0;
        }
        int id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** How far content is pushed down by the status bar: its height from API 19 on, else 0. */
    public static int getTopOffset(Context context) {
        return statusBarOffset(context);
    }

    private static int statusBarOffset(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return 0;
        }
        return getStatusBarHeight(context);
    }

    // ---- moving views from under the status bar ----

    /**
     * Title bars: the bar grows by the status bar height (when its height is fixed) and gets the
     * same top padding, so its content stays below the status bar and its background fills it.
     */
    public static void adjustTitleBar(Context context, ViewGroup.LayoutParams params, View view) {
        growByStatusBar(context, params, view);
    }

    public static void adjustForStatusBar(Context context, ViewGroup.LayoutParams params, View view) {
        growByStatusBar(context, params, view);
    }

    public static void fitStatusBar(Context context, ViewGroup.LayoutParams params, View view) {
        growByStatusBar(context, params, view);
    }

    /** A child of a title bar: moved down by the status bar height (top margin). */
    public static void adjustTitleBarChild(Context context, View view) {
        if (view == null) return;
        shiftDown(context, view.getLayoutParams(), view);
    }

    /** Views near the top of a full-screen layer: moved down by the status bar height (top margin). */
    public static void adjustLayout(Context context, ViewGroup.LayoutParams params, View view) {
        shiftDown(context, params, view);
    }

    public static void adjustLayoutParams(Context context, ViewGroup.LayoutParams params, View view) {
        shiftDown(context, params, view);
    }

    public static void adjustViewSize(Context context, ViewGroup.LayoutParams params, View view) {
        shiftDown(context, params, view);
    }

    public static void adaptTopView(Context context, View view) {
        if (view == null) return;
        shiftDown(context, view.getLayoutParams(), view);
    }

    public static void adaptTabLayout(Context context, View view) {
        if (view == null) return;
        shiftDown(context, view.getLayoutParams(), view);
    }

    /** Containers at the top of a screen: the status bar height is added to their top padding. */
    public static void fitStatusBar(Context context, View view) {
        padTop(context, view);
    }

    public static void applyNotchPadding(Context context, View view) {
        padTop(context, view);
    }

    public static void setStatusBarPadding(Context context, View view) {
        padTop(context, view);
    }

    private static void shiftDown(Context context, ViewGroup.LayoutParams params, View view) {
        int offset = statusBarOffset(context != null ? context : view == null ? null : view.getContext());
        if (view == null || offset <= 0 || !(params instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) params;
        mp.topMargin += offset;
        view.setLayoutParams(mp);
    }

    private static void growByStatusBar(Context context, ViewGroup.LayoutParams params, View view) {
        int offset = statusBarOffset(context != null ? context : view == null ? null : view.getContext());
        if (view == null || offset <= 0) {
            return;
        }
        if (params != null) {
            if (params.height > 0) {
                params.height += offset;
            }
            view.setLayoutParams(params);
        }
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + offset, view.getPaddingRight(),
                view.getPaddingBottom());
    }

    private static void padTop(Context context, View view) {
        if (view == null) return;
        int offset = statusBarOffset(context != null ? context : view.getContext());
        if (offset <= 0) return;
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + offset, view.getPaddingRight(),
                view.getPaddingBottom());
    }
}
