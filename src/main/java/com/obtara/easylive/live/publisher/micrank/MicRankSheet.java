/*
 * Shows the mic queue ranking for the current live session as a full-width popup with a
 * non-swipeable list. The constructor inflates the layout, sets up the window and the list, then
 * requests the session's mic users right away, so building the sheet starts the network call. The
 * response fills the adapter. It then scrolls to the last entry of the mic list cached in
 * LiveMicManager.
 */
package com.obtara.easylive.live.publisher.micrank;

import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.tortavio.blankj.utilcode.util.ScreenUtils;
import com.tortavio.live.R;
import com.tortavio.volley.error.VolleyError;
import com.obtara.easylive.api.ApiClient;
import com.obtara.easylive.live.LiveBaseActivity;
import com.obtara.easylive.live.controller.WebSocketMessageController;
import com.obtara.easylive.live.receiver.adapter.MicRankAdapter;
import com.obtara.easylive.live.receiver.gift.LiveMicManager;
import com.obtara.easylive.model.BaseUserInfo;
import com.obtara.easylive.net.callback.ApiResponseListener;
import com.obtara.easylive.ui.refresh.DividerDecoration;
import com.obtara.easylive.ui.refresh.PullToRefreshView;
import com.obtara.easylive.utils.AppContextHolder;
import com.obtara.easylive.utils.EmptyUtils;
import com.obtara.easylive.utils.SizeUtils;

import java.util.List;

/**
 * 麦序排行榜
 */
public class MicRankSheet extends PopupWindow {

    private LiveBaseActivity activity;
    private View contentView;
    private PullToRefreshView rankList;
    private MicRankAdapter micAdapter;

    public MicRankSheet(LiveBaseActivity activity){
        super(LayoutInflater.from(AppContextHolder.getContext()).inflate(R.layout.el_mic_rank_sheet_layout, null));
        this.activity = activity;
        initWindow();
        initViews(activity);
    }

    private void initWindow() {
        setWidth(ScreenUtils.getScreenWidth());
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(false);
        setOutsideTouchable(true);
        // A background drawable is set so that touches outside the popup can dismiss it together
        // with setOutsideTouchable.
        setBackgroundDrawable(new BitmapDrawable());
        setAnimationStyle(R.style.ActionSheetAnimation);
    }

    private void initViews(LiveBaseActivity activity) {
        contentView = getContentView();
        contentView.setMinimumWidth(ScreenUtils.getScreenWidth());
        contentView.setMinimumHeight(SizeUtils.dip2px(85.0F));

        rankList = (PullToRefreshView) contentView.findViewById(R.id.mic_rank_list);
        rankList.setSwipeEnable(false);
        rankList.setLayoutManager(new LinearLayoutManager(this.activity));
        rankList.getRecyclerView().addItemDecoration(
                new DividerDecoration.DividerBuilder(this.activity).color(this.activity.getResources().getColor(R.color.el_divider_all_color))
                        .sizeRes(R.dimen.divider_all_height).margin(SizeUtils.dip2px(10.0F), SizeUtils.dip2px(10.0F)).showLastDivider().build());
        rankList.setSwipeEnable(false);
        micAdapter = new MicRankAdapter(activity);
        rankList.setAdapter(micAdapter);

        loadMicList();
    }

    private void loadMicList() {
        // The session id comes from the hosting activity, so getSessionInfo() must already be
        // available when the sheet is built.
        ApiClient.getInstance().getMicApi().getMicInfoList(this, activity.getSessionInfo().getSessionid(), new ApiResponseListener<List<BaseUserInfo>>() {
            @Override
            public void handleResult(List<BaseUserInfo> result, VolleyError error) {
                // The error argument is not checked. A null or empty result leaves the adapter's
                // current users in place, but the scroll below still runs.
                if (!EmptyUtils.isEmpty(result)) {
                    micAdapter.setUsers(result);
                }
                // The scroll target comes from the mic list cached in LiveMicManager, not from the
                // result just received. For example, a cached list of 5 scrolls to position 4,
                // while a null or empty cached list skips the scroll.
                WebSocketMessageController.MicInfoListModel micListModel = LiveMicManager.getInstance().getMicInfoList();
                if (micListModel != null && micListModel.micList != null) {
                    int count = micListModel.micList.size();
                    if (count >= 1)
                        rankList.getLayoutManager().scrollToPosition(count - 1);
                }
            }
        });
    }

}
