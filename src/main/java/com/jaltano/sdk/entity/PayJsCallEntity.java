/*
 * Holds four public string fields and does no parsing or validation.
 */
package com.jaltano.sdk.entity;

/**
 * 支付页面通过JS传回的数据
 */
public class PayJsCallEntity {

    public String action;
    public String payType;
    public String showNav;
    // js回调支付函数名称
    public String callbackName;
}
