package com.obtara.easylive.ui.widget.tablayout;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import java.util.ArrayList;

/**
 * ValueAnimatorImpl for platforms without android.animation: a main-thread Handler steps the
 * animation every frame (10 ms) from the elapsed time.
 */
class ValueAnimatorLegacy extends ValueAnimatorCompat.ValueAnimatorImpl {

    private static final int FRAME_DELAY = 10;
    private static final int DEFAULT_DURATION = 200;
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private long startTime;
    private boolean running;
    private final int[] intValues = new int[2];
    private final float[] floatValues = new float[2];
    private long duration = DEFAULT_DURATION;
    private Interpolator interpolator;
    private final ArrayList<ImplListener> listeners = new ArrayList<>();
    private final ArrayList<ImplUpdateListener> updateListeners = new ArrayList<>();
    private float animatedFraction;

    private final Runnable runner = new Runnable() {
        @Override
        public void run() {
            update();
        }
    };

    @Override
    void start() {
        if (running) {
            return;
        }
        if (interpolator == null) {
            interpolator = new AccelerateDecelerateInterpolator();
        }
        running = true;
        animatedFraction = 0f;
        startTime = SystemClock.uptimeMillis();
        for (ImplListener listener : new ArrayList<>(listeners)) {
            listener.onAnimationStart();
        }
        HANDLER.postDelayed(runner, FRAME_DELAY);
    }

    @Override
    boolean isRunning() {
        return running;
    }

    @Override
    void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    @Override
    void addListener(ImplListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    @Override
    void addUpdateListener(ImplUpdateListener listener) {
        if (listener != null) {
            updateListeners.add(listener);
        }
    }

    @Override
    void setIntValues(int from, int to) {
        intValues[0] = from;
        intValues[1] = to;
    }

    @Override
    int getIntValue() {
        return Math.round(intValues[0] + (intValues[1] - intValues[0]) * getAnimatedFraction());
    }

    @Override
    void setFloatValues(float from, float to) {
        floatValues[0] = from;
        floatValues[1] = to;
    }

    @Override
    float getFloatValue() {
        return floatValues[0] + (floatValues[1] - floatValues[0]) * getAnimatedFraction();
    }

    @Override
    void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    void cancel() {
        running = false;
        HANDLER.removeCallbacks(runner);
        for (ImplListener listener : new ArrayList<>(listeners)) {
            listener.onAnimationCancel();
        }
        for (ImplListener listener : new ArrayList<>(listeners)) {
            listener.onAnimationEnd();
        }
    }

    @Override
    float getAnimatedFraction() {
        return animatedFraction;
    }

    @Override
    long getDuration() {
        return duration;
    }

    private void update() {
        if (!running) {
            return;
        }
        float linear = duration <= 0 ? 1f
                : MathUtils.clamp((SystemClock.uptimeMillis() - startTime) / (float) duration, 0f, 1f);
        animatedFraction = interpolator != null ? interpolator.getInterpolation(linear) : linear;
        for (ImplUpdateListener listener : new ArrayList<>(updateListeners)) {
            listener.onAnimationUpdate();
        }
        if (linear >= 1f) {
            running = false;
            for (ImplListener listener : new ArrayList<>(listeners)) {
                listener.onAnimationEnd();
            }
        } else {
            HANDLER.postDelayed(runner, FRAME_DELAY);
        }
    }
}
