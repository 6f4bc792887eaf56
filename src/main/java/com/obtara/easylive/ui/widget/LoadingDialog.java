/*
 * Shows a modal loading indicator with an optional message. The constructor inflates and sizes the
 * layout, and setMessage toggles the text. show does nothing for a missing or finishing activity,
 * and it logs a RuntimeException from the window instead of throwing it.
 */
package com.obtara.easylive.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tortavio.base.R;
import com.obtara.easylive.config.Logger;
import com.obtara.easylive.utils.DeviceUtils2;

public class LoadingDialog extends Dialog {

    private Context context;
    private View view;
    private TextView messageView;

    public LoadingDialog(Context context) {
        super(context, R.style.dialog_loading_style);
        this.context = context;

        view = getLayoutInflater().inflate(R.layout.el_dialog_loading, null);
        messageView = (TextView) view.findViewById(R.id.loading_message);
        // A third of the screen width is used for both minimum sides, so a screen 1080 pixels wide
        // gives a view of at least 360 by 360.
        int minSize = DeviceUtils2.getScreenSize(context).x / 3;
        view.setMinimumHeight(minSize);
        view.setMinimumWidth(minSize);
        setContentView(view);
    }

    public void setMessage(final CharSequence message) {
        // Null or empty text hides the message row entirely instead of showing a blank line.
        if (TextUtils.isEmpty(message)) {
            messageView.setVisibility(View.GONE);
        } else {
            if (messageView.getVisibility() != View.VISIBLE) {
                messageView.setVisibility(View.VISIBLE);
            }
            messageView.setText(message);
        }
    }

    @Override
    public void show() {
        try {
            // Any non-null context that is not an Activity passes this check; only a null context
            // or a finishing Activity is skipped.
            if (isActivityGone(context))
                return;
            if (!isShowing()) {
                super.show();
            }
        } catch (RuntimeException ex) {
            Logger.e("LoadingDialog_show", ex.getMessage());
        }
    }

    public static boolean isActivityGone(Context context) {
        return context == null || (context instanceof Activity && ((Activity) context).isFinishing());
    }
}
