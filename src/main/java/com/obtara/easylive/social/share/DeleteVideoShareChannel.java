/*
 * Supplies the delete-video entry of the share panel: the constructor fills the type, icon and
 * display name fields inherited from ShareChannel, and share() routes to shareDeleteVideo().
 */
package com.obtara.easylive.social.share;

import android.app.Activity;

import com.obtara.easylive.HXShareType;
import com.obtara.easylive.appunion.R;

public class DeleteVideoShareChannel extends ShareChannel {
    public DeleteVideoShareChannel(Activity activity) {
        super(activity);
        this.shareType = HXShareType.DELETE_VIDEO;
        this.iconResId = R.drawable.el_ic_share_delete_video_icon_normal;
        this.channelName = CHANNEL_DELETE_VIDEO;
    }

    @Override
    public void share() {
        shareDeleteVideo();
    }


    public void shareDeleteVideo() {
    }
}
