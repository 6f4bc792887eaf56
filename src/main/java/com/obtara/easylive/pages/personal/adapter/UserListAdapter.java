/*
 * List adapter for users with two row kinds: an empty-state message and a user row with avatar,
 * user level icon and nickname. setUsers or addUsers change the list and notify, getItemViewType
 * chooses the row kind, and getView binds each row through a holder kept in the view's tag. Taps
 * open the user's page through SchemeRouter, and long presses go to an ItemLongClickListener along
 * with the pressed view.
 */
package com.obtara.easylive.pages.personal.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtara.easylive.appunion.R;
import com.obtara.easylive.model.BaseUserInfo;
import com.obtara.easylive.net.manager.ImageManager;
import com.obtara.easylive.utils.CommonUtil;
import com.obtara.easylive.utils.EmptyUtils;
import com.obtara.easylive.utils.LevelIconUtils;
import com.obtara.easylive.utils.SchemeRouter;

import java.util.ArrayList;
import java.util.List;

public class UserListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<BaseUserInfo> users;

    private String emptyText;

    public UserListAdapter(Context context) {
        this.users = new ArrayList<BaseUserInfo>();

        this.context = context;
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * A null list is ignored and the previous entries stay shown; otherwise the entries are
     * replaced in place.
     */
    public void setUsers(List<BaseUserInfo> list) {
        if(list != null) {
            users.clear();
            users.addAll(list);
            notifyDataSetChanged();
        }
    }

    public void addUsers(List<BaseUserInfo> list) {
        if(users == null) {
            users = new ArrayList<>();
        }
        users.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        if(EmptyUtils.isEmpty(users)){
            return 0;
        }
        // A placeholder on the first entry turns every row into the empty message; otherwise every
        // row is a user row. There is no footer type here, matching the two types from
        // getViewTypeCount.
        if(CommonUtil.isEmpty(users.get(0).getPlaceholder())){
            return 1;
        }else{
            return 0;
        }
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final BaseUserInfo user = users.get(position);
        if(getItemViewType(position) == 0){
            EmptyHolder emptyHolder;
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.el_empty_layout_gray, null);
                emptyHolder = new EmptyHolder(view);
                view.setTag(emptyHolder);
            } else {
                emptyHolder = (EmptyHolder) view.getTag();
            }
            // When emptyText is empty, the shared empty_common string resource is shown instead.
            if(CommonUtil.isEmpty(emptyText)){
                emptyHolder.textView.setText(context.getString(com.tortavio.live.R.string.empty_common));
            }else {
                emptyHolder.textView.setText(emptyText);
            }
        }else {
            AngelHolder holder;
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.el_personal_list_item_angels, null);
                holder = new AngelHolder(view);
                view.setTag(holder);
            } else {
                holder = (AngelHolder) view.getTag();
            }


            ImageManager.loadUrlWithPlaceholder(context, holder.iconView, user.getHeadPhoto(),R.drawable.el_default_header, ImageManager.ImageType.TINY);
            // Always shows the user level icon, with no comparison against the anchor level.
            holder.levelView.setImageResource(LevelIconUtils.getUserLevelRes(user.getUserLevel()));

            LevelIconUtils.setNicknameWithGuardAndGender(context, holder.nameView, user.getAngellevel(), user.getGender(), user.getNickName());

            // The row position is kept as the tag of the clickable layout and read back when
            // clicked, so a recycled layout opens the user at the position it was last bound to.
            holder.fansLayout.setTag(position);
            holder.fansLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The context must be an Activity for this cast.
                    SchemeRouter.openMyLiveWeex((Activity) context, users.get((int) view.getTag()).getUserId());

                }

            });

            holder.fansLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (itemLongClickListener != null){
                        // The listener receives the layout itself, whose tag holds the row
                        // position set during binding.
                        itemLongClickListener.onItemLongClick(v);
                    }
                    // Returning true consumes the long press, so no click follows it.
                    return true;
                }
            });
        }
        return view;
    }

    private class AngelHolder {
        public AngelHolder(View convertView) {
            iconView = (ImageView)convertView.findViewById(R.id.personal_item_user_icon_iv);
            nameView = (TextView)convertView.findViewById(R.id.personal_item_user_name_tv);
            fansLayout = (RelativeLayout) convertView.findViewById(R.id.personal_item_fans_rl);
            levelView = (ImageView)convertView.findViewById(R.id.personal_item_angels_level_icon);

        }
        ImageView iconView;
        TextView nameView;
        RelativeLayout fansLayout;
        ImageView levelView;
    }

    private class EmptyHolder {
        EmptyHolder(View convertView) {
            textView = (TextView)convertView.findViewById(R.id.empty_tv);

        }
        TextView textView;
    }

    private ItemLongClickListener itemLongClickListener;

    public interface ItemLongClickListener{
        /**
         * Implementations can read the row position from the view's tag, which getView sets to an
         * Integer.
         */
        void onItemLongClick(View v);
    }
}
