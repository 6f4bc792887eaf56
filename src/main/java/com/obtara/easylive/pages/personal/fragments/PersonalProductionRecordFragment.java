/*
 * Lists one user's past live sessions in a vertical list, reusing the gallery layout with its add
 * button hidden. Sessions come from the room service in pages of 20: a pull-down or tab selection
 * reloads from offset zero, and load-more appends from startLiveOffset. On another user's profile,
 * a relation check can set a blacklist flag; each row then shows a toast on tap instead of opening
 * the live room. Each row's more button opens an action sheet. Every session offers sharing, which
 * fetches share text and builds a bundle for ShareDialog. Only the anchor's own sessions also
 * offer the second item, which deletes the session. The list, flag, offset and pending flag are
 * saved and restored with the instance state.
 */
package com.obtara.easylive.pages.personal.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavio.volley.error.VolleyError;
import com.obtara.easylive.api.ApiClient;
import com.obtara.easylive.api.ApiObserver2;
import com.obtara.easylive.api.RxTransformers;
import com.obtara.easylive.appunion.R;
import com.obtara.easylive.base.BaseFragment;
import com.obtara.easylive.global.GlobalConfigManager;
import com.obtara.easylive.global.UserSession;
import com.obtara.easylive.live.livemsg.LiveNavigator;
import com.obtara.easylive.model.ElExtraData;
import com.obtara.easylive.model.SessionInfo;
import com.obtara.easylive.model.ShareWord;
import com.obtara.easylive.model.personal.RoomInfosModel;
import com.obtara.easylive.net.callback.ApiResponseListener;
import com.obtara.easylive.net.manager.ImageManager;
import com.obtara.easylive.pages.personal.activity.PersonalProductionActivity;
import com.obtara.easylive.social.share.activitys.ShareDialog;
import com.obtara.easylive.ui.ActionSheet;
import com.obtara.easylive.ui.DialogUtils;
import com.obtara.easylive.ui.refresh.BaseRecyclerAdapter;
import com.obtara.easylive.ui.refresh.GridSpacingDecoration;
import com.obtara.easylive.ui.refresh.PullToRefreshView;
import com.obtara.easylive.ui.refresh.RefreshMode;
import com.obtara.easylive.utils.CommonUtil;
import com.obtara.easylive.utils.EmptyUtils;
import com.obtara.easylive.utils.LevelIconUtils;
import com.obtara.easylive.utils.StatsUtils;
import com.obtara.easylive.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class PersonalProductionRecordFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        PersonalProductionActivity.PageSelectListener, PullToRefreshView.LoadMoreListener {

    private PullToRefreshView refreshView;
    private View emptyView;

    private int userId;
    private ArrayList<SessionInfo> sessions = new ArrayList<SessionInfo>();
    private BaseRecyclerAdapter adapter;
    /**
     * True when the relation check returned 4 or 6. It is passed into every bind, so row taps show
     * an error instead of opening the room.
     */
    private boolean inBlackList = false;
    /**
     * Checked in createContentView but not reset there, so while it stays true every view creation
     * reloads the list.
     */
    private boolean pendingRefresh;

    /**
     * Taken from the container in createContentView; the view holder, dialogs and sharing all
     * depend on it, and the casts to Activity need it to be an Activity context.
     */
    private Context context;
    /**
     * Offset for the next load-more request, reset to sessions.size() after every successful load.
     */
    private int startLiveOffset = 0;

    public static PersonalProductionRecordFragment newInstance(int userId) {
        Bundle args = new Bundle();
        // Uses the key "userId", which createContentView and the restore code read back with the
        // same spelling.
        args.putInt("userId", userId);
        PersonalProductionRecordFragment fragment = new PersonalProductionRecordFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        userId = getArguments().getInt("userId");
        View contentView = inflater.inflate(R.layout.el_fragment_gallery, null);
        refreshView = (PullToRefreshView) contentView.findViewById(R.id.el_gallery_recy);
        //隐藏添加按钮
        contentView.findViewById(R.id.el_personal_production_gallery_add).setVisibility(View.GONE);
        emptyView = contentView.findViewById(R.id.el_gallery_empty);
        // The empty view stays hidden until the first response shows whether the list is empty.
        emptyView.setVisibility(View.GONE);
        TextView emptyTV = (TextView) emptyView.findViewById(R.id.empty_tv);
        emptyTV.setText(R.string.el_personal_empty_content_other);

        context = container.getContext();
        adapter = new BaseRecyclerAdapter(getActivity()) {
            @Override
            public int getDataCount() {
                return sessions.size();
            }

            @Override
            public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
                return new RecordViewHolder(View.inflate(parent.getContext(), R.layout.el_personal_list_item_mylive, null));
            }

            @Override
            public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
                RecordViewHolder recordViewHolder = (RecordViewHolder) holder;
                // The white background is reapplied on every bind.
                recordViewHolder.rootLayout.setBackgroundResource(R.color.el_white);
                recordViewHolder.bind(sessions, position,inBlackList);
            }
        };

        adapter.setHasMore(false);
        refreshView.setAdapter(adapter);
        refreshView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        refreshView.getRecyclerView().addItemDecoration(new GridSpacingDecoration(1, LevelIconUtils.dp2px(getActivity(), 10.0F), false, false));
        refreshView.setOnRefreshListener(this);
        refreshView.setLoadMoreListener(this);
        refreshView.setMode(RefreshMode.DEFAULT);
        // The relation is checked only for other users, so on the signed-in user's own profile
        // inBlackList stays false.
        if (!UserSession.isCurrentUser(userId)) {
            loadBlackListState();
        }
        //外部调用，当切换到当前page的时候
        if (pendingRefresh){
            onRefresh();
        }
        return contentView;
    }

    private void loadBlackListState() {

        ApiClient.getInstance().getUserApi().checkUserRelation(this, userId, new ApiResponseListener<Integer>() {
            @Override
            public void handleResult(Integer result, VolleyError error) {
                if (null == error) {
                    // Only results 4 and 6 set the flag, and any other value clears it. On error
                    // the flag is left unchanged. Rows are rebound because each bind captures the
                    // flag in its click listener.
                    inBlackList = result == 4 || result == 6;
                    adapter.notifyDataSetChanged();
                }

            }
        });
    }

    @Override
    public void onRefresh() {
        loadData(true);
    }

    /**
     * A pull-down requests offset 0 and replaces the sessions; load-more requests startLiveOffset
     * and appends, always asking for 20.
     */
    private void loadData(final boolean isPulldown) {
        ApiClient.getInstance().getRoomService().getPlaybackList(userId, isPulldown ? 0 : startLiveOffset, 20)
                .compose(RxTransformers.bindLifecycle(this)).subscribe(new ApiObserver2<RoomInfosModel>() {
            @Override
            public void onSuccess(RoomInfosModel value) {
                if (isPulldown) {
                    sessions.clear();
                    sessions.addAll(value.getRoom_infos());
                    refreshView.setOnRefreshComplete();
                } else {
                    sessions.addAll(value.getRoom_infos());
                    adapter.setLoading(false);
                }
                emptyView.setVisibility(EmptyUtils.isEmpty(sessions) ? View.VISIBLE : View.GONE);
                startLiveOffset = sessions.size();
                adapter.notifyDataSetChanged();
                // More is assumed only when the page was full: 20 rows keep load-more on, while 13
                // turn it off. If the last page holds exactly 20 rows, one more request comes back
                // empty and then turns it off.
                adapter.setHasMore(value.getRoom_infos().size() >= 20);
            }

            @Override
            public void onFailure(Throwable e) {
                if (isPulldown) {
                    refreshView.setOnRefreshComplete();
                } else {
                    adapter.setLoading(false);
                }
            }

        });
    }

    @Override
    public void onLoadMore() {
        loadData(false);
    }

    @Override
    public void setCurrentPage(int page) {
        // Page 2 is this tab. A non-empty list or a view that is not yet built only sets the flag
        // for createContentView.
        if (page == 2) {
            if (sessions != null && refreshView != null && sessions.size() == 0) {
                onRefresh();
            } else {
                pendingRefresh = true;
            }
        }
    }

    /**
     * An inner class, so it can reach the fragment's context and showMoreDialog.
     */
    class RecordViewHolder extends RecyclerView.ViewHolder {
        private ImageView bgImage, moreButton;
        private TextView titleView, timeView, audienceView, likeView;
        private RelativeLayout rootLayout;

        RecordViewHolder(View itemView) {
            super(itemView);
            bgImage = (ImageView) itemView.findViewById(R.id.personal_list_item_live_bg_iv);
            moreButton = (ImageView) itemView.findViewById(R.id.personal_list_item_live_more_iv);
            titleView = (TextView) itemView.findViewById(R.id.personal_list_item_live_title_tv);
            timeView = (TextView) itemView.findViewById(R.id.personal_list_item_live_time_tv);
            audienceView = (TextView) itemView.findViewById(R.id.personal_list_item_live_audience_tv);
            likeView = (TextView) itemView.findViewById(R.id.personal_list_item_live_like_tv);
            rootLayout = (RelativeLayout) itemView.findViewById(R.id.personal_list_item_record_root);
        }

        /**
         * The list, position and blacklist flag are captured by this bind's click listeners, so a
         * tap uses the values from the last bind of this row.
         */
        public void bind(final List<SessionInfo> sessions, final int position, final boolean isInBlackList) {
            final SessionInfo info = sessions.get(position);
            ImageManager.clearRequest(bgImage);
            // The image is cleared first; a session without anchor info leaves the row with no
            // head photo loaded.
            if (info.getAnchorinfo() != null) {
                ImageManager.loadUrlOfType(context, bgImage, info.getAnchorinfo().getHeadPhoto(), ImageManager.ImageType.TINY);
            }
            timeView.setText(info.getStarttime());
            // The like text is filled from the session's gift count.
            likeView.setText(context.getString(com.tortavio.live.R.string.personal_live_likecount, info.getGiftcnt()));
            audienceView.setText(context.getString(com.tortavio.live.R.string.personal_live_usercount, info.getUsercnt()));

            // An empty title falls back to the session's hint text.
            if (CommonUtil.isEmpty(info.getTitle()))
                titleView.setText(info.getHint());
            else
                titleView.setText(info.getTitle());

            titleView.setTextColor(context.getResources().getColor(R.color.el_base_txt_gray1));
            // The session is stored as the button's tag, and the click handler reads it back from
            // the clicked view.
            moreButton.setTag(info);
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int id = v.getId();
                    if (id == R.id.personal_list_item_live_more_iv) {
                        showMoreDialog((SessionInfo) v.getTag());
                    }
                }
            });
            rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    if (isInBlackList) {
                        ToastUtil.showShortToast(com.tortavio.live.R.string.personal_black_list_error);
                    } else {
                        //进入直播间
                        LiveNavigator.openAt((Activity) context, sessions, position, "", "");
                    }
                }
            });
        }
    }

    private void showMoreDialog(final SessionInfo info) {
        ActionSheet.ActionSheetListener listener = new ActionSheet.ActionSheetListener() {
            @Override
            public void onItemClick(ActionSheet actionSheet, int index) {
                // Index 0 is always share. Index 1 exists only in the longer sheet shown for the
                // anchor's own sessions.
                if (index == 0) {
                    shareSession(info);
                } else if (index == 1) {
                    StatsUtils.onEvent(context, "我的直播_删除按钮");
                    ApiClient.getInstance().getUserApi().removeMyLive(this, info.getSessionid(), new ApiResponseListener() {
                        @Override
                        public void handleResult(Object result, VolleyError error) {
                            if (error == null) {
                                // The session is removed from the list only after the server
                                // reports no error, and then the list is redrawn.
                                sessions.remove(info);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            }
        };

        // The anchor sees the full live_more array; anyone else gets a one-item sheet, so the
        // delete branch cannot be reached for them.
        if (UserSession.isCurrentUser(info.getAnchorid())) {
            DialogUtils.showActionSheet(context, context.getResources().getStringArray(R.array.live_more), listener);
        } else {
            DialogUtils.showActionSheet(context, new String[]{context.getString(R.string.share)}, listener);
        }

    }

    private void shareSession(final SessionInfo info) {
        if (null != info) {
            final int sessionid = info.getSessionid();
            ApiClient.getInstance().getShareApi().requestShare(context, 2, sessionid, info.getAnchorid(), new ApiResponseListener<ShareWord>() {
                @Override
                public void handleResult(ShareWord share, VolleyError error) {
                    // Nothing is shown when the request fails or returns no share data.
                    if (null == error && share != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("title", share.title);
                        bundle.putString("targetUrl", share.url);
                        bundle.putString("summary", share.desc);
                        bundle.putString("tortavio_target_url", share.url2);
                        bundle.putString("tortavio_content", share.desc);
                        bundle.putString("easyliveextradata", new ElExtraData(share.cbItemIcon).toJson());
                        doShare(bundle, info);
                    }
                }
            });
        }

    }

    private void doShare(Bundle bundle, final SessionInfo info) {
        // The share image is the signed-in user's head photo, sized as TINY.
        bundle.putString("imageUrl", ImageManager.toTypedUrl(UserSession.getUserInfo().getHeadPhoto(), ImageManager.ImageType.TINY));
        bundle.putString("umeng_event", "我的直播分享");
        Bundle extra = new Bundle();
        extra.putInt("sessionid", info.getSessionid());
        // The type is "0" for a session in live mode and "1" otherwise.
        extra.putString("type", info.isLiveMode() ? "0" : "1");

        ShareDialog shareDialog = new ShareDialog((Activity) context);
        // The server config decides the flag passed to the dialog for whether that extra share
        // option is allowed.
        shareDialog.show((Activity) context, bundle, extra, GlobalConfigManager.getInstance().getServerConfig().isCanTortavioShare(), null);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("userId", userId);
        outState.putSerializable("mList", sessions);
        outState.putBoolean("isSetInBlackList", inBlackList);
        outState.putInt("startLiveOffset", startLiveOffset);
        outState.putBoolean("shouldRefreshOnCreateView", pendingRefresh);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (null != savedInstanceState) {
            userId = savedInstanceState.getInt("userId", userId);
            // The restored list replaces the field that the adapter reads on every call.
            sessions = (ArrayList<SessionInfo>) savedInstanceState.getSerializable("mList");
            inBlackList = savedInstanceState.getBoolean("isSetInBlackList", inBlackList);
            startLiveOffset = savedInstanceState.getInt("startLiveOffset", startLiveOffset);
            pendingRefresh = savedInstanceState.getBoolean("shouldRefreshOnCreateView", pendingRefresh);
        }
    }
}
