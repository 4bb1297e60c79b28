package com.jaltano.sdk.ui.widget;

/**
 * 插件相关常量
 */
public class Constant {
    /**
     * 小程序插件中提供静态 startMiniJump(Context, String, String, String, int) 的类
     */
    public static final String PLUGIN_MINI_CLASS = "com.jaltano.mini.MiniJumpActivity";
}
