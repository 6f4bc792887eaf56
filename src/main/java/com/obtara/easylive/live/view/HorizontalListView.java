/*
 * Wraps a RecyclerView laid out horizontally in a FrameLayout. It tracks the latest scroll state
 * and a coarse position code: 0 at the start edge, 1 in between and 2 at the end edge. The
 * listener recomputes the position only when scrolling settles to idle, and at each edge it calls
 * an optional EdgeListener. isAtStart combines both values so callers can tell whether the list is
 * resting at its beginning.
 */
package com.obtara.easylive.live.view;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * <p>
 * RecyclerView 的横向排列实现。可自定View item 宽度，无其他处理。
 * <p>
 * RecyclerView 并不具有直接实现横向排列功能。HorizontalListView利用{@link RecyclerView.LayoutManager}
 * 的自定义实现{@link LinearLayoutManager} 实现横向行为。
 */
public class HorizontalListView<VH extends RecyclerView.ViewHolder>  extends FrameLayout {

    /**
     * Used once in initView: full width, with the height wrapping the RecyclerView's content.
     */
    private FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);

    private RecyclerView recyclerView;
    private HorizontalLayoutManager layoutManager;
    private EdgeListener edgeListener;

    private int curScrollState;
    /**
     * 0 = start, 1 = middle, 2 = end. It is updated only on idle, so it keeps the last settled
     * value while a drag or fling is in progress.
     */
    private int curPosition;

    public HorizontalListView(Context context) {
        super(context);
        initView();
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public HorizontalListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        recyclerView = new RecyclerView(getContext());
        layoutManager = new HorizontalLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        addView(recyclerView, layoutParams);
        recyclerView.addOnScrollListener(scrollListener);
        // These starting values make isAtStart true before the user has scrolled at all.
        setCurScrollState(RecyclerView.SCROLL_STATE_IDLE);
        setCurPosition(0);

    }

    public void setAdapter(RecyclerView.Adapter<VH> adapter) {
            recyclerView.setAdapter(adapter);
    }

    public void setOnScrollListener(EdgeListener edgeListener) {
        this.edgeListener = edgeListener;
    }

    public RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // 监听滚动
            setCurScrollState(newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // A -1 direction checks leftward scrolling. The start test runs first, so a list
                // too short to scroll either way reports 0 and fires only onStart, never onEnd.
                if (!ViewCompat.canScrollHorizontally(recyclerView, -1)) {
                    setCurPosition(0);
                    // 滚动触及列表0位置
                    if (edgeListener != null) edgeListener.onStart();
                } else if (!ViewCompat.canScrollHorizontally(recyclerView, 1)){
                    setCurPosition(2);
                    // 滚动触及列表max位置,
                    if (edgeListener != null) edgeListener.onEnd();
                } else {
                    setCurPosition(1);
                }

            }
        }
    };

    private class HorizontalLayoutManager extends LinearLayoutManager {
        public HorizontalLayoutManager(Context context) {
            super(context);
        }
    }

    public int getCurScrollState() {
        return curScrollState;
    }

    public void setCurScrollState(int curScrollState) {
        this.curScrollState = curScrollState;
    }

    /**
     * 定义一套列表划到边界监听
     */
    public interface EdgeListener {
        void onStart();
        void onEnd();
    }

    public int getCurPosition() {
        return curPosition;
    }

    public void setCurPosition(int curPosition) {
        this.curPosition = curPosition;
    }

    /**
     * Example: during a drag that begins at the start edge, the state is DRAGGING while the
     * position is still 0, so this returns false until the scroll settles.
     */
    public boolean isAtStart() {
        return curPosition== 0 && curScrollState == RecyclerView.SCROLL_STATE_IDLE;

    }
}
