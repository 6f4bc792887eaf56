package com.obtara.easylive.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

import com.tortavio.live.R;
import com.obtara.easylive.model.shortvideo.ShortVideoTopic;

import java.util.List;

/**
 * Short-video topics as tags flowing over several lines. Each {@link TagView} carries its topic
 * as the view tag and shows the topic's own background (selected topics have one); a tap reports
 * the view and the topic's name.
 */
public class TagGroup extends FlowLayout {

    public interface OnTagClickListener {
        void onTagClick(View view, String tag);
    }

    /**
     * One topic tag.
     */
    public static class TagView extends AppCompatTextView {
        public TagView(Context context) {
            super(context);
        }
    }

    private OnTagClickListener onTagClickListener;

    public TagGroup(Context context) {
        this(context, null);
    }

    public TagGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param lines the topics' text is shown on this many lines at most (1: single line)
     */
    public void setTags(List<ShortVideoTopic> topics, int lines) {
        removeAllViews();
        if (topics == null) {
            return;
        }
        for (final ShortVideoTopic topic : topics) {
            final TagView view = new TagView(getContext());
            view.setText(topic.getName());
            view.setTag(topic);
            view.setGravity(Gravity.CENTER);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            view.setMaxLines(Math.max(lines, 1));
            int h = (int) (12 * getResources().getDisplayMetrics().density), v = (int) (5 * getResources().getDisplayMetrics().density);
            view.setPadding(h, v, h, v);
            if (topic.getTagBg() != 0) {
                view.setBackgroundResource(topic.getTagBg());
                view.setTextColor(getResources().getColor(R.color.el_base_red_text_color));
            } else {
                view.setBackgroundResource(R.drawable.el_corner_transparent_other);
                view.setTextColor(Color.GRAY);
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onTagClickListener != null) {
                        onTagClickListener.onTagClick(view, topic.getName());
                    }
                }
            });
            addView(view);
        }
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        this.onTagClickListener = listener;
    }

    @Override
    public TagView getChildAt(int index) {
        return (TagView) super.getChildAt(index);
    }
}
