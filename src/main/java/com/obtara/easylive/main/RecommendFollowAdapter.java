/*
 * Lists recommended users to follow, each with a check mark the viewer can toggle. setUserList
 * stores the users and starts every one as selected. Tapping a row flips its flag and redraws.
 * getSelectedUserIds then joins the ids of the users still selected into one comma-separated
 * string.
 */
package com.obtara.easylive.main;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortavio.live.R;
import com.obtara.easylive.model.SimpleUserInfo;
import com.obtara.easylive.net.manager.ImageManager;
import com.obtara.easylive.ui.refresh.BaseRecyclerAdapter;
import com.obtara.easylive.utils.EmptyUtils;
import com.obtara.easylive.utils.LevelIconUtils;

import java.util.ArrayList;
import java.util.List;

public class RecommendFollowAdapter extends BaseRecyclerAdapter {

    private List<SimpleUserInfo> userList;
    /**
     * Kept in step with userList, one flag per user: 1 means selected and 0 means not selected. It
     * is rebuilt by setUserList.
     */
    private List<Integer> selectedFlags;
    private String sourceTag;

    public RecommendFollowAdapter(Activity context, String sourceTag) {
        super(context);
        this.sourceTag = sourceTag;
    }

    /**
     * Example: users with ids 5, 7 and 9 and flags [1, 0, 1] give "5,9". No flags, or nothing
     * selected, gives an empty string.
     */
    public String getSelectedUserIds() {
        String ids = "";
        if (!EmptyUtils.isEmpty(selectedFlags)) {
            for (int i = 0; i < selectedFlags.size(); i++) {
                // The flag at index i is matched to the user at the same index in userList.
                if (selectedFlags.get(i) == 1) {
                    if (TextUtils.isEmpty(ids)) {
                        ids = String.valueOf(userList.get(i).getUserId());
                    } else {
                        ids += "," + userList.get(i).getUserId();
                    }
                }
            }
        }
        return ids;
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 2) {
            // Inflated without a parent, so the XML root layout parameters are not applied at this
            // point.
            View view = LayoutInflater.from(context).inflate(R.layout.el_activity_recommend_follow_item, null);
            return new FollowHolder(view);
        } else {
            return super.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (EmptyUtils.isEmpty(userList)){
            return;
        }
        ((FollowHolder) holder).bindData(position);
    }

    @Override
    public int getDataCount() {
        return EmptyUtils.isEmpty(userList) ? 0 : userList.size();
    }

    public void setUserList(List<SimpleUserInfo> userList) {
        this.userList = userList;
        // Every user starts selected. A null or empty list leaves no flags.
        selectedFlags = new ArrayList<>();
        if (!EmptyUtils.isEmpty(userList)) {
            for (int i = 0; i < userList.size(); i++) {
                selectedFlags.add(1);
            }
        }
        notifyDataSetChanged();
    }

    class FollowHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView iconView;
        TextView nameView;
        ImageView selectIconView;
        TextView coinsView;
        ImageView levelIconView;
        SimpleUserInfo userInfo;
        int position;

        public FollowHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.user_icon);
            nameView = (TextView) itemView.findViewById(R.id.user_name);
            coinsView = (TextView) itemView.findViewById(R.id.coins_tv);
            levelIconView = (ImageView) itemView.findViewById(R.id.user_level_icon);
            selectIconView = (ImageView) itemView.findViewById(R.id.anchor_select_img);
            itemView.setOnClickListener(this);
        }

        private void bindData(int position) {
            this.position = position;
            // The user comes from the index that getRealPosition returns, while the selection flag
            // below is read at the raw adapter position.
            userInfo = userList.get(getRealPosition(position));
            LevelIconUtils.setNicknameWithGuardAndGender(context, nameView, userInfo.getAngellevel(), userInfo.getGender(), userInfo.getNickName());
            String url = userInfo.getHeadPhoto();

            levelIconView.setImageResource(LevelIconUtils.getAnchorLevelRes(userInfo.getAnchorLevel()));
            ImageManager.loadUrlWithPlaceholder(context, iconView, url, R.drawable.el_default_header, ImageManager.ImageType.SMALL);

            // An empty recommendation text still sets "" so that a recycled row does not keep the
            // previous user's text.
            if (!TextUtils.isEmpty(userInfo.getCommendwords())) {
                coinsView.setText(userInfo.getCommendwords());
            } else {
                coinsView.setText("");
            }

            if (selectedFlags.get(position) == 1) {
                selectIconView.setImageResource(R.drawable.el_checkbox_agreement_selected);
            } else {
                selectIconView.setImageResource(R.drawable.el_checkbox);
            }
        }

        @Override
        public void onClick(View v) {
            if (EmptyUtils.isEmpty(selectedFlags)) {
                return;
            }
            // 1 - flag switches 1 to 0 and 0 to 1 at the position saved during bind. The full
            // refresh then redraws every check mark.
            selectedFlags.set(position, 1 - selectedFlags.get(position));
            notifyDataSetChanged();
        }
    }
}
