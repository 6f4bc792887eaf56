/*
 * Shows a ranked user list in a pull-to-refresh list, plus a bottom row about the viewer's own
 * place in that ranking. The fragment arguments choose the list kind (rankAC), the period
 * (rankType), the user and the title. onRefresh picks one of two endpoints from rankAc, fills the
 * adapter and hands the result to updateSelfInfo, which fills the self row and its coin-gap text.
 * The first load waits until the page first becomes visible. A local broadcast receiver,
 * registered in initData and unregistered in onDestroy, updates the follow flags of matching rows
 * in place.
 */
package com.obtara.easylive.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavio.live.R;
import com.tortavio.volley.error.VolleyError;
import com.obtara.easylive.api.ApiClient;
import com.obtara.easylive.base.BaseFragment;
import com.obtara.easylive.global.UserSession;
import com.obtara.easylive.model.personal.ContributeRankResult;
import com.obtara.easylive.model.personal.ContributionUserInfo;
import com.obtara.easylive.net.callback.ApiResponseListener;
import com.obtara.easylive.net.manager.ImageManager;
import com.obtara.easylive.ui.refresh.DividerDecoration;
import com.obtara.easylive.ui.refresh.PullToRefreshView;
import com.obtara.easylive.ui.refresh.RefreshMode;
import com.obtara.easylive.utils.EmptyUtils;
import com.obtara.easylive.utils.LevelIconUtils;
import com.obtara.easylive.utils.LocalBroadcastUtils;
import com.obtara.easylive.utils.SerializableUtils;
import com.obtara.easylive.utils.SizeUtils;

import java.util.List;

public class RankFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * RANK_STR has one label for each entry of RANK_TYPES, plus a fourth trailing label.
     */
    public static final int[] RANK_TYPES = new int[]{1, 2, 3};
    public static final String[] RANK_STR = new String[]{"日榜", "周榜", "总榜", "未知"};
    private int rankType;
    private int rankUserId;
    private String rankTitle;
    private String rankAc;
    private PullToRefreshView refreshView;
    private ImageView selfIconView;
    private TextView selfContributeText;
    private TextView selfNameText;
    private TextView selfNeedCoinsText;
    private RelativeLayout selfLayout;
    private ContributionRankAdapter adapter;
    private ImageView selfLevelView;
    /**
     * Starts true and is cleared by the first visibility-triggered load, so only that first
     * appearance auto-refreshes; later loads come from pulls.
     */
    private boolean pendingRefresh = true;
    private BroadcastReceiver followReceiver;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment must be created with an arguments Bundle, because getString is called on it
        // directly. These fields are read before initViews, which passes rankTitle and rankAc to
        // the adapter.
        Bundle mBundle = getArguments();
        rankTitle = mBundle.getString("ranklistTitle");
        rankType = mBundle.getInt("rankType");
        rankUserId = mBundle.getInt("rankUserid");
        rankAc = mBundle.getString("rankAC");
        View view = inflater.inflate(R.layout.el_activity_contribute_rank, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        registerFollowReceiver();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The runnable shows the spinner first and then calls onRefresh, the same path a user pull
        // takes.
        if (getUserVisibleHint() && pendingRefresh) {
            SerializableUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pendingRefresh = false;
                    refreshView.setRefreshing(true);
                    onRefresh();
                }
            }, 100);
        }
    }

    private void initViews(View view) {
        refreshView = (PullToRefreshView) view.findViewById(R.id.contribute_rank_list);
        refreshView.setSwipeEnable(true);
        refreshView.setLayoutManager(new LinearLayoutManager(getContext()));
        refreshView.setRefreshMode(RefreshMode.DEFAULT);
        refreshView.getRecyclerView().addItemDecoration(new DividerDecoration.DividerBuilder(getContext()).color(getResources().getColor(R.color.el_transparent)).sizeResId(R.dimen.divider_all_height).margin(SizeUtils.dip2px(10.0F), SizeUtils.dip2px(10.0F)).build());
        refreshView.setOnRefreshListener(this);
        adapter = new ContributionRankAdapter(getActivity());
        adapter.setStatisSource(rankTitle);
        // Relationship mode is switched on only when rankAc is exactly "relationshiprank".
        adapter.setRelationshipMode("relationshiprank".equals(rankAc));
        refreshView.setAdapter(adapter);
        selfIconView = (ImageView) view.findViewById(R.id.rank_self_user_icon_iv);
        selfContributeText = (TextView) view.findViewById(R.id.rank_self_contribute_tv);
        selfNameText = (TextView) view.findViewById(R.id.rank_self_user_name_tv);
        selfNeedCoinsText = (TextView) view.findViewById(R.id.rank_self_user_needcoins_tv);
        selfLayout = (RelativeLayout) view.findViewById(R.id.rank_self_rl);
        selfLevelView = (ImageView) view.findViewById(R.id.rank_self_user_level_img);
    }

    @Override
    public void onRefresh() {
        // For "getcontributorsrank", the request is keyed by rankUserId and returns a full
        // ContributeRankResult with a self entry. Any other rankAc is sent unchanged to
        // getRankList, which returns a bare user list.
        if ("getcontributorsrank".equals(rankAc)) {
            ApiClient.getInstance().getUserApi().getContributorsRank(this, rankUserId, rankType, new ApiResponseListener<ContributeRankResult>() {
                @Override
                public void handleResult(ContributeRankResult result, VolleyError error) {
                    // The spinner is stopped before the null check, so it also stops when the
                    // request fails. Only this branch enables the error toast.
                    refreshView.setRefreshing(false);
                    if (EmptyUtils.isNotNull(result)) {
                        adapter.setShowCoins(true);
                        adapter.setRankData(result, 1);
                        updateSelfInfo(result);
                    }
                }
            }.enableErrorToast());
        } else {
            // The adapter is given coins on this branch and not on the other branch.
            ApiClient.getInstance().getUserApi().getRankList(this, rankAc, rankType, new ApiResponseListener<List<ContributionUserInfo>>() {
                @Override
                public void handleResult(List<ContributionUserInfo> result, VolleyError error) {
                    refreshView.setRefreshing(false);
                    // An empty or failed result leaves the existing rows and the self row
                    // unchanged.
                    if (EmptyUtils.isNotEmpty(result)) {
                        // 把List<ContributionUserInfo> 包装成ContributeRankResult
                        ContributeRankResult rankResult = new ContributeRankResult();
                        // Only the user list is set on the wrapper, so whatever getSelf returns on
                        // a fresh result decides whether the self row shows.
                        rankResult.setUserlist(result);
                        adapter.setShowCoins(false);
                        // The second argument to setRankData is 1 for "rickrank" and for the
                        // contributors branch, and 0 for every other list kind.
                        if ("rickrank".equals(rankAc)) {
                            adapter.setRankData(rankResult, 1);
                        } else {
                            adapter.setRankData(rankResult, 0);
                        }
                        updateSelfInfo(rankResult);
                    }
                }
            });
        }
    }

    private void updateSelfInfo(ContributeRankResult result) {
        // The callback can arrive after the fragment has detached, and getString and image loading
        // below need a live activity.
        if (this.getActivity() == null) {
            return;
        }
        // When the ranking being viewed belongs to the session user's own id, the self row is
        // hidden.
        if (UserSession.isCurrentUser(rankUserId)) {
            selfLayout.setVisibility(View.GONE);
        } else {
            ContributionUserInfo selfInfo = result.getSelf();
            if (EmptyUtils.isNotNull(selfInfo)) {
                selfLayout.setVisibility(View.VISIBLE);
                // The avatar comes from the session user's profile, not from selfInfo.
                ImageManager.loadTypedUrl(getActivity(), selfIconView, UserSession.getUserInfo().getHeadPhoto(), ImageManager.ImageType.SMALL);
                // A self entry with zero coins spent hides the rank line but still shows the name,
                // level and gap text.
                if (selfInfo.getCostcoins() == 0) {
                    selfContributeText.setVisibility(View.GONE);
                } else {
                    selfContributeText.setVisibility(View.VISIBLE);
                    selfContributeText.setText(getString(R.string.contribute_rank_selfrank, selfInfo.getRank()));
                }
                selfLevelView.setImageResource(LevelIconUtils.getUserLevelRes(selfInfo.getUserLevel()));
                LevelIconUtils.setNicknameWithGuardAndGender(getActivity(), selfNameText, selfInfo.getAngellevel(), selfInfo.getGender(), selfInfo.getNickName());
                updateSelfCoinsText(result);
            } else {
                selfLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Expects result.getSelf() to be non-null, which the caller has already checked, and userlist
     * to be in rank order starting at index 0. Rank 0 means the server's needcoins is shown. Rank
     * 1 shows the lead over index 1: self 500 and second 320 give 180, and a list with one entry
     * gives the whole self total. Rank r shows the gap to index r-2, the user one place above:
     * rank 3 with index 1 at 800 and self at 650 gives 150. In that case the list must hold at
     * least r-1 entries.
     */
    private void updateSelfCoinsText(ContributeRankResult result) {
        String needCoins;
        if ((result.getSelf().getRank() == 0)) {
            needCoins = getString(R.string.contribute_rank_needcoins, result.getSelf().getNeedcoins());
        } else if (result.getSelf().getRank() == 1) {
            long needCoinsLong;
            if (result.getUserlist().size() > 1) {
                needCoinsLong = result.getSelf().getCostcoins() - result.getUserlist().get(1).getCostcoins();
            } else {
                needCoinsLong = result.getSelf().getCostcoins();
            }
            needCoins = getString(R.string.contribute_rank_selfrank_rank, result.getSelf().getRank(), needCoinsLong);
        } else {
            needCoins = getString(R.string.contribute_rank_selfrank_coins, result.getUserlist().get(result.getSelf().getRank() - 2).getCostcoins() - result.getSelf().getCostcoins());
        }
        selfNeedCoinsText.setText(needCoins);
    }

    private void registerFollowReceiver() {
        // The null check keeps registration to one receiver even if initData runs again.
        if (followReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.obtara.easylive.broadcastupdate_follow_change");
            followReceiver = new FollowChangeReceiver();
            LocalBroadcastUtils.registerReceiver(followReceiver, filter);
        }
    }

    /**
     * 取消关注的广播监听
     */
    private void unregisterFollowReceiver() {
        LocalBroadcastUtils.unregisterReceiver(followReceiver);
    }

    /**
     * An inner class, so it can reach the fragment's adapter directly.
     */
    class FollowChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Must match the action registered in registerFollowReceiver.
            if ("com.obtara.easylive.broadcastupdate_follow_change".equals(intent.getAction())) {
                // The broadcast must carry extras. A missing "userid" reads as 0, which fails the
                // check below and is ignored.
                int userId = intent.getExtras().getInt("userid");
                if (userId > 0) {
                    int isFollow = intent.getExtras().getInt("isFollow");
                    if (adapter != null) {
                        boolean hasModify = false;
                        List<ContributionUserInfo> list = adapter.getUserList();
                        if (EmptyUtils.isNotEmpty(list)) {
                            // The loop does not break, so every row with that id is updated.
                            // notifyDataSetChanged runs only when at least one row changed.
                            for (int i = 0; i < list.size(); i++) {
                                if (list.get(i).getUserId() == userId) {
                                    list.get(i).setIsfollow(isFollow);
                                    hasModify = true;
                                }
                            }
                        }
                        if (hasModify) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // The receiver is removed when the fragment is destroyed rather than with its view. Its
        // handler only touches the adapter, never the views.
        super.onDestroy();
        unregisterFollowReceiver();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The refresh view is released with the view hierarchy that created it in initViews.
        refreshView.release();
    }
}
