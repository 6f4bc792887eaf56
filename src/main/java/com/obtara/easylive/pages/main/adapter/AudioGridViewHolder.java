/*
 * Holds the child views of one audio-square grid item. Each is looked up once when the holder is
 * created, so binding can set the avatar, live tag text or icon, viewer count, name, topic,
 * multi-live icon and dynamic icon without searching the view tree again.
 */
package com.obtara.easylive.pages.main.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtara.easylive.appunion.R;

public class AudioGridViewHolder extends RecyclerView.ViewHolder {
    public final ImageView avatarView;
    public final TextView liveTagView;
    public final ImageView liveTagIcon;
    public final TextView viewerCountView;
    public final TextView userNameView;
    public final TextView topicView;
    public final View lianmaiIconView;
    public final ImageView dynamicIconView;

    /**
     * Package-private, so holders are built by adapters in this package; every field is final and
     * set exactly once here.
     */
    AudioGridViewHolder(View itemView) {
        super(itemView);
        avatarView = (ImageView) itemView.findViewById(R.id.user_icon);
        liveTagView = (TextView) itemView.findViewById(R.id.el_audio_item_live_tag);
        liveTagIcon = (ImageView) itemView.findViewById(R.id.live_tag_icon);
        viewerCountView = (TextView) itemView.findViewById(R.id.el_audio_live_grid_viewer);
        userNameView = (TextView) itemView.findViewById(R.id.el_audio_live_grid_userName);
        topicView = (TextView) itemView.findViewById(R.id.el_audio_live_grid_topic);
        lianmaiIconView = itemView.findViewById(R.id.live_lianmai_icon);

        dynamicIconView = (ImageView) itemView.findViewById(R.id.live_dynamic_icon);
    }
}
