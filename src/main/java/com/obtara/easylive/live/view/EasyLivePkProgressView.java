/*
 * Renders a two-sided PK match panel: a score bar, a match countdown, a bomb-countdown animation
 * in the attack stage, a punishment countdown, level icons and win-streak badges for the host and
 * anchor. The constructors inflate a data-bound layout and fill the bomb frame list. setmPKIDList
 * and setmPkStartMsg must run before any timer ticks, because PkCountDownTimer,
 * PunishCountDownTimer, onPkEnd and seekCountdown all read pkStartMsg and pkIdList. setmPkStartMsg
 * starts PkCountDownTimer, whose ticks trigger the bomb animation and a pass-time sync request,
 * and whose finish sends the end request when the current user is a participant.
 * startPunishCountdown cancels that timer and runs PunishCountDownTimer, which removes the view
 * from its parent when it finishes. onPkStart, onPkEnd and onLevelUp only update the level and
 * streak widgets, and pkEndRequested is the flag shared between the sync request and the match
 * timer's end handling.
 */
package com.obtara.easylive.live.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.databinding.DataBindingUtil;
import android.os.CountDownTimer;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tortavio.blankj.utilcode.util.SPUtils;
import com.tortavio.blankj.utilcode.util.ScreenUtils;
import com.tortavio.live.R;
import com.tortavio.live.databinding.ElViewPkProgressLayoutBinding;
import com.tortavio.volley.toolbox.multipart.UrlEncodingHelper;
import com.cpiz.android.bubbleview.BubbleStyle;
import com.cpiz.android.bubbleview.BubbleTextView;
import com.obtara.easylive.api.ApiClient;
import com.obtara.easylive.api.ApiObserver2;
import com.obtara.easylive.api.RxTransformers;
import com.obtara.easylive.global.GlobalConfigManager;
import com.obtara.easylive.global.UserSession;
import com.obtara.easylive.live.LiveBaseActivity;
import com.obtara.easylive.live.controller.WebSocketMessageController;
import com.obtara.easylive.live.publisher.view.CountDownView;
import com.obtara.easylive.model.PKEvent;
import com.obtara.easylive.model.mc.MCUser;
import com.obtara.easylive.model.user.BaseCommonResponse;
import com.obtara.easylive.net.okhttp.GsonUtils;
import com.obtara.easylive.utils.CommonUtil;
import com.obtara.easylive.utils.LevelIconUtils;
import com.obtara.easylive.utils.ResourceUtils;
import com.obtara.easylive.utils.SchemeRouter;
import com.obtara.easylive.utils.SizeUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class EasyLivePkProgressView extends FrameLayout implements View.OnClickListener{
    /**
     * Filled by initBombImages from el_pk_bombtime_20 down to el_pk_bombtime_1, so index 0 holds
     * the highest-numbered frame; setmPkStartMsg indexes it by the attack seconds still left.
     */
    private List<Integer> pkBombImageIds = new ArrayList<>(); // 炸弹动画集合(20张)
    private PkCountDownTimer pkCountDownTimer;
    /**
     * Set true only by seekCountdown and back to false by initBombImages; while true,
     * PkCountDownTimer skips the participant's pass-time sync request.
     */
    private boolean roundSynced; // 回合是否同步
    /**
     * User ids of the match participants; when the logged-in user's id is in it, the timers send
     * the sync, end and end-punish requests, otherwise they only update the UI.
     */
    private List<Integer> pkIdList = new ArrayList<>();
    /**
     * Read by both timers, onPkEnd and seekCountdown without null checks, so setmPkStartMsg has to
     * be called first.
     */
    private WebSocketMessageController.PkStartMsg pkStartMsg;
    /**
     * Set by playBombAnimation and cleared by releaseResources; only the mid-match branch of
     * PkCountDownTimer.onTick checks it, so the bomb starts once per window.
     */
    private boolean bombPlaying; // 炸弹动画是否已触发
    /**
     * Set true when the pass-time sync succeeds, cleared by startCountdown, and consumed by
     * PkCountDownTimer.onFinish.
     */
    private boolean pkEndRequested; // 为true时倒计时结束不再发送结束请求
    /**
     * Assigned only by the LiveBaseActivity constructor; the XML constructors leave it null, yet
     * it is passed to lifecycle binding and to SchemeRouter.
     */
    private LiveBaseActivity activity;
    ElViewPkProgressLayoutBinding binding;
    private PunishCountDownTimer punishTimer;
    /**
     * Entry of onPkStart's userinfo whose userid equals the message's userid.
     */
    private MCUser hostUser;
    /**
     * Set to every other non-null userinfo entry in turn, so the last such entry wins; onPkEnd
     * does nothing while either user is null.
     */
    private MCUser anchorUser;
    private BubbleTextView levelTipBubble;
    /**
     * Pending 5-second hide timer from animateLevelSwap; it is disposed when a newer one starts
     * and when the view detaches.
     */
    private Disposable hideDelayDisposable;

    public EasyLivePkProgressView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EasyLivePkProgressView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The only constructor that sets activity, which the network calls and rank routing need.
     */
    public EasyLivePkProgressView(@NonNull LiveBaseActivity context) {
        super(context);
        activity  = context;
        init(context);
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to it affect the
     * participant checks.
     */
    public void setmPKIDList(List<Integer> mPKIDList) {
        pkIdList = mPKIDList;
    }

    /**
     * The match countdown starts only in stage 2 (attack) and in the other non-3 stages; stage 3
     * starts no timer and only sets the bomb image. For stage 2 with passtime 130 and
     * attackstarttime 120, 10 attack seconds have elapsed, so with attackseconds 20 the bomb
     * countdown view starts at 10.
     */
    public void setmPkStartMsg(WebSocketMessageController.PkStartMsg msg) {
        pkStartMsg = msg;
        int elapsedSeconds = 0;
        int bombImageIndex = 0;
        if (pkStartMsg.stage == 3) {
            //空闲期，不显示倒计时

        } else if (pkStartMsg.stage == 2) {
            //攻击期
            elapsedSeconds =pkStartMsg.passtime > pkStartMsg.attackstarttime ? pkStartMsg.passtime - pkStartMsg.attackstarttime : 0;
            if (elapsedSeconds < 0) {
                elapsedSeconds = 0;
            }
            // Bomb view counts down only the attack seconds still left, for example 20 - 10 = 10.
            binding.elPkBombtimeIv.setmStartCountDownTime(pkStartMsg.attackseconds - elapsedSeconds);

            // Match time left is duration minus passtime, for example 300 - 130 = 170 seconds.
            startCountdown(pkStartMsg.duration - pkStartMsg.passtime);
        } else {
            // 在等待期收到消息
            binding.elPkBombtimeIv.setmStartCountDownTime(pkStartMsg.attackseconds);
            startCountdown(pkStartMsg.duration - pkStartMsg.passtime);
        }
        // With 20 frames, 20 attack seconds and 10 elapsed, the index is 20 - (20 - 10) = 10;
        // attackseconds above 20 gives a negative index and more than 20 elapsed gives an index
        // past the end, and the clamps keep both inside the list.
        bombImageIndex = pkBombImageIds.size() - (pkStartMsg.attackseconds - elapsedSeconds);
        if (bombImageIndex < 0) {
            bombImageIndex = 0;
        } else if (bombImageIndex >= pkBombImageIds.size()) {
            bombImageIndex = pkBombImageIds.size() - 1;
        }
        binding.elPkBombtimeIv.setImageResource(pkBombImageIds.get(bombImageIndex));
    }

    /**
     * Shows level icons and win-streak badges only for pattern 0 with a userinfo list, and only
     * when the server's enablepkranktime is 0 or already in the past; a positive value in the
     * future, read as epoch milliseconds by Date, hides them.
     */
    @SuppressLint("CheckResult")
    public void onPkStart(WebSocketMessageController.PkStartMsg msg) {
        long enablepkranktime = GlobalConfigManager.getInstance().getServerConfig().enablepkranktime;
        boolean hidePkLevel = enablepkranktime > 0 && new Date(enablepkranktime).after(new Date(System.currentTimeMillis()));
        if (msg.pattern == 0 && msg.userinfo != null && !hidePkLevel) {
            for (MCUser user : msg.userinfo) {
                if (user == null) {
                    continue;
                }
                // A user whose id matches the message sender is shown on the host side; every
                // other user goes to the anchor side.
                if (user.userid == msg.userid) {
                    hostUser = user;

                    // host信息
                    binding.elPkHostLevelOrigin.setImageResource(LevelIconUtils.getPkLevelRes(user.getPKLevel()));
                    binding.elPkHostLevelOrigin.setVisibility(VISIBLE);
                    // Badges appear only from a streak of 3 up; a streak of 2 is raised to 3 by
                    // onPkEnd instead.
                    if (user.pkwinstreak >= 3) { // 连胜3
                        binding.elPkWinningStreakHost.setVisibility(VISIBLE);
                        binding.elPkWinningStreakCountHost.setText(buildWinStreakText(user.pkwinstreak));
                        binding.elPkWinningStreakCountHost.setVisibility(VISIBLE);
                    }
                    // The original and the new level icon both route to onClick, because onLevelUp
                    // may swap one for the other.
                    binding.elPkHostLevelOrigin.setOnClickListener(this);
                    binding.elPkHostLevelNew.setOnClickListener(this);
                } else {
                    // anchor信息
                    anchorUser = user;
                    binding.elPkAnchorLevelOrigin.setImageResource(LevelIconUtils.getPkLevelRes(user.getPKLevel()));
                    binding.elPkAnchorLevelOrigin.setVisibility(VISIBLE);
                    if (user.pkwinstreak >= 3) { // 连胜3
                        binding.elPkWinningStreakAnchor.setVisibility(VISIBLE);
                        binding.elPkWinningStreakCountAnchor.setText(buildWinStreakText(user.pkwinstreak));
                        binding.elPkWinningStreakCountAnchor.setVisibility(VISIBLE);
                    }
                    binding.elPkAnchorLevelOrigin.setOnClickListener(this);
                    binding.elPkAnchorLevelNew.setOnClickListener(this);
                }
            }
            // 显示新手气泡
            if (shouldShowLevelTip()) {
                showLevelTip();
            }
        }
    }

    /**
     * When the host wins with streak 2, the badge for 3 appears without animation; with streak 5
     * it animates to 6. In either case, a loser holding a streak of at least 3 has their streak
     * row slid out and the end badge slid in, and the badge hides again after 5 seconds. A winner
     * matching neither user changes nothing.
     */
    public void onPkEnd(WebSocketMessageController.PkEndMsg msg) {
        // Only acts on the current pk, pattern 0, a result that is not a tie and known users.
        if (pkStartMsg.pkid != msg.pkid || pkStartMsg.pattern != 0 || msg.pkresult.getWinnerscore() == msg.pkresult.getLoserscore()
                || hostUser == null || anchorUser == null) {
            return;
        }

        if (msg.pkresult.getWinner() == hostUser.userid) {
            if (hostUser.pkwinstreak == 2) { // 首次达到3连胜
                binding.elPkWinningStreakCountHost.setText(buildWinStreakText(hostUser.pkwinstreak + 1));
                binding.elPkWinningStreakCountHost.setVisibility(VISIBLE);
                binding.elPkWinningStreakHost.setVisibility(VISIBLE);
            } else if (hostUser.pkwinstreak >= 3) { // 连胜数达3才有动画
                animateWinStreak(binding.elPkWinningStreakCountHost, hostUser.pkwinstreak + 1);
            }
            // 连胜中断
            if (anchorUser.pkwinstreak >= 3) {
                animateLevelSwap(binding.elPkWinningStreakAnchorLl, binding.elPkWinningStreakEndAnchor, true);
            }
        } else if (msg.pkresult.getWinner() == anchorUser.userid) {
            if (anchorUser.pkwinstreak == 2) { // 首次达到3连胜
                binding.elPkWinningStreakCountAnchor.setText(buildWinStreakText(anchorUser.pkwinstreak + 1));
                binding.elPkWinningStreakCountAnchor.setVisibility(VISIBLE);
                binding.elPkWinningStreakAnchor.setVisibility(VISIBLE);
            } else if (anchorUser.pkwinstreak >= 3) {
                animateWinStreak(binding.elPkWinningStreakCountAnchor, anchorUser.pkwinstreak + 1);
            }
            // 连胜中断
            if (hostUser.pkwinstreak >= 3) {
                animateLevelSwap(binding.elPkWinningStreakHostLl, binding.elPkWinningStreakEndHost, true);
            }
        }
    }

    /**
     * initBombImages runs first so the frame list is filled before initBinding hands it to the
     * bomb countdown view.
     */
    private void init(final Context context) {
        initBombImages();
        initBinding();
        initExtras();
    }

    private void initBinding() {
        // Inflated without a parent and then added as this layout's child.
        binding = (ElViewPkProgressLayoutBinding) DataBindingUtil.inflate(
                (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE),
                R.layout.el_view_pk_progress_layout, null, false);
        // Lets click bindings declared in the layout reach onClick.
        binding.setClickListener(this);
        addView(binding.getRoot());
        binding.elPkBombtimeIv.setmDownTimeImageList(pkBombImageIds);
        // Turns the toast triangle upside down so it points the other way from the drawable.
        binding.elPkBombToastTriangle.setRotation(180);
    }

    private void initExtras() {

    }

    /**
     * Also resets roundSynced and bombPlaying. The loop runs i from 20 to 1, so the list is
     * ordered el_pk_bombtime_20 first; getIdentifier returns 0 for a name it cannot find, and that
     * 0 would be stored.
     */
    private void initBombImages() {
        roundSynced = false;
        bombPlaying = false;
        int index;
        pkBombImageIds.clear();
        for (int i = 20; i > 0; i--) {
            index = getResources().getIdentifier("el_pk_bombtime_" + i, "drawable",
                    getContext().getPackageName());
            pkBombImageIds.add(index);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks on either anchor level icon open the anchor's rank page, and clicks on either
        // host icon open the host's.
        int id = v.getId();
        if (id == R.id.el_pk_anchor_level_origin || id == R.id.el_pk_anchor_level_new) { //点击主播段位，查看段位
            requestPkRank(anchorUser.userid);
        } else if (id == R.id.el_pk_host_level_origin || id == R.id.el_pk_host_level_new) { //点击用户段位，查看段位
            requestPkRank(hostUser.userid);
        }
    }

    /**
     * Closes the level tip, then gives onConfigReady a callable that builds
     * {"anchorid":userid,"ispking":1}, URL-encodes it as UTF-8, appends it as the params query to
     * the configured elpkrankinfo address, and routes that URI through SchemeRouter.
     */
    private void requestPkRank(int userid) {
        dismissLevelTip();
        GlobalConfigManager.getInstance().onConfigReady(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                String elpkrankinfo = GlobalConfigManager.getInstance().getServerConfig().getWeexResource().elpkrankinfo;
                Map<String, Object> params = new HashMap<>();
                params.put("anchorid",userid);
                params.put("ispking",1);
                String json = GsonUtils.toJson(params);
                SchemeRouter.handleUri(activity,
                        elpkrankinfo + "&params=" + UrlEncodingHelper.encode(json, "utf-8"));
                return null;
            }
        });

    }

    /**
     * Ids missing from the map leave their score at 0; for example, map {7=120, 9=80} with host 7
     * and anchor 9 gives setValues(120, 80).
     */
    public void updateProgress(Map<Integer,Float> map,int hostId,int anchorId) {
        if (map == null)
            return;
        float hostScore = 0;
        float anchorScore = 0;
        for (Integer userId : map.keySet()) {
            if (userId == hostId) {
                hostScore = map.get(userId);
            }
            if (userId == anchorId) {
                anchorScore = map.get(userId);
            }
        }
        binding.elPkProgress.setValues(hostScore,anchorScore);
    }

    /**
     * Restyles the label for match time and cancels any earlier match timer so only one ticks; 170
     * seconds becomes a 170000 ms timer with 1-second ticks.
     */
    public void startCountdown(int seconds) {
        binding.elPkThemeIv.setVisibility(VISIBLE);
        binding.elPkCountdownTv.setPadding(SizeUtils.dip2px(16),0,SizeUtils.dip2px(8),0);
        binding.elPkCountdownTv.setBackgroundResource(R.drawable.el_corner_pk_time);
        binding.elPkCountdownTv.setText(CommonUtil.formatTime(seconds));
        if (pkCountDownTimer != null) {
            pkCountDownTimer.cancel();
            pkCountDownTimer = null;
        }
        pkCountDownTimer = new PkCountDownTimer(seconds * 1000, 1000);
        pkCountDownTimer.start();
        // Cleared after the new timer starts, so a sync success from an earlier round cannot stop
        // this round's end request.
        pkEndRequested = false;
    }

    /**
     * Switches the label to the punishment style and cancels the match timer so its onFinish
     * cannot send an end request; the field keeps the cancelled timer until releaseResources.
     */
    public void startPunishCountdown(int seconds){
        binding.elPkThemeIv.setVisibility(GONE);
        binding.elPkCountdownTv.setPadding(SizeUtils.dip2px(8),0,SizeUtils.dip2px(8),0);

        binding.elPkCountdownTv.setBackgroundResource(R.drawable.el_pk_punish_time_bg);
        binding.elPkCountdownTv.setText(String.format(ResourceUtils.getString(R.string.pk_punish),CommonUtil.formatTime(seconds)));
        punishTimer = new PunishCountDownTimer(seconds * 1000, 1000,binding.elPkCountdownTv);
        if (pkCountDownTimer != null) {
            pkCountDownTimer.cancel();
        }
        punishTimer.start();
    }

    public void hideThemeIcon() {
        binding.elPkThemeIv.setVisibility(GONE);
    }

    /**
     * Updates the given label with the pk_punish text on every tick. When it finishes, a
     * participant asks the server to end the punishment and the view removes itself on success;
     * anyone else removes the view at once.
     */
    class PunishCountDownTimer extends CountDownTimer{
        private TextView label;

        public PunishCountDownTimer(long millisInFuture, long countDownInterval,TextView view) {
            super(millisInFuture, countDownInterval);
            label = view;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division floors the value, so 4999 ms left shows as 4 seconds.
            long seconds = millisUntilFinished / 1000;
            label.setText(String.format(ResourceUtils.getString(R.string.pk_punish),CommonUtil.formatTime(seconds)));
        }

        @Override
        public void onFinish() {
            if (pkIdList.contains(UserSession.getUserInfo().userId)) {
                ApiClient.getInstance().getPkService().endPkPunish(pkStartMsg.pkid)
                        .compose(RxTransformers.bindToLifecycle(activity)).subscribe(new ApiObserver2<BaseCommonResponse>() {
                    @Override
                    public void onSuccess(BaseCommonResponse response) {
                        // Removing the view from its parent detaches it, which makes
                        // onDetachedFromWindow dispose the pending hide timer.
                        setVisibility(GONE);
                        if (getParent() != null)
                            ((ViewGroup)getParent()).removeView(EasyLivePkProgressView.this);
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        super.onFailure(e);
                    }
                }.setShowErrorToast(true));
            } else {//自己消失
                setVisibility(GONE);
                if (getParent() != null)
                    ((ViewGroup)getParent()).removeView(EasyLivePkProgressView.this);
            }
        }
    }

    /**
     * Ticks once a second for the match. It shows the time left, starts the bomb animation when
     * the attack stage begins, and when it finishes lets a participant send the end request unless
     * a sync already succeeded.
     */
    class PkCountDownTimer extends CountDownTimer {
        public PkCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            long seconds = millisUntilFinished / 1000;
            // passtime 0 means the countdown started at the beginning of the match. With duration
            // 300 and attackstarttime 120, the bomb starts at exactly 180 seconds left, and a
            // participant reports at 200 seconds left, 20 seconds earlier.
            if (pkStartMsg.passtime == 0) {
                if (seconds == pkStartMsg.duration - pkStartMsg.attackstarttime) {
                    playBombAnimation();
                }

                // 攻击期开始前20秒由参与者上报
                if (!roundSynced && pkIdList.contains(UserSession.getUserInfo().userId)
                        && pkStartMsg.duration - pkStartMsg.attackstarttime + 20 == seconds) {
                    ApiClient.getInstance().getPkService()
                            .syncPkPassTime(pkStartMsg.pkid)
                            .compose(RxTransformers.bindToLifecycle((activity)))
                            .subscribe(new ApiObserver2<BaseCommonResponse>() {
                                @Override
                                public void onSuccess(BaseCommonResponse response) {
                                    // A successful sync makes this timer's onFinish skip its own
                                    // end request.
                                    pkEndRequested = true;
                                }

                                @Override
                                public void onFailure(Throwable e) {
                                    super.onFailure(e);
                                }
                            }.setShowErrorToast(true));
                }
            } else {
                // When joining mid-match, any tick inside the attack window starts the bomb once;
                // with bombStartSeconds 180 and attackseconds 20, that is from 180 down to 160
                // seconds left.
                int bombStartSeconds = pkStartMsg.duration - pkStartMsg.attackstarttime;
                if (!bombPlaying && seconds <= bombStartSeconds && seconds >= bombStartSeconds - pkStartMsg.attackseconds) {
                    playBombAnimation();
                }
            }
            binding.elPkCountdownTv.setText(CommonUtil.formatTime(seconds));
        }

        @Override
        public void onFinish() {
            // Consumes the flag so the next countdown starts clear, and sends no end request.
            if (pkEndRequested) {
                pkEndRequested = false;
                return;
            }
            // 指定的用户发送PKEnd
            if (pkIdList.contains(UserSession.getUserInfo().userId)) {
                ApiClient.getInstance().getPkService().endPk(pkStartMsg.pkid)
                        .compose(RxTransformers.bindToLifecycle((activity)))
                        .subscribe(new ApiObserver2<BaseCommonResponse>() {
                            @Override
                            public void onSuccess(BaseCommonResponse response) {
                                binding.elPkCountdownTv.setText("00:00");
                                binding.elPkThemeIv.setVisibility(GONE);
                            }

                            @Override
                            public void onFailure(Throwable e) {
                                super.onFailure(e);
                            }
                        }.setShowErrorToast(true));
            } else {
                binding.elPkCountdownTv.setText("00:00");
                binding.elPkThemeIv.setVisibility(GONE);
            }
        }
    }

    /**
     * Posts a PKEvent with the pk_bomb_content text on the default EventBus, swaps the countdown
     * for the bomb frame, and places the left background half a screen off the left edge and the
     * right one just off the right edge.
     */
    private void playBombAnimation() {
        bombPlaying = true;
        EventBus.getDefault().post(new PKEvent(ResourceUtils.getString(R.string.pk_bomb_content)));
        // 播放动画
        binding.elPkThemeIv.setVisibility(GONE);
        binding.elPkCountdownTv.setVisibility(GONE);
        binding.elPkBombFl.setVisibility(VISIBLE);
        // Halving by shift: with a width of 1080, the left background starts at x = -540.
        binding.elPkBombLeftBg.setX(-(ScreenUtils.getScreenWidth() >> 1));
        binding.elPkBombRightBg.setX(ScreenUtils.getScreenWidth());

        final AnimatorSet set = new AnimatorSet();
        // Values 0, 1, 0.8, 1 over 800 ms overshoot and settle, so x goes from -540 to 0, back to
        // -108, then to 0.
        ValueAnimator bgLeftAnimator = ValueAnimator.ofFloat(0, 1, 0.8f, 1).setDuration(800);
        bgLeftAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                binding.elPkBombLeftBg.setX(-(ScreenUtils.getScreenWidth() >> 1) +
                        value * (ScreenUtils.getScreenWidth() >> 1));
            }
        });


        ValueAnimator bgRightAnimator = ValueAnimator.ofFloat(0, 1, 0.8f, 1).setDuration(800);
        bgRightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                // Mirrors the left side: x goes from 1080 to 540, covering the right half of the
                // screen.
                binding.elPkBombRightBg.setX((ScreenUtils.getScreenWidth()) - value * (ScreenUtils.getScreenWidth() >> 1));
            }
        });
        // Shrinks the bomb timer frame from 20x to normal size in 200 ms after the backgrounds
        // slide in.
        final ValueAnimator animator = ValueAnimator.ofFloat(20, 1).setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float x = (Float) animation.getAnimatedValue();
                binding.elPkBombtimeFl.setScaleX(x);
                binding.elPkBombtimeFl.setScaleY(x);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                binding.elPkBombToastRl.setVisibility(VISIBLE);
                binding.elPkBombtimeFl.setScaleX(3);
                binding.elPkBombtimeFl.setScaleY(3);
                binding.elPkBombtimeFl.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // Fades the bomb frame and toast out over 500 ms; when it ends, it dismisses the bomb
        // timer and shows the theme icon and countdown again.
        final ValueAnimator alphaAnimator = ValueAnimator.ofFloat(1, 0).setDuration(500);
        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (Float) animation.getAnimatedValue();
                binding.elPkBombFl.setAlpha(alpha);
                binding.elPkBombToastRl.setAlpha(alpha);
            }
        });

        alphaAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                binding.elPkBombtimeIv.dismiss();
                binding.elPkBombFl.setVisibility(GONE);
                binding.elPkThemeIv.setVisibility(VISIBLE);
                binding.elPkCountdownTv.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // The two backgrounds play together, then the scale-in follows once the right background
        // ends.
        set.play(bgLeftAnimator).with(bgRightAnimator);
        set.play(animator).after(bgRightAnimator);
        set.start();
        // Attached just after start(); its end callback, which fires frames later, starts the bomb
        // view's countdown.
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                //开始倒计时
                binding.elPkBombtimeIv.startCountDown(new CountDownView.OnCountDownListener() {
                    @Override
                    @SuppressLint("CheckResult")
                    public void onCountDownFinished() {
                        // Sends the fade to the main thread before starting it, because it touches
                        // views.
                        Observable.just(alphaAnimator)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer<ValueAnimator>() {
                                    @Override
                                    public void accept(ValueAnimator animator) throws Exception {
                                        startAnimator(animator);
                                    }
                                    public void startAnimator(ValueAnimator animator) throws Exception {
                                        animator.start();
                                    }
                                });
                    }
                }, true);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }
    /**
     * 停止计时器
     */
    public void releaseResources() {
        Log.i("clm_gg", "EasyLivePkProgress = clearResources");
        if (pkCountDownTimer != null) {
            pkCountDownTimer.cancel();
            pkCountDownTimer = null;
        }
        if (punishTimer != null) {
            punishTimer.cancel();
            punishTimer = null;
        }
        bombPlaying = false;
    }

    /**
     * 按已经过的时间重新开始倒计时
     * @param secondsFromStart 已经过的秒数
     */
    public void seekCountdown(int secondsFromStart) {
        roundSynced = true;
        this.startCountdown(pkStartMsg.duration - secondsFromStart);
    }

    /**
     * Any userid other than hostId is treated as the anchor; the new level icon slides in over the
     * old one and stays.
     */
    public void onLevelUp(WebSocketMessageController.PKLevelupMsg msg, int hostId) {
        if(hostId == msg.userid){
            binding.elPkHostLevelNew.setImageResource(LevelIconUtils.getPkLevelRes(msg.pklevel.getLevel()));
            animateLevelSwap(binding.elPkHostLevelOrigin, binding.elPkHostLevelNew, false);
        }else{
            binding.elPkAnchorLevelNew.setImageResource(LevelIconUtils.getPkLevelRes(msg.pklevel.getLevel()));
            animateLevelSwap(binding.elPkAnchorLevelOrigin, binding.elPkAnchorLevelNew, false);
        }
    }

    @SuppressLint("CheckResult")
    private void animateLevelSwap(View origin, View replacement, boolean autoDismiss) {
        ValueAnimator anim = ValueAnimator.ofFloat(0, 1).setDuration(500);
        anim.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            origin.setTranslationX(-value * origin.getWidth());
            origin.setAlpha(1 - value);
            if (value == 1) {
                origin.setVisibility(GONE);
            }
            replacement.setTranslationX((1 - value) * replacement.getWidth());
            if (value == 0) {
                replacement.setVisibility(VISIBLE);
                if (autoDismiss) {
                    if (hideDelayDisposable != null) {
                        hideDelayDisposable.dispose();
                    }
                    hideDelayDisposable = Observable.timer(5000, TimeUnit.MILLISECONDS)
                            .subscribeOn(Schedulers.newThread())
                            .compose(RxTransformers.bindToLifecycle((activity))).subscribe(unused -> {
                                replacement.setVisibility(GONE);
                            });
                }
            }
        });
        anim.start();
    }

    /**
     * Appends one icon per decimal digit, so a streak of 12 becomes the icon for 1 followed by the
     * icon for 2.
     */
    private CharSequence buildWinStreakText(int streak) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        String streakString = String.valueOf(streak);
        for(int i = 0; i< streakString.length(); i++){
            ssb.append(LevelIconUtils.getPkWinningStreakIcon(getContext(), Integer.parseInt(String.valueOf(streakString.charAt(i)))));
        }
        return ssb;
    }

    /**
     * Sets the new count, then scales it from 5x down to 1x while fading it in over 500 ms.
     */
    private void animateWinStreak(TextView winningStreakTv, int newStreak) {
        winningStreakTv.setVisibility(GONE);
        winningStreakTv.setText(buildWinStreakText(newStreak));
        winningStreakTv.setVisibility(VISIBLE);
        ObjectAnimator animScaleX = ObjectAnimator.ofFloat(winningStreakTv, "scaleX", 5, 1);
        ObjectAnimator animScaleY = ObjectAnimator.ofFloat(winningStreakTv, "scaleY", 5, 1);
        ObjectAnimator animAlpha = ObjectAnimator.ofFloat(winningStreakTv, "alpha", 0, 1);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animScaleX, animScaleY, animAlpha);
        animatorSet.setDuration(500);
        animatorSet.start();
    }

    private void showLevelTip() {
        // After the first inflate the stub is no longer in the hierarchy, so findViewById returns
        // null and later calls do nothing.
        ViewStub bubbleVs = binding.getRoot().findViewById(R.id.el_pk_level_tips_vs);
        if (bubbleVs != null) {
            levelTipBubble = bubbleVs.inflate().findViewById(R.id.popup_bubble);
            // The bubble's arrow points up at the host's original level icon.
            levelTipBubble.setArrowDirection(BubbleStyle.ArrowDirection.Up);
            levelTipBubble.setArrowTo(binding.elPkHostLevelOrigin);
            levelTipBubble.setCornerRadius(SizeUtils.dip2px(14));
            levelTipBubble.setText(R.string.el_pk_level_tips);
        }

    }

    private void dismissLevelTip() {
        if (levelTipBubble != null && levelTipBubble.getVisibility() == VISIBLE) {
            levelTipBubble.setVisibility(GONE);
        }
    }

    /**
     * Key is per user id and defaults to true; the first call stores false and returns true, and
     * every later call returns false.
     */
    private boolean shouldShowLevelTip() {
        String key = "first_show_pk_level_tip" + UserSession.getUserInfo().getUserId();
        boolean first = SPUtils.getInstance().getBoolean(key, true);
        if (first) {
            SPUtils.getInstance().put(key, false);
        }
        return first;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the pending 5-second hide so it cannot run after the view has been detached.
        if (hideDelayDisposable != null) {
            hideDelayDisposable.dispose();
        }
    }
}
