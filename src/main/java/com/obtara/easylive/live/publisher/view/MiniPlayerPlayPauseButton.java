package com.obtara.easylive.live.publisher.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * The mini player's round play/pause button. The play state shows a triangle (tap to play), the
 * pause state two bars (tap to pause).
 */
public class MiniPlayerPlayPauseButton extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private boolean playState = true;

    public MiniPlayerPlayPauseButton(Context context) {
        this(context, null);
    }

    public MiniPlayerPlayPauseButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MiniPlayerPlayPauseButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        setClickable(true);
    }

    public void showPlayState() {
        playState = true;
        setContentDescription("play");
        invalidate();
    }

    public void showPauseState() {
        playState = false;
        setContentDescription("pause");
        invalidate();
    }

    public boolean isPlayState() {
        return playState;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (32 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        float side = Math.min(w, h) * 0.4f;
        float cx = w / 2f;
        float cy = h / 2f;
        if (playState) {
            path.reset();
            path.moveTo(cx - side / 2f, cy - side / 2f);
            path.lineTo(cx + side / 2f, cy);
            path.lineTo(cx - side / 2f, cy + side / 2f);
            path.close();
            canvas.drawPath(path, paint);
        } else {
            float bar = side / 3f;
            canvas.drawRect(cx - side / 2f, cy - side / 2f, cx - side / 2f + bar, cy + side / 2f, paint);
            canvas.drawRect(cx + side / 2f - bar, cy - side / 2f, cx + side / 2f, cy + side / 2f, paint);
        }
    }
}
