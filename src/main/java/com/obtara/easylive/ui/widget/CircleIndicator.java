package com.obtara.easylive.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A row of dots under a view pager, one per page, the current page's dot highlighted. The dot
 * images can be set; by default they are small white circles. After the pager's pages change,
 * {@link #refresh()} rebuilds the dots.
 */
public class CircleIndicator extends LinearLayout {

    private ViewPager viewPager;
    private int normalRes = 0;
    private int focusedRes = 0;

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            select(position);
        }
    };

    public CircleIndicator(Context context) {
        this(context, null);
    }

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setImageRes(int normalRes, int focusedRes) {
        this.normalRes = normalRes;
        this.focusedRes = focusedRes;
    }

    public CircleIndicator setViewPager(ViewPager viewPager) {
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(pageListener);
        }
        this.viewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(pageListener);
        }
        return this;
    }

    /**
     * Rebuilds one dot per page of the pager and marks the current one. A single page shows no dot.
     */
    public void refresh() {
        removeAllViews();
        if (viewPager == null) {
            return;
        }
        PagerAdapter adapter = viewPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        if (count <= 1) {
            return;
        }
        int size = dp(6);
        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(getContext());
            LayoutParams params = new LayoutParams(normalRes == 0 ? size : LayoutParams.WRAP_CONTENT, normalRes == 0 ? size : LayoutParams.WRAP_CONTENT);
            params.leftMargin = params.rightMargin = dp(3);
            addView(dot, params);
        }
        select(viewPager.getCurrentItem());
    }

    public void update() {
        refresh();
    }

    public void build() {
        refresh();
    }

    private void select(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            ImageView dot = (ImageView) getChildAt(i);
            boolean focused = i == position;
            int res = focused ? focusedRes : normalRes;
            if (res != 0) {
                dot.setImageResource(res);
            } else {
                GradientDrawable circle = new GradientDrawable();
                circle.setShape(GradientDrawable.OVAL);
                circle.setColor(focused ? Color.WHITE : Color.argb(100, 255, 255, 255));
                dot.setImageDrawable(circle);
            }
        }
    }

    private int dp(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }
}
