/*
 * Binds one short-video item in a vertical feed: bindData fills the anchor, caption, topic, gift
 * ticker, like and follow widgets from a VideoInfoEntity and hands the video URL to a
 * ReplayPlayerView that draws into the item's TextureView. Taps on the item's controls go through
 * onClick, which either calls ShortVideoActionHelper directly or forwards to an
 * OnVideoActionListener set by the owner. The public updateLikeState, updateFollowState and
 * incrementCommentCount let the owner refresh the item after such an action. While the view is
 * attached, a local broadcast receiver pauses, resumes or releases the player, with resume and
 * release filtered by tab name and adapter position. The flags skipNextToggle, likeInFlight,
 * pendingAnimation and animating are shared between clicks, timers, animations and broadcasts and
 * decide what each of them does.
 */
package com.obtara.easylive.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.TextureView;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavio.blankj.utilcode.util.ScreenUtils;
import com.tortavio.volley.toolbox.multipart.UrlEncodingHelper;
import com.tortavio.weex.util.WeexUtil;
import com.obtara.easylive.appunion.R;
import com.obtara.easylive.base.BaseFragment;
import com.obtara.easylive.config.Logger;
import com.obtara.easylive.global.GlobalConfigManager;
import com.obtara.easylive.global.UserSession;
import com.obtara.easylive.live.helper.ZanAnimationHolder;
import com.obtara.easylive.live.view.PraisePostView;
import com.obtara.easylive.model.SimpleUserInfo;
import com.obtara.easylive.model.shortvideo.VideoInfoEntity;
import com.obtara.easylive.net.manager.ImageManager;
import com.obtara.easylive.net.network.NetworkMonitor;
import com.obtara.easylive.pages.main.fragments.FollowedVideoFragment;
import com.obtara.easylive.pages.main.fragments.RecommendVideoFragment;
import com.obtara.easylive.pages.main.helpers.ShortVideoActionHelper;
import com.obtara.easylive.pages.player.ReplayPlayerView;
import com.obtara.easylive.ui.widget.ScrollableSeekBar;
import com.obtara.easylive.ui.widget.VerticalScrollTextview;
import com.obtara.easylive.utils.CommonUtil;
import com.obtara.easylive.utils.EmptyUtils;
import com.obtara.easylive.utils.LocalBroadcastUtils;
import com.obtara.easylive.utils.ResourceUtils;
import com.obtara.easylive.utils.SchemeRouter;
import com.obtara.easylive.utils.SizeUtils;
import com.obtara.easylive.utils.StatsUtils;
import com.obtara.easylive.utils.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 视频信息绑定
 */
public class ShortVideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private static final String LOG_TAG = "f";
    /**
     * Null whenever the item view is detached; registerReceiver creates and registers a new one on
     * the next attach.
     */
    private VideoBroadcastReceiver broadcastReceiver;
    private ReplayPlayerView playerController;
    /**
     * Set by a comment tap. While it is set, togglePlayback on a playing video only clears it
     * instead of pausing, and the pause broadcast returns early; the pause broadcast never clears
     * it.
     */
    private boolean skipNextToggle;
    private ImageView zanIcon;
    private View loadingView;
    /**
     * One AnimatorSet, created in the constructor and reused by every playLikeAnimation call;
     * updateLikeState cancels it if the nudge is still running.
     */
    private AnimatorSet animatorSet;
    /**
     * Re-armed by each bindData and cleared when the nudge starts, so the like icon nudges at most
     * once per bound video.
     */
    private boolean pendingAnimation;
    private Activity activity;
    private boolean animating;
    private ShortVideoActionHelper interactionHelper;
    /**
     * Blocks repeated like taps until updateLikeState clears it, either at once or after the like
     * frame animation ends.
     */
    private boolean likeInFlight;
    /**
     * onStart hides the loading indicator; onStop marks the bound entity as watched to the end,
     * and the null check covers a stop before any bindData.
     */
    private ReplayPlayerView.PlaybackCallback playerStateListener = new ReplayPlayerView.PlaybackCallback() {
        @Override
        public void onStart() {
            loadingView.setVisibility(View.GONE);
        }

        @Override
        public void onStop() {
            if (videoInfo != null) {
                videoInfo.setmWatchFinished(1);
            }
        }
    };

    private ImageView livingIcon;
    private TextureView videoTextureView;
    private ImageView headPhotoView;
    private ImageView followIcon;
    private ImageView chatIcon;
    private TextView nameText;
    private TextView descriptionText;
    private TextView topicText;
    private TextView contributionText;
    private TextView likeCountText;
    private TextView commentCountText;
    private ScrollableSeekBar seekBar;
    private ImageView playButton;
    private ImageView zanAnimIcon;
    private OnVideoActionListener actionListener;
    private VideoInfoEntity videoInfo;
    public PraisePostView praiseView;
    /**
     * Adapter position from the last bindData, compared with the "position" extra of resume and
     * release broadcasts.
     */
    private int position;
    private ZanAnimationHolder liveEnterHelper;
    private ImageView backIcon;
    private FrameLayout animContainer;
    public VerticalScrollTextview giftTextView;
    /**
     * Passed to ShortVideoActionHelper and checked with instanceof on resume, so only holders of
     * the fragment matching the broadcast's tab react.
     */
    private final BaseFragment fragment;

    public ShortVideoViewHolder(View itemView, BaseFragment fragment) {
        super(itemView);
        animatorSet = new AnimatorSet();
        activity = (Activity) itemView.getContext();
        // Must be assigned before initViews, which builds ShortVideoActionHelper from this
        // fragment; the cast above requires the item's Context to be an Activity.
        this.fragment = fragment;
        initViews(itemView);
        liveEnterHelper = new ZanAnimationHolder(itemView.getContext());
        // The holder hears the video broadcasts only while its view is on a window: a detached
        // view's player is released with its surface, and a closed screen's holders hear none.
        itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                registerReceiver();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Clearing the reference lets the next attach's registerReceiver build and
                // register a fresh receiver.
                LocalBroadcastUtils.unregisterReceiver(broadcastReceiver);
                broadcastReceiver = null;
            }
        });
    }

    /**
     * Called by a tap on the item background and by resume broadcasts. A video that is not playing
     * is resumed and the play button hidden; a playing one is paused with the button shown, unless
     * skipNextToggle is set, in which case only the flag is cleared and playback goes on.
     */
    private void togglePlayback() {
        Logger.log(LOG_TAG, "singleClickHandle");
        if (playerController.isPlaying()) {
            if (skipNextToggle) {
                skipNextToggle = false;
            } else {
                playerController.pause();
                playButton.setVisibility(View.VISIBLE);
            }
        } else {
            playerController.resume();
            playButton.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up every child view once per holder and routes most taps to this holder's onClick; the
     * duration text and share icon are kept only as locals because they are only handed to the
     * player or wired here.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initViews(View parentView) {
        livingIcon = (ImageView) parentView.findViewById(R.id.el_video_living_iv);
        livingIcon.setOnClickListener(this);
        TextView durationText = (TextView) parentView.findViewById(R.id.video_seekbar_duration);
        animContainer = (FrameLayout) parentView.findViewById(R.id.el_video_zan_anim_container);
        zanIcon = (ImageView) parentView.findViewById(R.id.el_video_zan_iv);
        likeCountText = (TextView) parentView.findViewById(R.id.el_video_zan_tv);
        zanIcon.setOnClickListener(this);
        commentCountText = (TextView) parentView.findViewById(R.id.el_video_discuss_tv);
        commentCountText.setOnClickListener(this);
        ImageView shareIcon = (ImageView) parentView.findViewById(R.id.el_video_share_iv);
        shareIcon.setOnClickListener(this);
        chatIcon = (ImageView) parentView.findViewById(R.id.el_video_chat_iv);
        chatIcon.setOnClickListener(this);
        praiseView = (PraisePostView) parentView.findViewById(R.id.el_video_gift_iv);
        praiseView.setOnClickListener(this);
        giftTextView = (VerticalScrollTextview) parentView.findViewById(R.id.el_video_gift_tv);
        giftTextView.setText(12, 0, Color.WHITE);
        giftTextView.setTextStillTime(3000);
        giftTextView.setAnimTime(500);
        giftTextView.setOnItemClickListener(new VerticalScrollTextview.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
            }
        });
        headPhotoView = (ImageView) parentView.findViewById(R.id.el_video_headphoto_iv);
        headPhotoView.setOnClickListener(this);
        followIcon = (ImageView) parentView.findViewById(R.id.el_video_follow_iv);
        followIcon.setOnClickListener(this);
        nameText = (TextView) parentView.findViewById(R.id.el_video_name_tv);
        nameText.setOnClickListener(this);
        descriptionText = (TextView) parentView.findViewById(R.id.el_video_description_tv);
        topicText = (TextView) parentView.findViewById(R.id.el_video_topic_tv);
        contributionText = (TextView) parentView.findViewById(R.id.el_video_contributon_tv);
        contributionText.setOnClickListener(this);
        zanAnimIcon = (ImageView) parentView.findViewById(R.id.el_video_zan_anim_iv);
        interactionHelper = new ShortVideoActionHelper(fragment);
        videoTextureView = (TextureView) parentView.findViewById(R.id.video_tv);
        RelativeLayout parentRl = (RelativeLayout) parentView.findViewById(R.id.video_parent_rl);
        // A tap anywhere on the item background toggles playback instead of going through onClick.
        parentRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayback();
            }
        });

        seekBar = (ScrollableSeekBar) parentView.findViewById(R.id.video_seek_bar);
        seekBar.setProgress(0);

        loadingView = parentView.findViewById(R.id.video_loadingView);
        playButton = (ImageView) parentView.findViewById(R.id.video_play_btn);
        playerController = new ReplayPlayerView();
        playerController.setPlaybackCallback(playerStateListener);
        // From here on the player drives the seek bar, play button and duration text itself.
        playerController.bindViews(videoTextureView, seekBar, playButton, durationText);
        playerController.setProgressListener(new ReplayPlayerView.ProgressListener() {
            @Override
            public void onPlayElapsed(long elapsedTime) {
                // Adds each reported slice to the entity's watch time, which bindData resets to 0;
                // this reads videoInfo, so it relies on bindData having run before playback.
                videoInfo.setmWatchTime(videoInfo.getmWatchTime() + elapsedTime);
            }

            @Override
            public void onPlayProgress(int progress) {
                // Once reported progress reaches 10000 the like icon gets its nudge;
                // playLikeAnimation itself limits this to once per bind and skips videos already
                // liked.
                if (progress >= 10000) {
                    playLikeAnimation(zanIcon);
                }
            }
        });

        backIcon = (ImageView) parentView.findViewById(R.id.el_video_back_iv);
        // Forwards the navigation bar's shown or hidden state to the player; the null checks cover
        // callbacks arriving when no player is set.
        ScreenUtils.setNavigationListener(parentView, new ScreenUtils.NavigationListener() {
            @Override
            public void show() {
                if (playerController != null) {
                    playerController.setNavigationBarShown(true);
                }
            }

            @Override
            public void hide() {
                if (playerController != null) {
                    playerController.setNavigationBarShown(false);
                }
            }
        });
    }

    /**
     * 根据业务调整back 按钮显示隐藏、底部栏位置
     */
    protected void adjustLayoutForBackButton() {
        // Reads videoInfo, so it needs a prior bindData; it also runs on every resume broadcast.
        // An empty selected video id hides the back button and sets bottom margins of 50dp for the
        // seek bar, 72dp for the chat icon and 61dp for the topic; a non-empty id shows the back
        // button and uses 19dp, 36dp and 36dp instead.
        if (TextUtils.isEmpty(videoInfo.getmSelectVideoId())) {
            backIcon.setVisibility(View.GONE);
            // Clearing the listener keeps a recycled holder from carrying a back action over from
            // an earlier item.
            backIcon.setOnClickListener(null);
            RelativeLayout.LayoutParams seekBarLP = (RelativeLayout.LayoutParams) seekBar.getLayoutParams();
            seekBarLP.bottomMargin = SizeUtils.dip2px(50f);
            seekBar.setLayoutParams(seekBarLP);
            ConstraintLayout.LayoutParams ivC = (ConstraintLayout.LayoutParams) chatIcon.getLayoutParams();
            ivC.bottomMargin = SizeUtils.dip2px(72f);
            chatIcon.setLayoutParams(ivC);
            ConstraintLayout.LayoutParams ivT = (ConstraintLayout.LayoutParams) topicText.getLayoutParams();
            ivT.bottomMargin = SizeUtils.dip2px(61f);
            topicText.setLayoutParams(ivT);
        } else {
            backIcon.setVisibility(View.VISIBLE);
            backIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onBackClicked();
                    }
                }
            });
            RelativeLayout.LayoutParams seekBarLP = (RelativeLayout.LayoutParams) seekBar.getLayoutParams();
            seekBarLP.bottomMargin = SizeUtils.dip2px(19f);
            seekBar.setLayoutParams(seekBarLP);
            ConstraintLayout.LayoutParams ivC = (ConstraintLayout.LayoutParams) chatIcon.getLayoutParams();
            ivC.bottomMargin = SizeUtils.dip2px(36f);
            chatIcon.setLayoutParams(ivC);
            ConstraintLayout.LayoutParams ivT = (ConstraintLayout.LayoutParams) topicText.getLayoutParams();
            ivT.bottomMargin = SizeUtils.dip2px(36f);
            topicText.setLayoutParams(ivT);
        }
    }

    /**
     * The offline toast shows even for a null entity, which returns early and leaves the previous
     * item's content on screen. adjustLayoutForBackButton and updateLikeState both read
     * this.videoInfo, so the assignment must come before them.
     */
    public void bindData(VideoInfoEntity videoInfo, int position) {
        if (!NetworkMonitor.isNetworkAvailable()) {
            ToastUtil.showLongToast("网络无连接");
        }
        if (EmptyUtils.isNull(videoInfo)) {
            return;
        }
        pendingAnimation = true;
        this.position = position;
        this.videoInfo = videoInfo;
        // Watch counters restart at 0 for each showing, so time from an earlier bind of the same
        // entity is dropped.
        this.videoInfo.setmWatchTime(0);
        this.videoInfo.setmWatchFinished(0);
        SimpleUserInfo userInfo = videoInfo.getAnchorInfo();
        adjustLayoutForBackButton();
        interactionHelper.setVideo(this.videoInfo);
        // Passing false sets the like background at once without the frame animation and clears
        // likeInFlight left from a previous item.
        updateLikeState(this.videoInfo, false);
        commentCountText.setText(CommonUtil.formatCount(videoInfo.getCommentnum()));
        // A missing anchor passes an empty URL together with the default header placeholder.
        ImageManager.loadUrlWithPlaceholder(activity, headPhotoView, userInfo == null ? "" : userInfo.getHeadPhoto(),
                R.drawable.el_default_header, ImageManager.ImageType.SMALL);
        contributionText.setText(activity.getString(R.string.el_video_gift_description, CommonUtil.formatCount(videoInfo.getPoints())));
        // Both "\r\n" and "\n" are removed, so a title "a\r\nb" shows as "ab".
        descriptionText.setText(TextUtils.isEmpty(videoInfo.getTitle()) ? "" : videoInfo.getTitle().replaceAll("(\\r\\n|\\n)", ""));
        if (TextUtils.isEmpty(videoInfo.getTopic())) {
            // INVISIBLE rather than GONE keeps the topic's space, so views constrained to it do
            // not move.
            topicText.setVisibility(View.INVISIBLE);
        } else {
            topicText.setVisibility(View.VISIBLE);
            topicText.setText(videoInfo.getTopic());
        }
        // A null or empty gift list clears the ticker's list and shows a fixed prompt in its own
        // color; otherwise the messages cycle in white.
        if (videoInfo.getmVideoGiftMsg() == null || videoInfo.getmVideoGiftMsg().size() < 1) {
            Html.fromHtml("<font color='#ffc000'>点击礼物为TA助力</font>");
            giftTextView.setTextList(new ArrayList<String>());
            giftTextView.setText(Html.fromHtml("<font color='#ffc000'>点击礼物为TA助力</font>"));
        } else {
            giftTextView.setTextColor(ResourceUtils.getColor(R.color.el_white));
            giftTextView.setTextList(videoInfo.getmVideoGiftMsg());
        }
        nameText.setText(userInfo == null ? "" : userInfo.getNickName());
        updateFollowState(this.videoInfo, false);
        videoTextureView.setTag(position);
        // The new URL is handed to the player, then the play button is hidden and the seek bar
        // reset to 0 for this item.
        playUrl(videoInfo.getUrl());
        playButton.setVisibility(View.GONE);
        seekBar.setProgress(0);
    }

    public void playUrl(String videoUrl) {
        playerController.setDataSource(videoUrl);
    }

    /**
     * Listens for three local actions, pause, resume and release, all handled by
     * VideoBroadcastReceiver.
     */
    public void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.obtara.easylive.broadcastshort_video_need_pause");
        filter.addAction("com.obtara.easylive.broadcastshort_video_need_resume");
        filter.addAction("com.obtara.easylive.broadcastshort_video_need_release");
        // The receiver is registered once until the view leaves the window; later calls build a
        // filter and do nothing else.
        if (broadcastReceiver == null) {
            broadcastReceiver = new VideoBroadcastReceiver();
            LocalBroadcastUtils.registerReceiver(broadcastReceiver, filter);
        }
    }


    /**
     * Does nothing without an entity or anchor. A nonzero session id means the anchor is live, so
     * a live-room URI with the anchor's user id and session id is routed; otherwise the anchor's
     * page is opened by user id.
     */
    private void openAnchorRoom() {
        if (videoInfo == null || videoInfo.getAnchorInfo() == null) return;
        SimpleUserInfo userInfo = videoInfo.getAnchorInfo();
        if (userInfo.getSessionid() != 0) {
            SchemeRouter.handleUri(activity, "xiaochangmars://?ac=live&uid=" + videoInfo.getAnchorInfo().getUserId() + "&sid=" + videoInfo.getAnchorInfo().getSessionid());
        } else {
            SchemeRouter.openMyLiveWeex(activity, videoInfo.getAnchorInfo().getUserId());
        }
    }

    /**
     * Dispatches by view id. Gift, follow and like go through actionListener and are dropped when
     * none is set; comment, share and chat call the helper directly; the contribution text opens a
     * rank page.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.el_video_gift_iv) {
            if (actionListener != null) {
                actionListener.onGiftClicked(position);
            }
        } else if (id == R.id.el_video_discuss_tv) {
            StatsUtils.onEvent(activity, "video_comment_click");
            interactionHelper.openComments();
            // Keeps the next background tap, and any pause broadcast in between, from pausing a
            // video that is still playing.
            skipNextToggle = true;
        } else if (id == R.id.el_video_share_iv) {
            StatsUtils.onEvent(activity, "video_share_click");
            interactionHelper.share();
        } else if (id == R.id.el_video_contributon_tv) {
            // Builds a JSON object with the video id and anchor id via Gson, URL-encodes it as
            // UTF-8 and appends it as the params argument to the rank page URI from the server
            // config.
            Map<String, Object> paramMap = new HashMap<>();
            paramMap.put("videoid", videoInfo.getId());
            paramMap.put("userid", videoInfo.getAnchorid());
            String param = WeexUtil.getGson().toJson(paramMap);
            String encode = UrlEncodingHelper.encode(param, "utf-8");
            SchemeRouter.handleUri(activity, GlobalConfigManager.getInstance().getServerConfig().getWeexResource().elShortVideoRank + "&params=" + encode);
        } else if (id == R.id.el_video_chat_iv) {
            StatsUtils.onEvent(activity, "video_chat_click");
            String anchorId = videoInfo.getAnchorid();
            // Compares the anchor id string with the current user's id turned into a string;
            // anchor "1024" and user id 1024 match, so the toast shows and no chat opens.
            if (anchorId.equals(String.valueOf(UserSession.getUserInfo().getUserId()))) {
                ToastUtil.showShortToast("亲，不能自己和自己聊天哟");
                return;
            }
            interactionHelper.openNotice();
        } else if (id == R.id.el_video_headphoto_iv || id == R.id.el_video_name_tv) {
            // Avatar and name both lead to the anchor, live room or page.
            openAnchorRoom();
        } else if (id == R.id.el_video_follow_iv) {
            StatsUtils.onEvent(activity, "video_attention_click");
            if (actionListener != null) {
                actionListener.onFollowClicked(videoInfo, position);
            }
        } else if (id == R.id.el_video_zan_iv) {
            // The stats event follows the state before the tap: a liked video logs the cancel-like
            // event, any other the like event.
            if (!likeInFlight) {
                likeInFlight = true;
                if (videoInfo.isCommended()) {
                    StatsUtils.onEvent(activity, "video_cancellike_click");
                } else {
                    StatsUtils.onEvent(activity, "video_like_click");
                }
                if (actionListener != null) {
                    actionListener.onLikeClicked(videoInfo, position);
                }
            }
        }
    }

    public void setActionListener(OnVideoActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @SuppressLint("CheckResult")
    public void updateFollowState(VideoInfoEntity videoInfo, boolean needAnimation) {
        if (videoInfo == null || videoInfo.getAnchorInfo() == null) {
            return;
        }
        SimpleUserInfo mAnchorInfo = videoInfo.getAnchorInfo();
        if (mAnchorInfo != null && mAnchorInfo.getSessionid() != 0) {//正在直播显示livingIcon隐藏followIcon
            followIcon.setVisibility(View.GONE);
            livingIcon.setVisibility(View.VISIBLE);
            // The living icon's background must be an AnimationDrawable for this cast to work.
            AnimationDrawable animationLiving = (AnimationDrawable) livingIcon.getBackground();
            animationLiving.start();
            return;
        }
        livingIcon.setVisibility(View.GONE);
        if (mAnchorInfo != null && (mAnchorInfo.getUserId() == UserSession.getUserInfo().userId || videoInfo.getAnchorInfo().getIsfollow() == 1)) {
            //关注对象是自己或已经关注的显露已关注状态
            if (needAnimation) {
                followIcon.setImageResource(R.drawable.el_short_video_followed);
                // Emits once after 2000 ms and hides the icon on the main thread, so the followed
                // image stays visible for those 2 seconds.
                Observable.timer(2000, TimeUnit.MILLISECONDS)
                        .subscribeOn(Schedulers.newThread()).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        followIcon.setVisibility(View.GONE);
                    }
                });
            } else {
                followIcon.setImageResource(R.drawable.transparent_background);
                followIcon.setVisibility(View.GONE);
            }
        } else {
            //还未关注时展示未关注
            followIcon.setVisibility(View.VISIBLE);
            followIcon.setImageResource(R.drawable.el_video_unfollowed_icon);
        }
    }

    /**
     * Parses the raw count, with empty taken as 0, so "9" becomes "10"; text that is not a plain
     * integer throws NumberFormatException. The new count is written without formatCount, unlike
     * in bindData.
     */
    public void incrementCommentCount() {
        int val = Integer.parseInt(TextUtils.isEmpty(videoInfo.getCommentnum()) ? "0" : videoInfo.getCommentnum());
        videoInfo.setCommentnum(String.valueOf(val + 1));
        commentCountText.setText(videoInfo.getCommentnum());
    }

    @SuppressLint("CheckResult")
    public void updateLikeState(final VideoInfoEntity videoInfo, boolean isFavorite) {
        zanIcon.setTag(this.videoInfo.getId());
        if (isFavorite) {
            if (animating) {
                animatorSet.cancel();
            }
            zanIcon.clearAnimation();
            AnimationDrawable animationDrawable = (AnimationDrawable) zanIcon.getBackground();
            animationDrawable.start();//开启播放
            Observable.timer(animationDrawable.getNumberOfFrames() * 33, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {
                            // The tag check keeps a holder rebound to another video during the
                            // animation from getting this video's background.
                            if (videoInfo.getId().equals(zanIcon.getTag().toString())) {
                                // A liked video gets the cancel-like animation and any other the
                                // like animation; both must be AnimationDrawables for the cast
                                // when the next like plays.
                                zanIcon.setBackgroundResource(videoInfo.isCommended() ? R.drawable.el_video_cancle_zan_anim : R.drawable.el_video_zan_anim);
                            }
                            likeInFlight = false;
                        }
                    });
        } else {
            likeInFlight = false;
            zanIcon.setBackgroundResource(videoInfo.isCommended() ? R.drawable.el_video_cancle_zan_anim : R.drawable.el_video_zan_anim);
        }
        likeCountText.setText(CommonUtil.formatCount(videoInfo.getCommendnum()));
        likeCountText.setTag(videoInfo.getCommendnum());
    }

    /**
     * Runs only while pendingAnimation is set and the video is not liked. Both scales pass through
     * nine values, so eight linear segments share 2400 ms, 300 ms each, ending back at 1.
     */
    private void playLikeAnimation(View view) {
        if (pendingAnimation && !videoInfo.isCommended()) {
            pendingAnimation = false;
            ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(view, "scaleX", 1f, 1.1f, 0.9f, 1.1f, 0.9f, 1.1f, 0.9f, 1.1f, 1f);
            ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(view, "scaleY", 1f, 1.1f, 0.9f, 1.1f, 0.9f, 1.1f, 0.9f, 1.1f, 1f);
            animatorSet.playTogether(objectAnimatorX, objectAnimatorY);
            animatorSet.setDuration(1200 * 2);
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    // The animating flag tells updateLikeState whether the shared set needs
                    // cancelling before the like animation.
                    animating = true;
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    animating = false;
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            animatorSet.setInterpolator(new LinearInterpolator());
            animatorSet.start();
        }
    }

    /**
     * Actions the holder leaves to its owner; entity and position are passed so the owner can
     * update the item and call back into it.
     */
    public interface OnVideoActionListener {
        void onFollowClicked(VideoInfoEntity entity, int position);

        void onLikeClicked(VideoInfoEntity entity, int position);

        void onGiftClicked(int position);

        void onBackClicked();
    }


    /**
     * Inner class, so it reads and changes this holder's player, position, flags and views
     * directly.
     */
    class VideoBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.obtara.easylive.broadcastshort_video_need_pause".equals(action)) {
                // A pause is ignored while skipNextToggle is set, and does nothing when the video
                // is not playing.
                if (skipNextToggle) {
                    return;
                }
                if (playerController == null) {
                    return;
                }
                if (playerController.isPlaying()) { //暂停
                    playerController.pause();
                    playButton.setVisibility(View.VISIBLE);
                }

            } else if ("com.obtara.easylive.broadcastshort_video_need_resume".equals(action)) {
                // Resume re-applies the back button layout first, which reads videoInfo.
                adjustLayoutForBackButton();
                String menu = intent.getStringExtra("tab");
                // Without a "position" extra every attached holder goes on; with one, only the
                // holder at that position does.
                if (intent.hasExtra("position")) {
                    int curPostion = intent.getIntExtra("position", 0);
                    if (position != curPostion) {
                        //当前holder,未在显示中
                        Logger.log(LOG_TAG, "mposition:" + position + ",curPostion:" + curPostion);
                        return;
                    }
                }
                Logger.log(LOG_TAG, "SHORT_VIDEO_NEED_RESUME:" + menu + "position:" + position);
                // Only "recommend" and "follow" tabs act, each only for its fragment type.
                // togglePlayback resumes a paused video but pauses a playing one unless
                // skipNextToggle is set.
                if ("recommend".equals(menu)) {
                    if (fragment instanceof RecommendVideoFragment) {
                        togglePlayback();
                    }
                } else if ("follow".equals(menu)) {
                    if (fragment instanceof FollowedVideoFragment) {
                        togglePlayback();
                    }
                }

            } else if ("com.obtara.easylive.broadcastshort_video_need_release".equals(action)) {
                String menu = intent.getStringExtra("tab");
                // Same position filter as resume, but the tab is only logged, not checked.
                if (intent.hasExtra("position")) {
                    int curPostion = intent.getIntExtra("position", 0);
                    if (position != curPostion) {
                        //当前holder,未在显示中
                        Logger.log(LOG_TAG, "mposition:" + position + ",curPostion:" + curPostion);
                        return;
                    }
                }
                Logger.log(LOG_TAG, "SHORT_VIDEO_NEED_RELEASE:" + menu + "position:" + position);
                if (playerController != null) {
                    // Only a playing player is released; a paused or stopped one is left as it is.
                    if (playerController.isPlaying()) {
                        playerController.release();
                    }
                }
            }
        }
    }
}
