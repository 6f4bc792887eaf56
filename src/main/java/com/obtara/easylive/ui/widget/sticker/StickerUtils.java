package com.obtara.easylive.ui.widget.sticker;

import android.app.Activity;
import android.graphics.Point;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;

/**
 * Where sticker resources live and how big a sticker is drawn.
 * <p>
 * A sticker's resources are in the assets under {@code stickers/<id>/}: a {@code config.json}
 * naming the image ({@code imageName}, drawn from {@code <imageName>.png}, with an optional sound
 * {@code <imageName>.mp3}) and how long it shows ({@code durationInSec}).
 */
public class StickerUtils {

    static final String STICKER_ROOT = "stickers";

    /**
     * A sticker's base size: a third of the screen width, square.
     */
    public static Point getStickerSize(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int side = metrics.widthPixels / 3;
        return new Point(side, side);
    }

    /**
     * The asset directory of the sticker named by an icon url or a sticker id: the last path
     * segment without its extension.
     */
    public static String resolvePath(String icon) {
        if (TextUtils.isEmpty(icon)) {
            return STICKER_ROOT + "/";
        }
        String name = Uri.parse(icon).getLastPathSegment();
        if (name == null) {
            name = icon;
        }
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        return STICKER_ROOT + "/" + name;
    }
}
