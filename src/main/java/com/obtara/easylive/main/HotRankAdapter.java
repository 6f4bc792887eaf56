/*
 * Lists hot live sessions as small cards and opens the tapped one in the live viewer.
 * updateSessions replaces the list and refreshes, each item is bound through the shared session
 * card holder, and one listener, shared by all cards, handles taps.
 */
package com.obtara.easylive.main;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tortavio.live.R;
import com.obtara.easylive.live.livemsg.LiveNavigator;
import com.obtara.easylive.model.HotRankResult;
import com.obtara.easylive.model.SessionInfo;
import com.obtara.easylive.net.manager.ImageManager;
import com.obtara.easylive.ui.refresh.BaseRecyclerAdapter;
import com.obtara.easylive.ui.widget.LiveSessionViewHolder;
import com.obtara.easylive.utils.EmptyUtils;
import com.obtara.easylive.utils.StatsUtils;

import java.util.List;

public class HotRankAdapter extends BaseRecyclerAdapter {

    private List<SessionInfo> sessions;
    /**
     * One listener shared by all cards. It logs a fixed event name, then opens the viewer with the
     * whole session list and the tapped position, so the viewer receives the entire list along
     * with where to start.
     */
    private LiveSessionViewHolder.ItemClickListener sessionClickListener = new LiveSessionViewHolder.ItemClickListener() {
        @Override
        public void onItemClick(View view, SessionInfo sessionInfo, int position) {
            StatsUtils.onEvent(context, "话题_进入直播");
            LiveNavigator.openAt(context, sessions, position, "topichotlive", "");
        }
    };

    public HotRankAdapter(Activity context) {
        super(context);
    }

    /**
     * A null result or a null session list keeps the previous sessions and skips the refresh. An
     * empty list is accepted, and the count becomes 0.
     */
    public void updateSessions(HotRankResult hotRankResult) {
        if (EmptyUtils.isNull(hotRankResult)) {
            return;
        }
        List<SessionInfo> sessionInfoList = hotRankResult.getSessioninfos();
        if (sessionInfoList == null) {
            return;
        }
        this.sessions = sessionInfoList;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // Only view type 2 gets a session card. Cards are inflated against the parent without
        // attaching, so the XML layout parameters apply.
        if (viewType == 2) {
            View view = LayoutInflater.from(context).inflate(R.layout.el_hot_item_small, parent, false);
            LiveSessionViewHolder viewHolder = new LiveSessionViewHolder(view);
            viewHolder.setListener(sessionClickListener);
            return viewHolder;
        } else {
            return super.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast assumes every bound item is a session card, and the list index comes from
        // getRealPosition.
        LiveSessionViewHolder sessionHolder = (LiveSessionViewHolder) holder;
        sessionHolder.bind(sessions.get(getRealPosition(position)), position, ImageManager.ImageType.MEDIUM);
    }

    @Override
    public int getDataCount() {
        return EmptyUtils.isEmpty(sessions) ? 0 : sessions.size();
    }

}
