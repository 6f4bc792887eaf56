/*
 * Gives callers one value-animator API that forwards every call to a platform-specific
 * ValueAnimatorImpl supplied at construction. Listeners registered here are wrapped in Impl
 * listener adapters so their callbacks receive this ValueAnimatorCompat rather than the backend
 * object. Instances come from a Creator, such as the one in AnimatorProvider, which picks the
 * backend; values must be set with setIntValues or setFloatValues before reading the matching
 * getIntValue or getFloatValue.
 */
package com.obtara.easylive.ui.widget.tablayout;

import android.support.annotation.NonNull;
import android.view.animation.Interpolator;

class ValueAnimatorCompat {
    interface AnimatorUpdateListener {
        void onAnimationUpdate(ValueAnimatorCompat animation);
    }

    interface AnimatorListener {
        void onAnimationEnd(ValueAnimatorCompat animation);

        void onAnimationStart(ValueAnimatorCompat animation);

        void onAnimationCancel(ValueAnimatorCompat animation);
    }

    /**
     * Factory hook that decides which ValueAnimatorImpl backs a new instance; create() is declared
     * never to return null.
     */
    interface Creator {
        @NonNull ValueAnimatorCompat create();
    }

    /**
     * Backend contract implemented per platform level; its listener interfaces carry no animator
     * argument, so the outer class supplies itself when it wraps them.
     */
    static abstract class ValueAnimatorImpl {

        interface ImplUpdateListener {
            void onAnimationUpdate();
        }

         interface ImplListener {
             void onAnimationStart();
             void onAnimationEnd();
             void onAnimationCancel();
        }

        abstract void start();

        abstract boolean isRunning();

        abstract void setInterpolator(Interpolator interpolator);

        abstract void addUpdateListener(ImplUpdateListener listener);

        abstract void addListener(ImplListener listener);

        abstract void setIntValues(int from, int to);

        abstract int getIntValue();

        abstract void setFloatValues(float from, float to);

        abstract float getFloatValue();

        abstract void setDuration(long duration);

        abstract void cancel();

        abstract float getAnimatedFraction();

        abstract long getDuration();
    }
    /**
     * Backend that every public method delegates to; set once in the constructor and never
     * replaced.
     */
    private final ValueAnimatorCompat.ValueAnimatorImpl animator;

    /**
     * No-op AnimatorListener so callers can override only the callbacks they need.
     */
    static class AnimatorListenerAdapter implements ValueAnimatorCompat.AnimatorListener {
        AnimatorListenerAdapter() {
        }

        @Override
        public void onAnimationStart(ValueAnimatorCompat animation) {
        }

        @Override
        public void onAnimationEnd(ValueAnimatorCompat animation) {
        }

        @Override
        public void onAnimationCancel(ValueAnimatorCompat animation) {
        }
    }

    ValueAnimatorCompat(ValueAnimatorCompat.ValueAnimatorImpl impl) {
        this.animator = impl;
    }

    public void start() {
        this.animator.start();
    }

    public boolean isRunning() {
        return this.animator.isRunning();
    }

    public void setInterpolator(Interpolator interpolator) {
        this.animator.setInterpolator(interpolator);
    }

    /**
     * Each non-null listener gets its own wrapper, so adding the same listener twice registers two
     * wrappers with the backend and it is called twice per update.
     */
    public void addUpdateListener(final ValueAnimatorCompat.AnimatorUpdateListener listener) {
        if (listener != null) {
            this.animator.addUpdateListener(new ValueAnimatorCompat.ValueAnimatorImpl.ImplUpdateListener() {
                @Override
                public void onAnimationUpdate() {
                    listener.onAnimationUpdate(ValueAnimatorCompat.this);
                }
            });
        } else {
            // A null listener is forwarded to the backend as a null ImplUpdateListener rather than
            // wrapped.
            this.animator.addUpdateListener((ValueAnimatorCompat.ValueAnimatorImpl.ImplUpdateListener)null);
        }
    }

    /**
     * All three callbacks are wrapped together; as with update listeners, null is passed straight
     * through to the backend.
     */
    public void addListener(final ValueAnimatorCompat.AnimatorListener listener) {
        if (listener != null) {
            this.animator.addListener(new ValueAnimatorCompat.ValueAnimatorImpl.ImplListener() {
                @Override
                public void onAnimationStart() {
                    listener.onAnimationStart(ValueAnimatorCompat.this);
                }

                @Override
                public void onAnimationEnd() {
                    listener.onAnimationEnd(ValueAnimatorCompat.this);
                }

                @Override
                public void onAnimationCancel() {
                    listener.onAnimationCancel(ValueAnimatorCompat.this);
                }
            });
        } else {
            this.animator.addListener((ValueAnimatorCompat.ValueAnimatorImpl.ImplListener)null);
        }
    }

    public void setIntValues(int from, int to) {
        this.animator.setIntValues(from, to);
    }

    public int getIntValue() {
        return this.animator.getIntValue();
    }

    public void setFloatValues(float from, float to) {
        this.animator.setFloatValues(from, to);
    }

    public float getFloatValue() {
        return this.animator.getFloatValue();
    }

    public void setDuration(long duration) {
        this.animator.setDuration(duration);
    }

    public void cancel() {
        this.animator.cancel();
    }

    public float getAnimatedFraction() {
        return this.animator.getAnimatedFraction();
    }

    public long getDuration() {
        return this.animator.getDuration();
    }
}
