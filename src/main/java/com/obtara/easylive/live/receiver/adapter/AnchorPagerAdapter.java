/*
 * A ViewPager adapter that gives one page per session, each an AnchorGsView showing that session's
 * anchor head photo. setSessions replaces the held list and refreshes, instantiateItem builds and
 * attaches the view for a position, and destroyItem detaches it. The view itself is the page key,
 * so isViewFromObject compares by identity.
 */
package com.obtara.easylive.live.receiver.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.obtara.easylive.live.receiver.view.AnchorGsView;
import com.obtara.easylive.model.SessionInfo;
import com.obtara.easylive.model.SimpleUserInfo;
import com.obtara.easylive.utils.EmptyUtils;

import java.util.ArrayList;
import java.util.List;

public class AnchorPagerAdapter extends PagerAdapter{

    private List<SessionInfo> sessions = new ArrayList<>();
    private Context context;

    public AnchorPagerAdapter(Context context) {
        this.context = context;
    }

    public void setSessions(List<SessionInfo> mSessions) {
        // A null list is ignored and the current pages stay. Otherwise the entries are copied into
        // this adapter's own list, so later changes to the caller's list do not reach the pager
        // until setSessions is called again.
        if (mSessions == null){
            return;
        }
        this.sessions.clear();
        this.sessions.addAll(mSessions);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return EmptyUtils.isNotEmpty(sessions) ? sessions.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        AnchorGsView anchorGuardGsView = new AnchorGsView(context);
        // A missing anchor gives loadHeadImage an empty photo url.
        SimpleUserInfo anchorinfo = sessions.get(position).getAnchorinfo();
        anchorGuardGsView.loadHeadImage(context, anchorinfo == null ? "" : anchorinfo.getHeadPhoto());
        anchorGuardGsView.setId(position);
        container.addView(anchorGuardGsView);
        return anchorGuardGsView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }
}
