/*
 * Shows a ranked list of users in a RecyclerView: setUsers copies the data in, getDataCount
 * reports its size, and for view type 2 each row is a RankItemHolder bound to the user at the
 * row's data position, with that position also choosing the rank badge. Each holder keeps the user
 * it last bound, and its click handler uses that user either to send a follow request or to open
 * the user's page or stream, logging a stats event built from the adapter's title. A successful
 * follow marks the shared user object as followed and refreshes the list so the button redraws.
 */
package com.obtara.easylive.main.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortavio.live.R;
import com.tortavio.volley.error.VolleyError;
import com.obtara.easylive.api.ApiClient;
import com.obtara.easylive.model.SimpleUserInfo;
import com.obtara.easylive.net.callback.ApiResponseListener;
import com.obtara.easylive.net.manager.ImageManager;
import com.obtara.easylive.ui.refresh.BaseRecyclerAdapter;
import com.obtara.easylive.utils.LevelIconUtils;
import com.obtara.easylive.utils.LocalBroadcastUtils;
import com.obtara.easylive.utils.SchemeRouter;
import com.obtara.easylive.utils.StatsUtils;
import com.obtara.easylive.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 排行榜列表
 */
public class RankListAdapter extends BaseRecyclerAdapter {

    /**
     * Owned by the adapter and never replaced; setUsers refills it in place.
     */
    private List<SimpleUserInfo> users = new ArrayList<>();
    /**
     * Formatted into every stats event string to tell which ranking a click came from.
     */
    private String title;
    public RankListAdapter(Activity context, String title) {
        super(context);
        this.title = title;
    }


    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            // 2: 普通条目
            case 2:
                return new RankItemHolder(LayoutInflater.from(context).inflate(R.layout.el_item_base_rank,null));
            default:
                // View types other than 2 are left to the base adapter's own onCreateViewHolder.
                return super.onCreateViewHolder(parent,viewType);
        }

    }


    /**
     * getDataPosition maps the adapter position to an index into users, and the same value is
     * passed as the rank, so the first data row gets the rank 1 image regardless of any rows
     * placed before it.
     */
    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((RankItemHolder) holder).bind(users.get(getDataPosition(position)), getDataPosition(position));
    }

    class RankItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private ImageView avatar,statusIcon,rankImage, levelIcon;
        private TextView nameView, sayView, followView, rankText;
        /**
         * Set by bind and read by onClick; holds the user currently shown by this recycled row.
         */
        private SimpleUserInfo user;

        public RankItemHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.base_rank_icon);
            nameView = (TextView) itemView.findViewById(R.id.base_rank_name);
            sayView = (TextView) itemView.findViewById(R.id.base_rank_say);
            followView = (TextView) itemView.findViewById(R.id.base_rank_follow);
            statusIcon = (ImageView) itemView.findViewById(R.id.base_rank_status);
            rankText = (TextView) itemView.findViewById(R.id.base_rank_tv);
            rankImage = (ImageView) itemView.findViewById(R.id.base_rank_iv);
            levelIcon = (ImageView) itemView.findViewById(R.id.base_user_level_icon);
            followView.setOnClickListener(this);
            itemView.findViewById(R.id.base_rank_rl).setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.base_rank_follow) {
                    // Already-followed users get no request, so tapping the followed button does
                    // nothing.
                    if (user.getIsfollow() == 1) {
                        return;
                    }
                    StatsUtils.onEvent(context,context.getString(R.string.statis_ranklist_follow,title));
                    // Captured before the request so the callback updates the user that was
                    // tapped, even if the holder is rebound to another user before the response
                    // arrives.
                    final SimpleUserInfo followedUser = user;
                    ApiClient.getInstance().getUserApi().followUser(this, user.getUserId(), new ApiResponseListener<String>() {
                        @Override
                        public void handleResult(String s, VolleyError error) {
                            // Only success changes state; on error the button stays as it was and
                            // the listener's enabled error toast handles the message.
                            if (error == null) {
                                ToastUtil.showShortToast(R.string.personal_page_follow_succ);
                                LocalBroadcastUtils.sendFollowChange(followedUser.getUserId(), 1);
                                followedUser.setIsfollow(1);
                                // Rebinds all rows so this user's button switches to the followed
                                // style; the broadcast above tells other screens about the change.
                                notifyDataSetChanged();
                            }
                        }
                    }.enableErrorToast());
            } else if (id == R.id.base_rank_rl) {
                    // Status 0 opens the user's personal page by id; any other status follows the
                    // URL carried by the user.
                    if(user.getStatus() == 0){
                        SchemeRouter.openMyLiveWeex(context,user.getUserId());
                    }else{
                        SchemeRouter.handleUri(context, user.getUrl());
                    }
                    // Status 1 logs a live event, 2 or 3 a video event, 0 a personal-page event;
                    // any other status logs nothing.
                    if (user.getStatus() == 1) {
                        StatsUtils.onEvent(context,context.getString(R.string.statis_ranklist_live,title));
                    }else if (user.getStatus() == 2 || user.getStatus() == 3){
                        StatsUtils.onEvent(context,context.getString(R.string.statis_ranklist_video,title));
                    }else if(user.getStatus() == 0){
                        StatsUtils.onEvent(context,context.getString(R.string.statis_ranklist_personal,title));
                    }
            }
        }

        private void bind(SimpleUserInfo user, int position) {
            // A null entry is skipped, so the row keeps the views and user from its previous bind.
            if (user == null) {
                return;
            }
            this.user = user;
            levelIcon.setImageResource(LevelIconUtils.getUserLevelRes(user.getUserLevel()));
            nameView.setText(user.getNickName());
            ImageManager.loadUrlWithPlaceholder(context, avatar, user.getHeadPhoto(),
                    R.drawable.el_default_header, ImageManager.ImageType.SMALL);
            sayView.setText(user.getContent());
            // isfollow 1 draws the followed button style; any other value draws the follow button.
            if(user.getIsfollow() == 1) {
                followView.setBackgroundResource(R.drawable.el_corner_already_follow_btn);
                followView.setTextColor(context.getResources().getColor(R.color.el_white));
                followView.setText(R.string.button_follow_already);
            }else{
                followView.setBackgroundResource(R.drawable.el_corner_follow_btn);
                followView.setTextColor(context.getResources().getColor(R.color.el_follow_btn_bg));
                followView.setText(R.string.button_follow);
            }
            // Status 1 shows the live icon, 2 or 3 the screen-record icon, anything else hides the
            // icon.
            if(user.getStatus() == 1){
                statusIcon.setVisibility(View.VISIBLE);
                statusIcon.setImageResource(R.drawable.el_user_live);
            }else if (user.getStatus() == 2 || user.getStatus() == 3 ){
                statusIcon.setVisibility(View.VISIBLE);
                statusIcon.setImageResource(R.drawable.el_user_screen_record);
            }else{
                statusIcon.setVisibility(View.GONE);
            }

            // 前三名显示图标，其余显示名次数字
            int rankImageId = 0;
            String rankString = null;
            // Data positions 0 to 2 get an image and no text; from 3 on the text is position plus
            // one, so data position 4 shows "5".
            switch(position){
                case 0:
                    rankImageId = R.drawable.el_relationship_rank_1;
                    break;
                case 1:
                    rankImageId = R.drawable.el_relationship_rank_2;
                    break;
                case 2:
                    rankImageId = R.drawable.el_relationship_rank_3;
                    break;
                default:
                    rankString = String.valueOf(position+1);
                    break;
            }
            // The image collapses when unused, while the text only turns invisible and so keeps
            // its space in the row.
            rankImage.setVisibility(rankImageId == 0  ? View.GONE :View.VISIBLE);
            rankText.setVisibility(rankString == null  ? View.INVISIBLE : View.VISIBLE);
            // Setting resource 0 and null text clears what a previous bind of this recycled holder
            // left behind.
            rankImage.setImageResource(rankImageId);
            rankText.setText(rankString);
        }
    }
    @Override
    public int getDataCount() {
        return users == null ? 0 : users.size();
    }
    /**
     * A null list is ignored and the current rows stay; otherwise the items are copied into the
     * adapter's own list, so later changes to the caller's list do not reach the adapter, though
     * the user objects themselves are shared.
     */
    public void setUsers(List<SimpleUserInfo> users){
        if(users == null){
            return;
        }
        this.users.clear();
        this.users.addAll(users);
        notifyDataSetChanged();
    }
}
