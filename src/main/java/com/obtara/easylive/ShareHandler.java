/*
 * Host-implemented sharing, either through its own chooser or straight to a given channel.
 */
package com.obtara.easylive;

import android.app.Activity;
import android.os.Bundle;

public interface ShareHandler {
    void share(Activity activity, Bundle content, ResultCallback<HXShareType> callback);

    void shareToChannel(Activity activity, HXShareType type, Bundle content, ResultCallback<HXShareType> callback);
}
