package com.obtara.easylive.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortavio.base.R;
import com.obtara.easylive.net.manager.ImageManager;

/**
 * A row of the settings and profile pages: a label on the left (attribute {@code leftText}),
 * an optional hint right after it, and on the right a value text, a round picture or a switch.
 * The right-hand parts stay hidden until they are used.
 */
public class InfoLayout extends LinearLayout {

    private TextView leftTextView;
    private TextView leftRightTextView;
    private TextView rightTextView;
    private ImageView rightImageView;
    private SwitchCompat rightSwitch;

    public InfoLayout(Context context) {
        this(context, null);
    }

    public InfoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight(dp(50));
        setPadding(dp(15), 0, dp(15), 0);
        setBackgroundColor(Color.WHITE);

        leftTextView = createText(context, 15, Color.BLACK);
        addView(leftTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        leftRightTextView = createText(context, 13, Color.GRAY);
        leftRightTextView.setPadding(dp(6), 0, 0, 0);
        leftRightTextView.setVisibility(View.GONE);
        addView(leftRightTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        View space = new View(context);
        addView(space, new LayoutParams(0, 1, 1f));

        rightTextView = createText(context, 14, Color.GRAY);
        rightTextView.setVisibility(View.GONE);
        addView(rightTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        rightImageView = new ImageView(context);
        rightImageView.setVisibility(View.GONE);
        addView(rightImageView, new LayoutParams(dp(40), dp(40)));
        rightSwitch = new SwitchCompat(context);
        rightSwitch.setVisibility(View.GONE);
        addView(rightSwitch, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.InfoLayout);
            leftTextView.setText(a.getString(R.styleable.InfoLayout_leftText));
            a.recycle();
        }
    }

    private TextView createText(Context context, int sp, int color) {
        TextView view = new TextView(context);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTextColor(color);
        view.setSingleLine();
        return view;
    }

    public void setRightText(String text) {
        rightTextView.setText(text);
        rightTextView.setVisibility(View.VISIBLE);
    }

    public TextView getRightTextView() {
        return rightTextView;
    }

    /**
     * Shows the picture at the url as a circle on the right.
     */
    public void setRightImage(String url) {
        rightImageView.setVisibility(View.VISIBLE);
        ImageManager.loadCircleUrl(getContext(), rightImageView, url);
    }

    public SwitchCompat getRightSwitch() {
        rightSwitch.setVisibility(View.VISIBLE);
        return rightSwitch;
    }

    public void setLeftRightText(String text) {
        leftRightTextView.setText(text);
        leftRightTextView.setVisibility(View.VISIBLE);
    }

    public TextView getLeftRightTextView() {
        return leftRightTextView;
    }

    private int dp(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }
}
