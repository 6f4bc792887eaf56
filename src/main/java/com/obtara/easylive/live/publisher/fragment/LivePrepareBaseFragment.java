/*
 * Drives the screen shown before going live for a LivePublishActivity host. onAttach captures the
 * host, initData fetches the PublishStudio and lets the subclass set its views, and onViewReady
 * binds the location, title, audio-tip and share helpers and the head-photo cropper. A start press
 * passes through gates taken from the server config: GPS, a microphone test on first use, and a
 * qualification check of the user's phone, login and real-name state. Only then does startLive
 * run, calling the subclass's onStartLive and onCityResolved. A counter stored through SPUtils
 * under share_preference_key_start_live_count is read and bumped by onClick,
 * checkLiveQualification and startLive to choose which gates run on the early starts.
 */
package com.obtara.easylive.live.publisher.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortavio.blankj.utilcode.util.SPUtils;
import com.tortavio.live.R;
import com.tortavio.volley.error.NoConnectionError;
import com.tortavio.volley.error.VolleyError;
import com.obtara.easylive.EasyLiveManager;
import com.obtara.easylive.ResultCallback;
import com.obtara.easylive.api.ApiClient;
import com.obtara.easylive.api.RxTransformers;
import com.obtara.easylive.auth.BindPhoneDialogs;
import com.obtara.easylive.base.BaseFragment;
import com.obtara.easylive.cropimage.crop.CropImageHelper;
import com.obtara.easylive.global.GlobalConfigManager;
import com.obtara.easylive.global.UserSession;
import com.obtara.easylive.live.LiveBaseActivity;
import com.obtara.easylive.live.auth.ZhimaAuthActivity;
import com.obtara.easylive.live.publisher.activity.LiveAnchorChangeCoverActivity;
import com.obtara.easylive.live.publisher.activity.LivePublishActivity;
import com.obtara.easylive.live.publisher.activity.PublishComponentProvider;
import com.obtara.easylive.live.publisher.component.AudioRecordChecker;
import com.obtara.easylive.live.publisher.component.LocationPermissionHelper;
import com.obtara.easylive.live.publisher.component.LiveShareComponent;
import com.obtara.easylive.live.publisher.component.PublishStudio;
import com.obtara.easylive.live.publisher.component.TitleTopicComponent;
import com.obtara.easylive.model.SimpleUserInfo;
import com.obtara.easylive.model.auth.CertInfo;
import com.obtara.easylive.net.callback.ApiResponseListener;
import com.obtara.easylive.net.manager.ImageManager;
import com.obtara.easylive.ui.DialogUtils;
import com.obtara.easylive.utils.CommonUtil;
import com.obtara.easylive.utils.DeviceUtils;
import com.obtara.easylive.utils.EmptyUtils;
import com.obtara.easylive.utils.FlagHolder;
import com.obtara.easylive.utils.LevelIconUtils;
import com.obtara.easylive.utils.LocationHelper;
import com.obtara.easylive.utils.SchemeRouter;
import com.obtara.easylive.utils.SerializableUtils;
import com.obtara.easylive.utils.StatsUtils;
import com.obtara.easylive.utils.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * Shared prepare screen shown before going live: head photo, location sharing, microphone tip and
 * the start button. Subclasses supply onCityResolved, onStartLive and initViewState.
 */
public abstract class LivePrepareBaseFragment extends BaseFragment implements View.OnClickListener {
    protected ImageView headIcon;
    protected TextView publishLauncher;
    protected TextView shareLocationView;
    protected CropImageHelper imageCropper;
    protected LivePublishActivity publishActivity;
    protected LiveShareComponent readyChecker;
    protected PublishStudio publishComponent;
    /**
     * Limits the guarded block of startLive to one run per second; startLive clears it and a timer
     * sets it back.
     */
    protected boolean canStart = true;
    /**
     * Consulted first for activity results and by startLive through collectTitle; initData has it
     * load topics.
     */
    protected TitleTopicComponent shareLocationHelper = new TitleTopicComponent();
    private AudioRecordChecker audioTipHelper = new AudioRecordChecker();
    protected LocationPermissionHelper locationHelper;

    @Override
    protected void onViewReady(View view, Bundle savedInstanceState) {
        super.onViewReady(view, savedInstanceState);
        shareLocationView = (TextView) view.findViewById(R.id.live_prepare_share_location);
        shareLocationView.setOnClickListener(this);
        DeviceUtils.adjustLayoutParams(publishActivity, shareLocationView.getLayoutParams(), shareLocationView);
        readyChecker = new LiveShareComponent((ViewGroup) view, publishActivity);
        // Created here, so onResume, onActivityResult and onRequestPermissionsResult rely on
        // onViewReady having run before them.
        locationHelper = new LocationPermissionHelper(publishActivity, shareLocationView, LivePrepareBaseFragment.this);
        View tipLy = view.findViewById(R.id.tipLy);
        TextView tipTV = (TextView) view.findViewById(R.id.audioPermission);
        audioTipHelper.bind(tipLy, tipTV);

        shareLocationHelper.bindViews(view, this);
        initHeadIcon(view);
        initCloseButton(view);
        initPublishButton(view);
        // The cropper and its upload listener exist only when a host was attached.
        if (publishActivity != null) {
            imageCropper = new CropImageHelper(this);
            imageCropper.setFileListener(new CropImageHelper.FileResultListener() {
                @Override
                public void onFileResult(File file) {
                    showLoadingDialogTouchOutside(getString(R.string.live_prepare_headphoto), true);
                    // The cropped file is uploaded. On success the returned photo URL is shown in
                    // the head icon and stored in the session.
                    ApiClient.getInstance().getUserApi().uploadUserPhoto(LivePrepareBaseFragment.this, file,
                            new ApiResponseListener<SimpleUserInfo>() {
                                @Override
                                public void handleResult(SimpleUserInfo userInfo, VolleyError error) {
                                    hideLoadingDialog();
                                    // A no-connection error shows a generic network toast, and any
                                    // other error shows its own message; either way the icon and
                                    // session are left unchanged.
                                    if (error != null) {
                                        if (error instanceof NoConnectionError) {
                                            ToastUtil.showShortToast(R.string.error_network_simple);
                                        } else {
                                            ToastUtil.showShortToast(error.getMessage());
                                        }
                                        return;
                                    }
                                    ImageManager.loadUrlOfType(publishActivity, headIcon, userInfo.getHeadPhoto(),
                                            ImageManager.ImageType.SMALL);
                                    UserSession.getInstance().updateHeadPhoto(userInfo.getHeadPhoto());
                                }
                            });
                }
            });
        }
        if (view.findViewById(R.id.live_strategy_tv) != null) {
            view.findViewById(R.id.live_strategy_tv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatsUtils.onEvent(publishActivity, "livepage_method_click");
                    SchemeRouter.handleUri(publishActivity,
                            "https://app.example/app/apppages/strategys/index.html?wScratch=1");
                }
            });
        }
        // The share component refreshes before the first-publish flag is recorded.
        readyChecker.refresh();
        checkFirstPublish();
    }

    /**
     * 直播按钮
     *
     * @param  view
     */
    private void initPublishButton(View view) {
        publishLauncher = (TextView) view.findViewById(R.id.live_publish_launcher);
        publishLauncher.setOnClickListener(this);
    }

    /**
     * 右上角关闭按钮
     */
    private void initCloseButton(View view) {
        ImageView quitButton = (ImageView) view.findViewById(R.id.live_prepare_close);
        DeviceUtils.adjustLayoutParams(publishActivity, quitButton.getLayoutParams(), quitButton);
        quitButton.setOnClickListener(this);
    }

    /**
     * 顶部HeadIcon
     *
     * @param  view
     */
    private void initHeadIcon(View view) {
        headIcon = (ImageView) view.findViewById(R.id.live_prepare_user_icon);
        headIcon.setOnClickListener(this);
        ImageManager.loadRoundedUrl(publishActivity, headIcon, UserSession.getUserInfo().getHeadPhoto(),
                R.drawable.ic_el_default_header__rentagle, LevelIconUtils.dp2px(publishActivity, 3.0F),
                ImageManager.ImageType.LARGE);
    }

    public void stopShareLocation() {
        shareLocationHelper.loadTopics();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Every result goes to both the cropper and the location helper, whatever its request
        // code.
        imageCropper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        locationHelper.handlePermissionResult(requestCode, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 7512 is the code the head-icon click uses to open the cover-change screen; only
        // RESULT_OK reloads the head photo from the session.
        if (requestCode == 7512) {
            if (resultCode == Activity.RESULT_OK) {
                updateHeadPhoto(UserSession.getUserInfo().getHeadPhoto());
            }
        } else if (!shareLocationHelper.onActivityResult(requestCode, resultCode, data)
                && !locationHelper.handleSettingsResult(requestCode)) {
            // Reached only when neither the title helper nor the location helper claims the
            // result. The && short-circuits, so the location helper is not asked once the title
            // helper returns true.
            imageCropper.onActivityResult(requestCode, resultCode, data);
        }
    }
    /**
     * 更新直播间的头像
     *
     * @param  headphoto 头像url
     */
    private void updateHeadPhoto(String headphoto) {
        // A blank URL, or one equal to the fixed URL here, leaves the icon as it is; otherwise the
        // session's head photo is loaded rather than the parameter.
        if (EmptyUtils.isBlank(headphoto)
                || "http://img.example/photo/350/993bc341b80c876e.jpg".equals(headphoto)) {
        } else {
            ImageManager.loadRoundedUrl(publishActivity, headIcon, UserSession.getUserInfo().getHeadPhoto(),
                    R.drawable.ic_el_default_header__rentagle, LevelIconUtils.dp2px(publishActivity, 3.0F),
                    ImageManager.ImageType.LARGE);
        }
    }

    /**
     * 检查是否熟手
     */
    private void checkFirstPublish() {
        // Without a host nothing is written; otherwise "first_publish" is stored as false, so
        // later reads by isFirstPublish return false.
        if (publishActivity == null) {
            return;
        }
        isFirstPublish();
        SPUtils.getInstance().put("first_publish", false);
    }

    /**
     * 第一次直播
     *
     * @return
     */
    private boolean isFirstPublish() {
        SPUtils utils = SPUtils.getInstance();
        // A missing SPUtils instance counts as a first publish, and a missing key defaults to
        // true.
        return utils == null || utils.getBoolean("first_publish", true);
    }

    @CallSuper
    @Override
    public void onClick(View v) {
        // Every click routed here hides the microphone tip first. Subclasses overriding onClick
        // must call super, as CallSuper marks, to keep this and the shared buttons working.
        audioTipHelper.hideTip();
        int viewId = v.getId();
        if (viewId == R.id.live_publish_launcher) {
            if (publishActivity == null) {
                return;
            }
            // When the server requires GPS, a disabled GPS shows the location dialog and ends the
            // press. A true result from ensureLocationPermission also ends it.
            if (GlobalConfigManager.getInstance().getServerConfig().getCountrysafe() != null
                    && GlobalConfigManager.getInstance().getServerConfig().getCountrysafe().getStartliveneedgps() == 1) {
                if (!LocationHelper.isGpsEnabled(publishActivity)) {
                    locationHelper.showLocationDialog();
                    return;
                }
                boolean ensure = locationHelper.ensureLocationPermission();
                if (ensure) {
                    return;
                }
            }
            // The counter starts at 0. The first press sets it to 1 and runs the microphone test;
            // if testMicrophone returns true, the press stops there and the counter stays at 1.
            int startLivecount = SPUtils.getInstance().getInt("share_preference_key_start_live_count", 0);

            if (startLivecount == 0) {
                startLivecount++;
                SPUtils.getInstance().put("share_preference_key_start_live_count", startLivecount);
                if (audioTipHelper.testMicrophone(this)) {
                    return;
                }
            }
            // Qualification runs when the server requires real-name binding or a phone, or when
            // the counter reads 2. For example, the first press moves it 0→1 and startLive moves
            // it 1→2, so the second press checks qualification. Otherwise startLive is called
            // directly.
            if (GlobalConfigManager.getInstance().getServerConfig().getCountrysafe() != null
                    && ((GlobalConfigManager.getInstance().getServerConfig().getCountrysafe().getStartlivezmxybind() == 1
                    || GlobalConfigManager.getInstance().getServerConfig().getCountrysafe().getStartliveneedphone() == 1))
                    || startLivecount == 2) {
                checkLiveQualification();
            } else {
                startLive();
            }

        } else if (viewId == R.id.live_prepare_user_icon) {
            // The result returns with 7512 to onActivityResult; the subclass type picks the
            // "audio" or "video" mode.
            startActivityForResult(
                    LiveAnchorChangeCoverActivity.newIntent(getActivity(),
                            this instanceof LiveAudioPrepareFragment ? "audio" : "video"),
                    7512);
        } else if (viewId == R.id.live_prepare_close) {
            finishHostActivity();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * 判断是否有开播资格
     */
    public void checkLiveQualification() {
        // The loading dialog is hidden as soon as the user-info reply arrives, before any branch.
        final LiveBaseActivity activity = publishActivity;
        if (activity != null) {
            activity.showLoadingDialog("");
            ApiClient.getInstance().getUserApi().getUserInfo(this,
                    UserSession.getUserInfo().getUserId(), new ApiResponseListener<SimpleUserInfo>() {
                        @Override
                        public void handleResult(SimpleUserInfo userInfo, VolleyError error) {
                            activity.hideLoadingDialog();
                            // An error or a null user ends the check without starting.
                            if (error != null || !EmptyUtils.isNotNull(userInfo)) {
                                return;
                            }
                            // An empty phone or the literal "false" counts as unbound, but only
                            // blocks the start when the server requires a phone.
                            if ((CommonUtil.isEmpty(userInfo.getPhone()) || "false".equals(userInfo.getPhone()))
                                    && GlobalConfigManager.getInstance().getServerConfig().getCountrysafe() != null
                                    && GlobalConfigManager.getInstance().getServerConfig()
                                    .getCountrysafe()
                                    .getStartliveneedphone() == 1) {
                                BindPhoneDialogs.showBindPhoneDialog(activity);
                                return;
                            }
                            // With accounttype1 empty and the counter at 2, the counter moves to
                            // 3, so this login prompt is offered on one start only; a true from
                            // ensureLoggedIn stops the start.
                            if (CommonUtil.isEmpty(userInfo.getAccounttype1())) {
                                int startLivecount = SPUtils.getInstance().getInt(
                                        "share_preference_key_start_live_count", 1);
                                if (startLivecount == 2) {
                                    SPUtils.getInstance()
                                            .put("share_preference_key_start_live_count", startLivecount + 1);
                                    if (ensureLoggedIn()) {
                                        return;
                                    }
                                }
                            }
                            if (GlobalConfigManager.getInstance().getServerConfig().getCountrysafe() != null&&GlobalConfigManager.getInstance().getServerConfig().getCountrysafe().getStartlivezmxybind() == 1) {
                                // Realname 0 or 3 stops the preview and opens the real-name
                                // activity with request code 100. Realname 1 asks the cert API
                                // whether starting is allowed, and any other value starts.
                                if (userInfo.getRealname() == 0 || userInfo.getRealname() == 3) {
                                    if (publishComponent != null) {
                                        publishComponent.stopPreview();
                                    }
                                    StatsUtils.onEventWithLabel(publishActivity, "实名认证_进入机器", "开播");
                                    ZhimaAuthActivity.launchForResult(activity, 100);
                                } else if (userInfo.getRealname() == 2) {
                                    startLive();
                                    return;  // 实名认证通过
                                } else if (userInfo.getRealname() == 1) {
                                    ApiClient.getInstance()
                                            .getCertApi()
                                            .getCertInfo(LivePrepareBaseFragment.this,
                                                    new ApiResponseListener<CertInfo>() {
                                                        @Override
                                                        public void handleResult(CertInfo response, VolleyError error) {
                                                            // A failed cert request does nothing. iscanlive 1
                                                            // starts; any other value shows the server's message
                                                            // in a dialog whose button only dismisses it.
                                                            if (response != null && error == null) {
                                                                if (response.getIscanlive() == 1) {
                                                                    startLive();
                                                                } else {
                                                                    DialogUtils.showDialog(publishActivity,
                                                                            response.getMsg(), "",
                                                                            new DialogInterface.OnClickListener() {
                                                                                @Override
                                                                                public void onClick(
                                                                                        DialogInterface dialog,
                                                                                        int which) {
                                                                                    dialog.dismiss();
                                                                                }
                                                                            });
                                                                }
                                                            }
                                                        }
                                                    });
                                } else {
                                    startLive();
                                }
                            } else {
                                //其它情况下可以直播
                                startLive();
                            }
                        }
                    }.enableErrorToast());
        }
    }

    private boolean ensureLoggedIn() {
        // A fragment that is not added never asks for authorization. Otherwise the result of
        // authorize is returned, and its callbacks do nothing.
        if (!isAdded()) {
            return false;
        }
        return EasyLiveManager.getInstance()
                .authorize(publishActivity, null, new ResultCallback<Object>() {
                    @Override
                    public void onSuccess(Object object) {

                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                    }
                });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a LivePublishActivity; any other context makes this cast throw.
        publishActivity = (LivePublishActivity) context;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The city is reloaded on every resume. When consumeSharingFlag returns true, the preview
        // is reset with 10 if isWeChatSelected is true, and onDelayedResume runs 100 ms later.
        locationHelper.loadCity();
        boolean hasSharing = readyChecker.consumeSharingFlag();
        if (hasSharing) {
            if (readyChecker.isWeChatSelected()) {
                publishComponent.resetPreview(10);
            }
            SerializableUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onDelayedResume();
                }
            }, 100L);
        }
    }

    /**
     * Empty hook for subclasses; it is called only through the delayed path in onResume.
     */
    protected void onDelayedResume() {

    }

    @SuppressLint("CheckResult")
    protected void startLive() {
        // The loading dialog, onStartLive and the counter bump run on every call. Only the
        // block under canStart is limited to one call per second.
        final LiveBaseActivity activity = publishActivity;
        if (activity != null) {
            activity.showLoadingDialog("");
            onStartLive();
            // The counter moves 1→2 on a first start and 2→3 on a second. From 3 on it stays, so
            // the tests for 2 in onClick and checkLiveQualification match one start only.
            int startLivecount = SPUtils.getInstance().getInt("share_preference_key_start_live_count", 1);
            if (startLivecount <= 2) {
                SPUtils.getInstance().put("share_preference_key_start_live_count", startLivecount + 1);
            }
            if (canStart) {
                canStart = false;
                // finally schedules the timer even if a step above throws, so canStart does not
                // stay false.
                try {
                    // The flag is cleared before the event, so the stats event fires once each
                    // time the flag is set.
                    if (FlagHolder.enabled) {
                        FlagHolder.enabled = false;
                        StatsUtils.onEvent(publishActivity, "唱吧唤醒火星开播");
                    }
                    // A null or empty session city is passed on as "".
                    if (shareLocationHelper.collectTitle()) {
                        String city = UserSession.getLocation().getCity();
                        onCityResolved(TextUtils.isEmpty(city) ? "" : city);
                    }
                } finally {
                    // re-enable starting after one second
                    Observable.timer(1000L, TimeUnit.MILLISECONDS).compose(RxTransformers.bindLifecycle(this))
                            .subscribe(new Consumer<Long>() {
                                @Override
                                public void accept(Long aLong) throws Exception {
                                    canStart = true;
                                }
                            });
                }
            }
        }
    }

    /**
     * Receives the session's city, or "" when there is none, whenever startLive's guarded block
     * finds collectTitle true.
     */
    protected abstract void onCityResolved(String city);

    /**
     * Called on every startLive that has a host, before the counter update and the one-second
     * guard.
     */
    protected abstract void onStartLive();

    @Override
    public void initData(Bundle savedInstanceState) {
        // With a host that is not a PublishComponentProvider, publishComponent stays null.
        if (getActivity() instanceof PublishComponentProvider) {
            publishComponent = ((PublishComponentProvider) getActivity()).getComponent();
        }
        // initViewState runs before stopShareLocation, which has the title helper load its topics.
        initViewState();
        stopShareLocation();
    }

    /**
     * Called from initData to set the subclass's views before topics are loaded.
     */
    protected abstract void initViewState();

}
