package com.obtara.easylive.live.agora.helper;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

/**
 * Camera preview for RTC publishing. The camera (front facing when there is one) draws into an
 * external texture; each frame is copied into a 2D texture of the requested size, shown on this
 * view (mirrored when asked) and handed to the frame handler together with the GL context, so the
 * engine can push it as an external video frame. The context handler hears once the GL context
 * exists.
 */
public class AgoraCameraRenderer extends GLSurfaceView implements GLSurfaceView.Renderer,
        SurfaceTexture.OnFrameAvailableListener {

    private static final String TAG = "AgoraCameraRenderer";

    private static final String VERTEX_SHADER =
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTexCoord;\n" +
            "uniform mat4 uTexMatrix;\n" +
            "varying vec2 vTexCoord;\n" +
            "void main() {\n" +
            "  gl_Position = aPosition;\n" +
            "  vTexCoord = (uTexMatrix * aTexCoord).xy;\n" +
            "}\n";
    private static final String OES_FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 vTexCoord;\n" +
            "uniform samplerExternalOES sTexture;\n" +
            "void main() { gl_FragColor = texture2D(sTexture, vTexCoord); }\n";
    private static final String FRAGMENT_SHADER_2D =
            "precision mediump float;\n" +
            "varying vec2 vTexCoord;\n" +
            "uniform sampler2D sTexture;\n" +
            "void main() { gl_FragColor = texture2D(sTexture, vTexCoord); }\n";

    private static final float[] VERTICES = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    private static final float[] TEX_COORDS = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};
    private static final float[] TEX_COORDS_MIRRORED = {1f, 0f, 0f, 0f, 1f, 1f, 0f, 1f};
    private static final float[] IDENTITY = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};

    private final int frameWidth;
    private final int frameHeight;
    private final FloatBuffer vertexBuffer = floatBuffer(VERTICES);
    private final FloatBuffer texBuffer = floatBuffer(TEX_COORDS);
    private final FloatBuffer mirroredTexBuffer = floatBuffer(TEX_COORDS_MIRRORED);
    private final float[] cameraMatrix = new float[16];

    private AssetManager assetManager;
    private OnFrameAvailableHandler frameHandler;
    private OnEGLContextHandler eglContextHandler;
    private volatile boolean mirror;
    private volatile boolean frontFacing = true;

    private Camera camera;
    private SurfaceTexture surfaceTexture;
    private int oesTexture;
    private int frameTexture;
    private int frameBuffer;
    private int oesProgram;
    private int program2d;
    private int viewWidth;
    private int viewHeight;
    private int frameCount;
    private EGLContext eglContext;

    public AgoraCameraRenderer(Context context, int width, int height) {
        super(context);
        this.frameWidth = width > 0 ? width : 720;
        this.frameHeight = height > 0 ? height : 1280;
        setEGLContextClientVersion(2);
        setRenderer(this);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    public void setAssetManager(AssetManager assetManager) {
        this.assetManager = assetManager;
    }

    public void setOnFrameAvailableHandler(OnFrameAvailableHandler handler) {
        this.frameHandler = handler;
    }

    public void setOnEGLContextHandler(OnEGLContextHandler handler) {
        this.eglContextHandler = handler;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
        requestRender();
    }

    public boolean isFrontFacing() {
        return frontFacing;
    }

    /**
     * Stops the camera and the GL thread's rendering. The view can be dropped afterwards.
     */
    public void pause() {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                releaseCamera();
                if (surfaceTexture != null) {
                    surfaceTexture.release();
                    surfaceTexture = null;
                }
            }
        });
        onPause();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        eglContext = ((EGL10) EGLContext.getEGL()).eglGetCurrentContext();
        oesProgram = createProgram(VERTEX_SHADER, OES_FRAGMENT_SHADER);
        program2d = createProgram(VERTEX_SHADER, FRAGMENT_SHADER_2D);

        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        oesTexture = ids[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, oesTexture);
        setTextureParams(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);

        GLES20.glGenTextures(1, ids, 0);
        frameTexture = ids[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frameTexture);
        setTextureParams(GLES20.GL_TEXTURE_2D);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, frameWidth, frameHeight, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glGenFramebuffers(1, ids, 0);
        frameBuffer = ids[0];
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, frameTexture, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        surfaceTexture = new SurfaceTexture(oesTexture);
        surfaceTexture.setOnFrameAvailableListener(this);
        openCamera();

        if (eglContextHandler != null) {
            eglContextHandler.onEglContextCreated(eglContext);
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (surfaceTexture == null) {
            return;
        }
        surfaceTexture.updateTexImage();
        surfaceTexture.getTransformMatrix(cameraMatrix);

        // camera frame -> 2D texture of the publishing size
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
        GLES20.glViewport(0, 0, frameWidth, frameHeight);
        draw(oesProgram, GLES11Ext.GL_TEXTURE_EXTERNAL_OES, oesTexture, cameraMatrix, texBuffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        // 2D texture -> screen
        GLES20.glViewport(0, 0, viewWidth, viewHeight);
        draw(program2d, GLES20.GL_TEXTURE_2D, frameTexture, IDENTITY, mirror ? mirroredTexBuffer : texBuffer);

        if (frameHandler != null) {
            frameHandler.onFrameDrawn(frameTexture, eglContext, frameCount++);
        }
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        requestRender();
    }

    private void openCamera() {
        releaseCamera();
        try {
            int count = Camera.getNumberOfCameras();
            int id = 0;
            Camera.CameraInfo info = new Camera.CameraInfo();
            frontFacing = false;
            for (int i = 0; i < count; i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    id = i;
                    frontFacing = true;
                    break;
                }
            }
            if (count == 0) {
                return;
            }
            camera = Camera.open(id);
            camera.setPreviewTexture(surfaceTexture);
            camera.startPreview();
        } catch (Exception e) {
            Log.e(TAG, "camera open failed", e);
            releaseCamera();
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            try {
                camera.stopPreview();
            } catch (RuntimeException ignored) {
            }
            camera.release();
            camera = null;
        }
    }

    private void draw(int program, int target, int texture, float[] texMatrix, FloatBuffer coords) {
        GLES20.glUseProgram(program);
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int texCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 0, coords);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTexMatrix"), 1, false, texMatrix, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(target, texture);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "sTexture"), 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(texCoord);
        GLES20.glBindTexture(target, 0);
    }

    private static void setTextureParams(int target) {
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }

    private static int createProgram(String vertexSource, String fragmentSource) {
        int vertex = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragment = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] != GLES20.GL_TRUE) {
            Log.e(TAG, "link failed: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            Log.e(TAG, "compile failed: " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    private static FloatBuffer floatBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    public interface OnFrameAvailableHandler {
        /**
         * @param textureID  2D texture holding the frame, valid on the GL thread
         * @param eglContext the GL context the texture belongs to
         * @param frameIndex frames drawn before this one
         */
        void onFrameDrawn(int textureID, EGLContext eglContext, int frameIndex);
    }

    public interface OnEGLContextHandler {
        void onEglContextCreated(EGLContext eglContext);
    }
}
