package com.obtara.easylive.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

import java.text.DecimalFormat;

/**
 * A set of tools to set sizes for views, resolutions are different between platforms and devices. The conversions
 * facilitate dynamic values across platforms
 */
public final class SizeUtils {

    /**
     * Dip conversion to px
     *
     * @param dipValue   dip
     * @return px
     */
    public static int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5);
    }

    public static int dip2px(float dipValue) {
        final float scale = AppContextHolder.getAppContext().getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5);
    }


    /**
     * px conversion to dp
     *
     * @param pxValue   px
     * @return dp
     */
    public static int px2dp(float pxValue) {
        final float scale = AppContextHolder.getAppContext().getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5);
    }

    /**
     * Format the file size
     *
     * @param length the file size
     * @return the formated result
     */
    public static String formatFileSize(long length) {
        DecimalFormat df = new DecimalFormat("0.0");
        if (length / 1024 / 1024 / 1024 > 0) {
            return df.format(length * 1.0 / 1024 / 1024 / 1024) + " GB";
        } else if (length / 1024 / 1024 > 0) {
            return df.format(length * 1.0 / 1024 / 1024) + " MB";
        } else if (length / 1024 > 0) {
            return df.format(length * 1.0 / 1024) + " KB";
        } else {
            return df.format((length * 1.0)) + "B";
        }
    }

    /**
     * get the font size from resource
     *
     * @param res  Resource
     * @param spVaule the font size
     * @return the value of font size (px)
     */
    public static float sp2px(Resources res, float spVaule) {
        final float fontScale = res.getDisplayMetrics().scaledDensity;
        return spVaule * fontScale;
    }

    public static int getDimenPixelSize(Context context, int id) {
        return context.getResources().getDimensionPixelSize(id);
    }

    public static float getDimenFloat(Context context, int id) {
        TypedValue typedValue = new TypedValue();
        context.getResources().getValue(id, typedValue, true);
        return typedValue.getFloat();
    }

    public static int dp2px(float dpValue) {
        return dip2px(dpValue);
    }
}
