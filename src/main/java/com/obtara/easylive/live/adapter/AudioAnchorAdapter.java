/*
 * Binds the seats of an audio live room, one data-bound item per MCUser, and forwards seat clicks
 * to an OnItemActionListener together with the whole user list. A full bind sets the user and a
 * click handler on the generated binding. A partial bind is driven by a string payload and changes
 * only one part of the item: the mute icon, a heart-value animation or a speaking-wave animation.
 * The payload strings checked below must match those passed with notifyItemChanged; an
 * unrecognised payload changes nothing.
 */
package com.obtara.easylive.live.adapter;

import android.databinding.DataBindingUtil;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.tortavio.live.R;
import com.tortavio.live.databinding.ElAudioLiveRoomAnchorItemBinding;
import com.obtara.easylive.live.view.AudioAnchorViewHolder;
import com.obtara.easylive.model.mc.MCUser;
import com.obtara.easylive.utils.AppContextHolder;

import java.util.List;

public class AudioAnchorAdapter extends RecyclerView.Adapter {

    private List<MCUser> users;
    private OnItemActionListener listener;
    /**
     * Shared by all holders, not kept per seat: each wave payload flips it, so successive wave
     * updates alternate between the two wave views across the whole list.
     */
    private int waveToggle = 0;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((AudioAnchorViewHolder) holder, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        // RecyclerView calls this overload for every bind, so bindPartial routes the no-payload
        // case back to bindItem.
        bindPartial((AudioAnchorViewHolder) holder, position, payloads);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        return createAnchorViewHolder(parent, type);
    }

    public void setListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    public interface OnItemActionListener {
        /**
         * Receives the item's root view, the clicked user and the adapter's full list.
         */
        void onItemAction(View userParent, MCUser user, List<MCUser> users);
    }

    public void setUsers(List<MCUser> users) {
        this.users = users;
        notifyDataSetChanged();
    }

    public List<MCUser> getUsers() {
        return users;
    }

    public AudioAnchorViewHolder createAnchorViewHolder(ViewGroup parent, int type) {
        // Inflated with attachToRoot false so that RecyclerView can attach the view itself.
        ElAudioLiveRoomAnchorItemBinding binding = (ElAudioLiveRoomAnchorItemBinding) DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.el_audio_live_room_anchor_item, parent, false);
        return new AudioAnchorViewHolder(binding);
    }

    public void bindItem(AudioAnchorViewHolder holder, int position) {
        if (holder == null) {
            return;
        }
        // Positions past the end of the list are skipped rather than throwing.
        if (users.size() > position) {
            MCUser mcUser = users.get(position);
            bindUser(holder, mcUser);
        }
    }

    private void bindUser(AudioAnchorViewHolder holder, MCUser mcUser) {
        if (mcUser != null) {
            holder.binding.setMcUser(mcUser);
            // A new listener on each bind captures the current user, so a recycled holder never
            // reports the user it showed before.
            holder.binding.setListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemAction(holder.binding.getRoot(), mcUser, users);
                    }
                }
            });
            // Applies the bindings immediately instead of on the next frame, so a recycled item
            // does not briefly show the previous user.
            holder.binding.executePendingBindings();

        }
    }


    public void bindPartial(AudioAnchorViewHolder holder, int position, List<Object> payloads) {
        if (payloads.isEmpty()) {
            bindItem(holder, position);
        } else {
            // Only the first payload is read; any further payloads in the same batch are ignored.
            String p = payloads.get(0).toString();
            MCUser mcUser = users.get(position);
            if (p.equals("refresh_mute_status")) {
                Log.i("clm_gg", "refresh_mute_status = " + mcUser.muteStatus);
                // A muteStatus of 0 hides the mute icon; any other value shows it.
                holder.binding.audioLiveAnchorMuteIv.setVisibility(mcUser.muteStatus == 0 ? View.GONE : View.VISIBLE);
            } else if (p.equals("refresh_beckoninglist")) {
                startHeartAnimation(holder, mcUser);
            } else if (p.equals("refresh_mute_animation")) {
                // Example: from 0, the first wave payload gives 1 and starts the second wave view;
                // the next payload gives 0 and starts the first.
                waveToggle = (waveToggle + 1) % 2;
                if (waveToggle == 0) {
                    holder.binding.audioLiveAnchorWaveFl1.start();
                } else {
                    holder.binding.audioLiveAnchorWaveFl2.start();
                }
            }
        }
    }

    private void startHeartAnimation(AudioAnchorViewHolder holder, MCUser mcUser) {
        Animation heartScale = AnimationUtils.loadAnimation(AppContextHolder.getAppContext(), R.anim.el_audio_ml_heart_scale);
        // If a previous heart animation is still running, it is cut short and the shown value
        // jumps to the current heartbeat value, so two animations never overlap.
        if (holder.binding.audioLiveAnchorHeartBeatingValueTv.getAnimation() != null) {
            holder.binding.audioLiveAnchorHeartBeatingValueTv.clearAnimation();
            holder.binding.audioLiveAnchorHeartBeatingValueTv.setText(String.valueOf(mcUser.heartbeatvalue));
            holder.binding.audioLiveAnchorHeartBeatingValueTv1.clearAnimation();
            holder.binding.audioLiveAnchorHeartBeatingValueTv1.setVisibility(View.GONE);
        }
        holder.binding.audioLiveAnchorHeartBeatingValueIv.clearAnimation();
        holder.binding.audioLiveAnchorHeartBeatingValueIv.startAnimation(heartScale);
        holder.binding.audioLiveAnchorHeartBeatingValueTv1.setVisibility(View.VISIBLE);
        holder.binding.audioLiveAnchorHeartBeatingValueTv1.setText(String.valueOf(mcUser.heartbeatvalue));
        // The value animations start in a one-shot pre-draw callback, after the new text has been
        // laid out; the callback removes itself so it fires only once.
        holder.binding.audioLiveAnchorHeartBeatingValueTv1.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                holder.binding.audioLiveAnchorHeartBeatingValueTv1.getViewTreeObserver().removeOnPreDrawListener(this);
                Animation in = AnimationUtils.loadAnimation(AppContextHolder.getAppContext(), R.anim.el_audio_ml_heart_value_in);
                in.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // When the incoming value finishes, the main text takes over the new value
                        // and the overlay copy is hidden again.
                        holder.binding.audioLiveAnchorHeartBeatingValueTv.setText(String.valueOf(mcUser.heartbeatvalue));
                        holder.binding.audioLiveAnchorHeartBeatingValueTv.clearAnimation();
                        holder.binding.audioLiveAnchorHeartBeatingValueTv1.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                holder.binding.audioLiveAnchorHeartBeatingValueTv1.startAnimation(in);
                Animation out = AnimationUtils.loadAnimation(AppContextHolder.getAppContext(), R.anim.el_audio_ml_heart_value_out);
                holder.binding.audioLiveAnchorHeartBeatingValueTv.startAnimation(out);
                // Returning false cancels this drawing pass, so the frame is redrawn with both
                // animations already running.
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return users == null ? 0 : users.size();
    }

}
