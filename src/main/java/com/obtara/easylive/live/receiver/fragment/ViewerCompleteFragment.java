/*
 * Shows a viewer the screen that appears after a live session ends. The screen has the final
 * viewer count, a button to follow the anchor, a go-home button and up to two recommended
 * sessions. The session data and the follow flag come from the host LiveBaseActivity, and several
 * methods cast the activity directly, so this fragment expects that host. Views are bound in
 * onViewReady. onStart then fills in the count and the follow button, and initData starts the
 * recommendation request whose callback fills the tiles and recommendedSessions. A single click
 * handler serves all four clickable views by comparing the tapped view.
 */
package com.obtara.easylive.live.receiver.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortavio.live.R;
import com.tortavio.volley.error.VolleyError;
import com.obtara.easylive.api.ApiClient;
import com.obtara.easylive.base.BaseFragment;
import com.obtara.easylive.live.LiveBaseActivity;
import com.obtara.easylive.live.livemsg.LiveNavigator;
import com.obtara.easylive.model.RecommendModel;
import com.obtara.easylive.model.SessionInfo;
import com.obtara.easylive.net.callback.ApiResponseListener;
import com.obtara.easylive.net.manager.ImageManager;
import com.obtara.easylive.ui.widget.DrawableCenterTextView;
import com.obtara.easylive.ui.widget.SquareRelativeLayout;
import com.obtara.easylive.utils.AppContextHolder;
import com.obtara.easylive.utils.LevelIconUtils;
import com.obtara.easylive.utils.SchemeRouter;
import com.obtara.easylive.utils.StatsUtils;
import com.obtara.easylive.utils.ToastUtil;

import java.util.List;

/**
 * Function: 直播结束
 *
 */

public class ViewerCompleteFragment extends BaseFragment implements View.OnClickListener {

	private TextView viewerNumberText;
	private DrawableCenterTextView followButton;
	private TextView recommendHeaderText;
	private LinearLayout recommendContainer;
	private SquareRelativeLayout leftLayout, rightLayout;
	private ImageView leftPhotoView, rightPhotoView;
	private ImageView leftIconView, rightIconView;
	private View goHomeView;
	private ImageView anchorAvatarView;
	/**
	 * Filled only when a recommendation response arrives; the tile click listeners are attached
	 * after that, so the indices 0 and 1 used in onClick always refer to this list.
	 */
	private List<SessionInfo> recommendedSessions;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With ADJUST_PAN the window shifts rather than resizes when the soft keyboard opens.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, so the count and the follow button are refreshed each time the
		// fragment becomes visible again; the count is turned into a string by concatenation.
		showViewerCount(((LiveBaseActivity) getActivity()).getSessionInfo().getUsercnt()+"");
	}

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.el_fragment_live_viewer_complete, container, false);
		return rootView;
	}

	@Override
	protected void onViewReady(View rootView, Bundle savedInstanceState) {
		getView().setBackgroundColor(getResources().getColor(R.color.el_base_txt_white1));
		followButton = (DrawableCenterTextView) rootView.findViewById(R.id.live_fl_follow);
		viewerNumberText = (TextView) rootView.findViewById(R.id.live_tv_viewer_number);
		recommendHeaderText = (TextView) rootView.findViewById(R.id.live_recomemnd_header_tv);
		recommendContainer = (LinearLayout) rootView.findViewById(R.id.live_ll_botoom_recommend);
		leftLayout = (SquareRelativeLayout) rootView.findViewById(R.id.left_layout);
		rightLayout = (SquareRelativeLayout) rootView.findViewById(R.id.right_layout);
		leftPhotoView = (ImageView) rootView.findViewById(R.id.live_networkimageview_left_recommend_photo);
		leftIconView = (ImageView) rootView.findViewById(R.id.live_imageview_left_recommend_icon);
		rightPhotoView = (ImageView) rootView.findViewById(R.id.live_networkimageview_right_recommend_photo);
		rightIconView = (ImageView) rootView.findViewById(R.id.live_imageview_right_recommend_icon);

		goHomeView = rootView.findViewById(R.id.live_fl_go_home);
		goHomeView.setOnClickListener(this);
		followButton.setOnClickListener(this);
		// Called after the follow listener is set, so that when the viewer already follows, it can
		// remove that listener again; in float mode it hides the button instead.
		updateFollowState();
		anchorAvatarView = (ImageView) rootView.findViewById(R.id.live_viewer_complete_iv);
		loadAnchorAvatar();
	}

	private void loadAnchorAvatar(){
		FragmentActivity activity = getActivity();
		if (activity instanceof LiveBaseActivity) {
			LiveBaseActivity liveBaseActivity = (LiveBaseActivity) activity;
			SessionInfo sessionInfo = liveBaseActivity.getSessionInfo();
			// Without session or anchor info the avatar keeps whatever the layout shows.
			if (sessionInfo == null || sessionInfo.getAnchorinfo() == null) {
				return;
			}
			ImageManager.displayAvatar(AppContextHolder.getAppContext(), anchorAvatarView, sessionInfo.getAnchorinfo().getHeadPhoto(), ImageManager.ImageType.SMALL);
		}
	}

	private void followAnchor() {
		// An existing follow only shows a toast and sends no request.
		if (((LiveBaseActivity) getActivity()).isFollowed()) {
			ToastUtil.showShortToast("你已关注了");
			return;
		}
		ApiClient.getInstance().getUserApi().followUser(this, ((LiveBaseActivity) getActivity()).getSessionInfo().getAnchorid(),
				new ApiResponseListener<String>(){
					@Override
					public void handleResult(String result, VolleyError err) {
						if (err == null) {
							ToastUtil.showShortToast("关注成功！");
							// The activity may be gone when the response returns, so only the flag
							// update is guarded; the button is changed either way.
							if(getActivity() != null){
								((LiveBaseActivity) getActivity()).setFollowed(true);
							}
							followButton.setText("已关注");
							LevelIconUtils.setTextDrawables(followButton, R.drawable.el_live_icon_already_follow, 0, 0, 0);
							// Turning off clickability stops a second follow request for the same
							// anchor.
							followButton.setClickable(false);
						}
					}
				}.enableErrorToast());
	}

	private void goHome() {
		SchemeRouter.openMainTab(0, 1);
		// Finishing the activity removes the ended room from the back stack after the main tab is
		// opened.
		getActivity().finish();
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// The recommendation request starts here, independent of the view binding in onViewReady.
		loadRecommendations();
	}

	private void showViewerCount(String number) {
		viewerNumberText.setText(getString(R.string.live_room_viewer_finished_number, number));
		// Besides the count, this resets the follow button from the activity's flag, so a follow
		// made elsewhere shows up on the next start.
		if (((LiveBaseActivity) getActivity()).isFollowed()) {
			followButton.setText("已关注");
			LevelIconUtils.setTextDrawables(followButton, R.drawable.el_live_icon_already_follow, 0, 0, 0);
			followButton.setClickable(false);
		} else {
			followButton.setText(R.string.button_follow_player);
			followButton.setEnabled(true);
			Drawable drawable = getResources().getDrawable(R.drawable.el_icon_add);
			// setCompoundDrawables uses the drawable's existing bounds, so they are set here to
			// its minimum size or the icon would not be drawn.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			followButton.setCompoundDrawables(drawable, null, null, null);
		}
	}

	public void loadRecommendations() {
		// Falls back to session id 0 when the host is not a LiveBaseActivity.
		int isParam2 = 0;
		if (getActivity() instanceof LiveBaseActivity) {
			isParam2 = ((LiveBaseActivity) getActivity()).getSessionInfo().getSessionid();
		}
		ApiClient.getInstance().getLiveApi().getRecommendLive(this, isParam2, new ApiResponseListener<RecommendModel>() {
			@Override
			public void handleResult(RecommendModel recommendInfo, VolleyError err) {
				// A null result, for example on error, leaves the recommendation area hidden; the
				// error toast comes from enableErrorToast.
				if (recommendInfo != null) {
					showRecommendations(recommendInfo);
				}
			}
		}.enableErrorToast());
	}

	private void showRecommendations(RecommendModel recommendInfo) {
		recommendedSessions = recommendInfo.getMroomInfoList();
		// A null list counts as empty, so the header and tiles keep their layout visibility.
		int recommendSessionsSize = recommendedSessions == null ? 0 : recommendedSessions.size();
		if (recommendSessionsSize == 0) {
			return;
		}
		recommendHeaderText.setVisibility(View.VISIBLE);
		recommendContainer.setVisibility(View.VISIBLE);
		SessionInfo leftRecommendInfo = recommendedSessions.get(0);
		// A null first item stops before either tile is shown, although the header and container
		// are already visible.
		if (leftRecommendInfo == null) {
			return;
		}
        leftLayout.setVisibility(View.VISIBLE);
		ImageManager.displayImage(getContext(), leftPhotoView,
				leftRecommendInfo.getAnchorinfo().getHeadPhoto(), ImageManager.ImageType.LARGE);
		// Status "live" picks the live badge; any other status, including null, shows the playback
		// icon.
		leftIconView.setImageResource("live".equals(leftRecommendInfo.getStatus()) ? R.drawable.el_live : R.drawable.el_personal_list_item_live_playback_icon);
		leftLayout.setOnClickListener(this);

		if (recommendSessionsSize == 1) {
			// INVISIBLE keeps the right tile's space, so the single left tile stays in its
			// position.
			rightLayout.setVisibility(View.INVISIBLE);
			return;
		}

		// Only the first two sessions are ever shown; the rest of the list is still passed on when
		// a tile is opened.
		SessionInfo rightRecommendInfo = recommendedSessions.get(1);
		if (rightRecommendInfo == null) {
			return;
		}
        rightLayout.setVisibility(View.VISIBLE);
		ImageManager.displayImage(getContext(), rightPhotoView, rightRecommendInfo.getAnchorinfo().getHeadPhoto(), ImageManager.ImageType.LARGE);
		rightIconView.setImageResource("live".equals(rightRecommendInfo.getStatus()) ? R.drawable.el_live : R.drawable.el_personal_list_item_live_playback_icon);
		rightLayout.setOnClickListener(this);
	}

	private void openRecommendRoom(List<SessionInfo> recommendSessions, int index) {
		StatsUtils.onEvent(getActivity(), "recommendVideo");
		// The whole list and the tapped index are passed, so the navigator receives every
		// recommendation rather than just one session.
		LiveNavigator.openAt(getActivity(), recommendSessions, index, "viewercompleted","");
	}

	@Override
	public void onClick(View v) {
		if (v == goHomeView) {
			StatsUtils.onEvent(getActivity(), "goHome");
			goHome();
		} else if (v == followButton) {
			followAnchor();
		} else if (v == leftLayout) {
			openRecommendRoom(recommendedSessions, 0);
		} else if (v == rightLayout) {
			openRecommendRoom(recommendedSessions, 1);
		}
	}

	public void updateFollowState() {
		FragmentActivity activity = getActivity();
		if (!(activity instanceof LiveBaseActivity)) {
			return;
		}
		LiveBaseActivity liveBaseActivity = (LiveBaseActivity) activity;
		// In float mode the button is hidden and no follow state is applied.
		if (liveBaseActivity.isFloatMode()) {
			followButton.setVisibility(View.INVISIBLE);
			return;
		}

		if (liveBaseActivity.isFollowed()) {
			followButton.setText("已关注");
			LevelIconUtils.setTextDrawables(followButton, R.drawable.el_live_icon_already_follow, 0, 0, 0);
			// Removing the listener and disabling the button blocks taps entirely, which is
			// stricter than the setClickable(false) used in showViewerCount.
			followButton.setOnClickListener(null);
			followButton.setEnabled(false);
		}
	}
}
