/*
 * Wraps a generated data-binding object for an audio-room anchor row and hands its root view to
 * RecyclerView, so the adapter binds through the binding field.
 */
package com.obtara.easylive.live.view;

import android.support.v7.widget.RecyclerView;

import com.tortavio.live.databinding.ElAudioLiveRoomAnchorItemBinding;

public class AudioAnchorViewHolder extends RecyclerView.ViewHolder {

    public ElAudioLiveRoomAnchorItemBinding binding;

    public AudioAnchorViewHolder(ElAudioLiveRoomAnchorItemBinding binding) {
        super(binding.getRoot());
        this.binding = binding;
    }
}
