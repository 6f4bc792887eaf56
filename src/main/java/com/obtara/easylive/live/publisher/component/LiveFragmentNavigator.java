/*
 * Static helpers that switch the live screen by putting a new fragment into R.id.live_container
 * under the tag "publish_component". The permission request is added on top of whatever is shown,
 * while every other screen replaces the container's content. The prepare, anchor and mic-anchor
 * screens reset AudioPublisherState before switching; the completion screens and the viewer mic
 * screen leave it untouched.
 */
package com.obtara.easylive.live.publisher.component;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.tortavio.blankj.utilcode.util.ActivityUtils;
import com.tortavio.live.R;
import com.obtara.easylive.live.publisher.AudioPublisherState;
import com.obtara.easylive.live.publisher.fragment.LiveAnchorFragment;
import com.obtara.easylive.live.publisher.fragment.LiveAudioAnchorFragment;
import com.obtara.easylive.live.publisher.fragment.LiveAudioPrepareFragment;
import com.obtara.easylive.live.publisher.fragment.LiveMicAnchorFragment;
import com.obtara.easylive.live.publisher.fragment.LivePermissionRequestFragment;
import com.obtara.easylive.live.publisher.fragment.LivePublishCompleteFragment;
import com.obtara.easylive.live.publisher.fragment.LiveVideoAnchorFragment;
import com.obtara.easylive.live.publisher.fragment.LiveVideoPrepareFragment;
import com.obtara.easylive.live.receiver.fragment.LiveMicFragment;
import com.obtara.easylive.live.receiver.fragment.ViewerCompleteFragment;

public class LiveFragmentNavigator {

    /**
     * The camera flag reaches the dialog as the boolean argument "needCamera".
     */
    public static void showPermissionRequest(boolean showCamera, FragmentActivity activity) {
        LivePermissionRequestFragment dialogFragment = new LivePermissionRequestFragment();
        Bundle args = new Bundle();
        args.putBoolean("needCamera", showCamera);
        dialogFragment.setArguments(args);
        addFragment(dialogFragment, activity);
    }

    public static void showPrepareFragment(int liveType, FragmentActivity activity) {
        AudioPublisherState.reset();
        // live type 2 is audio, anything else is video
        replaceFragment(liveType == 2 ? new LiveAudioPrepareFragment() : new LiveVideoPrepareFragment(), activity);
    }

    /**
     * Returns the new anchor fragment so the caller can keep working with it; it is returned even
     * when the activity was invalid and no transaction ran.
     */
    public static LiveAnchorFragment showAnchorFragment(int liveType, FragmentActivity activity) {
          AudioPublisherState.reset();
        LiveAnchorFragment liveAnchorFragment;
        // live type 1 is video, anything else is audio
        if (1 == liveType) {
            liveAnchorFragment = new LiveVideoAnchorFragment();
        } else {
            liveAnchorFragment = new LiveAudioAnchorFragment();
        }
        replaceFragment(liveAnchorFragment, activity);
        return liveAnchorFragment;
    }

    public static void showMicAnchorFragment(FragmentActivity activity) {
        AudioPublisherState.reset();
        replaceFragment(new LiveMicAnchorFragment(), activity);
    }

    public static void showPublishCompleteFragment(FragmentActivity activity) {
        replaceFragment(new LivePublishCompleteFragment(), activity);
    }

    public static void showMicFragment(FragmentActivity activity) {
        replaceFragment(new LiveMicFragment(), activity);
    }

    public static void showViewerCompleteFragment(FragmentActivity activity) {
        replaceFragment(new ViewerCompleteFragment(), activity);
    }

    /**
     * Adding instead of replacing keeps the current screen beneath the permission request
     * fragment.
     */
    private static void addFragment(Fragment nextFragment, FragmentActivity activity) {
        // Calls with a finished or invalid activity are dropped silently, without any transaction.
        if (!ActivityUtils.isActivityValid(activity)) return;
        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(R.id.live_container, nextFragment, "publish_component");
        transaction.setCustomAnimations(R.anim.el_fade_in_200, 0);
        // commitAllowingStateLoss lets the switch go through even after the activity has saved its
        // state, at the cost that this change can be lost if that saved state is restored.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Same guard, tag, animation and commit mode as addFragment; replace first removes whatever
     * fragments currently sit in the container.
     */
    private static void replaceFragment(Fragment nextFragment, FragmentActivity activity) {
        if (!ActivityUtils.isActivityValid(activity)) {
            return;
        }
        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.live_container, nextFragment, "publish_component");
        transaction.setCustomAnimations(R.anim.el_fade_in_200, 0);
        transaction.commitAllowingStateLoss();
    }

}
