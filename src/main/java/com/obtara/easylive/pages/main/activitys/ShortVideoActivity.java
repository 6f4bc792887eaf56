/*
 * Hosts a RecommendVideoFragment as a full-screen page on a black background. onCreate copies the
 * "videoid" extra from the launching Intent into the fragment's arguments, then swaps the fragment
 * into the container. getLayoutId and initView supply the layout and content container to
 * LiveBaseActivity. dispatch reports every event as handled without acting on it.
 */
package com.obtara.easylive.pages.main.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import com.obtara.easylive.appunion.R;
import com.obtara.easylive.config.Logger;
import com.obtara.easylive.activity.ActivityTracker;
import com.obtara.easylive.live.LiveBaseActivity;
import com.obtara.easylive.pages.main.fragments.RecommendVideoFragment;

/**
 * 推荐视频页
 */
public class ShortVideoActivity extends LiveBaseActivity {
    /**
     * Tag for the Logger lifecycle entries.
     */
    public static final String TAG = ShortVideoActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.log(TAG, "onCreate");

        // A missing extra yields null, which is passed on to the fragment unchanged.
        String vid = getIntent().getStringExtra("videoid");
        Bundle data = new Bundle();
        data.putString("videoid", vid);
        Fragment fragment = new RecommendVideoFragment();
        fragment.setArguments(data);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // replace removes whatever fragment already sits in the container, so the container ends
        // up holding only this instance under the "publish_component" tag.
        transaction.replace(R.id.short_video_publish_container, fragment, "publish_component");
        transaction.setCustomAnimations(R.anim.el_fade_in_200, 0);
        // Allowing state loss lets the commit go through even after state has been saved, at the
        // cost of the transaction not being restored in that case.
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.el_live_short_video_publish_activity;
    }

    @Override
    protected void initView() {
        super.initView();
        // contentContainer is the base class's field; here it is pointed at the root view, which
        // is then painted black.
        contentContainer = (ViewGroup) findViewById(R.id.short_video_publish_root);
        contentContainer.setBackgroundResource(R.color.el_black);
    }

    @Override
    protected void onDestroy() {
        Logger.log(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onFocusStateChanged(boolean hasFocus) {
    }

    @Override
    protected void onReconnected() {
        if (!ActivityTracker.isForeground()) {
            return;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public <T> boolean dispatch(int eventCode, T data) {
        return true;
    }

}
