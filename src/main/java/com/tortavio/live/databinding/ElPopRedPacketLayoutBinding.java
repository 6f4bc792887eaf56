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
import android.widget.TextView;

import com.obtara.easylive.utils.LevelIconUtils;
import com.tortavio.live.BR;
import com.tortavio.live.R;

/**
 * Binding of the red packet popup (RedPacketPopup). clickListener gets the clicks of the packet and of
 * the close text; redPacketOwnerHead is the sender's head photo. The popup animates the other views
 * itself.
 */
public class ElPopRedPacketLayoutBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.red_packet_red_bg_view, 4);
        sViewsWithIds.put(R.id.red_packet_top_bg_view, 5);
        sViewsWithIds.put(R.id.red_packet_other_top_bg_view, 6);
        sViewsWithIds.put(R.id.red_packet_owner_nick_tv, 7);
        sViewsWithIds.put(R.id.red_packet_success_tv, 8);
        sViewsWithIds.put(R.id.red_packet_success_other_tv, 9);
        sViewsWithIds.put(R.id.red_packet_failed_tv, 10);
        sViewsWithIds.put(R.id.red_packet_time_toast_tv, 11);
    }

    @NonNull
    public final ImageView redPacketClickIv;
    @NonNull
    public final TextView redPacketCloseTv;
    @NonNull
    public final TextView redPacketFailedTv;
    @NonNull
    public final View redPacketOtherTopBgView;
    @NonNull
    public final ImageView redPacketOwnerHeadIv;
    @NonNull
    public final TextView redPacketOwnerNickTv;
    @NonNull
    public final View redPacketRedBgView;
    @NonNull
    public final TextView redPacketSuccessOtherTv;
    @NonNull
    public final TextView redPacketSuccessTv;
    @NonNull
    public final TextView redPacketTimeToastTv;
    @NonNull
    public final View redPacketTopBgView;
    @NonNull
    private final FrameLayout mboundView0;

    @Nullable
    private View.OnClickListener mClickListener;
    @Nullable
    private String mRedPacketOwnerHead;
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): clickListener
        flag 1 (0x2L): redPacketOwnerHead
        flag 2 (0x4L): null
        flag mapping end*/

    public ElPopRedPacketLayoutBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds);
        this.redPacketClickIv = (ImageView) bindings[1];
        this.redPacketClickIv.setTag(null);
        this.redPacketCloseTv = (TextView) bindings[2];
        this.redPacketCloseTv.setTag(null);
        this.redPacketFailedTv = (TextView) bindings[10];
        this.redPacketOtherTopBgView = (View) bindings[6];
        this.redPacketOwnerHeadIv = (ImageView) bindings[3];
        this.redPacketOwnerHeadIv.setTag(null);
        this.redPacketOwnerNickTv = (TextView) bindings[7];
        this.redPacketRedBgView = (View) bindings[4];
        this.redPacketSuccessOtherTv = (TextView) bindings[9];
        this.redPacketSuccessTv = (TextView) bindings[8];
        this.redPacketTimeToastTv = (TextView) bindings[11];
        this.redPacketTopBgView = (View) bindings[5];
        this.mboundView0 = (FrameLayout) bindings[0];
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
        if (4 == variableId) {
            setClickListener((View.OnClickListener) variable);
        }
        else if (19 == variableId) {
            setRedPacketOwnerHead((String) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setClickListener(@Nullable View.OnClickListener ClickListener) {
        this.mClickListener = ClickListener;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.clickListener);
        super.requestRebind();
    }

    @Nullable
    public View.OnClickListener getClickListener() {
        return mClickListener;
    }

    public void setRedPacketOwnerHead(@Nullable String RedPacketOwnerHead) {
        this.mRedPacketOwnerHead = RedPacketOwnerHead;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.redPacketOwnerHead);
        super.requestRebind();
    }

    @Nullable
    public String getRedPacketOwnerHead() {
        return mRedPacketOwnerHead;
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
        View.OnClickListener clickListener = mClickListener;
        String redPacketOwnerHead = mRedPacketOwnerHead;
        // batch finished
        if ((dirtyFlags & 0x5L) != 0) {
            this.redPacketClickIv.setOnClickListener(clickListener);
            this.redPacketCloseTv.setOnClickListener(clickListener);
        }
        if ((dirtyFlags & 0x6L) != 0) {
            LevelIconUtils.setCircleImage(this.redPacketOwnerHeadIv, redPacketOwnerHead, null, 0);
        }
    }

    @NonNull
    public static ElPopRedPacketLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ElPopRedPacketLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<ElPopRedPacketLayoutBinding>inflate(inflater, R.layout.el_pop_red_packet_layout, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ElPopRedPacketLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ElPopRedPacketLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.el_pop_red_packet_layout, null, false), bindingComponent);
    }
    @NonNull
    public static ElPopRedPacketLayoutBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ElPopRedPacketLayoutBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        if (!"layout/el_pop_red_packet_layout_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ElPopRedPacketLayoutBinding(bindingComponent, view);
    }
}
