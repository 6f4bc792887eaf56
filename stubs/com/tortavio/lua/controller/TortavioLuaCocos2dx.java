/*
 * Stand-in for the maker's Lua/cocos2d-x animation host (com.tortavio.lua.controller), a native
 * library that can't be had: only the members the app calls. It owns the engine's surface view and
 * GL thread and reports initialisation like the real host, but runs no Lua and draws nothing: the
 * animation calls are accepted and dropped.
 */
package com.tortavio.lua.controller;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxRenderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TortavioLuaCocos2dx {

    /** Told on the main thread once the engine is ready for scripts (after each surface creation). */
    public interface CocosInitCallback {
        void initSuccess();
    }

    /** Events the scripts send back to the host. */
    public interface CocosCallback {
        void handleCallbackFromJni(String eventName, String arg1, String arg2);

        /** The engine lost its state (e.g. a new GL context) and scripts must be loaded again. */
        default void resetAll() {
        }
    }

    private final FragmentActivity activity;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Cocos2dxGLSurfaceView glSurfaceView;
    private Cocos2dxRenderer renderer;
    private CocosCallback cocosCallback;
    private final List<String> searchPaths = new ArrayList<>();
    private final Map<String, Integer> textureCache = new HashMap<>();
    private String loadedScript;
    private boolean surfaceShowing = true;
    private int screenMode;
    private boolean initialised;

    public TortavioLuaCocos2dx(FragmentActivity activity, final CocosInitCallback initCallback) {
        this.activity = activity;
        Cocos2dxHelper.init(activity);
        glSurfaceView = new Cocos2dxGLSurfaceView(activity);
        glSurfaceView.setZOrderOnTop(true);
        renderer = new Cocos2dxRenderer();
        renderer.setGlCallback(new Cocos2dxRenderer.GlCallback() {
            @Override
            public void onSurfaceCreated() {
                final boolean again = initialised;
                initialised = true;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (glSurfaceView == null) {
                            return;
                        }
                        if (again && cocosCallback != null) {
                            cocosCallback.resetAll();
                        }
                        if (initCallback != null) {
                            initCallback.initSuccess();
                        }
                    }
                });
            }
        });
        glSurfaceView.setCocos2dxRenderer(renderer);
    }

    public Cocos2dxGLSurfaceView getmGLSurfaceView() {
        return glSurfaceView;
    }

    public void setCocosCallback(CocosCallback cocosCallback) {
        this.cocosCallback = cocosCallback;
    }

    public void resetGLView(int width, int height) {
        if (renderer != null) {
            renderer.resetGLViewWithWH(width, height);
        }
    }

    /**
     * @param land share of the screen height kept free at the bottom in landscape layouts
     * @param port share of the screen height kept free at the top in portrait layouts
     */
    public void setInitTortavio(boolean init, float land, float port) {
    }

    public void setScreenMode(int screenMode) {
        this.screenMode = screenMode;
    }

    public void addCocos2dSearchPath(String path) {
        if (path != null && !searchPaths.contains(path)) {
            searchPaths.add(path);
        }
    }

    public void loadEasyliveScript(String basePath, String scriptName) {
        loadedScript = basePath + "/" + scriptName;
    }

    public void loadAssetScript(String assetName) {
        loadedScript = "assets/" + assetName;
    }

    public void setTextureCache(String key, byte[] data) {
        if (key != null && data != null) {
            textureCache.put(key, data.length);
        }
    }

    public void handleCombo(String senderId, String giftImage, String senderIcon, String senderName,
                            String giftName, int userLevel, int amount, int comboAmount, String identity,
                            int angelLevel, int relationshipLevel, int isCombo) {
    }

    public void elShowBarrageAnimation(String icon, String userId, String nickname, int userLevel,
                                       String message, int angelLevel, int type, int mode,
                                       int nobleIndex, String redirectUrl) {
    }

    public void handleUserComing(String userId, String nickname, String sentence, int userLevel,
                                 int vipEffectType, String effectUrl, String picUrl, int angelLevel,
                                 String extra, int gender, int relationshipLevel, int nobleLevel,
                                 int visible) {
    }

    public void showLuaAnim4El(String module, String jsonParam) {
    }

    public void elShowLiveTitleAnim(String name, String avatar) {
    }

    public void elShowTopAdAnim(String url, String smallIntro, String bigIntro, String bluntWord, float seconds) {
    }

    public void clearRunway() {
    }

    public void showWindow() {
        surfaceShowing = true;
        if (glSurfaceView != null) {
            glSurfaceView.setVisibility(View.VISIBLE);
        }
    }

    public void hideWindow() {
        surfaceShowing = false;
        if (glSurfaceView != null) {
            glSurfaceView.setVisibility(View.INVISIBLE);
        }
    }

    public boolean isSurfaceViewShowing() {
        return glSurfaceView != null && surfaceShowing;
    }

    public void onResume(boolean hasWindowFocus) {
        resumeIfHasFocus(hasWindowFocus);
    }

    public void resumeIfHasFocus(boolean hasWindowFocus) {
        if (hasWindowFocus && glSurfaceView != null) {
            Cocos2dxHelper.onResume();
            glSurfaceView.onResume();
        }
    }

    public void onPause() {
        if (glSurfaceView != null) {
            Cocos2dxHelper.onPause();
            glSurfaceView.onPause();
        }
    }

    public void onDestroy() {
        Cocos2dxHelper.onDestroy();
        if (glSurfaceView != null) {
            glSurfaceView.onDestroy();
        }
        glSurfaceView = null;
        renderer = null;
        cocosCallback = null;
    }
}
