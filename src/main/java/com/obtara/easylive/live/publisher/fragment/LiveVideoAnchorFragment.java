/*
 * Runs the video anchor's broadcast screen on top of LiveAnchorFragment. It adds video-only menu
 * items, a swipeable filter ViewPager over the camera preview, the beauty sheet and the PK flow.
 * PK websocket messages arrive through the onPk* callbacks: onPkPrepare overrides the publisher's
 * output size and restarts publishing, then joins the PK channel once the studio reports it has
 * stopped; resumePublish clears those overrides and republishes to an Rtmp target. Mirror state is
 * kept in mirrorOn (persisted as "ANCHOR_MIRROR") and mirrorEnabled (flipped after camera
 * switches), and both show in mirrorText. The filter pager only exists after onCountDownFinished,
 * so later handlers null-check it.
 */
package com.obtara.easylive.live.publisher.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.CallSuper;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavio.blankj.utilcode.util.SPUtils;
import com.tortavio.live.R;
import com.tortavio.songstudio.recording.camera.preview.PreviewFilterType;
import com.obtara.easylive.global.GlobalConfigManager;
import com.obtara.easylive.global.UserSession;
import com.obtara.easylive.live.agora.listener.ConnectionListener;
import com.obtara.easylive.live.agora.listener.LinkListener;
import com.obtara.easylive.live.callback.AnchorCallback;
import com.obtara.easylive.live.controller.LiveControllerBase;
import com.obtara.easylive.live.controller.PkController;
import com.obtara.easylive.live.controller.WebSocketMessageController;
import com.obtara.easylive.live.pkdialog.InterruptPkDialog;
import com.obtara.easylive.live.publisher.adapter.FilterPagerAdapter;
import com.obtara.easylive.live.publisher.component.PublishStudio;
import com.obtara.easylive.live.publisher.component.viewcomponent.MiniPlayerLayout;
import com.obtara.easylive.live.publisher.view.BeautifyActionSheet;
import com.obtara.easylive.live.publisher.view.LianmaiApplicantsDialog;
import com.obtara.easylive.config.Logger;
import com.obtara.easylive.model.EasyLiveMessageGift;
import com.obtara.easylive.model.PKErrorEvent;
import com.obtara.easylive.model.Rtmp;
import com.obtara.easylive.model.Song;
import com.obtara.easylive.model.live.ImageTextRenderer;
import com.obtara.easylive.model.live.LiveMenuItem;
import com.obtara.easylive.model.live.PreviewFilterConfig;
import com.obtara.easylive.model.mc.ChannelInfoResult;
import com.obtara.easylive.model.mc.MCUser;
import com.obtara.easylive.utils.EmptyUtils;
import com.obtara.easylive.utils.LevelIconUtils;
import com.obtara.easylive.utils.PrefsUtil;
import com.obtara.easylive.utils.ResourceUtils;
import com.obtara.easylive.utils.SerializableUtils;
import com.obtara.easylive.utils.SizeUtils;
import com.obtara.easylive.utils.StatsUtils;
import com.obtara.easylive.utils.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 视频版主播页面
 */

public class LiveVideoAnchorFragment extends LiveAnchorFragment implements BeautifyActionSheet.BeautifyCallback {

    /**
     * Created in setupFilterPager and inserted at index 0 of layerRootView, so it stays null until
     * the count-down has finished.
     */
    protected ViewPager filterPager;
    protected ImageView pkButton;
    protected ImageView videoEffectButton;
    protected ImageView pkBadgeView;
    /**
     * Holds 0 or 1, flipped with (x + 1) % 2 on each accepted camera switch; the stats label
     * treats 0 as the front camera.
     */
    protected int cameraFacing = 0;

    /**
     * Rtmp target that resumePublish stores; it is read only when the delayed restart runs, so a
     * newer call within that second replaces it.
     */
    private Rtmp pendingRtmp;
    private TextView mirrorText;
    /**
     * Time of the last accepted camera-switch click, used to reject switches less than 1000 ms
     * apart.
     */
    private long lastMirrorClickTime;
    /**
     * PK opponent's nickname, taken from the prepare and start messages; give-up texts fall back
     * to "对方" while it is null.
     */
    private String targetNickname;
    /**
     * Set by the close callback in isRecordingBlocked before the activity finishes; while true,
     * resumePublish installs no stop listener, so nothing republishes.
     */
    private boolean finishing;
    /**
     * Volatile because onConnectionLost writes it on an io thread while the main thread reads it.
     */
    private volatile boolean mirrorEnabled = true;
    /**
     * The anchor's mirror choice, loaded in initData and saved in onDestroyView.
     */
    private boolean mirrorOn;
    private LianmaiApplicantsDialog micDialog;
    private BeautifyActionSheet videoEffectDialog;
    /**
     * Pager position, not filter index: positions 1 to count-2 map to filters 0 and up, while the
     * two end positions are wrap-around pages.
     */
    private int currentFilterPage;
    private FilterPagerAdapter filterAdapter;
    /**
     * Cleared in onPause together with hintShown; when both are false, showFilterHint keeps the
     * hint view hidden.
     */
    private boolean pageVisible = true;
    private boolean hintShown = false;
    /**
     * First-publish tip added to the activity content; onPause and a 5 s timer hide it.
     */
    private RelativeLayout firstShowTip;
    /** Set while the song mini player is attached; entry points sit lower then. */
    protected boolean miniPlayerVisible;
    /** PK confirm dialog of this anchor; closed when a PK is prepared. */
    private InterruptPkDialog pkInviteDialog;


    @Override
    protected void onViewReady(View rootView, Bundle savedInstanceState) {
        super.onViewReady(rootView, savedInstanceState);
        setFloatLayerMode(0);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Reads back the value that onDestroyView stores under the same key.
        mirrorOn = PrefsUtil.getBoolean("ANCHOR_MIRROR", new boolean[]{false});
    }

    @Override
    public void onGift(EasyLiveMessageGift message, boolean play) {
        // Base handling runs first; only prop gifts are then played as a prop effect, and a null
        // message is ignored.
        super.onGift(message, play);
        if (message != null && message.isPropGift()) {
            handleProp(2, message);
        }
    }

    @Override
    public void onUsePkPunishProp(WebSocketMessageController.UsePKPunishPropMsg msg) {
        super.onUsePkPunishProp(msg);
        // The effect plays only on the losing anchor's own screen; the built gift carries nothing
        // but the message's showtype.
        if (EmptyUtils.isNotNull(msg) && UserSession.isCurrentUser(msg.loserid)) {
            EasyLiveMessageGift gift = new EasyLiveMessageGift();
            gift.setShowtype(msg.showtype);
            handleProp(2, gift);
        }
    }

    // type 1 opens the prop panel, type 2 plays a prop effect
    private void handleProp(int type, EasyLiveMessageGift gift) {
        // The controller is created lazily on first prop use; onDestroyView nulls it, so a later
        // call builds a new one.
        if (liveController == null) {
            liveController = new LiveControllerBase(liveActivity, getSessionInfo(), publisher);
        }
        if (liveController.isTypeOne(type)) {
            liveController.showPropPanel();
        } else {
            liveController.enqueueGift(gift);
        }
    }

    @Override
    protected void buildOptionItems() {
        // Each add shifts the items after it. Prop at 1 pushes the audio-effect item to 2, and the
        // camera (4) and mirror (5) items land in that shifted list. add(4) needs at least 4 items
        // by then, so the base list must hold at least 2.
        super.buildOptionItems();
        optionItems.add(1,
                new LiveMenuItem(R.drawable.el_live_room_opt_audio_effect,
                        R.string.live_room_opt_audio_effect, onSongClickListener));
        optionItems.add(1,
                new LiveMenuItem(R.drawable.el_live_room_opt_prop, R.string.live_room_opt_prop,
                        propClickListener));
        optionItems.add(4,
                new LiveMenuItem(R.drawable.el_live_room_opt_switch_camera,
                        R.string.live_room_opt_camera, switchCameraListener));
        optionItems.add(5,
                new LiveMenuItem(R.drawable.el_live_room_opt_anchor_mirror,
                        R.string.live_room_opt_video_mirroring_off, mirrorOptionListener));
    }

    /**
     * Clicking the camera item runs the throttled camera switch in updateCarAnimVisibility.
     */
    protected View.OnClickListener switchCameraListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            updateCarAnimVisibility();
        }
    };

    /**
     * Menu renderer for the mirror item. setText toggles mirroring through showAdminManager, and
     * setSubtext keeps the subtitle view as mirrorText, then writes the current on/off label into
     * it.
     */
    protected ImageTextRenderer mirrorOptionListener = new ImageTextRenderer() {
        @Override
        public void setImage(ImageView imageView) {
        }

        @Override
        public void setText(TextView textView) {
            showAdminManager();
        }

        @Override
        public void setSubtext(TextView textView) {
            mirrorText = textView;
            onStopped();
        }
    };

    protected View.OnClickListener propClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Type 1 opens the prop panel; the options menu is closed afterwards.
            handleProp(1, null);
            dismissOptions();
        }
    };

    private LiveControllerBase liveController;
    /**
     * Pager positions map to filters shifted by one, and the end pages wrap. With 5 filters and 7
     * pages: position 0 gives index 4, position 6 gives index 0, and position 3 gives index 2.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            int index;
            if (position == 0) {
                index = PreviewFilterConfig.getFilters().length - 1;
            } else if (position == filterAdapter.getCount() - 1) {
                index = 0;
            } else {
                index = position - 1;
            }
            currentFilterPage = position;
            showFilterHint(position);
            PreviewFilterType previewTypeByValue = PreviewFilterType.getPreviewTypeByValue(PrefsUtil.getInt("live_publish_video_filter", PreviewFilterConfig.getDefaultFilter().getValue()));
            // Stats are sent only when the chosen filter differs from the saved one, so
            // re-selecting the same filter on resume logs nothing.
            if (previewTypeByValue != null && getActivity() != null && previewTypeByValue.getValue() != PreviewFilterConfig.getFilters()[index].getValue()) {
                StatsUtils.onEventWithLabel(getActivity(),
                        "主播开播页_滑动切换滤镜",
                        PreviewFilterConfig.getFilters()[index].getName());
                StatsUtils.onEvent(getActivity(),
                        "滤镜" + "_" + PreviewFilterConfig.getFilters()[index].getName());
            }
            // Saves first, then applies, so a later selectCurrentFilter finds this filter.
            PrefsUtil.putIntAsync("live_publish_video_filter", PreviewFilterConfig.getFilters()[index].getValue());
            Logger.info(TAG, " putInt:" + PreviewFilterConfig.getFilters()[index].getName());
            applyFilter(PreviewFilterConfig.getFilters()[index]);
            Logger.info(TAG, " onPageSelected VIDEO_FILTERS:" + PreviewFilterConfig.getFilters()[index].getName());
        }

        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Once a swipe settles on an end page, the pager jumps without animation to the inner
            // page showing the same filter. With 7 pages, 0 jumps to 5 (last filter) and 6 jumps
            // to 1 (first filter), so the saved filter stays the same.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                if (currentFilterPage <= 0) {
                    filterPager.setCurrentItem(filterAdapter.getCount() - 2, false);
                    currentFilterPage = filterAdapter.getCount() - 2;
                } else if (currentFilterPage >= filterAdapter.getCount() - 1) {
                    filterPager.setCurrentItem(1, false);
                    currentFilterPage = 1;
                }
                showFilterHint(currentFilterPage);
            }
        }
    };

    /**
     * Each show-state change updates miniPlayerVisible and re-places the entry points, which
     * switches their top margin between 85 and 60 dp.
     */
    private MiniPlayerLayout.PlayerShowStateCallback playerShowStateListener = new MiniPlayerLayout.PlayerShowStateCallback() {
        @Override
        public void onAttached() {
            miniPlayerVisible = true;
            onEntryPointsLoaded();
        }

        @Override
        public void onClosed() {
            miniPlayerVisible = false;
            onEntryPointsLoaded();
        }
    };


    private boolean isFirstPublish() {

        SPUtils spUtils = SPUtils.getInstance();

        // Returns true when SPUtils holds no "first_publish" flag or holds it as true, and false
        // when no SPUtils instance is available.
        return spUtils != null && spUtils.getBoolean("first_publish", true);
    }

    @Override
    public void dismissPopups() {
        // Besides the base popups, also closes the prop panel, the PK dialog and the beauty sheet
        // when they exist.
        super.dismissPopups();
        if (liveController != null) {
            liveController.hidePropPanel();
        }

        if (pkController != null) {
            pkController.dismissDialog();
        }

        if (videoEffectDialog != null) {
            videoEffectDialog.dismiss();
        }
    }

    @Override
    protected void dismissPopupsOnPause() {
        // On pause only the beauty sheet is closed; the prop panel and PK dialog stay open.
        super.dismissPopupsOnPause();

        if (videoEffectDialog != null) {
            videoEffectDialog.dismiss();
        }

    }

    @Override
    @CallSuper
    public void onRequestListUpdate(WebSocketMessageController.MLRequestListUpdateMessage msg) {
        super.onRequestListUpdate(msg);
        // While a PK has started, the link-mic badge stays hidden even after the base class
        // updates it.
        if (lianmaiBadge != null) {
            if (pkController != null) {
                if (pkController.isStarted()) {
                    lianmaiBadge.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (liveController != null) {
            liveController.hidePropPanel();
            liveController = null;
        }
        // Persists the mirror choice that initData reads on the next start.
        PrefsUtil.putBooleanAsync("ANCHOR_MIRROR", mirrorOn);
        releasePagerAdapter();
        if (videoEffectDialog != null) {
            videoEffectDialog.dismiss();
            videoEffectDialog = null;
        }
        // Only the event-bus registration ends here; the controller itself is reset in onDestroy.
        if (pkController != null) {
            pkController.unregisterEventBus();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (pkController != null) {
            pkController.reset();
        }
    }

    private void releasePagerAdapter() {
        if (filterPager != null) {
            // Detaching the adapter drops the pager's hold on the filter pages.
            filterPager.setAdapter(null);
        }
    }

    @Override
    protected void onCountDownFinished() {
        super.onCountDownFinished();
        // The fragment may have gone inactive during the count-down; then no tip, pager or mirror
        // sync is set up.
        if (!isFragmentActive()) {
            return;
        }
        showFirstTip();
        setupFilterPager();
        showVoiceFilter();
    }

    @Override
    protected float getPreviewRatio() {
        // Returns a top offset in pixels rather than a ratio: 4 dp when not fullscreen, otherwise
        // the mini-player top-margin dimension; ensureMiniPlayer passes it to attachTo.
        if (!publisher.isFullscreen()) {
            return SizeUtils.dip2px(4.0F);
        }
        return getResources().getDimension(R.dimen.miniplayer_topmargin);
    }

    private void showVoiceFilter() {
        if (publisher == null) {
            return;
        }
        // switchFrontCameraMirror flips the output, so it is called only when the publisher's
        // mirror state differs from mirrorOn.
        if (mirrorOn != publisher.isOutputMirror()) {
            publisher.switchFrontCameraMirror();
        }
    }

    private void showAdminManager() {
        // After an odd number of camera switches mirrorEnabled is false. Then mirrorOn is left as
        // it is, and only the link-mic engine gets mirroring off.
        if (!mirrorEnabled) {
            if (isLianmaiActive()) {
                agoraEngine.setMirror(false, mirrorEnabled);
            }
            return;
        }
        // Flip, relabel, log, toast, then push the same state to the link-mic engine and the local
        // publisher.
        mirrorOn = !mirrorOn;
        onStopped();
        StatsUtils.onEventWithMap(getActivity(), "开播镜像", new HashMap<String, String>() {
            {
                put("type", mirrorOn ? "开" : "关");
            }
        });
        ToastUtil.showShortToast(mirrorOn ? R.string.video_mirroring_on_toast : R.string.video_mirroring_off_toast);
        if (isLianmaiActive()) {
            agoraEngine.setMirror(mirrorOn, mirrorEnabled);
        }
        if (publisher != null) {
            publisher.switchFrontCameraMirror();
        }
    }

    private void onConnectionLost() {
        // Called from the io thread after a camera switch; the label change goes through post.
        // While mirroring is disabled, the label is faded to 0.2 alpha and reads "off".
        mirrorEnabled = !mirrorEnabled;
        SerializableUtils.post(new Runnable() {
            @Override
            public void run() {
                if (mirrorText != null) {
                    if (mirrorEnabled) {
                        mirrorText.setAlpha(1);
                        // Full opacity comes back together with the on/off label that matches
                        // mirrorOn.
                        onStopped();
                    } else {
                        mirrorText.setAlpha((float) 0.2);
                        mirrorText.setText(getResources().getString(R.string.live_room_opt_video_mirroring_off));
                    }

                }
            }
        });
    }

    /**
     * mirrorText must be set first; setSubtext assigns it just before the first call.
     */
    private void onStopped() {
        // The label reflects only mirrorOn; the faded "off" state is applied separately in
        // onConnectionLost.
        if (!mirrorOn) {
            mirrorText.setText(getResources().getString(R.string.live_room_opt_video_mirroring_off));
        } else {
            mirrorText.setText(getResources().getString(R.string.live_room_opt_video_mirroring_on));
        }
    }

    @SuppressLint("CheckResult")
    private void updateCarAnimVisibility() {
        // Clicks at t=0, 600 and 1100 ms: 600 is rejected, and 1100 is accepted because it is
        // measured from the last accepted click at 0.
        if (System.currentTimeMillis() - lastMirrorClickTime < 1000) {
            ToastUtil.showShortToast(R.string.mirror_click_toofast);
            return;
        }
        lastMirrorClickTime = System.currentTimeMillis();
        // The switch runs on an io thread, so the label update in onConnectionLost has to post
        // back to the main thread.
        Observable.just(cameraFacing).observeOn(Schedulers.io()).subscribe(new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                toggleCamera((Integer) o);
            }

            public void toggleCamera(Integer o) {
                // Reads and flips the field itself: 0 becomes 1, and 1 becomes 0.
                cameraFacing = (cameraFacing + 1) % 2;
                StatsUtils.onEventWithLabel(getActivity(),
                        "直播_更多_切换摄像头",
                        (cameraFacing == 0 ? "前置摄像头" : "后置摄像头"));
                if (publisher != null) {
                    // mirrorEnabled toggles only when a publisher actually performed the switch.
                    publisher.switchCamera();
                    onConnectionLost();
                }
            }
        });
    }

    @Override
    protected void startLayer() {
        super.startLayer();
        // On later resumes, mirror output is synced again 500 ms after the layer starts.
        if (!firstResume) {
            SerializableUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showVoiceFilter();
                }
            }, 500);
        }

        if (filterAdapter != null && filterPager != null && pageChangeListener != null) {
            // After 1000 ms the saved filter is selected again and onPageSelected is called
            // directly, so the filter is reapplied even when the current item did not change.
            SerializableUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    selectCurrentFilter();
                    pageChangeListener.onPageSelected(filterPager.getCurrentItem());
                }
            }, 1000);
        }

    }

    @Override
    protected void onRecordStop() {
        // Undoes onRecordStart by unmuting the linked user.
        if (connectUser != null) {
            agoraEngine.setUserMuted(connectUser.userid, false);
        }
    }

    @Override
    protected void onRecordStart() {
        // While recording, the linked user is muted in the link-mic engine.
        if (connectUser != null) {
            agoraEngine.setUserMuted(connectUser.userid, true);
        }
    }

    @Override
    public void onPkPrepare(final WebSocketMessageController.PkPrepareMsg msg) {
        // A still-open invite dialog is closed because the PK is now agreed.
        if (pkInviteDialog != null && pkInviteDialog.isShowing()) {
            pkInviteDialog.dismissAll();
            pkInviteDialog = null;
        }
        onToggleLayer(true);
        if (pkController == null) {
            pkController = new PkController(this, getSessionInfo());
        }
        // Pattern 0 shows the match-success text; any other pattern shows the accept-success text.
        pkController.showCenterTip(layerRootView,
                ResourceUtils.getString(msg.config.pattern == 0 ? R.string.pk_match_success_toast
                        : R.string.pk_accept_success_toast));
        // Setting the pkid before updatePkLayout makes onEntryPointsLoaded use the PK placement.
        liveActivity.getSessionInfo().setPkid(msg.pkid);
        updatePkLayout(false);
        targetNickname = msg.targetuserinfo.nickname_blob;
        this.connectUser = msg.targetuserinfo;
        // The pkid is copied into the config so onAudioPublished can read it from channelInfo.
        msg.config.pkid = msg.pkid;
        this.channelInfo = msg.config;
        // Transcoding size and frame rate must be in place before publishing restarts.
        publisher.overrideWidth = channelInfo.transcodingwidth;
        publisher.overrideHeight = channelInfo.transcodingheight;
        publisher.overrideFrameRate = channelInfo.transcodingfps;
        pkController.attachPkView(pkLayout, connectUser);
        // Stop-then-start restarts the studio. The listener below then schedules the real PK start
        // 1000 ms later, and it detaches itself so later stops do not repeat this.
        publisher.stopPublishing();
        cancelSongDownload();
        publisher.startPublish();
        publisher.setStopListener(new PublishStudio.PublishStopListener() {
            @Override
            public void onPreviewStopped() {
            }

            @Override
            public void onStudioStopped() {
                pkController.setTargetId(publisher.overrideOption);
                anchorHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        publisher.startPublish();
                        pkController.setStarted(true);
                        joinChannel(channelInfo, false);
                    }
                }, 1000);
                // Runs right away; the delayed block that restarts publishing and joins the
                // channel follows one second later.
                pkController.onPkPrepare(msg);
                publisher.setStopListener(null);
            }
        });
    }

    /**
     * Builds the two-user list the controller expects: target first, then the PK user, whose id is
     * copied from msg.userid. A null pkuserinfo is still added as a null entry.
     */
    private void attachPkUsers(WebSocketMessageController.PkStartMsg msg) {
        List<MCUser> users = new ArrayList<>();
        if (msg.pkuserinfo != null) {
            msg.pkuserinfo.userid = msg.userid;
        }
        users.add(msg.targetuserinfo);
        users.add(msg.pkuserinfo);
        msg.userinfo = users;
    }

    @Override
    public void onPkStart(WebSocketMessageController.PkStartMsg msg) {
        // A null message is ignored; pkController is expected to exist from initController.
        if (EmptyUtils.isNotNull(msg)) {
            pkController.hideCenterTip();
            pkController.pausePk();
            attachPkUsers(msg);
            pkController.onPkStart(msg);
            targetNickname = msg.targetuserinfo.nickname_blob;
            pkController.showTimedTip(layerRootView,
                    "与" + msg.targetuserinfo.nickname_blob + "的PK开始了");
        }
    }

    @Override
    public void onPkAnchorScore(WebSocketMessageController.PkAnchorScoreMsg msg) {
        pkController.onPkScoreUpdate(msg);
    }

    @Override
    public void onPkEnd(WebSocketMessageController.PkEndMsg msg) {
        // bforce 0 goes through the controller's normal end flow; any other value republishes at
        // once to the message's rtmp.
        if (msg.bforce == 0) {
            pkController.onPkEnd(layerRootView, msg);
        } else {
            resumePublish(msg.rtmp);
        }
    }

    @Override
    public void onPkGiveUp(WebSocketMessageController.PkGiveUpMsg msg) {
        resumePublish(msg.rtmp);
        // Stage 3 gives "X离开了本场PK"; other stages give "X离开了PK，Y获得本场胜利". X is the anchor's own
        // nickname when the give-up id equals the anchor id, otherwise targetNickname or "对方".
        addPkMessage(msg.stage == 3 ? (getSessionInfo().getAnchorid() == msg.giveupuserid ? getSessionInfo()
                .getAnchorinfo().nickName + "离开了本场PK" : (
                targetNickname == null ? "对方" : targetNickname) + "离开了本场PK") :
                (getSessionInfo().getAnchorid() == msg.giveupuserid ? getSessionInfo().getAnchorinfo()
                        .nickName + "离开了PK，" + (targetNickname == null ? "对方" : targetNickname)
                        + "获得本场胜利" : (targetNickname == null ? "对方" : targetNickname) + "离开了PK，" + getSessionInfo
                        ().getAnchorinfo().nickName + "获得本场胜利"));
        pkController.dismissDialog();
    }

    @Override
    public void onPkEndPunish(WebSocketMessageController.PkEndPunishMsg msg) {
        pkController.onPkEndPunish(msg);
        addPkMessage("惩罚时间到 本场PK结束");
    }

    @Override
    public void onPkCancelRestart(WebSocketMessageController.PkCancelRestartMsg msg) {
        pkController.dismissDialog();
        resumePublish(msg.rtmp);
    }

    @Override
    public void onPkInvitationUpdate(WebSocketMessageController.PKInvitationUpdateMsg msg) {
        // Marks a pending invitation on the PK badge.
        pkController.markPendingPunish(pkBadgeView);
    }

    @Override
    public void onPkAsyncPassTime(WebSocketMessageController.PKAsyncPassTimeMsg msg) {
        if (pkController != null) {
            pkController.updatePkTimer(msg.passtime);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPKErrorEvent(PKErrorEvent event) {
        // Only error codes 5 and 3 return publishing to the session's own rtmp target.
        if (event != null && (event.code == 5 || event.code == 3)) {
            resumePublish(getSessionInfo().getRtmp());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The flags are cleared even when the fragment is hidden; the views are hidden only when
        // it is not.
        pageVisible = false;
        hintShown = false;
        if (isHidden()) {
            return;
        }

        // Every filter hint page is hidden, and the first-publish tip too; the tip is handled only
        // when the adapter exists.
        if (filterAdapter != null) {
            for (int i = 0; i < filterAdapter.getCount(); i++) {
                View v = filterAdapter.getViewAt(i);
                if (null != v) {
                    v.setVisibility(View.GONE);
                }
            }

            if (null != firstShowTip) {
                firstShowTip.setVisibility(View.GONE);
            }
        }
    }

    private void resumePublish(Rtmp rtmp) {
        // Clears the PK output overrides and drops the linked user before the link-mic engine is
        // released.
        publisher.overrideWidth = 0;
        publisher.overrideHeight = 0;
        publisher.overrideFrameRate = 1;
        publisher.overrideOption = 1;
        connectUser = null;
        pendingRtmp = rtmp;
        releaseAgora();
        // Teardown layout also releases the PK controller and sets the pkid to 0.
        updatePkLayout(true);
        cancelSongDownload();
        publisher.stopPublishing();
        publisher.startPublish();
        // During finishing no listener is set, so the stream is stopped and started but never
        // re-targeted to pendingRtmp.
        if (!finishing) {
            publisher.setStopListener(new PublishStudio.PublishStopListener() {
                @Override
                public void onStudioStopped() {
                    pkController.setTargetId(publisher.overrideOption);
                    if (publisher != null) {
                        // Marks the publisher as no longer on the link-mic path and awaiting a
                        // first frame before the new target is set.
                        publisher.setAgoraPublishing(false);
                        publisher.setAwaitingFirstFrame(true);
                        anchorHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                publisher.setRtmp(pendingRtmp);
                                publisher.startPublish();
                            }
                        }, 1000);
                    }
                    // The listener removes itself so that only this one stop triggers the
                    // re-target.
                    publisher.setStopListener(null);
                }

                @Override
                public void onPreviewStopped() {
                }
            });
        }
    }

    private void updatePkLayout(boolean teardown) {
        // The link-mic entry returns only on teardown and only when the session supports mixing;
        // the badge also needs a count above 0.
        lianmaiView.setVisibility(getSessionInfo().isSupportMix() && teardown ? View.VISIBLE : View.GONE);
        lianmaiBadge
                .setVisibility(getSessionInfo().isSupportMix() && teardown && lianmaiBadge.getBadgeCount() > 0 ?
                        View.VISIBLE : View.GONE);
        if (teardown) {
            if (liveActivity.getContentContainer() != null) {
                liveActivity.getContentContainer().setBackgroundResource(R.color.el_live_room_bg);
            }
            if (pkController != null) {
                pkController.release();
            }
            liveActivity.getSessionInfo().setPkid(0);
        } else {
            if (liveActivity.getContentContainer() != null) {
                liveActivity.getContentContainer().setBackgroundResource(R.drawable.el_pk_bg);
            }
        }
        // Runs last, so entry points are placed using the pkid just set or cleared.
        onEntryPointsLoaded();
    }

    @Override
    public void initController() {
        super.initController();
        // Created here, which is why most PK handlers call the controller without a null check.
        pkController = new PkController(this, getSessionInfo());
    }

    @Override
    @CallSuper
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.live_anchor_opt_pk) {
            // PK opens only when the anchor's level reaches the server's levellimit; opening it
            // hides the pending badge.
            if (getSessionInfo().getAnchorinfo().getAnchorLevel() >= GlobalConfigManager
                    .getInstance().getServerConfig().getPkconfig().levellimit) {
                pkController.showPkDialog();
                pkBadgeView.setVisibility(View.GONE);
            } else {
                ToastUtil.showShortToast("您的等级不够，暂时不能使用PK功能");
            }
        } else if (v.getId() == R.id.live_anchor_opt_videoeffect) {
            // The beauty sheet needs the preview view as its anchor; without it the click does
            // nothing.
            if (publisher == null || publisher.getPreviewView() == null) {
                return;
            }
            StatsUtils.onEvent(getActivity(), "美颜按钮");
            StatsUtils.onEvent(getActivity(), "直播页_美颜按钮");
            dismissOptions();
            // A new sheet is created on each click, replacing the previous reference.
            videoEffectDialog = new BeautifyActionSheet(this);
            videoEffectDialog.showAtLocation(publisher.getPreviewView(), Gravity.BOTTOM, 0, 0);

        }
    }

    @Override
    protected boolean isRecordingBlocked() {
        // 如果PKController依然消费事件，就直接返回
        return pkController.dispatchEvent(new AnchorCallback() {
            @Override
            public void onCloseRequested() {
                Logger.debug("onBackPressed onClickFinishButton to finish activity");
                finishing = true;
                finishHostActivity();
            }
        });
    }

    @Override
    protected void initOperationView() {
        super.initOperationView();
        pkButton = (ImageView) bottomLayout.findViewById(R.id.live_anchor_opt_pk);
        pkBadgeView = (ImageView) bottomLayout.findViewById(R.id.live_anchor_opt_pk_badgeview);
        videoEffectButton = (ImageView) bottomLayout.findViewById(R.id.live_anchor_opt_videoeffect);
        videoEffectButton.setOnClickListener(this);
        pkButton.setOnClickListener(this);
        // PK visibility is decided from server config as soon as the buttons are bound.
        updatePkButtonVisibility();
    }

    private void updatePkButtonVisibility() {
        if (GlobalConfigManager.getInstance().getServerConfig().getPkconfig() != null && GlobalConfigManager
                .getInstance().getServerConfig().getPkconfig().enabled == 1) {
            pkButton.setVisibility(View.VISIBLE);
        } else {
            pkButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onMlLeaveChannel(WebSocketMessageController.MLLeaveChannelMessage msg) {
        super.onMlLeaveChannel(msg);
        // Local link-mic cleanup runs after the base handling, then PK availability is re-checked.
        handleMultiVideoLeave(msg);
        updatePkButtonVisibility();
        onLianmaiStop();
    }

    private void handleMultiVideoLeave(WebSocketMessageController.MLLeaveChannelMessage msg) {
        Logger.warn(TAG, "handleMultiVideoLeaveChannel" + msg);
        // connectUser is dropped only when the leaving user is the linked one.
        if (connectUser != null && msg.userid == connectUser.userid) {
            connectUser = null;
        }
        fitRightBottomArea(false);
        clearLianmaiState();
    }

    @Override
    public void onMlRejectConnect(WebSocketMessageController.MLRejectConnectMessage msg) {
        // Here the local cleanup runs before the base handler, the reverse of onMlLeaveChannel.
        updatePkButtonVisibility();
        onLianmaiStop();
        clearLianmaiState();
        super.onMlRejectConnect(msg);
    }

    @Override
    public void onMlMute(WebSocketMessageController.MLMuteMessage msg) {
    }

    private void selectCurrentFilter() {
        // Finds the saved filter's index; when no filter matches, including a null type, index 0
        // is used.
        PreviewFilterType previewTypeByValue = PreviewFilterType.getPreviewTypeByValue(PrefsUtil.getInt(
                "live_publish_video_filter", PreviewFilterConfig.getDefaultFilter().getValue()));
        int position = 0;
        for (int i = 0; i < PreviewFilterConfig.getFilters().length; i++) {
            if (PreviewFilterConfig.getFilters()[i] == previewTypeByValue) {
                position = i;
                break;
            }
        }
        // Pager position is index plus one because of the leading wrap page; a saved filter at
        // index 2 selects page 3.
        currentFilterPage = position + 1;
        Logger.info(TAG, " VIDEO_FILTERS:" + PreviewFilterConfig.getFilters()[position].getName());
        if (filterPager != null) {
            filterPager.setCurrentItem(currentFilterPage);
        }
    }


    private void setupFilterPager() {

        int topMargin = SizeUtils.dip2px(130.0F);
        int bottomMargin = SizeUtils.dip2px(180.0F);

        // Index 0 places the pager under the other children of layerRootView. Its margins leave 130
        // dp at the top and 180 dp at the bottom outside the pager.
        filterPager = new ViewPager(liveActivity);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout
                .LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(0, topMargin, 0, bottomMargin);
        filterPager.setLayoutParams(layoutParams);
        filterAdapter = new FilterPagerAdapter();
        // The adapter gets the same filter array that pageChangeListener indexes.
        filterAdapter.setFilterTypes(PreviewFilterConfig.getFilters());
        filterPager.setAdapter(filterAdapter);
        filterPager.setOnPageChangeListener(pageChangeListener);
        ((ViewGroup) layerRootView).addView(filterPager, 0);
        // Selection comes after the adapter and listener are set, so the listener sees the initial
        // page.
        selectCurrentFilter();
    }

    private void applyFilter(PreviewFilterType type) {
        if (publisher != null) {
            // Without a publisher the filter is not applied; swipes still save it.
            publisher.setPreviewFilter(type);
        }
    }

    protected void showFirstTip() {
        if (getActivity() == null) {
            return;
        }
        // 是否第一次发布
        if (!isFirstPublish()) {
            return;
        }
        // The flag is marked before the tip is built, so the tip shows at most once.
        markFirstPublish();
        firstShowTip = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.el_video_filter_firstshow, null);
        firstShowTip.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (null != firstShowTip) {
                    firstShowTip.setVisibility(View.GONE);
                }
            }
        }, 5000);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // Placed 160 dp from the top, centred horizontally, above the activity content.
        params.topMargin = LevelIconUtils.dp2px(getActivity(), 160.0F);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        getActivity().addContentView(firstShowTip, params);

    }

    private void showFilterHint(int position) {
        if (anchorHandler == null || filterAdapter == null) {
            return;
        }
        // Out-of-range positions are ignored.
        if (position < 0 || position >= filterAdapter.getCount()) {
            return;
        }

        //如果连续滑动，刷新显示时间
        anchorHandler.removeMessages(1);
        View view = filterAdapter.getViewAt(position);
        if (null != view) {
            //如果不在可视区域，且之前没有展示过提示，即首次进入直播间，就屏蔽掉提示
            if (pageVisible || hintShown) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
            // The hint view travels in message 1 to anchorHandler after 3000 ms.
            Message message = anchorHandler.obtainMessage(1);
            message.obj = view;
            anchorHandler.sendMessageDelayed(message, 3000L);
        }

        // After the first hint the flag stays set, so later hints show even while pageVisible is
        // false, until onPause clears both.
        if (!hintShown) {
            hintShown = true;
        }
    }


    @Override
    public void setFilter(PreviewFilterType type) {
        // Filters from the beauty sheet are applied but not written to the saved filter
        // preference, unlike swipes.
        applyFilter(type);
    }

    @Override
    public PreviewFilterType onBeckoningStop() {
        // Gives the beauty sheet the current filter, or null when there is no publisher.
        if (publisher != null) {
            return publisher.getPreviewFilterType();
        }

        return null;
    }

    @Override
    public void setBeautyStrength(int key, float strength) {
        if (publisher != null) {
            // Without a publisher the strength change is dropped.
            publisher.setBeautifyStrength(key, strength);
        }
    }

    @Override
    public void disableAnchorControls() {
        super.disableAnchorControls();
        // The PK button is disabled together with the base controls.
        pkButton.setEnabled(false);
    }

    @Override
    public void enableAnchorControls() {
        super.enableAnchorControls();
        pkButton.setEnabled(true);
    }

    @Override
    protected void dispatchChannelInfo(ChannelInfoResult msg, boolean confirmed) {
        super.dispatchChannelInfo(msg, confirmed);
        // After channel info, the callback is shown and PK entry points are hidden.
        if (callback != null) {
            callback.onShow();
        }
        refreshCallback();
        pkBadgeView.setVisibility(View.GONE);
        pkButton.setVisibility(View.GONE);
    }

    @Override
    public void onMlJoinChannel(WebSocketMessageController.MLJoinChannelMessage msg) {
        super.onMlJoinChannel(msg);
        if (connectUser != null) {
            // livetype 1 updates the linked mic user; the server's userid then replaces a
            // mismatched local one.
            if (msg.livetype == 1) {
                updateMicUser(connectUser, true);
            }
            if (connectUser.userid != msg.userid) {
                Logger.warn(TAG, "mToConnectUserId update " + msg.userid);
                connectUser.userid = msg.userid;
            }
        }
        fitRightBottomArea(true);
    }

    @Override
    protected void updateSubtitle() {
        super.updateSubtitle();
        // Choosing an applicant closes the dialog, then accepts the link with false as the last
        // argument; unlinking does nothing here.
        micDialog = new LianmaiApplicantsDialog(getActivity(), getSessionInfo(), new LinkListener() {
            @Override
            public void onUserLinked(MCUser user, ConnectionListener callback) {
                if (micDialog != null) {
                    micDialog.dismiss();
                }
                acceptConnect(user, callback, false);
            }

            @Override
            public void onUserUnlinked(MCUser user, ConnectionListener callback) {

            }
        });
        micDialog.show();
    }

    @Override
    public void showNoticeDialog() {
        super.showNoticeDialog();
        if (pkController != null && pkController.isStarted()) {
            pkController.setStarted(true);
        } else {
            resetMicUserCallback();
        }
    }

    @Override
    public void onUserOffline(int uid) {
        super.onUserOffline(uid);
        // During a PK an offline user ends the started state; otherwise link-mic state is cleared.
        if (pkController != null && pkController.isStarted()) {
            pkController.setStarted(false);
        } else {
            clearLianmaiState();
        }
    }

    @Override
    public void onAgoraError(int errorcode) {
        super.onAgoraError(errorcode);
        // Any engine error during a PK clears the started flag.
        if (pkController != null && pkController.isStarted()) {
            pkController.setStarted(false);
        }
    }

    @Override
    public void onAudioPublished() {
        super.onAudioPublished();
        if (getSessionInfo() == null) {
            return;
        }
        // During a PK, publishing audio triggers the match request with channelInfo.pkid, which
        // onPkPrepare must have set, and attaches the PK channel.
        if (pkController != null && pkController.isStarted()) {
            pkController.requestPkMatch(channelInfo.pkid, (PkController.PkCallback) null);
            agoraEngine.attachChannel(channelInfo, getSessionInfo().getAnchorid(), true);
        } else {
            stopLayer();
        }
    }

    @Override
    public void onUserJoined(int uid) {
        super.onUserJoined(uid);
        // Outside a PK, remote video from new users is turned off; during a PK it is turned on and
        // rendered into the PK view.
        if (pkController == null || !pkController.isStarted()) {
            if (agoraEngine != null) {
                agoraEngine.setUserVideo(uid, false);
            }
        } else {
            if (agoraEngine != null) {
                agoraEngine.setUserVideo(uid, true);
            }
            pkController.switchRenderer(uid, agoraEngine);
        }
    }

    @Override
    public void onFirstRemoteVideoDecoded(int uid) {
        super.onFirstRemoteVideoDecoded(uid);
        // Only outside a PK is the first remote frame placed in the multi-live container.
        if (pkController == null || !pkController.isStarted()) {
            Logger.verbose(TAG, liveActivity.getMultiLiveContainer() == null ? "viewgroup dead" : "viewgroup live");
            agoraEngine.setRemoteView(uid, liveActivity.getMultiLiveContainer());
        }
    }

    @Override
    public void onSessionEnd() {
        clearLianmaiState();
    }

    protected void clearLianmaiState() {
        // The hide callback runs only with a session; the engine channel is released whenever an
        // engine exists.
        if (getSessionInfo() != null && callback != null) {
            callback.onHide();
        }
        if (agoraEngine != null) {
            agoraEngine.releaseChannel();
        }
    }

    @Override
    protected void finishAgoraAutoLeave() {
        super.finishAgoraAutoLeave();
        clearLianmaiState();
    }

    @Override
    public void onTreasureBox(WebSocketMessageController.TreasureBoxMessage ntc) {
        super.onTreasureBox(ntc);
        // Treasure box messages reload the entry points.
        loadEntryPoints();
    }

    @Override
    protected void ensureMiniPlayer(Song selectedSong) {
        super.ensureMiniPlayer(selectedSong);
        // The listener is registered before attachTo, so show-state changes during attaching
        // update miniPlayerVisible.
        miniPlayer.setPlayerShowStateCallback(playerShowStateListener);
        miniPlayer.attachTo(miniContainer, getPreviewRatio());
        bindSong(selectedSong);
    }

    @Override
    protected void onEntryPointsLoaded() {
        if (getSessionInfo() == null) {
            return;
        }
        if (entryPointContainer != null) {
            RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) entryPointContainer.getLayoutParams();
            // In a PK the container sits at the right, 25 dp below the PK view; without a
            // controller the old top margin is kept.
            if (getSessionInfo().getPkid() != 0) {
                if (pkController != null) {
                    rl.topMargin = pkController.getPkHeight() + SizeUtils.dip2px(25.0F);
                }
                rl.rightMargin = SizeUtils.dip2px(10.0F);
                rl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                // Rules from the other mode are removed so alignments don't conflict when
                // switching between PK and normal layout.
                rl.removeRule(RelativeLayout.BELOW);
                rl.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
            } else {
                // Outside a PK it sits below the anchor profile, 85 dp down when the viewer is the
                // anchor and the mini player is showing, otherwise 60 dp.
                int margin = UserSession.isCurrentUser(getSessionInfo().getAnchorid()) && miniPlayerVisible ? 85 : 60;
                rl.topMargin = SizeUtils.dip2px((float) margin);
                rl.leftMargin = SizeUtils.dip2px(10.0F);
                rl.addRule(RelativeLayout.BELOW, R.id.live_room_rl_anchor_profile);
                rl.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                rl.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                rl.removeRule(RelativeLayout.ALIGN_TOP);
            }
            entryPointContainer.setLayoutParams(rl);
        }
    }
}
