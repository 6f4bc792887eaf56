package com.obtara.easylive.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;

/**
 * Works around the framework keeping a destroyed activity alive through the InputMethodManager's
 * view fields.
 */
public class InputMethodLeakFixer {

    private static final String[] FIELDS = {"mCurRootView", "mServedView", "mNextServedView", "mLastSrvView"};

    /**
     * Clears every InputMethodManager view field that still points into activity's window.
     * Fields the platform does not have, or does not let us touch, are skipped.
     */
    public static void clearInputMethodReferences(Activity activity) {
        if (activity == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        for (String name : FIELDS) {
            try {
                Field field = InputMethodManager.class.getDeclaredField(name);
                field.setAccessible(true);
                Object value = field.get(imm);
                if (value instanceof View) {
                    View view = (View) value;
                    if (view.getContext() == activity || view.getRootView().getContext() == activity) {
                        field.set(imm, null);
                    }
                }
            } catch (Throwable ignored) {
                // not present on this platform version
            }
        }
    }
}
