/*
 * Shows one of three user lists, chosen by the "datamodel" extra: fans (0), followed users (1) or
 * the current user's blacklist (2). Each list pages 20 rows at a time, with load-more at the end,
 * and offset tracks the rows received. Blacklist rows can be removed by long-press after a confirm
 * dialog. For the following list, a local follow-change broadcast reloads from the first page. The
 * receiver is registered in onCreate and removed in onDestroy.
 */
package com.obtara.easylive.pages.personal.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ListView;

import com.tortavio.live.R;
import com.tortavio.volley.error.VolleyError;
import com.obtara.easylive.api.ApiClient;
import com.obtara.easylive.base.ObtaRaBaseActivity;
import com.obtara.easylive.global.UserSession;
import com.obtara.easylive.model.BaseUserInfo;
import com.obtara.easylive.net.callback.ApiResponseListener;
import com.obtara.easylive.pages.personal.adapter.FansAdapter;
import com.obtara.easylive.ui.DialogUtils;
import com.obtara.easylive.ui.widget.pulltorefresh.PullToRefreshListView;
import com.obtara.easylive.ui.widget.pulltorefresh.base.PullToRefreshBase;
import com.obtara.easylive.utils.EmptyUtils;
import com.obtara.easylive.utils.LocalBroadcastUtils;
import com.obtara.easylive.utils.StatsUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 粉丝列表、关注列表
 */
public class PersonalPageFansActivity extends ObtaRaBaseActivity {

    /**
     * Intent extra keys written by start and read in onCreate.
     */
    private static String dataModelExtra = "datamodel";
    private static String userIdExtra = "userid";
    private static String genderExtra = "gender";

    private PullToRefreshListView listView;
    private FansAdapter adapter;

    /**
     * 0 fans, 1 following, 2 blacklist; any other value loads nothing and leaves the title null.
     */
    private int listType;
    private int userId = 0;

    /**
     * Replaced per list type in onCreate and shown when the list ends up empty.
     */
    private String emptyText = "暂无数据";
    private int offset = 0;
    private int pageSize = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.el_activity_fans, true);


        Intent intent = getIntent();
        listType = intent.getIntExtra(dataModelExtra, 0);
        userId = intent.getIntExtra(userIdExtra, 0);
        int gender = intent.getIntExtra(genderExtra, 0);

        listView = (PullToRefreshListView) findViewById(R.id.list_view);
        adapter = new FansAdapter(this);
        listView.setAdapter(adapter);
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.enableLoadAtEnd();
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.Mode nextMode) {
                if (nextMode == PullToRefreshBase.Mode.PULL_FROM_END) {
                    // Load-more dispatches to the same loader that filled the first page.
                    switch (listType) {
                        case 0:
                            loadFans();
                            break;
                        case 1:
                            loadFollowing();
                            break;
                        case 2:
                            loadBlacklist();
                            break;
                    }
                }
            }
        });

        // Only blacklist rows react to long-press, by offering removal.
        if (listType == 2) {
            adapter.setListener(new FansAdapter.ItemLongClickListener() {
                @Override
                public void onItemLongClick(int index) {
                    removeBlacklistItem(index);
                }
            });
        }

        String title = null;
        switch (listType) {
            case 0:
                // The current user gets the first-person form; otherwise gender 0 picks one
                // pronoun and any other value picks the other.
                title = UserSession.isCurrentUser(userId) ? getString(R.string.personal_she_fans_title, "我") :
                        getString(R.string.personal_she_fans_title, (gender == 0 ? "她" : "他"));
                emptyText = getString(R.string.empty_str_fans_self);
                loadFans();
                break;
            case 1:
                title = UserSession.isCurrentUser(userId) ? getString(R.string.personal_she_care_title, "我") :
                        getString(R.string.personal_she_care_title, (gender == 0 ? "她" : "他"));
                emptyText = getString(R.string.empty_str_follow_self);
                loadFollowing();
                break;
            case 2:
                title = getString(R.string.personal_set_black);
                emptyText = getString(R.string.pull_to_refresh_empty_black);
                loadBlacklist();
                break;
        }
        getTitleBar().setSimpleMode(title);
        // Registers only for the following list; for other types it does nothing.
        registerFollowReceiver();
    }

    /**
     * The three loaders share one paging rule. A null result only ends the loading state, offset 0
     * replaces the rows, and later pages append and advance offset by the page size returned.
     */
    private void loadFans() {
        ApiClient.getInstance().getUserApi().getFansList(this, userId, offset, pageSize, new ApiResponseListener<List<BaseUserInfo>>() {
            @Override
            public void handleResult(List<BaseUserInfo> result, VolleyError error) {
                if (result == null) {
                    updateLoadState(0);
                    return;
                }
                if (offset == 0) {
                    adapter.setUsers(result);
                } else {
                    adapter.addUsers(result);
                }

                offset += result.size();
                updateLoadState(result.size());
            }
        });
    }

    private void loadFollowing() {
        ApiClient.getInstance().getUserApi().getFollowList(this, userId, offset, pageSize, new ApiResponseListener<List<BaseUserInfo>>() {
            @Override
            public void handleResult(List<BaseUserInfo> result, VolleyError error) {
                if (result == null) {
                    updateLoadState(0);
                    return;
                }
                if (offset == 0) {
                    adapter.setUsers(result);
                } else {
                    adapter.addUsers(result);
                }

                offset += result.size();
                updateLoadState(result.size());
            }
        });
    }

    private void loadBlacklist() {
        // The blacklist request takes no user id, so it always concerns the current user.
        ApiClient.getInstance().getUserApi().getBlacklist(this, offset, pageSize, new ApiResponseListener<List<BaseUserInfo>>() {
            @Override
            public void handleResult(List<BaseUserInfo> result, VolleyError error) {
                if (result == null) {
                    updateLoadState(0);
                    return;
                }

                if (offset == 0) {
                    adapter.setUsers(result);
                } else {
                    adapter.addUsers(result);
                }

                offset += result.size();
                updateLoadState(result.size());
            }
        });
    }

    /**
     * Ends the refresh, shows the empty hint when offset is 0, and otherwise enables load-more
     * only after a full page of 20 rows.
     */
    private void updateLoadState(int count) {
        listView.onRefreshComplete();
        if (offset == 0) {
            listView.setEmptyHint(emptyText).showEmptyHint();
        } else {
            listView.hideEmptyHint();
            if (count % pageSize == 0) {
                listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            } else {
                listView.setMode(PullToRefreshBase.Mode.DISABLED);
            }
            if (listType == 0) {
                // The one-entry placeholder list is built on every fans update but only appended
                // when the cap check below passes.
                List<BaseUserInfo> users = new ArrayList<>();
                BaseUserInfo info = new BaseUserInfo();
                users.add(info);
                // another user's fan list stops at 1000 and ends with a placeholder entry (userId -2)
                if (offset == 1000 && !UserSession.isCurrentUser(userId)) {
                    listView.setMode(PullToRefreshBase.Mode.DISABLED);
                    info.userId = -2;
                    adapter.addUsers(users);
                }
            }
        }
    }

    /**
     * Removes the row from the screen as soon as the user confirms, without waiting for the server
     * response.
     */
    private void removeBlacklistItem(final int position) {
        DialogUtils.showConfirmDialog(this, getString(R.string.personal_black_remove), "",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                StatsUtils.onEvent(PersonalPageFansActivity.this, "黑名单列表删除");
                BaseUserInfo tempUserInfo = adapter.getUsers().get(position);
                if (tempUserInfo == null) return;

                // The response handler is empty; enableErrorToast makes failures show a toast.
                ApiClient.getInstance().getUserApi().removeFromBlacklist(this, tempUserInfo.getUserId(), new ApiResponseListener<String>() {
                    @Override
                    public void handleResult(String result, VolleyError error) {
                    }
                }.enableErrorToast());

                // The size check keeps the removal within the current rows.
                if (EmptyUtils.isNotEmpty(adapter.getUsers()) && adapter.getUsers().size() > position) {
                    adapter.getUsers().remove(position);
                    // Keeps paging aligned with the shrunken server list. For example, after 20
                    // loaded rows and one removal, the next page starts at 19.
                    offset--;
                    adapter.notifyDataSetChanged();
                    // Removing the last row shows the empty hint directly, without another
                    // request.
                    if (EmptyUtils.isEmpty(adapter.getUsers())) {
                        listView.onRefreshComplete();
                        listView.setEmptyHint(emptyText).showEmptyHint();
                    }
                }
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Non-null only while registered, which lets unregisterFollowReceiver run safely more than
     * once.
     */
    private BroadcastReceiver followReceiver;

    private void registerFollowReceiver() {
        if(listType == 1) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.obtara.easylive.broadcastupdate_follow_change");
            // Prevents a second registration if this is called again.
            if (followReceiver == null) {
                followReceiver = new FollowChangeReceiver();
                LocalBroadcastUtils.registerReceiver(followReceiver, intentFilter);
            }

        }
    }

    private void unregisterFollowReceiver() {
        if (followReceiver != null) {
            LocalBroadcastUtils.unregisterReceiver(followReceiver);
            followReceiver = null;
        }
    }

    class FollowChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if("com.obtara.easylive.broadcastupdate_follow_change".equals(action)){
                // Resetting offset to 0 makes loadFollowing replace the rows instead of appending
                // them.
                offset = 0;
                pageSize = 20;
                loadFollowing();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registration in onCreate; for the other list types the field is null and
        // nothing happens.
        unregisterFollowReceiver();
    }

    /**
     * dataModel selects the list type (0, 1 or 2); gender only affects the title for another
     * user's list.
     */
    public static void start(Context context, int dataModel, int userId, int gender) {
        Intent intent = new Intent(context, PersonalPageFansActivity.class);
        intent.putExtra(dataModelExtra,dataModel);
        intent.putExtra(userIdExtra,userId);
        intent.putExtra(genderExtra,gender);
        context.startActivity(intent);
    }
}
