package com.obtara.easylive.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavio.base.R;
import com.obtara.easylive.model.ActionItem;

/**
 * The title bar at the top of a page: a back/left action, a centered title and a right action.
 * The left and right actions are TextViews that show either a text or an icon.
 */
public class MyTitleBar extends RelativeLayout {

    private TextView leftView;
    private TextView titleView;
    private TextView rightView;
    private View.OnClickListener backClickListener;

    public MyTitleBar(Context context) {
        this(context, null);
    }

    public MyTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        int padding = dp(12);

        leftView = new TextView(context);
        leftView.setId(View.generateViewId());
        leftView.setGravity(Gravity.CENTER_VERTICAL);
        leftView.setPadding(padding, 0, padding, 0);
        leftView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        leftView.setTextColor(Color.BLACK);
        LayoutParams leftParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        leftParams.addRule(ALIGN_PARENT_LEFT);
        leftParams.addRule(CENTER_VERTICAL);
        addView(leftView, leftParams);

        rightView = new TextView(context);
        rightView.setId(View.generateViewId());
        rightView.setGravity(Gravity.CENTER_VERTICAL);
        rightView.setPadding(padding, 0, padding, 0);
        rightView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        rightView.setTextColor(Color.BLACK);
        rightView.setVisibility(View.GONE);
        LayoutParams rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        rightParams.addRule(ALIGN_PARENT_RIGHT);
        rightParams.addRule(CENTER_VERTICAL);
        addView(rightView, rightParams);

        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleView.setTextColor(Color.BLACK);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        titleParams.addRule(CENTER_IN_PARENT);
        addView(titleView, titleParams);

        // The only back arrow in the resources is white; on the default light bar it is drawn dark.
        Drawable back = ContextCompat.getDrawable(context, R.drawable.el_backbtn_white);
        if (back != null) {
            back = back.mutate();
            back.setColorFilter(Color.DKGRAY, PorterDuff.Mode.SRC_IN);
        }
        leftView.setCompoundDrawablesWithIntrinsicBounds(back, null, null, null);
        leftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (backClickListener != null) {
                    backClickListener.onClick(v);
                }
            }
        });
    }

    /**
     * Title only, with the back action on the left.
     */
    public void setSimpleMode(String title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
        leftView.setVisibility(View.VISIBLE);
        rightView.setVisibility(View.GONE);
    }

    /**
     * Title with an action on the right.
     */
    public void setSimpleMode(String title, ActionItem rightItem) {
        setSimpleMode(title);
        applyItem(rightView, rightItem);
    }

    /**
     * Title with its own left action (in place of back) and a right action.
     */
    public void setSimpleMode(String title, ActionItem leftItem, ActionItem rightItem) {
        setSimpleMode(title);
        applyItem(leftView, leftItem);
        applyItem(rightView, rightItem);
    }

    private void applyItem(TextView view, ActionItem item) {
        if (item == null) {
            view.setVisibility(View.GONE);
            return;
        }
        view.setText(item.text);
        setIcon(view, item.resId);
        view.setOnClickListener(item.clickListener);
        view.setOnLongClickListener(item.longClickListener);
        view.setVisibility(View.VISIBLE);
    }

    private void setIcon(TextView view, int resId) {
        Drawable drawable = resId == 0 ? null : ContextCompat.getDrawable(getContext(), resId);
        view.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }

    public TextView getTitle() {
        return titleView;
    }

    public TextView getLeftView() {
        return leftView;
    }

    public TextView getRightView() {
        return rightView;
    }

    public void setTitleText(String title) {
        titleView.setText(title);
    }

    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

    public void setTitleBarBackground(int colorRes) {
        setBackgroundColor(ContextCompat.getColor(getContext(), colorRes));
    }

    public void setBackIcon(int resId) {
        setIcon(leftView, resId);
    }

    public void setLeftIcon(int resId) {
        leftView.setText(null);
        setIcon(leftView, resId);
        leftView.setVisibility(View.VISIBLE);
    }

    public void setRightIcon(int resId) {
        rightView.setText(null);
        setIcon(rightView, resId);
        rightView.setVisibility(View.VISIBLE);
    }

    public void setRightText(String text) {
        rightView.setText(text);
        rightView.setVisibility(View.VISIBLE);
    }

    public void setRightTextColor(int color) {
        rightView.setTextColor(color);
    }

    public void setRightTextSize(int sp) {
        rightView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
    }

    /**
     * What the back (left) action does; an activity's title bar finishes the activity by default.
     */
    public void setOnBackClickListener(View.OnClickListener listener) {
        this.backClickListener = listener;
        leftView.setOnClickListener(listener);
    }

    public void setBackClickListener(View.OnClickListener listener) {
        setOnBackClickListener(listener);
    }

    public void setLeftClickListener(View.OnClickListener listener) {
        setOnBackClickListener(listener);
    }

    public void setOnLeftClickListener(View.OnClickListener listener) {
        setOnBackClickListener(listener);
    }

    public void setRightClickListener(View.OnClickListener listener) {
        rightView.setOnClickListener(listener);
    }

    public void setOnRightClickListener(View.OnClickListener listener) {
        rightView.setOnClickListener(listener);
    }

    private int dp(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }
}
