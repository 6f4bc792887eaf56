/*
 * Draws a progress ring over the image content. It paints a full background circle, then an arc
 * that starts at the top and sweeps clockwise by progress/maxProgress of 360 degrees. The ring's
 * rectangle is built lazily on the first draw from the view size and then cached. Progress wraps
 * past the maximum, and attaching or detaching resets it to 0 of 1000. When disabled, only the
 * background circle is drawn, and that draw also restores the default background colour.
 */
package com.obtara.easylive.live.publisher.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.tortavio.live.R;
import com.obtara.easylive.utils.SizeUtils;

public class RoundProgressView extends AppCompatImageView {
    public static final int PROGRESS_COLOR_RES = R.color.el_light_red1;
    public static final int BG_COLOR_RES = R.color.el_white20;
    private Context context;
    private Paint paint;
    /**
     * Must stay positive: setProgress takes progress modulo this value, and a zero divisor throws
     * ArithmeticException.
     */
    private int maxProgress = 1000;
    private int progress = 0;
    /**
     * Only setUnit and getUnit use this; drawing does not read it.
     */
    private int unit = 100;
    int strokeWidth = 0;

    private RectF progressRect = null; // 画进度线的矩形
    private int bgColorRes = BG_COLOR_RES;
    private int progressColorRes = PROGRESS_COLOR_RES;
    private boolean isEnable = true;

    public RoundProgressView(Context context) {
        super(context);
        init(context);
    }

    public RoundProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RoundProgressView(Context context, AttributeSet attrs,
                             int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    // 初始化
    private void init(Context context) {
        this.context = context;
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true); // 设置画笔是否抗锯齿
        paint.setStyle(Paint.Style.STROKE);// 设置空心
        // One dp rounded to whole pixels. For example, density 2.75 gives 3.25, which truncates to
        // 3.
        strokeWidth = (int) (1 * context.getResources().getDisplayMetrics().density + 0.5);// 画笔默认时的粗细
        paint.setStrokeWidth(strokeWidth);// 设置填充线宽
    }

    // 矩形
    private void initRect() {
        // Inset 2dp on every side. It uses the size at the first draw, and later size changes do
        // not rebuild it.
        progressRect = new RectF();
        progressRect.left = SizeUtils.dip2px(2);
        progressRect.top = SizeUtils.dip2px(2);
        progressRect.right = getWidth() - SizeUtils.dip2px(2);
        progressRect.bottom = getHeight() - SizeUtils.dip2px(2);
    }

    // 绘制
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isEnable) {
            drawBackground(canvas);
            drawProgress(canvas);
        } else {
            // This overwrites any custom background colour, so the default stays after re-enabling
            // until setProgressBgColorResource is called again.
            setProgressBgColorResource(BG_COLOR_RES);
            drawBackground(canvas);
        }
    }

    private void setPaintColor(int color) {
        paint.setColor(context.getResources().getColor(color));
    }

    private void drawBackground(Canvas canvas) {
        setPaintStrokeWidth(strokeWidth);
        setPaintColor(bgColorRes);
        canvas.drawArc(getProgressRectf(), 0, 360, false, paint);
    }

    private void drawProgress(Canvas canvas) {
        setPaintStrokeWidth(strokeWidth);
        setPaintColor(progressColorRes);
        // Android measures 0 degrees at 3 o'clock and goes clockwise, so 270 is 12 o'clock. For
        // example, progress 250 of 1000 sweeps 90 degrees, from the top to the right.
        canvas.drawArc(getProgressRectf(), 270, (float) getPercent() * 360, false, paint);
    }

    private RectF getProgressRectf() {
        if (progressRect == null) {
            initRect();
        }
        return progressRect;
    }

    private RectF getSecondHandBgRectf() {
        Point point = getSecondHandPoint();
        RectF rect = new RectF();
        rect.left = (int) (point.x - strokeWidth * 1.8 + 0.5);
        rect.right = (int) (point.x + strokeWidth * 1.8 + 0.5);
        rect.top = (int) (point.y - strokeWidth * 1.8 + 0.5);
        rect.bottom = (int) (point.y + strokeWidth * 1.8 + 0.5);
        return rect;
    }

    private RectF getSecondHandRectf() {
        Point point = getSecondHandPoint();
        RectF rect = new RectF();
        rect.left = (int) (point.x - strokeWidth * 0.9 + 0.5);
        rect.right = (int) (point.x + strokeWidth * 0.9 + 0.5);
        rect.top = (int) (point.y - strokeWidth * 0.9 + 0.5);
        rect.bottom = (int) (point.y + strokeWidth * 0.9 + 0.5);
        return rect;
    }

    /**
     * Finds the ring point for the current progress, measured clockwise from the top. sin gives
     * the x offset from the centre and negative cos the y offset. At 25%, x is left plus the
     * diameter and y is top plus the radius, which is the rightmost point. progressRect must
     * already exist, so a draw must have run first.
     */
    private Point getSecondHandPoint() {
        int radius = (int) ((progressRect.right - progressRect.left) / 2 + 0.5F);
        int x = (int) (radius + radius * Math.sin(getPercent() * 2 * Math.PI) + progressRect.left + 0.5);
        int y = (int) (radius - radius * Math.cos(getPercent() * 2 * Math.PI) + progressRect.top + 0.5);
        return new Point(x, y);
    }

    private void setPaintStrokeWidth(float width) {
        paint.setStrokeWidth(width);
    }

    private double getPercent() {
        return progress * 1.0 / maxProgress;
    }

    /**
     * Negative values become 0, and values above the maximum wrap: with max 1000, 1250 gives 250,
     * while exactly 1000 stays a full circle. postInvalidate lets any thread call this, and a
     * redraw is requested only when the value changes.
     */
    public synchronized void setProgress(int progress) {
        if (progress < 0) {
            progress = 0;
        } else if (progress > maxProgress) {
            progress = progress % maxProgress;
        }
        if (this.progress != progress) {
            this.progress = progress;
            postInvalidate();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A maximum set through setMaxProgress before attaching is replaced by 1000 here.
        resetWithMax(1000);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        resetWithMax(1000);
    }

    public synchronized void resetWithMax(int max) {
        progress = 0;
        // Does not request a redraw; the ring changes on the next draw.
        maxProgress = max;
    }

    /**
     * Takes a colour resource id, which is resolved to a colour when drawing.
     */
    public void setProgressBgColorResource(int resId) {
        bgColorRes = resId;
    }

    public int getCurrentProgress() {
        return progress;
    }

    public synchronized void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    public int getUnit() {
        return this.unit;
    }

    public void setEnable(boolean enable) {
        this.isEnable = enable;
    }

}
