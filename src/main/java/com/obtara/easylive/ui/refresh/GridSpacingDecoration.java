package com.obtara.easylive.ui.refresh;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

/**
 * Even spacing for the cells of a grid: the gap between columns and between rows is spacing, the
 * outer left and right edges get it too when includeEdge is set, and the top of the first row of
 * cells when includeTopEdge is set. Rows that take the whole width (headers, section titles,
 * footers) are not inset; they are found through the layout manager's span sizes, or, in the
 * two-section form, at position 0 and right after the first section's cells.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private final boolean sectioned;
    private final int spanCount;
    private final int spacing;
    private final boolean includeEdge;
    private final boolean includeTopEdge;
    /**
     * While the list under the full-width rows is empty they get no gap below them.
     */
    private boolean listEmpty;
    private int firstSectionCount;

    public GridSpacingDecoration(int spanCount, int spacing, boolean includeEdge, boolean includeTopEdge) {
        this(false, spanCount, spacing, includeEdge, includeTopEdge);
    }

    public GridSpacingDecoration(int spanCount, int spacing, boolean includeEdge, boolean includeTopEdge,
                                 boolean listEmpty) {
        this(false, spanCount, spacing, includeEdge, includeTopEdge);
        this.listEmpty = listEmpty;
    }

    /**
     * Two-section form: a title row at 0, the first section's cells, a second title row, then the
     * second section's cells (see setFirstSectionCount).
     */
    public GridSpacingDecoration(boolean sectioned, int spanCount, int spacing, boolean includeEdge,
                                 boolean includeTopEdge) {
        this.sectioned = sectioned;
        this.spanCount = Math.max(1, spanCount);
        this.spacing = spacing;
        this.includeEdge = includeEdge;
        this.includeTopEdge = includeTopEdge;
    }

    public void setListEmpty(boolean listEmpty) {
        this.listEmpty = listEmpty;
    }

    public void setFirstSectionCount(int count) {
        this.firstSectionCount = Math.max(0, count);
    }

    private boolean isSectionTitle(int position) {
        return sectioned && (position == 0 || position == firstSectionCount + 1);
    }

    private boolean isFullSpan(RecyclerView parent, View view, int position, int columns) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            if (((GridLayoutManager) layoutManager).getSpanSizeLookup().getSpanSize(position) >= columns && columns > 1) {
                return true;
            }
        } else if (view != null && view.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            if (((StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams()).isFullSpan()) {
                return true;
            }
        }
        return isSectionTitle(position);
    }

    private int spanIndex(RecyclerView parent, View view, int position, int columns) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            return ((GridLayoutManager) layoutManager).getSpanSizeLookup().getSpanIndex(position, columns);
        }
        if (view.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            return ((StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex();
        }
        int sectionStart = 0;
        if (sectioned) {
            sectionStart = position > firstSectionCount + 1 ? firstSectionCount + 2 : 1;
        }
        return (position - sectionStart) % columns;
    }

    private int columns(RecyclerView parent) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            return ((GridLayoutManager) layoutManager).getSpanCount();
        }
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            return ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
        }
        return spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, 0);
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int columns = columns(parent);
        if (isFullSpan(parent, view, position, columns)) {
            if (!listEmpty) {
                outRect.bottom = includeTopEdge ? 0 : spacing;
            }
            return;
        }
        int column = spanIndex(parent, view, position, columns);
        if (includeEdge) {
            outRect.left = spacing - column * spacing / columns;
            outRect.right = (column + 1) * spacing / columns;
        } else {
            outRect.left = column * spacing / columns;
            outRect.right = spacing - (column + 1) * spacing / columns;
        }
        // The row's first cell sits column places back; the row is a section's first when that
        // cell is the list's first or follows a full-width row.
        int rowStart = position - column;
        View rowBefore = rowStart > 0 ? parent.getLayoutManager().findViewByPosition(rowStart - 1) : null;
        boolean firstRow = rowStart <= 0 || isFullSpan(parent, rowBefore, rowStart - 1, columns);
        if (firstRow && includeTopEdge) {
            outRect.top = spacing;
        }
        outRect.bottom = spacing;
    }
}
