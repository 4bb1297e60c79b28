package com.jaltano.sdk.ui;

import android.os.Bundle;

/**
 *
 * 页面跳转
 *
 */
public interface FragmentIntent {
    /**
     * 跳转到对应名称的页面
     */
    void showFragment(String fragmentName);

    /**
     * 返回上一页
     */
    void back();

    /**
     * 返回上一页并带回结果
     */
    void onBackResult(int statusCode, Bundle data);
}
