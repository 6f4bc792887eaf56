/*
 * Callback that fills an image view, a title view and a subtitle view.
 */
package com.obtara.easylive.model.live;

import android.widget.ImageView;
import android.widget.TextView;

public interface ImageTextRenderer {
    void setImage(ImageView view);

    void setText(TextView view);

    void setSubtext(TextView view);
}
