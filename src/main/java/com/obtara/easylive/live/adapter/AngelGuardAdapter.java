/*
 * Shows a list of AnchorGuard entries in a RecyclerView and picks a layout for each entry from its
 * itemType: 1 gets an online card, 2 gets a divider line, and any other value gets an offline
 * card. When the list uses a GridLayoutManager, a span lookup gives type-1 rows one span and every
 * other row three spans. As a result, online cards sit side by side, while lines and offline cards
 * take a wider row. setGuards swaps the list and redraws it. Each bound card gets the guard data,
 * a level badge from getGuardIcon and the listener set through setListener.
 */
package com.obtara.easylive.live.adapter;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tortavio.live.R;
import com.tortavio.live.databinding.ElLiveRoomOfflineAngelItemBinding;
import com.tortavio.live.databinding.ElLiveRoomOnlineAngelItemBinding;
import com.obtara.easylive.live.view.OfflineAngelViewHolder;
import com.obtara.easylive.live.view.OnlineAngelViewHolder;
import com.obtara.easylive.model.AnchorGuard;
import com.obtara.easylive.utils.LevelIconUtils;
import com.obtara.easylive.utils.ResourceUtils;

import java.util.Iterator;
import java.util.List;

public class AngelGuardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Held by reference and never copied; null counts as an empty list, because getItemCount
     * reports zero for it.
     */
    private List<AnchorGuard> guards;
    /**
     * The current value is handed to each card's binding at bind time, so changing it reaches only
     * cards bound afterwards.
     */
    private OnGuardClickListener listener;

    public void setListener(OnGuardClickListener listener) {
        this.listener = listener;
    }

    public interface OnGuardClickListener {
        void onGuardSelected(int uid);
    }

    public AngelGuardAdapter(Context context) {
        this.context = context;
    }

    /**
     * The given list becomes the backing list itself, so later edits to it show only after another
     * notify call.
     */
    public void setGuards(List<AnchorGuard> guards) {
        this.guards = guards;
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // The span lookup is installed only for a GridLayoutManager; any other layout manager
        // keeps its own sizing.
        if (layoutManager instanceof GridLayoutManager) {
            ((GridLayoutManager) layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Example: itemType 1 returns span 1, so three online cards can share a row;
                    // types 2 and 3, or any other value, return 3.
                    int type = getItemViewType(position);
                    return type != 1 ? 3 : 1;
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 1 builds a data-bound online card, 2 builds a plain divider line, and 3 builds
        // an offline card.
        if (viewType == 1) {
            ElLiveRoomOnlineAngelItemBinding itemBinding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.el_live_room_online_angel_item, parent, false);
            return new OnlineAngelViewHolder(itemBinding);
        } else if (viewType == 2) {
            View lineView = LayoutInflater.from(context).inflate(R.layout.el_live_room_angel_line_item, parent, false);
            // The divider has no data, so an anonymous plain ViewHolder is enough;
            // onBindViewHolder leaves it alone because it matches neither card holder class.
            return new RecyclerView.ViewHolder(lineView) {
            };
        } else if (viewType == 3) {
            ElLiveRoomOfflineAngelItemBinding itemBinding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.el_live_room_offline_angel_item, parent, false);
            return new OfflineAngelViewHolder(itemBinding);
        } else {
            // Any unknown view type falls back to the offline card layout, the same as type 3.
            ElLiveRoomOfflineAngelItemBinding itemBinding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.el_live_room_offline_angel_item, parent, false);
            return new OfflineAngelViewHolder(itemBinding);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Reaches the entry by stepping an iterator instead of calling get. The size check comes
        // first so that next() never runs past the end. For example, position 2 skips two entries
        // and reads the third.
        Iterator<AnchorGuard> iterator = guards.iterator();
        if (guards.size() > position) {
            for (int i = 0; i < position; i++) {
                iterator.next();
            }
            AnchorGuard guard = iterator.next();
            // A null entry is skipped, and the holder keeps whatever it showed before.
            if (guard != null) {
                if (holder instanceof OnlineAngelViewHolder) {
                    OnlineAngelViewHolder viewHolder = (OnlineAngelViewHolder) holder;
                    viewHolder.binding.setInfo(guard);
                    viewHolder.binding.setAngelLevelRes(ResourceUtils.getDrawable(getGuardIcon(guard.angellevel)));
                    viewHolder.binding.setListener(listener);
                } else if (holder instanceof OfflineAngelViewHolder) {
                    OfflineAngelViewHolder viewHolder = (OfflineAngelViewHolder) holder;
                    viewHolder.binding.setInfo(guard);
                    viewHolder.binding.setAngelLevelRes(ResourceUtils.getDrawable(getGuardIcon(guard.angellevel)));
                    viewHolder.binding.setListener(listener);
                    // Only offline cards also show the user level badge.
                    viewHolder.binding.setUserLevel(ResourceUtils.getDrawable(LevelIconUtils.getUserLevelRes(guard.getUserLevel())));
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return guards == null ? 0 : guards.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The entry's own itemType decides both its layout here and its span width in the grid
        // lookup.
        return guards.get(position).itemType;
    }

    /**
     * Levels 2 and 3 get their own badges; level 1 and any other value, such as 0 or a negative,
     * keep the default el_guard_yin icon.
     */
    private int getGuardIcon(int level) {
        int icon = R.drawable.el_guard_yin;
        if (level == 1) {
            icon = R.drawable.el_guard_yin;
        } else if (level == 2) {
            icon = R.drawable.el_guard_jin;
        } else if (level == 3) {
            icon = R.drawable.el_guard_zuan;
        }
        return icon;
    }
}
