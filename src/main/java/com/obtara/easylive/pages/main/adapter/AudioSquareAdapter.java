/*
 * Shows audio live sessions from a fresh-rank result as grid items, one session per row of the
 * list. setRankResult stores the result and triggers a full refresh. The item count and each bind
 * then read the same stored session list, so both stay empty until a non-null result with sessions
 * arrives. Binding fills the avatar, status tag, name, topic, multi-live icon and viewer count,
 * and attaches a click listener built over the whole list.
 */
package com.obtara.easylive.pages.main.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obtara.easylive.appunion.R;
import com.obtara.easylive.model.CoverTagInfo;
import com.obtara.easylive.model.FreshRankResult;
import com.obtara.easylive.model.SessionInfo;
import com.obtara.easylive.net.manager.ImageManager;
import com.obtara.easylive.ui.refresh.BaseRecyclerAdapter;
import com.obtara.easylive.utils.LevelIconUtils;
import com.obtara.easylive.utils.SessionClickListener;

public class AudioSquareAdapter extends BaseRecyclerAdapter {
    /**
     * Latest result passed to setRankResult; it is null until then, which makes the list empty.
     */
    FreshRankResult rankResult;

    public AudioSquareAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public RecyclerView.ViewHolder onRefreshCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            // View type 2 is the only type built here; any other type goes to the base adapter.
            case 2:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout
                        .el_fragment_main_audio_square_3_item, null);
                AudioGridViewHolder holder = new AudioGridViewHolder(view);
                return holder;
            default:
                return super.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public void onRefreshBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (rankResult == null || rankResult.getSessioninfos() == null) {
            return;
        }
        AudioGridViewHolder vh = (AudioGridViewHolder) holder;
        // getRealPosition maps the adapter position to an index in the session list.
        SessionInfo entity = rankResult.getSessioninfos().get(getRealPosition(position));
        String avatarUrl = entity.getAnchorinfo() == null ? null : entity.getAnchorinfo().getHeadPhoto();

        ImageManager.loadRoundedUrl(vh.itemView.getContext(), vh.avatarView, avatarUrl, R.drawable
                .el_hot_item_default, LevelIconUtils.dp2px(vh.itemView.getContext(), 3.0F), ImageManager.ImageType.TINY);
        // 显示直播标签(推荐)
        vh.liveTagView.setVisibility(vh.liveTagView.getText().length() > 0 ? View.VISIBLE : View.GONE);
        CoverTagInfo taginfo = entity.getTaginfo();

        //显示直播标签(status)
        if (vh.liveTagIcon != null) {
            // An image tag takes priority over a text tag; with neither, both views become
            // INVISIBLE so they keep their space in the layout.
            if (taginfo != null && !TextUtils.isEmpty(taginfo.image)) {
                vh.liveTagIcon.setVisibility(View.VISIBLE);
                vh.liveTagView.setVisibility(View.INVISIBLE);
                ImageManager.loadUrlOfType(vh.itemView.getContext(), vh.liveTagIcon, taginfo.image, ImageManager.ImageType.SMALL);
            } else if (taginfo != null && !TextUtils.isEmpty(taginfo.text)) {
                vh.liveTagIcon.setVisibility(View.INVISIBLE);
                vh.liveTagView.setVisibility(View.VISIBLE);
                vh.liveTagView.setText(taginfo.text);
            } else {
                vh.liveTagIcon.setVisibility(View.INVISIBLE);
                vh.liveTagView.setVisibility(View.INVISIBLE);
            }
        }

        vh.userNameView.setText(entity.getAnchorinfo() == null ? "" : entity.getAnchorinfo().nickName);
        vh.topicView.setText(entity.getTitle());
        vh.lianmaiIconView.setVisibility(entity.isMultiliving() ? View.VISIBLE : View.GONE);
        vh.viewerCountView.setText(context.getString(R.string.el_discovery_audio_online_number, entity
                .getUsercnt_inner()));
        // The session is kept on the view as its tag, and the click listener receives the full
        // list plus this position.
        vh.itemView.setTag(entity);
        vh.itemView.setPadding(0, 0, 0, 0);
        vh.itemView.setOnClickListener(SessionClickListener.create(null, rankResult.getSessioninfos(), position));
    }

    @Override
    public int getRefreshItemCount() {
        return rankResult == null || rankResult.getSessioninfos() == null ? 0 : rankResult.getSessioninfos().size();
    }


    public void setRankResult(FreshRankResult result) {
        // A null result is ignored, so the previous list stays shown.
        if (result == null) return;
        this.rankResult = result;
        notifyDataSetChanged();
    }
}
