/*
 * Shows a centred consent dialog that the user cannot dismiss by tapping outside, cancelling or
 * pressing keys. Its text holds two clickable ranges whose links go to the registered listener.
 * The OK button closes the dialog and records a preference flag. The cancel view only notifies the
 * listener and leaves any closing to the caller.
 */
package com.obtara.easylive.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.tortavio.base.R;
import com.obtara.easylive.utils.PrefsUtil;
import com.obtara.easylive.utils.SizeUtils;

public class SecretDialog extends Dialog {

    private TextView okButton;
    /**
     * May be null. The cancel view and link spans then do nothing when tapped.
     */
    private SecretDialogListener listener;

    public SecretDialog(Context context) {
        super(context);
        setupWindow();
        initViews();
    }

    private void setupWindow() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.x = 0;
        // Fixes the width at 320dp converted to pixels, while the height follows the content.
        params.width = SizeUtils.dip2px(320.0F);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        // A BitmapDrawable with no bitmap draws nothing, so only the layout's own background shows
        // behind the content.
        getWindow().setBackgroundDrawable(new BitmapDrawable());
        onWindowAttributesChanged(params);
        setCanceledOnTouchOutside(false);
        // Together with the outside-touch setting, this stops the dialog from closing unless the
        // OK button is pressed.
        setCancelable(false);
    }

    private void initViews() {
        setContentView(R.layout.el_live_layout_secret_dialog);

        TextView content = findViewById(R.id.live_secret_content_other);
        okButton = findViewById(R.id.live_secret_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The flag is saved asynchronously after dismissal under the key "secret_dialog",
                // so a read made straight away may not see it yet.
                PrefsUtil.putBooleanAsync("secret_dialog", true);
            }
        });

        View cancel = findViewById(R.id.live_secret_cancel);
        // Unlike OK, this leaves the dialog open.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onCancel();
                }
            }
        });

        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append("\u5982\u60a8\u540c\u610f\u300a\u706b\u661f\u670d\u52a1\u6761\u6b3e\u300b\u548c\u300a\u7528\u6237\u9690\u79c1\u653f\u7b56\u300b\n\u5185\u7684\u6240\u6709\u6761\u6b3e\uff0c\u8bf7\u60a8\u70b9\u51fb\u3010\u6211\u77e5\u9053\u4e86\u3011\u5f00\u59cb\u4f7f\u7528\n\u6211\u4eec\u7684\u4ea7\u54c1\u548c\u670d\u52a1\u3002");
        UrlSpan serviceSpan = new UrlSpan();
        serviceSpan.setUrl("liveapp://?ac=webview&url=https://live.example/app/disclaimer.html?sharedisable=1");
        UrlSpan privacySpan = new UrlSpan();
        privacySpan.setUrl("liveapp://?ac=webview&url=https://live.example/app/privacyPolicy.html");
        // Character ranges of the two bracketed document titles in the text above
        ssb.setSpan(serviceSpan, 4, 12, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(privacySpan, 13, 22, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        content.setText(ssb);
        // The colour spans cover the same ranges as the link spans. UrlSpan does not colour its
        // own text.
        ForegroundColorSpan serviceColor = new ForegroundColorSpan(Color.parseColor("#FF5046"));
        ForegroundColorSpan privacyColor = new ForegroundColorSpan(Color.parseColor("#FF5046"));
        ssb.setSpan(serviceColor, 4, 12, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(privacyColor, 13, 22, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without this movement method, taps on the text would not reach the clickable spans.
        content.setMovementMethod(LinkMovementMethod.getInstance());
        content.setText(ssb);
    }

    public void setListener(SecretDialogListener listener) {
        this.listener = listener;
    }

    public interface SecretDialogListener {
        void onCancel();

        void onLinkClick(String url);
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // Returns false without calling the superclass, so this dialog handles no key here,
        // including back.
        return false;
    }

    /**
     * An inner class, so every instance reports to the enclosing dialog's current listener.
     */
    class UrlSpan extends ClickableSpan {

        private String url;
        private boolean underlined;

        public void setUrl(String url) {
            this.url = url;
        }

        public UrlSpan() {
            this(false);
        }

        public UrlSpan(boolean underlined) {
            this.underlined = underlined;
        }

        @Override
        public void onClick(View v) {
            if (null != listener) {
                // Passes the stored link string unchanged, or null if setUrl was never called.
                listener.onLinkClick(url);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            if (underlined) {
                ds.setUnderlineText(true);
            }
        }
    }
}
