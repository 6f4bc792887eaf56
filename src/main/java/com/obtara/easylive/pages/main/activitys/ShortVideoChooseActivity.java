/*
 * Hosts a ShortVideoChooseFragment inside the same short-video layout used by the publish and
 * recommend screens, tagged "choose_component". onCreate adds the fragment once super.onCreate has
 * returned, and getLayoutId and initView tell LiveBaseActivity which layout to use and which view
 * is the content container. Unlike the recommend-video host, it forwards no Intent extras and
 * leaves the root background as the layout defines it.
 */
package com.obtara.easylive.pages.main.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import com.obtara.easylive.appunion.R;
import com.obtara.easylive.activity.ActivityTracker;
import com.obtara.easylive.config.Logger;
import com.obtara.easylive.live.LiveBaseActivity;
import com.obtara.easylive.pages.main.fragments.ShortVideoChooseFragment;

/**
 * 短视频选择页
 */
public class ShortVideoChooseActivity extends LiveBaseActivity {

    /**
     * Tag for the Logger lifecycle entries.
     */
    public static final String TAG = ShortVideoChooseActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.log(TAG, "onCreate");

        Fragment fragment = new ShortVideoChooseFragment();

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // replace clears the container first, so only this fragment occupies it.
        transaction.replace(R.id.short_video_publish_container, fragment, "choose_component");
        transaction.setCustomAnimations(R.anim.el_fade_in_200, 0);
        // Allowing state loss keeps the commit from throwing if state was already saved, though
        // the transaction is then not restored.
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.el_live_short_video_publish_activity;
    }

    @Override
    protected void initView() {
        super.initView();
        // Points the base class's contentContainer at this layout's root view.
        contentContainer = (ViewGroup) findViewById(R.id.short_video_publish_root);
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
        // Every event code is reported as handled and nothing is done with the data.
        return true;
    }
}
