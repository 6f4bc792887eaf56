package com.obtara.easylive.live.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A small red badge: a number, or a plain dot for a negative count. It sits in a layout of its
 * own, or is laid over a target view with {@link #setTargetView(View)}, which puts the target and
 * the badge into a frame in the target's place.
 */
public class BadgeView extends AppCompatTextView {

    private int badgeCount;
    private int badgeGravity = Gravity.TOP | Gravity.RIGHT;

    public BadgeView(Context context) {
        this(context, null);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        setGravity(Gravity.CENTER);
        int padding = dp(4);
        setPadding(padding, 0, padding, 0);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.RED);
        background.setCornerRadius(dp(9));
        setBackground(background);
        setMinWidth(dp(8));
        setMinHeight(dp(8));
    }

    /**
     * A positive count shows the number, a negative one a dot, zero hides the badge.
     */
    public void setBadgeCount(int count) {
        badgeCount = count;
        if (count == 0) {
            setText(null);
            setVisibility(View.GONE);
        } else if (count < 0) {
            setText(null);
            setMinWidth(dp(8));
            setMinHeight(dp(8));
            setVisibility(View.VISIBLE);
        } else {
            setText(count > 99 ? "99+" : String.valueOf(count));
            setMinWidth(dp(18));
            setMinHeight(dp(18));
            setVisibility(View.VISIBLE);
        }
    }

    public int getBadgeCount() {
        return badgeCount;
    }

    /**
     * Where the badge sits over its target (top right unless set).
     */
    public void setBadgeGravity(int gravity) {
        badgeGravity = gravity;
        if (getLayoutParams() instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) getLayoutParams()).gravity = gravity;
            requestLayout();
        }
    }

    public void setBadgeMargin(int left, int top, int right, int bottom) {
        ViewGroup.LayoutParams params = getLayoutParams();
        FrameLayout.LayoutParams frameParams = params instanceof FrameLayout.LayoutParams ? (FrameLayout.LayoutParams) params
                : new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        frameParams.setMargins(dp(left), dp(top), dp(right), dp(bottom));
        frameParams.gravity = badgeGravity;
        setLayoutParams(frameParams);
    }

    /**
     * Lays the badge over the target at the badge gravity, offset by the badge margins.
     */
    public void setTargetView(View target) {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (target == null || !(target.getParent() instanceof ViewGroup)) {
            return;
        }
        ViewGroup parent = (ViewGroup) target.getParent();
        FrameLayout.LayoutParams badgeParams = getLayoutParams() instanceof FrameLayout.LayoutParams
                ? (FrameLayout.LayoutParams) getLayoutParams()
                : new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        badgeParams.gravity = badgeGravity;
        if (parent instanceof FrameLayout) {
            parent.addView(this, badgeParams);
            return;
        }
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams targetParams = target.getLayoutParams();
        parent.removeView(target);
        FrameLayout frame = new FrameLayout(getContext());
        frame.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        frame.addView(this, badgeParams);
        parent.addView(frame, index, targetParams);
    }

    private int dp(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }
}
