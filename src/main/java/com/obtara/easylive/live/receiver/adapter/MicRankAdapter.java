/*
 * A RecyclerView adapter built on BaseRecyclerAdapter that lists users in the order given, showing
 * a rank number, avatar and nickname on each row. setUsers swaps the list and refreshes,
 * onCreateHolder builds rows for content view type 2, and each holder's bind reads users by
 * position. Tapping a row calls SchemeRouter.openMyLiveWeex with that user's id, unless the user
 * is the one logged in.
 */
package com.obtara.easylive.live.receiver.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortavio.live.R;
import com.obtara.easylive.global.UserSession;
import com.obtara.easylive.live.LiveBaseActivity;
import com.obtara.easylive.model.BaseUserInfo;
import com.obtara.easylive.net.manager.ImageManager;
import com.obtara.easylive.ui.refresh.BaseRecyclerAdapter;
import com.obtara.easylive.utils.EmptyUtils;
import com.obtara.easylive.utils.SchemeRouter;

import java.util.ArrayList;
import java.util.List;

public class MicRankAdapter extends BaseRecyclerAdapter {

    private List<BaseUserInfo> users = new ArrayList<>();

    public MicRankAdapter(LiveBaseActivity context) {
        super(context);
    }

    /**
     * Keeps the caller's list itself rather than a copy. A null list is accepted and counts as 0
     * items.
     */
    public void setUsers(List<BaseUserInfo> users) {
        this.users = users;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        // Only view type 2 gets a holder here; every other type returns null.
        switch (viewType) {
            // 内容项
            case 2:
                View view = LayoutInflater.from(context).inflate(R.layout.el_mic_rank_userinfo, null);
                return new MicRankViewHolder(view);
            default:
                break;
        }
        return null;
    }

    @Override
    public void onBindHolder(RecyclerView.ViewHolder holder, int position) {
        MicRankViewHolder viewHolder = (MicRankViewHolder) holder;
        viewHolder.bind(position);
    }

    @Override
    public int getDataCount() {
        return EmptyUtils.isEmpty(users) ? 0 : users.size();
    }

    class MicRankViewHolder extends RecyclerView.ViewHolder {
        private TextView rankText;
        private ImageView avatar;
        private TextView nameText;
        private View rootView;

        private MicRankViewHolder(View itemView) {
            super(itemView);
            rankText = (TextView) itemView.findViewById(R.id.rank_txt);
            avatar = (ImageView) itemView.findViewById(R.id.user_img);
            nameText = (TextView) itemView.findViewById(R.id.userName_txt);
            rootView = itemView.findViewById(R.id.root_rl);
        }

        public void bind(int position) {
            BaseUserInfo user = users.get(position);
            // The rank is the position plus one, so position 0 shows as rank 1, formatted through
            // the live_rank_word string.
            rankText.setText(context.getString(R.string.live_rank_word, position + 1));
            ImageManager.loadUrlWithPlaceholder(context, avatar, user.getHeadPhoto(), R.drawable.el_default_header_small, ImageManager.ImageType.TINY);
            nameText.setText(user.getNickName());
            // The tag carries the user to the click listener, so a click does not depend on the
            // holder's current position.
            rootView.setTag(user);
            rootView.setOnClickListener(clickListener);
        }

        /**
         * Each holder has one listener, which reads the user from the clicked view's tag.
         */
        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getTag() == null || !(v.getTag() instanceof BaseUserInfo)) {
                    return;
                }
                BaseUserInfo baseUserInfo = (BaseUserInfo) v.getTag();
                // Tapping one's own entry does nothing.
                if (baseUserInfo.getUserId() == UserSession.getUserInfo().getUserId()) {
                    return;
                }
                SchemeRouter.openMyLiveWeex(context, baseUserInfo.getUserId());
            }
        };

    }
}
