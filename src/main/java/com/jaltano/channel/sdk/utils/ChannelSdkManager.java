/*
 * Lazily creates one shared channel SDK object on the first call and returns that same object
 * afterward. Synchronization keeps two threads from both constructing it.
 */
package com.jaltano.channel.sdk.utils;

import com.jaltano.channel.sdk.xiaomi.ChannelSdkUtils;
import com.jaltano.channel.utils.ChannelSdkApi;

/**
 * SDK 单例管理
 */
public class ChannelSdkManager {

    private static ChannelSdkUtils channelSdkUtils = null;

    public synchronized static ChannelSdkApi getInstantialize() {
        if (channelSdkUtils == null) {
            channelSdkUtils = new ChannelSdkUtils(

                    // 渠道英文名称
                    "mi",

                    // 渠道id
                    14,

                    // 游戏id
                    96
            );
        }

        return channelSdkUtils;
    }
}
