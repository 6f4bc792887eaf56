/*
 * Shows a bottom dialog for sending a song-request gift, and sends the gift when a combo count is
 * picked. As a SongCallback it reacts to three events. onSongPause builds and shows the dialog and
 * loads the gift price, onSongSelected stores a count in pendingCount, and onSongAdded records the
 * song, fills in the name and cover, and attaches a new GiftComboPanel to the content view.
 * onSongAdded relies on onSongPause having run first, because the views it fills are looked up
 * only there. Picking a combo count calls sendGift, which posts the gift and then handles success,
 * coin shortage or failure. Dismissing the panel closes the dialog, and dismissing the dialog
 * finishes the panel.
 */
package com.obtara.easylive.live.receiver.gift;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavio.blankj.utilcode.util.ScreenUtils;
import com.tortavio.live.R;
import com.lzy.okgo.cache.CacheMode;
import com.obtara.easylive.api.ApiClient;
import com.obtara.easylive.api.ApiObserver2;
import com.obtara.easylive.api.RxTransformers;
import com.obtara.easylive.config.Logger;
import com.obtara.easylive.live.LiveBaseActivity;
import com.obtara.easylive.live.controller.CoinShortageController;
import com.obtara.easylive.live.song.activitys.SongedListActivity;
import com.obtara.easylive.model.LiveGift;
import com.obtara.easylive.model.SendGiftResult;
import com.obtara.easylive.model.Song;
import com.obtara.easylive.net.manager.ImageManager;
import com.obtara.easylive.utils.SizeUtils;
import com.obtara.easylive.utils.StatsUtils;
import com.obtara.easylive.utils.ToastUtil;

/**
 * 点歌Dialog
 */
public class SongGiftDialog extends CoinShortageController implements SongCallback {
    private static final String TAG = "m";
    private LayoutInflater inflater;

    /**
     * -1 means no song has been added; onComboSelected ignores taps while it holds -1, and only
     * onSongAdded sets it.
     */
    private long songId = -1;   //歌曲id
    /**
     * Set together with songId in onSongAdded and sent as the last argument of the gift request.
     */
    private int songIndex;  //下标

    private RelativeLayout contentView;
    private TextView songNameView, priceView;
    private ImageView coverView;
    private LiveGift gift;
    /**
     * Only one panel is live at a time: onSongAdded finishes the previous one before it builds a
     * replacement.
     */
    private GiftComboPanel songMenu;

    private Dialog dialog;

    public SongGiftDialog(LiveBaseActivity activity) {
        super(activity);
        this.activity = activity;

        inflater = this.activity.getLayoutInflater();
    }

    private void loadGiftPrice() {
        // The price is fetched only while gift is null (see onSongPause), so a successful load is
        // cached and a null response makes the next show ask again. priceView must already exist,
        // which holds because initViews runs before this call.
        ApiClient.getInstance().getGiftApi().getSongGiftInfo(300000L, CacheMode.IF_NONE_CACHE_REQUEST.name())
                .compose(RxTransformers.bindLifecycle(activity))
                .subscribe(new ApiObserver2<LiveGift>() {
                    @Override
                    public void onSuccess(LiveGift data) {
                        if (data != null) {
                            gift = data;
                            priceView.setText(activity.getString(R.string.gift_price, data.getCoins()));
                        }
                    }
                });
    }

    //礼物连击布局中，添加歌曲才执行发送礼物操作
    private void sendGift(int num) {
        // When the activity reports the float window as disabled, the gift is not sent and a tip
        // toast is shown instead.
        if (activity != null && !activity.isFloatWindowEnabled()) {
            ToastUtil.showLongToast(activity.getResources().getString(R.string.no_anchor_gift_tip));
            return;
        }

        // The outer catch logs any exception thrown while the request is being built, for example
        // when the session cannot be read.
        try {
            //送出礼物
            ApiClient.getInstance().getGiftApi().sendGift(activity.getSessionInfo().getSessionid(), 20001, num, 1, this.songId, getSendTargetId(), 0, this.pendingCount, songIndex)
                    .compose(RxTransformers.bindLifecycle(activity))
                    .subscribe(new ApiObserver2<SendGiftResult>() {
                        @Override
                        public void onSuccess(SendGiftResult data) {
                            // The result is ignored when the activity is gone or finishing, or
                            // when the body is null.
                            if ((activity == null || activity.isFinishing()) || data == null) {
                                return;
                            }

                            try {
                                // Code 0 records success statistics, code 2 opens the base
                                // controller's coin-shortage dialog, and any other code shows the
                                // server message, or a default string when it is empty, and
                                // records it as the failure label.
                                switch (data.code) {
                                    case 0: //送出礼物成功
                                        StatsUtils.onEvent(activity, "点歌_外部按钮");
                                        StatsUtils.onEvent(activity, "live_send_sucess");//统计送礼成功
                                        Logger.debug("leown", "live_send_sucess----");
                                        break;
                                    case 2: //余额不足
                                        StatsUtils.onEventWithLabel(activity, "live_send_fail", "2");//统计送礼失败
                                        Logger.debug("leown", "live_send_failed_code == 2");
                                        showCoinShortageDialog();
                                        break;
                                    default:   //送出礼物失败
                                        String msg = TextUtils.isEmpty(data.msg) ? activity.getString(R.string.gift_send_error) : data.msg;
                                        ToastUtil.showShortToast(msg);
                                        StatsUtils.onEventWithLabel(activity, "live_send_fail", msg);
                                        Logger.debug("leown", "live_send_failed_msg:" + msg);
                                        break;
                                }
                            } catch (Exception e) {
                                StatsUtils.onEventWithLabel(activity, "live_send_fail", e.getMessage());
                                Logger.error("leown", "live_send_fail:" + e.getMessage());
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onFailure(Throwable e) {
                            // The base class handles the failure first; setShowErrorToast(true)
                            // below enables its error toast. Then the failure is recorded with the
                            // exception message.
                            super.onFailure(e);
                            StatsUtils.onEventWithLabel(activity, "live_send_fail", e.getMessage());
                        }
                    }.setShowErrorToast(true));
        } catch (Exception e) {
            Logger.error(TAG, "sendbaggift_catch_error:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 获取赠送礼物的主播id
     */
    private int getSendTargetId() {
        // Returns 0 when there is no activity or session. In float mode it uses the anchor
        // currently held by LiveMicManager; otherwise it uses the session's anchor.
        if (activity == null) {
            return 0;
        }

        if (activity.isFloatMode()) {
            return LiveMicManager.getInstance().getCurLiveAnchorId();
        } else {
            return activity.getSessionInfo() != null ? activity.getSessionInfo().getAnchorid() : 0;
        }
    }

    @Override
    public void onSongPause() {
        Logger.debug(TAG, "showPopWindow");
        // The views, the click listener and the dialog are built together on the first pause;
        // later pauses only show the existing dialog again.
        if (dialog == null) {
            initViews();
            bindClickListener();
            createDialog();
        }
        dialog.show();

        if (gift == null) {
            loadGiftPrice();
        }
    }

    @Override
    public void onSongSelected(int position) {
        // The position reported by the song list is stored as pendingCount, which sendGift passes
        // along with the next gift.
        pendingCount = position;
    }

    @Override
    public void onSongAdded(Song song, int songIndex) {
        if (song == null) {
            return;
        }
        this.songId = song.getSongId();
        this.songIndex = songIndex;
        songNameView.setText(song.getName());
        ImageManager.loadUrlOfType(activity, coverView, song.getIcon(), ImageManager.ImageType.TINY);
        // The old panel's dismiss listener is cleared before the panel is finished, so finishing
        // it does not run dismissDialog and close the dialog being reused.
        if (songMenu != null) {
            songMenu.setDismissListener((PopupWindow.OnDismissListener) null);
            songMenu.onFinished();
        }
        songMenu = new GiftComboPanel(activity, new GiftComboPanel.ComboClickCallback() {
            @Override
            public void onComboSelected(int num) {
                Logger.debug(TAG, "点击歌曲礼物连击 (mSongId == 0)： " + (songId == -1) + "  num: " + num);

                //没有选择歌曲，直接退出
                if (songId == -1) {
                    return;
                }

                sendGift(num);
            }
        });
        // Dismissing the combo panel closes the whole dialog, which keeps the two in step.
        songMenu.setDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                dismissDialog();
            }
        }).attachToLayout(contentView, 0, SizeUtils.dip2px(-45f), 0, 0);
    }

    /**
     * 创建歌曲弹窗
     */
    private void createDialog() {
        dialog = new Dialog(activity, R.style.ActionSheet);
        Window window = dialog.getWindow();
        //没有窗口时不再设置
        if (window == null) {
            return;
        }

        WindowManager.LayoutParams params = window.getAttributes();
        params.x = 0;
        params.y = -1000;
        params.gravity = Gravity.BOTTOM;
        // The 184dp height matches the setLayout call at the end, which also stretches the window
        // to the full screen width.
        params.height = SizeUtils.dip2px(184f);
        dialog.onWindowAttributesChanged(params);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Canceling by an outside touch goes through dismiss, so the dismiss listener
                // below still finishes the combo panel.
                SongGiftDialog.this.dialog.dismiss();
            }
        });
        dialog.setContentView(contentView);
        if (dialog.isShowing()) {
            return;
        }
        dialog.getWindow().setDimAmount(0.2f);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Finishing the panel whenever the dialog closes keeps the panel from outliving
                // the dialog.
                if (songMenu != null) {
                    songMenu.onFinished();
                }

            }
        });

        if (dialog.getWindow() != null) {
            dialog.getWindow().setLayout(ScreenUtils.getScreenWidth(), SizeUtils.dip2px(184f));
        }
    }

    private void bindClickListener() {
        // The listener is set on the root view, and onClick acts only when the clicked view has
        // the id dialog_song_gift_rl, so the root layout needs that id.
        contentView.setOnClickListener(onGiftClickListener);
    }

    @SuppressLint("InflateParams")
    private void initViews() {
        // contentView is inflated only once; the three lookups below bind the fields to views
        // inside it.
        if (contentView == null) {
            contentView = (RelativeLayout) inflater.inflate(R.layout.el_dialog_gift_song_new, null);
        }

        songNameView = (TextView) contentView.findViewById(R.id.song_gift_songname_tv);
        priceView = (TextView) contentView.findViewById(R.id.song_gift_songprice_tv);
        coverView = (ImageView) contentView.findViewById(R.id.song_gift_iv);
    }


    /**
     * 点击“点歌台”，打开已点歌曲列表
     */
    private View.OnClickListener onGiftClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.dialog_song_gift_rl) {

                // The list needs the session id, so the click does nothing when there is no
                // activity or session.
                if (activity == null || activity.getSessionInfo() == null) {
                    return;
                }

                StatsUtils.onEvent(activity, "直播_点歌_点歌台");

                SongedListActivity.launch(activity, 3, activity.getSessionInfo().getSessionid(), getSendTargetId());
            }
        }
    };

    private void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onFinish() {
        // Base teardown runs first; dismissing the dialog afterwards also finishes the combo panel
        // through the dismiss listener.
        super.onFinish();
        dismissDialog();
    }
}
