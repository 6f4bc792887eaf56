/*
 * Shows user search results as a title row reading "搜索结果" (search results) at position 0, followed
 * by one row per user. setUsers passes the list through UserLevelSorter.sortByCompareLevel, copies
 * it and refreshes. Each user row shows the avatar, a gendered nickname and a level badge. A tap
 * on the info area or the avatar opens that user's page through SchemeRouter.
 */
package com.obtara.easylive.live.search.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortavio.live.R;
import com.obtara.easylive.model.SimpleUserInfo;
import com.obtara.easylive.net.manager.ImageManager;
import com.obtara.easylive.ui.refresh.BaseRecyclerAdapter;
import com.obtara.easylive.utils.LevelIconUtils;
import com.obtara.easylive.utils.SchemeRouter;
import com.obtara.easylive.utils.UserLevelSorter;

import java.util.ArrayList;
import java.util.List;

public class SearchUserAdapter extends BaseRecyclerAdapter {

    /**
     * Cleared and refilled in place by setUsers.
     */
    private List<SimpleUserInfo> users = new ArrayList<>();

    public SearchUserAdapter(Activity context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // USER_ITEM and USER_TITLE get their own holders; other types go to the base class.
        switch (viewType) {
            case UserInfoType.USER_ITEM:
                View view = LayoutInflater.from(context).inflate(R.layout.el_user_recommend_item, null);
                return new UserViewHolder(view);
            case UserInfoType.USER_TITLE:
                View searchUserTitleView = LayoutInflater.from
                        (context).inflate
                        (R
                                .layout.el_activity_search_user_history_title, null);
                return new SearchUserTitleViewHolder(searchUserTitleView);
            default:break;
        };
        return super.onCreateViewHolder(parent, viewType);
    }
    

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every non-header row has type USER_ITEM, so this cast holds.
        if (!isHeaderPosition(position)) {
            UserViewHolder userHolder = (UserViewHolder) holder;
            // position - 1 skips the title row before the base class's getRealPosition maps it
            // into users; position 1 starts the lookup from 0.
            final SimpleUserInfo user = users.get(getRealPosition(position-1));
            userHolder.bind(user);
        }
    }

    @Override
    public int getDataItemCount() {
        // One title row plus one row per user, so an empty result still shows the title.
        return users != null ? 1 + users.size() : 1;
    }

    @Override
    public int getItemType(int position) {
        if (isHeaderPosition(position)) {
            return UserInfoType.USER_TITLE;
        }
        return UserInfoType.USER_ITEM;
    }

    /**
     * A null list is ignored and the current users stay; the incoming list goes to the sorter
     * before it is copied.
     */
    public void setUsers(List<SimpleUserInfo> list) {
        if (list == null) {
            return;
        }
        UserLevelSorter.sortByCompareLevel(list);
        this.users.clear();
        this.users.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Only position 0 is the title row.
     */
    public boolean isHeaderPosition(int position) {
        return position == 0;
    }

    class UserViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView icon;
        TextView name;
        /**
         * Set by bind and read by onClick to get the user id.
         */
        SimpleUserInfo user;
        ImageView levelIcon;

        public UserViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.user_icon);
            name = itemView.findViewById(R.id.user_name);
            levelIcon = itemView.findViewById(R.id.user_level_icon);
            itemView.findViewById(R.id.user_info).setOnClickListener(this);
            icon.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // The info area and the avatar both open the page of the bound user.
            if (id == R.id.user_info || id == R.id.user_icon) {
                SchemeRouter.openMyLiveWeex(context, user.getUserId());
            }
        }

        private void bind(final SimpleUserInfo item) {
            if (item == null) {
                return;
            }
            this.user = item;
            // Shows the user-level badge when the user level is at least twice the anchor level,
            // else the anchor badge: user level 10 with anchor level 4 gives 10 >= 8 and the user
            // badge, while anchor level 6 gives 10 < 12 and the anchor badge.
            levelIcon.setImageResource(item.getUserLevel() >= item.getAnchorLevel() * 2 ?
                    LevelIconUtils.getUserLevelRes(item.getUserLevel()) : LevelIconUtils
                    .getAnchorLevelRes(item.getAnchorLevel()));
            LevelIconUtils.setNicknameWithGender(context, name, item.getNickName(),
                    item.getGender());
            String photo = item.getHeadPhoto();
            // Uses the default header image as the placeholder and loads the small image size.
            ImageManager.loadUrlWithPlaceholder(context, icon, photo, R.drawable
                            .el_default_header, ImageManager.ImageType.SMALL);
        }
    }

    class SearchUserTitleViewHolder extends RecyclerView.ViewHolder {
        SearchUserTitleViewHolder(View itemView) {
            super(itemView);
            TextView titleView = itemView.findViewById(R.id.el_search_user_history_title);
            titleView.setText("搜索结果");
        }
    }

    /**
     * View type ids returned by getItemType and switched on in onCreateItemViewHolder.
     */
    class UserInfoType {
        public static final int USER_ITEM = 2;
        public static final int USER_TITLE = 3;
    }
}
