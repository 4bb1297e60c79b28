/*
 * Plain holder for a real-name prompt's content: context, title, message and two button labels,
 * all public fields. The constructor sets only context, leaving the others null until assigned.
 */
package com.jaltano.bn.verifyname;

import android.content.Context;

/**
 * 实名认证提示框的数据
 */

public final class VerifyNameOptions {
    /**
     * 上下文
     */
    public Context context;
    /**
     * 标题
     */
    public String title;
    /**
     * 具体消息
     */
    public CharSequence message;
    /**
     * 左侧按钮文案
     */
    public String leftButton;
    /**
     * 右侧按钮文案
     */
    public String rightButton;

    /**
     * 构造函数
     */
    public VerifyNameOptions(Context context) {
        this.context = context;
    }


}
