package com.jaltano.sdk.ui;

/**
 *
 * 绑定手机窗口对关闭监听
 *
 */
public interface OnBindingPhoneDismissListener {
    /**
     * 关闭
     */
    void close();

    /**
     * 完成
     */
    void finish();
}
