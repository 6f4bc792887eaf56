/*
 * Drives the audience side of a queued-mic live room. It reacts to mic socket events and keeps the
 * speaker name, follow button, rank entry, tip popup and switch countdown in step with the
 * LiveMicManager singleton. Events reach the listener methods through micEventHandler first, and
 * the inherited dispatch handles the rest. Several paths end in showGiftBadge, which stops the
 * countdown, rewrites the anchor name and recomputes the follow button. popularLayout's tag
 * carries the current anchor user id between onChangeMic, refreshAnchorInfo, showRankEntry and
 * onFinishMyMic. onViewReady must run before events arrive, since it finds the views, creates the
 * countdown handler and registers the manager listener that onDestroyView removes.
 */
package com.obtara.easylive.live.receiver.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavio.blankj.utilcode.util.SPUtils;
import com.tortavio.live.R;
import com.tortavio.volley.error.VolleyError;
import com.obtara.easylive.api.ApiClient;
import com.obtara.easylive.config.Logger;
import com.obtara.easylive.global.GlobalConfigManager;
import com.obtara.easylive.live.controller.PopularGiftManager;
import com.obtara.easylive.live.controller.WebSocketMessageController.AlertMsg;
import com.obtara.easylive.live.controller.WebSocketMessageController.ChangeMicMsg;
import com.obtara.easylive.live.controller.WebSocketMessageController.ChangePublishAddrModel;
import com.obtara.easylive.live.controller.WebSocketMessageController.ControlMicMsg;
import com.obtara.easylive.live.controller.WebSocketMessageController.FinishMyMic;
import com.obtara.easylive.live.controller.WebSocketMessageController.MicInfoListModel;
import com.obtara.easylive.live.controller.WebSocketMessageController.RelationshipLevelup;
import com.obtara.easylive.live.livemsg.MicMessageListener;
import com.obtara.easylive.live.publisher.view.EventTipPopup;
import com.obtara.easylive.live.receiver.activity.LiveMicActivity;
import com.obtara.easylive.live.receiver.gift.LiveMicManager;
import com.obtara.easylive.live.receiver.gift.OnComboSelectedListener;
import com.obtara.easylive.model.EasyLiveMessageGift;
import com.obtara.easylive.model.LiveMessage;
import com.obtara.easylive.model.MicInfo;
import com.obtara.easylive.model.SessionInfo;
import com.obtara.easylive.net.callback.ApiResponseListener;
import com.obtara.easylive.ui.DialogUtils;
import com.obtara.easylive.utils.EmptyUtils;
import com.obtara.easylive.utils.SchemeRouter;
import com.obtara.easylive.utils.SizeUtils;
import com.obtara.easylive.utils.StatsUtils;
import com.obtara.easylive.utils.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

public class LiveMicViewerFragment extends LiveVideoViewerFragment implements MicMessageListener {

    public static final String TAG = "LiveMicViewerFragment";
    protected TextView giftRankText;
    protected ImageView liveRankImg;
    protected View giftRankLayout;
    private String anchorNickname;

    private TextView followAnchorBtn;
    private TextView waitRankText;
    private TextView micTitleText, countdownText;

    /**
     * Tip popup created lazily by onPeerDisconnected or showAnchorProfile and null until then, so
     * hideChatLayout and buildSystemMessage check it before dismissing.
     */
    private EventTipPopup publishViewHelper;
    /**
     * Kept in a field so that onDestroyView can remove the same instance that onViewReady
     * registered with LiveMicManager.
     */
    private OnComboSelectedListener micStateListener;

    /**
     * Routes mic event types to this fragment's MicMessageListener methods; dispatch asks it
     * before the inherited dispatcher.
     */
    private MicMessageListener.MicMessageDispatcher micEventHandler = new MicMessageListener.MicMessageDispatcher(this);
    /**
     * Created in onViewReady; until then applyViewHeight stores the seconds but posts no tick.
     */
    private CountdownHandler countdownHandler;

    /**
     * Finds the mic-room views in the inflated root and wires the follow button and rank entry to
     * micClickListener. giftRankText is looked up inside giftRankLayout, so the layout must be
     * found first.
     */
    private void initDebugViews(View parentView){
        liveRankImg = (ImageView) parentView.findViewById(R.id.live_rank_img);
        giftRankLayout = parentView.findViewById(R.id.live_gift_rank_ly);
        giftRankText = (TextView) giftRankLayout.findViewById(R.id.live_gift_rank_gift);
        waitRankText = (TextView) parentView.findViewById(R.id.wait_rank_text);
        micTitleText = (TextView) parentView.findViewById(R.id.live_room_mic_title);
        countdownText = (TextView) parentView.findViewById(R.id.live_room_mic_time);

        followAnchorBtn = (TextView) parentView.findViewById(R.id.mic_follow_anchor_btn);
        followAnchorBtn.setOnClickListener(micClickListener);
        giftRankLayout.setOnClickListener(micClickListener);
    }

    /**
     * Set on liveRankImg by onBeckoningStop while the user is on mic; it asks for confirmation
     * before leaving the mic queue.
     */
    private View.OnClickListener giveUpClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            updateCarButton();
        }
    };
    /**
     * Set on liveRankImg by onBeckoningStart while the user is not on mic; a click only shows a
     * long error toast.
     */
    private View.OnClickListener publishErrorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ToastUtil.showLongToast(R.string.el_publish_error_mi);
        }
    };
    private View.OnClickListener micClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // The follow button logs a stats event and sends a follow request. The rank entry
            // opens the scheme URI that showGiftRank stored in its tag, and does nothing if no URI
            // was ever stored.
            int id = v.getId();
            if (id == R.id.mic_follow_anchor_btn) {
                StatsUtils.onEventWithLabel(getActivity(), "排麦房间关注主播",getUmengEventName());
                toggleCarAnimation();
            }else if (id == R.id.live_gift_rank_ly){
                if(v.getTag() == null) return;
                String backTarget = (String)v.getTag();
                SchemeRouter.handleUri(getActivity(),backTarget);
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // Each time the fragment starts, it pushes LiveMicManager's cached mic list to the
        // audience list.
        sendChatMessage();

    }

    /**
     * Confirmation dialog in which only the OK button cancels the mic through LiveMicManager; the
     * cancel button just dismisses it.
     */
    private void updateCarButton() {
        DialogUtils.showChoiceDialog(getActivity(), getResources().getString(R.string.cancel_mic_dialog_tip_2), "", getResources().getString(R.string.app_ok), getResources().getString(R.string.app_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LiveMicManager.getInstance().cancelMic();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
    }

    /**
     * Follows the current anchor within this session. On success it marks the activity as followed
     * and recomputes the follow button, which then hides. On an error the listener shows a toast
     * and the followed flag stays unchanged.
     */
    private void toggleCarAnimation() {
        ApiClient.getInstance().getUserApi().followUserInSession(this, LiveMicManager.getInstance().getCurLiveAnchorId(), liveActivity.getSessionInfo()
                .getSessionid(), new ApiResponseListener<String>() {
            @Override
            public void handleResult(String content, VolleyError error) {
                if (error == null && liveActivity != null) {
                    ToastUtil.showShortToast("关注成功！");
                    liveActivity.setFollowed(true);
                    endMultiLive();
                }
            }
        }.enableErrorToast());
    }


    @Override
    protected void onFollowChanged(int countdownSeconds) {
        super.onFollowChanged(countdownSeconds);
        StatsUtils.onEvent(getActivity(), "排麦_关注");
        // The parameter is compared with the current anchor id, so only a follow change for that
        // anchor refreshes the button.
        if(countdownSeconds == LiveMicManager.getInstance().getCurLiveAnchorId()){
            endMultiLive();
        }
    }

    /**
     * Hidden when there is no anchor, shown only when an activity exists and has not followed,
     * hidden otherwise. It returns early until initDebugViews has found the button.
     */
    private void endMultiLive() {
        if(followAnchorBtn == null) return;
        if (LiveMicManager.getInstance().isNoAnchor()) {
            followAnchorBtn.setVisibility(View.GONE);
        }
        else if (liveActivity != null && !liveActivity.isFollowed()) {
            followAnchorBtn.setVisibility(View.VISIBLE);
        } else {
            followAnchorBtn.setVisibility(View.GONE);
        }
    }


    /**
     * Common reset that cancels any queued countdown tick, rewrites the anchor name from the
     * stored nickname, clears the countdown text and recomputes the follow button.
     */
    private void showGiftBadge() {
        if (countdownHandler != null) {
            countdownHandler.removeCallbacksAndMessages(null);
        }
        isSpeakingCooldown();
        countdownText.setText("");
        endMultiLive();
    }

    /**
     * Shows countdownSeconds in the mic time colour; each tick calls it after the decrement.
     */
    public void stopLayer() {
        countdownText.setTextColor(getResources().getColor(R.color.el_mic_time));
        countdownText.setText(getString(R.string.mic_end_time, countdownSeconds));
    }

    /**
     * Remaining seconds of the switch countdown; 0 means the next tick ends it.
     */
    private int countdownSeconds = 0;
    /**
     * Drops any queued tick so two countdowns never overlap, then posts the first tick with no
     * delay. For secs = 3, the ticks at 0 s, 1 s and 2 s show 2, 1 and 0, and the tick at 3 s
     * finds 0 and calls showGiftBadge.
     */
    private void applyViewHeight(int secs) {
        countdownSeconds = secs;
        if (countdownHandler != null) {
            countdownHandler.removeCallbacksAndMessages(null);
            countdownHandler.sendEmptyMessageDelayed(COUNTDOWN, 0);
        }
    }


    /**
     * Both this method and onBeckoningStop leave the view GONE, so they change only its icon and
     * click behaviour.
     */
    private void onBeckoningStart() {
        liveRankImg.setVisibility(View.GONE);
        liveRankImg.setOnClickListener(publishErrorClickListener);
        liveRankImg.setImageResource(R.drawable.el_live_push);
    }

    private void onBeckoningStop() {
        liveRankImg.setVisibility(View.GONE);
        liveRankImg.setOnClickListener(giveUpClickListener);
        liveRankImg.setImageResource(R.drawable.el_live_giveup);
    }

    /**
     * Seeds the chat with the messages kept by LiveMicManager, which resetLiveState replaces with
     * an empty list.
     */
    @Override
    protected List<LiveMessage> getInitialMessages() {
        return LiveMicManager.getInstance().getMessages();
    }


    @Override
    protected int getAnchorId() {
        return LiveMicManager.getInstance().getCurLiveAnchorId();
    }

    /**
     * Message what value for countdown ticks; each tick posts it again to the same handler.
     */
    private static final int COUNTDOWN = 100;

    /**
     * One countdown tick run by CountdownHandler. It reschedules itself only while
     * countdownSeconds is above zero. The chain therefore ends at zero, or earlier when
     * showGiftBadge or applyViewHeight removes the queued message.
     */
    private void onConnectionLost() {
        if (countdownSeconds == 0) {
            showGiftBadge();
        } else {
            if (countdownHandler != null) {
                countdownSeconds--;
                countdownHandler.sendEmptyMessageDelayed(COUNTDOWN, 1000);
                stopLayer();
            }
        }
    }

    /**
     * Returns true only on the first call for the stored preferences and writes false straight
     * away. Later calls, even from a new fragment, return false.
     */
    private boolean onStopped() {
        boolean first = SPUtils.getInstance().getBoolean("first_in_room", true);
        if (first) {
            SPUtils.getInstance().put("first_in_room", false);
        }
        return first;
    }

    /**
     * Shows the session's mic title in place of an anchor name, and does nothing when there is no
     * session info.
     */
    @Override
    protected void updateAnchorName() {
        SessionInfo sessionInfo = LiveMicManager.getInstance().getSessionInfo();
        if (sessionInfo != null) {
            micTitleText.setText(sessionInfo.getMicTitle());
        }
    }

    /**
     * Order matters: super sets up the base views, initDebugViews finds the mic views that the
     * next calls use, and the countdown handler must exist before any event calls applyViewHeight.
     */
    @Override
    protected void onViewReady(View root, Bundle savedInstanceState) {
        super.onViewReady(root, savedInstanceState);
        initDebugViews(root);
        relationshipNameText.setVisibility(View.GONE);
        onBeckoningStart();
        hideChatLayout();

        countdownHandler = new CountdownHandler(this);

        // The count reported by LiveMicManager goes to the message sender as the live id, and then
        // the follow prompt is scheduled.
        micStateListener = new OnComboSelectedListener() {
            @Override
            public void onComboSelected(int count) {
                if(liveMessageSender != null){
                    liveMessageSender.onLiveIdChanged(count);
                }
                onFollowButtonShown();
            }
        };

        LiveMicManager.getInstance().addListener(micStateListener);
    }

    /**
     * First-entry path from refreshAnchorInfo when no mic info exists. It clears the wait text,
     * shows the tip popup (created once), then resets the speaker area.
     */
    private void onPeerDisconnected() {
        setWatermarkText(null);
        if (publishViewHelper == null) {
            publishViewHelper = new EventTipPopup(this);
        }

        publishViewHelper.show();

        showGiftBadge();
    }

    /**
     * Clears the wait text and closes the tip popup if it was ever created.
     */
    private void hideChatLayout() {
        setWatermarkText(null);
        if (publishViewHelper != null) {
            publishViewHelper.dismissTip();
        }
    }

    /**
     * Empty or null text hides waitRankText rather than showing a blank label.
     */
    private void setWatermarkText(String text) {
        if (TextUtils.isEmpty(text)) {
            waitRankText.setVisibility(View.GONE);
        } else {
            waitRankText.setVisibility(View.VISIBLE);
            waitRankText.setText(text);
        }
    }


    private void sendChatMessage() {
        // Nothing happens unless both a cached mic list and an audience controller exist.
        if(LiveMicManager.getInstance() == null) return;
        MicInfoListModel model = LiveMicManager.getInstance().getMicInfoList();
        if (model != null && audienceController != null) {
            audienceController.onReceiveAudienceList(model);
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // On recreation from saved state, it registers this new instance with LiveMicActivity.
        if(savedInstanceState != null){
            if(liveActivity instanceof LiveMicActivity){
                ((LiveMicActivity)liveActivity).setMicViewerFragment(this);
            }
        }
    }


    /**
     * Closes the tip popup, shows the server text in the wait label, then resets the speaker area.
     */
    private void buildSystemMessage(String message) {
        if (publishViewHelper != null) {
            publishViewHelper.dismissTip();
        }
        setWatermarkText(message);
        showGiftBadge();
    }

    /**
     * Speaker change. With both a message and popularLayout present, it shows any text, stores and
     * shows the new nickname, updates the follow button and puts msg.userid in popularLayout's tag
     * for showRankEntry. The 15-second countdown starts in every case, even for a null message.
     */
    @Override
    public void onChangeMic(ChangeMicMsg msg) {

        if(msg != null && popularLayout != null) {
            String showMessage = msg.msg_body;
            if (!TextUtils.isEmpty(showMessage)) {
                buildSystemMessage(showMessage);
            }
            anchorNickname = msg.nickname;
            anchorNameText.setText(anchorNickname);
            endMultiLive();
            popularLayout.setTag(msg.userid);
        }
        countdownSeconds = 15;
        applyViewHeight(countdownSeconds);
    }

    /**
     * A non-empty mic list picks the liveRankImg mode from isOnMic. A null or empty list clears
     * the anchor id, wait text and rank entry, and the nickname is nulled before showGiftBadge so
     * the old name is not written back.
     */
    @Override
    public void onMicInfoList(MicInfoListModel controller) {
        if(audienceController != null) {
            audienceController.onReceiveAudienceList(controller);
        }
        if(controller != null && EmptyUtils.isNotEmpty(controller.micList)) {
            if(LiveMicManager.getInstance().isOnMic()) {
                onBeckoningStop();
            }else {
                onBeckoningStart();
            }
        }else {
            anchorNickname = null;
            LiveMicManager.getInstance().setCurLiveAnchorId(0);
            showGiftBadge();
            setWatermarkText(null);
            showGiftRank(null,null);
            onBeckoningStart();
        }
    }

    /**
     * Writes the no-anchor string when LiveMicManager has no anchor, otherwise the stored
     * nickname, which may be null.
     */
    private void isSpeakingCooldown() {
        anchorNameText.setText(LiveMicManager.getInstance().isNoAnchor() ? getResources().getString(R.string.mic_no_anchor) : anchorNickname);
    }

    /**
     * An autoswitch above zero restarts the countdown, and the follow state for model.userid and
     * the rank entry are refreshed. The model's nickname is used only when none is stored, so a
     * name set by onChangeMic is kept.
     */
    @Override
    public void onChangePublishAddr(ChangePublishAddrModel model) {
        hideChatLayout();
        if (model != null) {
            Logger.log(LiveMicViewerFragment.TAG, "onReceiveChangePubAddr count down:" + model.autoswitch);

            if (model.autoswitch > 0) {
                applyViewHeight(model.autoswitch);
            }
            fetchPkStatus(model.userid);
            registerWordsReceiver();
            endMultiLive();
            if (anchorNickname == null) {
                anchorNickname = model.nickname;
                isSpeakingCooldown();
            }
        }
    }

    /**
     * Empties the stored messages and the chat, and drops every pending message on the inherited
     * handler, including the delayed follow prompt from onFollowButtonShown.
     */
    @Override
    public void resetLiveState() {
        LiveMicManager.getInstance().setMessages(new LinkedList<LiveMessage>());
        if(chatController != null){
            chatController.clear();
        }
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * A result of 1 or 3 counts as followed and any other value as not followed, then the follow
     * button is recomputed; an error changes nothing.
     */
    private void fetchPkStatus(int anchorId) {
        ApiClient.getInstance().getUserApi().checkUserRelation(this, anchorId, new ApiResponseListener<Integer>() {
            @Override
            public void handleResult(Integer result, VolleyError error) {
                if (error == null && liveActivity != null) {
                    liveActivity.setFollowed(result == 1 || result == 3);
                    endMultiLive();
                }
            }
        });

    }

    /**
     * Rank text and link come from LiveMicManager's latest ChangeMicMsg if there is one, otherwise
     * from the session's current mic info. With neither, both stay null and showGiftRank hides the
     * entry.
     */
    private void registerWordsReceiver() {
        ChangeMicMsg msg = LiveMicManager.getInstance().getChangeMicMsg();
        String showContent = null;
        String showUrl = null;

        if (msg != null) {
            showContent = msg.showrankcontent;
            showUrl = msg.showrankurl;
        }else {
            SessionInfo sessionInfo = LiveMicManager.getInstance().getSessionInfo();
            if (sessionInfo != null && sessionInfo.curmicinfo != null) {
                showContent = sessionInfo.curmicinfo.showrankcontent;
                showUrl = sessionInfo.curmicinfo.showrankurl;
            }
        }
        showGiftRank(showContent, showUrl);
    }

    /**
     * Only a gift carrying non-empty rank text updates the rank entry; the popularity value is not
     * used here.
     */
    @Override
    public void updatePopularValue(long popuar, EasyLiveMessageGift father) {
        if (father == null) return;

        if (!TextUtils.isEmpty(father.showrankcontent)) {
            showGiftRank(father.showrankcontent, father.showrankurl);
        }

    }

    /**
     * Empty content hides the entry. A non-empty link replaces the tag, while an empty link leaves
     * any earlier tag in place, and the click handler still opens that earlier link.
     */
    private void showGiftRank(String showContent, String backTarget) {
        if (!TextUtils.isEmpty(showContent)) {
            giftRankLayout.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(backTarget)) {
                giftRankLayout.setTag(backTarget);
            }
            giftRankText.setText(showContent);
        } else {
            giftRankLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Drops queued countdown ticks so that none run onConnectionLost after destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countdownHandler != null) {
            countdownHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Rebuilds the speaker state from the parent LiveMicFragment's session info. When the fragment
     * is detached nothing runs, and without that parent or its session info only super runs.
     */
    @Override
    public void refreshAnchorInfo() {
        if (!isAdded()) {
            return;
        }
        super.refreshAnchorInfo();
        if (getParentFragment() == null || !(getParentFragment() instanceof LiveMicFragment)) {
            return;
        }
        SessionInfo sessionInfo2 = ((LiveMicFragment) getParentFragment()).getSessionInfo();
        if (sessionInfo2 == null) {
            return;
        }
        watermarkText.setVisibility(View.GONE);
        MicInfo micInfo = sessionInfo2.curmicinfo;
        // onStopped is evaluated first, so the first-entry flag is used up on the first refresh
        // even when micInfo exists. The tip popup appears only if that first refresh finds no mic
        // info.
        if(onStopped() && micInfo == null) {
            onPeerDisconnected();
        }
        if (micInfo != null) {
            Logger.log(LiveMicViewerFragment.TAG, " updateContent:" + micInfo.autoswitch);
            if (micInfo.autoswitch > 0) {
                applyViewHeight(micInfo.autoswitch);
            }
            if (micInfo.userinfo != null) {
                anchorNickname = micInfo.userinfo.getNickName();
                if(popularLayout != null){
                    // popularLayout's tag holds the current anchor user id. showRankEntry casts it
                    // to Integer, and onFinishMyMic clears it.
                    popularLayout.setTag(micInfo.userinfo.getUserId());
                }
            }
        }
        // Runs after the nickname and tag are set, so the rank entry, name label and follow button
        // read the updated state.
        registerWordsReceiver();
        isSpeakingCooldown();
        endMultiLive();
        resetFollowState();

        if (liveMessageSender != null && LiveMicManager.getInstance() != null) {
            liveMessageSender.onLiveIdChanged(LiveMicManager.getInstance().getCurLiveAnchorId());
        }
    }

    @Override
    public void showRankEntry() {
        if(popularLayout != null && popularLayout.getTag() != null){
            if(isAdded()){
                PopularGiftManager.getInstance().showPopular((Integer)popularLayout.getTag(), getChildFragmentManager());
            }
        }
    }

    /**
     * Speaker finished: clearing the tag makes showRankEntry do nothing, any screen recording
     * stops, the anchor id becomes 0 and the speaker area resets.
     */
    @Override
    public void onFinishMyMic(FinishMyMic msg) {
        Logger.log(LiveMicViewerFragment.TAG, " onReceiveFinishMyMic");
        if(popularLayout != null){
            popularLayout.setTag(null);
        }
        if (screenRecorder != null) {
            screenRecorder.stopAndClose(false, false);
        }
        LiveMicManager.getInstance().setCurLiveAnchorId(0);
        showGiftBadge();
    }

    @Override
    public void onAlert(AlertMsg msg) {
        Logger.log(LiveMicViewerFragment.TAG, " onReceiveMicAlertMsg");
        // Ignored while detached, since the dialog needs the activity.
        if (!isAdded()) {
            return;
        }
        DialogUtils.showAlertDialog(getActivity(), msg.msg_body, "");
    }

    @Override
    public void onControlMic(ControlMicMsg msg) {

    }

    @Override
    public void onCloseRequested() {
        // While the user is on mic, closing needs confirmation, and OK goes through
        // finishHostActivity so the mic is cancelled; otherwise the inherited close runs.
        if (LiveMicManager.getInstance().isOnMic()) {
            DialogUtils.showConfirmDialog(getActivity(), getResources().getString(R.string.cancel_mic_dialog_tip_1), "", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finishHostActivity();
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
        } else {
            super.onCloseRequested();
        }

    }

    @Override
    public void finishHostActivity() {
        // Cancels the mic first, so leaving the room also leaves the queue.
        LiveMicManager.getInstance().cancelMic();
        super.finishHostActivity();
    }

    @Override
    public void finish() {
        // While on mic, finishing goes through the confirmation dialog in onCloseRequested.
        if (LiveMicManager.getInstance().isOnMic()) {
            onCloseRequested();
        } else {
            finishHostActivity();
        }
    }

    @Override
    protected void showAnchorProfile() {
        if(publishViewHelper == null){
            publishViewHelper = new EventTipPopup(this);
        }
        publishViewHelper.show();
    }

    @Override
    public void onRelationshipLevelup(RelationshipLevelup levelup) {
        //关系升级
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        LiveMicManager.getInstance().removeListener(micStateListener);
    }

    /**
     * Static and holding only a weak reference, so queued ticks do not keep the fragment alive; a
     * tick that arrives after the fragment is gone is dropped.
     */
    public static class CountdownHandler extends Handler {

        WeakReference<LiveMicViewerFragment> fragmentRef;

        private CountdownHandler(LiveMicViewerFragment fragment) {
            this.fragmentRef = new WeakReference<LiveMicViewerFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case COUNTDOWN:
                    if (fragmentRef.get() != null) {
                        fragmentRef.get().onConnectionLost();
                    }
                    break;
            }
        }

    }

    @Override
    protected void startScreenRecord() {
        // Recording is refused with a toast while the room has no anchor.
        if(LiveMicManager.getInstance().isNoAnchor()) {
            ToastUtil.showShortToast(R.string.mic_no_anchor);
        }else {
            super.startScreenRecord();
        }
    }

    @Override
    protected void onFollowButtonShown() {
        // Needs activity configs with a follow entry. Removing and then reposting message 201 on
        // the inherited handler debounces it, so calls less than 100 ms apart lead to one
        // delivery.
        if(GlobalConfigManager.getInstance().getActivityConfigs() == null){
            return;
        }
        if(GlobalConfigManager.getInstance().getActivityConfigs().getFollow() == null){
            return;
        }
        handler.removeMessages(201);
        handler.sendEmptyMessageDelayed(201, 100);
    }

    @Override
    protected void initOperationView() {
        super.initOperationView();
        // Hides the fans-group entry that the inherited operation layer provides.
        operationLayerView.findViewById(R.id.live_viewer_opt_fansgroup).setVisibility(View.GONE);

    }

    @Override
    protected void onEntryPointsLoaded() {
        // Moves the entry point container below the anchor profile at the left edge, 40dp down and
        // 10dp in, and removes right and top alignment rules. It is skipped without session info.
        if(getSessionInfo() == null){
            return;
        }
        if(entryPointContainer != null){
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) entryPointContainer
                    .getLayoutParams();
            layoutParams.topMargin = SizeUtils.dp2px(40f);
            layoutParams.leftMargin = SizeUtils.dp2px(10f);
            layoutParams.addRule(RelativeLayout.BELOW, R.id.live_room_rl_anchor_profile);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.removeRule(RelativeLayout.ALIGN_TOP);
            entryPointContainer.setLayoutParams(layoutParams);
        }
    }

    @Override
    public <T> boolean dispatch(int eventType, T t) {
        // With no activity, the event is reported as handled and dropped; otherwise the inherited
        // dispatch runs only when the mic dispatcher returns false.
        if (liveActivity == null) return true;
        return micEventHandler.dispatch(eventType, t) || super.dispatch(eventType, t);
    }

    @Override
    public int getFloatLayerMode() {
        return 1;
    }

    /**
     * Stats label for this screen, also used by the follow click event.
     */
    @Override
    public String getUmengEventName() {
        return "排麦观众端";
    }

    @Override
    public String getShareEventName() {
        return "排麦用户端直播分享";
    }
}
