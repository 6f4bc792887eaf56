/*
 * Wraps a generated data-binding object for an online angel row and hands its root view to
 * RecyclerView, so the adapter binds through the binding field.
 */
package com.obtara.easylive.live.view;

import android.support.v7.widget.RecyclerView;

import com.tortavio.live.databinding.ElLiveRoomOnlineAngelItemBinding;

public class OnlineAngelViewHolder extends RecyclerView.ViewHolder {

    public ElLiveRoomOnlineAngelItemBinding binding;

    public OnlineAngelViewHolder(ElLiveRoomOnlineAngelItemBinding binding) {
        super(binding.getRoot());
        this.binding = binding;
    }

}
