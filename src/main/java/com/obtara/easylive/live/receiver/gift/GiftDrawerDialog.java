/*
 * Shows a bottom-sheet dialog where the viewer draws a shape made of copies of one gift, then
 * reports the drawn points to an OnGiftSendListener. show() builds the views and dialog once,
 * binds the chosen gift, and refreshes the coin balance from the payment service. The dialog only
 * becomes visible after the gift's paint image has loaded into the drawing view. The send button
 * checks the point count and the balance, copies the points and hands them to the listener.
 * Cancel, close and dismiss each clear the drawn points so the next drawing starts empty.
 */
package com.obtara.easylive.live.receiver.gift;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.tortavio.live.R;
import com.obtara.easylive.api.ApiClient;
import com.obtara.easylive.api.ApiObserver2;
import com.obtara.easylive.api.RxTransformers;
import com.obtara.easylive.live.LiveBaseActivity;
import com.obtara.easylive.live.controller.CoinShortageController;
import com.obtara.easylive.live.receiver.view.GiftDrawerView;
import com.obtara.easylive.model.LiveGift;
import com.obtara.easylive.model.PaymentInfo;
import com.obtara.easylive.net.manager.ImageManager;
import com.obtara.easylive.utils.DeviceUtils;
import com.obtara.easylive.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class GiftDrawerDialog extends CoinShortageController implements View.OnClickListener {

    /**
     * Balance used for the affordability check on send; show() sets it from the caller and
     * loadBalance() overwrites it with the server value.
     */
    private int coins;


    private View contentView;
    private TextView balanceText;

    private ImageView giftImage;
    private TextView giftNameText;
    private TextView giftPriceText;
    private GiftDrawerView drawView;

    private Dialog dialog;
    private TextView tipsText;

    private OnGiftSendListener listener;
    private LiveGift gift;

    /**
     * Uses the activity held by the superclass, so it needs that field to be set by the time the
     * superclass constructor returns.
     */
    private LayoutInflater inflater = activity.getLayoutInflater();

    @SuppressLint("InflateParams")
    private void initViews() {
        // The layout is inflated only once; later calls reuse the same content view and just look
        // its children up again.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout
                    .el_dialog_live_gift_drawer_layout, null, false);
        }
        drawView = (GiftDrawerView) contentView.findViewById(R.id.el_live_gift_draw_dialog_giftDrawView);
        giftImage = (ImageView) contentView.findViewById(R.id.el_live_gift_draw_dialog_giftImg);
        giftNameText = (TextView) contentView.findViewById(R.id.el_live_gift_draw_dialog_giftName);
        giftPriceText = (TextView) contentView.findViewById(R.id.el_live_gift_draw_dialog_giftPrice);
        balanceText = (TextView) contentView.findViewById(R.id.el_live_gift_draw_dialog_balance);

        contentView.findViewById(R.id.el_live_gift_draw_dialog_cleanBtn).setOnClickListener(this);
        contentView.findViewById(R.id.el_live_gift_draw_dialog_sendBtn).setOnClickListener(this);
        contentView.findViewById(R.id.el_live_gift_draw_dialog_close).setOnClickListener(this);
        contentView.findViewById(R.id.el_live_gift_draw_dialog_charge).setOnClickListener(this);
        tipsText = (TextView) contentView.findViewById(R.id.el_live_gift_draw_dialog_giftTips);
    }


    private void initDialog() {

        dialog = new Dialog(activity, R.style.ActionSheet);
        // A very large minimum width makes the content stretch to the full width the window allows
        // instead of wrapping its children.
        contentView.setMinimumWidth(10000);
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0;
        lp.y = -1000;
        // Together with the offsets above, this anchors the window to the bottom of the screen
        // like an action sheet.
        lp.gravity = Gravity.BOTTOM;
        dialog.onWindowAttributesChanged(lp);
        dialog.setCanceledOnTouchOutside(true);

        // Cancelling by back press or an outside touch counts as the user giving up, so the
        // listener is told and the drawing is wiped.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                listener.onCancel();
                drawView.clearPoints();
            }
        });
        dialog.setContentView(contentView);
        if (dialog.isShowing()) {
            return;
        }
        dialog.getWindow().setDimAmount(0.2f);
        // Every dismissal also clears the points, including the one after a successful send, so a
        // reopened dialog never shows an old drawing.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                drawView.clearPoints();
            }
        });
    }

    public GiftDrawerDialog(LiveBaseActivity activity) {
        super(activity);
    }

    /**
     * The dialog and its views are built on the first call only; later calls rebind the new gift
     * and listener into the same dialog.
     */
    public void show(LiveGift gift, int coins, OnGiftSendListener listener) {
        this.gift = gift;
        this.coins = coins;
        this.listener = listener;
        if (dialog == null) {
            initViews();
            initDialog();
        }
        bindGift(gift);
        loadBalance("easy_live_init_gift_dialog");
    }

    /**
     * Fetches the balance asynchronously and, on success, replaces both the stored coins and the
     * balance text; failures only show an error toast.
     */
    public void loadBalance(String from) {
        ApiClient.getInstance().getPaymentService().getMyPaymentInfo()
                .compose(RxTransformers.applySchedulers(activity))
                .subscribe(new ApiObserver2<PaymentInfo>() {
                    @Override
                    public void onSuccess(PaymentInfo data) {
                        coins = data.getCoins();
                        balanceText.setText(String.valueOf(coins));
                    }
                }.setShowErrorToast(true));
    }

    private void bindGift(final LiveGift liveGift) {
        giftNameText.setText(liveGift.getName());
        giftPriceText.setText(activity.getString(R.string.el_live_coin_p, liveGift.getCoins()));
        balanceText.setText(String.valueOf(coins));
        // Replacing the points listener on each bind makes the tip text use the current gift's
        // name and price.
        drawView.setPointsListener(new GiftDrawerView.PointsListener() {
            @Override
            public void onPointsChanged(List<List<Float>> points) {
                if (points.size() == 0) {
                    tipsText.setText(R.string.el_live_dialog_draw_gift_tip);
                } else {
                    // The tip shows the point count, the gift name and the total cost; for example
                    // 12 points of a 5-coin gift gives a total of 60.
                    SpannableString spannableString = new SpannableString(activity.getString(R.string.el_live_gift_dialog_tips, points.size(), liveGift.getName(), points.size() * liveGift.getCoins()));
                    int start = 3;
                    int length = spannableString.length();
                    ForegroundColorSpan span1 = new ForegroundColorSpan(Color.parseColor("#FFC000"));
                    // Assumes the formatted text puts the count at index 3: with 12 points the
                    // highlighted range is indices 3 to 5, the two digits of "12".
                    spannableString.setSpan(span1, start, start + String.valueOf(points.size()).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ForegroundColorSpan span2 = new ForegroundColorSpan(Color.parseColor("#FFC000"));
                    // Highlights the total cost, assumed to end two characters before the end of
                    // the text; for a total of 60 it covers the two characters just before those
                    // last two.
                    spannableString.setSpan(span2, length - 2 - String.valueOf(points.size() * liveGift.getCoins()).length(), length - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tipsText.setText(spannableString);
                }
            }
        });
        SimpleTarget<Bitmap> reSimpleTarget = new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                showBitmap(resource, transition);
            }

            public void showBitmap(Bitmap resource, Transition<? super Bitmap> transition) {
                if (resource == null) {
                    return;
                }
                drawView.setGiftBitmap(resource);
                giftImage.setImageBitmap(resource);
                // Showing the dialog here, after the bitmap arrives, means it never appears
                // without a gift image to draw with.
                dialog.show();
                if (dialog.getWindow() != null) {
                    // Sizes the window to the screen width and to the activity content height
                    // minus the status bar.
                    dialog.getWindow().setLayout(DeviceUtils.getScreenWidth(activity), activity.getWindow().getDecorView().findViewById(android.R.id.content).getHeight() - DeviceUtils.getStatusBarHeight(activity));
                }
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                // A failed image load cancels the whole gift flow: the user is told, the listener
                // gets onCancel and the dialog is closed.
                super.onLoadFailed(errorDrawable);
                ToastUtil.showLongToast(R.string.el_dialog_live_gift_draw_download_fail);
                listener.onCancel();
                dialog.dismiss();
            }
        };
        ImageManager.loadBitmap(activity, gift.getPaintImgurl(), reSimpleTarget);
    }

    @Override
    public void onFinish() {
        super.onFinish();
        // Removing the dismiss listener first means this dismissal does not run the point-clearing
        // callback.
        dialog.setOnDismissListener(null);
        dialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.el_live_gift_draw_dialog_sendBtn) {
            // At least 10 points are needed; with 12 points of a 5-coin gift the cost is 60, so a
            // balance of 50 opens the coin shortage dialog instead of sending.
            if (drawView.getPoints().size() < 10) {
                ToastUtil.showLongToast(R.string.el_live_dialog_draw_gift_min_10);
                return;
            } else if (coins < drawView.getPoints().size() * gift.getCoins()) {
                showCoinShortageDialog();
                return;
            }

            // Copies the x and y of each point into new lists, so the list handed to onSend is
            // separate from the drawing view's list, which is cleared right after.
            List<List<Float>> _points = new ArrayList<>();
            for (List<Float> point : drawView.getPoints()) {
                List<Float> _point = new ArrayList<>();
                _point.add(point.get(0));
                _point.add(point.get(1));
                _points.add(_point);
            }
            listener.onSend(_points, drawView.getWHRatio());

            drawView.clearPoints();
            dialog.dismiss();
        } else if (v.getId() == R.id.el_live_gift_draw_dialog_cleanBtn) {
            drawView.clearPoints();
        } else if (v.getId() == R.id.el_live_gift_draw_dialog_close) {
            listener.onCancel();
            dialog.dismiss();
            drawView.clearPoints();
        } else if (v.getId() == R.id.el_live_gift_draw_dialog_charge) {
            openGoldRecharge();
        }
    }

    public boolean isShowing() {
        // False before the first show(), because the dialog is only created there.
        return dialog != null && dialog.isShowing();
    }

    public interface OnGiftSendListener {
        /**
         * Points arrive as [x, y] pairs, together with the width-to-height ratio reported by the
         * drawing view.
         */
        void onSend(List<List<Float>> points, float whRatio);

        void onCancel();
    }

}
