/*
 * Toast-like bubble: a small arrow image stacked above a rounded, 30dp-tall text label, added to a
 * caller-supplied ViewManager just below an anchor view and removed after 3 seconds. showAt
 * measures the label, places the arrow inside the bubble and the bubble on screen so the arrow
 * lines up with the anchor's centre, then calls addToWindow. showCount and hideCount pair each
 * show with its delayed hide so an earlier timer cannot remove a later showing.
 */
package com.obtara.easylive.live.publisher.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavio.blankj.utilcode.util.ScreenUtils;
import com.tortavio.live.R;
import com.obtara.easylive.utils.DeviceUtils;
import com.obtara.easylive.utils.LevelIconUtils;
import com.obtara.easylive.utils.SizeUtils;

/**
 * 带箭头的toast悬浮气泡view
 *
 */
public class PointerToastView extends LinearLayout {
    TextView textView = null;
    ImageView pointerView = null;
    int paddingH = SizeUtils.dip2px(10);
    int paddingV = SizeUtils.dip2px(5);
    int pointerHeight = SizeUtils.dip2px(4);
    int pointerWidth = SizeUtils.dip2px(6);
    private int showCount = 0;
    private int hideCount = 0;

    public PointerToastView(Context context) {
        super(context);
        initView();
    }

    public PointerToastView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PointerToastView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        setOrientation(VERTICAL);

        pointerView = new ImageView(getContext());

        // The arrow's left margin is recomputed on each showing in showAt.
        LinearLayout.LayoutParams pointerViewParams = new LinearLayout.LayoutParams(pointerWidth, pointerHeight);
        pointerView.setImageResource(R.drawable.el_live_prepare_share_pointer);
        pointerView.setPadding(0, 0, 0, 0);


        pointerView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(pointerView, pointerViewParams);

        textView = new TextView(getContext());
        LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, SizeUtils.dip2px(30));
        textView.setBackgroundResource(R.drawable.el_live_bg_round_rect_translucent50);
        textView.setPadding(paddingH, paddingV, paddingH, paddingV);
        textView.setIncludeFontPadding(false);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(getResources().getColor(R.color.el_white));
        addView(textView, textViewParams);

    }

    public void showAt(ViewManager windowManager, View view, String text) {
        int[] loc = new int[2];
        view.getLocationOnScreen(loc);
        int viewX = loc[0];
        int viewY = loc[1];

        int viewWidth = view.getWidth();
        int viewHeight = view.getHeight();

        int screenWidth = ScreenUtils.getScreenWidth();

        textView.setText(text);
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // Measured unconstrained so textWidth is the label's natural width, padding included,
        // before any layout.
        textView.measure(widthMeasureSpec, heightMeasureSpec);
        int textWidth = textView.getMeasuredWidth();

        int viewCenterX = viewX + viewWidth / 2;

        // Places the arrow across the bubble at the same fraction the anchor centre sits across
        // the screen, rounded: screen 1080, centre 540 and textWidth 200 give 100.
        int showX = (int) ((viewCenterX * textWidth * 1.0 / screenWidth) + 0.5);
        LinearLayout.LayoutParams params = (LayoutParams) pointerView.getLayoutParams();
        // Subtracting half the arrow width puts the arrow's centre, not its left edge, at showX.
        params.leftMargin = showX - pointerWidth / 2;
        pointerView.setLayoutParams(params);

        RelativeLayout.LayoutParams wndParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Shifts the bubble left by showX so the arrow centre meets the anchor centre: 540 - 100 =
        // 440, so the bubble spans 440 to 640 with the arrow at 540.
        wndParams.leftMargin = viewCenterX - showX;
        // 3dp below the anchor's bottom; the status bar height is subtracted because
        // getLocationOnScreen counts from the top of the screen.
        wndParams.topMargin = viewY + viewHeight + SizeUtils.dip2px(3) - LevelIconUtils.getStatusBarHeight(getContext());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { //android4.4以上
            wndParams.topMargin += DeviceUtils.getTopOffset(getContext());
        }
        addToWindow(windowManager, wndParams);
        // Each showing schedules its own hide; hide only removes the view once the counts match.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                hide();
            }
        }, 3000);

    }

    public synchronized void addToWindow(ViewManager viewManager, ViewGroup.LayoutParams params) {
        showCount++;
        // A view can have only one parent, so it is detached first; addView would otherwise throw
        // IllegalStateException.
        if (getParent() != null) {
            ((ViewManager) getParent()).removeView(PointerToastView.this);
        }

        viewManager.addView(PointerToastView.this, params);
    }

    public synchronized void hide() {
        hideCount++;
        // Example: shown twice one second apart, the first timer raises hideCount to 1 against
        // showCount 2 and leaves the view; the second makes both 2 and removes it.
        if (getParent() != null && showCount == hideCount) {
            ((ViewManager) getParent()).removeView(PointerToastView.this);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
