/*
 * Holds string keys and config names, grouped into nested classes by purpose: common request
 * fields, device fields, user info fields, channel config switches, SDK config switches and
 * real-name fields. Nothing here reads or writes them. Each value is only a name that other code
 * puts into, or looks up in, maps, JSON objects or config.
 */
package com.jaltano.channel.sdk;

/**
 * 供bn使用的渠道配置
 */
public class YH_Params {

    // sdk common params
    public class Common {
        public static final String GAME_ID = "gameId";
        public static final String APP_ID = "appId";
        /**
         * The constant name and its value differ, and lookups match on the value fst_start.
         */
        public static final String START_TIME = "fst_start";
        public static final String CHANNEL_ID = "channelId";
        public static final String CHANNEL = "channel";
        public static final String SDK_VERSION = "sdkVersion";
        public static final String USER_ID = "userId";
        public static final String SIGN = "sign";
        /**
         * Same string as DeviceInfo.VERSION_CODE, so both constants address one entry in any map
         * or JSON object that holds either of them.
         */
        public static final String GAME_VERSION = "gameVersion";
    }

    // device related params
    public class DeviceInfo {
        public static final String OS = "os";
        public static final String DEVICE_ID = "deviceId";
        public static final String VERSION_CODE = "gameVersion";
    }

    // bn user info params
    public class BnInfo {
        /**
         * These values mix snake case and camel case, so a lookup must use the exact spelling of
         * the value, not a form derived from the constant name.
         */
        public static final String USER_ID = "user_id";
        public static final String APP_ID = "app_id";
        public static final String GAME_NAME = "game_name";
        public static final String IS_BIND = "isBind";
        public static final String BN_UID = "bnUid";
        public static final String PASS = "pass";
        public static final String USER_NAME = "user_name";
        public static final String SERVER_ID = "server_id";
        public static final String SERVER_NAME = "server_name";
        public static final String ROLE_NAME = "role_name";
    }

    // bn related config params
    public class ChannelConfig {
        // 用于控制游戏方向
        public static final String IS_LANDSCAPE = "LANDSCAPE";

        // 渠道SDK版本号
        public static final String C_SDK_VERSION = "CHANNEL_SDK_VERSION";

        // 是否显示闪屏
        public static final String SPLASH_SCREEN = "SPLASH_SCREEN";

        // 是否显示实名
        public static final String REAL_NAME = "REAL_NAME";
    }

    // SDK related config params
    public class SDKConfig {
        // 是否是独立发行的游戏
        public static final String IS_FX_GAME = "IS_FX_GAME";

        // 是否是独立渠道
        public static final String IS_PURE_BN = "IS_PURE_BN";

        // 是否是AB渠道
        public static final String IS_CHANNEL_B = "IS_CHANNEL_B";
    }

    public class RealName {
        public static final String IS_NEED_REAL = "isNeedReal";
        public static final String NAME = "name";
        public static final String ID_CARD = "idCard";
        public static final String BN_USER = "bnuser";
    }

}
