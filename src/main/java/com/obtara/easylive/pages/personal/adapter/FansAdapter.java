/*
 * List adapter for a user's fans that draws each entry as an empty-state message, a fan row or a
 * footer notice. getItemViewType picks the row kind from the users list, and getView inflates or
 * reuses a holder for that kind and binds it. setUsers and addUsers change the list and call
 * notifyDataSetChanged so the list redraws. Tapping a fan opens that user's page through
 * SchemeRouter, and a long press goes to the ItemLongClickListener the caller set.
 */
package com.obtara.easylive.pages.personal.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class FansAdapter extends BaseAdapter {

    private Context context;
    /**
     * Created in the constructor and changed in place by setUsers and addUsers; getCount is its
     * size, so an empty list shows no rows at all.
     */
    private ArrayList<BaseUserInfo> users;
    /**
     * When this is empty, the empty row falls back to the shared empty_common string resource.
     */
    private String emptyText;

    public FansAdapter(Context context) {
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
     * A null list is ignored and the current entries stay; otherwise the entries are replaced in
     * place.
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
        // Matches the three values getItemViewType returns: 0 for empty, 1 for fan and 2 for
        // footer.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        if(EmptyUtils.isEmpty(users)){
            return 0;
        }
        // A placeholder on the first entry marks the whole list as an empty state, so every row is
        // type 0. Otherwise only the last row can be the footer, when its userId is -1 or -2. For
        // example, with 5 entries and entry 4 having userId -1, position 4 is type 2 and positions
        // 0 to 3 are type 1.
        if(CommonUtil.isEmpty(users.get(0).getPlaceholder())){
            if(position == users.size() - 1 && (users.get(users.size() - 1).userId == -1 || users.get(users.size() - 1).userId == -2)){
                return 2;
            }
            return 1;
        }else{
            return 0;
        }
    }

    public List<BaseUserInfo> getUsers(){
        return users;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        BaseUserInfo user = users.get(position);
        // Holders are stored as view tags, so a recycled view of the same type is rebound without
        // another findViewById.
        if(getItemViewType(position) == 0){
            EmptyHolder emptyHolder;
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.el_empty_layout_gray, null);
                emptyHolder = new EmptyHolder(view);
                view.setTag(emptyHolder);
            } else {
                emptyHolder = (EmptyHolder) view.getTag();
            }
            if(CommonUtil.isEmpty(emptyText)){
                emptyHolder.textView.setText(context.getString(com.tortavio.live.R.string.empty_common));
            }else {
                emptyHolder.textView.setText(emptyText);
            }
        }else if(2 == getItemViewType(position)){
            // The footer row is built fresh on each call and the recycled view is ignored; it is a
            // 50dp grey bar with centred grey text.
            LinearLayout layout = new LinearLayout(context);
            layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, LevelIconUtils.dp2px(context,50)));
            TextView textView = new TextView(context);
            textView.setText("——  只展示用户的前1000名粉丝  ——");
            textView.setTextSize(14);
            textView.setTextColor(Color.rgb(153, 153, 153));
            layout.setBackgroundColor(Color.rgb(238, 238, 238));
            textView.setGravity(Gravity.CENTER);
            layout.addView(textView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
            return layout;
        }else {
            FanHolder holder;
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.el_personal_list_item_fans, null);
                holder = new FanHolder(view);
                view.setTag(holder);
            } else {
                holder = (FanHolder) view.getTag();
            }


            ImageManager.loadUrlWithPlaceholder(context, holder.iconView, user.getHeadPhoto(),R.drawable.el_default_header, ImageManager.ImageType.TINY);
            // Shows the user level icon when the user level is at least twice the anchor level,
            // else the anchor level icon. For example, user 10 and anchor 4 give 10 >= 8, so the
            // user icon shows; user 6 and anchor 4 give 6 < 8, so the anchor icon shows.
            if(user.getUserLevel() >= user.getAnchorLevel()*2){
                holder.levelView.setImageResource(LevelIconUtils.getUserLevelRes(user.getUserLevel()));
            }else{
                holder.levelView.setImageResource(LevelIconUtils.getAnchorLevelRes(user.getAnchorLevel()));
            }

            LevelIconUtils.setNicknameWithGuardAndGender(context, holder.nameView, user.getAngellevel(), user.getGender(), user.getNickName());
            holder.fansLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The context must be an Activity for this cast; the id is read from the list
                    // at click time using the position captured when the row was bound.
                    com.obtara.easylive.utils.SchemeRouter.openMyLiveWeex((Activity) context, users.get(position).getUserId());
                }

            });
            holder.fansLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (listener != null){
                        listener.onItemLongClick(position);
                    }
                    // Returning true consumes the long press, so the click listener does not also
                    // fire.
                    return true;
                }
            });
        }
        return view;
    }

    private class FanHolder {
        public FanHolder(View convertView) {
            iconView = (ImageView)convertView.findViewById(R.id.personal_item_user_icon_iv);
            nameView = (TextView)convertView.findViewById(R.id.personal_item_user_name_tv);
            fansLayout = (RelativeLayout) convertView.findViewById(R.id.personal_item_fans_rl);
            levelView = (ImageView)convertView.findViewById(R.id.personal_item_fans_level);

        }
        ImageView iconView;
        TextView nameView;
        RelativeLayout fansLayout;
        ImageView levelView;
    }

    private class EmptyHolder {
        public EmptyHolder(View convertView) {
            textView = (TextView)convertView.findViewById(R.id.empty_tv);

        }
        TextView textView;
    }
    /**
     * Receives the long-pressed row's position; with none set, long presses are still consumed and
     * do nothing else.
     */
    private ItemLongClickListener listener;
    public void setListener(ItemLongClickListener listener) {
        this.listener = listener;
    }

    public interface ItemLongClickListener{
        void onItemLongClick(int position);
    }
}
