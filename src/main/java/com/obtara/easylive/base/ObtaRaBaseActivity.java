/*
 * BaseActivity subclass whose cancelRequest cancels every RequestManager request tagged with this
 * activity.
 */
package com.obtara.easylive.base;

import android.os.Bundle;

import com.obtara.easylive.global.RequestManager;

/**
 * @Description: 基类
 */

public class ObtaRaBaseActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }



    @Override
    public void cancelRequest(){
        RequestManager.cancelAll(getTag());
    }

}
