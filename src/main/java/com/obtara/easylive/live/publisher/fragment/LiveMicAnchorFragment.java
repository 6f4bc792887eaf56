/*
 * Drives the anchor's screen while they hold a turn on a queued microphone, taking session, stream
 * address and mic state from the LiveMicManager singleton. Socket messages reach it through
 * dispatch, which offers each event to a MicMessageDispatcher first and falls back to the base
 * class only if that returns false. A per-second countdown runs on MicAnchorHandler using message
 * 100 and the shared remainTime field. The countdown is started from publish success, control-mic
 * and change-address messages; when it reaches zero it ends the mic automatically, and setting it
 * to -1 stops it. hasSendReadyMsg, saved across instance state together with remainTime, makes
 * onCountDownFinished call readyMyMic once per session, until initController or onFinishMyMic
 * clears it.
 */
package com.obtara.easylive.live.publisher.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavio.live.R;
import com.obtara.easylive.config.Logger;
import com.obtara.easylive.global.UserSession;
import com.obtara.easylive.live.controller.WebSocketMessageController;
import com.obtara.easylive.live.livemsg.MicMessageListener;
import com.obtara.easylive.live.publisher.component.PublishStudio;
import com.obtara.easylive.live.publisher.view.EventTipPopup;
import com.obtara.easylive.live.receiver.gift.LiveMicManager;
import com.obtara.easylive.model.BaseUserInfo;
import com.obtara.easylive.model.EasyLiveMessageGift;
import com.obtara.easylive.model.LiveMessage;
import com.obtara.easylive.model.MicInfo;
import com.obtara.easylive.model.Rtmp;
import com.obtara.easylive.model.SessionInfo;
import com.obtara.easylive.model.live.LiveMenuItem;
import com.obtara.easylive.ui.DialogUtils;
import com.obtara.easylive.ui.widget.RedPacketPopup;
import com.obtara.easylive.utils.ResourceUtils;
import com.obtara.easylive.utils.SchemeRouter;
import com.obtara.easylive.utils.SizeUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class LiveMicAnchorFragment extends LiveVideoAnchorFragment implements MicMessageListener, PublishStudio.LifecycleListener {

    public static final String logTag = "LiveMicAnchorFragment";

    private View giftRankLayout;
    private TextView giftRankText;
    private View countDownLayout;
    private TextView countDownDigit;
    private TextView titleView, liveTimeView;
    /**
     * Popup created lazily on the first showAnchorProfile call and reused afterwards.
     */
    private EventTipPopup micView;
    /**
     * Last non-empty mic holder name; it is restored into anchorNameText whenever the
     * remaining-time view is hidden or refreshed.
     */
    private String micName;
    private MicAnchorHandler countDownHandler;
    /**
     * Seconds left on the mic turn; any negative value halts tickCountDown, and zero triggers an
     * automatic endMic.
     */
    private int remainTime;

    // 为true表示已调用readyMyMic()
    private boolean hasSendReadyMsg = false;

    /**
     * Receives every dispatched event before the base class does; it is built with this fragment
     * as its MicMessageListener.
     */
    private MicMessageDispatcher eventHelper = new MicMessageDispatcher(this);

    @Override
    protected void onViewReady(View view, Bundle savedInstanceState) {
        super.onViewReady(view, savedInstanceState);
        // Restores the two fields written in onSaveInstanceState; the keys must stay identical in
        // both places.
        if (null != savedInstanceState) {
            remainTime = savedInstanceState.getInt("remaintime");
            hasSendReadyMsg = savedInstanceState.getBoolean("hasSendReadyMsg");
        }
        initViews(view);
        // Created after initViews so that any tick finds the countdown views already bound.
        countDownHandler = new MicAnchorHandler(this);
        refreshMicState();
        refreshGiftRank();
        if (LiveMicManager.getInstance().getSessionInfo() != null) {
            SessionInfo sessionInfo = LiveMicManager.getInstance().getSessionInfo();
            refreshGiftRank();
            // The current holder's name is rendered only when the anchor name view exists and the
            // session carries user info for the current mic.
            if (anchorNameText != null) {
                if (sessionInfo.curmicinfo != null && sessionInfo.curmicinfo.userinfo != null) {
                    renderMicName(sessionInfo.curmicinfo.userinfo.getNickName());
                }
            }
        }
    }

    private void initViews(View view) {
        ImageView rankImg = (ImageView) view.findViewById(R.id.live_rank_img);
        rankImg.setVisibility(View.VISIBLE);
        // The rank image is reused as the give-up button; its click opens the finish-mic
        // confirmation in onClick.
        rankImg.setImageResource(R.drawable.el_live_giveup);
        rankImg.setOnClickListener(this);

        giftRankLayout = view.findViewById(R.id.live_gift_rank_ly);
        giftRankLayout.setOnClickListener(this);
        giftRankText = (TextView) view.findViewById(R.id.live_gift_rank_gift);

        countDownLayout = view.findViewById(R.id.count_down_ly);
        countDownDigit = (TextView) view.findViewById(R.id.count_down_digit);
        titleView = (TextView) view.findViewById(R.id.live_room_mic_title);
        liveTimeView = (TextView) view.findViewById(R.id.live_room_mic_time);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        refreshMicState();
    }

    @Override
    public void initController() {
        super.initController();

        // Registers this fragment with the manager before the session and stream address are read
        // from it.
        LiveMicManager.getInstance().setAnchorFragment(this);
        // The old session is reset before the manager's session info and stream address are
        // applied. The ready flag is cleared so onCountDownFinished announces readiness for this session.
        publisher.sessionCounter.set(-1);
        // 公共部分初始化数据完成后，在这里初始化直播行中数据
        publisher.setSessionInfo(LiveMicManager.getInstance().getSessionInfo());
        Rtmp rtmp = LiveMicManager.getInstance().getRtmp();
        publisher.setRtmp(rtmp);
        hasSendReadyMsg = false;
    }

    @Override
    protected void initOperationView() {
        super.initOperationView();
        // PK and co-hosting entries are hidden because this screen does not offer them.
        if (pkButton != null) {
            pkButton.setVisibility(View.GONE);
        }
        if (lianmaiView != null) {
            lianmaiView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("remaintime", remainTime);
        outState.putBoolean("hasSendReadyMsg", hasSendReadyMsg);
    }

    @Override
    protected void updateAnchorName() {
        // The title view shows the session's mic title; the anchor name text is set elsewhere from
        // the mic holder.
        SessionInfo infoModel = LiveMicManager.getInstance().getSessionInfo();
        if (infoModel != null) {
            titleView.setText(infoModel.getMicTitle());
        }
    }


    @Override
    public void onCountDownFinished() {
        super.onCountDownFinished();
        // The current user becomes the live anchor id once the countdown ends.
        if (null != UserSession.getUserInfo() ) {
            LiveMicManager.getInstance().setCurLiveAnchorId(UserSession.getUserInfo().userId);
        }
        Logger.debug(logTag, " check hasSendReadyMsg:" + hasSendReadyMsg);
        if (!hasSendReadyMsg) {
            // remainTime is synced first so the mic time is known before readiness is announced.
            syncRemainTime();
            hasSendReadyMsg = true;
            LiveMicManager.getInstance().readyMyMic();
        }
    }

    @Override
    protected List<LiveMessage> getInitialMessages() {
        return LiveMicManager.getInstance().getMessages();
    }

    @Override
    protected int getAnchorId() {
        // Comes from the manager, so it follows setCurLiveAnchorId calls made in
        // onCountDownFinished and onChangePublishAddr.
        return LiveMicManager.getInstance().getCurLiveAnchorId();
    }


    @Override
    public int getFloatLayerMode() {
        return 1;
    }

    @Override
    public String getUmengEventName() {
        return "\u6392\u9ea6\u4e3b\u64ad\u7aef";
    }

    @Override
    public String getShareEventName() {
        return "\u6392\u9ea6\u4e3b\u64ad\u7aef\u76f4\u64ad\u5206\u4eab";
    }

    @Override
    protected void showFirstTip() {
    }

    private void endMic() {
        LiveMicManager.getInstance().endMic();
    }

    @Override
    public void finishHostActivity() {
        // The mic is ended and the socket closed before the activity finishes, so the end request
        // is issued while the connection is still open.
        endMic();
        WebSocketMessageController.getInstance().close(false);
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onFinishMyMic(WebSocketMessageController.FinishMyMic msg) {
        Logger.debug(logTag, " onReceiveFinishMic:isAdded():" + isAdded());

        // Clearing the flag makes the next onCountDownFinished send readyMyMic again. Setting remainTime to
        // -1 stops any running countdown at its next tick.
        hasSendReadyMsg = false;
        remainTime = -1;
        // Teardown order: recording stops, the socket disconnects, then publishing stops and the
        // publisher is released; the live view is shown only while the fragment is still attached.
        if (null != screenRecorder) {
            screenRecorder.stopAndClose(false, false);
        }
        WebSocketMessageController.getInstance().disconnect();
        publisher.stopPublishing();
        publisher.release();
        if (isAdded()) {
            LiveMicManager.getInstance().showLiveView();
        }
    }

    @Override
    public void onMicInfoList(WebSocketMessageController.MicInfoListModel micInfoListModel) {
        // Forwards only lists that actually contain entries to the audience controller.
        if (micInfoListModel != null && micInfoListModel.micList != null) {
            if (audienceController != null) {
                audienceController.onReceiveAudienceList(micInfoListModel);
            }
        }

    }

    @Override
    public void onAlert(WebSocketMessageController.AlertMsg alertMsg) {
        // Open popups are dismissed even when the fragment is detached; the alert dialog itself
        // needs an attached activity.
        dismissPopups();
        Logger.debug(logTag, " onReceiveMicAlertMsg");
        if (isAdded()) {
            DialogUtils.showAlertDialog(getActivity(), alertMsg.msg_body, "");
        }
    }

    @Override
    protected float getPreviewRatio() {
        // The result is the sum of two dimension resources in pixels, not a quotient.
        return getResources().getDimension(R.dimen.miniplayer_topmargin)
                + getResources().getDimension(R.dimen.live_gift_rank_height);
    }

    /**
     * 显示礼物贡献值
     */
    private void refreshGiftRank() {
        String content = null;
        String redirectUrl = null;

        // A change-mic message is used only when its user id is the current user; otherwise, or
        // when its rank text is empty, the current mic info is tried for the same user.
        WebSocketMessageController.ChangeMicMsg changeMsg = LiveMicManager.getInstance().getChangeMicMsg();
        if (changeMsg != null) {
            if (changeMsg.userid == UserSession.getUserInfo().getUserId()) {
                content = changeMsg.showrankcontent;
                redirectUrl = changeMsg.showrankurl;
            }
        }
        //换麦消息中没有自己的贡献值时，取当前麦上自己的信息
        if (TextUtils.isEmpty(content)) {
            SessionInfo sessionInfo = LiveMicManager.getInstance().getSessionInfo();
            if (sessionInfo != null
                    && sessionInfo.curmicinfo != null
                    && sessionInfo.curmicinfo.userinfo != null) {
                if (UserSession.isCurrentUser(sessionInfo.curmicinfo.userinfo.userId)) {
                    content = sessionInfo.curmicinfo.showrankcontent;
                    redirectUrl = sessionInfo.curmicinfo.showrankurl;
                }
            }
        }
        // Both sources failing leaves content null, which hides the rank bar.
        showGiftRank(content, redirectUrl);
    }

    protected void showGiftRank(String text, String redirectUrl) {
        if (!TextUtils.isEmpty(text)) {
            giftRankLayout.setVisibility(View.VISIBLE);
            // The redirect URL is stored as the view's tag, and onClick reads it back when the bar
            // is tapped.
            giftRankLayout.setTag(redirectUrl);
            giftRankText.setText(text);
        } else {
            giftRankLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.live_rank_img) {
            showFinishMicDialog();
        } else if (id == R.id.live_gift_rank_ly) {
            // A bar shown with no URL has a null tag, so tapping it does nothing.
            if (v.getTag() == null) {
                return;
            }

            String url = (String) v.getTag();
            SchemeRouter.handleUri(getActivity(), url);
        }
    }

    private void showFinishMicDialog() {
        DialogUtils.showConfirmDialog(getActivity(), getResources().getString(R.string.finish_mic_dialog_tip), ""
                , getResources().getString(R.string.app_ok)
                , getResources().getString(R.string.app_cancel)
                , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming ends the mic through the manager; cancelling only closes the
                        // dialog.
                        endMic();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
    }

    private void refreshMicState() {
        if (LiveMicManager.getInstance() == null) {
            return;
        }
        // Reapplies the manager's cached mic list and audience count, so a recreated view shows
        // current numbers without waiting for new messages.
        WebSocketMessageController.MicInfoListModel micInfoListModel = LiveMicManager.getInstance().getMicInfoList();
        if (micInfoListModel != null) {
            if (audienceController != null) {
                audienceController.onReceiveAudienceList(micInfoListModel);
            }
        }

        WebSocketMessageController.AudienceListModel audienceList = LiveMicManager.getInstance().getAudienceList();
        if (audienceList != null) {
            //刷新观众数量
            updateAudienceCount(audienceList.audienceamount);
        }
    }

    public void showRemainTimeView(boolean show) {
        Logger.info(logTag, "showLiveTimeRemainView:" + show + " remainTime:" + remainTime);
        // A positive remainTime starts the tick chain; removing any pending message 100 first
        // keeps a single chain running even when several triggers arrive. Zero or negative values
        // hide the countdown and restore the holder's name.
        if (show && remainTime > 0) {
            updateRemainTimeText();
            if (countDownHandler != null) {
                countDownHandler.removeMessages(100);
                countDownHandler.sendEmptyMessage(100);
            }
        } else {
            setCountDownVisible(false);
            anchorNameText.setText(micName);
        }
    }

    public void updateRemainTimeText() {
        anchorNameText.setText(micName);
        liveTimeView.setTextColor(getResources().getColor(R.color.el_mic_time));
        // The remaining seconds are formatted into the mic_end_time string in the mic-time colour.
        liveTimeView.setText(getString(R.string.mic_end_time, remainTime));
    }

    private void renderMicName(String name) {
        Logger.info(logTag, " renderMicName");
        // An empty name shows the no-anchor text, clears the time and hides the rank bar, and it
        // leaves micName unchanged.
        if (TextUtils.isEmpty(name)) {
            anchorNameText.setText(getResources().getString(R.string.mic_no_anchor));
            liveTimeView.setText("");
            showGiftRank(null, null);
        } else {
            anchorNameText.setText(name);
            micName = name;
        }
    }

    /**
     * Static with a weak reference, so delayed messages in the queue do not keep a destroyed
     * fragment in memory; a tick after collection is simply dropped.
     */
    public static class MicAnchorHandler extends Handler {
        WeakReference<LiveMicAnchorFragment> fragmentRef;

        MicAnchorHandler(LiveMicAnchorFragment micAnchorFragment) {
            fragmentRef = new WeakReference<>(micAnchorFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                if (null != fragmentRef.get()) {
                    fragmentRef.get().tickCountDown();
                }
            }
        }
    }

    private void tickCountDown() {
        if (remainTime < 0) {
            return;
        }
        // Zero is reached only through the decrement below, so this branch runs one second after
        // the last visible tick.
        if (remainTime == 0) {
            setCountDownVisible(false);
            //恢复时间显示
            showRemainTimeView(false);
            //自动下麦
            endMic();
            return;
        }
        // Tracing remainTime 12: the ticks at 12 and 11 show only the text; from 10 down to 1 the
        // large digit shows as well; then 0 hides it and ends the mic. The decrement happens after
        // the display, so each tick shows the value before it is lowered.
        setCountDownVisible(remainTime <= 10);
        updateRemainTimeText();
        if (countDownHandler != null) {
            --remainTime;
            countDownHandler.removeMessages(100);
            countDownHandler.sendEmptyMessageDelayed(100, 1000);
        }
    }

    private void setCountDownVisible(boolean visible) {
        if (visible) {
            if (countDownLayout.getVisibility() != View.VISIBLE) {
                countDownLayout.setVisibility(View.VISIBLE);
            }
            // The digit always shows the current remainTime, so it must be updated before
            // remainTime is decremented.
            countDownDigit.setText(String.valueOf(remainTime));
        } else {
            countDownLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending ticks so tickCountDown does not run after destruction.
        countDownHandler.removeCallbacksAndMessages(null);
        countDownHandler = null;

    }

    @Override
    public void updatePopularValue(long count, EasyLiveMessageGift gift) {
        WebSocketMessageController.ChangeMicMsg changeMsg = LiveMicManager.getInstance().getChangeMicMsg();
        if (changeMsg != null && anchorNameText != null) {
            // The holder's name is filled from the change-mic nickname only while micName is still
            // empty.
            if (TextUtils.isEmpty(micName)) {
                renderMicName(changeMsg.nickname);
            }
        }

        // Only gifts that carry rank text replace the rank bar; other gifts leave it as it is.
        if (gift != null && !TextUtils.isEmpty(gift.showrankcontent)) {
            showGiftRank(gift.showrankcontent, gift.showrankurl);
        }
    }

    @Override
    public void onPublishSuccess() {
        super.onPublishSuccess();
        // Angel and noble bars are hidden on this screen once publishing starts.
        angleLayout.setVisibility(View.GONE);
        nobleLayout.setVisibility(View.GONE);
        // 刷新粉丝榜
        refreshGiftRank();
        refreshMicState();
        // The countdown starts only if syncRemainTime found a controlled mic held by the current
        // user.
        syncRemainTime();
        if (remainTime > 0) {
            showRemainTimeView(true);
        }
    }

    private void syncRemainTime() {
        MicInfo micInfo = LiveMicManager.getInstance().getMicInfo();
        if (micInfo != null) {
            BaseUserInfo userinfo = micInfo.userinfo;
            // remainTime changes only when the mic belongs to the current user and isControlMic()
            // holds; otherwise the previous value stays.
            if (userinfo != null
                    && userinfo.getUserId() == UserSession.getUserInfo().getUserId()
                    && micInfo.isControlMic()) {
                remainTime = micInfo.autoswitch;
            }
        }
    }

    @Override
    protected String getExitConfirmText() {
        return ResourceUtils.getString(R.string.cancel_mic_dialog_tip_1);
    }

    @Override
    protected void showAnchorProfile() {
        if (micView == null) {
            micView = new EventTipPopup(this);
        }
        micView.show();
    }

    @Override
    public void onRelationshipLevelup(WebSocketMessageController.RelationshipLevelup msg) {

    }

    @Override
    public void onChangeMic(WebSocketMessageController.ChangeMicMsg changeMsg) {
    }

    @Override
    public void onControlMic(WebSocketMessageController.ControlMicMsg msg) {
        Logger.debug(logTag, " onReceiveControlMic:" + msg.autoswitch);
        // The server's autoswitch value restarts the countdown; a value of zero or less hides it
        // instead.
        remainTime = msg.autoswitch;
        showRemainTimeView(true);
    }

    @Override
    public void onChangePublishAddr(WebSocketMessageController.ChangePublishAddrModel msg) {
        Logger.debug(logTag, " onReceiveChangePubAddr:" + msg.autoswitch);
        // A new publish address also moves the live anchor id to the message's user before the
        // countdown restarts.
        LiveMicManager.getInstance().setCurLiveAnchorId(msg.userid);
        remainTime = msg.autoswitch;
        showRemainTimeView(true);
    }

    @Override
    public void onFinishMic(WebSocketMessageController.FinishMicModel msg) {
        // Manager state and the publisher's rank content are cleared before the base class handles
        // the finish.
        LiveMicManager.getInstance().finishMic();
        publisher.setRankContent("");
        super.onFinishMic(msg);
    }

    @Override
    protected void buildOptionItems() {
        optionItems.clear();
        // The audio effect entry is always present, and the camera switch and mirror entries
        // appear only while the publisher's camera is enabled.
        optionItems.add(new LiveMenuItem(R.drawable.el_live_room_opt_audio_effect, R.string.live_room_opt_audio_effect, onSongClickListener));

        if (publisher != null && publisher.isCameraEnabled()) {
            optionItems.add(new LiveMenuItem(R.drawable.el_live_room_opt_switch_camera, R.string.live_room_opt_camera, switchCameraListener));
            optionItems.add(new LiveMenuItem(R.drawable.el_live_room_opt_anchor_mirror, R.string.live_room_opt_video_mirroring_off, mirrorOptionListener));
        }

        // The seat-effects entry shows the open or closed label according to the current
        // showSeatEffects value.
        optionItems.add(new LiveMenuItem(R.drawable.el_live_room_opt_anchor_car, showSeatEffects ? R.string.live_room_opt_car_open : R.string.live_room_opt_car_close, carListener));

    }

    /**
     * 将入口放到主播信息栏下方、靠左显示
     */
    @Override
    protected void onEntryPointsLoaded() {
        if (entryPointView == null) {
            return;
        }

        if (entryPointContainer != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) entryPointContainer.getLayoutParams();
            // Top margin is 95 dp while the mini player is visible and 35 dp otherwise.
            params.topMargin = SizeUtils.dip2px(miniPlayerVisible ? 95.0F : 35.0F);
            params.leftMargin = SizeUtils.dip2px(10.0F);
            params.addRule(RelativeLayout.BELOW, R.id.live_room_rl_anchor_profile);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            // The right-align and top-align rules are removed so that they do not override the
            // left alignment and the below rule added above.
            params.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.removeRule(RelativeLayout.ALIGN_TOP);

            entryPointContainer.setLayoutParams(params);
        }
    }

    @Override
    public <T> boolean dispatch(int type, T event) {
        // Short-circuit: an event the mic dispatcher handles never reaches the base class.
        return eventHelper.dispatch(type, event) || super.dispatch(type, event);
    }

    @Override
    public void onRedPacket(WebSocketMessageController.RedPacketMsg msg) {
        // Only the "send" subtype opens the popup, which takes its session from the manager; every
        // red packet message, of any subtype, is still added to the message list.
        if (msg.subtype.equals("send")) {
            showRedPacket(msg, new RedPacketPopup.SessionProvider() {
                @Override
                public SessionInfo getSession() {
                    return LiveMicManager.getInstance().getSessionInfo();
                }
            });
        }

        addRedPacketMessage(msg);
    }

}
