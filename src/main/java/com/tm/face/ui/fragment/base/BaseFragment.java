/*
 * Gives fragments the same setup pattern as BaseActivity: the layout is inflated in onCreateView
 * and the three hooks run from onViewCreated.
 */
package com.tm.face.ui.fragment.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Inflates getLayout(), then calls initView, initData and setListener in that order.
 */
public abstract class BaseFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false for attachToRoot leaves attaching the view to the fragment manager.
        return inflater.inflate(getLayout(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        initData();
        setListener();
    }

    protected View findViewById(int id) {
        // getView() is null until onCreateView returns, so this works only from onViewCreated
        // onward.
        return getView().findViewById(id);
    }

    protected abstract int getLayout();

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void setListener();
}
