/*
 * A bottom-sheet popup showing actions for one audio-room user through a data-binding layout.
 * show() binds the user, chooses the mute button label and opens the sheet at the bottom of a root
 * view. setListener passes the AnchorActionListener to the binding, and its callbacks each receive
 * an MCUser. getUserId reports which user was last bound.
 */
package com.obtara.easylive.ui.widget;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.tortavio.blankj.utilcode.util.ScreenUtils;
import com.tortavio.live.R;
import com.tortavio.live.databinding.ElPopAudioLiveAnchorOperateBinding;
import com.obtara.easylive.model.mc.MCUser;
import com.obtara.easylive.utils.ResourceUtils;
import com.obtara.easylive.utils.SizeUtils;

public class AudioAnchorOperatePopup extends PopupWindow {

    private ElPopAudioLiveAnchorOperateBinding binding;

    public AudioAnchorOperatePopup(Context context) {
        // The layout is inflated without a parent, so the popup's size comes only from setWidth
        // and setHeight below.
        ElPopAudioLiveAnchorOperateBinding binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.el_pop_audio_live_anchor_operate, null, false);
        this.binding = binding;
        setContentView(binding.getRoot());
        setWidth(ScreenUtils.getScreenWidth());
        setHeight(SizeUtils.dip2px(240));
        setFocusable(true);
        setOutsideTouchable(false);
        setBackgroundDrawable(new BitmapDrawable());
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setAnimationStyle(R.style.ActionSheetAnimation);
    }


    /**
     * hasSeat decides where the label comes from. With a seat, muteStatus 0 gives the disable
     * label. Without one, isLocked false gives the disable label. setIsMute is written only in the
     * no-seat branch, so with a seat it keeps its earlier value.
     */
    public void show(MCUser mcUser, View rootView, boolean hasSeat, boolean isLocked) {
        binding.setUser(mcUser);
        // Applies the new user at once, before the label is set and the sheet is shown, rather
        // than on the next frame.
        binding.executePendingBindings();
        boolean muteAudio;
        if (hasSeat) {
            muteAudio = mcUser.muteStatus == 0;
        } else {
            muteAudio = !isLocked;
            binding.setIsMute(isLocked);
        }
        updateMuteButton(muteAudio);
        showAtLocation(rootView, Gravity.BOTTOM, 0, 0);

    }

    private void updateMuteButton(boolean muteAudio) {
        binding.setMuteButtonText(ResourceUtils.getString(muteAudio ? R.string.el_live_audio_room_disable : R.string.el_live_audio_room_enable));
    }


    /**
     * Returns 0 until show has bound a user.
     */
    public int getUserId() {
        return null == binding.getUser() ? 0 : binding.getUser().userid;
    }


    public void setListener(AnchorActionListener listener) {
        binding.setListener(listener);
    }

    public interface AnchorActionListener {

        void onMuteClicked(MCUser user);

        void onSeatClicked(MCUser user, int state);

        void onKickClicked(MCUser user);


    }
}
