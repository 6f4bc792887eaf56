/*
 * Shows and edits the audio room introduction for the session's anchor id in a centred popup. show
 * builds the popup on first use, then fills the editor from the cached introText or fetches it
 * with loadIntro. The submit button sends the editor text through publishIntro, which on success
 * caches it and discards the popup so the next show builds a fresh one. Both requests are composed
 * with RxTransformers.bindLifecycle(fragment) and show error toasts.
 */
package com.obtara.easylive.live.controller;

import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.tortavio.live.R;
import com.obtara.easylive.api.ApiClient;
import com.obtara.easylive.api.ApiObserver2;
import com.obtara.easylive.api.RxTransformers;
import com.obtara.easylive.live.IntermediaryFloatLayerFragment;
import com.obtara.easylive.live.controller.base.LiveControllerBase;
import com.obtara.easylive.model.AudioLiveRoomInfo;
import com.obtara.easylive.model.SessionInfo;
import com.obtara.easylive.model.user.BaseCommonResponse;
import com.obtara.easylive.utils.SizeUtils;
import com.obtara.easylive.utils.ToastUtil;

/**
 * 房间介绍编辑弹窗
 */
public class RoomIntroController extends LiveControllerBase {

    public static final String TAG = "d";

    private IntermediaryFloatLayerFragment fragment;
    private PopupWindow    popupWindow;
    private EditText       introEdit;
    private SessionInfo    sessionInfo;
    /**
     * Last loaded or published introduction; null means nothing has been fetched yet, so show
     * calls loadIntro.
     */
    private String introText;

    public RoomIntroController(IntermediaryFloatLayerFragment fragment, SessionInfo sessionInfo) {
        this.fragment = fragment;
        this.sessionInfo = sessionInfo;
    }

    public void show() {
        // Does nothing without a session, since both requests need its anchor id.
        if (sessionInfo == null) {
            return;
        }
        if (popupWindow == null) {
            View view = fragment.getActivity().getLayoutInflater().inflate(R.layout.el_pop_audio_live_toast_edit, null);
            introEdit = view.findViewById(R.id.live_room_toast_et);
            view.findViewById(R.id.live_room_toast_submit_tv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    publishIntro(introEdit.getText().toString());
                }
            });
            // 278dip wide with wrap-content height. The background drawable with outside-touchable
            // lets a touch outside the popup dismiss it, and focusable lets the EditText take
            // keyboard input.
            popupWindow = new PopupWindow(view, SizeUtils.dip2px(278), ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setContentView(view);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
        }
        popupWindow.showAtLocation(fragment.getRootView(), Gravity.CENTER, 0, 0);
        if (introText == null) {
            loadIntro();
        } else{
            introEdit.setText(introText);
            introEdit.setSelection(introText.length());
        }
    }

    private void publishIntro(String intro) {
        // Skips the request when the fragment is null or no longer added.
        if (fragment == null || !fragment.isAdded()) {
            return;
        }
        ApiClient.getInstance().getUserWorkApi().updateAudioRoomIntroduce(sessionInfo.getAnchorid(), intro).compose(RxTransformers.bindLifecycle(fragment))
                .subscribe(new ApiObserver2<BaseCommonResponse>() {
                    @Override
                    public void onSuccess(BaseCommonResponse response) {
                        // Caching the sent text lets the next show fill the editor without another
                        // request.
                        introText = intro;
                        if (popupWindow != null) {
                            popupWindow.dismiss();
                            popupWindow = null;
                        }
                        ToastUtil.showShortToast("房间介绍发布成功");
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        super.onFailure(e);
                    }
                }.setShowErrorToast(true));
    }

    private void loadIntro() {
        ApiClient.getInstance().getUserWorkApi().getAudioRoomIntroduce(sessionInfo.getAnchorid()).compose(RxTransformers.bindLifecycle(fragment))
                .subscribe(new ApiObserver2<AudioLiveRoomInfo>() {
                    @Override
                    public void onSuccess(AudioLiveRoomInfo info) {
                        // A null response or introduction becomes an empty string, so the cursor
                        // is placed at position 0.
                        introText = info == null || info.introduce == null ? "" : info.introduce;
                        introEdit.setText(introText);
                        introEdit.setSelection(introText.length());
                    }
                }.setShowErrorToast(true));
    }

    /**
     * Dropping the reference makes the next show rebuild the popup and its editor.
     */
    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }
}
