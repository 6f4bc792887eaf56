/*
 * Writes a badge count into a Notification's extraNotification object through reflection, before
 * the notification is posted.
 */
package com.obtara.easylive.launcherbadge;

import android.app.Notification;

import java.lang.reflect.Method;

public class MiuiBadgeHelper {
    /**
     * 通过反射设置MIUI通知的角标数
     */
    public static void setMiuiBadge(int badgenumber, Notification notification) {
        try {
            // When the field or setMessageCount is absent, the exception is caught and printed and
            // the notification is left unchanged.
            Object miuiNotification = notification.getClass().getDeclaredField("extraNotification").get(notification);
            Method method = miuiNotification.getClass().getDeclaredMethod("setMessageCount", int.class);
            method.invoke(miuiNotification, badgenumber);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
