// Stand-in for com.tortavio.songstudio.recording.camera.preview.TortavioRecordingPreviewView, the camera preview
// surface of the maker's A/V engine. A plain SurfaceView that draws nothing; it forwards its surface events to the
// preview scheduler attached to it.
package com.tortavio.songstudio.recording.camera.preview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class TortavioRecordingPreviewView extends SurfaceView implements SurfaceHolder.Callback {

    private TortavioRecordingPreviewScheduler scheduler;
    private boolean surfaceAvailable;

    public TortavioRecordingPreviewView(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    void setScheduler(TortavioRecordingPreviewScheduler scheduler) {
        this.scheduler = scheduler;
        if (surfaceAvailable && scheduler != null) {
            scheduler.onSurfaceCreated();
        }
    }

    /**
     * The surface comes with the window, as on a device. The host here (Robolectric) makes none
     * for a SurfaceView, so the view reports it itself when attached to and detached from a window.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!surfaceAvailable) {
            surfaceCreated(getHolder());
            surfaceChanged(getHolder(), PixelFormat.RGBA_8888, getWidth(), getHeight());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (surfaceAvailable) {
            surfaceDestroyed(getHolder());
        }
        super.onDetachedFromWindow();
    }

    public boolean isSurfaceAvailable() {
        return surfaceAvailable;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceAvailable = true;
        if (scheduler != null) {
            scheduler.onSurfaceCreated();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (scheduler != null) {
            scheduler.onSurfaceChanged(width, height);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceAvailable = false;
        if (scheduler != null) {
            scheduler.onSurfaceDestroyed();
        }
    }
}
