/*
 * First step of binding or changing the account phone: it reads the typed number, checks it, then
 * either asks the server to prepare binding or binds it against a number from an earlier reply.
 * Fragment arguments pick the branch. With an old phone, or with no earlier BindPhoneInfo, a click
 * runs prepareBindPhone. With a BindPhoneInfo and no old phone, it runs bindOldPhone, using that
 * info's phone as the first number. Each successful reply is put in a Bundle under "bindphoneinfo"
 * and passed with the next fragment to PersonalBindPhoneActivity.showFragment.
 */
package com.obtara.easylive.pages.personal.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.tortavio.volley.error.NoConnectionError;
import com.tortavio.volley.error.VolleyError;
import com.obtara.easylive.api.ApiClient;
import com.obtara.easylive.appunion.R;
import com.obtara.easylive.base.BaseFragment;
import com.obtara.easylive.model.personal.BindPhoneInfo;
import com.obtara.easylive.net.callback.ApiResponseListener;
import com.obtara.easylive.pages.personal.activity.PersonalBindPhoneActivity;
import com.obtara.easylive.utils.CommonUtil;
import com.obtara.easylive.utils.EmptyUtils;
import com.obtara.easylive.utils.ToastUtil;

/**
 *
 * Desc: 绑定手机 输入号码
 */
public class BindPhoneStepPhoneFragment extends BaseFragment {
    private TextView titleView;
    private EditText phoneInput;
    private String inputPhone;
    /**
     * Reply from an earlier prepareBindPhone call; when set and oldPhone is empty, the next click
     * binds against its phone instead of preparing again.
     */
    private BindPhoneInfo bindInfo;
    /**
     * Non-empty only in the change-number flow; it picks the "old" title and always routes the
     * click to prepareBindPhone.
     */
    private String oldPhone;

    public BindPhoneStepPhoneFragment() {
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup rootView, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.el_register_fragment_step_phone, rootView, false);
        return contentView;
    }



    /**
     * 视图已经创建好, 此方法作为数据和视图绑定的入口
     */
    @Override
    protected void onViewReady(View rootView, Bundle savedInstanceState) {
        super.onViewReady(rootView, savedInstanceState);

        Bundle bundle = getArguments();
        // A "phone" argument marks the change-number flow and picks the title below;
        // "bindphoneinfo" is what prepareBindPhone attaches on a status-0 reply.
        if(bundle != null && bundle.containsKey("phone")) {
            oldPhone = bundle.getString("phone");
        }
        if(bundle != null && bundle.containsKey("bindphoneinfo")) {
            bindInfo = (BindPhoneInfo) bundle.getSerializable("bindphoneinfo");
        }
        titleView = (TextView) rootView.findViewById(R.id.register_step_phone_tv);
        phoneInput = (EditText)rootView.findViewById(R.id.register_step_phone_et);
        rootView.findViewById(R.id.register_step_phone_tv_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Kept in a field because prepareBindPhone and bindOldPhone read it when sending.
                inputPhone = phoneInput.getText().toString();
                // Empty input is checked before the format check, so a blank field gets its own
                // message rather than the generic format error.
                if(TextUtils.isEmpty(inputPhone)) {
                    ToastUtil.showShortToast(R.string.register_phone_error_null);
                }else if(!CommonUtil.isPhoneNumber(inputPhone)) {
                    ToastUtil.showShortToast(R.string.register_phone_error);
                }else {
                    // With no old phone, bindInfo decides: absent means the first attempt, so
                    // prepare; present means a status-0 reply already arrived, so bind the new
                    // number against its phone.
                    if(CommonUtil.isEmpty(oldPhone)) {
                        if (EmptyUtils.isNull(bindInfo)) {
                            prepareBindPhone();
                        } else {
                            bindOldPhone();
                        }
                    }else if(CommonUtil.isNotEmpty(oldPhone)) {
                        prepareBindPhone();
                    }
                }
            }
        });
        // The title follows the same oldPhone test as the click handler, so title and request path
        // always match.
        if(CommonUtil.isEmpty(oldPhone)) {
            titleView.setText(getString(com.tortavio.live.R.string.personal_set_phone_new));
        }else {
            titleView.setText(getString(com.tortavio.live.R.string.personal_set_phone_old));
        }
        // Makes the number field focusable and gives it focus, so typing goes there straight away.
        phoneInput.setFocusable(true);
        phoneInput.setFocusableInTouchMode(true);
        phoneInput.requestFocus();
    }

    private void prepareBindPhone(){
        // The dialog is hidden first in the callback, so it closes on both error and success.
        showLoadingDialog();
        ApiClient.getInstance().getUserApi().prepareBindPhone(this, inputPhone, new ApiResponseListener<BindPhoneInfo>() {
            @Override
            public void handleResult(BindPhoneInfo bindPhoneInfo, VolleyError error) {
                hideLoadingDialog();
                if(null != error) {
                    // A missing connection gets a fixed message; any other error shows the text
                    // carried by the VolleyError.
                    if(error instanceof NoConnectionError) {
                        ToastUtil.showShortToast(R.string.net_error);
                    }else {
                        ToastUtil.showShortToast(error.getMessage());
                    }
                    return;
                }
                BaseFragment next = null;
                // Status 0 opens a fresh copy of this fragment, carrying the reply as bindInfo, to
                // ask for another number; status 1 moves to code entry. Any other status leaves
                // next null.
                if(bindPhoneInfo.getStatus() == 0) {
                    next = new BindPhoneStepPhoneFragment();
                }else if(bindPhoneInfo.getStatus() == 1) {
                    next = new BindPhoneStepVerifyFragment();
                }

                // The next fragment reads this reply back in its onViewReady under the same
                // "bindphoneinfo" key.
                Bundle bundle = new Bundle();
                bundle.putSerializable("bindphoneinfo", bindPhoneInfo);
                PersonalBindPhoneActivity.showFragment(getActivity(), next, bundle);
            }
        });
    }

    private void bindOldPhone() {
        showLoadingDialog();
        // Passes bindInfo's phone first and the typed number second; bindInfo is non-null here
        // because the click handler only calls this method when it is set.
        ApiClient.getInstance().getUserApi().bindPhone(this, bindInfo.getPhone(), inputPhone, new ApiResponseListener<BindPhoneInfo>() {
            @Override
            public void handleResult(BindPhoneInfo bindPhoneInfo, VolleyError error) {
                hideLoadingDialog();
                if(null != error) {
                    if(error instanceof NoConnectionError) {
                        ToastUtil.showShortToast(R.string.net_error);
                    }else {
                        ToastUtil.showShortToast(error.getMessage());
                    }
                    return;
                }
                // Unlike prepareBindPhone, any successful reply leads straight to code entry.
                BaseFragment next = new BindPhoneStepVerifyFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("bindphoneinfo", bindPhoneInfo);
                PersonalBindPhoneActivity.showFragment(getActivity(), next, bundle);
            }
        });

    }

    /**
     * Left empty; all setup happens in onViewReady.
     */
    @Override
    public void initData(Bundle savedInstanceState) {

    }
}
