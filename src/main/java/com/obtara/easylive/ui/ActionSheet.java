package com.obtara.easylive.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortavio.live.R;

/**
 * A sheet of text choices that slides up from the bottom of the screen, with an optional title on
 * top and a cancel row at the end. A tap on a choice closes the sheet and reports the choice's
 * index to the listener; the cancel row, back and a touch outside only close it.
 */
public class ActionSheet extends Dialog {

    public interface ActionSheetListener {
        void onItemClick(ActionSheet actionSheet, int index);
    }

    private final ActionSheetListener listener;

    public ActionSheet(Context context, String title, String[] items, String cancelText, ActionSheetListener listener) {
        super(context, R.style.ActionSheet);
        this.listener = listener;
        setContentView(buildContent(context, title, items, cancelText));
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
    }

    private View buildContent(Context context, String title, String[] items, String cancelText) {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.parseColor("#F2F2F2"));

        if (!TextUtils.isEmpty(title)) {
            TextView titleView = createRow(context, title, 13, Color.GRAY);
            titleView.setClickable(false);
            root.addView(titleView);
            root.addView(createDivider(context));
        }
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                final int index = i;
                TextView row = createRow(context, items[i], 16, Color.BLACK);
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The sheet is closed first, so the listener may open another dialog.
                        dismiss();
                        if (listener != null) {
                            listener.onItemClick(ActionSheet.this, index);
                        }
                    }
                });
                root.addView(row);
                if (i < items.length - 1) {
                    root.addView(createDivider(context));
                }
            }
        }

        TextView cancel = createRow(context, TextUtils.isEmpty(cancelText) ? context.getString(R.string.cancel) : cancelText, 16, Color.BLACK);
        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(context, 50));
        cancelParams.topMargin = dp(context, 8);
        cancel.setLayoutParams(cancelParams);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        root.addView(cancel);
        return root;
    }

    private static TextView createRow(Context context, CharSequence text, int textSizeSp, int textColor) {
        TextView row = new TextView(context);
        row.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(context, 50)));
        row.setGravity(Gravity.CENTER);
        row.setBackgroundColor(Color.WHITE);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        row.setTextColor(textColor);
        row.setText(text);
        row.setClickable(true);
        return row;
    }

    private static View createDivider(Context context) {
        View divider = new View(context);
        divider.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        divider.setBackgroundColor(Color.parseColor("#E5E5E5"));
        return divider;
    }

    private static int dp(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
