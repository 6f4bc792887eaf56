/*
 * Shows a fan-club rank list titled by the "rank_name" extra, reusing ContributionRankAdapter to
 * draw the rows. onCreate reads the title, then builds the title bar and the list. Data loads in
 * onResume and on each swipe through getFansGroupDetails with the arguments 2 and 0 and no cache,
 * with schedulers applied by RxTransformers. On success, rankCallback turns the response into a
 * ContributeRankResult with toRankResult and passes it to the adapter. cancelRequest cancels the
 * requests under the activity's tag, and onDestroy releases the refresh view.
 */
package com.obtara.easylive.main;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.tortavio.live.R;
import com.lzy.okgo.cache.CacheMode;
import com.obtara.easylive.api.ApiClient;
import com.obtara.easylive.api.ApiObserver;
import com.obtara.easylive.api.RxTransformers;
import com.obtara.easylive.base.BaseActivity;
import com.obtara.easylive.global.RequestManager;
import com.obtara.easylive.model.FansGroupResponseData;
import com.obtara.easylive.model.LevelInfo;
import com.obtara.easylive.model.personal.ContributeRankResult;
import com.obtara.easylive.model.personal.ContributionUserInfo;
import com.obtara.easylive.ui.refresh.DividerDecoration;
import com.obtara.easylive.ui.refresh.PullToRefreshView;
import com.obtara.easylive.ui.refresh.RefreshMode;
import com.obtara.easylive.utils.EmptyUtils;
import com.obtara.easylive.utils.SizeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 粉丝团榜单
 */
public class FansClubRankActivity extends BaseActivity implements
        SwipeRefreshLayout.OnRefreshListener {
    private PullToRefreshView refreshView;

    private String rankName;
    private ContributionRankAdapter adapter;
    /**
     * Shared across loads: toRankResult clears and refills this same list instead of allocating a
     * new one each time.
     */
    private List<ContributionUserInfo> userList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.el_activity_fans_club_rank, true);
        // Must run before setupViews, which uses rankName for the title and as the adapter's stats
        // source; rankName stays null when there are no extras.
        readArguments();
        setupViews();
    }

    private void setupViews() {
        getTitleBar().setSimpleMode(rankName);
        getTitleBar().getTitle().setVisibility(View.VISIBLE);
        getTitleBar().getTitle().setTypeface(Typeface.DEFAULT_BOLD);
        getTitleBar().setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        refreshView = (PullToRefreshView) findViewById(R.id.el_fans_club_rank_list);
        refreshView.setSwipeEnable(true);
        refreshView.setLayoutManager(new LinearLayoutManager(this));
        refreshView.setRefreshMode(RefreshMode.NORMAL);
        // The transparent color turns the divider into plain spacing with 10dp margins on both
        // sides.
        refreshView.getRecyclerView().addItemDecoration(new DividerDecoration.DividerBuilder(this)
                .color(getResources().getColor(R.color.el_transparent))
                .sizeResId(R.dimen.divider_all_height)
                .margin(SizeUtils.dip2px(10.0F), SizeUtils.dip2px(10.0F))
                .build());
        refreshView.setOnRefreshListener(this);
        adapter = new ContributionRankAdapter(this);
        // The rank name is also given to the adapter as its stats source.
        adapter.setStatisSource(rankName);
        adapter.setRelationshipMode(false);
        refreshView.setAdapter(adapter);
    }

    @Override
    public void onRefresh() {
        // Runs from onResume as well as from a swipe, so the list reloads each time the screen
        // returns to the foreground; the NO_CACHE mode name makes the request skip any cached
        // response.
        ApiClient.getInstance().getLiveApiService().getFansGroupDetails(2, 0, CacheMode.NO_CACHE.name())
                .compose(RxTransformers.applySchedulers(this)).subscribe(rankCallback);
    }

    protected ApiObserver<FansGroupResponseData> rankCallback = new ApiObserver<FansGroupResponseData>() {
        @Override
        public void onSuccess(FansGroupResponseData result) {
            // The indicator stops before the result is checked, so a null result leaves the
            // current rows in place.
            refreshView.setRefreshing(false);
            if (EmptyUtils.isNotNull(result)) {
                // Name shortening is switched on before the data is set.
                adapter.setShortenName(true);
                adapter.setRankData(toRankResult(result), 0);
            }
        }
    };

    /**
     * Builds a result with no self entry and one ContributionUserInfo per response item, copying
     * photo, session id, nickname, gender and level info; for example, a value of 120 gives
     * content "120" followed by a fixed escaped suffix, and an empty list gives an empty user
     * list.
     */
    private ContributeRankResult toRankResult(FansGroupResponseData result) {
        ContributeRankResult data = new ContributeRankResult();
        data.setSelf(null);
        if (userList != null) {
            userList.clear();
        } else {
            userList = new ArrayList<>();
        }
        // Only the result itself is null-checked by the caller, so result.getList() must be
        // non-null here.
        for (int i = 0; i < result.getList().size(); i++) {
            ContributionUserInfo info = new ContributionUserInfo(null);
            info.setHeadPhoto(result.getList().get(i).getHeadphoto());
            info.setSessionid(result.getList().get(i).getSessionid());
            info.setNickName(result.getList().get(i).getNickname());
            info.setGender(result.getList().get(i).getGender());
            info.setContent(result.getList().get(i).getValue() + "\u70ed\u95e8\u5361");
            // The user id is converted with Integer.valueOf before it is stored.
            info.setUserId(Integer.valueOf(result.getList().get(i).getUserid()));
            info.setLevelinfo(new LevelInfo(null, result.getList().get(i).getLevelinfo()));
            userList.add(info);
        }
        data.setUserlist(userList);
        return data;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This is also where the first load comes from, because onCreate does not request any data
        // itself.
        onRefresh();
    }

    @Override
    public void cancelRequest() {
        RequestManager.cancelAll(getTag());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the refresh view after the base class has finished its own teardown.
        refreshView.release();
    }

    private void readArguments() {
        Bundle args = getIntent().getExtras();
        if (args != null) {
            rankName = args.getString("rank_name");
        }
    }
}
