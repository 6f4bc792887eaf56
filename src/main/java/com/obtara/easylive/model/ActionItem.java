/*
 * Immutable holder for an action entry: optional text, a resource id and optional click and
 * long-click listeners. Every shorter constructor delegates down to the four-argument one and
 * fills absent parts with null text, resId 0 and null listeners, so a caller checks those defaults
 * to see which parts were given.
 */
package com.obtara.easylive.model;

import android.view.View;

import java.io.Serializable;

public class ActionItem implements Serializable {

    public final CharSequence text;
    public final int resId;

    public final View.OnClickListener clickListener;

    public final View.OnLongClickListener longClickListener;


    public ActionItem(){
        this(null,0,null);
    }

    public ActionItem(int resId, View.OnClickListener clickListener) {
        this(null, resId, clickListener);
    }

    public ActionItem(CharSequence text, View.OnClickListener clickListener) {
        this(text, 0, clickListener);
    }

    public ActionItem(CharSequence text, int resId, View.OnClickListener clickListener) {
        this(text,resId,clickListener,null);
    }

    public ActionItem(CharSequence text, int resId, View.OnClickListener clickListener,View.OnLongClickListener longClickListener) {
        this.text = text;
        this.resId = resId;
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
    }
}
