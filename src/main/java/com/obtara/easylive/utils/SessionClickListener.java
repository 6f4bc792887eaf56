package com.obtara.easylive.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;
import android.view.View;

import com.obtara.easylive.live.livemsg.LiveNavigator;
import com.obtara.easylive.model.SessionInfo;

import java.util.List;

/**
 * Click handler of a live-room cell: logs the optional stats event and opens the room at
 * position, with the rest of the list available for swiping between rooms.
 */
public class SessionClickListener implements View.OnClickListener {

    private final String statsEvent;
    private final List<SessionInfo> sessions;
    private final int position;

    private SessionClickListener(String statsEvent, List<SessionInfo> sessions, int position) {
        this.statsEvent = statsEvent;
        this.sessions = sessions;
        this.position = position;
    }

    /**
     * @param statsEvent stats event id logged on click, or null for none
     */
    public static View.OnClickListener create(String statsEvent, List<SessionInfo> sessions, int position) {
        return new SessionClickListener(statsEvent, sessions, position);
    }

    @Override
    public void onClick(View v) {
        if (sessions == null || position < 0 || position >= sessions.size()) {
            return;
        }
        if (!TextUtils.isEmpty(statsEvent)) {
            StatsUtils.onEvent(v.getContext(), statsEvent);
        }
        Activity activity = findActivity(v.getContext());
        if (activity != null) {
            LiveNavigator.openAt(activity, sessions, position, "", "");
        }
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
