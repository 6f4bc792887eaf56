/*
 * A Weex component that embeds a native PersonalProductionFragment for a user id. Each constructor
 * only stores the "userid" attribute, initComponentHostView creates the FrameLayout container, and
 * the userid prop setter builds the fragment and adds it into that container once. The container's
 * view id is also the target id of the fragment transaction, so the two must stay the same.
 */
package com.obtara.easylive.pages.personal.views;

import android.content.Context;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;
import com.obtara.easylive.appunion.R;
import com.obtara.easylive.base.BaseActivity;
import com.obtara.easylive.pages.personal.fragments.PersonalProductionFragment;

public class UserWork4Weex extends WXComponent<FrameLayout> {
    String userid;
    FrameLayout view;
    PersonalProductionFragment personalProductionFragment;
    /**
     * Set as soon as the add is committed, before the asynchronous transaction runs.
     */
    private boolean fragmentAddCommitted;

    public UserWork4Weex(WXSDKInstance instance, WXVContainer parent, boolean isLazy, BasicComponentData basicComponentData) {
        super(instance, parent, isLazy, basicComponentData);
        this.userid = (String) basicComponentData.getAttrs().get("userid");

    }

    public UserWork4Weex(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
        this.userid = (String) basicComponentData.getAttrs().get("userid");

    }

    public UserWork4Weex(WXSDKInstance instance, WXVContainer parent, int type, BasicComponentData basicComponentData) {
        super(instance, parent, type, basicComponentData);
        this.userid = (String) basicComponentData.getAttrs().get("userid");

    }

    @Override
    protected FrameLayout initComponentHostView(Context context) {
        view = new FrameLayout(context);
        // The same id serves as the container id in setUserid's fragment transaction.
        view.setId(R.id.el_iv_back);
        return view;
    }

    @WXComponentProp(name = "userid")
    public void setUserid(String userid) {
        try {
            this.userid = userid;
            if (personalProductionFragment == null && !TextUtils.isEmpty(userid)) {
                // The fragment is built once, from the first non-empty id; later ids are stored
                // but do not replace it. Integer.parseInt throws on a non-numeric id, and that
                // exception is caught below.
                personalProductionFragment = PersonalProductionFragment.newInstance(Integer.parseInt(userid));
            }
            // The isAdded check and the committed flag keep repeated prop updates from adding the fragment twice,
            // even before the first asynchronous transaction has executed.
            // getContext must be a BaseActivity; a failed cast is caught below.
            if (personalProductionFragment != null && !fragmentAddCommitted && !personalProductionFragment.isAdded()) {
                ((BaseActivity) getContext()).getSupportFragmentManager().beginTransaction().add(R.id.el_iv_back, personalProductionFragment, "userwork").commitAllowingStateLoss();
                fragmentAddCommitted = true;
            }
        } catch (Exception e) {
            // On a failure the stack trace is printed and the host view stays empty.
            e.printStackTrace();
        }

    }
}
