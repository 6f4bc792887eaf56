/*
 * Lets a user report a session. showReportOptions opens an action sheet of six reasons: the first
 * opens a URI from a string resource, and the last opens a text dialog for a custom reason. The
 * four in between are sent at once through addReport, with the sheet index as reason code and
 * empty text. Every report uses the same reportCallback, which shows a toast on success and
 * nothing on error. The custom-reason dialog sets Dialog's private mShowing by reflection so that
 * an empty submit leaves it open.
 */
package com.obtara.easylive.live.livemsg;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.tortavio.live.R;
import com.tortavio.volley.error.VolleyError;
import com.obtara.easylive.api.ApiClient;
import com.obtara.easylive.net.callback.ApiResponseListener;
import com.obtara.easylive.ui.ActionSheet;
import com.obtara.easylive.ui.DialogUtils;
import com.obtara.easylive.ui.widget.ClearEditText;
import com.obtara.easylive.utils.CommonDialog;
import com.obtara.easylive.utils.SchemeRouter;
import com.obtara.easylive.utils.ToastUtil;

import java.lang.reflect.Field;

public class ReportDialog {
    private int sessionId;

    /**
     * The open custom-reason dialog, or null once a button has closed it.
     */
    CommonDialog dialog;
    private Activity activity;

    private int userId;

    public ReportDialog(Activity activity, int sessionId, int userId) {
        this.activity = activity;
        this.sessionId = sessionId;
        this.userId = userId;
    }

    public void showReportOptions() {
        DialogUtils.showActionSheet(activity, null
                , new String[]{"向12318举报", "政治或色情内容"
                        , "广告", "带有人身攻击，辱骂的评论", "发表垃圾评论进行骚扰"
                        , "其它原因"}, null, new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onItemClick(ActionSheet actionSheet, int i) {
                        if (i == 0) {
                            SchemeRouter.handleUri(activity, activity.getString(R.string.report_12318));
                        } else if (i == 5) {
                            showReasonDialog(activity, activity.getString(R.string.reason_title)
                                    , sessionId, reportCallback);
                        } else {
                            // Indices 1 to 4 are sent unchanged as the reason code; for example,
                            // 广告 at index 2 sends 2.
                            ApiClient.getInstance().getUserApi().addReport(this
                                    , sessionId, userId, i, "", reportCallback);
                        }
                    }
                });
    }

    ApiResponseListener<String> reportCallback = new ApiResponseListener<String>() {

        @Override
        public void handleResult(String response, VolleyError error) {
            if(error == null){
                ToastUtil.showShortToast("举报成功");
            }

        }

    };

    private void showReasonDialog(final Context context, String title
            , final int sessionId, final ApiResponseListener<String> listener) {
        LinearLayout scrollLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.el_edit_dialog_layout, null);
        final ClearEditText editText = (ClearEditText) scrollLayout.findViewById(R.id.apply_content);
        dialog = DialogUtils.showConfirmDialog(context, title, scrollLayout, context.getString(R.string.ok),
                context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String reason = editText.getText().toString();
                        // Any non-empty text, spaces included, is submitted with the fixed code 5,
                        // which matches 其它原因's place in the sheet.
                        if (reason.length() > 0) {
                            ApiClient.getInstance().getUserApi().addReport(this
                                    , sessionId, userId, 5, reason, listener);
                            if (ReportDialog.this.dialog != null) {
                                // An earlier empty submit may have left mShowing false, so it is
                                // set back to true first so that dismiss() takes effect.
                                setDialogShowing(ReportDialog.this.dialog, true);
                                ReportDialog.this.dialog.dismiss();
                                ReportDialog.this.dialog = null;
                            }
                        } else {
                            // Setting mShowing false keeps the dialog on screen after this click
                            // so the reason can be typed.
                            setDialogShowing(ReportDialog.this.dialog, false);
                            ToastUtil.showLongToast(context.getString(R.string.empty_reason));
                        }
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (ReportDialog.this.dialog != null) {
                            setDialogShowing(ReportDialog.this.dialog, true);
                            ReportDialog.this.dialog.dismiss();
                            ReportDialog.this.dialog = null;
                        }
                    }
                });
        // Tapping outside cannot close it. Back restores mShowing first, as the buttons do, so it
        // closes the dialog even after an empty submit.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    setDialogShowing((Dialog) d, true);
                }
                // Returning false lets the back key go on to the dialog's default handling, which
                // closes it.
                return false;
            }
        });
    }

    /**
     * 通过反射设置对话框的mShowing状态
     *
     * @param d
     * @param isShow
     */
    protected void setDialogShowing(Dialog d, boolean isShow) {
        try {
            // mShowing is looked up on the dialog class's direct superclass. If it is not declared
            // there, or access fails, the exception is printed and the state stays as it was.
            Field field = d.getClass().getSuperclass().getDeclaredField(
                    "mShowing");
            field.setAccessible(true);
            // mShowing为false时，点击按钮后对话框不会关闭
            field.set(d, isShow);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
