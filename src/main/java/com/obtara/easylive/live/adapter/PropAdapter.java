/*
 * Shows props as a row of images and reports clicks to a PropClickListener. Each SelectableItem
 * supplies its drawable resource id through its count field, and its selected flag decides whether
 * the row gets a ring background. The listener receives the adapter, the clicked row view and the
 * item. Selection lives in the items, so a change appears only after the list is set or refreshed.
 */
package com.obtara.easylive.live.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tortavio.live.R;
import com.obtara.easylive.model.live.SelectableItem;
import com.obtara.easylive.ui.refresh.BaseRecyclerAdapter;
import com.obtara.easylive.utils.EmptyUtils;

import java.util.List;

public class PropAdapter extends BaseRecyclerAdapter {

    private List<SelectableItem> props;
    private PropClickListener listener;

    public PropAdapter(Activity activity) {
        super(activity);
    }

    public void setProps(List<SelectableItem> props) {
        this.props = props;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent, int type) {
        switch (type) {
            case 2:
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.el_live_room_anchor_prop_item, null);
                return new PropViewHolder(itemView);
            default:
                // View types other than 2 are left to the base adapter's onCreateViewHolder.
                return super.onCreateViewHolder(parent, type);
        }
    }

    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((PropViewHolder) holder).bindProp(props.get(getRealPosition(position)));
    }

    @Override
    public int getDataCount() {
        return EmptyUtils.isNotEmpty(props) ? props.size() : 0;
    }

    public PropAdapter setListener(PropClickListener listener) {
        this.listener = listener;
        // Returns this so the call can be chained after construction.
        return this;
    }

    public interface PropClickListener {
        void onPropClick(BaseRecyclerAdapter adapter, View view, SelectableItem item);
    }

    public class PropViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public final ImageView imageView;
        private SelectableItem prop;
        private final View root;

        public PropViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image_tip);
            root = itemView;
            itemView.setOnClickListener(this);
        }

        public void bindProp(SelectableItem prop) {
            this.prop = prop;
            // count is used as the drawable resource id here, not as a quantity.
            imageView.setImageResource(this.prop.count);
            // Passing 0 removes the background, so a deselected recycled row loses the ring.
            root.setBackgroundResource(this.prop.getSelected() ? R.drawable.el_live_room_anchor_prop_item_round : 0);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // The listener gets the adapter that owns the row; v is the whole row, since only
                // itemView has this listener.
                listener.onPropClick(PropAdapter.this, v, prop);
            }
        }
    }

}
