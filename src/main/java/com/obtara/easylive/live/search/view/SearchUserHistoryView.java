/*
 * Same tag cloud wrapper as the plain history view, plus a clear icon. The view itself is the
 * icon's click listener and passes a tap on to the registered SearchHistoryListener's
 * onFooterClick. onClick calls that listener without a null check, so setOnSearchHistoryListener
 * has to be called before the icon can be tapped.
 */
package com.obtara.easylive.live.search.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tortavio.live.R;
import com.obtara.easylive.live.search.adapter.SearchHistoryAdapter;
import com.obtara.easylive.ui.widget.TagCloudView;

import java.util.List;

/**
 * 搜索历史view
 */
public class SearchUserHistoryView extends RelativeLayout implements View.OnClickListener {

    private Context context;
    private TagCloudView tagCloudView;
    private SearchHistoryAdapter.SearchHistoryListener searchHistoryListener;

    public SearchUserHistoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView() {
        View mView = LayoutInflater.from(context).inflate(R.layout.el_view_search_user_history, null);
        if (mView == null) {
            return;
        }
        tagCloudView = mView.findViewById(R.id.el_search_user_history_tag_cloud_view);
        // The clear icon is looked up without a null check, so the inflated layout has to contain
        // a view with this id.
        ImageView ivClear = mView.findViewById(R.id.el_search_user_history_clear);
        ivClear.setOnClickListener(this);

        addView(mView);
    }


    /**
     * 设置搜索历史数据
     */
    public void setTags(List<String> tags) {
        if (null != tagCloudView) {
            tagCloudView.setTags(tags);
        }
    }

    /**
     * 设置搜索历史点击事件
     */
    public void setOnTagClickListener(TagCloudView.TagClickListener tagClickListener) {
        if (null != tagCloudView) {
            tagCloudView.setOnTagClickListener(tagClickListener);
        }
    }

    /**
     * 数据清除监听
     */
    public void setOnSearchHistoryListener(SearchHistoryAdapter.SearchHistoryListener searchHistoryListener) {
        // Replaces any earlier listener; this view only ever calls its onFooterClick.
        this.searchHistoryListener = searchHistoryListener;
    }

    @Override
    public void onClick(View view) {
        // The id check limits the callback to the clear icon, even though this view is a general
        // OnClickListener.
        if (view.getId() == R.id.el_search_user_history_clear) {
            searchHistoryListener.onFooterClick();
        }

    }
}
