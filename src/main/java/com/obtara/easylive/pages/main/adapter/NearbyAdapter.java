/*
 * Reuses AudioSquareAdapter's grid binding, then shows each session's distance in place of its
 * topic. It also replaces the avatar click with a SessionClickListener under a fixed stats label.
 * Sessions are looked up by the raw adapter position, with no header offset.
 */
package com.obtara.easylive.pages.main.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.obtara.easylive.utils.SessionClickListener;

public class NearbyAdapter extends AudioSquareAdapter {

    public NearbyAdapter(Activity context) {
        super(context);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindItemViewHolder(holder, position);
        AudioGridViewHolder avh = (AudioGridViewHolder) holder;
        avh.topicView.setText(rankResult.getSessioninfos().get(position).getDistance());
        avh.avatarView.setOnClickListener(SessionClickListener.create("发现_附近_更多_进入直播", rankResult.getSessioninfos(), position));
    }
}
