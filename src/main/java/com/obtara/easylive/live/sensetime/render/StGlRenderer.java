/*
 * Draws an external OES texture into an offscreen RGBA texture through a framebuffer, and can
 * optionally read the pixels back into a ByteBuffer. setSize compiles two pass-through shader
 * programs and allocates two framebuffer and texture pairs for the given size. setRotation fills
 * the texture-coordinate buffer that drawFrame uses, and drawFrame binds program 0 and framebuffer
 * 0, draws a quad and returns texture 0. Every method issues GLES20 calls, so all of them must run
 * on the thread that owns the current GL context. setRotation must be called before the first
 * drawFrame, because texCoordBuffer starts null.
 */
package com.obtara.easylive.live.sensetime.render;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.obtara.easylive.live.sensetime.SenseTimeLog;
import com.obtara.easylive.live.sensetime.glutils.GlConstants;
import com.obtara.easylive.live.sensetime.glutils.GlUtil;
import com.obtara.easylive.live.sensetime.glutils.ShaderUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

public class StGlRenderer {
    /**
     * Quad corner positions from GlConstants, copied into native-order direct memory so GL can
     * read them through a pointer.
     */
    private final FloatBuffer vertexBuffer;
    private int width;
    private int height;
    private final FloatBuffer defaultTexCoordBuffer;
    private final FloatBuffer flippedTexCoordBuffer;
    /**
     * Rotation-dependent texture coordinates written by setRotation; drawFrame reads them from
     * position 0.
     */
    private FloatBuffer texCoordBuffer;
    private boolean initialized;
    private int[] framebuffers;
    private int[] textures;
    /**
     * Two program slots: index 0 samples an external OES texture and index 1 an ordinary 2D
     * texture. A program id of 0 marks a slot as not yet compiled, and -1 is the value GL returns
     * for a location it cannot find.
     */
    private ArrayList<HashMap<String, Integer>> programs = new ArrayList<HashMap<String, Integer>>(2){
        {
            for (int i = 0; i < 2; i++) {
                HashMap<String, Integer> program = new HashMap<>();
                program.put("program", 0);
                program.put("position", -1);
                program.put("inputImageTexture", -1);
                program.put("inputTextureCoordinate", -1);
                add(program);
            }
        }
    };

    public StGlRenderer() {
        // Four bytes per float; nativeOrder gives the byte layout the GL driver reads.
        vertexBuffer = ByteBuffer.allocateDirect(GlConstants.VERTEX_COORDS.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexBuffer.put(GlConstants.VERTEX_COORDS).position(0);

        defaultTexCoordBuffer = ByteBuffer.allocateDirect(GlConstants.TEXTURE_COORDS.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        defaultTexCoordBuffer.put(GlConstants.TEXTURE_COORDS).position(0);

        flippedTexCoordBuffer = ByteBuffer.allocateDirect(GlConstants.TEXTURE_COORDS.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        flippedTexCoordBuffer.put(GlConstants.getRotatedTextureCoords(0, false, true)).position(0);
    }

    public void setSize(int width, int height) {
        // Work is redone only when the size changes. Programs are compiled just once while their
        // id is non-zero, but a new size always reallocates the framebuffers. For example,
        // 720x1280 followed by 720x1280 does nothing the second time, while a switch to 1080x1920
        // rebuilds both textures. After destroy resets the size to 0x0, the next call rebuilds
        // everything.
        if (this.width != width || this.height != height) {
            SenseTimeLog.d("STGLRender", "init(width:%d, height:%d)", width, height);

            // samplerExternalOES needs the GL_OES_EGL_image_external extension line at the top of
            // the shader.
            String imgFragmentShader = "#extension GL_OES_EGL_image_external : require\n" +
                    "\nprecision mediump float;\n" +
                    "varying vec2 textureCoordinate;\n" +
                    "uniform samplerExternalOES inputImageTexture;\n" +
                    "\n" +
                    "void main()\n" +
                    "{\n" +
                    "\tgl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                    "}";
            initProgram(imgFragmentShader, programs.get(0));

            // Same pass-through sampling, but from an ordinary sampler2D.
            String stickerFragmentShader = "precision mediump float;\n" +
                    "varying highp vec2 textureCoordinate;\n" +
                    " \n" +
                    "uniform sampler2D inputImageTexture;\n" +
                    " \n" +
                    "void main()\n" +
                    "{\n" +
                    "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                    "}";

            initProgram(stickerFragmentShader, programs.get(1));

            // Stored before allocation, because drawFrame's viewport and glReadPixels use these
            // fields rather than their own arguments.
            this.width = width;
            this.height = height;

            initFramebuffers(width, height);
            initialized = true;
        }
    }

    /**
     * Builds a program from the shared vertex shader and the given fragment shader, then caches
     * its attribute and uniform locations in the map. It is skipped when the slot already holds a
     * non-zero id, so each program is built once until destroy clears it.
     */
    private void initProgram(String imgFragmentShader, HashMap<String, Integer> item) {
        if (item.get("program") == 0) {
            String vertexShader = "attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n\nvarying vec2 textureCoordinate;\n\nvoid main()\n{\n\ttextureCoordinate = inputTextureCoordinate.xy;\n\tgl_Position = position;\n}";
            int glProgram = ShaderUtil.createProgram(vertexShader, imgFragmentShader);
            item.put("program", glProgram);
            item.put("position", GLES20.glGetAttribLocation(glProgram, "position"));
            item.put("inputImageTexture", GLES20.glGetUniformLocation(glProgram, "inputImageTexture"));
            item.put("inputTextureCoordinate", GLES20.glGetAttribLocation(glProgram, "inputTextureCoordinate"));
        }
    }

    public void setRotation(int rotation, boolean verticalFlip) {
        // GlConstants derives the coordinates from the rotation and flip flag. The buffer is
        // allocated once and refilled in place, which assumes every call returns the same number
        // of floats as the first.
        float[] texturePos = GlConstants.getRotatedTextureCoords(rotation, true, verticalFlip);

        SenseTimeLog.d("STGLRender",
                "==========rotation: " + rotation +
                        " flipVertical: " + verticalFlip +
                        " texturePos: " + Arrays.toString(texturePos));
        if (texCoordBuffer == null) {
            texCoordBuffer = ByteBuffer.allocateDirect(texturePos.length * 4).
                    order(ByteOrder.nativeOrder()).
                    asFloatBuffer();
        }
        // clear resets position and limit, so the put overwrites from index 0.
        texCoordBuffer.clear();
        texCoordBuffer.put(texturePos).position(0);
    }

    /**
     * tex is the external texture to sample, or -1 to skip binding one. noDataBuffer, when
     * non-null, receives width*height*4 bytes of RGBA, for example 720*1280*4 = 3,686,400 bytes,
     * so it must be at least that large. Returns the id of textures[0], the colour attachment of
     * framebuffer 0.
     */
    public int drawFrame(int tex, ByteBuffer noDataBuffer, int w, int h) {
        // Sets itself up lazily on first use with the frame size. Later size changes are not
        // picked up here, because initialized stays true until destroy.
        if (framebuffers == null || !initialized) {
            setSize(w, h);
        }

        GLES20.glUseProgram(programs.get(0).get("program"));
        GlUtil.checkGlError("glUseProgram");
        // Rewound because glVertexAttribPointer reads from the buffer's current position.
        vertexBuffer.position(0);

        int position = programs.get(0).get("position");
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(position);
        texCoordBuffer.position(0);
        int inputTextureCoordinate = programs.get(0).get("inputTextureCoordinate");
        GLES20.glVertexAttribPointer(inputTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
        GLES20.glEnableVertexAttribArray(inputTextureCoordinate);

        if (tex != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, tex);
            GLES20.glUniform1i(programs.get(0).get("inputImageTexture"), 0);
        }

        // Drawing targets framebuffer 0, so the result lands in textures[0] rather than on screen;
        // the viewport uses the stored size, not w and h.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffers[0]);
        GlUtil.checkGlError("glBindFramebuffer");
        GLES20.glViewport(0, 0, width, height);
        // Four vertices drawn as a triangle strip cover the whole quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        if (noDataBuffer != null) {
            GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, noDataBuffer);
        }

        // Unbinds attributes, texture, framebuffer and program, so other code sharing the context
        // starts from the default bindings.
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(inputTextureCoordinate);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glUseProgram(0);

        return textures[0];
    }

    /**
     * Deletes both textures and both framebuffers and nulls the arrays, so a second call does
     * nothing.
     */
    public void releaseFramebuffers() {
        if (textures != null) {
            GLES20.glDeleteTextures(2, textures, 0);
            textures = null;
        }
        if (framebuffers != null) {
            GLES20.glDeleteFramebuffers(2, framebuffers, 0);
            framebuffers = null;
        }
    }

    private void initFramebuffers(final int width, final int height) {
        // Existing objects are released first, so a resize does not keep textures of the old size.
        releaseFramebuffers();
        if (framebuffers == null) {
            framebuffers = new int[2];
            textures = new int[2];
            GLES20.glGenFramebuffers(2, framebuffers, 0);
            GLES20.glGenTextures(2, textures, 0);
            setupTexture(textures[0], framebuffers[0], width, height);
            setupTexture(textures[1], framebuffers[1], width, height);
        }
    }

    /**
     * Allocates an empty RGBA texture of the given size with linear filtering and edge clamping,
     * and attaches it as colour attachment 0 of the framebuffer. It then unbinds both, so the
     * default framebuffer is current again.
     */
    private void setupTexture(final int texture, int framebuffer, int width, int height) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height,
                0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, texture, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    /**
     * Deletes both programs and resets their ids to 0 and the size to 0x0, so a later setSize or
     * drawFrame compiles and allocates everything again; it must run while the context that
     * created these objects is current.
     */
    public final void destroy() {
        initialized = false;
        releaseFramebuffers();
        GLES20.glDeleteProgram(programs.get(0).get("program"));
        GLES20.glDeleteProgram(programs.get(1).get("program"));
        programs.get(0).put("program", 0);
        programs.get(1).put("program", 0);
        width = 0;
        height = 0;
    }
}
