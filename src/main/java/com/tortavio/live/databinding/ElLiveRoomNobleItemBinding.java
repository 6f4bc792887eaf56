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

import com.obtara.easylive.model.SimpleUserInfo;
import com.obtara.easylive.utils.LevelIconUtils;
import com.tortavio.live.BR;
import com.tortavio.live.R;

/**
 * Binding of one noble in the room's noble list (NobleListController): head photo, nickname and
 * noble badge of info; listener is the click on the cell, which opens the user's page.
 */
public class ElLiveRoomNobleItemBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;

    @NonNull
    public final ImageView liveRoomNobleItemHeadIv;
    @NonNull
    public final TextView liveRoomNobleItemNickTv;
    @NonNull
    public final ImageView liveRoomNobleItemNobleIv;
    @NonNull
    private final LinearLayout mboundView0;

    @Nullable
    private SimpleUserInfo mInfo;
    @Nullable
    private View.OnClickListener mListener;
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): info
        flag 1 (0x2L): listener
        flag 2 (0x4L): null
        flag mapping end*/

    public ElLiveRoomNobleItemBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.liveRoomNobleItemHeadIv = (ImageView) bindings[1];
        this.liveRoomNobleItemHeadIv.setTag(null);
        this.liveRoomNobleItemNickTv = (TextView) bindings[2];
        this.liveRoomNobleItemNickTv.setTag(null);
        this.liveRoomNobleItemNobleIv = (ImageView) bindings[3];
        this.liveRoomNobleItemNobleIv.setTag(null);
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
        if (9 == variableId) {
            setInfo((SimpleUserInfo) variable);
        }
        else if (12 == variableId) {
            setListener((View.OnClickListener) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setInfo(@Nullable SimpleUserInfo Info) {
        this.mInfo = Info;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.info);
        super.requestRebind();
    }

    @Nullable
    public SimpleUserInfo getInfo() {
        return mInfo;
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
        SimpleUserInfo info = mInfo;
        View.OnClickListener listener = mListener;
        String infoHeadPhoto = null;
        String infoNickName = null;
        int infoVipid = 0;
        int levelIconUtilsGetNobleLevelIconInfoVipid = 0;

        if ((dirtyFlags & 0x5L) != 0) {

                if (info != null) {
                    // read info.headPhoto
                    infoHeadPhoto = info.getHeadPhoto();
                    // read info.nickName
                    infoNickName = info.getNickName();
                    // read info.vipid
                    infoVipid = info.getVipid();
                }
                // read LevelIconUtils.getNobleRes(info.vipid)
                levelIconUtilsGetNobleLevelIconInfoVipid = LevelIconUtils.getNobleRes(infoVipid);
        }
        // batch finished
        if ((dirtyFlags & 0x6L) != 0) {
            this.mboundView0.setOnClickListener(listener);
        }
        if ((dirtyFlags & 0x5L) != 0) {
            LevelIconUtils.setCircleImage(this.liveRoomNobleItemHeadIv, infoHeadPhoto, null, 0);
            this.liveRoomNobleItemNickTv.setText(infoNickName);
            this.liveRoomNobleItemNobleIv.setImageResource(levelIconUtilsGetNobleLevelIconInfoVipid);
        }
    }

    @NonNull
    public static ElLiveRoomNobleItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ElLiveRoomNobleItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<ElLiveRoomNobleItemBinding>inflate(inflater, R.layout.el_live_room_noble_item, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ElLiveRoomNobleItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ElLiveRoomNobleItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.el_live_room_noble_item, null, false), bindingComponent);
    }
    @NonNull
    public static ElLiveRoomNobleItemBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ElLiveRoomNobleItemBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        if (!"layout/el_live_room_noble_item_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ElLiveRoomNobleItemBinding(bindingComponent, view);
    }
}
