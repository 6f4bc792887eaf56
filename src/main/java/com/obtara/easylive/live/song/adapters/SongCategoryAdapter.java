/*
 * Shows music categories as clickable rows below the base adapter's header. setCategories copies
 * the given list into the adapter's own list and refreshes it. Each row keeps the category it was
 * last bound to, so a tap opens the song list for that category. View type 2 is the category row,
 * and every other type goes to the base class.
 */
package com.obtara.easylive.live.song.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortavio.live.R;
import com.obtara.easylive.live.song.activitys.SongListActivity;
import com.obtara.easylive.model.MusicCategory;
import com.obtara.easylive.ui.refresh.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

public class SongCategoryAdapter extends BaseRecyclerAdapter {
    List<MusicCategory> categories = new ArrayList<>();

    public SongCategoryAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 2: // category item
                return new CategoryHolder(LayoutInflater.from(context).inflate(R.layout.el_fragment_song_category_item, null));
            default:
                return super.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header gets no content from this adapter, so only data positions are mapped through
        // toDataPosition into the categories list.
        if (isHeaderPosition(position)) {
            return;
        }
        CategoryHolder categoryHolder = (CategoryHolder) holder;
        int dataPosition = toDataPosition(position);
        MusicCategory category = categories.get(dataPosition);
        categoryHolder.bind(category);
    }

    @Override
    public int getDataCount() {
        return categories == null ? 0 : categories.size();
    }

    public void setCategories(List<MusicCategory> categories) {
        // A null argument keeps the current rows instead of clearing them, while an empty list
        // does clear them.
        if (categories == null) {
            return;
        }
        // The elements are copied rather than the caller's list being kept, so later changes to
        // that list only reach the adapter through another call.
        this.categories.clear();
        this.categories.addAll(categories);
        notifyDataSetChanged();
    }

    class CategoryHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        MusicCategory category;
        TextView contentText;

        public CategoryHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            contentText = (TextView) itemView.findViewById(R.id.content_text);
        }

        @Override
        public void onClick(View v) {
            // Uses the category saved by bind, so the row opens whatever it last showed.
            SongListActivity.startWithCategory(context, 1, category);
        }

        private void bind(MusicCategory category) {
            // A null category leaves the previous category and text in place on a recycled holder.
            if (category == null) {
                return;
            }
            this.category = category;
            contentText.setText(this.category.getName());
        }
    }
}
