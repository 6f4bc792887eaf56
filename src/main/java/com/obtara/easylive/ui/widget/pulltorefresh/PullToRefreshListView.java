package com.obtara.easylive.ui.widget.pulltorefresh;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obtara.easylive.ui.widget.pulltorefresh.base.PullToRefreshBase;

/**
 * A ListView that refreshes when pulled down (Mode.PULL_FROM_START) or, once enableLoadAtEnd() has
 * turned it on, loads more when scrolled to its last row (Mode.PULL_FROM_END). It also holds a
 * centred hint for an empty list: setEmptyHint(text) sets it, showEmptyHint() shows it and
 * hideEmptyHint() hides it.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    private TextView emptyHint;
    private boolean loadAtEnd;

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context);
        listView.setId(android.R.id.list);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (loadAtEnd && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                        && getMode() == Mode.PULL_FROM_END && !isRefreshing()) {
                    startRefresh(Mode.PULL_FROM_END);
                }
            }
        });
        return listView;
    }

    private TextView hint() {
        if (emptyHint == null) {
            emptyHint = new TextView(getContext());
            emptyHint.setGravity(Gravity.CENTER);
            emptyHint.setTextColor(Color.GRAY);
            emptyHint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            emptyHint.setVisibility(View.GONE);
            addView(emptyHint, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        return emptyHint;
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    /**
     * Loads more when the last row comes into view while the mode is PULL_FROM_END.
     */
    public void enableLoadAtEnd() {
        loadAtEnd = true;
    }

    /**
     * Sets the empty-list hint text; showEmptyHint() on the result shows it.
     */
    public PullToRefreshListView setEmptyHint(String text) {
        hint().setText(text);
        return this;
    }

    /**
     * Shows the empty-list hint over the list.
     */
    public void showEmptyHint() {
        hint().setVisibility(View.VISIBLE);
        hint().bringToFront();
    }

    /**
     * Hides the empty-list hint.
     */
    public void hideEmptyHint() {
        if (emptyHint != null) {
            emptyHint.setVisibility(View.GONE);
        }
    }
}
