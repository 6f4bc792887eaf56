package com.obtara.easylive.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.tortavio.live.R;
import com.obtara.easylive.utils.CommonDialog;

/**
 * The app's dialogs in one place.
 * <p>
 * The show* methods build a {@link CommonDialog} (title, message or custom content, a confirm and
 * an optional cancel button), show it and return it. A confirm button runs its listener and then
 * closes the dialog; a cancel button closes the dialog and then runs its listener. An empty title
 * hides the title row. Without a context nothing is shown and null is returned.
 * <p>
 * The create and build methods only build a plain {@link Dialog} around a view; the caller shows it.
 */
public class DialogUtils {

    // ---- message dialogs with a single OK button ----

    public static CommonDialog showMessageDialog(Context context, String message) {
        return showMessageDialog(context, message, null, null);
    }

    public static CommonDialog showMessageDialog(Context context, String message, String title, DialogInterface.OnClickListener okListener) {
        return show(context, message, title, null, okText(context), okListener, null, null, true, Gravity.CENTER);
    }

    public static CommonDialog showAlertDialog(Context context, String message) {
        return showMessageDialog(context, message);
    }

    public static CommonDialog showAlertDialog(Context context, String message, String title) {
        return showMessageDialog(context, message, title, null);
    }

    public static CommonDialog showAlertDialog(Context context, String message, String title, DialogInterface.OnClickListener okListener) {
        return showMessageDialog(context, message, title, okListener);
    }

    public static CommonDialog showAlertDialog(Context context, String message, String title, boolean cancelable, DialogInterface.OnClickListener okListener) {
        return show(context, message, title, null, okText(context), okListener, null, null, cancelable, Gravity.CENTER);
    }

    public static CommonDialog showAlertDialog(Context context, String message, String title, String okText, DialogInterface.OnClickListener okListener) {
        return show(context, message, title, null, okText, okListener, null, null, true, Gravity.CENTER);
    }

    public static CommonDialog showAlertDialog(Context context, String message, String title, View contentView, String cancelText, String confirmText,
                                               boolean cancelable, DialogInterface.OnClickListener cancelListener, DialogInterface.OnClickListener confirmListener) {
        return show(context, message, title, contentView, confirmText, confirmListener, cancelText, cancelListener, cancelable, Gravity.CENTER);
    }

    public static CommonDialog showAlert(Context context, String message) {
        return showMessageDialog(context, message);
    }

    public static CommonDialog showAlert(Context context, String message, String title) {
        return showMessageDialog(context, message, title, null);
    }

    public static CommonDialog showMessage(Context context, String message) {
        return showMessageDialog(context, message);
    }

    public static CommonDialog showTipDialog(Context context, String message) {
        return showMessageDialog(context, message);
    }

    public static CommonDialog showDialogWithButton(Context context, String message, String title, String okText, DialogInterface.OnClickListener okListener) {
        return showAlertDialog(context, message, title, okText, okListener);
    }

    public static CommonDialog showOptionDialog(Context context, String message, String title, String okText, boolean cancelable, DialogInterface.OnClickListener okListener) {
        return show(context, message, title, null, okText, okListener, null, null, cancelable, Gravity.CENTER);
    }

    /**
     * A longer text (rules, a guide) aligned with the given gravity, with one OK button.
     */
    public static CommonDialog showGuideDialog(Context context, String content, int gravity, String title, DialogInterface.OnClickListener okListener) {
        return show(context, content, title, null, okText(context), okListener, null, null, true, gravity);
    }

    public static CommonDialog showRulesDialog(Context context, String rules, int gravity, String title) {
        return showGuideDialog(context, rules, gravity, title, null);
    }

    // ---- confirm dialogs with confirm and cancel buttons ----

    public static CommonDialog showConfirmDialog(Context context, String message, String title,
                                                 DialogInterface.OnClickListener confirmListener, DialogInterface.OnClickListener cancelListener) {
        return show(context, message, title, null, okText(context), confirmListener, cancelText(context), cancelListener, true, Gravity.CENTER);
    }

    public static CommonDialog showConfirmDialog(Context context, String message, String title, boolean cancelable, DialogInterface.OnClickListener confirmListener) {
        return show(context, message, title, null, okText(context), confirmListener, null, null, cancelable, Gravity.CENTER);
    }

    public static CommonDialog showConfirmDialog(Context context, String message, String title, String confirmText, String cancelText,
                                                 DialogInterface.OnClickListener confirmListener, DialogInterface.OnClickListener cancelListener) {
        return show(context, message, title, null, confirmText, confirmListener, cancelText, cancelListener, true, Gravity.CENTER);
    }

    public static CommonDialog showConfirmDialog(Context context, String message, String title, String confirmText, String cancelText,
                                                 DialogInterface.OnClickListener confirmListener, DialogInterface.OnClickListener cancelListener, boolean cancelable) {
        return show(context, message, title, null, confirmText, confirmListener, cancelText, cancelListener, cancelable, Gravity.CENTER);
    }

    /**
     * A confirm dialog whose content is a custom view instead of a message.
     */
    public static CommonDialog showConfirmDialog(Context context, String title, View contentView, String confirmText, String cancelText,
                                                 DialogInterface.OnClickListener confirmListener, DialogInterface.OnClickListener cancelListener) {
        return show(context, null, title, contentView, confirmText, confirmListener, cancelText, cancelListener, true, Gravity.CENTER);
    }

    public static CommonDialog showConfirmDialog(Context context, String message, String title, View contentView, String cancelText, String confirmText,
                                                 boolean cancelable, DialogInterface.OnClickListener cancelListener, DialogInterface.OnClickListener confirmListener) {
        return show(context, message, title, contentView, confirmText, confirmListener, cancelText, cancelListener, cancelable, Gravity.CENTER);
    }

    public static CommonDialog showChoiceDialog(Context context, String message, String title, String confirmText, String cancelText,
                                                DialogInterface.OnClickListener confirmListener, DialogInterface.OnClickListener cancelListener) {
        return showConfirmDialog(context, message, title, confirmText, cancelText, confirmListener, cancelListener);
    }

    public static CommonDialog showCustomButtonDialog(Context context, String message, String title, String confirmText, String cancelText,
                                                      DialogInterface.OnClickListener confirmListener, DialogInterface.OnClickListener cancelListener) {
        return showConfirmDialog(context, message, title, confirmText, cancelText, confirmListener, cancelListener);
    }

    public static CommonDialog showCustomDialog(Context context, String title, View contentView, String confirmText, String cancelText,
                                                DialogInterface.OnClickListener confirmListener, DialogInterface.OnClickListener cancelListener) {
        return showConfirmDialog(context, title, contentView, confirmText, cancelText, confirmListener, cancelListener);
    }

    public static CommonDialog showDialog(Context context, String message) {
        return showMessageDialog(context, message);
    }

    public static CommonDialog showDialog(Context context, String message, String title, DialogInterface.OnClickListener okListener) {
        return showMessageDialog(context, message, title, okListener);
    }

    public static CommonDialog showDialog(Context context, String message, String title,
                                          DialogInterface.OnClickListener confirmListener, DialogInterface.OnClickListener cancelListener) {
        return showConfirmDialog(context, message, title, confirmListener, cancelListener);
    }

    public static CommonDialog showDialog(Context context, String message, String title, boolean cancelable, DialogInterface.OnClickListener okListener) {
        return showConfirmDialog(context, message, title, cancelable, okListener);
    }

    public static CommonDialog showDialog(Context context, String message, String title, String okText, boolean cancelable, DialogInterface.OnClickListener okListener) {
        return showOptionDialog(context, message, title, okText, cancelable, okListener);
    }

    public static CommonDialog showDialog(Context context, String message, String title, String confirmText, String cancelText,
                                          DialogInterface.OnClickListener confirmListener, DialogInterface.OnClickListener cancelListener) {
        return showConfirmDialog(context, message, title, confirmText, cancelText, confirmListener, cancelListener);
    }

    public static CommonDialog showDialog(Context context, String message, String title, View contentView, String cancelText, String confirmText,
                                          boolean cancelable, DialogInterface.OnClickListener cancelListener, DialogInterface.OnClickListener confirmListener) {
        return showConfirmDialog(context, message, title, contentView, cancelText, confirmText, cancelable, cancelListener, confirmListener);
    }

    /**
     * A dialog with a custom view and one button, not shown yet.
     */
    public static CommonDialog createCommonDialog(Activity activity, String title, View contentView, String buttonText, DialogInterface.OnClickListener buttonListener) {
        return build(activity, null, title, contentView, buttonText, buttonListener, null, null, false, Gravity.CENTER);
    }

    // ---- action sheets ----

    public static ActionSheet showActionSheet(Context context, String[] items, ActionSheet.ActionSheetListener listener) {
        return showActionSheet(context, null, items, null, listener);
    }

    public static ActionSheet showActionSheet(Context context, String title, String[] items, String cancelText, ActionSheet.ActionSheetListener listener) {
        if (CommonDialog.isContextInvalid(context)) {
            return null;
        }
        ActionSheet sheet = new ActionSheet(context, title, items, cancelText, listener);
        sheet.show();
        return sheet;
    }

    // ---- plain dialogs around a view, not shown ----

    public static Dialog createDialog(Context context, View view) {
        return createDialog(context, view, true);
    }

    /**
     * A centered dialog without frame or title whose whole content is the given view.
     */
    public static Dialog createDialog(Context context, View view, boolean cancelable) {
        Dialog dialog = new Dialog(context, R.style.mydialog_style);
        detach(view);
        dialog.setContentView(view);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        return dialog;
    }

    public static Dialog buildDialog(Context context, View view) {
        return createDialog(context, view, true);
    }

    public static Dialog buildCustomDialog(Context context, View view, boolean cancelable) {
        return createDialog(context, view, cancelable);
    }

    public static Dialog createCustomViewDialog(Context context, View view, boolean cancelable) {
        return createDialog(context, view, cancelable);
    }

    /**
     * A dialog across the bottom of the screen, full width, sliding up.
     */
    public static Dialog createBottomDialog(Context context, View view) {
        Dialog dialog = new Dialog(context, R.style.ActionSheet);
        detach(view);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
        return dialog;
    }

    public static Dialog createSheetDialog(Context context, View view) {
        return createBottomDialog(context, view);
    }

    /**
     * A bottom dialog around the view, shown at once.
     */
    public static Dialog showCustomDialog(Context context, View view) {
        Dialog dialog = createBottomDialog(context, view);
        if (!CommonDialog.isContextInvalid(context)) {
            dialog.show();
        }
        return dialog;
    }

    // ---- internals ----

    private static CommonDialog show(Context context, String message, String title, View contentView,
                                     String confirmText, DialogInterface.OnClickListener confirmListener,
                                     String cancelText, DialogInterface.OnClickListener cancelListener,
                                     boolean cancelable, int gravity) {
        CommonDialog dialog = build(context, message, title, contentView, confirmText, confirmListener, cancelText, cancelListener, cancelable, gravity);
        if (dialog != null) {
            dialog.show();
        }
        return dialog;
    }

    private static CommonDialog build(Context context, String message, String title, View contentView,
                                      String confirmText, DialogInterface.OnClickListener confirmListener,
                                      String cancelText, DialogInterface.OnClickListener cancelListener,
                                      boolean cancelable, int gravity) {
        if (context == null) {
            return null;
        }
        CommonDialog.Builder builder = new CommonDialog.Builder(context);
        builder.setTitle(title);
        builder.setContent(message);
        builder.setGravity(gravity);
        if (contentView != null) {
            detach(contentView);
            builder.setCustomView(contentView);
        }
        builder.setCancelable(cancelable);
        // A confirm button is always there; with no text of its own it says OK.
        builder.setConfirmButton(confirmText != null ? confirmText : okText(context), confirmListener);
        if (cancelText != null) {
            builder.setCancelButton(cancelText, cancelListener);
        }
        return builder.build();
    }

    private static void detach(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    private static String okText(Context context) {
        return context == null ? null : context.getString(R.string.ok);
    }

    private static String cancelText(Context context) {
        return context == null ? null : context.getString(R.string.cancel);
    }
}
