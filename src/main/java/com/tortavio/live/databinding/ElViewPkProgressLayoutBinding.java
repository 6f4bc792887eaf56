/*
 * Gives typed, final references to 24 identified child views of one inflated layout plus its root
 * LinearLayout, and runs the data-binding rebind cycle for them. The static inflate and bind
 * factories create an instance. The constructor has mapBindings fill a 25-slot array using the
 * id-to-index table, casts each slot into its field, wraps the view stub, tags the root and
 * schedules a first rebind. The only variable is a click listener, and a rebind clears the dirty
 * flags and re-runs the stub's nested binding once that stub has been inflated.
 */
package com.tortavio.live.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.ViewStubProxy;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavio.live.R;
import com.obtara.easylive.live.publisher.view.CountDownView;
import com.obtara.easylive.live.view.PkProgressView;
import com.obtara.easylive.live.view.TriangleView;

public class ElViewPkProgressLayoutBinding extends ViewDataBinding {
    /**
     * Null because the layout declares no included layouts, so mapBindings creates no nested
     * bindings for include tags.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view id to its slot in the array that mapBindings returns, and each index must
     * match the cast in the constructor. Slot 0 is not listed here; the constructor reads the root
     * from it.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.el_pk_bomb_toast_rl, 1);
        sViewsWithIds.put(R.id.el_pk_bomb_toast_tv, 2);
        sViewsWithIds.put(R.id.el_pk_bomb_toast_triangle, 3);
        sViewsWithIds.put(R.id.el_pk_countdown_tv, 4);
        sViewsWithIds.put(R.id.el_pk_theme_iv, 5);
        // These four level image ids and the stub id come from the other module's R class, and the
        // rest come from this app's R. Each must exist in the same inflated layout, or its slot
        // stays null.
        sViewsWithIds.put(com.obtara.easylive.appunion.R.id.el_pk_host_level_origin, 6);
        sViewsWithIds.put(com.obtara.easylive.appunion.R.id.el_pk_host_level_new, 7);
        sViewsWithIds.put(com.obtara.easylive.appunion.R.id.el_pk_anchor_level_origin, 8);
        sViewsWithIds.put(com.obtara.easylive.appunion.R.id.el_pk_anchor_level_new, 9);
        sViewsWithIds.put(R.id.el_pk_bomb_fl, 10);
        sViewsWithIds.put(R.id.el_pk_bomb_left_bg, 11);
        sViewsWithIds.put(R.id.el_pk_bomb_right_bg, 12);
        sViewsWithIds.put(R.id.el_pk_bombtime_fl, 13);
        sViewsWithIds.put(R.id.el_pk_bombtime_iv, 14);
        sViewsWithIds.put(R.id.el_pk_progress, 15);
        sViewsWithIds.put(R.id.el_pk_winning_streak_host_ll, 16);
        sViewsWithIds.put(R.id.el_pk_winning_streak_host, 17);
        sViewsWithIds.put(R.id.el_pk_winning_streak_count_host, 18);
        sViewsWithIds.put(R.id.el_pk_winning_streak_end_host, 19);
        sViewsWithIds.put(R.id.el_pk_winning_streak_anchor_ll, 20);
        sViewsWithIds.put(R.id.el_pk_winning_streak_anchor, 21);
        sViewsWithIds.put(R.id.el_pk_winning_streak_count_anchor, 22);
        sViewsWithIds.put(R.id.el_pk_winning_streak_end_anchor, 23);
        sViewsWithIds.put(com.obtara.easylive.appunion.R.id.el_pk_level_tips_vs, 24);
    }

    @NonNull
    public final ImageView elPkAnchorLevelNew;
    @NonNull
    public final ImageView elPkAnchorLevelOrigin;
    @NonNull
    public final FrameLayout elPkBombFl;
    @NonNull
    public final ImageView elPkBombLeftBg;
    @NonNull
    public final ImageView elPkBombRightBg;
    @NonNull
    public final RelativeLayout elPkBombToastRl;
    @NonNull
    public final TriangleView elPkBombToastTriangle;
    @NonNull
    public final TextView elPkBombToastTv;
    @NonNull
    public final FrameLayout elPkBombtimeFl;
    @NonNull
    public final CountDownView elPkBombtimeIv;
    @NonNull
    public final TextView elPkCountdownTv;
    @NonNull
    public final ImageView elPkHostLevelNew;
    @NonNull
    public final ImageView elPkHostLevelOrigin;
    /**
     * The stub's view and binding do not exist until the stub is inflated; until then getBinding
     * on this proxy returns null.
     */
    @NonNull
    public final ViewStubProxy elPkLevelTipsVs;
    @NonNull
    public final PkProgressView elPkProgress;
    @NonNull
    public final ImageView elPkThemeIv;
    @NonNull
    public final ImageView elPkWinningStreakAnchor;
    @NonNull
    public final LinearLayout elPkWinningStreakAnchorLl;
    @NonNull
    public final TextView elPkWinningStreakCountAnchor;
    @NonNull
    public final TextView elPkWinningStreakCountHost;
    @NonNull
    public final ImageView elPkWinningStreakEndAnchor;
    @NonNull
    public final ImageView elPkWinningStreakEndHost;
    @NonNull
    public final ImageView elPkWinningStreakHost;
    @NonNull
    public final LinearLayout elPkWinningStreakHostLl;
    @NonNull
    private final LinearLayout mboundView0;

    @Nullable
    private View.OnClickListener mClickListener;
    /**
     * Starts at -1L, with every bit set, so hasPendingBindings reports true even before the
     * constructor's invalidateAll runs. Any nonzero value means a rebind is pending.
     */
    private long mDirtyFlags = -1L;

    public ElViewPkProgressLayoutBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // The 0 registers no observable fields, which matches onFieldChange always returning
        // false.
        super(bindingComponent, root, 0);
        // 25 slots hold the root at index 0 plus the 24 ids from sViewsWithIds at indexes 1 to 24.
        final Object[] bindings = mapBindings(bindingComponent, root, 25, sIncludes, sViewsWithIds);
        this.elPkAnchorLevelNew = (ImageView) bindings[9];
        this.elPkAnchorLevelOrigin = (ImageView) bindings[8];
        this.elPkBombFl = (FrameLayout) bindings[10];
        this.elPkBombLeftBg = (ImageView) bindings[11];
        this.elPkBombRightBg = (ImageView) bindings[12];
        this.elPkBombToastRl = (RelativeLayout) bindings[1];
        this.elPkBombToastTriangle = (TriangleView) bindings[3];
        this.elPkBombToastTv = (TextView) bindings[2];
        this.elPkBombtimeFl = (FrameLayout) bindings[13];
        this.elPkBombtimeIv = (CountDownView) bindings[14];
        this.elPkCountdownTv = (TextView) bindings[4];
        this.elPkHostLevelNew = (ImageView) bindings[7];
        this.elPkHostLevelOrigin = (ImageView) bindings[6];
        this.elPkLevelTipsVs = new ViewStubProxy((ViewStub) bindings[24]);
        // Attaches the binding that is created when the stub inflates to this binding.
        this.elPkLevelTipsVs.setContainingBinding(this);
        this.elPkProgress = (PkProgressView) bindings[15];
        this.elPkThemeIv = (ImageView) bindings[5];
        this.elPkWinningStreakAnchor = (ImageView) bindings[21];
        this.elPkWinningStreakAnchorLl = (LinearLayout) bindings[20];
        this.elPkWinningStreakCountAnchor = (TextView) bindings[22];
        this.elPkWinningStreakCountHost = (TextView) bindings[18];
        this.elPkWinningStreakEndAnchor = (ImageView) bindings[23];
        this.elPkWinningStreakEndHost = (ImageView) bindings[19];
        this.elPkWinningStreakHost = (ImageView) bindings[17];
        this.elPkWinningStreakHostLl = (LinearLayout) bindings[16];
        this.mboundView0 = (LinearLayout) bindings[0];
        // Clears the layout tag that bind checks. A second bind call on this same root view
        // therefore throws.
        this.mboundView0.setTag(null);
        // Stores this binding on the root view, so DataBindingUtil.getBinding can find it later.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                // Any nonzero value marks a pending rebind; 2L sets this binding's single flag
                // bit.
                mDirtyFlags = 2L;
        }
        // Schedules executeBindings to run later instead of running it now.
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
        // Id 4 is the only variable this binding accepts. Any other id returns false, so callers
        // can tell that the variable does not belong to this layout.
        if (4 == variableId) {
            setClickListener((View.OnClickListener) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setClickListener(@Nullable View.OnClickListener ClickListener) {
        // Stores the listener without setting dirty flags or requesting a rebind.
        this.mClickListener = ClickListener;
    }

    @Nullable
    public View.OnClickListener getClickListener() {
        return mClickListener;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Takes and clears the flags under the lock. A change that arrives during the pass then
        // sets fresh flags and leads to another pass instead of being lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The nested binding runs only after the stub has been inflated, because getBinding is
        // null before that.
        if (elPkLevelTipsVs.getBinding() != null) {
            executeBindingsOn(elPkLevelTipsVs.getBinding());
        }
    }

    @NonNull
    public static ElViewPkProgressLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ElViewPkProgressLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // Passing the parent lets the root's layout params resolve against it; attachToRoot
        // decides whether the view is also added to that parent.
        return (ElViewPkProgressLayoutBinding)DataBindingUtil.inflate(inflater, com.obtara.easylive.appunion.R.layout.el_view_pk_progress_layout, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ElViewPkProgressLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ElViewPkProgressLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent and unattached, then goes through bind, so the layout-tag check
        // below still applies.
        return bind(inflater.inflate(com.obtara.easylive.appunion.R.layout.el_view_pk_progress_layout, null, false), bindingComponent);
    }
    @NonNull
    public static ElViewPkProgressLayoutBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ElViewPkProgressLayoutBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The inflated root carries this tag. Any other view, or a root whose tag was already
        // cleared by an earlier construction, makes bind throw with the tag it found.
        if (!"layout/el_view_pk_progress_layout_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ElViewPkProgressLayoutBinding(bindingComponent, view);
    }
}
