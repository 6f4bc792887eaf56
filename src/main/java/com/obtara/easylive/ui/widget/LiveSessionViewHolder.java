/*
 * A view holder for one live-session card in a RecyclerView. bind fills the cover, viewer count,
 * title, name, tag, multi-link icon and dynamic icon from a SessionInfo. It also saves the session
 * and position, which onClick passes to ItemClickListener when the cover is tapped. Holders are
 * reused, so after the null check bind sets the visibility of each optional view on every branch,
 * and no state carries over from the previous card.
 */
package com.obtara.easylive.ui.widget;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortavio.live.R;
import com.obtara.easylive.model.CoverTagInfo;
import com.obtara.easylive.model.SessionInfo;
import com.obtara.easylive.model.SimpleUserInfo;
import com.obtara.easylive.net.manager.ImageManager;
import com.obtara.easylive.utils.CommonUtil;
import com.obtara.easylive.utils.EmptyUtils;
import com.obtara.easylive.utils.ResourceUtils;

public class LiveSessionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private ImageView liveTagIcon;
    private TextView nameView;
    private ImageView coverView;
    private TextView userCountView;
    private TextView titleView;
    private TextView tagTextView;
    private ImageView lianmaiIcon;
    private ImageView dynamicIcon;

    /**
     * Saved by bind for the click callback. If bind returns early on a null session, these keep
     * their previous values.
     */
    private int position;
    private SessionInfo session;
    private ItemClickListener itemClickListener;

    public LiveSessionViewHolder(View itemView) {
        super(itemView);
        liveTagIcon = (ImageView) itemView.findViewById(R.id.live_tag_icon);
        nameView = (TextView) itemView.findViewById(R.id.nameView);
        coverView = (ImageView) itemView.findViewById(R.id.user_icon_big);
        // Only the cover has a click listener, so taps elsewhere on the card never reach
        // ItemClickListener.
        coverView.setOnClickListener(this);
        userCountView = (TextView) itemView.findViewById(R.id.room_user_count);
        titleView = (TextView) itemView.findViewById(R.id.text_title);
        tagTextView = (TextView) itemView.findViewById(R.id.live_tag);
        lianmaiIcon = (ImageView) itemView.findViewById(R.id.live_lianmai_icon);
        dynamicIcon = (ImageView) itemView.findViewById(R.id.live_dynamic_icon);
    }


    public void bind(SessionInfo info, int position, ImageManager.ImageType imageType) {
        // With a null session, the views keep whatever the previous bind put in them.
        if (EmptyUtils.isNull(info)) {
            return;
        }
        this.position = position;
        session = info;
        SimpleUserInfo user = info.getAnchorinfo();
        // Loads the anchor's head photo into the cover over a placeholder. When there is no
        // anchor, an empty URL is passed.
        ImageManager.LoadOptions<ImageView> options = new ImageManager.LoadOptions<>();
        options.setPlaceholder(R.drawable.el_default_living_bg)
                .setView(coverView);
        options.setImageType(imageType);
        // Only MEDIUM images get a fixed 320 x 320 override size.
        if (imageType == ImageManager.ImageType.MEDIUM) {
            options.setOverrideSize(new int[]{320, 320});
        }
        ImageManager.loadWithOptions(itemView.getContext(), EmptyUtils.isNotNull(user) ? user.getHeadPhoto() : "", options);

        // Live-mode sessions show getUsercnt_inner, and all other sessions show getUsercnt.
        if (session.isLiveMode()) {
            userCountView.setText(String.valueOf(info.getUsercnt_inner()));
        } else {
            userCountView.setText(String.valueOf(info.getUsercnt()));
        }

        String title = "";
        String name = "";
        // session types: 0 solo live, 1 mic queue live, 2 PK
        switch (info.getSessionIdType()) {
            case 0:
                title = info.getTitle();
                name = EmptyUtils.isNotNull(user) ? user.getNickName() : "";
                break;
            case 1:
                // The title is built from the current mic user's nickname only when curmicinfo,
                // its userinfo and the nickname are all present. Otherwise a fixed string resource
                // is used. In this case the session title goes into the name slot.
                title = (info.curmicinfo != null && info.curmicinfo.userinfo != null && !TextUtils.isEmpty(info.curmicinfo.userinfo.nickName)) ?
                        info.curmicinfo.userinfo.nickName + "排麦表演中" : ResourceUtils.getString(R.string.mic_no_anchor);
                name = info.getTitle();
                break;
            case 2:
                // PK sessions keep an empty name.
                title = "PK";
                break;
        }


        // The content description is set only when there is a title. An untitled card has its
        // description cleared.
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
            coverView.setContentDescription(null);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
            String desSub = session.isLiveMode() ? "人在房间内" : "人看过";
            // The description joins the name, the title, the count text set above and a suffix
            // chosen by live mode. The count must therefore be set before this line.
            coverView.setContentDescription(String.format("%s,%s,%s%s", name, title, userCountView.getText(), desSub));
        }
        nameView.setText(name);
        // An image tag takes priority over a text tag. With neither, both tag views are hidden.
        // INVISIBLE keeps their layout space.
        if (info.getTaginfo() == null) {
            liveTagIcon.setVisibility(View.INVISIBLE);
            tagTextView.setVisibility(View.INVISIBLE);
        } else {
            CoverTagInfo tag = info.getTaginfo();
            if (!TextUtils.isEmpty(tag.image)) {
                liveTagIcon.setVisibility(View.VISIBLE);
                tagTextView.setVisibility(View.INVISIBLE);
                ImageManager.loadUrlOfType(itemView.getContext(), liveTagIcon, tag.image, ImageManager.ImageType.SMALL);
            } else if (!TextUtils.isEmpty(tag.text)) {
                liveTagIcon.setVisibility(View.INVISIBLE);
                tagTextView.setVisibility(View.VISIBLE);
                tagTextView.setText(tag.text);
            } else {
                liveTagIcon.setVisibility(View.INVISIBLE);
                tagTextView.setVisibility(View.INVISIBLE);
            }
        }
        // GONE removes the icon's space when the session is not multi-living.
        if (session.isMultiliving()) {
            lianmaiIcon.setVisibility(View.VISIBLE);
        } else {
            lianmaiIcon.setVisibility(View.GONE);
        }

        // The dynamic icon is loaded at original size, and only when dynamicicon is non-empty.
        if (CommonUtil.isEmpty(session.dynamicicon)) {
            dynamicIcon.setVisibility(View.GONE);
        } else {
            ImageManager.loadOriginal(itemView.getContext(), dynamicIcon, session.dynamicicon);
            dynamicIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if (R.id.user_icon_big == v.getId()) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(v, session, position);
            }
        }
    }

    public void setListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public interface ItemClickListener {
        /**
         * position is the value from the last bind, not a fresh lookup from the adapter at click
         * time.
         */
        void onItemClick(View view, SessionInfo session, int position);
    }
}
