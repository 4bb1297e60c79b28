/*
 * Collects the string keys the SDK uses to name parameters: upload event names, user and role
 * fields, payment order fields, device details and in-game spending. Every member is a
 * compile-time String constant inside a nested class grouped by purpose. Some keys repeat across
 * groups: "sid" is both User.SID and RoleData.SERVER_ID, "uid" is in User and RoleData, and
 * "rcoin" is in RoleData and Consume. A map filled from more than one of these groups therefore
 * overwrites entries that share a key. PAY spells its keys out in snake_case, while RoleData and
 * DeviceInfo mostly use short abbreviations.
 */
package com.jaltano.sdk.platform;

public class BN_ParamKey {
    /**
     * Besides DEBUG and ORIENTATION, MSG is the only other top-level key. Its text "msg" is the
     * same as the MSG keys in BN_Constants.
     */
    public static final String DEBUG = "DEBUG";
    public static final String ORIENTATION = "orientation";
    public static final String MSG = "msg";

    /**
     * Holds event names rather than field keys, and each value is its own name in upper case; for
     * example, START is "START".
     */
    public class UpData {
        /**
         * 开始登录游戏
         */
        public final static String START = "START";
        /**
         * 进入游戏
         */
        public final static String ENTER = "ENTER";
        /**
         * 进入游戏后
         */
        public final static String GAME = "GAME";
        public final static String ROLE = "ROLE";
        /**
         * 订单失败
         */
        public final static String PAYFAIL = "PAYFAIL";

        public static final String CONSUME = "CONSUME";
        public static final String ROLEUPDATE = "ROLEUPDATE";
    }

    /**
     * SID has the same "sid" text as RoleData.SERVER_ID, so a user session id and a server id
     * cannot sit in one map under these keys.
     */
    public class User {
        public static final String SID = "sid";
        public static final String UID = "uid";
        public static final String REAL_ID = "real_id";
        public static final String REAL_NAME = "real_name";
        public static final String EXTRA = "extra";
        public static final String IS_REAL_NAME = "is_real_name";
    }

    /**
     * Most keys here are abbreviated, for example ROLE_NAME is "rn", ROLE_ID is "rid" and
     * VIP_LEVEL is "vl".
     */
    public class RoleData {

        public static final String UID = "uid";
        public static final String ROLE_NAME = "rn";
        public static final String ROLE_ID = "rid";
        public static final String ROLE_LEVEL = "rl";
        public static final String SERVER_ID = "sid";
        public static final String SERVER_NAME = "sn";
        public static final String VIP_LEVEL = "vl";
        public static final String PARTY = "party";
        public static final String ROLE_CTIME = "rctime";
        public static final String SERVER_TIME = "server_time";
        public static final String BN_UID = "bnuid";
        /**
         * This is the same "rcoin" text as Consume.REMAIN_COIN.
         */
        public static final String REMAIN_COIN = "rcoin";
    }

    /**
     * Order fields are spelled out in full: ROLE_ID here is "role_id", not RoleData's "rid". A
     * role value copied from RoleData into a payment map therefore needs its key changed.
     */
    public class PAY {

        public static final String DESC = "desc";
        /**
         * 游戏支付金额
         */
        public static final String AMOUNT = "amount";
        /**
         * 商品名称
         */
        public static final String PRODUCT_NAME = "product_name";

        public static final String PRODUCT_ID = "product_id";
        /**
         * 商品数量
         */
        public static final String PRODUCT_COUNT = "product_count";
        /**
         * 成功支付后的通知地址
         */
        public static final String NOTIFY_URL = "notify_url";
        /**
         * 游戏方订单ID
         */
        public static final String CP_ORDER_ID = "cp_order_id";
        /**
         * 角色ID
         */
        public static final String ROLE_ID = "role_id";
        /**
         * 角色名称
         */
        public static final String ROLE_NAME = "role_name";
        /**
         * 角色等级
         */
        public static final String ROLE_LEVEL = "role_level";
        /**
         * 服务器ID
         */
        public static final String SERVER_ID = "server_id";
        public static final String SERVER_NAME = "server_name";

        /**
         * SIGN has the same "sign" text as BN_Constants.Server.SIGN.
         */
        public static final String SIGN = "sign";
        /**
         * 角色vip等级
         */
        public static final String VIP_LEVEL = "vip_level";
        /**
         * 商品类型
         */
        public static final String PRODUCT_TYPE = "product_type";
        /**
         * 订单编号
         */
        public static final String YH_ORDER_ID = "yh_order_id";
        /**
         * "yh_notify_url" differs both from NOTIFY_URL's "notify_url" and from the server response
         * key "notifyUrl". Likewise, RATE's "rate" differs from the response key "exchangeRate".
         */
        public static final String YH_NOTIFY_URL = "yh_notify_url";
        /**
         * 兑换率
         */
        public static final String RATE = "rate";


    }

    /**
     * Most keys are two or three letters, for example DEVICE_NAME is "dn", SCREEN_SIZE is "sc" and
     * OS_VERSION is "osv".
     */
    public class DeviceInfo {
        /**
         * 设备型号
         */
        public static final String DEVICE_NAME = "dn";
        /**
         * 屏幕尺寸
         */
        public static final String SCREEN_SIZE = "sc";
        public static final String OS = "os";
        public static final String OS_VERSION = "osv";
        public static final String IMEI = "imei";
        /**
         * SDK版本号
         */
        public static final String SDK_VERSION = "sdkv";
        /**
         * 设备唯一识别号
         */
        public static final String DEVICE_ID = "did";
        /**
         * 当前游戏版本号
         */
        public static final String GAME_VERSION = "gv";
        /**
         * 设备网络信息
         */
        public static final String NETWORK = "net";


        /**
         * ANDROID_ID and AD_ID contain underscores, unlike the other short keys in this group.
         */
        public static final String ANDROID_ID = "and_id";

        public static final String AD_ID = "ad_id";
    }

    /**
     * Keys for a spending record. COIN and REMAIN_COIN hold the amount spent and the balance, and
     * the item keys describe what was bought.
     */
    public class Consume {
        public static final String COIN = "coin";
        public static final String REMAIN_COIN = "rcoin";
        public static final String ACTION_NAME = "aname";
        public static final String ITEM_COUNT = "icount";
        public static final String ITEM_NAME = "iname";
        public static final String ITEM_DESC = "idecs";
    }
}
