/*
 * A TextSwitcher that cycles through a list of HTML strings, one line at a time, sliding each new
 * line up into place. setAnimTime installs the view factory and the slide animations.
 * setTextStillTime creates the handler that advances the index and re-posts itself, and
 * setTextList replaces the contents and resets the index. Clicking a line reports the current
 * index modulo the list size. The cycle is paused while the view is detached and restarted when it
 * is attached again.
 */
package com.obtara.easylive.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.util.ArrayList;

public class VerticalScrollTextview extends TextSwitcher implements ViewSwitcher.ViewFactory {
    private Context context;
    /**
     * -1 means nothing has been shown yet. The first tick raises it to 0.
     */
    private int textIndex = -1;
    private float textSize = 16f;
    private int paddingLeft = 5;
    private int textColor = Color.WHITE;
    private Handler scrollHandler;
    private OnItemClickListener onItemClickListener;
    private ArrayList<String> textList;

    public VerticalScrollTextview(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.textList = new ArrayList<String>();
    }

    /**
     * Stores style values only. They take effect on TextViews that makeView creates later, and
     * setFactory in setAnimTime creates them, so this must be called before that.
     */
    public void setText(float textsize, int paddingleft, int textColor) {
        this.textSize = textsize;
        this.paddingLeft = paddingleft;
        this.textColor = textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public VerticalScrollTextview(Context context) {
        this(context, null);
        this.context = context;
    }

    /**
     * @param animTime 动画持续时间 ms
     */
    public void setAnimTime(long animTime) {
        // Call only once: each setFactory call adds the switcher's two children, and ViewSwitcher
        // holds no more than two.
        setFactory(this);
        // The slide distance in pixels equals animTime, so 500 ms moves the text 500 px up from
        // below.
        Animation in = new TranslateAnimation(0, 0, animTime, 0);
        in.setDuration(animTime);
        in.setInterpolator(new LinearInterpolator());
        Animation out = new TranslateAnimation(0, 0, 0, -animTime);
        out.setDuration(animTime);
        out.setInterpolator(new LinearInterpolator());
        setInAnimation(in);
        setOutAnimation(out);
    }

    /**
     * @param textStillTime 单个消息停留的时长 ms
     */
    public void setTextStillTime(final long textStillTime) {
        // Clears pending ticks of the old handler before replacing it, so the two do not both
        // advance the index.
        if (scrollHandler != null) {
            scrollHandler.removeMessages(0);
        }
        scrollHandler = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                    case 0:
                        // With an empty list nothing is shown, but the tick still reschedules, so
                        // items added later appear on a later tick.
                        if (textList.size() > 0) {
                            textIndex++;
                            // For example, with 3 items, index 4 shows item 1.
                            setText(Html.fromHtml(textList.get(textIndex % textList.size())));
                        }
                        scrollHandler.sendEmptyMessageDelayed(0, textStillTime);
                        break;
                    case 1:
                        // Message 1 resets the index and stops the ticks.
                        textIndex = -1;
                        scrollHandler.removeMessages(0);
                        break;
                }
            }
        };
        // Starts at once, so the first item appears without waiting for textStillTime.
        scrollHandler.sendEmptyMessage(0);
    }

    /**
     * @param list 要显示的数据
     */
    public void setTextList(ArrayList<String> list) {
        // Copies the caller's list, so later changes to it do not show here. The text currently on
        // screen stays until the next tick shows item 0.
        textList.clear();
        textList.addAll(list);
        textIndex = -1;
    }

    @Override
    public View makeView() {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        textView.setMaxLines(1);
        textView.setPadding(paddingLeft, 0, 0, 0);
        textView.setTextColor(textColor);
        textView.setTextSize(textSize);
        textView.setClickable(true);

        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // No item is reported before the first item appears (index -1) or while the list
                // is empty.
                if (onItemClickListener != null && textList.size() > 0 && textIndex != -1) {
                    onItemClickListener.onItemClick(textIndex % textList.size());
                }
            }
        });

        return textView;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the cycle when the view is re-attached, showing the next item at once.
        if (scrollHandler != null) {
            scrollHandler.removeMessages(0);
            scrollHandler.sendEmptyMessage(0);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (scrollHandler != null) {
            // Clears pending ticks so the handler does not keep re-posting while the view is
            // detached.
            scrollHandler.removeMessages(0);
        }
        super.onDetachedFromWindow();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public interface OnItemClickListener {
        public void onItemClick(int position);
    }
}
