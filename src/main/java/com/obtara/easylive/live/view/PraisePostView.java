/*
 * Shows a circular progress bar that fills linearly over 30 seconds. When the fill ends,
 * onProgressEnd posts message 1 to a handler that holds the view weakly. The handler starts a
 * 4-second fade out and back in, and the fade's end calls onProgressEnd again, so the fade keeps
 * repeating until reset or release. reset restarts the fill. release cancels everything and drops
 * the progress bar, after which getCurrentTime returns 30000 and isFinished returns false.
 */
package com.obtara.easylive.live.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import com.tortavio.live.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.obtara.easylive.ui.widget.HoloCircularProgressBar;

import java.lang.ref.WeakReference;

public class PraisePostView extends RelativeLayout {



    private HoloCircularProgressBar progressBar;

    ObjectAnimator progressAnimator;
    /**
     * The handler keeps only a weak reference, so a pending message does not keep the view alive.
     */
    private Handler handler = new PraiseHandler(this);

    private ObjectAnimator alphaAnimator;
    /**
     * Shared by each fade animator; its end callback is what starts the next round of the fade
     * loop.
     */
    Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            onProgressEnd();
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    };


    public PraisePostView(Context context) {
        super(context);
        initView(context);
    }

    public PraisePostView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PraisePostView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.el_live_room_praise_post_layout, this);
        progressBar = (HoloCircularProgressBar)findViewById(R.id.live_room_gift_progress);

    }

    public void startProgress() {
        if (progressAnimator != null) {
            // Listeners are removed before cancel so the old animator's end callback does not
            // trigger a fade.
            progressAnimator.removeAllListeners();
            progressAnimator.cancel();
        }
        // Clears any queued fade message, so a restart always begins from the fill phase.
        handler.removeCallbacksAndMessages(null);
        progressAnimator = ObjectAnimator.ofFloat(progressBar, "progress", 0, 1);
        // 30000 ms is repeated in getCurrentTime; change both together.
        progressAnimator.setDuration(30000);
        progressAnimator.setInterpolator(new LinearInterpolator());
        progressAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                onProgressEnd();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        progressAnimator.start();
    }

    private void startFadeAnimation() {
        // After release, end callbacks fired by cancelling the animators can still post message 1.
        // This check turns the fade that follows into a no-op.
        if (progressBar == null) {
            return;
        }
        // Alpha goes 1 → 0 → 1 over 4000 ms, ending fully visible.
        alphaAnimator = ObjectAnimator.ofFloat(progressBar, "alpha", 1,0,1);
        alphaAnimator.setDuration(4000);
        alphaAnimator.start();
        alphaAnimator.addListener(animatorListener);

    }

    private void onProgressEnd() {
        // Clearing first keeps at most one fade message in the queue.
        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessage(1);
    }


    public void reset() {

        if (alphaAnimator != null && alphaAnimator.isRunning()) {
            // Cancelling fires the fade's end callback, which posts another fade message. The
            // startProgress call below clears that message, so the order of these steps matters.
            alphaAnimator.cancel();
        }
        progressBar.setProgress(0);
        progressBar.setAlpha(1);
        startProgress();
    }

    /**
     * 销毁
     */
    public void release() {
        if (progressBar != null) {
            // Queued messages are cleared first, and then the animators are cancelled and set to
            // null.
            handler.removeCallbacksAndMessages(null);
            if (alphaAnimator != null) {
                alphaAnimator.cancel();
                alphaAnimator = null;
            }
            if (progressAnimator != null) {
                progressAnimator.cancel();
                progressAnimator = null;
            }

            progressBar.clearAnimation();
            progressBar = null;
        }
    }

    /**
     * 获取剩余时间（毫秒）
     */
    public int getCurrentTime() {
        // Example: progress 0.25 gives 30000 - 7500 = 22500 ms remaining.
        return progressBar == null ? 30000 : (int) (30000 - progressBar.getProgress()*30000);
    }


    static class PraiseHandler extends Handler {
        WeakReference<PraisePostView> viewRef;
        public PraiseHandler(PraisePostView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            if (viewRef==null) {
                return;
            }
            PraisePostView view = viewRef.get();
            if (view == null) {
                return;
            }
            // Only message 1 is handled; any other message is ignored.
            if (msg.what == 1) {
                view.startFadeAnimation();
            }
        }
    }

    public boolean isFinished() {
        // Uses exact equality, which is true once the fill animator has ended at its final value
        // of 1.
        return progressBar!=null&&progressBar.getProgress() == 1;
    }
}
