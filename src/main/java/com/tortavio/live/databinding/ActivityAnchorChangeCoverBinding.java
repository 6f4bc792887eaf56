package com.tortavio.live.databinding;

import android.databinding.DataBindingComponent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.tortavio.live.BR;
import com.tortavio.live.R;
import com.obtara.easylive.live.publisher.activity.LiveAnchorChangeCoverActivity;

/**
 * 主播设置封面页的绑定
 *
 */
public class ActivityAnchorChangeCoverBinding extends android.databinding.ViewDataBinding  {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        // temp1 and temp2 have ids but no binding expressions. This table maps them into binding
        // slots 5 and 6.
        sViewsWithIds.put(R.id.temp1, 5);
        sViewsWithIds.put(R.id.temp2, 6);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    @NonNull
    public final android.widget.ImageView elAnchorChangeCoverCover;
    @NonNull
    private final android.widget.Button mboundView2;
    @NonNull
    private final android.widget.TextView mboundView4;
    @NonNull
    public final android.widget.Button previewBtn;
    @NonNull
    public final android.widget.RelativeLayout temp1;
    @NonNull
    public final android.widget.TextView temp2;
    // variables
    @Nullable
    private LiveAnchorChangeCoverActivity.CoverClickListener mClickListener;
    // listeners
    private OnClickListenerImpl1 mClickListenerClickTipsAndroidViewViewOnClickListener;
    private OnClickListenerImpl3 mClickListenerClickChangeCoverAndroidViewViewOnClickListener;
    private OnClickListenerImpl2 mClickListenerClickPreviewAndroidViewViewOnClickListener;
    private OnClickListenerImpl mClickListenerClickCommitAndroidViewViewOnClickListener;

    /**
     * Slots 0 to 4 hold views with binding expressions, and slots 5 and 6 hold the id-only views.
     * The 7 passed to mapBindings must cover all of them.
     */
    public ActivityAnchorChangeCoverBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.elAnchorChangeCoverCover = (android.widget.ImageView) bindings[3];
        // Only views with binding expressions have their tags cleared. temp1 and temp2 are left as
        // they are.
        this.elAnchorChangeCoverCover.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView2 = (android.widget.Button) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView4 = (android.widget.TextView) bindings[4];
        this.mboundView4.setTag(null);
        this.previewBtn = (android.widget.Button) bindings[1];
        this.previewBtn.setTag(null);
        this.temp1 = (android.widget.RelativeLayout) bindings[5];
        this.temp2 = (android.widget.TextView) bindings[6];
        setRootTag(root);
        // Schedules the first rebind, so executeBindings runs even if setClickListener is never
        // called. The four views then get null click listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Flag 1 (0x2) stands for a full rebind. executeBindings tests mask 0x3, so this
                // flag alone triggers the listener pass.
                mDirtyFlags = 0x2L;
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
        boolean variableSet = true;
        // 4 is BR.clickListener, and any other id returns false. A value of another type throws
        // ClassCastException here.
        if (4 == variableId) {
            setClickListener((LiveAnchorChangeCoverActivity.CoverClickListener) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setClickListener(@Nullable LiveAnchorChangeCoverActivity.CoverClickListener ClickListener) {
        this.mClickListener = ClickListener;
        synchronized(this) {
            // Flag 0 marks the listener as changed. The views are updated later, in
            // executeBindings.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.clickListener);
        super.requestRebind();
    }
    @Nullable
    public LiveAnchorChangeCoverActivity.CoverClickListener getClickListener() {
        return mClickListener;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Flags are read and cleared under the lock, so a setClickListener call during this
            // pass sets a fresh flag and requests another rebind.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The field is read once, so all four views get listeners built from the same instance.
        com.obtara.easylive.live.publisher.activity.LiveAnchorChangeCoverActivity.CoverClickListener clickListener = mClickListener;
        android.view.View.OnClickListener clickListenerClickSubmitAndroidViewViewOnClickListener = null;
        android.view.View.OnClickListener clickListenerClickTipsAndroidViewViewOnClickListener = null;
        android.view.View.OnClickListener clickListenerClickChangeCoverAndroidViewViewOnClickListener = null;
        android.view.View.OnClickListener clickListenerClickPreviewAndroidViewViewOnClickListener = null;

        if ((dirtyFlags & 0x3L) != 0) {



                // With a null listener all four locals stay null, and the views below lose their
                // click listeners. Each Impl is created once and reused, and only its target is
                // swapped.
                if (clickListener != null) {
                    // read ClickListener::onSubmitClick
                    clickListenerClickSubmitAndroidViewViewOnClickListener = (((mClickListenerClickCommitAndroidViewViewOnClickListener == null) ? (mClickListenerClickCommitAndroidViewViewOnClickListener = new OnClickListenerImpl()) : mClickListenerClickCommitAndroidViewViewOnClickListener).setValue(clickListener));
                    // read ClickListener::onRuleClick
                    clickListenerClickTipsAndroidViewViewOnClickListener = (((mClickListenerClickTipsAndroidViewViewOnClickListener == null) ? (mClickListenerClickTipsAndroidViewViewOnClickListener = new OnClickListenerImpl1()) : mClickListenerClickTipsAndroidViewViewOnClickListener).setValue(clickListener));
                    // read ClickListener::onPreviewClick
                    clickListenerClickPreviewAndroidViewViewOnClickListener = (((mClickListenerClickPreviewAndroidViewViewOnClickListener == null) ? (mClickListenerClickPreviewAndroidViewViewOnClickListener = new OnClickListenerImpl2()) : mClickListenerClickPreviewAndroidViewViewOnClickListener).setValue(clickListener));
                    // read ClickListener::onReplaceClick
                    clickListenerClickChangeCoverAndroidViewViewOnClickListener = (((mClickListenerClickChangeCoverAndroidViewViewOnClickListener == null) ? (mClickListenerClickChangeCoverAndroidViewViewOnClickListener = new OnClickListenerImpl3()) : mClickListenerClickChangeCoverAndroidViewViewOnClickListener).setValue(clickListener));
                }
        }
        // batch finished
        if ((dirtyFlags & 0x3L) != 0) {

            // Cover image goes to onReplaceClick, mboundView2 to onSubmitClick, mboundView4 to
            // onRuleClick and previewBtn to onPreviewClick. Field names differ from the callbacks,
            // e.g. the Commit field calls onSubmitClick.
            this.elAnchorChangeCoverCover.setOnClickListener(clickListenerClickChangeCoverAndroidViewViewOnClickListener);
            this.mboundView2.setOnClickListener(clickListenerClickSubmitAndroidViewViewOnClickListener);
            this.mboundView4.setOnClickListener(clickListenerClickTipsAndroidViewViewOnClickListener);
            this.previewBtn.setOnClickListener(clickListenerClickPreviewAndroidViewViewOnClickListener);
        }
    }
    // Listener Stub Implementations
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        private LiveAnchorChangeCoverActivity.CoverClickListener value;
        /**
         * Returns null for a null target, so an Impl is attached to a view only while it holds a
         * non-null value.
         */
        public OnClickListenerImpl setValue(LiveAnchorChangeCoverActivity.CoverClickListener value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // value is non-null whenever this listener is attached, because executeBindings calls
            // setValue only with a non-null listener.
            this.value.onSubmitClick(arg0); 
        }
    }
    /**
     * Same contract as OnClickListenerImpl, forwarding to onRuleClick.
     */
    public static class OnClickListenerImpl1 implements android.view.View.OnClickListener{
        private LiveAnchorChangeCoverActivity.CoverClickListener value;
        public OnClickListenerImpl1 setValue(LiveAnchorChangeCoverActivity.CoverClickListener value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onRuleClick(arg0); 
        }
    }
    /**
     * Same contract as OnClickListenerImpl, forwarding to onPreviewClick.
     */
    public static class OnClickListenerImpl2 implements android.view.View.OnClickListener{
        private LiveAnchorChangeCoverActivity.CoverClickListener value;
        public OnClickListenerImpl2 setValue(LiveAnchorChangeCoverActivity.CoverClickListener value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onPreviewClick(arg0); 
        }
    }
    /**
     * Same contract as OnClickListenerImpl, forwarding to onReplaceClick.
     */
    public static class OnClickListenerImpl3 implements android.view.View.OnClickListener{
        private LiveAnchorChangeCoverActivity.CoverClickListener value;
        public OnClickListenerImpl3 setValue(LiveAnchorChangeCoverActivity.CoverClickListener value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onReplaceClick(arg0); 
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): clickListener
        flag 1 (0x2L): null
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
    public static ActivityAnchorChangeCoverBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup container, boolean attachToParent, @Nullable DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<ActivityAnchorChangeCoverBinding>inflate(inflater, com.obtara.easylive.appunion.R.layout.activity_anchor_change_cover, container, attachToParent, bindingComponent);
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
    public static ActivityAnchorChangeCoverBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup container, boolean attachToParent) {
        return inflate(inflater, container, attachToParent, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityAnchorChangeCoverBinding inflate(@NonNull android.view.LayoutInflater inflater) {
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
    public static ActivityAnchorChangeCoverBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent and without attaching, then goes through the tag check in bind.
        return bind(inflater.inflate(com.obtara.easylive.appunion.R.layout.activity_anchor_change_cover, null, false), bindingComponent);
    }
    @NonNull
    public static ActivityAnchorChangeCoverBinding bind(@NonNull android.view.View view) {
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
    public static ActivityAnchorChangeCoverBinding bind(@NonNull android.view.View view, @Nullable DataBindingComponent bindingComponent) {
        // The tag is written on the layout root at build time. A view from any other layout, or
        // with a null tag, fails here.
        if (!"layout/activity_anchor_change_cover_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityAnchorChangeCoverBinding(bindingComponent, view);
    }
}
