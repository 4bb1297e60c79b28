package com.jaltano.sdk.advert.entity;

public class AdvertEntity {

    /**
     * 登录信息，上报数据的时候需要判空
     */
    public Login login;

    /**
     * 注册信息
     */
    public Register register;

    /**
     * 支付信息
     */
    public Buy buy;

    /**
     * 登录实体 - 属性
     */
    public static class Login {

        // 玩家的唯一标识,可能为空
        public String uid;

    }

    /**
     * 注册实体 - 属性
     */
    public static class Register {

        // 注册是否成功
        public boolean isSuccess;

        // 是否重复注册
        public boolean isRepeat;

        /**
         * Not read by either reporter shown.
         */
        public String type;

    }

    /**
     * 支付实体 - 属性
     */
    public static class Buy {

        public boolean isSuccess;

        // 订单号
        public String bn_order_id;

        // 购买商品名称
        public String productName;

        // 购买商品ID
        public String productID;

        // 支付金额
        public int amount;

        // 购买平台
        public String buyPlatform;

        // sdk支付上报
        public boolean isSdkReport;
    }

}
