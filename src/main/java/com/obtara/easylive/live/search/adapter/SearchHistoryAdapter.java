/*
 * Feeds a RecyclerView with an optional row of hot music tags, then one row per saved search
 * entry, then a footer row that appears only when there is at least one entry. setHistories and
 * setTags copy the incoming lists and request a full refresh. getDataItemCount recomputes showTags
 * and itemCount, and getItemType and onBindItemViewHolder then use those values to map a position
 * to a row kind. Taps on an entry, its delete icon or the footer go to the SearchHistoryListener,
 * and tag taps go to the TagCloudView.TagClickListener set before the rows are built.
 */
package com.obtara.easylive.live.search.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortavio.live.R;
import com.obtara.easylive.live.search.view.SearchHistoryView;
import com.obtara.easylive.model.SearchHistory;
import com.obtara.easylive.ui.refresh.BaseRecyclerAdapter;
import com.obtara.easylive.ui.widget.TagCloudView;
import com.obtara.easylive.utils.EmptyUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索歌曲历史
 *
 */
public class SearchHistoryAdapter extends BaseRecyclerAdapter {
    
    /**
     * Backing list for the history rows; it is cleared and refilled in place, so the reference
     * never changes.
     */
    private List<SearchHistory> histories = new ArrayList<>();
    private Context activity;
    private SearchHistoryListener historyListener;
    private TagCloudView.TagClickListener tagClickListener;
    /**
     * Labels for the tag row; showTags follows whether this list is empty.
     */
    private List<String> tags = new ArrayList<>();
    /**
     * Row count cached by getDataItemCount; the footer is the row at itemCount - 1.
     */
    private int itemCount = 0;
    /**
     * Whether position 0 is the tag row; it is refreshed in getDataItemCount.
     */
    private boolean showTags = true;
    
    /**
     * Callbacks for entry taps, delete taps and footer taps; SearchUserHistoryAdapter uses this
     * interface too.
     */
    public interface SearchHistoryListener {
        void onHistoryClick(SearchHistory history);
        void onHistoryDelete(SearchHistory history);
        void onFooterClick();
    }
    
    public SearchHistoryAdapter(Activity activity) {
        super(activity);
        this.activity = activity;
    }
    
    public void setHistoryListener(SearchHistoryListener listener) {
        this.historyListener = listener;
    }
    
    public void setTagClickListener(TagCloudView.TagClickListener listener) {
        this.tagClickListener = listener;
    }
    
    /**
     * A null list is ignored, so the current rows stay; an empty list clears them.
     */
    public void setHistories(List<SearchHistory> list) {
        if (list == null) {
            return;
        }
        this.histories.clear();
        this.histories.addAll(list);
        notifyDataSetChanged();
    }
    
    /**
     * A null or empty list is ignored, so the current tags are kept rather than cleared and the
     * tag row stays.
     */
    public void setTags(List<String> list) {
        if (EmptyUtils.isEmpty(list)) {
            return;
        }
        this.tags.clear();
        this.tags.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // Maps each view type from getItemType to its layout and holder; any other type goes to
        // the base class's onCreateViewHolder.
        switch (viewType) {
            case SearchHistoryType.VIEW_HISTORY:
                View view1 = LayoutInflater.from(activity).inflate(R.layout.el_activity_search_history_item, null);
                return new HistoryViewHolder(view1);
            case SearchHistoryType.VIEW_FOOTER:
                View view2 = LayoutInflater.from(activity).inflate(R.layout.el_activity_search_history_footer, null);
                return new FooterViewHolder(view2);
            case SearchHistoryType.VIEW_HOTMUSIC:
                View view3 = LayoutInflater.from(activity).inflate(R.layout.el_activity_search_history_hotmusic, null);
                return new HotMusicViewHolder(view3);
            default:
                break;
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only a HotMusicViewHolder receives the tags; the tag row has no history entry to bind.
        if (position == 0 && showTags) {
            if (holder instanceof HotMusicViewHolder) {
                ((HotMusicViewHolder) holder).tagView.setTags(tags);
            }
            return;
        }
        // The footer row carries no data.
        if (position == itemCount - 1) {
            return;
        }
        // Shifts past the tag row so position indexes histories; with tags and three entries, rows
        // 1 to 3 become indexes 0 to 2.
        if (showTags) {
            position--;
        }
        // The bounds and holder checks keep a mismatched position or holder from throwing.
        if (position >= 0 && position < histories.size() && holder instanceof HistoryViewHolder) {
            ((HistoryViewHolder) holder).bind(histories.get(position));
        }
    }
    
    @Override
    public int getItemType(int position) {
        // The tag row is checked before the footer: with tags but no entries itemCount is 1, so
        // position 0 is the tag row, not a footer.
        if (position == 0 && showTags) {
            return SearchHistoryType.VIEW_HOTMUSIC;
        } else if (position == itemCount - 1) {
            return SearchHistoryType.VIEW_FOOTER;
        } else {
            return SearchHistoryType.VIEW_HISTORY;
        }
    }

    @Override
    public int getDataItemCount() {
        // Recomputing here keeps showTags and itemCount in step with the lists each time the row
        // count is asked for, and the type and bind lookups rely on them.
        showTags = !EmptyUtils.isEmpty(tags);
        // Three entries with tags give 3 + 2 = 5 rows, three entries without tags give 4, no
        // entries with tags give 1, and no entries without tags give 0.
        itemCount = histories == null ? 0 : histories.size() + getExtraItemCount();
        return itemCount;
    }

    /**
     * Adds one row for the tag row when it is shown and one for the footer when there is at least
     * one entry.
     */
    private int getExtraItemCount(){
        int extraCount = 0;
        if(showTags){
            extraCount++;
        }
        if(!histories.isEmpty()){
            extraCount++;
        }
        return extraCount;
    }
    
    class SearchHistoryType {
        /** 历史纪录 */
        public static final int VIEW_HISTORY = 0x02;
        /** 历史纪录的Footer */
        public static final int VIEW_FOOTER = 0x03;
        /** hot music tag */
        public static final int VIEW_HOTMUSIC = 0x04;
    }
    
    /**
     * Row for one saved search: tapping the text reports onHistoryClick and tapping the icon
     * reports onHistoryDelete, both with the entry last bound.
     */
    class HistoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        
        TextView contentView;
        ImageView deleteView;
        SearchHistory history;

        public HistoryViewHolder(View itemView) {
            super(itemView);
            contentView = (TextView) itemView.findViewById(R.id.search_history_content);
            contentView.setOnClickListener(this);
            deleteView = (ImageView) itemView.findViewById(R.id.search_delete);
            deleteView.setOnClickListener(this);
            // Sets the spoken label "删除" (delete) for screen readers on the icon-only button.
            deleteView.setContentDescription("删除");
        }

        @Override
        public void onClick(View v) {
            // Until bind has run, history is null, so the listeners receive null.
            int id = v.getId();
            if (id == R.id.search_history_content) {
                if (historyListener != null) {
                    historyListener.onHistoryClick(history);
                }
            } else if (id == R.id.search_delete) {
                if (historyListener != null) {
                    historyListener.onHistoryDelete(history);
                }
            }
        }
        
        private void bind(SearchHistory item) {
            // A null item leaves the previous text and entry in place.
            if (item == null) {
                return;
            }
            this.history = item;
            contentView.setText(item.getContent());
        }
    }
    
    class HotMusicViewHolder extends RecyclerView.ViewHolder {
        
        SearchHistoryView tagView;

        public HotMusicViewHolder(View itemView) {
            super(itemView);
            tagView = (SearchHistoryView) itemView.findViewById(R.id.history_view);
            // The listener is read once here, so setTagClickListener must be called before this
            // holder is created to take effect.
            tagView.setOnTagClickListener(tagClickListener);
        }
    }
    
    /**
     * The whole footer row is clickable and reports onFooterClick.
     */
    class FooterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        
        public FooterViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (historyListener != null) {
                historyListener.onFooterClick();
            }
        }
    }
}
