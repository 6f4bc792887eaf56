/*
 * Shows one user's short videos in a two-column grid, loaded from the user work API in pages of
 * 21, with pull-to-refresh and load-more. The adapter, the request callbacks and the click that
 * opens the player all read the same videoList field, and startOffset records how many items are
 * loaded so the next page starts after them. Loading starts when the host activity selects page 0
 * through setCurrentPage, or is deferred to createContentView through shouldRefreshOnCreateView if
 * the view is not ready. Returning from the player with RESULT_OK reloads from the start, and the
 * list, offset and flag are kept in saved instance state.
 */
package com.obtara.easylive.pages.personal.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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
import com.obtara.easylive.base.BaseFragment;
import com.obtara.easylive.global.UserSession;
import com.obtara.easylive.live.screenrecord.activity.ScreenRecordPlayerActivity;
import com.obtara.easylive.model.personal.ShortVideo;
import com.obtara.easylive.model.user.ShortVideoResponse;
import com.obtara.easylive.net.manager.ImageManager;
import com.obtara.easylive.pages.personal.activity.PersonalProductionActivity;
import com.obtara.easylive.ui.refresh.BaseRecyclerAdapter;
import com.obtara.easylive.ui.refresh.GridSpacingDecoration;
import com.obtara.easylive.ui.refresh.PullToRefreshView;
import com.obtara.easylive.ui.refresh.RefreshMode;
import com.obtara.easylive.utils.EmptyUtils;
import com.obtara.easylive.utils.LevelIconUtils;
import com.obtara.easylive.utils.StatsUtils;

import java.util.ArrayList;

public class PersonalProductionShortVideoFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        PersonalProductionActivity.PageSelectListener, PullToRefreshView.LoadMoreListener {

    /**
     * Backing data for the adapter; the whole list is handed to the player together with the
     * clicked position.
     */
    private ArrayList<ShortVideo> videoList = new ArrayList<>();
    /**
     * Offset for the next load-more request; after each successful load it equals
     * videoList.size(), so after two full pages it is 42.
     */
    private int startOffset = 0;
    private int userId;
    private PullToRefreshView refreshView;
    private View emptyView;
    private BaseRecyclerAdapter adapter;
    /**
     * Lets a page selection that arrives before the view can load be turned into a refresh when
     * createContentView runs.
     */
    private boolean shouldRefreshOnCreateView = false;


    /**
     * The user id goes into the arguments under "userid", where createContentView reads it back,
     * so it survives fragment recreation.
     */
    public static PersonalProductionShortVideoFragment newInstance(int userID) {

        Bundle args = new Bundle();
        PersonalProductionShortVideoFragment fragment = new PersonalProductionShortVideoFragment();
        args.putInt("userid", userID);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View createContentView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        // getArguments() must be non-null here, so the fragment has to be created through
        // newInstance.
        userId = getArguments().getInt("userid");
        @SuppressLint("InflateParams") View view = layoutInflater.inflate(R.layout.el_fragment_gallery, null);
        refreshView = (PullToRefreshView) view.findViewById(R.id.el_gallery_recy);
        View addVideo = view.findViewById(R.id.el_personal_production_gallery_add);
        addVideo.setVisibility(View.GONE);
        emptyView = view.findViewById(R.id.el_gallery_empty);
        View tvEmpty = emptyView.findViewById(R.id.empty_tv);
        TextView emptyTV = (TextView) tvEmpty;
        // The empty-state text differs between the signed-in user's own profile and someone
        // else's.
        emptyTV.setText(UserSession.isCurrentUser(userId) ? R.string.el_personal_empty_content_sv_my : R.string.el_personal_empty_content_other);

        adapter = new BaseRecyclerAdapter(getActivity()) {

            @Override
            public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
                // The holder finds its views by child index, so this item layout's first two
                // children must be the cover ImageView and the count TextView.
                return new ShortVideoViewHolder(View.inflate(parent.getContext(), R.layout.el_view_short_video, null));
            }

            @Override
            public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
                ShortVideoViewHolder shortVideoViewHolder = (ShortVideoViewHolder) holder;
                // Clearing first stops a recycled holder from showing the previous item's cover
                // while the new webp loads.
                ImageManager.clearImage(shortVideoViewHolder.cover);
                ImageManager.loadWebp(holder.itemView.getContext(), shortVideoViewHolder.cover, videoList.get(position).webp);
                shortVideoViewHolder.commendCount.setText(String.valueOf(videoList.get(position).commendnum));
                Drawable commend;
                // Only iscommended == 1 gets the "already commended" icon; any other value gets
                // the plain one.
                if (videoList.get(position).iscommended == 1) {
                    commend = getResources().getDrawable(R.drawable.el_personal_commend_ic_already);
                } else {
                    commend = getResources().getDrawable(R.drawable.el_personal_commend_ic);
                }
                // setCompoundDrawables draws nothing useful without bounds, so the intrinsic size
                // is applied first.
                commend.setBounds(0, 0, commend.getIntrinsicWidth(), commend.getIntrinsicHeight());
                shortVideoViewHolder.commendCount.setCompoundDrawables(commend, null, null, null);
                // The click handler reads the position back from the tag, so it always uses the
                // position from this holder's latest bind.
                holder.itemView.setTag(position);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StatsUtils.onEvent(getActivity(), "个人主页_作品_小视频_更多_点击查看小视频");
                        Intent intent = ScreenRecordPlayerActivity.newIntent(getActivity(),
                                userId, (int) v.getTag(), videoList);
                        // Request code 103 is the one onActivityResult checks to decide whether to
                        // reload.
                        startActivityForResult(intent, 103);
                    }
                });
            }

            @Override
            public int getItemDataCount() {
                return videoList.size();
            }
        };
        // Load-more stays off until a response returns a full page of 21.
        adapter.setLoadMoreEnabled(false);
        refreshView.setAdapter(adapter);
        refreshView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        // The spacing decoration uses 2 columns, matching the GridLayoutManager above, with 1dp
        // gaps.
        refreshView.getRecyclerView().addItemDecoration(new GridSpacingDecoration(2,
                LevelIconUtils.dp2px(getActivity(), 1f), false, false));
        refreshView.setOnRefreshListener(this);
        refreshView.setLoadMoreListener(this);
        refreshView.setRefreshMode(RefreshMode.DEFAULT);
        // Runs a refresh that setCurrentPage asked for before this view existed.
        if (shouldRefreshOnCreateView) {
            onRefresh();
        }
        return view;
    }

    @Override
    public void initData(@Nullable Bundle bundle) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A RESULT_OK from the player reloads the list from offset 0; any other request or result
        // goes to the superclass.
        if (requestCode == 103 && resultCode == Activity.RESULT_OK) {
            //下拉刷新数据
            onRefresh();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }


    @Override
    public void onRefresh() {
        loadShortVideos(true);
    }

    /**
     * A refresh asks for offset 0 and a load-more asks for startOffset, always with a page size of
     * 21; the second id is the signed-in user's. bindToLifecycle ties the subscription to this
     * fragment's lifecycle.
     */
    private void loadShortVideos(final boolean refresh) {
        ApiClient.getInstance().getUserWorkApi().getMyVideo(userId, UserSession.getUserInfo().userId,
                refresh ? 0 : startOffset, 21).compose(RxTransformers.bindToLifecycle(this))
                .subscribe(new ApiObserver2<ShortVideoResponse>() {
                    @Override
                    public void onSuccess(ShortVideoResponse data) {
                        // A nonzero code leaves the list, offset and views unchanged, but ends
                        // the refresh or load-more.
                        if (data.code == 0) {
                            // A refresh replaces the list and a load-more appends to it; each
                            // branch ends its own loading indicator.
                            if (refresh) {
                                videoList.clear();
                                videoList.addAll(data.list);
                                refreshView.setOnRefreshComplete();
                            } else {
                                videoList.addAll(data.list);
                                adapter.setLoadingMore(false);
                            }
                            emptyView.setVisibility(EmptyUtils.isEmpty(videoList) ? View.VISIBLE : View.GONE);
                            // Example: a refresh returning 21 items sets the offset to 21 and
                            // turns load-more on; a load-more returning 5 sets it to 26 and turns
                            // load-more off.
                            startOffset = videoList.size();
                            adapter.notifyDataSetChanged();
                            // A page shorter than 21 items is treated as the last one.
                            adapter.setLoadMoreEnabled(data.list.size() >= 21);
                        } else if (refresh) {
                            refreshView.setOnRefreshComplete();
                        } else {
                            adapter.setLoadingMore(false);
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        // On failure only the loading indicator is ended; the list and offset keep
                        // their values.
                        if (refresh) {
                            refreshView.setOnRefreshComplete();
                        } else {
                            adapter.setLoadingMore(false);
                        }
                    }
                });
    }

    @Override
    public void onLoadMore() {
        loadShortVideos(false);
    }

    @Override
    public void setCurrentPage(int position) {
        // Only position 0 is handled. It refreshes at once when the view exists and the list is
        // empty; in every other case it only sets the flag, which triggers a refresh at the next
        // createContentView.
        if (position == 0) {
            if (videoList != null && refreshView != null && videoList.size() == 0) {
                onRefresh();
            } else {
                shouldRefreshOnCreateView = true;
            }
        }
    }


    /**
     * Holds the cover and commend-count views, taken by child position from the inflated item
     * root, which must be a ViewGroup.
     */
    class ShortVideoViewHolder extends RecyclerView.ViewHolder {

        ImageView cover;
        TextView commendCount;

        ShortVideoViewHolder(View itemView) {
            super(itemView);
            ViewGroup viewGroup = (ViewGroup) itemView;
            cover = (ImageView) viewGroup.getChildAt(0);
            commendCount = (TextView) viewGroup.getChildAt(1);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("userid", userId);
        // The list is saved as Serializable, so saving succeeds only if every ShortVideo can be
        // serialized.
        outState.putSerializable("mList", videoList);
        outState.putInt("startOffset", startOffset);
        outState.putBoolean("shouldRefreshOnCreateView", shouldRefreshOnCreateView);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            userId = savedInstanceState.getInt("userid", userId);
            // This replaces the videoList field. The adapter and click handler read the field on
            // every call, so they use the restored list.
            videoList = (ArrayList<ShortVideo>) savedInstanceState.getSerializable("mList");
            startOffset = savedInstanceState.getInt("startOffset", startOffset);
            shouldRefreshOnCreateView = savedInstanceState.getBoolean("shouldRefreshOnCreateView", shouldRefreshOnCreateView);
        }
    }
}
