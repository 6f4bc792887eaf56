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

import com.tortavio.live.BR;
import com.tortavio.live.R;

/**
 * Binding of the PK mode picker (PkModeDialogController). onClickListener receives the clicks of the
 * rank, records, match, friend and rules views, which it tells apart by view id.
 */
public class ElPkModeDialogBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;

    @NonNull
    public final TextView elPkMyExploitTv;
    @NonNull
    public final TextView elPkMyRankTv;
    @NonNull
    public final TextView pkModeDialogModeFriendTv;
    @NonNull
    public final TextView pkModeDialogModeMatchTv;
    @NonNull
    public final ImageView pkModeDialogTipIv;
    @NonNull
    private final LinearLayout mboundView0;

    @Nullable
    private View.OnClickListener mOnClickListener;
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): onClickListener
        flag 1 (0x2L): null
        flag mapping end*/

    public ElPkModeDialogBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.elPkMyExploitTv = (TextView) bindings[2];
        this.elPkMyExploitTv.setTag(null);
        this.elPkMyRankTv = (TextView) bindings[1];
        this.elPkMyRankTv.setTag(null);
        this.pkModeDialogModeFriendTv = (TextView) bindings[4];
        this.pkModeDialogModeFriendTv.setTag(null);
        this.pkModeDialogModeMatchTv = (TextView) bindings[3];
        this.pkModeDialogModeMatchTv.setTag(null);
        this.pkModeDialogTipIv = (ImageView) bindings[5];
        this.pkModeDialogTipIv.setTag(null);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                mDirtyFlags = 0x3L;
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
        if (16 == variableId) {
            setOnClickListener((View.OnClickListener) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setOnClickListener(@Nullable View.OnClickListener OnClickListener) {
        this.mOnClickListener = OnClickListener;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.onClickListener);
        super.requestRebind();
    }

    @Nullable
    public View.OnClickListener getOnClickListener() {
        return mOnClickListener;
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
        View.OnClickListener onClickListener = mOnClickListener;
        // batch finished
        if ((dirtyFlags & 0x3L) != 0) {
            this.elPkMyExploitTv.setOnClickListener(onClickListener);
            this.elPkMyRankTv.setOnClickListener(onClickListener);
            this.pkModeDialogModeFriendTv.setOnClickListener(onClickListener);
            this.pkModeDialogModeMatchTv.setOnClickListener(onClickListener);
            this.pkModeDialogTipIv.setOnClickListener(onClickListener);
        }
    }

    @NonNull
    public static ElPkModeDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ElPkModeDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<ElPkModeDialogBinding>inflate(inflater, R.layout.el_pk_mode_dialog, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ElPkModeDialogBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ElPkModeDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.el_pk_mode_dialog, null, false), bindingComponent);
    }
    @NonNull
    public static ElPkModeDialogBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ElPkModeDialogBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        if (!"layout/el_pk_mode_dialog_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ElPkModeDialogBinding(bindingComponent, view);
    }
}
