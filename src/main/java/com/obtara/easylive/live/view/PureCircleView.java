/*
 * Draws a filled circle in its fill color and can play a one-shot ripple: the view grows to 1.4
 * times its size while fading out, then hides itself. The color comes from the fill_color
 * attribute when the view is inflated from XML, or from a default resource when it is created in
 * code. setFillColor can change the color later from any thread.
 */
package com.obtara.easylive.live.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.tortavio.live.R;

public class PureCircleView extends View {

    private int fillColor;

    public PureCircleView(Context context) {
        super(context);
        // Views created in code default to el_white30, while views inflated from XML default to
        // el_white when fill_color is absent.
        fillColor = context.getResources().getColor(R.color.el_white30);
    }

    public PureCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PureCircleView);
        int default_fill_color = context.getResources().getColor(R.color.el_white);
        fillColor = typedArray.getColor(R.styleable.PureCircleView_fill_color, default_fill_color);
        // The TypedArray is recycled right after the color is read.
        typedArray.recycle();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();
        paint.setColor(fillColor);
        paint.setAntiAlias(true);
        // The center and radius use integer halves of the size, so a width of 101 gives center x
        // 50 and radius 50. The radius follows the width only, so if the view is shorter than it
        // is wide, the circle is cut off at the top and bottom.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2, paint);
    }



    public void setFillColor(int color){
        this.fillColor = color;
        // invalidate may only be called on the main thread; from any other thread the redraw is
        // queued with postInvalidate.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            invalidate();
        } else {
            postInvalidate();
        }
    }

    //水波纹
    public void showRipple(){
        PureCircleView view = this;
        view.setVisibility(View.VISIBLE);
        AnimatorSet animatorSet = new AnimatorSet();
        view.setScaleX(1.0f);
        view.setScaleY(1.0f);
        // Alpha starts at 0, so the view stays invisible during the fade's 300 ms start delay
        // while the scale is already growing.
        view.setAlpha(0.0f);
        ValueAnimator scaleAnimator = ValueAnimator.ofFloat(1.0f,1.4f).setDuration(1500);
        scaleAnimator.addUpdateListener(animation->{
            float value = (float) animation.getAnimatedValue();
            view.setScaleX(value);
            view.setScaleY(value);
        });
        ValueAnimator alphaAnimator = ValueAnimator.ofFloat(1.0f,0.0f).setDuration(1200);
        alphaAnimator.addUpdateListener(animation -> view.setAlpha((Float)animation.getAnimatedValue()));
        alphaAnimator.setStartDelay(300);
        animatorSet.play(scaleAnimator).with(alphaAnimator);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The view is set GONE at the end with its scale and alpha left as they finished;
                // the next call resets them before animating again.
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // The set's duration applies to both child animators, which replaces the fade's 1200 ms
        // with 1500 ms. With the 300 ms delay, the fade therefore runs from 300 ms to 1800 ms,
        // after the scale ends at 1500 ms.
        animatorSet.setDuration(1500);

        animatorSet.start();
    }

}
