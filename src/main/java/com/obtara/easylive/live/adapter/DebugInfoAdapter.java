/*
 * Shows debug text lines, one TextView row per string. setMessages copies the given strings into a
 * list the adapter owns and then redraws, so later changes to the caller's list do not change what
 * is shown.
 */
package com.obtara.easylive.live.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortavio.live.R;
import com.obtara.easylive.utils.AppContextHolder;

import java.util.ArrayList;
import java.util.List;

public class DebugInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Owned by the adapter and refilled only through setMessages; it is protected, so subclasses
     * can read it.
     */
    protected final List<String> messages = new ArrayList<>();
    private LayoutInflater inflater;

    public DebugInfoAdapter(){
        // The inflater comes from the app-wide context, so the adapter can be built without an
        // activity context.
        inflater = (LayoutInflater) AppContextHolder.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is inflated with no parent, so the root's layout params are not resolved against
        // the RecyclerView.
        return new DebugInfoViewHolder(inflater.inflate(R.layout.el_debug_info_item, null, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (position > messages.size()) {
            return;
        }
        String info = messages.get(position);
        DebugInfoViewHolder viewHolder = ((DebugInfoViewHolder) holder);
        viewHolder.textView.setText(info);
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    public void setMessages(List<String> messages) {
        // Clearing and then adding keeps the same list instance. If the adapter's own messages
        // list were passed in, it would be emptied before the copy.
        DebugInfoAdapter.this.messages.clear();
        DebugInfoAdapter.this.messages.addAll(messages);
        notifyDataSetChanged();
    }

    private class DebugInfoViewHolder extends RecyclerView.ViewHolder{

        TextView textView;

        DebugInfoViewHolder(View itemView){
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.debug_info_item_tv);
        }
    }
}
