/*
 * Callback through which EasyLiveManager passes activity results, as a Bundle, to the host app.
 */
package com.obtara.easylive;

import android.app.Activity;
import android.os.Bundle;

public interface ActivityResultHandler {
    void onActivityResult(Activity activity, Bundle data);
}
