/*
 * Shows a plain user list in a RecyclerView with the same flow as the rank list but no rank
 * badges: setUsers copies data in, view type 2 rows bind the user at their data position, and each
 * row's click handler either follows that user or opens their page or stream. Rows show the anchor
 * level icon and the user's commendwords text. Follow and navigation clicks log stats events built
 * from the title given to the constructor, and a successful follow marks the shared user object
 * and refreshes the list.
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
 * 用户列表
 */
public class UserListAdapter extends BaseRecyclerAdapter {

    private List<SimpleUserInfo> users = new ArrayList<>();
    /**
     * Formatted into every stats event string to tell which list a click came from.
     */
    private String title;
    public UserListAdapter(Activity context,String title) {
        super(context);
        this.title = title;
    }


    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            // 2: 普通条目
            case 2:
                return new UserItemHolder(LayoutInflater.from(context).inflate(R.layout.el_item_base_user, null));
            default:
                // View types other than 2 are left to the base adapter's own onCreateViewHolder.
                return  super.onCreateViewHolder(parent, viewType);
        }
    }

    /**
     * getDataPosition maps the adapter position to an index into users.
     */
    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((UserItemHolder) holder).bind(users.get(getDataPosition(position)));
    }

    class UserItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private ImageView avatar, statusIcon, levelIcon;
        private TextView nameView, sayView, followView;
        /**
         * Set by bind and read by onClick; holds the user currently shown by this recycled row.
         */
        private SimpleUserInfo user;

        public UserItemHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.base_user_icon);
            nameView = (TextView) itemView.findViewById(R.id.base_user_name);
            sayView = (TextView) itemView.findViewById(R.id.base_user_say);
            followView = (TextView) itemView.findViewById(R.id.base_user_follow);
            statusIcon = (ImageView) itemView.findViewById(R.id.base_user_status);
            levelIcon = (ImageView) itemView.findViewById(R.id.base_user_level_icon);
            followView.setOnClickListener(this);
            itemView.findViewById(R.id.base_user_rl).setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.base_user_follow) {
                    // Already-followed users get no request, so tapping the followed button does
                    // nothing.
                    if (user.getIsfollow() == 1) {
                        return;
                    }
                    StatsUtils.onEvent(context,context.getString(R.string.statis_userlist_follow,title));
                    // Captured before the request so the callback updates the user that was
                    // tapped, even if the holder is rebound to another user before the response
                    // arrives.
                    final SimpleUserInfo followed = user;
                    ApiClient.getInstance().getUserApi().followUser(this, user.getUserId(), new ApiResponseListener<String>() {
                        @Override
                        public void handleResult(String s, VolleyError error) {
                            // Only success changes state; on error the button stays as it was and
                            // the listener's enabled error toast handles the message.
                            if (error == null) {
                                ToastUtil.showShortToast(R.string.personal_page_follow_succ);
                                LocalBroadcastUtils.sendFollowChange(followed.getUserId(), 1);
                               followed.setIsfollow(1);
                                // Rebinds all rows so this user's button switches to the followed
                                // style; the broadcast above tells other screens about the change.
                                notifyDataSetChanged();
                            }
                        }
                    }.enableErrorToast());
            } else if (id == R.id.base_user_rl) {
                    // Status 0 opens the user's personal page by id; any other status follows the
                    // URL carried by the user.
                    if(user.getStatus() == 0 ){
                        SchemeRouter.openMyLiveWeex(context,user.getUserId());
                    }else {
                        SchemeRouter.handleUri(context, user.getUrl());
                    }
                    // Status 1 logs a live event, 2 or 3 a video event, 0 a personal-page event;
                    // any other status logs nothing.
                    if (user.getStatus() == 1) {
                        StatsUtils.onEvent(context,context.getString(R.string.statis_userlist_live,title));
                    }else if (user.getStatus() == 2 || user.getStatus() == 3){
                        StatsUtils.onEvent(context,context.getString(R.string.statis_userlist_video,title));
                    }else if(user.getStatus() == 0){
                        StatsUtils.onEvent(context,context.getString(R.string.statis_userlist_personal,title));
                    }
            }
        }

        private void bind(SimpleUserInfo user) {
            // A null entry is skipped, so the row keeps the views and user from its previous bind.
            if (user == null) {
                return;
            }
            this.user = user;
            nameView.setText(user.getNickName());
            // Unlike the rank list, the level icon comes from the anchor level rather than the
            // user level.
            levelIcon.setImageResource(LevelIconUtils.getAnchorLevelRes(user.getAnchorLevel()));
            ImageManager.loadUrlWithPlaceholder(context, avatar, user.getHeadPhoto(),
                    R.drawable.el_default_header, ImageManager.ImageType.SMALL);
            sayView.setText(user.getCommendwords());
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
        }
    }
    @Override
    public int getDataCount() {
        return users == null ? 0 : users.size();
    }
    /**
     * A null list is ignored and the current rows stay; otherwise the items are copied into the
     * adapter's own list, while the user objects themselves are shared with the caller.
     */
    public void setUsers(List<SimpleUserInfo> users){
        if(users == null){
            return;
        }
        this.users.clear();
        this.users.addAll(users);
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list, not a copy; a caller that changes it must call
     * notifyDataSetChanged for the rows to update.
     */
    public List<SimpleUserInfo> getUsers(){
        return users;
    }
}
