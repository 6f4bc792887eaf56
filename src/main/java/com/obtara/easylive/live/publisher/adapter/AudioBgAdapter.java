/*
 * Shows background images as circular thumbnails in a RecyclerView and marks one of them as
 * selected. The adapter keeps its own copy of the item list and a single selectedIndex. bindItem
 * loads the small image, attaches the shared click listener, sets the cell's view id to its
 * position and shows the mark only on the selected cell. selectByImageKey and setItems change
 * state without notifying the RecyclerView, so cells update only on their next bind.
 */
package com.obtara.easylive.live.publisher.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tortavio.live.R;
import com.obtara.easylive.model.live.AudioBgItem;
import com.obtara.easylive.net.manager.ImageManager;

import java.util.ArrayList;
import java.util.List;

public class AudioBgAdapter extends RecyclerView.Adapter {

    /**
     * Filled by copying the caller's list, so later changes to that list do not reach the adapter.
     * getItems hands out this internal list itself.
     */
    private final List<AudioBgItem> items = new ArrayList<>();

    private final View.OnClickListener clickListener;
    private final Activity context;

    private int selectedIndex = 0;

    public AudioBgAdapter(List<AudioBgItem> items, View.OnClickListener clickListener, Activity context) {
        this.items.addAll(items);
        this.clickListener = clickListener;
        this.context = context;
    }

    @NonNull
    @Override
    public BgViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem((BgViewHolder) holder, position);
    }

    @NonNull
    public BgViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        return new BgViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.el_item_audio_live_prepare_single_image, parent, false));
    }

    public void bindItem(@NonNull AudioBgAdapter.BgViewHolder holder, int position) {
        holder.bindImage(items.get(position));
        holder.itemView.setOnClickListener(clickListener);
        // The view id carries the position, so the shared listener can tell cells apart by the
        // clicked view's id.
        holder.itemView.setId(position);
        holder.setSelected(selectedIndex == position);
    }

    public void setItems(List<AudioBgItem> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    public List<AudioBgItem> getItems() {
        return items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class BgViewHolder extends RecyclerView.ViewHolder {
        private ImageView bgImage;
        private ImageView selectedMark;

        BgViewHolder(View itemView) {
            super(itemView);
            // Expects the item layout's root to hold the thumbnail at child 0 and the selection
            // mark at child 1.
            ViewGroup vg = (ViewGroup) itemView;
            bgImage = (ImageView) vg.getChildAt(0);
            selectedMark = (ImageView) vg.getChildAt(1);
        }

        void setSelected(boolean selected) {
            selectedMark.setVisibility(selected ? View.VISIBLE : View.GONE);
        }

        public void bindImage(AudioBgItem bgImage) {
            ImageManager.loadCircleUrlWithPlaceholder(context, this.bgImage, bgImage.getSmallImageUri(), R.drawable.el_iv_audio_live_default_bg);
        }
    }

    /**
     * Resets to 0 first, so an empty key or no match selects the first item. Otherwise the first
     * matching key wins; for example, keys [x, y, y] with y selects 1.
     */
    public void selectByImageKey(String selectedImageKey) {
        selectedIndex = 0;
        if(TextUtils.isEmpty(selectedImageKey)) {
            return;
        }
        for(int idx = 0; idx < items.size(); idx++) {
            if(selectedImageKey.equals(items.get(idx).getImageKey())) {
                selectedIndex = idx;
                break;
            }
        }
    }
}
