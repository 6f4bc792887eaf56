/*
 * Feeds PKFriend rows to a RecyclerView, on top of BaseRecyclerAdapter, which maps adapter
 * positions to data positions and creates the other view types. setFriends replaces the whole list
 * and redraws it. Each row is bound to its friend, the shared selection listener, and icons for
 * anchor level and gender.
 */
package com.obtara.easylive.live.pkdialog.adapter;

import android.app.Activity;
import android.databinding.DataBindingUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.tortavio.live.R;
import com.tortavio.live.databinding.ElItemPkFriendBinding;
import com.obtara.easylive.live.pkdialog.PkFriendDialog;
import com.obtara.easylive.model.PKFriend;
import com.obtara.easylive.ui.refresh.BaseRecyclerAdapter;
import com.obtara.easylive.utils.EmptyUtils;
import com.obtara.easylive.utils.LevelIconUtils;

import java.util.ArrayList;
import java.util.List;

public class PkFriendAdapter extends BaseRecyclerAdapter {

    private final PkFriendDialog.PkFriendListener listener;
    private List<PKFriend> friends = new ArrayList<>();

    public PkFriendAdapter(Activity context, PkFriendDialog.PkFriendListener listener) {
        super(context);
        this.listener = listener;
    }

    /**
     * A null list clears the rows rather than keeping the old ones. The given list's elements are
     * copied into the adapter's own list.
     */
    public void setFriends(List<PKFriend> friends) {
        if (friends == null) {
            this.friends.clear();
            notifyDataSetChanged();
        } else {
            this.friends.clear();
            this.friends.addAll(friends);
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // view types other than the friend item are created by the base adapter
        if (viewType != 2) {
            // Non-friend types are built by the base class's onCreateViewHolder.
            return super.onCreateViewHolder(parent, viewType);
        }
        // Inflated with a null parent, so layout params from the item layout's root are not
        // applied.
        ElItemPkFriendBinding binding = DataBindingUtil.inflate(LayoutInflater.from(context),
                R.layout.el_item_pk_friend, null, false);
        return new PkFriendViewHolder(binding);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (EmptyUtils.isEmpty(friends)) {
            return;
        }

        // getRealPosition converts the adapter position to a list index. The size check skips any
        // index past the end of friends.
        int currentPosition = getRealPosition(position);
        PkFriendViewHolder realHolder = (PkFriendViewHolder) holder;
        if (friends.size() > currentPosition) {
            realHolder.binding.setUserInfo(friends.get(currentPosition));
            realHolder.binding.setListener(listener);
            realHolder.binding.pkFriendUserLevelTv.setImageResource(LevelIconUtils.getAnchorLevelRes(friends.get(currentPosition).getAnchorLevel()));
            // Gender 1 shows the male icon; any other value, including 0, shows the female icon.
            realHolder.binding.pkFriendUserGenderIv.setImageResource(1 == friends.get(currentPosition).gender ?
                    R.drawable.el_icon_male : R.drawable.el_icon_female);
        }
    }


    @Override
    public int getDataCount() {
        // Only friend rows are counted here.
        return friends.size();
    }

    class PkFriendViewHolder extends RecyclerView.ViewHolder {
        ElItemPkFriendBinding binding;

        PkFriendViewHolder(ElItemPkFriendBinding binding) {
            super(binding.getRoot());
            this.binding = binding;

        }
    }
}
