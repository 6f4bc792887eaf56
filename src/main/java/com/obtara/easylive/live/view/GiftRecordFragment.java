/*
 * Shows the gifts received in the live room as a fixed list with the newest gift first. Every time
 * the fragment resumes, it reads the current list from the PopularGiftManager singleton, stores
 * that reference and asks the adapter to redraw. The adapter reads the fragment's shared gifts
 * field on every count and bind. createContentView must run before onResume, because setGifts
 * calls the adapter that it creates.
 */
package com.obtara.easylive.live.view;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortavio.live.R;
import com.obtara.easylive.base.BaseFragment;
import com.obtara.easylive.live.controller.PopularGiftManager;
import com.obtara.easylive.model.EasyLiveMessageGift;
import com.obtara.easylive.net.manager.ImageManager;
import com.obtara.easylive.ui.refresh.BaseRecyclerAdapter;
import com.obtara.easylive.ui.refresh.DividerDecoration;
import com.obtara.easylive.ui.refresh.PullToRefreshView;
import com.obtara.easylive.utils.EmptyUtils;
import com.obtara.easylive.utils.LevelIconUtils;
import com.obtara.easylive.utils.DateUtils;
import com.obtara.easylive.utils.SizeUtils;

import java.util.List;

/**
 * 礼物记录
 */
public class GiftRecordFragment extends BaseFragment {
    
    /**
     * Created in createContentView. setGifts calls it directly, so the view must exist before any
     * resume.
     */
    private RecordAdapter adapter;
    /**
     * Holds whatever list the manager returns. The adapter reads it live for its row count and for
     * each bind, so null is allowed and shows no rows.
     */
    private List<EasyLiveMessageGift> gifts;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.el_activity_recyclerview, container, false);
        PullToRefreshView refreshView = (PullToRefreshView) rootView.findViewById(R.id.pull_to_refresh_view);
        adapter = new RecordAdapter(getActivity());
        refreshView.setLayoutManager(new LinearLayoutManager(getContext()));
        refreshView.getRecyclerView().addItemDecoration(new DividerDecoration.DividerBuilder(getContext())
                .color(getResources().getColor(R.color.el_divider_all_color))
                .sizeResId(R.dimen.divider_all_height)
                .margin(SizeUtils.dip2px(10.0F), 0).showLastDivider()
                .build());
        // Paging and pull-to-refresh are both turned off. The only way the list refreshes is the
        // re-read in onResume.
        adapter.setLoadMoreEnabled(false);
        refreshView.setSwipeEnable(false);
        refreshView.setAdapter(adapter);
        return rootView;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on every resume, so gifts that arrived while the fragment was hidden appear when
        // it is shown again.
        setGifts(PopularGiftManager.getInstance().getGifts());
    }

    private void setGifts(List<EasyLiveMessageGift> gifts) {
        this.gifts = gifts;
        adapter.notifyDataSetChanged();
    }

    private class RecordAdapter extends BaseRecyclerAdapter {

        private RecordAdapter(Activity activity) {
            super(activity);
        }

        @Override
        public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            // With a null parent the item root's layout_ attributes are not applied against the
            // RecyclerView, so the row uses default layout params.
            View view = LayoutInflater.from(activity).inflate(R.layout.el_gift_record_item, null);
            return new RecordViewHolder(view);
        }

        /**
         * Reverses the index. With 3 gifts, position 0 binds index 2 and position 2 binds index 0.
         */
        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            // 最新的记录显示在最前
            ((RecordViewHolder)holder).bind(gifts.get(gifts.size() - 1 - position));
        }

        @Override
        public int getDataCount() {
            // A null or empty list reports 0 rows, so bind is never called to index into it.
            return EmptyUtils.isEmpty(gifts) ? 0 : gifts.size();
        }

        class RecordViewHolder extends RecyclerView.ViewHolder {
            private TextView timeText, countText, nameText;
            private ImageView userIcon, giftIcon, levelIcon;

            private RecordViewHolder(View itemView) {
                super(itemView);
                timeText = (TextView) itemView.findViewById(R.id.gift_record_time_tv);
                userIcon = (ImageView) itemView.findViewById(R.id.gift_record_user_icon_iv);
                countText = (TextView) itemView.findViewById(R.id.gift_record_count_tv);
                giftIcon = (ImageView) itemView.findViewById(R.id.gift_record_gift_iv);
                levelIcon = (ImageView) itemView.findViewById(R.id.gift_record_level_iv);
                nameText = (TextView) itemView.findViewById(R.id.gift_record_name_tv);

            }

            private void bind(EasyLiveMessageGift gift) {
                // Only the hour and minute of the receive time are shown.
                timeText.setText(DateUtils.formatHourMinute(gift.getReceivetime()));
                // The amount is filled into the format string resource.
                countText.setText(activity.getString(R.string.el_live_gift_record_amount, gift.getAmount()));
                nameText.setText(gift.getSenderName());
                ImageManager.loadTypedUrl(activity, userIcon, gift.getSenderHeadPhoto(), ImageManager.ImageType.SMALL);
                ImageManager.loadTransparent(activity,giftIcon, gift.getGift_image());
                // Maps the user's level number to a badge drawable resource.
                levelIcon.setImageResource(LevelIconUtils.getUserLevelRes(gift.getUserlevel()));
            }
        }
    }
}
