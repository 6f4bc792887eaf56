/*
 * Runs as a transparent dialog-style screen that loads one short video and offers share or delete
 * actions for it. onCreate reads the uid, videoid and source extras and sets isSelf by comparing
 * uid with the logged-in user. loadVideoInfo then fetches the video and opens ShareDialog, while a
 * logged-out user instead triggers a login request and the screen closes. Share choices go through
 * shareTo, which asks the server for share content and hands it to EasyLiveManager, and delete
 * goes through a confirmation dialog and deleteVideo. The finishOnDismiss flag, read by a local
 * broadcast receiver registered in onCreate and unregistered in onDestroy, decides whether
 * dismissing the share dialog also closes this screen.
 */
package com.obtara.easylive.pages.main.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.obtara.easylive.EasyLiveManager;
import com.obtara.easylive.HXShareType;
import com.obtara.easylive.ResultCallback;
import com.obtara.easylive.api.ApiClient;
import com.obtara.easylive.api.ApiObserver;
import com.obtara.easylive.api.RxTransformers;
import com.obtara.easylive.auth.LoginManager;
import com.obtara.easylive.base.BaseActivity;
import com.obtara.easylive.global.GlobalConfigManager;
import com.obtara.easylive.global.RequestManager;
import com.obtara.easylive.global.UserSession;
import com.obtara.easylive.model.ElExtraData;
import com.obtara.easylive.model.MessageEvent;
import com.obtara.easylive.model.shortvideo.ShortVideoShareServerConfig;
import com.obtara.easylive.model.shortvideo.VideoInfoEntity;
import com.obtara.easylive.net.manager.ImageManager;
import com.obtara.easylive.social.share.activitys.ShareDialog;
import com.obtara.easylive.ui.DialogUtils;
import com.obtara.easylive.utils.EmptyUtils;
import com.obtara.easylive.utils.LocalBroadcastUtils;
import com.obtara.easylive.utils.SerializableUtils;
import com.obtara.easylive.utils.ToastUtil;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import com.tortavio.live.R;

/**
 * 短视频删除，分享等选择框界面
 */
public class ShortVideoShareForWXActivity extends BaseActivity {
    public static final String TAG = "ShortVideoShareForWXActivity";
    private String videoId;
    private String uid;
    private VideoInfoEntity videoInfo;
    private int userId;
    private boolean isSelf;
    private String source;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window background and theme are set before super.onCreate so the dialog style is in
        // place when the window is set up.
        getWindow().setBackgroundDrawableResource(R.drawable.transparent_background);
        setTheme(R.style.Theme_ElActivityDialogStyleForFullScreen);
        super.onCreate(savedInstanceState);
        setContentView(com.obtara.easylive.appunion.R.layout.el_activity_short_video_share_for_weex, false);
        // Registered before any request is made, so the receiver exists before the share dialog
        // can be shown and dismissed.
        registerDismissReceiver();

        userId = UserSession.getUserInfo().userId;
        uid = getIntent().getStringExtra("uid");
        videoId = getIntent().getStringExtra("videoid");
        source = getIntent().getStringExtra("source");
        // isSelf is true only when the uid extra equals the user's id as a string; for example,
        // uid "1024" with userId 1024 gives true.
        isSelf = uid.equals(String.valueOf(userId));

        loadVideoInfo();
        // By default, dismissing the share dialog closes this screen; choosing delete turns this
        // off so the confirmation dialog can take over.
        finishOnDismiss = true;
    }


    @Override
    public void cancelRequest() {
        // Cancels every request RequestManager holds under this activity's tag.
        RequestManager.cancelAll(getTag());
    }

    private void showShareDialog() {
        new ShareDialog(this).showWithListenerAndOptions(this, GlobalConfigManager.getInstance().getServerConfig().isCanTortavioShare(), isSelf,
                new ShareDialog.ShareListener() {

                    @Override
                    public void onShareSelected(HXShareType type) {
                        // DELETE_VIDEO clears finishOnDismiss first, so the share dialog's dismiss
                        // broadcast does not close the screen under the confirmation dialog. Every
                        // other type goes to shareTo with the flag unchanged.
                        if (type == HXShareType.DELETE_VIDEO) {
                            finishOnDismiss = false;
                            confirmDelete();
                        } else {
                            shareTo(type);
                        }
                    }
                });
    }

    private void confirmDelete() {
        // Once the confirmation dialog is dismissed, the screen finishes 50 ms later;
        // finishOnDismiss plays no part in this path.
        DialogUtils.showConfirmDialog(this, "是否删除该条视频", "", "删除", "取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dlg, int which) {
                        deleteVideo();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dlg, int which) {
                        dlg.dismiss();
                    }
                }).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                SerializableUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ShortVideoShareForWXActivity.this.finish();
                    }
                }, 50L);
            }
        });
    }

    private void deleteVideo() {
        // The request is tied to the activity through RxTransformers.forActivity, and only success
        // is handled here.
        ApiClient.getInstance().getLiveApiService().deleteShortVideo(videoId)
                .compose(RxTransformers.forActivity(this))
                .subscribe(new ApiObserver<Object>() {
                    @Override
                    public void onSuccess(Object result) {
                        ToastUtil.showLongToast("短视频删除成功！");
                        // videoInfo is always set here, because delete is reachable only from the
                        // dialog, and the dialog is shown only after loadVideoInfo has assigned
                        // it.
                        LocalBroadcastUtils.sendUserInfoUpdate(videoInfo.getAnchorInfo());
                    }
                });
    }

    private void loadVideoInfo() {
        // Logged-out users never reach the network call: a login request goes out on EventBus and
        // the screen closes.
        if (!UserSession.isLoggedIn()) {
            EventBus.getDefault().post(new MessageEvent(LoginManager.REQUEST_LOGIN_ACTION, null));
            finish();
            return;
        }

        ApiClient.getInstance().getLiveApiService().getVideoInfoById(videoId)
                .compose(RxTransformers.forActivity(this))
                .subscribe(new ApiObserver<ArrayList<VideoInfoEntity>>() {
                    @Override
                    public void onSuccess(ArrayList<VideoInfoEntity> result) {
                        // An empty result closes the screen without showing the dialog; otherwise
                        // only the first entry is used.
                        if (EmptyUtils.isEmpty(result)) {
                            ShortVideoShareForWXActivity.this.finish();
                            return;
                        }
                        videoInfo = result.get(0);
                        //展示分享页
                        showShareDialog();
                    }
                });
    }

    private void shareTo(final HXShareType shareType) {
        // The share type's name, lowercased, is sent to the server together with the anchor, the
        // current user and the video id; the response supplies the title, link, description and
        // icon used below.
        ApiClient.getInstance().getLiveApiService()
                .shareShortVideo(videoInfo.getAnchorid(), userId, videoInfo.getId(), shareType.getName().toLowerCase())
                .compose(RxTransformers.forActivity(this))
                .subscribe(new ApiObserver<ShortVideoShareServerConfig>() {
                    @Override
                    protected void onSuccess(ShortVideoShareServerConfig result) {
                        // Builds the Bundle that shareToChannel consumes: text fields from the
                        // server response, the cover image at TINY size, and a nested "tag"
                        // bundle.
                        Bundle data = new Bundle();
                        data.putString("umeng_event", "短视频分享");
                        data.putString("title", result.getTitle());
                        data.putString("targetUrl", result.getUrl());
                        data.putString("summary", result.getDesc());
                        //拓展数据
                        data.putString("easyliveextradata", new ElExtraData(result.getCbItemIcon()).toJson());
                        //图片
                        data.putString("imageUrl", ImageManager.toTypedUrl(videoInfo.getImage(), ImageManager.ImageType.TINY));
                        //标签
                        Bundle tag = new Bundle();
                        // All nested values are fixed except anchorid, which is parsed from the
                        // uid extra; that extra must therefore be a decimal integer string.
                        tag.putInt("sessionid", 0);
                        tag.putInt("sharetype", 2);
                        tag.putInt("anchorid", Integer.valueOf(uid));
                        tag.putString("type", "1");
                        data.putBundle("tag", tag);

                        // Only a successful share shows the toast and closes the screen; a failure
                        // leaves it open with the share dialog state unchanged.
                        EasyLiveManager.getInstance().shareToChannel(ShortVideoShareForWXActivity.this, shareType, data, new ResultCallback<HXShareType>() {
                            @Override
                            public void onSuccess(HXShareType shareType) {
                                ToastUtil.showLongToast("短视频分享成功！");
                                ShortVideoShareForWXActivity.this.finish();
                            }
                            @Override
                            public void onFailure(int errCode, String errMessage) {
                            }
                        });
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterDismissReceiver();
    }

    /**
     * Reacts only to the share-dialog dismiss action, and only while finishOnDismiss is still
     * true, finishing after the same 50 ms delay used by the delete path.
     */
    class ShareDismissReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.obtara.easylive.broadcastshare_dialog_dismiss".equals(intent.getAction())) {
                if (finishOnDismiss) {
                    SerializableUtils.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ShortVideoShareForWXActivity.this.finish();
                        }
                    }, 50L);
                }
            }
        }
    }

    private void registerDismissReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.obtara.easylive.broadcastshare_dialog_dismiss");
        // The null check keeps a second call from registering another receiver.
        if (dismissReceiver == null) {
            dismissReceiver = new ShareDismissReceiver();
            LocalBroadcastUtils.registerReceiver(dismissReceiver, filter);
        }
    }

    private void unregisterDismissReceiver() {
        LocalBroadcastUtils.unregisterReceiver(dismissReceiver);
    }

    private BroadcastReceiver dismissReceiver;
    /**
     * Starts false, is set true at the end of onCreate and is cleared when delete is chosen.
     */
    private boolean finishOnDismiss;
}
