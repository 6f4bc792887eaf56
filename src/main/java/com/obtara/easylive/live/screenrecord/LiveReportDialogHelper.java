/*
 * Shows a sheet of report choices loaded from a string array and sends a report for the chosen
 * index. Index 4 instead opens a text dialog, and its OK button sends index 4 with the typed
 * reason. Each call builds its own helper, whose activity, ids and reasonDialog fields are shared
 * by the listeners created later. Whether the reason dialog closes after a button click is steered
 * by writing its private showing flag through reflection.
 */
package com.obtara.easylive.live.screenrecord;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.tortavio.live.R;
import com.obtara.easylive.api.ApiClient;
import com.obtara.easylive.api.ApiObserver2;
import com.obtara.easylive.api.RxTransformers;
import com.obtara.easylive.base.BaseActivity;
import com.obtara.easylive.model.user.BaseCommonResponse;
import com.obtara.easylive.ui.ActionSheet;
import com.obtara.easylive.ui.DialogUtils;
import com.obtara.easylive.ui.widget.ClearEditText;
import com.obtara.easylive.utils.CommonDialog;
import com.obtara.easylive.utils.ToastUtil;

import java.lang.reflect.Field;

public class LiveReportDialogHelper {
    private int targetId;
    private int liveId;
    CommonDialog reasonDialog;
    private BaseActivity activity;
    private LiveReportDialogHelper(){

    }

    public static void showReportDialog(final BaseActivity activity, final int targetId, final int liveId){
        // A new helper is made for each call, so several report flows never share a reasonDialog.
        final LiveReportDialogHelper helper = new LiveReportDialogHelper();
        helper.activity = activity;
        helper.targetId = targetId;
        helper.liveId = liveId;
        DialogUtils.showActionSheet(activity, null, activity.getResources().getStringArray(R.array.report_gallery), null, new ActionSheet.ActionSheetListener() {
            @Override
            public void onItemClick(ActionSheet actionSheet, int index) {
                if(index == 4) {
                    // ask for a written reason
                    helper.showReasonDialog(activity, activity.getString(R.string.reason_title), targetId);
                }else {
                    // Every index other than 4 is sent as the report code with an empty reason;
                    // for example, tapping index 1 reports code 1 with "".
                    ApiClient.getInstance().getUserWorkApi()
                            .reportIllegality(targetId, index, liveId, "")
                            .compose(RxTransformers.<BaseCommonResponse>bindTag(activity.getTag()))
                            .subscribe(new ApiObserver2<BaseCommonResponse>() {
                                @Override
                                public void onSuccess(BaseCommonResponse response) {
                                    ToastUtil.showShortToast("感谢您的举报，我们会尽快核实处理，火星有您更精彩");
                                }
                            });
                }
            }
        });
    }
    /**
     * The returned dialog is stored in reasonDialog so the button and key listeners can change its
     * flag and dismiss it.
     */
    private void showReasonDialog(final Context context, final String title, final int targetId) {
        LinearLayout layout = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.el_edit_dialog_layout, null);
        final ClearEditText reasonInput = (ClearEditText) layout.findViewById(R.id.apply_content);
        reasonDialog = DialogUtils.showCustomDialog(context, title, layout,
                context.getString(R.string.ok),
                context.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The reason is read at click time from the inflated apply_content field,
                        // not when the dialog is built.
                        String reason = reasonInput.getText().toString();
                        // Only a zero-length reason is rejected; a reason made only of spaces has
                        // length above zero and is sent.
                        if (reason.length() > 0) {
                            ApiClient.getInstance().getUserWorkApi()
                                    .reportIllegality(LiveReportDialogHelper.this.targetId, 4, liveId, reason)
                                    .compose(RxTransformers.<BaseCommonResponse>bindTag(activity.getTag()))
                                    .subscribe(new ApiObserver2<BaseCommonResponse>() {
                                        @Override
                                        public void onSuccess(BaseCommonResponse response) {
                                            ToastUtil.showShortToast("感谢您的举报，我们会尽快核实处理，火星有您更精彩");
                                        }
                                    });
                            // The flag is set back to true before dismiss, because an earlier
                            // empty submit may have left it false. The field is then cleared so
                            // later clicks see null and do nothing.
                            if (reasonDialog != null) {
                                setDialogShowing(reasonDialog, true);
                                reasonDialog.dismiss();
                                reasonDialog = null;
                            }
                        } else {
                            // The flag is left false so that a dismissal following this click
                            // skips closing, and the user can still type a reason.
                            setDialogShowing(reasonDialog, false);
                            ToastUtil.showLongToast(context.getString(R.string.empty_reason));
                        }
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel restores the flag in the same way, so it closes even after an
                        // empty submit.
                        if (reasonDialog != null) {
                            setDialogShowing(reasonDialog, true);
                            reasonDialog.dismiss();
                            reasonDialog = null;
                        }

                    }
                });
        // Outside touches don't close the reason dialog. Back restores the showing flag first, as
        // the buttons do, so it closes the dialog even after an empty submit.
        reasonDialog.setCanceledOnTouchOutside(false);
        reasonDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    setDialogShowing((Dialog) dialog, true);
                }
                // Returning false leaves the back key unconsumed, so the dialog's own back
                // handling still runs.
                return false;
            }
        });
    }
    // Sets the dialog's private mShowing flag so a button click can keep it open or let it close
    private void setDialogShowing(Dialog dialog, boolean shown) {
        try {
            // The field is looked up only on the direct superclass of the dialog's runtime class.
            // If that class does not declare mShowing, the exception is caught and printed, and
            // the flag stays unchanged.
            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            field.set(dialog, shown);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
