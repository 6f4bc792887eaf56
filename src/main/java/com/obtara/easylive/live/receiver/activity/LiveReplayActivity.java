/*
 * Hosts replay playback for a vertically swipeable list of sessions. Each page of the vertical
 * pager is an anchor view. One shared root layout, holding the video surface and a two-page
 * horizontal overlay pager, is moved into whichever page settles on screen, and the session at
 * that index is then opened through LiveNavigator. initView must run before initEvents, because
 * initEvents fills the adapter and root layout that initView creates. Later intents rerun
 * initEvents, which only refreshes the existing replay fragment.
 */
package com.obtara.easylive.live.receiver.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tortavio.blankj.utilcode.util.ActivityUtils;
import com.tortavio.live.R;
import com.obtara.easylive.EasyLiveManager;
import com.obtara.easylive.activity.ActivityTracker;
import com.obtara.easylive.config.Logger;
import com.obtara.easylive.live.LiveBaseActivity;
import com.obtara.easylive.live.livemsg.LiveNavigator;
import com.obtara.easylive.live.publisher.AudioPublisherState;
import com.obtara.easylive.live.receiver.adapter.AnchorPagerAdapter;
import com.obtara.easylive.live.receiver.adapter.FragmentListAdapter;
import com.obtara.easylive.live.receiver.gift.LiveMicManager;
import com.obtara.easylive.live.receiver.fragment.EmptyFloatLayerFragment;
import com.obtara.easylive.live.receiver.view.AnchorGsView;
import com.obtara.easylive.live.replay.fragment.LiveReplayFragment;
import com.obtara.easylive.live.replay.player.DefaultVideoPlayerSurfaceView;
import com.obtara.easylive.model.SessionInfo;
import com.obtara.easylive.ui.CustomVerticalViewPager;
import com.obtara.easylive.ui.DialogUtils;
import com.obtara.easylive.utils.AppContextHolder;
import com.obtara.easylive.utils.EmptyUtils;
import com.obtara.easylive.utils.StatsUtils;
import com.obtara.easylive.utils.ToastUtil;

import java.util.List;

public class LiveReplayActivity extends LiveBaseActivity implements LiveReplayFragment.ReplayShareCallback {

    /**
     * Stays null until the first initEvents call builds the player and overlay, so it also tells
     * later calls to refresh instead of rebuilding.
     */
    private ViewPager replayViewPager;
    /**
     * The page that currently holds rootView; onShareStateChanged toggles its image.
     */
    private AnchorGsView anchorGsView;
    private CustomVerticalViewPager verticalPager;
    /**
     * While true, the next page to settle at offset 0 with a matching id still has to receive
     * rootView; it is cleared after binding and set again on every page selection.
     */
    private boolean awaitingAnchorBind = true;
    private AnchorPagerAdapter anchorAdapter;
    private LiveReplayFragment replayFragment;
    /**
     * Inflated without a parent and moved between pages, so only one page ever shows the player
     * and overlay.
     */
    public FrameLayout rootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Windows left open above the viewer and mic activities are closed so this replay screen
        // replaces them.
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.color.el_transparent);
        ActivityTracker.finishActivitiesAbove(LiveViewerActivity.class.getSimpleName());
        ActivityTracker.finishActivitiesAbove(LiveMicActivity.class.getSimpleName());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes the new extras visible to initData and getSessionInfo; without it they
        // would read the old intent.
        setIntent(intent);
        initData((Bundle) null);
        // replayViewPager already exists here, so this only refreshes anchor info on the existing
        // replay fragment.
        initEvents();
    }

    @Override
    public <T> boolean dispatch(int action, T data) {
        // No actions are handled here; every dispatch reports false.
        return false;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            try {
                // The session saved under the same key the launcher uses is restored before super.
                // A failed read or cast is printed and ignored.
                setSessionInfo((SessionInfo) savedInstanceState.getSerializable("intent_verifyroom_model"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.el_live_replay_activity;
    }

    @Override
    protected void initView() {
        rootView = (FrameLayout) getLayoutInflater().inflate(R.layout.el_root_live_replay, null);
        verticalPager = (CustomVerticalViewPager) findViewById(R.id.replay_vertical_viewpager);
        anchorAdapter = new AnchorPagerAdapter(this);
        verticalPager.setAdapter(anchorAdapter);
        verticalPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                awaitingAnchorBind = true;
                // Only records the target; binding waits until the page has settled in
                // transformPage.
                sessionIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        verticalPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(@NonNull View page, float position) {
                //当滑动时，可能会多次执行，所以设一个开关，保证只传入一次
                if (awaitingAnchorBind && position == 0) {
                    // Pages are matched by view id against the selected index, so another page
                    // passing through offset 0 is ignored.
                    if (page.getId() == sessionIndex) {
                        awaitingAnchorBind = false;
                        anchorGsView = (AnchorGsView) page;
                        // Detaching from the previous anchor page first is required, because a
                        // view with a parent cannot be added elsewhere. That page's image is made
                        // visible again.
                        if (rootView.getParent() != null &&
                                rootView.getParent() != verticalPager) {
                            ((AnchorGsView) rootView.getParent()).setGsIvVisible(true);
                            ((AnchorGsView) rootView.getParent()).removeView(rootView);
                        }
                        if (rootView.getParent() == null) {
                            // Index 0 places the player layer beneath the page's own children.
                            anchorGsView.addView(rootView, 0);
                        }
                        LiveNavigator.openAt(LiveReplayActivity.this, sessionInfoList, sessionIndex, "livereplay", "");
                    }
                }
            }

        });
    }

    @Override
    protected void initEvents() {
        SessionInfo sessionInfo = getSessionInfo();
        // Without a session there is nothing to replay, so the activity closes before touching the
        // adapter or player.
        if (EmptyUtils.isEmpty(sessionInfo)) {
            Logger.e("LiveViewerActivity", "getSessionInfo is null");
            finish();
            return;
        }
        anchorAdapter.setSessions(sessionInfoList);
        verticalPager.setCurrentItem(sessionIndex);
        if (replayViewPager == null) {
            // The player view is a shared instance and may still sit in another layout, so it is
            // detached before being added here.
            DefaultVideoPlayerSurfaceView playerView = DefaultVideoPlayerSurfaceView.getInstance(AppContextHolder.getContext(), 1);
            ViewGroup parent = (ViewGroup) playerView.getParent();
            if (parent != null) {
                parent.removeView(playerView);
            }
            playerView.setAspectMode(getSessionInfo().getIscanlandscape());
            rootView.addView(playerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            replayViewPager = new ViewPager(this);
            replayViewPager.setId(R.id.replay_viewpager);
            // Page 0 is an empty layer and page 1 holds the replay controls. Starting on page 1
            // lets a horizontal swipe reveal the empty layer.
            FragmentListAdapter adapter = new FragmentListAdapter(
                    getSupportFragmentManager(),
                    new EmptyFloatLayerFragment(),
                    new LiveReplayFragment());
            replayViewPager.setAdapter(adapter);
            replayViewPager.setCurrentItem(1);
            // With two pages the limit is 3, which keeps both fragments alive when swiping between
            // them.
            replayViewPager.setOffscreenPageLimit(adapter.getCount() + 1);
            replayFragment = (LiveReplayFragment) adapter.getItem(1);
            rootView.addView(replayViewPager);
        } else {
            replayFragment.refreshAnchorInfo();
        }
    }

    @Override
    protected void onFocusStateChanged(boolean isFocused) {

    }

    @Override
    public void finish() {
        super.finish();
        // Replaces the default exit transition with a slide-up-out.
        overridePendingTransition(0, R.anim.el_push_up_out);
    }

    @Deprecated
    public static void startReplay(Activity activity, List<SessionInfo> sessionInfoList, int sessionIndex,
                                   String eventIdStartLive, String label) {
        // Rejects an empty list or an index past its end before any state is touched.
        if (EmptyUtils.isEmpty(sessionInfoList) || sessionIndex >= sessionInfoList.size()) {
            ToastUtil.showLongToast("无效");
            return;
        }
        if (AudioPublisherState.isLiving()) {
            DialogUtils.showDialog(activity, activity.getString(R.string.live_publisher_alert_living));
            return;
        }
        // Launch proceeds only when not following an anchor on the mic. Otherwise the same alert
        // as for live publishing is shown.
        if (!LiveMicManager.getInstance().isFollowingAnchor() && !AudioPublisherState.isLiving()) {
            // The list goes into a static field, not the intent; only the chosen session and its
            // index travel as extras.
            LiveReplayActivity.sessionInfoList = sessionInfoList;
            Intent intent = new Intent(activity, LiveReplayActivity.class);
            intent.putExtra("intent_verifyroom_model", sessionInfoList.get(sessionIndex));
            intent.putExtra("intent_sessioninfo_index", sessionIndex);
            activity.startActivity(intent);
            StatsUtils.onEventWithLabel(activity, eventIdStartLive, label);
            // The custom entry animation is applied only when no app credentials are present.
            if (!EasyLiveManager.getInstance().hasAppCredentials()) {
                activity.overridePendingTransition(R.anim.el_push_up_in, R.anim.el_do_nothing_animate);
            }
        } else {
            DialogUtils.showDialog(activity, activity.getString(R.string.live_publisher_alert_living));
        }
    }

    @Override
    public void onShareStateChanged(boolean isShow) {
        // Share-state callbacks can arrive after the activity is gone, so they are ignored then.
        if (!ActivityUtils.isActivityValid(this)) {
            return;
        }
        if (anchorGsView != null) {
            anchorGsView.setGsIvVisible(isShow);
        }
    }
}
