package com.tortavio.live.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtara.easylive.model.mc.MCUser;
import com.obtara.easylive.ui.widget.CircleIndicator;
import com.obtara.easylive.ui.widget.tablayout.TabLayout;
import com.obtara.easylive.utils.LevelIconUtils;
import com.tortavio.live.BR;
import com.tortavio.live.R;

/**
 * Binding of the gift panel (GiftController, GiftDialog). user is the receiver shown at the top (head
 * photo and nickname); listener is the click on that row, which opens the receiver's card. The rest
 * of the panel is found and wired by the callers.
 */
public class ElLiveDialogGiftMainLayoutNewBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.live_room_balance, 4);
        sViewsWithIds.put(R.id.gift_send_btn, 5);
        sViewsWithIds.put(R.id.gift_download_progress, 6);
        sViewsWithIds.put(R.id.live_gift_title_right, 7);
        sViewsWithIds.put(R.id.gift_send_draw, 8);
        sViewsWithIds.put(R.id.gift_download_ll, 9);
        sViewsWithIds.put(R.id.el_live_gift_dialog_gift_rl, 10);
        sViewsWithIds.put(R.id.el_live_gift_dialog_bag_rl, 11);
        sViewsWithIds.put(R.id.el_gift_main_viewpage_type_bag, 12);
        sViewsWithIds.put(R.id.el_gift_main_viewpage_type_gift, 13);
        sViewsWithIds.put(R.id.video_room_gift_type_pager, 14);
        sViewsWithIds.put(R.id.video_room_gift_type_tabs, 15);
        sViewsWithIds.put(R.id.el_live_gift_dialog_bag_viewpager, 16);
        sViewsWithIds.put(R.id.el_live_gift_dialog_bag_indicator, 17);
        sViewsWithIds.put(R.id.el_live_gift_dialog_bag_empty_tv, 18);
        sViewsWithIds.put(R.id.el_gift_dialog_bag_redpoint, 19);
    }

    @NonNull
    public final ImageView elGiftDialogBagRedpoint;
    @NonNull
    public final ImageView elGiftMainViewpageTypeBag;
    @NonNull
    public final ImageView elGiftMainViewpageTypeGift;
    @NonNull
    public final TextView elLiveGiftDialogBagEmptyTv;
    @NonNull
    public final CircleIndicator elLiveGiftDialogBagIndicator;
    @NonNull
    public final RelativeLayout elLiveGiftDialogBagRl;
    @NonNull
    public final ViewPager elLiveGiftDialogBagViewpager;
    @NonNull
    public final RelativeLayout elLiveGiftDialogGiftRl;
    @NonNull
    public final ImageView elLiveGiftDialogUserHeadIv;
    @NonNull
    public final LinearLayout elLiveGiftDialogUserLl;
    @NonNull
    public final TextView elLiveGiftDialogUserNickTv;
    @NonNull
    public final LinearLayout giftDownloadLl;
    @NonNull
    public final TextView giftDownloadProgress;
    @NonNull
    public final TextView giftSendBtn;
    @NonNull
    public final TextView giftSendDraw;
    @NonNull
    public final TextView liveGiftTitleRight;
    @NonNull
    public final TextView liveRoomBalance;
    @NonNull
    public final ViewPager videoRoomGiftTypePager;
    @NonNull
    public final TabLayout videoRoomGiftTypeTabs;
    @NonNull
    private final RelativeLayout mboundView0;

    @Nullable
    private MCUser mUser;
    @Nullable
    private View.OnClickListener mListener;
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): user
        flag 1 (0x2L): listener
        flag 2 (0x4L): null
        flag mapping end*/

    public ElLiveDialogGiftMainLayoutNewBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 20, sIncludes, sViewsWithIds);
        this.elGiftDialogBagRedpoint = (ImageView) bindings[19];
        this.elGiftMainViewpageTypeBag = (ImageView) bindings[12];
        this.elGiftMainViewpageTypeGift = (ImageView) bindings[13];
        this.elLiveGiftDialogBagEmptyTv = (TextView) bindings[18];
        this.elLiveGiftDialogBagIndicator = (CircleIndicator) bindings[17];
        this.elLiveGiftDialogBagRl = (RelativeLayout) bindings[11];
        this.elLiveGiftDialogBagViewpager = (ViewPager) bindings[16];
        this.elLiveGiftDialogGiftRl = (RelativeLayout) bindings[10];
        this.elLiveGiftDialogUserHeadIv = (ImageView) bindings[2];
        this.elLiveGiftDialogUserHeadIv.setTag(null);
        this.elLiveGiftDialogUserLl = (LinearLayout) bindings[1];
        this.elLiveGiftDialogUserLl.setTag(null);
        this.elLiveGiftDialogUserNickTv = (TextView) bindings[3];
        this.elLiveGiftDialogUserNickTv.setTag(null);
        this.giftDownloadLl = (LinearLayout) bindings[9];
        this.giftDownloadProgress = (TextView) bindings[6];
        this.giftSendBtn = (TextView) bindings[5];
        this.giftSendDraw = (TextView) bindings[8];
        this.liveGiftTitleRight = (TextView) bindings[7];
        this.liveRoomBalance = (TextView) bindings[4];
        this.videoRoomGiftTypePager = (ViewPager) bindings[14];
        this.videoRoomGiftTypeTabs = (TabLayout) bindings[15];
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
        if (20 == variableId) {
            setUser((MCUser) variable);
        }
        else if (12 == variableId) {
            setListener((View.OnClickListener) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setUser(@Nullable MCUser User) {
        this.mUser = User;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.user);
        super.requestRebind();
    }

    @Nullable
    public MCUser getUser() {
        return mUser;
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
        MCUser user = mUser;
        View.OnClickListener listener = mListener;
        String userHeadphoto = null;
        String userNickname = null;

        if ((dirtyFlags & 0x5L) != 0) {

                if (user != null) {
                    // read user.headphoto
                    userHeadphoto = user.headphoto;
                    // read user.nickname
                    userNickname = user.nickname;
                }
        }
        // batch finished
        if ((dirtyFlags & 0x6L) != 0) {
            this.elLiveGiftDialogUserLl.setOnClickListener(listener);
        }
        if ((dirtyFlags & 0x5L) != 0) {
            LevelIconUtils.setCircleImage(this.elLiveGiftDialogUserHeadIv, userHeadphoto, null, 0);
            this.elLiveGiftDialogUserNickTv.setText(userNickname);
        }
    }

    @NonNull
    public static ElLiveDialogGiftMainLayoutNewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ElLiveDialogGiftMainLayoutNewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<ElLiveDialogGiftMainLayoutNewBinding>inflate(inflater, R.layout.el_live_dialog_gift_main_layout_new, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ElLiveDialogGiftMainLayoutNewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ElLiveDialogGiftMainLayoutNewBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.el_live_dialog_gift_main_layout_new, null, false), bindingComponent);
    }
    @NonNull
    public static ElLiveDialogGiftMainLayoutNewBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ElLiveDialogGiftMainLayoutNewBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        if (!"layout/el_live_dialog_gift_main_layout_new_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ElLiveDialogGiftMainLayoutNewBinding(bindingComponent, view);
    }
}
