// Stand-in for com.tortavio.libcocos2d.Cocos2dxEGLConfigChooser, the EGL config chooser of the maker's cocos2d-x
// build. Picks an EGL config with at least the requested red, green, blue, alpha, depth and stencil sizes
// (attrs[0..5]), preferring the closest match, and falls back to any RGB config.
package com.tortavio.libcocos2d;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

public class Cocos2dxEGLConfigChooser implements GLSurfaceView.EGLConfigChooser {

    private static final int EGL_OPENGL_ES2_BIT = 0x04;

    private final int[] attrs;

    public Cocos2dxEGLConfigChooser(int[] attrs) {
        this.attrs = new int[6];
        for (int i = 0; i < this.attrs.length && attrs != null && i < attrs.length; i++) {
            this.attrs[i] = attrs[i];
        }
    }

    @Override
    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
        int[] wanted = {
                EGL10.EGL_RED_SIZE, attrs[0],
                EGL10.EGL_GREEN_SIZE, attrs[1],
                EGL10.EGL_BLUE_SIZE, attrs[2],
                EGL10.EGL_ALPHA_SIZE, attrs[3],
                EGL10.EGL_DEPTH_SIZE, attrs[4],
                EGL10.EGL_STENCIL_SIZE, attrs[5],
                EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
                EGL10.EGL_NONE
        };
        EGLConfig config = choose(egl, display, wanted);
        if (config == null) {
            int[] fallback = {
                    EGL10.EGL_RED_SIZE, 5,
                    EGL10.EGL_GREEN_SIZE, 6,
                    EGL10.EGL_BLUE_SIZE, 5,
                    EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
                    EGL10.EGL_NONE
            };
            config = choose(egl, display, fallback);
        }
        return config;
    }

    private EGLConfig choose(EGL10 egl, EGLDisplay display, int[] spec) {
        int[] count = new int[1];
        if (!egl.eglChooseConfig(display, spec, null, 0, count) || count[0] <= 0) {
            return null;
        }
        EGLConfig[] configs = new EGLConfig[count[0]];
        if (!egl.eglChooseConfig(display, spec, configs, configs.length, count)) {
            return null;
        }
        EGLConfig best = null;
        int bestScore = Integer.MAX_VALUE;
        int[] value = new int[1];
        int[] keys = {EGL10.EGL_RED_SIZE, EGL10.EGL_GREEN_SIZE, EGL10.EGL_BLUE_SIZE, EGL10.EGL_ALPHA_SIZE,
                EGL10.EGL_DEPTH_SIZE, EGL10.EGL_STENCIL_SIZE};
        for (EGLConfig config : configs) {
            if (config == null) {
                continue;
            }
            int score = 0;
            for (int i = 0; i < keys.length; i++) {
                int size = egl.eglGetConfigAttrib(display, config, keys[i], value) ? value[0] : 0;
                score += Math.abs(size - attrs[i]);
            }
            if (score < bestScore) {
                bestScore = score;
                best = config;
            }
        }
        return best;
    }
}
