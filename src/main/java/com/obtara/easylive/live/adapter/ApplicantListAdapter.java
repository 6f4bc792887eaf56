/*
 * Lists users who asked to link with the anchor, ranked by list order. Each row shows an avatar, a
 * shortened nickname, level and relationship icons, the coin cost, an audio or video type icon and
 * a connect button. Clicking the button hands the applicant to the LinkListener together with a
 * ConnectionListener. When the link reports onConnected, the applicant's status is set to 3 and
 * the whole list is redrawn, which puts that row's button into the grey, non-clickable connected
 * state. The listener is fixed at construction and may be null, in which case clicks do nothing.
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
import com.obtara.easylive.live.agora.listener.ConnectionListener;
import com.obtara.easylive.live.agora.listener.LinkListener;
import com.obtara.easylive.model.mc.MCUser;
import com.obtara.easylive.net.manager.ImageManager;
import com.obtara.easylive.ui.refresh.BaseRecyclerAdapter;
import com.obtara.easylive.utils.EmptyUtils;
import com.obtara.easylive.utils.LevelIconUtils;

import java.util.List;

public class ApplicantListAdapter extends BaseRecyclerAdapter {
    private final LinkListener listener;
    private List<MCUser> applicants;

    public void setApplicants(List<MCUser> applicants) {
        this.applicants = applicants;
        notifyDataSetChanged();
    }

    public ApplicantListAdapter(Activity activity, LinkListener listener) {
        super(activity);
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent, int type) {
        switch (type) {
            // Only view type 2 builds an applicant row; other types return null.
            case 2:
                View itemView = LayoutInflater.from(context)
                        .inflate(R.layout.el_anchor_lianmai_applicants_item, null);
                return new ApplicantViewHolder(itemView);
            default:
                return null;
        }
    }

    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ApplicantViewHolder) holder).bindApplicant(applicants.get(position), position);
    }

    @Override
    public int getDataCount() {
        if (EmptyUtils.isEmpty(applicants)) {
            return 0;
        }
        return applicants.size();
    }


    class ApplicantViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView iconView;
        private TextView sayView;
        private TextView nameView;
        private TextView followButton;
        private TextView rankView;
        private TextView relationshipView;
        private ImageView levelIconView;
        private ImageView typeIconView;
        private MCUser applicant;

        public ApplicantViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.user_icon);
            sayView = itemView.findViewById(R.id.user_say);
            nameView = itemView.findViewById(R.id.user_name);
            followButton = itemView.findViewById(R.id.button_follow);
            rankView = itemView.findViewById(R.id.user_rank_live);
            relationshipView = itemView.findViewById(R.id.user_relationship);
            levelIconView = itemView.findViewById(R.id.user_level_icon);
            followButton.setOnClickListener(this);
            typeIconView = itemView.findViewById(R.id.type_img);
        }

        private void bindApplicant(MCUser applicant, int position) {
            // The default label is set before the null check, so rows with a null applicant still
            // show it; the connected branch below replaces it.
            followButton.setText(R.string.button_anchor_livemicro);
            this.applicant = applicant;
            if (EmptyUtils.isNull(applicant)) {
                return;
            }
            // The truncation is written back into the MCUser itself, so anything else reading that
            // object sees the short name too. Example: "StarlightFan" becomes "Starli..."; a
            // rebind gives the same string, since its first six characters are kept.
            if (applicant.nickname != null && applicant.nickname.length() > 6) {
                applicant.nickname = applicant.nickname.substring(0, 6) + "...";
            }
            nameView.setText(applicant.nickname);
            levelIconView.setImageResource(LevelIconUtils.getUserLevelRes(applicant.getUserLevel()));
            LevelIconUtils.setRelationIconText(context, relationshipView, applicant.relationshipLevel);
            ImageManager.loadUrlWithPlaceholder(context, iconView, applicant.headphoto,
                    R.drawable.el_default_header_small, ImageManager.ImageType.SMALL);
            // With 0 coins the cost line is cleared.
            if (applicant.coins != 0) {
                // The localized pattern receives the coin count as its format argument.
                sayView.setText(String.format(context.getString(R.string.el_anchor_lianmai_list_costs), applicant.coins));
            } else {
                sayView.setText("");
            }
            // Rank is 1-based: position 0 shows "1".
            rankView.setText(String.valueOf(position + 1));
            // Both branches set background, text colour and clickability, because a recycled
            // holder keeps the look of the row it showed before.
            if (applicant.status == 3) {
                followButton.setBackgroundResource(R.drawable.el_corner_already_follow_btn);
                followButton.setTextColor(context.getResources().getColor(R.color.el_white));
                followButton.setClickable(false);
                followButton.setText(R.string.button_anchor_connect);
            } else {
                followButton.setBackgroundResource(R.drawable.el_corner_follow_btn);
                followButton.setTextColor(context.getResources().getColor(R.color.el_follow_btn_bg));
                followButton.setClickable(true);
            }
            // Type 1 shows the audio icon; every other value, including 0, shows the video icon.
            if (applicant.type == 1) {
                typeIconView.setImageResource(R.drawable.ic_type_audio);
            } else {
                typeIconView.setImageResource(R.drawable.ic_type_video);
            }
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.button_follow) {
                if (listener != null) {
                    // The applicant is captured now, so the callback marks the user that was
                    // clicked even if this holder is rebound to another row before the link
                    // completes.
                    final MCUser target = applicant;
                    listener.onUserLinked(target, new ConnectionListener() {
                        @Override
                        public void onConnected() {
                            if (target != null) {
                                // Status 3 is what bindApplicant renders as connected: grey
                                // button, not clickable. The refresh redraws every row.
                                target.status = 3;
                                notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onDisconnected() {

                        }
                    });
                }
            }
        }
    }
}
