/*
 * Shows a list of share targets, each item an icon and a label looked up from its HXShareType, and
 * reports taps to one registered listener. The tapped item's root view is handed to the listener
 * with its HXShareType attached as the view tag, so the receiver reads the chosen type from the
 * tag.
 */
package com.obtara.easylive.live.screenrecord;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortavio.live.R;
import com.obtara.easylive.HXShareType;
import com.obtara.easylive.ui.refresh.BaseRecyclerAdapter;
import com.obtara.easylive.utils.EmptyUtils;

import java.util.List;

class ShareTypeAdapter extends BaseRecyclerAdapter {

    private List<HXShareType> shareTypes;
    private ShareItemClickListener clickListener;

    public ShareTypeAdapter(Activity activity, List<HXShareType> shareTypes) {
        super(activity);
        this.shareTypes = shareTypes;
    }


    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // only view type 2 is a share item, everything else is left to the base adapter
        if (viewType != 2) {
            // Delegates to the base adapter's own onCreateViewHolder, not onCreateItemViewHolder.
            return super.onCreateViewHolder(parent, viewType);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.el_item_screen_record, null);
        return new ShareViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds only if the base adapter routes just data positions (view type 2) here.
        ShareViewHolder shareViewHolder = (ShareViewHolder) holder;
        shareViewHolder.bind(shareTypes.get(position));
    }

    @Override
    public int getDataItemCount() {
        // A null or empty list counts as zero items.
        return EmptyUtils.isEmpty(shareTypes) ? 0 : shareTypes.size();
    }

    class ShareViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView icon;
        private TextView name;
        private View rootView;


        public ShareViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.share_item_icon);
            name = (TextView) itemView.findViewById(R.id.share_item_name);
            rootView = itemView;
            rootView.setOnClickListener(this);
        }

        private void bind(HXShareType shareType) {
            // A null entry leaves a recycled holder showing its previous icon, label and tag.
            if (shareType == null) return;

            // The tag is what lets onItemClick recover the chosen type from the clicked view.
            rootView.setTag(shareType);
            icon.setImageResource(HXShareType.getIconResIdWithType(shareType));
            name.setText(HXShareType.getTextResIdWithType4ScreenRecord(shareType));
        }

        @Override
        public void onClick(View v) {
            // Taps before a listener is set are dropped; the listener is read at tap time, so it
            // can be set after the holders exist.
            if (clickListener != null){
                clickListener.onItemClick(v);
            }
        }
    }

    public void setOnItemClickListener(ShareItemClickListener listener){
        clickListener = listener;
    }

    public interface ShareItemClickListener{

        void onItemClick(View v);
    }

}
