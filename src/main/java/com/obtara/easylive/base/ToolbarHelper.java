package com.obtara.easylive.base;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.tortavio.base.R;
import com.obtara.easylive.ui.widget.MyTitleBar;

/**
 * Wraps an activity's layout under a toolbar. The toolbar holds the page's {@link MyTitleBar}
 * (id {@code act_titlebar}), which {@link BaseActivity#getTitleBar()} looks up. With the toolbar
 * not visible the layout fills the whole content view.
 */
public class ToolbarHelper {

    private final RelativeLayout contentView;
    private final Toolbar toolbar;

    public ToolbarHelper(BaseActivity activity, int layoutResId, boolean toolbarVisible) {
        Context context = activity;
        contentView = new RelativeLayout(context);
        contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        toolbar = new Toolbar(context);
        toolbar.setId(View.generateViewId());
        toolbar.setContentInsetsAbsolute(0, 0);
        toolbar.setBackgroundColor(Color.WHITE);
        MyTitleBar titleBar = new MyTitleBar(context);
        titleBar.setId(R.id.act_titlebar);
        toolbar.addView(titleBar, new Toolbar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        RelativeLayout.LayoutParams toolbarParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, actionBarHeight(context));
        toolbarParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        contentView.addView(toolbar, toolbarParams);
        toolbar.setVisibility(toolbarVisible ? View.VISIBLE : View.GONE);

        View userView = LayoutInflater.from(context).inflate(layoutResId, contentView, false);
        RelativeLayout.LayoutParams userParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        userParams.addRule(RelativeLayout.BELOW, toolbar.getId());
        contentView.addView(userView, userParams);
        // A data-binding layout marks its root with the tag "layout/<name>_0". The wrapper carries
        // the same tag, so DataBindingUtil.bind(getContentView()) finds the layout's binding and
        // maps the views below it.
        if (userView.getTag() instanceof String && ((String) userView.getTag()).startsWith("layout/")) {
            contentView.setTag(userView.getTag());
        }
    }

    private static int actionBarHeight(Context context) {
        TypedValue tv = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            return TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
        }
        return (int) (48 * context.getResources().getDisplayMetrics().density);
    }

    public Toolbar getToolBar() {
        return toolbar;
    }

    /**
     * The toolbar and the inflated layout together, to be set as the activity's content.
     */
    public View getContentView() {
        return contentView;
    }
}
