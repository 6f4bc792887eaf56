/*
 * Image view that steps through a list of drawable ids, one per second on a worker thread, then
 * tells a listener the countdown has finished. Callers set the image list and start count before
 * startCountDown; image changes are posted to the UI thread, while the listener is called on the
 * worker thread. dismiss removes the view from its parent on the UI thread.
 */
package com.obtara.easylive.live.publisher.view;

import android.content.Context;
import android.os.SystemClock;
import android.support.annotation.DrawableRes;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewManager;
import android.widget.ImageView;

import com.tortavio.live.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 倒计时控件
 *
 */
public final class CountDownView extends AppCompatImageView{

    /**
     * Drawable ids in display order; the last startCountDownTime entries form the countdown.
     */
    private List<Integer> downTimeImageList = new ArrayList<>();
    private OnCountDownListener mListener;
    /**
     * How many images to show, counted back from the end of the list.
     */
    private int startCountDownTime;

    public void setmStartCountDownTime(int startCountDownTime) {
        this.startCountDownTime = startCountDownTime;
    }

    public CountDownView(Context context) {
        super(context);
        initView();
    }

    public CountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CountDownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void setmDownTimeImageList(List<Integer> downTimeImageList) {
        this.downTimeImageList = downTimeImageList;
    }

    private void initView() {
        setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // Transparent image and background so nothing shows until the first countdown image is
        // posted.
        setImageResource(R.color.el_transparent);
        setBackgroundResource(R.color.el_transparent);
    }

    public void startCountDown(OnCountDownListener countDownListener, final boolean showAnim) {
        setListener(countDownListener);
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (showAnim) {
                    // Example: a list of 5 and a start time of 3 give index 2, showing entries 2,
                    // 3 and 4 for a second each; a start time above the list size goes negative
                    // and is clamped to 0 below.
                    int startIndex = downTimeImageList.size() - startCountDownTime;
                    Log.i("clm_gg", "mStartCountDownTime = " + startCountDownTime + "; " +
                            "mDownTimeImageList.size() = " + downTimeImageList.size() + "; startIndex = " + startIndex);
                    if (startIndex < 0) {
                        startIndex = 0;
                    }
                    for (int i = startIndex; i < downTimeImageList.size(); i++) {
                        // Posted to the UI thread because this loop runs on the worker thread.
                        setCountImage(downTimeImageList.get(i));
                        SystemClock.sleep(1000L);
                    }
                }
                // Same monitor as setListener, so a listener swapped in meanwhile is seen;
                // onCountDownFinished runs on this worker thread, and immediately when showAnim is
                // false.
                synchronized (CountDownView.this) {
                    if (mListener != null) {
                        mListener.onCountDownFinished();
                    }
                }
            }
        }).start();
    }

    public void setListener(OnCountDownListener mListener) {
        synchronized (this) {
            this.mListener = mListener;
        }
    }

    public void dismiss() {
        // Posted so removal runs on the UI thread after any image updates already queued.
        post(new Runnable() {
            @Override
            public void run() {
                // The cast relies on the parent implementing ViewManager, as every ViewGroup does.
                if (getParent() != null) {
                    ((ViewManager) getParent()).removeView(CountDownView.this);
                }
            }
        });
    }

    private void setCountImage(@DrawableRes final int resId) {
        post(new Runnable() {
            @Override
            public void run() {
                setImageResource(resId);
            }
        });
    }

    /**
     * 倒计时监听
     */
    public interface OnCountDownListener {
        void onCountDownFinished();
    }

}
