/*
 * Shows one adapter-bound item view at a time and cycles it through the adapter's positions with a
 * vertical slide. setAdapter builds the single child and, for two or more items, starts a
 * TopicHandler message loop: 1111 slides the child up and out, 1112 rebinds it to the next
 * position and slides it in from below, and the cycle repeats every 3250 ms. Animator lists are
 * built lazily in onDraw and dropped on each adapter change, and a click reports the bound
 * position.
 */
package com.obtara.easylive.ui.widget.topic;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.ObjectAnimator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class TopicView extends RelativeLayout implements View.OnClickListener {


    private static final String TAG = "TopicView";

    /**
     * 隐藏动画list
     */
    private List<ObjectAnimator> hideAnimators;

    /**
     * 显示动画list
     */
    private List<ObjectAnimator> showAnimators;

    /**
     * 当前索引
     */
    private int currentPosition;

    /**
     * 当前Item(View)
     */
    private View currentView;

    /**
     * adapter
     */
    private TopicAdapter adapter;
    /**
     * 点击回调
     */
    private OnItemClickListener itemClickListener;

    /**
     * Holds this view only weakly, so messages still queued after the view is dropped do not keep
     * it alive.
     */
    private TopicHandler handler = new TopicHandler(this);

    public TopicView(Context context) {
        this(context, null);
    }

    public TopicView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopicView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnClickListener(this);
        // Layouts skip onDraw by default; it must run here because it builds the animator lists.
        setWillNotDraw(false);
    }

    private void initHideAnimators() {
        // Built at draw time, because getHeight() is 0 before layout, and again after each
        // adapter change; later size changes are not picked up.
        if (null == hideAnimators) {
            hideAnimators = new ArrayList<>();
            for (int i = 0; i < getChildCount(); i++) {
                // Moves each child from rest up by the full view height so it leaves through the
                // top edge.
                ObjectAnimator hideAnimator = ObjectAnimator.ofFloat(getChildAt(i), "translationY", 0, -getHeight());
                hideAnimator.setDuration(250);
                hideAnimators.add(hideAnimator);
            }
        }

    }

    private void initShowAnimators() {
        if (null == showAnimators) {
            showAnimators = new ArrayList<>();
            for (int i = 0; i < getChildCount(); i++) {
                // Starts one view height below and returns to 0, so the child enters from the
                // bottom edge.
                ObjectAnimator hideAnimator = ObjectAnimator.ofFloat(getChildAt(i), "translationY", getHeight(), 0);
                hideAnimator.setDuration(250);
                showAnimators.add(hideAnimator);
            }
        }

    }

    private void startHideAnimators() {
        if (null != hideAnimators) {
            for (ObjectAnimator hideAnimator : hideAnimators) {
                hideAnimator.start();
            }
        }
    }

    private void startShowAnimators() {
        if (null != showAnimators) {
            for (ObjectAnimator showAnimator : showAnimators) {
                showAnimator.start();
            }
        }
    }


    /**
     * Rebuilds from the adapter, which must not be null here: clears children and animator lists,
     * cancels pending loop messages, and hands the previous item view to the adapter as
     * convertView.
     */
    private void refreshView() {
        removeAllViews();
        hideAnimators = null;
        showAnimators = null;
        handler.removeCallbacksAndMessages(null);
        currentView = adapter.getView(currentView);
        if (adapter.getCount() > 0) {
            // Keeps currentPosition if still valid, otherwise resets it to 0; e.g. with 3 items
            // and position 5 it binds position 0. With 0 items nothing is bound.
            adapter.bindView(currentView, adapter.getCount() > currentPosition ? currentPosition : (currentPosition = 0));
        }
        addView(currentView);
        if (adapter.getCount() > 1) {
            // The first transition fires after 1000 ms; a single item stays static with no loop.
            handler.sendEmptyMessageDelayed(1111, 1000);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        initHideAnimators();
        initShowAnimators();
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onClick(View v) {
        if (null != itemClickListener) {
            // Between the hide and show steps this still reports the item sliding out, since the
            // index advances only in showNextView.
            itemClickListener.onItemClick(currentPosition);
        }
    }


    private void showNextView() {
        adapter.bindView(currentView, getNextPosition());
    }

    private int getNextPosition() {
        // Pre-increments and wraps to 0 at the end; e.g. with 3 items, position 2 becomes 3, which
        // is not below the count, so 0 is stored and returned.
        return adapter.getCount() > ++currentPosition ? currentPosition : (currentPosition = 0);
    }


    public TopicAdapter getmAdapter() {
        return adapter;
    }

    /**
     * 设置适配器
     *
     * @param adapter 适配器
     */
    public void setAdapter(TopicAdapter adapter) {
        this.adapter = adapter;
        refreshView();
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the loop stopped in onDetachedFromWindow.
        if (null != adapter && adapter.getCount() > 1) {
            // Clears any queued message first so attaching twice cannot run two loops at once.
            handler.removeCallbacksAndMessages(null);
            handler.sendEmptyMessageDelayed(1111, 1000);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacksAndMessages(null);
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Drives the carousel: each message schedules the next, so the one pending message is the
     * whole loop state and removing it stops the loop.
     */
    private static class TopicHandler extends Handler {

        WeakReference<TopicView> viewRef;

        public TopicHandler(TopicView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (viewRef == null) {
                return;
            }
            TopicView view = viewRef.get();
            if (view == null) {
                return;
            }
            switch (msg.what) {
                case 1111:
                    view.startHideAnimators();
                    // 250 matches the value passed to setDuration() when the animator lists are built.
                    sendEmptyMessageDelayed(1112, 250);
                    break;
                case 1112:
                    view.showNextView();
                    view.startShowAnimators();
                    // Waits 3000 ms from the start of the 250 ms show animation before hiding
                    // again.
                    sendEmptyMessageDelayed(1111, 3000);
                    break;
            }
        }
    }
}
