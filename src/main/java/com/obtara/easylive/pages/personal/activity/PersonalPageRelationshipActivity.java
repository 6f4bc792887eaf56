/*
 * Shows a ranked relationship list for one user, given by the "userid" extra, in a non-swipeable
 * recycler view with divider lines. A single request fetches the rank model and hands it to the
 * adapter. When viewing another user who has a self entry in the result, the adapter shows a
 * header. If there is no header and no rows, an empty view with a self or other hint is set.
 * Tapping a ranked user other than the current user opens that user's personal page.
 */
package com.obtara.easylive.pages.personal.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.tortavio.volley.error.VolleyError;
import com.obtara.easylive.api.ApiClient;
import com.obtara.easylive.appunion.R;
import com.obtara.easylive.base.ObtaRaBaseActivity;
import com.obtara.easylive.global.UserSession;
import com.obtara.easylive.live.receiver.adapter.RelationRankAdapter;
import com.obtara.easylive.model.RelationRankModel;
import com.obtara.easylive.model.RelationshipUserInfo;
import com.obtara.easylive.net.callback.ApiResponseListener;
import com.obtara.easylive.ui.refresh.DividerDecoration;
import com.obtara.easylive.ui.refresh.PullToRefreshView;
import com.obtara.easylive.utils.EmptyUtils;
import com.obtara.easylive.utils.SchemeRouter;
import com.obtara.easylive.utils.SizeUtils;

public class PersonalPageRelationshipActivity extends ObtaRaBaseActivity {

    private static String userIdExtra = "userid";
    private PullToRefreshView refreshView;
    private RelationRankAdapter adapter;
    private int userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.el_activity_recyclerview, true);

        // A missing extra gives 0.
        userId = getIntent().getIntExtra(userIdExtra, 0);
        initList();
        loadRelationRank();
    }

    private void initList() {
        // The title changes to the first-person form when the page belongs to the current user.
        String title = getString(com.tortavio.live.R.string.personal_page_other_relationship);
        if (UserSession.isCurrentUser(userId)) {
            title = getString(com.tortavio.live.R.string.personal_page_my_relationship);
        }
        getTitleBar().setSimpleMode(title);

        adapter = new RelationRankAdapter(this);
        refreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh_view);
        refreshView.setLayoutManager(new LinearLayoutManager(this));
        // The dividers are inset 35dp on both sides.
        refreshView.getRecyclerView().addItemDecoration(new DividerDecoration.DividerBuilder(this)
                .setColor(getResources().getColor(R.color.el_divider_all_color))
                .setSizeRes(R.dimen.divider_all_height)
                .setMargin(SizeUtils.dip2px(35.0F), SizeUtils.dip2px(35.0F))
                .withDefaults()
                .build());
        // Pull-to-refresh is turned off, so the list loads only once in onCreate.
        refreshView.setSwipeEnable(false);
        refreshView.setAdapter(adapter);
        adapter.setListener(new RelationRankAdapter.OnRankClickListener() {
            @Override
            public void onRankClick(RelationshipUserInfo userInfo) {
                // Tapping the current user's own row does nothing.
                if (EmptyUtils.isEmpty(userInfo)) return;
                if (UserSession.isCurrentUser(userInfo.getUserId())) return;

                SchemeRouter.openMyLiveWeex(PersonalPageRelationshipActivity.this, userInfo.getUserId());
            }
        });
    }

    private void loadRelationRank() {
        ApiClient.getInstance().getLiveApi().getRelationshipRankList(this, userId, new ApiResponseListener<RelationRankModel>() {
            @Override
            public void handleResult(RelationRankModel result, VolleyError error) {
                // On error nothing here runs; enableErrorToast shows the failure message instead.
                if (error == null) {
                    // The header appears only when viewing someone else and the result has a
                    // non-empty self entry.
                    adapter.setShowHeader(!UserSession.isCurrentUser(userId)
                            && EmptyUtils.isNotEmpty(result) && EmptyUtils.isNotEmpty(result.getSelf()));
                    adapter.setModel(result);
                    // With a header shown the list is never treated as empty, even with zero rows.
                    if (!adapter.isShowHeader()) {
                        if (adapter.getDataCount() == 0) {
                            showEmptyView();
                        }
                    }
                }
            }
        }.enableErrorToast());
    }

    private void showEmptyView() {
        String hint = getString(R.string.relationship_rank_empty_other);

        if (UserSession.isCurrentUser(userId)) {
            hint = getString(R.string.relationship_rank_empty_me);
        }
        // The empty view is inflated fresh for each call, with the hint chosen above.
        View emptyView = LayoutInflater.from(this).inflate(R.layout.el_empty_layout_white, null);
        TextView emptyText = (TextView) emptyView.findViewById(R.id.empty_tv);
        emptyText.setText(hint);
        refreshView.setEmptyView(emptyView);
    }

}
