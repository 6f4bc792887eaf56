/*
 * Shows two dialogs for ending a PK: an interrupt dialog with both anchors' header photos and the
 * opponent's nickname, and a confirm dialog whose title is chosen by type. Each dialog and its
 * binding are inflated on first use and then reused. Tapping the interrupt dialog opens the
 * confirm dialog, which first dismisses both; confirming dismisses it and passes the click on to
 * the listener given to setConfirmListener. Both show methods return early when the activity is
 * not valid.
 */
package com.obtara.easylive.live.pkdialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.databinding.DataBindingUtil;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.tortavio.blankj.utilcode.util.ActivityUtils;
import com.tortavio.live.R;
import com.tortavio.live.databinding.ElDialogInterruptPkBinding;
import com.tortavio.live.databinding.ElDialogInterruptPkConfirmBinding;
import com.obtara.easylive.model.SessionInfo;
import com.obtara.easylive.model.mc.MCUser;
import com.obtara.easylive.ui.DialogUtils;
import com.obtara.easylive.utils.ResourceUtils;
import com.obtara.easylive.utils.SizeUtils;

public class InterruptPkDialog {

    private final Activity activity;
    private ElDialogInterruptPkBinding interruptBinding;
    private ElDialogInterruptPkConfirmBinding confirmBinding;
    /**
     * Called from the confirm button without a null check, so it must be set before the confirm
     * dialog can be confirmed.
     */
    private View.OnClickListener confirmListener;

    private Dialog interruptDialog;
    private Dialog confirmDialog;

    public InterruptPkDialog(Activity activity) {
        this.activity = activity;
    }

    public void setConfirmListener(View.OnClickListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    /**
     * type is passed on to the confirm dialog, where 3 selects the punish title.
     */
    public void showInterruptDialog(SessionInfo sessionInfo, MCUser mcUser, final int type) {
        if (!ActivityUtils.isActivityValid(activity)) {
            return;
        }

        if (interruptDialog == null) {
            Context context = activity;
            LayoutInflater from = LayoutInflater.from(context);
            interruptBinding = DataBindingUtil.inflate(from, R.layout.el_dialog_interrupt_pk, null, false);
            interruptDialog = DialogUtils.createDialog(activity, interruptBinding.getRoot());
            interruptDialog.getWindow().getAttributes().height = SizeUtils.dip2px(190f);
        }
        // Rebound on every call, so the confirm dialog opened from here uses this call's type
        // rather than the type from the first show.
        interruptBinding.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirmDialog(R.string.el_dialog_interrupt_pk_confirm_finish, type);
            }
        });
        // The opponent image is reset to the default header before the binding receives the new
        // opponent's photo.
        interruptBinding.elDialogInterruptPkOtherHeaderPhoto.setImageResource(R.drawable.el_default_header);
        interruptBinding.setMyHeaderImg(sessionInfo.getAnchorinfo().getHeadPhoto());
        interruptBinding.setOtherHeaderImg(mcUser.headphoto);
        interruptBinding.setOtherNickname(mcUser.nickname_blob);
        interruptDialog.show();
    }

    public void showConfirmDialog(int confirmTextId, int type) {
        if (!ActivityUtils.isActivityValid(activity)) {
            return;
        }

        // Dismissing both first means the interrupt dialog closes when the confirm dialog opens.
        dismissAll();

        if (confirmDialog == null) {
            Context context = activity;
            LayoutInflater from = LayoutInflater.from(context);

            confirmBinding = DataBindingUtil.inflate(from, R.layout.el_dialog_interrupt_pk_confirm, null, false);
            confirmDialog = DialogUtils.createDialog(activity, confirmBinding.getRoot());
            WindowManager.LayoutParams attributes = confirmDialog.getWindow().getAttributes();
            attributes.height = SizeUtils.dip2px(160f);
            attributes.width = SizeUtils.dip2px(278f);
            attributes.gravity = Gravity.CENTER;
        }

        //type返回3，pk惩罚提示
        confirmBinding.elTempTitle.setText(ResourceUtils.getString(type == 3 ? R.string.el_dialog_interrupt_pk_punish_confirm_titile : R.string.el_dialog_interrupt_pk_confirm_titile));
        // An id of 0 or less leaves the confirm text as it is, from the layout or from an earlier
        // call.
        if (confirmTextId > 0) {
            confirmBinding.setConfirmText(ResourceUtils.getString(confirmTextId));
        }
        confirmBinding.setListener(new InterruptConfirmListener() {
            @Override
            public void onConfirm(View v) {
                confirmDialog.dismiss();
                confirmListener.onClick(v);
            }

            @Override
            public void onCancel(View v) {
                confirmDialog.dismiss();
            }
        });
        confirmDialog.show();
    }

    /**
     * Reports only the interrupt dialog; a showing confirm dialog does not count.
     */
    public boolean isShowing() {
        return interruptDialog != null && interruptDialog.isShowing();
    }

    public void dismissAll() {
        if (interruptDialog != null) {
            interruptDialog.dismiss();
        }
        if (confirmDialog != null) {
            confirmDialog.dismiss();
        }
    }

    public interface InterruptConfirmListener {
        void onConfirm(View v);
        void onCancel(View v);

    }
}
