/*
 * Stand-in for the cocos2d-x Android runtime (org.cocos2dx.lib, the customised build the app uses),
 * a native engine no registry here serves: only the members the app calls. Nothing is drawn; the
 * GL thread is an ordinary worker thread that runs queued events.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The frame the engine's surface lives in; it can be told to lay out on every request. */
public class ResizeLayout extends FrameLayout {
    private boolean enableForceDoLayout;

    public ResizeLayout(Context context) {
        super(context);
    }

    public ResizeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEnableForceDoLayout(boolean flag) {
        enableForceDoLayout = flag;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed || enableForceDoLayout, left, top, right, bottom);
    }
}
