/*
 * Runs the gift-sending bottom sheet of a live room, with one panel of server-defined gift tabs
 * and one panel for the user's bag. The sheet and its views are built lazily on the first open
 * through onMcUserChanged, then reused and only shown or dismissed. Each tab holds an inner pager,
 * and each page of any pager is a four-column grid of up to eight gifts. All grids share one
 * SelectedGift record plus a needsReselect flag, so pages that are rebuilt after a reopen or
 * reload can carry the highlight over to fresh gift objects. The send button requires a known
 * anchor id and a selection, downloads the gift resource through GiftHotManager when it is
 * missing, and then calls the gift API. Server codes 0, 2 and 5 pick success, low balance or the
 * angel purchase dialog.
 */
package com.obtara.easylive.pages.main.charge;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import com.tortavio.live.databinding.ElLiveDialogGiftMainLayoutNewBinding;
import com.lzy.okgo.cache.CacheMode;
import com.obtara.easylive.api.ApiClient;
import com.obtara.easylive.api.ApiObserver2;
import com.obtara.easylive.appunion.R;
import com.obtara.easylive.global.BadgeManager;
import com.obtara.easylive.global.GiftHotManager;
import com.obtara.easylive.live.receiver.adapter.GiftListAdapter;
import com.obtara.easylive.live.receiver.gift.GiftCallback;
import com.obtara.easylive.live.receiver.gift.LiveRoomCallback;
import com.obtara.easylive.live.receiver.view.PlayerStateListener;
import com.obtara.easylive.live.receiver.view.ViewStateProvider;
import com.obtara.easylive.config.Logger;
import com.obtara.easylive.model.BagLiveGift;
import com.obtara.easylive.model.Gift3TryPlayResult;
import com.obtara.easylive.model.LiveGift;
import com.obtara.easylive.model.PaymentInfo;
import com.obtara.easylive.model.SendGiftResult;
import com.obtara.easylive.model.mc.MCUser;
import com.obtara.easylive.net.downloader.base.AbstractDownloadListener;
import com.obtara.easylive.pages.main.fragments.ShortVideoBaseFragment;
import com.obtara.easylive.ui.DialogUtils;
import com.obtara.easylive.ui.refresh.BaseRecyclerAdapter;
import com.obtara.easylive.ui.widget.CircleIndicator;
import com.obtara.easylive.ui.widget.tablayout.TabLayout;
import com.obtara.easylive.utils.EmptyUtils;
import com.obtara.easylive.utils.ResourceUtils;
import com.obtara.easylive.utils.SerializableUtils;
import com.obtara.easylive.utils.SizeUtils;
import com.obtara.easylive.utils.StatsUtils;
import com.obtara.easylive.utils.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Also a LiveRoomCallback, so the room feeds it anchor changes, counts, pauses and close events
 * through the overridden methods below.
 */
public class GiftDialog extends ChargeController implements LiveRoomCallback {


    /**
     * Receives the user bound into the sheet header. The header listener set in onMcUserChanged
     * passes the user given to that call.
     */
    public abstract static class UserClickListener {
        public abstract void onUserClick(MCUser user);
    }

    private static final String TAG = "a";

    private int roomId;
    /**
     * Holds -1 until loadBalance succeeds. The recharge title button ignores clicks while the
     * value is still -1.
     */
    private int coins = -1;

    /**
     * Sent as the song id with every gift request. It is reset to -1 whenever the sheet is
     * dismissed, and a bag gift of type 3 is not sent while it is -1.
     */
    private long sendSongId = -1;
    /**
     * -1 means no target. Every send path checks it first, and onLiveIdChanged ignores negative
     * ids, so once set it cannot return to -1 through that method.
     */
    private int anchorId = -1;
    /**
     * Set on each onMcUserChanged call. Its userid goes into every send request, or 0 when it is
     * null.
     */
    private MCUser user;
    /**
     * 视图相关
     */
    private LayoutInflater inflater;
    /**
     * Created once by createDialog on the first open. Later opens only call show() on it.
     */
    private Dialog sheetDialog;

    private TextView balanceText;
    private TextView drawButton;
    private TextView sendButton;
    private TextView downloadText;
    private LinearLayout downloadLayout;
    private ImageView bagTypeIcon;
    private ImageView giftTypeIcon;
    private RelativeLayout rootView;
    private RelativeLayout giftPanel;
    private RelativeLayout bagPanel;
    /**
     * Data-binding root of the sheet, which receives the user and the header click listener on
     * each open.
     */
    private ElLiveDialogGiftMainLayoutNewBinding binding;
    /**
     * 礼物列表
     */
    private List<Gift3TryPlayResult.GiftTabAndList> giftTabs = new ArrayList<>();
    private GiftTabAdapter tabAdapter;
    /**
     * Single pager adapter for the bag panel. It always uses tab index 0.
     */
    private GiftPageAdapter bagAdapter;
    private ViewStateProvider giftChecker;
    private ViewPager giftTypePager;
    private ViewPager bagPager;
    private TextView bagEmptyText;
    private CircleIndicator bagIndicator;
    private ImageView bagRedPoint;

    /**
     * 重新打开弹窗时需要恢复已选中的礼物
     */
    private boolean needsReselect;
    /**
     * Replaced by reference with each successful bag response. A null response keeps the previous
     * list.
     */
    private List<BagLiveGift> bagGifts = new ArrayList<>();


    /**
     * The one selection shared by all grids, both the gift tabs and the bag. Null means nothing is
     * selected, and the send button is disabled in that case.
     */
    private SelectedGift selectedGift;
    /**
     * The grid most recently built that contains a type 0 gift. Its countdown is started on every
     * open and stopped on every dismiss.
     */
    private GiftListAdapter gridAdapter;
    /**
     * At most one purchase dialog exists at a time. Its dismiss listener sets this back to null.
     */
    private Dialog angelDialog;

    /**
     * Keeps the first non-blank name of a clicked type 3 gift, so resetSelectedName can write it
     * back onto that gift.
     */
    private String selectedName;
    private GiftCallback sendListener;
    /**
     * The fragment given to the constructor. It is asked to change state for type 4 gifts and the
     * angel purchase, and to reset after a download.
     */
    private PlayerStateListener giftView;
    private final UserClickListener userClickListener;

    /**
     * Only stores collaborators and the room id. No view is inflated until the sheet is first
     * opened.
     */
    public GiftDialog(ShortVideoBaseFragment fragment,
                      GiftCallback giftListener, int roomId,
                      ViewStateProvider giftChecker, UserClickListener userClickListener) {
        super(fragment.getActivity());
        this.giftView = fragment;
        this.giftChecker = giftChecker;
        this.inflater = activity.getLayoutInflater();
        this.sendListener = giftListener;
        this.userClickListener = userClickListener;
        this.roomId = roomId;
    }

    /**
     * Locates the current selection. It records the tab, the page within that tab, the grid
     * adapter that draws the gift so its highlight can be cleared, and the gift object itself.
     */
    private class SelectedGift {
        int tabIndex;
        int pageIndex;
        BaseRecyclerAdapter adapter;
        LiveGift gift;

        SelectedGift(int tabIndex, int pageIndex, BaseRecyclerAdapter adapter, LiveGift gift) {
            this.tabIndex = tabIndex;
            this.pageIndex = pageIndex;
            this.adapter = adapter;
            this.gift = gift;
        }
    }

    /**
     * A negative id, for example -1, leaves the previous anchor in place.
     */
    @Override
    public void onLiveIdChanged(int liveId) {
        Logger.d(TAG, "setCurAnchorId:" + liveId);
        if (liveId >= 0) {
            anchorId = liveId;
        }
    }

    /**
     * 切换礼物和背包面板，isGiftType为true表示切换到礼物，为false表示切换到背包。
     *
     * @param isGiftType 是否为礼物tab
     */
    private void setGiftTypeSelected(boolean isGiftType) {
        giftTypeIcon.setSelected(isGiftType);
        bagTypeIcon.setSelected(!isGiftType);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) bagTypeIcon.getLayoutParams();
        // The -31dp left margin pulls the bag icon back over the gift icon. It is reapplied on
        // every switch, in either direction.
        layoutParams.leftMargin = SizeUtils.dip2px(-31.0F);
        bagTypeIcon.setLayoutParams(layoutParams);

        // The two panels are mutually exclusive, and the icon selection mirrors which panel is
        // visible.
        giftPanel.setVisibility(isGiftType ? View.VISIBLE : View.GONE);
        bagPanel.setVisibility(isGiftType ? View.GONE : View.VISIBLE);
    }

    @SuppressLint("InflateParams")
    private void initDialogView() {
        if (rootView == null) {
            binding = DataBindingUtil.inflate(inflater, R.layout.el_live_dialog_gift_main_layout_new, null,
                    false);

            rootView = (RelativeLayout) binding.getRoot();
            balanceText = (TextView) rootView.findViewById(R.id.live_room_balance);
            sendButton = (TextView) rootView.findViewById(R.id.gift_send_btn);
            downloadText = (TextView) rootView.findViewById(R.id.gift_download_progress);
            rootView.findViewById(R.id.live_gift_title_right).setOnClickListener(clickListener);
            drawButton = (TextView) rootView.findViewById(R.id.gift_send_draw);
            // The draw button starts hidden. The shown code only ever hides it again.
            drawButton.setVisibility(View.GONE);
            drawButton.setOnClickListener(clickListener);
            sendButton.setOnClickListener(clickListener);
            downloadLayout = (LinearLayout) rootView.findViewById(R.id.gift_download_ll);
            downloadLayout.setOnClickListener(clickListener);

            giftPanel = (RelativeLayout) rootView.findViewById(R.id.el_live_gift_dialog_gift_rl);
            bagPanel = (RelativeLayout) rootView.findViewById(R.id.el_live_gift_dialog_bag_rl);
            bagTypeIcon = (ImageView) rootView.findViewById(R.id.el_gift_main_viewpage_type_bag);
            bagTypeIcon.setOnClickListener(clickListener);
            giftTypeIcon = (ImageView) rootView.findViewById(R.id.el_gift_main_viewpage_type_gift);
            giftTypeIcon.setOnClickListener(clickListener);

            tabAdapter = new GiftTabAdapter();
            giftTypePager = (ViewPager) rootView.findViewById(R.id.video_room_gift_type_pager);
            giftTypePager.setAdapter(tabAdapter);
            TabLayout typeTabs = (TabLayout) rootView.findViewById(R.id.video_room_gift_type_tabs);
            // Tab titles come from GiftTabAdapter.getPageTitle, so the placeholder names show
            // until the server tabs arrive.
            typeTabs.setupWithViewPager(giftTypePager);
            giftTypePager.setCurrentItem(0);

            bagPager = (ViewPager) rootView.findViewById(R.id.el_live_gift_dialog_bag_viewpager);
            bagIndicator =
                    (CircleIndicator) rootView.findViewById(R.id.el_live_gift_dialog_bag_indicator);
            bagEmptyText = (TextView) rootView.findViewById(R.id.el_live_gift_dialog_bag_empty_tv);
            bagRedPoint = (ImageView) rootView.findViewById(R.id.el_gift_dialog_bag_redpoint);
            // The bag pager gets an empty adapter before the gift panel is made current and the
            // first tab request starts.
            initBagPager();
            setGiftTypeSelected(true);
            loadGiftTabs();
        }
        // A selection that survived from earlier keeps sending enabled. Otherwise the user must
        // click a gift first.
        sendButton.setEnabled(selectedGift != null);
        downloadText.setText("");
        // The download row stays visible here until loadGiftTabs hides it in either of its
        // callbacks.
        downloadLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Needs rootView from initDialogView, so onMcUserChanged always calls that method first.
     */
    private void createDialog() {
        sheetDialog = new Dialog(activity, R.style.ActionSheet);
        // The oversized minimum width makes the content fill the whole sheet width.
        rootView.setMinimumWidth(10000);

        Window window = sheetDialog.getWindow();
        if (null == window) {
            return;
        }
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        wl.y = -1000;
        // Bottom gravity anchors the window as a sheet at the bottom of the screen.
        wl.gravity = Gravity.BOTTOM;
        sheetDialog.onWindowAttributesChanged(wl);
        sheetDialog.setCanceledOnTouchOutside(true);
        sheetDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                sheetDialog.dismiss();
            }
        });

        sheetDialog.setContentView(rootView);

        // A dialog that was just constructed is not showing, so the rest of the setup still runs.
        if (sheetDialog.isShowing()) {
            return;
        }
        sheetDialog.getWindow().setDimAmount(0.2f);

        // Each dismissal clears the song id, drops a song-type (type 3) selection with its
        // restored name, and stops the countdown on the grid that holds a type 0 gift.
        sheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                sendSongId = -1;
                if (selectedGift != null && selectedGift.gift.getType() == 3) {
                    sendButton.setEnabled(false);
                    drawButton.setVisibility(View.GONE);
                    resetSelectedName();
                }

                if (gridAdapter != null) {
                    gridAdapter.stopCountdown();
                }
            }
        });
    }

    private int getAnchorId() {
        return anchorId;
    }


    /**
     * Handles clicks from every grid page, both the gift tabs and the bag.
     */
    private GiftListAdapter.GiftClickListener itemClickListener =
            new GiftListAdapter.GiftClickListener() {
                @Override
                public void onGiftClick(BaseRecyclerAdapter adapter, View view, LiveGift gift, int pageIndex,
                                        int tabIndex) {
                    // Clicking the already selected gift in the same grid does nothing. Types 3
                    // and 4 are exempt and run again on every click.
                    if (selectedGift != null && selectedGift.gift.getType() != 3
                            && selectedGift.gift.getType() != 4
                            && selectedGift.gift.hasSameId(gift)
                            && selectedGift.adapter == adapter) {
                        return;
                    }
                    StatsUtils.onEventWithLabel(activity, "礼物点击", String.valueOf(gift.getId()));
                    // For type 3, the first non-blank name is kept for later restoring. Any other
                    // type first restores the name of the previous selection.
                    if (gift.getType() == 3) {
                        selectedName = EmptyUtils.isBlank(selectedName) ? gift.getName() : selectedName;
                    } else {
                        resetSelectedName();
                    }
                    // Clears the highlight of the previous selection before the new gift is
                    // handled.
                    if (selectedGift != null) {
                        selectedGift.gift.setClicked(false);
                        if (null != selectedGift.adapter) {
                            selectedGift.adapter.notifyDataSetChanged();
                        } else {
                            Logger.e(TAG, "LiveRoomGiftController mCurrentAdapter: null");
                        }
                    } else {
                        Logger.e(TAG, "LiveRoomGiftController lastGift: null");
                    }

                    // A type 0 gift is never selected and goes straight to its own send path.
                    if (gift.getType() == 0) {
                        onLockedGiftClick(gift);
                        return;
                    }

                    // Type 0 has already returned above, so only type 4 stays unhighlighted.
                    gift.setClicked(gift.getType() != 4 && gift.getType() != 0);
                    adapter.notifyDataSetChanged();
                    // The existing record is updated in place, so every place that reads
                    // selectedGift sees the new location.
                    if (selectedGift == null) {
                        selectedGift = new SelectedGift(tabIndex, pageIndex, adapter, gift);
                    } else {
                        selectedGift.tabIndex = tabIndex;
                        selectedGift.pageIndex = pageIndex;
                        selectedGift.adapter = adapter;
                        selectedGift.gift = gift;
                    }
                    updateSendButton(gift);
                }
            };


    /**
     * 计时的礼物
     *
     * @param clickedGift 被点击的计时礼物
     */
    private void onLockedGiftClick(LiveGift clickedGift) {
        if (selectedGift != null) {
            selectedGift.gift.setClicked(false);
            selectedGift.adapter.notifyDataSetChanged();
        }
        selectedGift = null;
        sendButton.setEnabled(false);
        drawButton.setVisibility(View.GONE);

        // Nothing is sent and the sheet stays open while the checker reports the gift as not
        // ready.
        if (!giftChecker.isReady()) {
            ToastUtil.showShortToast("小火星还没有生成, 先送点别的吧");
            return;
        }
        if (getAnchorId() != -1) {
            sendGift(clickedGift, 1, 0, false, getAnchorId());
        }

        // The listener is notified even when no anchor was known and nothing was sent.
        if (sendListener != null) {
            sendListener.onGiftShown();
        }

        onRefresh();
    }

    /**
     * Type 4 disables sending. Instead it asks the fragment to change state for the current anchor
     * and closes the sheet.
     */
    private void updateSendButton(LiveGift gift) {
        sendButton.setEnabled(gift.getType() != 4);
        switch (gift.getType()) {
            case 4:
                giftView.onStateChanged(getAnchorId());
                onRefresh();
                break;
            default:
                break;
        }
    }

    /**
     * Stamps the gift with the current anchor id. The download callback then sends only if the
     * anchor is unchanged: a download started for anchor 12 is not sent if the anchor is 15 by the
     * time it finishes.
     */
    private void startDownload(LiveGift gift) {
        downloadText.setText(activity.getString(R.string.el_hot_gift_downloading, 0));
        downloadLayout.setVisibility(View.VISIBLE);
        gift.setTargetId(getAnchorId());
        final DownloadCallback callback = new DownloadCallback(gift);
        GiftHotManager.getInstance().requestGiftResource(gift.getShowtype(), callback, true);
    }

    /**
     * Delegates to onMcUserChanged with null, which shows the sheet and clears the target user, so
     * later sends carry user id 0.
     */
    @Override
    public void onPause() {
        onMcUserChanged(null);
    }

    /**
     * Runs on every open. A success stores the coin count, which also enables the recharge button.
     */
    public void loadBalance(String from) {
        ApiClient.getInstance().getPaymentService()
                .getMyPaymentInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver2<PaymentInfo>() {
                    @Override
                    public void onSuccess(PaymentInfo obj) {
                        coins = obj.getCoins();
                        balanceText.setText(String.valueOf(coins));
                    }
                }.setShowErrorToast(true));
    }

    /**
     * Stops downloads first, then closes both the sheet and any purchase dialog.
     */
    @Override
    public void onFinish() {
        stopDownloads();

        if (sheetDialog != null) {
            sheetDialog.dismiss();
        }

        if (angelDialog != null) {
            angelDialog.dismiss();
            angelDialog = null;
        }
    }

    private void stopDownloads() {
        GiftHotManager.getInstance().release();
    }

    @Override
    public void onRoomClosed() {
        // The download row exists only after the sheet has been opened once, hence the null check.
        if (downloadLayout != null) {
            downloadLayout.setVisibility(View.GONE);
        }
        stopDownloads();
    }

    /**
     * Download listener for one gift. All view work is posted through SerializableUtils.post
     * rather than run in the callback.
     */
    private class DownloadCallback extends AbstractDownloadListener {

        private LiveGift targetGift;

        DownloadCallback(LiveGift gift) {
            this.targetGift = gift;
        }

        @Override
        public void onSuccess(Object o) {
            // On the main posting path it resets the fragment and hides the progress row. It then
            // sends the gift through the bag or normal path only if the stamped anchor still
            // matches, and finally closes the sheet.
            super.onSuccess(o);
            SerializableUtils.post(new Runnable() {
                @Override
                public void run() {
                    giftView.onReset();
                    downloadLayout.setVisibility(View.GONE);

                    if (targetGift.getTargetId() == getAnchorId()) {
                        if (targetGift instanceof BagLiveGift) {
                            sendBagGiftDefault((BagLiveGift) targetGift, getAnchorId());
                        } else {
                            sendComboOrGift(targetGift, getAnchorId());
                        }
                    }
                    onRefresh();
                }
            });
        }

        @Override
        public void onProgress(final int progress) {
            super.onProgress(progress);
            StatsUtils.onEventWithLabel(activity, "hot_gift_download_error_sender", String.valueOf(progress));
            SerializableUtils.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showLongToast(R.string.el_live_gift_download_error_sender);
                    downloadLayout.setVisibility(View.GONE);
                }
            });
        }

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
     * Fetches the tab list with the IF_NONE_CACHE_REQUEST cache mode. Both callbacks drop the
     * result once the activity is finishing.
     */
    private void loadGiftTabs() {
        ApiClient.getInstance().getGiftApi()
                .getGiftListV3(395627523, 395627523, roomId, 300000L,
                        CacheMode.IF_NONE_CACHE_REQUEST.name())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver2<Gift3TryPlayResult>() {
                    @Override
                    public void onSuccess(Gift3TryPlayResult obj) {
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }
                        downloadLayout.setVisibility(View.GONE);
                        // An identical tab list is ignored. This avoids rebuilding every page,
                        // which would reset pager positions and the selection.
                        if (!EmptyUtils.isNotNull(obj) || obj.getGifts().equals(giftTabs)) {
                            return;
                        }
                        // Contents are replaced in place because GiftTabAdapter reads this same
                        // list object.
                        giftTabs.clear();
                        giftTabs.addAll(obj.getGifts());
                        refreshGiftTabs();
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        super.onFailure(e);
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }
                        downloadLayout.setVisibility(View.GONE);
                    }
                }.setShowErrorToast(true));
    }

    /**
     * Reloaded on each switch to the bag panel and after each successful bag send.
     */
    private void loadBagGifts() {
        ApiClient.getInstance().getGiftApi().getBagGiftList(395627523, 395627523)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver2<List<BagLiveGift>>() {
                    @Override
                    public void onSuccess(List<BagLiveGift> bagLiveGifts) {
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }

                        if (bagLiveGifts != null) {
                            // Any non-null response counts as the user having seen the bag, so the
                            // badge count is cleared before the list is shown.
                            clearBagBadge();

                            bagGifts = bagLiveGifts;
                            // A bag gift is recorded under tab 0, so this flags the rebuilt bag
                            // pages to carry the highlight over to the new gift objects.
                            if (selectedGift != null && selectedGift.gift instanceof BagLiveGift
                                    && selectedGift.tabIndex == 0) {
                                needsReselect = true;
                            }
                        }
                        // Runs even when the response was null, redrawing the previous list.
                        updateBagList(bagGifts);
                        updateBagRedPoint();
                    }
                }.setShowErrorToast(true));
    }

    private void clearBagBadge() {
        // Returns early when there is no pending count and no visible red point. Otherwise the
        // count is zeroed, and updateBagRedPoint later hides the dot.
        if (BadgeManager.getInstance().getUserEvent().getBaggiftnum() <= 0
                && (bagRedPoint == null || bagRedPoint.getVisibility() != View.VISIBLE)) {
            return;
        }
        BadgeManager.getInstance().getUserEvent().setBaggiftnum(0);
        Activity currentActivity = activity;
    }

    /**
     * Splits one gift list into pages of eight. Its pageIndex field holds the index of the tab
     * that owns this pager.
     */
    class GiftPageAdapter extends PagerAdapter {
        List<LiveGift> gifts = new ArrayList<>();
        private int pageIndex;

        /**
         * Copies into the adapter's own list, so the caller's list can change without affecting
         * the pages.
         */
        public GiftPageAdapter setGifts(List<? extends LiveGift> gifts) {
            this.gifts.clear();
            this.gifts.addAll(gifts);
            return this;
        }

        @SuppressLint("InflateParams")
        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // For 17 gifts, page 2 computes end 24, clamps it to 17, and takes sublist 16..17,
            // which holds one gift.
            int endIndex = (position + 1) * 8;
            endIndex = endIndex > gifts.size() ? gifts.size() : endIndex;
            // A copy of the slice, so the grid does not hold a view into the adapter list that
            // setGifts later clears.
            List<LiveGift> subGifts = new ArrayList<>(gifts.subList(position * 8, endIndex));

            View view = inflater.inflate(R.layout.el_live_room_gift_grid_new, null);
            RecyclerView grid = (RecyclerView) view.findViewById(R.id.gift_grid);
            // Four columns across eight gifts give at most two rows per page.
            grid.setLayoutManager(new GridLayoutManager(activity, 4));
            grid.clearOnScrollListeners();

            GiftListAdapter adapter =
                    new GiftListAdapter(activity).setCountdownSource(giftChecker)
                            .setPosition(pageIndex)
                            .setType(position)
                            .setClickListener(itemClickListener);
            grid.setAdapter(adapter);

            // True when the current selection claims this tab and this page, before looking at the
            // page content.
            boolean hasCurrent =
                    selectedGift != null && selectedGift.tabIndex == pageIndex && selectedGift.pageIndex == position;
            // 该界面中是否存在计时的礼物
            boolean hasLocked = false;
            boolean found = false;
            // A type 0 gift makes this grid the countdown adapter. When several pages hold one,
            // the last page built wins.
            for (int i = 0; i < subGifts.size(); i++) {
                if (subGifts.get(i).getType() == 0) {
                    gridAdapter = adapter;
                    hasLocked = true;
                }
                // When reselection is pending and a gift with the same id is on the selection's
                // tab and page, the highlight moves to this fresh object and adapter, and the flag
                // is cleared. Type 3 gifts are excluded.
                if (selectedGift != null && needsReselect && subGifts.get(i).hasSameId(selectedGift.gift)
                        && selectedGift.gift.getType()
                        != 3 && selectedGift.tabIndex == pageIndex
                        && selectedGift.pageIndex == position) {
                    selectedGift.gift.setClicked(false);
                    selectedGift.adapter.notifyDataSetChanged();
                    selectedGift.gift = subGifts.get(i);
                    selectedGift.gift.setClicked(true);
                    selectedGift.adapter = adapter;
                    needsReselect = false;
                    found = true;
                }
            }
            // A selection that points at this page but matches nothing here is dropped and sending
            // is disabled. This also happens when the page is rebuilt while no reselection is
            // pending.
            if (hasCurrent && !found) {
                selectedGift.gift.setClicked(false);
                selectedGift.adapter.notifyDataSetChanged();
                selectedGift = null;
                sendButton.setEnabled(false);
                drawButton.setVisibility(View.GONE);
            }


            // Filled after the selection was adjusted, so the grid draws the new highlight on its
            // first bind.
            adapter.setGifts(subGifts, hasLocked);
            container.addView(view, new ViewGroup.LayoutParams(container.getWidth(), container.getHeight()));
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // Rounds up, so 17 gifts give 3 pages and an empty list gives 0.
            return (int) Math.ceil((gifts.size() + 0.0) / 8);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        public PagerAdapter setPageIndex(int pageIndex) {
            this.pageIndex = pageIndex;
            return this;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE makes every notifyDataSetChanged rebuild all pages, which reruns the
            // reselection logic above.
            return POSITION_NONE;
        }
    }

    @SuppressLint("InflateParams")
    private void refreshGiftTabs() {
        tabAdapter.notifyDataSetChanged();
        if (needsReselect && selectedGift != null) {
            giftTypePager.setCurrentItem(selectedGift.tabIndex);
        }

        updateBagRedPoint();
    }

    /**
     * Supplies one page per server tab, each page holding a nested gift pager.
     */
    class GiftTabAdapter extends PagerAdapter {
        @SuppressLint("InflateParams")
        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View itemView;
            // Before any tabs load, each page is an empty placeholder with no grid, one per
            // resource title.
            if (giftTabs.size() == 0) {
                itemView = inflater.inflate(R.layout.el_live_viewpager_gift_type_view_new, null);
                container.addView(itemView, new ViewGroup.LayoutParams(container.getWidth(), container.getHeight()));
            } else {
                List<LiveGift> list = giftTabs.get(position).list;
                // A tab with a null list gets an empty pager with zero pages.
                List<LiveGift> giftLists = list == null ? new ArrayList<LiveGift>() : list;
                itemView = inflater.inflate(R.layout.el_live_viewpager_gift_type_view_new, null);
                container.addView(itemView, new ViewGroup.LayoutParams(container.getWidth(), container.getHeight()));
                bindGiftPage(giftLists, itemView, position);
            }
            itemView.setTag(position);
            return itemView;
        }


        /**
         * Creates a new inner adapter on each instantiation, tagged with the tab index. During a
         * pending reselection it jumps to the selected page.
         */
        private void bindGiftPage(List<? extends LiveGift> gifts, View rootView, int pageIndex) {

            ViewPager giftPager = (ViewPager) rootView.findViewById(R.id.video_room_gift_pager);
            giftPager.setAdapter(new GiftPageAdapter().setGifts(gifts).setPageIndex(pageIndex));
            if (needsReselect && selectedGift != null) {
                giftPager.setCurrentItem(selectedGift.pageIndex);
            }

            CircleIndicator indicator =
                    (CircleIndicator) rootView.findViewById(R.id.video_room_gift_indicator);
            indicator.setViewPager(giftPager).update();
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            // Must match getPageTitle: it returns the placeholder count until tabs arrive, then
            // the server tab count.
            return giftTabs.size() == 0 ? activity.getResources()
                    .getStringArray(R.array.gift_tab_names).length : giftTabs.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (giftTabs.size() == 0) {
                CharSequence[] pageTitles = activity.getResources().getStringArray(R.array.gift_tab_names);
                // Positions outside the titles get an empty title.
                return pageTitles.length > position ? pageTitles[position] : "";
            } else {
                return position < giftTabs.size() ? giftTabs.get(position).name : "";
            }
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * Sends num copies of a gift. Unlike the bag path, the slot that sendBagGift fills with the
     * bag item id gets 0 here. Nothing is sent once the activity is no longer valid.
     */
    @SuppressLint("CheckResult")
    private void sendGift(final LiveGift gift, int num, final long sendSongId, final boolean hasCombo,
                          final int anchorId) {
        Logger.d(TAG, "live_send    anchorId:" + anchorId
                + "   songid:" + sendSongId
                + "   giftid:" + gift.getId()
                + "     num:" + num);
        if (!ActivityUtils.isActivityValid(activity)) {
            return;
        }

        try {
            ApiClient.getInstance().getGiftApi().sendGift(1, gift.getId(), num, hasCombo ? 1 : 0,
                    sendSongId, anchorId, 0
                    , chargeCount, user == null ? 0 : user.userid)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ApiObserver2<SendGiftResult>() {
                        @Override
                        public void onSuccess(SendGiftResult baseHttpResult) {
                            if (activity == null || activity.isFinishing()) {
                                return;
                            }

                            try {
                                // Code 0 only records stats, plus a song event for type 3. Code 2
                                // shows the low-balance dialog and notifies the listener. Code 5
                                // offers the angel purchase with the server message. Any other
                                // code shows the server message, or a fallback when it is empty.
                                switch (baseHttpResult.code) {
                                    case 0:
                                        StatsUtils.onEvent(activity, "live_send_sucess");
                                        Logger.d("leown", "live_send_sucess----");
                                        if (gift.getType() == 3) {
                                            StatsUtils.onEvent(activity, "点歌_礼物按钮");
                                        }
                                        break;
                                    case 2:
                                        StatsUtils.onEventWithLabel(activity, "live_send_fail", "2");
                                        Logger.d("leown", "live_send_failed_code == 2");
                                        showLowBalanceDialog();

                                        if (sendListener != null) {
                                            sendListener.onGiftHidden();
                                        }
                                        break;
                                    case 5:
                                        StatsUtils.onEventWithLabel(activity, "live_send_fail", "5");
                                        Logger.d("leown", "live_send_failed_code == 5");
                                        showBuyAngelDialog(baseHttpResult.msg);
                                        break;
                                    default:
                                        String msg = baseHttpResult.msg;
                                        if (TextUtils.isEmpty(baseHttpResult.msg)) {
                                            msg = activity.getString(R.string.gift_send_error);
                                        }
                                        ToastUtil.showShortToast(msg);
                                        StatsUtils.onEventWithLabel(activity, "live_send_fail", msg);
                                        Logger.d("leown", "live_send_failed_msg:" + msg);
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
            Logger.e(TAG, "sendgift_catch_error:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Shows nothing when a dialog is already open, so a newer message does not replace the text of
     * the open one.
     */
    private void showBuyAngelDialog(String msg) {
        if (!ActivityUtils.isActivityValid(activity)) {
            return;
        }
        if (angelDialog == null) {
            angelDialog =
                    DialogUtils.showDialog(activity, msg,
                            ResourceUtils.getString(R.string.tip), ResourceUtils.getString(
                                    R.string.buy_angel), ResourceUtils.getString(R.string.cancel),
                            new Dialog.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Only a positive anchor id is handed to the fragment.
                                    // Otherwise the user gets a toast.
                                    int anchorId = getAnchorId();
                                    if (anchorId > 0) {
                                        giftView.onStateChanged(anchorId);
                                    } else {
                                        ToastUtil.showLongToast(R.string.no_anchor_gift_tip);
                                    }

                                }
                            }, new Dialog.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
            angelDialog.setOnDismissListener(new Dialog.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    angelDialog = null;
                }
            });
        }
    }

    /**
     * Always sends one item without combo, identified by its bag id. The response is handled
     * without an activity check, and code 5 falls into the generic message branch.
     */
    private void sendBagGift(final BagLiveGift gift, final long sendSongId, final int anchorId) {
        Logger.d(TAG, "live_bag_send    anchorId:" + anchorId
                + "   songid:" + sendSongId
                + "   giftid:" + gift.getBaggiftid());

        try {
            ApiClient.getInstance().getGiftApi()
                    .sendGift(1, gift.getId(), 1, 0,
                            sendSongId, anchorId,
                            gift.getBaggiftid(), chargeCount, user == null ? 0 : user.userid)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ApiObserver2<SendGiftResult>() {
                        @Override
                        public void onSuccess(SendGiftResult baseHttpResult) {
                            try {
                                if (baseHttpResult.code == 0) {
                                    StatsUtils.onEvent(activity, "live_bag_send_sucess");
                                    if (gift.getType() == 3) {
                                        StatsUtils.onEvent(activity, "点歌_背包");
                                    }
                                    Logger.d("leown", "live_bag_send_sucess----");
                                    // A success closes the sheet and reloads the bag, so the
                                    // remaining bag counts are current.
                                    onRefresh();
                                    loadBagGifts();
                                } else if (baseHttpResult.code == 2) {
                                    StatsUtils.onEventWithLabel(activity, "live_bag_send_fail", "2");
                                    Logger.d("leown", "live_send_failed_code == 2");
                                    showLowBalanceDialog();

                                    if (sendListener != null) {
                                        sendListener.onGiftHidden();
                                    }
                                } else {
                                    String msg = baseHttpResult.msg;
                                    if (TextUtils.isEmpty(baseHttpResult.msg)) {
                                        msg = activity.getString(R.string.gift_send_error);
                                    }
                                    ToastUtil.showShortToast(msg);
                                    StatsUtils.onEventWithLabel(activity, "live_bag_send_fail", msg);
                                    Logger.d("leown", "live_send_failed_msg:" + msg);
                                }
                            } catch (Exception e) {
                                StatsUtils.onEventWithLabel(activity, "live_bag_send_fail", e.getMessage());
                                Logger.e("leown", "live_bag_send_fail:" + e.getMessage());
                                e.printStackTrace();
                            }
                        }
                    }.setShowErrorToast(true));
        } catch (Exception e) {
            Logger.e(TAG, "sendbaggift_catch_error:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Only a type 3 selection is affected: its highlight is cleared and the name saved in
     * selectedName is written back onto it.
     */
    private void resetSelectedName() {
        if (selectedGift != null && selectedGift.gift.getType() == 3) {
            selectedGift.gift.setClicked(false);
            selectedGift.gift.setName(selectedName);
            selectedGift.adapter.notifyDataSetChanged();
        }
    }

    /**
     * The dot mirrors the badge count. Any count above 0 shows it.
     */
    private void updateBagRedPoint() {
        if (bagRedPoint != null) {
            bagRedPoint.setVisibility(
                    BadgeManager.getInstance().getUserEvent().getBaggiftnum() > 0 ? View.VISIBLE
                            : View.GONE);
        }
    }

    @Override
    public boolean isGiftShowing() {
        return sheetDialog != null && sheetDialog.isShowing();
    }

    /**
     * Main open entry. On the first call it builds the views and the dialog, then shows the sheet
     * on every call. It also stores the user, reloads the balance, and restarts the countdown.
     */
    @Override
    public void onMcUserChanged(final MCUser user) {
        Logger.d(TAG, "showPopWindow");
        if (sheetDialog == null) {
            initDialogView();
            createDialog();
        }
        sheetDialog.show();
        updateBagRedPoint();
        this.user = user;

        if (sheetDialog.getWindow() != null) {
            // Sizes the window to the full screen width and 329dp of height after show().
            sheetDialog.getWindow().setLayout(ScreenUtils.getScreenWidth(), SizeUtils.dip2px(329.0F));
        }
        loadBalance("easy_live_init_gift_dialog");
        if (gridAdapter != null) {
            gridAdapter.startCountdown();
        }

        // A selection that survives a reopen flags the next page rebuilds to carry the highlight
        // over.
        if (selectedGift != null) {
            needsReselect = true;
        }

        binding.setUser(user);
        binding.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userClickListener.onUserClick(user);
            }

        });
    }


    /**
     * Only reopens an already visible sheet with the same user, which refreshes the balance and
     * the header.
     */
    @Override
    public void onReset() {
        if (sheetDialog == null || !sheetDialog.isShowing()) {
            return;
        }
        onMcUserChanged(user);
    }

    @Override
    public void onCountChanged(int count) {
        // Stored in chargeCount, which every send request passes.
        chargeCount = count;
    }

    @Override
    public void onTextSent(String text, int color) {

    }

    /**
     * A combo gift (iscombo 1) goes to the listener and the sheet closes without a request. Any
     * other gift is sent once, so the combo flag passed below is always false. A gift whose id is
     * 20257 gets no request.
     */
    private void sendComboOrGift(LiveGift gift, int anchorId) {
        Logger.d(TAG, "live_send    anchorId:" + anchorId + "   songid:" + sendSongId
                + "   giftid:" + gift.getId());
        if (gift.getIscombo() == 1) {
            sendListener.onGiftSelected(gift);
            sheetDialog.dismiss();
            return;
        }

        if (gift.getId() != 20257) {
            sendGift(gift, 1, sendSongId, gift.getIscombo() == 1, anchorId);
        }
    }

    /**
     * Uses whatever song id is currently stored.
     */
    private void sendBagGiftDefault(BagLiveGift gift, int anchorId) {
        sendBagGift(gift, sendSongId, anchorId);
    }

    @Override
    public void onTextReceived(String text, int color) {

    }

    /**
     * Sends count copies with the combo flag set, to the current anchor.
     */
    @Override
    public void onGiftSent(LiveGift gift, int count) {
        sendGift(gift, count, sendSongId, true, getAnchorId());
    }

    /**
     * Only closes the sheet. The dismiss listener performs the actual reset.
     */
    @Override
    public void onRefresh() {
        if (sheetDialog != null) {
            sheetDialog.dismiss();
        }
    }

    /**
     * Starts empty. updateBagList fills it after each bag load.
     */
    private void initBagPager() {
        bagAdapter = new GiftPageAdapter();
        bagPager.setAdapter(bagAdapter);
        bagIndicator.setViewPager(bagPager).update();
    }

    private void updateBagList(List<? extends LiveGift> gifts) {
        // Bag pages always use tab index 0. POSITION_NONE makes the notify call rebuild them and
        // rerun reselection.
        bagAdapter.setGifts(gifts).setPageIndex(0);
        bagAdapter.notifyDataSetChanged();
        if (needsReselect && selectedGift != null) {
            bagPager.setCurrentItem(selectedGift.pageIndex);
        }
        // The empty text is shown only while the list has no items.
        bagEmptyText.setVisibility(gifts.size() > 0 ? View.GONE : View.VISIBLE);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.live_gift_title_right) {
                // Recharge stays unavailable until the balance has loaded once.
                if (coins == -1) {
                    return;
                }
                goToCharge();
            } else if (id == R.id.gift_send_btn) {
                Logger.d(TAG, "点击send btn mCurSendGiftSinger： " + (
                        getAnchorId()
                                == -1) + "   mCurrentGift:" + (selectedGift == null));
                if (getAnchorId() == -1 || selectedGift == null) {
                    return;
                }
                // A bag gift is downloaded first when missing. A type 3 bag gift with no song id
                // is ignored, and otherwise the gift is sent through the bag path. The sheet stays
                // open here, closing only after a successful send.
                if (selectedGift.gift instanceof BagLiveGift) {
                    final BagLiveGift gift = (BagLiveGift) selectedGift.gift;
                    if (!GiftHotManager.getInstance().isGiftDownloaded(gift.getShowtype())) {
                        startDownload(gift);
                    } else {
                        if (gift.getType() == 3 && sendSongId == -1) {
                            return;
                        }
                        if (getAnchorId() != -1) {
                            sendBagGiftDefault(gift, getAnchorId());
                        }
                    }
                    return;
                }

                // A missing resource starts a download. The send then happens in
                // DownloadCallback.onSuccess, not here.
                if (!GiftHotManager.getInstance().isGiftDownloaded(selectedGift.gift.getShowtype())) {
                    startDownload(selectedGift.gift);
                    return;
                }

                if (getAnchorId() != -1) {
                    sendComboOrGift(selectedGift.gift, getAnchorId());

                    // Closes the sheet after sending. A second dismiss after a combo hand-off does
                    // nothing, because the dialog is already closed.
                    onRefresh();
                }
            } else if (id == R.id.el_gift_main_viewpage_type_gift) {
                // Each switch to a panel reloads its list from the server.
                setGiftTypeSelected(true);
                loadGiftTabs();
            } else if (id == R.id.el_gift_main_viewpage_type_bag) {
                setGiftTypeSelected(false);
                loadBagGifts();
            }
        }
    };

}
