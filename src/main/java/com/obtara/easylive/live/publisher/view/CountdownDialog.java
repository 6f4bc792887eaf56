/*
 * Asks the user to accept or refuse a link, showing a countdown in a full-width dialog at the
 * bottom of the screen. A Timer thread posts the remaining seconds once per second to a Handler,
 * which passes each count to onTick on the thread that built the dialog. onTick shows the number,
 * and at zero it reports a refusal and stops. Either button reports its choice and stops the
 * countdown the same way. Alongside this, an animation scales the buttons in, pulses an image and
 * fills a ring for 8 seconds, then scales the buttons out and dismisses.
 */
package com.obtara.easylive.live.publisher.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortavio.blankj.utilcode.util.ScreenUtils;
import com.tortavio.live.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.obtara.easylive.live.agora.listener.LinkListener;
import com.obtara.easylive.model.SessionInfo;
import com.obtara.easylive.ui.widget.HoloCircularProgressBar;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

// 连麦倒计时弹窗（倒计时结束自动拒绝）
public class CountdownDialog extends Dialog {
    private final SessionInfo sessionInfo;
    private final LinkListener callback;

    private FrameLayout buttonContainer;
    private TextView countdownNumber;

    private Timer countdownTimer;
    /**
     * Created when the field is initialised, so it binds to the looper of the thread running the
     * constructor.
     */
    private Handler handler = new CountdownHandler(this);
    /**
     * Runs on the Timer's own thread. Only the Handler message crosses over to the UI.
     */
    private TimerTask tickTask = new TimerTask() {
        @Override
        public void run() {
            Message msg = new Message();
            // Sends the value before decrementing it. The first run at delay 0 sends 9, and the
            // tenth run, about 9 seconds later, sends 0.
            msg.what = second;
            handler.sendMessage(msg);
            second--;
            Log.e("second", second + "");
        }

        // Read and written only by this task on the timer thread.
        int second = 9;
    };

    private ObjectAnimator containerScaleXIn;
    private ObjectAnimator containerScaleYIn;
    private ObjectAnimator containerScaleXOut;
    private ObjectAnimator containerScaleYOut;
    private ObjectAnimator containerAlphaIn;
    private ObjectAnimator containerAlphaOut;

    private ObjectAnimator scaleXAnimator;
    private ObjectAnimator scaleYAnimator;
    private ObjectAnimator progressAnimator;

    public CountdownDialog(Activity context, SessionInfo sessionInfo, LinkListener callback) {
        super(context, R.style.WheelDialog);
        this.sessionInfo = sessionInfo;
        this.callback = callback;

        initViews();
        initWindow();
    }

    private void initViews() {
        setContentView(R.layout.el_livemicro_user_countdown);
        buttonContainer = (FrameLayout) findViewById(R.id.viewer_lianmai_btn_parent);
        HoloCircularProgressBar progressBar = (HoloCircularProgressBar) findViewById(R.id.viewer_lianmai_comb_btn_progress);
        ImageView giftImageBg = (ImageView) findViewById(R.id.gift_comb_btn_live_micro);

        TextView tvCount = (TextView) findViewById(R.id.lianmai_dec);
        tvCount.setText("连麦");

        countdownNumber = (TextView) findViewById(R.id.lianmai_dec_countdown_number);

        TextView injuctButton = (TextView) findViewById(R.id.viewer_lianmai_button_injuct);
        TextView acceptButton = (TextView) findViewById(R.id.viewer_lianmai_button_accept);

        injuctButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The buttons pass nulls to the callback, and they only call it when both the
                // callback and sessionInfo are present.
                if (callback != null && sessionInfo != null) {
                    callback.onUserUnlinked(null, null);
                }

                cancelCountdown();
            }
        });

        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null && sessionInfo != null) {
                    callback.onUserLinked(null, null);
                }
                cancelCountdown();
            }
        });

        // 引发倒计时自动逻辑
        countdownTimer = new Timer();
        // Starts ticking at once, every 1000 ms. Cancelling this timer is the only thing that
        // stops the ticks.
        countdownTimer.schedule(tickTask, 0, 1000);

        // Holds 25 scale keyframes, so over 8000 ms each step lasts 8000 / 24, about 333 ms,
        // swinging between 0.9 and 1.1.
        float[] elVibWeight = {1.0f, 0.9f, 1.0f, 1.1f, 1.0f, 0.9f, 1.0f, 1.05f, 1.0f, 0.9f, 1.0f, 1.05f, 1.0f, 0.9f, 1.0f, 1.05f, 1.0f, 0.9f, 1.0f, 1.05f, 1.0f, 0.9f, 1.0f, 1.05f, 1.0f};

        scaleXAnimator = ObjectAnimator.ofFloat(giftImageBg, "scaleX", elVibWeight);
        scaleXAnimator.setDuration(8000);

        scaleYAnimator = ObjectAnimator.ofFloat(giftImageBg, "scaleY", elVibWeight);
        scaleYAnimator.setDuration(8000);

        // The ring fills from 0 to 1 over the same 8 seconds as the pulse.
        progressAnimator = ObjectAnimator.ofFloat(progressBar, "progress", 0.f, 1.f);
        progressAnimator.setDuration(8000);

        // The container animators are built once here and reused when the animation set opens and
        // closes the buttons.
        containerScaleXIn = ObjectAnimator.ofFloat(buttonContainer, "scaleX", 0.0f, 1.f);
        containerScaleYIn = ObjectAnimator.ofFloat(buttonContainer, "scaleY", 0.0f, 1.f);
        containerScaleXOut = ObjectAnimator.ofFloat(buttonContainer, "scaleX", 1.f, 0.0f);
        containerScaleYOut = ObjectAnimator.ofFloat(buttonContainer, "scaleY", 1.f, 0.0f);
        containerAlphaIn = ObjectAnimator.ofFloat(buttonContainer, "alpha", 0.f, 1.f);
        containerAlphaOut = ObjectAnimator.ofFloat(buttonContainer, "alpha", 1.f, 0.f);

        // With true, the buttons open over 250 ms and then the 8 s pulse runs, about 8.25 s in
        // total before closing starts.
        playEnterAnimation(true);
    }

    private void onTick(int second) {
        // Any count above 0 is only displayed. 0 or less counts as a timeout refusal.
        if (second > 0) {
            countdownNumber.setText(String.valueOf(second));
        } else {
            if (callback != null && sessionInfo != null) {
                callback.onUserUnlinked(null, null);
            }
            cancelCountdown();
        }
    }

    /**
     * Both buttons, the zero tick and a back-press cancel all end here. The timer stops scheduling
     * new ticks, and dismiss clears any ticks already queued.
     */
    private void cancelCountdown() {
        countdownTimer.cancel();
        dismiss();
    }

    private void playEnterAnimation(boolean countdowning) {
        buttonContainer.setVisibility(View.VISIBLE);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // When the whole set ends, the buttons shrink and fade over 250 ms, are hidden,
                // and the dialog is dismissed.
                AnimatorSet closeAnimator = new AnimatorSet();
                closeAnimator.playTogether(containerScaleXOut, containerScaleYOut, containerAlphaOut);
                closeAnimator.setDuration(250);
                closeAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        buttonContainer.setVisibility(View.INVISIBLE);
                        dismiss();
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });

                closeAnimator.start();
            }

            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });

        if (countdowning) {
            AnimatorSet vibAnimatorSet = new AnimatorSet();
            // The set's linear interpolator and 8000 ms duration are applied to all three child
            // animators.
            vibAnimatorSet.setInterpolator(new LinearInterpolator());
            vibAnimatorSet.setDuration(8000);
            vibAnimatorSet.playTogether(scaleXAnimator, scaleYAnimator, progressAnimator);

            AnimatorSet openAnimator = new AnimatorSet();
            openAnimator.playTogether(containerScaleXIn, containerScaleYIn, containerAlphaIn);
            openAnimator.setDuration(250);
            animatorSet.playSequentially(openAnimator, vibAnimatorSet);
        } else {
            animatorSet.setInterpolator(new LinearInterpolator());
            animatorSet.setDuration(8000);
            animatorSet.playTogether(scaleXAnimator, scaleYAnimator, progressAnimator);
        }

        animatorSet.start();
    }

    private void initWindow() {
        if (getWindow() == null) {
            return;
        }
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.x = 0;
        params.width = ScreenUtils.getScreenWidth();
        params.gravity = Gravity.BOTTOM;
        onWindowAttributesChanged(params);
        // Outside touches are ignored. Back press still cancels, which stops the countdown without
        // calling the callback.
        setCanceledOnTouchOutside(false);
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                cancelCountdown();
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Drops every tick message still queued for this handler, so none reaches onTick after
        // dismissal.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Being static, the handler holds no implicit reference to the dialog. The dialog is reached
     * only through the weak reference.
     */
    static class CountdownHandler extends Handler {
        WeakReference<CountdownDialog> dialogRef;

        CountdownHandler(CountdownDialog dialog) {
            dialogRef = new WeakReference<>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            if (dialogRef == null) {
                return;
            }

            // The message's what field carries the remaining seconds, as set in tickTask.
            dialogRef.get().onTick(msg.what);
        }
    }

}
