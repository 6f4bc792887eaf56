/*
 * Plays a user's short videos one page at a time in a ViewPager, with one shared player whose
 * video view sits in a fixed container behind the pages. onCreate reads the list, start index and
 * owner id from the intent built by newIntent, sets up the pager, title bar, video view and player
 * controller, then plays the start video. Each page change swaps the player's one-item playlist
 * through switchVideo and playUrl. Each page is an InnerFragment with a cover image that hides the
 * video until it loads, and with share and like buttons. Deleting, liking or sharing sets the
 * static dataChanged flag, which finish turns into RESULT_OK for the caller.
 */
package com.obtara.easylive.live.screenrecord.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortavio.live.R;
import com.obtara.easylive.EasyLiveManager;
import com.obtara.easylive.HXShareType;
import com.obtara.easylive.ResultCallback;
import com.obtara.easylive.api.ApiClient;
import com.obtara.easylive.api.ApiObserver2;
import com.obtara.easylive.api.RxTransformers;
import com.obtara.easylive.base.BaseFragment;
import com.obtara.easylive.base.EasyliveActivity;
import com.obtara.easylive.global.UserSession;
import com.obtara.easylive.live.replay.player.DefaultVideoPlayerSurfaceView;
import com.obtara.easylive.live.replay.player.ReplayPlayerController;
import com.obtara.easylive.live.screenrecord.LiveReportDialogHelper;
import com.obtara.easylive.model.ElExtraData;
import com.obtara.easylive.model.personal.ShortVideo;
import com.obtara.easylive.model.user.BaseCommonResponse;
import com.obtara.easylive.net.manager.ImageManager;
import com.obtara.easylive.ui.ActionSheet;
import com.obtara.easylive.ui.DialogUtils;
import com.obtara.easylive.utils.AppContextHolder;
import com.obtara.easylive.utils.EmptyUtils;
import com.obtara.easylive.utils.ScreenObserverUtil;
import com.obtara.easylive.utils.SerializableUtils;
import com.obtara.easylive.utils.StatsUtils;
import com.obtara.easylive.utils.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ScreenRecordPlayerActivity extends EasyliveActivity {

    /**
     * Page shown first, taken from the "index" extra; 0 when absent.
     */
    private int startIndex = 0;
    private ArrayList<ShortVideo> videos;


    /**
     * Static so the nested static fragments can set it and so it survives activity recreation;
     * onCreate resets it only on a fresh start.
     */
    private static boolean dataChanged;

    /**
     * Maps pager position to its fragment without keeping the fragment alive after the state
     * adapter drops it; entries can therefore be missing or cleared.
     */
    private SparseArray<WeakReference<InnerFragment>> fragments;



    private ViewPager viewPager;
    private FrameLayout playerContainer;
    private ReplayPlayerController playerController;
    private ScreenObserverUtil orientationHelper;
    /**
     * Owner of the videos; decides whether the menu offers delete or report.
     */
    private int userId;

    /**
     * Page whose cover switchVideo shows again when leaving it; -1 until the first page change, so
     * the start page is never re-covered on the first swipe.
     */
    int currentIndex = -1;

    /**
     * Posted from onResume to resume playback once the player has had time to prepare.
     */
    private Runnable playIfReadyTask = new Runnable() {
        @Override
        public void run() {
            playIfReady();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            dataChanged = false;
        }
        startIndex = getIntent().getIntExtra("index", 0);
        userId = getIntent().getIntExtra("userinfo",
                UserSession.getUserInfo().userId);
        videos = (ArrayList<ShortVideo>) getIntent().getSerializableExtra("mShortVideo");
        // The intent must carry a non-null list; its size only sizes the map.
        fragments = new SparseArray<>(videos.size());
        setContentView(R.layout.el_activity_screen_record_player, true);
        playerContainer = (FrameLayout) findViewById(R.id.screen_record_player_fl);
        viewPager = (ViewPager) findViewById(R.id.el_screenRecord_vp);
        viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Recorded here, the only place pages are created, so the loading callback can
                // find the fragment of the current page.
                InnerFragment fragment = InnerFragment.newInstance(videos.get(position));
                fragments.put(position, new WeakReference<>(fragment));
                return fragment;
            }

            @Override
            public int getCount() {
                return videos.size();
            }

            @Override
            public int getItemPosition(@NonNull Object object) {
                // Forces every page to be rebuilt on notifyDataSetChanged, so after a delete the
                // pages match the shortened list instead of keeping stale fragments.
                return POSITION_NONE;
            }
        });
        // Set before the listener is added, so the initial page does not go through switchVideo;
        // onCreate plays it directly at the end.
        viewPager.setCurrentItem(startIndex);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                switchVideo(position);

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        initTitleBar();
        initVideoView();
        // Created after the pager but before the first playUrl call, which returns early while the
        // controller is null.
        playerController = new ReplayPlayerController(this);
        playerController.attachListeners();
        playerController.setListener(new ReplayPlayerController.PlaybackStateListener() {
            @Override
            public void onLoadingChanged(boolean isLoading) {
                if (fragments == null) return;
                // Uses the pager's current item, not currentIndex, so the start page is also
                // covered.
                WeakReference<InnerFragment> reference = fragments.get(viewPager.getCurrentItem());
                if (reference == null) {
                    return;
                }
                InnerFragment fragment = reference.get();
                if (fragment == null) {
                    return;
                }
                // The cover stays over the video while it loads and hides once loading ends.
                fragment.setCoverVisibility(isLoading ? View.VISIBLE : View.INVISIBLE);
            }
            @Override
            public void onPlayingChanged(boolean isPlaying) {
                if (isPlaying) {
                    showLoadingDialog();
                } else {
                    hideLoadingDialog();
                }
            }
        });
        String playUrl = videos.get(startIndex).url;
        playUrl(playUrl);
    }

    private void switchVideo(int position) {
        // Positions past the end, such as the index of a removed last video, are ignored and
        // nothing new is played.
        if (position < videos.size()) {
            if (currentIndex != -1 && fragments != null && fragments.get(currentIndex) != null
                    && fragments.get(currentIndex).get() != null) {
                fragments.get(currentIndex).get().setCoverVisibility(View.VISIBLE);
            }
            currentIndex = position;
            String playUrl = videos.get(position).url;
            playUrl(playUrl);
        }
    }

    private void initTitleBar() {
        getTitleBar().setBackgroundColor(getResources().getColor(R.color.el_black));
        getTitleBar().setRightIcon(R.drawable.el_preview_gallery_more);
        getTitleBar().setLeftIcon(R.drawable.el_backbtn_white);
        getTitleBar().setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getTitleBar().setOnRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreMenu();
            }
        });
    }

    private void showMoreMenu() {
        // Own videos get a single "delete" entry, others a single "report" entry, so the tapped
        // index is never needed.
        final boolean isMine = UserSession.isCurrentUser(userId);
        DialogUtils.showActionSheet(this, null,
                isMine
                        ? new String[]{getResources().getString(R.string.delete)}
                        : new String[]{getString(R.string.report)},
                null, new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onItemClick(ActionSheet actionSheet, int index) {
                        if (isMine) {
                            // Captured once so the callback deletes and then replays by the same
                            // position even if the page changes meanwhile.
                            final int position = viewPager.getCurrentItem();
                            if (position < videos.size()) {
                                final ShortVideo video = videos.get(position);
                                StatsUtils.onEvent(ScreenRecordPlayerActivity.this,
                                        "个人主页_作品_小视频_删除");
                                ApiClient.getInstance().getUserWorkApi().deleteMyVideo(video.id)
                                        .compose(RxTransformers.bindToLifecycle(getTag()))
                                        .subscribe(new ApiObserver2<BaseCommonResponse>() {

                                            @Override
                                            public void onSuccess(BaseCommonResponse value) {
                                                // Only code 0 counts as deleted; other codes leave
                                                // the list and pages unchanged.
                                                if (value.code==0) {
                                                    dataChanged = true;
                                                    // After removal the same position holds the next
                                                    // video, so switchVideo below plays that one; an
                                                    // empty list closes the screen instead.
                                                    videos.remove(video);
                                                    ToastUtil.showShortToast(value.msg);
                                                    if (videos.size() > 0) {
                                                        if (viewPager.getAdapter()!=null) {
                                                            viewPager.getAdapter().notifyDataSetChanged();
                                                        }
                                                        switchVideo(position);
                                                    } else {
                                                        finish();
                                                    }
                                                }
                                            }
                                        }.withLoading(ScreenRecordPlayerActivity.this));
                            }
                        } else {
                            LiveReportDialogHelper.showReportDialog(ScreenRecordPlayerActivity.this,
                                    userId,
                                    2);
                        }
                    }
                });
    }


    private void playUrl(String url) {
        if (playerController == null) return;
        // The controller always gets a one-element playlist holding just the current video.
        List<String> urls = new ArrayList<>();
        urls.add(url);
        playerController.setPlayList(urls);
        resetPlayer();
        // Creates the screen observer only on the first call; later calls reuse it, so one
        // observer pauses playback whenever the screen turns off.
        initOrientationHelper();
    }

    private void resetPlayer() {
        if (playerController == null) return;
        playerController.startPlayback();
    }

    private void initOrientationHelper() {
        if (orientationHelper == null) {
            orientationHelper = new ScreenObserverUtil(AppContextHolder.getAppContext());
            orientationHelper.startObserving(new ScreenObserverUtil.ScreenStateListener() {
                @Override
                public void onScreenOn() {

                }

                @Override
                public void onScreenOff() {
                    pausePlayback();
                }
            });
        }
    }

    public void pausePlayback() {
        if (playerController == null) return;
        playerController.pause();
    }

    public void playIfReady() {
        // Resumes only a prepared player; otherwise does nothing, which also covers a player
        // already released.
        if (playerController == null || !playerController.isPrepared()) return;
        playerController.resume();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the player is not yet ready on resume, playback is retried once after 300 ms
        // through playIfReadyTask.
        if (!isPlayerReady()) {
            SerializableUtils.postDelayed(playIfReadyTask, 300L);
        }
    }

    private boolean isPlayerReady() {
        return playerController != null && playerController.isReady();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Paused on stop and not resumed until onResume's delayed retry.
        pausePlayback();
    }

    @Override
    protected void onDestroy() {
        // Also called from finish; releasePlayer nulls its fields, so the second call does
        // nothing.
        releasePlayer();
        // The shared video view outlives this screen; detached, it no longer holds it.
        if (playerContainer != null) {
            playerContainer.removeAllViews();
        }
        super.onDestroy();
    }

    private void initVideoView() {
        DefaultVideoPlayerSurfaceView videoView =
                DefaultVideoPlayerSurfaceView.create(AppContextHolder.getAppContext(), 1);
        // The view is only attached when it has no parent, since a view can belong to one
        // container at a time.
        if (videoView.getParent() == null) {
            playerContainer.addView(videoView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * The extra keys here must match the ones onCreate and InnerFragment read.
     */
    public static Intent newIntent(
            Context context, int userId, int index, ArrayList<ShortVideo> list) {
        Intent intent = new Intent(context, ScreenRecordPlayerActivity.class);
        intent.putExtra("userinfo", userId);
        intent.putExtra("index", index);
        intent.putExtra("mShortVideo", list);
        return intent;
    }

    @Override
    public void finish() {
        // The caller gets RESULT_OK only if a delete, like or share succeeded during this session.
        if (dataChanged) {
            this.setResult(RESULT_OK);
        }
        releasePlayer();
        super.finish();
    }

    private void releasePlayer() {
        if (playerController != null) {
            // Stop, then reset, then drop the reference, so later calls such as pausePlayback and
            // playUrl see null and return.
            playerController.stop();
            playerController.reset();
            playerController = null;
        }
        if (orientationHelper != null) {
            orientationHelper.stopObserving();
            orientationHelper = null;
        }
    }


    /**
     * One page: the video's cover plus share and like counters, with an animated like toggle that
     * is confirmed by the server.
     */
    public static class InnerFragment extends BaseFragment
            implements View.OnClickListener {

        private ShortVideo video;
        private ImageView coverView;

        private TextView shareCountView;
        private TextView commendCountView;
        private View commendParent;
        private ImageView commendIcon;
        /**
         * Kept so a new tap or a rejected like can end a running like animation.
         */
        private ValueAnimator commendAnimator;


        public static InnerFragment newInstance(ShortVideo video) {
            Bundle b = new Bundle();
            // The video travels in the arguments so a recreated fragment can read it again in
            // createContentView.
            b.putSerializable("mShortVideo", video);
            InnerFragment fragment = new InnerFragment();
            fragment.setArguments(b);
            return fragment;
        }

        @Override
        protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            video = (ShortVideo) getArguments().getSerializable("mShortVideo");
            return inflater.inflate(R.layout.el_fragment_screen_record_list_play, container, false);
        }

        @Override
        public void initData(Bundle savedInstanceState) {
            coverView = (ImageView) rootView.findViewById(R.id.el_screenRecord_iv);
            // The cover image is loaded only when a webp URL is present; the background colour
            // fills the view otherwise.
            if (!EmptyUtils.isBlank(video.webp)) {
                ImageManager.loadTypedUrl(this, coverView, video.webp, ImageManager.ImageType.SMALL);
            }
            coverView.setBackgroundColor(getResources().getColor(R.color.el_live_room_bg));
            coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            shareCountView = (TextView) rootView.findViewById(R.id.screen_record_player_share_tv);
            commendIcon = (ImageView) rootView.findViewById(R.id.screen_record_player_commend_iv);
            commendCountView = (TextView) rootView.findViewById(R.id.screen_record_player_commend_tv);
            rootView.findViewById(R.id.screen_record_player_share_tv_parent).setOnClickListener(this);
            commendParent = rootView.findViewById(R.id.screen_record_player_commend_tv_parent);
            commendParent.setOnClickListener(this);
            shareCountView.setText(String.valueOf(video.sharednum));
            commendCountView.setText(String.valueOf(video.commendnum));
            // Liked videos start with the filled icon; the layout's default icon is used
            // otherwise.
            if (video.iscommended == 1) {
                commendIcon.setImageResource(R.drawable.el_personal_commend_ic_already);
            }


        }

        @Override
        public void onClick(View v) {
            int i = v.getId();
            if (i == R.id.screen_record_player_share_tv_parent) {
                StatsUtils.onEvent(getActivity(), "个人主页_作品_小视频_分享");
                shareVideo();
            } else if (i == R.id.screen_record_player_commend_tv_parent) {
                StatsUtils.onEvent(getActivity(), "个人主页_作品_小视频_点赞");
                int[] location = new int[2];
                commendIcon.getLocationInWindow(location);
                // Taps are disabled until toggleCommend's callback restores the listener, so a
                // second request cannot start while one is pending.
                commendParent.setOnClickListener(null);
                final View commendIv1 = rootView.findViewById(R.id.screen_record_player_commend_iv1);
                final View commendIv2 = rootView.findViewById(R.id.screen_record_player_commend_iv2);
                commendIv1.clearAnimation();
                // Ending a running animator fires its end listener at once, hiding the burst views
                // before a new run starts.
                if (commendAnimator != null) {
                    commendAnimator.end();
                }
                if (video.iscommended != 1) {
                    commendIv1.setVisibility(View.VISIBLE);
                    commendIv2.setVisibility(View.VISIBLE);
                    // The animated value runs from 0 to 7 over 500 ms and drives two overlapping
                    // scales on the burst views.
                    commendAnimator = ValueAnimator.ofFloat(0.0F, 7.0F).setDuration(500);
                    commendAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float value = (float) animation.getAnimatedValue();
                            // First burst view reaches full size at value 4 and then holds; for
                            // example value 2 gives scale 0.5.
                            float valueScale1 = value / 4.0F;
                            if (valueScale1 > 1) {
                                valueScale1 = 1.0F;
                            }
                            commendIv1.setScaleX(valueScale1);
                            commendIv1.setScaleY(valueScale1);
                            // Second view starts growing at value 1 and reaches full size at 7;
                            // for example value 4 gives scale 0.5, and values under 1 are clamped
                            // to 0.
                            float valueScale2 = (value - 1) / 6;
                            if (valueScale2 < 0) {
                                valueScale2 = 0.0F;
                            }
                            commendIv2.setScaleX(valueScale2);
                            commendIv2.setScaleY(valueScale2);
                        }
                    });
                    commendAnimator.addListener(new AnimatorListenerAdapter() {
                        public void onAnimationEnd(Animator animation) {
                            commendIv1.setVisibility(View.INVISIBLE);
                            commendIv2.setVisibility(View.INVISIBLE);
                            // The filled icon appears only when the burst ends, ahead of the
                            // server's answer; toggleCommend reverts it on rejection.
                            commendIcon.setImageResource(R.drawable.el_personal_commend_ic_already);
                        }
                    });
                    commendAnimator.start();
                } else {
                    // Unliking switches to the empty icon at once and shrinks the first burst view
                    // to nothing about its centre over 300 ms.
                    commendIv1.setVisibility(View.VISIBLE);
                    commendIcon.setImageResource(R.drawable.el_personal_commend_ic);
                    ScaleAnimation scaleAnimation = new ScaleAnimation(1.0F, 0.0F, 1.0F,
                            0.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
                    scaleAnimation.setDuration(300);
                    scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                        public void onAnimationStart(Animation animation) {

                        }

                        public void onAnimationEnd(Animation animation) {
                            commendIv1.setVisibility(View.GONE);
                        }

                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    commendIv1.startAnimation(scaleAnimation);
                }
                // Runs after the animation has started; it branches on the same unchanged
                // iscommended value, so the request matches the animation chosen above.
                this.toggleCommend();
            }
        }

        private void toggleCommend() {

            // iscommended is only changed in a success callback, so a failed request leaves the
            // state as it was for the next tap.
            if (video.iscommended != 1) {
                // 执行点赞
                ApiClient.getInstance().getUserWorkApi().commendMyVideo(video.id)
                        .compose(RxTransformers.bindToLifecycle(this))
                        .subscribe(new ApiObserver2<BaseCommonResponse>() {
                            @Override
                            public void onSuccess(BaseCommonResponse value) {
                                if (value.code==0) {
                                    video.iscommended = 1;
                                    video.commendnum++;
                                    commendCountView.setText(String.valueOf(video.commendnum));
                                    dataChanged = true;
                                } else {
                                    // Ended first because its end listener sets the filled icon;
                                    // ending it before setting the empty icon keeps the empty one.
                                    if (commendAnimator != null) {
                                        commendAnimator.end();
                                    }
                                    commendIcon.setImageResource(R.drawable.el_personal_commend_ic);
                                }
                                // Both outcomes restore the tap listener removed in onClick.
                                commendParent.setOnClickListener(InnerFragment.this);
                            }

                            @Override
                            public void onFailure(Throwable e) {
                                commendIcon.setImageResource(R.drawable.el_personal_commend_ic);
                                // The count is rewritten from the unchanged model value,
                                // discarding nothing but keeping text and model in step.
                                commendCountView.setText(String.valueOf(video.commendnum));
                                commendParent.setOnClickListener(InnerFragment.this);
                                super.onFailure(e);
                            }
                        }.setShowErrorToast(true));
            } else {
                // 取消点赞
                ApiClient.getInstance().getUserWorkApi().cancelCommendMyVideo(video.id)
                        .compose(RxTransformers.bindToLifecycle(this))
                        .subscribe(new ApiObserver2<BaseCommonResponse>() {
                                       @Override
                                       public void onSuccess(BaseCommonResponse value) {
                                           if (value.code==0) {
                                               video.iscommended = 0;
                                               // The count is decremented only once the server
                                               // accepts the cancel.
                                               video.commendnum--;
                                               commendCountView.setText(String.valueOf(video.commendnum));
                                               dataChanged = true;
                                           } else {
                                               // A rejected cancel restores the filled icon that
                                               // onClick replaced.
                                               commendIcon.setImageResource(R.drawable.el_personal_commend_ic_already);
                                           }
                                           commendParent.setOnClickListener(InnerFragment.this);
                                       }

                                       @Override
                                       public void onFailure(Throwable e) {
                                           commendIcon.setImageResource(R.drawable.el_personal_commend_ic_already);
                                           commendCountView.setText(String.valueOf(video.commendnum));
                                           commendParent.setOnClickListener(InnerFragment.this);
                                           super.onFailure(e);
                                       }
                                   }.setShowErrorToast(true)
                        );
            }
        }

        public void setCoverVisibility(int visibility) {
            // Called by the activity, which finds this fragment through the weak-reference map; it
            // assumes initData has run and set coverView.
            coverView.setVisibility(visibility);
        }

        private void shareVideo() {

            Bundle b = new Bundle();
            b.putString("umeng_event", "短视频回放分享");
            // Without share info the bundle holds only the event key and the share still starts.
            if (video != null && video.shareinfo != null) {
                b.putString("title", video.shareinfo.title);
                b.putString("targetUrl", video.shareinfo.url);
                b.putString("summary", video.shareinfo.desc);
                b.putString("easyliveextradata", new ElExtraData(video.shareinfo.cbItemIcon).toJson());
                b.putString("tortavio_target_url", video.shareinfo.cburl);
                b.putString("tortavio_content", video.shareinfo.desc);
                // The share image falls back to the video's own image when the share info has
                // none.
                if (!TextUtils.isEmpty(video.shareinfo.imageUrl)) {
                    b.putString("imageUrl", video.shareinfo.imageUrl);
                } else {
                    b.putString("imageUrl", video.image);
                }
                Bundle tag = new Bundle();
                tag.putInt("sharetype", 3);
                tag.putInt("anchorid", video.anchorid);
                tag.putString("videoid", video.id);
                tag.putString("type","0");
                b.putBundle("tag", tag);
            }
            EasyLiveManager.getInstance().share(getActivity(), b, new ResultCallback<HXShareType>() {

                @Override
                public void onSuccess(HXShareType hxShareType) {
                    // The counter moves only on a successful share; failures leave it unchanged.
                    video.sharednum++;
                    shareCountView.setText(String.valueOf(video.sharednum));
                    dataChanged = true;
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {

                }
            });
        }
    }

}
