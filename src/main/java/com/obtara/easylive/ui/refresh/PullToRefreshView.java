package com.obtara.easylive.ui.refresh;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView inside a SwipeRefreshLayout: pull down to refresh (the inherited
 * setOnRefreshListener/setRefreshing), reaching the end of the list asks the LoadMoreListener for
 * the next page, and an empty view shows over the list while its adapter has no data rows.
 */
public class PullToRefreshView extends SwipeRefreshLayout {

    public interface LoadMoreListener {
        void onLoadMore();
    }

    public interface ScrollListener {
        void onScrolled(RecyclerView recyclerView, int dx, int dy);

        void onScrollStateChanged(RecyclerView recyclerView, int newState);
    }

    private final RecyclerView recyclerView;
    private final FrameLayout emptyContainer;
    private View emptyView;
    private RecyclerView.Adapter adapter;
    private RecyclerView.ItemDecoration itemDecoration;
    private LoadMoreListener loadMoreListener;
    private final List<ScrollListener> scrollListeners = new ArrayList<>();
    private RefreshMode mode = RefreshMode.DEFAULT;
    private boolean swipeEnabled = true;
    private boolean loadPending;

    private final RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyView();
        }
    };

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
            for (ScrollListener listener : new ArrayList<>(scrollListeners)) {
                listener.onScrolled(view, dx, dy);
            }
            if (dy > 0 || dx > 0) {
                checkLoadMore();
            }
        }

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView view, int newState) {
            for (ScrollListener listener : new ArrayList<>(scrollListeners)) {
                listener.onScrollStateChanged(view, newState);
            }
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                checkLoadMore();
            }
        }
    };

    public PullToRefreshView(@NonNull Context context) {
        this(context, null);
    }

    public PullToRefreshView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        FrameLayout content = new FrameLayout(context);
        recyclerView = new RecyclerView(context);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        content.addView(recyclerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        emptyContainer = new FrameLayout(context);
        emptyContainer.setVisibility(View.GONE);
        content.addView(emptyContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        addView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The pull target is the frame, so the list decides whether it can still scroll up.
        setOnChildScrollUpCallback(new OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(@NonNull SwipeRefreshLayout parent, @Nullable View child) {
                return recyclerView.canScrollVertically(-1);
            }
        });
        recyclerView.addOnScrollListener(scrollListener);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    public RecyclerView.LayoutManager getLayoutManager() {
        return recyclerView.getLayoutManager();
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterAdapterDataObserver(dataObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerAdapterDataObserver(dataObserver);
        }
        recyclerView.setAdapter(adapter);
        updateEmptyView();
    }

    /**
     * Replaces the decoration set by the previous call; decorations added straight to
     * getRecyclerView() stay.
     */
    public void setItemDecoration(RecyclerView.ItemDecoration decoration) {
        if (itemDecoration != null) {
            recyclerView.removeItemDecoration(itemDecoration);
        }
        itemDecoration = decoration;
        if (decoration != null) {
            recyclerView.addItemDecoration(decoration);
        }
    }

    public void setSwipeEnable(boolean enable) {
        swipeEnabled = enable;
        updateSwipe();
    }

    public void setRefreshMode(RefreshMode mode) {
        this.mode = mode == null ? RefreshMode.DEFAULT : mode;
        updateSwipe();
    }

    public void setMode(RefreshMode mode) {
        setRefreshMode(mode);
    }

    private void updateSwipe() {
        setEnabled(swipeEnabled && mode != RefreshMode.NONE);
    }

    public void setLoadMoreListener(LoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    public void addScrollListener(ScrollListener listener) {
        if (listener != null && !scrollListeners.contains(listener)) {
            scrollListeners.add(listener);
        }
    }

    public void attachSnapHelper(SnapHelper snapHelper) {
        snapHelper.attachToRecyclerView(recyclerView);
    }

    public void scrollToPosition(int position) {
        recyclerView.scrollToPosition(position);
    }

    public RecyclerView.ViewHolder findViewHolderAt(int position) {
        return recyclerView.findViewHolderForAdapterPosition(position);
    }

    /**
     * Ends a refresh or a page load: the spinner stops and the adapter stops showing "loading".
     */
    public void setOnRefreshComplete() {
        setRefreshing(false);
        if (adapter instanceof BaseRecyclerAdapter && ((BaseRecyclerAdapter) adapter).isLoading()) {
            ((BaseRecyclerAdapter) adapter).setLoading(false);
        }
        updateEmptyView();
    }

    public void setEmptyView(int layoutRes) {
        setEmptyView(LayoutInflater.from(getContext()).inflate(layoutRes, emptyContainer, false));
    }

    public void setEmptyView(View view) {
        emptyContainer.removeAllViews();
        emptyView = view;
        if (view != null) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            emptyContainer.addView(view);
        }
        updateEmptyView();
    }

    private void updateEmptyView() {
        boolean empty;
        if (adapter instanceof BaseRecyclerAdapter) {
            empty = ((BaseRecyclerAdapter) adapter).countData() == 0;
        } else {
            empty = adapter == null || adapter.getItemCount() == 0;
        }
        emptyContainer.setVisibility(emptyView != null && empty ? View.VISIBLE : View.GONE);
    }

    private void checkLoadMore() {
        if (mode != RefreshMode.DEFAULT || loadMoreListener == null || isRefreshing()
                || !(adapter instanceof BaseRecyclerAdapter)) {
            return;
        }
        final BaseRecyclerAdapter pagedAdapter = (BaseRecyclerAdapter) adapter;
        if (loadPending || !pagedAdapter.canLoadMore()
                || findLastVisiblePosition() < pagedAdapter.getItemCount() - 1) {
            return;
        }
        loadPending = true;
        // Posted, because the adapter must not change while the list is inside a scroll callback.
        post(new Runnable() {
            @Override
            public void run() {
                loadPending = false;
                if (loadMoreListener != null && adapter == pagedAdapter && pagedAdapter.canLoadMore()) {
                    pagedAdapter.setLoading(true);
                    loadMoreListener.onLoadMore();
                }
            }
        });
    }

    private int findLastVisiblePosition() {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        }
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            int last = RecyclerView.NO_POSITION;
            for (int position : ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null)) {
                last = Math.max(last, position);
            }
            return last;
        }
        return RecyclerView.NO_POSITION;
    }

    /**
     * Drops the listeners and the adapter link when the page goes away.
     */
    public void release() {
        setRefreshing(false);
        setOnRefreshListener(null);
        loadMoreListener = null;
        scrollListeners.clear();
        recyclerView.clearOnScrollListeners();
        if (adapter != null) {
            adapter.unregisterAdapterDataObserver(dataObserver);
            adapter = null;
        }
    }
}
