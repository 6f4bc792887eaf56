/*
 * Compound view that fills itself with the el_item_audience layout and keeps references to its
 * head and rank image views. All three constructors run the same initView, so the view works
 * whether it is built in code or from XML.
 */
package com.obtara.easylive.live.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tortavio.live.R;

public class AudienceView extends RelativeLayout {

    private ImageView headView;
    private ImageView rankView;

    public AudienceView(Context context) {
        super(context);
        initView(context);
    }

    public AudienceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AudienceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Passing this as the root attaches the layout's children straight into this
        // RelativeLayout, so the lookups that follow search this view.
        View contentView =  LayoutInflater.from(context).inflate(R.layout.el_item_audience, this);
        headView = (ImageView) contentView.findViewById(R.id.audience_head);
        rankView = (ImageView) contentView.findViewById(R.id.audience_rank);
    }
}
