/*
 * Lays out two sections of followed live sessions in one list, each preceded by a title row.
 * setSections takes the first two section entries and their session lists, and positions are
 * mapped onto them by arithmetic. Position 0 is the first header, the next getFirstSize() rows are
 * first-section sessions, then comes the second header, then the second-section sessions. The same
 * mapping drives view types, binding, stable item ids and clicks. A click opens the tapped
 * section's list at the tapped index, with the page and tab set through setSourceInfo.
 */
package com.obtara.easylive.pages.main.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obtara.easylive.appunion.R;
import com.obtara.easylive.live.livemsg.LiveNavigator;
import com.obtara.easylive.model.FollowPageDetailsItemData;
import com.obtara.easylive.model.SessionInfo;
import com.obtara.easylive.net.manager.ImageManager;
import com.obtara.easylive.ui.refresh.BaseRecyclerAdapter;
import com.obtara.easylive.ui.widget.LiveSessionViewHolder;
import com.obtara.easylive.utils.EmptyUtils;

import java.util.ArrayList;
import java.util.List;

public class FollowHotAdapter extends BaseRecyclerAdapter {

    public FollowHotAdapter(Activity activity) {
        super(activity);
        // Stable ids come from getItemId: fixed values for headers and session ids for sessions.
        setHasStableIds(true);
    }

    private String fromPage;
    private String fromTab;
    private List<SessionInfo> firstSessions = new ArrayList<>();
    private List<SessionInfo> secondSessions = new ArrayList<>();
    private List<FollowPageDetailsItemData> followData;

    @Override
    public RecyclerView.ViewHolder onRefreshCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            // Type 0 is a section title row; type 2 is a session card wired to itemClickListener.
            case 0:
                View view = LayoutInflater.from(context).inflate(R.layout.el_maintab_follow_fragment_title,
                        parent, false);
                return new FollowTitleHolder(view);
            case 2:
                view = LayoutInflater.from(context).inflate(R.layout.el_hot_item_small,
                        parent, false);
                LiveSessionViewHolder holder = new LiveSessionViewHolder(view);
                holder.setListener(itemClickListener);
                return holder;
            default:
                return super.onCreateViewHolder(parent, viewType);
        }
    }


    @Override
    public void onRefreshBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!isDataReady()) {
            return;
        }
        if (isSectionHeader(position)) {
            FollowTitleHolder title = (FollowTitleHolder) holder;
            // Position 0 shows the first section's title; the other header shows the second
            // section's title.
            title.bindTitle(position == 0, followData);
        } else {
            if (holder instanceof LiveSessionViewHolder) {
                LiveSessionViewHolder sessionvh = (LiveSessionViewHolder) holder;
                List<SessionInfo> data = isFirstSection(position) ? firstSessions : secondSessions;
                sessionvh.bind(data.get(toDataIndex(position)), position, ImageManager.ImageType.MEDIUM);
            }
        }
    }

    private int toDataIndex(int position) {
        // Example with 3 first-section and 2 second-section sessions: position 2 gives index 1 in
        // the first list, and position 6 gives 6 - 2 - 3 = 1 in the second.
        return isFirstSection(position) ? (position - 1) : (position - 2 - getFirstSize());
    }

    @Override
    public int getRefreshItemCount() {
        // Two extra rows for the headers; with 3 and 2 sessions the count is 7.
        return !isDataReady() ? 0 :
                getFirstSize() + secondSessions.size() + 2;
    }


    @Override
    public int getRefreshItemViewType(int position) {
        if (isSectionHeader(position)) {
            return 0;
        } else {
            return 2;
        }
    }


    public boolean isSectionHeader(int position) {
        // The second header sits right after the first section, at getFirstSize() + 1, e.g.
        // position 4 when the first section has 3 sessions.
        return position == 0 || position == getFirstSize() + 1;
    }

    private boolean isFirstSection(int position) {
        return position < (getFirstSize() + 1);
    }

    private int getFirstSize() {
        return firstSessions == null ? 0 : firstSessions.size();
    }

    public void setSourceInfo(String ipage, String itab) {
        this.fromPage = ipage;
        this.fromTab = itab;
    }

    /**
     * False until setSections has supplied data, or when a section's list is null; this keeps the
     * count at 0 and skips binding.
     */
    private boolean isDataReady() {
        return followData != null && firstSessions != null && secondSessions != null;
    }

    public void setSections(List<FollowPageDetailsItemData> sections) {
        // Fewer than two sections leaves the current data unchanged; only the first two entries
        // are used for rows and titles.
        if (sections == null || sections.size() < 2) {
            return;
        }
        followData = sections;
        firstSessions = sections.get(0).getList();
        secondSessions = sections.get(1).getList();
        notifyDataSetChanged();
    }

    private LiveSessionViewHolder.ItemClickListener itemClickListener = new LiveSessionViewHolder.ItemClickListener() {
        @Override
        public void onItemClick(View view, SessionInfo entity, int position) {
            if (isFirstSection(position)) {
                LiveNavigator.openAt(context, firstSessions, toDataIndex(position), fromPage, fromTab);
            } else {
                LiveNavigator.openAt(context, secondSessions, toDataIndex(position), fromPage, fromTab);
            }
        }
    };

    @Override
    public long getItemId(int position) {
        if (isSectionHeader(position)) {
            // Headers get the fixed ids 2 and 3.
            return position == 0 ? 2L : 3L;
        } else {
            return isFirstSection(position) ? firstSessions.get(toDataIndex(position)).getSessionid()
                    : secondSessions.get(toDataIndex(position)).getSessionid();
        }
    }

    class FollowTitleHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView descView;

        FollowTitleHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.el_maintab_follow_title_tv);
            descView = (TextView) view.findViewById(R.id.el_main_tab_follow_desc);
        }

        public void bindTitle(boolean isFrist, List<FollowPageDetailsItemData> followData) {
            int secondType = isFrist ? 0 : 1;
            updateTitle(secondType, followData);
        }

        private void updateTitle(int homePageSectionFollow, List<FollowPageDetailsItemData> sections) {
            // The index is 0 or 1 from bindTitle; past the end of the list, the row is left as it
            // was.
            if (homePageSectionFollow >= sections.size()) {
                return;
            }
            titleView.setText(sections.get(homePageSectionFollow).getTitle());
            // The description text appears only when the section has no sessions; otherwise it is
            // hidden.
            if (EmptyUtils.isEmpty(sections.get(homePageSectionFollow).getList())) {
                descView.setText(sections.get(homePageSectionFollow).getContentText());
                descView.setVisibility(View.VISIBLE);
            } else {
                descView.setVisibility(View.GONE);
            }
        }
    }
}
