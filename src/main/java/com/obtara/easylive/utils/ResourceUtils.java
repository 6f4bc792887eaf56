package com.obtara.easylive.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

/**
 * 获取资源值的工具类
 */
public final class ResourceUtils {

    /**
     * Stored statically and null until init runs, so every getter throws NullPointerException
     * before init.
     */
    private static Context context;

    /**
     * 初始化Application
     * <br>
     * <b>调用方式: ResourceUtils.init(application)</b>
     *
     * @param context Application
     */
    public static void init(Context context) {
        // Pass the Application; a stored Activity would be kept alive for the whole process.
        ResourceUtils.context = context;
    }

    /**
     * 获取资源String
     *
     * @param resId 资源ID
     *
     * @return String
     */
    public static final String getString(@StringRes int resId) {
        return context.getString(resId);
    }

    /**
     * 获取资源String
     *
     * @param resId 资源ID
     * @param args 填充资源String的参数
     *
     * @return String
     */
    public static final String getString(@StringRes int resId, Object... args) {
        // Formats like String.format, e.g. "%1$d items" with 3 gives "3 items".
        return context.getString(resId, args);
    }

    /**
     * 获取资源Drawable
     *
     * @param resId 资源ID
     *
     * @return Drawable
     */
    public static final Drawable getDrawable(@DrawableRes int resId) {
        return context.getResources().getDrawable(resId);
    }

    /**
     * 获取资源Color
     *
     * @param resId 资源ID
     *
     * @return Color
     */
    public static final int getColor(@ColorRes int resId) {
        return context.getResources().getColor(resId);
    }

    /**
     * 获取资源Dimen
     *
     * @param resId 资源ID
     *
     * @return Dimen
     */
    public static final float getDimension(@DimenRes int resId) {
        // Returns pixels for the current display metrics, e.g. 10dp at density 2.0 gives 20.0f.
        return context.getResources().getDimension(resId);
    }

    /**
     * 获取Resources
     *
     * @return Resources
     */
    public static final Resources getResources() {
        return context.getResources();
    }

}
