/*
 * Extends the rank list with a header row: view type 0 inflates a header holder whose text view
 * shows this adapter's title, and every other view type and position falls through to the
 * ranked-user handling in RankListAdapter. The header is switched on in the constructor, and
 * setTitle changes the shown text and refreshes the list.
 */
package com.obtara.easylive.main.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortavio.live.R;
import com.obtara.easylive.utils.CommonUtil;

/**
 * 带标题头部的排行榜列表
 */
public class HeaderRankAdapter extends RankListAdapter {
    private String title;
    public HeaderRankAdapter(Activity context, String title) {
        super(context,title);
        setShowHeader(true);
    }


    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            // 0: 头部
            case 0:
                return new HeaderHolder(LayoutInflater.from(context).inflate(R.layout.el_headerview_rank_activity,null));
            default:
                return  super.createItemViewHolder(parent,viewType);
        }

    }


    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // isHeader decides which holder this position received, so the cast to HeaderHolder
        // matches the holder created for view type 0.
        if (isHeader(position)) {
            ((HeaderHolder) holder).bind();
        } else {
            super.bindItemViewHolder(holder, position);
        }

    }

    class HeaderHolder extends RecyclerView.ViewHolder{
        private TextView titleView;
        public HeaderHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.header_view_rank_title);
        }
        public void bind(){
            titleView.setText(title);
            // When CommonUtil.isEmpty reports the title empty, the text view is set to GONE so the
            // header takes no space for it.
            titleView.setVisibility(CommonUtil.isEmpty(title) ? View.GONE  :View.VISIBLE);
        }

    }

    /**
     * Only this class's header title changes; the parent's private title, used in stats event
     * names, stays as given to the constructor.
     */
    public void setTitle(String title) {
       this.title = title;
        notifyDataSetChanged();
    }
}
