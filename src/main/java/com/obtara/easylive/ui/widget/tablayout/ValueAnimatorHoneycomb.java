/*
 * Implements ValueAnimatorCompat.ValueAnimatorImpl on API 12 and up by delegating each call to one
 * android.animation.ValueAnimator created with the object. Impl listeners are adapted to the
 * platform listener types, dropping the Animator argument, and animated values are unboxed from
 * getAnimatedValue().
 */
package com.obtara.easylive.ui.widget.tablayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.support.annotation.RequiresApi;
import android.view.animation.Interpolator;

@TargetApi(12)
@RequiresApi(12)
class ValueAnimatorHoneycomb extends ValueAnimatorCompat.ValueAnimatorImpl {
    private final ValueAnimator animator;

    ValueAnimatorHoneycomb() {
        this.animator = new ValueAnimator();
    }

    @Override
    public void start() {
        this.animator.start();
    }

    @Override
    public boolean isRunning() {
        return this.animator.isRunning();
    }

    @Override
    public void setInterpolator(Interpolator interpolator) {
        this.animator.setInterpolator(interpolator);
    }

    @Override
    public void addUpdateListener(final ValueAnimatorCompat.ValueAnimatorImpl.ImplUpdateListener listener) {
        // A new platform listener is created on every call; the wrapped listener is called once
        // per animation frame.
        this.animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                listener.onAnimationUpdate();
            }
        });
    }

    @Override
    public void addListener(final ValueAnimatorCompat.ValueAnimatorImpl.ImplListener listener) {
        // Extending the platform AnimatorListenerAdapter leaves repeat and any other unlisted
        // callbacks as no-ops; only start, end and cancel are forwarded.
        this.animator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                listener.onAnimationStart();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                listener.onAnimationEnd();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                listener.onAnimationCancel();
            }
        });
    }

    @Override
    public void setIntValues(int from, int to) {
        this.animator.setIntValues(from, to);
    }

    @Override
    public int getIntValue() {
        // The cast assumes setIntValues was used; after setFloatValues the value is a Float and
        // this cast throws ClassCastException.
        return (Integer)this.animator.getAnimatedValue();
    }

    @Override
    public void setFloatValues(float from, float to) {
        this.animator.setFloatValues(from, to);
    }

    @Override
    public float getFloatValue() {
        // Mirror of getIntValue: valid only after setFloatValues, since an Integer value fails the
        // Float cast.
        return (Float)this.animator.getAnimatedValue();
    }

    @Override
    public void setDuration(long duration) {
        this.animator.setDuration(duration);
    }

    @Override
    public void cancel() {
        // On a started animation the platform cancel() reports onAnimationCancel and then
        // onAnimationEnd, so a forwarded ImplListener sees both.
        this.animator.cancel();
    }

    @Override
    public float getAnimatedFraction() {
        return this.animator.getAnimatedFraction();
    }

    @Override
    public long getDuration() {
        return this.animator.getDuration();
    }
}
