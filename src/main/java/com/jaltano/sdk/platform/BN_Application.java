package com.jaltano.sdk.platform;

import prj.iyinghun.platform.sdk.manager.ProxyApplication;

/**
 * 游戏的Application需继承此类（或在清单中直接使用），启动时初始化SDK：
 * 由ProxyApplication.onCreate设置全局context并通过HandleSdkUtils调用SdkManager.create。
 */
public class BN_Application extends ProxyApplication {
}
