/*
 * AppBarLayout behavior that gives each nested fling the direction of the last pre-scroll. When a
 * fling reaches a RecyclerView, the behavior starts watching that list. If the list hits its top
 * while still settling, a third of the last fling velocity is replayed to the app bar. Registered
 * FlingCallbacks are checked on every scroll of the watched list.
 */
package com.obtara.easylive.pages.personal.views;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class FlingBehavior extends AppBarLayout.Behavior {


    /**
     * True when the last nested pre-scroll had a positive dy.
     */
    private boolean isScrollingDown;

    private View targetView;

    /**
     * One third of the velocity of the last handled fling, replayed by settleFling.
     */
    private float lastVelocity;


    private AppBarLayout appBarLayout;

    /**
     * Checked on every scroll of the watched RecyclerView; doFling runs only for callbacks whose
     * canFling returns true.
     */
    private List<FlingCallback> scrollListeners = new ArrayList<>();

    private CoordinatorLayout coordinatorLayout;

    @Override
    public boolean onNestedFling(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, float velocityX, float velocityY, boolean consumed) {
        return handleNestedFling(coordinatorLayout, child, target, velocityX, velocityY, consumed);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx, int dy, int[] consumed) {
        handleNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed);
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // While a fling is settling and the list can no longer scroll up, the stored velocity
            // is passed to the app bar.
            if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_SETTLING) {
                if (!recyclerView.canScrollVertically(-1)) {
                    settleFling();
                }
            }
            for (FlingCallback callback : scrollListeners) {
                if (callback.canFling()) {
                    callback.doFling();
                }
            }
        }
    };

    public FlingBehavior() {
    }

    public FlingBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void settleFling() {

        // Uses the layout, app bar and list saved by the last fling that reached a RecyclerView.
        handleNestedFling(coordinatorLayout, appBarLayout, targetView, 0f, lastVelocity, false);
    }

    public boolean handleNestedFling(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, float velocityX, float velocityY, boolean consumed) {
        // Makes the sign of velocityY match isScrollingDown; for example, 1200 after a pre-scroll
        // with negative dy becomes -1200.
        if ((velocityY > 0 && !isScrollingDown) || (velocityY < 0 && isScrollingDown)) {
            velocityY = velocityY * -1;
        }
        // For an upward fling on a RecyclerView, consumed is recomputed and replaces the passed-in
        // value: it is true when the first attached child sits past adapter position 0.
        if (target instanceof RecyclerView && velocityY < 0) {
            final RecyclerView recyclerView = (RecyclerView) target;
            final View firstChild = recyclerView.getChildAt(0);
            final int childAdapterPosition = recyclerView.getChildAdapterPosition(firstChild);
            consumed = childAdapterPosition > 0;
        }
        // Moves the scroll listener to a newly seen RecyclerView and saves the layout and app bar
        // that settleFling needs.
        if (targetView != target && target instanceof RecyclerView) {
            if (targetView != null) {
                ((RecyclerView) targetView).removeOnScrollListener(scrollListener);
            }
            this.coordinatorLayout = coordinatorLayout;
            this.appBarLayout = child;
            targetView = target;
            ((RecyclerView) target).addOnScrollListener(scrollListener);
        }
        // Example: a velocityY of -3000 stores -1000 for a later replay.
        lastVelocity = velocityY / 3;
        return super.onNestedFling(coordinatorLayout, child, target, velocityX, velocityY, consumed);
    }

    public void handleNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx, int dy, int[] consumed) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed);
        // The direction is recorded after super has handled the scroll, and the next fling uses
        // it.
        isScrollingDown = (dy > 0);
    }

    public interface FlingCallback {
        boolean canFling();

        void doFling();
    }
}
