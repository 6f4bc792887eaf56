/*
 * Renders a numbered list of MCUser applicants on top of BaseRecyclerAdapter. A caller hands in
 * the list through setApplicants, which keeps it and refreshes the view. getDataCount reports the
 * list size to the base class. For each position, the holder's bindApplicant fills one row with
 * avatar, rank, an audio or video type icon, name, level and relation icons, a coins line and a
 * status label on the button.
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
import com.obtara.easylive.model.mc.MCUser;
import com.obtara.easylive.net.manager.ImageManager;
import com.obtara.easylive.ui.refresh.BaseRecyclerAdapter;
import com.obtara.easylive.utils.EmptyUtils;
import com.obtara.easylive.utils.LevelIconUtils;

import java.util.List;

public class ApplicantAdapter extends BaseRecyclerAdapter {

	private List<MCUser> applicants;

	/**
	 * Keeps the caller's list by reference, so later edits to it show only after another notify;
	 * passing null makes getDataCount return 0.
	 */
	public void setApplicants(List<MCUser> applicants) {
		this.applicants = applicants;
		notifyDataSetChanged();
	}

	public ApplicantAdapter(Activity context){
		super(context);
	}

	@Override
	public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
		// View type 2 is the only type given a holder here, and it inflates the applicant row.
		switch (viewType){
			case 2:
				View view = LayoutInflater.from(context).inflate(R.layout.el_viewer_lianmai_applicants_item, null);
				return new ApplicantViewHolder(view);
		}
		return null;
	}

	@Override
	public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
		ApplicantViewHolder viewHolder = (ApplicantViewHolder) holder;
		// Skips binding when the list is empty; otherwise the position is used directly as the
		// index into applicants.
		if (applicants.size() > 0) {
			viewHolder.bindApplicant(applicants.get(position), position);
		}
	}

	@Override
	public int getDataCount() {
		if (EmptyUtils.isEmpty(applicants)){
			return 0;
		}
		return applicants.size();
	}

	class ApplicantViewHolder extends RecyclerView.ViewHolder {

		private TextView nameView;

		private TextView followButton;

		private ImageView avatarView;

		private TextView sayView;

		private TextView rankView;

		private ImageView levelIconView;

		private TextView relationView;

		private ImageView typeView;

		public ApplicantViewHolder(View itemView) {
			super(itemView);
			this.avatarView = (ImageView)itemView.findViewById(R.id.user_icon);
			this.sayView = (TextView)itemView.findViewById(R.id.user_say);
			this.nameView = (TextView) itemView.findViewById(R.id.user_name);
			this.followButton = (TextView)itemView.findViewById(R.id.button_follow);
			this.rankView = (TextView)itemView.findViewById(R.id.user_rank_live);
			this.typeView = (ImageView)itemView.findViewById(R.id.type_img);
			this.levelIconView = (ImageView)itemView.findViewById(R.id.usr_level_icon);
			this.relationView = (TextView)itemView.findViewById(R.id.user_relationship);
		}

		private void bindApplicant(MCUser applicant, int position) {
			// Resets the button to the default label first, so a recycled holder does not keep a
			// status label from an earlier row; the status branches below may overwrite it.
			followButton.setText(R.string.button_user_livemicro);
			if (EmptyUtils.isNull(applicant)) {
				return;
			}

			ImageManager.loadUrlWithPlaceholder(context, avatarView, applicant.headphoto, R.drawable.el_default_header_small, ImageManager.ImageType.SMALL);
			// Rank is one-based: position 0 shows "1", position 4 shows "5".
			rankView.setText(String.valueOf((position + 1)));
			if (applicant.isAudioLianMai()) {
				typeView.setImageResource(R.drawable.ic_type_audio);
			} else {
				typeView.setImageResource(R.drawable.ic_type_video);
			}
			nameView.setText(applicant.nickname);
			// The level number is turned into a drawable resource by LevelIconUtils and shown as
			// an icon rather than text.
			levelIconView.setImageResource(LevelIconUtils.getUserLevelRes(applicant.getUserLevel()));
			LevelIconUtils.setRelationIconText(context, relationView, applicant.relationshipLevel);
			// sayView is set only when coins were spent on the anchor. Otherwise it is cleared.
			if (applicant.isConsumedCoinsForAnchor()){
				sayView.setText(String.format(context.getString(R.string.el_viewer_lianmai_sheet_user_cost_coins), applicant.coins));
			} else {
				sayView.setText("");
			}
			rankView.setText(String.valueOf((position + 1)));
			// Status 1, 2 and 3 each pick their own label; any other value leaves the default
			// label set at the top of this method.
			if(applicant.status==1){
				followButton.setText(context.getString(R.string.mic_wait));
			}else if(applicant.status==2){
				followButton.setText(context.getString(R.string.mic_connect));
			}else if(applicant.status==3){
				followButton.setText(context.getString(R.string.mic_connected));
			}
		}
	}
}
