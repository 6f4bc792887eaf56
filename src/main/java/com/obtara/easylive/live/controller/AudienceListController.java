/*
 * Keeps the live room's horizontal audience strip and viewer count in step with list messages from
 * the socket controller. Entries live in an ordered, duplicate-free set that the adapter reads
 * through an unmodifiable view, so every change is followed by notifyDataSetChanged. In
 * float-layer mode 1 the strip shows the mic list, and each message replaces it. In mode 0 the
 * strip pages through the audience, asking the fragment for 100 more entries whenever it is
 * scrolled to its end. Tapping an entry opens that user's card unless the user is invisible.
 */
package com.obtara.easylive.live.controller;

import android.widget.TextView;

import com.obtara.easylive.config.Logger;
import com.obtara.easylive.live.IntermediaryFloatLayerFragment;
import com.obtara.easylive.live.adapter.AudienceAdapter;
import com.obtara.easylive.live.controller.base.LiveControllerBase;
import com.obtara.easylive.live.view.AudienceViewHolder;
import com.obtara.easylive.live.view.HorizontalListView;
import com.obtara.easylive.model.BaseUserInfo;
import com.obtara.easylive.utils.EmptyUtils;
import com.obtara.easylive.utils.StatsUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class AudienceListController extends LiveControllerBase implements AudienceAdapter.OnAudienceItemListener, AudienceAdapter.OnInviteClickListener {

    public static final String TAG = "f";

    private IntermediaryFloatLayerFragment fragment;
    /**
     * A copy-on-write set keeps insertion order, drops entries equal to ones already present, and
     * lets the adapter iterate while messages change it.
     */
    private Set<BaseUserInfo> audienceSet = new CopyOnWriteArraySet<>();
    private AudienceAdapter adapter;

    private HorizontalListView<AudienceViewHolder> listView;
    private long audienceCount = 0;
    private TextView countText;

    public AudienceListController(IntermediaryFloatLayerFragment fragment) {
        this.fragment = fragment;
        listView = this.fragment.audienceList;
        listView.setOnScrollListener(new HorizontalListView.EdgeListener() {

            @Override
            public void onStart() {

            }

            @Override
            public void onEnd() {
                // The current set size is the offset of the next page. With 40 entries loaded, the
                // request asks for 100 entries starting at 40.
                AudienceListController.this.fragment.requestAudienceList(audienceSet.size(), 100);
            }
        });
        adapter = new AudienceAdapter(fragment.getActivity(), Collections.unmodifiableSet(audienceSet));
        listView.setAdapter(adapter);
        adapter.setItemListener(this);
        if (this.fragment.getFloatLayerMode() == 1) {
            // Only mode 1 gets the invite callback.
            adapter.setInviteListener(this);
        }
        countText = this.fragment.audienceCountText;
    }

    public void onReceiveAudienceList(WebSocketMessageController.AudienceListModel audienceListModel) {
        Logger.info(TAG, " onReceiveAudienceList:" + audienceListModel.audienceamount);
        if (null == audienceListModel || audienceListModel.audienceamount < 0) {
            return;
        }

        // mode 1 shows the mic list, mode 0 the paged audience list
        if (null != fragment && fragment.getFloatLayerMode() == 1) {
            if (!(audienceListModel instanceof WebSocketMessageController.MicInfoListModel)) {
                return;
            }
            ArrayList<BaseUserInfo> audienceList = ((WebSocketMessageController.MicInfoListModel) audienceListModel).micList;
            audienceSet.clear();
            if (!EmptyUtils.isEmpty(audienceList)) {
                audienceSet.addAll(audienceList);
            }
            notifyAdapter();
        } else if (null != fragment && fragment.getFloatLayerMode() == 0) {
            ArrayList<BaseUserInfo> audienceList = audienceListModel.audiencelist;
            // A first page (start 0) replaces the set only while the strip is scrolled to its
            // start, so a refresh does not move a user who has scrolled away; in that case the
            // page is dropped. Any later page is appended, and entries already in the set are
            // ignored.
            if (listView.isAtStart() && audienceListModel.start == 0) {
                audienceSet.clear();
                audienceSet.addAll(audienceList);
                notifyAdapter();
            } else if (audienceListModel.start != 0) {
                audienceSet.addAll(audienceList);
                notifyAdapter();
            }
        }
        // A count of zero leaves the last shown count on screen.
        if (audienceListModel.audienceamount > 0) {
            setAudienceCount(audienceListModel.audienceamount);
        }

    }

    public void setAudienceCount(long count) {
        audienceCount = count;
        if (audienceCount > 0) {
            countText.setText(String.valueOf(audienceCount));
        }
    }

    private void notifyAdapter() {
        adapter.notifyDataSetChanged();
    }


    @Override
    public void onAudienceItemClicked(int position) {
        // The set has no index, so the iterator is stepped forward position times. Position 2
        // skips two entries and takes the third. Positions at or beyond the set size are ignored.
        Iterator<BaseUserInfo> iterator = audienceSet.iterator();
        if (audienceSet.size() <= position) {
            return;
        }

        for (int i = 0; i < position; i++) {
            iterator.next();
        }

        BaseUserInfo userInfo = iterator.next();
        if (userInfo != null && userInfo.getIsInvisible() != 1) {
            StatsUtils.onEventWithLabel(fragment.getActivity(), "个人资料观众头像", fragment.getUmengEventName());
            fragment.showChatError(userInfo.getUserId());
        }
    }

    @Override
    public void onInviteClick() {
        if (fragment != null) {
            // The popup opens only while the fragment is attached.
            if (fragment.isAdded())
                fragment.showFloatPopup();
        }
    }

}
