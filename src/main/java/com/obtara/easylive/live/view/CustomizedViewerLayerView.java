/*
 * A touch layer for a viewer screen. When the keyboard is marked as shown and a touch-down lands
 * above the visible edit layout, it hides the keyboard, swaps the edit layout for the operation
 * layout, and consumes the touch. The edit text, edit layout and operation layout are supplied
 * through setters. The keyboard flag is set by the caller through setKeyBoardDisplaying, and this
 * class only clears it after dismissing. Any other touch is dispatched normally.
 */
package com.obtara.easylive.live.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.tortavio.blankj.utilcode.util.KeyboardUtils;

public class CustomizedViewerLayerView extends RelativeLayout {
    private View editLayout;
    private EditText editText;
    /**
     * Set from outside and cleared by dispatchTouchEvent once a touch hides the keyboard. While it
     * is false, no touch is intercepted.
     */
    private boolean keyboardDisplaying;
    private ViewGroup operationLayout;

    public CustomizedViewerLayerView(Context context) {
        super(context);
        initView(context);
    }

    public CustomizedViewerLayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CustomizedViewerLayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
    }

    public void setEditText(EditText editText) {
        this.editText = editText;
    }

    public void setKeyBoardDisplaying(boolean isDisplaying) {
        keyboardDisplaying = isDisplaying;
    }

    public void setEditLayout(View editLayout) {
        this.editLayout = editLayout;
    }

    public void setOperationLayout(ViewGroup operationLayout) {
        this.operationLayout = operationLayout;
    }

    // True for a touch-down above the visible edit layout while the keyboard is shown
    private boolean isTouchAboveEditLayout(MotionEvent event) {
        if (!this.keyboardDisplaying || this.editLayout == null || this.editLayout.getVisibility() != VISIBLE || event.getAction() != 0) {
            return false;
        }
        int[] location = new int[2];
        // Example: if the edit layout's top edge is at 1200 and the touch is at raw y 800, the
        // touch counts as above it.
        this.editLayout.getLocationInWindow(location);
        return ((float) location[1]) > event.getRawY();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (isTouchAboveEditLayout(event)) {
            // The keyboard is hidden even when the layouts cannot be swapped below.
            KeyboardUtils.hideSoftInput(this.editText);
            this.keyboardDisplaying = false;
            // The swap happens only when the edit layout is still visible and an operation layout
            // has been supplied.
            if (!(this.editLayout == null || this.editLayout.getVisibility() != VISIBLE || this.operationLayout == null)) {
                this.editLayout.setVisibility(GONE);
                this.operationLayout.setVisibility(VISIBLE);
            }
            // Returning true consumes the touch, so child views do not receive it.
            return true;
        }
        return super.dispatchTouchEvent(event);
    }
}
