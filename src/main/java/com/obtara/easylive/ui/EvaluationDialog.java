package com.obtara.easylive.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.obtara.easylive.utils.CommonDialog;
import com.obtara.easylive.utils.PrefsUtil;
import com.tortavio.live.R;

/**
 * Asks the user to rate the app in the app market. Going to rate opens the app's market page and
 * remembers it under "market_evaluate_dialog", so the dialog is not offered again.
 */
public class EvaluationDialog {

    private static final String MARKET_KEY = "market_evaluate_dialog";

    private final Activity activity;
    private CommonDialog dialog;

    public EvaluationDialog(final Activity activity) {
        this.activity = activity;
        CommonDialog.Builder builder = new CommonDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.evaluation_title));
        builder.setContent(activity.getString(R.string.evaluation_content));
        builder.setConfirmButton(activity.getString(R.string.evaluation_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                PrefsUtil.putBoolean(MARKET_KEY, true);
                openMarket();
            }
        });
        builder.setCancelButton(activity.getString(R.string.evaluation_cancel), null);
        dialog = builder.build();
    }

    private void openMarket() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No market app on the device.
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }
}
