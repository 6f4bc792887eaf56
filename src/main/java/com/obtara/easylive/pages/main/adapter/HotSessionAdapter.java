/*
 * Feeds a RecyclerView of live-session rows from a SessionInfo list, with no header of its own.
 * setSessions replaces the list and refreshes the whole adapter, and each row binds through
 * LiveSessionViewHolder with medium-size images. A click on any row opens LiveNavigator at that
 * row, passing the full list and the source values from setSourceParams.
 */
package com.obtara.easylive.pages.main.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obtara.easylive.appunion.R;
import com.obtara.easylive.live.livemsg.LiveNavigator;
import com.obtara.easylive.model.SessionInfo;
import com.obtara.easylive.net.manager.ImageManager;
import com.obtara.easylive.ui.refresh.BaseRecyclerAdapter;
import com.obtara.easylive.ui.widget.LiveSessionViewHolder;

import java.util.ArrayList;
import java.util.List;

public class HotSessionAdapter extends BaseRecyclerAdapter {

    private String sourcePage;
    private String sourceTag;

    /**
     * 直播session对象列表
     */
    protected List<SessionInfo> sessions = new ArrayList<>();

    public HotSessionAdapter(Activity activity) {
        super(activity);
        // Stable ids let RecyclerView keep rows matched to their session across
        // notifyDataSetChanged.
        setHasStableIds(true);

    }

    @Override
    public long getItemId(int position) {
        // Every position is mapped through getDataPosition to a session, and that session's id
        // becomes the row id.
        int i = getDataPosition(position);
        return sessions.get(i).getSessionid();
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        switch (viewType) {
            // Session rows use view type 2; any other type falls through to the base class holder.
            case 2: {
                View sessionView = LayoutInflater.from(activity).inflate(R.layout.el_hot_item_small, parent, false);
                LiveSessionViewHolder holder = new LiveSessionViewHolder(sessionView);
                holder.setListener(itemClickListener);
                viewHolder = holder;
                break;
            }
            default: {
                viewHolder = super.onCreateViewHolder(parent, viewType);
                break;
            }
        }
        return viewHolder;
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        final int index = getDataPosition(position);
        SessionInfo info = sessions.get(index);
        // Only LiveSessionViewHolder rows are bound; other holders are left as created.
        if (holder instanceof LiveSessionViewHolder) {
            ((LiveSessionViewHolder) holder).bind(info, index, ImageManager.ImageType.MEDIUM);
        }
    }

    @Override
    public int getDataCount() {
        return sessions.size();
    }

    public void setSessions(List<SessionInfo> list) {
        sessions.clear();
        // A null list leaves the adapter empty rather than keeping the old sessions.
        if (null != list) {
            sessions.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void setSourceParams(String sourcePage, String sourceTag) {
        this.sourcePage = sourcePage;
        this.sourceTag = sourceTag;
    }

    private LiveSessionViewHolder.ItemClickListener itemClickListener = new LiveSessionViewHolder.ItemClickListener() {
        @Override
        public void onItemClick(View v, SessionInfo sessionInfo, int position) {
            // sourcePage and sourceTag are null if setSourceParams was never called.
            LiveNavigator.openAt(activity, sessions, position, sourcePage, sourceTag);
        }
    };
}
