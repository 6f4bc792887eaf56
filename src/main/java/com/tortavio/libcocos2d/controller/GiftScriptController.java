/*
 * Creates a Cocos2d-x GL surface and drives its native animation engine from Java. The constructor
 * loads the native library named in the app's manifest meta-data and initialises the helper. It
 * then reads GL context attributes from native code, builds the surface view and attaches a
 * renderer. When the GL surface is created, native initialisation runs on the GL thread, and
 * initSuccess is then handed on through AQUtility.post. Subclasses supply downloadScript and use
 * the protected native calls, JSON parsing and bitmap encoding. The lifecycle methods forward to
 * the helper and the view; onDestroy nulls both the view and the renderer.
 */
package com.tortavio.libcocos2d.controller;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.tortavio.libcocos2d.Cocos2dxEGLConfigChooser;
import com.tortavio.util.AQUtility;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Type;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxRenderer;

/**
 * 完成cocos初始化，调用接口，安卓的封包解包
 */
public abstract class GiftScriptController {
    /**
     * Public, non-final folder names that other code can read or reassign.
     */
    public static String LIVE_ROOM_FOLDER="/liveroom";
    public static String EASY_LIVE_FOLDER="/easylive";
    private static final String TAG = "GiftScriptController";
    protected Cocos2dxGLSurfaceView mGLSurfaceView=null;
    private Context mContext;
    /**
     * Filled from native getGLContextAttrs during init; onCreateView reads index 3 and hands the
     * whole array to the config chooser.
     */
    private int[] mGLContextAttrs = null;
    /**
     * Path under the external storage root that getScriptRootFolder appends; its leading '/' gives
     * a doubled separator, which File collapses.
     */
    private String mCocos2dxRootDir = "/.ktv/cocos2dx";
    private CocosInitCallback mCocosInitCallback;
    private Cocos2dxRenderer mRender;
    private static Gson gson;

    public interface CocosInitCallback {
        void initSuccess();
    }

    public GiftScriptController(Context context, CocosInitCallback callback) {
        mContext = context;
        mCocosInitCallback = callback;
        init();
    }

    /**
     * Order matters: the library must load before the native getGLContextAttrs call, and the
     * attributes must exist before onCreateView indexes them.
     */
    private void init() {
        onLoadNativeLibraries();
        Cocos2dxHelper.init(mContext);
        mGLContextAttrs = getGLContextAttrs();
        mGLSurfaceView = onCreateView();
        mGLSurfaceView.setZOrderOnTop(true);
        mRender = new Cocos2dxRenderer();
        mRender.setGlCallback(new Cocos2dxRenderer.GlCallback() {
            @Override
            public void onSurfaceCreated() {
                // Native initialisation is queued only when a callback was supplied; with a null
                // callback initTortavio is not called here.
                if (mCocosInitCallback != null) {
                    // initTortavio runs on the GL thread, and only after it returns is initSuccess
                    // posted, so the callback never fires before native setup completes.
                    mGLSurfaceView.queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            initTortavio();
                            AQUtility.post(new Runnable() {
                                @Override
                                public void run() {
                                    mCocosInitCallback.initSuccess();
                                }
                            });
                        }
                    });
                }
            }
        });
        mGLSurfaceView.setCocos2dxRenderer(mRender);
    }

    private Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(mContext);

        // A positive fourth attribute switches the surface holder to a translucent pixel format.
        if (mGLContextAttrs[3] > 0)
            glSurfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);

        glSurfaceView.setEGLConfigChooser(new Cocos2dxEGLConfigChooser(mGLContextAttrs));

        return glSurfaceView;
    }

    /**
     * Returns the static instance when it is set; otherwise builds a new default Gson on every
     * call.
     */
    protected Gson getGson() {
        if (gson == null) {
            return new GsonBuilder().create();
        }

        return gson;
    }

    /**
     * If the platform call throws NullPointerException, the fixed paths are tried in turn and the
     * first existing one is kept. If none exists, the last candidate is returned anyway.
     */
    private File getSDPath() {
        File sdDir = null;

        try {
            sdDir = Environment.getExternalStorageDirectory();
        } catch (NullPointerException npe) {
            sdDir = new File("/mnt/sdcard");
            if (sdDir == null || !sdDir.exists()) {
                sdDir = new File("/storage/emulated/0");
            }
            if (sdDir == null || !sdDir.exists()) {
                sdDir = new File("/storage/sdcard0");
            }
        }

        return sdDir;
    }

    /**
     * Returns null both for null input and for any parse exception, after printing the stack
     * trace.
     */
    protected <T> T parseModelJson(String json, Class<T> c) {
        if (null == json) {
            return null;
        }

        try {
            Gson gson = getGson();
            return gson.fromJson(json, c);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Overload for generic targets such as parameterised lists, with the same null rules.
     */
    protected <T> T parseModelJson(String json, Type type) {
        if (null == json) {
            return null;
        }

        try {
            Gson gson = getGson();
            return gson.fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // 取路径中最后一个 '/' 之后的文件名
    protected String processSrcName(String srcName) {
        if (srcName == null || srcName.equals("")) {
            return "";
        }

        int pos = srcName.lastIndexOf('/');
        int len = srcName.length();

        // Input with no '/' yields "" rather than the whole string: "a/b.png" gives "b.png",
        // "b.png" gives "", and "a/" gives "".
        if (pos < 0) {
            return "";
        }

        String name = srcName.substring(pos + 1, len);
        return name;
    }

    public abstract void downloadScript();

    protected static native void loadKTVLuaScript(String basePath, String id);

    protected static native void showLuaAnimation(String id, String folder);

    protected static native void initTortavio();

    protected static native void setTextureCache(String path, byte data[], int len);

    private static native int[] getGLContextAttrs();

    private static native void destroyCocos2dxAnimation();

    /**
     * PNG is lossless, so the quality value 100 has no effect on the bytes produced.
     */
    protected byte[] bitmapToByte(Bitmap bmp) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    public String getScriptRootFolder() {
        String path = getSDPath() + "/" + mCocos2dxRootDir;
        File folder = new File(path);
        if (!folder.exists() || !folder.isDirectory()) {
            // The result of mkdirs is not checked; the absolute path is returned whether or not
            // the folder now exists.
            folder.mkdirs();
        }
        return folder.getAbsolutePath();
    }

    public Cocos2dxGLSurfaceView getGLSurfaceView() {
        return mGLSurfaceView;
    }

    public void resetGLView() {
        // Does nothing once onDestroy has cleared the renderer.
        if (mRender != null) {
            mRender.resetGLView();
        }
    }

    public void resetGLView(int surfaceWidth, int surfaceHeight) {
        if (mRender != null) {
            mRender.resetGLViewWithWH(surfaceWidth, surfaceHeight);
        }
    }


    public void onResume(boolean hasWindowFocus) {
        resumeIfHasFocus(hasWindowFocus);
    }

    public void resumeIfHasFocus(boolean hasWindowFocus) {
        // With hasWindowFocus false, neither the helper nor the view is resumed.
        if (hasWindowFocus) {
            Cocos2dxHelper.onResume();
            mGLSurfaceView.onResume();
        }
    }

    public void onPause() {
        // The native teardown is queued to the GL thread instead of being called directly, since
        // it needs that thread.
        mGLSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "destroyCocos2dxAnimation");
                destroyCocos2dxAnimation();
            }
        });

        Cocos2dxHelper.onPause();
        mGLSurfaceView.onPause();
    }

    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        Cocos2dxHelper.onDestroy();
        mGLSurfaceView.onDestroy();
        // After this, getGLSurfaceView returns null, and onPause or a focused resume would throw
        // because they use the view unchecked.
        mGLSurfaceView = null;
        mRender = null;
    }

    private void onLoadNativeLibraries() {
        try {
            ApplicationInfo ai = mContext.getPackageManager().getApplicationInfo(
                    mContext.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            // A missing meta-data bundle or key throws here; the catch only prints it, leaving the
            // library unloaded.
            String libName = bundle.getString("android.app.lib_name");
            System.loadLibrary(libName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
