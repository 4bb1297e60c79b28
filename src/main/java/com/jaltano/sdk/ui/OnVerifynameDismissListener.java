package com.jaltano.sdk.ui;

/**
 *
 * 实名认证窗口关闭监听
 *
 */
public interface OnVerifynameDismissListener {
    /**
     * 关闭
     *
     * @param result 实名结果
     */
    void dismiss(int result);
}
