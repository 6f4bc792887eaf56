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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtara.easylive.live.pkdialog.InterruptPkDialog;
import com.tortavio.live.BR;
import com.tortavio.live.R;

/**
 * Binding of the two-button confirm dialog (InterruptPkDialog, PkRestartDialog). The confirm
 * button shows confirmText, or "OK" while none is set (confirmText ?? @string/ok); the buttons call
 * listener.onConfirm and listener.onCancel.
 */
public class ElDialogInterruptPkConfirmBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.el_temp_title, 3);
        sViewsWithIds.put(R.id.el_restart_downtime_tv, 4);
        sViewsWithIds.put(R.id.el_button_ll, 5);
    }

    @NonNull
    public final LinearLayout elButtonLl;
    @NonNull
    public final TextView elCancelTv;
    @NonNull
    public final TextView elConfirmTv;
    @NonNull
    public final TextView elRestartDowntimeTv;
    @NonNull
    public final TextView elTempTitle;
    @NonNull
    private final RelativeLayout mboundView0;

    @Nullable
    private String mConfirmText;
    @Nullable
    private InterruptPkDialog.InterruptConfirmListener mListener;
    private OnClickListenerImpl mListenerOnConfirmAndroidViewViewOnClickListener;
    private OnClickListenerImpl1 mListenerOnCancelAndroidViewViewOnClickListener;
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): confirmText
        flag 1 (0x2L): listener
        flag 2 (0x4L): null
        flag mapping end*/

    public ElDialogInterruptPkConfirmBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.elButtonLl = (LinearLayout) bindings[5];
        this.elCancelTv = (TextView) bindings[1];
        this.elCancelTv.setTag(null);
        this.elConfirmTv = (TextView) bindings[2];
        this.elConfirmTv.setTag(null);
        this.elRestartDowntimeTv = (TextView) bindings[4];
        this.elTempTitle = (TextView) bindings[3];
        this.mboundView0 = (RelativeLayout) bindings[0];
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
        if (6 == variableId) {
            setConfirmText((String) variable);
        }
        else if (12 == variableId) {
            setListener((InterruptPkDialog.InterruptConfirmListener) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setConfirmText(@Nullable String ConfirmText) {
        this.mConfirmText = ConfirmText;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.confirmText);
        super.requestRebind();
    }

    @Nullable
    public String getConfirmText() {
        return mConfirmText;
    }

    public void setListener(@Nullable InterruptPkDialog.InterruptConfirmListener Listener) {
        this.mListener = Listener;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.listener);
        super.requestRebind();
    }

    @Nullable
    public InterruptPkDialog.InterruptConfirmListener getListener() {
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
        String confirmText = mConfirmText;
        InterruptPkDialog.InterruptConfirmListener listener = mListener;
        boolean confirmTextJavaLangObjectNull = false;
        String confirmTextJavaLangObjectNullElConfirmTvAndroidStringOk = null;
        View.OnClickListener listenerOnConfirmAndroidViewViewOnClickListener = null;
        View.OnClickListener listenerOnCancelAndroidViewViewOnClickListener = null;

        if ((dirtyFlags & 0x5L) != 0) {

                // confirmText ?? @string/ok
                confirmTextJavaLangObjectNull = (confirmText) != (null);
                confirmTextJavaLangObjectNullElConfirmTvAndroidStringOk = ((confirmTextJavaLangObjectNull) ? (confirmText) : (elConfirmTv.getResources().getString(R.string.ok)));
        }
        if ((dirtyFlags & 0x6L) != 0) {

                if (listener != null) {
                    // read listener::onConfirm
                    listenerOnConfirmAndroidViewViewOnClickListener = (((mListenerOnConfirmAndroidViewViewOnClickListener == null) ? (mListenerOnConfirmAndroidViewViewOnClickListener = new OnClickListenerImpl()) : mListenerOnConfirmAndroidViewViewOnClickListener).setValue(listener));
                    // read listener::onCancel
                    listenerOnCancelAndroidViewViewOnClickListener = (((mListenerOnCancelAndroidViewViewOnClickListener == null) ? (mListenerOnCancelAndroidViewViewOnClickListener = new OnClickListenerImpl1()) : mListenerOnCancelAndroidViewViewOnClickListener).setValue(listener));
                }
        }
        // batch finished
        if ((dirtyFlags & 0x6L) != 0) {
            this.elCancelTv.setOnClickListener(listenerOnCancelAndroidViewViewOnClickListener);
            this.elConfirmTv.setOnClickListener(listenerOnConfirmAndroidViewViewOnClickListener);
        }
        if ((dirtyFlags & 0x5L) != 0) {
            this.elConfirmTv.setText(confirmTextJavaLangObjectNullElConfirmTvAndroidStringOk);
        }
    }
    // Listener Stub Implementations
    public static class OnClickListenerImpl implements View.OnClickListener {
        private InterruptPkDialog.InterruptConfirmListener value;
        public OnClickListenerImpl setValue(InterruptPkDialog.InterruptConfirmListener value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(View arg0) {
            this.value.onConfirm(arg0);
        }
    }
    public static class OnClickListenerImpl1 implements View.OnClickListener {
        private InterruptPkDialog.InterruptConfirmListener value;
        public OnClickListenerImpl1 setValue(InterruptPkDialog.InterruptConfirmListener value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(View arg0) {
            this.value.onCancel(arg0);
        }
    }

    @NonNull
    public static ElDialogInterruptPkConfirmBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ElDialogInterruptPkConfirmBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<ElDialogInterruptPkConfirmBinding>inflate(inflater, R.layout.el_dialog_interrupt_pk_confirm, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ElDialogInterruptPkConfirmBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ElDialogInterruptPkConfirmBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.el_dialog_interrupt_pk_confirm, null, false), bindingComponent);
    }
    @NonNull
    public static ElDialogInterruptPkConfirmBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ElDialogInterruptPkConfirmBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        if (!"layout/el_dialog_interrupt_pk_confirm_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ElDialogInterruptPkConfirmBinding(bindingComponent, view);
    }
}
