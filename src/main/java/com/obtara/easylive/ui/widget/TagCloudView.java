package com.obtara.easylive.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import java.util.List;

/**
 * Words as rounded tags flowing over several lines (search history, topics). A tap reports the
 * tag's index and text; {@link #setCurSelectIndex(int)} highlights one tag.
 */
public class TagCloudView extends FlowLayout {

    public interface TagClickListener {
        void onTagClick(int position, String tag);
    }

    private TagClickListener tagClickListener;
    private int curSelectIndex = -1;

    public TagCloudView(Context context) {
        this(context, null);
    }

    public TagCloudView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTags(List<String> tags) {
        removeAllViews();
        if (tags == null) {
            return;
        }
        for (int i = 0; i < tags.size(); i++) {
            final int position = i;
            final String tag = tags.get(i);
            TextView view = new TextView(getContext());
            view.setText(tag);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            view.setSingleLine();
            int h = dp(12), v = dp(5);
            view.setPadding(h, v, h, v);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tagClickListener != null) {
                        tagClickListener.onTagClick(position, tag);
                    }
                }
            });
            addView(view);
        }
        applySelection();
    }

    public void setOnTagClickListener(TagClickListener listener) {
        this.tagClickListener = listener;
    }

    public void setCurSelectIndex(int index) {
        this.curSelectIndex = index;
        applySelection();
    }

    private void applySelection() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView view = (TextView) getChildAt(i);
            boolean selected = i == curSelectIndex;
            GradientDrawable background = new GradientDrawable();
            background.setCornerRadius(dp(14));
            background.setStroke(1, selected ? Color.parseColor("#FF4A6A") : Color.parseColor("#DDDDDD"));
            background.setColor(Color.WHITE);
            view.setBackground(background);
            view.setTextColor(selected ? Color.parseColor("#FF4A6A") : Color.DKGRAY);
        }
    }

    private int dp(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }
}
