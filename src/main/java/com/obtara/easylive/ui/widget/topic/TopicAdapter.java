package com.obtara.easylive.ui.widget.topic;

import android.view.View;

/**
 * TopicView的Adapter
 */
public abstract class TopicAdapter {

    /**
     * 总页数，用于循环判断
     *
     * @return 页卡数
     */
    public abstract int getCount();

    /**
     * 加载View
     *
     * @return View
     */
    public abstract View getView(View convertView);

    /**
     * 加载数据
     *
     * @param view 控件
     * @param position 当前位置
     */
    public abstract void bindView(View view, int position);

}
