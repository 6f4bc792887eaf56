/*
 * Drives the PK battle overlay. It builds and places the PK view, binds the anchor and opponent
 * video surfaces into it, and relays socket messages (prepare, start, level-up, score, end,
 * punish) to that view and to PkModeDialogController, which owns the dialogs and match requests.
 * It tracks a started flag, a pending-punish flag and a stage number that showPkDialog and
 * dispatchEvent pass on. attachPkView must run before the message handlers, which use pkView
 * without a null check. Tips and the MVP banner are added to the caller's layout and removed by
 * lifecycle-bound RxJava timers.
 */
package com.obtara.easylive.live.controller;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavio.blankj.utilcode.util.ScreenUtils;
import com.tortavio.live.R;
import com.obtara.easylive.api.ApiClient;
import com.obtara.easylive.api.ApiObserver2;
import com.obtara.easylive.api.RxTransformers;
import com.obtara.easylive.config.Logger;
import com.obtara.easylive.global.UserSession;
import com.obtara.easylive.live.IntermediaryFloatLayerFragment;
import com.obtara.easylive.live.LiveBaseActivity;
import com.obtara.easylive.live.agora.engine.AgoraPublisher;
import com.obtara.easylive.live.callback.AnchorCallback;
import com.obtara.easylive.live.controller.base.LiveControllerBase;
import com.obtara.easylive.live.pkdialog.PkModeDialogController;
import com.obtara.easylive.live.view.EasyLivePKView;
import com.obtara.easylive.model.MessageEvent;
import com.obtara.easylive.model.PKMvpUserInfo;
import com.obtara.easylive.model.SessionInfo;
import com.obtara.easylive.model.mc.MCUser;
import com.obtara.easylive.model.user.BaseCommonResponse;
import com.obtara.easylive.net.manager.ImageManager;
import com.obtara.easylive.utils.DeviceUtils;
import com.obtara.easylive.utils.ResourceUtils;
import com.obtara.easylive.utils.SizeUtils;

import io.agora.rtc.RtcEngine;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PkController extends LiveControllerBase {

    public static final String TAG = "g";
    /**
     * The hosting fragment. Its activity is cast to LiveBaseActivity once, in the constructor.
     */
    private final IntermediaryFloatLayerFragment activityContext;
    private EasyLivePKView pkView;
    private PkModeDialogController pkManager;

    private boolean started;
    /**
     * Stage passed to the dialog controller. It is set to 1 on prepare, 2 on start, 3 on end, and
     * 0 when the remote view is reattached.
     */
    private int targetId;
    private SurfaceView remoteView;
    private SurfaceView localView;
    /**
     * Guest id currently bound to the local surface. 0 means none, so the next switchRenderer call
     * always rebinds.
     */
    private int pkViewIndex;
    /**
     * Set by markPendingPunish and cleared by showPkDialog, which shows the friend dialog once
     * while it is set.
     */
    private boolean pendingPunish;
    protected Disposable timerDisposable;
    private LiveBaseActivity activity;
    private SessionInfo sessionInfo;
    private MCUser targetUser;
    private TextView centerTipView;
    private TextView bottomTipView;
    private RelativeLayout mvpBanner;

    public PkController(IntermediaryFloatLayerFragment context, SessionInfo sessionInfo) {
        this.activityContext = context;
        this.activity = (LiveBaseActivity) context.getActivity();
        this.sessionInfo = sessionInfo;
        pkManager = new PkModeDialogController(activityContext, sessionInfo);
        // Only the anchor subscribes to the event bus. That registration must be ended with
        // unregisterEventBus.
        if (UserSession.isCurrentUser(sessionInfo.getAnchorid())) {
            EventBus.getDefault().register(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent messageEvent) {
        // The event name is compared ignoring case and is handled on the main thread.
        if ("ELWXStartPKMatch".equalsIgnoreCase(messageEvent.getEvent())) {
            pkManager.requestMatch();
        }
    }

    private void createRenderView(boolean remote, int guestVoipId, AgoraPublisher agoraPublisher) {
        // The surface is stored as the remote or the local view, and is bound to the given voip id
        // only when a publisher is passed.
        SurfaceView view = RtcEngine.CreateRendererView(activity);
        if (remote) {
            remoteView = view;
        } else {
            localView = view;
        }
        if (agoraPublisher != null) {
            agoraPublisher.bindRenderView(view, guestVoipId);
        }
    }

    public void switchRenderer(int guestUserId, AgoraPublisher agoraPublisher) {
        Log.i("clm_gg", " 1111");
        // Repeated calls with the same guest id do nothing, so the surface is not recreated each
        // time. reset sets the index back to 0.
        if (this.pkViewIndex != guestUserId) {
            this.pkViewIndex = guestUserId;
            createRenderView(false, guestUserId, agoraPublisher);
            setLocalView(localView);
        }
    }


    private void detachView(SurfaceView view) {
        if (view != null) {
            ViewParent parent = view.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(view);
            }
        }
    }

    public void setRemoteView(SurfaceView remoteView) {
        // The surface is stored even when the activity is finishing, so a later attachRemoteView
        // can still add it. Attaching it to the PK view is posted to the UI thread.
        this.remoteView = remoteView;
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (pkView != null) {
                    pkView.attachHostView(PkController.this.remoteView);
                }
            }
        });
    }


    private void setLocalView(SurfaceView localView) {
        this.localView = localView;
        // Detaching first removes the surface from any earlier parent, so the PK view receives a
        // surface that has no parent.
        detachView(this.localView);
        if (pkView != null) {
            pkView.attachAnchorView(localView);
        }
    }

    @SuppressLint("CheckResult")
    public void onPkStart(final WebSocketMessageController.PkStartMsg message) {
        // Marks a running match. pkView must already exist, because it is used without a check.
        this.setTargetId(2);
        pkView.setmPkStartMsg(message, sessionInfo.getAnchorinfo().userId);
        pkView.setVisibility(View.VISIBLE);
        pkManager.setPkId(message.pkid);
        // When stage is above zero, the placeholders are hidden after 800 ms instead of playing
        // the intro animation. The timer is bound to the activity's lifecycle.
        if (message.stage > 0) {
            Observable.timer(800, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.newThread())
                    .compose(RxTransformers.bindLifecycle(activity))
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {
                            if (pkView != null) {
                                pkView.hidePlaceholders();
                            }
                        }
                    });
        } else {
            pkView.playIntroAnimation();
        }
    }

    public void onPkLevelUp(final WebSocketMessageController.PKLevelupMsg message) {
        pkView.setPKLevelUpMsg(message, sessionInfo.getAnchorinfo().userId);
    }

    public int getPkHeight() {
        // Returns the top margin plus the height used by attachPkView. On a 1080 px wide screen,
        // half is 540: 540 × 260 / 188 ≈ 746.8 and 540 × 115 / 188 ≈ 330.3. With a 72 px status
        // bar the sum is 1149.1, which truncates to 1149.
        int halfWidth = ScreenUtils.getScreenWidth() >> 1;
        return (int) ((1.0f * halfWidth * 260 / 188) + 1.0f * halfWidth * 115 / 188 + DeviceUtils.getStatusBarHeight(activity));
    }

    public void attachPkView(final ViewGroup viewGroup, MCUser target) {
        if (viewGroup == null) {
            return;
        }

        // Height is 260/188 of half the screen width; the top margin is 115/188 of it plus the
        // status bar height. Both are truncated separately here, unlike getPkHeight.
        int halfWidth = ScreenUtils.getScreenWidth() >> 1;
        pkView = new EasyLivePKView(activity, sessionInfo.getAnchorinfo(), target);
        pkView.setFocusable(true);
        pkView.setClickable(true);
        // The view starts out gone, and onPkStart shows it. A parent that is neither FrameLayout
        // nor RelativeLayout gets nothing added, though pkView is still set.
        pkView.setVisibility(View.GONE);

        if (viewGroup instanceof FrameLayout) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (1.0f * halfWidth * 260 / 188));
            params.topMargin = (int) (1.0f * halfWidth * 115 / 188) + DeviceUtils.getStatusBarHeight(activity);
            viewGroup.addView(pkView, params);
        } else if (viewGroup instanceof RelativeLayout) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (1.0f * halfWidth * 260 / 188));
            params.topMargin = (int) (1.0f * halfWidth * 115 / 188) + DeviceUtils.getStatusBarHeight(activity);
            viewGroup.addView(pkView, params);
        }

    }

    public void setPkViewVisible(boolean visible) {
        if (pkView != null) {
            // Hiding uses INVISIBLE, so the view keeps its layout space, and the progress display
            // is switched along with it.
            pkView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            pkView.setProgressVisible(visible);
        }
    }

    /**
     * Afterwards pkView is null, so attachPkView must be called again before the next match's
     * messages arrive. Both surfaces are detached but kept.
     */
    public void reset() {
        detachView(remoteView);
        detachView(localView);
        if (pkView != null) {
            pkView.reset();
        }
        pkView = null;
        pkViewIndex = 0;
    }

    public void pausePk() {
        if (pkView != null) {
            pkView.releaseProgressView();
        }
    }

    public void attachRemoteView(final ViewGroup group) {
        this.setTargetId(0);
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    if (group != null) {
                        // The remote surface is added only if it has no parent, so repeated calls
                        // do not add it twice. The match is marked not started even when the
                        // activity is finishing and nothing is added.
                        if (remoteView != null && remoteView.getParent() == null) {
                            group.addView(remoteView, lp);
                        }
                    }
                }
            });
        }
        setStarted(false);
    }

    public void showPkDialog() {
        // Checks run in order. During a running match, the dialog controller shows the opponent
        // interrupt with the current stage. If a punishment is pending, the friend dialog is
        // shown. Otherwise the match status is checked. In every case the pending flag is cleared
        // afterwards.
        if (started) {
            pkManager.showOpponentInterrupt(targetUser, targetId);
        } else if (pendingPunish) {
            pkManager.showFriendDialog();
        } else {
            pkManager.checkMatchStatus();
        }
        pendingPunish = false;
    }

    public void onPkPrepare(WebSocketMessageController.PkPrepareMsg message) {
        // The opponent is kept for a later interrupt dialog.
        targetUser = message.targetuserinfo;
        pkManager.restartPk(message.pkid);
        setTargetId(1);
    }

    public void setStarted(boolean started) {
        this.started = started;
    }

    public boolean isStarted() {
        return started;
    }

    public void setTargetId(int targetId) {
        this.targetId = targetId;
    }

    public boolean dispatchEvent(AnchorCallback callback) {
        // Returns whatever the dialog controller decides for the current started flag and stage.
        return pkManager.showInterruptDialog(started, targetId, callback);
    }

    public interface PkCallback {
        void onFailure();

        void onSuccess();
    }

    public void requestPkMatch(int pkId, final PkCallback callback) {
        // The PK id is passed to the dialog controller before the request is sent. The request is
        // bound to the fragment's lifecycle, and the callback may be null.
        pkManager.setPkId(pkId);
        ApiClient.getInstance().getPkService().readyPkMatch(pkId, UserSession.getUserInfo().userId)
                .compose(RxTransformers.bindLifecycle(activityContext))
                .subscribe(new ApiObserver2<BaseCommonResponse>() {
                    @Override
                    public void onSuccess(BaseCommonResponse data) {
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        super.onFailure(e);
                        if (callback != null) {
                            callback.onFailure();
                        }
                    }
                }.setShowErrorToast(true));
    }


    public void onPkEndPunish(WebSocketMessageController.PkEndPunishMsg message) {
        if (pkManager != null) {
            pkManager.showPunishDialog(message);
        }
    }

    public void markPendingPunish(ImageView danmakuToggle) {
        pendingPunish = true;
        danmakuToggle.setVisibility(View.VISIBLE);
    }

    public void dismissDialog() {
        Logger.debug("dismissDialog", " clearDialog");
        pkManager.clearAllDialogs();
    }

    public void updatePkTimer(int duration) {
        pkView.seekCountdown(duration);
    }


    public void showBottomTip(View view, String friendNick) {
        // Each call builds a new TextView and overwrites the field, so hideBottomTip removes only
        // the latest one. The tip is a single ellipsized line, centered below live_popular_ly and
        // pulled up 6 dp to overlap it. The view argument must implement ViewManager.
        bottomTipView = new TextView(activity);
        bottomTipView.setBackgroundResource(R.drawable.el_corner_80_purple);
        bottomTipView.setTextColor(ResourceUtils.getColor(R.color.el_white));
        bottomTipView.setTextSize(14);
        bottomTipView.setSingleLine();
        bottomTipView.setEllipsize(TextUtils.TruncateAt.END);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                SizeUtils.dip2px(30));
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.BELOW, R.id.live_popular_ly);
        params.topMargin = -SizeUtils.dip2px(6);
        params.leftMargin = SizeUtils.dip2px(10);
        params.rightMargin = SizeUtils.dip2px(10);
        bottomTipView.setPadding(SizeUtils.dip2px(11), 0, SizeUtils.dip2px(11), 0);

        bottomTipView.setGravity(Gravity.CENTER);
        bottomTipView.setText(friendNick);
        ((ViewManager) view).addView(bottomTipView, params);
    }

    public void hideBottomTip() {
        if (bottomTipView != null && bottomTipView.getParent() != null) {
            ((ViewManager) (bottomTipView.getParent())).removeView(bottomTipView);
        }
    }

    protected void showMvpBanner(View parentView, PKMvpUserInfo mvp) {
        if (mvp == null)
            return;

        // The banner is 210 × 30 dp and tagged with the MVP's user id. The avatar is 26 dp with a
        // 1 dp left margin, and the text starts 28 dp from the left, just past the avatar's right
        // edge at 27 dp.
        mvpBanner = new RelativeLayout(activity);
        mvpBanner.setTag(mvp.getUserid());
        mvpBanner.setBackgroundResource(R.drawable.el_corner_80_purple);

        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        TextView nickText = new TextView(activity);
        nickText.setSingleLine();
        nickText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        nickText.setTextColor(ResourceUtils.getColor(R.color.el_white));
        nickText.setTextSize(14);
        nickText.setText(String.format(ResourceUtils.getString(R.string.pk_mvp_content), mvp.getNickname_blob()));
        relativeLayoutParams.leftMargin = SizeUtils.dip2px(28);
        mvpBanner.addView(nickText, relativeLayoutParams);


        RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(
                SizeUtils.dip2px(26),
                SizeUtils.dip2px(26)
        );
        ImageView headPhoto = new ImageView(activity);
        imageLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        imageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        imageLayoutParams.leftMargin = SizeUtils.dip2px(1);
        mvpBanner.addView(headPhoto, imageLayoutParams);
        ImageManager.loadTypedUrl(activity, headPhoto, mvp.getHeadphoto(), ImageManager.ImageType.TINY);

        RelativeLayout.LayoutParams bannerParams = new RelativeLayout.LayoutParams(
                SizeUtils.dip2px(210),
                SizeUtils.dip2px(30)
        );
        bannerParams.addRule(RelativeLayout.BELOW, R.id.live_popular_ly);
        bannerParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        ((ViewManager) parentView).addView(mvpBanner, bannerParams);
    }

    public void hideMvpBanner() {
        if (mvpBanner != null && mvpBanner.getParent() != null) {
            ((ViewManager) (mvpBanner.getParent())).removeView(mvpBanner);
        }
    }

    public void onPkScoreUpdate(WebSocketMessageController.PkAnchorScoreMsg message) {
        pkView.updateProgress(message.pkscore);
    }

    @SuppressLint("CheckResult")
    public void showTimedTip(final View view, final String msgStr) {
        // The tip appears 6 s after the call and is removed at 16 s, so it stays about 10 s. Only
        // the first timer is kept in timerDisposable, so release cancels a pending show but not
        // the hide.
        timerDisposable = Observable.timer(6, TimeUnit.SECONDS).subscribeOn(Schedulers.newThread())
                .compose(RxTransformers.bindLifecycle(activity))
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        if (sessionInfo != null) {
                            showBottomTip(view, sessionInfo.getAnchorinfo().nickName + msgStr);
                            if (activityContext instanceof IntermediaryFloatLayerFragment) {
                                activityContext.addPkMessage(sessionInfo.getAnchorinfo().nickName + msgStr);
                            }
                        }
                    }
                });
        Observable.timer(16, TimeUnit.SECONDS).subscribeOn(Schedulers.newThread())
                .compose(RxTransformers.bindLifecycle(activity))
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        hideBottomTip();
                    }
                });
    }


    @SuppressLint("CheckResult")
    public void onPkEnd(View view, WebSocketMessageController.PkEndMsg message) {
        if (activityContext instanceof IntermediaryFloatLayerFragment) {
            activityContext.addPkMessage(ResourceUtils.getString(R.string.pk_punish_content));
        }
        // Sets stage 3 and starts the punish countdown from the message's duration. The center tip
        // is removed after 1 s and the MVP banner after 10 s. A missing MVP adds no banner.
        setTargetId(3);
        pkView.startPunishCountdown(message.punishduration);
        pkView.showResult(message);
        pkView.handlePkEnd(message);
        showCenterTip(view, ResourceUtils.getString(R.string.pk_pk_punish_toast));
        Observable.timer(1, TimeUnit.SECONDS).subscribeOn(Schedulers.newThread())
                .compose(RxTransformers.bindLifecycle(activity))
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        hideCenterTip();
                    }
                });
        showMvpBanner(view, message.pkresult.getMvp());
        Observable.timer(10, TimeUnit.SECONDS).subscribeOn(Schedulers.newThread())
                .compose(RxTransformers.bindLifecycle(activity))
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        hideMvpBanner();
                    }
                });
    }


    public void showCenterTip(View view, String tip) {
        // Like the bottom tip, each call makes a new 218 × 50 dp view, centered horizontally 225
        // dp from the top, and overwrites the field.
        centerTipView = new TextView(activity);
        centerTipView.setBackgroundResource(R.drawable.el_corner_50_black);
        centerTipView.setTextColor(ResourceUtils.getColor(R.color.el_white));
        centerTipView.setTextSize(14);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                SizeUtils.dip2px(218),
                SizeUtils.dip2px(50));
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        params.topMargin = SizeUtils.dip2px(225);
        centerTipView.setGravity(Gravity.CENTER);
        centerTipView.setText(tip);
        ((ViewManager) view).addView(centerTipView, params);
    }

    public void hideCenterTip() {
        if (centerTipView != null && centerTipView.getParent() != null) {
            ((ViewManager) (centerTipView.getParent())).removeView(centerTipView);
        }
    }

    public void release() {
        // Removes the three overlays, detaches the surfaces, clears the PK view, and disposes the
        // one stored timer.
        hideCenterTip();
        hideMvpBanner();
        hideBottomTip();
        reset();
        if (timerDisposable != null) {
            timerDisposable.dispose();
        }
    }

    public void unregisterEventBus() {
        // Needed only when the constructor registered, which is when the current user is the
        // anchor.
        EventBus.getDefault().unregister(this);
    }
}
