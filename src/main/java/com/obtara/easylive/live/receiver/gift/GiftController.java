/*
 * Runs the bottom-sheet gift dialog of a live room. It builds the panel once, fills a tabbed
 * catalog pager and a bag pager with eight-gift grid pages, tracks a single selected gift, and
 * sends that gift through the gift API when the send button is pressed. A grid tap goes through
 * gridItemListener, which either sends a type-0 gift at once or stores the selection and lets
 * handleGiftType react to its type; the send button first downloads the gift's resource if needed,
 * then dispatches it. The gift send requests take the session id from the hosting activity and
 * pass sourceType and currentUser's id, then map the server's result codes to toasts, stats
 * events, or the coin-shortage and angel dialogs. Barrage and world-broadcast text go out through
 * the same class, each with its own confirm round-trip. The views exist only after the first
 * onMcUserChanged call builds them, so the other UI methods depend on that call having run.
 */
package com.obtara.easylive.live.receiver.gift;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.databinding.DataBindingUtil;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavio.blankj.utilcode.util.ActivityUtils;
import com.tortavio.blankj.utilcode.util.ScreenUtils;
import com.tortavio.live.R;
import com.tortavio.live.databinding.ElLiveDialogGiftMainLayoutNewBinding;
import com.tortavio.volley.error.VolleyError;
import com.lzy.okgo.cache.CacheMode;
import com.obtara.easylive.api.ApiClient;
import com.obtara.easylive.api.ApiObserver;
import com.obtara.easylive.api.ApiObserver2;
import com.obtara.easylive.api.NewResponse;
import com.obtara.easylive.api.RxTransformers;
import com.obtara.easylive.auth.BindPhoneDialogs;
import com.obtara.easylive.global.BadgeManager;
import com.obtara.easylive.global.GiftHotManager;
import com.obtara.easylive.live.LiveBaseActivity;
import com.obtara.easylive.live.controller.CoinShortageController;
import com.obtara.easylive.live.controller.WebSocketMessageController;
import com.obtara.easylive.live.receiver.activity.LiveMicActivity;
import com.obtara.easylive.live.receiver.activity.LiveViewerActivity;
import com.obtara.easylive.live.receiver.adapter.GiftListAdapter;
import com.obtara.easylive.live.receiver.fragment.LiveViewerBaseFragment;
import com.obtara.easylive.live.receiver.view.PlayerStateListener;
import com.obtara.easylive.live.receiver.view.ViewStateProvider;
import com.obtara.easylive.live.song.activitys.SongedListActivity;
import com.obtara.easylive.config.Logger;
import com.obtara.easylive.model.BagLiveGift;
import com.obtara.easylive.model.BarrageResultModel;
import com.obtara.easylive.model.Gift3TryPlayResult;
import com.obtara.easylive.model.LiveGift;
import com.obtara.easylive.model.PaymentInfo;
import com.obtara.easylive.model.SendGiftResult;
import com.obtara.easylive.model.mc.MCUser;
import com.obtara.easylive.model.user.BaseCommonResponse;
import com.obtara.easylive.net.callback.ApiResponseListener;
import com.obtara.easylive.net.downloader.base.AbstractDownloadListener;
import com.obtara.easylive.ui.DialogUtils;
import com.obtara.easylive.ui.refresh.BaseRecyclerAdapter;
import com.obtara.easylive.ui.widget.CircleIndicator;
import com.obtara.easylive.ui.widget.tablayout.TabLayout;
import com.obtara.easylive.utils.EmptyUtils;
import com.obtara.easylive.utils.LocalBroadcastUtils;
import com.obtara.easylive.utils.ResourceUtils;
import com.obtara.easylive.utils.SerializableUtils;
import com.obtara.easylive.utils.SizeUtils;
import com.obtara.easylive.utils.StatsUtils;
import com.obtara.easylive.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 礼物dialog
 */

public class GiftController extends CoinShortageController implements LiveRoomCallback {
    /**
     * Tag for Logger calls from the controller itself; the send reply handlers log under their own
     * separate tag.
     */
    private static final String LOG_TAG = "j";

    /**
     * Created once by setupPopup during the first onMcUserChanged and null until then, which is
     * why the lifecycle callbacks check it before dismissing.
     */
    private Dialog popupDialog;

    /**
     * Root of the inflated panel; initPopupView treats it being null as the sign that the views
     * still have to be found and wired.
     */
    private RelativeLayout rootView;

    private LayoutInflater inflater;
    /**
     * User the panel currently targets, set by onMcUserChanged and set to null by onPause; each
     * gift send request passes its userid, or 0 when it is null.
     */
    private MCUser currentUser;
    private TextView balanceText;
    private RelativeLayout giftTabPage;
    private RelativeLayout bagTabPage;
    private ImageView bagTabIcon;
    private ImageView giftTabIcon;

    private ViewPager giftPager;
    private GiftPagerAdapter tabPagerAdapter;
    /**
     * Catalog tabs from the last gift list reply. While the list is empty, GiftPagerAdapter falls
     * back to tab names from resources and shows empty pages.
     */
    private List<Gift3TryPlayResult.GiftTabAndList> giftTabs = new ArrayList<>();
    private ViewPager bagPager;
    /**
     * Replaced by reference, not copied into, on each successful bag load.
     */
    private List<BagLiveGift> bagGifts = new ArrayList<>();
    private GiftGridPagerAdapter bagPagerAdapter;
    private TextView bagEmptyText;
    private CircleIndicator bagIndicator;

    private GiftCallback callback;
    private TextView sendButton;

    private TextView downloadText;

    private LinearLayout downloadLayout;

    /**
     * -1 means no song has been chosen. It is reset to -1 whenever the dialog closes and is passed
     * as-is into the requests made by dispatchGift, the bag sends and onGiftSent.
     */
    private long songId = -1;
    /**
     * The single selected grid item with its owning adapter, or null when nothing is selected.
     * When pendingReselect is set, a rebuilt page that holds the same gift swaps in its fresh
     * adapter and item object.
     */
    private SelectedGift selectedGift;
    /**
     * Last known anchor. It stays -1 until onLiveIdChanged passes a non-negative id or
     * getCurrentAnchorId refreshes it from the activity.
     */
    private int anchorId = -1;
    private TextView drawButton;
    /**
     * -1 until the first balance load succeeds; while it is -1 the recharge button does nothing.
     */
    private int coinBalance = -1;
    private PlayerStateListener roomView;
    private ViewStateProvider sparkView;
    /**
     * Drawing panel, created lazily by showGiftPanel and reused afterwards.
     */
    private GiftDrawerDialog giftPanel;
    /**
     * Adapter of the last-built grid page that contains a type-0 gift. Its countdown starts when
     * the dialog shows and stops when the dialog closes.
     */
    private GiftListAdapter currentGridAdapter;
    /**
     * Name captured from the first type-3 gift clicked while this field was blank;
     * resetPendingName writes it back onto the selected type-3 gift.
     */
    private String pendingGiftName;
    /**
     * Angel prompt. It is non-null while one is on screen, so repeated code-5 replies do not stack
     * dialogs.
     */
    private Dialog tipDialog;
    private ElLiveDialogGiftMainLayoutNewBinding binding;

    /**
     * Passed unchanged as the type argument of the gift list request.
     */
    private int giftType;
    /** The pk side the next gift goes to (pkid of the send requests), set through onCountChanged. */
    private int sourceType;

    /**
     * Receives the user bound into the panel header when the header is tapped.
     */
    public abstract static class UserCardListener {
        public abstract void onUserClick(MCUser user);
    }

    private final UserCardListener userCardListener;
    /**
     * Set when the dialog reopens with a gift still selected, or when a bag reload keeps a bag
     * gift selected. The next page build that finds the same gift on the same tab and page moves
     * the selection onto it and clears the flag.
     */
    private boolean pendingReselect;
    /**
     * Badge on the bag tab; updateBagBadge shows it while BadgeManager reports a positive bag-gift
     * count.
     */
    private ImageView bagRedDot;

    /**
     * The viewer fragment also serves as the room view that handles angel and download-reset
     * calls. Its activity must be a LiveBaseActivity, otherwise the cast throws.
     */
    public GiftController(LiveViewerBaseFragment viewer, GiftCallback callback, int giftType,
                          ViewStateProvider sparkView, UserCardListener userCardListener) {
        super((LiveBaseActivity) viewer.getActivity());
        roomView = viewer;
        this.sparkView = sparkView;
        this.inflater = activity.getLayoutInflater();
        this.callback = callback;
        this.userCardListener = userCardListener;
        this.giftType = giftType;
    }

    @Override
    public void onLiveIdChanged(int anchorId) {
        // Negative ids are ignored, so the last stored anchor stays in place.
        Logger.debug(LOG_TAG, "setCurAnchorId:" + anchorId);
        if (anchorId >= 0) {
            this.anchorId = anchorId;
        }
    }

    /**
     * Switches between the catalog and bag pages by visibility only; both pagers stay attached and
     * keep their pages.
     */
    private void selectTab(boolean isGift) {
        giftTabIcon.setSelected(isGift);
        bagTabIcon.setSelected(!isGift);

        // The bag icon's left margin is set to -31dp again on every switch.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bagTabIcon.getLayoutParams();
        params.leftMargin = SizeUtils.dip2px(-31f);
        bagTabIcon.setLayoutParams(params);

        giftTabPage.setVisibility(isGift ? View.VISIBLE : View.GONE);
        bagTabPage.setVisibility(isGift ? View.GONE : View.VISIBLE);
    }

    /**
     * Opens the drawing panel for the selected gift, passing the last loaded balance; with no
     * selection it hides the draw button instead. A drawing sent from the panel goes through
     * sendGift to the anchor current at send time, and cancelling reopens the gift dialog for the
     * same user.
     */
    private void showGiftPanel() {
        if (giftPanel == null) {
            giftPanel = new GiftDrawerDialog(activity);
        }
        if (selectedGift == null) {
            drawButton.setVisibility(View.GONE);
            return;
        }

        giftPanel.show(selectedGift.gift, coinBalance, new GiftDrawerDialog.OnGiftSendListener() {
            @Override
            public void onSend(List<List<Float>> points, float size) {
                sendGift(selectedGift.gift, getCurrentAnchorId(), points, size);
            }

            @Override
            public void onCancel() {
                onMcUserChanged(currentUser);
            }
        });
    }

    /**
     * Sends a drawn gift. The draw-flag request gets the number of drawn points as its third
     * argument, fixed zeros for the song and bag arguments, and a trailing 1. The reply is handled
     * like sendGiftRequest's, except that on code 0 the drawing is also pushed over the web
     * socket.
     */
    private void sendGift(LiveGift gift, int anchorId, List<List<Float>> points, final float size) {
        Logger.debug(LOG_TAG, "live_send    anchorId:" + anchorId + "   songid:" + 0
                + "   giftid:" + gift.getId() + "     num:" + 1);
        // Returns without a toast or stats event when the activity is no longer valid.
        if (!ActivityUtils.isActivityValid(activity)) {
            return;
        }
        // With the float window disabled the send stops here and only shows a toast.
        if (!activity.isFloatWindowEnabled()) {
            ToastUtil.showLongToast(activity.getResources().getString(R.string.no_anchor_gift_tip));
            return;
        }
        try {
            // Captured as a final local so the success callback can forward the same session id
            // with the drawing.
            final int sessionId = activity.getSessionInfo().getSessionid();

            ApiClient.getInstance().getGiftApi().sendGiftWithDrawFlag(sessionId, gift.getId(), points.size(), 0, 0L, anchorId, 0, sourceType,
                    currentUser == null ? 0 : currentUser.userid, 1)
                    .compose(RxTransformers.applySchedulers(activity))
                    .subscribe(new ApiObserver2<SendGiftResult>() {

                        @Override
                        public void onSuccess(SendGiftResult result) {
                            try {
                                // Code 0 is success. Code 2 opens the coin-shortage dialog and
                                // tells the callback to hide the gift UI. Code 5 shows the angel
                                // prompt with the server message. Any other code toasts the server
                                // message, or a default text when that message is empty.
                                switch (result.code) {
                                    case 0:
                                        StatsUtils.onEvent(activity, "live_send_sucess");
                                        Logger.debug("leown", "live_send_sucess----");
                                        if (gift.getType() == 3) {
                                            StatsUtils.onEvent(activity, "点歌_礼物按钮");
                                        }
                                        // The drawing is forwarded with the size chosen in the
                                        // panel and the anchor the request was made for.
                                        WebSocketMessageController.getInstance().sendDrawGift(gift, points, size, sessionId, anchorId);
                                        break;
                                    case 2:// 余额不足
                                        StatsUtils.onEventWithLabel(activity, "live_send_fail", "2");
                                        Logger.debug("leown", "live_send_failed_code == 2");
                                        showCoinShortageDialog();
                                        if (callback != null) {
                                            callback.onGiftHidden();
                                        }
                                        break;
                                    case 5:// 送天使
                                        StatsUtils.onEventWithLabel(activity, "live_send_fail", "5");
                                        Logger.debug("leown", "live_send_failed_code == 5");
                                        showAngelDialog(result.msg);
                                        break;
                                    default:
                                        final String msg = TextUtils.isEmpty(result.msg) ? activity.getString(R.string.gift_send_error) : result.msg;
                                        ToastUtil.showShortToast(msg);
                                        StatsUtils.onEventWithLabel(activity, "live_send_fail", msg);
                                        Logger.debug("leown", "live_send_failed_msg:" + msg);
                                        break;
                                }
                            } catch (Exception e) {
                                StatsUtils.onEventWithLabel(activity, "live_send_fail", e.getMessage());
                                Logger.e("leown", "live_send_failed_msg:" + e.getMessage());
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Throwable e) {
                            super.onFailure(e);
                            StatsUtils.onEventWithLabel(activity, "live_send_fail", e.getMessage());
                        }
                    }.setShowErrorToast(true));

        } catch (Exception e) {
            Logger.e(LOG_TAG, "sendgift_catch_error:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * On the first call only (rootView null), builds and wires every panel view, selects the
     * catalog tab and starts the gift list load. On every call it resets the send and draw buttons
     * from the current selection and shows an empty download area.
     */
    @SuppressLint("InflateParams")
    private void initPopupView() {
        if (rootView == null) {
            // Inflated without a parent; setupPopup later makes it the dialog's content.
            binding = DataBindingUtil.inflate(inflater,R.layout.el_live_dialog_gift_main_layout_new,null,false);
            rootView = (RelativeLayout) binding.getRoot();
            balanceText = (TextView) rootView.findViewById(R.id.live_room_balance);
            sendButton = (TextView) rootView.findViewById(R.id.gift_send_btn);
            downloadText = (TextView) rootView.findViewById(R.id.gift_download_progress);

            rootView.findViewById(R.id.live_gift_title_right).setOnClickListener(clickListener);
            drawButton = (TextView) rootView.findViewById(R.id.gift_send_draw);
            drawButton.setOnClickListener(clickListener);
            sendButton.setOnClickListener(clickListener);

            downloadLayout = (LinearLayout) rootView.findViewById(R.id.gift_download_ll);
            downloadLayout.setOnClickListener(clickListener);

            giftTabPage = (RelativeLayout) rootView.findViewById(R.id.el_live_gift_dialog_gift_rl);
            bagTabPage = (RelativeLayout) rootView.findViewById(R.id.el_live_gift_dialog_bag_rl);

            bagTabIcon = (ImageView) rootView.findViewById(R.id.el_gift_main_viewpage_type_bag);
            bagTabIcon.setOnClickListener(clickListener);

            giftTabIcon = (ImageView) rootView.findViewById(R.id.el_gift_main_viewpage_type_gift);
            giftTabIcon.setOnClickListener(clickListener);

            tabPagerAdapter = new GiftPagerAdapter();
            giftPager = (ViewPager) rootView.findViewById(R.id.video_room_gift_type_pager);
            giftPager.setAdapter(tabPagerAdapter);

            ((TabLayout) rootView.findViewById(R.id.video_room_gift_type_tabs)).setupWithViewPager(giftPager);
            giftPager.setCurrentItem(0);

            bagPager = (ViewPager) rootView.findViewById(R.id.el_live_gift_dialog_bag_viewpager);
            bagIndicator = (CircleIndicator) rootView.findViewById(R.id.el_live_gift_dialog_bag_indicator);
            bagEmptyText = (TextView) rootView.findViewById(R.id.el_live_gift_dialog_bag_empty_tv);
            bagRedDot = (ImageView) rootView.findViewById(R.id.el_gift_dialog_bag_redpoint);

            // The bag pager gets its adapter here with no gifts; bag data arrives only through
            // loadBagGifts, which runs when the bag tab is clicked or after a bag send succeeds.
            initBagPager();

            selectTab(true);
            // The reply to this request hides the download area that is shown below.
            loadTryPlayGifts();
        }

        // Runs on every show so the buttons match a selection kept from an earlier opening.
        sendButton.setEnabled(selectedGift != null);

        // The draw button appears only for a selected gift that allows painting.
        drawButton.setVisibility(selectedGift != null && selectedGift.gift.isCanPaint() ? View.VISIBLE : View.GONE);

        downloadText.setText("");
        // Shown with empty text until the gift list request answers, whether it succeeds or fails.
        downloadLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Creates the bottom-anchored dialog around rootView, so initPopupView must have run first.
     */
    private void setupPopup() {
        popupDialog = new Dialog(activity, R.style.ActionSheet);
        rootView.setMinimumWidth(10000);
        Window window = popupDialog.getWindow();
        // If the dialog has no window, setup stops here, before the content view and the listeners
        // are attached.
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        wl.y = -1000;
        wl.gravity = Gravity.BOTTOM;
        popupDialog.onWindowAttributesChanged(wl);
        popupDialog.setCanceledOnTouchOutside(true);
        // Cancelling by back key or by an outside touch ends in dismiss, so the dismiss listener
        // below runs in both cases.
        popupDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                popupDialog.dismiss();
            }
        });
        popupDialog.setContentView(rootView);
        if (popupDialog.isShowing()) {
            return;
        }
        popupDialog.getWindow().setDimAmount(0.2f);
        // On close the song choice is dropped. A selected type-3 gift loses its highlight, its
        // send and draw buttons are turned off, and its captured name is restored. The type-0
        // countdown page stops counting.
        popupDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                songId = -1L;
                if (selectedGift != null && selectedGift.gift.getType() == 3) {
                    sendButton.setEnabled(false);
                    drawButton.setVisibility(View.GONE);
                    resetPendingName();
                }
                if (currentGridAdapter != null) {
                    currentGridAdapter.stopCountdown();
                }
            }
        });
    }

    /**
     * Refreshes and caches the anchor. In float mode it comes from LiveMicManager, otherwise from
     * the session info. With no activity or no session info the cached value is returned: for
     * example, after onLiveIdChanged(12) and with session info missing, the result is 12.
     */
    protected int getCurrentAnchorId() {
        if (activity == null) {
            return anchorId;
        }
        if (activity.isFloatMode()) {
            anchorId = (LiveMicManager.getInstance().getCurLiveAnchorId());
        } else {
            if (activity.getSessionInfo() != null) {
                anchorId = (activity.getSessionInfo().getAnchorid());
            }
        }
        return anchorId;
    }

    /**
     * Reads the session's anchor without the float-mode lookup or caching, returning 0 when it
     * cannot be read. The list requests send it together with getCurrentAnchorId.
     */
    protected int getAnchorId() {
        return activity != null && activity.getSessionInfo() != null ? activity.getSessionInfo().getAnchorid() : 0;
    }

    /**
     * Type-0 gifts are sent as soon as they are clicked. Any previous selection is cleared first.
     * The gift then goes out as one non-combo gift with song 0, unless the float window is off or
     * sparkView is not ready; in either of those cases it only shows a toast.
     */
    private void sendTrialGift(final LiveGift gift) {
        if (selectedGift != null) {
            selectedGift.gift.setClicked(false);
            selectedGift.gridAdapter.notifyDataSetChanged();
        }
        this.selectedGift = null;
        this.sendButton.setEnabled(false);
        drawButton.setVisibility(View.GONE);
        if (activity != null && !activity.isFloatWindowEnabled()) {
            ToastUtil.showLongToast(activity.getResources().getString(R.string.no_anchor_gift_tip));
        } else if (!sparkView.isReady()) {
            ToastUtil.showShortToast("小火星还没有生成, 先送点别的吧");
        } else {
            // When the anchor is still -1 no request is made, but the callback notification and
            // the dialog close below still run.
            if (getCurrentAnchorId() != -1) {
                sendGiftRequest(gift, 1, 0L, false, getCurrentAnchorId());
            }
            if (callback != null) {
                callback.onGiftShown();
            }
            onRefresh();
        }
    }

    /**
     * Runs after a non-type-0 click has updated selectedGift. Type 4 disables send. Type 3 opens
     * the song list for the session, anchor and current user, then closes the dialog. Type 4 only
     * shows a toast when the session's iscanwaitformic is 1; otherwise it hands the anchor to the
     * room view and closes. Other types wait for the send button.
     */
    private void handleGiftType(LiveGift currentGift) {
        sendButton.setEnabled(currentGift.getType() != 4);
        drawButton.setVisibility(
                selectedGift != null && selectedGift.gift.isCanPaint()
                        ? View.VISIBLE
                        : View.GONE
        );
        switch (currentGift.getType()) {
            case 3:
                SongedListActivity.launchWithTarget(activity, 2, activity.getSessionInfo().getSessionid(),getCurrentAnchorId(),
                        currentUser != null ? currentUser.userid : 0);
                onRefresh();
                break;
            case 4:
                if (activity != null && activity.getSessionInfo().getIscanwaitformic() == 1) {
                    ToastUtil.showLongToast("排麦房间不支持开通天使哦");
                } else {
                    roomView.onStateChanged(getCurrentAnchorId());
                    onRefresh();
                }
                break;
        }
    }

    /**
     * Starts fetching the gift's resource and shows progress 0. The current anchor is stamped on
     * the gift so the download callback sends it only if the anchor is still the same when the
     * download ends.
     */
    private void downloadGift(LiveGift gift) {
        downloadText.setText(activity.getString(R.string.el_hot_gift_downloading, 0));
        downloadLayout.setVisibility(View.VISIBLE);
        gift.setTargetId(getCurrentAnchorId());

        GiftDownloadCallback callback = new GiftDownloadCallback(gift);

        GiftHotManager.getInstance().requestGiftResource(gift.getShowtype(), callback, true);
    }

    /**
     * Calls onMcUserChanged with null, which shows the dialog and sets currentUser to null, so
     * later sends carry user id 0.
     */
    @Override
    public void onPause() {
        this.onMcUserChanged((MCUser) null);
    }

    /**
     * On success stores the coin count, which enables the recharge button and is passed to the
     * drawing panel, and displays it in the balance label.
     */
    public void loadBalance(String fromTag) {
        ApiClient.getInstance().getPaymentService().getMyPaymentInfo()
                .compose(RxTransformers.applySchedulers(activity))
                .subscribe(new ApiObserver2<PaymentInfo>() {
                    @Override
                    public void onSuccess(PaymentInfo info) {
                        coinBalance = info.getCoins();
                        balanceText.setText("" + coinBalance);
                    }
                }.setShowErrorToast(true));
    }

    /**
     * Releases the gift resource cache and dismisses every dialog this controller holds. Only
     * tipDialog is set to null, so a later onMcUserChanged reuses the existing popupDialog.
     */
    @Override
    public void onFinish() {
        clearGiftCache();

        if (popupDialog != null) {
            popupDialog.dismiss();
        }
        if (tipDialog != null) {
            tipDialog.dismiss();
            tipDialog = null;
        }
        if (giftPanel != null) {
            giftPanel.onFinish();
        }
    }

    private void clearGiftCache() {
        GiftHotManager.getInstance().release();
    }

    /**
     * Hides any download progress and releases the resource cache; it does not dismiss the gift
     * dialog.
     */
    @Override
    public void onRoomClosed() {
        if (downloadLayout != null) {
            downloadLayout.setVisibility(View.GONE);
        }
        clearGiftCache();
    }

    /**
     * Download callbacks for one gift; each of them posts its UI work through
     * SerializableUtils.post.
     */
    private class GiftDownloadCallback extends AbstractDownloadListener {
        private LiveGift gift;

        GiftDownloadCallback(LiveGift gift) {
            this.gift = gift;
        }

        @Override
        public void onSuccess(Object o) {
            super.onSuccess(o);

            SerializableUtils.post(new Runnable() {
                @Override
                public void run() {
                    roomView.onReset();

                    downloadLayout.setVisibility(View.GONE);
                    // Sends only if getCurrentAnchorId still equals the id stamped in
                    // downloadGift, with bag gifts going through the bag request. Example: stamped
                    // 12 and the anchor is now 15, so nothing is sent, but onRefresh still closes
                    // the dialog.
                    if (gift.getTargetId() == getCurrentAnchorId()) {
                        if (gift instanceof BagLiveGift) {
                            sendBagGiftToAnchor((BagLiveGift) gift, getCurrentAnchorId());
                        } else {
                            dispatchGift(gift, getCurrentAnchorId());
                        }
                    }
                    onRefresh();
                }
            });
        }

        /**
         * Records the status in a stats event, then shows the download-error toast and hides the
         * progress area.
         */
        @Override
        public void onProgress(int status) {
            super.onProgress(status);
            StatsUtils.onEventWithLabel(activity, "hot_gift_download_error_sender", String.valueOf(status));
            SerializableUtils.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showLongToast(R.string.el_live_gift_download_error_sender);
                    downloadLayout.setVisibility(View.GONE);
                }
            });
        }

        /**
         * Shows the given value in the progress text.
         */
        @Override
        public void onError(final int progress) {
            super.onError(progress);
            SerializableUtils.post(new Runnable() {
                @Override
                public void run() {
                    downloadText.setText(activity.getString(R.string.el_hot_gift_downloading, progress));
                }
            });
        }
    }

    /**
     * Splits a flat gift list into pages of 8, each shown as a 4-column grid. A selection is
     * matched by its pagePosition against tabIndex and its itemPosition against the page index.
     */
    class GiftGridPagerAdapter extends PagerAdapter {
        List<LiveGift> gifts = new ArrayList<>();
        private int tabIndex;

        /**
         * Copies the items into the adapter's own list, so later changes to the caller's list are
         * not seen; the argument must not be null. Returns this for chaining.
         */
        public GiftGridPagerAdapter setGifts(List<? extends LiveGift> gifts) {
            this.gifts.clear();
            this.gifts.addAll(gifts);
            return this;
        }

        /**
         * Makes notifyDataSetChanged destroy and rebuild every page, which is what re-runs the
         * reselect logic in instantiateItem.
         */
        @Override
        public int getItemPosition(@NonNull Object object) {
            return PagerAdapter.POSITION_NONE;
        }

        @SuppressLint("InflateParams")
        @Override
        @NonNull
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Page p shows gifts from 8p up to min(8p+8, size), exclusive. For example, 19 gifts
            // give pages 0–7, 8–15 and 16–18.
            int pos = position * 8;
            int offest = (position + 1) * 8;
            offest = offest > gifts.size() ? gifts.size() : offest;
            // Copied, so the page keeps its items if the adapter list is cleared later.
            List<LiveGift> presentList = new ArrayList<>(gifts.subList(pos, offest));

            View view = inflater.inflate(R.layout.el_live_room_gift_grid_new, null);
            RecyclerView grid = (RecyclerView) view.findViewById(R.id.gift_grid);
            grid.setLayoutManager(new GridLayoutManager(activity, 4));
            grid.clearOnScrollListeners();
            final GiftListAdapter gridAdapter = new GiftListAdapter(activity).setCountdownSource(sparkView)
                    .setPosition(tabIndex).setType(position).setClickListener(gridItemListener);

            grid.setAdapter(gridAdapter);
            // True when the current selection sits on exactly this tab and page index.
            boolean previouslyActivePage = selectedGift != null && selectedGift.pagePosition == tabIndex && selectedGift.itemPosition == position;
            boolean stickerFound = false;
            boolean reClicked = false;
            for (int i = 0; i < presentList.size(); i++) {
                // A page holding any type-0 gift becomes the countdown page; if several such pages
                // are built, the last one built wins.
                if (presentList.get(i).getType() == 0) {
                    currentGridAdapter = gridAdapter;
                    stickerFound = true;
                }
                // With pendingReselect set, the selection moves onto this page's item with the
                // same id (type-3 gifts excepted) on the same tab and page, because the rebuilt
                // page has a new adapter and possibly new gift objects.
                if (selectedGift != null && pendingReselect && presentList.get(i).hasSameId(selectedGift.gift)
                        && selectedGift.gift.getType() != 3
                        && selectedGift.pagePosition == tabIndex && selectedGift.itemPosition == position) {
                    selectedGift.gift.setClicked(false);
                    selectedGift.gridAdapter.notifyDataSetChanged();

                    selectedGift.gift = presentList.get(i);
                    selectedGift.gift.setClicked(true);
                    selectedGift.gridAdapter = gridAdapter;

                    pendingReselect = false;
                    reClicked = true;
                }
            }

            // The selection's page was rebuilt without a match, so the selection is dropped and
            // the send and draw buttons are turned off. Example: a type-3 gift selected on tab 1,
            // page 0 can never match, so rebuilding that page clears it.
            if (previouslyActivePage && !reClicked) {
                selectedGift.gift.setClicked(false);
                selectedGift.gridAdapter.notifyDataSetChanged();
                selectedGift = null;
                sendButton.setEnabled(false);
                drawButton.setVisibility(View.GONE);
            }

            gridAdapter.setGifts(presentList, stickerFound);
            container.addView(view, new ViewGroup.LayoutParams(container.getWidth(), container.getHeight()));

            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // ceil(size / 8): 0 gifts give 0 pages, 8 give 1, 9 give 2.
            return (int) Math.ceil((gifts.size() + 0.0) / 8);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        /**
         * Must be set before the pager builds pages, because instantiateItem reads it.
         */
        public PagerAdapter setTabIndex(int index) {
            this.tabIndex = index;
            return this;
        }
    }

    /**
     * One page per catalog tab, each holding its own nested grid pager. Before any tab data
     * arrives, the count and titles come from the gift_tab_names array and each page is an empty
     * layout.
     */
    class GiftPagerAdapter extends PagerAdapter {
        @Override
        public int getItemPosition(@NonNull Object object) {
            return PagerAdapter.POSITION_NONE;
        }

        @SuppressLint("InflateParams")
        @Override
        @NonNull
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View view;
            if (giftTabs.size() == 0) {
                view = inflater.inflate(R.layout.el_live_viewpager_gift_type_view_new, null);
                container.addView(view, new ViewGroup.LayoutParams(container.getWidth(), container.getHeight()));
            } else {

                List<LiveGift> sublist = giftTabs.get(position).list;
                // A tab with a null list gets a grid pager with zero pages.
                sublist = sublist == null ? new ArrayList<LiveGift>() : sublist;
                view = inflater.inflate(R.layout.el_live_viewpager_gift_type_view_new, null);
                container.addView(view, new ViewGroup.LayoutParams(container.getWidth(), container.getHeight()));

                bindGiftPage(sublist, view, position);
            }
            view.setTag(position);
            return view;
        }

        /**
         * A new grid adapter is made on every build, so the old page's adapters are gone; this is
         * why selection tracking depends on pendingReselect. When reselecting, every tab built
         * moves its inner pager to the selected page index, not only the selected tab.
         */
        private void bindGiftPage(List<? extends LiveGift> sublist, View container, int position) {
            ViewPager giftPager = (ViewPager) container.findViewById(R.id.video_room_gift_pager);
            giftPager.setAdapter(new GiftGridPagerAdapter().setGifts(sublist).setTabIndex(position));
            if (pendingReselect && selectedGift != null) {
                giftPager.setCurrentItem(selectedGift.itemPosition);
            }

            CircleIndicator indicator = (CircleIndicator) container.findViewById(R.id.video_room_gift_indicator);
            indicator.setViewPager(giftPager).refresh();
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return giftTabs.size() == 0 ? activity.getResources().getStringArray(R.array.gift_tab_names).length :
                    giftTabs.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (giftTabs.size() == 0) {
                String[] tabNames = activity.getResources().getStringArray(R.array.gift_tab_names);
                return tabNames.length > position ? tabNames[position] : "";
            } else {
                return position < giftTabs.size() ? giftTabs.get(position).name : "";
            }
        }
    }

    /**
     * Requests the catalog for both anchor ids and giftType, with 300000L and cache mode
     * IF_NONE_CACHE_REQUEST as the cache arguments. Success and failure both hide the download
     * area once the activity is still valid.
     */
    private void loadTryPlayGifts() {
        ApiClient.getInstance().getGiftApi().getGiftListV3(getAnchorId(), getCurrentAnchorId(), giftType, 300000L, CacheMode.IF_NONE_CACHE_REQUEST.name())
                .compose(RxTransformers.applySchedulers(activity))
                .subscribe(new ApiObserver2<Gift3TryPlayResult>() {
                    @Override
                    public void onSuccess(Gift3TryPlayResult result) {
                        if (!ActivityUtils.isActivityValid(activity)) {
                            return;
                        }
                        downloadLayout.setVisibility(View.GONE);
                        if (EmptyUtils.isNull(result)) {
                            return;
                        }
                        // Tabs are rebuilt only when the new list differs by equals from the one
                        // held. An identical repeat reply keeps the existing pages and the
                        // selection.
                        if (!result.getGifts().equals(giftTabs)) {
                            giftTabs.clear();
                            giftTabs.addAll(result.getGifts());
                            showTabs();
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        super.onFailure(e);
                        if (!ActivityUtils.isActivityValid(activity)) {
                            return;
                        }
                        downloadLayout.setVisibility(View.GONE);
                    }
                }.setShowErrorToast(true));
    }

    /**
     * pagePosition holds the tab index and itemPosition the page index inside that tab; this is
     * how the page matching and the setCurrentItem calls read them.
     */
    private class SelectedGift {
        int pagePosition;
        int itemPosition;
        BaseRecyclerAdapter gridAdapter;
        LiveGift gift;

        SelectedGift(int pagePosition, int itemPosition, BaseRecyclerAdapter gridAdapter, LiveGift gift) {
            this.pagePosition = pagePosition;
            this.itemPosition = itemPosition;
            this.gridAdapter = gridAdapter;
            this.gift = gift;
        }
    }

    /**
     * Handles a grid tap. A repeat tap on the same non-type-3, non-type-4 gift in the same adapter
     * is ignored. Otherwise the old highlight is cleared and type-0 gifts are sent at once. Any
     * other gift becomes the selection, reusing the existing SelectedGift object, and then
     * handleGiftType reacts to its type.
     */
    private GiftListAdapter.GiftClickListener gridItemListener = new GiftListAdapter.GiftClickListener() {
        @Override
        public void onGiftClick(BaseRecyclerAdapter adapter, View view, LiveGift gift, int itemIndex, int pageIndex) {
            if (selectedGift != null && selectedGift.gift.getType() != 3 && selectedGift.gift.getType() != 4
                    && selectedGift.gift.hasSameId(gift) && selectedGift.gridAdapter == adapter) {
                return;
            }
            StatsUtils.onEventWithLabel(activity, "礼物点击", String.valueOf(gift.getId()));
            if (gift.getType() == 3) {
                // Keeps the first captured name: once pendingGiftName is non-blank, later type-3
                // clicks leave it unchanged.
                pendingGiftName = EmptyUtils.isBlank(pendingGiftName) ? gift.getName() : pendingGiftName;
            } else {
                // Clicking a non-type-3 gift restores the name and removes the highlight of a
                // type-3 gift that is still selected.
                resetPendingName();
            }

            if (selectedGift != null) {
                selectedGift.gift.setClicked(false);
                if (selectedGift.gridAdapter != null) {
                    selectedGift.gridAdapter.notifyDataSetChanged();
                } else {
                    Logger.e(LOG_TAG, "LiveRoomGiftController mCurrentAdapter: null");
                }
            } else {
                Logger.e(LOG_TAG, "LiveRoomGiftController lastGift: null");
            }

            if (gift.getType() == 0) {
                sendTrialGift(gift);
                return;
            }

            // Type 0 has already returned above, so only type-4 gifts end up without a highlight.
            gift.setClicked(gift.getType() != 4 && gift.getType() != 0);
            adapter.notifyDataSetChanged();

            if (selectedGift == null) {
                selectedGift = new SelectedGift(pageIndex, itemIndex, adapter, gift);
            } else {
                selectedGift.pagePosition = pageIndex;
                selectedGift.itemPosition = itemIndex;
                selectedGift.gridAdapter = adapter;
                selectedGift.gift = gift;
            }

            handleGiftType(gift);
        }
    };

    /**
     * Closes the gift dialog; its dismiss listener does the cleanup.
     */
    @Override
    public void onRefresh() {
        if (popupDialog != null) {
            popupDialog.dismiss();
        }
    }

    /**
     * Re-shows whichever UI is open: the gift dialog for the same user, or otherwise the drawing
     * panel.
     */
    @Override
    public void onReset() {
        if (popupDialog != null && popupDialog.isShowing()) {
            onMcUserChanged(currentUser);
        } else if (giftPanel != null && giftPanel.isShowing()) {
            showGiftPanel();
        }
    }

    @Override
    public void onTextSent(String text, int gradePrivilege) {
        LiveBaseActivity activity = activityRef.get();
        if (activity == null) {
            return;
        }

        // Anchor ids of 0 or below, including the initial -1, only produce a toast and a log
        // entry.
        if (getCurrentAnchorId() <= 0) {
            String emptyAnchorNotAllowBarrage = activity.getString(R.string.empty_anchor_not_allow_barrage);
            Logger.e(LOG_TAG, "sendBarrageText_error:" + emptyAnchorNotAllowBarrage);
            ToastUtil.showShortToast(R.string.empty_anchor_not_allow_barrage);
            return;
        }

        sendBarrageRequest(text, gradePrivilege);
    }

    /**
     * Shows the server's warning; confirming resends the same text and privilege, and that reply
     * may bring another warning.
     */
    private void confirmBarrage(final String text, final int gradePrivilege, String warning) {
        if (!ActivityUtils.isActivityValid(activity)) {
            return;
        }
        DialogUtils.showConfirmDialog(activity, warning, ResourceUtils.getString(R.string.tip),
                ResourceUtils.getString(R.string.send_barrage), ResourceUtils.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        sendBarrageRequest(text, gradePrivilege);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
    }

    /**
     * Sends the text with the session's current barrage status. Code 0 stores a returned status
     * unless it is -1, stores a non-empty message as the barrage content and broadcasts the
     * update, then asks for confirmation if an alert message came back. Code -2 asks to bind a
     * phone. Code 2 opens the coin-shortage dialog. Other codes toast the message.
     */
    public void sendBarrageRequest(final String text, final int gradePrivilege) {
        ApiClient.getInstance().getGiftApi().sendBarrage(getCurrentAnchorId(), gradePrivilege, text, getBarrageStatus())
                .compose(RxTransformers.applySchedulers(activity))
                .subscribe(new ApiObserver2<BarrageResultModel>() {
                    @Override
                    public void onSuccess(BarrageResultModel result) {
                        if (result != null) {
                            switch (result.getCode()) {
                                case 0:
                                    if (activity != null && activity.getSessionInfo() != null) {
                                        if (result.getStatus() != -1) {
                                            activity.getSessionInfo().setBarragestatus(result.getStatus());
                                        }
                                        if (!TextUtils.isEmpty(result.getMsg())) {
                                            activity.getSessionInfo().setBarragecontent(result.getMsg());
                                            LocalBroadcastUtils.sendBarrageTextUpdate();
                                        }
                                    }

                                    if (!TextUtils.isEmpty(result.getAltertmsg())) {
                                        confirmBarrage(text, gradePrivilege, result.getAltertmsg());
                                    }
                                    break;
                                case -2:
                                    if (activity != null) {
                                        BindPhoneDialogs.showBindPhoneDialog(activity);
                                    }
                                    break;
                                case 2:
                                    // 余额不足
                                    showCoinShortageDialog();
                                    if (callback != null) {
                                        callback.onGiftHidden();
                                    }
                                    break;
                                default:
                                    ToastUtil.showLongToast(result.getMsg());
                                    break;
                            }
                        }
                        Logger.info(LOG_TAG, "result:" + (result != null ? result.getCode() : "null") + ", msg:"
                                + (result != null ? result.getMsg() : "null"));
                    }
                }.setShowErrorToast(true));
    }

    /**
     * Combo gifts are handed to the callback and the dialog closes without a request here. Gift id
     * 20257 goes to sendAngelGift. Any other gift goes out as one gift with the current songId;
     * its combo flag is false, because combo gifts left in the first branch.
     */
    private void dispatchGift(LiveGift gift, int anchorId) {
        Logger.debug(LOG_TAG, "live_send    anchorId:" + anchorId + "   songid:" + songId + "   giftid:" + gift.getId());
        if (gift.getIscombo() == 1) {
            //连击礼物
            callback.onGiftSelected(gift);
            popupDialog.dismiss();
        } else {
            if (gift.getId() == 20257) {
                sendAngelGift();
            } else {
                sendGiftRequest(gift, 1, songId, gift.getIscombo() == 1, anchorId);
            }
        }
    }

    @Override
    public void onTextReceived(String text, int gradePrivilege) {
        LiveBaseActivity activity = activityRef.get();
        if (activity == null) {
            return;
        }

        // Same anchor check as onTextSent, applied before a world broadcast.
        if (getCurrentAnchorId() <= 0) {
            ToastUtil.showShortToast(R.string.empty_anchor_not_allow_broadcast);
            return;
        }

        sendWorldBroadcastRequest(text, gradePrivilege);
    }

    /**
     * A transport error toasts its message. Otherwise the codes are handled as in the barrage
     * reply, except that the alert confirmation runs only when session info is present.
     */
    private void sendWorldBroadcastRequest(final String text, final int gradePrivilege) {
        ApiClient.getInstance().getLiveApi().sendWorldBroadcast(this, getCurrentAnchorId(), gradePrivilege, text, getWorldBroadcastStatus(),
                new ApiResponseListener<BarrageResultModel>() {
                    @Override
                    public void handleResult(BarrageResultModel response, VolleyError error) {
                        if (error != null) {
                            ToastUtil.showLongToast(error.getMessage());
                        } else if (response != null) {
                            if (response.getCode() == 2) {
                                showCoinShortageDialog();
                                if (callback != null) {
                                    callback.onGiftHidden();
                                }
                            } else if (response.getCode() == -2) {
                                if (activity != null) {
                                    BindPhoneDialogs.showBindPhoneDialog(activity);
                                }
                            } else if (response.getCode() == 0) {
                                if (activity != null && activity.getSessionInfo() != null) {
                                    if (response.getStatus() != -1) {
                                        activity.getSessionInfo().setWorldboardcaststatus(response.getStatus());
                                    }
                                    if (!TextUtils.isEmpty(response.getMsg())) {
                                        activity.getSessionInfo().setWorldbroadcastcontent(response.getMsg());
                                        LocalBroadcastUtils.sendWorldTextHint();
                                    }

                                    if (!TextUtils.isEmpty(response.getAltertmsg())) {
                                        confirmWorldBroadcast(text, gradePrivilege, response.getAltertmsg());
                                    }
                                }
                            } else if (response.getCode() != 0) {
                                ToastUtil.showLongToast(response.getMsg());
                            }
                            Logger.info(LOG_TAG, "result:" + response.getCode() + ", msg:" + response.getMsg());
                        }
                    }
                });
    }

    /**
     * Confirming resends the same broadcast text and grade.
     */
    private void confirmWorldBroadcast(final String content, final int grade, String warning) {
        if (!ActivityUtils.isActivityValid(activity)) {
            return;
        }
        DialogUtils.showConfirmDialog(activity, warning, ResourceUtils.getString(R.string.tip),
                ResourceUtils.getString(R.string.send_barrage), ResourceUtils.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendWorldBroadcastRequest(content, grade);
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
    }

    /**
     * 0 when there is no activity or no session info; the same fallback applies to the world
     * broadcast status below.
     */
    public int getBarrageStatus() {
        return activity != null && activity.getSessionInfo() != null ? activity.getSessionInfo().getBarragestatus() : 0;
    }

    public int getWorldBroadcastStatus() {
        return activity != null && activity.getSessionInfo() != null ? activity.getSessionInfo().getWorldboardcaststatus() : 0;
    }

    /**
     * Requests a red packet for the session's own anchor, not getCurrentAnchorId. Business code
     * 104 opens the coin-shortage dialog and other errors go to the base observer; nothing happens
     * on success.
     */
    private void sendAngelGift() {
        ApiClient.getInstance().getLiveApiService().sendRedPacket(activity.getSessionInfo().getSessionid(), activity.getSessionInfo().getAnchorid())

                .compose(RxTransformers.applySchedulers(activity))
                .subscribe(new ApiObserver<BaseCommonResponse>() {

                    /**
                     * 余额不足
                     */
                    private static final int BALANCE_NOT_ENOUGH = 104;

                    @Override
                    protected boolean handleBusinessError(NewResponse<BaseCommonResponse> value) {

                        if (value.code == BALANCE_NOT_ENOUGH) {
                            showCoinShortageDialog();
                            return true;
                        }
                        return super.handleBusinessError(value);
                    }


                    @Override
                    protected boolean isHandledError(Throwable e) {
                        return super.isHandledError(e);
                    }

                    @Override
                    protected void onSuccess(BaseCommonResponse data) {
                    }
                }.setShowNetworkError(true));
    }

    /**
     * Shows at most one angel prompt at a time; dismissing it clears tipDialog so the next code-5
     * reply can show a new one. Buying hands the current anchor to the room view, or shows a toast
     * when the anchor is 0 or below.
     */
    private void showAngelDialog(String message) {
        if (!ActivityUtils.isActivityValid(activity)) {
            return;
        }
        if (tipDialog == null) {
            tipDialog = DialogUtils.showConfirmDialog(activity, message, ResourceUtils.getString(R.string.tip),
                    ResourceUtils.getString(R.string.buy_angel),
                    ResourceUtils.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            int anchorId = getCurrentAnchorId();
                            if (anchorId > 0) {
                                roomView.onStateChanged(anchorId);
                            } else {
                                ToastUtil.showLongToast(R.string.no_anchor_gift_tip);
                            }
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });

            tipDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    tipDialog = null;
                }
            });
        }
    }

    /**
     * Sends catalog gifts for sendTrialGift, dispatchGift and onGiftSent, with bag id 0 and the
     * combo flag as given. Unlike sendGift, it ignores the reply once the activity is finishing,
     * and success only records stats.
     */
    @SuppressLint("CheckResult")
    private void sendGiftRequest(final LiveGift gift, final int num, final long songId, boolean isCombo, final int anchorId) {
        Logger.debug(LOG_TAG, "live_send    anchorId:" + anchorId + "   songid:" + songId
                + "   giftid:" + gift.getId() + "     num:" + num);
        if (!ActivityUtils.isActivityValid(activity)) {
            return;
        }
        if (!activity.isFloatWindowEnabled()) {
            ToastUtil.showLongToast(activity.getResources().getString(R.string.no_anchor_gift_tip));
            return;
        }
        try {
            final int sessionId = activity.getSessionInfo().getSessionid();
            ApiClient.getInstance().getGiftApi().sendGift(sessionId,
                    gift.getId(), num, isCombo ? 1 : 0, songId, anchorId, 0, sourceType, currentUser == null ? 0 : currentUser.userid)
                    .compose(RxTransformers.applySchedulers(activity))
                    .subscribe(new ApiObserver2<SendGiftResult>() {

                        @Override
                        public void onSuccess(SendGiftResult result) {
                            if (activity == null || activity.isFinishing()) {
                                return;
                            }
                            try {
                                switch (result.code) {
                                    case 0:
                                        StatsUtils.onEvent(activity, "live_send_sucess");
                                        Logger.debug("leown", "live_send_sucess----");
                                        if (gift.getType() == 3) {
                                            StatsUtils.onEvent(activity, "点歌_礼物按钮");
                                        }
                                        break;
                                    case 2:// 余额不足
                                        StatsUtils.onEventWithLabel(activity, "live_send_fail", "2");
                                        Logger.debug("leown", "live_send_failed_code == 2");
                                        showCoinShortageDialog();
                                        if (callback != null) {
                                            callback.onGiftHidden();
                                        }
                                        break;
                                    case 5:// 送天使
                                        StatsUtils.onEventWithLabel(activity, "live_send_fail", "5");
                                        Logger.debug("leown", "live_send_failed_code == 5");
                                        showAngelDialog(result.msg);
                                        break;
                                    default:
                                        final String msg = TextUtils.isEmpty(result.msg) ? activity.getString(R.string.gift_send_error) : result.msg;
                                        ToastUtil.showShortToast(msg);
                                        StatsUtils.onEventWithLabel(activity, "live_send_fail", msg);
                                        Logger.debug("leown", "live_send_failed_msg:" + msg);
                                        break;
                                }
                            } catch (Exception e) {
                                StatsUtils.onEventWithLabel(activity, "live_send_fail", e.getMessage());
                                Logger.e("leown", "live_send_failed_msg:" + e.getMessage());
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Throwable e) {
                            super.onFailure(e);
                            StatsUtils.onEventWithLabel(activity, "live_send_fail", e.getMessage());
                        }
                    }.setShowErrorToast(true));
        } catch (Exception e) {
            Logger.e(LOG_TAG, "sendgift_catch_error:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * The bag uses the same grid adapter class as the catalog tabs; showBagGifts gives it tab
     * index 0.
     */
    private void initBagPager() {
        bagPagerAdapter = new GiftGridPagerAdapter();
        bagPager.setAdapter(bagPagerAdapter);
        bagIndicator.setViewPager(bagPager).refresh();
    }

    /**
     * On success it clears the badge and replaces bagGifts. A null reply keeps the old list but
     * still redraws the pages and refreshes the badge.
     */
    private void loadBagGifts() {
        ApiClient.getInstance().getGiftApi().getBagGiftList(getAnchorId(), getCurrentAnchorId())
                .compose(RxTransformers.applySchedulers(activity))
                .subscribe(new ApiObserver2<List<BagLiveGift>>() {
                    @Override
                    public void onSuccess(List<BagLiveGift> result) {
                        if (!ActivityUtils.isActivityValid(activity)) {
                            return;
                        }
                        if (result != null) {
                            clearBagBadge();
                            bagGifts = result;
                            // A bag gift stays selected across the reload; bag pages use tab
                            // index 0 (showBagGifts).
                            if (selectedGift != null && selectedGift.gift instanceof BagLiveGift
                                    && selectedGift.pagePosition == 0) {
                                pendingReselect = true;
                            }
                        }
                        showBagGifts(bagGifts);

                        updateBagBadge();
                    }
                }.setShowErrorToast(true));
    }

    /**
     * Acts only when the count is positive or the red dot is showing. It then zeroes the bag-gift
     * count held by BadgeManager and clears the gift badge of the host screen; which screen gets
     * the call depends on the activity's class.
     */
    private void clearBagBadge() {
        if (BadgeManager.getInstance().getUserEvent().getBaggiftnum() > 0 || (bagRedDot != null && bagRedDot.getVisibility() == View.VISIBLE)) {
            BadgeManager.getInstance().getUserEvent().setBaggiftnum(0);
            if (activity instanceof LiveMicActivity) {
                if (LiveMicManager.getInstance().getMicFragment() != null) {
                    LiveMicManager.getInstance().getMicFragment().clearGiftBadge();
                }
            } else if (activity instanceof LiveViewerActivity) {
                ((LiveViewerActivity) activity).viewerFragment.hideGiftBadge();
            }
        }
    }

    /**
     * Rebuilds all bag pages. With pendingReselect set, the pager moves to the selected page
     * index. The empty label shows when the list is empty.
     */
    private void showBagGifts(List<? extends LiveGift> gifts) {
        GiftGridPagerAdapter pagerAdapter = bagPagerAdapter.setGifts(gifts);
        pagerAdapter.setTabIndex(0);
        bagPagerAdapter.notifyDataSetChanged();
        if (pendingReselect && selectedGift != null) {
            bagPager.setCurrentItem(selectedGift.itemPosition);
        }
        bagEmptyText.setVisibility(gifts.size() > 0 ? View.GONE : View.VISIBLE);
        if (bagIndicator != null) {
            bagIndicator.refresh();
        }
    }

    /**
     * Rebuilding every tab page re-runs bindGiftPage and the reselect matching; the outer pager
     * then moves to the selected tab.
     */
    @SuppressLint("InflateParams")
    private void showTabs() {
        tabPagerAdapter.notifyDataSetChanged();
        if (pendingReselect && selectedGift != null) {
            giftPager.setCurrentItem(selectedGift.pagePosition);
        }

        updateBagBadge();
    }

    /**
     * Sends one bag item, with its baggiftid and combo off. On success it closes the dialog and
     * reloads the bag list. Code 2 opens the coin-shortage dialog. There is no code-5 branch here;
     * every other code shows a toast.
     */
    private void sendBagGiftRequest(final BagLiveGift gift, final long songId, final int anchorId) {
        Logger.debug(LOG_TAG, "live_bag_send    anchorId:" + anchorId + "   songid:" + songId + "   giftid:" + gift.getBaggiftid());
        if (activity != null && !activity.isFloatWindowEnabled()) {
            ToastUtil.showLongToast(activity.getResources().getString(R.string.no_anchor_gift_tip));
            return;
        }
        try {
            final int sessionId = activity.getSessionInfo().getSessionid();

            ApiClient.getInstance().getGiftApi().sendGift(sessionId, gift.getId(), 1, 0, songId, anchorId, gift.getBaggiftid(), sourceType, currentUser == null ? 0 : currentUser.userid)
                    .compose(RxTransformers.applySchedulers(activity))
                    .subscribe(new ApiObserver2<SendGiftResult>() {

                        @Override
                        public void onSuccess(SendGiftResult result) {
                            try {
                                if (result.code == 0) {
                                    StatsUtils.onEvent(activity, "live_bag_send_sucess");
                                    if (gift.getType() == 3) {
                                        StatsUtils.onEvent(activity, "点歌_背包");
                                    }
                                    Logger.debug("leown", "live_bag_send_sucess----");
                                    onRefresh();
                                    loadBagGifts();
                                } else if (result.code == 2) {// 余额不足
                                    StatsUtils.onEventWithLabel(activity, "live_bag_send_fail", "2");
                                    Logger.debug("leown", "live_send_failed_code == 2");
                                    showCoinShortageDialog();
                                    if (callback != null) {
                                        callback.onGiftHidden();
                                    }
                                } else {
                                    String msg = TextUtils.isEmpty(result.msg) ? activity.getString(R.string.gift_send_error) : result.msg;
                                    ToastUtil.showShortToast(msg);
                                    StatsUtils.onEventWithLabel(activity, "live_bag_send_fail", msg);
                                    Logger.debug("leown", "live_send_failed_msg:" + msg);
                                }
                            } catch (Exception e) {
                                StatsUtils.onEventWithLabel(activity, "live_bag_send_fail", e.getMessage());
                                Logger.e("leown", "live_bag_send_fail:" + e.getMessage());
                                e.printStackTrace();
                            }
                        }
                    }.setShowErrorToast(true));

        } catch (Exception e) {
            Logger.e(LOG_TAG, "sendbaggift_catch_error:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * For a selected type-3 gift, removes the highlight, sets its name back to pendingGiftName and
     * redraws; pendingGiftName itself is kept.
     */
    private void resetPendingName() {
        if (selectedGift != null && selectedGift.gift.getType() == 3) {
            selectedGift.gift.setClicked(false);
            selectedGift.gift.setName(pendingGiftName);
            selectedGift.gridAdapter.notifyDataSetChanged();
        }
    }

    private void updateBagBadge() {
        if (bagRedDot != null) {
            bagRedDot.setVisibility(BadgeManager.getInstance().getUserEvent().getBaggiftnum() > 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shows the gift dialog for a user. On first use it builds the dialog, then sizes the window
     * to the screen width by 329dp, reloads the balance, restarts the type-0 countdown and marks
     * any kept selection for reselection. The header binding shows the user and passes taps to
     * userCardListener.
     */
    @Override
    public void onMcUserChanged(final MCUser user) {
        Logger.debug(LOG_TAG, "showPopWindow");
        if (popupDialog == null) {
            initPopupView();
            setupPopup();
        }

        popupDialog.show();
        updateBagBadge();

        currentUser = user;

        if (popupDialog.getWindow() != null) {
            popupDialog.getWindow().setLayout(ScreenUtils.getScreenWidth(), SizeUtils.dip2px(329f));
        }
        loadBalance("easy_live_init_gift_dialog");

        if (currentGridAdapter != null) {
            currentGridAdapter.startCountdown();
        }

        if (selectedGift != null) {
            // Pages rebuilt later, on a catalog or bag reload, move the kept selection onto their
            // fresh objects.
            pendingReselect = true;
        }

        binding.setUser(user);
        binding.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userCardListener.onUserClick(user);
            }
        });
    }

    private void sendBagGiftToAnchor(BagLiveGift gift, int anchorId) {
        sendBagGiftRequest(gift, songId, anchorId);
    }

    /**
     * Combo sends from the callback side go out flagged as combo, with the given count, the
     * current songId and the current anchor.
     */
    @Override
    public void onGiftSent(LiveGift gift, int num) {
        sendGiftRequest(gift, num, songId, true, this.getCurrentAnchorId());
    }

    /**
     * True while either the gift dialog or the drawing panel is showing.
     */
    @Override
    public boolean isGiftShowing() {
        return popupDialog != null && popupDialog.isShowing() || giftPanel != null && giftPanel.isShowing();
    }

    @Override
    public void onCountChanged(int count) {
        this.sourceType = count;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.live_gift_title_right) {
                // The recharge button does nothing until a balance has loaded.
                if (coinBalance == -1) {
                    return;
                }
                openGoldRecharge();
            } else if (id == R.id.gift_send_draw) {
                // Closes the gift dialog before opening the drawing panel; cancelling the panel
                // reopens the dialog.
                onRefresh();
                showGiftPanel();
            } else if (id == R.id.gift_send_btn) {
                Logger.debug(LOG_TAG, "点击send btn mCurSendGiftSinger： " + (getCurrentAnchorId() == -1) + "   mCurrentGift:" + (selectedGift == null));
                // Ignored while the anchor is -1 or nothing is selected; an anchor of 0 still
                // passes this check.
                if (getCurrentAnchorId() == -1 || selectedGift == null) {
                    return;
                }
                if (activity != null) {
                    // When the session's iscanwaitformic is 1, gifts with a showtype strictly
                    // between 1500 and 2000 are refused with a toast.
                    if (activity.getSessionInfo().getIscanwaitformic() == 1 && selectedGift.gift.getShowtype() > 1500 && selectedGift.gift.getShowtype() < 2000) {
                        ToastUtil.showLongToast("排麦房间不支持该道具");
                        return;
                    }
                }

                if (selectedGift.gift instanceof BagLiveGift) {
                    BagLiveGift gift = (BagLiveGift) selectedGift.gift;
                    // A resource that is not downloaded yet is fetched first, and the download
                    // callback sends the gift afterwards.
                    if (!GiftHotManager.getInstance().isGiftDownloaded(gift.getShowtype())) {
                        downloadGift(gift);
                    } else {
                        // A type-3 bag gift with no song chosen (songId -1) opens the song list
                        // instead of being sent.
                        if (gift.getType() == 3 && songId == -1) {
                            SongedListActivity.launchWithTarget(activity, 2, activity.getSessionInfo().getSessionid(), getCurrentAnchorId(),
                                    currentUser != null ? currentUser.userid : 0);
                            onRefresh();
                        } else {
                            if (getCurrentAnchorId() != -1) {
                                sendBagGiftToAnchor(gift, getCurrentAnchorId());
                            }
                        }
                    }
                } else {
                    if (!GiftHotManager.getInstance().isGiftDownloaded(selectedGift.gift.getShowtype())) {
                        downloadGift(selectedGift.gift);
                    } else {
                        if (getCurrentAnchorId() != -1) {
                            dispatchGift(selectedGift.gift, getCurrentAnchorId());
                            onRefresh();
                        }
                    }
                }
            } else if (id == R.id.el_gift_main_viewpage_type_gift) {
                // Reloading on each tab click lets the equals check in the reply decide whether
                // the tab pages are rebuilt.
                selectTab(true);
                loadTryPlayGifts();
            } else if (id == R.id.el_gift_main_viewpage_type_bag) {
                // Bag contents are fetched fresh every time the bag tab is opened.
                selectTab(false);
                loadBagGifts();
            }
        }
    };

}
