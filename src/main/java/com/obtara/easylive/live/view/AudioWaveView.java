package com.obtara.easylive.live.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.tortavio.live.R;

/**
 * One voice-wave ring behind a seat's head photo in the audio room. Each start() plays one ring
 * that grows from the head size outwards and fades; the seat adapter alternates two of these so
 * that consecutive waves overlap. The view stays invisible between waves.
 */
public class AudioWaveView extends FrameLayout {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private AnimatorSet waveAnimator;

    public AudioWaveView(Context context) {
        this(context, null);
    }

    public AudioWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(context.getResources().getColor(R.color.el_white30));
        setVisibility(INVISIBLE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
    }

    /**
     * Plays one wave: scale 0.75 to 1.0 and alpha 1 to 0 over 800 ms. A wave still running is
     * restarted from the beginning.
     */
    public void start() {
        if (waveAnimator != null) {
            waveAnimator.cancel();
        }
        setVisibility(VISIBLE);
        waveAnimator = new AnimatorSet();
        waveAnimator.playTogether(
                ObjectAnimator.ofFloat(this, "scaleX", 0.75f, 1.0f),
                ObjectAnimator.ofFloat(this, "scaleY", 0.75f, 1.0f),
                ObjectAnimator.ofFloat(this, "alpha", 1.0f, 0.0f));
        waveAnimator.setDuration(800);
        waveAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setVisibility(INVISIBLE);
            }
        });
        waveAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (waveAnimator != null) {
            waveAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }
}
