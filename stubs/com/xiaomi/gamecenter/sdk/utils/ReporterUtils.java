// Stand-in for the missing part of the Mi game-center SDK (not served by any registry): offline, sign-in answers not logged in, pay answers failed.
package com.xiaomi.gamecenter.sdk.utils;

import android.app.Activity;
import android.util.Log;

import com.wali.gamecenter.report.ReportType;

/** No report service: reports are written to the log only. */
public class ReporterUtils {
    private static final String TAG = "MiReporter";
    private static ReporterUtils instance;

    public static synchronized ReporterUtils getInstance() {
        if (instance == null) {
            instance = new ReporterUtils();
        }
        return instance;
    }

    public static void FastXmsdkReport(Activity activity, int code, long uid, boolean flag) {
        Log.d(TAG, "fast " + code);
    }

    public void report(int code) {
        Log.d(TAG, "report " + code);
    }

    public void report(int code, String extra) {
        Log.d(TAG, "report " + code + " " + extra);
    }

    public void reportLive() {
        Log.d(TAG, "live");
    }

    public void reportMilink(long duration, int code, String url) {
        Log.d(TAG, "milink " + code + " " + duration + " " + url);
    }

    public void xmsdkReport(int code, ReportType type) {
        Log.d(TAG, "xmsdk " + code + " " + type);
    }

    public void xmsdkReport(int code, String extra, boolean flag) {
        Log.d(TAG, "xmsdk " + code + " " + extra);
    }

    public void xmsdkReportOpenId(long openId) {
        Log.d(TAG, "openid");
    }
}
