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
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtara.easylive.ui.widget.EmotionEditText;
import com.tortavio.live.R;

/**
 * Binding of the video broadcast's prepare screen (LiveVideoPrepareFragment). The layout has no
 * variables; the fragment wires the views itself.
 */
public class ElLiveFragmentPrepareBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.live_prepare_share_location, 1);
        sViewsWithIds.put(R.id.tipLy, 2);
        sViewsWithIds.put(R.id.audioPermission, 3);
        sViewsWithIds.put(R.id.live_strategy_tv, 4);
        sViewsWithIds.put(R.id.live_publish_launcher, 5);
        sViewsWithIds.put(R.id.live_prepare_close, 6);
        sViewsWithIds.put(R.id.live_prepare_user_icon, 7);
        sViewsWithIds.put(R.id.live_prepare_share_wechat, 8);
        sViewsWithIds.put(R.id.live_prepare_share_wechat_feed, 9);
        sViewsWithIds.put(R.id.live_prepare_share_qq, 10);
        sViewsWithIds.put(R.id.live_prepare_share_qzone, 11);
        sViewsWithIds.put(R.id.live_prepare_share_weibo, 12);
        sViewsWithIds.put(R.id.live_title_rl, 13);
        sViewsWithIds.put(R.id.live_preview_add_topic, 14);
        sViewsWithIds.put(R.id.live_preview_title, 15);
        sViewsWithIds.put(R.id.live_preview_activity_title_tv0, 16);
        sViewsWithIds.put(R.id.live_preview_activity_title_tv1, 17);
        sViewsWithIds.put(R.id.save_playback_select_img, 18);
        sViewsWithIds.put(R.id.textview_play_action, 19);
        sViewsWithIds.put(R.id.live_beauty_opt_tv, 20);
    }

    @NonNull
    public final TextView audioPermission;
    @NonNull
    public final TextView liveBeautyOptTv;
    @NonNull
    public final ImageView livePrepareClose;
    @NonNull
    public final TextView livePrepareShareLocation;
    @NonNull
    public final ImageView livePrepareShareQq;
    @NonNull
    public final ImageView livePrepareShareQzone;
    @NonNull
    public final ImageView livePrepareShareWechat;
    @NonNull
    public final ImageView livePrepareShareWechatFeed;
    @NonNull
    public final ImageView livePrepareShareWeibo;
    @NonNull
    public final ImageView livePrepareUserIcon;
    @NonNull
    public final TextView livePreviewActivityTitleTv0;
    @NonNull
    public final TextView livePreviewActivityTitleTv1;
    @NonNull
    public final TextView livePreviewAddTopic;
    @NonNull
    public final EmotionEditText livePreviewTitle;
    @NonNull
    public final TextView livePublishLauncher;
    @NonNull
    public final TextView liveStrategyTv;
    @NonNull
    public final LinearLayout liveTitleRl;
    @NonNull
    public final CheckBox savePlaybackSelectImg;
    @NonNull
    public final TextView textviewPlayAction;
    @NonNull
    public final View tipLy;
    @NonNull
    private final LinearLayout mboundView0;

    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
        flag mapping end*/

    public ElLiveFragmentPrepareBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 21, sIncludes, sViewsWithIds);
        this.audioPermission = (TextView) bindings[3];
        this.liveBeautyOptTv = (TextView) bindings[20];
        this.livePrepareClose = (ImageView) bindings[6];
        this.livePrepareShareLocation = (TextView) bindings[1];
        this.livePrepareShareQq = (ImageView) bindings[10];
        this.livePrepareShareQzone = (ImageView) bindings[11];
        this.livePrepareShareWechat = (ImageView) bindings[8];
        this.livePrepareShareWechatFeed = (ImageView) bindings[9];
        this.livePrepareShareWeibo = (ImageView) bindings[12];
        this.livePrepareUserIcon = (ImageView) bindings[7];
        this.livePreviewActivityTitleTv0 = (TextView) bindings[16];
        this.livePreviewActivityTitleTv1 = (TextView) bindings[17];
        this.livePreviewAddTopic = (TextView) bindings[14];
        this.livePreviewTitle = (EmotionEditText) bindings[15];
        this.livePublishLauncher = (TextView) bindings[5];
        this.liveStrategyTv = (TextView) bindings[4];
        this.liveTitleRl = (LinearLayout) bindings[13];
        this.savePlaybackSelectImg = (CheckBox) bindings[18];
        this.textviewPlayAction = (TextView) bindings[19];
        this.tipLy = (View) bindings[2];
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                mDirtyFlags = 0x1L;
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
            return variableSet;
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
        // batch finished
    }

    @NonNull
    public static ElLiveFragmentPrepareBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ElLiveFragmentPrepareBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<ElLiveFragmentPrepareBinding>inflate(inflater, R.layout.el_live_fragment_prepare, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ElLiveFragmentPrepareBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ElLiveFragmentPrepareBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.el_live_fragment_prepare, null, false), bindingComponent);
    }
    @NonNull
    public static ElLiveFragmentPrepareBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ElLiveFragmentPrepareBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        if (!"layout/el_live_fragment_prepare_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ElLiveFragmentPrepareBinding(bindingComponent, view);
    }
}
