package com.jaltano.sdk.ui;

/**
 *
 * 初始化流程中弹窗关闭监听
 *
 */
public interface InitDismissListener {
    /**
     * 关闭
     */
    void dismiss();
}
