/*
 * Wraps a generated data-binding object for an offline angel row and hands its root view to
 * RecyclerView, so the adapter binds through the binding field.
 */
package com.obtara.easylive.live.view;

import android.support.v7.widget.RecyclerView;

import com.tortavio.live.databinding.ElLiveRoomOfflineAngelItemBinding;

public class OfflineAngelViewHolder extends RecyclerView.ViewHolder {

    public ElLiveRoomOfflineAngelItemBinding binding;

    public OfflineAngelViewHolder(ElLiveRoomOfflineAngelItemBinding binding) {
        super(binding.getRoot());
        this.binding = binding;
    }

}
