package com.obtara.easylive.ui.widget.tablayout;

import android.content.Context;
import android.content.res.ColorStateList;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Row of tabs over a ViewPager, after the design library's TabLayout: setupWithViewPager makes one
 * tab per page from the page titles, keeps the selection and the sliding indicator in step with
 * the pager, and switches the pager when a tab is tapped. The view tree is the library's: child 0
 * is the tab strip (a LinearLayout), and each tab view is a LinearLayout holding an ImageView and
 * the title TextView, or the custom view once one is set.
 */
public class TabLayout extends HorizontalScrollView {

    private static final int ANIMATION_DURATION = 300;
    private static final int INVALID = -1;

    public interface OnTabSelectedListener {
        void onTabSelected(Tab tab);

        void onTabUnselected(Tab tab);

        void onTabReselected(Tab tab);
    }

    private final ArrayList<Tab> tabs = new ArrayList<>();
    private Tab selectedTab;
    private final SlidingTabStrip tabStrip;
    private final ArrayList<OnTabSelectedListener> selectedListeners = new ArrayList<>();
    private OnTabSelectedListener setListener;
    private OnTabSelectedListener pagerTabListener;
    private ViewPager viewPager;
    private PagerAdapter pagerAdapter;
    private DataSetObserver pagerAdapterObserver;
    private TabLayoutOnPageChangeListener pageChangeListener;
    private ColorStateList tabTextColors;

    public TabLayout(Context context) {
        this(context, null);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        tabStrip = new SlidingTabStrip(context);
        super.addView(tabStrip, 0, new HorizontalScrollView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        int accent = resolveColor(context, android.R.attr.colorAccent, 0xFFFF4081);
        tabStrip.setSelectedIndicatorColor(accent);
        tabStrip.setSelectedIndicatorHeight(dpToPx(2));
        tabTextColors = new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}},
                new int[]{accent, 0xFF666666});
    }

    private static int resolveColor(Context context, int attr, int fallback) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(attr, value, true)
                && value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return value.data;
        }
        return fallback;
    }

    private int dpToPx(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    public void setSelectedTabIndicatorColor(int color) {
        tabStrip.setSelectedIndicatorColor(color);
    }

    public int getTabCount() {
        return tabs.size();
    }

    @Nullable
    public Tab getTabAt(int index) {
        return index < 0 || index >= tabs.size() ? null : tabs.get(index);
    }

    public int getSelectedTabPosition() {
        return selectedTab != null ? selectedTab.getPosition() : INVALID;
    }

    public void addOnTabSelectedListener(OnTabSelectedListener listener) {
        if (listener != null && !selectedListeners.contains(listener)) {
            selectedListeners.add(listener);
        }
    }

    public void removeOnTabSelectedListener(OnTabSelectedListener listener) {
        selectedListeners.remove(listener);
    }

    /**
     * Replaces the listener given by the previous call; listeners added with
     * addOnTabSelectedListener stay.
     */
    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        if (setListener != null) {
            removeOnTabSelectedListener(setListener);
        }
        setListener = listener;
        addOnTabSelectedListener(listener);
    }

    public Tab newTab() {
        return new Tab(this);
    }

    public void addTab(Tab tab) {
        addTab(tab, tabs.isEmpty());
    }

    public void addTab(Tab tab, boolean setSelected) {
        tab.position = tabs.size();
        tabs.add(tab);
        tabStrip.addView(tab.view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        if (setSelected) {
            selectTab(tab, true, false);
        }
    }

    public void removeAllTabs() {
        tabStrip.removeAllViews();
        tabs.clear();
        selectedTab = null;
    }

    /**
     * Builds the tabs from the pager's page titles and ties selection to the pager both ways.
     * Passing null unties it.
     */
    public void setupWithViewPager(@Nullable ViewPager pager) {
        if (viewPager != null) {
            if (pageChangeListener != null) {
                viewPager.removeOnPageChangeListener(pageChangeListener);
            }
            if (pagerAdapter != null && pagerAdapterObserver != null) {
                pagerAdapter.unregisterDataSetObserver(pagerAdapterObserver);
            }
        }
        if (pagerTabListener != null) {
            removeOnTabSelectedListener(pagerTabListener);
            pagerTabListener = null;
        }
        viewPager = pager;
        pagerAdapter = null;
        if (pager == null) {
            removeAllTabs();
            return;
        }
        if (pageChangeListener == null) {
            pageChangeListener = new TabLayoutOnPageChangeListener(this);
        }
        pageChangeListener.reset();
        pager.addOnPageChangeListener(pageChangeListener);
        pagerTabListener = new OnTabSelectedListener() {
            @Override
            public void onTabSelected(Tab tab) {
                if (viewPager != null && viewPager.getCurrentItem() != tab.getPosition()) {
                    viewPager.setCurrentItem(tab.getPosition());
                }
            }

            @Override
            public void onTabUnselected(Tab tab) {
            }

            @Override
            public void onTabReselected(Tab tab) {
            }
        };
        addOnTabSelectedListener(pagerTabListener);
        pagerAdapter = pager.getAdapter();
        if (pagerAdapter != null) {
            if (pagerAdapterObserver == null) {
                pagerAdapterObserver = new DataSetObserver() {
                    @Override
                    public void onChanged() {
                        populateFromPagerAdapter();
                    }

                    @Override
                    public void onInvalidated() {
                        populateFromPagerAdapter();
                    }
                };
            }
            pagerAdapter.registerDataSetObserver(pagerAdapterObserver);
        }
        populateFromPagerAdapter();
    }

    private void populateFromPagerAdapter() {
        removeAllTabs();
        if (pagerAdapter == null) {
            return;
        }
        int count = pagerAdapter.getCount();
        for (int i = 0; i < count; i++) {
            addTab(newTab().setText(pagerAdapter.getPageTitle(i)), false);
        }
        if (viewPager != null && count > 0) {
            int current = viewPager.getCurrentItem();
            Tab tab = getTabAt(current);
            if (tab != null && tab != selectedTab) {
                selectTab(tab, true, false);
            }
        }
    }

    void selectTab(Tab tab) {
        selectTab(tab, true, true);
    }

    private void selectTab(Tab tab, boolean updateIndicator, boolean animate) {
        Tab current = selectedTab;
        if (current == tab) {
            if (current != null) {
                for (int i = selectedListeners.size() - 1; i >= 0; i--) {
                    selectedListeners.get(i).onTabReselected(current);
                }
                animateToTab(tab.getPosition());
            }
            return;
        }
        int newPosition = tab != null ? tab.getPosition() : INVALID;
        if (updateIndicator) {
            if ((current == null || current.getPosition() == INVALID) && newPosition != INVALID) {
                setScrollPosition(newPosition, 0f, true);
            } else if (animate) {
                animateToTab(newPosition);
            } else {
                setScrollPosition(newPosition, 0f, true);
            }
        }
        setSelectedTabView(newPosition);
        selectedTab = tab;
        if (current != null) {
            for (int i = selectedListeners.size() - 1; i >= 0; i--) {
                selectedListeners.get(i).onTabUnselected(current);
            }
        }
        if (tab != null) {
            for (int i = selectedListeners.size() - 1; i >= 0; i--) {
                selectedListeners.get(i).onTabSelected(tab);
            }
        }
    }

    private void setSelectedTabView(int position) {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setSelected(i == position);
        }
    }

    void setScrollPosition(int position, float positionOffset, boolean updateSelectedText) {
        int roundedPosition = Math.round(position + positionOffset);
        if (roundedPosition < 0 || roundedPosition >= tabStrip.getChildCount()) {
            return;
        }
        tabStrip.setIndicatorPositionFromTabPosition(position, positionOffset);
        scrollTo(calculateScrollXForTab(position, positionOffset), 0);
        if (updateSelectedText) {
            setSelectedTabView(roundedPosition);
        }
    }

    private void animateToTab(int position) {
        if (position == INVALID) {
            return;
        }
        if (getWindowToken() == null || tabStrip.getWidth() == 0) {
            setScrollPosition(position, 0f, true);
            return;
        }
        smoothScrollTo(calculateScrollXForTab(position, 0f), 0);
        tabStrip.animateIndicatorToPosition(position, ANIMATION_DURATION);
    }

    private int calculateScrollXForTab(int position, float positionOffset) {
        View selectedChild = tabStrip.getChildAt(position);
        if (selectedChild == null) {
            return 0;
        }
        View nextChild = position + 1 < tabStrip.getChildCount() ? tabStrip.getChildAt(position + 1) : null;
        int selectedWidth = selectedChild.getWidth();
        int nextWidth = nextChild != null ? nextChild.getWidth() : 0;
        int scrollBase = selectedChild.getLeft() + selectedWidth / 2 - getWidth() / 2;
        int scrollOffset = (int) ((selectedWidth + nextWidth) * 0.5f * positionOffset);
        return Math.max(0, scrollBase + scrollOffset);
    }

    /**
     * One tab: its title, the custom view that may replace the title, and its index in the row.
     */
    public static class Tab {
        private final TabLayout parent;
        private final TabView view;
        private CharSequence text;
        private View customView;
        int position = INVALID;

        Tab(TabLayout parent) {
            this.parent = parent;
            this.view = parent.new TabView(parent.getContext(), this);
        }

        public CharSequence getText() {
            return text;
        }

        public Tab setText(CharSequence text) {
            this.text = text;
            view.update();
            return this;
        }

        public int getPosition() {
            return position;
        }

        @Nullable
        public View getCustomView() {
            return customView;
        }

        public Tab setCustomView(@Nullable View customView) {
            this.customView = customView;
            view.update();
            return this;
        }

        /**
         * The view drawn for this tab in the row.
         */
        public View getTabView() {
            return view;
        }

        public boolean isSelected() {
            return parent.getSelectedTabPosition() == position;
        }

        public void select() {
            parent.selectTab(this);
        }
    }

    class TabView extends LinearLayout implements View.OnClickListener {
        private final Tab tab;
        private final ImageView iconView;
        private final TextView textView;
        private View customView;

        TabView(Context context, Tab tab) {
            super(context);
            this.tab = tab;
            setOrientation(VERTICAL);
            setGravity(Gravity.CENTER);
            int padding = dpToPx(12);
            setPadding(padding, 0, padding, 0);
            setClickable(true);
            setOnClickListener(this);
            iconView = new ImageView(context);
            iconView.setVisibility(GONE);
            addView(iconView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            textView = new TextView(context);
            textView.setGravity(Gravity.CENTER);
            textView.setMaxLines(1);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            textView.setTextColor(tabTextColors);
            int vertical = dpToPx(12);
            textView.setPadding(0, vertical, 0, vertical);
            addView(textView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        @Override
        public void onClick(View v) {
            tab.select();
        }

        @Override
        public void setSelected(boolean selected) {
            super.setSelected(selected);
            textView.setSelected(selected);
            if (customView != null) {
                customView.setSelected(selected);
            }
        }

        void update() {
            View custom = tab.getCustomView();
            if (custom != customView) {
                if (customView != null) {
                    removeView(customView);
                }
                if (custom != null) {
                    ViewParent oldParent = custom.getParent();
                    if (oldParent instanceof ViewGroup) {
                        ((ViewGroup) oldParent).removeView(custom);
                    }
                    addView(custom);
                }
                customView = custom;
            }
            textView.setVisibility(customView == null ? VISIBLE : GONE);
            textView.setText(tab.getText());
            if (customView != null) {
                customView.setSelected(isSelected());
            }
        }
    }

    private class SlidingTabStrip extends LinearLayout {
        private final Paint indicatorPaint = new Paint();
        private int indicatorHeight;
        private int selectedPosition = INVALID;
        private float selectionOffset;
        private int indicatorLeft = INVALID;
        private int indicatorRight = INVALID;
        private ValueAnimatorCompat indicatorAnimator;

        SlidingTabStrip(Context context) {
            super(context);
            setWillNotDraw(false);
            setOrientation(HORIZONTAL);
        }

        void setSelectedIndicatorColor(int color) {
            indicatorPaint.setColor(color);
            postInvalidate();
        }

        void setSelectedIndicatorHeight(int height) {
            indicatorHeight = height;
            postInvalidate();
        }

        void setIndicatorPositionFromTabPosition(int position, float positionOffset) {
            if (indicatorAnimator != null && indicatorAnimator.isRunning()) {
                indicatorAnimator.cancel();
            }
            selectedPosition = position;
            selectionOffset = positionOffset;
            updateIndicatorPosition();
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            super.onLayout(changed, l, t, r, b);
            if (indicatorAnimator == null || !indicatorAnimator.isRunning()) {
                updateIndicatorPosition();
            }
        }

        private void updateIndicatorPosition() {
            View selectedTitle = getChildAt(selectedPosition);
            int left;
            int right;
            if (selectedTitle != null && selectedTitle.getWidth() > 0) {
                left = selectedTitle.getLeft();
                right = selectedTitle.getRight();
                if (selectionOffset > 0f && selectedPosition < getChildCount() - 1) {
                    View nextTitle = getChildAt(selectedPosition + 1);
                    left = (int) (selectionOffset * nextTitle.getLeft() + (1f - selectionOffset) * left);
                    right = (int) (selectionOffset * nextTitle.getRight() + (1f - selectionOffset) * right);
                }
            } else {
                left = right = INVALID;
            }
            setIndicatorPosition(left, right);
        }

        private void setIndicatorPosition(int left, int right) {
            if (left != indicatorLeft || right != indicatorRight) {
                indicatorLeft = left;
                indicatorRight = right;
                postInvalidateOnAnimation();
            }
        }

        void animateIndicatorToPosition(final int position, int duration) {
            if (indicatorAnimator != null && indicatorAnimator.isRunning()) {
                indicatorAnimator.cancel();
            }
            View targetView = getChildAt(position);
            if (targetView == null) {
                updateIndicatorPosition();
                return;
            }
            final int targetLeft = targetView.getLeft();
            final int targetRight = targetView.getRight();
            final int startLeft = indicatorLeft == INVALID ? targetLeft : indicatorLeft;
            final int startRight = indicatorRight == INVALID ? targetRight : indicatorRight;
            if (startLeft == targetLeft && startRight == targetRight) {
                selectedPosition = position;
                selectionOffset = 0f;
                return;
            }
            final ValueAnimatorCompat animator = indicatorAnimator = AnimatorProvider.create();
            animator.setInterpolator(new FastOutSlowInInterpolator());
            animator.setDuration(duration);
            animator.setFloatValues(0f, 1f);
            animator.addUpdateListener(new ValueAnimatorCompat.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimatorCompat animation) {
                    float fraction = animation.getAnimatedFraction();
                    setIndicatorPosition(startLeft + Math.round((targetLeft - startLeft) * fraction),
                            startRight + Math.round((targetRight - startRight) * fraction));
                }
            });
            animator.addListener(new ValueAnimatorCompat.AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(ValueAnimatorCompat animation) {
                    selectedPosition = position;
                    selectionOffset = 0f;
                }
            });
            animator.start();
        }

        @Override
        public void draw(Canvas canvas) {
            super.draw(canvas);
            if (indicatorLeft >= 0 && indicatorRight > indicatorLeft) {
                canvas.drawRect(indicatorLeft, getHeight() - indicatorHeight, indicatorRight, getHeight(),
                        indicatorPaint);
            }
        }
    }

    /**
     * Follows the pager: the indicator slides with the page while dragging, and the tab of the
     * settled page becomes the selected one.
     */
    private static class TabLayoutOnPageChangeListener implements ViewPager.OnPageChangeListener {
        private final WeakReference<TabLayout> tabLayoutRef;
        private int previousScrollState;
        private int scrollState;

        TabLayoutOnPageChangeListener(TabLayout tabLayout) {
            tabLayoutRef = new WeakReference<>(tabLayout);
        }

        void reset() {
            previousScrollState = scrollState = ViewPager.SCROLL_STATE_IDLE;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            previousScrollState = scrollState;
            scrollState = state;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            TabLayout tabLayout = tabLayoutRef.get();
            if (tabLayout != null) {
                boolean updateText = scrollState != ViewPager.SCROLL_STATE_SETTLING
                        || previousScrollState == ViewPager.SCROLL_STATE_DRAGGING;
                boolean updateIndicator = !(scrollState == ViewPager.SCROLL_STATE_SETTLING
                        && previousScrollState == ViewPager.SCROLL_STATE_IDLE);
                if (updateIndicator) {
                    tabLayout.setScrollPosition(position, positionOffset, updateText);
                }
            }
        }

        @Override
        public void onPageSelected(int position) {
            TabLayout tabLayout = tabLayoutRef.get();
            if (tabLayout != null && tabLayout.getSelectedTabPosition() != position
                    && position < tabLayout.getTabCount()) {
                boolean updateIndicator = scrollState == ViewPager.SCROLL_STATE_IDLE
                        || (scrollState == ViewPager.SCROLL_STATE_SETTLING
                        && previousScrollState == ViewPager.SCROLL_STATE_IDLE);
                tabLayout.selectTab(tabLayout.getTabAt(position), updateIndicator, true);
            }
        }
    }
}
