/*
 * Shows a full-screen popup with three animated heart images and three actions: send, hide and
 * close. Each action is reported through a OneMoneyListener set by the owner. A send tap disables
 * the send button before calling onSend, so further taps are ignored until the owner calls
 * setSendClickable(true). Hide and close both log a stats event and call onHide, with false for
 * hide and true for close.
 */
package com.obtara.easylive.live.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tortavio.live.R;
import com.obtara.easylive.utils.StatsUtils;

public class OneMoneyPopup extends PopupWindow {

    private TextView sendText;
    private OneMoneyListener listener;


    public OneMoneyPopup(Context context) {
        super();
        // The layout is inflated with a null parent, so its root layout params are not applied;
        // the popup's own width and height below decide its size.
        View view = LayoutInflater.from(context).inflate(R.layout.view_one_money_layout, null);
        bindViews(view);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(false);
        setOutsideTouchable(false);
        setBackgroundDrawable(new BitmapDrawable());
        setAnimationStyle(R.style.pop_animation);
        // With clipping disabled, the popup window may extend past the screen bounds.
        setClippingEnabled(false);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
    }


    private void bindViews(View view) {
        sendText = (TextView) view.findViewById(R.id.one_money_send);
        ImageView midView = (ImageView) view.findViewById(R.id.one_money_heart_iv);
        ImageView leftView = (ImageView) view.findViewById(R.id.one_money_heart_left_iv);
        ImageView rightView = (ImageView) view.findViewById(R.id.one_money_heart_right_iv);

        ((AnimationDrawable) midView.getDrawable()).start();
        ((AnimationDrawable) leftView.getDrawable()).start();
        ((AnimationDrawable) rightView.getDrawable()).start();
        sendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no listener is set, a send tap does nothing and the button stays clickable.
                if (listener != null) {
                    sendText.setClickable(false);
                    listener.onSend();
                }
            }
        });
        view.findViewById(R.id.one_money_hide).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatsUtils.onEvent(v.getContext(), "kiss_not_appear");
                if (listener != null) {
                    // Hide reports false; only the close button reports true.
                    listener.onHide(false);
                }
            }
        });
        view.findViewById(R.id.one_money_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatsUtils.onEvent(v.getContext(), "kiss_close");
                if (listener != null) {
                    listener.onHide(true);
                }
            }
        });
    }

    public void setListener(OneMoneyListener listener) {
        this.listener = listener;
    }

    /**
     * Lets the owner re-enable send, which a send tap turns off.
     */
    public void setSendClickable(boolean clickable) {
        if (sendText != null) {
            sendText.setClickable(clickable);
        }
    }

    public interface OneMoneyListener {
        void onSend();

        void onHide(boolean isAbort);
    }
}
