/*
 * Caches two device facts in static fields: the screen size, measured once from the first Activity
 * passed in, and a device identifier chosen from a chain of sources and persisted through SPUtils.
 * It also exposes case-insensitive manufacturer checks and a formatted current timestamp.
 */
package com.obtara.easylive.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.WindowManager;

import com.tortavio.blankj.utilcode.util.SPUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class DeviceUtils2 {
    /**
     * Filled on the first call and never refreshed, so later rotations still return the first
     * measured size; every caller gets the same Point instance.
     */
    private static Point screenSize;

    public static Point getScreenSize(Context context) {
        if (null != screenSize) {
            return screenSize;
        }
        screenSize = new Point();
        // The context must be an Activity; an application context throws ClassCastException here.
        Activity activity = (Activity) context;
        WindowManager wm = activity.getWindowManager();
        // Display.getSize exists only from API 13, so older releases read width and height
        // separately.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            wm.getDefaultDisplay().getSize(screenSize);
        } else {
            int w = wm.getDefaultDisplay().getWidth();
            int h = wm.getDefaultDisplay().getHeight();
            screenSize.set(w, h);
        }
        return screenSize;
    }

    private static String deviceId;

    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        // Sources are tried in order: memory, the stored device_id preference, the telephony
        // device ID when READ_PHONE_STATE is granted, ANDROID_ID, the SIM serial, then a random
        // UUID. The first non-empty value is saved so later launches reuse it.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = SPUtils.getInstance().getString("device_id", "");
            if (!TextUtils.isEmpty(deviceId)) {
                return deviceId;
            }
            try {
                TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (null != manager && ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    deviceId = manager.getDeviceId();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(deviceId)) {
                SPUtils.getInstance().put("device_id", deviceId);
                return deviceId;
            }
            deviceId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (!TextUtils.isEmpty(deviceId)) {
                SPUtils.getInstance().put("device_id", deviceId);
                return deviceId;
            }
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                deviceId = telephonyManager.getSimSerialNumber();
            }
            if (TextUtils.isEmpty(deviceId)) {
                // Reached only when every earlier source came back empty; the random value stays
                // stable afterwards only because it is stored below.
                deviceId = UUID.randomUUID().toString();
            }
            SPUtils.getInstance().put("device_id", deviceId);
        }
        return deviceId;
    }

    public static boolean isHuawei() {
        return android.os.Build.MANUFACTURER.equalsIgnoreCase("huawei");
    }

    public static boolean isOppo() {
        return android.os.Build.MANUFACTURER.equalsIgnoreCase("OPPO");
    }

    public static String getCurrentTimestamp() {
        Date now = new Date();
        // Uses the default locale and time zone and includes milliseconds, for example 2-digit
        // hour, minute and second followed by .SSS.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
        return sdf.format(now);
    }
}
