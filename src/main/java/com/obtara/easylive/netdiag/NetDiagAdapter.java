/*
 * RecyclerView adapter that shows network diagnostic result strings, one TextView row per string.
 * onCreateViewHolder and onBindViewHolder hand off to createItemHolder and bindItem, which inflate
 * the row layout and set the text for that position. setItems replaces the whole list and redraws
 * every row.
 */
package com.obtara.easylive.netdiag;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obtara.easylive.appunion.R;

import java.util.ArrayList;
import java.util.List;

public class NetDiagAdapter extends RecyclerView.Adapter {
    /**
     * Starts empty, so getItemCount returns 0 before setItems; setItems stores the caller's list
     * itself, not a copy.
     */
    private List<String> items = new ArrayList<>();
    private Context context;


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast requires every holder to come from createItemHolder.
        bindItem((ResultViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    static class ResultViewHolder extends RecyclerView.ViewHolder {
        private TextView descView;

        ResultViewHolder(View itemView) {
            super(itemView);
            descView = (TextView) itemView.findViewById(R.id.result_desc);

        }
    }

    public NetDiagAdapter(Context context) {
        this.context = context;
    }

    public ResultViewHolder createItemHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent means layout parameters set on the row's root in XML are
        // not applied.
        final View view = LayoutInflater.from(context).inflate(R.layout.el_personal_test_network_list_item, null);
        return new ResultViewHolder(view);
    }

    public void bindItem(ResultViewHolder holder, int position) {
        bindText(position, holder);
    }


    private void bindText(int position, ResultViewHolder holder) {
        String item = items.get(position);
        holder.descView.setText(item);
    }


    /**
     * The list must not be null, because getItemCount calls size() on it.
     */
    public void setItems(List<String> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
