/*
 * Touch canvas that stamps a copy of the gift bitmap at each accepted touch point, showing a hint
 * image and text until the first point arrives. Each accepted pointer is stored twice: as an [x,
 * y] pair normalised to screen size with three decimals, and as a pixel Rect that onDraw paints
 * the bitmap into; both lists grow in step. PointsListener gets the live point list after each
 * change, while getPoints hands out a copy. Rects recorded before setGiftBitmap have zero size,
 * because the half sizes are 0 until then.
 */
package com.obtara.easylive.live.receiver.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortavio.live.R;
import com.obtara.easylive.config.Logger;
import com.obtara.easylive.utils.DeviceUtils;
import com.obtara.easylive.utils.LevelIconUtils;
import com.obtara.easylive.utils.SizeUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 画画view
 */
public class GiftDrawerView extends LinearLayout {
    /**
     * 两点之间的最小距离，距离不超过该值且间隔不足100ms的触摸点不记录
     */
    private static int minPointDistance = 60;
    private long lastPointTime = 0;

    private Bitmap giftBitmap;
    private List<List<Float>> points = new ArrayList<>(10);
    private ArrayList<Rect> rects = new ArrayList<>(10);
    private float halfWidth = 0, halfHeight = 0;

    /**
     * Static, so shared by all instances and rewritten by each one's initView.
     */
    private static int statusBarHeight = 0;
    private static int screenWidth = 0;
    private static int screenHeight = 0;
    private PointsListener pointsListener;

    public GiftDrawerView(Context context) {
        super(context);
        initView();
    }

    public GiftDrawerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public GiftDrawerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    private void initView() {
        this.removeAllViews();
        // A LinearLayout skips onDraw unless this flag is cleared, so without it no bitmaps would
        // appear.
        this.setWillNotDraw(false);
        this.setOrientation(LinearLayout.VERTICAL);
        ImageView imageView = new ImageView(getContext());
        imageView.setImageResource(R.drawable.el_ic_live_gift_draw_tip);
        setGravity(Gravity.CENTER);
        this.addView(imageView);

        TextView textView = new TextView(getContext());
        textView.setText(R.string.el_live_gift_draw_view_tip);
        textView.setTextSize(16);
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER);
        textView.setAlpha(.8f);
        textView.setPadding(0, LevelIconUtils.dp2px(getContext(), 8f), 0, 0);
        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        this.addView(textView);
        minPointDistance = SizeUtils.dip2px(20.f);
        statusBarHeight = DeviceUtils.getStatusBarHeight(getContext());
        screenWidth = DeviceUtils.getScreenWidth(getContext());
        screenHeight = DeviceUtils.getScreenHeight(getContext());
    }

    public void setGiftBitmap(Bitmap giftBitmap) {
        this.giftBitmap = giftBitmap;
        halfHeight = giftBitmap.getHeight()>>1;
        halfWidth = giftBitmap.getWidth()>>1;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.giftBitmap == null || points.size() == 0) {
            return;
        }else {
            for (Rect rect : rects) {
                canvas.drawBitmap(giftBitmap, null, rect, null);
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (MotionEvent.ACTION_DOWN == event.getAction() || MotionEvent.ACTION_MOVE == event.getAction()) {
            for (int i = 0; i < event.getPointerCount(); i++) {
                MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
                event.getPointerCoords(i, coords);
                // && binds tighter than ||, so a pointer is skipped only when it comes within 100
                // ms of the last point and is too close to it, or when 9999 points are stored; a
                // far point is kept at once and a close one after 100 ms. The status bar height is
                // added to y to match how stored y values are scaled.
                if (System.currentTimeMillis() - lastPointTime <= 100 && !shouldSavePoint(coords.x, coords.y + statusBarHeight) || points.size()>=9999){
                    continue;
                }
                // Example of the stored values: with screenWidth 1080, x 540 becomes round(500) /
                // 1000 = 0.5; with status bar 60 and screenHeight 1920, y 300 becomes round(187.5)
                // / 1000 = 0.188.
                lastPointTime = System.currentTimeMillis();
                //x、y坐标按屏幕宽高归一化，保留三位小数
                points.add(Arrays.asList(
                        (float) Math.round(coords.x*1000f/screenWidth) / 1000,
                        (float) Math.round((coords.y + statusBarHeight)*1000f/screenHeight) / 1000));
                // The rect is centred on the raw view coordinates, without the status bar offset,
                // and reaches 0.6 of the half size each way: a 100 x 100 bitmap gives a 60 x 60
                // rect.
                rects.add(new Rect((int) (coords.x - halfWidth * 0.6f), (int) (coords.y - halfHeight * 0.6f), (int) (coords.x + halfWidth * 0.6f), (int) (coords.y + halfHeight * 0.6f)));
                this.postInvalidate();
                if (pointsListener != null){
                    // The listener gets the internal list itself, so it sees later additions and
                    // the clear in clearPoints.
                    pointsListener.onPointsChanged(points);
                }
            }
        }
        if (points.size()>0){
            for (int i = 0;i<getChildCount();i++){
                this.getChildAt(i).setVisibility(View.GONE);
            }
        }
        return true;
    }

    /**
     * 是否要需要记录本点
     * 通过计算当前和上次点的距离，以及定义的最小距离
     */
    private boolean shouldSavePoint(float x, float y) {
        if (points.size() == 0) {
            return true;
        }
        Float lastX = points.get(points.size() - 1).get(0);
        Float lastY = points.get(points.size() - 1).get(1);

        Logger.e("shouldSavePointByDistance "+x+" "+y+" "+(((lastX*screenWidth - x)*(lastX*screenWidth - x))+((lastY*screenHeight - y)*(lastY*screenHeight - y)))+" "+lastX+" "+lastY+" "+
                (lastX*screenWidth)+" "+(lastY*screenHeight));
        // Stored fractions are scaled back to pixels and squared distances compared, avoiding a
        // square root: if minPointDistance is 40, a step of 30 px right and 30 px down gives 1800
        // > 1600 and is kept.
        return ((lastX*screenWidth - x)*(lastX*screenWidth - x)) + ((lastY*screenHeight - y)*(lastY*screenHeight - y)) > (minPointDistance*minPointDistance);
    }

    /**
     * 清除画布已有画布
     */
    public void clearPoints() {
        // Both lists are cleared together to keep them in step, then the hint children return and
        // the listener gets the now empty list.
        points.clear();
        rects.clear();
        for (int i = 0;i<getChildCount();i++){
            this.getChildAt(i).setVisibility(View.VISIBLE);
        }
        if (pointsListener != null) {
            pointsListener.onPointsChanged(points);
        }
        this.postInvalidate();
    }

    public List<List<Float>> getPoints() {
        List<List<Float>> response = new ArrayList<>();
        for (List<Float> l : points) {
            if (l == null)
                continue;
            List<Float> tmp = new ArrayList<>();
            tmp.add(l.get(0));
            tmp.add(l.get(1));
            response.add(tmp);
        }
        return response;
    }

    public float getWHRatio() {
        // Returns 0 until the view has a height; after that the ratio uses the screen size, not
        // the view's, e.g. 1080 / 1920 = 0.5625.
        if (getHeight() == 0) {
            return 0;
        }
        return (((float)screenWidth + 0f) / (float)screenHeight);
    }

    public void setPointsListener(PointsListener listener){
        pointsListener = listener;
    }

    public interface PointsListener{
        void onPointsChanged(List<List<Float>> points);
    }

}
