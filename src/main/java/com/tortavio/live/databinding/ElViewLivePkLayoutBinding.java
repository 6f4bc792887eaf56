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

import com.obtara.easylive.live.publisher.view.CountDownView;
import com.obtara.easylive.utils.LevelIconUtils;
import com.tortavio.live.BR;
import com.tortavio.live.R;

/**
 * Binding of the PK view (EasyLivePKView): the two halves, host (hosthead) and opponent (anchorhead),
 * each showing the blurred head photo until its video arrives; clickListener gets the clicks of both
 * halves. The VS and countdown views are animated by the PK view.
 */
public class ElViewLivePkLayoutBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.el_pk_fl, 5);
        sViewsWithIds.put(R.id.el_pk_vs_iv, 6);
        sViewsWithIds.put(R.id.el_pk_downtime_bg_iv, 7);
        sViewsWithIds.put(R.id.el_pk_downtime_iv, 8);
    }

    @NonNull
    public final ImageView elPkDowntimeBgIv;
    @NonNull
    public final CountDownView elPkDowntimeIv;
    @NonNull
    public final FrameLayout elPkFl;
    @NonNull
    public final ImageView elPkVsIv;
    @NonNull
    public final FrameLayout pkAnchorFl;
    @NonNull
    public final ImageView pkAnchorIv;
    @NonNull
    public final FrameLayout pkHostFl;
    @NonNull
    public final ImageView pkHostIv;
    @NonNull
    private final FrameLayout mboundView0;

    @Nullable
    private String mAnchorhead;
    @Nullable
    private View.OnClickListener mClickListener;
    @Nullable
    private String mHosthead;
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): anchorhead
        flag 1 (0x2L): clickListener
        flag 2 (0x4L): hosthead
        flag 3 (0x8L): null
        flag mapping end*/

    public ElViewLivePkLayoutBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds);
        this.elPkDowntimeBgIv = (ImageView) bindings[7];
        this.elPkDowntimeIv = (CountDownView) bindings[8];
        this.elPkFl = (FrameLayout) bindings[5];
        this.elPkVsIv = (ImageView) bindings[6];
        this.pkAnchorFl = (FrameLayout) bindings[2];
        this.pkAnchorFl.setTag(null);
        this.pkAnchorIv = (ImageView) bindings[4];
        this.pkAnchorIv.setTag(null);
        this.pkHostFl = (FrameLayout) bindings[1];
        this.pkHostFl.setTag(null);
        this.pkHostIv = (ImageView) bindings[3];
        this.pkHostIv.setTag(null);
        this.mboundView0 = (FrameLayout) bindings[0];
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
        if (1 == variableId) {
            setAnchorhead((String) variable);
        }
        else if (4 == variableId) {
            setClickListener((View.OnClickListener) variable);
        }
        else if (8 == variableId) {
            setHosthead((String) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setAnchorhead(@Nullable String Anchorhead) {
        this.mAnchorhead = Anchorhead;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.anchorhead);
        super.requestRebind();
    }

    @Nullable
    public String getAnchorhead() {
        return mAnchorhead;
    }

    public void setClickListener(@Nullable View.OnClickListener ClickListener) {
        this.mClickListener = ClickListener;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.clickListener);
        super.requestRebind();
    }

    @Nullable
    public View.OnClickListener getClickListener() {
        return mClickListener;
    }

    public void setHosthead(@Nullable String Hosthead) {
        this.mHosthead = Hosthead;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.hosthead);
        super.requestRebind();
    }

    @Nullable
    public String getHosthead() {
        return mHosthead;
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
        String anchorhead = mAnchorhead;
        View.OnClickListener clickListener = mClickListener;
        String hosthead = mHosthead;
        // batch finished
        if ((dirtyFlags & 0x9L) != 0) {
            LevelIconUtils.setGaussianBlurImage(this.pkAnchorIv, anchorhead);
        }
        if ((dirtyFlags & 0xaL) != 0) {
            this.pkAnchorFl.setOnClickListener(clickListener);
            this.pkHostFl.setOnClickListener(clickListener);
        }
        if ((dirtyFlags & 0xcL) != 0) {
            LevelIconUtils.setGaussianBlurImage(this.pkHostIv, hosthead);
        }
    }

    @NonNull
    public static ElViewLivePkLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ElViewLivePkLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<ElViewLivePkLayoutBinding>inflate(inflater, R.layout.el_view_live_pk_layout, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ElViewLivePkLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ElViewLivePkLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.el_view_live_pk_layout, null, false), bindingComponent);
    }
    @NonNull
    public static ElViewLivePkLayoutBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ElViewLivePkLayoutBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        if (!"layout/el_view_live_pk_layout_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ElViewLivePkLayoutBinding(bindingComponent, view);
    }
}
