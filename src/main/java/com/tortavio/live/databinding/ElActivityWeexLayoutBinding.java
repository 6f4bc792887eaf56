package com.tortavio.live.databinding;

import android.databinding.DataBindingComponent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.obtara.easylive.appunion.R;

/**
 * Weex 的 Binding
 *
 */
public class ElActivityWeexLayoutBinding extends android.databinding.ViewDataBinding  {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        // The container has an id but no binding expression, so it is mapped through this table
        // into slot 1.
        sViewsWithIds.put(R.id.angel_weex_container, 1);
    }
    // views
    @NonNull
    public final android.widget.FrameLayout angelWeexContainer;
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    /**
     * Two slots: 0 is the root layout and 1 is the container. Only the root has its tag cleared.
     */
    public ElActivityWeexLayoutBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds);
        this.angelWeexContainer = (android.widget.FrameLayout) bindings[1];
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This layout has no variables, so flag 0 (0x1) is the only flag and means a full
                // rebind.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Accepts every id and stores nothing, since the layout declares no variables. Callers
        // always get true.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Only clears the pending flags, because there is nothing to bind. hasPendingBindings
            // then reports false.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
        flag mapping end*/
    /**
     * Inflates and binds the layout for a child of the given {@code Fragment}. This version of the method
     * allows you to specify a custom {@link DataBindingComponent} to use.
     *
     * @param inflater The LayoutInflater used to inflate the binding layout.
     * @param container A view that the root of the binding layout will be a child of.
     * @param attachToParent Whether the returned binding object should be attached to the parent view passed in above.
     * @param bindingComponent The DataBindingComponent to use with the binding.
     * @return The instance of the binding created from the layout that was inflated.
     */
    @NonNull
    public static ElActivityWeexLayoutBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup container, boolean attachToParent, @Nullable DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<ElActivityWeexLayoutBinding>inflate(inflater, R.layout.el_activity_weex_layout, container, attachToParent, bindingComponent);
    }
    /**
     * Inflates and binds the layout for a child of the given {@code Fragment}.
     *
     * @param inflater The LayoutInflater used to inflate the binding layout.
     * @param container A view that the root of the binding layout will be a child of.
     * @param attachToParent Whether the returned binding object should be attached to the parent view passed in above.
     * @return The instance of the binding created from the layout that was inflated.
     */
    @NonNull
    public static ElActivityWeexLayoutBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup container, boolean attachToParent) {
        return inflate(inflater, container, attachToParent, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ElActivityWeexLayoutBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    /**
     * Inflates and binds the layout for a Fragment. This version of the method allows you to specify
     * a custom {@link DataBindingComponent} to use.
     *
     * @param inflater The LayoutInflater used to inflate the binding layout.
     * @param bindingComponent The DataBindingComponent to use with the binding.
     * @return The instance of the binding created from the layout that was inflated.
     */
    @NonNull
    public static ElActivityWeexLayoutBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent and without attaching, then goes through the tag check in bind.
        return bind(inflater.inflate(R.layout.el_activity_weex_layout, null, false), bindingComponent);
    }
    @NonNull
    public static ElActivityWeexLayoutBinding bind(@NonNull android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    /**
     * Binds the given {@code View} hierarchy to the correct layout. Throws {@code RuntimeException}
     * if the view is not a valid view for the layout. This version of the method allows you to specify
     * a custom {@link DataBindingComponent} to use.
     *
     * @param view The view of the given layout.
     * @param bindingComponent The DataBindingComponent to use with the binding.
     * @return The instance of the binding created from the hierarchy.
     */
    @NonNull
    public static ElActivityWeexLayoutBinding bind(@NonNull android.view.View view, @Nullable DataBindingComponent bindingComponent) {
        // Rejects any view whose tag is not the one generated for this layout, including a null
        // tag.
        if (!"layout/el_activity_weex_layout_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ElActivityWeexLayoutBinding(bindingComponent, view);
    }
}
