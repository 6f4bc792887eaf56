/*
 * Holds the views of one audience list row. Each view is looked up by id once, when the holder is
 * created, so the adapter can fill them on every bind without searching the layout again.
 */
package com.obtara.easylive.live.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortavio.live.R;

/**
 * 观众render
 */
public class AudienceViewHolder extends RecyclerView.ViewHolder {

    public ImageView headImg;
    public ImageView rankImg;
    public View top3Shape;
    public View rankLayout;
    public TextView rankText;
    public View moreLayout;
    public View normalItem;

    public AudienceViewHolder(View view) {
        super(view);
        headImg = (ImageView) view.findViewById(R.id.live_room_audience_head);
        // The head image gets a default background here, so every row has a placeholder behind the
        // avatar before anything is loaded into it.
        headImg.setBackgroundResource(R.drawable.el_default_header);
        rankImg = (ImageView) view.findViewById(R.id.top3Img);
        top3Shape = view.findViewById(R.id.top3Shape);
        rankLayout = view.findViewById(R.id.live_rank_ly);
        rankText = (TextView) view.findViewById(R.id.rank_text);
        normalItem = view.findViewById(R.id.normal_item_fl);
        moreLayout = view.findViewById(R.id.mic_user_more_fl);
        // The "more" area starts hidden, and a row that needs it has to make it visible itself.
        moreLayout.setVisibility(View.GONE);
    }
}
