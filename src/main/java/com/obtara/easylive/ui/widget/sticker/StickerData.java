package com.obtara.easylive.ui.widget.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.gson.Gson;
import com.obtara.easylive.utils.AppContextHolder;

import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * A sticker ready to be drawn: its asset directory, its config and image, its base size and its
 * placement (center as a fraction of the view, scale, angle, flip). Built from a sticker id or
 * from an asset directory; {@link #isValid()} tells whether the resources could be read.
 */
public class StickerData {

    public interface OnHideListener {
        void onHide();
    }

    /** The contents of a sticker's config.json. */
    public static class Config {
        public String imageName;
        public float durationInSec;
    }

    private final String stickerId;
    private final String dir;
    private final int baseWidth;
    private final int baseHeight;
    private final float density;
    private Config config;
    private Bitmap bitmap;
    private OnHideListener onHideListener;

    // Placement: the center as a fraction of the view size, the scale, the angle in degrees.
    float centerX = 0.5f;
    float centerY = 0.5f;
    float scale = 1f;
    float angle = 0f;
    boolean flipped = false;

    public StickerData(String idOrDir, int width, int height, float density) {
        this.dir = idOrDir != null && idOrDir.contains("/") ? idOrDir : StickerUtils.resolvePath(idOrDir);
        this.stickerId = dir.substring(dir.lastIndexOf('/') + 1);
        this.baseWidth = width;
        this.baseHeight = height;
        this.density = density;
        load(AppContextHolder.getContext());
    }

    private void load(Context context) {
        if (context == null) {
            return;
        }
        try (InputStream in = context.getAssets().open(dir + "/config.json")) {
            config = new Gson().fromJson(new InputStreamReader(in, "UTF-8"), Config.class);
        } catch (Exception e) {
            config = null;
            return;
        }
        if (config == null || config.imageName == null) {
            return;
        }
        try (InputStream in = context.getAssets().open(dir + "/" + config.imageName + ".png")) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            bitmap = null;
        }
    }

    public boolean isValid() {
        return config != null && bitmap != null;
    }

    public String getDir() {
        return dir;
    }

    public String getStickerId() {
        return stickerId;
    }

    public Config getConfig() {
        return config;
    }

    Bitmap getBitmap() {
        return bitmap;
    }

    int getBaseWidth() {
        return baseWidth;
    }

    int getBaseHeight() {
        return baseHeight;
    }

    float getDensity() {
        return density;
    }

    public void setOnHideListener(OnHideListener listener) {
        this.onHideListener = listener;
    }

    OnHideListener getOnHideListener() {
        return onHideListener;
    }

    /**
     * Places the sticker as another user placed it.
     *
     * @param angle   rotation in degrees
     * @param pointX  center x as a fraction of the view width
     * @param pointY  center y as a fraction of the view height
     * @param scale   size relative to the base size
     * @param flipped 1 when mirrored
     */
    public void applyTransform(float angle, float pointX, float pointY, float scale, int flipped) {
        this.angle = angle;
        this.centerX = pointX;
        this.centerY = pointY;
        this.scale = scale <= 0 ? 1f : scale;
        this.flipped = flipped == 1;
    }
}
