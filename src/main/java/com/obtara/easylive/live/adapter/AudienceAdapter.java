/*
 * Binds a collection of BaseUserInfo viewers into audience items, all built from one layout that
 * holds a normal avatar view and a "more" slot. Binding follows one of two paths, chosen by
 * isHostMode, which asks the hosting LiveBaseActivity for isFloatMode. In that mode every viewer
 * shows a rank text from its list position, and null entries turn into invite slots. Otherwise,
 * viewers whose getOrder is 1 to 3 get medal styling. Taps leave through two callbacks: an item
 * listener that receives the position, and an invite listener for empty slots.
 */
package com.obtara.easylive.live.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tortavio.live.R;
import com.obtara.easylive.live.LiveBaseActivity;
import com.obtara.easylive.live.view.AudienceViewHolder;
import com.obtara.easylive.model.BaseUserInfo;
import com.obtara.easylive.net.manager.ImageManager;

import java.util.Collection;
import java.util.Iterator;

/**
 * 观众列表适配器
 */
public class AudienceAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Any Collection is accepted, so entries are reached by iterating, not by index. A null entry
     * marks an empty slot in host mode.
     */
    private Collection<BaseUserInfo> users;
    private OnAudienceItemListener audienceListener;
    private OnInviteClickListener inviteListener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder comes from createAudienceViewHolder.
        bindAudienceItem((AudienceViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createAudienceViewHolder(parent, viewType);
    }

    public interface OnAudienceItemListener {
        void onAudienceItemClicked(int position);
    }

    public AudienceAdapter(Context context, Collection<BaseUserInfo> users) {
        this.context = context;
        this.users = users;
    }

    public void setItemListener(OnAudienceItemListener listener) {
        audienceListener = listener;
    }

    public void setInviteListener (OnInviteClickListener listener){
        this.inviteListener = listener;
    }

    private boolean isHostMode() {
        // Returns false when the context is null or is not a LiveBaseActivity, so other hosts
        // always take the normal ranking path.
        return context != null && context instanceof LiveBaseActivity ? ((LiveBaseActivity) context).isFloatMode() : false;
    }

    public AudienceViewHolder createAudienceViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.el_live_room_audience_item_f, parent, false);
        return new AudienceViewHolder(view);
    }

    public void bindAudienceItem(AudienceViewHolder holder, int position) {
        // Steps an iterator up to the position after checking the size. For example, position 3
        // skips three entries and reads the fourth.
        Iterator<BaseUserInfo> iterator = users.iterator();
        if (users.size() > position) {
            for (int i = 0; i < position; i++) {
                iterator.next();
            }
            BaseUserInfo user = iterator.next();
            if (user != null) {
                holder.normalItem.setVisibility(View.VISIBLE);
                holder.moreLayout.setVisibility(View.GONE);
                ImageManager.loadTypedUrl(context, holder.headImg, user.getHeadPhoto(), ImageManager.ImageType.SMALL);
                // A fresh listener is attached on each bind and captures this bind's position,
                // which is what the item listener receives.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (audienceListener != null) {
                            audienceListener.onAudienceItemClicked(position);
                        }
                    }
                });


                // In host mode the rank text uses position + 1, so the first item reads as rank 1
                // whatever getOrder returns.
                if (isHostMode()) {
                    showEmptyState(holder);
                    holder.rankText.setText(context.getResources().getString(R.string.live_rank_word, position + 1));
                } else {
                    int order = user.getOrder();
                    // Only orders 1 to 3 get medal styling; inside this range the switch default
                    // is never reached.
                    if (order >= 1 && order <= 3) {
                        showRankStyle(holder);
                        switch (order) {
                            case 1:
                                holder.top3Shape.setBackgroundResource(R.drawable.el_live_room_audience_item_circle_bg_1);
                                holder.rankImg.setBackgroundResource(R.drawable.el_audience_1);
                                break;
                            case 2:
                                holder.top3Shape.setBackgroundResource(R.drawable.el_live_room_audience_item_circle_bg_2);
                                holder.rankImg.setBackgroundResource(R.drawable.el_audience_2);
                                break;
                            case 3:
                                holder.top3Shape.setBackgroundResource(R.drawable.el_live_room_audience_item_circle_bg_3);
                                holder.rankImg.setBackgroundResource(R.drawable.el_audience_3);
                                break;
                            default:
                                //do nothing
                                break;
                        }
                    } else {
                        hideRankStyle(holder);
                        // Unranked viewers hide the rank text as well as the three rank views.
                        holder.rankText.setVisibility(View.GONE);
                    }
                }
            } else {
                // Outside host mode, a null entry leaves the holder's views as they are.
                if (isHostMode()) {
                    holder.moreLayout.setVisibility(View.VISIBLE);
                    holder.normalItem.setVisibility(View.GONE);
                    holder.moreLayout.setOnClickListener(emptySlotClickListener);
                }
            }
        }
    }

    /**
     * One listener is shared by all empty slots; it does nothing until setInviteListener has been
     * called.
     */
    private View.OnClickListener emptySlotClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(inviteListener != null){
                inviteListener.onInviteClick();
            }
        }
    };

    /**
     * Each of the three style helpers sets rankImg, top3Shape and rankLayout together, so every
     * bind fully decides their visibility whatever a recycled holder showed before.
     */
    private void showRankStyle(AudienceViewHolder holder) {
        holder.rankImg.setVisibility(View.VISIBLE);
        holder.top3Shape.setVisibility(View.VISIBLE);
        holder.rankLayout.setVisibility(View.GONE);
    }

    private void hideRankStyle(AudienceViewHolder holder) {
        holder.rankImg.setVisibility(View.GONE);
        holder.top3Shape.setVisibility(View.GONE);
        holder.rankLayout.setVisibility(View.GONE);
    }

    private void showEmptyState(AudienceViewHolder holder) {
        holder.rankImg.setVisibility(View.GONE);
        holder.top3Shape.setVisibility(View.GONE);
        holder.rankLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        // users is read without a null check, so the constructor needs a non-null collection.
        return users.size();
    }


    public interface OnInviteClickListener{
        void onInviteClick();
    }

}
