/*
 * Builds the content view of a dialog that lists a live room's noble users in a three-column grid.
 * The list is loaded from the room VIP list API once, at construction. Two buttons open
 * server-configured pages through SchemeRouter, passing their parameters as URL-encoded JSON. The
 * adapter reads nobleUsers, which the load callback fills in place before notifying. An empty
 * result hides the grid and shows the empty label instead.
 */
package com.obtara.easylive.live.controller;

import android.databinding.DataBindingUtil;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.tortavio.live.R;
import com.tortavio.live.databinding.ElLiveRoomNobleItemBinding;
import com.tortavio.live.databinding.ElNoblePopLayoutBinding;
import com.tortavio.volley.toolbox.multipart.UrlEncodingHelper;
import com.google.gson.Gson;
import com.obtara.easylive.api.ApiClient;
import com.obtara.easylive.api.ApiObserver;
import com.obtara.easylive.api.RxTransformers;
import com.obtara.easylive.base.BaseDialogFragment;
import com.obtara.easylive.global.GlobalConfigManager;
import com.obtara.easylive.model.SimpleUserInfo;
import com.obtara.easylive.utils.EmptyUtils;
import com.obtara.easylive.utils.SchemeRouter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NobleListController {
    public static final String TAG = "k";
    private ElNoblePopLayoutBinding binding;
    private BaseDialogFragment dialog;
    /**
     * Backing list for NobleAdapter. It is filled in place so the adapter created in the
     * constructor keeps reading the same list.
     */
    private List<SimpleUserInfo> nobleUsers = new ArrayList<>();

    public View getRootView() {
        return binding.getRoot();
    }

    /**
     * fragment must already provide an activity and a layout inflater, since both are used here.
     * The layout is inflated without a parent, so the caller attaches getRootView. Loading starts
     * last, after the adapter is set, so the success callback can notify it.
     */
    NobleListController(BaseDialogFragment fragment, final int anchorId, final int sessionId) {
        dialog = fragment;

        binding = DataBindingUtil.inflate(fragment.getLayoutInflater(), R.layout.el_noble_pop_layout, null, false);
        binding.liveNobleRv.setLayoutManager(new GridLayoutManager(dialog.getActivity(), 3, GridLayoutManager.VERTICAL, false));
        binding.liveNobleRv.setAdapter(new NobleAdapter());

        binding.setClickBuyNobleListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, sessionId 7 and anchorId 3 produce a JSON object with sessionid "7"
                // and anchorid "3". It is URL-encoded as UTF-8 and appended after "&params=" to
                // the configured purchase page.
                HashMap<String, String> map = new HashMap<>();
                map.put("sessionid", String.valueOf(sessionId));
                map.put("anchorid", String.valueOf(anchorId));
                SchemeRouter.handleUri(fragment.getActivity(), GlobalConfigManager.getInstance().getServerConfig().getWeexResource().noble_purchasePage + "&params=" + UrlEncodingHelper.encode(new Gson().toJson(map), "utf-8"));
            }
        });

        binding.setClickNobleShopListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> map = new HashMap<>();
                // The shop page receives index "1", encoded the same way.
                map.put("index", String.valueOf(1));
                SchemeRouter.handleUri(fragment.getActivity(), GlobalConfigManager.getInstance().getServerConfig().getWeexResource().shop + "&params=" + UrlEncodingHelper.encode(new Gson().toJson(map), "utf-8"));
            }
        });

        loadNobleUsers(sessionId);
    }

    private void loadNobleUsers(int sessionId) {
        // The request is composed with applyLifecycle(dialog), and network errors are set to be
        // shown.
        ApiClient.getInstance().getLiveApiService().getRoomVipList(sessionId)
                .compose(RxTransformers.<List<SimpleUserInfo>>applyLifecycle(dialog))
                .subscribe(new ApiObserver<List<SimpleUserInfo>>() {
                    @Override
                    public void onSuccess(List<SimpleUserInfo> nobleUsers) {
                        // A null or empty result shows the empty label, hides the grid and leaves
                        // the list untouched.
                        if (EmptyUtils.isEmpty(nobleUsers)) {
                            binding.liveNobleRv.setVisibility(View.GONE);
                            binding.liveEmptyNobelTv.setVisibility(View.VISIBLE);
                        } else {
                            // The callback parameter shadows the field, hence the qualified this.
                            // The field is filled in place rather than replaced because the
                            // adapter reads it.
                            NobleListController.this.nobleUsers.clear();
                            NobleListController.this.nobleUsers.addAll(nobleUsers);
                            binding.liveNobleRv.getAdapter().notifyDataSetChanged();
                            binding.liveNobleRv.setVisibility(View.VISIBLE);
                            binding.liveEmptyNobelTv.setVisibility(View.GONE);
                        }
                    }
                }.setShowNetworkError(true));
    }

    private static class NobleViewHolder extends RecyclerView.ViewHolder {
        private final ElLiveRoomNobleItemBinding binding;

        NobleViewHolder(ElLiveRoomNobleItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    /**
     * A raw-typed adapter whose bind step casts to NobleViewHolder, which createHolder always
     * returns.
     */
    private class NobleAdapter extends RecyclerView.Adapter {
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((NobleViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public NobleViewHolder createHolder(ViewGroup parent, int viewType) {
            ElLiveRoomNobleItemBinding binding = DataBindingUtil.inflate(dialog.getLayoutInflater(), R.layout.el_live_room_noble_item, parent, false);
            return new NobleViewHolder(binding);
        }

        public void bindItem(final NobleViewHolder holder, int position) {
            // Reads getAdapterPosition rather than the position argument. The click listener reads
            // it again at click time, so the profile link opens the user currently in that row,
            // embedding their userId as uid.
            holder.binding.setInfo(nobleUsers.get(holder.getAdapterPosition()));
            holder.binding.setListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SchemeRouter.handleUri(dialog.getActivity(), "xiaochangmars://?ac=userinfo&uid=" + nobleUsers.get(holder.getAdapterPosition()).userId);
                }
            });
        }

        @Override
        public int getItemCount() {
            return nobleUsers.size();
        }
    }
}
