package com.tortavio.live.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtara.easylive.live.adapter.AngelGuardAdapter;
import com.obtara.easylive.model.AnchorGuard;
import com.obtara.easylive.utils.LevelIconUtils;
import com.tortavio.live.BR;
import com.tortavio.live.R;

/**
 * Binding of one online guard cell (AngelGuardAdapter): head photo and nickname of info with the
 * guard icon (angelLevelRes). A click on the cell passes the guard's user id to
 * listener.onGuardSelected.
 */
public class ElLiveRoomOnlineAngelItemBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;

    @NonNull
    public final ImageView liveRoomAngelHeadIv;
    @NonNull
    public final ImageView liveRoomAngelLevelIv;
    @NonNull
    public final TextView liveRoomAngelNickTv;
    @NonNull
    private final LinearLayout mboundView0;

    @Nullable
    private AnchorGuard mInfo;
    @Nullable
    private Drawable mAngelLevelRes;
    @Nullable
    private AngelGuardAdapter.OnGuardClickListener mListener;
    private OnClickListenerImpl mListenerOnGuardSelectedAndroidViewViewOnClickListener;
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): info
        flag 1 (0x2L): angelLevelRes
        flag 2 (0x4L): listener
        flag 3 (0x8L): null
        flag mapping end*/

    public ElLiveRoomOnlineAngelItemBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.liveRoomAngelHeadIv = (ImageView) bindings[1];
        this.liveRoomAngelHeadIv.setTag(null);
        this.liveRoomAngelLevelIv = (ImageView) bindings[2];
        this.liveRoomAngelLevelIv.setTag(null);
        this.liveRoomAngelNickTv = (TextView) bindings[3];
        this.liveRoomAngelNickTv.setTag(null);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                mDirtyFlags = 0xfL;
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
        if (9 == variableId) {
            setInfo((AnchorGuard) variable);
        }
        else if (2 == variableId) {
            setAngelLevelRes((Drawable) variable);
        }
        else if (12 == variableId) {
            setListener((AngelGuardAdapter.OnGuardClickListener) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setInfo(@Nullable AnchorGuard Info) {
        this.mInfo = Info;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.info);
        super.requestRebind();
    }

    @Nullable
    public AnchorGuard getInfo() {
        return mInfo;
    }

    public void setAngelLevelRes(@Nullable Drawable AngelLevelRes) {
        this.mAngelLevelRes = AngelLevelRes;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.angelLevelRes);
        super.requestRebind();
    }

    @Nullable
    public Drawable getAngelLevelRes() {
        return mAngelLevelRes;
    }

    public void setListener(@Nullable AngelGuardAdapter.OnGuardClickListener Listener) {
        this.mListener = Listener;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.listener);
        super.requestRebind();
    }

    @Nullable
    public AngelGuardAdapter.OnGuardClickListener getListener() {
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
        AnchorGuard info = mInfo;
        Drawable angelLevelRes = mAngelLevelRes;
        AngelGuardAdapter.OnGuardClickListener listener = mListener;
        String infoHeadphoto = null;
        String infoNickname = null;
        View.OnClickListener listenerOnGuardSelectedAndroidViewViewOnClickListener = null;

        if ((dirtyFlags & 0x9L) != 0) {

                if (info != null) {
                    // read info.headphoto
                    infoHeadphoto = info.headphoto;
                    // read info.nickname
                    infoNickname = info.nickname;
                }
        }
        if ((dirtyFlags & 0xdL) != 0) {

                if (listener != null) {
                    // read () -> listener.onGuardSelected(info.userid)
                    listenerOnGuardSelectedAndroidViewViewOnClickListener = (((mListenerOnGuardSelectedAndroidViewViewOnClickListener == null) ? (mListenerOnGuardSelectedAndroidViewViewOnClickListener = new OnClickListenerImpl()) : mListenerOnGuardSelectedAndroidViewViewOnClickListener).setValue(listener, info));
                }
        }
        // batch finished
        if ((dirtyFlags & 0xdL) != 0) {
            this.mboundView0.setOnClickListener(listenerOnGuardSelectedAndroidViewViewOnClickListener);
        }
        if ((dirtyFlags & 0x9L) != 0) {
            LevelIconUtils.setCircleImage(this.liveRoomAngelHeadIv, infoHeadphoto, null, 0);
            this.liveRoomAngelNickTv.setText(infoNickname);
        }
        if ((dirtyFlags & 0xaL) != 0) {
            this.liveRoomAngelLevelIv.setImageDrawable(angelLevelRes);
        }
    }
    // Listener Stub Implementations
    public static class OnClickListenerImpl implements View.OnClickListener {
        private AngelGuardAdapter.OnGuardClickListener value;
        private AnchorGuard info;
        public OnClickListenerImpl setValue(AngelGuardAdapter.OnGuardClickListener value, AnchorGuard info) {
            this.value = value;
            this.info = info;
            return value == null ? null : this;
        }
        @Override
        public void onClick(View arg0) {
            this.value.onGuardSelected(info == null ? 0 : info.userid);
        }
    }

    @NonNull
    public static ElLiveRoomOnlineAngelItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ElLiveRoomOnlineAngelItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<ElLiveRoomOnlineAngelItemBinding>inflate(inflater, R.layout.el_live_room_online_angel_item, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ElLiveRoomOnlineAngelItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ElLiveRoomOnlineAngelItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.el_live_room_online_angel_item, null, false), bindingComponent);
    }
    @NonNull
    public static ElLiveRoomOnlineAngelItemBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ElLiveRoomOnlineAngelItemBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        if (!"layout/el_live_room_online_angel_item_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ElLiveRoomOnlineAngelItemBinding(bindingComponent, view);
    }
}
