/*
 * Shows a fixed list of recommended users, lets the user select some, and follows them all in one
 * request before closing. onCreate builds a non-swipeable list with paging off. onStart fetches
 * recommendations each time the screen starts and replaces the adapter's list. The follow button
 * reads the adapter's selected-id string and sends it to followUserList. Back presses are ignored,
 * so the screen closes only through the cancel icon or after the follow request returns.
 */
package com.obtara.easylive.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.tortavio.live.R;
import com.tortavio.volley.error.VolleyError;
import com.obtara.easylive.api.ApiClient;
import com.obtara.easylive.model.SimpleUserInfo;
import com.obtara.easylive.net.callback.ApiResponseListener;
import com.obtara.easylive.ui.refresh.DividerDecoration;
import com.obtara.easylive.ui.refresh.PullToRefreshView;
import com.obtara.easylive.utils.StatsUtils;
import com.obtara.easylive.utils.ToastUtil;

import java.util.List;

public class RecommendFollowPersonActivity extends FragmentActivity {
    /**
     * Passed to the adapter at construction.
     */
    private String tag = RecommendFollowPersonActivity.class.getSimpleName();
    private RecommendFollowAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.el_activity_recommend_follow);

        ImageView cancelBtn = (ImageView) findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatsUtils.onEvent(RecommendFollowPersonActivity.this, "首页推荐关注_关闭");
                finish();
            }
        });

        Button followBtn = (Button) findViewById(R.id.button_follow);
        followBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                followSelected();
            }
        });
        DividerDecoration dividerDecoration = new DividerDecoration.DividerBuilder(this).color(getResources().getColor(R.color.el_divider_all_color)).sizeResId(R.dimen.divider_follow).marginResId(R.dimen.user_recommend_item_offset, R.dimen.user_recommend_item_offset).build();
        PullToRefreshView followList = (PullToRefreshView) findViewById(R.id.followList);
        // Swiping and load-more are both off, so the list is a single page filled only by
        // loadRecommendUsers.
        followList.setSwipeEnable(false);
        followList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RecommendFollowAdapter(this, tag);
        adapter.setLoadMoreEnable(false);
        followList.getRecyclerView().addItemDecoration(dividerDecoration);
        followList.setAdapter(adapter);
    }

    private void followSelected() {
        if (adapter == null) {
            return;
        }
        String uses = adapter.getSelectedUserIds();
        // An empty selection shows a prompt and sends no request.
        if (TextUtils.isEmpty(uses)) {
            ToastUtil.showShortToast(R.string.choose_anchor_to_follow);
            return;
        }
        StatsUtils.onEvent(this, "首页推荐关注_关注");
        ApiClient.getInstance().getUserApi().followUserList(this, uses, new ApiResponseListener<String>() {
            @Override
            public void handleResult(String result, VolleyError error) {
                // Runs on success and on failure alike, so the screen always closes once the
                // request returns; the error toast reports failures.
                finish();
            }
        }.enableErrorToast());
    }

    /**
     * Left empty so Back cannot close the screen.
     */
    @Override
    public void onBackPressed() {
        // do nothing
    }

    public static void launch(Context context) {
        Intent intent = new Intent(context, RecommendFollowPersonActivity.class);
        // NEW_TASK lets launch be called with a non-activity Context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so returning to the screen refetches and replaces the list,
        // including any selection the adapter held in it.
        loadRecommendUsers();
    }

    private void loadRecommendUsers() {
        // The value 5 is passed as the request's second argument.
        ApiClient.getInstance().getUserApi().getRecommendAnchor(this, 5, new ApiResponseListener<List<SimpleUserInfo>>() {
            @Override
            public void handleResult(List<SimpleUserInfo> result, VolleyError error) {
                // A null result, as on error, keeps the current list.
                if (result == null) {
                    return;

                }
                adapter.setUserList(result);
            }
        });
    }


}
