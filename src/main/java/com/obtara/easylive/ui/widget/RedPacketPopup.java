/*
 * Presents live-room red packets one at a time in a centred popup. Messages passed to enqueue wait
 * in RedPacketQueue, which keeps only those whose anchor matches the current session's anchor. It
 * runs each display task on an executor thread and posts all view work to the activity's UI
 * thread. Each packet gets a 10 second countdown and a parallel 10 second timeout; tapping it
 * plays a flip and sends an open request whose code and coin count choose the reveal's outcome.
 * Closing, timing out or any dismissal hands control back to the queue for the next packet, and
 * setSessionProvider has to be called before messages arrive.
 */
package com.obtara.easylive.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.databinding.DataBindingUtil;
import android.graphics.drawable.BitmapDrawable;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.PopupWindow;

import com.tortavio.live.R;
import com.tortavio.live.databinding.ElPopRedPacketLayoutBinding;
import com.obtara.easylive.api.ApiClient;
import com.obtara.easylive.api.ApiObserver;
import com.obtara.easylive.api.NewResponse;
import com.obtara.easylive.api.RxTransformers;
import com.obtara.easylive.live.LiveBaseActivity;
import com.obtara.easylive.live.controller.WebSocketMessageController.RedPacketMsg;
import com.obtara.easylive.config.Logger;
import com.obtara.easylive.model.RedPacketInfo;
import com.obtara.easylive.model.SessionInfo;
import com.obtara.easylive.utils.ResourceUtils;
import com.obtara.easylive.utils.SizeUtils;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class RedPacketPopup extends PopupWindow implements View.OnClickListener{

    private ElPopRedPacketLayoutBinding binding;
    private Disposable timerDisposable;
    private LiveBaseActivity activity;
    private View anchorView;
    private AnimatorSet animatorSet;
    /**
     * Must be set before any message is queued or tapped, because pollValidMessage, onClick and
     * requestOpenRedPacket call getSession on it without a null check.
     */
    private SessionProvider sessionProvider;
    private RedPacketCountDownTimer countDownTimer;
    /**
     * The message currently on screen, set only by showRedPacket on the UI thread;
     * dismissOrContinue compares it by reference to tell whether its own task is still the current
     * one.
     */
    private RedPacketMsg redPacketMsg;
    private RedPacketQueue messageQueue = new RedPacketQueue();
    public RedPacketPopup(LiveBaseActivity activity, View anchorView) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        binding = DataBindingUtil.inflate(inflater, R.layout.el_pop_red_packet_layout, null, false);
        setContentView(binding.getRoot());
        binding.setClickListener(this);
        binding.setRedPacketOwnerHead("");
        this.activity = activity;
        this.anchorView = anchorView;
        // The 270 dp height is also the distance the red background slides in showResultAnimation,
        // so that it leaves the popup completely.
        setWidth(SizeUtils.dip2px(220.0f));
        setHeight(SizeUtils.dip2px(270.0f));
        setFocusable(true);
        setOutsideTouchable(false);
        setAnimationStyle(R.style.pop_animation);
        setBackgroundDrawable(new BitmapDrawable());
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Every dismissal, whether from the countdown, the queue or the window itself, re-enables
        // the tap target and runs cancelTimers, which then asks the queue for the next message.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                binding.redPacketClickIv.setClickable(true);
                cancelTimers();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.red_packet_click_iv){
            // Disabled at once so repeated taps cannot send a second open request; it is enabled
            // again when the shake ends or the popup is dismissed, and stays disabled until
            // dismissal if no message is set.
            binding.redPacketClickIv.setClickable(false);
            Logger.e("RedPacket", redPacketMsg + " onClick  red_packet_click_iv" + sessionProvider.getSession());
            if(this.redPacketMsg == null){
                return;
            }
            playShakeAnimation();
            requestOpenRedPacket();
        }else if(v.getId() == R.id.red_packet_close_tv){
            // Stops the countdown, timeout and animation, after which scheduleNext either shows
            // the next queued packet in the same popup or dismisses it.
            cancelTimers();
        }
    }

    private void cancelTimers() {
        if(countDownTimer != null){
            countDownTimer.cancel();
            // Nulled before scheduleNext runs, so a pending dismissOrContinue for the old message
            // finds no countdown and does nothing.
            countDownTimer = null;
        }

        if(timerDisposable != null){
            timerDisposable.dispose();
        }

        if(animatorSet != null){
            animatorSet.cancel();
        }
        messageQueue.scheduleNext();
    }

    private void requestOpenRedPacket() {
        Logger.e("RedPacket","requestOpenRedPacket");
        // Integer.valueOf throws NumberFormatException for a non-numeric sessionid, even when the
        // session values below would replace it.
        int sessionId = Integer.valueOf(redPacketMsg.sessionid);
        // Ids from the live session take precedence over the ones carried in the message whenever
        // a session exists.
        if(sessionProvider.getSession() != null){
            sessionId = sessionProvider.getSession().getSessionid();
        }
        int anchorId = redPacketMsg.anchorid;
        if(sessionProvider.getSession() != null){
            anchorId = sessionProvider.getSession().getAnchorid();
        }
        ApiClient.getInstance().getLiveApiService().openRedPacket(sessionId, anchorId,redPacketMsg.redpacketid)
                .compose(RxTransformers.bindToActivity(activity))
                .subscribe(new ApiObserver<RedPacketInfo>() {

                    @Override
                    protected void onSuccess(RedPacketInfo data) {
                        // Success is reported as code 0, the only code showResultAnimation treats
                        // as a possible win.
                        onOpenResult(0, data);
                    }

                    @Override
                    protected boolean handleBusinessError(NewResponse<RedPacketInfo> response) {
                        // Business errors pass their own code and data through, so the reveal
                        // animation still plays and ends on the failed text.
                        onOpenResult(response.code, response.data);
                        return false;
                    }

                    @Override
                    protected boolean isHandledError(Throwable throwable) {
                        return super.isHandledError(throwable);
                    }
                }.setShowNetworkError(true));
    }


    private void onOpenResult(int code, RedPacketInfo data) {

        // Stops any shake still running before hiding the tap target, so the reveal starts from a
        // still view.
        binding.redPacketClickIv.clearAnimation();
        binding.redPacketClickIv.setVisibility(View.GONE);
        showResultAnimation(code, data);

    }


    private void playShakeAnimation() {

        AnimationSet animationSet = new AnimationSet(true);
        // Flips from 0 to 180 degrees about the view's centre; width and height are read here, so
        // the view must already be laid out.
        Rotate3dAnimation rotateAnimation = new Rotate3dAnimation(0.0f, 180.0f,  binding.redPacketClickIv.getWidth() / 2.0f, binding.redPacketClickIv.getHeight() / 2.0f,
                0.0f, true);
        // At 150 ms per pass over 8 passes this gives about 1.2 s of shaking, unless
        // clearAnimation in onOpenResult ends it sooner.
        rotateAnimation.setDuration(150L);
        rotateAnimation.setRepeatCount(7);//连续播放 8下
        animationSet.addAnimation(rotateAnimation);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                binding.redPacketClickIv.setVisibility(View.GONE);
                // Clicks are enabled again on a hidden view so that the next showRedPacket, which
                // makes it visible again, can accept a new tap.
                binding.redPacketClickIv.setClickable(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {

            }
        });
        binding.redPacketClickIv.startAnimation(animationSet);

    }

    private void showResultAnimation(final int code, final RedPacketInfo data) {
        // data is read only when code is 0; for an error response it may be null and is left
        // untouched.
        if(code == 0){
            binding.redPacketSuccessTv.setText(String.valueOf(data.coins));
        }
        animatorSet = new AnimatorSet();

        ValueAnimator topValueAnim = ValueAnimator.ofFloat(0.0f, 1.0f).setDuration(500L);
        topValueAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float val = (float) animation.getAnimatedValue();

                // Slides the top cover upward: at val 0.5 it sits 101.5 dp above its start, and at
                // 1.0 it sits 203 dp above it.
                binding.redPacketTopBgView.setY(-val * SizeUtils.dip2px(203.0f));
                Log.i("clm_gg", "val = " + val);
                // The result views switch once the cover is halfway gone and are set again on
                // every later frame. Only code 0 with non-zero coins shows the success texts; zero
                // coins or any other code shows the failed text.
                if(val >= 0.5f){
                    if(code == 0){
                        if(data.coins != 0){
                            binding.redPacketOwnerNickTv.setTextColor(ResourceUtils.getColor(R.color.el_light_black));
                            binding.redPacketSuccessOtherTv.setVisibility(View.VISIBLE);
                            binding.redPacketSuccessTv.setVisibility(View.VISIBLE);
                            binding.redPacketFailedTv.setVisibility(View.GONE);
                        }else{
                            binding.redPacketOwnerNickTv.setTextColor(ResourceUtils.getColor(R.color.el_light_black));
                            binding.redPacketFailedTv.setVisibility(View.VISIBLE);
                            binding.redPacketSuccessOtherTv.setVisibility(View.GONE);
                            binding.redPacketSuccessTv.setVisibility(View.GONE);
                        }
                    }else{
                        binding.redPacketOwnerNickTv.setTextColor(ResourceUtils.getColor(R.color.el_light_black));
                        binding.redPacketFailedTv.setVisibility(View.VISIBLE);
                        binding.redPacketSuccessOtherTv.setVisibility(View.GONE);
                        binding.redPacketSuccessTv.setVisibility(View.GONE);
                    }
                }

            }
        });

        ValueAnimator redBgValueAnim = ValueAnimator.ofFloat(0.0f, 1.0f).setDuration(500L);
        redBgValueAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float val = (float) animation.getAnimatedValue();

                binding.redPacketRedBgView.setY(val * SizeUtils.dip2px(270.0f));
            }
        });

        // Pulses the height 1 → 1.1 → 1 → 1.1 → 1 over 200 ms; with its 300 ms delay it ends at
        // 500 ms together with the two slides.
        ValueAnimator otherTopAnim = ValueAnimator.ofFloat(1.0f, 1.1f, 1.0f, 1.1f, 1.0f).setDuration(200L);
        otherTopAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float val = (float) animation.getAnimatedValue();

                binding.redPacketOtherTopBgView.setScaleY(val);
            }
        });
        otherTopAnim.setStartDelay(300);
        // The two play-with chains make all three animators start together, with the pulse waiting
        // for its delay.
        animatorSet.play(topValueAnim).with(redBgValueAnim);
        animatorSet.play(redBgValueAnim).with(otherTopAnim);

        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // After the reveal, the countdown text is replaced by the close button; the
                // countdown itself keeps running and still dismisses the popup at zero.
                binding.redPacketTimeToastTv.setVisibility(View.GONE);
                binding.redPacketCloseTv.setVisibility(View.VISIBLE);


            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();
    }

    /**
     * Shows one message at a time: add starts a display task only when none is running. Later
     * tasks start from scheduleNext after a close or dismissal, or from dismissOrContinue after a
     * timeout. running marks an active task, and add and pollValidMessage lock the RedPacketQueue
     * while they touch the queue.
     */
    private class RedPacketQueue {
        private ExecutorService executor = Executors.newCachedThreadPool();
        private boolean running = false;
        private Queue<RedPacketMsg> queue = new LinkedList<>();

        private void offerMessage(RedPacketMsg message) {
            queue.offer(message);
        }
        public void stopExecutor() {
            // shutdown lets an already submitted task finish but rejects new ones; the
            // RedPacketDisplayTask constructor builds a fresh pool for the next task.
            if (!executor.isShutdown()) {
                executor.shutdown();
            }
            running = false;
        }
        public void clearQueue() {
            stopExecutor();
            queue.clear();
        }

        // Skips messages until one belongs to the current session's anchor
        private synchronized RedPacketMsg pollValidMessage() {
            // With no session every queued message is discarded and null is returned. For example,
            // with queue [anchor 5, anchor 7] and session anchor 7, the first is dropped and the
            // second returned.
            RedPacketMsg redPacketMsg = queue.poll();
            while (redPacketMsg != null) {
                if ((sessionProvider.getSession() != null
                        && redPacketMsg.anchorid == sessionProvider.getSession().getAnchorid())) {
                    break;
                }
                redPacketMsg = queue.poll();
            }
            return redPacketMsg;
        }

        public void add(RedPacketMsg redPacketMsg) {
            synchronized (this) {
                offerMessage(redPacketMsg);
                // Only the first message of a burst starts a task; later ones wait in the queue
                // for scheduleNext or dismissOrContinue.
                if (!running) {
                    running = true;
                    RedPacketDisplayTask runnable = new RedPacketDisplayTask();
                    runnable.show();
                }
            }
        }
        public void scheduleNext() {
            // Shutting the executor down first means the new task's constructor creates a new one.
            stopExecutor();
            if (!queue.isEmpty()) {
                running = true;
                RedPacketDisplayTask runnable = new RedPacketDisplayTask();
                runnable.show();
            } else {
                // An empty queue ends the cycle: the executor stops, running is reset and the
                // popup closes.
                clearQueue();
                dismiss();
            }
        }

        public class RedPacketDisplayTask implements Runnable {

            /**
             * The message this task shows, kept so dismissOrContinue can check that it is still
             * the one on screen.
             */
            public RedPacketMsg message;

            public RedPacketDisplayTask(){
                if (executor.isShutdown()) {
                    executor = Executors.newCachedThreadPool();
                }
            }
            /**
             * The showAtLocation post is queued before the executor can run showNext, so on the UI
             * thread the window opens before showRedPacket's isShowing check runs.
             */
            public void show() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isShowing()) {
                            showAtLocation(anchorView, Gravity.CENTER, 0, 0);
                        }
                    }
                });
                executor.execute(this);
            }

            @Override
            public void run() {
                showNext();
            }

            public void setMessage(RedPacketMsg message) {
                this.message = message;
            }

            public void showNext() {
                running = true;

                // Runs on the executor thread, and pollValidMessage holds the queue lock while it
                // discards messages for other anchors.
                RedPacketMsg redPacketMsg = pollValidMessage();
                if (redPacketMsg == null) {
                    // No matching message is left, so the flag is cleared to let the next add
                    // start a fresh task.
                    running = false;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismiss();
                        }
                    });
                    return;
                }
                this.setMessage(redPacketMsg);

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // If the popup was dismissed in the meantime, the message is used up
                        // without being shown, though the timeout below still starts.
                        if(isShowing()){
                            Log.i("clm_gg", "start show redPacket");
                            showRedPacket(message);
                        }

                    }
                });

                // A second 10 s deadline runs alongside the countdown. If it fires first,
                // dismissOrContinue moves on without dismissing; if the countdown ends first, its
                // dismissal disposes this timer through cancelTimers.
                timerDisposable = Observable.timer(10, TimeUnit.SECONDS)
                        .subscribeOn(Schedulers.newThread())
                        .compose(RxTransformers.bindToActivity(activity))
                        .subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) throws Exception {
                                handleTimeout(aLong);
                            }

                            public void handleTimeout(Long aLong) {
                                synchronized (this) {
                                    Log.i("clm_gg", "redPacketSize = " + queue.size());
                                    dismissOrContinue();
                                }
                            }
                        });
            }

            public void dismissOrContinue() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Acts only if the countdown has not already moved on from this message.
                        if (countDownTimer == null || RedPacketPopup.this.redPacketMsg != message) {
                            return;
                        }
                        // Cancelled and nulled before the next task starts, so this countdown's
                        // onFinish cannot dismiss the popup under the next packet.
                        countDownTimer.cancel();
                        countDownTimer = null;
                        if (!queue.isEmpty()) {
                            // The popup stays open and the new task reuses it, because its show
                            // skips showAtLocation while the window is showing.
                            RedPacketDisplayTask runnable = new RedPacketDisplayTask();
                            runnable.show();
                        } else {
                            running = false;
                            dismiss();
                        }
                    }
                });
            }
        }
    }

    /**
     * Entry point for incoming messages; any view work it triggers is posted to the activity's UI
     * thread.
     */
    public void enqueue(RedPacketMsg redpacketMsg){
        messageQueue.add(redpacketMsg);

    }

    private void showRedPacket(RedPacketMsg redpacketMsg) {
        this.redPacketMsg = redpacketMsg;
        binding.redPacketRedBgView.setY(0);
        binding.redPacketTopBgView.setY(0);

        binding.redPacketSuccessTv.setText("");
        binding.redPacketTimeToastTv.setVisibility(View.VISIBLE);
        binding.redPacketClickIv.setVisibility(View.VISIBLE);
        binding.redPacketCloseTv.setVisibility(View.GONE);
        binding.redPacketSuccessOtherTv.setVisibility(View.GONE);
        binding.redPacketSuccessTv.setVisibility(View.GONE);
        binding.redPacketFailedTv.setVisibility(View.GONE);
        binding.setRedPacketOwnerHead(redpacketMsg.headphoto);
        binding.redPacketOwnerNickTv.setTextColor(ResourceUtils.getColor(R.color.el_white));
        binding.redPacketOwnerNickTv.setText(String.format(ResourceUtils.getString(R.string.red_packet_owner), redpacketMsg.nickname));
        binding.redPacketTimeToastTv.setText(String.format(ResourceUtils.getString(R.string.red_packet_time_content), String.valueOf(10)));
        // The timer is created once and reused; cancelling and then starting it restarts the full
        // 10000 ms count for each new packet.
        if(countDownTimer == null){
            countDownTimer = new RedPacketCountDownTimer(10000, 1000);
        }
        countDownTimer.cancel();
        countDownTimer.start();
    }

    class RedPacketCountDownTimer extends CountDownTimer {
        public RedPacketCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Truncates and clamps: 9995 ms shows 9, and 999 ms, which divides to 0, shows 1, so
            // the text never reads 0.
            long redpacketSec = millisUntilFinished / 1000;
            Log.i("redpacket", "red_sec = " + millisUntilFinished);
            redpacketSec = redpacketSec == 0 ? 1 : redpacketSec;
            binding.redPacketTimeToastTv.setText(String.format(ResourceUtils.getString(R.string.red_packet_time_content), String.valueOf(redpacketSec)));

        }

        @Override
        public void onFinish() {
            // Dismissing goes through the dismiss listener, which clears the timers and moves the
            // queue on to the next packet.
            dismiss();
        }
    }

    public void setSessionProvider(SessionProvider sessionProvider) {
        this.sessionProvider = sessionProvider;
    }
    /**
     * A null session makes pollValidMessage drop every queued message and makes
     * requestOpenRedPacket use the ids carried in the message.
     */
    public interface SessionProvider {
        SessionInfo getSession();
    }
}
