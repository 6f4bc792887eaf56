/*
 * Shows treasure-box messages one at a time over a container view. Each queued message becomes an
 * unopened-box card with a 20-second countdown and a shaking icon, and tapping the card asks the
 * server to open the box and then shows a won or not-won result card. treasureShowing and
 * messageQueue together keep only one box on screen, because showNext polls only while the flag is
 * false. The flag is cleared when the result card's button is pressed, when the open request fails
 * with a code other than 103, or when the countdown runs out untapped. Each of these paths then
 * calls showNext.
 */
package com.obtara.easylive.live.controller;

import android.annotation.SuppressLint;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortavio.live.R;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.obtara.easylive.api.ApiClient;
import com.obtara.easylive.api.ApiObserver;
import com.obtara.easylive.api.NewResponse;
import com.obtara.easylive.api.RxTransformers;
import com.obtara.easylive.global.UserSession;
import com.obtara.easylive.live.LiveBaseActivity;
import com.obtara.easylive.live.controller.WebSocketMessageController.TreasureBoxMessage;
import com.obtara.easylive.model.LiveMessage;
import com.obtara.easylive.model.OpenTreasureBoxSuccResult;
import com.obtara.easylive.net.manager.ImageManager;
import com.obtara.easylive.utils.EmptyUtils;
import com.obtara.easylive.utils.ResourceUtils;
import com.obtara.easylive.utils.SizeUtils;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

public class TreasureBoxController {

    private LiveBaseActivity activity;
    private LiveChatController callback;
    private ViewGroup container;
    /**
     * FIFO of pending boxes; enqueue adds to it and showNext takes from it.
     */
    private BlockingQueue<TreasureBoxMessage> messageQueue;
    private TextView unopenBtn;
    /**
     * Inflated on the first show and reused for every later box; it is removed from the container
     * on a tap or when the countdown ends.
     */
    private View unopenView;
    private boolean treasureShowing = false;
    /**
     * The box on screen; requestOpenTreasure reads its ids, and it is replaced on the next poll
     * rather than cleared.
     */
    private TreasureBoxMessage currentMessage;
    /**
     * Subscription that repeats the shake; it is disposed on a tap or when the countdown finishes.
     */
    private Disposable timerDisposable;
    private TreasureCountDownTimer countDownTimer;
    private ImageView unopenIcon;
    /**
     * The same listener is attached to both the icon and the button, so tapping either one opens
     * the box.
     */
    private View.OnClickListener clickListener = view -> dismissUnopenView();

    public TreasureBoxController(LiveBaseActivity activity, ViewGroup container, LiveChatController callback) {
        this.activity = activity;
        this.container = container;
        this.callback = callback;

        messageQueue = new LinkedBlockingDeque<>();
    }


    private void showResult(OpenTreasureBoxSuccResult successResult, boolean treasureGot) {

        View resultView = createResultView(successResult, treasureGot);

        // The result card uses the same centred 290 by 243 dp size as the unopened card it
        // replaces.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(SizeUtils.dip2px(290.0F), SizeUtils.dip2px(243.0F));
        layoutParams.gravity = Gravity.CENTER;
        container.addView(resultView, layoutParams);

        // Scale runs from 0.3 to 1.3 and back to 1 over 250 ms, overshooting before it settles; X
        // and Y play together.
        ObjectAnimator scaleUpAnimX = ObjectAnimator.ofFloat(resultView, "scaleX", 0.3f, 1.3f, 1f).setDuration(250);
        ObjectAnimator scaleUpAnimY = ObjectAnimator.ofFloat(resultView, "scaleY", 0.3f, 1.3f, 1f).setDuration(250);
        AnimatorSet scaleUpAnimSet = new AnimatorSet();
        scaleUpAnimSet.setInterpolator(new AccelerateDecelerateInterpolator());
        scaleUpAnimSet.play(scaleUpAnimX).with(scaleUpAnimY);
        scaleUpAnimSet.start();

    }

    private View createResultView(OpenTreasureBoxSuccResult successResult, boolean treasureGot) {
        // Inflated without a parent, so its size and gravity come from the layout params passed to
        // addView in showResult.
        @SuppressLint("InflateParams") View resultContainer = LayoutInflater.from(activity).inflate(R.layout.el_anchor_task_open_treasure_result_layout, null);

        ImageView treasureIcon = resultContainer.findViewById(R.id.el_open_treasure_icon);
        TextView treasureTitle = resultContainer.findViewById(R.id.el_open_treasure_result_title);
        TextView treasureDesc = resultContainer.findViewById(R.id.el_open_treasure_result_desc);
        TextView treasureBtn = resultContainer.findViewById(R.id.el_open_treasure_result_btn);

        // This button is the only way out of a result card; clearing the flag before showNext lets
        // the next queued box appear.
        treasureBtn.setOnClickListener(view -> {
            container.removeView(resultContainer);
            treasureShowing = false;
            showNext();
        });

        // The not-won path is called with a null result (code 103), so this branch must not read
        // successResult.
        if (!treasureGot) {
            treasureIcon.setImageResource(R.drawable.el_anchor_task_treasure_open);
            treasureTitle.setText(activity.getString(R.string.el_anchor_task_treasure_open_result_not_get));
            treasureDesc.setVisibility(View.INVISIBLE);
        } else {
            ImageManager.loadUrlOfType(activity.getApplicationContext(), treasureIcon, successResult.getImageurl(), ImageManager.ImageType.TINY);
            treasureTitle.setText(successResult.getName());
            treasureDesc.setText(activity.getString(R.string.el_anchor_task_treasure_open_result_get, successResult.getName()));
            treasureDesc.setVisibility(View.VISIBLE);
        }
        return resultContainer;
    }

    /**
     * The countdown is cancelled before the card is removed so onFinish cannot also fire, clear
     * the flag and show the next box while the open request is still pending.
     */
    private void dismissUnopenView() {
        if (timerDisposable != null) {
            timerDisposable.dispose();
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        container.removeView(unopenView);
        requestOpenTreasure();
    }

    private void requestOpenTreasure() {
        // With no current message nothing is requested, and treasureShowing keeps its value.
        if (EmptyUtils.isNull(currentMessage)) {
            return;
        }
        // Sends the signed-in user's id plus the box's anchor, session, level and treasure ids,
        // with the request bound to the activity lifecycle.
        ApiClient.getInstance().getLiveApiService().openTreasureBox(UserSession.getUserInfo().userId, currentMessage.anchorid, currentMessage.sessionid, currentMessage.level, currentMessage.treasureid)
                .compose(RxTransformers.bindLifecycle(activity))
                .subscribe(new ApiObserver<OpenTreasureBoxSuccResult>() {
                    @Override
                    protected void onSuccess(OpenTreasureBoxSuccResult data) {
                        showResult(data, true);

                    }

                    @Override
                    protected boolean handleBusinessError(NewResponse<OpenTreasureBoxSuccResult> response) {
                        // code 103: the box was opened but nothing was won
                        if (response.code == 103) {
                            showResult(null, false);
                            // On this path treasureShowing stays true until the result card's
                            // button is pressed.
                            return true;
                        }
                        // Any other business error drops this box without a result card and moves
                        // on to the next queued one.
                        treasureShowing = false;
                        showNext();
                        return false;
                    }
                });
    }

    public void enqueue(TreasureBoxMessage message) {
        messageQueue.add(message);
        showNext();
    }

    private void showNext() {
        if (messageQueue != null && messageQueue.size() > 0 && !treasureShowing) {
            currentMessage = messageQueue.poll();
            // The flag is set before the card is built, so an enqueue during showUnopenView cannot
            // start a second box.
            treasureShowing = true;
            showUnopenView(currentMessage);
        }
    }

    private void showUnopenView(TreasureBoxMessage message) {

        if (message == null) return;
        if (unopenView == null) {
            unopenView = LayoutInflater.from(activity).inflate(R.layout.el_anchor_task_unopen_layout, null);
            unopenIcon = unopenView.findViewById(R.id.el_unopen_treasure_icon);
            unopenIcon.setOnClickListener(clickListener);
            unopenBtn = unopenView.findViewById(R.id.el_unopen_treasure_result_btn);
            unopenBtn.setOnClickListener(clickListener);
        }

        // Before the card appears, a chat line is posted through the chat controller using the
        // message's colour and content type -2.
        if (callback != null) {
            LiveMessage liveMessage = new LiveMessage();
            liveMessage.setMsgbody("主播任务过关宝箱即将发放");
            liveMessage.setColor(message.color);
            liveMessage.setContentType(-2);
            callback.addMessage(liveMessage);
        }

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(SizeUtils.dip2px(290.0F), SizeUtils.dip2px(243.0F));
        layoutParams.gravity = Gravity.CENTER;
        container.addView(unopenView, layoutParams);

        startCountdown();

    }


    private void startCountdown() {
        // Seconds shown on the button; it also sets the timer length, 20 * 1000 = 20000 ms.
        int countdown = 20;

        unopenBtn.setText(String.format(ResourceUtils.getString(R.string.el_anchor_task_treasure_open_btn), String.valueOf(countdown)));

        // Swings between -5 and 5 degrees around the icon's centre; 80 ms per swing with 6
        // reversing repeats gives 7 swings, about 560 ms per burst.
        Animation shakeAnimation = new RotateAnimation(-5, 5,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        shakeAnimation.setDuration(80);
        shakeAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        shakeAnimation.setRepeatMode(Animation.REVERSE);
        shakeAnimation.setRepeatCount(6);
        unopenIcon.startAnimation(shakeAnimation);

        // repeat the shake every two seconds while the box is unopened
        timerDisposable = Observable.interval(2000, 2000, TimeUnit.MILLISECONDS)
                .compose(RxTransformers.bindLifecycle(activity))
                .doOnNext(aLong -> unopenIcon.startAnimation(shakeAnimation)).subscribe();
        // The timer is built once with 20000 ms and reused; cancel followed by start restarts it
        // from the full length for each new box.
        if (countDownTimer == null) {
            countDownTimer = new TreasureCountDownTimer(countdown * 1000, 1000);
        }
        countDownTimer.cancel();
        countDownTimer.start();
    }

    class TreasureCountDownTimer extends CountDownTimer {

        TreasureCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Example: 19400 ms left shows 19. A remainder under 1000 would show 0, so it is
            // raised to 1 and the label never reads 0 before onFinish.
            long time = millisUntilFinished / 1000;
            if (time == 0) {
                time = 1;
            }
            unopenBtn.setText(String.format(ResourceUtils.getString(R.string.el_anchor_task_treasure_open_btn), String.valueOf(time)));
            treasureShowing = true;
        }

        @Override
        public void onFinish() {
            if (timerDisposable != null) {
                timerDisposable.dispose();
            }
            treasureShowing = false;
            container.removeView(unopenView);
            // showNext runs inside a one-item Observable that carries the same activity lifecycle
            // binding as the other Rx calls here.
            Observable.just(1).compose(RxTransformers.bindLifecycle(activity)).subscribe(new Consumer<Integer>() {
                @Override
                public void accept(Integer answerResultBean) throws Exception {
                    showNext();
                }
            });
        }
    }

}
