package com.obtara.easylive.ui;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.obtara.easylive.live.IntermediaryFloatLayerFragment;
import com.obtara.easylive.live.adapter.AudioAnchorAdapter;

/**
 * Shows the guest seats of an audio room (the seat adapter's users, four to a row) inside the
 * room's guest area, and hides them again.
 */
public class GuestPopupHelper {

    private static final int SEATS_PER_ROW = 4;

    private final IntermediaryFloatLayerFragment fragment;
    private RecyclerView seatList;
    private RelativeLayout container;

    public GuestPopupHelper(IntermediaryFloatLayerFragment fragment) {
        this.fragment = fragment;
    }

    public void show(RelativeLayout parent, AudioAnchorAdapter adapter) {
        if (parent == null) {
            return;
        }
        if (seatList == null) {
            seatList = new RecyclerView(parent.getContext());
            seatList.setLayoutManager(new GridLayoutManager(parent.getContext(), SEATS_PER_ROW));
            seatList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        if (container != parent) {
            if (seatList.getParent() instanceof ViewGroup) {
                ((ViewGroup) seatList.getParent()).removeView(seatList);
            }
            parent.addView(seatList, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            container = parent;
        }
        if (seatList.getAdapter() != adapter) {
            seatList.setAdapter(adapter);
        }
        seatList.setVisibility(View.VISIBLE);
        parent.setVisibility(View.VISIBLE);
    }

    public void dismiss() {
        if (seatList != null) {
            seatList.setVisibility(View.GONE);
        }
    }
}
