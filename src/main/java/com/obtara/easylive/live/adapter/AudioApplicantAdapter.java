/*
 * Lists applicants for an audio-room link in order, each with avatar, gender-styled nickname,
 * level icon, a 1-based rank and an accept button. The accept button passes the bound MCUser to a
 * UserUpdateListener set through setListener. The adapter never changes the user's status itself.
 * A row shows as accepted only after status 3 reaches the data and the list is set or refreshed
 * again.
 */
package com.obtara.easylive.live.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortavio.live.R;
import com.obtara.easylive.live.agora.listener.UserUpdateListener;
import com.obtara.easylive.model.mc.MCUser;
import com.obtara.easylive.net.manager.ImageManager;
import com.obtara.easylive.ui.refresh.BaseRecyclerAdapter;
import com.obtara.easylive.utils.EmptyUtils;
import com.obtara.easylive.utils.LevelIconUtils;

import java.util.List;

public class AudioApplicantAdapter extends BaseRecyclerAdapter {
    private List<MCUser> applicants;
    /**
     * Optional; until it is set, accept clicks are ignored.
     */
    private UserUpdateListener listener;
    public AudioApplicantAdapter(Activity activity) {
        super(activity);
    }

    public void setListener(UserUpdateListener listener) {
        this.listener = listener;
    }

    public void setApplicants(List<MCUser> applicants) {
        this.applicants = applicants;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent, int type) {
        switch (type) {
            // Only view type 2 builds an applicant row; other types return null.
            case 2:
                View itemView = LayoutInflater.from(context)
                        .inflate(R.layout.el_audio_anchor_lianmai_applicants_item, null);
                return new AudioApplicantViewHolder(itemView);
            default:
                return null;
        }
    }

    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((AudioApplicantViewHolder) holder).bindApplicant(applicants.get(position), position);
    }

    @Override
    public int getDataCount() {
        return EmptyUtils.isEmpty(applicants) ? 0 : applicants.size();
    }

    class AudioApplicantViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView avatarView;
        private TextView nameView;
        private TextView acceptButton;
        private TextView rankView;
        private ImageView levelIconView;

        private MCUser applicant;


        public AudioApplicantViewHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.audio_lianmai_item_headphoto_iv);
            nameView = itemView.findViewById(R.id.audio_lianmai_item_name_tv);
            rankView = itemView.findViewById(R.id.audio_lianmai_item_rank_tv);
            levelIconView = itemView.findViewById(R.id.audio_lianmai_item_level_iv);
            acceptButton = itemView.findViewById(R.id.audio_lianmai_item_accept_tv);
            acceptButton.setOnClickListener(this);
        }

        private void bindApplicant(MCUser applicant, int position) {
            this.applicant = applicant;
            // For a null entry, the stored applicant stays null and the views keep whatever a
            // previous bind left in them.
            if (EmptyUtils.isNull(applicant)) {
                return;
            }
            LevelIconUtils.setNicknameWithGender(context, nameView, applicant.nickname, applicant.gender);
            levelIconView.setImageResource(LevelIconUtils.getUserLevelRes(applicant.getUserLevel()));
            ImageManager.loadUrlWithPlaceholder(context, avatarView, applicant.headphoto,
                    R.drawable.el_default_header_small, ImageManager.ImageType.SMALL);
            // Example: position 0 shows rank "1".
            rankView.setText(String.valueOf(position+1));

            // Status 3 shows the already-accepted label and blocks clicks. Any other status
            // restores the red, clickable accept button, which recycled holders need.
            if (applicant.status == 3) {
                acceptButton.setBackgroundResource(R.drawable.el_corner_already_follow_btn);
                acceptButton.setClickable(false);
                acceptButton.setText(R.string.el_audio_lianmai_item_accept_already);
            } else {
                acceptButton.setBackgroundResource(R.drawable.el_corner_red_bg);
                acceptButton.setClickable(true);
                acceptButton.setText(R.string.el_audio_lianmai_item_accept);
            }
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.audio_lianmai_item_accept_tv) {
                // Hands over the applicant bound at click time, which is null for an empty entry.
                if (listener != null)
                    listener.onUserUpdated(applicant);
            }
        }
    }


}
