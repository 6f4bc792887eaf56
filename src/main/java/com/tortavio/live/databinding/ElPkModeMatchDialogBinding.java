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

import com.obtara.easylive.utils.LevelIconUtils;
import com.tortavio.live.BR;
import com.tortavio.live.R;

/**
 * Binding of the PK match-waiting dialog (PkMatchDialog): the user's own head photo (headerPhoto) and
 * the cancel button (listener).
 */
public class ElPkModeMatchDialogBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;

    @NonNull
    public final TextView elPkMatchCancelTv;
    @NonNull
    public final ImageView elPkMatchHeaderIv;
    @NonNull
    private final LinearLayout mboundView0;

    @Nullable
    private String mHeaderPhoto;
    @Nullable
    private View.OnClickListener mListener;
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): headerPhoto
        flag 1 (0x2L): listener
        flag 2 (0x4L): null
        flag mapping end*/

    public ElPkModeMatchDialogBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.elPkMatchCancelTv = (TextView) bindings[2];
        this.elPkMatchCancelTv.setTag(null);
        this.elPkMatchHeaderIv = (ImageView) bindings[1];
        this.elPkMatchHeaderIv.setTag(null);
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
        if (7 == variableId) {
            setHeaderPhoto((String) variable);
        }
        else if (12 == variableId) {
            setListener((View.OnClickListener) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setHeaderPhoto(@Nullable String HeaderPhoto) {
        this.mHeaderPhoto = HeaderPhoto;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.headerPhoto);
        super.requestRebind();
    }

    @Nullable
    public String getHeaderPhoto() {
        return mHeaderPhoto;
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
        String headerPhoto = mHeaderPhoto;
        View.OnClickListener listener = mListener;
        // batch finished
        if ((dirtyFlags & 0x5L) != 0) {
            LevelIconUtils.setCircleImage(this.elPkMatchHeaderIv, headerPhoto, null, 0);
        }
        if ((dirtyFlags & 0x6L) != 0) {
            this.elPkMatchCancelTv.setOnClickListener(listener);
        }
    }

    @NonNull
    public static ElPkModeMatchDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ElPkModeMatchDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<ElPkModeMatchDialogBinding>inflate(inflater, R.layout.el_pk_mode_match_dialog, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ElPkModeMatchDialogBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ElPkModeMatchDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.el_pk_mode_match_dialog, null, false), bindingComponent);
    }
    @NonNull
    public static ElPkModeMatchDialogBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ElPkModeMatchDialogBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        if (!"layout/el_pk_mode_match_dialog_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ElPkModeMatchDialogBinding(bindingComponent, view);
    }
}
