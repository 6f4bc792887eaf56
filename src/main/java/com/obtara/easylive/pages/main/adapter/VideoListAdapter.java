/*
 * Shows a list of short videos, each bound to a ShortVideoViewHolder created for view type 2.
 * replaceData and appendData change the shared videoList and refresh the whole list. Binding and
 * partial updates read entries through getRealPosition. Holder actions come in through
 * itemCallback and are forwarded to the VideoItemListener set with setListener, if one is set.
 */
package com.obtara.easylive.pages.main.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obtara.easylive.appunion.R;
import com.obtara.easylive.base.BaseFragment;
import com.obtara.easylive.config.Logger;
import com.obtara.easylive.model.shortvideo.VideoInfoEntity;
import com.obtara.easylive.ui.ShortVideoViewHolder;
import com.obtara.easylive.ui.refresh.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

public class VideoListAdapter extends BaseRecyclerAdapter {

    private static final String TAG = "c";
    /**
     * Changed only by replaceData and appendData, each of which notifies the adapter.
     */
    protected List<VideoInfoEntity> videoList = new ArrayList<>();
    private String fromPage;
    private String fromTab;
    /**
     * List index of the most recently bound item, overwritten on every bind.
     */
    private int currentPosition;
    private final BaseFragment fragment;


    public VideoListAdapter(BaseFragment fragment) {
        super(fragment.getActivity());
        this.fragment = fragment;
        setHasStableIds(true);
    }

    @Override
    public long getItemId(int position) {
        // Ids follow the list index rather than the video, so an item keeps its id only while its
        // index stays unchanged.
        return getRealPosition(position);
    }

    @Override
    public RecyclerView.ViewHolder onRefreshCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 2:
                // Each new holder gets the action callback and registers its receiver once, at
                // creation.
                View view = LayoutInflater.from(context).inflate(R.layout.el_video_item, parent, false);
                ShortVideoViewHolder viewHolder = new ShortVideoViewHolder(view, fragment);
                viewHolder.setActionListener(itemCallback);
                viewHolder.registerReceiver();
                return viewHolder;
            case 1:
                return null;
            default:
                return super.onCreateViewHolder(parent, viewType);
        }
    }


    @Override
    public void onRefreshBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // getRealPosition converts the adapter position into an index of videoList.
        currentPosition = getRealPosition(position);
        VideoInfoEntity entity = videoList.get(currentPosition);
        Logger.debug(TAG, "onRefreshBindViewHolder:" + position + ": url:" + entity.getUrl());
        if (holder instanceof ShortVideoViewHolder) {
            ShortVideoViewHolder shortVideoViewHolder = (ShortVideoViewHolder) holder;
            shortVideoViewHolder.bindData(entity, currentPosition);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder,
            int position, @NonNull List<Object> payloads) {
        // With no payload the full bind runs; otherwise only the first payload's string decides
        // the partial update.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            String flag = payloads.get(0).toString();
            if (flag.equals("refresh_video_gift")) {

            } else if (flag.equals("refresh_follow_status")) {
                // A follow-status update refreshes just the follow state, passing true when the
                // anchor's isfollow value is 1.
                ShortVideoViewHolder shortVideoViewHolder = (ShortVideoViewHolder) holder;
                shortVideoViewHolder.updateFollowState(videoList.get(getRealPosition(position)),
                        videoList.get(getRealPosition(position)).getAnchorInfo().getIsfollow() == 1 ? true : false
                );

            }
        }
    }

    @Override
    public int getRefreshItemCount() {
        return videoList.size();
    }


    // region  video adapter
    public interface VideoItemListener {

        void onRefresh();

        void onGiftClick(int position);

        void onItemClick(VideoInfoEntity entity, int position);

        void onFollowClick(VideoInfoEntity entity, int position);
    }

    /**
     * Optional; every forwarding method in itemCallback checks it for null, so actions are dropped
     * while it is unset.
     */
    private VideoItemListener listener;


    /**
     * Each holder action is passed on to the listener method paired with it below, with the entity
     * and position unchanged.
     */
    private ShortVideoViewHolder.OnVideoActionListener itemCallback = new ShortVideoViewHolder.OnVideoActionListener() {
        @Override
        public void onLikeClicked(VideoInfoEntity entity, int position) {
            if (listener != null) {
                listener.onFollowClick(entity, position);
            }
        }

        @Override
        public void onGiftClicked(int position) {
            if (listener != null) {
                listener.onGiftClick(position);
            }
        }

        @Override
        public void onFollowClicked(VideoInfoEntity entity, int position) {
            if (listener != null) {
                listener.onItemClick(entity, position);
            }
        }

        @Override
        public void onBackClicked() {
            if (listener != null) {
                listener.onRefresh();
            }
        }
    };

    public void replaceData(List<VideoInfoEntity> metas) {
        Logger.debug(TAG, "size:" + metas.size());
        // Clearing first and then appending gives a single refresh for the replacement.
        videoList.clear();
        appendData(metas);
    }

    public void appendData(List<VideoInfoEntity> metas) {
        if (metas != null) {
            videoList.addAll(metas);
        }
        // Notifies even when metas is null, which redraws the current list unchanged.
        notifyDataSetChanged();
    }

    public void setSourceInfo(String ipage, String itab) {
        this.fromPage = ipage;
        this.fromTab = itab;
    }

    public void setListener(VideoItemListener metrElLiveAdapter) {
        this.listener = metrElLiveAdapter;
    }


    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    // endregion
}
