/*
 * Renders live-menu options, each a titled row with a left icon and an optional badge image. A
 * LiveMenuItem may carry a renderer. The renderer adjusts the title and badge after the defaults
 * are set, and it rewrites the title again on click, before the item's own click listener runs.
 */
package com.obtara.easylive.live.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortavio.live.R;
import com.obtara.easylive.model.live.LiveMenuItem;
import com.obtara.easylive.ui.refresh.BaseRecyclerAdapter;
import com.obtara.easylive.utils.EmptyUtils;
import com.obtara.easylive.utils.LevelIconUtils;
import com.obtara.easylive.utils.ResourceUtils;

import java.util.List;

public class AnchorOptionAdapter extends BaseRecyclerAdapter {
    private List<LiveMenuItem> options;

    public AnchorOptionAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent, int type) {
        // Every view type gets the same option row; the type argument is not used.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.el_anchor_opt_item, null);
        return new AnchorOptionViewHolder(itemView);
    }

    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((AnchorOptionViewHolder) holder).bindOption(options.get(getRealPosition(position)));
    }

    @Override
    public int getDataCount() {
        return EmptyUtils.isNotEmpty(options) ? options.size() : 0;
    }

    /**
     * Only stores the list and refreshes nothing, so the caller must notify the adapter after
     * changing options.
     */
    public void setOptions(List<LiveMenuItem> options) {
        this.options = options;
    }

    class AnchorOptionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView titleView;
        private ImageView badgeView;
        private LiveMenuItem option;

        public AnchorOptionViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            titleView = itemView.findViewById(R.id.tv);
            badgeView = itemView.findViewById(R.id.optNew);
        }

        /**
         * option must not be null, since its fields are read without a check.
         */
        private void bindOption(LiveMenuItem option) {
            this.option = option;
            // Icon and title are set first, so a renderer can override them in setSubtext.
            LevelIconUtils.setTextDrawables(titleView, 0, option.iconRes, 0, 0);
            titleView.setText(ResourceUtils.getString(option.titleRes));
            if (option.renderer != null) {
                option.renderer.setSubtext(titleView);
                // With a renderer, the badge's look is left entirely to setImage; without one, the
                // badge is hidden.
                option.renderer.setImage(badgeView);
            } else {
                badgeView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            if (option != null) {
                if (option.renderer != null) {
                    // The renderer rewrites the title first, so the click listener receives
                    // titleView already holding the updated text.
                    option.renderer.setText(titleView);
                }
                if (option.clickListener != null) {
                    // titleView is passed to the listener, not the clicked row.
                    option.clickListener.onClick(titleView);
                }
            }
        }
    }
}
