/*
 * Abstract fragment base that fills BaseFragment's required hooks with empty defaults: it builds
 * no content view (createContentView returns null), loads no data in initData, and onAttach only
 * passes the context to the superclass.
 */
package com.obtara.easylive.pages.personal.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obtara.easylive.base.BaseFragment;

public abstract class BaseFreshFragment extends BaseFragment {


    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }
}
