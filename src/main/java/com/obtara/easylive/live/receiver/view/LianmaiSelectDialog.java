/*
 * Shows a small dialog above an anchor view where the viewer picks a video or audio lianmai
 * request, then sends that request to the multi-live API. The constructor inflates the layout and
 * wires both options to onClick. A tap anywhere else on the content dismisses the dialog. Callers
 * use show(View), which places the window relative to the anchor before showing it. A pick logs a
 * stats event, runs sendLianmaiRequest and dismisses. The request reports the choice to
 * liveControl first, and calls callback.onRequestSuccess only when the server answers with code 0.
 */
package com.obtara.easylive.live.receiver.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.tortavio.blankj.utilcode.util.ScreenUtils;
import com.tortavio.live.R;
import com.tortavio.volley.error.VolleyError;
import com.obtara.easylive.api.ApiClient;
import com.obtara.easylive.live.callback.BooleanListener;
import com.obtara.easylive.live.callback.RoomListener;
import com.obtara.easylive.model.SessionInfo;
import com.obtara.easylive.model.mc.MCBaseResult;
import com.obtara.easylive.net.callback.ApiResponseListener;
import com.obtara.easylive.utils.SizeUtils;
import com.obtara.easylive.utils.StatsUtils;
import com.obtara.easylive.utils.ToastUtil;

public class LianmaiSelectDialog extends Dialog implements View.OnClickListener{
    private SessionInfo sessionInfo;

    private Activity activity;
    private RoomListener callback;
    private BooleanListener liveControl;

    public LianmaiSelectDialog(Activity activity, SessionInfo sessionInfo, BooleanListener liveControl, RoomListener callback) {
        super(activity);
        this.activity = activity;
        this.sessionInfo = sessionInfo;
        this.liveControl = liveControl;
        this.callback = callback;
        LayoutInflater inflater = this.activity.getLayoutInflater();
        // The view is inflated with no parent, so its XML root layout params are dropped; the
        // MATCH_PARENT by WRAP_CONTENT params passed to setContentView below take their place.
        View view = inflater.inflate(R.layout.el_lianmai_pop_select, null);
        view.findViewById(R.id.el_lianmai_pop_video_tv).setOnClickListener(this);
        view.findViewById(R.id.el_lianmai_pop_audio_tv).setOnClickListener(this);

        // Taps on the two option views are handled by their own listeners, so this one only
        // catches taps on the rest of the content.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Android requires requestFeature before any content is added, so this call has to stay
        // ahead of setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        ViewGroup.LayoutParams vp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setContentView(view, vp);
    }

    /**
     * Only this overload positions the window; the inherited no-argument show() would open the
     * dialog wherever the last attributes left it.
     */
    public void show(View viewPoint) {
        updateWindowPosition(viewPoint);
        super.show();
    }

    private void updateWindowPosition(View viewPoint) {

        int[] tv_pos = new int[2];
        viewPoint.getLocationOnScreen(tv_pos);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The window sits one sheet height plus 20dp above the anchor's top edge. For example,
        // with the anchor at y 1800 px, a 300 px sheet and density 3, y = 1800 - 300 - 60 = 1440.
        params.y = tv_pos[1] - activity.getResources().getDimensionPixelOffset(R.dimen.bottom_lianmai_sheet_height) - SizeUtils.dip2px(20.0f);
        // One third of the screen width minus 10dp; on a 1080 px wide screen at density 3 this
        // gives 360 - 30 = 330.
        params.x = (int) (ScreenUtils.getScreenWidth() / 3.f - SizeUtils.dip2px(10.0f));
        params.gravity = Gravity.TOP;
        params.dimAmount = 0.3f;

        // A transparent window background leaves only the inflated layout visible over the 0.3
        // dim.
        getWindow().setBackgroundDrawableResource(R.drawable.transparent_background);
        onWindowAttributesChanged(params);
        setCanceledOnTouchOutside(true);
        // This is set again on every show(View), replacing the previous listener, so a cancel by
        // an outside touch also runs dismiss.
        this.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Each branch logs its own stats event, sends the request with the matching mode and
        // closes the dialog. The request keeps running after the dialog is gone, because its
        // callback uses only fields.
        if (id == R.id.el_lianmai_pop_video_tv) {
            StatsUtils.onEvent(activity,"直播_视频连麦申请");
            sendLianmaiRequest(true);
            dismiss();
        } else if (id == R.id.el_lianmai_pop_audio_tv) {
            StatsUtils.onEvent(activity,"直播_音频连麦申请");
            sendLianmaiRequest(false);
            dismiss();
        }
    }

    /**
     * The null checks return with no side effects. liveControl is told the choice before the id
     * check, so with a session id of 0 it still gets onResult(video), but no network call is made.
     */
    private void sendLianmaiRequest(boolean video) {
        if (sessionInfo == null) {
            return;
        }
        if (sessionInfo.getAnchorinfo() == null) {
            return;
        }

        if (liveControl != null) {
            liveControl.onResult(video);
        }
        if (sessionInfo.getSessionid() <= 0 || sessionInfo.getAnchorid() <= 0) {
            return;
        }

        // 2 requests video, 1 requests audio
        ApiClient.getInstance().getMultiLiveApi().requestMultiLive(activity, sessionInfo.getSessionid(),
                sessionInfo.getAnchorid(), video ? 2 : 1, new ApiResponseListener<MCBaseResult>() {
            @Override
            public void handleResult(MCBaseResult result, VolleyError e) {
                // A null result does nothing here. Any non-empty server message is toasted
                // whatever the code is, so a failure message is shown too.
                if (result != null) {
                    if (result.code == 0) {
                        if (callback != null) {
                            callback.onRequestSuccess();
                        }
                    }
                    if (!TextUtils.isEmpty(result.msg)) {
                        ToastUtil.showLongToast(result.msg);
                    }
                }
            }
        }.enableErrorToast());

    }

}
