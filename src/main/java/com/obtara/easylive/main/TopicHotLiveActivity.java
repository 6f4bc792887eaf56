/*
 * Shows live rooms for one topic in a two-column grid, with a tag cloud for switching between
 * topics. Every fetch goes through HotRankCache with the shared requestCallback, which only
 * forwards the result to HotListHandler as message 0. As a result, list, tag and title updates all
 * happen in handleMessage. Message 1 is a polling timer: onResume starts it, each run re-arms it,
 * and onPause cancels it. The first result that carries topics builds the tag cloud and aligns the
 * selection with the topic passed in the Intent.
 */
package com.obtara.easylive.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.tortavio.live.R;
import com.tortavio.volley.error.VolleyError;
import com.obtara.easylive.base.EasyliveActivity;
import com.obtara.easylive.global.HotRankCache;
import com.obtara.easylive.model.HotRankResult;
import com.obtara.easylive.model.Topic;
import com.obtara.easylive.net.callback.ApiResponseListener;
import com.obtara.easylive.ui.refresh.GridSpacingDecoration;
import com.obtara.easylive.ui.refresh.PullToRefreshView;
import com.obtara.easylive.ui.refresh.RefreshMode;
import com.obtara.easylive.ui.widget.TagCloudView;
import com.obtara.easylive.utils.EmptyUtils;
import com.obtara.easylive.utils.SizeUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class TopicHotLiveActivity extends EasyliveActivity implements SwipeRefreshLayout.OnRefreshListener, TagCloudView.TagClickListener {
    private PullToRefreshView refreshView;
    private HotRankAdapter adapter;
    private TagCloudView tagCloud;
    private Topic selectedTopic;
    private TextView tipView;
    private List<Topic> topics;
    /**
     * Index into topics of the highlighted tag. It is only meaningful once applyTopicList has
     * filled topics.
     */
    private int selectedIndex;
    private boolean firstLoad = true;
    private HotRankResult rankResult;
    /**
     * Built during field initialization, with no looper given, on the activity's creating thread.
     * It holds the activity only weakly.
     */
    private HotListHandler handler = new HotListHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.el_activity_topic_livelist, true);
        // The Intent must carry a Topic under "intent_data", because onResume calls getTopicid on
        // it without a check.
        selectedTopic = (Topic) getIntent().getSerializableExtra("intent_data");
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume and the poll pass false as the last argument. A pull and a tag switch pass
        // true.
        HotRankCache.getInstance().getHotRankByType(this, selectedTopic.getTopicid(), requestCallback, false);
        // The first poll fires 20 seconds after resuming. After that, handleMessage sets the
        // interval.
        handler.sendEmptyMessageDelayed(1, 20 * 1000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing every message drops both the poll and any result still queued, so neither runs
        // while paused.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Forwards the result, which may be null after an error, to the handler instead of touching
     * views here.
     */
    private ApiResponseListener<HotRankResult> requestCallback = new ApiResponseListener<HotRankResult>() {
        @Override
        public void handleResult(HotRankResult result, VolleyError error) {
            handler.obtainMessage(0, result).sendToTarget();
        }
    }.enableErrorToast();

    @Override
    public void onRefresh() {
        HotRankCache.getInstance().getHotRankByType(this, selectedTopic.getTopicid(), requestCallback, true);
    }

    @Override
    public void onTagClick(int index, String text) {
        // Tapping the tag that is already selected does nothing.
        if (selectedIndex == index) {
            return;
        }
        selectedIndex = index;
        tagCloud.setCurSelectIndex(selectedIndex);
        // Tags exist only after applyTopicList has set topics, so the index is valid here.
        selectedTopic = topics.get(index);
        setSimpleTitle(selectedTopic.getContent());
        tipView.setText(selectedTopic.getDesc());
        HotRankCache.getInstance().getHotRankByType(this, selectedTopic.getTopicid(), requestCallback, true);
    }

    /**
     * Runs for every result. Only the first result with a non-empty topic list builds the tags.
     * Later calls just resync the highlighted tag, title and tip.
     */
    private void applyTopicList() {
        boolean cached = false;
        if (firstLoad) {
            // A null result or empty topic list leaves firstLoad true, so a later result can still
            // build the tags.
            if (EmptyUtils.isNull(rankResult)) {
                return;
            }
            topics = rankResult.getLivetopiclist();
            if (EmptyUtils.isEmpty(topics)) {
                return;
            }
            firstLoad = false;
            selectedIndex = 0;
            // find
            for (int i = 0; i < topics.size(); i++) {
                if (selectedTopic.getTopicid() == topics.get(i).getTopicid()) {
                    selectedIndex = i;
                    cached = true;
                    break;
                }
            }
            selectedTopic = topics.get(selectedIndex);
            List<String> ss = new ArrayList<String>();
            for (Topic t : topics) {
                ss.add(t.getContent());
            }
            tagCloud.setVisibility(View.VISIBLE);
            tagCloud.setTags(ss);
            // When the Intent topic is not in the list, selectedTopic has just been switched to
            // the first topic, but the rows shown are still for the old one, so the first topic is
            // fetched.
            if (!cached) {
                HotRankCache.getInstance().getHotRankByType(this, selectedTopic.getTopicid(), requestCallback, true);
            }
        }
        tagCloud.setCurSelectIndex(selectedIndex);
        // Guards against an index beyond the list before reading the title and tip.
        if (EmptyUtils.isNotEmpty(topics) && topics.size() > selectedIndex) {
            setSimpleTitle(topics.get(selectedIndex).getContent());
            tipView.setText(topics.get(selectedIndex).getDesc());
        }
    }

    private void initViews() {
        tagCloud = (TagCloudView) findViewById(R.id.topic_tagcloudview);
        tipView = (TextView) findViewById(R.id.topic_tip_tv);
        tagCloud.setOnTagClickListener(this);
        refreshView = (PullToRefreshView) findViewById(R.id.topic_refresh_view);
        refreshView.setSwipeEnable(true);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Every item fills one of the two columns.
                return 1;
            }
        });
        refreshView.setLayoutManager(layoutManager);
        refreshView.setOnRefreshListener(this);
        refreshView.setRefreshMode(RefreshMode.DEFAULT);
        adapter = new HotRankAdapter(this);
        adapter.setLoadMoreEnable(false);
        // Spacing of 10 dp between grid items.
        refreshView.getRecyclerView().addItemDecoration(new GridSpacingDecoration(layoutManager.getSpanCount(), SizeUtils.dip2px(10.0F), false, true, false));
        refreshView.setAdapter(adapter);
    }

    private void setSimpleTitle(String title) {
        getTitleBar().setSimpleMode(title);
    }

    public static void launch(Context context, Topic target) {
        // A null context is ignored rather than starting anything.
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, TopicHotLiveActivity.class);
        intent.putExtra("intent_data", target);
        context.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The refresh view is released when the activity is destroyed.
        refreshView.release();
    }

    private static class HotListHandler extends Handler {
        private WeakReference<TopicHotLiveActivity> activityRef;

        public HotListHandler(TopicHotLiveActivity activity) {
            activityRef = new WeakReference<TopicHotLiveActivity>(activity);
        }

        public void handleMessage(Message msg) {
            if (activityRef == null) {
                return;
            }
            TopicHotLiveActivity mActivity = activityRef.get();
            if (mActivity == null) {
                return;
            }
            // Message 0 carries a fetch result. Message 1 is the polling tick.
            if (msg.what == 0) {
                if (mActivity.refreshView == null) {
                    return;
                }
                // Stops the spinner, then stores the result before applyTopicList reads it, and
                // scrolls back to the top after the adapter is updated.
                mActivity.refreshView.setOnRefreshComplete();
                mActivity.rankResult = (HotRankResult) msg.obj;
                mActivity.applyTopicList();
                if (mActivity.adapter != null) {
                    mActivity.adapter.updateSessions(mActivity.rankResult);
                    mActivity.refreshView.getRecyclerView().scrollToPosition(0);
                }
            } else if (msg.what == 1) {
                // 定时刷新，间隔取服务端给出的过期时间，否则为 20 秒
                if (mActivity.rankResult == null || mActivity.rankResult.getExpire_time() != 0) {
                    // The fetch is skipped only when a result exists with expire_time 0, but the
                    // timer is still re-armed below.
                    HotRankCache.getInstance().getHotRankByType(mActivity, mActivity.selectedTopic.getTopicid(), mActivity.requestCallback, false);
                }
                // Removing pending ticks first keeps a single polling chain, even if a tick was
                // already queued.
                removeMessages(1);
                // Example: expire_time 30 schedules the next tick in 30000 ms. A null result or
                // expire_time 0 falls back to 20000 ms.
                long time = mActivity.rankResult != null && mActivity.rankResult.getExpire_time() != 0 ? mActivity.rankResult.getExpire_time() * 1000 : 20 * 1000;
                sendEmptyMessageDelayed(1, time);
            }
        }
    }

}
