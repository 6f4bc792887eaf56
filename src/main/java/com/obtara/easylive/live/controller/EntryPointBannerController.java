/*
 * Drives the live room's rotating entry banner: the constructor finds a red-dot image and a
 * ConvenientBanner in the given root view. setEntries sets up the banner once with pages,
 * indicator, page transformer and listeners, and updateEntries later swaps only the page data.
 * Each page is an ImageView that EntryPointImageHolder fills from the entry's icon URL. Tapping a
 * page logs a stats event and routes the entry's link, and selecting a page shows or hides the red
 * dot from that entry's flag. Both setters keep the list in one field that the listeners read by
 * position, and restart auto-turning every 5 seconds when the list is non-empty.
 */
package com.obtara.easylive.live.controller;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.tortavio.bumptech.glide.transformations.RoundedCornersTransformation;
import com.tortavio.live.R;
import com.obtara.convenientbanner.ConvenientBanner;
import com.obtara.easylive.live.LiveBaseActivity;
import com.obtara.easylive.model.EntryPoint;
import com.obtara.easylive.net.manager.ImageManager;
import com.obtara.easylive.transformer.BannerPageTransformer;
import com.obtara.easylive.utils.LevelIconUtils;
import com.obtara.easylive.utils.SchemeRouter;
import com.obtara.easylive.utils.StatsUtils;

import java.util.ArrayList;

/**
 * Describe：直播间入口banner控制类
 */
public class EntryPointBannerController {
    private LiveBaseActivity activity;

    /**
     * Current entry list, replaced by both setters and indexed by position in the listeners, so it
     * must match the pages last passed to setPages.
     */
    private ArrayList<EntryPoint> entries;
    private View rootView;

    private ImageView redDot;
    private ConvenientBanner banner;

    public EntryPointBannerController(final LiveBaseActivity activity, View rootView) {
        this.activity = activity;
        this.rootView = rootView;

        bindViews();
    }

    /**
     * Must run before either setter, since both use banner and setEntries may use redDot.
     */
    private void bindViews() {
        redDot = (ImageView) rootView.findViewById(R.id.el_live_room_activity_red_point);
        banner = (ConvenientBanner) rootView.findViewById(R.id.el_live_room_activity_container);
    }

    public void setEntries(ArrayList<EntryPoint> entries) {
        if (entries == null) {
            return;
        }
        this.entries = entries;

        // Only the first entry decides the initial dot, and only to show it; this line never hides
        // a dot that is already visible.
        if (!this.entries.isEmpty() && this.entries.get(0) != null && this.entries.get(0).isIsshowreddot()) {
            redDot.setVisibility(View.VISIBLE);
        }
        banner.getViewPager().setPageTransformer(true, new BannerPageTransformer());
        // Stops any earlier auto-turn before the pages are rebuilt; turning restarts at the end
        // only when there are entries.
        banner.stopTurning();
        banner.setPageIndicator(new int[]{R.drawable.el_ic_page_indicator, R.drawable.el_ic_page_indicator_focused});
        banner.setPages(new com.obtara.convenientbanner.holder.CBViewHolderCreator<EntryPointImageHolder>() {
            @Override
            public EntryPointImageHolder createHolder() {
                return new EntryPointImageHolder();
            }
        }, this.entries).setPageIndicator(new int[]{R.drawable.el_ic_page_indicator, R.drawable.el_ic_page_indicator_focused})
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL)
                .setOnItemClickListener(new com.obtara.convenientbanner.listener.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // Labels are 1-based: position 0 logs "icon1".
                        StatsUtils.onEventWithLabel(activity, "icon_click", "icon" + (position + 1));
                        String link = EntryPointBannerController.this.entries.get(position).getEntrylink();
                        SchemeRouter.handleUri(activity, link);
                    }
                }).setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int pagerOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                // Unlike the first-entry check in setEntries, this branch also hides the dot for
                // entries without the flag.
                if (EntryPointBannerController.this.entries.get(position).isIsshowreddot()) {
                    redDot.setVisibility(View.VISIBLE);
                } else {
                    redDot.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // An empty list leaves the banner stopped.
        if (this.entries.size() > 0) {
            banner.startTurning(5000L);
        }
    }

    /**
     * Each holder owns one ImageView; UpdateUI writes into the view made by createView, so
     * createView must run first on the same holder.
     */
    public static class EntryPointImageHolder implements com.obtara.convenientbanner.holder.Holder<EntryPoint> {
        private ImageView imageView;

        @Override
        public View createView(Context context) {
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            return imageView;
        }

        @Override
        public void UpdateUI(Context context, int position, EntryPoint data) {
            // A null entry leaves the page image as it was.
            if (data == null) {
                return;
            }
            // Loads the entry icon rounded on all corners with a 4dp radius.
            ImageManager.loadRoundedUrlWithCorners(context, imageView, data.getEntryicon(), 0,
                    LevelIconUtils.dp2px(context, 4.0F),
                    ImageManager.ImageType.ORIGINAL, RoundedCornersTransformation.CornerType.ALL, 0);
        }
    }

    /**
     * Swaps only the page data; it does not re-apply the transformer, indicator, red-dot check or
     * listeners that setEntries sets.
     */
    public void updateEntries(ArrayList<EntryPoint> entries) {
        if (entries == null) {
            return;
        }
        this.entries = entries;
        banner.stopTurning();

        banner.setPages(new com.obtara.convenientbanner.holder.CBViewHolderCreator<EntryPointImageHolder>() {
            @Override
            public EntryPointImageHolder createHolder() {
                return new EntryPointImageHolder();
            }
        }, this.entries);
        if (entries.size() > 0) {
            banner.startTurning(5000L);
        }
    }
}
