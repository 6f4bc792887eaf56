/*
 * Shows suggestions: an optional row of recent search terms, a title row reading "推荐"
 * (recommended), then one row per live session. setHistories copies the entries and rebuilds the
 * tags from the first five, setSessions copies the sessions, and both refresh. getDataItemCount
 * sets hasTags from the tag list. The position helpers, getItemType and onBindItemViewHolder read
 * hasTags to place the tag row at 0 and the title at 0 or 1. Tapping a session opens the live room
 * list at that session through LiveNavigator.
 */
package com.obtara.easylive.live.search.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortavio.live.R;
import com.obtara.easylive.live.livemsg.LiveNavigator;
import com.obtara.easylive.live.search.view.SearchUserHistoryView;
import com.obtara.easylive.model.SearchHistory;
import com.obtara.easylive.model.SessionInfo;
import com.obtara.easylive.net.manager.ImageManager;
import com.obtara.easylive.ui.refresh.BaseRecyclerAdapter;
import com.obtara.easylive.ui.widget.LiveSessionViewHolder;
import com.obtara.easylive.ui.widget.TagCloudView;

import java.util.ArrayList;
import java.util.List;

public class SearchUserHistoryAdapter extends BaseRecyclerAdapter {

    private List<SearchHistory> histories = new ArrayList<>();
    /**
     * Session rows; the same list goes to LiveNavigator so the live room can page through it.
     */
    private List<SessionInfo> sessions = new ArrayList<>();

    private Activity activity;
    private SearchHistoryAdapter.SearchHistoryListener historyListener;
    private TagCloudView.TagClickListener tagClickListener;

    /**
     * True when the tag row is shown; set in getDataItemCount.
     */
    private boolean hasTags = false;
    /**
     * Holds up to five history contents and is rebuilt by updateTags each time the histories
     * change.
     */
    private List<String> tags = new ArrayList<>();

    public SearchUserHistoryAdapter(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    public void setHistoryListener(SearchHistoryAdapter.SearchHistoryListener listener) {
        historyListener = listener;
    }

    public void setTagClickListener(TagCloudView.TagClickListener listener) {
        tagClickListener = listener;
    }

    /**
     * A null list is ignored; an empty list clears the histories and the tags, which drops the tag
     * row at the next count.
     */
    public void setHistories(List<SearchHistory> list) {
        if (list == null) {
            return;
        }
        histories.clear();
        histories.addAll(list);
        updateTags();
        notifyDataSetChanged();
    }

    /**
     * A null list is ignored and the current sessions stay.
     */
    public void setSessions(List<SessionInfo> list) {
        if (list == null) {
            return;
        }
        sessions.clear();
        sessions.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case SearchUserHistoryType.VIEW_USERHISTORY_TITLE:
                View view1 = LayoutInflater.from(activity).inflate(R.layout
                        .el_activity_search_user_history_title, null);
                return new UserHistoryTitleViewHolder(view1);
            case SearchUserHistoryType.VIEW_USERHISTORY:
                View userView = LayoutInflater.from(activity).inflate(R.layout
                        .el_activity_search_user_history, null);
                return new UserHistoryViewHolder(userView);
            case SearchUserHistoryType.VIEW_USERHISTORY_SESSION:
                // Session rows inflate against parent without attaching, so the parent's layout
                // params apply, and they share one click listener.
                View layout = LayoutInflater.from(activity).inflate(R.layout.el_hot_item_small,
                        parent, false);
                LiveSessionViewHolder hotFriendNameViewHolder = new LiveSessionViewHolder(layout);
                hotFriendNameViewHolder.setListener(sessionClickListener);
                return hotFriendNameViewHolder;
            default:
                break;
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The title text is fixed in its holder, so there is nothing to bind.
        if (isTitlePosition(position)) {
            return;
        }
        if (isTagsPosition(position) && holder instanceof UserHistoryViewHolder) {
            UserHistoryViewHolder historyViewHolder = (UserHistoryViewHolder) holder;
            historyViewHolder.tagView.setTags(tags);
            return;
        }

        // Sessions start after the title row and, when present, the tag row: with tags position 2
        // maps to session 0, and without tags position 1 does.
        int realPos;
        if (hasTags) {
            realPos = position - 2;
        } else {
            realPos = position - 1;
        }

        // Binds only when there are sessions; with none, getDataItemCount adds no session rows.
        if (sessions != null && sessions.size() > 0) {
            SessionInfo info = sessions.get(realPos);
            if (holder instanceof LiveSessionViewHolder) {
                ((LiveSessionViewHolder) holder).bind(info, realPos, ImageManager.ImageType
                        .MEDIUM);
            }
        }
    }

    /**
     * The field initializer runs during construction, so the listener exists before any session
     * holder is created.
     */
    private LiveSessionViewHolder.ItemClickListener sessionClickListener = new
            LiveSessionViewHolder.ItemClickListener() {
        @Override
        public void onItemClick(View view, SessionInfo sessionInfo, int position) {
            // position is the index in sessions that the holder was bound with, so the live room
            // opens at the tapped session.
            LiveNavigator.openAt(activity, sessions, position, "searchuserhistory",
                    "");        // 打开直播间
        }
    };

    /**
     * True for the tag row and the title row, the positions not backed by a session.
     */
    public boolean isSpecialPosition(int position) {
        return isTagsPosition(position) || isTitlePosition(position);
    }

    @Override
    public int getItemType(int position) {
        if (isTagsPosition(position)) {
            return SearchUserHistoryType.VIEW_USERHISTORY;
        } else if (isTitlePosition(position)) {
            return SearchUserHistoryType.VIEW_USERHISTORY_TITLE;
        } else {
            return SearchUserHistoryType.VIEW_USERHISTORY_SESSION;
        }
    }

    private boolean isTitlePosition(int position) {
        // The title follows the tag row when it exists; otherwise it is the first row.
        return (hasTags && (position == 1)) || (!hasTags && (position == 0));
    }

    private boolean isTagsPosition(int position) {
        return position == 0 && hasTags;
    }

    private void updateTags() {
        if (tags == null) {
            return;
        }
        tags.clear();
        // Keeps at most the first five entries: eight histories give tags from entries 0 to 4, and
        // two give two tags.
        for (int i = 0; i < histories.size() && i < 5; i++) {
            tags.add(histories.get(i).getContent());
        }
    }

    // title row, the tag row when there are tags, then one row per session
    @Override
    public int getDataItemCount() {
        // Tags with four sessions give 4 + 2 = 6 rows; no tags and no sessions give only the title
        // row.
        hasTags = tags.size() > 0;
        return sessions.size() + (hasTags ? 2 : 1);
    }

    class SearchUserHistoryType {
        /**
         * VIEW_USERHISTORY is the tag row, VIEW_USERHISTORY_SESSION the live rows and
         * VIEW_USERHISTORY_TITLE the heading.
         */
        public static final int VIEW_USERHISTORY = 0x04;
        public static final int VIEW_USERHISTORY_SESSION = 0x0003;
        public static final int VIEW_USERHISTORY_TITLE = 0x002;
    }

    class UserHistoryViewHolder extends RecyclerView.ViewHolder {

        SearchUserHistoryView tagView;

        UserHistoryViewHolder(View itemView) {
            super(itemView);
            tagView = itemView.findViewById(R.id.el_search_user_history_view);
            // Both listeners are read once when the holder is created, so setTagClickListener and
            // setHistoryListener must come before the rows are built.
            tagView.setOnTagClickListener(tagClickListener);
            tagView.setOnSearchHistoryListener(historyListener);
        }
    }

    class UserHistoryTitleViewHolder extends RecyclerView.ViewHolder {
        UserHistoryTitleViewHolder(View itemView) {
            super(itemView);
            TextView titleView = itemView.findViewById(R.id.el_search_user_history_title);
            titleView.setText("推荐");
        }
    }
}
