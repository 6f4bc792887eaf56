/*
 * Shows a popup list of quick chat phrases above an anchor view and reports the tapped phrase to a
 * listener. showAt builds the PopupWindow and adapter once, then requests the phrase list from the
 * live API on every call. Because the request is asynchronous, the list can first show the
 * previous items and refresh when the response arrives. The items list is shared by the adapter,
 * the view holders and the click handler, and it is replaced only by a non-empty response. The
 * context must be an RxAppCompatActivity, because the request is bound to its lifecycle.
 */
package com.obtara.easylive.live.receiver.gift;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tortavio.live.R;
import com.lzy.okgo.cache.CacheMode;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;
import com.obtara.easylive.api.ApiClient;
import com.obtara.easylive.api.ApiObserver;
import com.obtara.easylive.api.RxTransformers;
import com.obtara.easylive.ui.refresh.PullToRefreshView;
import com.obtara.easylive.utils.EmptyUtils;
import com.obtara.easylive.utils.SizeUtils;

import java.util.ArrayList;
import java.util.List;

public class QuickChatPopup {

    public interface OnQuickChatSelectedListener {
        void onChatSelected(int index, String content);
    }

    private PopupWindow popupWindow;
    private Context context;
    private LayoutInflater inflater;
    private QuickChatAdapter adapter;
    private List<String> items = new ArrayList<>();
    private OnQuickChatSelectedListener listener;

    public QuickChatPopup(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * The popup sits at a fixed left margin with its top 218dp above the anchor's top; this equals
     * the popup height set in initPopup, so the popup's bottom edge meets the anchor. Example: an
     * anchor top at y=1500 px on a 3x density screen gives y=1500-654=846.
     */
    public void showAt(View anchor, boolean showHistory) {
        // initPopup must run before loadQuickChats, because the success callback calls
        // notifyDataSetChanged on the adapter created there.
        initPopup();
        loadQuickChats(showHistory);
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        popupWindow.showAtLocation(anchor,
                Gravity.START | Gravity.TOP,
                SizeUtils.getDimenPixelSize(context, R.dimen.chat_layout_margin_left),
                location[1] - SizeUtils.dip2px(218f));
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    @SuppressLint("InflateParams")
    private void initPopup() {
        // The guard builds the window, the list and the adapter only once; later showAt calls
        // reuse them along with the current items.
        if (popupWindow == null) {
            popupWindow = new PopupWindow(context);
            View contentView = inflater.inflate(R.layout.el_quick_chat, null);
            PullToRefreshView refreshView = (PullToRefreshView) contentView.findViewById(R.id.chat_refresh_view);
            refreshView.setLayoutManager(new LinearLayoutManager(context));
            refreshView.setSwipeEnable(false);
            adapter = new QuickChatAdapter();
            refreshView.setAdapter(adapter);
            popupWindow.setContentView(contentView);
            popupWindow.setWidth(SizeUtils.dip2px(240f));
            popupWindow.setHeight(SizeUtils.dip2px(218f));
            // Outside touch and focus let a tap outside the popup or the back key dismiss it,
            // which goes through the same window used by dismiss().
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setAnimationStyle(R.style.QuickChatAnim);
        }
    }

    private void loadQuickChats(boolean showHistory) {
        ApiClient.getInstance().getLiveApiService()
                .getIceBreakingList(3600000L,
                        CacheMode.IF_NONE_CACHE_REQUEST.name(), showHistory ? 2 : 1)
                .compose(RxTransformers.bindLifecycle((RxAppCompatActivity) context))
                .subscribe(new ApiObserver<List<String>>() {
                    @Override
                    protected void onSuccess(List<String> data) {
                        // A null or empty response leaves the old items in place, so the phrases
                        // from an earlier load stay visible.
                        if (EmptyUtils.isNotEmpty(data)) {
                            items.clear();
                            items.addAll(data);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    private class QuickChatAdapter extends RecyclerView.Adapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The item is inflated without a parent, so the layout params on the item root are not
            // resolved against the RecyclerView.
            View view = inflater.inflate(R.layout.el_quick_chat_item, null);
            return new QuickChatViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            QuickChatViewHolder viewHolder = (QuickChatViewHolder) holder;
            viewHolder.bind(position);
        }

        @Override
        public int getItemCount() {
            return EmptyUtils.isEmpty(items) ? 0 : items.size();
        }
    }

    private class QuickChatViewHolder extends RecyclerView.ViewHolder {
        private TextView tv;
        /**
         * Holders are reused, so bind overwrites position each time; the click handler reports the
         * row that was bound last, not the row the holder was first created for.
         */
        private int position;

        private QuickChatViewHolder(View itemView) {
            super(itemView);
            tv = (TextView) itemView.findViewById(R.id.el_quick_chat_tv);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup is dismissed before the listener runs, so the listener sees it
                    // already closed.
                    dismiss();
                    if (listener != null) {
                        // The index is the adapter position in items, and the content is the
                        // phrase stored at that position.
                        listener.onChatSelected(position, items.get(position));
                    }
                }
            });
        }

        public void bind(int position) {
            this.position = position;
            tv.setText(items.get(position));
        }
    }

    public void setListener(OnQuickChatSelectedListener listener) {
        this.listener = listener;
    }
}
