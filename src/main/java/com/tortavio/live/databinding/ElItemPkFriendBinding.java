package com.tortavio.live.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtara.easylive.live.pkdialog.PkFriendDialog;
import com.obtara.easylive.model.PKFriend;
import com.obtara.easylive.utils.LevelIconUtils;
import com.tortavio.live.BR;
import com.tortavio.live.R;

/**
 * Binding of one friend row of the PK friend dialog (PkFriendAdapter). userInfo fills the row
 * background, head photo, nickname and the invite/cancel/accept button; the button hands the row's
 * friend to listener.onFriendSelected. The level and gender icons are set by the adapter.
 */
public class ElItemPkFriendBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.pk_friend_user_level_tv, 4);
        sViewsWithIds.put(R.id.pk_friend_user_gender_iv, 5);
    }

    @NonNull
    public final TextView pkFriendRightBtnTv;
    @NonNull
    public final ImageView pkFriendUserGenderIv;
    @NonNull
    public final ImageView pkFriendUserHeadIv;
    @NonNull
    public final ImageView pkFriendUserLevelTv;
    @NonNull
    public final TextView pkFriendUserNickTv;
    @NonNull
    private final LinearLayout mboundView0;

    @Nullable
    private PKFriend mUserInfo;
    @Nullable
    private PkFriendDialog.PkFriendListener mListener;
    private OnClickListenerImpl mListenerOnFriendSelectedAndroidViewViewOnClickListener;
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): userInfo
        flag 1 (0x2L): listener
        flag 2 (0x4L): null
        flag mapping end*/

    public ElItemPkFriendBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.pkFriendRightBtnTv = (TextView) bindings[3];
        this.pkFriendRightBtnTv.setTag(null);
        this.pkFriendUserGenderIv = (ImageView) bindings[5];
        this.pkFriendUserHeadIv = (ImageView) bindings[1];
        this.pkFriendUserHeadIv.setTag(null);
        this.pkFriendUserLevelTv = (ImageView) bindings[4];
        this.pkFriendUserNickTv = (TextView) bindings[2];
        this.pkFriendUserNickTv.setTag(null);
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
        if (21 == variableId) {
            setUserInfo((PKFriend) variable);
        }
        else if (12 == variableId) {
            setListener((PkFriendDialog.PkFriendListener) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setUserInfo(@Nullable PKFriend UserInfo) {
        this.mUserInfo = UserInfo;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.userInfo);
        super.requestRebind();
    }

    @Nullable
    public PKFriend getUserInfo() {
        return mUserInfo;
    }

    public void setListener(@Nullable PkFriendDialog.PkFriendListener Listener) {
        this.mListener = Listener;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.listener);
        super.requestRebind();
    }

    @Nullable
    public PkFriendDialog.PkFriendListener getListener() {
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
        PKFriend userInfo = mUserInfo;
        PkFriendDialog.PkFriendListener listener = mListener;
        Drawable userInfoItemBackground = null;
        String userInfoHeadPhoto = null;
        String userInfoNicknameBlob = null;
        String userInfoRightButtonText = null;
        Drawable userInfoRightButtonBg = null;
        int userInfoRightButtonTextColor = 0;
        View.OnClickListener listenerOnFriendSelectedAndroidViewViewOnClickListener = null;

        if ((dirtyFlags & 0x5L) != 0) {

                if (userInfo != null) {
                    // read userInfo.itemBackground
                    userInfoItemBackground = userInfo.getItemBackground();
                    // read userInfo.headPhoto
                    userInfoHeadPhoto = userInfo.headPhoto;
                    // read userInfo.nicknameBlob
                    userInfoNicknameBlob = userInfo.nicknameBlob;
                    // read userInfo.rightButtonText
                    userInfoRightButtonText = userInfo.getRightButtonText();
                    // read userInfo.rightButtonBg
                    userInfoRightButtonBg = userInfo.getRightButtonBg();
                    // read userInfo.rightButtonTextColor
                    userInfoRightButtonTextColor = userInfo.getRightButtonTextColor();
                }
        }
        if ((dirtyFlags & 0x7L) != 0) {

                if (listener != null) {
                    // read () -> listener.onFriendSelected(userInfo)
                    listenerOnFriendSelectedAndroidViewViewOnClickListener = (((mListenerOnFriendSelectedAndroidViewViewOnClickListener == null) ? (mListenerOnFriendSelectedAndroidViewViewOnClickListener = new OnClickListenerImpl()) : mListenerOnFriendSelectedAndroidViewViewOnClickListener).setValue(listener, userInfo));
                }
        }
        // batch finished
        if ((dirtyFlags & 0x5L) != 0) {
            this.mboundView0.setBackground(userInfoItemBackground);
            LevelIconUtils.setCircleImage(this.pkFriendUserHeadIv, userInfoHeadPhoto, null, 0);
            this.pkFriendUserNickTv.setText(userInfoNicknameBlob);
            this.pkFriendRightBtnTv.setText(userInfoRightButtonText);
            this.pkFriendRightBtnTv.setBackground(userInfoRightButtonBg);
            this.pkFriendRightBtnTv.setTextColor(userInfoRightButtonTextColor);
        }
        if ((dirtyFlags & 0x7L) != 0) {
            this.pkFriendRightBtnTv.setOnClickListener(listenerOnFriendSelectedAndroidViewViewOnClickListener);
        }
    }
    // Listener Stub Implementations
    public static class OnClickListenerImpl implements View.OnClickListener {
        private PkFriendDialog.PkFriendListener value;
        private PKFriend userInfo;
        public OnClickListenerImpl setValue(PkFriendDialog.PkFriendListener value, PKFriend userInfo) {
            this.value = value;
            this.userInfo = userInfo;
            return value == null ? null : this;
        }
        @Override
        public void onClick(View arg0) {
            this.value.onFriendSelected(userInfo);
        }
    }

    @NonNull
    public static ElItemPkFriendBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ElItemPkFriendBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<ElItemPkFriendBinding>inflate(inflater, R.layout.el_item_pk_friend, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ElItemPkFriendBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ElItemPkFriendBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.el_item_pk_friend, null, false), bindingComponent);
    }
    @NonNull
    public static ElItemPkFriendBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ElItemPkFriendBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        if (!"layout/el_item_pk_friend_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ElItemPkFriendBinding(bindingComponent, view);
    }
}
