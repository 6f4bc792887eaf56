/*
 * Wraps a tag cloud inflated from a layout resource, so callers can show search history strings as
 * tags and react when one is tapped; both setters pass their argument straight to the inner cloud
 * view.
 */
package com.obtara.easylive.live.search.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.tortavio.live.R;
import com.obtara.easylive.ui.widget.TagCloudView;

import java.util.List;

/**
 * 搜索历史view
 */
public class SearchHistoryView extends RelativeLayout {

    private Context context;
    private TagCloudView tagCloudView;

    public SearchHistoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView() {
        // Inflated with a null root and then added by hand, so the layout root's own layout_
        // params are not applied against this RelativeLayout.
        View mView = LayoutInflater.from(context).inflate(R.layout.el_view_history, null);
        if (mView == null) {
            return;
        }
        tagCloudView = mView.findViewById(R.id.tag_cloud_view);
        addView(mView);
    }


    /**
     * 设置搜索历史数据
     */
    public void setTags(List<String> tags) {
        // tagCloudView stays null if inflation returned null, and then each setter does nothing.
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
}
