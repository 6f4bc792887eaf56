package com.tortavio.live.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortavio.live.BR;
import com.tortavio.live.R;

/**
 * Binding of the room's noble list panel (NobleListController): the grid, its empty text and the two
 * buttons, "Noble shop" (clickNobleShopListener) and "Become a noble" (clickBuyNobleListener).
 */
public class ElNoblePopLayoutBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.live_noble_rv, 3);
        sViewsWithIds.put(R.id.live_empty_nobel_tv, 4);
    }

    @NonNull
    public final TextView liveEmptyNobelTv;
    @NonNull
    public final TextView liveNobleBuyTv;
    @NonNull
    public final RecyclerView liveNobleRv;
    @NonNull
    public final TextView liveNobleShopTv;
    @NonNull
    private final LinearLayout mboundView0;

    @Nullable
    private View.OnClickListener mClickBuyNobleListener;
    @Nullable
    private View.OnClickListener mClickNobleShopListener;
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): clickBuyNobleListener
        flag 1 (0x2L): clickNobleShopListener
        flag 2 (0x4L): null
        flag mapping end*/

    public ElNoblePopLayoutBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.liveEmptyNobelTv = (TextView) bindings[4];
        this.liveNobleBuyTv = (TextView) bindings[2];
        this.liveNobleBuyTv.setTag(null);
        this.liveNobleRv = (RecyclerView) bindings[3];
        this.liveNobleShopTv = (TextView) bindings[1];
        this.liveNobleShopTv.setTag(null);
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
        if (3 == variableId) {
            setClickBuyNobleListener((View.OnClickListener) variable);
        }
        else if (5 == variableId) {
            setClickNobleShopListener((View.OnClickListener) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setClickBuyNobleListener(@Nullable View.OnClickListener ClickBuyNobleListener) {
        this.mClickBuyNobleListener = ClickBuyNobleListener;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.clickBuyNobleListener);
        super.requestRebind();
    }

    @Nullable
    public View.OnClickListener getClickBuyNobleListener() {
        return mClickBuyNobleListener;
    }

    public void setClickNobleShopListener(@Nullable View.OnClickListener ClickNobleShopListener) {
        this.mClickNobleShopListener = ClickNobleShopListener;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.clickNobleShopListener);
        super.requestRebind();
    }

    @Nullable
    public View.OnClickListener getClickNobleShopListener() {
        return mClickNobleShopListener;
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
        View.OnClickListener clickBuyNobleListener = mClickBuyNobleListener;
        View.OnClickListener clickNobleShopListener = mClickNobleShopListener;
        // batch finished
        if ((dirtyFlags & 0x5L) != 0) {
            this.liveNobleBuyTv.setOnClickListener(clickBuyNobleListener);
        }
        if ((dirtyFlags & 0x6L) != 0) {
            this.liveNobleShopTv.setOnClickListener(clickNobleShopListener);
        }
    }

    @NonNull
    public static ElNoblePopLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ElNoblePopLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<ElNoblePopLayoutBinding>inflate(inflater, R.layout.el_noble_pop_layout, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ElNoblePopLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ElNoblePopLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.el_noble_pop_layout, null, false), bindingComponent);
    }
    @NonNull
    public static ElNoblePopLayoutBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ElNoblePopLayoutBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        if (!"layout/el_noble_pop_layout_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ElNoblePopLayoutBinding(bindingComponent, view);
    }
}
