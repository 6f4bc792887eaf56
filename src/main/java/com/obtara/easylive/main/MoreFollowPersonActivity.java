/*
 * Shows a list of users fetched from HotRankCache, titled by the "intent_title" extra, with a
 * title-bar action that fetches the list again. Results pass through userListCallback, which posts
 * them to UserListHandler as message 0, so the list is updated in handleMessage on the handler's
 * thread. A FollowChangeReceiver is registered through LocalBroadcastUtils in onCreate and
 * unregistered in onDestroy. When a follow-change broadcast arrives, it updates the follow flag of
 * the matching user already in the adapter. onCreate, swipe refresh and the title action all go
 * through loadFollowList.
 */
package com.obtara.easylive.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.tortavio.live.R;
import com.tortavio.volley.error.VolleyError;
import com.obtara.easylive.base.EasyliveActivity;
import com.obtara.easylive.global.HotRankCache;
import com.obtara.easylive.main.adapter.UserListAdapter;
import com.obtara.easylive.model.ActionItem;
import com.obtara.easylive.model.SimpleUserInfo;
import com.obtara.easylive.net.callback.ApiResponseListener;
import com.obtara.easylive.ui.refresh.DividerDecoration;
import com.obtara.easylive.ui.refresh.PullToRefreshView;
import com.obtara.easylive.utils.LocalBroadcastUtils;

import java.util.List;

/**
 * 更多关注的人
 */
public class MoreFollowPersonActivity extends EasyliveActivity implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Passed as the request tag to fetchSimpleUsers.
     */
    private String tag = MoreFollowPersonActivity.class.getSimpleName();
    private UserListAdapter adapter;
    private PullToRefreshView refreshView;
    private DividerDecoration dividerDecoration;
    private RecyclerView.ItemDecoration currentDecoration;
    /**
     * Created during field initialization with the no-argument constructor, so it is bound to the
     * Looper of the thread that builds the activity.
     */
    private UserListHandler handler = new UserListHandler();
    FollowChangeReceiver receiver;
    /**
     * The error argument is ignored; the result, which may be null, is forwarded to the handler as
     * message 0.
     */
    private ApiResponseListener<List<SimpleUserInfo>> userListCallback = new ApiResponseListener<List<SimpleUserInfo>>() {
        @Override
        public void handleResult(List<SimpleUserInfo> result, VolleyError ex) {
            handler.obtainMessage(0, result).sendToTarget();
        }
    }.enableErrorToast();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.el_activity_more_follow, true);

        String title = getIntent().getStringExtra("intent_title");
        // The right-hand action's text comes from a string resource, and tapping it fetches the
        // list again.
        getTitleBar().setSimpleMode(title, new ActionItem(getString(R.string.talent_recommend_next), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadFollowList();
            }
        }));

        getTitleBar().setRightTextColor(getResources().getColor(R.color.el_base_txt_gray1));

        // Built once and reused, so the handler can remove and re-add this same instance.
        dividerDecoration = new DividerDecoration.DividerBuilder(this)
                .color(getResources().getColor(R.color.el_divider_all_color))
                .sizeResId(R.dimen.divider_follow)
                .showLastDivider()
                .marginResId(R.dimen.user_recommend_item_offset, R.dimen.user_recommend_item_offset)
                .build();

        refreshView = (PullToRefreshView) findViewById(R.id.followList);
        refreshView.setSwipeEnable(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        refreshView.setLayoutManager(layoutManager);
        refreshView.setOnRefreshListener(this);
        // Records which decoration is attached, so the handler can remove it before adding it
        // again.
        currentDecoration = dividerDecoration;
        refreshView.getRecyclerView().addItemDecoration(currentDecoration);
        adapter = new UserListAdapter(this, title);
        adapter.setLoadMoreEnabled(false);
        refreshView.setAdapter(adapter);
        // Registers at most once per instance; the action string must match the one checked in
        // onReceive.
        if (receiver == null) {
            receiver = new FollowChangeReceiver();
            IntentFilter filter = new IntentFilter("com.obtara.easylive.broadcastupdate_follow_change");
            LocalBroadcastUtils.registerReceiver(receiver, filter);
        }
        loadFollowList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastUtils.unregisterReceiver(receiver);
    }

    public static void start(Context context, String title) {
        Intent intent = new Intent(context, MoreFollowPersonActivity.class);
        // NEW_TASK lets a caller that is not an activity start this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("intent_title", title);
        context.startActivity(intent);
    }

    private void loadFollowList() {
        HotRankCache.getInstance().fetchSimpleUsers(tag, userListCallback);
    }

    @Override
    public void onRefresh() {
        loadFollowList();
    }

    private class UserListHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 0 is the only message sent, by userListCallback.
            if (msg.what == 0) {
                if (refreshView == null) {
                    return;
                }
                // The indicator stops even when the list is null, which leaves the current users
                // on screen.
                refreshView.setOnRefreshComplete();

                List<SimpleUserInfo> userList = (List) msg.obj;
                if (userList != null) {
                    // Removing before adding keeps a single set of dividers across repeated loads.
                    if (currentDecoration != null) {
                        refreshView.getRecyclerView().removeItemDecoration(currentDecoration);
                    }
                    currentDecoration = dividerDecoration;
                    refreshView.getRecyclerView().addItemDecoration(dividerDecoration);
                    adapter.setUsers((List) msg.obj);
                    // The adapter is set on the refresh view again after its users are replaced.
                    refreshView.setAdapter(adapter);
                }
            }
        }
    }

    /**
     * Takes "userid" and "isFollow" from the broadcast extras, stops at the first user with that
     * id, and redraws the whole list.
     */
    class FollowChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.obtara.easylive.broadcastupdate_follow_change".equals(action)) {
                // getExtras() must be non-null; a missing "userid" reads as 0, which fails the
                // check below, so the broadcast is ignored.
                int userId = intent.getExtras().getInt("userid");
                if (userId > 0) {
                    // A missing "isFollow" reads as 0.
                    int isFollow = intent.getExtras().getInt("isFollow");
                    if (adapter != null) {
                        List<SimpleUserInfo> list = adapter.getUsers();
                        if (list != null) {
                            for (int i = 0; i < list.size(); i++) {
                                SimpleUserInfo info = list.get(i);
                                if (info.getUserId() == userId) {
                                    info.setIsfollow(isFollow);
                                    adapter.notifyDataSetChanged();
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
