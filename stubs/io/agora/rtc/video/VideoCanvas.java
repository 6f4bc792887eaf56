/*
 * Stand-in for the Agora RTC SDK 2.x (io.agora.rtc / io.agora.live), which no registry here serves:
 * only the members the app calls. No media leaves the device; engine callbacks are delivered as
 * the SDK delivers them.
 */
package io.agora.rtc.video;

import android.view.View;

public class VideoCanvas {
    public static final int RENDER_MODE_HIDDEN = 1;
    public static final int RENDER_MODE_FIT = 2;

    public View view;
    public int renderMode;
    public int uid;

    public VideoCanvas(View view, int renderMode, int uid) {
        this.view = view;
        this.renderMode = renderMode;
        this.uid = uid;
    }
}
