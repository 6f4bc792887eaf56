package com.obtara.easylive.utils;

import android.content.Context;
import android.os.Looper;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * App-wide toasts. They may be called from any thread (they are shown on the main thread);
 * a new toast replaces the one still showing. Empty texts show nothing.
 */
public class ToastUtil {

    private static Toast toast;

    public static void showShortToast(CharSequence text) {
        showToast(text, Toast.LENGTH_SHORT);
    }

    public static void showShortToast(@StringRes int resId) {
        showToast(getText(resId), Toast.LENGTH_SHORT);
    }

    public static void showLongToast(CharSequence text) {
        showToast(text, Toast.LENGTH_LONG);
    }

    public static void showLongToast(@StringRes int resId) {
        showToast(getText(resId), Toast.LENGTH_LONG);
    }

    public static void show(CharSequence text) {
        showToast(text, Toast.LENGTH_SHORT);
    }

    public static void showLong(CharSequence text) {
        showToast(text, Toast.LENGTH_LONG);
    }

    public static void showRes(@StringRes int resId) {
        showToast(getText(resId), Toast.LENGTH_SHORT);
    }

    public static void showShortToastRes(@StringRes int resId) {
        showToast(getText(resId), Toast.LENGTH_SHORT);
    }

    private static CharSequence getText(int resId) {
        Context context = AppContextHolder.getAppContext();
        if (context == null || resId == 0) {
            return null;
        }
        try {
            return context.getText(resId);
        } catch (Exception e) {
            return null;
        }
    }

    private static void showToast(final CharSequence text, final int duration) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            doShow(text, duration);
        } else {
            SerializableUtils.post(new Runnable() {
                @Override
                public void run() {
                    doShow(text, duration);
                }
            });
        }
    }

    private static void doShow(CharSequence text, int duration) {
        Context context = AppContextHolder.getAppContext();
        if (context == null) {
            return;
        }
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(context, text, duration);
        toast.show();
    }
}
