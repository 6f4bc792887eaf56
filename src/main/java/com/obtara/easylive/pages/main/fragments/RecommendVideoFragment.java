/*
 * Shows the recommend tab's short-video feed in one of two modes, chosen by the "videoid"
 * argument. With an id, swiping is disabled and lazyLoad fetches just that video's entries, shown
 * without paging. Without one, lazyLoad loads a first page of 20, and later pages are appended by
 * offset. The first load happens only while the inherited eventBusEnabled flag is set, and
 * lazyLoad then clears it. Each feed request sends a synchronous local broadcast to release
 * playback and each lazyLoad one to resume it, both tagged with tab "recommend" and the current
 * position.
 */
package com.obtara.easylive.pages.main.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obtara.easylive.api.ApiClient;
import com.obtara.easylive.api.ApiObserver;
import com.obtara.easylive.api.RxTransformers;
import com.obtara.easylive.appunion.R;
import com.obtara.easylive.config.Logger;
import com.obtara.easylive.model.shortvideo.VideoInfoEntity;
import com.obtara.easylive.utils.LocalBroadcastUtils;
import com.obtara.easylive.utils.StatsUtils;

import java.util.ArrayList;

/**
 * description:推荐界面video fragment
 */
public class RecommendVideoFragment extends ShortVideoBaseFragment {

    public static final String TAG = RecommendVideoFragment.class.getName();

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View layout = inflater.inflate(R.layout.el_fragment_recommend_video, container, false);
        initViews(layout);
        return layout;
    }

    public static RecommendVideoFragment newInstance() {
        return new RecommendVideoFragment();
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);
        if (getArguments() != null) {
            // The "videoid" argument is stored in the inherited searchKeyword field; a non-empty
            // value selects single-video mode.
            searchKeyword = getArguments().getString("videoid");
        }
        if (!TextUtils.isEmpty(searchKeyword)) {
            refreshView.setSwipeEnable(false);
        } else {
            refreshView.setSwipeEnable(true);
        }
    }

    private void requestVideoInfo() {
        // Single-video request; a successful response fully replaces videoList.
        ApiClient.getInstance().getLiveApiService().getVideoInfoById(searchKeyword)
                .compose(RxTransformers.bindToLifecycle(this))
                .subscribe(new ApiObserver<ArrayList<VideoInfoEntity>>() {

                    @Override
                    public void onSuccess(ArrayList<VideoInfoEntity> videoInfoEntityList) {
                        if (videoInfoEntityList == null) {
                            return;
                        }
                        for (VideoInfoEntity videoInfoEntity : videoInfoEntityList) {
                            // One invalid entry closes the host activity and nothing is shown,
                            // even if other entries are valid.
                            if (!videoInfoEntity.isValidVideo()) {
                                finishHostActivity();
                                return;
                            }
                            // Each entry is tagged with the requested id as its selected video.
                            videoInfoEntity.setmSelectVideoId(searchKeyword);
                        }
                        if (videoList == null) {
                            videoList = new ArrayList<>();
                        }
                        videoList.clear();
                        videoList.addAll(videoInfoEntityList);
                        refreshView.setOnRefreshComplete();
                        videoAdapter.replaceData(videoList);
                        // A single-video result never pages further.
                        videoAdapter.setHasMore(false);
                    }
                });
    }

    /**
     * Loads one page of the feed: a refresh restarts from offset 0 behind a loading dialog,
     * otherwise the offset is the number of videos already loaded.
     */
    protected void prepareLoadingDialog(final boolean isRefresh) {
        Intent intent = new Intent("com.obtara.easylive.broadcastshort_video_need_release");
        intent.putExtra("tab", "recommend");
        intent.putExtra("position", getCurrentPosition());
        // The release broadcast is sent synchronously before the request, so receivers handle the
        // current position before videoList is reset.
        LocalBroadcastUtils.sendBroadcastSync(intent);
        Logger.log(TAG, "getRecommendVideoData()");
        if (isRefresh) {
            // Nulling videoList makes the offset 0 and tells the response handler to replace
            // rather than append.
            videoList = null;
            currentPosition = 0;
            showLoadingDialog();
        }
        // Pages are 20 long starting at videoList.size(): with 40 videos loaded the request is
        // offset 40, count 20.
        ApiClient.getInstance().getShortVideoApi()
                .getShortVideoList(videoList != null ? videoList.size() : 0, 20)
                .compose(RxTransformers.bindToLifecycle(this))
                .subscribe(new ApiObserver<ArrayList<VideoInfoEntity>>() {

                    @Override
                    public void onSuccess(ArrayList<VideoInfoEntity> videoInfoEntityList) {
                        if (isRefresh) {
                            hideLoadingDialog();
                        }
                        // A null videoList (after a refresh or on first load) takes the response
                        // as the new list and scrolls to the top; otherwise the page is appended
                        // to both videoList and the adapter.
                        if (videoList == null) {
                            videoList = videoInfoEntityList;
                            videoAdapter.replaceData(videoList);
                            refreshView.scrollToPosition(0);
                        } else if (videoInfoEntityList != null) {
                            videoList.addAll(videoInfoEntityList);
                            videoAdapter.appendData(videoInfoEntityList);
                        }
                        refreshView.setOnRefreshComplete();
                        // A full page of 20 or more means more may follow; a page of 13 ends
                        // paging.
                        if (videoInfoEntityList != null && videoInfoEntityList.size() >= 20) {
                            videoAdapter.setHasMore(true);
                        } else {
                            videoAdapter.setHasMore(false);
                        }
                    }

                    @Override
                    protected boolean isHandledError(Throwable e) {
                        // A failed load still ends the refresh; the default toast follows.
                        if (isRefresh) {
                            hideLoadingDialog();
                        }
                        refreshView.setOnRefreshComplete();
                        return false;
                    }
                });
    }

    /**
     * Replaces the first entry with a matching id and redraws the whole list; an unmatched id
     * changes nothing. The passed entity's id is dereferenced, so it must be non-null.
     */
    protected void updateVideoEntity(VideoInfoEntity videoInfoEntity) {
        if (videoInfoEntity == null || videoList == null) {
            return;
        }
        for (int i = 0; i < videoList.size(); i++) {
            if (videoInfoEntity.getId().equals(videoList.get(i).getId())) {
                videoList.set(i, videoInfoEntity);
                videoAdapter.replaceData(videoList);
                break;
            }
        }
    }

    @Override
    public void lazyLoad() {
        super.lazyLoad();
        StatsUtils.onEvent(hostActivity, "video_recommend_click");
        // The data load runs once per setting of the flag; later visits only send the resume
        // broadcast.
        if (eventBusEnabled) {
            if (!TextUtils.isEmpty(searchKeyword)) {
                requestVideoInfo();
            } else {
                prepareLoadingDialog(true);
            }
            eventBusEnabled = false;
        }
        // The resume broadcast goes out on every lazyLoad, whether or not data was loaded, with
        // the same tab and position extras as the release broadcast.
        Intent intent = new Intent("com.obtara.easylive.broadcastshort_video_need_resume");
        intent.putExtra("tab", "recommend");
        intent.putExtra("position", getCurrentPosition());
        LocalBroadcastUtils.sendBroadcastSync(intent);
        Logger.log(TAG, "onFragmentResume()");
    }

    @Override
    public void lazyUnload() {
        super.lazyUnload();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Set after the base initData runs, so this value is the one left in tabName.
        tabName = "recommend";
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stored for the stats event that lazyLoad reports.
        this.hostActivity = activity;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void dispatchToChildFragments(boolean isRefresh) {
        // Any dispatch here loads a feed page, starting over from the first page when isRefresh is
        // true.
        prepareLoadingDialog(isRefresh);
    }

    @Override
    public void onReset() {}
}
