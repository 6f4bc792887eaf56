/*
 * Shares to Qzone by turning the share bundle into the form QqPlatform.shareToQzone expects. It
 * tags the target URL with the "qzone" share parameters and fixes the site and app name. It then
 * gathers every image into one string list under "imageUrl". A readable local image is first
 * copied into the temp directory, and that copy's path is kept in the static
 * SharePaths.shareSource.
 */
package com.obtara.easylive.social.share;

import android.app.Activity;
import android.text.TextUtils;

import com.tortavio.blankj.utilcode.util.SDCardUtils;
import com.obtara.easylive.HXShareType;
import com.obtara.easylive.appunion.R;
import com.obtara.easylive.social.QqPlatform;
import com.obtara.easylive.social.sharing.ShareUrls;
import com.obtara.easylive.social.sharing.SharePaths;
import com.obtara.easylive.utils.StatsUtils;
import com.obtara.easylive.utils.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.io.FileUtils;

public class QzoneShareChannel extends ShareChannel {

    /**
     * Holds the last "imageLocalUrl" read by shareToQzone. Nothing in this class reads it back.
     */
    private String localImagePath;

    public QzoneShareChannel(Activity activity) {
        super(activity);
        this.shareType = HXShareType.QZONE;
        this.iconResId = R.drawable.el_ic_share_qqzone_icon_normal;
        this.channelName = CHANNEL_QQZONE;
    }

    @Override
    public void share() {
        StatsUtils.onEvent(activity, "QQ空间分享按钮");
        shareToQzone();
    }

    public void shareToQzone() {
        if (extras == null) {
            extras = ShareChannel.createDefaultBundle();
        }
        String targetUrl = extras.getString("targetUrl");
        // The URL comes from the caller's extras or from the default bundle. It is rewritten in
        // place, so a second share with the same bundle is tagged again.
        targetUrl = ShareUrls.appendShareParams(targetUrl, "qzone");
        extras.putString("targetUrl", targetUrl);
        extras.putString("site", "share.example");
        extras.putString("appName", "示例应用");
        // This list replaces any earlier "imageUrl" value at the end. That is why both the
        // single-string form and the list form are folded into it.
        ArrayList<String> imageUrls = new ArrayList<>();
        if (extras.containsKey("imageLocalUrl")) {
            localImagePath = extras.getString("imageLocalUrl");
            if (!TextUtils.isEmpty(localImagePath)) {
                // The copy is made only when the path is non-empty, the file exists and external
                // storage is enabled. If any check fails, "imageLocalUrl" is left in the bundle
                // and adds nothing to the list.
                if (new File(localImagePath).exists()) {
                    if (SDCardUtils.isSDCardEnable()) {
                        // The temp name comes from the current time in milliseconds. For example,
                        // a share at 1700000000000 writes <tmp>/1700000000000.jpg.
                        SharePaths.shareSource = StorageUtils.getTmpDir() + File.separator + System.currentTimeMillis() + ".jpg";
                        try {
                            FileUtils.copyFile(new File(localImagePath), new File(SharePaths.shareSource));
                            imageUrls.add(SharePaths.shareSource);
                        } catch (IOException e) {
                            e.printStackTrace();
                            // If the copy fails, the original local path is shared instead, so the
                            // image is still included.
                            imageUrls.add(localImagePath);
                        }
                        // Both keys are removed after a local copy, so the remote "imageUrl" check
                        // below finds nothing and the local image is the only one shared.
                        extras.remove("imageLocalUrl");
                        extras.remove("imageUrl");
                    }
                }
            }
        }
        if (extras.containsKey("imageUrl")) {
            // Bundle.getString returns null when the key holds a list, which sends the list form
            // to the else branch.
            if (extras.getString("imageUrl") != null) {
                imageUrls.add(extras.getString("imageUrl"));
            } else if (extras.getStringArrayList("imageUrl") != null) {
                ArrayList<String> tmpImageUrls = extras.getStringArrayList("imageUrl");
                for (int i = 0; i < tmpImageUrls.size(); i++) {
                    imageUrls.add(tmpImageUrls.get(i));
                }
            }
            extras.remove("imageUrl");
        }
        // The key is always written here, even as an empty list when no image was found.
        extras.putStringArrayList("imageUrl", imageUrls);
        QqPlatform qqPlatform = new QqPlatform();
        qqPlatform.shareToQzone(activity, extras);
    }
}
