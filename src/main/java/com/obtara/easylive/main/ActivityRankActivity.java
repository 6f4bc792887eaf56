/*
 * Shows a ranked list of users for one activity, chosen by a value passed in the launching intent.
 * start stores the value under the "customized" extra, and onCreate reads it back, builds the
 * pull-to-refresh list in initViews and then requests the rank. Each swipe refresh repeats the
 * same request. The response callback sets the title bar from the result name, adds an icon that
 * opens a fixed URL through SchemeRouter, and hands the users and subtitle to the adapter. When
 * there is no result or no rank entries, it clears the subtitle and shows an empty layout instead.
 */
package com.obtara.easylive.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.tortavio.live.R;
import com.tortavio.volley.error.VolleyError;
import com.obtara.easylive.api.ApiClient;
import com.obtara.easylive.base.EasyliveActivity;
import com.obtara.easylive.main.adapter.HeaderRankAdapter;
import com.obtara.easylive.model.ActionItem;
import com.obtara.easylive.model.ActivityRank;
import com.obtara.easylive.net.callback.ApiResponseListener;
import com.obtara.easylive.ui.refresh.DividerDecoration;
import com.obtara.easylive.ui.refresh.PullToRefreshView;
import com.obtara.easylive.utils.EmptyUtils;
import com.obtara.easylive.utils.SizeUtils;
import com.obtara.easylive.utils.SchemeRouter;

public class ActivityRankActivity extends EasyliveActivity implements
        SwipeRefreshLayout.OnRefreshListener {

    private PullToRefreshView refreshView;
    private HeaderRankAdapter adapter;
    private String title;
    private String customizedValue;

    /**
     * Launches the screen from any context and stores the value under "customized", the same key
     * onCreate reads.
     */
    public static void start(Context activity, String customizedValue) {
        Intent act = new Intent(activity, ActivityRankActivity.class);
        act.putExtra("customized", customizedValue);
        activity.startActivity(act);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.el_activity_recyclerview, true);
        // Read before loadRank so the first request already carries the value; it is null if the
        // activity was started without this extra.
        customizedValue = getIntent().getStringExtra("customized");
        initViews();
        // Must follow initViews, because the callback uses both refreshView and adapter.
        loadRank();
    }

    @Override
    public void onRefresh() {
        loadRank();
    }

    /**
     * Passed as the request tag to requestActivityRank.
     */
    private static final String TAG = ActivityRankActivity.class.getSimpleName();

    private void loadRank() {
        ApiClient.getInstance().getHomeApi().requestActivityRank(TAG, customizedValue, new ApiResponseListener<ActivityRank>() {
            @Override
            public void handleResult(ActivityRank activityRankResult, VolleyError ex) {
                // If refreshView was never assigned, the callback returns without touching any
                // view.
                if (refreshView == null) {
                    return;
                }
                // Stops the refresh indicator on every path that follows, whether rows arrive or
                // the empty state is shown.
                refreshView.setOnRefreshComplete();
                if (EmptyUtils.isNotNull(activityRankResult)) {
                    title = activityRankResult.getName();
                    getTitleBar()
                            .setSimpleMode(title,
                                    new ActionItem(R.drawable.el_relationship_tip_icon,
                                            new View.OnClickListener() {

                                                @Override
                                                public void onClick(View v) {
                                                    SchemeRouter.handleUri(ActivityRankActivity.this, getString(R.string.activity_rank_url));
                                                }
                                            }));
                    // Only a non-empty rank list fills the adapter and returns early; a result
                    // with an empty list falls through to the empty state, though the title bar
                    // has already been set.
                    if (EmptyUtils.isNotEmpty(activityRankResult.getRank())) {
                        adapter.setUsers(activityRankResult.getRank());
                        adapter.setTitle(activityRankResult.getSubtitle());
                        return;
                    }
                }
                // Reached when the result is null or its rank list is empty.
                adapter.setTitle("");
                refreshView.setEmptyView(R.layout.el_empty_layout_white);
            }
        });
    }

    private void initViews() {
        // The second argument is a fixed escaped string handed to the adapter as is.
        adapter = new HeaderRankAdapter(this, "\u70ed\u95e8_\u6392\u9ea6\u5927\u5385\u699c\u5355");
        refreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh_view);
        refreshView.setLayoutManager(new LinearLayoutManager(this));
        // Dividers are drawn before the first row and after the last, with a 10dp left margin
        // converted to pixels by SizeUtils.dip2px.
        refreshView.getRecyclerView().addItemDecoration(new DividerDecoration.DividerBuilder(this)
                        .color(getResources().getColor(R.color.el_divider_all_color))
                        .sizeResId(R.dimen.divider_all_height)
                        .margin(SizeUtils.dip2px(10.0F), 0)
                        .showLastDivider()
                        .showFirstDivider().build()
        );
        adapter.setLoadMoreEnabled(true);
        refreshView.setSwipeEnable(true);
        // The activity is the listener, so a swipe calls onRefresh, which calls loadRank.
        refreshView.setOnRefreshListener(this);
        refreshView.setAdapter(adapter);
    }
}
