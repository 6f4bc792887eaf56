package com.obtara.easylive.ui.widget.pulltorefresh.base;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Wraps a scrollable view (getRefreshableView) so that pulling down from its top refreshes it
 * (Mode.PULL_FROM_START) and, in subclasses that support it, reaching its end loads more
 * (Mode.PULL_FROM_END). The OnRefreshListener is told which of the two happened;
 * onRefreshComplete() ends it.
 */
public abstract class PullToRefreshBase<T extends View> extends FrameLayout {

    public enum Mode {
        DISABLED,
        PULL_FROM_START,
        PULL_FROM_END
    }

    /**
     * Refresh listener: told the view and the direction that was pulled.
     */
    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView, Mode mode);
    }

    private final SwipeRefreshLayout swipeLayout;
    private final T refreshableView;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> refreshListener;
    private boolean refreshing;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        swipeLayout = new SwipeRefreshLayout(context);
        refreshableView = createRefreshableView(context, attrs);
        swipeLayout.addView(refreshableView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        addView(swipeLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                startRefresh(Mode.PULL_FROM_START);
            }
        });
        updateSwipe();
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode == null ? Mode.DISABLED : mode;
        updateSwipe();
    }

    public Mode getMode() {
        return mode;
    }

    private void updateSwipe() {
        swipeLayout.setEnabled(mode == Mode.PULL_FROM_START);
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.refreshListener = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /**
     * Starts a refresh in the given direction, unless one is running or the mode does not allow it.
     */
    protected void startRefresh(Mode direction) {
        if (refreshing || mode != direction) {
            swipeLayout.setRefreshing(refreshing);
            return;
        }
        refreshing = true;
        if (direction == Mode.PULL_FROM_START) {
            swipeLayout.setRefreshing(true);
        }
        if (refreshListener != null) {
            refreshListener.onRefresh(this, direction);
        }
    }

    /**
     * Refresh complete: the spinner stops and the next pull or end of list can start another.
     */
    public void onRefreshComplete() {
        refreshing = false;
        swipeLayout.setRefreshing(false);
    }
}
