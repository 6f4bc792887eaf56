/*
 * Feeds a RecyclerView whose header row holds a banner carousel and a strip of official rank
 * entries, followed by one live-session row per SessionInfo. The setters replace the session,
 * banner and rank data and call notifyDataSetChanged, so each bind of the header rebuilds the
 * carousel pages and the rank views from the current lists. Header and data positions are told
 * apart by isHeaderPosition and getDataPosition from BaseRecyclerAdapter. Session rows share one
 * click listener that opens the live navigator over the whole session list, while rank clicks go
 * to an OfficialClickListener set from outside.
 */
package com.obtara.easylive.pages.main.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavio.blankj.utilcode.util.ScreenUtils;
import com.tortavio.bumptech.glide.transformations.RoundedCornersTransformation;
import com.obtara.convenientbanner.ConvenientBanner;
import com.obtara.convenientbanner.holder.CBViewHolderCreator;
import com.obtara.convenientbanner.holder.Holder;
import com.obtara.convenientbanner.listener.OnItemClickListener;
import com.obtara.easylive.transformer.BannerPageTransformer;
import com.obtara.easylive.appunion.R;
import com.obtara.easylive.live.livemsg.LiveNavigator;
import com.obtara.easylive.model.BannerEntity;
import com.obtara.easylive.model.OfficialRankContent;
import com.obtara.easylive.model.SessionInfo;
import com.obtara.easylive.net.manager.ImageManager;
import com.obtara.easylive.ui.refresh.BaseRecyclerAdapter;
import com.obtara.easylive.ui.widget.LiveSessionViewHolder;
import com.obtara.easylive.utils.DeviceUtils;
import com.obtara.easylive.utils.EmptyUtils;
import com.obtara.easylive.utils.LevelIconUtils;
import com.obtara.easylive.utils.SchemeRouter;
import com.obtara.easylive.utils.SizeUtils;
import com.obtara.easylive.utils.StatsUtils;

import java.util.ArrayList;
import java.util.List;

public class HotRecyclerAdapter extends BaseRecyclerAdapter {

    /**
     * Passed to LiveNavigator on a session click; null until setSourceParams is called.
     */
    private String sourcePage;
    private String sourceTag;

    /**
     * Backing list for data rows; getDataPosition maps an adapter position to an index here.
     */
    protected List<SessionInfo> sessions = new ArrayList<>();
    /**
     * Held by reference, so later changes to the caller's list show up on the next header bind;
     * null until setOfficialRanks gets a non-null list.
     */
    private List<OfficialRankContent> officialRanks;
    private OfficialClickListener officialClickListener;
    /**
     * Read by the banner click listener, so a click position indexes this list as it stands at
     * click time.
     */
    private List<BannerEntity> banners= new ArrayList<>();

    public HotRecyclerAdapter(Activity activity) {
        super(activity);
        // Stable ids let RecyclerView match rows by session id across notifyDataSetChanged instead
        // of rebinding by position alone.
        setHasStableIds(true);
    }

    public HotRecyclerAdapter(Activity activity, String mSensorsJsonChild) {
        super(activity);
        setHasStableIds(true);
    }

    @Override
    public long getItemId(int position) {
        // The header gets the fixed id 0; every other row uses its session's id.
        if (isHeaderPosition(position)) {
            return 0L;
        } else {
            int i = getDataPosition(position);
            return sessions.get(i).getSessionid();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        switch (viewType) {
            case 0:
                // Inflated without a parent, so the layout root's width params are not applied
                // here; onBindItemViewHolder sets the width to the screen width after layout
                // instead.
                View banneView = LayoutInflater.from(activity).inflate(com.tortavio.live.R.layout.el_fragment_main_banner_header, null);
                // onBindItemViewHolder casts holders at header positions to BannerHeaderHolder, so
                // header positions must be created with view type 0.
                viewHolder = new BannerHeaderHolder(banneView);
                break;
            // getDataViewType returns 2 for every data position, so every session row takes this
            // branch.
            case 2:
                View sessionView = LayoutInflater.from(activity).inflate(R.layout.el_hot_item_small, parent, false);
                LiveSessionViewHolder holder = new LiveSessionViewHolder(sessionView);
                holder.setListener(itemClickListener);
                viewHolder = holder;
                break;
            default:
                viewHolder = super.onCreateViewHolder(parent, viewType);
        }
        return viewHolder;
    }

    @Override
    public int getDataViewType(int position) {
        return 2;
    }

    @Override
    public void onBindItemViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (isHeaderPosition(position)) {
            BannerHeaderHolder bannerHeaderHolder = (BannerHeaderHolder) holder;
            // Auto-scroll is stopped before the pages are replaced, so the old turning timer never
            // runs over the new page set.
            bannerHeaderHolder.banner.stopTurning();
            bannerHeaderHolder.banner.setPageIndicator(new int[]{R.drawable.el_ic_page_indicator, R.drawable.el_ic_page_indicator_focused});
            bannerHeaderHolder.banner.setPages(new CBViewHolderCreator<BannerImageHolder>() {
                        @Override
                        public BannerImageHolder createHolder() {
                            return new BannerImageHolder();
                        }
                    }, banners).setPageIndicator(new int[]{R.drawable.el_ic_page_indicator, R.drawable.el_ic_page_indicator_focused})
                    .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL)
                    .setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            StatsUtils.onEvent(activity, "banner_Clicks");
                            String uri = banners.get(position).getUrl();
                            SchemeRouter.handleUri(activity, uri);
                        }
                    });
            // Auto-scroll restarts, every 5000 ms, only when there is at least one page; with no
            // banners the carousel stays still.
            if (banners.size() > 0) {
                bannerHeaderHolder.banner.startTurning(5000L);
            }
            // Order matters: rebuild inflates one row per rank, and bind fills only as many rows
            // as were built.
            bannerHeaderHolder.rebuildOfficialItems();
            bannerHeaderHolder.bindOfficialItems();
            holder.itemView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removing itself first makes the width fix run once per bind rather than on
                    // every later layout pass.
                    holder.itemView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
                    layoutParams.width = DeviceUtils.getScreenWidth(activity);
                    holder.itemView.setLayoutParams(layoutParams);
                }
            });
            return;
        }

        // Data rows are resolved through getDataPosition, so the header row does not shift session
        // indexes.
        int index = getDataPosition(position);
        SessionInfo info = sessions.get(index);
        // Only LiveSessionViewHolder rows are bound; a holder from the base class default case is
        // left as created.
        if (holder instanceof LiveSessionViewHolder) {
            ((LiveSessionViewHolder) holder).bind(info, index, ImageManager.ImageType.MEDIUM);
        }
    }

    @Override
    public int getDataCount() {
        return sessions.size();
    }

    /**
     * A null list empties the adapter rather than keeping the old sessions.
     */
    public void setSessions(List<SessionInfo> list) {
        sessions.clear();
        if (list!=null)
            sessions.addAll(list);
        notifyDataSetChanged();
    }

    public void setBanners(List<BannerEntity> bannerEntityList) {
        // A null list is ignored and the current banners stay shown, unlike setSessions, which
        // empties on null.
        if(bannerEntityList == null){
            return;
        }
        banners.clear();
        banners.addAll(bannerEntityList);
        notifyDataSetChanged();
    }

    public void setOfficialRanks(List<OfficialRankContent> officialRanks) {
        // A null list is ignored, so once set the ranks can only be replaced, never cleared,
        // through this method.
        if(officialRanks == null){
            return;
        }
        this.officialRanks = officialRanks;
        notifyDataSetChanged();
    }

    public void setSourceParams(String sourcePage, String sourceTag) {
        this.sourcePage = sourcePage;
        this.sourceTag = sourceTag;
    }

    public void setOfficialClickListener(OfficialClickListener officialClickListener) {
        this.officialClickListener = officialClickListener;
    }

    public interface OfficialClickListener {
        void onClick(View v);
    }

    private LiveSessionViewHolder.ItemClickListener itemClickListener = new LiveSessionViewHolder.ItemClickListener() {
        @Override
        public void onItemClick(View v, SessionInfo sessionInfo, int position) {
            // Hands over the whole session list and the clicked position, so the navigator knows
            // the neighbouring sessions too.
            LiveNavigator.openAt(activity, sessions, position, sourcePage, sourceTag);
        }
    };

    /**
     * ConvenientBanner creates one of these per page; createView must run before UpdateUI because
     * UpdateUI draws into the ImageView made there.
     */
    static public class BannerImageHolder implements Holder<BannerEntity> {
        private ImageView imageView;

        @Override
        public View createView(Context context) {
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            return imageView;
        }

        @Override
        public void UpdateUI(Context context, int position, BannerEntity data) {
            // Loads the banner image with all four corners rounded by 4 dp.
            ImageManager.loadRoundedUrlWithCorners(context, imageView, data.getImg(), 0, LevelIconUtils.dp2px(context, 4.0F), ImageManager.ImageType.ORIGINAL, RoundedCornersTransformation.CornerType.ALL, 0);
        }
    }

    /**
     * Inner class so it can read the adapter's officialRanks, activity and officialClickListener
     * directly.
     */
    class BannerHeaderHolder extends RecyclerView.ViewHolder {
        private ConvenientBanner banner;
        private View officialPlanView;
        private ViewGroup officialContainer;

        /**
         * Kept in step with the child views of officialContainer: index i here wraps the i-th
         * inflated rank row.
         */
        private List<OfficialItemHolder> officialItems = new ArrayList<>();

        public BannerHeaderHolder(View itemView) {
            super(itemView);
            banner = (ConvenientBanner) itemView.findViewById(com.tortavio.live.R.id.convenientBanner);
            banner.getViewPager().setPageTransformer(true, new BannerPageTransformer());
            // Banner is screen width minus 20 dp. Example: a 1080 px screen at density 3 gives
            // 1080 - 60 = 1020 px wide, and 1020 / 3.1944444444444446 ≈ 319.3, cut to 319 px high.
            double screeWidth = ScreenUtils.getScreenWidth() - SizeUtils.dip2px(20.0F);
            // The cast requires the banner's parent in the header layout to be a RelativeLayout.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) banner.getLayoutParams();
            layoutParams.width = (int) screeWidth;
            layoutParams.height = (int) (screeWidth / 3.1944444444444446);
            banner.setLayoutParams(layoutParams);

            officialPlanView = itemView.findViewById(com.tortavio.live.R.id.el_item_hot_official_plan_b);
            officialContainer = (ViewGroup) officialPlanView.findViewById(com.tortavio.live.R.id.el_hot_official_ly);
        }

        public void rebuildOfficialItems() {
            // Views and holders are cleared together so the two lists never drift apart between
            // binds.
            officialContainer.removeAllViews();
            if (officialItems != null) {
                officialItems.clear();
            }

            // With no ranks the container is left empty; bindOfficialItems then hides the whole
            // strip.
            if(EmptyUtils.isEmpty(officialRanks)){
                return;
            }
            // One LayoutParams instance is shared by every added row.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            for (int i = 0; i < officialRanks.size(); i++) {
                View itemBView = LayoutInflater.from(activity).inflate(com.tortavio.live.R.layout.el_item_official_content_plan_b, null);
                officialContainer.addView(itemBView, layoutParams);
                officialItems.add(new OfficialItemHolder(itemBView));
            }
        }

        public void bindOfficialItems() {
            // Empty or null ranks hide the whole official strip, not just its rows.
            if (EmptyUtils.isEmpty(officialRanks)) {
                officialPlanView.setVisibility(View.GONE);
                return;
            }
            officialPlanView.setVisibility(View.VISIBLE);
            for (int i = 0; i < officialRanks.size(); i++) {
                // Guards against ranks added after rebuildOfficialItems ran; such extras get no
                // row until the next rebuild.
                if (i >= officialItems.size()) {
                    break;
                }
                OfficialRankContent rankContent = officialRanks.get(i);
                OfficialItemHolder officialItem = officialItems.get(i);
                // The rank is stored as the row's tag, which onClick later reads back.
                officialItem.setItemData(rankContent);
                officialItem.nameText.setText(rankContent.getTitle());

                ImageManager.loadTransparent(activity, officialItem.coverImage, rankContent.getCover());
            }
        }

        /**
         * Not a ViewHolder: it only caches a rank row's views and acts as that row's click
         * listener.
         */
        class OfficialItemHolder implements View.OnClickListener {
            private View itemRoot;
            TextView nameText;
            ImageView coverImage;

            OfficialItemHolder(View itemRoot) {
                this.itemRoot = itemRoot;
                this.nameText = (TextView) itemRoot.findViewById(com.tortavio.live.R.id.official_name);
                this.coverImage = (ImageView) itemRoot.findViewById(com.tortavio.live.R.id.official_icon);
                this.itemRoot.setOnClickListener(this);
            }

            public void setItemData(Object data) {
                this.itemRoot.setTag(data);
            }

            @Override
            public void onClick(View v) {
                if (officialClickListener != null) {
                    //这里需要判断实际数据来决定是否接收事件
                    OfficialRankContent rankContent = (OfficialRankContent) v.getTag();
                    // A row clicked before bindOfficialItems tagged it has no data and is ignored.
                    if (rankContent == null) {
                        return;
                    }
                    if (activity != null) {
                        // Only the view is passed on; the listener can get the OfficialRankContent
                        // from v.getTag().
                        officialClickListener.onClick(v);
                    }
                }

            }
        }
    }
}
