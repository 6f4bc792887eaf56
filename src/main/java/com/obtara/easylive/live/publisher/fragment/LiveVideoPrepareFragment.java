/*
 * Sets up the pre-broadcast screen for video publishing on top of LivePrepareBaseFragment's
 * inherited helpers and component. A save-playback checkbox is backed by a per-user preference,
 * and global config can show an optional promo link. Tapping the beauty text opens a
 * BeautifyActionSheet, whose filter and strength calls are forwarded to the publish component.
 * initViewState shows the permission dialog when needed before preparing the component.
 * onCityResolved creates the live session and, on success, starts sharing through readyChecker.
 * When sharing finishes, onDelayedResume posts an event asking for the anchor fragment.
 */
package com.obtara.easylive.live.publisher.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.tortavio.blankj.utilcode.util.SPUtils;
import com.tortavio.live.R;
import com.tortavio.live.databinding.ElLiveFragmentPrepareBinding;
import com.tortavio.songstudio.recording.camera.preview.PreviewFilterType;
import com.obtara.easylive.global.GlobalConfigManager;
import com.obtara.easylive.global.UserSession;
import com.obtara.easylive.live.LiveBaseActivity;
import com.obtara.easylive.live.pkdialog.PkRoundState;
import com.obtara.easylive.live.publisher.component.LiveFragmentNavigator;
import com.obtara.easylive.live.publisher.component.LiveShareComponent;
import com.obtara.easylive.live.publisher.component.PublishStudio;
import com.obtara.easylive.live.publisher.view.BeautifyActionSheet;
import com.obtara.easylive.model.ActivityConfigs;
import com.obtara.easylive.model.ElShowAnchorFragmentEvent;
import com.obtara.easylive.cropimage.crop.CropImageHelper;
import com.obtara.easylive.utils.DeviceUtils;
import com.obtara.easylive.utils.LocationHelper;
import com.obtara.easylive.utils.SchemeRouter;
import com.obtara.easylive.utils.StatsUtils;

import org.greenrobot.eventbus.EventBus;

public class LiveVideoPrepareFragment extends LivePrepareBaseFragment implements View.OnClickListener, BeautifyActionSheet.BeautifyCallback {


    /**
     * Created in createContentView and used from onViewReady onward.
     */
    private ElLiveFragmentPrepareBinding binding;

    /**
     * Recreated on each beauty tap; dismissed on pause and cleared in onDestroyView.
     */
    private BeautifyActionSheet beautyPopup;
    @Override
    @SuppressLint("InflateParams")
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.el_live_fragment_prepare, null, false);
        return binding.getRoot();
    }

    @Override
    protected void onViewReady(View view, Bundle savedInstanceState) {
        super.onViewReady(view, savedInstanceState);
        // Resets the PK round before a new broadcast; PkRoundState.getRound() is later passed into
        // createSession.
        PkRoundState.resetRound();
        // The checkbox starts checked when the saved preference is 1, including the default of 1
        // when nothing is stored.
        binding.savePlaybackSelectImg.setChecked(ensureLoggedIn());

        // Stores 1 for checked and 2 for unchecked under the key made of user id plus
        // "LIVE_SAVE_BACK_PRE_SELECTION"; for user 42 the key is "42LIVE_SAVE_BACK_PRE_SELECTION".
        binding.savePlaybackSelectImg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String userId = String.valueOf(UserSession.getUserInfo().getUserId());
                if (isChecked){
                    SPUtils.getInstance().put(userId+"LIVE_SAVE_BACK_PRE_SELECTION", 1);
                }
                else {
                    SPUtils.getInstance().put(userId+"LIVE_SAVE_BACK_PRE_SELECTION", 2);
                }
            }
        });

        // Hidden by default; shown only when the global activity config has a forcelive entry with
        // a non-empty description.
        binding.textviewPlayAction.setVisibility(View.INVISIBLE);
        ActivityConfigs activityConfigs = GlobalConfigManager.getInstance().getActivityConfigs();
        if (activityConfigs != null && activityConfigs.getForcelive() != null) {
            String desc = activityConfigs.getForcelive().getDesc();
            if (!TextUtils.isEmpty(desc)) {
                binding.textviewPlayAction.setVisibility(View.VISIBLE);
                binding.textviewPlayAction.setText(desc);
                binding.textviewPlayAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reads the forcelive URL again at click time from the same
                        // ActivityConfigs object captured above.
                        SchemeRouter.handleUri(getActivity(), activityConfigs.getForcelive().getUrl());
                    }
                });
            }
        }

        binding.liveBeautyOptTv.setVisibility(View.VISIBLE);
        binding.liveBeautyOptTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Despite its name, checkFirstPublish only logs stats and opens the beauty sheet.
                checkFirstPublish();
            }
        });

        // When image picking starts, the publish component is told it is no longer in the
        // foreground.
        imageCropper.setPickStartListener(new CropImageHelper.PickStartListener() {
            @Override
            public void onPickStart() {
                if (publishComponent != null) {
                    publishComponent.setForeground(false);
                }
            }
        });

        // Sharing finishing is what triggers onDelayedResume, which in turn posts the show-anchor
        // event.
        readyChecker.setShareCallback(new LiveShareComponent.ShareCallback() {
            @Override
            public void onShareFinished() {
                onDelayedResume();
            }
        });

    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissed so the popup does not outlive the visible fragment.
        if (beautyPopup != null) {
            beautyPopup.dismiss();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Location updates are stopped once the fragment leaves its activity.
        LocationHelper.stopLocation();
    }


    @Override
    protected void onStartLive() {
        // Only records stats: the current preview filter's name as a label, then the start button
        // event.
        PreviewFilterType previewFilterType = publishComponent.getPreviewFilterType();
        StatsUtils.onEventWithLabel(getActivity(), "视频滤镜切换", previewFilterType.getName());
        StatsUtils.onEvent(getActivity(),"开播按钮");
    }

    @Override
    protected void onCityResolved(String city) {
        // Creates the session with the resolved city, the share title and topic, the user's
        // location, the save-playback value (1 or 2) and the PK round.
        publishComponent.createSession(city, shareLocationHelper.getTitle(), UserSession.getLocation().getLongitude(),
                UserSession.getLocation().getLatitude(), shareLocationHelper.getTopicId(), isFirstPublish(), PkRoundState.getRound(), new PublishStudio.SessionCallback() {
                    @Override
                    public void onResult(boolean success) {
                        // Assumes the host is a LiveBaseActivity; the null check covers a detached
                        // fragment, not a host of another type.
                        LiveBaseActivity liveBaseActivity = (LiveBaseActivity) getActivity();
                        if (liveBaseActivity!=null){
                            liveBaseActivity.hideLoadingDialog();
                        }
                        // Sharing starts only after a successful session creation, using the new
                        // session id and anchor id.
                        if (success) {
                            readyChecker.onShareChannelClick(publishComponent.getSessionId(), publishComponent.getAnchorId());
                        }
                    }
                });
    }

    @Override
    protected void initViewState() {
        // Asks about location only on this device's first check (the preference defaults to true)
        // and only while fine location is not granted.
        boolean showLocationRequest = SPUtils.getInstance().getBoolean("first_show_location_anchor" + DeviceUtils.getDeviceId(), true) && ActivityCompat.checkSelfPermission(publishActivity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED;
        if (ActivityCompat.checkSelfPermission(publishActivity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(publishActivity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED||showLocationRequest) {
            // Clears the first-show flag whenever the dialog is shown. For example, with camera
            // and audio granted but location denied, the dialog appears once, and later checks
            // skip it unless camera or audio is missing.
            SPUtils.getInstance().put("first_show_location_anchor" + DeviceUtils.getDeviceId(), false);
            LiveFragmentNavigator.showPermissionRequest(true, getActivity());
        }
        // The component is prepared whether or not the permission dialog was shown.
        publishComponent.prepare();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (beautyPopup != null) {
            beautyPopup.dismiss();
            beautyPopup = null;
        }
    }

    /**
     * Each call builds a fresh sheet with this fragment as its callback and shows it at the bottom
     * of the root view.
     */
    protected void checkFirstPublish() {
        StatsUtils.onEvent(getActivity(), "美颜按钮");
        StatsUtils.onEvent(getActivity(), "直播页_美颜按钮");
        beautyPopup = new BeautifyActionSheet(this);
        beautyPopup.showAtLocation(getRootView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Returns the save-playback preference, 1 or 2, defaulting to 1 for a user with no stored
     * value.
     */
    protected int isFirstPublish() {
        String userId = String.valueOf(UserSession.getUserInfo().getUserId());
        try {
            return SPUtils.getInstance().getInt(userId+"LIVE_SAVE_BACK_PRE_SELECTION", 1);
        } catch (Exception e) {
            SPUtils.getInstance().remove(userId+"LIVE_SAVE_BACK_PRE_SELECTION");
            return SPUtils.getInstance().getInt(userId+"LIVE_SAVE_BACK_PRE_SELECTION", 1);
        }
    }

    /**
     * True when the save-playback preference is 1, which is also the initial checked state of the
     * checkbox.
     */
    protected boolean ensureLoggedIn() {
        return  isFirstPublish() == 1;
    }

    @Override
    public void setFilter(PreviewFilterType previewFilterType) {
        if (publishComponent != null) {
            publishComponent.setPreviewFilter(previewFilterType);
        }
    }

    /**
     * Gives the sheet the component's current filter, or null when no component is present.
     */
    @Override
    public PreviewFilterType onBeckoningStop() {
        return publishComponent != null ? publishComponent.getPreviewFilterType() : null;
    }

    @Override
    public void setBeautyStrength(int beautifyType, float strength) {

        if (publishComponent != null) {
            publishComponent.setBeautifyStrength(beautifyType, strength);
        }
    }



    @Override
    protected void onDelayedResume() {
        // After the base class's delayed-resume handling, posts an ElShowAnchorFragmentEvent with
        // value 1 on the default bus.
        super.onDelayedResume();
        //通知显示主播 Fragment
        EventBus.getDefault().post(new ElShowAnchorFragmentEvent(1));
    }
}
