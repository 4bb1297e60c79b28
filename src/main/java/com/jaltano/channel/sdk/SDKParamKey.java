package com.jaltano.channel.sdk;

/**
 * bn库与上层之间接口所用到的参数key值
 */

public class SDKParamKey {

    /**
     * 横屏 / 竖屏
     */
    public static final String ORIENTATION = "orientation";

    /**
     * 是否是调试模式
     */
    public static final String DEBUG = "DEBUG";

    /**
     * 用户注册/登录参数key
     */
    public class User {
        /** 用户uid */
        public static final String UID = "uid";

        /** 游戏区服id */
        public static final String SID = "sid";

        /** 额外参数,可能因为渠道SDK不同而不同 */
        public static final String EXTRA = "extra";
    }

    /**
     * 游戏角色数据参数key
     */
    public class RoleData {
        /** bn用户uid */
        public static final String BN_UID = "bnuid";

        /** 账号 */
        public static final String UID = "uid";

        /** 游戏服务器id */
        public static final String SERVER_ID = "sid";

        /** 游戏服务器名称 */
        public static final String SERVER_NAME = "sn";

        /** 游戏角色id */
        public static final String ROLE_ID = "rid";

        /** 游戏角色名称 */
        public static final String ROLE_NAME = "rn";

        /** 游戏角色等级 */
        public static final String ROLE_LEVEL = "rl";

        /** VIP等级 */
        public static final String VIP_LEVEL = "vl";

        /** 游戏剩余币数 */
        public static final String REMAIN_COIN = "rcoin";

        /** 游戏阵营id */
        public static final String PARTY = "party";

        /** 角色创建时间 */
        public static final String ROLE_CTIME = "rctime";

        /** 服务器时间 */
        public static final String SERVER_TIME = "server_time";
    }

    /**
     * 充值参数key
     */
    public class PAY {
        /** 渠道签名 */
        public static final String SIGN = "sign";

        /** 购买用户id */
        public static final String ROLE_ID = "role_id";

        /** 购买用户名称 */
        public static final String ROLE_NAME = "role_name";

        /** 购买用户等级 */
        public static final String ROLE_LEVEL = "role_level";

        /** 游戏区服id */
        public static final String SERVER_ID = "server_id";

        /** 区服名称 */
        public static final String SERVER_NAME = "server_name";

        /** 订单号 */
        public static final String YH_ORDER_ID = "yh_order_id";

        /** 商户订单号 */
        public static final String CP_ORDER_ID = "cp_order_id";

        /** 商品id*/
        public static final String PRODUCT_ID = "product_id";

        /** 商品名称 */
        public static final String PRODUCT_NAME = "product_name";

        /** 商品类型 */
        public static final String PRODUCT_TYPE = "product_type";

        /** 商品描述 */
        public static final String DESC = "desc";

        /** 商品个数 */
        public static final String PRODUCT_COUNT = "product_count";

        /** 支付金额 单位：分 */
        public static final String AMOUNT = "amount";

        /** 货币比率 */
        public static final String RATE = "rate";

        /** VIP等级 */
        public static final String VIP_LEVEL = "vip_level";

        /** 回调url */
        public static final String NOTIFY_URL = "notify_url";

        /** 渠道回调地址 */
        public static final String YH_NOTIFY_URL = "yh_notify_url";

        /** 透传字段 */
        public static final String CALLBACK_INFO = "callback_info";
    }

    /**
     * 设备相关参数
     */
    public class DeviceInfo {

        /** 设备唯一码*/
        public static final String DEVICE_ID = "did";

        /** 广告标识*/
        public static final String AD_ID = "ad_id";

        /** 安卓唯一标识*/
        public static final String ANDROID_ID = "and_id";

        /** imei*/
        public static final String IMEI = "imei";

        /** 手机操作系统*/
        public static final String OS = "os";

        /** 手机操作系统版本*/
        public static final String OS_VERSION = "osv";

        /** 手机设备名称*/
        public static final String DEVICE_NAME = "dn";

        /** 屏幕尺寸*/
        public static final String SCREEN_SIZE = "sc";

        /** 网络类型*/
        public static final String NETWORK = "net";

        /** 游戏版本名称*/
        public static final String GAME_VERSION = "gv";

        /** 当前BN-SDK版本*/
        public static final String SDK_VERSION = "sdkv";

    }

    /**
     *  上报数据
     */
    public class UpData {
        /** 进入游戏时*/
        public static final String ENTER = "ENTER";

        /** 创建游戏角色时*/
        public static final String ROLE = "ROLE";

        /** 角色更新时*/
        public static final String ROLEUPDATE = "ROLEUPDATE";

        /** 游戏开始*/
        public static final String GAME = "GAME";

        /** 引导任务*/
        public static final String TASK = "TASK";

        /** 消费*/
        public static final String CONSUME = "CONSUME";

        /** 发送给渠道支付失败*/
        public static final String PAYFAIL = "PAYFAIL";

        /** 启动*/
        public static final String START = "START";
    }

    /**
     * 虚拟币消费上报参数key
     */
    public class Consume {
        /** 该条订单是否是充值订单 */
        public static final String FROM_PAY = "isPay";

        /** 动作名称 */
        public static final String ACTION_NAME = "aname";

        /** 动作增加或减少的数量 */
        public static final String COIN = "coin";

        /** 剩余货币或币数等 */
        public static final String REMAIN_COIN = "rcoin";

        /** 是否是绑定数量 */
        public static final String BIND = "bind";

        /** 消费的是否是充值赠送的货币 */
        public static final String IS_GAIN = "isGain";

        /** 道具名称 */
        public static final String ITEM_NAME = "iname";

        /** 道具数量 */
        public static final String ITEM_COUNT = "icount";

        /** 道具描述 */
        public static final String ITEM_DESC = "idecs";
    }

}
