/*
 * Hosts an anchor's live broadcast and owns a PublishStudio component, which fragments reach
 * through getComponent. onCreate builds the component, turns on the camera only for live type 1,
 * and shows the prepare fragment on a first launch. An ElShowAnchorFragmentEvent later brings in
 * the anchor fragment, which then receives dispatched calls, exit and close requests. Lifecycle
 * hooks tell the component about pause, resume and reconnects, and finish and onDestroy both
 * release it. The activity is registered with EventBus from onCreate until onDestroy.
 */
package com.obtara.easylive.live.publisher.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tortavio.live.R;
import com.obtara.easylive.activity.ActivityTracker;
import com.obtara.easylive.config.Logger;
import com.obtara.easylive.live.LiveBaseActivity;
import com.obtara.easylive.live.controller.WebSocketMessageController;
import com.obtara.easylive.live.publisher.AudioPublisherState;
import com.obtara.easylive.live.publisher.component.LiveFragmentNavigator;
import com.obtara.easylive.live.publisher.component.PublishStudio;
import com.obtara.easylive.live.publisher.fragment.LiveAnchorFragment;
import com.obtara.easylive.live.screenrecord.LiveScreenRecordManager;
import com.obtara.easylive.live.sensetime.SenseTimeLicenseUtil;
import com.obtara.easylive.model.ElShowAnchorFragmentEvent;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LivePublishActivity extends LiveBaseActivity implements PublishComponentProvider {
    public static final String TAG = LivePublishActivity.class.getSimpleName();
    private int liveType;
    public PublishStudio component;
    private LiveAnchorFragment anchorFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SenseTimeLicenseUtil.activateSdk();
        component = new PublishStudio(this);

        // Defaults to 1 when the extra is missing, so the camera is on unless start passed another
        // type; for example, type 2 turns it off.
        liveType = getIntent().getIntExtra("extra_live_type", 1);
        component.setCameraEnabled(1 == liveType);

        // After recreation Android restores the existing fragments, so the prepare fragment is
        // added only on a first launch.
        if (null == savedInstanceState) {
            LiveFragmentNavigator.showPrepareFragment(liveType, this);
        }
        Logger.log(TAG, "onCreate");
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initView() {
        super.initView();
        contentContainer = findViewById(R.id.live_room_root);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.el_live_publish_activity;
    }

    @Override
    protected void exitRoom() {
        Logger.log(TAG, "finishForNoWebSocket");
        // Exiting goes through the anchor fragment; while it has not been shown yet, this does
        // nothing.
        if (anchorFragment != null) {
            anchorFragment.finishHostActivity();
        }
    }

    @Override
    protected void onSocketOpened() {
        WebSocketMessageController.getInstance().reconnect();
    }

    @Override
    protected void onFocusStateChanged(boolean focused) {
        if (anchorFragment != null) anchorFragment.prepareLoadingDialog(focused);
    }

    @Override
    protected void onReconnected() {

        // Reconnects are ignored while the app is in the background.
        if (!ActivityTracker.isForeground()) {
            return;
        }
        if (component != null) {
            // Once the session verify callback fires, publishing restarts only if
            // AudioPublisherState does not already report a live stream, so a running stream is
            // not started twice.
            component.requestSessionVerify(new PublishStudio.CheckCallback() {
                @Override
                public void onVerified() {
                    if (!AudioPublisherState.isLiving()) {
                        component.startPublish();
                    }
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (component != null) {
            component.setForeground(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (component != null) {
            component.scheduleSurfaceCheck();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowAnchorFragment(ElShowAnchorFragmentEvent event) {
        if (event != null) {
            // Keeps the fragment returned by the navigator so that later dispatch, focus, exit and
            // close calls can reach it.
            anchorFragment = LiveFragmentNavigator.showAnchorFragment(event.getShowType(), this);
        }
    }


    @Override
    protected void onDestroy() {
        // finish also releases the component, so on a normal exit release can run twice.
        component.release();
        EventBus.getDefault().unregister(this);
        Logger.log(TAG, "onDestroy");
        super.onDestroy();
    }

    public static void start(Context context, int type) {
        Intent intent = new Intent(context, LivePublishActivity.class);
        intent.putExtra("extra_live_type", type);
        context.startActivity(intent);
        // Only an Activity context can override the transition; with any other context the default
        // animation stays.
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.el_fade_in_200, 0);
        }

    }

    @Override
    public PublishStudio getComponent() {
        return component;
    }

    @Override
    public <T> boolean dispatch(int method, T data) {
        if (anchorFragment != null) anchorFragment.dispatch(method, data);
        // Returns true whether or not an anchor fragment exists to take the call.
        return true;
    }

    @Override
    public void onScreenRecordEvent(LiveScreenRecordManager screenRecordManager) {
        // Recording starts only when the manager supplies an AAC file, whose path is handed to the
        // component.
        File aacFile = screenRecordManager.createAacFile();
        if (aacFile != null) {
            component.startScreenRecord(aacFile.getPath());
        }
    }

    @Override
    public void onLiveEnd() {
        component.stopScreenRecord();
    }

    @Override
    public void finish() {
        Logger.log(TAG, "publish activity finish is called.");
        component.release();
        super.finish();
    }

    @Override
    public void closeActivity() {
        // Once the anchor fragment is shown, closing is handed to it instead of the base close.
        if (anchorFragment != null) {
            anchorFragment.finish();
            return;
        }
        super.closeActivity();
    }

}
