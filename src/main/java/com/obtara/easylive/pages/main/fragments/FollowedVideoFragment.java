/*
 * Followed-users tab of the video section, built on ShortVideoBaseFragment. Each lazyLoad requests
 * the first page of followed-user videos and replaces the list shown by the adapter. It also sends
 * a local broadcast telling playback to resume on the follow tab at the current position.
 * Pull-to-refresh is enabled, and dispatchToChildFragments is routed to the same load.
 */
package com.obtara.easylive.pages.main.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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

import java.util.ArrayList;

/**
 * 精选模块 --> 视频 --> 关注
 *
 */

public class FollowedVideoFragment extends ShortVideoBaseFragment {

    public static FollowedVideoFragment newInstance() {
        return new FollowedVideoFragment();
    }

    public static final String TAG = "FollowedVideoFragment";

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        View rootView = inflater.inflate(R.layout.el_fragmen_followed_video, container, false);
        initViews(rootView);
        return rootView;
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);
        refreshView.setSwipeEnable(true);
    }


    protected void prepareLoadingDialog(boolean loadFromDb) {
        // Always fetches from offset 0 with a page size of 20, so each call reloads the first page
        // rather than appending.
        ApiClient.getInstance().getShortVideoApi().getFollowUserVideo(0, 20)
                .compose(RxTransformers.bindToLifecycle(this))
                .subscribe(new ApiObserver<ArrayList<VideoInfoEntity>>() {
                    @Override
                    public void onSuccess(ArrayList<VideoInfoEntity> videoInfoEntities) {
                        // Results replace the contents of videoList before the adapter
                        // receives the whole list.
                        if (videoList == null) {
                            videoList = new ArrayList<>();
                        }
                        videoList.clear();
                        if (videoInfoEntities != null) {
                            videoList.addAll(videoInfoEntities);
                        }
                        refreshView.setOnRefreshComplete();
                        videoAdapter.replaceData(videoList);
                        // Loading more is offered only when a full page of 20 came back. For
                        // example, 20 results enable it, while 7 results or a null list disable
                        // it.
                        if (videoInfoEntities != null && videoInfoEntities.size() >= 20) {
                            videoAdapter.setLoadMoreEnabled(true);
                        } else {
                            videoAdapter.setLoadMoreEnabled(false);
                        }
                    }

                    @Override
                    protected boolean isHandledError(Throwable e) {
                        // A failed load still ends the refresh; the default toast follows.
                        refreshView.setOnRefreshComplete();
                        return false;
                    }
                });
    }

    @Override
    public void lazyLoad() {
        super.lazyLoad();
        prepareLoadingDialog(true);
        //告知需要恢复播放 播放关注的Tab
        Intent intent = new Intent("com.obtara.easylive.broadcastshort_video_need_resume");
        intent.putExtra("tab", "follow");
        intent.putExtra("position", getCurrentPosition());
        LocalBroadcastUtils.sendBroadcastSync(intent);
        Logger.debug(TAG, "onFragmentResume()");
    }

    @Override
    public void lazyUnload() {
        super.lazyUnload();
    }

    @Override
    public void isLoaded() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.hostActivity = activity;
    }

    @Override
    protected void dispatchToChildFragments(boolean loadFromDb) {
        prepareLoadingDialog(loadFromDb);
    }

    @Override
    public void initData(Bundle bundle) {
        super.initData(bundle);
        // Set after super.initData, so this value is the one left once initialisation finishes.
        tabName = "follow";
    }
}
