/*
 * Shows one user's photos in a three-column grid inside a pull-to-refresh list, fetching them from
 * the gallery API in pages of 21. A pull-down, or selecting this tab in the host activity, calls
 * onRefresh, which reloads from offset zero and replaces the shared photos list. Scrolling to the
 * end calls onLoadMore, which appends from startOffset. On the signed-in user's own profile, an
 * add button opens a photo picker limited by the server's max and total counts. Picker results go
 * to the presenter first; an OK result from the photo viewer triggers a reload. The list, offset
 * and counts are saved and restored with the instance state.
 */
package com.obtara.easylive.pages.personal.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtara.easylive.api.ApiClient;
import com.obtara.easylive.api.ApiObserver2;
import com.obtara.easylive.api.RxTransformers;
import com.obtara.easylive.appunion.R;
import com.obtara.easylive.base.BaseActivity;
import com.obtara.easylive.base.BaseFragment;
import com.obtara.easylive.global.UserSession;
import com.obtara.easylive.model.user.GalleryListResult;
import com.obtara.easylive.model.user.PhotoInfo;
import com.obtara.easylive.net.manager.ImageManager;
import com.obtara.easylive.pages.personal.activity.GalleryViewActivity;
import com.obtara.easylive.pages.personal.activity.PersonalProductionActivity;
import com.obtara.easylive.pages.personal.presenter.PhotoPicker;
import com.obtara.easylive.pages.personal.presenter.PhotoPickerImpl;
import com.obtara.easylive.pages.personal.views.Refreshable;
import com.obtara.easylive.ui.refresh.BaseRecyclerAdapter;
import com.obtara.easylive.ui.refresh.GridSpacingDecoration;
import com.obtara.easylive.ui.refresh.PullToRefreshView;
import com.obtara.easylive.ui.refresh.RefreshMode;
import com.obtara.easylive.ui.widget.SquareImageView;
import com.obtara.easylive.utils.EmptyUtils;
import com.obtara.easylive.utils.LevelIconUtils;
import com.obtara.easylive.utils.StatsUtils;
import com.obtara.easylive.utils.ToastUtil;

import java.util.ArrayList;

public class PersonalProductionGalleryFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, PersonalProductionActivity.PageSelectListener
        , Refreshable, PullToRefreshView.LoadMoreListener {

    private PullToRefreshView refreshView;
    private ArrayList<PhotoInfo> photos = new ArrayList<PhotoInfo>();
    private BaseRecyclerAdapter adapter;
    private View emptyView;
    private PhotoPicker presenter;
    private View addButton;
    /**
     * Offset for the next load-more request, reset to photos.size() after every successful load.
     */
    private int startOffset = 0;
    private int userId;
    /**
     * Both counts start at MAX_VALUE, so before the first successful load maxCount - total is 0
     * and the add button only shows the max-count toast.
     */
    private int maxCount = Integer.MAX_VALUE;
    private int total = Integer.MAX_VALUE;
    /**
     * Set by setCurrentPage when a refresh cannot run at once, and consumed the next time
     * createContentView builds the view.
     */
    private boolean pendingRefresh;

    /**
     * The "userid" key must match the getInt calls in createContentView.
     */
    public static PersonalProductionGalleryFragment newInstance(int userId) {

        Bundle args = new Bundle();
        PersonalProductionGalleryFragment fragment = new PersonalProductionGalleryFragment();
        args.putInt("userid", userId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @SuppressLint("InflateParams")
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 个人主页，作品Fragment,相册
        userId = getArguments().getInt("userid");
        View view = inflater.inflate(R.layout.el_fragment_gallery, null);
        refreshView = (PullToRefreshView) view.findViewById(R.id.el_gallery_recy);
        emptyView = view.findViewById(R.id.el_gallery_empty);
        TextView emptyTV = (TextView) emptyView.findViewById(R.id.empty_tv);
        // The empty-state text differs between the signed-in user's own gallery and another
        // user's.
        emptyTV.setText(UserSession.isCurrentUser(userId) ? R.string.el_personal_empty_content_gallery_my : R.string.el_personal_empty_content_other);
        presenter = new PhotoPickerImpl(this);
        addButton = view.findViewById(R.id.el_personal_production_gallery_add);
        addButton.setVisibility(UserSession.isCurrentUser(userId) ? View.VISIBLE : View.GONE);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatsUtils.onEvent(getActivity(), "个人主页_作品_更多_上传照片");

                // Users below level 5 get a toast and are stopped here, before any count is
                // checked.
                if (UserSession.getUserInfo().getUserLevel() < 5) {
                    ToastUtil.showShortToast(R.string.el_upload_photo_tips);
                    return;
                }

                // The upload slots left are capped at 9 per pick: with max 30 and total 25 the
                // picker gets 5; with max 100 and total 10, the 90 is clipped to 9.
                int canUpload = maxCount - total;
                if (canUpload > 9) {
                    canUpload = 9;
                }
                if (canUpload <= 0) {
                    ToastUtil.showShortToast(getString(R.string.el_gallery_upload_max_tip));
                    return;
                }
                presenter.startPicker((BaseActivity) getActivity(), PersonalProductionGalleryFragment.this, canUpload);
            }
        });

        userId = getArguments().getInt("userid");
        adapter = new BaseRecyclerAdapter(getActivity()) {
            @Override
            public int getDataCount() {
                return photos.size();
            }

            @Override
            public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
                // Each cell is a SquareImageView wrapped in an anonymous ViewHolder, and
                // center-crop fills the square.
                RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(new SquareImageView(parent.getContext())) {
                };
                ((ImageView) holder.itemView).setScaleType(ImageView.ScaleType.CENTER_CROP);
                return holder;
            }

            @Override
            public void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
                // Any earlier request on this recycled view is cleared before this position's URL
                // is loaded.
                ImageManager.clearRequest(holder.itemView);
                ImageManager.loadOriginal(holder.itemView.getContext(),
                        (ImageView) holder.itemView,
                        photos.get(position).url);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StatsUtils.onEvent(getActivity(), "个人主页_作品_相册_更多_点击查看照片");
                        // The viewer receives the whole list and the tapped index; request code
                        // 105 is matched in onActivityResult so that RESULT_OK reloads the grid.
                        Intent intent = GalleryViewActivity.createIntent(getActivity(), userId, photos, position);
                        startActivityForResult(intent, 105);
                    }
                });
            }
        };
        // Load-more stays off until a response reports that more items exist than are loaded.
        adapter.setHasMore(false);
        refreshView.setAdapter(adapter);
        refreshView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        refreshView.getRecyclerView().addItemDecoration(new GridSpacingDecoration(3, LevelIconUtils.dp2px(getActivity(), 2.0F), false, false));
        refreshView.setOnRefreshListener(this);
        refreshView.setLoadMoreListener(this);
        refreshView.setMode(RefreshMode.DEFAULT);
        // Runs the refresh that setCurrentPage deferred, and clears the flag so it runs only once.
        if (pendingRefresh) {
            pendingRefresh = false;
            onRefresh();
        }

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The presenter handles the result first; only if it returns false is 105 with RESULT_OK
        // treated as a change from the photo viewer, and anything else goes to super.
        if (!presenter.onActivityResult(requestCode, resultCode, data)) {
            if (requestCode == 105 && resultCode == Activity.RESULT_OK) {
                onRefresh();
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onRefresh() {
        loadData(true);
    }

    /**
     * A pull-down requests offset 0 and replaces the list; load-more requests startOffset and
     * appends. Both the profile owner's id and the signed-in user's id are sent.
     */
    private void loadData(final boolean isPulldown) {
        ApiClient.getInstance().getUserWorkApi().getGallery(userId, UserSession.getUserInfo().userId, isPulldown ? 0 : startOffset, 21)
                .compose(RxTransformers.bindLifecycle(this)).subscribe(new ApiObserver2<GalleryListResult>() {
            @Override
            public void onSuccess(GalleryListResult value) {
                // A null list is swapped for an empty one so the addAll and size calls below work
                // on an empty page.
                if (value.list == null)
                    value.list = new ArrayList<PhotoInfo>();
                if (isPulldown) {
                    photos.clear();
                    photos.addAll(value.list);
                    refreshView.setOnRefreshComplete();
                } else {
                    photos.addAll(value.list);
                    adapter.setLoading(false);
                }
                // For example, after a first page of 21 startOffset is 21, so the next load-more
                // asks for offset 21.
                startOffset = photos.size();
                emptyView.setVisibility(EmptyUtils.isEmpty(photos) ? View.VISIBLE : View.GONE);
                adapter.notifyDataSetChanged();
                // More remains while fewer than value.total are loaded: with total 50, 42 loaded
                // keeps it on and 50 turns it off.
                adapter.setHasMore(photos.size() < value.total);
                // These server counts drive the upload limit checked by the add button.
                maxCount = value.max;
                total = value.total;
            }

            @Override
            public void onFailure(Throwable e) {
                if (isPulldown) {
                    refreshView.setOnRefreshComplete();
                } else {
                    adapter.setLoading(false);
                }
            }
        }.withLoading(getActivity(), true));


    }

    @Override
    public void onLoadMore() {
        loadData(false);
    }

    @Override
    public void refresh() {
        onRefresh();
    }

    @Override
    public void setCurrentPage(int page) {
        // Page 1 is this tab. A non-empty list or a view that is not yet built only sets the flag
        // for createContentView.
        if (page == 1) {
            if (photos != null && refreshView != null && photos.size() == 0) {
                onRefresh();
            } else {
                pendingRefresh = true;
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("userid", userId);
        outState.putSerializable("mList", photos);
        outState.putInt("startOffset", startOffset);
        outState.putInt("mMaxCount", maxCount);
        outState.putInt("mTotal", total);
        outState.putBoolean("shouldRefreshOnCreateView", this.pendingRefresh);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (null != savedInstanceState) {
            userId = savedInstanceState.getInt("userid", userId);
            // The adapter reads the photos field on every call, so it sees the restored list
            // rather than the one it was created with.
            photos = (ArrayList<PhotoInfo>) savedInstanceState.getSerializable("mList");
            startOffset = savedInstanceState.getInt("startOffset", startOffset);
            maxCount = savedInstanceState.getInt("mMaxCount", maxCount);
            total = savedInstanceState.getInt("mTotal", total);
            pendingRefresh = savedInstanceState.getBoolean("shouldRefreshOnCreateView", pendingRefresh);
        }
    }
}
