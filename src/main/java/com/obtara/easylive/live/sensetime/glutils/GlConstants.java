package com.obtara.easylive.live.sensetime.glutils;

/**
 * Quad and texture coordinates for drawing a full-viewport triangle strip, and the texture
 * coordinates for a frame rotated by 0, 90, 180 or 270 degrees, optionally flipped.
 */
public class GlConstants {

    /**
     * Full-viewport quad, (x, y) per vertex: bottom-left, bottom-right, top-left, top-right.
     */
    public static final float[] VERTEX_COORDS = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };

    /**
     * Texture coordinates matching VERTEX_COORDS for an unrotated image stored top row first.
     */
    public static final float[] TEXTURE_COORDS = {
            0.0f, 1.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f,
    };

    private static final float[] TEXTURE_ROTATED_90 = {
            1.0f, 1.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            0.0f, 0.0f,
    };

    private static final float[] TEXTURE_ROTATED_180 = {
            1.0f, 0.0f,
            0.0f, 0.0f,
            1.0f, 1.0f,
            0.0f, 1.0f,
    };

    private static final float[] TEXTURE_ROTATED_270 = {
            0.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 0.0f,
            1.0f, 1.0f,
    };

    /**
     * @param rotation       degrees, one of 0, 90, 180, 270 (others count as 0)
     * @param flipHorizontal mirror left and right
     * @param flipVertical   mirror top and bottom
     * @return a new array of 8 texture coordinates
     */
    public static float[] getRotatedTextureCoords(int rotation, boolean flipHorizontal, boolean flipVertical) {
        float[] base;
        switch (rotation) {
            case 90:
                base = TEXTURE_ROTATED_90;
                break;
            case 180:
                base = TEXTURE_ROTATED_180;
                break;
            case 270:
                base = TEXTURE_ROTATED_270;
                break;
            default:
                base = TEXTURE_COORDS;
                break;
        }
        float[] result = base.clone();
        for (int i = 0; i < result.length; i += 2) {
            if (flipHorizontal) {
                result[i] = flip(result[i]);
            }
            if (flipVertical) {
                result[i + 1] = flip(result[i + 1]);
            }
        }
        return result;
    }

    private static float flip(float value) {
        return value == 0.0f ? 1.0f : 0.0f;
    }
}
