/*
 * Shows a room's administrators as rows with avatar, gender-styled nickname, level icon and a
 * button that revokes the admin role. setData supplies both the list and the room id that every
 * revoke request uses. A click on a row's button calls the user API's cancelAdmin with that
 * admin's user id and the stored room id. When the callback reports no error, a toast is shown,
 * the admin is taken out of the same list object the caller passed in, and the whole list is
 * redrawn.
 */
package com.obtara.easylive.live.adapter;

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
import com.obtara.easylive.utils.EmptyUtils;
import com.obtara.easylive.utils.LevelIconUtils;
import com.obtara.easylive.utils.ToastUtil;

import java.util.List;

public class AdminListAdapter extends BaseRecyclerAdapter {

    /**
     * Held by reference, not copied, so a successful revoke also removes the entry from the
     * caller's list.
     */
    private List<SimpleUserInfo> admins;
    /**
     * Room id sent with every cancelAdmin request; it is set together with the list in setData.
     */
    private int roomId;

    public void setData(List<SimpleUserInfo> list, int roomId) {
        this.admins = list;
        this.roomId = roomId;
        notifyDataSetChanged();
    }

    public AdminListAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent, int type) {
        switch (type) {
            // Only view type 2 gets an admin row holder; any other type yields null from here.
            case 2:
                View itemView = LayoutInflater.from(context).inflate(R.layout.el_liverom_admin_item, null);
                return new AdminViewHolder(itemView);
            default:
                return null;
        }
    }

    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((AdminViewHolder) holder).bindAdmin(admins.get(position));
    }

    @Override
    public int getDataCount() {
        if (EmptyUtils.isEmpty(admins)) {
            return 0;
        }
        return admins.size();
    }


    class AdminViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView iconView;
        private TextView nameView;
        private ImageView levelIconView;
        private TextView followButton;
        private SimpleUserInfo admin;

        public AdminViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.user_icon);
            nameView = itemView.findViewById(R.id.user_name);
            levelIconView = itemView.findViewById(R.id.user_level_icon);
            followButton = itemView.findViewById(R.id.button_follow);
            followButton.setOnClickListener(this);
        }

        private void bindAdmin(SimpleUserInfo admin) {
            // The label is reset before the null check, so even a null entry shows the revoke
            // text.
            followButton.setText(R.string.admin_action_sheet_cancel);
            // The admin is stored even when null, so onClick can tell there is nothing to revoke.
            this.admin = admin;
            if (EmptyUtils.isNull(admin)) {
                return;
            }
            levelIconView.setImageResource(LevelIconUtils.getUserLevelRes(admin.getUserLevel()));
            LevelIconUtils.setNicknameWithGender(context, nameView, admin.getNickName(), admin.getGender());
            ImageManager.loadUrlWithPlaceholder(context, iconView, admin.getHeadPhoto(), R.drawable.el_default_header_small, ImageManager.ImageType.SMALL);
        }

        @Override
        public void onClick(View v) {
            // The identity check ties the action to the button, and the null check means a click
            // on an empty row sends no request.
            if (v == followButton && !EmptyUtils.isNull(admin)) {
                ApiClient.getInstance().getUserApi()
                        .cancelAdmin(context, admin.getUserId(), roomId, new ApiResponseListener<String>() {
                            @Override
                            public void handleResult(String s, VolleyError error) {
                                if (error == null) {
                                    ToastUtil.showShortToast(R.string.admin_action_sheet_remove_admin_list_succ);
                                    // The list may have been emptied or changed while the request
                                    // was in flight, so the entry is removed only if it is still
                                    // present; remove(Object) drops the first element equal to it.
                                    if (EmptyUtils.isNotEmpty(admins)&&admins.contains(admin)){
                                        admins.remove(admin);
                                        notifyDataSetChanged();
                                    }
                                }
                            }
                        }.enableErrorToast());
            }
        }
    }
}
