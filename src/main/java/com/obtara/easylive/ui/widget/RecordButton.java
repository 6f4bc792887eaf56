package com.obtara.easylive.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The screen-record button: a red shape inside a white ring. Starting a recording morphs the shape
 * from a full circle to a smaller rounded square, stopping morphs it back. The caller sets the
 * start and end corner radius (px) and width (fraction of the inner size), then plays the animation.
 */
public class RecordButton extends View {

    private static final long DURATION = 300;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    private float fromCornerRadius = -1, toCornerRadius = -1;
    private float fromWidth = 1f, toWidth = 1f;
    private float cornerRadius = -1;
    private float widthFraction = 1f;

    public RecordButton(Context context) {
        this(context, null);
    }

    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        ringPaint.setColor(Color.WHITE);
        shapePaint.setColor(Color.parseColor("#FF3B30"));
    }

    public void setFromCornerRadius(int radius) {
        this.fromCornerRadius = radius;
    }

    public void setToCornerRadius(int radius) {
        this.toCornerRadius = radius;
    }

    public void setFromWidth(float width) {
        this.fromWidth = width;
    }

    public void setToWidth(float width) {
        this.toWidth = width;
    }

    public void playAnimation() {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (float) animation.getAnimatedValue();
                cornerRadius = fromCornerRadius + (toCornerRadius - fromCornerRadius) * f;
                widthFraction = fromWidth + (toWidth - fromWidth) * f;
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = ringPaint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight());
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        canvas.drawCircle(cx, cy, size / 2f - stroke / 2f, ringPaint);
        float inner = (size - 4 * stroke) * widthFraction;
        rect.set(cx - inner / 2f, cy - inner / 2f, cx + inner / 2f, cy + inner / 2f);
        float radius = cornerRadius < 0 ? inner / 2f : Math.min(cornerRadius, inner / 2f);
        canvas.drawRoundRect(rect, radius, radius, shapePaint);
    }
}
