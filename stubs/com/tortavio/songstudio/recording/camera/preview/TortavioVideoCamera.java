// Stand-in for com.tortavio.songstudio.recording.camera.preview.TortavioVideoCamera, the camera source of the maker's
// A/V engine. This plain version opens no camera: it only remembers the requested capture size and facing.
package com.tortavio.songstudio.recording.camera.preview;

import android.content.Context;

public class TortavioVideoCamera {

    private final Context context;
    private final int width;
    private final int height;
    private int facing = 1;

    public TortavioVideoCamera(Context context, int width, int height) {
        this.context = context;
        this.width = width;
        this.height = height;
    }

    public Context getContext() {
        return context;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    int getFacing() {
        return facing;
    }

    void setFacing(int facing) {
        this.facing = facing;
    }
}
