/*
 * Bottom-sheet dialog fragment with two tabbed pages, built from NobleListController and
 * AngelPopup views for one anchor and session. newInstance packs the starting tab, anchor id and
 * session id into arguments, and onCreate reads them back. onCreateView styles the dialog window,
 * then wires a ViewPager to the tab layout and opens the requested page.
 */
package com.obtara.easylive.live.controller;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.IntRange;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.tortavio.live.R;
import com.tortavio.live.databinding.ElLiveAngelNobleViewBinding;
import com.obtara.easylive.base.BaseDialogFragment;
import com.obtara.easylive.utils.SizeUtils;

public class LiveAngelAndNobleFragment extends BaseDialogFragment {
    private ElLiveAngelNobleViewBinding binding;
    private int index;
    private int anchorId;
    private int sessionId;

    /**
     * index must be 0 for the first page or 1 for the second, and it picks the page shown when the
     * view is created.
     */
    public static LiveAngelAndNobleFragment newInstance(@IntRange(from = 0,to = 1) int index, int anchorId, int sessionId) {
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        bundle.putInt("currentAnchorId", anchorId);
        bundle.putInt("sessionid", sessionId);
        LiveAngelAndNobleFragment fragment = new LiveAngelAndNobleFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set in onCreate so it is in place before the dialog is built.
        setStyle(STYLE_NORMAL, R.style.pop_animation);
        // A missing index falls back to the first page, and missing ids read as 0.
        index = getArguments().getInt("index", 0);
        anchorId = getArguments().getInt("currentAnchorId");
        sessionId = getArguments().getInt("sessionid");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Styles the dialog window before the pager content is inflated. It returns early if the
        // dialog has no window.
        applyWindowStyle();
        binding = DataBindingUtil.inflate(inflater, R.layout.el_live_angel_noble_view, container, false);
        binding.elLiveAngelNobleVp.setAdapter(new AngelNoblePagerAdapter());
        binding.elLiveAngelNobleTab.setupWithViewPager(binding.elLiveAngelNobleVp);
        // Selecting the page after setupWithViewPager keeps the tab strip and the pager on the
        // same page.
        binding.elLiveAngelNobleVp.setCurrentItem(index);
        return binding.getRoot();
    }

    private void applyWindowStyle() {
        Window window = getDialog().getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams wlp = window.getAttributes();
        int p = 0;
        // Clears the decor padding so the sheet spans the full width at the bottom of the screen.
        window.getDecorView().setPadding(p, p, p, p);
        wlp.x = 0;
        wlp.gravity = Gravity.BOTTOM;
        //设置Dialog的宽度和高度
        wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;

        // Fixed height of 392 dp, converted to pixels.
        wlp.height = SizeUtils.dip2px(392);
        window.setAttributes(wlp);

        getDialog().getWindow().setBackgroundDrawable(getResources().getDrawable(R.color.el_transparent));
        // Touching outside the sheet cancels it.
        getDialog().setCanceledOnTouchOutside(true);
        getDialog().getWindow().setWindowAnimations(R.style.ActionSheetAnimation);
    }

    public void close() {
        // Allows closing even after the host's state has been saved, where a plain dismiss would
        // throw.
        dismissAllowingStateLoss();
    }

    private class AngelNoblePagerAdapter extends PagerAdapter {
        private ViewGroup nobleView;
        private ViewGroup angelView;

        /**
         * Both page views are built once here and reused, so swiping between tabs never recreates
         * the controllers.
         */
        AngelNoblePagerAdapter() {
            this.nobleView = (ViewGroup) new NobleListController(LiveAngelAndNobleFragment.this, anchorId, sessionId).getRootView();
            this.angelView = (ViewGroup) new AngelPopup(LiveAngelAndNobleFragment.this, anchorId, sessionId).getView();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Position 0 is the noble list, and any other position gets the angel view.
            if (position == 0) {
                container.addView(this.nobleView);
                return this.nobleView;
            } else {
                container.addView(this.angelView);
                return this.angelView;
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; the adapter keeps it for the next instantiateItem.
            container.removeView((View) object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Tab titles indexed by position, in the same order as instantiateItem.
            return new String[]{"贵族", "守护天使"}[position];
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
