/*
 * Shows a list of payment options in a RecyclerView, one inflated row per PayTypeItem. Each row
 * takes its icon and title from the item's OrderType and its subtitle from the item's PayTypeInfo
 * description. All rows share one click listener, and each row's tag carries its OrderType so that
 * listener can tell which option was tapped.
 */
package com.obtara.easylive.golden.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortavio.live.R;
import com.obtara.easylive.golden.bean.PayTypeItem;

import java.util.List;

public class PayTypeAdapter extends RecyclerView.Adapter<PayTypeAdapter.PayTypeViewHolder> {

    private Context context;

    /**
     * Held by reference, so getItemCount and binding read the caller's list as it is now; changes
     * the caller makes only reach the screen after the adapter is notified.
     */
    private final List<PayTypeItem> payTypes;

    private final View.OnClickListener itemClickListener;

    public PayTypeAdapter(Context context, List<PayTypeItem> payTypes, View.OnClickListener itemClickListener) {
        this.context = context;
        this.payTypes = payTypes;
        this.itemClickListener = itemClickListener;
    }

    /**
     * Inflates with attachToRoot false because the RecyclerView attaches the row itself.
     */
    public PayTypeViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.el_dialog_pay_item, parent, false);
        PayTypeViewHolder viewHolder = new PayTypeViewHolder(v);
        return viewHolder;
    }

    @Override
    public PayTypeViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }


    public void bindData(PayTypeViewHolder holder, int position) {
        holder.icon.setImageResource(payTypes.get(position).orderType.iconResId);
        holder.title.setText(payTypes.get(position).orderType.title);
        holder.subtitle.setText(payTypes.get(position).info.desc);

        holder.itemView.setOnClickListener(itemClickListener);
        // The tag is the OrderType, not the item or the position, so the shared listener
        // identifies the choice through view.getTag().
        holder.itemView.setTag(payTypes.get(position).orderType);
    }

    @Override
    public void onBindViewHolder(PayTypeViewHolder holder, int position) {
        bindData(holder, position);
    }

    @Override
    public int getItemCount() {
        return payTypes.size();
    }

    public static class PayTypeViewHolder extends RecyclerView.ViewHolder {

        public ImageView icon;
        public TextView title, subtitle;

        public PayTypeViewHolder(View v) {
            super(v);
            icon = v.findViewById(R.id.gold_dialog_pay_item_icon);
            title = v.findViewById(R.id.gold_dialog_pay_item_title);
            subtitle = v.findViewById(R.id.gold_dialog_pay_item_subTitle);
        }
    }
}
