/*
 * Shows up to three session entries under a clickable title row. The constructor caches each
 * entry's views by position in parallel arrays of size three. bindList fills them from the first
 * three sessions of a list and hides unused entries, or the whole section when the list is empty.
 * Each entry's more button opens an action sheet: the first item starts a share flow that requests
 * share text from the server and then opens a ShareDialog, and the second goes to the
 * OnMoreClickListener. Tapping an entry opens the session list at that position unless the blocked
 * flag is set.
 */
package com.obtara.easylive.pages.personal.views;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavio.volley.error.VolleyError;
import com.obtara.easylive.api.ApiClient;
import com.obtara.easylive.appunion.R;
import com.obtara.easylive.global.GlobalConfigManager;
import com.obtara.easylive.global.UserSession;
import com.obtara.easylive.live.livemsg.LiveNavigator;
import com.obtara.easylive.model.ElExtraData;
import com.obtara.easylive.model.SessionInfo;
import com.obtara.easylive.model.ShareWord;
import com.obtara.easylive.net.callback.ApiResponseListener;
import com.obtara.easylive.net.manager.ImageManager;
import com.obtara.easylive.social.share.activitys.ShareDialog;
import com.obtara.easylive.ui.ActionSheet;
import com.obtara.easylive.ui.DialogUtils;
import com.obtara.easylive.utils.CommonUtil;
import com.obtara.easylive.utils.EmptyUtils;
import com.obtara.easylive.utils.ToastUtil;

import java.util.List;

public class RecordViewHolder {

    /**
     * Whole section; hidden when the list is empty.
     */
    private ViewGroup rootView;

    private ViewGroup contentGroup;
    /**
     * Parallel arrays indexed by entry position; the constructor fills one slot per child of
     * contentGroup, so it expects at most three children.
     */
    private ImageView coverViews[] = new ImageView[3];
    private ImageView moreButtons[] = new ImageView[3]; //更多
    private TextView timeViews[] = new TextView[3]; //时间
    private TextView audienceViews[] = new TextView[3]; //观众数量
    private TextView likeViews[] = new TextView[3]; //点赞数
    private TextView titleViews[] = new TextView[3]; //标题
    private RelativeLayout itemRoots[] = new RelativeLayout[3]; //条目根节点

    private final Activity activity;
    private final OnMoreClickListener moreListener;

    public RecordViewHolder(ViewGroup itemView, Activity activity, OnMoreClickListener moreListener, View.OnClickListener onClickListener) {
        this.activity = activity;
        this.moreListener = moreListener;

        rootView = itemView;

        View titleView = itemView.findViewById(R.id.el_personal_production_record_title);
        // The title row gets the caller's listener; entry clicks are wired separately in bindList.
        titleView.setOnClickListener(onClickListener);

        contentGroup = (ViewGroup) itemView.findViewById(R.id.el_personal_production_record_content);

        for (int i = 0; i < contentGroup.getChildCount(); i++) {
            View item = contentGroup.getChildAt(i);
            coverViews[i] = (ImageView) item.findViewById(R.id.personal_list_item_live_bg_iv);
            moreButtons[i] = (ImageView) item.findViewById(R.id.personal_list_item_live_more_iv);
            titleViews[i] = (TextView) item.findViewById(R.id.personal_list_item_live_title_tv);
            timeViews[i] = (TextView) item.findViewById(R.id.personal_list_item_live_time_tv);
            audienceViews[i] = (TextView) item.findViewById(R.id.personal_list_item_live_audience_tv);
            likeViews[i] = (TextView) item.findViewById(R.id.personal_list_item_live_like_tv);
            itemRoots[i] = (RelativeLayout) item.findViewById(R.id.personal_list_item_record_root);
        }
    }

    /**
     * 界面只有3个，所以只取前3个
     */
    public void bindList(final List<SessionInfo> sessions, boolean hasMore, final boolean blocked) {
        if (EmptyUtils.isEmpty(sessions)) {
            rootView.setVisibility(View.GONE);
        } else {
            rootView.setVisibility(View.VISIBLE);
            int index = 0;
            // index keeps its value after this loop so the next loop hides the remaining slots;
            // two sessions show slots 0 and 1 and hide slot 2.
            for (; index < 3 && index < sessions.size(); index++) {
                contentGroup.getChildAt(index).setVisibility(View.VISIBLE);
                final SessionInfo info = sessions.get(index);
                // Without anchor info the cover is cleared instead of keeping its previous image.
                if (info.getAnchorinfo() != null) {
                    ImageManager.loadImage(activity, coverViews[index], info.getAnchorinfo().getHeadPhoto(), ImageManager.ImageType.TINY);
                } else {
                    coverViews[index].setImageDrawable(null);
                }
                timeViews[index].setText(info.getStarttime());
                // The like line is filled from the gift count, and the audience line from the user
                // count, each through a format string that takes the count.
                likeViews[index].setText(activity.getString(com.tortavio.live.R.string.personal_live_likecount, info.getGiftcnt()));
                audienceViews[index].setText(activity.getString(com.tortavio.live.R.string.personal_live_usercount, info.getUsercnt()));
                // Falls back to the session's hint when the title is empty.
                if (CommonUtil.isEmpty(info.getTitle())) {
                    titleViews[index].setText(info.getHint());
                } else {
                    titleViews[index].setText(info.getTitle());
                }
                titleViews[index].setTextColor(activity.getResources().getColor(R.color.el_base_txt_gray1));


                // The session travels in the view's tag, so the click handler reads the session
                // bound at click time.
                moreButtons[index].setTag(info);
                moreButtons[index].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getId() == R.id.personal_list_item_live_more_iv) {
                            showMoreMenu((SessionInfo) v.getTag());
                        }
                    }
                });

                // Copied into a final local because the anonymous listener cannot capture the loop
                // variable, which keeps changing.
                final int position = index;
                itemRoots[index].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (blocked) {
                            ToastUtil.showShortToast(com.tortavio.live.R.string.personal_black_list_error);
                        } else {
                            // Passes the whole list and this position, not only the clicked
                            // session.
                            LiveNavigator.openAt(activity, sessions, position, "recordviewholder","");
                        }
                    }
                });
            }

            for (; index < 3; index++) {
                contentGroup.getChildAt(index).setVisibility(View.GONE);
            }

        }
    }

    private void showMoreMenu(final SessionInfo session) {
        ActionSheet.ActionSheetListener listener = new ActionSheet.ActionSheetListener() {
            @Override
            public void onItemClick(ActionSheet actionSheet, int position) {
                // Positions follow the order of the titles given to the action sheet; other
                // viewers get a one-item menu, so for them only position 0 can occur.
                if (position == 0) {
                    shareSession(session);
                } else if (position == 1) {
                    moreListener.onMoreClick(session);
                }
            }
        };
        // The session's anchor gets the titles from the live_more array; anyone else gets only the
        // share title.
        if (UserSession.isCurrentUser(session.getAnchorid())) {
            String[] Titles = this.activity.getResources().getStringArray(R.array.live_more);
            DialogUtils.showActionSheet(activity, Titles, listener);
        } else {
            String share = this.activity.getString(R.string.share);
            DialogUtils.showActionSheet(activity, new String[]{share}, listener);
        }
    }

    /**
     * 分享
     */
    private void shareSession(final SessionInfo session) {
        if (session == null) {
            return;
        }
        final int sessionId = session.getSessionid();
        // Requests share text with type 2 and the session and anchor ids; the callback runs later,
        // and on an error or missing data nothing is shown.
        ApiClient.getInstance().getShareApi().requestShare(activity, 2, sessionId, session.getAnchorid(), new ApiResponseListener<ShareWord>() {
            @Override
            public void handleResult(ShareWord data, VolleyError error) {
                if (error != null || data == null) {
                    return;
                }

                // Two parallel key sets are filled: a general one, and a second one that uses url2
                // and extra data built from the item icon as JSON.
                Bundle bundle = new Bundle();
                bundle.putString("title", data.title);
                bundle.putString("targetUrl", data.url);
                bundle.putString("summary", data.desc);

                bundle.putString("tortavio_target_url", data.url2);
                bundle.putString("tortavio_content", data.desc);
                bundle.putString("easyliveextradata", new ElExtraData(data.cbItemIcon).toJson());

                shareContent(bundle, session);
            }
        });

    }

    private void shareContent(Bundle shareParams, SessionInfo session) {
        // The share image is the current user's head photo, not the anchor's, at TINY size.
        shareParams.putString("imageUrl", ImageManager.toTypedUrl(UserSession.getUserInfo().getHeadPhoto(),
                ImageManager.ImageType.TINY));
        shareParams.putString("umeng_event", "我的直播分享");

        Bundle statsParams = new Bundle();
        statsParams.putInt("sessionid", session.getSessionid());
        // Stats type is "0" for a session in live mode and "1" otherwise.
        statsParams.putString("type", session.isLiveMode() ? "0" : "1");

        // A server config flag decides whether one extra share target is offered in the dialog.
        new ShareDialog(activity).show(activity, shareParams, statsParams,
                GlobalConfigManager.getInstance().getServerConfig().isCanTortavioShare(), null);
    }

    /**
     * Receives the session chosen through the second menu item.
     */
    public interface OnMoreClickListener {
        void onMoreClick(SessionInfo sessionInfo);
    }

}
