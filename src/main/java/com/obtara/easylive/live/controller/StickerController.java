/*
 * Drives sticker props in a live room. A dialog pages the server's sticker list eight per page; a
 * pick goes into the editable StickerView, and confirming it reports its position to the server.
 * Stickers received from the socket are placed on the non-touchable background StickerView,
 * removed by a handler message after their duration, and may play a sound from assets through a
 * lazily created SoundPool. show builds the dialog once and reloads the list on every call; close
 * dismisses it, logs how many stickers were chosen versus placed, and frees the SoundPool.
 */
package com.obtara.easylive.live.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Point;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;

import com.tortavio.live.R;
import com.tortavio.volley.error.VolleyError;
import com.obtara.easylive.api.ApiClient;
import com.obtara.easylive.global.AppFlags;
import com.obtara.easylive.live.adapter.StickerAdapter;
import com.obtara.easylive.net.callback.ApiResponseListener;
import com.obtara.easylive.ui.DialogUtils;
import com.obtara.easylive.ui.refresh.BaseRecyclerAdapter;
import com.obtara.easylive.ui.refresh.PullToRefreshView;
import com.obtara.easylive.ui.widget.CircleIndicator;
import com.obtara.easylive.ui.widget.sticker.PlacedSticker;
import com.obtara.easylive.ui.widget.sticker.SimpleStickerListener;
import com.obtara.easylive.ui.widget.sticker.StickerData;
import com.obtara.easylive.ui.widget.sticker.StickerItem;
import com.obtara.easylive.ui.widget.sticker.StickerUtils;
import com.obtara.easylive.ui.widget.sticker.StickerView;
import com.obtara.easylive.utils.DeviceUtils;
import com.obtara.easylive.utils.EmptyUtils;
import com.obtara.easylive.utils.SizeUtils;
import com.obtara.easylive.utils.StatsUtils;
import com.obtara.easylive.utils.StatusBarUtil;
import com.obtara.easylive.utils.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 贴屏道具的控制器
 */
public class StickerController implements DialogInterface.OnDismissListener, StickerAdapter.StickerClickListener {
    /**
     * Last list bound to the pager, used to skip rebuilding pages when the server returns an equal
     * list.
     */
    private List<StickerItem> stickerItems;
    private LayoutInflater inflater;
    private View dialogView;
    private Dialog dialog;
    private ViewPager viewPager;
    private CircleIndicator indicator;
    /**
     * backgroundSticker shows stickers from the socket; stickerEditor holds the one the local user
     * is placing.
     */
    private StickerView backgroundSticker, stickerEditor;
    /**
     * Set by a grid click; reportSticker reads its id, so a confirm relies on an earlier pick.
     */
    private StickerItem selectedSticker;
    private Activity activity;
    private int roomId;
    private int anchorId;  // 房主ID
    private int chooseCount;  // 选择的贴纸数量
    private int placeCount;  // 贴屏道具上屏的数量
    private SoundPool soundPool;
    /**
     * Asset path to loaded SoundPool sample id, so each sound loads once per pool.
     */
    private Map<String, Integer> soundIds = new HashMap<String, Integer>();
    /**
     * Sample id to asset path for loads not yet completed.
     */
    private Map<Integer, String> pendingSounds = new HashMap<Integer, String>();
    /**
     * Delivers the delayed message that removes a remote sticker when its display time ends.
     */
    private StickerHandler handler = new StickerHandler(this);

    public StickerController(Activity activity, int roomId, int anchorid, @NonNull StickerView background, @NonNull
            StickerView editor) {
        this.activity = activity;
        this.roomId = roomId;
        this.anchorId = anchorid;
        this.backgroundSticker = background;
        this.stickerEditor = editor;
        // The background view only displays stickers; touches are not handled there.
        background.setTouchable(false);
        stickerEditor.setStickerListener(new SimpleStickerListener() {
            @Override
            public void onStickerConfirm(PlacedSticker sticker) {
                super.onStickerConfirm(sticker);
                // placeCount counts confirms and chooseCount counts picks; both form the label of
                // the usage event.
                placeCount++;
                StatsUtils.onEventWithLabel(StickerController.this.activity, "贴纸道具操作", "确认");
                // show turns these back on for the next round.
                backgroundSticker.setClickable(false);
                backgroundSticker.setFocusable(false);
                reportSticker(sticker);
            }

            @Override
            public void onStickerDelete(PlacedSticker sticker) {
                StatsUtils.onEventWithLabel(StickerController.this.activity, "贴纸道具操作", "删除");
                // Deleting the sticker hides both views until show makes them visible again.
                backgroundSticker.setVisibility(View.GONE);
                stickerEditor.setVisibility(View.GONE);
                super.onStickerDelete(sticker);
            }
        });
        inflater = LayoutInflater.from(activity);
    }

    /**
     * 确认贴纸大小位置,把贴纸道具信息上报给服务端
     */
    private void reportSticker(PlacedSticker sticker) {
        // Position is sent relative to the screen: x divided by the screen width, y by the screen
        // height minus the status bar; flip goes as 1 or 0. The response is ignored apart from the
        // error toast.
        ApiClient.getInstance().getLiveApi().reportSticker(this, roomId, anchorId, selectedSticker.id, sticker
                .getStickerId(), sticker.isFlipped() ? 1 : 0, sticker.getAngle(), sticker.getX() / DeviceUtils
                .getScreenWidth(activity), sticker.getY() / (DeviceUtils.getScreenHeight(activity) - StatusBarUtil
                .getStatusBarHeight(activity)), new ApiResponseListener<Object>() {
            @Override
            public void handleResult(Object data, VolleyError error) {

            }
        }.enableErrorToast());
    }

    /**
     * 显示 dialog
     */
    public void show() {
        // The dialog and its views are built only on the first show and reused afterwards.
        if (dialog == null) {
            initDialogView();
            createDialog();
        }
        dialog.show();
        // The listener is set on every show; onDismiss does nothing.
        dialog.setOnDismissListener(this);
        backgroundSticker.setClickable(true);
        backgroundSticker.setFocusable(true);
        backgroundSticker.setVisibility(View.VISIBLE);
        stickerEditor.setVisibility(View.VISIBLE);
        // The list is fetched on every show, but pages are rebuilt only when it changed.
        loadStickers();
    }

    private void loadStickers() {
        ApiClient.getInstance().getLiveApi().getVideoToyList(this, new ApiResponseListener<List<StickerItem>>() {
            @Override
            public void handleResult(List<StickerItem> data, VolleyError error) {
                // An empty or failed response keeps the pages already bound.
                if (EmptyUtils.isNotEmpty(data)) {
                    // List equality compares element by element with StickerItem.equals.
                    if (!data.equals(stickerItems)) {
                        stickerItems = data;
                        bindStickerPages(data);
                    }
                }
            }
        });
    }

    private void bindStickerPages(List<StickerItem> list) {
        List<View> viewList = new ArrayList<View>();
        // For example 17 stickers give ceil(2.125) = 3 pages holding items 0–7, 8–15 and 16.
        int pages = (int) Math.ceil(list.size() / 8f);  // 每页显示 8 个贴纸道具
        int size = 8;  // 每页显示 4 * 2 8 个贴纸道具
        for (int page = 0; page < pages; page++) {
            @SuppressLint("InflateParams") View pagerView = inflater.inflate(R.layout
                    .el_live_room_gift_grid, null);
            PullToRefreshView pullView = (PullToRefreshView) pagerView.findViewById(R
                    .id.gift_grid);

            pullView.getRecyclerView().clearOnScrollListeners();
            // Four columns with vertical scrolling off, so each page is a fixed 4 by 2 grid.
            pullView.setLayoutManager(new GridLayoutManager(activity, 4) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });
            pullView.setSwipeEnable(false);

            int startPos = page * size;
            // The last page ends at the list size; subList returns a view over the list, not a
            // copy.
            int endPos = (page < pages - 1 ? startPos + size : list.size());
            StickerAdapter stickerAdapter = new StickerAdapter(activity);
            pullView.setAdapter(stickerAdapter);
            stickerAdapter.setItemClickListener(this);
            stickerAdapter.setStickers(list.subList(startPos, endPos));
            viewList.add(pagerView);
        }
        // A new adapter replaces the old pages, and the indicator is rebound to match the new
        // count.
        viewPager.setAdapter(new StickerPagerAdapter(viewList));
        indicator.setViewPager(viewPager);
        indicator.refresh();
    }

    @Override
    public void onItemClick(BaseRecyclerAdapter adapter, View view, Object data, int pos) {
        if (data == null) {
            return;
        }
        if (data instanceof StickerItem) {
            // A pick counts even when addSticker then rejects it, and the dialog closes either
            // way.
            chooseCount++;
            this.selectedSticker = (StickerItem) data;
            addSticker(selectedSticker);
            dismissDialog();
        }
    }

    /**
     * 添加选中的贴图瓦片
     */
    private void addSticker(StickerItem selected) {
        int current = stickerEditor.getCurrentSelectSticker();
        String id = selected.getId();
        // If the editor has a different sticker selected, this returns without adding; the toast
        // appears only when canReplaceSelected says no.
        if (current >= 0 && !stickerEditor.isSelectedSticker(current, id)) {
            if (!stickerEditor.canReplaceSelected(current, id)) {
                ToastUtil.showShortToast(R.string.sticker_is_wrong);
            }
            return;
        }
        List<PlacedSticker> stickers = stickerEditor.getStickers();
        // Only one placed sticker is allowed at a time.
        if (stickers != null && stickers.size() >= 1) {
            ToastUtil.showShortToast(R.string.sticker_is_more);
            return;
        }
        Point size = StickerUtils.getStickerSize(activity);  // 获取尺寸

        float density = activity.getResources().getDisplayMetrics().density;
        StickerData data = new StickerData(selected.getId(), size.x, size.y, density);
        // When the sticker hides, both views are hidden together.
        data.setOnHideListener(new StickerData.OnHideListener() {
            @Override
            public void onHide() {
                backgroundSticker.setVisibility(View.GONE);
                stickerEditor.setVisibility(View.GONE);
            }
        });
        // Unreadable sticker resources produce a toast and nothing is added.
        if (data.isValid()) {  // 资源文件解析出错,弹个Toast提示一下
            stickerEditor.addSticker(data);
        } else {
            ToastUtil.showShortToast(R.string.sticker_is_wrong);  // 贴纸资源损坏
        }
    }

    private void playStickerSound(StickerData stickerData) {
        if (soundPool == null) {
            // Up to 5 simultaneous streams on stream type 3, which is AudioManager.STREAM_MUSIC.
            soundPool = new SoundPool(5, 3, 0);
        }
        // The sound sits beside the sticker's files, named after its image with an .mp3 suffix,
        // and is opened from assets.
        final String sound = stickerData.getDir() + File.separator + stickerData.getConfig().imageName + ".mp3";
        Integer soundId = soundIds.get(sound);
        if (EmptyUtils.isNull(soundId)) {
            AssetManager assets = activity.getAssets();
            int id = -1;
            try {
                AssetFileDescriptor descriptor = assets.openFd(sound);
                id = soundPool.load(descriptor, 1);
                descriptor.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            final int loadId = id;
            pendingSounds.put(loadId, sound);
            // A SoundPool has only one load listener, so each new sound replaces the previous
            // listener. The listener looks up each loaded sample by its id.
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool pool, int sampleId, int status) {
                    // Only the first play of a sound passes through here: the completed sample is
                    // cached under its path and then played.
                    String loaded = pendingSounds.remove(sampleId);
                    if (loaded != null) {
                        soundIds.put(loaded, sampleId);
                    }
                    // Both paths play at 0.6 volume on each channel, priority 0, no loop and
                    // normal rate.
                    pool.play(sampleId, 0.6f, 0.6f, 0, 0, 1f);

                }
            });
        } else {
            soundPool.play(soundId, 0.6f, 0.6f, 0, 0, 1f);
        }
    }

    /**
     * 添加来自socket的远程贴纸道具
     */
    public void addRemoteSticker(WebSocketMessageController.VideoToy toy) {
        Point size = StickerUtils.getStickerSize(activity);  // 获取尺寸
        // The icon from the socket message is resolved to a local sticker path.
        String loc = StickerUtils.resolvePath(toy.icon);
        float density = activity.getResources().getDisplayMetrics().density;
        StickerData stickerData = new StickerData(loc, size.x, size.y, density);
        if (stickerData.isValid()) {  // 资源文件解析出错,弹个Toast提示一下
            // Angle, position, scale and flip come from the sender's message, so the sticker
            // appears where they placed it.
            stickerData.applyTransform(toy.angle, toy.pointx, toy.pointy, toy.scale, toy.flipped);
            backgroundSticker.placeSticker(stickerData);
            Message message = handler.obtainMessage();
            message.obj = stickerData;
            message.what = 500;
            // Removal is scheduled after the sticker's duration; durationInSec 2.5 gives 2500 ms,
            // and what 500 matches the handler's case.
            handler.sendMessageDelayed(message, (long) (stickerData.getConfig().durationInSec * 1000f));
            if (toy.needaudioeffect == 1) {
                playStickerSound(stickerData);
            }
        } else if (AppFlags.enabled) {
            ToastUtil.showShortToast(R.string.sticker_res_error);  // 贴纸资源损坏
        }
    }

    /**
     * 初始化dialog的视图
     */
    private void initDialogView() {
        dialogView = inflater.inflate(R.layout.el_dialog_paster_layout, null);
        // If the background image runs out of memory, the dialog is kept without it.
        try {
            dialogView.setBackgroundResource(R.drawable.el_live_gift_page_background);
        } catch (OutOfMemoryError ignore) {
            // 加载图片时内存不足,看来不能直接设置dialog的背景图片了
        }
        viewPager = (ViewPager) dialogView.findViewById(R.id.live_paster_viewPager);
        indicator = (CircleIndicator) dialogView.findViewById(R.id.live_paster_indicator);
        indicator.setImageRes(R.drawable.el_ic_page_indicator, R.drawable.el_ic_page_indicator_focused);
    }

    /**
     * 贴纸的弹出框
     */
    private void createDialog() {
        dialog = DialogUtils.createDialog(activity, dialogView);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Height is half the screen width plus 40 dp, fitting the two rows of the grid plus the
        // indicator.
        params.height = DeviceUtils.getScreenWidth(activity) / 2 + SizeUtils.dip2px(40);
        dialog.onWindowAttributesChanged(params);
    }


    /**
     * 移除与指定贴纸道具同目录的贴纸
     */
    private void removeSticker(StickerData stickerData) {
        List<PlacedSticker> stickers = backgroundSticker.getStickers();
        for (PlacedSticker sticker : stickers) {
            // Matches by directory and removes only the first match, so with two same-sticker
            // entries the earliest one in the list goes first.
            if (sticker.getDir().equals(stickerData.getDir())) {
                backgroundSticker.removeSticker(sticker);
                break;
            }
        }
    }

    class StickerPagerAdapter extends PagerAdapter {
        private List<View> pages;

        public StickerPagerAdapter(List<View> pages) {
            this.pages = pages;
        }

        @Override
        public int getCount() {
            // A null or empty page list counts as zero pages.
            return EmptyUtils.isNotEmpty(pages) ? pages.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Each page view is its own key object, as returned by instantiateItem.
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Page views are reused, so one still attached to an old parent is detached first,
            // since a view can have only one parent.
            View item = pages.get(position);
            ViewParent viewParent = item.getParent();
            if (viewParent != null) {
                ((ViewGroup) viewParent).removeView(item);
            }
            container.addView(item);
            return item;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * 上报贴纸道具的使用情况
     */
    private void logStickerUsage() {
        // Nothing is logged when no sticker was chosen or placed; otherwise the label reads
        // place_choose, for example 1_3.
        if (placeCount == 0 && chooseCount == 0) {
            return;
        }
        StatsUtils.onEventWithLabel(activity, "贴纸道具比例", placeCount + "_" + chooseCount);
    }

    private void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void close() {
        dismissDialog();
        logStickerUsage();  // 统计贴纸道具的使用情况
        // Sample ids belong to the released pool, so both maps are cleared and the next sound
        // creates a new pool.
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
            soundIds.clear();
            pendingSounds.clear();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // do nothing
    }

    static class StickerHandler extends Handler {
        /**
         * A weak reference, so pending delayed removal messages do not keep the controller alive.
         */
        private WeakReference<StickerController> controller;

        public StickerHandler(StickerController controller) {
            this.controller = new WeakReference<StickerController>(controller);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (controller == null) {
                return;
            }
            StickerController stickerController = controller.get();
            if (stickerController == null) {
                return;
            }
            switch (msg.what) {
                case 500:
                    stickerController.removeSticker((StickerData) msg.obj);  // 显示结束移除贴纸道具
                    break;
            }
        }
    }
}
