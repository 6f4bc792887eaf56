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
 * Binding of the PK notice dialog (InterruptPkDialog): both anchors' head photos, the opponent's
 * nickname and the button that ends the PK (listener).
 */
public class ElDialogInterruptPkBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;

    @NonNull
    public final TextView elDialogInterruptPkFinishTv;
    @NonNull
    public final ImageView elDialogInterruptPkMyHeaderPhoto;
    @NonNull
    public final ImageView elDialogInterruptPkOtherHeaderPhoto;
    @NonNull
    public final TextView elDialogInterruptPkOtherNicknameTv;
    @NonNull
    private final LinearLayout mboundView0;

    @Nullable
    private View.OnClickListener mListener;
    @Nullable
    private String mMyHeaderImg;
    @Nullable
    private String mOtherHeaderImg;
    @Nullable
    private String mOtherNickname;
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): listener
        flag 1 (0x2L): myHeaderImg
        flag 2 (0x4L): otherHeaderImg
        flag 3 (0x8L): otherNickname
        flag 4 (0x10L): null
        flag mapping end*/

    public ElDialogInterruptPkBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.elDialogInterruptPkFinishTv = (TextView) bindings[4];
        this.elDialogInterruptPkFinishTv.setTag(null);
        this.elDialogInterruptPkMyHeaderPhoto = (ImageView) bindings[1];
        this.elDialogInterruptPkMyHeaderPhoto.setTag(null);
        this.elDialogInterruptPkOtherHeaderPhoto = (ImageView) bindings[2];
        this.elDialogInterruptPkOtherHeaderPhoto.setTag(null);
        this.elDialogInterruptPkOtherNicknameTv = (TextView) bindings[3];
        this.elDialogInterruptPkOtherNicknameTv.setTag(null);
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
        if (12 == variableId) {
            setListener((View.OnClickListener) variable);
        }
        else if (15 == variableId) {
            setMyHeaderImg((String) variable);
        }
        else if (17 == variableId) {
            setOtherHeaderImg((String) variable);
        }
        else if (18 == variableId) {
            setOtherNickname((String) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setListener(@Nullable View.OnClickListener Listener) {
        this.mListener = Listener;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.listener);
        super.requestRebind();
    }

    @Nullable
    public View.OnClickListener getListener() {
        return mListener;
    }

    public void setMyHeaderImg(@Nullable String MyHeaderImg) {
        this.mMyHeaderImg = MyHeaderImg;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.myHeaderImg);
        super.requestRebind();
    }

    @Nullable
    public String getMyHeaderImg() {
        return mMyHeaderImg;
    }

    public void setOtherHeaderImg(@Nullable String OtherHeaderImg) {
        this.mOtherHeaderImg = OtherHeaderImg;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.otherHeaderImg);
        super.requestRebind();
    }

    @Nullable
    public String getOtherHeaderImg() {
        return mOtherHeaderImg;
    }

    public void setOtherNickname(@Nullable String OtherNickname) {
        this.mOtherNickname = OtherNickname;
        synchronized (this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.otherNickname);
        super.requestRebind();
    }

    @Nullable
    public String getOtherNickname() {
        return mOtherNickname;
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
        View.OnClickListener listener = mListener;
        String myHeaderImg = mMyHeaderImg;
        String otherHeaderImg = mOtherHeaderImg;
        String otherNickname = mOtherNickname;
        // batch finished
        if ((dirtyFlags & 0x11L) != 0) {
            this.elDialogInterruptPkFinishTv.setOnClickListener(listener);
        }
        if ((dirtyFlags & 0x12L) != 0) {
            LevelIconUtils.setCircleImage(this.elDialogInterruptPkMyHeaderPhoto, myHeaderImg, null, 0);
        }
        if ((dirtyFlags & 0x14L) != 0) {
            // Only a new otherHeaderImg reloads the photo, so the default picture the dialog sets before
            // each show stays until the url is bound.
            LevelIconUtils.setCircleImage(this.elDialogInterruptPkOtherHeaderPhoto, otherHeaderImg, null, 0);
        }
        if ((dirtyFlags & 0x18L) != 0) {
            this.elDialogInterruptPkOtherNicknameTv.setText(otherNickname);
        }
    }

    @NonNull
    public static ElDialogInterruptPkBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ElDialogInterruptPkBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<ElDialogInterruptPkBinding>inflate(inflater, R.layout.el_dialog_interrupt_pk, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ElDialogInterruptPkBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ElDialogInterruptPkBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.el_dialog_interrupt_pk, null, false), bindingComponent);
    }
    @NonNull
    public static ElDialogInterruptPkBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ElDialogInterruptPkBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        if (!"layout/el_dialog_interrupt_pk_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ElDialogInterruptPkBinding(bindingComponent, view);
    }
}
