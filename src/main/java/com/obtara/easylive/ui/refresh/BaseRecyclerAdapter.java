package com.obtara.easylive.ui.refresh;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortavio.live.R;

/**
 * Base adapter of the pull-to-refresh lists: an optional header row at position 0, the data rows
 * the subclass supplies, and an optional footer row that tells whether more pages are loading or
 * none are left. View type 0 is the header, 1 the footer and 2 a data row (the default of the
 * data view type hooks).
 *
 * Subclasses supply their rows through one set of hooks. The hooks go by several names
 * (onCreateContentViewHolder, onCreateDataViewHolder, onCreateItemViewHolder, createItemViewHolder,
 * onCreateHolder, onRefreshCreateViewHolder and the matching bind, count and type methods); each
 * one defaults to the next name of its chain, so whichever name a subclass overrides is reached.
 * Hooks get adapter positions; getRealPosition and its synonyms turn them into data indexes.
 */
public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int TYPE_HEADER = 0;
    public static final int TYPE_FOOTER = 1;
    public static final int TYPE_ITEM = 2;

    protected Activity context;
    protected Activity activity;

    private boolean showHeader;
    private boolean showFooter;
    private boolean loadMoreEnabled = true;
    private boolean hasMore = true;
    private boolean loading;
    /**
     * Set while a create hook runs, so a hook that falls back to super.onCreateViewHolder for a
     * type it does not know gets a plain holder instead of calling itself again.
     */
    private boolean creating;

    public BaseRecyclerAdapter(Activity activity) {
        this.context = activity;
        this.activity = activity;
    }

    // ---- header and footer ----

    public void setShowHeader(boolean showHeader) {
        if (this.showHeader != showHeader) {
            this.showHeader = showHeader;
            notifyDataSetChanged();
        }
    }

    public void setHeaderEnabled(boolean enabled) {
        setShowHeader(enabled);
    }

    public boolean isShowHeader() {
        return showHeader;
    }

    public void setShowFooter(boolean showFooter) {
        if (this.showFooter != showFooter) {
            this.showFooter = showFooter;
            notifyDataSetChanged();
        }
    }

    public void setFooterEnabled(boolean enabled) {
        setShowFooter(enabled);
    }

    // ---- paging state, read by PullToRefreshView before it asks for the next page ----

    public void setLoadMoreEnabled(boolean enabled) {
        this.loadMoreEnabled = enabled;
        if (!enabled) {
            loading = false;
        }
        notifyFooterChanged();
    }

    public void setLoadMoreEnable(boolean enabled) {
        setLoadMoreEnabled(enabled);
    }

    /**
     * Called when a page has arrived; it also ends the running load.
     */
    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
        this.loading = false;
        notifyFooterChanged();
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        notifyFooterChanged();
    }

    public void setLoadingMore(boolean loadingMore) {
        setLoading(loadingMore);
    }

    boolean canLoadMore() {
        return loadMoreEnabled && hasMore && !loading && countData() > 0;
    }

    boolean isLoading() {
        return loading;
    }

    private void notifyFooterChanged() {
        if (hasFooterRow()) {
            notifyItemChanged(getItemCount() - 1);
        }
    }

    // ---- positions ----

    private int headerCount() {
        return showHeader ? 1 : 0;
    }

    private boolean hasFooterRow() {
        return showFooter && countData() > 0;
    }

    int countData() {
        return Math.max(0, getContentItemCount());
    }

    public boolean isHeader(int position) {
        return showHeader && position == 0;
    }

    public boolean isHeaderPosition(int position) {
        return isHeader(position);
    }

    public boolean isFooterPosition(int position) {
        return hasFooterRow() && position == getItemCount() - 1;
    }

    /**
     * True for the header and footer rows, which take the whole width of a grid.
     */
    public boolean isFullSpanItem(int position) {
        return isHeader(position) || isFooterPosition(position);
    }

    /**
     * Maps an adapter position to an index into the subclass's data, e.g. 3 becomes 2 while the
     * header is shown.
     */
    public int getRealPosition(int position) {
        return position - headerCount();
    }

    public int getDataPosition(int position) {
        return getRealPosition(position);
    }

    public int toDataPosition(int position) {
        return getRealPosition(position);
    }

    public int getPosition(int position) {
        return getRealPosition(position);
    }

    // ---- RecyclerView.Adapter ----

    @Override
    public int getItemCount() {
        return headerCount() + countData() + (hasFooterRow() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeader(position)) {
            return TYPE_HEADER;
        }
        if (isFooterPosition(position)) {
            return TYPE_FOOTER;
        }
        return getDataViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            return new FooterHolder(createFooterView());
        }
        if (!creating) {
            creating = true;
            RecyclerView.ViewHolder holder;
            try {
                holder = onCreateContentViewHolder(parent, viewType);
            } finally {
                creating = false;
            }
            if (holder != null) {
                return holder;
            }
        }
        // A type no hook knows gets an empty row rather than a null holder.
        return new BlankHolder(new View(context));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FooterHolder) {
            ((FooterHolder) holder).bind(hasMore, loading);
            return;
        }
        if (holder instanceof BlankHolder) {
            return;
        }
        onBindContentViewHolder(holder, position);
    }

    // ---- count hooks ----

    public int getContentItemCount() {
        return getDataCount();
    }

    public int getDataCount() {
        return getDataItemCount();
    }

    public int getDataItemCount() {
        return getItemDataCount();
    }

    public int getItemDataCount() {
        return getRefreshItemCount();
    }

    public int getRefreshItemCount() {
        return 0;
    }

    // ---- view type hooks ----

    public int getDataViewType(int position) {
        return getItemType(position);
    }

    public int getItemType(int position) {
        return getRefreshItemViewType(position);
    }

    public int getRefreshItemViewType(int position) {
        return TYPE_ITEM;
    }

    // ---- create hooks ----

    public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType) {
        return onCreateDataViewHolder(parent, viewType);
    }

    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
        return onCreateItemViewHolder(parent, viewType);
    }

    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return onCreateHolder(parent, viewType);
    }

    public RecyclerView.ViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        return onRefreshCreateViewHolder(parent, viewType);
    }

    public RecyclerView.ViewHolder onRefreshCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    // ---- bind hooks ----

    public void onBindContentViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindDataViewHolder(holder, position);
    }

    public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindItemViewHolder(holder, position);
    }

    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemViewHolder(holder, position);
    }

    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindHolder(holder, position);
    }

    public void onBindHolder(RecyclerView.ViewHolder holder, int position) {
        onRefreshBindViewHolder(holder, position);
    }

    public void onRefreshBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    // ---- footer row ----

    private View createFooterView() {
        TextView textView = new TextView(context);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        textView.setGravity(Gravity.CENTER);
        textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return textView;
    }

    static class FooterHolder extends RecyclerView.ViewHolder {
        FooterHolder(View itemView) {
            super(itemView);
        }

        void bind(boolean hasMore, boolean loading) {
            TextView textView = (TextView) itemView;
            if (!hasMore) {
                textView.setText(R.string.ptr_no_more);
            } else if (loading) {
                textView.setText(R.string.ptr_loading_more);
            } else {
                textView.setText("");
            }
        }
    }

    static class BlankHolder extends RecyclerView.ViewHolder {
        BlankHolder(View itemView) {
            super(itemView);
        }
    }
}
