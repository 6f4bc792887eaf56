package com.tortavio.live.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtara.easylive.model.mc.MCUser;
import com.obtara.easylive.ui.widget.AudioAnchorOperatePopup;
import com.obtara.easylive.utils.LevelIconUtils;
import com.tortavio.live.BR;
import com.tortavio.live.R;

/**
 * Binding of the seat menu of the audio room (AudioAnchorOperatePopup). user fills the head photo and
 * nickname; the mute icon shows while isMute is set or the seat is muted; the mic button shows
 * muteButtonText and calls listener.onSeatClicked(user, user.muteStatus == 0 ? 1 : 0) (the mute state
 * to apply), the leave button listener.onMuteClicked(user) and the remove button
 * listener.onKickClicked(user).
 */
public class ElPopAudioLiveAnchorOperateBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;

    @NonNull
    public final ImageView audioAnchorOperateHeadIv;
    @NonNull
    public final TextView audioAnchorOperateKickTv;
    @NonNull
    public final TextView audioAnchorOperateLeaveTv;
    @NonNull
    public final ImageView audioAnchorOperateMuteIv;
    @NonNull
    public final TextView audioAnchorOperateMuteTv;
    @NonNull
    public final TextView audioAnchorOperateNickTv;
    @NonNull
    private final LinearLayout mboundView0;

    @Nullable
    private MCUser mUser;
    private boolean mIsMute;
    @Nullable
    private String mMuteButtonText;
    @Nullable
    private AudioAnchorOperatePopup.AnchorActionListener mListener;
    private OnClickListenerImpl mListenerOnSeatClickedAndroidViewViewOnClickListener;
    private OnClickListenerImpl1 mListenerOnMuteClickedAndroidViewViewOnClickListener;
    private OnClickListenerImpl2 mListenerOnKickClickedAndroidViewViewOnClickListener;
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): user
        flag 1 (0x2L): isMute
        flag 2 (0x4L): muteButtonText
        flag 3 (0x8L): listener
        flag 4 (0x10L): null
        flag mapping end*/

    public ElPopAudioLiveAnchorOperateBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.audioAnchorOperateHeadIv = (ImageView) bindings[1];
        this.audioAnchorOperateHeadIv.setTag(null);
        this.audioAnchorOperateKickTv = (TextView) bindings[6];
        this.audioAnchorOperateKickTv.setTag(null);
        this.audioAnchorOperateLeaveTv = (TextView) bindings[5];
        this.audioAnchorOperateLeaveTv.setTag(null);
        this.audioAnchorOperateMuteIv = (ImageView) bindings[2];
        this.audioAnchorOperateMuteIv.setTag(null);
        this.audioAnchorOperateMuteTv = (TextView) bindings[4];
        this.audioAnchorOperateMuteTv.setTag(null);
        this.audioAnchorOperateNickTv = (TextView) bindings[3];
        this.audioAnchorOperateNickTv.setTag(null);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                mDirtyFlags = 0x1fL;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (20 == variableId) {
            setUser((MCUser) variable);
        }
        else if (11 == variableId) {
            setIsMute((boolean) variable);
        }
        else if (14 == variableId) {
            setMuteButtonText((String) variable);
        }
        else if (12 == variableId) {
            setListener((AudioAnchorOperatePopup.AnchorActionListener) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setUser(@Nullable MCUser User) {
        this.mUser = User;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.user);
        super.requestRebind();
    }

    @Nullable
    public MCUser getUser() {
        return mUser;
    }

    public void setIsMute(boolean IsMute) {
        this.mIsMute = IsMute;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.isMute);
        super.requestRebind();
    }

    public boolean getIsMute() {
        return mIsMute;
    }

    public void setMuteButtonText(@Nullable String MuteButtonText) {
        this.mMuteButtonText = MuteButtonText;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.muteButtonText);
        super.requestRebind();
    }

    @Nullable
    public String getMuteButtonText() {
        return mMuteButtonText;
    }

    public void setListener(@Nullable AudioAnchorOperatePopup.AnchorActionListener Listener) {
        this.mListener = Listener;
        synchronized (this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.listener);
        super.requestRebind();
    }

    @Nullable
    public AudioAnchorOperatePopup.AnchorActionListener getListener() {
        return mListener;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        MCUser user = mUser;
        boolean isMute = mIsMute;
        String muteButtonText = mMuteButtonText;
        AudioAnchorOperatePopup.AnchorActionListener listener = mListener;
        String userHeadphoto = null;
        String userNickname = null;
        int userMuteStatus = 0;
        int isMuteUserMuteStatusInt0ViewVISIBLEViewGONE = 0;
        View.OnClickListener listenerOnSeatClickedAndroidViewViewOnClickListener = null;
        View.OnClickListener listenerOnMuteClickedAndroidViewViewOnClickListener = null;
        View.OnClickListener listenerOnKickClickedAndroidViewViewOnClickListener = null;

        if ((dirtyFlags & 0x13L) != 0) {

                if (user != null) {
                    // read user.headphoto
                    userHeadphoto = user.headphoto;
                    // read user.nickname
                    userNickname = user.nickname;
                    // read user.muteStatus
                    userMuteStatus = user.muteStatus;
                }
                // read isMute || user.muteStatus != 0 ? View.VISIBLE : View.GONE
                isMuteUserMuteStatusInt0ViewVISIBLEViewGONE = ((isMute || userMuteStatus != 0) ? (View.VISIBLE) : (View.GONE));
        }
        if ((dirtyFlags & 0x19L) != 0) {

                if (listener != null) {
                    // read () -> listener.onSeatClicked(user, user.muteStatus == 0 ? 1 : 0)
                    listenerOnSeatClickedAndroidViewViewOnClickListener = (((mListenerOnSeatClickedAndroidViewViewOnClickListener == null) ? (mListenerOnSeatClickedAndroidViewViewOnClickListener = new OnClickListenerImpl()) : mListenerOnSeatClickedAndroidViewViewOnClickListener).setValue(listener, user));
                    // read () -> listener.onMuteClicked(user)
                    listenerOnMuteClickedAndroidViewViewOnClickListener = (((mListenerOnMuteClickedAndroidViewViewOnClickListener == null) ? (mListenerOnMuteClickedAndroidViewViewOnClickListener = new OnClickListenerImpl1()) : mListenerOnMuteClickedAndroidViewViewOnClickListener).setValue(listener, user));
                    // read () -> listener.onKickClicked(user)
                    listenerOnKickClickedAndroidViewViewOnClickListener = (((mListenerOnKickClickedAndroidViewViewOnClickListener == null) ? (mListenerOnKickClickedAndroidViewViewOnClickListener = new OnClickListenerImpl2()) : mListenerOnKickClickedAndroidViewViewOnClickListener).setValue(listener, user));
                }
        }
        // batch finished
        if ((dirtyFlags & 0x11L) != 0) {
            LevelIconUtils.setCircleImage(this.audioAnchorOperateHeadIv, userHeadphoto, null, 0);
            this.audioAnchorOperateNickTv.setText(userNickname);
        }
        if ((dirtyFlags & 0x13L) != 0) {
            this.audioAnchorOperateMuteIv.setVisibility(isMuteUserMuteStatusInt0ViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x14L) != 0) {
            this.audioAnchorOperateMuteTv.setText(muteButtonText);
        }
        if ((dirtyFlags & 0x19L) != 0) {
            this.audioAnchorOperateMuteTv.setOnClickListener(listenerOnSeatClickedAndroidViewViewOnClickListener);
            this.audioAnchorOperateLeaveTv.setOnClickListener(listenerOnMuteClickedAndroidViewViewOnClickListener);
            this.audioAnchorOperateKickTv.setOnClickListener(listenerOnKickClickedAndroidViewViewOnClickListener);
        }
    }
    // Listener Stub Implementations
    public static class OnClickListenerImpl implements View.OnClickListener {
        private AudioAnchorOperatePopup.AnchorActionListener value;
        private MCUser user;
        public OnClickListenerImpl setValue(AudioAnchorOperatePopup.AnchorActionListener value, MCUser user) {
            this.value = value;
            this.user = user;
            return value == null ? null : this;
        }
        @Override
        public void onClick(View arg0) {
            // The state to apply: an open mic (0) is muted (1), a muted one opened.
            this.value.onSeatClicked(user, (user != null && user.muteStatus == 0) ? 1 : 0);
        }
    }
    public static class OnClickListenerImpl1 implements View.OnClickListener {
        private AudioAnchorOperatePopup.AnchorActionListener value;
        private MCUser user;
        public OnClickListenerImpl1 setValue(AudioAnchorOperatePopup.AnchorActionListener value, MCUser user) {
            this.value = value;
            this.user = user;
            return value == null ? null : this;
        }
        @Override
        public void onClick(View arg0) {
            this.value.onMuteClicked(user);
        }
    }
    public static class OnClickListenerImpl2 implements View.OnClickListener {
        private AudioAnchorOperatePopup.AnchorActionListener value;
        private MCUser user;
        public OnClickListenerImpl2 setValue(AudioAnchorOperatePopup.AnchorActionListener value, MCUser user) {
            this.value = value;
            this.user = user;
            return value == null ? null : this;
        }
        @Override
        public void onClick(View arg0) {
            this.value.onKickClicked(user);
        }
    }

    @NonNull
    public static ElPopAudioLiveAnchorOperateBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ElPopAudioLiveAnchorOperateBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<ElPopAudioLiveAnchorOperateBinding>inflate(inflater, R.layout.el_pop_audio_live_anchor_operate, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ElPopAudioLiveAnchorOperateBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ElPopAudioLiveAnchorOperateBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.el_pop_audio_live_anchor_operate, null, false), bindingComponent);
    }
    @NonNull
    public static ElPopAudioLiveAnchorOperateBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ElPopAudioLiveAnchorOperateBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        if (!"layout/el_pop_audio_live_anchor_operate_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ElPopAudioLiveAnchorOperateBinding(bindingComponent, view);
    }
}
