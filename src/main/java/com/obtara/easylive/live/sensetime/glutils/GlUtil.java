/*
 * Static OpenGL ES 2.0 helpers. One allocates an RGBA texture with linear filtering, edge clamping
 * and no pixel data. The other turns a pending GL error into a logged RuntimeException. Both need
 * a current GL context on the calling thread.
 */
package com.obtara.easylive.live.sensetime.glutils;

import android.opengl.GLES20;
import android.util.Log;

public class GlUtil {

    public static int createTexture(int width, int height, int[] texture, int type) {
        GLES20.glGenTextures(1, texture, 0);
        GLES20.glBindTexture(type, texture[0]);
        GLES20.glTexParameterf(type, GLES20.GL_TEXTURE_MAG_FILTER,
                GLES20.GL_LINEAR);
        GLES20.glTexParameterf(type, GLES20.GL_TEXTURE_MIN_FILTER,
                GLES20.GL_LINEAR);
        GLES20.glTexParameterf(type, GLES20.GL_TEXTURE_WRAP_S,
                GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(type, GLES20.GL_TEXTURE_WRAP_T,
                GLES20.GL_CLAMP_TO_EDGE);
        // Passing null reserves width x height RGBA storage at level 0 without uploading pixels;
        // texture[0] holds the generated name, which is also returned.
        GLES20.glTexImage2D(type, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA,
                GLES20.GL_UNSIGNED_BYTE, null); // Create empty texture

        return texture[0];
    }

    public static void checkGlError(String op) {
        // glGetError reports one error flag per call, so any other queued errors are left for
        // later checks.
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            String msg = op + ": glError 0x" + Integer.toHexString(error);
            Log.e("GlUtil", msg);
            throw new RuntimeException(msg);
        }
    }


}
