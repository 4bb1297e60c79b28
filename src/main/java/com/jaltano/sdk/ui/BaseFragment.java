package com.jaltano.sdk.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 *
 * 页面fragment的基类
 *
 */
public abstract class BaseFragment extends Fragment {
    /** 界面 */
    protected View mContentView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // As in BaseDialogFragment, the view is inflated and init() runs once per instance.
        if (mContentView == null) {
            // attachToRoot is false because the fragment system adds the returned view to the
            // container itself.
            mContentView = inflater.inflate(getLayoutId(), container, false);
            init();
        }
        return mContentView;
    }

    /**
     * 获取布局id
     *
     * @return 布局id
     */
    protected abstract int getLayoutId();

    /**
     * 初始化控件
     */
    protected void init() {}
}
