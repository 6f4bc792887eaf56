/*
 * Lists the angel users of one anchor, whose id comes from the "userid" extra, in pages of 20 with
 * load-more at the list end. offset counts the rows received so far. When it is 0 the next result
 * replaces the adapter contents, otherwise the result is appended. After each response
 * updateLoadState ends the loading indicator, shows an empty hint if nothing has arrived, or
 * enables or disables load-more depending on whether the last page was full. Titles and empty
 * hints differ when the anchor is the current user.
 */
package com.obtara.easylive.pages.personal.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.tortavio.live.R;
import com.tortavio.volley.error.VolleyError;
import com.obtara.easylive.api.ApiClient;
import com.obtara.easylive.base.ObtaRaBaseActivity;
import com.obtara.easylive.global.UserSession;
import com.obtara.easylive.model.BaseUserInfo;
import com.obtara.easylive.net.callback.ApiResponseListener;
import com.obtara.easylive.pages.personal.adapter.UserListAdapter;
import com.obtara.easylive.ui.widget.pulltorefresh.PullToRefreshListView;
import com.obtara.easylive.ui.widget.pulltorefresh.base.PullToRefreshBase;

import java.util.List;

/**
 * 天使列表
 */
public class PersonalPageAngelsActivity extends ObtaRaBaseActivity {

    /**
     * Intent extra key for the anchor id; a missing extra gives 0.
     */
    private static String userIdExtra = "userid";
    private PullToRefreshListView listView;
    private UserListAdapter adapter;

    /**
     * Also acts as the first-page marker: 0 means the next result replaces the list.
     */
    private int offset = 0;
    private int pageSize = 20;
    private int userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.el_activity_listview, true);

        userId = getIntent().getIntExtra(userIdExtra, 0);

        listView = (PullToRefreshListView) findViewById(R.id.list_view);
        adapter = new UserListAdapter(this);
        listView.setAdapter(adapter);
        // Load-more stays off until the first response shows that more pages may exist.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.enableLoadAtEnd();
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.Mode nextMode) {
                // Only the end-of-list gesture loads more; other refresh modes are ignored.
                if (nextMode == PullToRefreshBase.Mode.PULL_FROM_END) {
                    loadAngels();
                }
            }
        });

        String title = getString(R.string.personal_angel_others);
        if (UserSession.isCurrentUser(userId)) {
            title = getString(R.string.personal_angel_me);
        }
        getTitleBar().setSimpleMode(title);

        loadAngels();
    }

    private void loadAngels() {
        ApiClient.getInstance().getUserApi().getAnchorAngelList(this,userId, offset, pageSize,new ApiResponseListener<List<BaseUserInfo>>() {
            @Override
            public void handleResult(List<BaseUserInfo> result, VolleyError error) {
                // A null result (for example a failed request) only ends loading; offset is
                // unchanged, so the same page is requested next time.
                if(result == null){
                    updateLoadState(0);
                    return;
                }
                if (offset == 0) {
                    adapter.setUsers(result);
                } else {
                    adapter.addUsers(result);
                }
                // Advances by the rows actually returned; for example, pages of 20 and 13 leave
                // offset at 33.
                offset += result.size();
                updateLoadState(result.size());
            }
        });
    }

    private void updateLoadState(int count) {
        listView.onRefreshComplete();
        // If offset is still 0 after a load, no rows have arrived, so the empty hint is shown.
        if (offset == 0) {
            String hint = getString(R.string.angels_empty_other);

            if (UserSession.isCurrentUser(userId)) {
                hint = getString(R.string.angels_empty_me);
            }

            listView.setEmptyHint(hint).showEmptyHint();
        } else {
            listView.hideEmptyHint();
            // A full page (count 20) suggests more rows and keeps load-more on; 13 rows ends it. A
            // count of 0 after earlier pages also gives remainder 0, so load-more stays on.
            if (count % pageSize == 0) {
                listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            } else {
                listView.setMode(PullToRefreshBase.Mode.DISABLED);
            }
        }
    }
}
