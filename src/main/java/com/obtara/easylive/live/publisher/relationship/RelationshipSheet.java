/*
 * Shows intimacy information between the current user and a target in a popup holding a ViewPager
 * of prebuilt pages. A viewer gets two pages: their own relationship (index 0) and the rank list
 * (index 1). An anchor gets only the rank page. Callers set targetId and then call show(), which
 * loads the page data; the first page change after each show() loads the newly selected page once.
 * Requests are tagged with the sheet, so dismissing it cancels them and also drops the
 * level-change listener.
 */
package com.obtara.easylive.live.publisher.relationship;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tortavio.blankj.utilcode.util.ScreenUtils;
import com.tortavio.live.R;
import com.tortavio.volley.error.VolleyError;
import com.obtara.easylive.api.ApiClient;
import com.obtara.easylive.base.BaseFragment;
import com.obtara.easylive.global.RequestManager;
import com.obtara.easylive.global.UserSession;
import com.obtara.easylive.live.IntermediaryFloatLayerFragment;
import com.obtara.easylive.live.receiver.adapter.RelationRankAdapter;
import com.obtara.easylive.live.receiver.adapter.RelationshipTaskAdapter;
import com.obtara.easylive.model.RelationRankModel;
import com.obtara.easylive.model.RelationshipInfo;
import com.obtara.easylive.model.RelationshipUserInfo;
import com.obtara.easylive.net.callback.ApiResponseListener;
import com.obtara.easylive.net.manager.ImageManager;
import com.obtara.easylive.ui.refresh.DividerDecoration;
import com.obtara.easylive.ui.refresh.PullToRefreshView;
import com.obtara.easylive.ui.widget.CircleIndicator;
import com.obtara.easylive.utils.EmptyUtils;
import com.obtara.easylive.utils.LevelIconUtils;
import com.obtara.easylive.utils.ResourceUtils;
import com.obtara.easylive.utils.SchemeRouter;
import com.obtara.easylive.utils.SizeUtils;

import java.util.LinkedList;

/**
 * 亲密度排行榜
 */
public class RelationshipSheet extends PopupWindow implements View.OnClickListener {
    private Activity activity;
    private TextView titleView;
    private View divider;
    private TextView titleText;
    private ImageView titleIcon;
    private TextView taskText;
    private TextView rewardText;
    private ImageView myHeadView;
    private ImageView anchorHeadView;
    private RelationshipTaskAdapter myRelationAdapter;
    private RelationRankAdapter rankAdapter;

    /**
     * Decides which pages exist, the title, the tip icon, the divider and the empty-list text.
     */
    private boolean isAnchor;
    /**
     * Resolved once when the class loads. The indexes match the viewer's page positions: 0 is the
     * relationship page and 1 is the rank page.
     */
    private static String[] titles = new String[]{ResourceUtils.getString(R.string.relationship_title_relation),
            ResourceUtils.getString(R.string.relationship_title_rank) };
    /**
     * Holds [relationship view, rank view] for a viewer and [rank view] for an anchor. The same
     * View objects are reused every time the adapter instantiates a page.
     */
    private LinkedList<View> pages;
    /**
     * Starts at 0 and is updated only by onPageSelected.
     */
    private int currentPage;
    /**
     * Set by show() and cleared by the first page selection after it, so that selection loads its
     * page exactly once.
     */
    private boolean pendingLoad;
    /**
     * Sent with both requests and stays 0 unless setTargetId is called before show().
     */
    private int targetId;
    private PullToRefreshView rankList;
    /**
     * The init methods run again on every load against the same RecyclerView. These two flags keep
     * the divider decoration from being added more than once.
     */
    private boolean relationDividerAdded;
    private boolean rankDividerAdded;
    private OnLevelChangeListener listener;

    public RelationshipSheet(IntermediaryFloatLayerFragment floatLayerFragment, boolean isAnchor) {
        super(floatLayerFragment.getActivity().getLayoutInflater().inflate(R.layout.el_jiban_action_sheet_layout, null));
        this.activity = floatLayerFragment.getActivity();
        this.isAnchor = isAnchor;
        setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                // Cancels any in-flight request that loadRelationship or loadRank tagged with this
                // sheet. Clearing the listener means it must be set again before the next use.
                RequestManager.cancelAll(RelationshipSheet.this);
                listener = null;
            }
        });
        initWindow();
        initViews(floatLayerFragment);
    }

    public void setTargetId(int targetId) {
        this.targetId = targetId;
    }

    /**
     * An anchor has only the rank page, so the rank list is loaded directly. A viewer loads
     * whichever page is current, which is page 0 on the first show.
     */
    public void show() {
        pendingLoad = true;
        if (isAnchor)
            loadRank();
        else
            loadCurrentPage();
    }

    /**
     * Index 0 is the relationship page only in the viewer layout. Any other index loads the rank
     * list.
     */
    private void loadCurrentPage() {
        if (currentPage == 0)
            loadRelationship();
        else
            loadRank();
    }

    private void initWindow() {
        setWidth(ScreenUtils.getScreenWidth());
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new BitmapDrawable());
        setAnimationStyle(R.style.ActionSheetAnimation);
    }

    private void initViews(BaseFragment floatLayerFragment) {
        View contentView = getContentView();
        contentView.setMinimumWidth(ScreenUtils.getScreenWidth());
        contentView.setMinimumHeight(SizeUtils.dip2px(85.0F));
        titleView = (TextView) contentView.findViewById(R.id.relationship_title_tv);
        // The anchor always sees a fixed title. A viewer starts with the title of page 0.
        titleView.setText(isAnchor ? activity.getString(R.string.relationship_title_anchor) : titles[0]);
        ImageView tipView = (ImageView) contentView.findViewById(R.id.relationship_tip_iv);
        tipView.setVisibility(isAnchor ? View.VISIBLE : View.GONE);
        tipView.setOnClickListener(this);
        divider = contentView.findViewById(R.id.relationship_pop_divider);
        divider.setVisibility(isAnchor ? View.VISIBLE : View.GONE);
        ViewPager pager = (ViewPager) contentView.findViewById(R.id.relationship_viewPager);
        CircleIndicator indicator = (CircleIndicator) contentView.findViewById(R.id.relationship_pop_indicator);
        indicator.setImageRes(R.drawable.el_indicator_relationship_normal, R.drawable.el_indicator_relationship_focused);

        pages = new LinkedList<>();
        LayoutInflater layoutInflater = LayoutInflater.from(floatLayerFragment.getActivity());
        // Adding the relationship page first for viewers pushes the rank view to index 1, which
        // initRankView accounts for by choosing its index from isAnchor.
        if (!isAnchor) {
            View myView = layoutInflater.inflate(R.layout.el_jiban_me_relation_anchor, null);
            pages.add(myView);
        }
        View rankView = layoutInflater.inflate(R.layout.el_jiban_rank_list, null);
        pages.add(rankView);

        pager.setAdapter(new SheetPagerAdapter());
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int position) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                titleView.setText(titles[position]);
                // For example, a viewer who opens on page 0 gets the relationship loaded by
                // show(). Swiping to page 1 then loads the rank list once. Swiping back loads
                // nothing new until show() is called again.
                if (pendingLoad) {
                    pendingLoad = false;
                    loadCurrentPage();
                }
                // The divider shows for an anchor, or for a viewer on any page other than the
                // relationship page.
                divider.setVisibility(isAnchor || position != 0 ? View.VISIBLE : View.GONE);
            }
        });
        // The indicator is attached only after the adapter is set, so that refresh can read the
        // page count.
        indicator.setViewPager(pager);
        indicator.refresh();

        contentView.findViewById(R.id.relationship_close_iv).setOnClickListener(this);
    }

    /**
     * Rebuilds the relationship page's adapter before each request. On success, the header views
     * are filled, the adapter receives the result even if it is null, and the listener gets the
     * level only when both the result and the listener are non-null.
     */
    private void loadRelationship() {
        initRelationView();
        ApiClient.getInstance().getRelationshipManager().getMyRelationshipInfo(this, targetId, new ApiResponseListener<RelationshipInfo>() {

            @Override
            public void handleResult(RelationshipInfo result, com.tortavio.volley.error.VolleyError error) {
                if (error == null) {
                    bindRelationship(result);
                    myRelationAdapter.setInfo(result);
                    if (result != null && listener != null)
                        listener.onLevelChanged(result.getRelationshiplevel());
                }
            }
        }.enableErrorToast());
    }

    /**
     * Replaces the rank adapter before each request. The "self" header row is shown only to
     * viewers whose result contains a self entry. When there is no header and no rows, the empty
     * view is installed.
     */
    private void loadRank() {
        initRankView();
        ApiClient.getInstance().getRelationshipManager().getRelationshipRankList(this, targetId, new ApiResponseListener<RelationRankModel>() {

            @Override
            public void handleResult(RelationRankModel result, com.tortavio.volley.error.VolleyError error) {
                if (error == null) {
                    rankAdapter.setShowHeader(!isAnchor && EmptyUtils.isNotNull(result) && EmptyUtils.isNotNull(result.getSelf()));
                    rankAdapter.setModel(result);
                    if (!rankAdapter.isShowHeader() && rankAdapter.getDataCount() == 0)
                        showEmptyView();
                }
            }
        }.enableErrorToast());
    }

    /**
     * The relationship views are looked up on every load, and a new adapter replaces the previous
     * one each time.
     */
    private void initRelationView() {
        View myView = pages.get(0);
        myHeadView = (ImageView) myView.findViewById(R.id.my_relationship_myheadphoto_iv);
        anchorHeadView = (ImageView) myView.findViewById(R.id.my_relationship_anchorheadphoto_iv);
        titleIcon = (ImageView) myView.findViewById(R.id.my_relationship_title_iv);
        titleText = (TextView) myView.findViewById(R.id.my_relationship_title_tv);
        taskText = (TextView) myView.findViewById(R.id.my_relationship_task_tv);
        rewardText = (TextView) myView.findViewById(R.id.my_relationship_reward_tv);
        titleIcon.setOnClickListener(this);

        myRelationAdapter = new RelationshipTaskAdapter(activity);
        myRelationAdapter.setShowHeader(false);

        PullToRefreshView pullRecycleview = (PullToRefreshView) myView.findViewById(R.id.my_relationship_listview);
        pullRecycleview.setLayoutManager(new LinearLayoutManager(activity));
        if (!relationDividerAdded) {
            relationDividerAdded = true;
            pullRecycleview.getRecyclerView().addItemDecoration(
                    new DividerDecoration.DividerBuilder(activity).color(activity.getResources().getColor(R.color.el_divider_all_color))
                            .sizeRes(R.dimen.divider_all_height).margin(SizeUtils.dip2px(30.0F), SizeUtils.dip2px(30.0F)).build());
        }

        pullRecycleview.setSwipeEnable(false);
        pullRecycleview.setAdapter(myRelationAdapter);
    }

    /**
     * A null model returns before any view is touched, so the previous contents remain. The left
     * photo is the logged-in user's, taken from UserSession, and the right photo is the one the
     * model returns.
     */
    private void bindRelationship(RelationshipInfo model) {
        if (EmptyUtils.isNull(model))
            return;

        ImageManager.loadUrlWithPlaceholder(activity, myHeadView, UserSession.getUserInfo().getHeadPhoto(),
                R.drawable.el_default_header_small, ImageManager.ImageType.TINY);
        ImageManager.loadUrlWithPlaceholder(activity, anchorHeadView, model.getAnchorheadphoto(),
                R.drawable.el_default_header_small, ImageManager.ImageType.TINY);

        // The relationship level chooses both the title icon and the score text color.
        titleIcon.setImageResource(LevelIconUtils.getRelationshipTitleRes(activity, model.getRelationshiplevel()));
        titleText.setText(model.getRelationshipscore());
        titleText.setTextColor(LevelIconUtils.getRelationshipColor(activity, model.getRelationshiplevel()));

        // When the task list is absent, the task and reward texts keep whatever they showed
        // before.
        if (EmptyUtils.isNull(model.getMyrelationshiptasklist()))
            return;

        taskText.setText(model.getMyrelationshiptasklist().getLefttitle());
        rewardText.setText(model.getMyrelationshiptasklist().getRighttitle());
    }

    private void initRankView() {
        rankAdapter = new RelationRankAdapter(activity);
        // The rank page's root view is itself the PullToRefreshView. Its index is 0 for an anchor
        // and 1 for a viewer.
        rankList = (PullToRefreshView) pages.get(isAnchor ? 0 : 1);
        rankList.setLayoutManager(new LinearLayoutManager(activity));
        if (!rankDividerAdded) {
            rankDividerAdded = true;
            rankList.getRecyclerView().addItemDecoration(
                    new DividerDecoration.DividerBuilder(activity).color(activity.getResources().getColor(R.color.el_divider_all_color))
                            .sizeRes(R.dimen.divider_all_height).margin(SizeUtils.dip2px(10.0F), SizeUtils.dip2px(10.0F)).showLastDivider().build());
        }

        rankList.setSwipeEnable(false);
        rankList.setAdapter(rankAdapter);
        // Taps on a null entry or on the logged-in user are ignored. Any other user id is handed
        // to SchemeRouter.openMyLiveWeex.
        rankAdapter.setListener(new RelationRankAdapter.OnRankClickListener() {
            @Override
            public void onRankClick(RelationshipUserInfo info) {
                if (EmptyUtils.isNull(info))
                    return;
                if (UserSession.isCurrentUser(info.getUserId()))
                    return;
                SchemeRouter.openMyLiveWeex(activity, info.getUserId());
            }
        });
    }

    /**
     * The empty text differs for an anchor and a viewer. A new empty view is inflated and set on
     * every call.
     */
    private void showEmptyView() {
        String emptyText = activity.getString(isAnchor ? R.string.relationship_rank_empty_me : R.string.relationship_rank_empty_other);
        View emptyView = LayoutInflater.from(activity).inflate(R.layout.el_empty_layout_white, null);
        ((TextView) (emptyView.findViewById(R.id.empty_tv))).setText(emptyText);
        rankList.setEmptyView(emptyView);
    }

    /**
     * The close icon dismisses the sheet. The tip icon and the title icon each open a URL held in
     * string resources.
     */
    @Override
    public void onClick(View v) {
        if (R.id.relationship_close_iv == v.getId())
            dismiss();
        else if (R.id.relationship_tip_iv == v.getId())
            SchemeRouter.handleUri(activity, activity.getString(R.string.relationship_info_url));
        else if (R.id.my_relationship_title_iv == v.getId())
            SchemeRouter.handleUri(activity, activity.getString(R.string.relationship_intro_url));
    }

    /**
     * Serves the prebuilt views in pages instead of creating new ones, and each view acts as its
     * own key object.
     */
    class SheetPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return (view == object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A reused page can still be attached to a container from an earlier instantiation.
            // Adding a view that already has a parent throws IllegalStateException, so the view is
            // detached first.
            View page = pages.get(position);
            ViewParent parent = page.getParent();
            if (parent != null)
                ((ViewGroup) parent).removeView(page);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // An anchor's single page always gets the anchor title, while a viewer's titles follow
            // the titles array.
            return isAnchor ? activity.getString(R.string.relationship_title_anchor) : titles[position];
        }
    }

    /**
     * The listener is set to null whenever the sheet is dismissed, so it has to be set again after
     * each dismissal.
     */
    public void setListener(OnLevelChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the relationship level string from each successful loadRelationship response.
     */
    public interface OnLevelChangeListener {
        public void onLevelChanged(String relationshipLevel);
    }
}
