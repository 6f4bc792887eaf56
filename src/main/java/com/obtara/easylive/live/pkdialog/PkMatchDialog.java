/*
 * Shows a reusable dialog while a PK match is pending. The dialog is built on the first valid
 * show, using the current user's header photo and the click listener passed to the constructor.
 * Later shows reuse it, so that photo and listener stay fixed. dismiss does nothing before the
 * first show.
 */
package com.obtara.easylive.live.pkdialog;

import android.app.Activity;
import android.app.Dialog;
import android.databinding.DataBindingUtil;
import android.view.LayoutInflater;
import android.view.View;

import com.tortavio.blankj.utilcode.util.ActivityUtils;
import com.tortavio.live.R;
import com.tortavio.live.databinding.ElPkModeMatchDialogBinding;
import com.obtara.easylive.config.Logger;
import com.obtara.easylive.global.UserSession;
import com.obtara.easylive.ui.DialogUtils;

public class PkMatchDialog {

    private final Activity activity;
    private Dialog dialog;
    private View.OnClickListener clickListener;

    public PkMatchDialog(Activity activity, View.OnClickListener listener) {
        this.activity = activity;
        this.clickListener = listener;
    }

    public void dismiss() {
        Logger.debug("dismissDialog"," mMatchDialog  dismiss");
         if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void show() {
        if (!ActivityUtils.isActivityValid(activity)) {
            return;
        }

        // Binding values are set only here, so changes to the user's photo after the first show
        // are not reflected.
        if (dialog == null) {
            ElPkModeMatchDialogBinding dialogBinding = DataBindingUtil.inflate(LayoutInflater.from(activity),
                    R.layout.el_pk_mode_match_dialog, null, false);
            dialogBinding.setListener(clickListener);
            dialogBinding.setHeaderPhoto(UserSession.getUserInfo().getHeadPhoto());
            dialog = DialogUtils.createDialog(activity, dialogBinding.getRoot());
        }

        dialog.show();
    }
}
