/*
 * Shows a two-party PK (head-to-head) match as an overlay on a live room. It covers an intro
 * VS/countdown animation, two video slots and a win/lose/tie result animation. The host activity
 * builds the view with both participants, attaches each side's SurfaceView, passes the start
 * message through setmPkStartMsg, then calls playIntroAnimation. When the intro ends, a separate
 * EasyLivePkProgressView is added to this view's RelativeLayout parent. Later score, level-up,
 * countdown and end events are forwarded to it. The stored startMsg, progressView and the two user
 * ids are shared state: reset clears it, and each entry point checks it before acting.
 */
package com.obtara.easylive.live.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.databinding.DataBindingUtil;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tortavio.blankj.utilcode.util.ScreenUtils;
import com.tortavio.live.R;
import com.tortavio.live.databinding.ElViewLivePkLayoutBinding;
import com.obtara.easylive.api.RxTransformers;
import com.obtara.easylive.auth.LoginManager;
import com.obtara.easylive.global.GlobalConfigManager;
import com.obtara.easylive.global.TableInterpolator;
import com.obtara.easylive.global.UserSession;
import com.obtara.easylive.live.LiveBaseActivity;
import com.obtara.easylive.live.controller.WebSocketMessageController.PKLevelupMsg;
import com.obtara.easylive.live.controller.WebSocketMessageController.PkEndMsg;
import com.obtara.easylive.live.controller.WebSocketMessageController.PkStartMsg;
import com.obtara.easylive.live.publisher.view.CountDownView;
import com.obtara.easylive.model.MessageEvent;
import com.obtara.easylive.model.PKEndInfo;
import com.obtara.easylive.model.PKProfileSheetEvent;
import com.obtara.easylive.model.SimpleUserInfo;
import com.obtara.easylive.model.mc.MCUser;
import com.obtara.easylive.utils.DeviceUtils;
import com.obtara.easylive.utils.SizeUtils;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

/**
 * @Des PK的view 封装
 */
public class EasyLivePKView extends FrameLayout implements View.OnClickListener {
    /**
     * Inflated layout holding the two participant frames, the VS image and the countdown views;
     * created once in initBinding and never replaced.
     */
    ElViewLivePkLayoutBinding binding;
    /**
     * Set by showResult only when a winner is found on one side, and started after the result
     * images finish scaling in; reset clears it.
     */
    AnimationDrawable winAnimation;
    private LiveBaseActivity activity;
    /**
     * Computed once when the view is built. Every size here derives from it, e.g. a 1080 px screen
     * gives 540 px per side.
     */
    private int screenHalfWidth = ScreenUtils.getScreenWidth() >> 1;
    // 倒计时Image的ID列表
    private List<Integer> downTimeImageIds = new ArrayList<>();
    /**
     * Created by showProgressView and added to this view's parent, not to this view; null until
     * then and after releaseProgressView.
     */
    private EasyLivePkProgressView progressView;
    /**
     * Replaced inside buildPkEndMsg when a punishment-stage start message arrives, so later
     * updateProgress calls use the reassigned ids.
     */
    private int hostUserId;
    private String hostHeadPhoto;
    private int anchorUserId;
    private String anchorHeadPhoto;
    //初始时刻VS的Y坐标(动画需要)
    private float vsOriginalY;
    /**
     * Null unless setmPkStartMsg has run. The intro animation only adds the progress view when
     * this is non-null, and reset clears it.
     */
    private PkStartMsg startMsg;
    private PkEndMsg endMsg;
    //主播放结果的图片动画原始x，y
    float hostImageX, hostImageY;

    /**
     * A null toUser gives anchor id 0 and an empty head photo. The ids and photos are stored
     * before initViews because initBinding hands the photos to the binding.
     */
    public EasyLivePKView(LiveBaseActivity activity, SimpleUserInfo fromUser, MCUser toUser) {
        super(activity);
        this.activity = activity;
        this.hostUserId = fromUser.userId;
        this.hostHeadPhoto = fromUser.headPhoto;
        this.anchorUserId = toUser == null ? 0 : toUser.userid;
        this.anchorHeadPhoto = toUser == null ? "" : toUser.headphoto;
        initViews();
    }

    /**
     * The list is filled from 5 down to 1, so index 0 holds el_pk_downtime_5 and index 4 holds
     * el_pk_downtime_1. setmPkStartMsg depends on this order when it picks the first frame.
     */
    private void initViews() {
        initBinding();
        //初始化倒计时Image的ID列表
        downTimeImageIds.clear();
        String loadImagePath = "el_pk_downtime_";
        for (int i = 5; i > 0; i--) {
            String imageName = loadImagePath + i;
            // Resources.getIdentifier returns 0 for a missing drawable, and that 0 is still added
            // to the list.
            int imageId = getResources().getIdentifier(imageName, "drawable", getContext().getPackageName());
            downTimeImageIds.add(imageId);
        }
        binding.elPkDowntimeIv.setmDownTimeImageList(downTimeImageIds);
    }

    private void initBinding() {
        // Inflated with no parent and attachToRoot false, so the root must be added to this
        // FrameLayout by hand on the next lines.
        binding = DataBindingUtil.inflate((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE), R.layout.el_view_live_pk_layout, null,false);
        binding.setClickListener(this);
        binding.setAnchorhead(anchorHeadPhoto);
        binding.setHosthead(hostHeadPhoto);
        addView(binding.getRoot());
    }

    /**
     * Clicks on either participant's frame open that user's profile sheet through an EventBus
     * event. Logged-out users get a login request instead. When the current user is one of the two
     * participants, nothing happens, so only viewers can open the sheet.
     */
    @Override
    public void onClick(View v) {
        if (!UserSession.isLoggedIn()) {
            EventBus.getDefault().post(new MessageEvent(LoginManager.REQUEST_LOGIN_ACTION, null));
            return;
        }

        if (UserSession.getUserInfo().userId == hostUserId || UserSession.isCurrentUser(anchorUserId)) {
            return;
        }
        if (v.getId() == R.id.pk_host_fl) {
            //主播
            showProfile(this.hostUserId);
        } else if (v.getId() == R.id.pk_anchor_fl) {
            showProfile(this.anchorUserId);
        }
    }
    private void showProfile(int userID){
        PKProfileSheetEvent event=new PKProfileSheetEvent(userID);
        EventBus.getDefault().post(event);
    }
    /**
     * The parent check means a SurfaceView that is already attached somewhere is left alone,
     * because adding a view that has a parent throws. Index 0 places the video under the frame's
     * other children, and the placeholder image is hidden once video is present. The height is
     * width × 260 / 188, e.g. 540 × 260 / 188 = 746 px.
     */
    public void attachHostView(SurfaceView surfaceView) {
        if (surfaceView.getParent() == null) {
            surfaceView.setZOrderOnTop(false);
            surfaceView.setZOrderMediaOverlay(false);
            surfaceView.setLayoutParams(new RelativeLayout.LayoutParams(screenHalfWidth, (int) ((screenHalfWidth * 1.0f * 260.0f) / 188.0f)));
            binding.pkHostFl.addView(surfaceView, 0);
            binding.pkHostIv.setVisibility(View.GONE);
        }

    }

    /**
     * Same steps as attachHostView, for the other participant's frame.
     */
    public void attachAnchorView(SurfaceView surfaceView) {
        if (surfaceView.getParent() == null) {
            surfaceView.setZOrderOnTop(false);
            surfaceView.setZOrderMediaOverlay(false);
            surfaceView.setLayoutParams(new RelativeLayout.LayoutParams(screenHalfWidth, (int) ((screenHalfWidth * 1.0f * 260.0f) / 188.0f)));
            binding.pkAnchorFl.addView(surfaceView, 0);
            binding.pkAnchorIv.setVisibility(View.GONE);
        }
    }
    public void hidePlaceholders(){
        binding.pkHostIv.setVisibility(View.GONE);
        binding.pkAnchorIv.setVisibility(View.GONE);
    }
    /**
     * Releases the progress view's resources and detaches it from whatever parent showProgressView
     * gave it. Nulling the field makes the null-guarded forwarders below do nothing until a new
     * progress view is created.
     */
    public void releaseProgressView() {
        if (progressView != null) {
            progressView.releaseResources();
            if (progressView.getParent() != null) {
                ((ViewGroup) progressView.getParent()).removeView(progressView);
            }
            progressView = null;
        }
    }

    /**
     * Detaches the progress view and this view. Clearing startMsg means an intro animation still
     * running will not create a new progress view when it ends.
     */
    public void reset() {
        releaseProgressView();
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        winAnimation = null;
        startMsg = null;
    }

    /**
     * 播放PK开始动画(以VS和倒计时动画为主)
     */
    @SuppressLint("CheckResult")
    public void playIntroAnimation() {
        binding.elPkFl.setVisibility(VISIBLE);
        binding.elPkVsIv.setAlpha(1f);
        binding.elPkFl.setAlpha(1f);

        // Starts from zero scale so pkScaleAnimator can grow the VS block from nothing.
        binding.elPkFl.setScaleX(0);
        binding.elPkFl.setScaleY(0);
        AnimatorSet animatorSet = new AnimatorSet();
        ValueAnimator pkScaleAnimator = ValueAnimator.ofFloat(0, 1).setDuration(600);
        pkScaleAnimator.setInterpolator(new TableInterpolator());

        //放大动画
        pkScaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float scale = (float) animation.getAnimatedValue();
                binding.elPkFl.setScaleX(scale);
                binding.elPkFl.setScaleY(scale);
            }
        });

        //缩放动画
        ValueAnimator zoomAnimator = ValueAnimator.ofFloat(1f, 1.1f, 1f).setDuration(2000);
        zoomAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float scale = (float) animation.getAnimatedValue();
                binding.elPkDowntimeBgIv.setScaleX(scale);
                binding.elPkDowntimeBgIv.setScaleY(scale);
            }
        });
        zoomAnimator.setRepeatCount(2);

        // The VS Y is read when the move animator starts, after layout has placed the view. The move
        // animator and the end listener both use this stored value.
        //vs移动动画
        ValueAnimator vsAnimator = ValueAnimator.ofFloat(0, 0.4f).setDuration(300);
        vsAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                vsOriginalY = binding.elPkVsIv.getY();
            }
        });
        vsAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float percent = (float) animation.getAnimatedValue();
                // Moves the VS image up by at most 0.4 × dip2px(49) px, e.g. 0.4 × 147 = 58.8 px
                // when dip2px(49) is 147.
                binding.elPkVsIv.setY(vsOriginalY - percent * SizeUtils.dip2px(49));
            }
        });

        //透明度动画
        ValueAnimator alphaAnimator = ValueAnimator.ofFloat(1, 0).setDuration(500);
        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fa = (float) animation.getAnimatedValue();
                binding.elPkVsIv.setAlpha(fa);
                binding.elPkFl.setAlpha(fa);
            }
        });

        // Order: scale-in (600 ms), then the VS move together with the pulsing zoom (6000 ms),
        // then the 500 ms fade once the zoom ends. The whole intro runs about 7100 ms.
        animatorSet.play(pkScaleAnimator).before(vsAnimator);
        animatorSet.play(vsAnimator).with(zoomAnimator);
        animatorSet.play(alphaAnimator).after(zoomAnimator);

        animatorSet.start();
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (startMsg != null) {
                    if (getParent() != null) {
                        showProgressView();
                    }
                }
                binding.elPkVsIv.setY(vsOriginalY);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

        });
        // The countdown runs alongside the animator set. When it finishes, the placeholders are
        // hidden through an Observable tied to the activity with RxTransformers.bindToLifecycle.
        binding.elPkDowntimeIv.startCountDown(new CountDownView.OnCountDownListener() {
            @Override
            public void onCountDownFinished() {
                Observable.just("").subscribeOn(Schedulers.newThread())
                        .compose(RxTransformers.bindToLifecycle(activity))
                        .subscribe(new Consumer<String>() {
                            @Override
                            public void accept(String s) throws Exception {
                                // 隐藏客户端的头像
                                hidePlaceholders();
                            }

                        });

            }
        }, true);

    }

    /**
     * Creates a new progress view on each call and gives it the start message and the current
     * host/anchor ids. It is attached only when this view's parent is a RelativeLayout; otherwise
     * it exists but is never shown.
     */
    public void showProgressView() {
        progressView = new EasyLivePkProgressView(activity);
        progressView.setVisibility(VISIBLE);
        progressView.setmPkStartMsg(startMsg);
            progressView.onPkStart(startMsg);
        List<Integer> userIdList = new ArrayList<>();
        userIdList.add(hostUserId);
        userIdList.add(anchorUserId);
        progressView.setmPKIDList(userIdList);
        if (getParent() instanceof RelativeLayout) {
            // Height is the video height plus dip2px(44) plus dip2px(20), e.g. 746 + 132 + 60 =
            // 938 px when dip2px is 3× dp.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) ((screenHalfWidth * 1.0f * 260) / 188) + SizeUtils.dip2px(44) + SizeUtils.dip2px(20));
            // Top margin with half width 540 is 540 × 115 / 188 = 330 px in integer arithmetic,
            // plus the status bar height, minus dip2px(44).
            layoutParams.topMargin = (screenHalfWidth*115)/188+DeviceUtils.getStatusBarHeight(activity) - SizeUtils.dip2px(44);
            if (getParent() != null)
                ((ViewGroup) getParent()).addView(progressView, layoutParams);
        }
    }

    /**
     * 显示PK结果
     */
    @SuppressLint("CheckResult")
    public void showResult(PkEndMsg msg) {
        // A null message or null result leaves the view unchanged.
        if (msg != null && msg.pkresult != null) {
        } else {
            return;
        }
        endMsg = msg;
        int imageHostResourceId;
        int imageAnchorResourceId;
        ImageView hostImage = new ImageView(getContext());
        ImageView anchorImage = new ImageView(getContext());
        // Equal scores always show tie images on both sides. If the scores differ but the winner
        // id matches neither participant, both sides still get tie images and no win animation is
        // set.
        if (msg.pkresult.getWinnerscore() != msg.pkresult.getLoserscore()) {
            //没有战平，一方胜利
            if (msg.pkresult.getWinner() == hostUserId) {
                //主播胜利
                imageHostResourceId = R.drawable.el_pk_win;
                imageAnchorResourceId = R.drawable.el_pk_fail;
                // The winner's ImageView gets the animated drawable as background and the static
                // win image in front. winAnimation keeps that background so it can be started
                // later.
                hostImage.setBackgroundResource(R.drawable.el_pk_win_anim);
                winAnimation = (AnimationDrawable) hostImage.getBackground();
            } else if (msg.pkresult.getWinner() == anchorUserId) {
                imageHostResourceId = R.drawable.el_pk_fail;
                imageAnchorResourceId = R.drawable.el_pk_win;
                anchorImage.setBackgroundResource(R.drawable.el_pk_win_anim);
                winAnimation = (AnimationDrawable) anchorImage.getBackground();
            } else {
                imageHostResourceId = R.drawable.el_pk_tie;
                imageAnchorResourceId = R.drawable.el_pk_tie;
            }
        } else {
            //pk战平
            imageHostResourceId = R.drawable.el_pk_tie;
            imageAnchorResourceId = R.drawable.el_pk_tie;
        }
        hostImage.setImageResource(imageHostResourceId);
        anchorImage.setImageResource(imageAnchorResourceId);
        // Both result images are 180 × 121 dp and centered in their participant frames; they are
        // added on top of any video already there.
        LayoutParams layoutParams = new LayoutParams(SizeUtils.dip2px(180), SizeUtils.dip2px(121));
        layoutParams.gravity = Gravity.CENTER;
        binding.pkHostFl.addView(hostImage, layoutParams);
        LayoutParams layoutParams1 = new LayoutParams(SizeUtils.dip2px(180), SizeUtils.dip2px(121));
        layoutParams1.gravity = Gravity.CENTER;
        binding.pkAnchorFl.addView(anchorImage, layoutParams1);
        //需要延时获取XY坐标
        Observable.timer(800, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.newThread())
                .compose(RxTransformers.bindToLifecycle(activity))
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        hostImageX = hostImage.getX();
                        hostImageY = hostImage.getY();
                    }
                });
        //主播移动x坐标
        float hostNewX = -EasyLivePKView.this.screenHalfWidth / 2 + SizeUtils.dip2px(180) * 0.4f / 2 - SizeUtils.dip2px(10);
        //主播移动y坐标
        float newY = -(EasyLivePKView.this.screenHalfWidth * 260 / 2) / 188 + SizeUtils.dip2px(121) * 0.4f / 2 + SizeUtils.dip2px(25);
        //对方主播移动x坐标
        float newAnchorX = EasyLivePKView.this.screenHalfWidth / 2 - SizeUtils.dip2px(180) * 0.4f / 2 + SizeUtils.dip2px(10);
        AnimatorSet animatorSet = new AnimatorSet();
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1).setDuration(1000);
        animator.setInterpolator(new TableInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float scale = (float) animation.getAnimatedValue();
                hostImage.setScaleX(scale);
                hostImage.setScaleY(scale);
                anchorImage.setScaleX(scale);
                anchorImage.setScaleY(scale);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (winAnimation != null){
                    winAnimation.start();
                }
                hostImage.animate().translationY(newY).scaleX(0.4f).scaleY(0.4f).translationX(hostNewX).setDuration(1000).setStartDelay(1000);
                anchorImage.animate().translationY(newY).scaleX(0.4f).scaleY(0.4f).translationX(newAnchorX).setDuration(1000).setStartDelay(1000);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        ValueAnimator animator2 = ValueAnimator.ofFloat(1, 0).setDuration(500);
        animator2.setInterpolator(new TableInterpolator());
        animator2.addUpdateListener(animation -> {
            float scale = (float) animation.getAnimatedValue();
            hostImage.setAlpha(scale);
            anchorImage.setAlpha(scale);
        });
        // The start delay counts from the end of the scale-in, so the images fade out over 500 ms
        // starting 30.5 s after they appear at full size.
        animator2.setStartDelay(30500);
        animatorSet.play(animator);
        animatorSet.play(animator2).after(animator);
        animatorSet.start();
    }

    /**
     * 处理PK结束
     */
    public void handlePkEnd(PkEndMsg msg) {
        // A positive enablepkranktime still in the future makes end messages ignored; 0 or a
        // negative value turns this check off.
        long enablepkranktime = GlobalConfigManager.getInstance().getServerConfig().enablepkranktime;
        boolean isBefore = enablepkranktime > 0 && new Date(enablepkranktime).after(new Date(System.currentTimeMillis()));
        if (msg == null || msg.pkresult == null || isBefore) return;
        if (progressView != null) {
            progressView.onPkEnd(msg);
        }
    }

    /**
     * Stores the start message and sets the countdown's starting value from startgap. Stage 2
     * shows the progress bar at once. Stage 3 also builds a synthetic end message to start the
     * punishment countdown and possibly show the result. Both stages then push the current scores
     * to the progress view.
     */
    public void setmPkStartMsg(PkStartMsg msg,int userid) {
        this.startMsg = msg;
        binding.elPkDowntimeIv.setmStartCountDownTime(msg.startgap);
        // Picks the first countdown frame from the list order set in initViews. With startgap 3
        // the index is 5 − 3 = 2, which is el_pk_downtime_3. A startgap of 7 clamps to index 0,
        // and a startgap of 0 clamps to index 4.
        int startIndex = downTimeImageIds.size() - msg.startgap;
        if (startIndex < 0) {
            startIndex = 0;
        } else if (startIndex >= downTimeImageIds.size()) {
            startIndex = downTimeImageIds.size() - 1;
        }
        binding.elPkDowntimeIv.setImageResource(downTimeImageIds.get(startIndex));

        if (msg.stage == 2) {
            /**
             * pk正在进行中，直接展示进度条
             */
            this.startMsg.duration = msg.pkduration;
            // Runs here while this view may not yet be attached. If the parent is not a
            // RelativeLayout, progressView still exists but is not shown.
            showProgressView();
        } else if (msg.stage == 3) {
            //pk惩罚中(限播时间),这时候需要构造一个PkEndMsg对象，因为PkEndMsg中需要显示PK双方的信息，
            showProgressView();
            // buildPkEndMsg runs after showProgressView, so the progress view has already received
            // the old id list. The reassigned ids apply only to the showResult and updateProgress
            // calls that follow.
            PkEndMsg endMsg = buildPkEndMsg(msg,userid);
            startPunishCountdown(endMsg.punishduration);
            // The result animation plays only when more than 30 s of punishment remain. For
            // example, pkduration 180 and passtime 100 leave 80 s, so it is shown.
            if (endMsg.punishduration>30){
                showResult(endMsg);
            }
        }
        if (msg.stage == 2 || msg.stage == 3) {//正在pk中或者限播时间
            Map<Integer, Float> data = new HashMap<>();
            // Scores are keyed by user id; when an id appears twice, the later entry wins.
            for (MCUser user : msg.userinfo) {
                data.put(user.userid, user.score * 1.0f);
            }
            updateProgress(data);
        }
    }

    /**
     * 构造PKEndMsg
     */
    @NonNull
    private PkEndMsg buildPkEndMsg(PkStartMsg startMsg,int userid) {
        if (progressView != null) {
            progressView.hideThemeIcon();
        }
        PkEndMsg pkEndMsg = new PkEndMsg();
        PKEndInfo info = new PKEndInfo();
        pkEndMsg.pkid = startMsg.pkid;
        // Remaining time is pkduration − passtime, the value setmPkStartMsg uses for the
        // punishment countdown and the 30 s test.
        pkEndMsg.punishduration = startMsg.pkduration - startMsg.passtime;

        int winnerId = 0;
        int winnerScore = 0;
        int loserId = 0;
        int loserScore = 0;
        List<MCUser> userinfo = startMsg.userinfo;
        if (userinfo != null && startMsg.userinfo.size() > 1) {
            if (startMsg.userinfo.get(0).score > startMsg.userinfo.get(1).score) {
                winnerId = startMsg.userinfo.get(0).userid;
                winnerScore = startMsg.userinfo.get(0).score;
                loserId = startMsg.userinfo.get(1).userid;
                loserScore = startMsg.userinfo.get(1).score;
            } else {
                winnerId = startMsg.userinfo.get(1).userid;
                winnerScore = startMsg.userinfo.get(1).score;
                loserId = startMsg.userinfo.get(0).userid;
                loserScore = startMsg.userinfo.get(0).score;
            }
            // Whichever of the first two users matches userid becomes the host side; the other
            // becomes the anchor side. If neither matches, entry 1 becomes the host.
            if (startMsg.userinfo.get(0).userid == userid) {
                this.hostUserId = startMsg.userinfo.get(0).userid;
                this.anchorUserId = startMsg.userinfo.get(1).userid;
            } else {
                this.hostUserId = startMsg.userinfo.get(1).userid;
                this.anchorUserId = startMsg.userinfo.get(0).userid;
            }
        }
            info.setLoserscore(loserScore);
        info.setLoser(loserId);
        info.setWinner(winnerId);
        info.setWinnerscore(winnerScore);
        pkEndMsg.pkresult = info;
        return pkEndMsg;
    }


    /**
     * Forwards a level-up message with the given user id; does nothing while no progress view
     * exists.
     */
    public void setPKLevelUpMsg(PKLevelupMsg pkLevelupMsg,int userid) {
        if (null != progressView) {
            progressView.onLevelUp(pkLevelupMsg,userid);
        }
    }

    public void startPunishCountdown(int durationSec) {
        if (null != progressView) {
            progressView.startPunishCountdown(durationSec);
        }
    }

    /**
     * Passes the current host and anchor ids so the progress view can match each score to a side.
     * Unlike the other forwarders, it does not check that progressView exists.
     */
    public void updateProgress(Map<Integer, Float> data) {
        progressView.updateProgress(data,hostUserId,anchorUserId);
    }

    /**
     * INVISIBLE rather than GONE keeps the progress view's layout space while hidden.
     */
    public void setProgressVisible(boolean visible) {
        if (null != progressView) {
            progressView.setVisibility(visible ? VISIBLE : INVISIBLE);
        }
    }

    /**
     * Forwards the remaining time to the progress view's countdown; ignored while no progress view
     * exists.
     */
    public void seekCountdown(int remainTime) {
        if (null != progressView) {
            progressView.seekCountdown(remainTime);
        }
    }
}
