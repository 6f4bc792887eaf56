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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtara.easylive.live.view.AudioWaveView;
import com.obtara.easylive.model.mc.MCUser;
import com.obtara.easylive.utils.LevelIconUtils;
import com.tortavio.live.BR;
import com.tortavio.live.R;

/**
 * Binding of one seat in the audio room (AudioAnchorAdapter). mcUser fills the head photo, the
 * nickname, the heart value and the mute icon; listener is the click on the whole seat. The two wave
 * layers and the heart views are driven by the adapter directly.
 */
public class ElAudioLiveRoomAnchorItemBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.audio_live_anchor_head_fl, 5);
        sViewsWithIds.put(R.id.audio_live_anchor_wave_fl1, 6);
        sViewsWithIds.put(R.id.audio_live_anchor_wave_fl2, 7);
        sViewsWithIds.put(R.id.audio_live_anchor_heart_ll, 8);
        sViewsWithIds.put(R.id.audio_live_anchor_heart_beating_value_iv, 9);
        sViewsWithIds.put(R.id.audio_live_anchor_heart_beating_value_tv1, 10);
    }

    @NonNull
    public final FrameLayout audioLiveAnchorHeadFl;
    @NonNull
    public final ImageView audioLiveAnchorHeadIv;
    @NonNull
    public final ImageView audioLiveAnchorHeartBeatingValueIv;
    @NonNull
    public final TextView audioLiveAnchorHeartBeatingValueTv;
    @NonNull
    public final TextView audioLiveAnchorHeartBeatingValueTv1;
    @NonNull
    public final LinearLayout audioLiveAnchorHeartLl;
    @NonNull
    public final ImageView audioLiveAnchorMuteIv;
    @NonNull
    public final TextView audioLiveAnchorNickTv;
    @NonNull
    public final AudioWaveView audioLiveAnchorWaveFl1;
    @NonNull
    public final AudioWaveView audioLiveAnchorWaveFl2;
    @NonNull
    private final LinearLayout mboundView0;

    @Nullable
    private MCUser mMcUser;
    @Nullable
    private View.OnClickListener mListener;
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): mcUser
        flag 1 (0x2L): listener
        flag 2 (0x4L): null
        flag mapping end*/

    public ElAudioLiveRoomAnchorItemBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds);
        this.audioLiveAnchorHeadFl = (FrameLayout) bindings[5];
        this.audioLiveAnchorHeadIv = (ImageView) bindings[1];
        this.audioLiveAnchorHeadIv.setTag(null);
        this.audioLiveAnchorHeartBeatingValueIv = (ImageView) bindings[9];
        this.audioLiveAnchorHeartBeatingValueTv = (TextView) bindings[4];
        this.audioLiveAnchorHeartBeatingValueTv.setTag(null);
        this.audioLiveAnchorHeartBeatingValueTv1 = (TextView) bindings[10];
        this.audioLiveAnchorHeartLl = (LinearLayout) bindings[8];
        this.audioLiveAnchorMuteIv = (ImageView) bindings[2];
        this.audioLiveAnchorMuteIv.setTag(null);
        this.audioLiveAnchorNickTv = (TextView) bindings[3];
        this.audioLiveAnchorNickTv.setTag(null);
        this.audioLiveAnchorWaveFl1 = (AudioWaveView) bindings[6];
        this.audioLiveAnchorWaveFl2 = (AudioWaveView) bindings[7];
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                mDirtyFlags = 0x7L;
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
        if (13 == variableId) {
            setMcUser((MCUser) variable);
        }
        else if (12 == variableId) {
            setListener((View.OnClickListener) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setMcUser(@Nullable MCUser McUser) {
        this.mMcUser = McUser;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.mcUser);
        super.requestRebind();
    }

    @Nullable
    public MCUser getMcUser() {
        return mMcUser;
    }

    public void setListener(@Nullable View.OnClickListener Listener) {
        this.mListener = Listener;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.listener);
        super.requestRebind();
    }

    @Nullable
    public View.OnClickListener getListener() {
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
        MCUser mcUser = mMcUser;
        View.OnClickListener listener = mListener;
        String mcUserHeadphoto = null;
        String mcUserNickname = null;
        int mcUserMuteStatus = 0;
        int mcUserHeartbeatvalue = 0;
        String stringValueOfMcUserHeartbeatvalue = null;
        int mcUserMuteStatusInt0ViewGONEViewVISIBLE = 0;

        if ((dirtyFlags & 0x5L) != 0) {

                if (mcUser != null) {
                    // read mcUser.headphoto
                    mcUserHeadphoto = mcUser.headphoto;
                    // read mcUser.nickname
                    mcUserNickname = mcUser.nickname;
                    // read mcUser.muteStatus
                    mcUserMuteStatus = mcUser.muteStatus;
                    // read mcUser.heartbeatvalue
                    mcUserHeartbeatvalue = mcUser.heartbeatvalue;
                }
                stringValueOfMcUserHeartbeatvalue = String.valueOf(mcUserHeartbeatvalue);
                // muteStatus 0 hides the mute icon, as the adapter's "refresh_mute_status" payload does.
                mcUserMuteStatusInt0ViewGONEViewVISIBLE = ((mcUserMuteStatus == 0) ? (View.GONE) : (View.VISIBLE));
        }
        // batch finished
        if ((dirtyFlags & 0x6L) != 0) {
            this.mboundView0.setOnClickListener(listener);
        }
        if ((dirtyFlags & 0x5L) != 0) {
            LevelIconUtils.setCircleImage(this.audioLiveAnchorHeadIv, mcUserHeadphoto, null, 0);
            this.audioLiveAnchorMuteIv.setVisibility(mcUserMuteStatusInt0ViewGONEViewVISIBLE);
            this.audioLiveAnchorNickTv.setText(mcUserNickname);
            this.audioLiveAnchorHeartBeatingValueTv.setText(stringValueOfMcUserHeartbeatvalue);
        }
    }

    @NonNull
    public static ElAudioLiveRoomAnchorItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ElAudioLiveRoomAnchorItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<ElAudioLiveRoomAnchorItemBinding>inflate(inflater, R.layout.el_audio_live_room_anchor_item, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ElAudioLiveRoomAnchorItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ElAudioLiveRoomAnchorItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.el_audio_live_room_anchor_item, null, false), bindingComponent);
    }
    @NonNull
    public static ElAudioLiveRoomAnchorItemBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ElAudioLiveRoomAnchorItemBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        if (!"layout/el_audio_live_room_anchor_item_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ElAudioLiveRoomAnchorItemBinding(bindingComponent, view);
    }
}
