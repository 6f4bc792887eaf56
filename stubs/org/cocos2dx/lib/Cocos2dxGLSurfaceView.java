/*
 * Stand-in for the cocos2d-x Android runtime (org.cocos2dx.lib, the customised build the app uses),
 * a native engine no registry here serves: only the members the app calls. Nothing is drawn; the
 * GL thread is an ordinary worker thread that runs queued events.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.SurfaceView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The engine's surface. Once a renderer is set and the view is attached to a window, the renderer
 * hears onSurfaceCreated on the GL thread; queued events run on that thread in order. While paused,
 * events wait and run on resume; after onDestroy they are dropped.
 */
public class Cocos2dxGLSurfaceView extends SurfaceView {
    private final ExecutorService glThread = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "GLThread");
            t.setDaemon(true);
            return t;
        }
    });
    private final java.util.ArrayDeque<Runnable> pending = new java.util.ArrayDeque<>();
    private GLSurfaceView.EGLConfigChooser configChooser;
    private Cocos2dxRenderer renderer;
    private boolean surfaceCreated;
    private boolean paused;
    private boolean destroyed;

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
    }

    public void setEGLConfigChooser(GLSurfaceView.EGLConfigChooser configChooser) {
        this.configChooser = configChooser;
    }

    public void setCocos2dxRenderer(Cocos2dxRenderer renderer) {
        this.renderer = renderer;
        if (isAttachedToWindow()) {
            createSurface();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        createSurface();
    }

    private synchronized void createSurface() {
        if (surfaceCreated || renderer == null || destroyed) {
            return;
        }
        surfaceCreated = true;
        final Cocos2dxRenderer r = renderer;
        glThread.execute(new Runnable() {
            @Override
            public void run() {
                r.onSurfaceCreated(null, null);
            }
        });
    }

    public synchronized void queueEvent(Runnable event) {
        if (event == null || destroyed) {
            return;
        }
        if (paused) {
            pending.add(event);
        } else {
            glThread.execute(event);
        }
    }

    public synchronized void onResume() {
        paused = false;
        while (!pending.isEmpty() && !destroyed) {
            glThread.execute(pending.poll());
        }
    }

    public synchronized void onPause() {
        paused = true;
    }

    public synchronized void onDestroy() {
        destroyed = true;
        pending.clear();
        glThread.shutdown();
    }
}
