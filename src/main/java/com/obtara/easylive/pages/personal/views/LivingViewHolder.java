/*
 * Fills one live-session list item with the anchor's head photo, an online-count line, the title
 * or a default title, and an animated drawable on the right of the title. bind hides the item for
 * a null session; otherwise it stores the session and makes the item its own click listener. A tap
 * then hands that stored session to LiveNavigator.open, so bind must run before any click.
 */
package com.obtara.easylive.pages.personal.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtara.easylive.appunion.R;
import com.obtara.easylive.live.livemsg.LiveNavigator;
import com.obtara.easylive.model.SessionInfo;
import com.obtara.easylive.model.SimpleUserInfo;
import com.obtara.easylive.net.manager.ImageManager;
import com.obtara.easylive.utils.EmptyUtils;

public class LivingViewHolder implements View.OnClickListener {
    private ImageView iconView;
    private TextView titleView;
    private TextView peopleNumView;

    private final View itemView;
    private final Activity activity;
    /**
     * Last non-null session passed to bind; onClick reads it.
     */
    private SessionInfo session;

    public LivingViewHolder(View itemView, Activity activity) {
        this.itemView = itemView;
        iconView = (ImageView) itemView.findViewById(R.id.el_iv_discover_living_icon);
        titleView = (TextView) itemView.findViewById(R.id.el_tv_discover_living_topic);
        peopleNumView = (TextView) itemView.findViewById(R.id.el_tv_discover_living_peopleNum);

        this.activity = activity;
    }

    public void bind(SessionInfo sessionInfo) {
        if (sessionInfo == null) {
            itemView.setVisibility(View.GONE);
            return;
        } else {
            session = sessionInfo;
            itemView.setVisibility(View.VISIBLE);
            itemView.setOnClickListener(this);
        }

        SimpleUserInfo simpleUserInfo = sessionInfo.getAnchorinfo();
        if (simpleUserInfo != null) {
            String imageURL = simpleUserInfo.getHeadPhoto();
            // With no photo URL the image view is left as it is, so it keeps whatever it showed
            // before.
            if (!TextUtils.isEmpty(imageURL)) {
                ImageManager.loadImage(activity, iconView, imageURL, ImageManager.ImageType.LARGE);
            }
        }

        Context context = peopleNumView.getContext();
        // The format string takes the session's inner user count as its argument.
        String peopleNumStr = context.getString(R.string.el_discovery_audio_online_number, sessionInfo.getUsercnt_inner());
        peopleNumView.setText(peopleNumStr);

        String title = sessionInfo.getTitle();
        if (EmptyUtils.isBlank(title)) {
            title = activity.getString(R.string.el_live_title_default);
        }
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(title);


        // Compound drawables come in the order left, top, right, bottom, so index 2 is the
        // right-hand one; when no right drawable is set the cast yields null and start is skipped.
        Drawable[] drawables = titleView.getCompoundDrawables();
        AnimationDrawable drawable = ((AnimationDrawable) drawables[2]);

        if (drawable != null) {
            drawable.start();
        }
    }

    @Override
    public void onClick(View v) {
        // Passes the fixed label "PersonalLivingViewHolder" and an empty string along with the
        // session.
        LiveNavigator.open(activity, session, "PersonalLivingViewHolder", "");
    }
}
