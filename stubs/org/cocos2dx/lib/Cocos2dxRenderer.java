/*
 * Stand-in for the cocos2d-x Android runtime (org.cocos2dx.lib, the customised build the app uses),
 * a native engine no registry here serves: only the members the app calls. Nothing is drawn; the
 * GL thread is an ordinary worker thread that runs queued events.
 */
package org.cocos2dx.lib;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class Cocos2dxRenderer implements GLSurfaceView.Renderer {

    /** Told each time the GL surface (and with it the GL context) is created. */
    public interface GlCallback {
        void onSurfaceCreated();
    }

    private GlCallback glCallback;
    private int screenWidth;
    private int screenHeight;

    public void setGlCallback(GlCallback callback) {
        this.glCallback = callback;
    }

    public void setScreenWidthAndHeight(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }

    /** Re-applies the design resolution to the current surface size. */
    public void resetGLView() {
    }

    /** Re-applies the design resolution to the given surface size. */
    public void resetGLViewWithWH(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        if (glCallback != null) {
            glCallback.onSurfaceCreated();
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
    }
}
