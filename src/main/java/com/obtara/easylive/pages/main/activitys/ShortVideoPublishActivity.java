/*
 * Hosts a ShortVideoPublishFragment inside the shared short-video layout, and startPublish is its
 * launch helper. onCreate places the fragment in the container under the "publish_component" tag
 * once super.onCreate has returned. getLayoutId and initView give LiveBaseActivity the layout and
 * the content container. The remaining overrides only log lifecycle events, pass results to super,
 * or report every dispatched event as handled.
 */
package com.obtara.easylive.pages.main.activitys;

import android.app.Activity;
import android.content.Context;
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
import com.obtara.easylive.pages.main.fragments.ShortVideoPublishFragment;

/**
 * 短视频发布页
 */
public class ShortVideoPublishActivity extends LiveBaseActivity {

    /**
     * Tag for the Logger lifecycle entries.
     */
    public static final String TAG = ShortVideoPublishActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.log(TAG, "onCreate");

        Fragment fragment = new ShortVideoPublishFragment();

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // The tag matches the one used by the recommend-video host, but each activity has its own
        // FragmentManager, so the tags never meet.
        transaction.replace(R.id.short_video_publish_container, fragment, "publish_component");
        transaction.setCustomAnimations(R.anim.el_fade_in_200, 0);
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
        // Every event is reported as handled without being acted on.
        return true;
    }

    /**
     * 启动短视频发布页
     */
    public static void startPublish(Context context) {
        // No extras are added, so the publish fragment starts without arguments.
        Intent intent = new Intent(context, ShortVideoPublishActivity.class);
        context.startActivity(intent);
        // The fade is applied only when the caller is an Activity; a plain Context launches
        // without an overridden transition.
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.el_fade_in_200, 0);
        }
    }
}
