/*
 * Shows a full-screen dialog that offers a newcomer gift. The constructor sets up the window and
 * inflates the views, bind fills the image, description and count from a NewComer, and the receive
 * button sends a claim request whose reply message is shown as a toast. Every way of closing goes
 * through dismiss: the close image, a back-key cancel, or a claim answered with code 1. The
 * dismiss listener then calls RequestManager.cancelAll with this dialog, the same object passed as
 * the first argument of the claim call.
 */
package com.obtara.easylive.live.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortavio.blankj.utilcode.util.ScreenUtils;
import com.tortavio.live.R;
import com.tortavio.volley.error.VolleyError;
import com.obtara.easylive.api.ApiClient;
import com.obtara.easylive.global.RequestManager;
import com.obtara.easylive.model.ErrorModel;
import com.obtara.easylive.model.NewComer;
import com.obtara.easylive.net.callback.ApiResponseListener;
import com.obtara.easylive.net.manager.ImageManager;
import com.obtara.easylive.utils.LocalBroadcastUtils;
import com.obtara.easylive.utils.ToastUtil;

public class NewComerDialog extends Dialog {
    public static final String TAG = "i";

    private ImageView profitImg;
    //礼物收益
    private TextView profitNum;
    private TextView giftInfo;
    private View receiveBtn;
    private View root;
    private ImageView closeImg;
    private NewComer newComer;

    public NewComerDialog(Context context) {
        super(context, R.style.ActionSheet);
        setWindow();
        initViews();
    }

    private void setWindow() {
        // The window matches its parent in both directions and is centered, so the dialog layout
        // can cover the whole screen.
        WindowManager.LayoutParams wlp = getWindow().getAttributes();
        wlp.x = 0;
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.gravity = Gravity.CENTER;
        onWindowAttributesChanged(wlp);
        // Touches outside the content do nothing, and a back-key cancel is routed to dismiss so
        // the dismiss listener's cleanup runs.
        setCanceledOnTouchOutside(false);
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dismiss();
            }
        });
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Cancels whatever was registered under this dialog object, which is the object
                // the claim request was started with in receiveProfit.
                RequestManager.cancelAll(NewComerDialog.this);
                LocalBroadcastUtils.noop();
            }
        });
    }

    private void initViews() {
        setContentView(R.layout.el_live_layout_new_comer_dialog);
        root = findViewById(R.id.live_actionsheet_profile_root);
        // The minimum width is the screen width, so the content root is never narrower than the
        // display.
        root.setMinimumWidth(ScreenUtils.getScreenWidth());
        profitImg = findViewById(R.id.profit_img);
        profitNum = (TextView) findViewById(R.id.profit_num_tv);
        giftInfo = (TextView) findViewById(R.id.gift_info);
        receiveBtn = findViewById(R.id.receive_profit_btn);
        receiveBtn.setOnClickListener(clickListener);
        closeImg = findViewById(R.id.close_img);
        closeImg.setOnClickListener(clickListener);
    }

    public void bind(NewComer newComer) {
        // A null model leaves the views at their layout defaults and keeps any previously bound
        // model.
        if (newComer == null) {
            return;
        }
        this.newComer = newComer;
        ImageManager.loadTransparent(getContext(), profitImg, newComer.getImgurl());

        // The server description is used as a format string: the first placeholder takes the gift
        // count and the second takes the gift name wrapped in a colored font tag, and the result
        // is parsed as HTML. For example, desc "Get %s x %s" with giftnum 3 and name "Rose" gives
        // "Get 3 x Rose", with Rose colored. If desc has more placeholders than these two
        // arguments, String.format throws.
        giftInfo.setText(Html.fromHtml(String.format(newComer.getDesc(),
                newComer.getGiftnum(), String.format("<font color='#fb7370'>%s</font>", newComer.getName()))));

        // The count is shown with an "X" prefix, so 3 becomes "X3".
        profitNum.setText("X" + newComer.getGiftnum());
        receiveBtn.setOnClickListener(clickListener);
    }


    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves both buttons and tells them apart by comparing the clicked view
            // with the stored references.
            if(v == receiveBtn){
                receiveProfit();
            }else if(v == closeImg){
                dismiss();
            }
        }
    };

    private void receiveProfit(){
        ApiClient.getInstance().getLiveApi().takeNewcomerGift(this, new ApiResponseListener<ErrorModel>() {
            @Override
            public void handleResult(ErrorModel result, VolleyError error) {
                // A null result shows nothing and leaves the dialog open. Any non-null result
                // shows its message, but only code 1 closes the dialog, so the user can try again
                // after any other code.
                if(result != null){
                    ToastUtil.showLongToast(result.getMsg());
                    if(result.getCode() == 1){
                        dismiss();
                    }
                }
            }
        });
    }



}
